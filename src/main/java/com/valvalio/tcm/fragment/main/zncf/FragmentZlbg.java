/*
 * Shows a prescription report for the current patient and submits it. The report combines the
 * selections held in the UserCache singleton (symptoms, syndromes, treatment methods and chosen
 * herbs) with the patient, booking and treatment details passed to the constructor. On confirm,
 * the form fields are copied into the cache's Zlbg object and ClinicInfoModel.submitZlbg is
 * called. If a prescription already existed, the activity finishes; otherwise a dialog offers to
 * save the prescription under a name through ClinicInfoModel.saveYf. The isSaving flag is shared
 * by these callbacks so that a second submit is blocked while a request or the dialog is open.
 */
package com.valvalio.tcm.fragment.main.zncf;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.valvalio.tcm.R;
import com.valvalio.tcm.cache.Symptom;
import com.valvalio.tcm.cache.SymptomZh;
import com.valvalio.tcm.cache.TreatMethod;
import com.valvalio.tcm.cache.UserCache;
import com.valvalio.tcm.cache.Yaopin;
import com.valvalio.tcm.entity.meta.TcmRegUser;
import com.valvalio.tcm.entity.vo.BookLog;
import com.valvalio.tcm.entity.vo.TreatmentInfo;
import com.valvalio.tcm.fragment.child.SelectedYwController;
import com.valvalio.tcm.hffw.android.common.MyApplication;
import com.valvalio.tcm.hffw.android.common.network.OnResponseListener;
import com.valvalio.tcm.hffw.android.common.network.ResponseObject;
import com.valvalio.tcm.hffw.android.utils.DialogUtil;
import com.valvalio.tcm.model.ClinicInfoModel;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 诊疗报告 保存处方
 */
@SuppressLint("ValidFragment")
public class FragmentZlbg extends Fragment {
	private View contentView;
	private TextView selectedZZ;
	private TextView selectedZh;
	private TextView selectedZfzz;
	private SelectedYwController syController;

	private Context mContext;
	private ClinicInfoModel.PatientInfo patientInfo;// 当前患者
	private BookLog bookInfo;
	private TreatmentInfo treatmentInfo;

	/**
	 * Shared by every instance of this fragment and formats dates as year-month-day for the
	 * treatment time field.
	 */
	private static SimpleDateFormat zlFormater = new SimpleDateFormat(
			"yyyy-MM-dd");

	private EditText jyffView;
	private EditText fyffView;
	private EditText fyjjView;
	private EditText cfjsView;
	private TextView hzzsView;
	private EditText zdjlView;
	private TextView patientNameView;
	private RadioGroup eatTimeRadioGroup;
	private RadioGroup eatCountRadioGroup;

	/**
	 * Set on a confirm tap and cleared when the submit response arrives. It is set again while the
	 * save dialog is open, and the dialog's dismiss listener clears it.
	 */
	private boolean isSaving;

	/**
	 * Values come through this constructor rather than arguments, hence the ValidFragment
	 * suppression; patient, booking and treatment are null-checked before use in fillInfo and
	 * goToBookInfo.
	 */
	public FragmentZlbg(Context context, ClinicInfoModel.PatientInfo info, BookLog log,
			TreatmentInfo tc) {
		mContext = context;
		this.patientInfo = info;
		this.bookInfo = log;
		this.treatmentInfo = tc;
		isSaving = false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_smart_pres_zlbg,
				container, false);

		// 已选症状
		selectedZZ = (TextView) view.findViewById(R.id.txt_patient_info_zz_desc);
		refreshSelZZ();

		// 已选证候
		selectedZh = (TextView) view.findViewById(R.id.txt_paitient_info_zh_desc);
		refreshSelZh();

		// 已选证法证治
		selectedZfzz = (TextView) view.findViewById(R.id.txt_paitient_info_zfzz);
		refreshSelZfzz();

		// 诊疗信息
		fillInfo(view);

