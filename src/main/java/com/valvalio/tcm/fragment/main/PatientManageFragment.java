/*
 * Shows a doctor's patients in two tabs picked by a radio group: favorite groups the doctor
 * manages, and treatment groups fetched from the server. Clicking a group row stores it as that
 * tab's selection and fills a per-group patient cache map. Both adapters read currentGroups() and
 * getFavoritePatientList(), which choose favorite or treatment state by the checked radio button,
 * so notifying an adapter is enough to redraw after any change. Popups and dialogs edit groups,
 * consult permissions and settings through PatientMgrModel callbacks that update the shared lists
 * and maps. The reload helpers drop selections and caches so later clicks fetch again.
 */
package com.valvalio.tcm.fragment.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.valvalio.tcm.Constants;
import com.valvalio.tcm.R;
import com.valvalio.tcm.activity.patientmgr.PatientDetail;
import com.valvalio.tcm.activity.patientmgr.SearchPatientActivity;
import com.valvalio.tcm.common.statistics.StatisticableFragment;
import com.valvalio.tcm.entity.meta.TcmDocPatientGroup;
import com.valvalio.tcm.entity.meta.TcmDocPatientInterest;
import com.valvalio.tcm.hffw.android.common.MyApplication;
import com.valvalio.tcm.hffw.android.common.network.HttpUtil;
import com.valvalio.tcm.hffw.android.common.network.OnResponseListener;
import com.valvalio.tcm.hffw.android.common.network.ResponseObject;
import com.valvalio.tcm.hffw.android.utils.DialogUtil;
import com.valvalio.tcm.hffw.android.utils.ToastUtil;
import com.valvalio.tcm.model.AuthModel;
import com.valvalio.tcm.model.PatientMgrModel;
import com.valvalio.tcm.view.FavoriteGroupSelectDialog;
import com.valvalio.tcm.view.FavoriteGroupSelectDialog.OnGroupSelectListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.bitmap.core.BitmapDisplayConfig;

/**
 * 病患管理Fragment
 */
