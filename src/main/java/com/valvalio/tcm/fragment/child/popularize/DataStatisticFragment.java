/*
 * Shows server-rendered statistic charts for the signed-in doctor, as one chart per page or as a
 * grid of all four. initCharts builds one ImageView per client type and statistic type (2 × 4 =
 * 8), loads each from a report URL, and splits them into a doctor list and a patient list of four
 * each. The ClientSwitcher group chooses a list and pushes it into both the pager adapter and the
 * grid adapter. The checkbox toggles which of the two views is visible. Page changes check the
 * matching child in both radio groups, and a check in switchRadioGroup moves the pager, so child
 * index i in each group stands for page i.
 */
package com.valvalio.tcm.fragment.child.popularize;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.valvalio.tcm.R;
import com.valvalio.tcm.cache.UserCache;
import com.valvalio.tcm.common.statistics.StatisticableFragment;
import com.valvalio.tcm.hffw.android.common.MyApplication;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class DataStatisticFragment extends StatisticableFragment {

	private View contentView;
	/**
	 * Single-chart view: each page is one of the four ImageViews of the current list.
	 */
	private ViewPager oneChatView;
	/**
	 * Grid view showing all four charts of the current list at once.
	 */
	private GridView fourChartsView;
	private LinearLayout topSwitcher;
	private CheckBox showCharts;
	/**
	 * Tab-like selector whose child at index i selects page i of the pager.
	 */
	private RadioGroup switchRadioGroup;
	/**
	 * Page indicator; onPageSelected casts its child at the page position to RadioButton, so it
	 * needs one RadioButton per page.
	 */
	private RadioGroup radioButtons;
	private RadioGroup ClientSwitcher;
	
	/**
	 * Filled once by initCharts; these same view instances become pager pages, so each can have
	 * only one parent at a time.
	 */
	private List<ImageView> doctorDataCharts = new ArrayList<ImageView>();
	private List<ImageView> patientDataCharts = new ArrayList<ImageView>();
	
	/**
	 * "1" routes charts to doctorDataCharts, and any other value routes them to patientDataCharts.
	 */
	private String[] clientType = {"1", "2"};
	/**
	 * The order here is the page order, e.g. page 0 is "regist" and page 3 is "income".
	 */
	private String[] statisicType = {"regist", "down", "consume", "income"};

	private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
		
		@Override
		public void onPageSelected(int position) {
			// Selecting page 2 checks child 2 of both groups; the switchRadioGroup check then
			// calls back into onCheckedChanged, which asks the pager for the page it is already
			// on.
			MobclickAgent.onEvent(MyApplication.getInstance(), "event522");
			RadioButton radio = (RadioButton) radioButtons.getChildAt(position);
			radio.setChecked(true);
			radio = (RadioButton) switchRadioGroup.getChildAt(position);
			radio.setChecked(true);
		}
		
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {}
		
		@Override
		public void onPageScrollStateChanged(int arg0) {}
	};
	
	private RadioGroup.OnCheckedChangeListener onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(RadioGroup group, int checkId) {
			// One listener serves both radio groups, told apart by the group's id.
			switch (group.getId()) {
			case R.id.ClientSwitcher:
				MobclickAgent.onEvent(MyApplication.getInstance(), "event520");
				// Any checked id other than doctorBtn selects the patient charts, and both views
				// are refilled from the chosen list.
				if (checkId == R.id.doctorBtn) {
					initOneViewPager(doctorDataCharts);
					initFourViewPager(doctorDataCharts);
				} else {
					initOneViewPager(patientDataCharts);
					initFourViewPager(patientDataCharts);
				}
				break;
			case R.id.switchRadioGroup:
				MobclickAgent.onEvent(MyApplication.getInstance(), "event521");
				// Maps the checked button id to its child index, which is used directly as the
				// pager position.
				for (int i = 0; i < group.getChildCount(); i++) {
					if (group.getChildAt(i).getId() == checkId) {
						oneChatView.setCurrentItem(i, true);
						break;
					}
				}
				break;
			default:
				break;
			}
		}
	};

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
			case R.id.showCharts:
				MobclickAgent.onEvent(MyApplication.getInstance(), "event519");
				try {
					// Checked means single-chart mode, with the top switcher and the indicator
					// visible; unchecked shows only the grid.
					if (showCharts.isChecked()) {
						showCharts.setBackgroundResource(R.drawable.one_chart);
						topSwitcher.setVisibility(View.VISIBLE);
						oneChatView.setVisibility(View.VISIBLE);
						radioButtons.setVisibility(View.VISIBLE);
						fourChartsView.setVisibility(View.GONE);
					} else {
						showCharts.setBackgroundResource(R.drawable.four_charts);
						topSwitcher.setVisibility(View.GONE);
						oneChatView.setVisibility(View.GONE);
						radioButtons.setVisibility(View.GONE);
						fourChartsView.setVisibility(View.VISIBLE);
					}
				} catch (Exception e) {
					// Any exception is printed to standard output and otherwise ignored, so the
					// click never propagates an error.
					System.out.print(e.getMessage());
				}
				break;
			}
		}
	};
	
	/**
	 * Created at field initialisation so they exist before initCharts pushes data into them.
	 */
	private MyPagerAdapter pagerAdapter = new MyPagerAdapter();
	private MyGridAdapter gridAdapter = new MyGridAdapter();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated view is kept in a field, so a second onCreateView returns the same tree and
		// does not rebuild listeners or charts.
		if (contentView == null) {
			contentView = inflater.inflate(R.layout.fragment_data_statistic, container, false);
			oneChatView = (ViewPager) contentView.findViewById(R.id.oneChartView);
			oneChatView.setOnPageChangeListener(onPageChangeListener);
			fourChartsView = (GridView) contentView.findViewById(R.id.fourChartsView);
			topSwitcher = (LinearLayout) contentView.findViewById(R.id.topSwitcher);
			showCharts = (CheckBox) contentView.findViewById(R.id.showCharts);
			showCharts.setOnClickListener(onClickListener);
			switchRadioGroup = (RadioGroup) contentView.findViewById(R.id.switchRadioGroup);
			switchRadioGroup.setOnCheckedChangeListener(onCheckedChangeListener);
			radioButtons = (RadioGroup) contentView.findViewById(R.id.radioButtons);
			// Checks the first indicator to match page 0, which the pager shows first.
			RadioButton radio = (RadioButton)radioButtons.getChildAt(0);
			radio.setChecked(true);
			ClientSwitcher = (RadioGroup) contentView.findViewById(R.id.ClientSwitcher);
			ClientSwitcher.setOnCheckedChangeListener(onCheckedChangeListener);
			oneChatView.setAdapter(pagerAdapter);
			fourChartsView.setAdapter(gridAdapter);
			// Called after both adapters are attached, so their notifyDataSetChanged calls update
			// the visible views.
			initCharts();
		}
		return contentView;
	}
	
	private void initCharts(){
		// Without a signed-in user both lists stay empty and both adapters report a count of zero.
		if (UserCache.me != null) {
			for (int i = 0; i < clientType.length; i++) {
				for (int j = 0; j < statisicType.length; j++) {
					ImageView view = new ImageView(getActivity());
					// Example: i = 0, j = 1 requests type=down&clientType=1&userId= followed by
					// the doctor id, and the view goes to doctorDataCharts.
					MyApplication.imageLoader.display(view, 	
							MyApplication.BASE_URL + "/system/popReportStatistics.md?type="
									+ statisicType[j] + "&clientType=" + clientType[i] + "&userId=" + UserCache.me.getDoctorId());
					if ("1".equals(clientType[i])) {
						doctorDataCharts.add(view);
					} else {
						patientDataCharts.add(view);
					}
				}
			}
			// The doctor charts are shown first.
			initOneViewPager(doctorDataCharts);
			initFourViewPager(doctorDataCharts);
		} else {
			return;
		}
	}
	
	private void initOneViewPager(List<ImageView> dataCharts) {
		pagerAdapter.initPagerData(dataCharts);
	}

	private void initFourViewPager(List<ImageView> dataCharts) {
		gridAdapter.initGridViewData(dataCharts);
	}
	
	class MyPagerAdapter extends PagerAdapter {
		
		private List<ImageView> views = new ArrayList<ImageView>();
		
		public void initPagerData(List<ImageView> imagViews) {
			// The adapter copies the list rather than keeping the caller's, so switching client
			// type replaces its contents without touching either source list.
			views.clear();
			views.addAll(imagViews);
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object arg1) {
			return view == arg1;
		}

		@Override
		public int getItemPosition(Object object) {
			// After the charts are swapped, every shown page is rebuilt from the new list.
			return POSITION_NONE;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the instance that instantiateItem added, also after the list was swapped.
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The stored ImageView itself is the page object, which is why isViewFromObject can
			// compare by identity.
			container.addView(views.get(position));
			return views.get(position);
		}
	}

	class MyGridAdapter extends BaseAdapter {
		
		private List<ImageView> imageViews = new ArrayList<ImageView>();

		public void initGridViewData(List<ImageView> imagViews) {
			// Same copy-and-notify scheme as the pager adapter, so both views always show the same
			// list.
			imageViews.clear();
			imageViews.addAll(imagViews);
			notifyDataSetChanged();
		}
		
		@Override
		public int getCount() {
			return imageViews.size();
		}

		@Override
		public Object getItem(int position) {
			return imageViews.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View contentView, ViewGroup parent) {
			// A fresh ImageView is made for each cell because the source view may already be
			// attached to the pager. The cell shows whatever drawable the source holds when the
			// cell is built, and the convertView argument is not used.
			ImageView view = new ImageView(getActivity());
			view.setImageDrawable(imageViews.get(position).getDrawable());
			return view;
		}
	}
}
