/*
 * Lets a user browse a scrolling month calendar and view, add, edit or delete each day's morning
 * and afternoon special treatment settings. The month list centres on today's month. Whenever its
 * first visible month changes, that month's settings are fetched through TreatmentSettingModel and
 * stored in specDataMap, which both the day grids (availability icons) and the selected-day panels
 * read. Tapping a day sets selectedYear, selectedMonth and selectedDay and redraws the two
 * half-day panels from the cache, and the add, container and delete controls act on that day's
 * cached entry. Saves from SpecialTreatmentSaveFragment and successful deletes write back into the
 * same cache, then notify the month adapter and refresh the panels so grid and panels stay in
 * step.
 */
package com.valvalio.tcm.fragment.child.treatmentsetting;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valvalio.tcm.R;
import com.valvalio.tcm.common.statistics.StatisticableFragment;
import com.valvalio.tcm.entity.vo.SpecCalendar;
import com.valvalio.tcm.fragment.child.treatmentsetting.SpecialTreatmentSaveFragment.OnSaveListener;
import com.valvalio.tcm.hffw.android.common.MyApplication;
import com.valvalio.tcm.hffw.android.common.network.OnResponseListener;
import com.valvalio.tcm.hffw.android.common.network.ResponseObject;
import com.valvalio.tcm.hffw.android.utils.DialogUtil;
import com.valvalio.tcm.model.TreatmentSettingModel;
import com.umeng.analytics.MobclickAgent;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SpecialTreatmentFragment extends StatisticableFragment{
	
	private Activity activity;
	private Dialog pd;
	
	/**
	 * Labels appended to the half-day panel headings; index 0 is the morning slot and 1 the
	 * afternoon, matching the slot order of the per-day arrays in specDataMap.
	 */
	public static final String DAY_SEGMENT[] = new String[]{
		"上午",
		"下午"
	};
	/**
	 * List position that shows today's month; position p shows today plus (p - 20000) months, so
	 * 20001 is next month and 19999 last month. With MAX_MONTH_SIZE rows this leaves 20000 months
	 * before the current one and 79999 after it.
	 */
	private final int currentMonthIndex = 20000;
	
	//当前时间
	private final Calendar today = Calendar.getInstance();
	
	//选中的日期	
	private int selectedYear = -1;
	/**
	 * Month is zero-based like Calendar.MONTH. All three are set in onCreateView before the first
	 * load runs and are changed afterwards only by day taps.
	 */
	private int selectedMonth = -1;
	private int selectedDay = -1;
	
	// 编辑模式状态：0无数据；1查看状态；2编辑状态
	private int amEditMode = 0;
	/**
	 * Per half-day panel: 0 when the slot has no entry, 1 when shown read-only, 2 when the delete
	 * and edit controls are revealed. refreshSpecSettingOfDay sets each to 0 or 1 when the day has
	 * at least one entry, and the edit taps toggle only between 1 and 2.
	 */
	private int pmEditMode = 0;
	
	private TextView tscTitle;
	private View noTscView;//无预约早晚资源的提示
	private View addBtn;//上午或下午预约资源缺少时的添加按钮
	
	private View amContainer;//上午预约模板
	private View pmContainer;//下午预约模板
	
	private TextView amEdit;//上午编辑
	private View amDeleteView;//上午删除按钮
	private View amToEditView;//上午到编辑按钮
	private TextView amTimeSegment;//上午时间段
	private TextView amTime;//上午开始结束时间
	private TextView amAvailCount;//上午剩余可用
	private TextView amAddress;//上午详细地址
	private TextView amPrice;//上午价格
	private TextView amNoTreatment;//上午没接诊
	private View amDetailContainer;//上午详情容器
	
	private TextView pmEdit;//下午编辑
	private View pmDeleteView;//下午删除按钮
	private View pmToEditView;//下午到编辑按钮
	private TextView pmTimeSegment;//下午时间段
	private TextView pmTime;//下午开始结束时间
	private TextView pmAvailCount;//下午剩余可用
	private TextView pmAddress;//下午详细地址
	private TextView pmPrice;//下午价格
	private TextView pmNoTreatment;//下午没接诊
	private View pmDetailContainer;//下午详情容器
	
	/**
	 * The slot index comes from (dateSegment - 1) % 2, so segment 1 lands in 0 and segment 2 in 1.
	 * A month's entry is replaced whole on each successful load, while saves and deletes change
	 * the per-day arrays in place.
	 */
	private Map<String, Map<Integer, SpecCalendar[]>> specDataMap = new HashMap<String, Map<Integer,SpecCalendar[]>>();//特殊预约设置缓存，key为"年-月"（月份从0开始），daySpecCalendarData的key为天，
							//然后0为早上的特殊时段设置，1为下午的特殊时段设置
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		activity = getActivity();
		// One wait dialog reused by both delete requests; it is shown before the call and hidden
		// first thing in its callback.
		pd = DialogUtil.createWaitDialog(activity);
		View rootView = inflater.inflate(R.layout.fragment_spec_treatmentsetting, null);
		tscTitle = (TextView) rootView.findViewById(R.id.tsc_title);
		
		noTscView = rootView.findViewById(R.id.view_no_tsc);
		
		addBtn = rootView.findViewById(R.id.btn_add);
		
		amContainer = rootView.findViewById(R.id.am_container);
		pmContainer = rootView.findViewById(R.id.pm_container);
		
		amEdit = (TextView) rootView.findViewById(R.id.am_edit);
		amDeleteView = rootView.findViewById(R.id.view_delete_am);
		amToEditView = rootView.findViewById(R.id.view_to_edit_am);
		amTimeSegment = (TextView) rootView.findViewById(R.id.field_time_segment_am);
		amTime = (TextView) rootView.findViewById(R.id.field_time_am);
		amAvailCount = (TextView) rootView.findViewById(R.id.field_avail_count_am);
		amAddress = (TextView) rootView.findViewById(R.id.field_address_am);
		amPrice = (TextView) rootView.findViewById(R.id.field_price_am);
		amNoTreatment = (TextView) rootView.findViewById(R.id.am_no_treatment);
		amDetailContainer = rootView.findViewById(R.id.am_detail_container);
		
		pmEdit = (TextView) rootView.findViewById(R.id.pm_edit);
		pmDeleteView = rootView.findViewById(R.id.view_delete_pm);
		pmToEditView = rootView.findViewById(R.id.view_to_edit_pm);
		pmTimeSegment = (TextView) rootView.findViewById(R.id.field_time_segment_pm);
		pmTime = (TextView) rootView.findViewById(R.id.field_time_pm);
		pmAvailCount = (TextView) rootView.findViewById(R.id.field_avail_count_pm);
		pmAddress = (TextView) rootView.findViewById(R.id.field_address_pm);
		pmPrice = (TextView) rootView.findViewById(R.id.field_price_pm);
		pmNoTreatment = (TextView) rootView.findViewById(R.id.pm_no_treatment);
		pmDetailContainer = rootView.findViewById(R.id.pm_detail_container);
		
		addBtn.setOnClickListener(onClickListener);
		
		amEdit.setOnClickListener(onClickListener);
		amDeleteView.setOnClickListener(onClickListener);
		
		pmEdit.setOnClickListener(onClickListener);
		pmDeleteView.setOnClickListener(onClickListener);
		
		amContainer.setOnClickListener(onClickListener);
		pmContainer.setOnClickListener(onClickListener);
		
		noTscView.setOnClickListener(onClickListener);
		
		final TextView yearView = (TextView) rootView.findViewById(R.id.txt_calendar_year);
		ListView monthList = (ListView) rootView.findViewById(R.id.calendar_list);
		
		// Selecting the centre position opens the list on today's month with room to scroll far in
		// both directions.
		monthList.setAdapter(monthAdapter);
		monthList.setSelection(currentMonthIndex);
		monthList.setOnScrollListener(new OnScrollListener() {
			// Scratch calendar reused on every scroll callback. Because lastShowFirstVisbleItem
			// starts at 0, the first callback at position 20000 counts as a change.
			final Calendar cal = Calendar.getInstance();
			int lastShowFirstVisbleItem = 0;
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// onScroll fires repeatedly during a fling, so work is done only when the top
				// month changes. Each change updates the year label and refetches that month even
				// if it is already cached, replacing its map entry; the day panels are not redrawn
				// here.
				if (lastShowFirstVisbleItem != firstVisibleItem) {
					cal.setTimeInMillis(today.getTimeInMillis());
					cal.add(Calendar.MONTH, firstVisibleItem - currentMonthIndex);
					yearView.setText(getResources()
							.getString(R.string.calendar_year_format, cal.get(Calendar.YEAR)));
					
					//加载该月份的数据
					loadMonthData(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), null);
				}
				lastShowFirstVisbleItem = firstVisibleItem;
			}
		});
		
		// 选中日期初始化为当前时间
		yearView.setText(getResources().getString(R.string.calendar_year_format, today.get(Calendar.YEAR)));
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(today.getTimeInMillis());
		//如果当前时间已到19:00，默认取下一天
		if (today.get(Calendar.HOUR_OF_DAY) > 18) {
			// Hours above 18 mean 19:00 or later: at 19:05 the default selection becomes tomorrow,
			// at 18:59 it stays today. Calendar.add rolls over month and year, so on a month's
			// last evening both the selection and the load below move to the next month.
			cal.add(Calendar.DATE, 1);
		}
		
		selectedYear = cal.get(Calendar.YEAR);
		selectedMonth = cal.get(Calendar.MONTH);
		selectedDay = cal.get(Calendar.DATE);
		
		//加载完成后初始化当前选中天的时段状态
		loadMonthData(selectedYear, selectedMonth, new Runnable() {
			
			@Override
			public void run() {
				// Panels are drawn only after the selected month's data arrives; if that load
				// fails this callback never runs.
				refreshSpecSettingOfDay();
			}
		});
		return rootView;
	}
	
	private OnClickListener onClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Read fresh on every tap. It is the same array object held in specDataMap, so the
			// delete callbacks below clear the cached slot by nulling its element. It is null when
			// the selected day has no cached entry.
			final SpecCalendar[] dayData = getCheckedDayData();
			switch (v.getId()) {
			// 添加按钮
			case R.id.btn_add:
				// Adding always opens on the morning slot (amOrPm 0); the empty-day view below
				// does the same.
				gotoEdit(0, true);
				MobclickAgent.onEvent(MyApplication.getInstance(), "event98");
				break;
			// 上午区域容器
			case R.id.am_container:
				// A container tap opens editing only when that slot has an entry; the analytics
				// event is sent either way.
				if(dayData != null && dayData[0] != null)
					gotoEdit(0, false);
				MobclickAgent.onEvent(MyApplication.getInstance(), "event104");
				break;
			// 下午区域容器
			case R.id.pm_container:
				if(dayData != null && dayData[1] != null)
					gotoEdit(1, false);
				MobclickAgent.onEvent(MyApplication.getInstance(), "event105");
				break;
			//没接诊文本域
			case R.id.view_no_tsc:
				gotoEdit(0, true);
				MobclickAgent.onEvent(MyApplication.getInstance(), "event99");
				break;
			// 上午“编辑”文本域
			case R.id.am_edit:
				// Mode 0 (no entry) matches neither case, so the tap only logs the event.
				switch(amEditMode){
				case 1:
					amDeleteView.setVisibility(View.VISIBLE);
					amToEditView.setVisibility(View.VISIBLE);
					amEdit.setText(getString(R.string.finish));
					amEditMode = 2;
					break;
				case 2:
					amDeleteView.setVisibility(View.GONE);
					amToEditView.setVisibility(View.GONE);
					amEdit.setText(getString(R.string.edit));
					amEditMode = 1;
					break;
				}
				MobclickAgent.onEvent(MyApplication.getInstance(), "event100");
				break;
			// 上午删除按钮
			case R.id.view_delete_am:
				if(dayData != null && dayData[0] != null){
					pd.show();
					// The request is keyed by the entry's date segment and date. The callback
					// closes over dayData, so it clears the slot of the day that was tapped even
					// if another day is selected when the response arrives, then redraws the
					// currently selected day.
					TreatmentSettingModel.deleteSpecCalendar(dayData[0].getDateSegment(),
							dayData[0].getSpecDate(), new OnResponseListener() {
								
						@Override
						public void onResponse(ResponseObject responseObject) {
							pd.hide();
							if(responseObject.isSuccess()){
								// The refresh after the slot is cleared decides what stays visible,
								// so the other half-day stays shown if it still has an entry.
								noTscView.setVisibility(View.VISIBLE);
								amContainer.setVisibility(View.GONE);
								dayData[0] = null;
								monthAdapter.notifyDataSetChanged();
								refreshSpecSettingOfDay();
							}else{
								// On failure the cache and panels stay as they were; a toast
								// appears only when the response carries a message.
								if(responseObject.getMessage() != null)
									Toast.makeText(activity, responseObject.getMessage(), Toast.LENGTH_SHORT).show();
							}
						}
					});
					MobclickAgent.onEvent(MyApplication.getInstance(), "event102");
				}
				break;
			
			// 下午“编辑”文本域
			case R.id.pm_edit:
				switch(pmEditMode){
				case 1:
					pmDeleteView.setVisibility(View.VISIBLE);
					pmToEditView.setVisibility(View.VISIBLE);
					pmEdit.setText(getString(R.string.finish));
					pmEditMode = 2;
					break;
				case 2:
					pmDeleteView.setVisibility(View.GONE);
					pmToEditView.setVisibility(View.GONE);
					pmEdit.setText(getString(R.string.edit));
					pmEditMode = 1;
					break;
				}
				MobclickAgent.onEvent(MyApplication.getInstance(), "event101");
				break;
			// 下午删除按钮
			case R.id.view_delete_pm:
				if(dayData != null && dayData[1] != null){
					pd.show();
					// Same flow as the morning delete, applied to slot 1.
					TreatmentSettingModel.deleteSpecCalendar(dayData[1].getDateSegment(),
							dayData[1].getSpecDate(), new OnResponseListener() {
								
						@Override
						public void onResponse(ResponseObject responseObject) {
							pd.hide();
							if(responseObject.isSuccess()){
								noTscView.setVisibility(View.VISIBLE);
								pmContainer.setVisibility(View.GONE);
								dayData[1] = null;
								monthAdapter.notifyDataSetChanged();
								refreshSpecSettingOfDay();
							}else{
								if(responseObject.getMessage() != null)
									Toast.makeText(activity, responseObject.getMessage(), Toast.LENGTH_SHORT).show();
							}
						}
					});
					MobclickAgent.onEvent(MyApplication.getInstance(), "event103");
				}
				break;
			}
		}
	};
	
	/**
	 * Builds the save screen from the current selection and puts it in child_fragment_container on
	 * the back stack, so Back returns here. dayData is passed as-is and is null on the add paths
	 * when the day has no entry.
	 */
	private void gotoEdit(int amOrPm, boolean isAdd){
		SpecialTreatmentSaveFragment stsf = new SpecialTreatmentSaveFragment();
		stsf.setTitle(getString(R.string.set) + getString(R.string.special_treatment));
		stsf.dayData = getCheckedDayData();
		stsf.specDate = getSelectedDate();
		stsf.amOrPm = amOrPm;
		stsf.isAdd = isAdd;
		stsf.setOnSaveListener(new OnSaveListener() {
			
			@Override
			public void onSave(boolean isAdd, SpecCalendar specCalendar) {
				// Key and day come from the selection at save time. A missing month map or day
				// array is created, so a first entry in an uncached month still lands in the
				// cache.
				String monthKey = selectedYear + "-" + selectedMonth;
				Map<Integer, SpecCalendar[]> daySpecCalendarMap = specDataMap.get(monthKey);
				if(daySpecCalendarMap == null){
					daySpecCalendarMap = new HashMap<Integer, SpecCalendar[]>();
					specDataMap.put(monthKey, daySpecCalendarMap);
				}
				SpecCalendar[] dayDatas = daySpecCalendarMap.get(selectedDay);
				if(dayDatas == null){
					dayDatas = new  SpecCalendar[2];
					daySpecCalendarMap.put(selectedDay, dayDatas);
				}
				// (segment - 1) % 2 picks the slot: segment 1 gives 0, segment 2 gives 1.
				// Notifying the month adapter redraws the visible grids, so the day's availability
				// icon updates along with the panels.
				dayDatas[(int)((specCalendar.getDateSegment() - 1) % 2)] = specCalendar;
				monthAdapter.notifyDataSetChanged();
				refreshSpecSettingOfDay();
			}
		});
		getFragmentManager().beginTransaction().replace(R.id.child_fragment_container, stsf).addToBackStack(null).commit();
	}
	
	/**
	 * 获取缓存的选中天的数据
	 */
	private SpecCalendar[] getCheckedDayData(){
		// Key format must match loadMonthData and DayAdapter: year and zero-based month joined by
		// "-", so a March gives "<year>-2".
		String monthKey = selectedYear + "-" + selectedMonth;
		Map<Integer, SpecCalendar[]> monthData = specDataMap.get(monthKey);
		return monthData != null ? monthData.get(selectedDay) : null;
	}
	
	/**
	 * 更新已选中日期的特殊预约设置
	 */
	private void refreshSpecSettingOfDay(){
		// Shows one of two layouts. With at least one slot filled, the empty-day view hides, each
		// filled slot's panel shows in read mode, and addBtn appears if either slot is empty. With
		// no entry at all, only the empty-day view and addBtn show. addBtn is hidden first so it
		// stays hidden when both slots are filled.
		SpecCalendar[] daySpecCalendarData = getCheckedDayData();
		
		tscTitle.setText(getString(R.string.treatment_list) + "--" + (selectedMonth + 1) + getString(R.string.month) + selectedDay + getString(R.string.day));
		addBtn.setVisibility(View.GONE);
		if(daySpecCalendarData != null && 
				(daySpecCalendarData[0] != null || daySpecCalendarData[1] != null)){
			noTscView.setVisibility(View.GONE);
			if(daySpecCalendarData[0] == null){
				//不存在上午预约时显示添加按钮
				amEditMode = 0;
				amContainer.setVisibility(View.GONE);
				addBtn.setVisibility(View.VISIBLE);
			}else{
				//存在上午预约时显示
				amEditMode = 1;
				amDeleteView.setVisibility(View.GONE);
				amToEditView.setVisibility(View.GONE);
				amContainer.setVisibility(View.VISIBLE);
				amEdit.setText(getString(R.string.edit));
				amTimeSegment.setText((selectedMonth + 1) + getString(R.string.month) + selectedDay + getString(R.string.day) + " " + DAY_SEGMENT[0]);
				amTime.setText(daySpecCalendarData[0].getStartTime() + "~" + daySpecCalendarData[0].getEndTime());
				//根据是否接诊显示地址，没接诊无地址
				if(daySpecCalendarData[0].getIsWorkTime()){
					amDetailContainer.setVisibility(View.VISIBLE);
					amNoTreatment.setVisibility(View.GONE);
					amAvailCount.setText(daySpecCalendarData[0].getAvailCount() + "");
					amAddress.setText(daySpecCalendarData[0].getDetailAddress());
					amPrice.setText(daySpecCalendarData[0].getPrice() + getString(R.string.rmb_yuan));
				}else{
					amDetailContainer.setVisibility(View.GONE);
					amNoTreatment.setVisibility(View.VISIBLE);
				}
			}
			if(daySpecCalendarData[1] == null){
				pmEditMode = 0;
				pmContainer.setVisibility(View.GONE);
				addBtn.setVisibility(View.VISIBLE);
			}else{
				pmEditMode = 1;
				pmDeleteView.setVisibility(View.GONE);
				pmToEditView.setVisibility(View.GONE);
				pmContainer.setVisibility(View.VISIBLE);
				pmEdit.setText(getString(R.string.edit));
				pmTimeSegment.setText((selectedMonth + 1) + getString(R.string.month) + selectedDay + getString(R.string.day) + " " + DAY_SEGMENT[1]);
				pmTime.setText(daySpecCalendarData[1].getStartTime() + "~" + daySpecCalendarData[1].getEndTime());

				if(daySpecCalendarData[1].getIsWorkTime()){
					pmDetailContainer.setVisibility(View.VISIBLE);
					pmNoTreatment.setVisibility(View.GONE);
					pmAvailCount.setText(daySpecCalendarData[1].getAvailCount() + "");
					pmAddress.setText(daySpecCalendarData[1].getDetailAddress());
					pmPrice.setText(daySpecCalendarData[1].getPrice() + getString(R.string.rmb_yuan));
				}else{
					pmDetailContainer.setVisibility(View.GONE);
					pmNoTreatment.setVisibility(View.VISIBLE);
				}
			}
		}else{
			noTscView.setVisibility(View.VISIBLE);
			amContainer.setVisibility(View.GONE);
			pmContainer.setVisibility(View.GONE);
			addBtn.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 月份列表适配器
	 */
	private final BaseAdapter monthAdapter = new BaseAdapter() {
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Month rows are recycled; each holder keeps its own GridView and DayAdapter, which is
			// reset to the new month rather than rebuilt.
			if (convertView == null) {
				convertView = View.inflate(getActivity(), R.layout.calendar_item_month, null);
				convertView.setTag(new MonthViewHolder(convertView));
			}
			MonthViewHolder holder = (MonthViewHolder) convertView.getTag();
			boolean flag = true;
			Calendar cal = Calendar.getInstance();

			cal.setTimeInMillis(today.getTimeInMillis());
			// 在当前时间上加position-currentMonthIndex个月
			cal.add(Calendar.MONTH, position - currentMonthIndex);

			int year = cal.get(Calendar.YEAR);
			int month = cal.get(Calendar.MONTH);

			DayAdapter adapter = (DayAdapter) holder.grid.getAdapter();
			// 将年、月信息放入DayAdapter
			if (adapter == null) {
				// 第一次运行或新建
				adapter = new DayAdapter(year, month);
				holder.grid.setAdapter(adapter);
			} else {
				// 改变年月，发现rowsNum改变时需要重设高度
				int oldRows = adapter.getRowsNum();
				adapter.reset(year, month);
				// flag stays true for a new adapter or when the row count changes, for example a
				// 5-row month reused for a 6-row month, forcing the re-measure below; otherwise
				// the recycled row keeps its earlier height.
				if (oldRows == adapter.getRowsNum()) {
					flag = false;
				}
			}

			holder.title.setText(month + 1 + "月");

			// Width of one weekday column. The title is indented to the first day's column plus a
			// tenth of a column: with a 700px list and a month starting on Wednesday (DAY_OF_WEEK
			// 4), iw is 100 and the margin is 3*100 + 10 = 310.
			int iw = parent.getWidth() / 7;
			LinearLayout.LayoutParams tparams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

			// 移动标题的左边位置与日历内容左对齐
			tparams.leftMargin = (adapter.startDayInWeek - 1) * iw + iw / 10;
			holder.title.setLayoutParams(tparams);

			if (flag) {
				// 重新测量高度，使其在不同行数时大小不同
				int width = MeasureSpec.makeMeasureSpec(1000, MeasureSpec.AT_MOST);
				int height = MeasureSpec.makeMeasureSpec(1000, MeasureSpec.AT_MOST);
				// Measuring with an AT_MOST bound yields the height the grid needs for its rows;
				// fixing that as the row height makes months with more week rows taller.
				convertView.measure(width, height);

				AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
						convertView.getMeasuredHeight());
				convertView.setLayoutParams(params);
			}

			return convertView;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		// 定义年月跨度
		@Override
		public int getCount() {
			// Effectively unbounded span, with today at index currentMonthIndex.
			return MAX_MONTH_SIZE;
		}

	};

	/**
	 * Holds one month row's title and grid. The grid gets a transparent selector and the shared
	 * day click listener once, when the row is first inflated.
	 */
	private class MonthViewHolder {
		TextView title;
		GridView grid;

		MonthViewHolder(View v) {
			this.title = (TextView) v.findViewById(R.id.txt_month_name);
			this.grid = (GridView) v.findViewById(R.id.grid_calendar_month);
			this.grid.setSelector(new ColorDrawable(0));
			this.grid.setOnItemClickListener(dayClickListener);
		}
	}

	/**
	 * Day number, availability icon and the background used for the selection highlight.
	 */
	private class DayViewHolder {
		TextView textDay;
		ImageView status;
		View back;

		DayViewHolder(View v) {
			this.textDay = (TextView) v.findViewById(R.id.calendar_item_day_text);
			this.back = v.findViewById(R.id.calendar_rela_back);
			this.status = (ImageView) v.findViewById(R.id.calendar_day_status);
		}
	}

	/**
	 * 日历天适配器
	 **/
	private class DayAdapter extends BaseAdapter {
		/**
		 * Lays out one month as a 7-column grid whose first column is Sunday, with startDayInWeek
		 * - 1 blank leading cells. startDay is the 1st of the month, temp is scratch for each
		 * cell's date, and today is this adapter's own copy used to pick the finished or
		 * unfinished icon.
		 */
		private final Calendar startDay;
		private final Calendar temp;
		private int startDayInWeek;
		private int year, month;
		private Calendar today = Calendar.getInstance();

		public DayAdapter(int year, int month) {
			this.year = year;
			this.month = month;
			this.startDay = Calendar.getInstance();
			startDay.set(year, month, 1);
			this.startDayInWeek = startDay.get(Calendar.DAY_OF_WEEK);
			this.temp = Calendar.getInstance();
		}

		/**
		 * 重新设定年月
		 */
		public void reset(int year, int month) {
			// Reuses the calendars for a recycled month row; notifying redraws the grid's cells
			// for the new month.
			this.year = year;
			this.month = month;
			startDay.set(year, month, 1);
			this.startDayInWeek = startDay.get(Calendar.DAY_OF_WEEK);
			notifyDataSetChanged();
		}

		/**
		 * 获取当月的行数
		 * 
		 * @return 行数
		 */
		public int getRowsNum() {
			// Ceiling of cells / 7: 34 cells give 4 full rows plus a partial one, so 5.
			int count = getCount();
			return (count % 7 == 0) ? count / 7 : count / 7 + 1;
		}

		@Override
		public int getCount() {
			// Leading blanks (startDayInWeek - 1) plus the days in the month: a 31-day month
			// starting on Wednesday (4) needs 3 + 31 = 34 cells.
			return startDayInWeek + startDay.getActualMaximum(Calendar.DAY_OF_MONTH) - 1;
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
				convertView = View.inflate(getActivity(), R.layout.calendar_item_day_auction, null);
				convertView.setTag(new DayViewHolder(convertView));
			}
			// Leading cells are made invisible rather than removed so the grid columns stay
			// aligned to weekdays.
			if (position < startDayInWeek - 1) {
				convertView.setVisibility(View.INVISIBLE);
			} else {
				boolean selectedFlag = false;
				convertView.setVisibility(View.VISIBLE);

				DayViewHolder holder = (DayViewHolder) convertView.getTag();

				temp.setTimeInMillis(startDay.getTimeInMillis());
				temp.add(Calendar.DATE, position - startDayInWeek + 1);

				// Cell position to day of month: with startDayInWeek 4, position 3 is 3 - 4 + 2 =
				// 1. temp above is moved the same distance from the 1st, so it holds this cell's
				// date.
				int currDayInMonth = (position - startDayInWeek) + 2;
				
				// Highlight only the cell matching year, month and day of the selection.
				if (selectedYear == year && selectedMonth == month && currDayInMonth == selectedDay) {
					selectedFlag = true;
				}
				
				holder.textDay.setText(String.valueOf(currDayInMonth));

				final int currDayInWeek = temp.get(Calendar.DAY_OF_WEEK);
				String monthKey = year + "-" + month;
				Map<Integer, SpecCalendar[]> monthSpecData = specDataMap.get(monthKey);
				//当天剩余可用数量
				int availCount = 0;
				// An icon image is chosen only for days with cached entries, and it is shown only
				// when the summed available count over both slots is above zero; a day whose slot
				// counts are all 0 or null shows no icon.
				if(monthSpecData != null){
					SpecCalendar[] specData = monthSpecData.get(currDayInMonth);
					if(specData != null){
						for(SpecCalendar sc : specData){
							if(sc != null && sc.getAvailCount() != null)
								availCount += sc.getAvailCount();
						}
						//该天所在月份已过去，显示为已结束
						if(temp.get(Calendar.YEAR) < today.get(Calendar.YEAR) || 
								(temp.get(Calendar.YEAR) == today.get(Calendar.YEAR) && temp.get(Calendar.MONTH) < today.get(Calendar.MONTH))){
							// Days in a month before today's month get the finished image; days in
							// the current month or later get the unfinished one, whatever the day.
							holder.status.setImageResource(R.drawable.index_calendar_finished);
						}else{
							holder.status.setImageResource(R.drawable.index_calendar_unfinished);
						}
					}
					
				}
				//有剩余可用数量的日期，显示状态图片
				if(availCount > 0)
					holder.status.setVisibility(View.VISIBLE);
				else
					holder.status.setVisibility(View.GONE);
				// 处理周末，显示灰色
				if (selectedFlag) {
					holder.textDay.setTextColor(0xffffffff);
					holder.back.setBackgroundResource(R.drawable.index_calendar_daybg);
				} else {
					// The background is cleared explicitly because cells are recycled and may
					// carry an earlier highlight.
					holder.back.setBackgroundColor(getResources().getColor(android.R.color.transparent));
					if (currDayInWeek == Calendar.SUNDAY || currDayInWeek == Calendar.SATURDAY) {
						holder.textDay.setTextColor(0xffa3a3a3);
					} else {
						holder.textDay.setTextColor(0xff000000);
					}
				}
			}
			return convertView;
		}
	}

	// 监听月日历的点击事件
	private final OnItemClickListener dayClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The tapped grid's own adapter supplies year and month, so a tap selects correctly in
			// whichever visible month it lands.
			DayAdapter da = (DayAdapter)(parent.getAdapter());
			selectedYear = da.year;
			selectedMonth = da.month;
			//FYI - the adapter assigned will add first 0 space
			selectedDay = position - da.startDayInWeek + 2;
			// Only this grid is redrawn to move the highlight.
			da.notifyDataSetChanged();
			
			// 更新当前天的特殊预约时段
			refreshSpecSettingOfDay();
			MobclickAgent.onEvent(MyApplication.getInstance(), "event133");
		}
	};
	
	/**
	 * 获取所选日期
	 */
	private Date getSelectedDate(){
		// Starts from now, so the returned Date keeps the current time of day; only year, month
		// and day come from the selection.
		Calendar selectedDate = Calendar.getInstance();
		selectedDate.set(Calendar.YEAR, selectedYear);
		selectedDate.set(Calendar.MONTH, selectedMonth);
		selectedDate.set(Calendar.DAY_OF_MONTH, selectedDay);
		return selectedDate.getTime();
	}
	
	/**
	 * 加载月份的数据
	 * @param afterLoad 加载完成后
	 */
	private void loadMonthData(int year, int month, final Runnable afterLoad){
		// Must use the same "year-month" format as getCheckedDayData and DayAdapter so the loaded
		// map is found again.
		final String monthKey = year + "-" + month;
		
		// The range runs from the 1st to the last day of the month, both at the current time of
		// day; getActualMaximum gives 28 to 31 depending on month and leap year.
		Calendar c = Calendar.getInstance();
		c.set(Calendar.YEAR, year);
		c.set(Calendar.MONTH, month);
		c.set(Calendar.DAY_OF_MONTH, 1);
		Date startDate = c.getTime();
		c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
		Date endDate = c.getTime();
		
		TreatmentSettingModel.getSpecCalendar(startDate, endDate, new OnResponseListener() {
			
			@Override
			public void onResponse(ResponseObject responseObject) {
				if(responseObject.isSuccess()){
					List<SpecCalendar> specCalendars = responseObject.getArrayData(SpecCalendar.class);
					
					// A fresh map is built and swapped in, so the cached month matches exactly
					// what this response returned.
					Map<Integer, SpecCalendar[]> daySpecCalendarMap = new HashMap<Integer, SpecCalendar[]>();
					for(SpecCalendar sc : specCalendars){
						// Date.getDate gives the day of month, matching the selectedDay and cell
						// day numbers used as keys. When two entries share a day and slot, the
						// later one in the list wins.
						SpecCalendar[] daySpecCalendarData = daySpecCalendarMap.get(sc.getSpecDate().getDate());
						if(daySpecCalendarData == null){
							daySpecCalendarData = new SpecCalendar[2];
							daySpecCalendarMap.put(sc.getSpecDate().getDate(), daySpecCalendarData);
						}
						// The cast applies to (segment - 1) before % 2; segment 1 or 2 gives slot
						// 0 or 1.
						daySpecCalendarData[(int) (sc.getDateSegment() - 1) % 2] = sc;
					}
					specDataMap.put(monthKey, daySpecCalendarMap);
					// Notifying the month adapter re-runs getView for visible rows, whose
					// DayAdapter.reset redraws the day cells with the new icons.
					monthAdapter.notifyDataSetChanged();
					// afterLoad runs only on success.
					if(afterLoad != null)
						afterLoad.run();
				}else{
					if(responseObject.getMessage() != null)
						Toast.makeText(MyApplication.getInstance(), responseObject.getMessage(), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	/**
	 * Number of month rows in the list; positions map to months relative to currentMonthIndex.
	 */
	private static final int MAX_MONTH_SIZE = 100000;
}