public class PatientManageFragment extends StatisticableFragment implements
        OnClickListener {
    /**
     * Passed to startActivityForResult for the search screen; onActivityResult reloads the cached
     * data only when both this code and RESULT_OK come back.
     */
    private int REQUEST_CODE_FOR_DATA_CHANGED = 1001;
    private View settingBtn;
    private View addPatientBtn;
    private View searchBtn;
    private View newGroupBtn;
    private View loadingMask;
    private View groupOperContainer;
    private ListView groupListView;
    private ListView patientListView;
    private RadioGroup patientRadioGroup;
    /**
     * The favorite and treatment selections are kept apart, so switching tabs restores each tab's
     * own highlighted group. While the field for the checked tab is null, getFavoritePatientList
     * returns null and the patient list shows no rows.
     */
    private TcmDocPatientGroup selectedFavoriteGroup = null; // 当前红星收藏列表中被选中的分组
    private TcmDocPatientGroup selectedTreatmentGroup = null;// 当前诊所分组列表中被选中的分组
    /**
     * Stays null until the first getPatientGroups response arrives. After that loadFavoriteGroups
     * puts in an empty list if needed, so the add in GroupModifyDialog and the remove after
     * deleting a group have a list to work on.
     */
    private List<TcmDocPatientGroup> favoriteGroupList = null; // 加星红星收藏的分组列表
    /**
     * Stays null until the treatment tab is checked and the fetch succeeds. Until then the group
     * adapter shows zero rows in that tab, because currentGroups() returns this null list.
     */
    private List<TcmDocPatientGroup> treatmentGroupList = null; // 诊所分组列表
    /**
     * Keyed by group id. A missing key means the group has not been fetched yet, so a group click
     * starts a request. The stored lists are the same objects the patient adapter shows, and
     * uncollect and move change them in place.
     */
    private Map<Long, List<TcmDocPatientInterest>> favoritePatientsMap = new HashMap<Long, List<TcmDocPatientInterest>>(); // 已收藏分组下的病患列表
    /**
     * Keyed by treatment group id. Unlike the favorite map, an entry here is replaced by a new
     * fetch on every click of its group.
     */
    private Map<Long, List<TcmDocPatientInterest>> treatmentPatientsMap = new HashMap<Long, List<TcmDocPatientInterest>>(); // 诊所下的病患列表
    /**
     * Raw screen coordinates of the latest touch on the group list. groupTouchListener writes them
     * and showGroupMenu places the long-press menu there.
     */
    private float groupTouchX, groupTouchY;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = View.inflate(getActivity(),
                R.layout.fragment_patient_manage, null);
        settingBtn = rootView.findViewById(R.id.btn_setting);
        searchBtn = rootView.findViewById(R.id.btn_search);
        newGroupBtn = rootView.findViewById(R.id.btn_new_group);
        addPatientBtn = rootView.findViewById(R.id.btn_add_patient);
        loadingMask = rootView.findViewById(R.id.loading_mask);
        groupOperContainer = rootView.findViewById(R.id.group_oper_container);
        groupListView = (ListView) rootView.findViewById(R.id.group_list);
        patientListView = (ListView) rootView.findViewById(R.id.patient_list);
        patientRadioGroup = (RadioGroup) rootView
                .findViewById(R.id.patient_group_radio);
        groupListView.setAdapter(groupAdapter);
        patientListView.setAdapter(patientAdapter);
        // A patient row click reads the list for whichever tab is checked, so position indexes the
        // same list the patient adapter is drawing.
        patientListView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                List<TcmDocPatientInterest> patients = getFavoritePatientList();
                Intent detailIntent = new Intent(getActivity(),
                        PatientDetail.class);
                // The detail screen gets the patient object under the key "patient". The chat
                // button in each row sends the same extra.
                detailIntent.putExtra("patient", patients.get(position));
                startActivity(detailIntent);
                // Records an analytics event through the Umeng agent; every other onEvent call in
                // this class does the same with its own event id.
                MobclickAgent.onEvent(MyApplication.getInstance(), "event708"); // 统计友盟
            }
        });

        // Switching tabs changes what both adapters return, so this listener must be set for the
        // lists to follow the tabs.
        patientRadioGroup.setOnCheckedChangeListener(onGroupRadioChangeListener); // 添加抽屉选项卡改变监听
        // 添加点击监听
        settingBtn.setOnClickListener(this);
        addPatientBtn.setOnClickListener(this);
        newGroupBtn.setOnClickListener(this);
        searchBtn.setOnClickListener(this);

        // The touch listener sees each gesture before the list turns it into a long press, so
        // groupTouchX and groupTouchY already hold the press point when groupLongClickListener
        // opens the menu.
        groupListView.setOnItemClickListener(groupClickListener);
        groupListView.setOnItemLongClickListener(groupLongClickListener);
        groupListView.setOnTouchListener(groupTouchListener);
        groupListView.setAdapter(groupAdapter);
        patientListView.setAdapter(patientAdapter);

        // Starts the first favorite-group fetch. The loading mask stays visible until the response
        // posts a message to patientMgrHander.
        loadFavoriteGroups(); // 初始化加载收藏分组列表
        return rootView;
    }

    /** 分组touch监听，用于记录长按时的位置 */
    private OnTouchListener groupTouchListener = new OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Raw coordinates are relative to the screen, which matches the START|TOP offsets that
            // showGroupMenu passes to showAtLocation.
            groupTouchX = event.getRawX();
            groupTouchY = event.getRawY();
            // Returning false leaves the event unconsumed, so the list still handles item clicks,
            // long clicks and scrolling.
            return false;
        }
    };

    /** 分组列表项点击监听 */
    private OnItemClickListener groupClickListener = new OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                final int position, long id) {
            // The position indexes the list for the checked tab, the same one the group adapter
            // serves through currentGroups(), so favoriteGroupList or treatmentGroupList is used
            // to match it.
            if (patientRadioGroup.getCheckedRadioButtonId() == R.id.favorite_patient) {// 收藏
                final TcmDocPatientGroup group = favoriteGroupList
                        .get(position);
                selectedFavoriteGroup = group;
                // Redraws the highlight at once, before any patient data is fetched.
                groupAdapter.notifyDataSetChanged();

                List<TcmDocPatientInterest> groupedPatients = favoritePatientsMap
                        .get(group.getId());

                // Favorite groups are fetched only once. A cached list is shown at once, and only
                // a group with no map entry yet triggers a request.
                if (groupedPatients == null) {
                    PatientMgrModel.getPatientsByGroup(group.getId(),
                            new OnResponseListener() {

                                @Override
                                public void onResponse(ResponseObject response) {
                                    if (response.isSuccess()) {
                                        // Stores the result under the id captured when the click
                                        // happened. A late response therefore fills the right
                                        // entry even if another group was picked meanwhile, and it
                                        // only shows in the patient list while that group is still
                                        // selected.
                                        favoritePatientsMap.put(
                                                group.getId(),
                                                response.getArrayData(TcmDocPatientInterest.class));
                                        patientAdapter.notifyDataSetChanged();
                                        // The group adapter is notified too, because its getView
                                        // replaces each favorite group's count with the size of
                                        // its cached list.
                                        groupAdapter.notifyDataSetChanged();
                                    } else {
                                        ToastUtil.shortToast(MyApplication
                                                .getInstance(),
                                                response.getMessage());
                                    }

                                }
                            });
                } else {
                    patientAdapter.notifyDataSetChanged();
                }
            } else {// 诊所

                // Treatment groups are fetched again on every click. A cached list is only a
                // placeholder shown while the new request is in flight.
                final TcmDocPatientGroup group = treatmentGroupList.get(position);
                selectedTreatmentGroup = group;
                groupAdapter.notifyDataSetChanged();

                // 显示当前缓存的数据
                List<TcmDocPatientInterest> groupedPatients = treatmentPatientsMap
                        .get(group.getId());
                // Only notifies when a cached list exists to draw; the fresh response notifies
                // again when it arrives.
                if (null != groupedPatients) {
                    patientAdapter.notifyDataSetChanged();
                }

                PatientMgrModel.getTreatmentPatientsByGroup(group.getId(),
                        new OnResponseListener() {

                            @Override
                            public void onResponse(ResponseObject response) {
                                if (response.isSuccess()) {
                                    // On success the cache entry is replaced by the newly fetched
                                    // list. On failure the old entry, if any, stays and a toast
                                    // shows the server message.
                                    treatmentPatientsMap
                                            .put(group.getId(),
                                                    response.getArrayData(TcmDocPatientInterest.class));
                                    patientAdapter.notifyDataSetChanged();
                                } else {
                                    ToastUtil.shortToast(MyApplication
                                            .getInstance(),
                                            response.getMessage());
                                }
                            }
                        });
            }
            MobclickAgent.onEvent(MyApplication.getInstance(), "event709"); // 统计友盟
        }
    };
    /** 分组长按修改监听 */
    private OnItemLongClickListener groupLongClickListener = new OnItemLongClickListener() {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view,
                int position, long id) {
            // The group menu only applies to the favorite tab. Returning false there leaves the
            // long press unconsumed and opens nothing.
            if (patientRadioGroup.getCheckedRadioButtonId() == R.id.treatment_patient) {
                return false;
            }

            // Saved in a field because the menu's modify and delete listeners are created once and
            // read this field when clicked.
            groupWhitchShowingMenu = (TcmDocPatientGroup) groupAdapter
                    .getItem(position);
            showGroupMenu(view);
            MobclickAgent.onEvent(MyApplication.getInstance(), "event710"); // 统计友盟
            // Returning true consumes the long press, so no item click follows when the finger
            // lifts.
            return true;
        }
    };
    /** 抽屉状态改变监听 */
    private OnCheckedChangeListener onGroupRadioChangeListener = new OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // The favorite tab shows the new-group button and the group controls. The treatment
            // tab hides both and starts a group fetch.
            switch (checkedId) {
            case R.id.favorite_patient:
                newGroupBtn.setVisibility(View.VISIBLE);
                groupOperContainer.setVisibility(View.VISIBLE);
                // Both adapters choose their data by the checked tab, so a notify is all that is
                // needed to redraw them for the new tab.
                groupAdapter.notifyDataSetChanged();
                patientAdapter.notifyDataSetChanged();
                break;
            case R.id.treatment_patient:
                groupOperContainer.setVisibility(View.GONE);
                newGroupBtn.setVisibility(View.GONE);
                groupAdapter.notifyDataSetChanged();
                patientAdapter.notifyDataSetChanged();

                // The treatment group list is fetched each time this tab is checked. A failed
                // fetch keeps the previous list and shows a toast.
                PatientMgrModel
                        .getTreatmentPatientGroups(new OnResponseListener() {

                            @Override
                            public void onResponse(ResponseObject response) {
                                if (response.isSuccess()) {
                                    treatmentGroupList = response
                                            .getArrayData(TcmDocPatientGroup.class);
                                    groupAdapter.notifyDataSetChanged();
                                    patientAdapter.notifyDataSetChanged();
                                } else {
                                    ToastUtil.shortToast(MyApplication
                                            .getInstance(),
                                            response.getMessage());
                                }
                            }
                        });
                break;
            }
            MobclickAgent.onEvent(MyApplication.getInstance(), "event711"); // 统计友盟
        }
    };
    /**
     * Each popup is built on its first show and reused afterwards, so its listeners read shared
     * fields at click time rather than capturing values.
     */
    private PopupWindow settingWindow = null;
    private PopupWindow addPatientWindow = null;
    private PopupWindow modPmsWindow = null;
    /**
     * Target of the permission popup: either a TcmDocPatientGroup or a TcmDocPatientInterest. The
     * adapters' icon listeners set it just before calling showModPmsWindow, whose option listener
     * tells the two apart with instanceof.
     */
    private Object groupOrPatient2ModifyPms;

    private PopupWindow editGroupMenu = null;

    /**
     * The group that was long-pressed last. The modify and delete actions of the reused menu act
     * on it.
     */
    private TcmDocPatientGroup groupWhitchShowingMenu;

    /**
     * Hides the loading mask once taskCount reaches zero. It starts at 1 and each message with
     * what 1 takes one off. For example, the loadFavoriteGroups response sends one message: the
     * count goes from 1 to 0, the mask hides, and the count resets to 1 for the next load.
     */
    private Handler patientMgrHander = new Handler() {
        private int taskCount = 1;

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 1:
                // The guard keeps the count from going below zero when extra messages arrive.
                if (taskCount > 0)
                    taskCount--;
                if (taskCount <= 0) {
                    loadingMask.setVisibility(View.GONE);
                    taskCount = 1; // 重置任务数量
                }
                break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * 病患分组列表适配器
     */
    private BaseAdapter groupAdapter = new BaseAdapter() {
        // One listener serves the permission icon of every row. The group comes from the view tag
        // written in getView, so a recycled row always acts on the group it shows now.
        private OnClickListener onClickListener = new OnClickListener() {
            public void onClick(final View v) {
                final TcmDocPatientGroup g = (TcmDocPatientGroup) v.getTag();
                switch (v.getId()) {
                case R.id.group_pms:
                    // A group with id 0 is refused, as the toast says it is the default group
                    // whose permission cannot be changed.
                    if (g.getId() == 0) {
                        ToastUtil.shortToast(MyApplication.getInstance(),
                                "不能修改默认分组的权限");
                    } else {
                        // Must be set before showModPmsWindow, because the popup's option listener
                        // reads this field when an option is picked.
                        groupOrPatient2ModifyPms = g;
                        showModPmsWindow(v);
                        MobclickAgent.onEvent(MyApplication.getInstance(),
                                "event716"); // 统计友盟
                    }
                    break;
                }
            };
        };

        @Override
        public int getCount() {
            // The row count follows currentGroups() for the checked tab, and a null list gives
            // zero rows.
            return currentGroups() == null ? 0 : currentGroups().size();
        }

        @Override
        public Object getItem(int position) {
            return currentGroups() == null ? null : currentGroups()
                    .get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (currentGroups() == null) {
                return null;
            }
            // New rows get a ViewHolder stored as their tag. Recycled rows reuse it, so
            // findViewById runs only once per inflated row.
            if (convertView == null) {
                convertView = View.inflate(getActivity(),
                        R.layout.item_patient_group, null);
                convertView.setTag(new ViewHolder(convertView));
            }
            ViewHolder vh = (ViewHolder) convertView.getTag();
            TcmDocPatientGroup g = (TcmDocPatientGroup) getItem(position);
            // Favorite rows show the permission icon, the selection highlight and a count taken
            // from the cache. Treatment rows hide the icon and only highlight.
            if (patientRadioGroup.getCheckedRadioButtonId() == R.id.favorite_patient) { // 如果是收藏分组
                vh.pmsView.setVisibility(View.VISIBLE);
                // A consult permission of 0, or none, shows the refuse icon; any other value shows
                // the chat icon.
                if (g.getConsultPms() == null || g.getConsultPms() == 0) {
                    vh.pmsView.setImageResource(R.drawable.icon_stop);
                } else {
                    vh.pmsView.setImageResource(R.drawable.icon_chat);
                }
                // The tag is what groupAdapter's onClickListener reads to find the group for this
                // icon.
                vh.pmsView.setTag(g);

                // The background is set on both branches because a recycled row keeps the color of
                // the group it showed before. Only the selected group's row turns white.
                if (selectedFavoriteGroup != null
                        && g.getId().equals(selectedFavoriteGroup.getId())) {
                    convertView.setBackgroundColor(Color.rgb(255, 255, 255)); // 修改当前选中分组的背景色
                } else {
                    convertView.setBackgroundColor(Color.parseColor("#f3f3f3")); // 清除背景色
                }

                List<TcmDocPatientInterest> groupedPatients = favoritePatientsMap
                        .get(g.getId());
                // When the group's patients are cached, the cached list size overrides the count
                // the server sent, so counts follow uncollect and move. For example, five cached
                // patients less one uncollected show as (4) after the notify.
                if (groupedPatients != null) {
                    g.setPatientCount(groupedPatients.size());
                }

            } else { // 如果是诊所分组
                // INVISIBLE, not GONE, keeps the icon's space so treatment names line up with
                // favorite ones.
                vh.pmsView.setVisibility(View.INVISIBLE);

                // With no selection or a group without an id, the row gets the plain background.
                if (selectedTreatmentGroup != null && (null != g.getId())) {
                    if (g.getId().equals(selectedTreatmentGroup.getId())) {
                        convertView
                                .setBackgroundColor(Color.rgb(255, 255, 255)); // 修改当前选中分组的背景色
                    } else {
                        convertView.setBackgroundColor(Color
                                .parseColor("#f3f3f3")); // 清除背景色
                    }
                } else {
                    convertView.setBackgroundColor(Color.parseColor("#f3f3f3")); // 清除背景色
                }
            }
            // Builds the name followed by the count in full-width parentheses, with a null count
            // shown as 0. For example, name A with count 3 becomes A（3）. String.valueOf turns a
            // null name into the text null.
            vh.nameView.setText(new StringBuilder(String.valueOf(g.getGroupName())).append("（")
                    .append(g.getPatientCount() == null ? "0" : g
                            .getPatientCount()).append("）").toString());

            // The unread badge is shown or hidden on every bind, so recycled rows never keep a
            // stale badge.
            if (g.isHasUnreadMsg()) {
                vh.hasUnreadMsgView.setVisibility(View.VISIBLE);
            } else {
                vh.hasUnreadMsgView.setVisibility(View.GONE);
            }

            return convertView;
        }

        // Holds one row's views; its constructor also attaches the shared icon listener, so
        // getView only needs to update the tag.
        class ViewHolder {
            TextView nameView;
            ImageView pmsView;
            View hasUnreadMsgView;

            ViewHolder(View v) {
                nameView = (TextView) v.findViewById(R.id.group_name);
                pmsView = (ImageView) v.findViewById(R.id.group_pms);
                hasUnreadMsgView = v.findViewById(R.id.has_unread_msg);

                pmsView.setOnClickListener(onClickListener);
            }
        }
    };

    /**
     * 病患列表适配器
     */
    private BaseAdapter patientAdapter = new BaseAdapter() {
        // One listener handles the permission, star, move and chat buttons of every patient row.
        // The patient comes from the button's tag set in getView.
        private OnClickListener onClickListener = new OnClickListener() {
            public void onClick(final View v) {
                final TcmDocPatientInterest p = (TcmDocPatientInterest) v
                        .getTag();

                switch (v.getId()) {
                case R.id.patient_pms:
                    groupOrPatient2ModifyPms = p;
                    showModPmsWindow(v);
                    MobclickAgent.onEvent(MyApplication.getInstance(),
                            "event717"); // 统计友盟

                    break;
                case R.id.btn_del_fav:
                    // The star button toggles: a starred patient is uncollected by interest id, an
                    // unstarred one is collected into a group picked in a dialog.
                    if (p.isInterest()) { // 如果已收藏，取消收藏

                        // Uncollecting uses the interest record id, not the patient id that
                        // collect and move use.
                        PatientMgrModel.uncollectPatient(p.getInterestId(),
                                new OnResponseListener() {
                                    @Override
                                    public void onResponse(
                                            ResponseObject response) {

                                        if (response.isSuccess()) {
                                            // The local flag changes only after the server
                                            // confirms, so a failed call leaves the row unchanged.
                                            p.setInterest(false);
                                            // In the favorite tab the patient is removed from the
                                            // selected group's cached list, which is the list the
                                            // row came from. In the treatment tab the favorite
                                            // groups and their cache are reloaded instead, since
                                            // the patient could sit in any favorite group.
                                            if (patientRadioGroup
                                                    .getCheckedRadioButtonId() == R.id.favorite_patient) { // 如果是收藏列表
                                                // A patient row shows in the favorite tab only while
                                                // selectedFavoriteGroup is set and its list is
                                                // cached, because getFavoritePatientList returns
                                                // that list.
                                                favoritePatientsMap.get(
                                                        selectedFavoriteGroup
                                                                .getId())
                                                        .remove(p);
                                            } else {
                                                reloadFavoritePatients();
                                            }
                                            patientAdapter
                                                    .notifyDataSetChanged();
                                            groupAdapter
                                                    .notifyDataSetChanged();
                                            ToastUtil.shortToast(
                                                    MyApplication.getInstance(),
                                                    "取消收藏成功");
                                        } else {
                                            ToastUtil.shortToast(
                                                    MyApplication.getInstance(),
                                                    response.getMessage());
                                        }
                                    }
                                });
                        MobclickAgent.onEvent(MyApplication.getInstance(),
                                "event719"); // 统计友盟
                    } else {
                        // The dialog lists the favorite groups to choose from. Its title reads as
                        // collect to.
                        FavoriteGroupSelectDialog fgsd = new FavoriteGroupSelectDialog(
                                getActivity(), "收藏到...");
                        fgsd.setOnGroupSelectListener(new OnGroupSelectListener() {

                            @Override
                            public void onGroupSelect(
                                    final TcmDocPatientGroup group) {

                                // Collects by target group id and patient id. The event below is
                                // recorded as soon as the group is picked, before the response.
                                PatientMgrModel.collectPatient(group.getId(),
                                        p.getId(), new OnResponseListener() {

                                            @Override
                                            public void onResponse(
                                                    ResponseObject response) {

                                                if (response.isSuccess()) {
                                                    // After a collect, the favorite tab clears the
                                                    // treatment selection and cache, while the treatment
                                                    // tab reloads the favorite groups and clears their
                                                    // cache.
                                                    if (patientRadioGroup
                                                            .getCheckedRadioButtonId() == R.id.favorite_patient) { // 如果是收藏列表
                                                        reloadTreatmentPatients();
                                                    } else {
                                                        reloadFavoritePatients();
                                                    }
                                                    p.setInterest(true);
                                                    patientAdapter
                                                            .notifyDataSetChanged();
                                                    groupAdapter
                                                            .notifyDataSetChanged();
                                                    ToastUtil
                                                            .shortToast(
                                                                    MyApplication
                                                                            .getInstance(),
                                                                    "收藏成功");
                                                } else {
                                                    ToastUtil
                                                            .shortToast(
                                                                    MyApplication
                                                                            .getInstance(),
                                                                    response.getMessage());
                                                }
                                            }
                                        });
                                MobclickAgent.onEvent(
                                        MyApplication.getInstance(), "event720"); // 统计友盟
                            }
                        });
                        fgsd.show();

                    }
                    break;
                case R.id.btn_move:
                    // Move is only reachable from the favorite tab, since getView hides the move
                    // button in the treatment tab.
                    FavoriteGroupSelectDialog fgsd = new FavoriteGroupSelectDialog(
                            getActivity(), "移动到...");
                    fgsd.setOnGroupSelectListener(new OnGroupSelectListener() {

                        @Override
                        public void onGroupSelect(final TcmDocPatientGroup group) {
                            PatientMgrModel.movePatient(p.getId(),
                                    group.getId(), new OnResponseListener() {

                                        @Override
                                        public void onResponse(
                                                ResponseObject response) {

                                            if (response.isSuccess()) {
                                                // The patient keeps its group id in step with the
                                                // server, which the permission update later uses to
                                                // pick the row to redraw.
                                                p.setGroupId(group.getId());
                                                // Removes the patient from the selected group's
                                                // cached list. It is added to the target group only
                                                // if that group is already cached; otherwise the
                                                // target fetches the full list on its next click.
                                                // The group adapter then recounts from the cache
                                                // sizes.
                                                List<TcmDocPatientInterest> originGroupedPatients = favoritePatientsMap
                                                        .get(selectedFavoriteGroup
                                                                .getId());
                                                originGroupedPatients.remove(p); // 在原分组中删除该病患
                                                List<TcmDocPatientInterest> newGroupedPatients = favoritePatientsMap
                                                        .get(group.getId());
                                                if (newGroupedPatients != null) {
                                                    newGroupedPatients.add(p); // 在新分组中添加该病患
                                                }
                                                patientAdapter
                                                        .notifyDataSetChanged();
                                                groupAdapter
                                                        .notifyDataSetChanged();// 刷新选项卡数量
                                                ToastUtil.shortToast(
                                                        MyApplication
                                                                .getInstance(),
                                                        "移动成功");
                                            } else {
                                                ToastUtil
                                                        .shortToast(
                                                                MyApplication
                                                                        .getInstance(),
                                                                response.getMessage());
                                            }
                                        }
                                    });

                            MobclickAgent.onEvent(MyApplication.getInstance(),
                                    "event721"); // 统计友盟
                        }
                    });
                    fgsd.show();
                    break;
                // Chat opens the same detail screen as a row click, passing the patient under the
                // same key.
                case R.id.btn_chat:
                    Intent detailIntent = new Intent(getActivity(),
                            PatientDetail.class);
                    detailIntent.putExtra("patient", p);
                    startActivity(detailIntent);

                    MobclickAgent.onEvent(MyApplication.getInstance(),
                            "event722"); // 统计友盟
                    break;
                }
            };
        };

        @Override
        public int getCount() {
            // getFavoritePatientList returns the list for whichever tab is checked, so the count
            // covers treatment patients too.
            List<TcmDocPatientInterest> patients = getFavoritePatientList();
            return patients == null ? 0 : patients.size();
        }

        @Override
        public Object getItem(int position) {
            List<TcmDocPatientInterest> patients = getFavoritePatientList();
            return patients == null ? null : patients.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Mirrors getCount: no list means no rows to bind.
            List<TcmDocPatientInterest> patients = getFavoritePatientList();
            if (patients == null) {
                return null;
            }
            if (convertView == null) {
                convertView = View
                        .inflate(getActivity(), R.layout.item_patient, null);
                convertView.setTag(new ViewHolder(convertView));
            }
            final ViewHolder vh = (ViewHolder) convertView.getTag();
            TcmDocPatientInterest p = patients.get(position);

            // Starred patients get a colored star before their name, built with Html.fromHtml, and
            // the button offers to uncollect. Others get plain text and a collect button.
            if (p.isInterest()) {
                vh.nameView.setText(Html
                        .fromHtml("<font color=\"#FFC927\">★</font>"
                                + p.getPatientName()));
                vh.delFavBtn.setText("取消收藏");
            } else {
                vh.nameView.setText(p.getPatientName());
                vh.delFavBtn.setText("☆收藏");
            }
            // The move button appears only in the favorite tab, matching the move handler that
            // works on favorite caches.
            if (patientRadioGroup.getCheckedRadioButtonId() == R.id.favorite_patient) {
                vh.moveBtn.setVisibility(View.VISIBLE);
            } else {
                vh.moveBtn.setVisibility(View.GONE);
            }

            // PatientMgrModel picks a placeholder image from birthday and gender. It is decoded on
            // each bind and used both while the head image loads and when loading fails.
            final Bitmap defaultHead = BitmapFactory.decodeResource(
                    getActivity().getResources(),
                    PatientMgrModel.getImageByAgeAndGender(
                            p.getPatientBirthday(), p.getPatientGender()));

            // The app-wide image loader fetches the head image from the URL AuthModel builds from
            // the user id. The config returns animation type 0 and no Animation object.
            MyApplication.imageLoader.display(vh.headView,
                    AuthModel.getUserHeadUrl(p.getUserId()),
                    new BitmapDisplayConfig() {

                        @Override
                        public int getAnimationType() {
                            return 0;
                        }

                        @Override
                        public Animation getAnimation() {
                            return null;
                        }

                        @Override
                        public Bitmap getLoadingBitmap() {
                            return defaultHead;
                        }

                        @Override
                        public Bitmap getLoadfailBitmap() {
                            return defaultHead;
                        }
                    });

            // Both texts get a fixed prefix and show 无 (none) when the field is null.
            vh.titleView
                    .setText(new StringBuilder("主诉：").append(
                            p.getDiseaseDescription() == null ? "无" : p
                                    .getDiseaseDescription()).toString());
            vh.detailView.setText(new StringBuilder("备注：").append(
                    p.getRemark() == null ? "无" : p.getRemark()).toString());
            vh.hospitalView.setText(p.getHospitalName());
            vh.timeView
                    .setText(HttpUtil.formatDateTime(p.getCreateTime()));
            // Gender "0" shows ♀; any other value, null included, shows ♂. The birthday follows
            // the symbol, or nothing when it is null.
            vh.ageAndGenderView.setText(new StringBuilder(String.valueOf("0"
                    .equals(p.getPatientGender()) ? "♀" : "♂")).append(
                    p.getPatientBirthday() == null ? "" : p
                            .getPatientBirthday()).toString());

            // The background uses the same gender test as the symbol, so the symbol and the color
            // always agree.
            if ("0".equals(p.getPatientGender())) {
                vh.ageAndGenderView.setBackgroundColor(Color
                        .parseColor("#FDA4D7"));
            } else {
                vh.ageAndGenderView.setBackgroundColor(Color
                        .parseColor("#80C2EA"));
            }

            // Permission 0 shows the stop icon and any other value the chat icon, the same choice
            // the group rows make.
            if (p.getConsultPms() == 0) {
                vh.pmsView.setImageResource(R.drawable.icon_stop);
            } else {
                vh.pmsView.setImageResource(R.drawable.icon_chat);
            }

            // Tags are rewritten on every bind because recycled rows would otherwise point the
            // shared listener at the previous patient.
            vh.pmsView.setTag(p);
            vh.delFavBtn.setTag(p);
            vh.moveBtn.setTag(p);
            vh.chatBtn.setTag(p);

            return convertView;
        }

        // Holds one patient row's views; its constructor wires all four buttons to the shared
        // listener once per inflated row.
        class ViewHolder {
            ImageView headView;
            ImageView pmsView;
            TextView nameView;
            TextView titleView;
            TextView detailView;
            TextView hospitalView;
            TextView ageAndGenderView;
            TextView timeView;
            Button delFavBtn;
            Button moveBtn;
            Button chatBtn;

            ViewHolder(View v) {
                headView = (ImageView) v.findViewById(R.id.head_img);
                nameView = (TextView) v.findViewById(R.id.name);
                titleView = (TextView) v.findViewById(R.id.text_title);
                detailView = (TextView) v.findViewById(R.id.text_detail);
                hospitalView = (TextView) v.findViewById(R.id.hospital_name);
                ageAndGenderView = (TextView) v.findViewById(R.id.age_and_gender);
                timeView = (TextView) v.findViewById(R.id.text_time);
                pmsView = (ImageView) v.findViewById(R.id.patient_pms);
                delFavBtn = (Button) v.findViewById(R.id.btn_del_fav);
                moveBtn = (Button) v.findViewById(R.id.btn_move);
                chatBtn = (Button) v.findViewById(R.id.btn_chat);
                pmsView.setOnClickListener(onClickListener);
                delFavBtn.setOnClickListener(onClickListener);
                moveBtn.setOnClickListener(onClickListener);
                chatBtn.setOnClickListener(onClickListener);
            }
        }
    };

    /**
     * 显示分组修改菜单
     * 
     * @param v
     */
    private void showGroupMenu(View v) {
        // The menu is built once. Its listeners read groupWhitchShowingMenu when clicked, so one
        // popup serves every group.
        if (editGroupMenu == null) {
            View winView = View.inflate(getActivity(),
                    R.layout.window_patient_manage_group_menu, null);

            winView.findViewById(R.id.modify).setOnClickListener(
                    new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The menu closes before anything else happens, so it is gone even
                            // when the default-group toast fires.
                            editGroupMenu.dismiss();
                            if (groupWhitchShowingMenu != null) {
                                // Id 0 marks the default group, which the toasts say can be
                                // neither modified nor deleted.
                                if (groupWhitchShowingMenu.getId() == 0) {
                                    ToastUtil.shortToast(
                                            MyApplication.getInstance(),
                                            "不能修改默认分组");
                                } else {
                                    // Passing the group opens the dialog in edit mode, prefilled
                                    // with its name and permission.
                                    new GroupModifyDialog(
                                            groupWhitchShowingMenu).show();
                                    MobclickAgent.onEvent(
                                            MyApplication.getInstance(), "event712"); // 统计友盟
                                }
                            }
                        }
                    });

            winView.findViewById(R.id.delete).setOnClickListener(
                    new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            editGroupMenu.dismiss();
                            if (groupWhitchShowingMenu != null) {
                                if (groupWhitchShowingMenu.getId() == 0) {
                                    ToastUtil.shortToast(
                                            MyApplication.getInstance(),
                                            "不能删除默认分组");
                                } else {

                                    // The confirm dialog warns that deleting also removes all
                                    // favorite patients in the group. The delete request runs only
                                    // on confirm; the cancel listener is null.
                                    DialogUtil.confirmDialog(
                                            getActivity(),
                                            "注意！",
                                            "此操作将会同时删除该分组内所有收藏的患者，确定要删除该分组？",
                                            new DialogInterface.OnClickListener() {

                                                @Override
                                                public void onClick(
                                                        DialogInterface dialog,
                                                        int which) {
                                                    PatientMgrModel
                                                            .deleteGroup(
                                                                    groupWhitchShowingMenu
                                                                            .getId(),
                                                                    new OnResponseListener() {

                                                                        @Override
                                                                        public void onResponse(
                                                                                ResponseObject response) {

                                                                            if (response
                                                                                    .isSuccess()) {
                                                                                ToastUtil
                                                                                        .shortToast(
                                                                                                MyApplication
                                                                                                        .getInstance(),
                                                                                                "删除分组成功");
                                                                                // On success only favoriteGroupList loses the group;
                                                                                // the patient cache and the current selection are
                                                                                // left as they are.
                                                                                favoriteGroupList
                                                                                        .remove(groupWhitchShowingMenu);
                                                                                groupAdapter
                                                                                        .notifyDataSetChanged();
                                                                            } else {
                                                                                ToastUtil
                                                                                        .shortToast(
                                                                                                MyApplication
                                                                                                        .getInstance(),
                                                                                                response.getMessage());
                                                                            }
                                                                        }
                                                                    });
                                                }
                                            }, null);
                                    MobclickAgent.onEvent(
                                            MyApplication.getInstance(), "event713"); // 统计友盟
                                }
                            }
                        }
                    });

            // The size wraps the inflated menu layout.
            editGroupMenu = new PopupWindow(winView,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            editGroupMenu.setBackgroundDrawable(new BitmapDrawable()); // 使返回鍵可以关闭
            editGroupMenu.setOutsideTouchable(true); // 使窗口外区域可以点击
            editGroupMenu
                    .setAnimationStyle(android.R.style.Animation_Dialog); // 设置动画
        }
        // Opens at the long-press point recorded by groupTouchListener, in raw screen coordinates.
        editGroupMenu.showAtLocation(v, Gravity.START | Gravity.TOP,
                (int) groupTouchX, (int) groupTouchY); // 弹出在长按位置
    }

    @Override
    public void onClick(View v) {

        // Handles the four top-bar buttons registered in onCreateView.
        switch (v.getId()) {
        case R.id.btn_setting:
            showSettingWindow();// 设置
            break;
        case R.id.btn_search:// 搜索
            Intent searchIntent = new Intent(getActivity(),
                    SearchPatientActivity.class);
            // Started from the fragment, not the activity, so the result returns to this
            // fragment's onActivityResult.
            this.startActivityForResult(searchIntent,
                    REQUEST_CODE_FOR_DATA_CHANGED);

            // The search screen slides in from the bottom while the current screen stays still.
            getActivity().overridePendingTransition(R.anim.slide_bottom_in,
                    R.anim.static_anim);
            break;
        case R.id.btn_new_group:
            new Dialog(getActivity(), R.style.Dialog_Translucent_NoTitle)
                    .setContentView(R.layout.dialog_patient_manage_group_modify);
            // A null group opens the dialog in create mode; the save then adds the server's new
            // group to favoriteGroupList.
            new GroupModifyDialog(null).show(); // 弹出新增病患分组对话框
            break;
        case R.id.btn_add_patient:
            showAddPatientWindow();
            break;
        }
    }

    /**
     * The settings popup is built once. Its two switches show the stored preferences at build
     * time, and each change writes "1" or "0" back.
     */
    private void showSettingWindow() {
        if (settingWindow == null) {
            View settingView = View.inflate(getActivity(),
                    R.layout.window_patient_manage_setting, null);
            settingWindow = new PopupWindow(settingView,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            settingWindow.setBackgroundDrawable(new BitmapDrawable()); // 使返回鍵可以关闭
            settingWindow.setOutsideTouchable(true); // 使窗口外区域可以点击

            Switch exit_msg_receive = (Switch) settingView
                    .findViewById(R.id.sc_set_exit_msg_receive);

            Switch msg_prompt_tone = (Switch) settingView
                    .findViewById(R.id.sc_set_msg_prompt_tone);

            // Only the stored value "1" counts as on; null or any other value leaves the switch
            // off.
            if ("1".equals(MyApplication
                    .getPreference(Constants.SET_EXIT_MSG_RECEIVE))) {
                exit_msg_receive.setChecked(true);
            } else {
                exit_msg_receive.setChecked(false);
            }

            if ("1".equals(MyApplication
                    .getPreference(Constants.SET_MSG_PROMPT_TONE))) {
                msg_prompt_tone.setChecked(true);
            } else {
                msg_prompt_tone.setChecked(false);
            }
            exit_msg_receive
                    .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView,
                                boolean isChecked) {
                            // The preference is written at once on each toggle; nothing is held
                            // until the popup closes.
                            if (isChecked) {
                                MyApplication.setPreference(
                                        Constants.SET_EXIT_MSG_RECEIVE, "1");

                            } else {
                                MyApplication.setPreference(
                                        Constants.SET_EXIT_MSG_RECEIVE, "0");
                            }
                            MobclickAgent.onEvent(MyApplication.getInstance(),
                                    "event714"); // 统计友盟
                        }

                    });

            msg_prompt_tone
                    .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView,
                                boolean isChecked) {
                            if (isChecked) {
                                MyApplication.setPreference(
                                        Constants.SET_MSG_PROMPT_TONE, "1");
                            } else {
                                MyApplication.setPreference(
                                        Constants.SET_MSG_PROMPT_TONE, "0");
                            }
                            MobclickAgent.onEvent(MyApplication.getInstance(),
                                    "event715"); // 统计友盟
                        }
                    });
        }
        // Drops down below the settings button.
        settingWindow.showAsDropDown(settingBtn);
    }

    /**
     * The add-patient popup opens right above its button, using the same lazy building as the
     * other popups.
     */
    private void showAddPatientWindow() {
        if (addPatientWindow == null) {
            View addPatientView = View.inflate(getActivity(),
                    R.layout.window_patient_manage_add_patient, null);
            addPatientWindow = new PopupWindow(addPatientView,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            addPatientWindow.setBackgroundDrawable(new BitmapDrawable()); // 使返回鍵可以关闭
            addPatientWindow.setOutsideTouchable(true); // 使窗口外区域可以点击
            addPatientWindow
                    .setAnimationStyle(android.R.style.Animation_Dialog); // 设置动画
        }
        int[] location = new int[2];
        addPatientBtn.getLocationOnScreen(location);
        // measure(0, 0) uses unspecified size specs, so the content reports its natural height
        // before the popup is first shown.
        addPatientWindow.getContentView().measure(0, 0);
        int addPatientWindowHeight = addPatientWindow.getContentView()
                .getMeasuredHeight();
        // The popup's bottom edge sits on the button's top edge. For example, a button at screen y
        // 1700 and a 300 px tall popup place the popup at y 1400.
        addPatientWindow.showAtLocation(addPatientBtn, Gravity.START
                | Gravity.TOP, location[0], location[1]
                - addPatientWindowHeight);
    }

    /**
     * Shows allow and refuse options next to the anchor icon. The chosen value is applied to
     * groupOrPatient2ModifyPms.
     */
    private void showModPmsWindow(View anchor) {
        if (modPmsWindow == null) {
            View modPmsView = View.inflate(getActivity(),
                    R.layout.window_patient_manage_mod_pms, null);
            OnClickListener onOptionClicklListener = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The popup closes first, so it goes away even when there is no target.
                    modPmsWindow.dismiss(); // 隐藏菜单
                    if (groupOrPatient2ModifyPms != null) {
                        final int newPms;
                        // Allow sends 1 and refuse sends 0. Any other view id falls back to 0,
                        // though only the two options get this listener.
                        switch (v.getId()) {
                        case R.id.pms_allow:
                            newPms = 1;
                            break;
                        case R.id.pms_refuse:
                            newPms = 0;
                            break;
                        default:
                            newPms = 0;
                            break;
                        }

                        // For a group, a fresh object carrying only the id and the new permission
                        // is sent to saveGroup.
                        if (groupOrPatient2ModifyPms instanceof TcmDocPatientGroup) {
                            final TcmDocPatientGroup originGroup = (TcmDocPatientGroup) groupOrPatient2ModifyPms;
                            TcmDocPatientGroup updateGroup = new TcmDocPatientGroup();
                            updateGroup.setId(originGroup.getId()); // 传递分组ID
                            updateGroup.setConsultPms(newPms); // 更新权限信息
                            PatientMgrModel.saveGroup(updateGroup,
                                    new OnResponseListener() {

                                        @Override
                                        public void onResponse(
                                                ResponseObject response) {

                                            if (response.isSuccess()) {
                                                // Clears the treatment selection and cache, so
                                                // treatment rows are fetched again with the new
                                                // permission.
                                                reloadTreatmentPatients();

                                                // The group changes locally only after success. Its
                                                // cached patients then take the new value too, so
                                                // rows match without a new fetch.
                                                originGroup
                                                        .setConsultPms(newPms);
                                                groupAdapter
                                                        .notifyDataSetChanged();

                                                // 修改当前病患权限
                                                List<TcmDocPatientInterest> groupedPatients = favoritePatientsMap
                                                        .get(originGroup.getId());
                                                // This return only skips the patient update when the
                                                // group is not cached; the group row was already
                                                // redrawn.
                                                if (groupedPatients == null
                                                        || groupedPatients
                                                                .isEmpty()) {
                                                    return;
                                                }
                                                for (TcmDocPatientInterest p : groupedPatients) {
                                                    p.setConsultPms(newPms);
                                                }
                                                // The patient list is redrawn only when the changed
                                                // group is the one on screen.
                                                if (selectedFavoriteGroup != null
                                                        && originGroup.getId()
                                                                .equals(selectedFavoriteGroup
                                                                        .getId())) { // 如果当前显示的病患分组正是被修改的分组
                                                    patientAdapter
                                                            .notifyDataSetChanged();
                                                }
                                            } else {
                                                ToastUtil
                                                        .shortToast(
                                                                MyApplication
                                                                        .getInstance(),
                                                                response.getMessage());
                                            }
                                        }
                                    });
                            MobclickAgent.onEvent(MyApplication.getInstance(),
                                    "event716"); // 统计友盟
                        } else if (groupOrPatient2ModifyPms instanceof TcmDocPatientInterest) {
                            // For a single patient, the call sends the patient id and the new
                            // permission.
                            final TcmDocPatientInterest p = (TcmDocPatientInterest) groupOrPatient2ModifyPms;
                            PatientMgrModel.changePatientConsultPms(
                                    p.getId(),
                                    newPms,
                                    new OnResponseListener() {

                                        @Override
                                        public void onResponse(
                                                ResponseObject response) {
                                            if (response.isSuccess()) {
                                                p.setConsultPms(newPms);
                                                // In the favorite tab the treatment cache is
                                                // cleared, and the list redraws if the patient's
                                                // group is the selected one.
                                                if (patientRadioGroup
                                                        .getCheckedRadioButtonId() == R.id.favorite_patient) {
                                                    reloadTreatmentPatients();

                                                    if (selectedFavoriteGroup != null
                                                            && selectedFavoriteGroup
                                                                    .getId().equals(p
                                                                    .getGroupId())) { // 修改后的分组是当前显示分组
                                                        patientAdapter
                                                                .notifyDataSetChanged();
                                                    }
                                                } else {
                                                    // In the treatment tab a starred patient also
                                                    // reloads the favorite groups and cache.
                                                    if (p.isInterest()) { // 如果该病患是已收藏的
                                                        reloadFavoritePatients();
                                                    }
                                                    // The treatment group id is turned into a string and
                                                    // compared to the patient's hospital id, so
                                                    // treatment groups match hospitals. For example, id
                                                    // 12 becomes "12" and matches a hospital id of "12".
                                                    if (selectedTreatmentGroup != null
                                                            && (""
                                                                    + selectedTreatmentGroup
                                                                            .getId())
                                                                    .equals(p.getHospitalId())) { // 修改后的分组是当前显示分组
                                                        patientAdapter
                                                                .notifyDataSetChanged();
                                                    }
                                                }
                                            } else {
                                                ToastUtil
                                                        .shortToast(
                                                                MyApplication
                                                                        .getInstance(),
                                                                response.getMessage());
                                            }
                                        }
                                    });
                            MobclickAgent.onEvent(MyApplication.getInstance(),
                                    "event717"); // 统计友盟
                        }
                    }
                }
            };
            modPmsView.findViewById(R.id.pms_allow).setOnClickListener(
                    onOptionClicklListener);
            modPmsView.findViewById(R.id.pms_refuse).setOnClickListener(
                    onOptionClicklListener);

            modPmsWindow = new PopupWindow(modPmsView,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // Setting a background drawable is what lets outside touches and the back key close
            // the popup.
            modPmsWindow.setBackgroundDrawable(new BitmapDrawable());
            modPmsWindow.setOutsideTouchable(true); // 使窗口外区域可以点击
            modPmsWindow.setAnimationStyle(android.R.style.Animation_Dialog); // 设置动画
        }
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        modPmsWindow.getContentView().measure(0, 0);
        // Places the popup's left edge at the anchor's right edge and centers it on the anchor.
        // For example, an anchor at y 500 and 60 px tall with a 200 px popup gives y = 500 - 100 +
        // 30 = 430.
        modPmsWindow.showAtLocation(anchor, Gravity.START | Gravity.TOP,
                location[0] + anchor.getMeasuredWidth(), location[1]
                        - modPmsWindow.getContentView().getMeasuredHeight() / 2
                        + anchor.getHeight() / 2); // 对齐anchor的中点
    }

    /**
     * 加载病患分组列表
     */
    private void loadFavoriteGroups() {
        // The mask is shown here and hidden by patientMgrHander once the response posts its
        // message.
        loadingMask.setVisibility(View.VISIBLE);
        PatientMgrModel.getPatientGroups(new OnResponseListener() {

            @Override
            public void onResponse(ResponseObject response) {
                // The message is sent before the success check, so the mask hides even when the
                // request fails.
                patientMgrHander.obtainMessage(1).sendToTarget();
                if (response.isSuccess()) {
                    favoriteGroupList = response
                            .getArrayData(TcmDocPatientGroup.class);
                } else if (response.getMessage() != null) {
                    Toast.makeText(MyApplication.getInstance(),
                            response.getMessage(), Toast.LENGTH_SHORT).show();
                }
                // An empty list takes the place of null, so later adds and removes on
                // favoriteGroupList have something to work on.
                if (favoriteGroupList == null) {
                    favoriteGroupList = new ArrayList<TcmDocPatientGroup>();
                }
                groupAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onResume() {

        super.onResume();
    }

    /**
     * Picks the group list for the checked tab; the treatment list can still be null here.
     */
    private List<TcmDocPatientGroup> currentGroups() {
        return patientRadioGroup.getCheckedRadioButtonId() == R.id.favorite_patient ? favoriteGroupList
                : treatmentGroupList;
    }

    /**
     * 获取当前分组下的病患列表
     */
    private List<TcmDocPatientInterest> getFavoritePatientList() {
        // Returns the cached list of the selected group in the checked tab. It is null when
        // nothing is selected or the group has not been fetched yet.
        List<TcmDocPatientInterest> list = null;
        if (patientRadioGroup.getCheckedRadioButtonId() == R.id.favorite_patient) {// 收藏
            if (selectedFavoriteGroup != null) {
                list = favoritePatientsMap.get(selectedFavoriteGroup.getId());
            }
        } else {// 诊所
            if (selectedTreatmentGroup != null) {
                list = treatmentPatientsMap
                        .get(selectedTreatmentGroup.getId());
            }
        }
        return list;
    }

    /**
     * 病患分组Dialog（编辑、新增）
     * 
     */
    class GroupModifyDialog extends Dialog {
        /**
         * Starts at 1 for a new group. onCreate replaces it with the edited group's permission,
         * and the second icon flips it.
         */
        private int pms = 1;
        private EditText groupNameView;
        private ImageView groupPmsView1;
        private ImageView groupPmsView2;
        private TextView pmsNameView;
        private View saveBtn;
        /**
         * The group being edited, or null when creating; the save handler and onCreate both branch
         * on it.
         */
        private TcmDocPatientGroup group;

        private View.OnClickListener modDialogOnClickListener = new View.OnClickListener() {

            // The slide-in animation is loaded once per dialog and replayed each time the second
            // icon opens.
            private Animation slideInLeftAni = AnimationUtils.loadAnimation(
                    getActivity(), android.R.anim.slide_in_left); // 从左边滑入

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                case R.id.btn_save:
                    // Concatenating with an empty string turns the Editable into a String.
                    // TextUtils.isEmpty blocks only an empty name, so a name of spaces still
                    // saves.
                    final String groupName = "" + groupNameView.getText();
                    if (TextUtils.isEmpty(groupName)) {
                        Toast.makeText(MyApplication.getInstance(), "请填写分组名称",
                                Toast.LENGTH_SHORT).show();
                        groupNameView.requestFocus();
                        // Breaking here keeps the dialog open and focuses the name field for
                        // correction.
                        break;
                    }
                    TcmDocPatientGroup updateGroup = new TcmDocPatientGroup();
                    // Setting the id makes saveGroup edit an existing group; without it the server
                    // creates one.
                    if (group != null) {
                        updateGroup.setId(group.getId());
                    }
                    updateGroup.setGroupName(groupName); // 传递用户新输入的分组备注
                    updateGroup.setConsultPms(pms); // 传递权限信息
                    PatientMgrModel.saveGroup(updateGroup,
                            new OnResponseListener() {

                                @Override
                                public void onResponse(ResponseObject response) {

                                    if (response.isSuccess()) {
                                        // When creating, the new group the server returns is
                                        // appended to favoriteGroupList.
                                        if (group == null) {
                                            TcmDocPatientGroup newGroup = response
                                                    .getData(TcmDocPatientGroup.class);
                                            favoriteGroupList.add(newGroup);
                                        } else {
                                            // When editing, the existing group object changes in
                                            // place, and its cached patients take the new
                                            // permission like in the permission popup.
                                            group.setGroupName(groupName); // 修改分组备注信息
                                            group.setConsultPms(pms);
                                            // 修改当前病患权限
                                            List<TcmDocPatientInterest> groupedPatients = favoritePatientsMap
                                                    .get(group.getId());
                                            if (groupedPatients != null
                                                    && !groupedPatients.isEmpty()) {
                                                for (TcmDocPatientInterest p : groupedPatients) {
                                                    p.setConsultPms(pms);
                                                }
                                                if (selectedFavoriteGroup != null
                                                        && group.getId()
                                                                .equals(selectedFavoriteGroup
                                                                        .getId())) { // 如果当前显示的病患分组正是被修改的分组
                                                    patientAdapter
                                                            .notifyDataSetChanged();
                                                }
                                            }
                                        }
                                        groupAdapter.notifyDataSetChanged();
                                        Toast.makeText(MyApplication
                                                .getInstance(), "保存成功",
                                                Toast.LENGTH_SHORT).show();
                                    } else {
                                        if (response.getMessage() != null) {
                                            Toast.makeText(
                                                    MyApplication.getInstance(),
                                                    response.getMessage(),
                                                    Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                    // The dialog closes after the response, whether or not the
                                    // save succeeded.
                                    dismiss(); // 关闭Dialog
                                }
                            });
                    MobclickAgent
                            .onEvent(MyApplication.getInstance(), "event718"); // 统计友盟
                    break;
                // The first icon toggles a second icon that shows the opposite choice and slides
                // in from the left, hiding the label. A second tap hides it again.
                case R.id.group_pms_1:
                    if (groupPmsView2.getVisibility() == View.GONE) {

                        pmsNameView.setVisibility(View.GONE);
                        if (pms == 0) {
                            groupPmsView2.setImageResource(R.drawable.icon_chat);
                        } else {
                            groupPmsView2.setImageResource(R.drawable.icon_stop);
                        }
                        groupPmsView2.setVisibility(View.VISIBLE);
                        groupPmsView2.startAnimation(slideInLeftAni);
                    } else {
                        pmsNameView.setVisibility(View.VISIBLE);
                        groupPmsView2.setVisibility(View.GONE);
                    }
                    break;
                // Tapping the second icon commits the opposite permission, updates the first icon
                // and the label, and collapses the picker.
                case R.id.group_pms_2:
                    if (pms == 0) {
                        pms = 1;
                        pmsNameView.setText("允许问询");
                        groupPmsView1.setImageResource(R.drawable.icon_chat);
                    } else {
                        pms = 0;
                        pmsNameView.setText("拒绝问询");
                        groupPmsView1.setImageResource(R.drawable.icon_stop);
                    }
                    pmsNameView.setVisibility(View.VISIBLE);
                    groupPmsView2.setVisibility(View.GONE);
                    break;
                }
            }
        };

        /**
         * The dialog uses the fragment's activity and a translucent, untitled style.
         */
        public GroupModifyDialog(TcmDocPatientGroup group) {
            super(getActivity(), R.style.Dialog_Translucent_NoTitle);
            this.group = group;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // The layout must be set before the findViewById calls, and the listeners are attached
            // before the edit-mode values are filled in.
            setContentView(R.layout.dialog_patient_manage_group_modify);
            groupNameView = (EditText) findViewById(R.id.group_name);
            groupPmsView1 = (ImageView) findViewById(R.id.group_pms_1);
            groupPmsView2 = (ImageView) findViewById(R.id.group_pms_2);
            pmsNameView = (TextView) findViewById(R.id.pms_name);
            saveBtn = findViewById(R.id.btn_save);
            groupPmsView1.setOnClickListener(modDialogOnClickListener);
            groupPmsView2.setOnClickListener(modDialogOnClickListener);
            saveBtn.setOnClickListener(modDialogOnClickListener);
            if (group != null) {
                // A null permission reads as 0, so such a group opens showing refuse.
                pms = group.getConsultPms() == null ? 0 : group.getConsultPms();
                groupNameView.setText(group.getGroupName());
                if (pms == 0) {
                    groupPmsView1.setImageResource(R.drawable.icon_stop);
                    pmsNameView.setText("拒绝问询");
                } else {
                    groupPmsView1.setImageResource(R.drawable.icon_chat);
                    pmsNameView.setText("允许问询");

                }
            }
            super.onCreate(savedInstanceState);
        }
    }

    /**
     * 显示收藏列表时，重新加载病患（取消，收藏了病患）
     */
    private void reloadFavoritePatients() {
        // With the selection cleared, the patient list shows nothing. The groups are fetched again
        // behind the loading mask, and clearing the map makes each favorite group fetch its
        // patients on its next click.
        selectedFavoriteGroup = null;
        loadFavoriteGroups();
        favoritePatientsMap.clear();
    }

    /**
     * 显示诊所列表时，重新加载病患（取消，收藏了病患）
     */
    private void reloadTreatmentPatients() {
        // Only the treatment selection and cache are dropped; the treatment group list is fetched
        // again only when that tab is checked.
        selectedTreatmentGroup = null;
        treatmentPatientsMap.clear();
    }

    /**
     * 获取返回到数据
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // After a search that reports changes, both tabs drop their selections and caches, and
        // both adapters redraw from the cleared state.
        if (requestCode == REQUEST_CODE_FOR_DATA_CHANGED
                && resultCode == Activity.RESULT_OK) {
            reloadFavoritePatients();
            reloadTreatmentPatients();
            patientAdapter.notifyDataSetChanged();
            groupAdapter.notifyDataSetChanged();
        }
        super.onActivityResult(requestCode, resultCode, data);

    };

}
