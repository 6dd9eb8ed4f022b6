/*
 * Shows one patient's visit history as a horizontal timeline of visit nodes, with the details of
 * one chosen visit and a first page of illness records. onCreateView reads the "patient" argument,
 * binds the views and calls initData, which sends two requests: one for the visit route and one
 * for up to 10 illness records. A non-empty route builds the timeline and loads the details of its
 * last visit. Clicking a node recolours every ring through the shared middleRings list and reloads
 * the details for that visit. A button that opens IllnessRecordActivity appears only when a full
 * page of 10 records comes back.
 */
package com.valvalio.tcm.activity.patientmgr;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valvalio.tcm.R;
import com.valvalio.tcm.adapter.patientcontrol.IllnessRecordAdapter;
import com.valvalio.tcm.entity.meta.TcmDocPatientInterest;
import com.valvalio.tcm.entity.meta.TcmMedicalRecord;
import com.valvalio.tcm.entity.meta.TcmMedicinalList;
import com.valvalio.tcm.entity.meta.TcmSymptomLog;
import com.valvalio.tcm.entity.vo.TreatmentInfo;
import com.valvalio.tcm.entity.vo.TreatmentRouteItem;
import com.valvalio.tcm.hffw.android.common.MyApplication;
import com.valvalio.tcm.hffw.android.common.network.OnResponseListener;
import com.valvalio.tcm.hffw.android.common.network.ResponseObject;
import com.valvalio.tcm.hffw.android.utils.ListViewHeightUtil;
import com.valvalio.tcm.hffw.android.utils.ToastUtil;
import com.valvalio.tcm.hffw.android.utils.UnitUtil;
import com.valvalio.tcm.model.PatientMgrModel;

import java.util.ArrayList;
import java.util.List;

/***
 * @Description: 患者详情
 */
public class PatientDetailFragment extends Fragment {
	/**
	 * Set from getActivity in onCreateView and used afterwards to inflate route nodes and show
	 * toasts.
	 */
	private Context context;
	private View contentView;
	private HorizontalScrollView treatmentRoutes;// 就诊路线
	private TcmDocPatientInterest patient; // 患者信息
	// 选中状态的圆圈（绿变红）
	private List<View> middleRings = new ArrayList<View>();
	/**
	 * Shown at the start of initData and hidden when the route list is empty, when the route
	 * request fails, or when a visit-detail response arrives.
	 */
	private FrameLayout loadingFrame; // 加载进度控制
	private TextView tvSymptoms; // 症状
	private TextView tvDocInfo; // 医生信息
	private TextView tvPiatientDec;// 病情描述
	private TextView tvPrescriptionCount;// 剂数
	private TextView tvPrescription;// 方剂与用药
	private TextView tvUsage;// 用法
	private TextView tvAppointmentTime;// 预约时间
	private ListView illnessRecordListView;// 患者病历记录
	private View moreIllnessRecord;// 查看更多病历记录

