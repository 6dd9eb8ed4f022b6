/*
 * Builds the tab that looks up prescriptions of others. Three drop-downs are filled at different
 * times: syndromes and treatment methods from SelectedController's current selections, and doctors
 * from an asynchronous ClinicInfoModel.getShouquanYisheng response. The enter button needs a
 * choice in all three. It then calls ClinicInfoModel.getFangji with "other" and fills the list
 * through FangJiAdapter behind a wait dialog. The controller registers itself as a
 * SelectedController callback. Sqys, HisZf and HisZh are plain holders for id and name pairs, and
 * Sqys is parsed from the doctor response.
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
import com.valvalio.tcm.cache.SymptomZh;
import com.valvalio.tcm.cache.TreatMethod;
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

/**
 * 他人方剂
 */
public class FangJiTaRenController extends FangJiController implements SelectedController.Callback {
	private final View contentView;
	private final Context mContext;
	private final SelectedController selectedController;
	private TextView sxtj;
	private DropSpinnerWindow zhdsw, zfdsw,ysdsw;

	/**
	 * The callback is registered after super returns. fjAdapter is assigned before initViews, so
	 * the enter handler uses this instance.
	 */
	public FangJiTaRenController(Context mContext, SelectedController selectedController) {
		super(mContext, selectedController);
		this.mContext = mContext;
		this.selectedController = selectedController;
		selectedController.addCallback(this);

		contentView = View.inflate(mContext, R.layout.tab_fj_taren, null);
		fjAdapter = new FangJiAdapter(mContext, true, selectedController);
		initViews();
	}

	public View getView() {
		return this.contentView;
	}

