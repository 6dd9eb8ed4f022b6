/*
 * Shows a read-only detail screen for one past treatment: onCreate pulls the selected treatment
 * and the current patient's user and booking records from the UserCache singleton, then initViews
 * copies their fields into the layout's TextViews. The cached treatment must be set before this
 * activity starts, as PatientInfoActivity does when a history row is tapped. getZzms and getZhms
 * flatten the symptom lists into space-separated text, and tapping the hide control records an
 * analytics event and closes the screen.
 */
package com.valvalio.tcm.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.valvalio.tcm.R;
import com.valvalio.tcm.cache.UserCache;
import com.valvalio.tcm.entity.meta.TcmBookLog;
import com.valvalio.tcm.entity.meta.TcmRegUser;
import com.valvalio.tcm.entity.meta.TcmRootSymptomLog;
import com.valvalio.tcm.entity.meta.TcmSymptomLog;
import com.valvalio.tcm.entity.vo.TreatmentInfo;
import com.valvalio.tcm.hffw.android.common.MyApplication;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;

public class PatientHisActivity extends Activity {

	private TcmRegUser userInfo;
	private TreatmentInfo treatmentInfo;
	private TcmBookLog bookInfo;

	private static SimpleDateFormat birthDateFormater = new SimpleDateFormat(
			"yyyy-MM-dd");
	private static SimpleDateFormat zlFormater = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		MyApplication.getInstance().onActivityCreate(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_patient_his_detail);
		// All three fields must be loaded before initViews, which dereferences them without null
		// checks; a missing patient record in the cache fails here on getUserInfo.
		treatmentInfo = UserCache.getInstance().getTreatmentInfo();
		userInfo = UserCache.getInstance().getPatientInfo().getUserInfo();
		bookInfo = UserCache.getInstance().getPatientInfo().getBookInfo();
		initViews();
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

	private void initViews() {
		fillTxt(R.id.txt_paitient_name, userInfo.getName());
		// Only the string "1" selects the first label; any other value, null included, shows the
		// second.
		fillTxt(R.id.txt_paitient_sex,
				"1".equals(userInfo.getSex()) ? "男" : "女");
		fillTxt(R.id.txt_paitient_age, userInfo.getAge() != null ? userInfo
				.getAge().toString() : "");
		fillTxt(R.id.txt_paitient_birthday, userInfo.getBirthday() != null ?

		birthDateFormater.format(userInfo.getBirthday())

		: "");
		fillTxt(R.id.txt_paitient_height, userInfo.getHeight() != null ? userInfo
				.getHeight().toString() : "");
		fillTxt(R.id.txt_paitient_weight, userInfo.getWeight() != null ? userInfo
				.getWeight().toString() : "");
		fillTxt(R.id.txt_paitient_number, userInfo.getMobile());
		fillTxt(R.id.txt_paitient_email, userInfo.getEmail());

		fillTxt(R.id.txt_doctor_name, treatmentInfo.getDoctorName());
		fillTxt(R.id.txt_hosptal_name, treatmentInfo.getHospitalName());
		// The treatment time includes hours and minutes, unlike the birthday, and a null date
		// shows as empty text.
		fillTxt(R.id.txt_paitient_zl_time,
				treatmentInfo.getTreatmentDate() != null ? zlFormater
						.format(treatmentInfo.getTreatmentDate())
						: "");
		fillTxt(R.id.txt_paitient_addr, treatmentInfo.getTreatmentSite());

		fillTxt(R.id.txt_patient_info_patient_desc,
				bookInfo.getDiseaseDescription());

		fillTxt(R.id.txt_patient_info_zz_desc, getZzms());
		fillTxt(R.id.txt_paitient_info_zh_desc, getZhms());

		fillTxt(R.id.txt_paitient_info_zd_result, treatmentInfo.getDiagnosis());

		findViewById(R.id.txt_hide_detail).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						MobclickAgent.onEvent(MyApplication.getInstance(),
								"event57");
						finish();
					}
				});

	}

	/**
	 * Appends each symptom name followed by one space, so symptoms A and B give "A B " with a
	 * trailing space; a null list yields an empty string.
	 */
	private String getZzms() {
		StringBuilder sb = new StringBuilder();
		if (treatmentInfo.getSymptomInfos() != null) {
			for (TcmSymptomLog tsl : treatmentInfo.getSymptomInfos()) {
				sb.append(tsl.getSymptomName());
				sb.append(" ");
			}
		}

		return sb.toString();
	}

	/**
	 * Joins the root-symptom records the same way getZzms joins symptoms.
	 */
	private String getZhms() {
		StringBuilder sb = new StringBuilder();
		if (treatmentInfo.getRootSymptomInfos() != null) {
			for (TcmRootSymptomLog tsl : treatmentInfo.getRootSymptomInfos()) {
				sb.append(tsl.getRootSymptomName());
				sb.append(" ");
			}
		}

		return sb.toString();
	}

	/**
	 * Skips ids that the layout lacks instead of throwing, so this fill code works with layouts
	 * that omit some fields.
	 */
	private void fillTxt(int viewId, String value) {
		TextView tv = (TextView) findViewById(viewId);
		if (tv != null) {
			tv.setText(value);
		}
	}
}
