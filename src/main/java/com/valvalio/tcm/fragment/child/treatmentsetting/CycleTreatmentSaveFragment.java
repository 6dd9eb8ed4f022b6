/*
 * Edits one half-day treatment slot of one weekday. Four cyclic wheels pick the start and end hour
 * and a quarter-hour minute, two fields take the available count and the price, and a deal site is
 * either prefilled, loaded as a default or picked in a dialog. onCreateView sizes the hour wheels
 * from amOrPm, so amOrPm and weekDayData must be set before the view is created. If weekDayData
 * already holds a slot at that index, the form is filled from it; otherwise the site list is
 * fetched. Save checks the input, writes into weekDayData.data[amOrPm] in place, sends it, stores
 * the returned id, pops back and notifies OnSaveListener.
 */
package com.valvalio.tcm.fragment.child.treatmentsetting;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import antistatic.spinnerwheel.AbstractWheel;
import antistatic.spinnerwheel.OnWheelChangedListener;
import antistatic.spinnerwheel.WheelVerticalView;
import antistatic.spinnerwheel.adapters.AbstractWheelTextAdapter;
import antistatic.spinnerwheel.adapters.NumericWheelAdapter;

import com.valvalio.tcm.R;
import com.valvalio.tcm.common.statistics.StatisticableFragment;
import com.valvalio.tcm.entity.vo.DealSite;
import com.valvalio.tcm.entity.vo.WeekCalendar;
import com.valvalio.tcm.fragment.HospitalAddressEditDialogFragment;
import com.valvalio.tcm.hffw.android.common.MyApplication;
import com.valvalio.tcm.hffw.android.common.network.OnResponseListener;
import com.valvalio.tcm.hffw.android.common.network.ResponseObject;
import com.valvalio.tcm.hffw.android.utils.DialogUtil;
import com.valvalio.tcm.model.AddressModel;
import com.valvalio.tcm.model.TreatmentSettingModel;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class CycleTreatmentSaveFragment extends StatisticableFragment {
	/**
	 * Index into weekDayData.data and DAY_SEGMENT, and a 12-hour shift for the hour wheels: 0 uses
	 * hours 0..12, 1 uses hours 12..23. onCreateView may overwrite it from a stored slot's date
	 * segment.
	 */
	public int amOrPm = 0;
	public CycleTreatmentFragment.WeekDayData weekDayData;
	private OnSaveListener onSaveListener;
	private View backBtn;
	private View saveBtn;
	private DealSite selectedDealSite;
	private DealSite defaultDealSite;
	private HospitalAddressEditDialogFragment HospitalAddressEditDialogFragment;
	private View viewAddressContainer;
	private View addressModifyBtn;
	private View addAdressBtn;
	private TextView viewAddressTextView;
	/**
	 * Minute labels; a wheel index times 15 gives the minute, so index 2 means 30.
	 */
	private static final String[] miniteValues = { "00", "15", "30", "45" };
	private WheelVerticalView startHour;
	private WheelVerticalView endHour;
	private WheelVerticalView startMin;
	private WheelVerticalView endMin;
	private TextView titleView;
	private TextView fieldTime;
	private EditText fieldAvailCount;
	private EditText fieldPrice;
	private CharSequence title;
	private Dialog pd;
	/**
	 * Shared by the modify and add dialogs. A null site clears the text but still shows the
	 * address container and hides the add button.
	 */
	private HospitalAddressEditDialogFragment.OnSelectListener onAddressSelect = new HospitalAddressEditDialogFragment.OnSelectListener() {
		@Override
		public void onselect(DealSite dealsite) {
			selectedDealSite = dealsite;
			if (dealsite == null) {
				viewAddressTextView.setText("");
			} else {
				viewAddressTextView.setText(dealsite.getProvinceName() + " "
						+ dealsite.getCityName() + " " + dealsite.getCountyName()
						+ " " + dealsite.getDetailAddress());
			}
			viewAddressContainer.setVisibility(View.VISIBLE);
			addAdressBtn.setVisibility(View.GONE);
		}
	};
	/**
	 * Set only by onWheelChangedListener, and read by save to build the time strings.
	 */
	private int startHourValue, endHourValue;
	private int startMinValue, endMinValue;
	private OnWheelChangedListener onWheelChangedListener = new OnWheelChangedListener() {

		@Override
		public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
			// The wheel index plus the half-day shift gives the hour. For example, afternoon index
			// 2 gives 2 + 12 = 14, which matches the 12..23 adapter's label at index 2. Minute
			// index 3 gives 45.
			startHourValue = startHour.getCurrentItem() + amOrPm * 12;
			endHourValue = endHour.getCurrentItem() + amOrPm * 12;
			startMinValue = startMin.getCurrentItem() * 15;
			endMinValue = endMin.getCurrentItem() * 15;
		}

	};

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Wait dialog shown before each network call and hidden in its response callback.
		pd = DialogUtil.createWaitDialog(getActivity());
		View rootView = inflater.inflate(
				R.layout.fragment_save_cycle_treatment_setting, null);
		backBtn = rootView.findViewById(R.id.btn_back);
		backBtn.setOnClickListener(onClickListener);
		titleView = (TextView) rootView.findViewById(R.id.title);
		saveBtn = rootView.findViewById(R.id.btn_save);
		fieldTime = (TextView) rootView.findViewById(R.id.ts_field_time);
		fieldAvailCount = (EditText) rootView
				.findViewById(R.id.ts_field_avail_count);
		fieldPrice = (EditText) rootView.findViewById(R.id.ts_field_price);
		startHour = (WheelVerticalView) rootView.findViewById(R.id.start_hour);
		endHour = (WheelVerticalView) rootView.findViewById(R.id.end_hour);
		startMin = (WheelVerticalView) rootView.findViewById(R.id.start_min);
		endMin = (WheelVerticalView) rootView.findViewById(R.id.end_min);

		viewAddressContainer = rootView.findViewById(R.id.view_address_container);
		viewAddressTextView = (TextView) rootView.findViewById(R.id.view_address_textView);
		addressModifyBtn = rootView.findViewById(R.id.btn_view_modify);
		addAdressBtn = rootView.findViewById(R.id.btn_add_address);
		// Initial indexes are relative to minHour. Morning indexes 8 and 12 show 8 and 12, and
		// afternoon indexes 2 and 6 show 14 and 18.
		int minHour = amOrPm == 0 ? 0 : 12;
		int maxHour = amOrPm == 0 ? 12 : 23;
		int initStartHour = amOrPm == 0 ? 8 : 2;
		int initEndHour = amOrPm == 0 ? 12 : 6;
		startHour.setViewAdapter(new NumericWheelAdapter(getActivity(), minHour,
				maxHour));
		endHour.setViewAdapter(new NumericWheelAdapter(getActivity(), minHour,
				maxHour));
		startMin.setViewAdapter(new WheelMinuteAdapter(getActivity(),
				miniteValues));
		endMin.setViewAdapter(new WheelMinuteAdapter(getActivity(), miniteValues));
		startHour.setCyclic(true);
		endHour.setCyclic(true);
		startMin.setCyclic(true);
		endMin.setCyclic(true);
		startHour.addChangingListener(onWheelChangedListener);
		endHour.addChangingListener(onWheelChangedListener);
		startMin.addChangingListener(onWheelChangedListener);
		endMin.addChangingListener(onWheelChangedListener);
		startHour.setCurrentItem(initStartHour);
		endHour.setCurrentItem(initEndHour);
		if (title != null) {
			titleView.setText(title);
		}
		addressModifyBtn.setOnClickListener(onClickListener);
		addAdressBtn.setOnClickListener(onClickListener);
		saveBtn.setOnClickListener(onClickListener);
		// An existing slot for this half-day prefills the form; a missing one triggers the
		// site-list fetch instead.
		if(weekDayData.data[amOrPm] != null) {
			fieldTime.setText(weekDayData.weekdayName
					+ CycleTreatmentFragment.DAY_SEGMENT[amOrPm]);
			if (weekDayData.data[amOrPm] != null) {
				fieldAvailCount.setText(weekDayData.data[amOrPm].getAvailCount() + "");
				fieldPrice.setText(weekDayData.data[amOrPm].getPrice() + "");
	
				// Reverses the save formula dateSegment = (dayOfWeek - 1) * 2 + 1 + amOrPm. For
				// example, segment 4 gives (4 - 1) % 2 = 1, the afternoon. Every later read in
				// this block uses the recomputed index.
				amOrPm = (int) ((weekDayData.data[amOrPm].getDateSegment() - 1) % 2);
				String startTime = weekDayData.data[amOrPm].getStartTime();
				// Times are split as "HH:mm". A string without a colon or with non-digit parts
				// throws here and stops view creation.
				String[] s = startTime.split(":");
				int _startHour = Integer.parseInt(s[0]);
				int _startMin = Integer.parseInt(s[1]);
	
				String endTime = weekDayData.data[amOrPm].getEndTime();
				s = endTime.split(":");
				int _endHour = Integer.parseInt(s[0]);
				int _endMin = Integer.parseInt(s[1]);
	
				// Converts the stored hour to a wheel index. Morning uses modulo 13, so 8 stays 8.
				// Afternoon uses modulo 12, so 14 becomes index 2, which the 12..23 wheel shows as
				// 14, and 12 becomes index 0. Minute 30 / 15 gives index 2.
				startHour.setCurrentItem(_startHour % (13 - amOrPm));
				endHour.setCurrentItem(_endHour % (13 - amOrPm));
				startMin.setCurrentItem(_startMin / 15);
				endMin.setCurrentItem(_endMin / 15);
	
				// Only the id and detail address are known here, so the label shows the detail
				// address without province, city or county.
				selectedDealSite = new DealSite();
				selectedDealSite.setId(weekDayData.data[amOrPm].getSiteId());
				selectedDealSite.setDetailAddress(weekDayData.data[amOrPm].getDetailAddress());
				viewAddressTextView.setText(weekDayData.data[amOrPm].getDetailAddress());
				viewAddressContainer.setVisibility(View.VISIBLE);
				addAdressBtn.setVisibility(View.GONE);
			}
		} else {
			loadDefaultAddresse();
		}
		return rootView;
	}
	
	/**
	 * Fetches the sites and selects the first one marked "1" as default, else the first in the
	 * list. An empty list shows the add button instead, and a failure toasts the server message
	 * when one is present.
	 */
	private void loadDefaultAddresse() {
		pd.show();
		AddressModel.getDealSiteList(new OnResponseListener() {
			public void onResponse(ResponseObject result) {
				pd.hide();
				if (result.isSuccess()) {
					List<DealSite> data = result.getArrayData(DealSite.class);
					if (!data.isEmpty()) {
						defaultDealSite = data.get(0);
						for (DealSite dealSite : data) {
							if ("1".equals(dealSite.getDefaultSite())) {
								defaultDealSite = dealSite;
								break;
							}
						}
						viewAddressTextView.setText(defaultDealSite
								.getProvinceName()
								+ " "
								+ defaultDealSite.getCityName()
								+ " "
								+ defaultDealSite.getCountyName()
								+ " "
								+ defaultDealSite.getDetailAddress());
						viewAddressContainer.setVisibility(View.VISIBLE);
						addAdressBtn.setVisibility(View.GONE);
						selectedDealSite = defaultDealSite;
					} else {
						viewAddressContainer.setVisibility(View.GONE);
						addAdressBtn.setVisibility(View.VISIBLE);
					}
				} else {
					if (result.getMessage() != null) {
						Toast.makeText(MyApplication.getInstance(),
								result.getMessage(), Toast.LENGTH_SHORT)
								.show();
					}
				}
			}
		});
	}

	/**
	 * Safe to call before the view exists: the title is stored and applied in onCreateView, or
	 * applied at once when the view is already there.
	 */
	public void setTitle(CharSequence title) {
		this.title = title;
		if (titleView != null) {
			titleView.setText(title);
		}
	}

	public CycleTreatmentFragment.WeekDayData getWeekDayData() {
		return weekDayData;
	}

	public void setWeekDayData(CycleTreatmentFragment.WeekDayData weekDayData) {
		this.weekDayData = weekDayData;
	}

	public OnSaveListener getOnSaveListener() {
		return onSaveListener;
	}

	public void setOnSaveListener(OnSaveListener onSaveListener) {
		this.onSaveListener = onSaveListener;
	}

	/**
	 * Called after a successful save; this fragment always passes true and the slot object it just
	 * saved.
	 */
	public interface OnSaveListener {
		void onSave(boolean addNewItem, WeekCalendar weekCalendar);
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.btn_back:
				getFragmentManager().popBackStackImmediate();
				MobclickAgent.onEvent(MyApplication.getInstance(), "event46");
				break;
			case R.id.btn_save:
				// Checks run in this order: site, count blank, count numeric, price blank, price
				// numeric. The first failure shows a toast or a field error and aborts the save.
				if (selectedDealSite == null) {
					Toast.makeText(getActivity(),
							getString(R.string.error_select_site),
							Toast.LENGTH_SHORT).show();
					return;
				}
				int availCount;
				if (TextUtils.isEmpty(fieldAvailCount.getText())) {
					fieldAvailCount.setError(getString(R.string.error_no_blank));
					return;
				}
				try {
					availCount = Integer.parseInt(fieldAvailCount.getText() + "");
				} catch (NumberFormatException e) {
					fieldAvailCount.setError(getString(R.string.error_not_number));
					return;
				}
				double price;
				if (TextUtils.isEmpty(fieldPrice.getText())) {
					fieldPrice.setError(getString(R.string.error_no_blank));
					return;
				}
				try {
					price = Double.parseDouble(fieldPrice.getText() + "");
				} catch (NumberFormatException e) {
					fieldPrice.setError(getString(R.string.error_not_number));
					return;
				}
				// The caller's weekDayData is changed in place before the request, so the edits
				// stay even if the save later fails.
				if (weekDayData.data[amOrPm] == null) {
					weekDayData.data[amOrPm] = new WeekCalendar();
				}
				// %02d pads each value to two digits; hour 8 and minute 0 give "08:00", and hour
				// 14 with minute 30 gives "14:30".
				weekDayData.data[amOrPm].setStartTime(String.format("%02d",
						startHourValue) + ":" + String.format("%02d", startMinValue));
				weekDayData.data[amOrPm].setEndTime(String.format("%02d",
						endHourValue) + ":" + String.format("%02d", endMinValue));
				weekDayData.data[amOrPm].setAvailCount(availCount);
				weekDayData.data[amOrPm].setPrice(price);
				weekDayData.data[amOrPm].setSiteId(selectedDealSite.getId());
				weekDayData.data[amOrPm].setDetailAddress(selectedDealSite.getDetailAddress()); 
				// Allocation method is always "1" here.
				weekDayData.data[amOrPm].setAllocMethod("1");
				// For example, dayOfWeek 3 in the morning gives (3 - 1) * 2 + 1 + 0 = 5;
				// onCreateView reads it back as (5 - 1) % 2 = 0.
				weekDayData.data[amOrPm]
						.setDateSegment((long) (weekDayData.dayOfWeek - 1) * 2 + 1
								+ amOrPm);
				pd.show();
				TreatmentSettingModel.addTreatmentSetting(weekDayData.data[amOrPm],
						new OnResponseListener() {
							public void onResponse(ResponseObject result) {
								pd.hide();
								if (result.isSuccess()) {
									// On success the message carries the new id as a number
									// string; a non-numeric message throws NumberFormatException
									// here.
									weekDayData.data[amOrPm].setId(Long
											.parseLong(result.getMessage()));
									Toast.makeText(MyApplication.getInstance(),
											R.string.save_success, Toast.LENGTH_SHORT)
											.show();
									// The response can arrive after the fragment has left its
									// manager, so the pop runs only when the manager is still
									// there. The listener is called after the pop.
									if (getFragmentManager() != null) {
										getFragmentManager().popBackStackImmediate();
									}
									if (onSaveListener != null) {
										onSaveListener.onSave(true,
												weekDayData.data[amOrPm]);
									}
								} else {
									if (result.getMessage() != null) {
										Toast.makeText(
												MyApplication.getInstance(),
												result.getMessage(),
												Toast.LENGTH_SHORT).show();
									}
								}
							}
						});
				// Logged once the request is sent, whether or not it later succeeds.
				MobclickAgent.onEvent(MyApplication.getInstance(), "event49");
				break;
			// Opens the address dialog seeded with the current site, so the user can change it.
			case R.id.btn_view_modify: {
				HospitalAddressEditDialogFragment = new HospitalAddressEditDialogFragment();
				HospitalAddressEditDialogFragment
						.setSelectedDealSite(selectedDealSite);
				HospitalAddressEditDialogFragment
						.setOnSelectListener(onAddressSelect);
				HospitalAddressEditDialogFragment.show(getFragmentManager(), null);
				MobclickAgent.onEvent(MyApplication.getInstance(), "event47");
				break;
			}
			// Opens the address dialog in edit mode 1 with no seed. The result goes through
			// onAddressSelect, the same as the modify path.
			case R.id.btn_add_address: {
				HospitalAddressEditDialogFragment = new HospitalAddressEditDialogFragment();
				HospitalAddressEditDialogFragment
						.setEditMode(1);
				HospitalAddressEditDialogFragment
						.setOnSelectListener(onAddressSelect);
				HospitalAddressEditDialogFragment.show(getFragmentManager(), null);
				MobclickAgent.onEvent(MyApplication.getInstance(), "event48");
				break;
			}
			}
		}
	};

	/**
	 * Text adapter over a fixed label array. The item count equals the array length, so wheel
	 * indexes map directly to labels, and each label is shown in the R.id.name view of the item
	 * layout.
	 */
	private class WheelMinuteAdapter extends AbstractWheelTextAdapter {
		private String[] names;

		protected WheelMinuteAdapter(Context context, String[] names) {
			super(context, R.layout.item_wheel_minute, NO_RESOURCE);
			this.names = names;

			setItemTextResource(R.id.name);
		}

		@Override
		public int getItemsCount() {
			return names.length;
		}

		@Override
		protected CharSequence getItemText(int index) {
			return names[index];
		}
	}
}
