/*
 * Shows a weekly schedule of recurring treatment slots and lets the user view, add, edit or delete
 * each one. The week calendar is fetched asynchronously, then turned by generateWDD into seven day
 * rows, each with a morning and an afternoon slot, and shown through WeekDayAdapter. Tapping a
 * slot in the list records the selection in checkedWeekDayData and checkedItemAmOrPm and fills the
 * detail panel. The panel's buttons read that selection to delete the slot or to open
 * CycleTreatmentSaveFragment through gotoEdit, whose save callback refreshes both the list and the
 * panel.
 */
package com.valvalio.tcm.fragment.child.treatmentsetting;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.valvalio.tcm.R;
import com.valvalio.tcm.common.statistics.StatisticableFragment;
import com.valvalio.tcm.entity.vo.WeekCalendar;
import com.valvalio.tcm.hffw.android.common.MyApplication;
import com.valvalio.tcm.hffw.android.common.network.OnResponseListener;
import com.valvalio.tcm.hffw.android.common.network.ResponseObject;
import com.valvalio.tcm.hffw.android.utils.DialogUtil;
import com.valvalio.tcm.model.TreatmentSettingModel;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CycleTreatmentFragment extends StatisticableFragment {

  /**
   * Indexed 0 to 6 for Monday to Sunday; generateWDD reads WEEK_DAY[i - 1] for day number i.
   */
  public static final String[] WEEK_DAY =
  { "周一", "周二", "周三", "周四", "周五", "周六", "周日" };
  /**
   * Indexed by amOrPm: 0 is morning and 1 is afternoon, matching the two slots of
   * WeekDayData.data.
   */
  public static final String[] DAY_SEGMENT =
  { "上午", "下午" };
  private Activity activity;
  /**
   * Wait dialog, shown while a delete request is in flight and hidden when it answers.
   */
  private Dialog pd;
  private WeekDayAdapter wdAdapter;
  /**
   * 详情面板
   */
  private TextView tscTitle, tscEdit, tscTimeSegment, tscTime, tscAvailCount, tscAddress, tscPrice;
  /**
   * 详情面板
   */
  private View tscPanel, noTscView, tscDeleteView, tscToEditView;
  /**
   * Edit-button state: 0 means the selected slot is empty and a tap opens the editor to add; 1
   * means it holds data and a tap reveals the delete and edit controls; 2 means those controls are
   * showing and a tap hides them, returning to 0 or 1.
   */
  private int tscEditMode = 0;
  /**
   * Set by the adapter's slot click listener; read by the panel handlers, fillTSPanel callers and
   * gotoEdit.
   */
  private int checkedItemAmOrPm = 0;
  /**
   * Stays null until the first slot is tapped.
   */
  private WeekDayData checkedWeekDayData;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    activity = getActivity();
    pd = DialogUtil.createWaitDialog(activity);
    View cycleView = inflater.inflate(R.layout.fragment_treatment_setting_cycle, null);
    // 获日历
    final ViewSwitcher weekListViewLoader = (ViewSwitcher) cycleView.findViewById(R.id.wl_loader);
    final ListView weekListView = (ListView) cycleView.findViewById(R.id.week_list);
    // The adapter is created only on a successful response, so after a failure wdAdapter stays
    // null and the loader view stays visible.
    TreatmentSettingModel.getWeekCalendar(new OnResponseListener() {

      @Override
      public void onResponse(ResponseObject responseObject) {
        if (responseObject.isSuccess()) {
          List<WeekCalendar> datas = responseObject.getArrayData(WeekCalendar.class);
          wdAdapter = new WeekDayAdapter(activity, generateWDD(datas));
          weekListView.setAdapter(wdAdapter);
          // Flips the ViewSwitcher from its loading child to the list.
          weekListViewLoader.showNext();
        } else if (responseObject.getMessage() != null) {
          Toast.makeText(activity, responseObject.getMessage(), Toast.LENGTH_SHORT).show();
        }
      }
    });

    // 详情面板
    tscTitle = (TextView) cycleView.findViewById(R.id.tsc_title);
    tscEdit = (TextView) cycleView.findViewById(R.id.tsc_edit_textview);
    tscDeleteView = cycleView.findViewById(R.id.view_delete);
    tscToEditView = cycleView.findViewById(R.id.view_to_edit);
    tscTimeSegment = (TextView) cycleView.findViewById(R.id.field_time_segment);
    tscTime = (TextView) cycleView.findViewById(R.id.field_time);
    tscAvailCount = (TextView) cycleView.findViewById(R.id.field_avail_count);
    tscAddress = (TextView) cycleView.findViewById(R.id.field_address);
    tscPrice = (TextView) cycleView.findViewById(R.id.field_price);
    noTscView = cycleView.findViewById(R.id.view_no_tsc);
    tscPanel = cycleView.findViewById(R.id.tsc_panel);
    // All four panel views share one listener that dispatches on the view id.
    tscEdit.setOnClickListener(onClickListener);
    tscDeleteView.setOnClickListener(onClickListener);
    tscPanel.setOnClickListener(onClickListener);
    noTscView.setOnClickListener(onClickListener);

    return cycleView;
  }

  private View.OnClickListener onClickListener = new View.OnClickListener() {

    @Override
    public void onClick(View v) {

      switch (v.getId()) {
      case R.id.tsc_edit_textview: // 编辑/添加/完成
        switch (tscEditMode) {
        case 0: // 添加模式
          gotoEdit();
          break;
        case 1: // 编辑模式
          tscDeleteView.setVisibility(View.VISIBLE);
          tscToEditView.setVisibility(View.VISIBLE);
          tscEdit.setText(getString(R.string.finish));
          tscEditMode = 2;
          break;
        case 2:
          tscDeleteView.setVisibility(View.GONE);
          tscToEditView.setVisibility(View.GONE);
          // Mode 2 is reached only from mode 1, which fillTSPanel sets after a slot tap, so a
          // selection exists here.
          if (checkedWeekDayData.data[checkedItemAmOrPm] == null) {
            tscEdit.setText(getString(R.string.add_and_icon));
            tscEditMode = 0;
          } else {
            tscEdit.setText(getString(R.string.edit));
            tscEditMode = 1;
          }
          break;

        }
        MobclickAgent.onEvent(MyApplication.getInstance(), "event40");
        break;
      case R.id.tsc_panel: // 编辑
        if (checkedWeekDayData != null) {
          // Tapping the panel opens the editor only when the selected slot holds data.
          if (checkedWeekDayData.data[checkedItemAmOrPm] != null) {
            gotoEdit();
          }
          MobclickAgent.onEvent(MyApplication.getInstance(), "event42");
        }
        break;
      case R.id.view_no_tsc: // 添加
        gotoEdit();
        MobclickAgent.onEvent(MyApplication.getInstance(), "event43");
        break;
      case R.id.view_delete: // 删除
        if (checkedWeekDayData != null) {
          pd.show();
          // Deletion is keyed by the slot's date segment. The delete view is made visible only in
          // mode 2, which follows mode 1, and mode 1 is set only when the slot is filled.
          TreatmentSettingModel.deleteTreatmentSetting(
              checkedWeekDayData.data[checkedItemAmOrPm].getDateSegment(), new OnResponseListener() {

                @Override
                public void onResponse(ResponseObject responseObject) {
                  // Hidden before the result is checked, so the dialog closes on success and on
                  // failure alike.
                  pd.hide();
                  if (responseObject.isSuccess()) {
                    noTscView.setVisibility(View.VISIBLE);
                    tscPanel.setVisibility(View.GONE);
                    // Clears the slot locally and redraws the list, so the row's count badge
                    // disappears without reloading the calendar.
                    checkedWeekDayData.data[checkedItemAmOrPm] = null;
                    wdAdapter.notifyDataSetChanged();
                  } else if (responseObject.getMessage() != null) {
                    Toast.makeText(activity, responseObject.getMessage(), Toast.LENGTH_SHORT).show();
                  }
                }
              });
          MobclickAgent.onEvent(MyApplication.getInstance(), "event41");
        }
        break;
      }
    }
  };

  /**
   * 填充或刷新详情面板
   */
  private void fillTSPanel(WeekDayData wdd, int amOrPm) {
    // Stores the selection that the panel buttons and gotoEdit work on.
    checkedWeekDayData = wdd;
    // For example, Wednesday afternoon produces the cycle_treatment text, then "--", then "周三下午".
    tscTitle.setText(new StringBuilder(String.valueOf(getString(R.string.cycle_treatment))).append("--").append(
        wdd.weekdayName).append(DAY_SEGMENT[amOrPm]).toString());

    if (wdd.data[amOrPm] == null) {
      tscEditMode = 0;
      tscEdit.setText(getString(R.string.add_and_icon));
      noTscView.setVisibility(View.VISIBLE);
      tscPanel.setVisibility(View.GONE);
    } else {
      // A filled slot starts collapsed in mode 1, so the delete and edit controls from a previous
      // selection are hidden.
      tscEditMode = 1;
      tscDeleteView.setVisibility(View.GONE);
      tscToEditView.setVisibility(View.GONE);
      noTscView.setVisibility(View.GONE);
      tscPanel.setVisibility(View.VISIBLE);
      tscEdit.setText(getString(R.string.edit));
      tscTimeSegment.setText(new StringBuilder(String.valueOf(wdd.weekdayName)).append(DAY_SEGMENT[amOrPm]).toString());
      tscTime.setText(new StringBuilder(String.valueOf(wdd.data[amOrPm].getStartTime())).append("~").append(
          wdd.data[amOrPm].getEndTime()).toString());
      // Concatenating with "" passes text to setText. A bare int would go to setText(int), which
      // treats its argument as a resource id.
      tscAvailCount.setText("" + wdd.data[amOrPm].getAvailCount());
      tscAddress.setText(wdd.data[amOrPm].getDetailAddress());
      tscPrice.setText(wdd.data[amOrPm].getPrice() + getString(R.string.rmb_yuan));
    }

  }

  /**
   * 处理一周日程集合，7*2的矩阵
   */
  private List<WeekDayData> generateWDD(List<WeekCalendar> weekCalendars) {
    // Entries are indexed by date segment, and on a duplicate segment the later entry wins. Day i
    // uses segment 2i-1 for the morning and 2i for the afternoon, so Wednesday (i=3) reads
    // segments 5 and 6. Segments outside 1 to 14 are ignored, and a missing segment leaves that
    // slot null. An empty input still yields seven rows with all slots null.
    List<WeekDayData> weekDayDatas = new ArrayList<WeekDayData>();
    Map<Long, WeekCalendar> weekCalendarMap = new HashMap<Long, WeekCalendar>();
    for (WeekCalendar wc : weekCalendars) {
      weekCalendarMap.put(wc.getDateSegment(), wc);
    }
    for (int i = 1; i <= 7; i++) {
      WeekDayData weekDayData = new WeekDayData();
      weekDayData.weekdayName = WEEK_DAY[i - 1]; // 周一～周日
      weekDayData.dayOfWeek = i; // 1-7
      weekDayData.data[0] = weekCalendarMap.get((long) (i * 2 - 1)); // date_segment=(i-1)*2+1
      weekDayData.data[1] = weekCalendarMap.get((long) (i * 2)); // date_segment=(i-1)*2+2
      weekDayDatas.add(weekDayData);
    }
    return weekDayDatas;
  }

  private class WeekDayAdapter extends ArrayAdapter<WeekDayData> {

    /**
     * Holds every holder this adapter has created, so the slot click listener can clear the
     * highlight on every recycled row.
     */
    private List<WeekDayViewHolder> weekViewHolders = new ArrayList<CycleTreatmentFragment.WeekDayAdapter.WeekDayViewHolder>();

    public WeekDayAdapter(Context context, List<WeekDayData> data) {
      super(context, 0, data);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      // A new row view gets its holder once; a recycled convertView reuses the holder stored in
      // its tag.
      if (convertView == null) {
        convertView = View.inflate(activity, R.layout.item_treatment_setting_week, null);
        WeekDayViewHolder vh = new WeekDayViewHolder(convertView);
        convertView.setTag(vh);
        weekViewHolders.add(vh);
      }
      WeekDayViewHolder holder = (WeekDayViewHolder) convertView.getTag();
      WeekDayData wdd = getItem(position);
      holder.weekDay.setText(wdd.weekdayName);
      // 设值
      if (wdd.data[0] != null && wdd.data[0].getAvailCount() > 0) { // 上午
        holder.periodAm.setVisibility(View.VISIBLE);
        holder.periodAm.setText("" + wdd.data[0].getAvailCount());
      } else {
        holder.periodAm.setVisibility(View.GONE);
      }

      if (wdd.data[1] != null && wdd.data[1].getAvailCount() > 0) { // 下午
        holder.periodPm.setVisibility(View.VISIBLE);
        holder.periodPm.setText("" + wdd.data[1].getAvailCount());
      } else {
        holder.periodPm.setVisibility(View.GONE);
      }

      // 背景色
      holder.periodAmContainer.setBackgroundColor(getResources().getColor(android.R.color.transparent));
      holder.periodAm.setBackgroundResource(R.drawable.zzsz_day_bg1);
      holder.periodPmContainer.setBackgroundColor(getResources().getColor(android.R.color.transparent));
      holder.periodPm.setBackgroundResource(R.drawable.zzsz_day_bg1);
      if (checkedItemPostion == position) {
        if (checkedItemAmOrPm == 0) {
          holder.periodAmContainer.setBackgroundColor(Color.rgb(246, 246, 246));
          holder.periodAm.setBackgroundResource(R.drawable.zzsz_day_bg2);
        } else {
          holder.periodPmContainer.setBackgroundColor(Color.rgb(246, 246, 246));
          holder.periodPm.setBackgroundResource(R.drawable.zzsz_day_bg2);
        }
      }

      // The tags carry the row position and its data to the shared click listener, because one
      // listener instance serves every container.
      holder.periodAmContainer.setTag(R.id.tag_first, position);
      holder.periodPmContainer.setTag(R.id.tag_first, position);
      holder.periodAmContainer.setTag(R.id.tag_second, wdd);
      holder.periodPmContainer.setTag(R.id.tag_second, wdd);
      holder.periodAmContainer.setOnClickListener(onItemClickListener);
      holder.periodPmContainer.setOnClickListener(onItemClickListener);

      return convertView;
    }

    /**
     * -1 means no slot is selected, so no row is highlighted until the first tap.
     */
    private int checkedItemPostion = -1;

    private View.OnClickListener onItemClickListener = new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        View checkedDayTextView = null;
        checkedItemPostion = (Integer) v.getTag(R.id.tag_first);
        WeekDayData weekDayData = (WeekDayData) v.getTag(R.id.tag_second);
        // Finds the holder that owns the clicked container, which sets the morning or afternoon
        // index and the badge to highlight. It also clears the highlight on every row; the clicked
        // slot is highlighted again after the loop.
        for (WeekDayViewHolder vh : weekViewHolders) {
          if (vh.periodAmContainer == v) {
            checkedDayTextView = vh.periodAm;
            checkedItemAmOrPm = 0;
          } else if (vh.periodPmContainer == v) {
            checkedDayTextView = vh.periodPm;
            checkedItemAmOrPm = 1;
          }

          vh.periodAmContainer.setBackgroundColor(getResources().getColor(android.R.color.transparent));
          vh.periodPmContainer.setBackgroundColor(getResources().getColor(android.R.color.transparent));
          vh.periodAm.setBackgroundResource(R.drawable.zzsz_day_bg1);
          vh.periodPm.setBackgroundResource(R.drawable.zzsz_day_bg1);
        }
        v.setBackgroundColor(Color.rgb(246, 246, 246));
        // Every container given this listener belongs to a holder in weekViewHolders, so the loop
        // always finds its badge.
        checkedDayTextView.setBackgroundResource(R.drawable.zzsz_day_bg2);

        // 详情面板
        fillTSPanel(weekDayData, checkedItemAmOrPm);

        MobclickAgent.onEvent(MyApplication.getInstance(), "event52");

      }
    };

    /**
     * Caches the row's child views so that getView does not repeat findViewById on recycled rows.
     */
    private class WeekDayViewHolder {
      TextView weekDay, periodAm, periodPm;
      ViewGroup periodAmContainer, periodPmContainer;

      WeekDayViewHolder(View v) {
        weekDay = (TextView) v.findViewById(R.id.week_day);
        periodAm = (TextView) v.findViewById(R.id.period_am);
        periodPm = (TextView) v.findViewById(R.id.period_pm);
        periodAmContainer = (ViewGroup) v.findViewById(R.id.period_am_container);
        periodPmContainer = (ViewGroup) v.findViewById(R.id.period_pm_container);
      }
    }

  }

  /**
   * 一周日程数据的表现格式
   * 
   */
  public class WeekDayData {

    /** 周一～周日 */
    public String weekdayName;
    /**
     * 1 for Monday through 7 for Sunday, as set by generateWDD.
     */
    public int dayOfWeek;

    /**
     * Index 0 is the morning slot and 1 the afternoon slot; null means that half-day has no
     * setting.
     */
    public WeekCalendar[] data = new WeekCalendar[2];// am/pm

  }

  /**
   * 编辑操作
   */
  private void gotoEdit() {
    // The editor receives the same WeekDayData object that the list shows, together with the
    // morning or afternoon index.
    CycleTreatmentSaveFragment ctsf = new CycleTreatmentSaveFragment();
    ctsf.setTitle(new StringBuilder(String.valueOf(getString(R.string.set))).append(
        getString(R.string.cycle_treatment)).toString());
    ctsf.weekDayData = checkedWeekDayData;
    ctsf.amOrPm = checkedItemAmOrPm;
    ctsf.setOnSaveListener(new CycleTreatmentSaveFragment.OnSaveListener() {
      @Override
      public void onSave(boolean isAdd, WeekCalendar weekCalendar) {
        // Redraws the list and the panel from checkedWeekDayData, not from the weekCalendar that
        // is passed in.
        wdAdapter.notifyDataSetChanged();
        fillTSPanel(checkedWeekDayData, checkedItemAmOrPm);
      }
    });
    // Added to the back stack, so pressing back returns to this week view.
    getFragmentManager().beginTransaction().replace(R.id.child_fragment_container, ctsf).addToBackStack(
        null).commit();
  }

}
