/*
 * Shows a list of bookings split into a morning part and an afternoon part, with a search by
 * patient name, and opens a follow-up screen for a tapped booking. The full list and a filtered
 * copy are kept side by side. A search rebuilds the copy, and initData must then recompute pmIndex
 * before the adapter is notified, because the adapter puts one header row at pmIndex and shifts
 * every later booking down by one. The scroll listener reads the same pmIndex to switch the pinned
 * title. Evaluated bookings, and bookings awaiting evaluation, open the interactive screen
 * directly; any other booking first loads patient details and then starts the prescription
 * activity.
 */
package com.valvalio.tcm.fragment.child;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valvalio.tcm.R;
import com.valvalio.tcm.activity.MainActivity;
import com.valvalio.tcm.activity.SmartPrescriptionActivity;
import com.valvalio.tcm.cache.UserCache;
import com.valvalio.tcm.entity.constant.UserConstant;
import com.valvalio.tcm.entity.vo.BookLog;
import com.valvalio.tcm.hffw.android.common.MyApplication;
import com.valvalio.tcm.hffw.android.utils.DialogUtil;
import com.valvalio.tcm.model.ClinicInfoModel;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class BookInfoFragment extends ChildFragment {
    /**
     * Row position of the afternoon header: rows above it are searchBookLogs[0..pmIndex-1], and
     * rows below it are searchBookLogs[pmIndex..] shifted down by one.
     */
    private int pmIndex = 0;
    private EditText search_name;
    /**
     * Every booking passed in; search filters from this list and never changes it.
     */
    private final List<BookLog> booklogs;
    /**
     * What the list actually shows: either a copy of booklogs or only the bookings whose name
     * matches the search.
     */
    private final List<BookLog> searchBookLogs;
    private final ReservationAdapter reservationAdapter = new ReservationAdapter();
    private ListView reservList;
    /**
     * Cast to MainActivity when a row is tapped, so the fragment must be created with that
     * activity.
     */
    private Context context;
    public BookInfoFragment(Context context,
                            ViewGroup containerView, List<BookLog> bookLogs, Handler han) {
        super(context, containerView, null, han);
        this.context=context;
        this.booklogs = new ArrayList<BookLog>();
        this.searchBookLogs=new ArrayList<BookLog>();

        // Null input leaves both lists empty, which still yields one row: the header at position
        // 0.
        if (bookLogs != null) {
            this.booklogs.addAll(bookLogs);
            this.searchBookLogs.addAll(bookLogs);
        }


        initData();
    }

    /**
     * Replaces both lists with the new bookings, which drops any active search result, and
     * recomputes the header position before the list redraws.
     */
    public void refreshData(List<BookLog> bookLogs){
        this.booklogs.clear();
        this.searchBookLogs.clear();
        if(bookLogs != null){
            this.booklogs.addAll(bookLogs);
            this.searchBookLogs.addAll(bookLogs);
        }
        initData();
        reservationAdapter.notifyDataSetChanged();
    }

    // pmIndex is the position of the afternoon header: the index of the first even date segment
    private void initData() {
        // With segments 1, 3, 2, 4 the loop stops at index 2. With no even segment it runs to the
        // end, and the header becomes the last row. Any odd segment that comes after the first
        // even one is still listed below the header.
        int i = 0;
        for (BookLog bl : this.searchBookLogs) {
            if (bl.getDateSegment() % 2 == 0) {
                break;
            }
            i++;
        }
        pmIndex = i;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = View.inflate(mContext, R.layout.fragment_book_info,
                null);
        reservList = (ListView) view
                .findViewById(R.id.list_reservation_info);
        reservList.setAdapter(reservationAdapter);

        reservList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Null for the header row, so tapping the header only logs the analytics event
                // below.
                BookLog info = (BookLog) reservationAdapter.getItem(position);
                if (info != null) {
                    if (UserConstant.BOOK_STATUS_NON_EVALUATION.equals(info.getStatus()) || UserConstant.BOOK_STATUS_EVALUATED.equals(info.getStatus())) {
                        Bundle arg = new Bundle();
                        arg.putString("patientId",info.getUserId());
                        arg.putLong("bookId",info.getId());
                        ((MainActivity)context).inInteractiveFragment(1,arg);

                    } else {
                        getAndShowPatientInfo(info);
                    }
                }
                MobclickAgent.onEvent(MyApplication.getInstance(),"event114");
            }
        });
        final TextView fixTitle = (TextView) view
                .findViewById(R.id.txt_reservation_fix_title);
        reservList.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

                // The title switches to afternoon only once the header row itself has scrolled
                // above the top; while the header is the first visible row, the morning text
                // stays.
                if (firstVisibleItem > pmIndex) {
                    fixTitle.setText(R.string.reservation_info_pm);
                } else {
                    fixTitle.setText(R.string.reservation_info_am);
                }
            }
        });

        search_name = (EditText)view.findViewById(R.id.et_search);
        view.findViewById(R.id.img_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
                MobclickAgent.onEvent(MyApplication.getInstance(),"event45");
            }
        });

        search_name.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Losing focus hides the soft keyboard.
                if(!hasFocus){
                    BookInfoFragment.this.hideKey();
                }
            }
        });

        search_name.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // 3 is EditorInfo.IME_ACTION_SEARCH; returning false leaves the keyboard's default
                // handling in place.
                if(actionId == 3){
                    search();
                }
                return false;
            }
        });


        View znzjView  = view.findViewById(R.id.txt_zncf);
        znzjView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts a prescription with no patient: the cached patient and prescription data
                // are cleared first, so no earlier booking's data is in the cache when the
                // activity opens with isNew.
                UserCache.getInstance().setPatientInfo(null);
                UserCache.getInstance().clearZxcf();
                Intent intent = new Intent(mContext, SmartPrescriptionActivity.class);
                intent.putExtra("isNew",true);
                mContext.startActivity(intent);
            }
        });
        return view;
    }
    private void hideKey(){
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(search_name.getWindowToken(), 0);
    }
    private void search(){
        String sn = search_name.getText().toString();
        searchBookLogs.clear();
        // Matching is on the whole name and is case-sensitive; an empty box restores every
        // booking.
        if(sn.length()>0) {
            for (BookLog bl : booklogs) {
                if (bl.getUserName().equals(sn)) {
                    searchBookLogs.add(bl);
                }
            }
        }else{
            searchBookLogs.addAll(booklogs);
        }
        // The filtered list can hold a different number of morning bookings, so pmIndex is
        // recomputed before the adapter redraws.
        initData();
        reservationAdapter.notifyDataSetChanged();
        hideKey();
    }
    private void getAndShowPatientInfo(BookLog info) {
        // The wait dialog is cancelled as soon as any response arrives, including a null one; a
        // null response leaves the user on this list.
        final Dialog d = DialogUtil.createWaitDialog(mContext);
        d.show();
        UserCache.getInstance().setBookInfo(info);
        ClinicInfoModel.getPatientInfo(info.getId(),
                new ClinicInfoModel.OnResponsePatientInfo() {
                    @Override
                    public void onResponse(final ClinicInfoModel.PatientInfo patientInfo) {
                        d.cancel();
                        if (patientInfo != null) {
                            // Opening the screen is posted to a new Handler bound to the looper of
                            // the thread running this callback, so it runs after the callback
                            // returns.
                            new Handler().post(new Runnable() {
                                @Override
                                public void run() {
                                    showZncf(patientInfo);
                                }
                            });
                        }
                    }
                });
    }
    /**
     * Switching to a different booking's patient clears the cached prescription data and marks the
     * screen as new; reopening the same booking keeps what was cached. With no cached patient,
     * nothing is cleared and isNew is not set.
     */
    public void showZncf(ClinicInfoModel.PatientInfo patientInfo) {
        Intent intent = new Intent(mContext,SmartPrescriptionActivity.class);
        if(UserCache.getInstance().getPatientInfo()!=null
                &&!UserCache.getInstance().getPatientInfo().getBookInfo().getId()
                .equals(patientInfo.getBookInfo().getId())) {
            UserCache.getInstance().clearZxcf();
            intent.putExtra("isNew",true);
        }
        UserCache.getInstance().setPatientInfo(patientInfo);
        // for a result: after the visit is saved, the tab shows this booking again
        ((MainActivity) mContext).startActivityForResult(intent, MainActivity.REQUEST_CODE_JIUZHEN);
    }


    private String getZlTypeName(String bookType) {
        // Each of the two bid types gets its own label; any other value, null included, gets the
        // ordinary-booking label.
        return UserConstant.BOOK_TYPE_EXTRA.equals(bookType) ? "加号竞拍"
                : (UserConstant.BOOK_TYPE_TIME.equals(bookType) ? "时段竞拍" : "普通预约");
    }

    /**
     * Adapts searchBookLogs with one extra header row at pmIndex, using the position mapping in
     * getItem and getCount.
     */
    private class ReservationAdapter extends BaseAdapter {
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            BookLog bookLog = (BookLog) getItem(position);
            if (convertView == null) {
                convertView = View.inflate(mContext,
                        R.layout.reservation_info_item, null);
                convertView.setTag(new ReservationViewHolder(convertView));
            }
            ReservationViewHolder holder = (ReservationViewHolder) convertView
                    .getTag();
            // A recycled row may have shown the other kind of row before, so both visibilities are
            // set on every pass.
            if (position == pmIndex) {
                holder.pmTitle.setVisibility(View.VISIBLE);
                holder.content.setVisibility(View.GONE);
            } else {
                holder.pmTitle.setVisibility(View.GONE);
                holder.content.setVisibility(View.VISIBLE);
                BookLog info = (BookLog) getItem(position);

                holder.name.setText(info.getUserName());
                holder.type.setText(getZlTypeName(info.getBookType()));
                holder.desc.setText(info.getDiseaseDescription());
            }
            // The header row has no booking, so it always gets the more-arrow background.
            if (bookLog != null && (UserConstant.BOOK_STATUS_NON_EVALUATION.equals(bookLog.getStatus()) || UserConstant.BOOK_STATUS_EVALUATED.equals(bookLog.getStatus()))) {
                holder.ImgView.setBackgroundResource(R.drawable.btn_leave_message);
            } else {
                holder.ImgView.setBackgroundResource(R.drawable.index_ampm_more);
            }
            return convertView;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        // the row at pmIndex is the afternoon header and has no item
        @Override
        public Object getItem(int position) {
            BookLog info = null;
            // With pmIndex 2, positions 0 and 1 map to items 0 and 1, position 2 returns null, and
            // positions 3 and 4 map to items 2 and 3.
            if (position < pmIndex) {
                info = searchBookLogs.get(position);
            } else if (position > pmIndex) {
                info = searchBookLogs.get(position - 1);
            }
            return info;
        }

        @Override
        public int getCount() {
            // One more than the number of bookings, for the header; an empty list gives a single
            // header row.
            return searchBookLogs.size() + 1;
        }
    }

    private class ReservationViewHolder {
        View pmTitle;
        View content;
        TextView name;
        TextView type;
        TextView desc;
        TextView ImgView;

        ReservationViewHolder(View v) {
            // Looks up the row's views once per inflated row; the three text fields are searched
            // for inside the content part.
            pmTitle = v
                    .findViewById(R.id.linear_reservation_info_item_ampm_title);
            content = v.findViewById(R.id.linear_reservation_info_content);
            name = (TextView) content
                    .findViewById(R.id.txt_reservation_info_name);
            type = (TextView) content
                    .findViewById(R.id.txt_reservation_info_type);
            desc = (TextView) content
                    .findViewById(R.id.txt_reservation_info_desc);
            ImgView = (TextView) v.findViewById(R.id.rightBtn);
        }
    }

}