	/**
	 * The fragment needs arguments that hold a Serializable "patient"; without them,
	 * getArguments() or the patient lookup fails before any view is built.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context = getActivity();
		contentView = inflater.inflate(R.layout.fragment_patient_manager_detail,
				null);
		patient = (TcmDocPatientInterest) getArguments().getSerializable(
				"patient");
		tvSymptoms = (TextView) contentView.findViewById(R.id.symptoms);
		tvDocInfo = (TextView) contentView.findViewById(R.id.docInfo);
		tvPiatientDec = (TextView) contentView.findViewById(R.id.piatientDec);
		tvPrescription = (TextView) contentView.findViewById(R.id.prescription);
		tvPrescriptionCount = (TextView) contentView
				.findViewById(R.id.prescriptionCount);
		tvUsage = (TextView) contentView.findViewById(R.id.usage);
		tvAppointmentTime = (TextView) contentView
				.findViewById(R.id.appointmentTime);
		treatmentRoutes = (HorizontalScrollView) contentView
				.findViewById(R.id.treatmentRoutes);
		illnessRecordListView = (ListView) (contentView
				.findViewById(R.id.illness_record_list));
		loadingFrame = (FrameLayout) contentView
				.findViewById(R.id.loading_mask);
		moreIllnessRecord = contentView.findViewById(R.id.more_illness_record);
		// Runs after every view and the patient are assigned, because initData and its callbacks
		// read patient, loadingFrame and the text views.
		initData();
		// Starts hidden; only the illness-record callback makes it visible, and only when a full
		// page of records is returned.
		moreIllnessRecord.setVisibility(View.GONE);
		moreIllnessRecord.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent moreIllnessRecordIntent = new Intent(getActivity(),
						IllnessRecordActivity.class);
				// The same patient object is passed on under the key "patient" so that the record
				// list screen can query the same user.
				moreIllnessRecordIntent.putExtra("patient", patient);
				startActivity(moreIllnessRecordIntent);
			}
		});

		return contentView;
	}

	/***
	 * @Description:初始化数据
	 */
	private void initData() {
		// isShown is false when this view or any ancestor is hidden, so the mask is forced visible
		// while loading.
		if (!loadingFrame.isShown()) {
			loadingFrame.setVisibility(View.VISIBLE);
		}
		// The route is requested by user id and patient name; on success the mask stays up until
		// the detail request for the chosen visit answers.
		PatientMgrModel.getTreatmentRoute(patient.getUserId(),
				patient.getPatientName(), new OnResponseListener() {

					@Override
					public void onResponse(ResponseObject responseObject) {
						if (responseObject.isSuccess()) {
							List<TreatmentRouteItem> routes = responseObject
									.getArrayData(TreatmentRouteItem.class);
							// The last route item is treated as the visit to show first: with
							// three items, index 2 is loaded, and getTreatmentView colours that
							// same last node red.
							if (routes.size() > 0) {
								treatmentRoutes.setVisibility(View.VISIBLE);
								initTreatmentRouteView(routes, treatmentRoutes);
								initTreatmentHistoryinfo(routes.get(routes
										.size() - 1));
							} else {
								treatmentRoutes.setVisibility(View.GONE);
								loadingFrame.setVisibility(View.GONE);
							}
						} else {
							// A failed route request only toasts when the server sent a message,
							// but it always clears the mask.
							if (responseObject.getMessage() != null) {
								Toast.makeText(context,
										responseObject.getMessage(),
										Toast.LENGTH_SHORT).show();
							}
							if (loadingFrame.isShown()) {
								loadingFrame.setVisibility(View.GONE);
							}

						}
					}
				});
		// Requests page 1 with a page size of 10, so at most the first 10 records are listed here.
		PatientMgrModel.getIllnessRecords(patient.getUserId(),
				patient.getPatientName(), 1, 10, new OnResponseListener() {
					@Override
					public void onResponse(ResponseObject responseObject) {
						if (responseObject.isSuccess()) {
							List<TcmMedicalRecord> records = responseObject
									.getArrayData(TcmMedicalRecord.class);
							if (records != null) {
								IllnessRecordAdapter illnessRecordAdapter = new IllnessRecordAdapter(
										getActivity(), records);
								illnessRecordListView
										.setAdapter(illnessRecordAdapter);
								// Called after setAdapter so the helper measures the new items.
								ListViewHeightUtil
										.setListViewHeightBasedOnChildren(
												illnessRecordListView, 1, 0);
								// Exactly 10 records means the page was full and more may exist,
								// so the "more" link is shown; 9 or fewer leaves it hidden.
								if (records.size() >= 10) {
									moreIllnessRecord
											.setVisibility(View.VISIBLE);
								}
							}
						} else {
							// Errors are toasted through the application context, so the message
							// does not depend on this fragment's activity.
							ToastUtil
									.shortToast(MyApplication.getInstance(),
											responseObject.getMessage());
						}
					}
				});
	}

