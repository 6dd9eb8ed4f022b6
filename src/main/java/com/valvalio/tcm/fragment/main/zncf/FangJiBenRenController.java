/*
 * Builds the tab for the user's own prescriptions, which are filtered by one symptom entry and one
 * treatment method. Two ClinicInfoModel requests load the choices. Only a successful reply
 * attaches a click handler that opens a DropSpinnerWindow, and that window is created on first
 * use. The enter button reads both windows' selections and asks getFangji for "self"
 * prescriptions. The results go into the inherited FangJiAdapter and its list, which are shown
 * with creation dates. The instance registers as a SelectedController callback, but all six
 * callbacks are empty.
 */
package com.valvalio.tcm.fragment.main.zncf;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valvalio.tcm.R;
import com.valvalio.tcm.entity.vo.Option;
import com.valvalio.tcm.entity.vo.PrescriptionInfo;
import com.valvalio.tcm.hffw.android.common.MyApplication;
import com.valvalio.tcm.hffw.android.common.network.OnResponseListener;
import com.valvalio.tcm.hffw.android.common.network.ResponseObject;
import com.valvalio.tcm.hffw.android.utils.DialogUtil;
import com.valvalio.tcm.model.ClinicInfoModel;
import com.valvalio.tcm.widget.DropSpinnerWindow;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.core.Arrays;

