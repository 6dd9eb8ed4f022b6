/*
 * Shows a scrollable calendar of the current and next month, plus the morning and afternoon
 * auction settings of one selected day, and lets the user open, add or cancel those settings.
 * loadMonthData fetches one month from AuctionModel, groups the results by day of month into
 * DayAuctionData, and caches them in auctionDataMap under a "year-month" key. MonthAdapter and its
 * nested DayAdapter read that cache to colour and mark each day cell. Tapping a cell updates
 * selectedYear, selectedMonth and selectedDay, and refreshAuctionSettingOfDay copies that day's
 * cached lists into the two AuctionAdapter lists. The save and cancel callbacks patch the cached
 * day in place and then repaint both the calendar and the day lists.
 */
package com.valvalio.tcm.fragment.main;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valvalio.tcm.R;
import com.valvalio.tcm.common.statistics.StatisticableFragment;
import com.valvalio.tcm.entity.vo.AuctionInfo;
import com.valvalio.tcm.fragment.child.auction.AuctionProcedureFragment;
import com.valvalio.tcm.fragment.child.auction.AuctionResultFragment;
import com.valvalio.tcm.fragment.child.auction.AuctionSaveFragment;
import com.valvalio.tcm.hffw.android.common.MyApplication;
import com.valvalio.tcm.hffw.android.common.network.OnResponseListener;
import com.valvalio.tcm.hffw.android.common.network.ResponseObject;
import com.valvalio.tcm.hffw.android.utils.DialogUtil;
import com.valvalio.tcm.model.AuctionModel;
import com.umeng.analytics.MobclickAgent;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * All calendar, list and callback code below shares the selected-day fields and auctionDataMap, so
 * any path that changes one of them must repaint through monthAdapter and
 * refreshAuctionSettingOfDay.
 */
public class AuctionFragment extends StatisticableFragment {
    private static final int MAX_MONTH_SIZE = 100000;
    @SuppressLint("SimpleDateFormat")
    private static final DateFormat DATE_FORMAT = new SimpleDateFormat("yyyyMMdd");

    /**
     * Position of the current month in monthAdapter's list; it is 0 because MonthAdapter adds the
     * current month first.
     */
    private final int currentMonthIndex = 0;
    /**
     * Captured once when the fragment is constructed and used as the anchor for both listed
     * months, the default selection and the scroll-to-month arithmetic.
     */
    private final Calendar today = Calendar.getInstance();

    private TextView amTitleView;
    private TextView pmTitleView;
    private View amContainer;
    private View pmContainer;
    private ListView amAuctionListView;
    private ListView pmAuctionListView;
    private AuctionAdapter amAdapter;
    private AuctionAdapter pmAdapter;
    private View addBtn;