	/**
	 * @Description: 查询单次就诊记录的详情
	 * @param treatmentRouteItem
	 */
	private void initTreatmentHistoryinfo(TreatmentRouteItem treatmentRouteItem) {
		// Both the first load and each node click end here, and each response overwrites the six
		// detail text views.
		PatientMgrModel.getTreatmentHisDetail(
				treatmentRouteItem.getTreatmentId(), new OnResponseListener() {
					@Override
					public void onResponse(ResponseObject responseObject) {
						// The mask is cleared before the success check, so a failed detail request
						// still ends the loading state.
						if (loadingFrame.isShown()) {
							loadingFrame.setVisibility(View.GONE);
						}
						if (responseObject.isSuccess()) {
							TreatmentInfo tinfo = responseObject
									.getData(TreatmentInfo.class);
							// Symptom names are joined with commas and the trailing comma is
							// removed: ["A","B"] gives "A,B," and then "A,B"; an empty list gives
							// "无".
							StringBuffer symptomsSb = new StringBuffer();
							if (tinfo.getSymptomInfos().size() > 0) {
								for (TcmSymptomLog symptom : tinfo
										.getSymptomInfos()) {
									symptomsSb.append(
											symptom.getSymptomName()).append(
											",");
								}
								symptomsSb.deleteCharAt(symptomsSb.length() - 1);
							} else {
								symptomsSb.append("无");
							}
							// Built the same way as the symptom text, from prescription names,
							// with "无" when the list is empty.
							StringBuffer medicalInfosStr = new StringBuffer();
							if (tinfo.getMedicinalInfos().size() > 0) {
								for (TcmMedicinalList medicalInfo : tinfo
										.getMedicinalInfos()) {
									medicalInfosStr.append(
											medicalInfo.getPrescriptionName())
											.append(",");
								}
								medicalInfosStr.deleteCharAt(medicalInfosStr
										.length() - 1);
							} else {

								medicalInfosStr.append("无");
							}

							// Each field is written as an orange label and a grey value using Html
							// font tags.
							tvSymptoms.setText(Html
									.fromHtml("<font color='#f29963'>症状："
											+ "</font>"
											+ "<font color='#666666'>"
											+ symptomsSb.toString() + "</font>"));

							// Doctor, hospital and visit date are separated by tabs, and the date
							// is formatted as yyyy-MM-dd.
							tvDocInfo.setText(tinfo.getDoctorName()
									+ "\t"
									+ tinfo.getHospitalName()
									+ "\t"
									+ DateFormat.format("yyyy-MM-dd",
											tinfo.getTreatmentDate()));
							// A null complaint description is shown as "无".
							tvPiatientDec
									.setText(Html
											.fromHtml("<font color='#f29963'>主诉："
													+ "</font>"
													+ "<font color='#666666'>"
													+ (tinfo.getDiseaseDescription() == null ? "无"
															: tinfo.getDiseaseDescription())
													+ "<font>"));

							tvPrescriptionCount
									.setText(Html
											.fromHtml("<font color='#f29963'>剂数："
													+ "</font>"
													+ "<font color='#666666'>"
													+ tinfo.getPrescriptionCount()
													+ "</font>"));

							tvPrescription.setText(Html
									.fromHtml("<font color='#f29963'>方剂用药："
											+ "</font>"
											+ "<font color='#666666'>"
											+ medicalInfosStr.toString()
											+ "</font>"));

							// A null boil type is shown as "无".
							tvUsage.setText(Html
									.fromHtml("<font color='#f29963'>用法："
											+ "</font>"
											+ "<font color='#666666'>"
											+ (tinfo.getBoilType() == null ? "无"
													: tinfo.getBoilType())
											+ "</font>"));

						}
					}
				});
	}

