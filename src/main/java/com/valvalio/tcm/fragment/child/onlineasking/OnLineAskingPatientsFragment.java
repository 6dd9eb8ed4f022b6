/*
 * Shows one tab of a patient consultation list inside a pager: the lobby, my answers, followed
 * patients, my unanswered consultations, or all answered ones, selected by the "groupId" argument.
 * Rows come from OnLineAskingService with the device's location, except the unanswered tab, which
 * reads the local FreeConsults cache. Two paths fill the list: the paging dataLoader appends each
 * page through a DataStore, while pull-to-refresh, sortPatient and notifyDataSetChanged replace
 * the adapter contents with page 1. The inner adapter draws each row and follows or unfollows
 * patients, reporting each change to the ChangeGroupShow callback. currentGroupId is set in
 * onCreateView, and every load path depends on it.
 */
package com.valvalio.tcm.fragment.child.onlineasking;

import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valvalio.tcm.R;
import com.valvalio.tcm.activity.onlineasking.OnLineAskingDetailActivity;
import com.valvalio.tcm.cache.FreeConsults;
import com.valvalio.tcm.entity.meta.TcmConsult;
import com.valvalio.tcm.hffw.android.common.MyApplication;
import com.valvalio.tcm.hffw.android.common.network.OnResponseListener;
import com.valvalio.tcm.hffw.android.common.network.ResponseObject;
import com.valvalio.tcm.hffw.android.common.ui.DWAdapter;
import com.valvalio.tcm.hffw.android.utils.DialogUtil;
import com.valvalio.tcm.hffw.android.utils.PageListViewBuilder;
import com.valvalio.tcm.services.OnLineAskingService;
import com.baidu.location.BDLocation;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class OnLineAskingPatientsFragment extends Fragment {
    private View rootView;
    /**
     * Receives payAttention after a patient is followed from the lobby and cancelPayAttention
     * after one is unfollowed from the followed tab. Only the constructor with arguments sets it.
     */
    private ChangeGroupShow changeShow;

    private PullToRefreshListView patientsListView;
    /**
     * The same list object is handed to PatientAdapter, so getCount, getView and the click handler
     * all read these rows, and the adapter removes rows from it directly.
     */
    private List<TcmConsult> items = new ArrayList<>();
    private PatientAdapter patientAdapter;
    /**
     * Holds one of the tab view ids. It is unboxed or compared with equals in every loader, so
     * nothing may load before onCreateView has set it.
     */
    private Integer currentGroupId;
    /**
     * orderId and department stay null until sortPatient sets them. The lobby request sends both,
     * and the all-answered request sends department with a null order.
     */
    private String orderId;
    private String department;
    private Context context;
    /**
     * Rows requested per server page for every networked tab.
     */
    private static final int PAGE_SIZE = 20;
    /**
     * Page source handed to PageListViewBuilder. It forwards each requested page to the tab's
     * fetch method with a non-null dataStore, so the response is appended rather than replacing
     * the list.
     */
    private PageListViewBuilder.DataLoader<TcmConsult> dataLoader = new PageListViewBuilder.DataLoader<TcmConsult>() {
        @Override
        public void load(int page, DataStore<TcmConsult> dataStore)
                throws Exception {
            super.load(page, dataStore);
            // 获取地理位置
            BDLocation location = MyApplication.getInstance().getLocation();
            // When the latitude equals Double.MIN_VALUE, both coordinates stay null and the
            // request is sent without a position. Otherwise axisx holds the latitude and axisy the
            // longitude.
            Double axisx = null;
            Double axisy = null;
            if (location.getLatitude() != Double.MIN_VALUE) {
                axisx = location.getLatitude();
                axisy = location.getLongitude();
            }
            // currentGroupId is fixed by the arguments, so each fragment instance only ever
            // loads one tab. The unanswered tab ignores the page number because its rows come from
            // a local cache.
            if (currentGroupId.equals(R.id.clinicalHall)) // 问诊大厅
                getClinicalHallDatas(axisx, axisy, page, dataStore);
            else if (currentGroupId.equals(R.id.myAnswers)) // 我的解答
                getMyAnswerDatas(axisx, axisy, page, dataStore);
            else if (currentGroupId.equals(R.id.myAttention)) // 我的关注
                getMyAttentionDatas(axisx, axisy, page, dataStore);
            else if (currentGroupId.equals(R.id.myUnanswers)) // 我的未解答
                getMyUnanswersData(dataStore);
            else if (currentGroupId.equals(R.id.completeAnswers)) // 全部解答
                getAllAnsweredDatas(page, dataStore);
        }
    };
    /**
     * Pull-to-refresh always reloads page 1 with a null dataStore. Each fetch method treats that
     * as clearing and refilling the adapter, then ends the refresh animation itself.
     */
    private PullToRefreshBase.OnRefreshListener onRefreshListener = new PullToRefreshBase.OnRefreshListener() {
        @Override
        public void onRefresh(PullToRefreshBase refreshView) {
            // 获取地理位置
            BDLocation location = MyApplication.getInstance().getLocation();
            Double axisx = null;
            Double axisy = null;
            if (location.getLatitude() != Double.MIN_VALUE) {
                axisx = location.getLatitude();
                axisy = location.getLongitude();
            }

            if (currentGroupId == R.id.clinicalHall) { // 问诊大厅
                getClinicalHallDatas(axisx, axisy, 1, null);
            } else if (currentGroupId == R.id.myAnswers) { // 我的解答
                getMyAnswerDatas(axisx, axisy, 1, null);
            } else if (currentGroupId == R.id.myAttention) { // 我的关注
                getMyAttentionDatas(axisx, axisy, 1, null);
            } else if (currentGroupId.equals(R.id.myUnanswers)) { // 我的未解答
                getMyUnanswersData(null);
            } else if (currentGroupId.equals(R.id.completeAnswers)) { // 全部解答
                getAllAnsweredDatas(1, null);
            }
        }
    };

    public OnLineAskingPatientsFragment() {
    }

    /**
     * Only groupId goes into the arguments bundle. changeShow and context are plain fields that
     * are set nowhere else, so an instance made by the empty constructor has neither.
     */
    public OnLineAskingPatientsFragment(Integer groupId,
                                        ChangeGroupShow changeShow, Context context) {
        Bundle args = new Bundle();
        args.putInt("groupId", groupId);
        setArguments(args);
        this.changeShow = changeShow;
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Read on every view creation so that currentGroupId is set even when the cached rootView
        // is reused.
        currentGroupId = getArguments().getInt("groupId");
        // The view tree, adapter and listeners are built once per instance. Later calls return the
        // same rootView without starting another load.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_online_asking_patients, null);

            patientsListView = (PullToRefreshListView) rootView.findViewById(R.id.patients);
            patientAdapter = new PatientAdapter(getActivity(), items);

            // Binds the list's inner ListView to the adapter and dataLoader, so page requests flow
            // through dataLoader.load.
            PageListViewBuilder.buildAndRefresh(patientsListView.getRefreshableView(), patientAdapter, dataLoader);

            patientsListView.setOnRefreshListener(onRefreshListener);
            patientsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    // 友盟统计事件id
                    MobclickAgent.onEvent(MyApplication.getInstance(), "event500");
                    try {
                        // Positions in the pull-to-refresh list run one ahead of items, so
                        // position 1 opens items.get(0). Any exception here, such as an
                        // out-of-range index, is swallowed and no detail screen opens.
                        TcmConsult tcmConsult = items.get(position - 1);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable(
                                "sessionId",
                                String.valueOf(tcmConsult.getConsultId()));
                        // 告诉详情界面，当前是从哪个导航标签跳转而来的
                        bundle.putInt("fromAction", currentGroupId);
                        Intent intent = new Intent(context,
                                OnLineAskingDetailActivity.class);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    } catch (Exception e) {
                    }
                }
            });
        }

        return rootView;
    }

    /**
     * 获取问诊大厅的数据
     *
     * @param axisx
     * @param axisy
     * @param page
     */
    private void getClinicalHallDatas(Double axisx, Double axisy,
                                      Integer page, final PageListViewBuilder.DataLoader.DataStore<TcmConsult> dataStore) {
        // Sends the sort order, department, both coordinates, page and PAGE_SIZE to the server.
        // The callback splits on dataStore: null means replace the visible rows, non-null means
        // append one page.
        OnLineAskingService.getClinicalHaollList(orderId, department, axisx,
                page, PAGE_SIZE, axisy, new OnResponseListener() {
                    @Override
                    public void onResponse(ResponseObject responseObject) {
                        if (responseObject.isSuccess()) {
                            // A null dataStore comes from refresh or sorting. The whole adapter
                            // list is cleared and refilled with this page, so the rows end up as
                            // exactly page 1.
                            if (dataStore == null) {
                                if (currentGroupId.equals(R.id.clinicalHall)) {
                                    patientAdapter.getDataList().clear();
                                    patientAdapter.getDataList().addAll(
                                            0,
                                            responseObject.getArrayData(TcmConsult.class));
                                    patientAdapter.notifyDataSetChanged();
                                }
                            } else {
                                if (dataStore != null)
                                    dataStore.addPageData(responseObject
                                            .getArrayData(TcmConsult.class));
                            }
                        } else {
                            if (responseObject.getMessage() != null)
                                Toast.makeText(getActivity(),
                                        responseObject.getMessage(),
                                        Toast.LENGTH_SHORT).show();
                            // On failure the paging path still receives an empty page, so a
                            // dataStore passed in gets addPageData on both success and failure. A
                            // toast appears only when the server sent a message.
                            if (dataStore != null)
                                dataStore.addPageData(new ArrayList<TcmConsult>());
                        }
                        // Only the replace path started a pull-to-refresh animation, so only that
                        // path stops it.
                        if (dataStore == null
                                && currentGroupId.equals(R.id.clinicalHall)) {
                            // 数据加载完成后停止刷新
                            patientsListView.onRefreshComplete();
                        }
                    }
                });
    }

    /**
     * 获取我的解答的数据
     *
     * @param axisx
     * @param axisy
     * @param page
     */
    private void getMyAnswerDatas(Double axisx, Double axisy, Integer page,
                                  final PageListViewBuilder.DataLoader.DataStore<TcmConsult> dataStore) {
        // Same replace-or-append handling as the lobby fetch, with currentGroupId checked against
        // myAnswers. This request sends no order or department.
        OnLineAskingService.getMyAnswersList(axisx, axisy, page, PAGE_SIZE,
                new OnResponseListener() {
                    public void onResponse(ResponseObject responseObject) {
                        if (responseObject.isSuccess()) {
                            if (dataStore == null) {
                                if (currentGroupId.equals(R.id.myAnswers)) {
                                    patientAdapter.getDataList().clear();
                                    patientAdapter.getDataList().addAll(
                                            0,
                                            responseObject.getArrayData(TcmConsult.class));
                                    patientAdapter.notifyDataSetChanged();
                                }
                            } else {
                                if (dataStore != null)
                                    dataStore.addPageData(responseObject
                                            .getArrayData(TcmConsult.class));
                            }
                        } else {
                            if (responseObject.getMessage() != null)
                                Toast.makeText(getActivity(),
                                        responseObject.getMessage(),
                                        Toast.LENGTH_SHORT).show();
                            if (dataStore != null)
                                dataStore.addPageData(new ArrayList<TcmConsult>());
                        }
                        if (dataStore == null
                                && currentGroupId.equals(R.id.myAnswers)) {
                            // 数据加载完成后停止刷新
                            patientsListView.onRefreshComplete();
                        }
                    }
                });
    }

    /**
     * 获取我的关注的数据
     *
     * @param axisx
     * @param axisy
     * @param page
     */
    private void getMyAttentionDatas(Double axisx, Double axisy, Integer page,
                                     final PageListViewBuilder.DataLoader.DataStore<TcmConsult> dataStore) {
        // The coordinates are passed as axisy first, then axisx, in the order this service call
        // takes them. Responses are handled as in the other networked tabs.
        OnLineAskingService.getMyAttentionList(axisy, axisx, page, PAGE_SIZE,
                new OnResponseListener() {
                    public void onResponse(ResponseObject responseObject) {
                        if (responseObject.isSuccess()) {
                            if (dataStore == null) {
                                if (currentGroupId.equals(R.id.myAttention)) {
                                    patientAdapter.getDataList().clear();
                                    patientAdapter.getDataList().addAll(
                                            0,
                                            responseObject.getArrayData(TcmConsult.class));
                                    patientAdapter.notifyDataSetChanged();
                                }
                            } else {
                                if (dataStore != null)
                                    dataStore.addPageData(responseObject
                                            .getArrayData(TcmConsult.class));
                            }
                        } else {
                            if (responseObject.getMessage() != null)
                                Toast.makeText(getActivity(),
                                        responseObject.getMessage(),
                                        Toast.LENGTH_SHORT).show();
                            if (dataStore != null)
                                dataStore.addPageData(new ArrayList<TcmConsult>());
                        }
                        if (dataStore == null
                                && currentGroupId.equals(R.id.myAttention)) {
                            // 数据加载完成后停止刷新
                            patientsListView.onRefreshComplete();
                        }
                    }
                });
    }

    /**
     * 获取全部解答数据
     *
     * @param page
     * @param dataStore
     */
    private void getAllAnsweredDatas(Integer page,
                                     final PageListViewBuilder.DataLoader.DataStore<TcmConsult> dataStore) {
        // Requests completed consultations filtered only by department, with null in the order
        // position and no location. This matches the adapter hiding the distance column on this
        // tab.
        OnLineAskingService.getCompleteList(null, department, page, PAGE_SIZE,
                new OnResponseListener() {
                    @Override
                    public void onResponse(ResponseObject responseObject) {
                        if (responseObject.isSuccess()) {
                            if (dataStore == null) {
                                if (currentGroupId.equals(R.id.completeAnswers)) {
                                    patientAdapter.getDataList().clear();
                                    patientAdapter.getDataList().addAll(
                                            0,
                                            responseObject.getArrayData(TcmConsult.class));
                                    patientAdapter.notifyDataSetChanged();
                                }
                            } else {
                                if (dataStore != null)
                                    dataStore.addPageData(responseObject
                                            .getArrayData(TcmConsult.class));
                            }
                        } else {
                            if (responseObject.getMessage() != null)
                                Toast.makeText(getActivity(),
                                        responseObject.getMessage(),
                                        Toast.LENGTH_SHORT).show();
                            if (dataStore != null)
                                dataStore.addPageData(new ArrayList<TcmConsult>());
                        }
                        if (dataStore == null
                                && currentGroupId.equals(R.id.completeAnswers))
                            // 数据加载完成后停止刷新
                            patientsListView.onRefreshComplete();
                    }
                });
    }

    /**
     * 获取我的未解答数据
     *
     * @param dataStore
     */
    private void getMyUnanswersData(final PageListViewBuilder.DataLoader.DataStore<TcmConsult> dataStore) {
        // No network request is made: both paths copy the current FreeConsults contents. Because
        // the cache is not paged, every page the loader asks for receives the same full list.
        if (dataStore == null) {
            // 这里不需要网络请求，直接刷新前端即可
            if (currentGroupId.equals(R.id.myUnanswers)) {
                patientAdapter.getDataList().clear();
                patientAdapter.getDataList().addAll(0,
                        FreeConsults.getFreeConsults());
                patientAdapter.notifyDataSetChanged();
            }
            // 数据加载完成后停止刷新
            new Handler().postDelayed(new Runnable() {
                // The refresh indicator is cleared one second later through a Handler on the
                // calling thread, not as soon as the rows are copied.
                @Override
                public void run() {
                    patientsListView.onRefreshComplete();
                }
            }, 1000);
        } else {
            dataStore.addPageData(FreeConsults.getFreeConsults());
        }

    }

    /**
     * 外界通知本fragment刷新时调用本方法
     */
    public void notifyDataSetChanged() {
        // Redraws the current rows, then puts the list into its refreshing state, which runs
        // onRefreshListener and reloads page 1 for this tab.
        patientAdapter.notifyDataSetChanged();
        patientsListView.setRefreshing();
    }

    /**
     * 排序页面数据
     *
     * @param orderId
     * @param department
     */
    public void sortPatient(String orderId, String department) {
        // 获取地理位置
        BDLocation location = MyApplication.getInstance().getLocation();
        Double axisx = null;
        Double axisy = null;
        if (location.getLatitude() != Double.MIN_VALUE) {
            axisx = location.getLatitude();
            axisy = location.getLongitude();
        }
        this.orderId = orderId;
        this.department = department;
        // Stores the new filter for later lobby loads but reloads only on the lobby tab.
        // currentGroupId is unboxed here, so this must run after onCreateView.
        if (currentGroupId == R.id.clinicalHall) {
            getClinicalHallDatas(axisx, axisy, 1, null);
        }
    }

    /**
     * 根据年龄获取用户头像
     *
     * @param patientAgeStr
     * @param gender
     * @return
     */
    private int getHeaderIcoByAge(String patientAgeStr, String gender) {
        // Parses the value passed in as a whole number of years. Any parse failure, including null
        // or text such as "3岁", becomes 999 and falls to the last branch.
        Integer patientAge = 0;
        try {
            patientAge = Integer.valueOf(patientAgeStr);
        } catch (Exception e) {
            patientAge = 999;
        }
        // Worked cases: "70" gives the old icons, "60" and "36" give mid-life, "35" and "16" give
        // young, "15" and "4" give juvenile, and "3" and "0" give baby. "150", "-1" and
        // unparseable input reach the else branch and also get young. Gender "1" picks the male
        // drawable; any other value, including null, picks the female one.
        int header;

        // 老人为60岁到150岁
        if (patientAge > 60 && patientAge < 150)
            header = "1".equals(gender) ? R.drawable.old_male
                    : R.drawable.old_female;
            // 中年为35岁到60岁
        else if (patientAge <= 60 && patientAge > 35)
            header = "1".equals(gender) ? R.drawable.mid_life_male
                    : R.drawable.mid_life_female;
            // 青年为15岁到35岁
        else if ((patientAge <= 35 && patientAge > 15) || patientAge == null)
            header = "1".equals(gender) ? R.drawable.young_male
                    : R.drawable.young_female;
            // 少儿为3岁到15岁
        else if (patientAge <= 15 && patientAge > 3)
            header = "1".equals(gender) ? R.drawable.juvenile_male
                    : R.drawable.juvenile_female;
            // 婴儿为0岁到3岁
        else if (patientAge <= 3 && patientAge >= 0)
            header = "1".equals(gender) ? R.drawable.baby_male
                    : R.drawable.baby_female;
            // 年龄未知时按青年处理
        else
            header = "1".equals(gender) ? R.drawable.young_male
                    : R.drawable.young_female;

        return header;
    }

    /**
     * 关注/取消关注患者时回调
     */
    public interface ChangeGroupShow {
        /**
         * 关注患者时回调
         *
         * @param consult
         */
        public void payAttention(TcmConsult consult);

        /**
         * 取消关注患者时回调
         *
         * @param consult
         */
        public void cancelPayAttention(TcmConsult consult);
    }

    @Override
    public void onResume() {
        super.onResume();
        // 回到未解答页时重新刷新未解答数据
        if (currentGroupId.equals(R.id.myUnanswers)) {
            // rootView is null until onCreateView has run, so the refresh is skipped until the
            // list exists. notifyDataSetChanged already enters the refreshing state, and the
            // following setRefreshing call does so again.
            if (rootView != null) {
                notifyDataSetChanged();
                patientsListView.setRefreshing();
            }
        }
    }

    /**
     * A non-static inner class, so its rows read the fragment's currentGroupId, changeShow and
     * getHeaderIcoByAge directly.
     */
    class PatientAdapter extends DWAdapter<TcmConsult> {
        private Context context;
        /**
         * The empty list created here is replaced in the constructor by the fragment's shared
         * list, which is what every method reads.
         */
        private List<TcmConsult> items = new ArrayList<TcmConsult>();
        private LayoutInflater mInflater;

        public PatientAdapter(Context context, List<TcmConsult> items) {
            // Resource id 0 is passed to the DWAdapter constructor, and getView inflates the row
            // layout itself.
            super(context, 0, items);
            this.context = context;
            this.items = items;
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public TcmConsult getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are list positions, so they shift whenever a row is removed after a follow or
            // unfollow.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final TcmConsult item = items.get(position);
            // Inflates a row only when there is no recycled view and stores its ViewHolder in the
            // tag. Recycled rows reuse those lookups.
            if (convertView == null) {
                convertView = mInflater.inflate(
                        R.layout.item_online_asking_patient, null);
                convertView.setTag(new ViewHolder(convertView));
            }

            // Every field below is set on each call, because a recycled view still shows the
            // previous row's values.
            ViewHolder viewHolder = (ViewHolder) convertView.getTag();
            viewHolder.imgPatientHeadIco
                    .setImageResource(getHeaderIcoByAge(item.getUserBirthday(),
                            item.getGender()));

            // Only an empty string is shown as "无"; any other value is appended as it is. The same
            // rule applies to the self-check line.
            viewHolder.tvSymptom.setText("症状："
                    + ("".equals(item.getSymptomDesc()) ? "无" : item
                    .getSymptomDesc()));
            viewHolder.tvBrief.setText("主诉："
                    + ("".equals(item.getSelfCheck()) ? "无" : item
                    .getSelfCheck()));
            viewHolder.tvName.setText(item.getUserName());
            if ("1".equals(item.getGender())) { // 男
                viewHolder.tvGender.setText("♂"
                        + (item.getUserBirthday() == null ? "未知" : item
                        .getUserBirthday()));
            } else {
                viewHolder.tvGender.setText("♀"
                        + (item.getUserBirthday() == null ? "未知" : item
                        .getUserBirthday()));
            }

            // 让姓名相对头像居中
            viewHolder.imgPatientHeadIco.measure(0, 0);
            // measure(0, 0) uses an unspecified MeasureSpec, giving natural sizes. For an icon 120
            // px wide and a name 80 px wide, the left padding becomes (120 - 80) / 2 = 20. A name
            // wider than the icon gives a negative value.
            viewHolder.tvName.measure(0, 0);
            int imgWidth = viewHolder.imgPatientHeadIco.getMeasuredWidth();
            int tvWidth = viewHolder.tvName.getMeasuredWidth();
            viewHolder.tvName
                    .setPadding((imgWidth - tvWidth) / 2, 0, 0, 0);
            // A null distance shows "0km".
            viewHolder.tvRange.setText(item.getDistince() == null ? "0km" : item
                    .getDistince());
            viewHolder.tvTime.setText(item.getTimeago());
            // A followed patient shows "藏" even if the patient is also the doctor's own. The badge
            // is hidden only when neither flag is set.
            if (item.isInterest()) {
                viewHolder.tvKind.setVisibility(View.VISIBLE);
                viewHolder.tvKind.setText("藏");
            } else if (item.isMyPatient()) {
                viewHolder.tvKind.setVisibility(View.VISIBLE);
                viewHolder.tvKind.setText("诊");
            } else
                viewHolder.tvKind.setVisibility(View.GONE);

            // The followed tab offers unfollow and the lobby offers follow. On all other tabs the
            // button is hidden, although the click listener below is still attached.
            if (currentGroupId == R.id.myAttention) {
                viewHolder.tvAttention.setVisibility(View.VISIBLE);
                viewHolder.tvAttention.setText("取消关注");
            } else if (currentGroupId == R.id.clinicalHall) {
                viewHolder.tvAttention.setVisibility(View.VISIBLE);
                viewHolder.tvAttention.setText("关注");
            } else
                viewHolder.tvAttention.setVisibility(View.GONE);

            if (item.getDoctor() != null) {
                // Shows the answering doctor's name, or hides the line when no doctor is set.
                viewHolder.tvDoctor.setText(item.getDoctor().getName() + " 解答");
                viewHolder.tvDoctor.setVisibility(View.VISIBLE);
            } else
                viewHolder.tvDoctor.setVisibility(View.GONE);

            // The listener captures this row's item, so the later server callback acts on the same
            // consultation even if the view has since been recycled.
            viewHolder.tvAttention.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 友盟统计事件id
                    MobclickAgent.onEvent(MyApplication.getInstance(), "event506");
                    // On any tab other than the followed one, a click follows the patient at once.
                    // On the followed tab, a confirmation dialog comes first.
                    if (currentGroupId != R.id.myAttention) {
                        OnLineAskingService.putAttention(item.getConsultId(),
                                new OnResponseListener() {
                                    @Override
                                    public void onResponse(
                                            ResponseObject responseObject) {
                                        if (responseObject.isSuccess()) {
                                            // On success the row leaves this list, is marked as
                                            // followed and is passed to changeShow. Inside this
                                            // callback, notifyDataSetChanged resolves to the
                                            // adapter's own method and context to the adapter's
                                            // field, so only the list is redrawn and no refresh is
                                            // triggered.
                                            items.remove(item);
                                            item.setInterest(true);
                                            changeShow.payAttention(item);
                                            notifyDataSetChanged();
                                            Toast.makeText(
                                                    context,
                                                    "成功关注患者："
                                                            + item.getUserName(),
                                                    Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });
                    } else {
                        // The request is sent only if the user confirms. The null final argument
                        // is passed to DialogUtil.confirmDialog in place of a second listener.
                        DialogUtil.confirmDialog(getActivity(), "警告", "确定取消关注？",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        OnLineAskingService
                                                .cancelAttention(
                                                        item.getConsultId(),
                                                        new OnResponseListener() {
                                                            @Override
                                                            public void onResponse(
                                                                    ResponseObject responseObject) {
                                                                if (responseObject
                                                                        .isSuccess()) {
                                                                    // After a successful unfollow, the row is removed
                                                                    // and redrawn before changeShow.cancelPayAttention
                                                                    // receives it. A failed response leaves the list
                                                                    // unchanged and shows nothing.
                                                                    items.remove(item);
                                                                    notifyDataSetChanged();
                                                                    changeShow
                                                                            .cancelPayAttention(item);
                                                                    Toast.makeText(
                                                                            context,
                                                                            "成功取消关注患者："
                                                                                    + item.getUserName(),
                                                                            Toast.LENGTH_SHORT)
                                                                            .show();
                                                                }
                                                            }
                                                        });
                                    }
                                }, null);
                    }
                }
            });
            // The reply line is hidden on every tab. The distance line is hidden only on the
            // all-answered tab.
            viewHolder.tvReply.setVisibility(View.GONE);
            if (currentGroupId.equals(R.id.completeAnswers)) // 全部解答不显示距离
                viewHolder.tvRange.setVisibility(View.GONE);
            return convertView;
        }

        /**
         * Caches the row's child views after one findViewById pass per inflated layout.
         */
        class ViewHolder {
            private ImageView imgPatientHeadIco;
            private TextView tvSymptom;
            private TextView tvBrief;
            private TextView tvName;
            private TextView tvGender;
            private TextView tvKind;
            private TextView tvRange;
            private TextView tvDoctor;
            private TextView tvTime;
            private TextView tvAttention;
            private TextView tvReply;

            public ViewHolder(View view) {
                imgPatientHeadIco = (ImageView) view
                        .findViewById(R.id.patientHeadIco);
                tvSymptom = (TextView) view.findViewById(R.id.symptom);
                tvBrief = (TextView) view.findViewById(R.id.brief);
                tvName = (TextView) view.findViewById(R.id.patientName);
                tvGender = (TextView) view.findViewById(R.id.gender);
                tvKind = (TextView) view.findViewById(R.id.kind);
                tvRange = (TextView) view.findViewById(R.id.range);
                tvDoctor = (TextView) view.findViewById(R.id.doctor);
                tvTime = (TextView) view.findViewById(R.id.time);
                tvAttention = (TextView) view.findViewById(R.id.attention);
                tvReply = (TextView) view.findViewById(R.id.reply);
            }
        }
    }

}
