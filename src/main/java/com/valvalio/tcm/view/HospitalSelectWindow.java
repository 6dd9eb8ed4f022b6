/*
 * Presents a dialog for picking a hospital by province, city and district, with a keyword filter
 * over the loaded list. onCreate sizes the window, wires the three region fields to open
 * DropSpinnerWindow drop-downs on focus or click, and loads the hospitals of the default city.
 * Choosing a province clears any city and district choice and opens the city drop-down, choosing a
 * city opens the district drop-down, and choosing a district reloads hospitals for that district.
 * allHospitals holds the last loaded list and filteredHospitals the subset shown, rebuilt on each
 * keyword change. Tapping a hospital reports it and dismisses; the add button instead opens
 * AddHospitalSelectWindow with the chosen region.
 */
package com.valvalio.tcm.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.valvalio.tcm.R;
import com.valvalio.tcm.adapter.common.AddHospitalSelectWindowAdapter;
import com.valvalio.tcm.cache.AddressInfoEntry;
import com.valvalio.tcm.entity.meta.TcmHospital;
import com.valvalio.tcm.entity.vo.Option;
import com.valvalio.tcm.hffw.android.common.MyApplication;
import com.valvalio.tcm.hffw.android.common.network.OnResponseListener;
import com.valvalio.tcm.hffw.android.common.network.ResponseObject;
import com.valvalio.tcm.hffw.android.utils.DialogUtil;
import com.valvalio.tcm.hffw.android.utils.ToastUtil;
import com.valvalio.tcm.model.StaticDataModel;
import com.valvalio.tcm.widget.DropSpinnerWindow;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择医院窗口
 */
public class HospitalSelectWindow extends Dialog {