	/**
	 * @Description:初始化就诊路线
	 * @param routes
	 * @param treatmentRoutes
	 */
	private void initTreatmentRouteView(List<TreatmentRouteItem> routes,
			HorizontalScrollView treatmentRoutes) {
		// One horizontal row holds all nodes, because a HorizontalScrollView takes only a single
		// direct child.
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				UnitUtil.dip2px(200), UnitUtil.dip2px(110));
		layout.setLayoutParams(params);
		// Each node gets its index and the total count so it can tell whether it is first or last
		// and which side its label goes on.
		for (int i = 0; i < routes.size(); i++) {
			layout.addView(getTreatmentView(routes.get(i), i, routes.size()));
		}
		treatmentRoutes.addView(layout);
	}

	/**
	 * @Description:生成就诊路线View
	 * @param route
	 * @param position
	 * @param totalCount
	 *            View数量（判断开头或者结尾）
	 * @return 就诊路线节点View
	 */
	private RelativeLayout getTreatmentView(TreatmentRouteItem route,
			int position, int totalCount) {
		// Inflated with no parent, so the node's size comes only from the LayoutParams set below.
		RelativeLayout convertView = (RelativeLayout) LayoutInflater.from(
				context).inflate(R.layout.item_treatment_route, null);
		View leftDash = convertView.findViewById(R.id.leftDash);
		View rightDash = convertView.findViewById(R.id.rightDash);
		View topInfo = convertView.findViewById(R.id.topInfo);
		View bottomInfo = convertView.findViewById(R.id.bottomInfo);
		View middleRing = convertView.findViewById(R.id.middleRing);
		TextView topHospital = (TextView) convertView
				.findViewById(R.id.topHospital);
		TextView topTime = (TextView) convertView.findViewById(R.id.topTime);
		TextView bottomHospital = (TextView) convertView
				.findViewById(R.id.bottomHospital);
		TextView bottomTime = (TextView) convertView
				.findViewById(R.id.bottomTime);

		// 画左右虚线
		if (position == 0 && position == totalCount - 1) {
			leftDash.setVisibility(View.GONE);
			rightDash.setVisibility(View.GONE);
			middleRing.setBackgroundResource(R.drawable.bg_red_ring);
		} else if (position == totalCount - 1 && position != 0) {
			rightDash.setVisibility(View.GONE);
			leftDash.setVisibility(View.VISIBLE);
			middleRing.setBackgroundResource(R.drawable.bg_red_ring);
		} else if (position != totalCount - 1 && position == 0) {
			rightDash.setVisibility(View.VISIBLE);
			leftDash.setVisibility(View.GONE);
			middleRing.setBackgroundResource(R.drawable.bg_green_ring);
		} else {
			leftDash.setVisibility(View.VISIBLE);
			rightDash.setVisibility(View.VISIBLE);
			middleRing.setBackgroundResource(R.drawable.bg_green_ring);
		}

		// Labels alternate sides: even positions (0, 2, …) show hospital and date below the ring,
		// and odd positions show them above.
		if (position % 2 == 0) {
			topInfo.setVisibility(View.GONE);
			bottomInfo.setVisibility(View.VISIBLE);
			bottomHospital.setText(route.getHospitalName());
			bottomTime.setText(DateFormat.format("yyyy-MM-dd",
					route.getTreatmentDate()));
		} else {
			topInfo.setVisibility(View.VISIBLE);
			bottomInfo.setVisibility(View.GONE);
			topHospital.setText(route.getHospitalName());
			topTime.setText(DateFormat.format("yyyy-MM-dd",
					route.getTreatmentDate()));
		}

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				UnitUtil.dip2px(200), UnitUtil.dip2px(110));
		convertView.setLayoutParams(params);
		// Turns off hardware acceleration for drawing this node.
		convertView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		// Nodes are built in order 0..n-1 into an empty list, so a ring's index in middleRings
		// equals its node's position, which the click handler relies on.
		middleRings.add(middleRing);
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The clicked node's ring turns red and every other ring turns green, then that
				// visit's details load; the loading mask is not shown again for this reload.
				for (int i = 0; i != middleRings.size(); i++) {
					if (i != position) {
						middleRings.get(i)
								.setBackgroundResource(R.drawable.bg_green_ring);
					} else {
						middleRings.get(i).setBackgroundResource(
								R.drawable.bg_red_ring);
					}
				}
				initTreatmentHistoryinfo(route);
			}
		});

		return convertView;
	}
}
