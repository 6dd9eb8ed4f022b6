/*
 * Builds the clinic screen: a calendar panel on top and a child container below that shows either
 * the day's booking list or one patient's details. Picking a day swaps the booking list back in
 * and requests that day's bookings. The child pages talk back through one shared Handler, which
 * shows or hides the calendar, runs a visit timer and opens a booking's patient details. The
 * patient page is created once and then refreshed, so later lookups reuse it.
 */
package com.valvalio.tcm.fragment.main;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valvalio.tcm.R;
import com.valvalio.tcm.activity.MainActivity;
import com.valvalio.tcm.activity.QRCodeForPatientActivity;
import com.valvalio.tcm.common.statistics.StatisticableFragment;
import com.valvalio.tcm.entity.vo.BookLog;
import com.valvalio.tcm.fragment.child.BookInfoFragment;
import com.valvalio.tcm.fragment.child.CalendarController;
import com.valvalio.tcm.fragment.child.ChildFragmentConstants;
import com.valvalio.tcm.fragment.child.PatientInfoFragment;
import com.valvalio.tcm.hffw.android.common.MyApplication;
import com.valvalio.tcm.hffw.android.common.network.OnResponseListener;
import com.valvalio.tcm.hffw.android.common.network.ResponseObject;
import com.valvalio.tcm.hffw.android.utils.DialogUtil;
import com.valvalio.tcm.hffw.android.utils.ToastUtil;
import com.valvalio.tcm.model.ClinicInfoModel;

/**
 * 门诊信息：预约日历、当天预约列表、病人信息
 */
public class ClinicInfoFragment extends StatisticableFragment {
	private View calendarPanel;
	private ViewGroup childContainer;
	private TextView timingView;
	private long startTime;
	private BookInfoFragment bif;
	private PatientInfoFragment pif;

	/**
	 * 所有子页面共用的Handler
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ChildFragmentConstants.SHOW_CALENDAR_WHAT:
				calendarPanel.setVisibility(View.VISIBLE);
				break;
			case ChildFragmentConstants.HIDE_CALENDAR_WHAT:
				calendarPanel.setVisibility(View.GONE);
				break;
			// Records the start and posts the first tick right away, so the timer shows 00:00 at
			// once.
			case ChildFragmentConstants.START_TIMEING:
				startTime = System.currentTimeMillis();
				timingView.setVisibility(View.VISIBLE);
				sendEmptyMessage(ChildFragmentConstants.SHOW_TIMEING);
				break;
			case ChildFragmentConstants.SHOW_TIMEING:
				// Elapsed whole seconds shown as minutes:seconds, e.g. 125 s gives 02:05; the
				// message reposts itself every second until STOP_TIMEING removes the pending one.
				long s = (System.currentTimeMillis() - startTime) / 1000;
				timingView.setText(String.format("%02d:%02d", s / 60, s % 60));
				sendEmptyMessageDelayed(ChildFragmentConstants.SHOW_TIMEING, 1000);
				break;
			case ChildFragmentConstants.STOP_TIMEING:
				removeMessages(ChildFragmentConstants.SHOW_TIMEING);
				break;
			case ChildFragmentConstants.TO_BOOKINFO:
				// 跳到预约信息
				if (msg.obj != null) {
					showBookInfoById(getActivity(), (Long) msg.obj);
				}
				break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = View.inflate(getActivity(), R.layout.fragment_clinic_info, null);
		calendarPanel = rootView.findViewById(R.id.calendar_panel);
		childContainer = (ViewGroup) rootView.findViewById(R.id.child_container);
		timingView = (TextView) rootView.findViewById(R.id.txt_timing);
		// The booking list page is made before the calendar because the calendar calls back with
		// its default day during construction, and that callback adds bif's view.
		bif = new BookInfoFragment(getActivity(), childContainer, null, handler);
		childContainer.addView(bif.getView());
		// 构造时即回调默认选中的日期
		CalendarController calendarController = new CalendarController(getActivity(), new CalendarController.Callback() {
			@Override
			public void onDaySelected(int year, int month, int day) {
				// Clears whatever page is showing, such as a patient's details, so each day pick
				// returns to the booking list.
				childContainer.removeAllViews();
				childContainer.addView(bif.getView());
				ClinicInfoModel.getBookData(year, month, day, new OnResponseListener() {
					@Override
					public void onResponse(ResponseObject responseObject) {
						if (responseObject.isSuccess()) {
							bif.refreshData(responseObject.getArrayData(BookLog.class));
						} else {
							// On failure the list is emptied by passing null and the server's
							// message is shown as a toast.
							bif.refreshData(null);
							ToastUtil.shortToast(MyApplication.getInstance(), responseObject.getMessage());
						}
					}
				});
			}
		});
		((ViewGroup) calendarPanel).addView(calendarController.getView());
		rootView.findViewById(R.id.btn_jiuzhen).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 由Activity接收结果，见MainActivity.onActivityResult
				getActivity().startActivityForResult(new Intent(getActivity(), QRCodeForPatientActivity.class),
						MainActivity.REQUEST_CODE_JIUZHEN);
			}
		});
		return rootView;
	}

	/**
	 * 显示指定预约的病人信息
	 */
	public void showBookInfoById(Context context, long bookId) {
		final Dialog wait = DialogUtil.createWaitDialog(context);
		wait.show();
		ClinicInfoModel.getPatientInfo(bookId, new ClinicInfoModel.OnResponsePatientInfo() {
			@Override
			public void onResponse(ClinicInfoModel.PatientInfo patientInfo) {
				// Cancelled on every response, including a null one, so a failed lookup leaves the
				// current page in place.
				wait.cancel();
				if (patientInfo != null) {
					if (pif == null) {
						// Built on first use with the booking list view passed in, then refreshed
						// in place on later lookups.
						pif = new PatientInfoFragment(getActivity(), childContainer, bif.getView(), patientInfo, handler);
					} else {
						pif.refreshData(patientInfo);
					}
					childContainer.removeAllViews();
					childContainer.addView(pif.getView());
					// Shows the calendar again in case a child page hid it.
					calendarPanel.setVisibility(View.VISIBLE);
				}
			}
		});
	}
}