		// 已选药品
		GridView grid = (GridView) view.findViewById(R.id.txt_patient_info_fy);
		// The herb grid is driven by the controller; a deletion removes the herb from the cache's
		// selection before the controller recomputes the grid height.
		syController = new SelectedYwController(grid, mContext,
				new SelectedYwController.Callback() {

					@Override
					public void onDelYaoPin(Yaopin yp) {
						deleteYaopin(yp);
						syController.resetHeight();
					}

					@Override
					public void onAddYaoPin(Yaopin yp) {
						syController.resetHeight();
					}
				});
		// The height is computed once for the initial selection, and edit mode lets the user
		// remove herbs from the grid.
		syController.resetHeight();
		syController.setEdit(true);

		jyffView = (EditText) view.findViewById(R.id.txt_paitient_info_jyff);
		fyffView = (EditText) view.findViewById(R.id.txt_paitient_info_fyff);
		cfjsView = (EditText) view.findViewById(R.id.txt_paitient_info_cfjs);
		fyjjView = (EditText) view.findViewById(R.id.txt_paitient_info_fyjj);
		hzzsView = (TextView) view
				.findViewById(R.id.txt_patient_info_patient_desc);
		zdjlView = (EditText) view.findViewById(R.id.txt_paitient_info_zd_result);
		eatTimeRadioGroup = (RadioGroup) view
				.findViewById(R.id.eat_time_radiogroup);
		eatCountRadioGroup = (RadioGroup) view
				.findViewById(R.id.eat_count_radiogroup);
		// Both groups share one listener, so a change in either rebuilds the taking-method text
		// from both groups.
		eatTimeRadioGroup
				.setOnCheckedChangeListener(onFyffCheckedChangeListener);
		eatCountRadioGroup
				.setOnCheckedChangeListener(onFyffCheckedChangeListener);

