/*
 * Shows the current patient's profile, booking and treatment history, all read from the UserCache
 * patient record in onCreate and written out by fillData. History rows go into a LinearLayout
 * whose first two children and last child are fixed; rows fill the slots from index 2, and the
 * last child acts as a show-all control. Only the first two history entries appear at first, and
 * the show-all control appends the rest. Tapping a row fetches that treatment's detail through
 * ClinicInfoModel, stores it in UserCache and opens PatientHisActivity, which reads it back.
 */
package com.valvalio.tcm.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valvalio.tcm.R;
import com.valvalio.tcm.cache.UserCache;
import com.valvalio.tcm.entity.meta.TcmBookLog;
import com.valvalio.tcm.entity.meta.TcmRegUser;
import com.valvalio.tcm.entity.meta.TcmTreatmentLog;
import com.valvalio.tcm.entity.vo.TreatmentInfo;
import com.valvalio.tcm.hffw.android.common.MyApplication;
import com.valvalio.tcm.hffw.android.common.network.OnResponseListener;
import com.valvalio.tcm.hffw.android.common.network.ResponseObject;
import com.valvalio.tcm.hffw.android.utils.DialogUtil;
import com.valvalio.tcm.model.ClinicInfoModel;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.LinkedList;
import java.util.List;

public class PatientInfoActivity extends Activity {

	private ClinicInfoModel.PatientInfo patientInfo;

	private static SimpleDateFormat birthDateFormater = new SimpleDateFormat(
			"yyyy-MM-dd");

	private static SimpleDateFormat bookTimeFormater = new SimpleDateFormat(
			"HH:mm");

	private LinearLayout hisLayout;

	/**
	 * Keeps the three row TextViews in the row's tag, so a reused row skips repeated view lookups.
	 */
	private class HisItemViewHolder {
		final TextView name;
		final TextView time;
		final TextView result;

		HisItemViewHolder(View v) {

			name = (TextView) v.findViewById(R.id.txt_patient_info_his_name);
			time = (TextView) v.findViewById(R.id.txt_patient_info_his_time);
			result = (TextView) v
					.findViewById(R.id.txt_patient_info_his_result);

		}
	}

	/**
	 * Entry i goes to child i+2, after the two fixed leading children and the two rows already
	 * shown. With five entries, entries 2 to 4 land at children 4 to 6, the show-all child moves
	 * to the end and is then hidden, so it cannot be tapped again to add duplicates.
	 */
	private View.OnClickListener showAllHisListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			List<TcmTreatmentLog> hisInfo = patientInfo.getHisInfo();
			for (int i = 2; i < hisInfo.size(); i++) {
				hisLayout.addView(createHisItem(null, i), i + 2);
			}

			hisLayout.getChildAt(hisLayout.getChildCount() - 1).setVisibility(
					View.GONE);

			MobclickAgent.onEvent(MyApplication.getInstance(), "event61");
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		MyApplication.getInstance().onActivityCreate(this);
		super.onCreate(savedInstanceState);
		// Must be read before fillData, because every fill step and the history handlers use this
		// record.
		patientInfo = UserCache.getInstance().getPatientInfo();
		setContentView(R.layout.fragment_patient_info);