	/** 省 */
	private EditText province;
	/** 市 */
	private EditText city;
	/** 区县 */
	private EditText district;
	/** 医院名称搜索关键词 */
	private EditText keyword;
	/** 添加 */
	private View addBtn;
	/** 医院列表 */
	private ListView hospitalListView;
	/** 医院列表适配器 */
	private AddHospitalSelectWindowAdapter hospitalAdapter;
	/** 上下文 */
	private Context context;
	/** 选择回调接口 */
	private OnSelectListener onSelectListener;
	/** 选择后的医院对象 */
	private TcmHospital selectedItem;
	/** 省下拉窗口 */
	private DropSpinnerWindow provinceDSW;
	/** 城市下拉窗口 */
	private DropSpinnerWindow cityDSW;
	/** 区县下拉窗口 */
	private DropSpinnerWindow districtDSW;
	/** 默认省份代码 */
	private String defaultProvinceCode;
	/** 所有下到数据中的医院集合 */
	private List<TcmHospital> allHospitals;
	/** 过滤后的医院集合 */
	private List<TcmHospital> filteredHospitals = new ArrayList<TcmHospital>();
	/** 获得焦点时，使对应选择下拉窗口显示 */
	private View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// Only gaining focus opens a drop-down; losing focus does nothing.
			if (hasFocus) {
				showDropWindow(v);
			}
		}
	};
	/** 点击添加时打开添加医院窗口，否则使对应选择下拉窗口显示 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// 添加
			case R.id.btn_add:
				// flag records that no district was picked; province and city fall back to the
				// defaults from StaticDataModel, but a district must come from its drop-down
				// before the add window can open.
				boolean flag = false;
				AddressInfoEntry addressInfo = new AddressInfoEntry();
				// A drop-down that was never created and one with nothing selected both count as
				// no choice, so the default province is used.
				if ((provinceDSW == null || provinceDSW.getSelectedItem() == null)) {
					addressInfo.setProvinceCode(StaticDataModel.getDefaultProvince().getRegionCode());
					addressInfo.setProvinceName(StaticDataModel.getDefaultProvince().getRegionName());
				} else {
					addressInfo.setProvinceCode(provinceDSW.getSelectedItem().getValue());
					addressInfo.setProvinceName(provinceDSW.getSelectedItem().getText());
				}
				if ((cityDSW == null || cityDSW.getSelectedItem() == null)) {
					addressInfo.setCityCode(StaticDataModel.getDefaultCity().getRegionCode());
					addressInfo.setCityName(StaticDataModel.getDefaultCity().getRegionName());
				} else {
					addressInfo.setCityCode(cityDSW.getSelectedItem().getValue());
					addressInfo.setCityName(cityDSW.getSelectedItem().getText());
				}
				if ((districtDSW == null || districtDSW.getSelectedItem() == null)) {
					ToastUtil.shortToast(context, "请您选择需要添加的医院所在的区县！");
					flag = true;
				} else {
					addressInfo.setDistrictCode(districtDSW.getSelectedItem().getValue());
					addressInfo.setDistrictName(districtDSW.getSelectedItem().getText());
					// The keyword is copied only in this branch, since without a district the add
					// window is not opened at all.
					addressInfo.setKeyword(keyword.getText().toString());
				}
				if (!flag) {
					AddHospitalSelectWindow addHospitalSelectWindow = new AddHospitalSelectWindow(context, addressInfo);
					// The add window gets this dialog's listener, so a hospital chosen there
					// reaches the same callback; this dialog itself stays open.
					addHospitalSelectWindow.setOnSelectListener(onSelectListener);
					addHospitalSelectWindow.show();
					MobclickAgent.onEvent(MyApplication.getInstance(), "event50");
				}
				break;
			default:
				// Every click on a region field opens its drop-down and also reports an analytics
				// event through MobclickAgent; the performClick calls in showDropWindow come
				// through here too.
				showDropWindow(v);
				MobclickAgent.onEvent(MyApplication.getInstance(), "event51");
				break;
			}
		}
	};

	/**
	 * 构造实例
	 * 
	 * @param context
	 */
	public HospitalSelectWindow(Context context) {
		super(context, R.style.Dialog_Translucent_NoTitle);

		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.window_hospital_select);

		super.onCreate(savedInstanceState);

		Window dialogWindow = this.getWindow();
		dialogWindow.getAttributes();
		WindowManager m = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE); // 获取屏幕宽、高用
		Display d = m.getDefaultDisplay(); // 获取屏幕解析度
		WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
		// Example: on a 1280 by 800 display the dialog becomes 1152 pixels high and 520 wide, the
		// products being truncated toward zero by the int cast.
		p.height = (int) (d.getHeight() * 0.9); // 高度设置为屏幕的0.9
		p.width = (int) (d.getWidth() * 0.65); // 宽度设置为屏幕的0.65
		// 设置生效新参数
		dialogWindow.setAttributes(p);

		province = (EditText) findViewById(R.id.field_province);
		city = (EditText) findViewById(R.id.field_city);
		district = (EditText) findViewById(R.id.field_district);
		keyword = (EditText) findViewById(R.id.keyword);
		addBtn = findViewById(R.id.btn_add);
		hospitalListView = (ListView) findViewById(R.id.hospital_list);

		addBtn.setOnClickListener(onClickListener);

		province.setOnFocusChangeListener(onFocusChangeListener);
		city.setOnFocusChangeListener(onFocusChangeListener);
		district.setOnFocusChangeListener(onFocusChangeListener);

		province.setOnClickListener(onClickListener);
		city.setOnClickListener(onClickListener);
		district.setOnClickListener(onClickListener);

		// defaultProvinceCode is kept so the city drop-down can be filled before any province has
		// been picked.
		defaultProvinceCode = StaticDataModel.getDefaultProvince().getRegionCode();
		province.setText(StaticDataModel.getDefaultProvince().getRegionName());
		String defaultCityCode = StaticDataModel.getDefaultCity().getRegionCode();
		city.setText(StaticDataModel.getDefaultCity().getRegionName());
		// The first list comes from the default city code with no district; this is the only call
		// that passes a city code.
		loadHospital(defaultCityCode, null);

		keyword.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Nothing is filtered before the first successful load or after a province change
				// has cleared allHospitals.
				if (allHospitals == null) {
					return;
				}

				String search = keyword.getText().toString();
				filteredHospitals.clear();

				for (TcmHospital o : allHospitals) {
					// Names are matched against the text as typed, while the two index keys are
					// matched against its upper-case form, so typing bj also matches keys
					// containing BJ. An empty keyword matches every hospital, because every string
					// contains the empty string.
					if (o.getName().contains(search) || (o.getIndexKey1() != null && o.getIndexKey1().contains(search.toUpperCase()))
							|| (o.getIndexKey2() != null && o.getIndexKey2().contains(search.toUpperCase()))) {
						filteredHospitals.add(o);
					}
				}

				hospitalAdapter.notifyDataSetChanged();
			}
		});

		// filteredHospitals is cleared and refilled in place and never reassigned, so the list
		// handed to the adapter here is the one every later filter and load updates.
		hospitalAdapter = new AddHospitalSelectWindowAdapter(context, filteredHospitals);
		hospitalListView.setAdapter(hospitalAdapter);

		hospitalListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The item comes from the adapter, so position indexes the filtered list, not
				// allHospitals.
				selectedItem = (TcmHospital) parent.getItemAtPosition(position);
				if (onSelectListener != null) {
					// 触发选择回调接口
					onSelectListener.onSelect(position, selectedItem, selectedItem.getAddress());
				}
				// The dialog closes after a pick even when no listener is set.
				dismiss();
				MobclickAgent.onEvent(MyApplication.getInstance(), "event121");
			}
		});
	}

	/**
	 * 显示下拉窗口
	 * 
	 * @param v
	 */
	private void showDropWindow(final View v) {
		switch (v.getId()) {
		case R.id.field_province:
			if (provinceDSW != null) {
				// The province list is fetched once and its drop-down reused, whereas the city and
				// district drop-downs below are rebuilt from a new request every time they are
				// shown.
				provinceDSW.showAsDropDown(v);
			} else {
				StaticDataModel.getRegionList(null, new OnResponseListener() {

					@Override
					public void onResponse(ResponseObject responseObject) {
						if (responseObject.isSuccess()) {
							// Passing the field's width makes the drop-down as wide as the field
							// it hangs from.
							provinceDSW = new DropSpinnerWindow(context, responseObject.getArrayData(Option.class), v.getWidth(),
									ViewGroup.LayoutParams.WRAP_CONTENT);
							provinceDSW.prepareToShow();
							provinceDSW.setOnSelectListener(new DropSpinnerWindow.OnSelectListener() {

								@Override
								public void onSelect(int selectedPosition, Option selectedItem) {
									((EditText) v).setText(selectedItem.getText());
									// The reset runs only when a city drop-down exists, so before
									// one was ever opened the city field keeps the default city
									// name. Clearing the keyword fires the text watcher while
									// allHospitals still holds the old list, so the shown list is
									// refilled with every old hospital before allHospitals becomes
									// null.
									if (cityDSW != null) {
										// 清空已选城市、关键词及医院数据
										city.setText(null);
										cityDSW = null;
										keyword.setText(null);
										allHospitals = null;
									}
									if (districtDSW != null) {
										district.setText(null);
										districtDSW = null;
									}
									// Opening the city drop-down at once leads the user on through
									// the province, city, district order.
									city.performClick();
								}
							});
							provinceDSW.showAsDropDown(v);
						} else {
							if (responseObject.getMessage() != null) {
								Toast.makeText(context, responseObject.getMessage(), Toast.LENGTH_SHORT).show();
							}
						}
					}
				});
			}
			break;
		case R.id.field_city:
			// Without a province pick the stored default province code is used; a null code leaves
			// nothing to query, so no drop-down is shown.
			String provinceCode = defaultProvinceCode;
			if (provinceDSW != null && provinceDSW.getSelectedItem() != null) {
				provinceCode = provinceDSW.getSelectedItem().getValue();
			}
			if (provinceCode == null) {
				return;
			}

			StaticDataModel.getRegionList(provinceCode, new OnResponseListener() {

				@Override
				public void onResponse(ResponseObject responseObject) {
					if (responseObject.isSuccess()) {
						// Each call builds a new drop-down over the old one, so an earlier city
						// selection is dropped until the user picks again.
						cityDSW = new DropSpinnerWindow(context, responseObject.getArrayData(Option.class), v.getWidth(),
								ViewGroup.LayoutParams.WRAP_CONTENT);
						cityDSW.prepareToShow();
						cityDSW.setOnSelectListener(new DropSpinnerWindow.OnSelectListener() {

							@Override
							public void onSelect(int selectedPosition, Option selectedItem) {
								((EditText) v).setText(selectedItem.getText());
								// 选择某个市后跳转到该市对应的区县下拉窗口
								district.performClick();
							}

						});
						cityDSW.showAsDropDown(v);
					} else {
						if (responseObject.getMessage() != null) {
							Toast.makeText(context, responseObject.getMessage(), Toast.LENGTH_SHORT).show();
						}
					}
				}
			});
			break;
		case R.id.field_district:
			// Until a city is picked from the city drop-down, districts are looked up under the
			// default city, even after the province was changed.
			String cityCode = StaticDataModel.getDefaultCity().getRegionCode();
			if (cityDSW != null && cityDSW.getSelectedItem() != null) {
				cityCode = cityDSW.getSelectedItem().getValue();
			}
			if (cityCode == null) {
				return;
			}

			StaticDataModel.getRegionList(cityCode, new OnResponseListener() {

				@Override
				public void onResponse(ResponseObject responseObject) {
					if (responseObject.isSuccess()) {
						districtDSW = new DropSpinnerWindow(context, responseObject.getArrayData(Option.class), v.getWidth(),
								ViewGroup.LayoutParams.WRAP_CONTENT);
						districtDSW.prepareToShow();
						districtDSW.setOnSelectListener(new DropSpinnerWindow.OnSelectListener() {

							@Override
							public void onSelect(int selectedPosition, Option selectedItem) {
								((EditText) v).setText(selectedItem.getText());

								// 加载该区县的医院列表
								loadHospital(null, selectedItem.getValue());
							}

						});
						districtDSW.showAsDropDown(v);
					} else {
						if (responseObject.getMessage() != null) {
							Toast.makeText(context, responseObject.getMessage(), Toast.LENGTH_SHORT).show();
						}
					}
				}
			});
			break;
		}
	}

	/**
	 * 内部实现以市aid和区县aid获取医院数据
	 * 
	 * @param cityAid
	 * @param districtAid
	 */
	private void loadHospital(String cityAid, String districtAid) {
		// The list is swapped for a progress indicator until the response arrives, and restored
		// whether the request succeeds or fails.
		DialogUtil.replaceWithProgress(hospitalListView);

		// Callers pass either a city code or a district code with the other null; the third
		// argument is null in every call here.
		StaticDataModel.getHospitalList(cityAid, districtAid, null, new OnResponseListener() {

			@Override
			public void onResponse(ResponseObject responseObject) {
				DialogUtil.hideProgress(hospitalListView);
				if (responseObject.isSuccess()) {
					allHospitals = responseObject.getArrayData(TcmHospital.class);
					filteredHospitals.clear();
					// A fresh load shows the full list without reapplying the current keyword; on
					// failure both lists keep their previous contents.
					filteredHospitals.addAll(allHospitals);

					hospitalAdapter.notifyDataSetChanged();
				} else {
					if (responseObject.getMessage() != null) {
						Toast.makeText(context, responseObject.getMessage(), Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
	}

	/**
	 * 获取选择后的医院对象
	 * 
	 * @return
	 */
	public TcmHospital getSelectedItem() {
		// Stays null until a hospital row has been tapped.
		return selectedItem;
	}

	public OnSelectListener getOnSelectListener() {
		return onSelectListener;
	}

	public void setOnSelectListener(OnSelectListener onSelectListener) {
		this.onSelectListener = onSelectListener;
	}

	/**
	 * 条目选择后回调接口
	 */
	public interface OnSelectListener {
		/**
		 * 条目被选择后回调
		 * 
		 * @param selectedPosition
		 *            选择的条目在列表中位置
		 * @param selectedItem
		 *            选择的条目对象
		 * @param address
		 */
		void onSelect(int selectedPosition, TcmHospital selectedItem, String address);
	}

}