	private void initViews() {
		sxtj = (TextView) contentView.findViewById(R.id.txt_sxtj);
		// Options are built once, from the selections at construction time; later selection
		// changes do not reach them. Null entries are skipped.
		List<SymptomZh> hzhs = selectedController.getSelectedSymptomZhs();
		final List<Option> ss = new ArrayList<Option>();
		for (SymptomZh hzh : hzhs) {
			if (hzh != null) {
				ss.add(new Option(hzh.getSid(), hzh.getName()));
			}
		}

		contentView.findViewById(R.id.spin_zh).setOnClickListener(new View.OnClickListener() {
			final TextView tv = (TextView) contentView.findViewById(R.id.txt_spin_zh);

			@Override
			public void onClick(View v) {
				// The window is created on the first tap, sized to the tapped view's width at that
				// moment, then reused for every later tap.
				if (zhdsw == null) {
					zhdsw = new DropSpinnerWindow(mContext, ss, v.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
					zhdsw.setOnSelectListener(new DropSpinnerWindow.OnSelectListener() {
						@Override
						public void onSelect(int selectedPosition, Option selectedItem) {
							tv.setText(selectedItem.getText());
							MobclickAgent.onEvent(MyApplication.getInstance(), "event178");
						}
					});
				}
				zhdsw.showAsDropDown(v);
			}
		});

		List<TreatMethod> tms = selectedController.getSelectedTreatMethods();
		final List<Option> os = new ArrayList<Option>();
		// Unlike the syndrome list, entries here have no null check.
		for (TreatMethod tm : tms) {
			os.add(new Option(tm.getMid(), tm.getName()));
		}

		contentView.findViewById(R.id.spin_zf).setOnClickListener(new View.OnClickListener() {
			final TextView tv = (TextView) contentView.findViewById(R.id.txt_spin_zf);

			@Override
			public void onClick(View v) {
				if (zfdsw == null) {
					zfdsw = new DropSpinnerWindow(mContext, os, v.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
					zfdsw.setOnSelectListener(new DropSpinnerWindow.OnSelectListener() {
						@Override
						public void onSelect(int selectedPosition, Option selectedItem) {
							tv.setText(selectedItem.getText());
							MobclickAgent.onEvent(MyApplication.getInstance(), "event179");
						}
					});
				}
				zfdsw.showAsDropDown(v);
			}
		});

		// This code sets the doctor click listener only after a successful response. Until then
		// ysdsw stays null, and the enter button treats the doctor as not chosen.
		ClinicInfoModel.getShouquanYisheng(new OnResponseListener() {
			@Override
			public void onResponse(ResponseObject responseObject) {
				final TextView tv = (TextView) contentView.findViewById(R.id.txt_spin_ys);
				if (responseObject.isSuccess()) {
					// The doctors' id and name are read into Sqys through getArrayData.
					List<Sqys> doctors = responseObject.getArrayData(Sqys.class);
					final List<Option> ss = new ArrayList<Option>();
					for (Sqys doctor : doctors) {
						if (doctor != null) {
							ss.add(new Option(doctor.getDoctorId(), doctor.getDoctorName()));
						}
					}
					contentView.findViewById(R.id.spin_ys).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (ysdsw == null) {
								ysdsw = new DropSpinnerWindow(mContext, ss, v.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
								ysdsw.setOnSelectListener(new DropSpinnerWindow.OnSelectListener() {
									@Override
									public void onSelect(int selectedPosition, Option selectedItem) {
										tv.setText(selectedItem.getText());
										MobclickAgent.onEvent(MyApplication.getInstance(), "event180");
									}
								});
							}
							ysdsw.showAsDropDown(v);
						}
					});
				}
			}
		});

		final ListView trFjView = (ListView) contentView.findViewById(R.id.list_fj);
		trFjView.setSelector(new ColorDrawable(android.R.color.transparent));
		// A drop-down that was never opened has a null window, so its id stays null.
		contentView.findViewById(R.id.btn_enter).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String zhId = null, zfId = null,ysId=null;
				if (zhdsw != null && zhdsw.getSelectedItem() != null) {
					zhId = zhdsw.getSelectedItem().getValue();
				}
				if (zfdsw != null && zfdsw.getSelectedItem() != null) {
					zfId = zfdsw.getSelectedItem().getValue();
				}
				if(ysdsw != null && ysdsw.getSelectedItem() != null){
					ysId = ysdsw.getSelectedItem().getValue();
				}

				// All three ids are required; if any is missing only the "未选择" toast appears. The
				// analytics event at the end fires in both cases.
				if (zhId != null && zfId != null&&ysId != null) {
					sxtj.setText(String.format("筛选条件(证候:%s; 治法:%s; 医师: %s)", zhdsw.getSelectedItem().getText(), zfdsw.getSelectedItem().getText(),ysdsw.getSelectedItem().getText()));

					final Dialog wait = DialogUtil.createWaitDialog(mContext);
					wait.show();
					// Each of the syndrome and treatment-method ids is sent as a one-element list.
					ClinicInfoModel.getFangji("other", Arrays.asList(zhId), Arrays.asList(zfId), ysId, new OnResponseListener() {
						@Override
						public void onResponse(ResponseObject responseObject) {
							if (responseObject.isSuccess()) {
								List<PrescriptionInfo> fjl = responseObject.getArrayData(PrescriptionInfo.class);
								fjAdapter.setData(fjl);

								// The adapter is set on the list only after the first successful
								// response, after setData has filled it.
								trFjView.setAdapter(fjAdapter);
								if (fjl.size() == 0) {
									Toast.makeText(mContext, "没有找到匹配的他人方剂！", Toast.LENGTH_LONG).show();
								}
							} else {
								Toast.makeText(mContext, responseObject.getMessage(), Toast.LENGTH_LONG).show();
							}
							// The wait dialog is dismissed in both the success and failure
							// branches.
							wait.dismiss();
						}
					});
				} else {
					Toast.makeText(mContext, "未选择", Toast.LENGTH_LONG).show();
				}
				MobclickAgent.onEvent(MyApplication.getInstance(), "event67");
			}
		});
	}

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

	/**
	 * Plain holder for a treatment-method id and name, with no other logic.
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
	 * Plain holder for a doctor id and name, parsed from the getShouquanYisheng response and
	 * turned into drop-down options.
	 */
	public static class Sqys{
		String doctorId;
		String doctorName;

		public String getDoctorId() {
			return doctorId;
		}

		public void setDoctorId(String doctorId) {
			this.doctorId = doctorId;
		}

		public String getDoctorName() {
			return doctorName;
		}

		public void setDoctorName(String doctorName) {
			this.doctorName = doctorName;
		}
	}
}