public class FangJiBenRenController extends FangJiController implements
		SelectedController.Callback {
	private final SelectedController selectedController;
	private final Context mContext;
	private final View contentView;
	/**
	 * Both windows stay null until their spinner is first clicked. The enter button treats null as
	 * nothing selected.
	 */
	private DropSpinnerWindow zhdsw;
	private DropSpinnerWindow zfdsw;

	/**
	 * Displays the filter that was last submitted.
	 */
	private TextView sxtj;

	public FangJiBenRenController(Context mContext,
			SelectedController selectedController) {
		super(mContext, selectedController);
		this.mContext = mContext;
		this.selectedController = selectedController;

		selectedController.addCallback(this);
		contentView = View.inflate(mContext, R.layout.tab_fj_benren, null);
		// true makes the adapter show each prescription's creation date.
		fjAdapter = new FangJiAdapter(mContext, true, selectedController);

		// initViews looks up views inside contentView, so it must run after contentView is
		// inflated.
		initViews();
	}

	/**
	 * The selection callbacks here are all empty, so this tab does not react to selection changes.
	 */
	@Override
	public void onSelectedSymptomChanged() {
	}

	@Override
	public void onSelectedMaixiangChanged() {
	}

	@Override
	public void onSelectedSymptomZhChanged() {
	}

	@Override
	public void onSelectedTreatMethodChanged() {
	}

	@Override
	public void onSelectedFangjiChanged() {
	}

	@Override
	public void onSelectedYaopinChanged() {
	}

	public View getView() {
		return contentView;
	}

	private void initViews() {
		sxtj = (TextView) contentView.findViewById(R.id.txt_sxtj);
		ClinicInfoModel.getBenrenHisZh(new OnResponseListener() {
			@Override
			public void onResponse(ResponseObject responseObject) {
				final TextView tv = (TextView) contentView
						.findViewById(R.id.txt_spin_zh);
				if (responseObject.isSuccess()) {
					// Null entries are dropped. Each remaining entry becomes an Option, with
					// rootSymptomNo as the value and the name as the text.
					List<HisZh> hzhs = responseObject.getArrayData(HisZh.class);
					final List<Option> ss = new ArrayList<Option>();
					for (HisZh hzh : hzhs) {
						if (hzh != null) {
							ss.add(new Option(hzh.rootSymptomNo,
									hzh.rootSymptomName));
						}
					}

					// The handler is attached only on success, so the spinner does nothing when
					// the request fails.
					contentView.findViewById(R.id.spin_zh).setOnClickListener(
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// The window is built once, using the list captured from this
									// response and the clicked view's width at the time of the
									// first click.
									if (zhdsw == null) {
										zhdsw = new DropSpinnerWindow(
												mContext, ss, v.getWidth(),
												ViewGroup.LayoutParams.WRAP_CONTENT);
										zhdsw.setOnSelectListener(new DropSpinnerWindow.OnSelectListener() {
											@Override
											public void onSelect(
													int selectedPosition,
													Option selectedItem) {
												// Only the label text is set here. The enter button
												// reads the chosen Option back through
												// getSelectedItem.
												tv.setText(selectedItem.getText());
											}
										});
									}

									zhdsw.showAsDropDown(v);
									MobclickAgent.onEvent(
											MyApplication.getInstance(),
											"event174");
								}
							});
				} else {
					// On failure, the server's message is shown in a toast.
					Toast.makeText(mContext, responseObject.getMessage(),
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		ClinicInfoModel.getBenrenTreatMethod(new OnResponseListener() {
			@Override
			public void onResponse(ResponseObject responseObject) {
				final TextView tv = (TextView) contentView
						.findViewById(R.id.txt_spin_zf);
				// Unlike the symptom list, a failed reply here shows no message.
				if (responseObject.isSuccess()) {
					List<HisZf> hzfs = responseObject.getArrayData(HisZf.class);
					final List<Option> ss = new ArrayList<Option>();
					for (HisZf hzf : hzfs) {
						if (hzf != null) {
							// Entries become Options, with treatmentMethodId as the value and the
							// name as the text.
							ss.add(new Option(hzf.treatmentMethodId,
									hzf.treatmentMethodName));
						}
					}

					contentView.findViewById(R.id.spin_zf).setOnClickListener(
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									if (zfdsw == null) {
										zfdsw = new DropSpinnerWindow(
												mContext, ss, v.getWidth(),
												ViewGroup.LayoutParams.WRAP_CONTENT);
										zfdsw.setOnSelectListener(new DropSpinnerWindow.OnSelectListener() {
											@Override
											public void onSelect(
													int selectedPosition,
													Option selectedItem) {
												tv.setText(selectedItem.getText());
											}
										});
									}
									MobclickAgent.onEvent(
											MyApplication.getInstance(),
											"event175");
									zfdsw.showAsDropDown(v);
								}
							});
				}
			}
		});

		final ListView brFjView = (ListView) contentView
				.findViewById(R.id.list_fj);
		brFjView.setSelector(new ColorDrawable(android.R.color.transparent));
		contentView.findViewById(R.id.btn_enter).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Both values must be chosen. If either is missing, no request is sent and
						// a toast is shown.
						String zhId = null;
						if (zhdsw != null && zhdsw.getSelectedItem() != null) {
							zhId = zhdsw.getSelectedItem().getValue();
						}

						String zfId = null;
						if (zfdsw != null && zfdsw.getSelectedItem() != null) {
							zfId = zfdsw.getSelectedItem().getValue();
						}

						if (zhId != null && zfId != null) {
							// The filter label shows the display texts of both selections.
							sxtj.setText(String.format("筛选条件(证候:%s; 治法:%s)",
									zhdsw.getSelectedItem().getText(), zfdsw
											.getSelectedItem().getText()));
							final Dialog wait = DialogUtil
									.createWaitDialog(mContext);
							wait.show();
							// The "self" filter is passed with one-element lists holding the
							// chosen IDs, and null as the fourth argument.
							ClinicInfoModel.getFangji("self", Arrays.asList(new String[] { zhId }),
									Arrays.asList(new String[] { zfId }), null,
									new OnResponseListener() {
										@Override
										public void onResponse(
												ResponseObject responseObject) {
											if (responseObject.isSuccess()) {
												List<PrescriptionInfo> fjl = responseObject
														.getArrayData(PrescriptionInfo.class);
												fjAdapter.setData(fjl);
												// The adapter is attached on every successful reply.
												// setData has already triggered a refresh.
												brFjView.setAdapter(fjAdapter);
												// An empty result still replaces the list, and a
												// toast reports that nothing matched.
												if (fjl.size() == 0) {
													Toast.makeText(
															mContext,
															"没有找到匹配的本人方剂！",
															Toast.LENGTH_LONG)
															.show();
												}
											} else {
												Toast.makeText(
														mContext,
														responseObject
																.getMessage(),
														Toast.LENGTH_LONG)
														.show();
											}

											// The wait dialog is dismissed on both success and
											// failure.
											wait.dismiss();
										}
									});
						} else {
							Toast.makeText(mContext, "未选择", Toast.LENGTH_LONG)
									.show();
						}
						// This analytics event is logged on every tap, including taps where
						// nothing was selected.
						MobclickAgent.onEvent(MyApplication.getInstance(),
								"event67");
					}
				});
	}

	/**
	 * Holds one entry of the symptom list reply, which is parsed by getArrayData.
	 */
	public static class HisZh {
		String rootSymptomNo;
		String rootSymptomName;

		public String getRootSymptomNo() {
			return rootSymptomNo;
		}

		public void setRootSymptomNo(String rootSymptomNo) {
			this.rootSymptomNo = rootSymptomNo;
		}

		public String getRootSymptomName() {
			return rootSymptomName;
		}

		public void setRootSymptomName(String rootSymptomName) {
			this.rootSymptomName = rootSymptomName;
		}
	}

	/**
	 * Holds one entry of the treatment method list reply, which is parsed by getArrayData.
	 */
	public static class HisZf {
		String treatmentMethodId;
		String treatmentMethodName;

		public String getTreatmentMethodId() {
			return treatmentMethodId;
		}

		public void setTreatmentMethodId(String treatmentMethodId) {
			this.treatmentMethodId = treatmentMethodId;
		}

		public String getTreatmentMethodName() {
			return treatmentMethodName;
		}

		public void setTreatmentMethodName(String treatmentMethodName) {
			this.treatmentMethodName = treatmentMethodName;
		}
	}
}