		view.findViewById(R.id.btn_confirm).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// With no herbs selected, only a toast is shown and nothing is submitted.
						if (UserCache.getInstance().getSelYaopin().isEmpty()) {
							Toast.makeText(MyApplication.getInstance(),
									"您还没有选择药味", Toast.LENGTH_SHORT).show();
						} else {
							// The flag keeps repeated taps from starting a second submit, but the
							// analytics event still fires on every tap once herbs are selected.
							if (!isSaving) {
								isSaving = true;
								goNext();
							}
							MobclickAgent.onEvent(MyApplication.getInstance(),
									"event204");
						}
					}
				});

		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	private void goNext() {
		// Reuses the cache's existing report object or creates one, then overwrites its fields
		// with the current form text.
		UserCache.Zlbg zlbg = UserCache.getInstance().getZlbg();
		if (zlbg == null) {
			zlbg = new UserCache.Zlbg();
		}
		zlbg.setBoilType(jyffView.getText().toString());
		zlbg.setFoodAvoid(fyjjView.getText().toString());
		// An empty count field defaults to 1; text such as "3" is parsed with Integer.valueOf to
		// 3.
		zlbg.setPrescriptionCount((cfjsView.getText().length() > 0 ? Integer
				.valueOf(cfjsView.getText().toString()) : 1));
		zlbg.setTakingMethod(fyffView.getText().toString());
		zlbg.setDiagnosis(zdjlView.getText().toString());
		UserCache.getInstance().setZlbg(zlbg);

		ClinicInfoModel.submitZlbg(patientInfo,
				new OnResponseListener() {

					@Override
					public void onResponse(ResponseObject responseObject) {
						// The flag is cleared first so that a failed or empty response lets the
						// user tap confirm again.
						isSaving = false;
						if (responseObject.isSuccess()) {
							Bcts ts = responseObject.getData(Bcts.class);
							// Null data ends the callback with nothing shown.
							if (ts != null) {
								if (ts.existPrescription) {
									goToBookInfo("修改处方成功！");
								} else {
									// Confirm stays blocked while the save dialog is open; the
									// dialog's dismiss listener clears the flag again.
									isSaving = true;
									showTxbc(ts.treatmentId);
								}
							}
						} else {
							// The server's message is preferred; the fixed text is used only when
							// the message is null.
							if (responseObject.getMessage() != null) {
								Toast.makeText(mContext,
										responseObject.getMessage(),
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(mContext, "保存处方失败",
										Toast.LENGTH_SHORT).show();
							}
						}
					}
				});
	}

	// 弹出提示保存窗口
	private void showTxbc(final String yfid) {
		// The dialog offers to save the submitted prescription under a name, with a checkbox for
		// whether it is open; yfid is the treatment id from the submit response.
		View v = View.inflate(mContext, R.layout.save_yf_dialog, null);

		final CheckBox isOpen = (CheckBox) v.findViewById(R.id.check_is_open);
		final EditText yfNameView = (EditText) v
				.findViewById(R.id.txt_save_yf_name);
		final Dialog dialog = DialogUtil.createPopupDialog(mContext, v);

		v.findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String yfname = yfNameView.getText().toString();
				// An empty name shows a toast and leaves the dialog open.
				if (yfname.length() > 0) {
					// The wait dialog is shown after the request is started and is dismissed in
					// the callback whatever the outcome.
					final Dialog wait = DialogUtil.createWaitDialog(mContext);
					ClinicInfoModel.saveYf(yfid, yfname,
							isOpen.isChecked(),
							new OnResponseListener() {

								@Override
								public void onResponse(
										ResponseObject responseObject) {
									wait.dismiss();
									// Dismissing the main dialog also clears isSaving through its
									// dismiss listener; on failure the dialog stays open so the
									// user can retry.
									if (responseObject.isSuccess()) {
										dialog.dismiss();
										goToBookInfo("保存成功");
									} else {
										Toast.makeText(
												mContext,
												"保存失败，原因："
														+ responseObject
																.getMessage(),
												Toast.LENGTH_SHORT).show();
									}
								}
							});
					wait.show();
				} else {
					Toast.makeText(mContext, "请输入名称保存", Toast.LENGTH_SHORT)
							.show();
				}

				// Fires on every save tap, including taps with an empty name.
				MobclickAgent.onEvent(MyApplication.getInstance(), "event205");
			}
		});
		// Declining to save still finishes the activity, through the same path as a successful
		// save.
		v.findViewById(R.id.btn_not_save).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();

						goToBookInfo("您已取消保存！");

						MobclickAgent.onEvent(MyApplication.getInstance(),
								"event94");
					}
				});

		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				isSaving = false;
			}
		});
		// Back and outside taps cannot close the dialog, so it closes only through the two
		// buttons.
		dialog.setCancelable(false);
		dialog.show();
	}

	private void goToBookInfo(String message) {
		// The booking id goes back as the activity's result when the patient has one; the screen
		// that started it for a result then shows that booking. The activity is then finished.
		// 跳到预约信息
		Activity activity = getActivity();
		if (activity != null && patientInfo != null && patientInfo.getBookInfo() != null)
			activity.setResult(Activity.RESULT_OK, new Intent().putExtra("bookId",
					patientInfo.getBookInfo().getId().longValue()));

		Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();

		if (activity != null)
			activity.finish();
	}

	/**
	 * Rebuilds the taking-method text as the count choice followed by the time choice; for
	 * example, buttons labelled "A" and "B" give "AB". This replaces anything typed into the
	 * field.
	 */
	private RadioGroup.OnCheckedChangeListener onFyffCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			String fyff = "";
			// getCheckedRadioButtonId returns -1 when nothing is checked, so an unchecked group
			// adds nothing.
			if (eatCountRadioGroup.getCheckedRadioButtonId() > 0) {
				fyff += ((RadioButton) eatCountRadioGroup
						.findViewById(eatCountRadioGroup
								.getCheckedRadioButtonId())).getText()
						.toString();
			}
			if (eatTimeRadioGroup.getCheckedRadioButtonId() > 0) {
				fyff += ((RadioButton) eatTimeRadioGroup
						.findViewById(eatTimeRadioGroup
								.getCheckedRadioButtonId())).getText()
						.toString();
			}
			fyffView.setText(fyff);
		}
	};

	/**
	 * Joins the selected names with commas, so names a and b become "a,b"; an empty selection
	 * leaves the text empty.
	 */
	private void refreshSelZZ() {
		StringBuilder sb = new StringBuilder();

		List<Symptom> selYs = UserCache.getInstance().getSelSymptom();
		for (Symptom us : selYs) {
			if (sb.length() > 0) {
				sb.append(",");
			}
			sb.append(us.getName());
		}
		selectedZZ.setText(sb.toString());
	}

	private void refreshSelZh() {
		StringBuilder sb = new StringBuilder();
		// 已选证候
		List<SymptomZh> selZhs = UserCache.getInstance().getSelSymptomZh();
		for (SymptomZh symptom : selZhs) {
			if (sb.length() > 0) {
				sb.append(",");
			}
			sb.append(symptom.getName());
		}
		selectedZh.setText(sb.toString());
	}

	private void refreshSelZfzz() {
		StringBuilder sb = new StringBuilder();

		List<TreatMethod> tms = UserCache.getInstance().getSelTreatMethod();
		for (TreatMethod tm : tms) {
			if (sb.length() > 0) {
				sb.append(",");
			}
			sb.append(tm.getName());
		}
		selectedZfzz.setText(sb.toString());
	}

	/**
	 * Shape of the submit response data read through getData. existPrescription chooses between
	 * finishing at once and opening the save dialog, and treatmentId is passed to that dialog.
	 */
	public static class Bcts {
		private boolean existPrescription;
		private String treatmentId;

		public String getTreatmentId() {
			return treatmentId;
		}

		public void setTreatmentId(String treatmentId) {
			this.treatmentId = treatmentId;
		}

		public boolean isExistPrescription() {
			return existPrescription;
		}

		public void setExistPrescription(boolean existPrescription) {
			this.existPrescription = existPrescription;
		}

	}

	/**
	 * Ids that are absent from the inflated layout are skipped silently.
	 */
	private void fillTxt(View v, int viewId, String value) {
		TextView tv = (TextView) v.findViewById(viewId);
		if (tv != null) {
			tv.setText(value);
		}
	}

	/**
	 * The order matters here because later calls overwrite earlier ones. Doctor, hospital and date
	 * from treatmentInfo are always replaced by the logged-in user and today's date. The address
	 * is replaced by the booking's address when a booking exists.
	 */
	private void fillInfo(View v) {
		if (patientInfo != null) {
			TcmRegUser userInfo = patientInfo.getUserInfo();
			fillTxt(v, R.id.txt_paitient_name, userInfo.getName());
			// Only "1" gives the first label; any other value, null included, gives the second.
			fillTxt(v, R.id.txt_paitient_sex, "1".equals(userInfo.getSex()) ? "男"
					: "女");
			fillTxt(v, R.id.txt_paitient_age, userInfo.getAge() != null ? userInfo.getAge().toString() : "");
			fillTxt(v, R.id.txt_paitient_number, userInfo.getMobile());
			fillTxt(v, R.id.txt_paitient_email, userInfo.getEmail());
		}
		if (treatmentInfo != null) {
			fillTxt(v, R.id.txt_doctor_name, treatmentInfo.getDoctorName());
			fillTxt(v, R.id.txt_hosptal_name, treatmentInfo.getHospitalName());
			fillTxt(v, R.id.txt_paitient_zl_time, treatmentInfo.getTreatmentDate() != null ?
					zlFormater.format(treatmentInfo.getTreatmentDate()) : "");
			fillTxt(v, R.id.txt_paitient_addr, treatmentInfo.getTreatmentSite());
		}

		// These three calls run whether or not treatmentInfo was present, so the treatment values
		// never remain on screen.
		fillTxt(v, R.id.txt_doctor_name, UserCache.me.getName());
		fillTxt(v, R.id.txt_hosptal_name, UserCache.me.getHospitalName());
		fillTxt(v, R.id.txt_paitient_zl_time, zlFormater.format(new Date()));
		if (bookInfo != null) {
			fillTxt(v, R.id.txt_paitient_addr, bookInfo.getSiteAddress());
			fillTxt(v, R.id.txt_patient_info_patient_desc,
					bookInfo.getDiseaseDescription());
		}
	}

	/**
	 * A null herb is ignored.
	 */
	private void deleteYaopin(Yaopin yp) {
		if (yp != null) {
			UserCache.getInstance().deselectYaopin(yp);
		}
	}
}