    /**
     * Stay -1 until onCreateView picks a default day; month is zero-based as in Calendar, and day
     * is the day of month starting at 1.
     */
    private int selectedYear = -1;
    private int selectedMonth = -1;
    private int selectedDay = -1;
    /**
     * A wait dialog, created in onCreateView and shown only while a cancel request is in flight.
     */
    private Dialog pd;
    /**
     * Per-month cache: the outer key is year + "-" + zero-based month (a January key ends in
     * "-0"), and the inner key is the day of month; a month is absent until its first successful
     * load.
     */
    private Map<String, Map<Integer, DayAuctionData>> auctionDataMap = new HashMap<String, Map<Integer, DayAuctionData>>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        pd = DialogUtil.createWaitDialog(this.getActivity());
        View rootView = inflater.inflate(R.layout.fragment_auction, null);
        final TextView yearView = (TextView) rootView.findViewById(R.id.txt_calendar_year);
        final ListView monthList = (ListView) rootView.findViewById(R.id.calendar_list);
        // Setting the selection to currentMonthIndex puts the current month at the top of the
        // list.
        monthList.setAdapter(monthAdapter);
        monthList.setSelection(currentMonthIndex);
        monthList.setOnScrollListener(new AbsListView.OnScrollListener() {
            final Calendar cal = Calendar.getInstance();
            // Starts at 0, so the callback for the initial top row does not trigger a load; the
            // current month is loaded explicitly further down.
            int lastShowFirstVisbleItem = 0;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                int totalItemCount) {
                // Reacts only when a different month scrolls to the top, re-deriving its year and
                // month from today. For example, first visible item 1 gives today plus one month;
                // the year label follows, and that month's data is fetched again even if it is
                // already cached.
                if (lastShowFirstVisbleItem != firstVisibleItem) {
                    cal.setTimeInMillis(today.getTimeInMillis());
                    cal.add(Calendar.MONTH, firstVisibleItem + (0 - currentMonthIndex));
                    yearView.setText(getResources().getString(R.string.calendar_year_format,
                        cal.get(Calendar.YEAR)));
                    loadMonthData(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), null);
                }
                lastShowFirstVisbleItem = firstVisibleItem;
            }
        });
        yearView.setText(getResources().getString(R.string.calendar_year_format,
            today.get(Calendar.YEAR)));

        // Late in the evening the next day is selected by default
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(today.getTimeInMillis());
        // HOUR_OF_DAY is 0-23, so the switch happens from 19:00; at 18:59 the value is 18 and
        // today stays selected.
        if (today.get(Calendar.HOUR_OF_DAY) > 18) {
            cal.add(Calendar.DAY_OF_MONTH, 1);
        }
        selectedYear = cal.get(Calendar.YEAR);
        selectedMonth = cal.get(Calendar.MONTH);
        selectedDay = cal.get(Calendar.DAY_OF_MONTH);
        // The day panel is filled only after the selected month's data has arrived, through the
        // afterLoad callback.
        loadMonthData(selectedYear, selectedMonth, new Runnable() {
            @Override
            public void run() {
                refreshAuctionSettingOfDay();
            }
        });
        amTitleView = (TextView) rootView.findViewById(R.id.am_title);
        pmTitleView = (TextView) rootView.findViewById(R.id.pm_title);
        amContainer = rootView.findViewById(R.id.am_container);
        pmContainer = rootView.findViewById(R.id.pm_container);
        amAuctionListView = (ListView) rootView.findViewById(R.id.am_auction_list);
        pmAuctionListView = (ListView) rootView.findViewById(R.id.pm_auction_list);
        amAdapter = new AuctionAdapter();
        pmAdapter = new AuctionAdapter();
        amAuctionListView.setAdapter(amAdapter);
        pmAuctionListView.setAdapter(pmAdapter);
        amAuctionListView.setOnItemClickListener(onAcutionItemClickListener);
        pmAuctionListView.setOnItemClickListener(onAcutionItemClickListener);
        addBtn = rootView.findViewById(R.id.btn_add);
        addBtn.setOnClickListener(onClickListener);
        return rootView;
    }

    /**
     * Opens a child screen according to the tapped item's status string: "1" opens the editable
     * save screen, which reports back through onAuctionSave; "2" opens the procedure screen; "3"
     * and "4" both open the result screen. Each replaces fragment_container and adds the change to
     * the back stack, so Back returns to this calendar.
     */
    private AdapterView.OnItemClickListener onAcutionItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            AuctionInfo ai = (AuctionInfo)((Adapter)adapterView.getAdapter()).getItem(position);
            if ("1".equals(ai.getStatus())) {
                AuctionSaveFragment asf = new AuctionSaveFragment();
                asf.setAuctionInfo(ai);
                asf.setOnSaveListener(onAuctionSave);
                getFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, asf).addToBackStack(null).commit();
            } else if ("2".equals(ai.getStatus())) {
                AuctionProcedureFragment apf = new AuctionProcedureFragment();
                apf.setAuctionInfo(ai);
                getFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, apf).addToBackStack(null).commit();
            } else if ("3".equals(ai.getStatus())) {
                AuctionResultFragment arf = new AuctionResultFragment();
                arf.setAuctionInfo(ai);
                getFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, arf).addToBackStack(null).commit();
            } else if ("4".equals(ai.getStatus())) {
                AuctionResultFragment arf = new AuctionResultFragment();
                arf.setAuctionInfo(ai);
                getFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, arf).addToBackStack(null).commit();
            }
            // Fires for every tap, including items whose status matches none of the branches above
            // and so open nothing.
            MobclickAgent.onEvent(MyApplication.getInstance(), "event117");
        }
    };

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
            case R.id.btn_add:
                // Starts a new setting prefilled with the selected day and that day's morning
                // segment, then reports an analytics event.
                AuctionSaveFragment asf = new AuctionSaveFragment();
                asf.setTitle("\u6302\u62cd\u8bbe\u7f6e");
                AuctionInfo ai = new AuctionInfo();
                ai.setAuctionDate(getSelectedDate());
                // Date.getDay returns 0 for Sunday up to 6 for Saturday; Sunday is remapped to 7,
                // giving Monday = 1 up to Sunday = 7. Wednesday gives 3 and segment 3*2-1 = 5, and
                // Sunday gives segment 13.
                int dayOfWeek = ai.getAuctionDate().getDay();
                if(dayOfWeek == 0){
                    dayOfWeek = 7;
                }
                // Odd segment: morning of the selected weekday
                ai.setDateSegment(dayOfWeek*2-1);
                asf.setAuctionInfo(ai);
                asf.setOnSaveListener(onAuctionSave);
                getFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, asf).addToBackStack(null).commit();
                MobclickAgent.onEvent(MyApplication.getInstance(), "event1");
            break;
            }
        }
    };

    private AuctionSaveFragment.OnSaveListener onAuctionSave = new AuctionSaveFragment.OnSaveListener() {
        @Override
        public void onSave(boolean isAdd, AuctionInfo auctionInfo) {
            // Only an added setting is merged into the cache; an edited one just triggers the
            // repaint below, because the edited AuctionInfo object is already in the cached lists.
            if (isAdd) {
                String monthKey = selectedYear + "-" + selectedMonth;
                Map<Integer, DayAuctionData> monthData = auctionDataMap.get(monthKey);
                // If the selected month is not cached yet, the new setting is not recorded locally
                // and appears only after that month is loaded again.
                if (monthData != null) {
                    DayAuctionData dayAuctionData = monthData.get(selectedDay);
                    if (dayAuctionData == null) {
                        dayAuctionData = new DayAuctionData();
                        monthData.put(selectedDay, dayAuctionData);
                    }
                    // A null available count adds 0.
                    dayAuctionData.auctionCount += auctionInfo.getAvailCount() == null ? 0 : auctionInfo
                        .getAvailCount();
                    // Segments alternate morning/afternoon starting at 1, so (segment - 1) % 2 is
                    // 0 for morning: segment 5 gives 0 (morning) and segment 6 gives 1
                    // (afternoon).
                    int amOrPm = (auctionInfo.getDateSegment() - 1) % 2;
                    List<AuctionInfo> orginAIs;
                    if (amOrPm == 0) {
                        orginAIs = dayAuctionData.getAmData();
                    } else {
                        orginAIs = dayAuctionData.getPmData();
                    }
                    // Creates and attaches a list when the day has none for that half, so later
                    // adds find it through the getter.
                    if (orginAIs == null) {
                        orginAIs = new ArrayList<AuctionInfo>();
                        orginAIs.add(auctionInfo);
                        if (amOrPm == 0) {
                            dayAuctionData.setAmData(orginAIs);
                        } else {
                            dayAuctionData.setPmData(orginAIs);
                        }
                    } else {
                        orginAIs.add(auctionInfo);
                    }
                }
            }
            // The calendar is repainted so the day cell's colour and icon reflect the new setting,
            // and the day panel shows it.
            monthAdapter.notifyDataSetChanged();
            refreshAuctionSettingOfDay();
        }
    };

    /**
     * Only year, month and day are overwritten; the time of day and other fields keep the values
     * from Calendar.getInstance().
     */
    private Date getSelectedDate() {
        Calendar selectedDate = Calendar.getInstance();
        selectedDate.set(Calendar.YEAR, selectedYear);
        selectedDate.set(Calendar.MONTH, selectedMonth);
        selectedDate.set(Calendar.DAY_OF_MONTH, selectedDay);
        return selectedDate.getTime();
    }

    private void refreshAuctionSettingOfDay() {
        // Does nothing while the selected month is uncached, so the panel keeps whatever it showed
        // before.
        String monthKey = selectedYear + "-" + selectedMonth;
        Map<Integer, DayAuctionData> monthData = auctionDataMap.get(monthKey);
        if (monthData != null) {
            DayAuctionData dayAuctionData = monthData.get(selectedDay);
            if (dayAuctionData != null) {
                amContainer.setVisibility(View.VISIBLE);
                pmContainer.setVisibility(View.VISIBLE);
                // Calendar months are zero-based, so one is added for display.
                amTitleView.setText((selectedMonth + 1) + getString(R.string.month) + selectedDay
                    + getString(R.string.day) + getString(R.string.am));
                pmTitleView.setText((selectedMonth + 1) + getString(R.string.month) + selectedDay
                    + getString(R.string.day) + getString(R.string.pm));
                amAdapter.setData(dayAuctionData.getAmData());
                pmAdapter.setData(dayAuctionData.getPmData());
                // Both containers were made visible above and are hidden again when their list is
                // empty, so a day with only afternoon settings shows just the afternoon block.
                if (dayAuctionData.getAmData().isEmpty()) {
                    amContainer.setVisibility(View.GONE);
                }
                if (dayAuctionData.getPmData().isEmpty()) {
                    pmContainer.setVisibility(View.GONE);
                }
                // The add button is hidden only when both halves have at least two entries each;
                // one entry in either half keeps it visible.
                if (dayAuctionData.getAmData().size() > 1 && dayAuctionData.getPmData().size() > 1) {
                    addBtn.setVisibility(View.GONE);
                }else{
                    addBtn.setVisibility(View.VISIBLE);
                }
            } else {
                // On a day with no data, the add button is shown.
                amContainer.setVisibility(View.GONE);
                pmContainer.setVisibility(View.GONE);
                addBtn.setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * Fetches every setting from the first to the last day of the month, replaces that month's
     * cache entry, repaints the calendar, and then runs afterLoad. On failure, the cache is left
     * untouched, afterLoad is skipped, and any server message is shown as a toast.
     */
    private void loadMonthData(int year, int month, final Runnable afterLoad) {
        final String monthKey = year + "-" + month;
        Calendar c = Calendar.getInstance();
        c.set(Calendar.YEAR, year);
        c.set(Calendar.MONTH, month);
        // Both bounds keep the current time of day from Calendar.getInstance(), since only year,
        // month and date are set.
        c.set(Calendar.DATE, 1);
        Date startDate = c.getTime();
        // getActualMaximum gives the month's real length, e.g. 29 for a leap-year February.
        c.set(Calendar.DATE, c.getActualMaximum(Calendar.DATE));
        Date endDate = c.getTime();
        AuctionModel.getAuctionSettingList(startDate, endDate, new OnResponseListener() {
            @Override
            public void onResponse(ResponseObject responseObject) {
                if (responseObject.isSuccess()) {
                    List<AuctionInfo> auctionInfos = responseObject.getArrayData(AuctionInfo.class);
                    Map<Integer, DayAuctionData> dayAuctionInfoMap = new HashMap<Integer, AuctionFragment.DayAuctionData>();
                    for (AuctionInfo ai : auctionInfos) {
                        // Date.getDate is the day of month, matching the keys used by DayAdapter
                        // and the selected-day lookups.
                        DayAuctionData auctionData = dayAuctionInfoMap.get(ai.getAuctionDate().getDate());
                        if (auctionData == null) {
                            auctionData = new DayAuctionData();
                            dayAuctionInfoMap.put(ai.getAuctionDate().getDate(), auctionData);
                        }
                        // Only type 1 settings add to the day's count, and a null available count
                        // adds 0.
                        if (ai.getType() == 1) {
                            auctionData.auctionCount += ai.getAvailCount() == null ? 0 : ai.getAvailCount();
                        }
                        // Odd segments are mornings and even ones afternoons, the same parity that
                        // onAuctionSave and the cancel handler use.
                        if (ai.getDateSegment() % 2 == 1) {
                            auctionData.amData.add(ai);
                        } else {
                            auctionData.pmData.add(ai);
                        }
                    }
                    // The new map replaces the month wholesale, so local changes made to the old
                    // entry since the last load are dropped.
                    auctionDataMap.put(monthKey, dayAuctionInfoMap);
                    monthAdapter.notifyDataSetChanged();
                    if (afterLoad != null) {
                        afterLoad.run();
                    }
                } else {
                    if (responseObject.getMessage() != null) {
                        Toast.makeText(MyApplication.getInstance(), responseObject.getMessage(),
                            Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }


    /**
     * Always lists exactly two months, today's month and the next one; each row is a title plus a
     * GridView of days driven by a DayAdapter.
     */
    class MonthAdapter extends BaseAdapter {
        private List<Calendar> cals = new ArrayList<Calendar>();

        /**
         * The second entry is a copy of today moved forward one month; Calendar.add rolls the year
         * over, so December is followed by January of the next year.
         */
        public MonthAdapter() {
            Calendar firstCal = Calendar.getInstance();
            firstCal.setTimeInMillis(today.getTimeInMillis());
            Calendar secondCal = Calendar.getInstance();
            secondCal.setTimeInMillis(today.getTimeInMillis());
            cals.add(firstCal);
            secondCal.add(Calendar.MONTH, 1);
            cals.add(secondCal);
        }

        @Override
        public int getCount() {
            return cals.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(AuctionFragment.this.getActivity(),
                    R.layout.calendar_item_month, null);
                convertView.setTag(new MonthViewHolder(convertView));
            }
            MonthViewHolder holder = (MonthViewHolder) convertView.getTag();
            Calendar cal = cals.get(position);
            int year = cal.get(Calendar.YEAR);
            int month = cal.get(Calendar.MONTH);
            // A recycled row keeps its DayAdapter, which is pointed at the new month instead of
            // being recreated.
            DayAdapter adapter = (DayAdapter) holder.grid.getAdapter();
            boolean flag = true;
            if (adapter == null) {
                adapter = new DayAdapter(year, month);
                holder.grid.setAdapter(adapter);
            } else {
                int oldRows = adapter.getRowsNum();
                adapter.reset(year, month);
                // When the recycled grid keeps its row count, the row's earlier height still fits,
                // so measuring is skipped.
                if (oldRows == adapter.getRowsNum()) {
                    flag = false;
                }
            }
            holder.title.setText(new StringBuilder(String.valueOf((month + 1))).append("月").toString());

            // Column width assumes seven day columns across the list's width.
            int iw = parent.getWidth() / 7;
            LinearLayout.LayoutParams tparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
            // Shifts the month title over the column of day 1. For example, with a 700-pixel list,
            // a month starting on Wednesday (DAY_OF_WEEK 4) gets a 3 * 100 = 300-pixel margin.
            tparams.leftMargin = (adapter.startDayInWeek - 1) * iw;
            holder.title.setLayoutParams(tparams);
            // Measures the row with an upper bound of 1000 in each direction and fixes the list
            // item's height to the measured height, so the whole grid fits the row.
            if (flag) {
                int width = View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST);
                int height = View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST);
                convertView.measure(width, height);
                AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.FILL_PARENT, convertView.getMeasuredHeight());
                convertView.setLayoutParams(params);
            }
            return convertView;
        }
    }

    /**
     * Caches the title and grid views of a month row, and attaches the shared day click listener
     * once per inflated row.
     */
    private class MonthViewHolder {
        TextView title;
        GridView grid;

        MonthViewHolder(View v) {
            title = (TextView) v.findViewById(R.id.txt_month_name);
            grid = (GridView) v.findViewById(R.id.grid_calendar_month);
            grid.setSelector(new ColorDrawable(Color.TRANSPARENT));
            grid.setOnItemClickListener(dayClickListener);
        }
    }

    /**
     * Turns a tapped grid cell into the selected date and repaints the tapped grid and the day
     * panel.
     */
    private final AdapterView.OnItemClickListener dayClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            DayAdapter da = ((DayAdapter) parent.getAdapter());
            selectedYear = da.year;
            selectedMonth = da.month;
            // Uses the same mapping as DayAdapter.getView: the cell at index startDayInWeek - 1 is
            // day 1.
            selectedDay = position - da.startDayInWeek + 2;
            da.notifyDataSetChanged();
            refreshAuctionSettingOfDay();
            MobclickAgent.onEvent(MyApplication.getInstance(), "event116");
        }
    };

    /**
     * Field initialisers run in textual order; today is declared above, so MonthAdapter's
     * constructor can read it here.
     */
    private final BaseAdapter monthAdapter = new MonthAdapter();

    /**
     * Lays out one month as a Sunday-first grid: leading blank cells up to the weekday of the 1st,
     * followed by one cell per day.
     */
    private class DayAdapter extends BaseAdapter {
        private Calendar today = Calendar.getInstance();
        private int year;
        private int month;
        private final Calendar startDay;
        private int startDayInWeek;
        private final Calendar temp;

        /**
         * startDay is set to the 1st of the month, and its DAY_OF_WEEK (Sunday = 1 up to Saturday
         * = 7) fixes how many blank cells come first.
         */
        public DayAdapter(int y, int m) {
            year = y;
            month = m;
            startDay = Calendar.getInstance();
            startDay.set(y, m, 1);
            startDayInWeek = startDay.get(Calendar.DAY_OF_WEEK);
            temp = Calendar.getInstance();
        }

        /**
         * Reuses the same Calendar objects for another month and notifies the grid to redraw.
         */
        public void reset(int y, int m) {
            year = y;
            month = m;
            startDay.set(y, m, 1);
            startDayInWeek = startDay.get(Calendar.DAY_OF_WEEK);
            notifyDataSetChanged();
        }

        /**
         * Rounds the cell count up to whole weeks: 34 cells gives 34 / 7 = 4 with 6 left over, so
         * 5 rows.
         */
        public int getRowsNum() {
            int count = getCount();
            return count % 7 == 0 ? count / 7 : count / 7 + 1;
        }

        @Override
        public int getCount() {
            // Blanks plus days: a 31-day month starting on Wednesday gives 4 + 31 - 1 = 34 cells.
            return startDayInWeek + startDay.getActualMaximum(Calendar.DATE) - 1;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(AuctionFragment.this.getActivity(),
                    R.layout.calendar_item_day_auction, null);
                convertView.setTag(new DayViewHolder(convertView));
            }

            // Blank lead cells are hidden with INVISIBLE, not GONE, so they still hold their grid
            // slot.
            if (position < startDayInWeek - 1) {
                convertView.setVisibility(View.INVISIBLE);
            } else {
                convertView.setVisibility(View.VISIBLE);
                DayViewHolder holder = (DayViewHolder) convertView.getTag();
                temp.setTimeInMillis(startDay.getTimeInMillis());
                // temp becomes the actual date of the cell. Position 3 in a Wednesday-start month
                // is offset 3 - 4 + 1 = 0, i.e. the 1st, and the label computes the same day as 3
                // - 4 + 2 = 1.
                temp.add(Calendar.DATE, position - startDayInWeek + 1);
                int currDayInMonth = position - startDayInWeek + 2;
                boolean selectedFlag = false;
                if (selectedYear == year && selectedMonth == month && currDayInMonth == selectedDay) {
                    selectedFlag = true;
                }
                holder.textDay.setText(String.valueOf(currDayInMonth));
                int currDayInWeek = temp.get(Calendar.DAY_OF_WEEK);
                String monthKey = year + "-" + month;
                Map<Integer, DayAuctionData> monthAuctionData = auctionDataMap.get(monthKey);
                // status ends as the lowest numeric status among the day's morning and afternoon
                // entries, so "1" outranks the rest; 999 remains when the day has no entries and
                // falls to the default branch. Each status must parse as an integer.
                int status = 999;
                if (monthAuctionData != null) {
                    DayAuctionData dayAuctionData = monthAuctionData.get(currDayInMonth);
                    if (dayAuctionData != null) {
                        int i = dayAuctionData.auctionCount;
                        for(AuctionInfo ai: dayAuctionData.amData){
                            int aiStatus = Integer.parseInt(ai.getStatus());
                            if(status > aiStatus){
                               status = aiStatus;
                            }
                        }
                        for(AuctionInfo ai: dayAuctionData.pmData){
                            int aiStatus = Integer.parseInt(ai.getStatus());
                            if(status > aiStatus){
                                status = aiStatus;
                            }
                        }
                        holder.status.setVisibility(View.VISIBLE);
                        // The open-state icon is used when the cell's year and month are the
                        // current ones or later, and the finished icon for earlier months. Only
                        // year and month are compared, so a past day of the current month still
                        // gets the open icon.
                        if (temp.get(Calendar.YEAR) >= today.get(Calendar.YEAR)
                            && (temp.get(Calendar.YEAR) != today.get(Calendar.YEAR) || temp
                                .get(Calendar.MONTH) >= today.get(Calendar.MONTH))) {
                            holder.status.setImageResource(R.drawable.index_calendar_unfinished);
                        } else {
                            holder.status.setImageResource(R.drawable.index_calendar_finished);
                        }
                    } else {
                        holder.status.setVisibility(View.GONE);
                    }
                } else {
                    holder.status.setVisibility(View.GONE);
                }

                //设置背景颜色
                switch (status){
                case 1:
                    holder.back.setBackgroundColor(getResources().getColor(R.color.status_color_1));
                break;
                case 2:
                    holder.back.setBackgroundColor(getResources().getColor(R.color.status_color_2));
                break;
                case 3:
                    holder.back.setBackgroundColor(getResources().getColor(R.color.status_color_3));
                break;
                case 4:
                    holder.back.setBackgroundColor(getResources().getColor(R.color.status_color_4));
                break;
                // Clears any colour left from the cell's previous use when the day has no setting
                // or an unlisted status.
                default:
                    holder.back.setBackgroundResource(0);
                break;
                }

                // The selected day's background drawable is applied after the status colour and
                // replaces it.
                if (selectedFlag) {
                    holder.textDay.setTextColor(Color.WHITE);
                    holder.back.setBackgroundResource(R.drawable.index_calendar_daybg);
                } else {
                    // In Calendar, 1 is Sunday and 7 is Saturday, so weekends get grey text.
                    if (currDayInWeek == 1 || currDayInWeek == 7) {
                        holder.textDay.setTextColor(0xffa3a3a3);
                    } else {
                        holder.textDay.setTextColor(Color.BLACK);
                    }
                }

            }
            return convertView;
        }
    }

    private class DayViewHolder {
        TextView textDay;
        ImageView status;
        View back;

        DayViewHolder(View v) {
            textDay = (TextView) v.findViewById(R.id.calendar_item_day_text);
            back = v.findViewById(R.id.calendar_rela_back);
            status = (ImageView) v.findViewById(R.id.calendar_day_status);
        }
    }

    /**
     * One day's settings, split into morning and afternoon. Both lists start empty, so days built
     * by loadMonthData never hold null lists.
     */
    public class DayAuctionData {
        private List<AuctionInfo> amData = new ArrayList<AuctionInfo>();
        private List<AuctionInfo> pmData = new ArrayList<AuctionInfo>();
        /**
         * Sum of available counts; loadMonthData adds only type 1 settings, the cancel handler
         * subtracts only type 1, while onAuctionSave adds every added setting's count.
         */
        private int auctionCount = 0;

        public List<AuctionInfo> getAmData() {
            return amData;
        }

        public void setAmData(List<AuctionInfo> amData) {
            this.amData = amData;
        }

        public List<AuctionInfo> getPmData() {
            return pmData;
        }

        public void setPmData(List<AuctionInfo> pmData) {
            this.pmData = pmData;
        }

        public int getAuctionCount() {
            return auctionCount;
        }

        public void setAuctionCount(int auctionCount) {
            this.auctionCount = auctionCount;
        }
    }

    /**
     * Resource id 0 is passed because getView inflates item_auction itself, and ArrayAdapter never
     * uses a default layout.
     */
    private class AuctionAdapter extends ArrayAdapter<AuctionInfo> {
        public AuctionAdapter() {
            super(AuctionFragment.this.getActivity(), 0, new ArrayList<AuctionInfo>());
        }

        private class ViewHolder {
            private TextView auctionType;
            private View cancelAuctionBtn;
            private TextView timeField;
            private TextView availCountField;
            private View availCountContainer;
            private TextView startPriceField;
            private TextView addressField;
            private TextView startPriceFieldName;

            ViewHolder(View convertView) {
                auctionType = (TextView) convertView.findViewById(R.id.auction_type);
                cancelAuctionBtn = convertView.findViewById(R.id.btn_cancel_auction);
                timeField = (TextView) convertView.findViewById(R.id.field_time);
                availCountField = (TextView) convertView.findViewById(R.id.field_avail_count);
                availCountContainer = convertView.findViewById(R.id.field_avail_count_container);
                startPriceField = (TextView) convertView.findViewById(R.id.field_start_price);
                addressField = (TextView) convertView.findViewById(R.id.field_address);
                startPriceFieldName = (TextView) convertView.findViewById(R.id.field_name_start_price);
            }
        }

        /**
         * Replaces the shown items with the given list, which must not be null.
         */
        void setData(List<AuctionInfo> datas) {
            clear();
            addAll(datas);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(getContext(), R.layout.item_auction, null);
                convertView.setTag(new ViewHolder(convertView));
            }
            final ViewHolder vh = (ViewHolder) convertView.getTag();
            final AuctionInfo ai = getItem(position);
            // Type 1 settings show the available-count row and the labels for that type; every
            // other type hides the count row and uses the other labels.
            if (ai.getType() == 1) {
                vh.auctionType.setText(getString(R.string.auction_type_add_app));
                vh.startPriceFieldName.setText(R.string.field_start_price_add);
                vh.availCountContainer.setVisibility(View.VISIBLE);
            } else {
                vh.auctionType.setText(getString(R.string.auction_type_period));
                vh.startPriceFieldName.setText(R.string.field_start_price_period);
                vh.availCountContainer.setVisibility(View.GONE);
            }
            vh.timeField.setText(ai.getStartTime() + "~" + ai.getEndTime());
            vh.availCountField.setText(ai.getAvailCount() + "");
            vh.startPriceField.setText(ai.getStartPrice() + "");
            vh.addressField.setText(ai.getSiteName());
            // Only status "1" can be cancelled; INVISIBLE keeps the button's space, so rows line
            // up across statuses.
            if ("1".equals(ai.getStatus())) {
                vh.cancelAuctionBtn.setVisibility(View.VISIBLE);
            } else {
                vh.cancelAuctionBtn.setVisibility(View.INVISIBLE);
            }
            if ("1".equals(ai.getStatus())) {
                vh.auctionType.setBackgroundResource(R.drawable.auction_status_1);
            } else if ("2".equals(ai.getStatus())) {
                vh.auctionType.setBackgroundResource(R.drawable.auction_status_2);
            } else if ("3".equals(ai.getStatus())) {
                vh.auctionType.setBackgroundResource(R.drawable.auction_status_3);
            } else if ("4".equals(ai.getStatus())) {
                vh.auctionType.setBackgroundResource(R.drawable.auction_status_4);
            }
            // The row's AuctionInfo rides on the button tag, so one shared listener knows which
            // setting to cancel.
            vh.cancelAuctionBtn.setTag(ai);
            vh.cancelAuctionBtn.setOnClickListener(onClickListener);
            return convertView;
        }

        private View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                case R.id.btn_cancel_auction:
                    final AuctionInfo ai = (AuctionInfo) v.getTag();
                    // The wait dialog stays up until the server answers, and is hidden on both
                    // success and failure.
                    pd.show();
                    AuctionModel.cancelAuctionSetting(ai.getId(), ai.getType(),
                        new OnResponseListener() {
                            @Override
                            public void onResponse(ResponseObject responseObject) {
                                pd.hide();
                                if (responseObject.isSuccess()) {
                                    // The item is removed from this list and also from the cached
                                    // selected day. This relies on the list showing the selected
                                    // day, as refreshAuctionSettingOfDay fills it.
                                    remove(ai);
                                    Map<Integer, DayAuctionData> monthAuctionData = auctionDataMap
                                        .get(selectedYear + "-" + selectedMonth);
                                    if (monthAuctionData != null) {
                                        DayAuctionData dayAuctionData = monthAuctionData.get(selectedDay);
                                        if (dayAuctionData != null) {
                                            // Chooses the half by segment parity, as in
                                            // loadMonthData, and lowers the day count only for
                                            // type 1, mirroring how the count was built.
                                            if (ai.getDateSegment() % 2 == 1) {
                                                dayAuctionData.amData.remove(ai);
                                            } else {
                                                dayAuctionData.pmData.remove(ai);
                                            }
                                            if (ai.getType() == 1) {
                                                dayAuctionData.auctionCount = dayAuctionData.auctionCount
                                                    - ai.getAvailCount();
                                            }
                                            monthAdapter.notifyDataSetChanged();
                                            refreshAuctionSettingOfDay();
                                        }
                                    }
                                } else {
                                    if (responseObject.getMessage() != null) {
                                        Toast.makeText(MyApplication.getInstance(), responseObject.getMessage(),
                                            Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        });
                    // Reported as soon as the request is sent, whatever the server later answers.
                    MobclickAgent.onEvent(MyApplication.getInstance(), "event27");
                break;
                default:
                break;
                }
            }
        };
    }
}