		findViewById(R.id.txt_hide_detail).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						MobclickAgent.onEvent(MyApplication.getInstance(),
								"event59");
						finish();
					}
				});
		fillData();
	}

	@Override
	protected void onDestroy() {
		MyApplication.getInstance().onActivityDestroy(this);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		MyApplication.getInstance().onActivityResume(this);
		super.onResume();

	}

	@Override
	protected void onPause() {
		MyApplication.getInstance().onActivityPause(this);
		super.onPause();
	}

	/**
	 * Unlike the detail screen's version, this requires each id to exist in the layout, since the
	 * lookup result is used without a null check.
	 */
	private void fillTxt(int viewId, String value) {
		TextView tv = (TextView) findViewById(viewId);
		tv.setText(value);
	}

	private void fillData() {

		TcmRegUser userInfo = patientInfo.getUserInfo();

		TcmBookLog bookInfo = patientInfo.getBookInfo();

		fillTxt(R.id.txt_paitient_name, userInfo.getName());
		fillTxt(R.id.txt_paitient_sex,
				"1".equals(userInfo.getSex()) ? "男" : "女");
		fillTxt(R.id.txt_paitient_age, userInfo.getAge() != null ? userInfo
				.getAge().toString() : "");
		fillTxt(R.id.txt_paitient_height, userInfo.getHeight() != null ? userInfo
				.getHeight().toString() : "");
		fillTxt(R.id.txt_paitient_weight, userInfo.getWeight() != null ? userInfo
				.getWeight().toString() : "");
		fillTxt(R.id.txt_paitient_birthday, userInfo.getBirthday() != null ?

		birthDateFormater.format(userInfo.getBirthday())

		: "");
		fillTxt(R.id.txt_paitient_both, userInfo.getBirthplace());
		fillTxt(R.id.txt_paitient_number, userInfo.getMobile());
		fillTxt(R.id.txt_paitient_email, userInfo.getEmail());

		fillTxt(R.id.txt_paitient_info_book_time,
				bookInfo.getBookDate() != null ? bookTimeFormater
						.format(bookInfo.getBookDate()) : "");
		fillTxt(R.id.txt_paitient_info_book_num,
				bookInfo.getReservationNo() != null ? bookInfo
						.getReservationNo().toString() : "");

		fillTxt(R.id.txt_paitient_info_book_patient_desc,
				bookInfo.getDiseaseDescription());

		hisLayout = (LinearLayout) findViewById(R.id.linear_patient_info_his);
		// Detach previously added history items so they can be reused
		List<View> convertViews = new LinkedList<View>();
		// Removing index 2 repeatedly while more than three children remain strips every history
		// row and keeps the first two children and the trailing show-all child.
		while (hisLayout.getChildCount() > 3) {
			View dv = hisLayout.getChildAt(2);
			convertViews.add(dv);
			hisLayout.removeView(dv);
		}
		List<TcmTreatmentLog> hisInfo = patientInfo.getHisInfo();

		// Adds rows only for entries that exist, at most two here, and takes recycled views first.
		if (hisInfo != null) {
			if (hisInfo.size() > 0) {
				hisLayout.addView(
						createHisItem(
								convertViews.size() > 0 ? convertViews
										.remove(0) : null, 0), 2);
			}
			if (hisInfo.size() > 1) {
				hisLayout.addView(
						createHisItem(
								convertViews.size() > 0 ? convertViews
										.remove(0) : null, 1), 3);
			}
			// With zero to two entries everything is already shown, so the show-all child is
			// hidden; from three entries up it is made visible and wired to append the rest.
			if (hisInfo.size() < 3) {
				hisLayout.getChildAt(hisLayout.getChildCount() - 1)
						.setVisibility(View.GONE);
			} else {
				hisLayout.getChildAt(hisLayout.getChildCount() - 1)
						.setVisibility(View.VISIBLE);
				hisLayout.getChildAt(hisLayout.getChildCount() - 1)
						.setOnClickListener(showAllHisListener);
			}
		} else {
			hisLayout.getChildAt(hisLayout.getChildCount() - 1).setVisibility(
					View.GONE);
		}
	}

	private View createHisItem(View v, int position) {
		if (v == null) {
			v = View.inflate(this, R.layout.patient_his_item, null);
			v.setTag(new HisItemViewHolder(v));

		}
		List<TcmTreatmentLog> hisInfo = patientInfo.getHisInfo();

		// position must be within the history list, and the entry's treatment number must be
		// non-null because toString is called on it.
		final TcmTreatmentLog his = hisInfo.get(position);

		HisItemViewHolder holder = (HisItemViewHolder) v.getTag();
		holder.name.setText(his.getDoctorName());
		holder.time.setText(his.getTreatmentNo().toString());
		holder.result.setText(his.getDiagnosis());

		v.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				final Dialog wait = DialogUtil
						.createWaitDialog(PatientInfoActivity.this);
				wait.show();

				// On success the detail is stored in UserCache before PatientHisActivity starts,
				// because that activity reads it in onCreate; on failure the server message is
				// toasted and the wait dialog is hidden so the screen can be used again.
				ClinicInfoModel.getTreatmentHisDetail(his.getTreatmentNo()
						.toString(), new OnResponseListener() {

					@Override
					public void onResponse(
							@SuppressWarnings("rawtypes") final ResponseObject responseObject) {
						if (responseObject.isSuccess()) {
							// A no-argument Handler binds to the looper of the thread running this
							// callback, so the cache update, dialog hide and navigation run as a
							// later message on that looper.
							new Handler().post(new Runnable() {

								@Override
								public void run() {
									TreatmentInfo tinfo = responseObject
											.getData(TreatmentInfo.class);
									UserCache.getInstance().setTreatmentInfo(
											tinfo);
									Intent intent = new Intent(
											PatientInfoActivity.this,
											PatientHisActivity.class);
									wait.hide();
									startActivity(intent);

								}
							});
						} else {
							Toast.makeText(getApplicationContext(),
									responseObject.getMessage(),
									Toast.LENGTH_LONG).show();
							wait.hide();
						}

					}

				});

				// Recorded on every row tap, whether or not the request later succeeds.
				MobclickAgent.onEvent(MyApplication.getInstance(), "event58");

			}
		});
		return v;
	}
}
