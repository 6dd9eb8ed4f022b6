/*
 * Builds a scrolling calendar of month grids and reports the chosen day through Callback. An outer
 * list holds one row per month, from 24 months back to next month. Each row holds a day grid, and
 * when rows recycle the grid's adapter is reset rather than replaced. The selection is kept in
 * selectedYear, selectedMonth and selectedDay, with the month 0-based as Calendar gives it.
 * Clicking a day updates the selection, redraws the clicked grid and the grid that last held the
 * selection, then calls the callback. The constructor picks a default day and calls the callback
 * before it returns.
 */
package com.valvalio.tcm.fragment.child;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.valvalio.tcm.R;
import com.valvalio.tcm.cache.UserCache;
import com.valvalio.tcm.hffw.android.common.MyApplication;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CalendarController{
	public interface Callback {
		/**
		 * month is 0-based, as in Calendar.MONTH.
		 */
		void onDaySelected(int year, int month, int day);
	}

	/**
	 * Captured once at construction. Month offsets, the past or future marking and the default day
	 * are all measured from it, so they stay fixed while this controller exists.
	 */
	private final Calendar today;
	/**
	 * Row of the current month in the month list; used to scroll there first and to turn a row
	 * number into a month offset.
	 */
	private int currentMonthIndex=24;
	private final int totalMonthNum = 25;
	private int selectedYear = -1;
	private int selectedMonth = -1;
	private int selectedDay = -1;
	/**
	 * Day grid that last drew the selected day, kept so it can be redrawn to clear its highlight
	 * when a day in another month is chosen.
	 */
	private DayAdapter currentSelectedDayOfMonth;

	private final BaseAdapter monthAdapter;

	private final Context mContext;
	private final Callback callback;
	private final View contentView;

	/**
	 * mContext and callback are assigned before initView, which uses both and calls the callback
	 * with the default day.
	 */
	public CalendarController(Context context, Callback callback) {
		today = Calendar.getInstance();

		this.monthAdapter = new MonthAdapter();
		this.contentView = View.inflate(context, R.layout.calendar, null);
		this.mContext = context;
		this.callback = callback;
		initView();
	}

	/**
	 * Month is 0-based. Notifying the month adapter rebinds the visible months so the highlight
	 * moves. The callback is not called.
	 */
	public void selectDay(int year, int month, int day) {
		selectedYear = year;
		selectedMonth = month;
		selectedDay = day;
		monthAdapter.notifyDataSetChanged();
	}

	public View getView() {
		return contentView;
	}

	public int getSelectedYear(){
		return selectedYear;
	}

	public int getSelectedMonth(){
		return selectedMonth;
	}

	public int getSelectedDay(){
		return selectedDay;
	}

	private void initView() {
		TextView yearView = (TextView) contentView.findViewById(R.id.txt_calendar_year);
		ListView list = (ListView) contentView.findViewById(R.id.calendar_list);
		list.setAdapter(monthAdapter);
		list.setSelection(currentMonthIndex);
		list.setOnScrollListener(new AbsListView.OnScrollListener() {
			final Calendar cal = Calendar.getInstance();
			int lastShowFirstVisbleItem = 0;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Recomputes only when the top row changes. Row firstVisibleItem lies that many
				// months from the current month, so row 12 gives the year of the month twelve
				// months back.
				if (lastShowFirstVisbleItem != firstVisibleItem) {
					cal.setTimeInMillis(today.getTimeInMillis());
					cal.add(Calendar.MONTH, firstVisibleItem-currentMonthIndex);
					yearView.setText(mContext.getResources().getString(R.string.calendar_year_format, cal.get(Calendar.YEAR)));
				}

				lastShowFirstVisbleItem = firstVisibleItem;
			}
		});
		yearView.setText(mContext.getResources().getString(R.string.calendar_year_format, today.get(Calendar.YEAR)));
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(today.getTimeInMillis());
		// after 18:00 the next day is selected by default
		if(today.get(Calendar.HOUR_OF_DAY)>18){
			cal.add(Calendar.DATE, 1);
		}
		Calendar cal2 = Calendar.getInstance();
		cal2.setTimeInMillis(cal.getTimeInMillis());
		cal2.set(Calendar.DAY_OF_MONTH, 1);
		selectedYear = cal.get(Calendar.YEAR);
		selectedMonth = cal.get(Calendar.MONTH);
		selectedDay = cal.get(Calendar.DAY_OF_MONTH);
		callback.onDaySelected(selectedYear,selectedMonth,selectedDay);
	}

	class MonthAdapter extends BaseAdapter {
		private List<Calendar> cals = new ArrayList<Calendar>();

		public MonthAdapter() {
			// i running from 24 down to -1 gives 26 months: 24 before the current month, the
			// current month at index 24, and next month at index 25.
			for (int i = 24; i >= -1; i--) {
				Calendar cal = Calendar.getInstance();
				cal.add(Calendar.MONTH, -i);
				cals.add(cal);
			}
		}

		@Override
		public int getCount() {
			return cals.size();
		}

		@Override
		public Calendar getItem(int position) {
			return cals.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressWarnings("deprecation")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(mContext, R.layout.calendar_item_month, null);
				convertView.setTag(new MonthViewHolder(convertView));
			}
			MonthViewHolder holder = (MonthViewHolder) convertView.getTag();
			Calendar cal = cals.get(position);
			int year = cal.get(Calendar.YEAR);
			int month = cal.get(Calendar.MONTH);
			// A recycled row keeps its grid and adapter; the adapter is reset to the new month
			// rather than replaced.
			DayAdapter adapter = (DayAdapter) holder.grid.getAdapter();
			// flag stays true for a new adapter and for a reset that changes the number of week
			// rows.
			boolean flag = true;
			if (adapter == null) {
				adapter = new DayAdapter(year, month);
				holder.grid.setAdapter(adapter);
			} else {
				int oldRows = adapter.getRowsNum();
				adapter.reset(year, month);
				if (oldRows == adapter.getRowsNum()) {
					flag = false;
				} 
			}
			holder.title.setText(String.valueOf(month + 1) + "月");
			// The month name is indented to the column of the 1st. A month starting on Wednesday
			// (DAY_OF_WEEK 4) is shifted right by three seventh-widths of the list.
			int iw = parent.getWidth() / 7;
			LinearLayout.LayoutParams tparams = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			tparams.leftMargin = (adapter.startDayInWeek - 1) * iw;
			holder.title.setLayoutParams(tparams);

			// re-measure only when the number of rows has changed
			if (flag) {
				// Measured with an upper bound of 1000 pixels each way; the row is then pinned to
				// the measured height.
				int width = View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST);
				int height = View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST);
				convertView.measure(width, height);
				AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
						convertView.getMeasuredHeight());
				convertView.setLayoutParams(params);
			}

			return convertView;
		}

	}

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

	private final AdapterView.OnItemClickListener dayClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			DayAdapter da = (DayAdapter) parent.getAdapter();
			selectedYear = da.year;
			selectedMonth = da.month;
			// position - startDayInWeek + 2 turns a grid cell into a day of the month: with the
			// 1st on Wednesday (4), cell 3 is day 1 and cell 9 is day 7.
			selectedDay = position - da.startDayInWeek + 2;
			da.notifyDataSetChanged();
			// The previously selected grid is redrawn only when it shows a different month from
			// the clicked grid, which has already been notified.
			if (currentSelectedDayOfMonth != null) {
				if (currentSelectedDayOfMonth.year != selectedYear || currentSelectedDayOfMonth.month != selectedMonth) {
					currentSelectedDayOfMonth.notifyDataSetChanged();
				}
			}

			callback.onDaySelected(selectedYear, selectedMonth, selectedDay);
			MobclickAgent.onEvent(MyApplication.getInstance(),"event119");
		}
	};

	private class DayAdapter extends BaseAdapter {

		private int year;
		private int month;
		private final Calendar startDay;
		private int startDayInWeek;
		/**
		 * Scratch calendar reused for each cell to find the cell's weekday.
		 */
		private final Calendar temp;
		/**
		 * beforeMonth and futureMonth say whether this month lies before or after today's month;
		 * both false means the current month.
		 */
		private boolean beforeMonth;
		private boolean futureMonth;

		public DayAdapter(int year, int month) {
			this.year = year;
			this.month = month;
			startDay = Calendar.getInstance();
			// set keeps the time of day taken from getInstance; only year, month and day change.
			startDay.set(year, month, 1);
			startDayInWeek = startDay.get(Calendar.DAY_OF_WEEK);
			temp = Calendar.getInstance();

			initFlag();
		}

		void initFlag() {
			beforeMonth = false;
			futureMonth = false;
			if (year < today.get(Calendar.YEAR)) {
				beforeMonth = true;
			} else if (year == today.get(Calendar.YEAR)) {
				if (month < today.get(Calendar.MONTH)) {
					beforeMonth = true;
				} else if (month > today.get(Calendar.MONTH)) {
					futureMonth = true;
				}
			} else {
				futureMonth = true;
			}
		}

		public void reset(int year, int month) {
			this.year = year;
			this.month = month;
			startDay.set(year, month, 1);
			startDayInWeek = startDay.get(Calendar.DAY_OF_WEEK);

			initFlag();
			notifyDataSetChanged();
		}

		public int getRowsNum() {
			int count = getCount();
			// Whole week rows needed; for example, 34 cells give 5 rows.
			return count%7 == 0? count/7: count/7 + 1;
		}

		// leading blank cells before the first day plus the days of the month
		@Override
		public int getCount() {
			// A 31-day month starting on Wednesday gives 3 blanks plus 31 days, which is 34 cells.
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
				convertView = View.inflate(mContext, R.layout.calendar_item_day, null);
				convertView.setTag(new DayViewHolder(convertView));
			}
			// Leading blanks are made invisible rather than gone, so the remaining cells keep
			// their weekday columns.
			if (position < startDayInWeek - 1) {
				convertView.setVisibility(View.INVISIBLE);
			} else {
				boolean selectedFlag = false;
				convertView.setVisibility(View.VISIBLE);
				DayViewHolder holder = (DayViewHolder) convertView.getTag();

				temp.setTimeInMillis(startDay.getTimeInMillis());
				temp.add(Calendar.DAY_OF_MONTH, position - startDayInWeek + 1);
				final int currDayInMonth = position - startDayInWeek + 2;

				if (selectedYear == year && selectedMonth == month && currDayInMonth == selectedDay) {
					selectedFlag = true;
					// Records which grid currently shows the selection; the day click listener
					// reads it.
					currentSelectedDayOfMonth = this;
				}
				boolean hasBookFlag;
				// The 0-based month is passed straight on to UserCache.
				if(UserCache.getInstance().getBookNum(year,month,currDayInMonth)>0){
					hasBookFlag = true;
				}else{
					hasBookFlag = false;
				}
				holder.textDay.setText(String.valueOf(currDayInMonth));
				int currDayInWeek = temp.get(Calendar.DAY_OF_WEEK);
				if (selectedFlag) {
					holder.textDay.setTextColor(Color.WHITE);
					holder.back.setBackgroundResource(R.drawable.index_calendar_daybg);
					if(hasBookFlag){
						holder.imageDayStatus.setImageResource(R.drawable.index_calendar_day);
					}else{
						holder.imageDayStatus.setImageResource(0);
					}
				} else {
					// Non-selected cells reset the background, since a recycled cell may have been
					// the selected one.
					holder.back.setBackgroundResource(0);
					if (currDayInWeek == Calendar.SATURDAY || currDayInWeek == Calendar.SUNDAY) {
						holder.textDay.setTextColor(0xffa3a3a3);
					} else {
						holder.textDay.setTextColor(Color.BLACK);
					}
					boolean beforeFlag = false;
					// A day counts as past if its month is before today's, or if it is in today's
					// month and earlier than today; today itself is not past. Past days with
					// bookings get the finished mark, and other days with bookings get the
					// unfinished mark.
					if (beforeMonth) {
						beforeFlag = true;
					} else if (!futureMonth) {
						if (temp.get(Calendar.DAY_OF_MONTH) < today.get(Calendar.DAY_OF_MONTH)) {
							beforeFlag = true;
						}
					}
					if(hasBookFlag){
						if(beforeFlag){
							holder.imageDayStatus.setImageResource(R.drawable.index_calendar_finished);
						}else{
							holder.imageDayStatus.setImageResource(R.drawable.index_calendar_unfinished);
						}
					}else{
						holder.imageDayStatus.setImageResource(0);
					}

				}
			}
			return convertView;
		}
	}

	private class DayViewHolder {
		TextView textDay;
		ImageView imageDayStatus;
		View back;

		DayViewHolder(View v) {
			textDay = (TextView) v.findViewById(R.id.calendar_item_day_text);
			imageDayStatus = (ImageView) v.findViewById(R.id.calendar_day_status);
			back = v.findViewById(R.id.calendar_rela_back);
		}
	}
}
