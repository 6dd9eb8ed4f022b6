/*
 * Shows a dialog where the user picks one of their saved addresses (deal sites), deletes one, or
 * adds one by choosing province, city and county on three wheels, picking a hospital and typing a
 * detail address. Three panels, loading, address list and edit form, share one root, and
 * switch2View shows one of them at a time. Region lists are fetched lazily through
 * StaticDataModel.getRegionList and kept in the static RegionCache keyed by parent id, and the
 * three selected indexes point into those cached lists. Callers set editMode, selectedDealSite and
 * onSelectListener; editMode is read when the address list arrives and decides which panel
 * appears. A chosen or newly saved address is handed to onSelectListener.
 */
package com.valvalio.tcm.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import antistatic.spinnerwheel.AbstractWheel;
import antistatic.spinnerwheel.OnWheelChangedListener;
import antistatic.spinnerwheel.adapters.AbstractWheelTextAdapter;

import com.valvalio.tcm.R;
import com.valvalio.tcm.cache.RegionCache;
import com.valvalio.tcm.common.statistics.StatisticableDialogFragment;
import com.valvalio.tcm.entity.meta.TcmHospital;
import com.valvalio.tcm.entity.vo.DealSite;
import com.valvalio.tcm.hffw.android.common.MyApplication;
import com.valvalio.tcm.hffw.android.common.network.OnResponseListener;
import com.valvalio.tcm.hffw.android.common.network.ResponseObject;
import com.valvalio.tcm.model.AddressModel;
import com.valvalio.tcm.model.StaticDataModel;
import com.valvalio.tcm.view.HospitalSelectWindow;
import com.alibaba.fastjson.TypeReference;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 居住地管理对话框.
 */
public class HospitalAddressEditDialogFragment extends StatisticableDialogFragment {
	/**
	 * Captured in onCreateView and used as the context for the adapters and the hospital window,
	 * including inside network callbacks.
	 */
	private Activity activity;
	
	/**
	 * Server-provided addresses; AddressAdapter is built on this same list, so its add and remove
	 * calls change it too.
	 */
	private List<DealSite> dealSites;
	/**
	 * The entry whose defaultSite is "1", or the first entry when none is marked.
	 */
	private DealSite defaultDealSite;
	/**
	 * The address ticked in the list and handed to the listener; a value set by the caller before
	 * loading is kept.
	 */
	private DealSite selectedDealSite;
	
	/**
	 * Set to 1 by the add button so that a later save sends the new address; any value other than
	 * 0 or 1 leaves the loading panel showing after the list arrives.
	 */
	private int editMode = 0; //0-页面修改， 1-新增地址
	
	/**
	 * Wheel positions that index the cached province, city and county lists; changing a wheel
	 * resets the positions below it to 0.
	 */
	private int selectedProvince = 0;
	private int selectedCity = 0;
	private int selectedCounty = 0;
	/**
	 * Id of the hospital last picked, compared with each new pick so that choosing the same
	 * hospital again keeps the typed detail address; sent as a string when saving.
	 */
	private Long hospitalId = 0L;
	

	/**
	 * 数据加载中显示.
	 */
	private View loadingView;

	/**
	 * 地址管理列表显示.
	 */
	private View modifyContainer;
	private ListView modifyAddressList;
	private View modifyAddBtn;
	
	/**
	 * 新增地址.
	 */
	private View editContainer;
	private HospitalSelectWindow hospitalSelectWindow;
	private AbstractWheel provinceView;
	private AbstractWheel cityView;
	private AbstractWheel countyView;
	private EditText editFieldDetailAddress;
	private TextView hospitalView;
	private View editCancelBtn;
	private View editSaveBtn;
	
	private OnSelectListener onSelectListener;
	
	/**
	 * Finds every view before any loading starts, because loadProvinces can fill the province
	 * wheel at once from the cache and the address callback touches the list and the edit field.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		activity = getActivity();
		View rootView = inflater.inflate(R.layout.fragment_hospital_address, container, false);
		
		loadingView = rootView.findViewById(R.id.loading_view);
		
		
		modifyContainer = rootView.findViewById(R.id.modify_container);
		
		/*---省市区选择---*/
		editContainer = rootView.findViewById(R.id.edit_container);
		provinceView = (AbstractWheel) rootView.findViewById(R.id.province);
		cityView = (AbstractWheel) rootView.findViewById(R.id.city);
		countyView = (AbstractWheel) rootView.findViewById(R.id.county);
		loadProvinces();

		provinceView.addChangingListener(onWheelChangedListener);
		cityView.addChangingListener(onWheelChangedListener);
		countyView.addChangingListener(onWheelChangedListener);
		
		editFieldDetailAddress = (EditText) rootView.findViewById(R.id.edit_field_detail_address);
		editCancelBtn = rootView.findViewById(R.id.btn_edit_cancel);
		editSaveBtn = rootView.findViewById(R.id.btn_edit_save);
		editCancelBtn.setOnClickListener(onClickListener);
		editSaveBtn.setOnClickListener(onClickListener);
		
		hospitalView = (TextView) rootView.findViewById(R.id.field_hospital);
		hospitalView.setOnClickListener(onClickListener);
		/*---省市区选择---*/
		
		modifyAddressList = (ListView) rootView.findViewById(R.id.modify_address_list);
		modifyAddressList.setOnItemClickListener(onItemClickListener);
		modifyAddBtn = rootView.findViewById(R.id.btn_modify_add);
		modifyAddBtn.setOnClickListener(onClickListener);
		// Runs last, once the list, form and buttons are wired, because its reply switches panels
		// and sets the list adapter.
		loadAddresses();

		return rootView;
	}
	
	@Override
	public int getTheme() {
		return R.style.Dialog_Translucent_NoTitle;
	}
	
	
	/**
	 * 加载居住地址.
	 */
	private void loadAddresses() {
		// Keeps the loading panel up until the reply arrives.
		switch2View(loadingView);
		AddressModel.getDealSiteList(new OnResponseListener() {
			@Override
			public void onResponse(ResponseObject responseObject) {
				if (responseObject.isSuccess()) {
					dealSites = responseObject.getArrayData(DealSite.class);
					// For example sites A (defaultSite "0") and B ("1") make B the default; with
					// only A, A is the default.
					if (!dealSites.isEmpty()) {
						defaultDealSite = dealSites.get(0);
						for (DealSite ds : dealSites) {
							if ("1".equals(ds.getDefaultSite())) {
								defaultDealSite = ds;
								break;
							}
						}
						if (null == selectedDealSite) {
							selectedDealSite = defaultDealSite;
						}
					}
					
					// Mode 0 shows the saved addresses; mode 1 opens an empty form straight away.
					if (editMode == 0) {
						switch2View(modifyContainer);
						modifyAddressList.setAdapter(new AddressAdapter(activity, dealSites));
					} else if (editMode == 1) {
						editFieldDetailAddress.setText("");
						switch2View(editContainer);
					}
				} else {
					if (responseObject.getMessage() != null) {
						Toast.makeText(MyApplication.getInstance(), responseObject.getMessage(), Toast.LENGTH_SHORT).show();
					}
					// Any failed reply closes the dialog, after showing the server message if
					// there is one.
					dismiss();
				}
			}
		});
	}
	
	
	private void loadProvinces() {
		// Both parallel lists must be cached; otherwise top-level regions are requested with a
		// null parent id.
		if (RegionCache.provinceIds == null || RegionCache.provinceNames == null) {
			StaticDataModel.getRegionList(null, new OnResponseListener() {
				@Override
				public void onResponse(ResponseObject responseObject) {
					if (responseObject.isSuccess()) {
						// Each item is a map whose "value" is the region id and "text" its name,
						// kept at the same index in two lists.
						List<Map<String, String>> provinces = responseObject.getData(
								new TypeReference<List<Map<String, String>>>() {});
						RegionCache.provinceIds = new ArrayList<String>();
						RegionCache.provinceNames = new ArrayList<String>();
						for (Map<String, String> p : provinces) {
							RegionCache.provinceIds.add(p.get("value"));
							RegionCache.provinceNames.add(p.get("text"));
						}
						// Loads the cities of the first province, matching the wheel's starting
						// position 0.
						if (!RegionCache.provinceIds.isEmpty()) {
							loadCities(RegionCache.provinceIds.get(0));
						}
						provinceView.setViewAdapter(new WheelAddressAdapter(activity, RegionCache.provinceNames));
					} else {
						if (responseObject.getMessage() != null) {
							Toast.makeText(MyApplication.getInstance(), responseObject.getMessage(), Toast.LENGTH_SHORT).show();
						}
					}
				}
			});
		} else {
			if (!RegionCache.provinceIds.isEmpty()) {
				loadCities(RegionCache.provinceIds.get(0));
			}
			provinceView.setViewAdapter(new WheelAddressAdapter(activity, RegionCache.provinceNames));
		}
	}
	
	private void loadCities(final String provinceId) {
		// City lists are cached per province id, so each province is fetched at most once while it
		// stays cached.
		List<String> cityIds = RegionCache.cityIds.get(provinceId);
		List<String> cityNames = RegionCache.cityNames.get(provinceId);
		if (cityIds == null || cityNames == null) {
			StaticDataModel.getRegionList(provinceId, new OnResponseListener() {
				@Override
				public void onResponse(ResponseObject responseObject) {
					if (responseObject.isSuccess()) {
						List<Map<String, String>> provinces = responseObject.getData(
								new TypeReference<List<Map<String, String>>>() {});
						List<String> cityIds = new ArrayList<String>();
						List<String> cityNames = new ArrayList<String>();
						for (Map<String, String> p : provinces) {
							cityIds.add(p.get("value"));
							cityNames.add(p.get("text"));
						}
						
						// Stored even if the user has since moved to another province, so the next
						// visit needs no request.
						RegionCache.cityIds.put(provinceId, cityIds);
						RegionCache.cityNames.put(provinceId, cityNames);
						
						// A reply for a province that is no longer selected only fills the cache.
						if (!provinceId.equals(RegionCache.provinceIds.get(selectedProvince))) {
							return;
						}
						
						// Loads the counties of the first city, matching the city wheel reset to
						// 0.
						if (!cityIds.isEmpty()) {
							loadCounties(cityIds.get(0));
						}
						cityView.setViewAdapter(new WheelAddressAdapter(activity, cityNames));
					} else {
						if (responseObject.getMessage() != null) {
							Toast.makeText(MyApplication.getInstance(), responseObject.getMessage(), Toast.LENGTH_SHORT).show();
						}
					}
				}
			});
		} else {
			if (!cityIds.isEmpty()) {
				loadCounties(cityIds.get(0));
			}
			cityView.setViewAdapter(new WheelAddressAdapter(activity, cityNames));
		}
	}
	
	private void loadCounties(final String cityId) {
		// County lists are cached per city id.
		List<String> countyIds = RegionCache.countyIds.get(cityId);
		List<String> countyNames = RegionCache.countyNames.get(cityId);
		if (countyIds == null || countyNames == null) {
			StaticDataModel.getRegionList(cityId, new OnResponseListener() {
				@Override
				public void onResponse(ResponseObject responseObject) {
					if (responseObject.isSuccess()) {
						List<Map<String, String>> provinces = responseObject.getData(
								new TypeReference<List<Map<String, String>>>() {});
						List<String> countyIds = new ArrayList<String>();
						List<String> countyNames = new ArrayList<String>();
						for (Map<String, String> p : provinces) {
							countyIds.add(p.get("value"));
							countyNames.add(p.get("text"));
						}
						
						// Cached before the staleness check below, like the city lists.
						RegionCache.countyIds.put(cityId, countyIds);
						RegionCache.countyNames.put(cityId, countyNames);
						
						// A reply for a city that is no longer selected only fills the cache.
						List<String> cityIds = RegionCache.cityIds.get(
								RegionCache.provinceIds.get(selectedProvince));
						if (cityIds == null || selectedCity >= cityIds.size()
								|| !cityId.equals(cityIds.get(selectedCity))) {
							return;
						}
						
						countyView.setViewAdapter(new WheelAddressAdapter(activity, countyNames));
					} else {
						if (responseObject.getMessage() != null) {
							Toast.makeText(MyApplication.getInstance(), responseObject.getMessage(), Toast.LENGTH_SHORT).show();
						}
					}
				}
			});
		} else {
			// Cached counties fill the wheel at once with no request.
			countyView.setViewAdapter(new WheelAddressAdapter(activity, countyNames));
		}
	}
	

	/**
	 * One listener serves all three wheels and tells them apart by identity.
	 */
	private OnWheelChangedListener onWheelChangedListener = new OnWheelChangedListener() {
		@Override
		public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
			if (wheel == provinceView) {
				// Resets the lower indexes together with the wheels so the saved indexes stay in
				// range for the new lists.
				selectedProvince = newValue;
				selectedCity = 0;
				selectedCounty = 0;
				cityView.setCurrentItem(0);
				countyView.setCurrentItem(0);
				// Changing the province moves the city and county wheels back to their first rows
				// and loads its cities and their first city's counties.
				loadCities(RegionCache.provinceIds.get(newValue));
			} else if (wheel == cityView) {
				selectedCity = newValue;
				selectedCounty = 0;
				countyView.setCurrentItem(0);
				// Looks up city ids under the current province; until that province's city list
				// is cached the move loads nothing.
				List<String> cityIds = RegionCache.cityIds.get(
						RegionCache.provinceIds.get(selectedProvince));
				if (cityIds != null && newValue < cityIds.size()) {
					loadCounties(cityIds.get(newValue));
				}
			} else if (wheel == countyView) {
				// Only records the position; counties have no lower level to load.
				selectedCounty = newValue;
			}
		}
		
	};
	
	/**
	 * Tapping a row selects that address, redraws the ticks, reports it to the listener and closes
	 * the dialog.
	 */
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			DealSite ds = (DealSite) parent.getItemAtPosition(position);
			selectedDealSite = ds;
			((ArrayAdapter<?>)parent.getAdapter()).notifyDataSetChanged();
			if (onSelectListener != null) {
				onSelectListener.onselect(selectedDealSite);
			}
			dismiss();
			
			MobclickAgent.onEvent(MyApplication.getInstance(), "event231");
		}
		
	};
	
	/**
	 * Handles the form's cancel, hospital and save buttons and the list's add button by view id.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_edit_cancel:
				dismiss();
				MobclickAgent.onEvent(MyApplication.getInstance(), "event24");
				break;
			case R.id.field_hospital:
				// The window is created once and reused, so its listener is attached only once.
				if (hospitalSelectWindow == null) {
					hospitalSelectWindow = new HospitalSelectWindow(activity);
					hospitalSelectWindow.setOnSelectListener(new HospitalSelectWindow.OnSelectListener() {
						
						@Override
						public void onSelect(int id, TcmHospital selectedItem,
								String oldValue) {
							((TextView)v).setText(selectedItem.getName());
							// Only sets the detail address when the hospital differs from the one
							// chosen before; choosing another hospital here replaces whatever
							// detail address was typed.
							if(hospitalId == null || !hospitalId.equals(selectedItem.getHospitalId())){
								hospitalId = selectedItem.getHospitalId();
								editFieldDetailAddress.setText(selectedItem.getAddress());
							}
							// Closes the window after each pick.
							if (hospitalSelectWindow != null && hospitalSelectWindow.isShowing()) {
								hospitalSelectWindow.dismiss();
							}
						}
					});
				}
				hospitalSelectWindow.show();
				break;
			case R.id.btn_edit_save:
				// Nothing happens, not even the analytics event, unless the county cache exists.
				if (RegionCache.countyIds != null) {
					// Resolves the county code by walking the cached lists with the three wheel
					// positions. Nothing is saved until those lists are in RegionCache.
					final String selectedCountyId = getSelectedCountyId();
					// For example, with province index 2 whose city list is not cached yet, the
					// lookup gives null and the user is asked to pick a region.
					if (selectedCountyId == null) {
						Toast.makeText(MyApplication.getInstance(), "请选择所在地区", Toast.LENGTH_SHORT).show();
						break;
					}
					
					// Concatenating with "" turns the editable text into a plain String for the
					// empty check and the save call.
					final String detailAddress = "" + editFieldDetailAddress.getText();
					if ("".equals(detailAddress)) {
						editFieldDetailAddress.setError(getString(R.string.error_no_blank));
						Toast.makeText(MyApplication.getInstance(), "请填写详细地址", Toast.LENGTH_SHORT).show();
						break;
					}
					// Only add mode sends a save; in mode 0 the checks run and the event is logged
					// without a request.
					if (editMode == 1) {
						final String hospitalName = "" + hospitalView.getText();
						if (TextUtils.isEmpty(hospitalName)) {
							Toast.makeText(MyApplication.getInstance(), "请选择医院", Toast.LENGTH_SHORT).show();
							break;
						}
						
						// Hides the form while the request runs; a failure brings the form back.
						switch2View(loadingView);
						// The reply message is taken as the new address's id.
						AddressModel.saveDealSite(selectedCountyId, detailAddress, ""+hospitalId, hospitalName, 1, new OnResponseListener() {
							@Override
							public void onResponse(ResponseObject responseObject) {
								if (responseObject.isSuccess()) {
									// Builds the new address locally from the cached names at the
									// current wheel positions instead of reloading the list, and
									// marks it as default.
									selectedDealSite = new DealSite();
									selectedDealSite.setId(responseObject.getMessage());
									selectedDealSite.setDefaultSite("1");
									selectedDealSite.setProvinceName(RegionCache.provinceNames.get(selectedProvince));
									selectedDealSite.setCityName(RegionCache.cityNames.get(RegionCache.provinceIds.get(selectedProvince)).get(selectedCity));
									selectedDealSite.setCountyName(RegionCache.countyNames.get(RegionCache.cityIds.get(RegionCache.provinceIds.get(selectedProvince)).get(selectedCity)).get(selectedCounty));
									selectedDealSite.setCountyCode(selectedCountyId);
									selectedDealSite.setDetailAddress(detailAddress);
									
									// With a listener the new address is returned and the dialog
									// closes; otherwise it is appended to the list, which then
									// shows.
									if (onSelectListener != null) {
										onSelectListener.onselect(selectedDealSite);
										dismiss();
									} else {
										((AddressAdapter)modifyAddressList.getAdapter()).add(selectedDealSite);
										switch2View(modifyContainer);
									}
								} else {
									switch2View(editContainer);
									if (responseObject.getMessage() != null) {
										Toast.makeText(MyApplication.getInstance(), responseObject.getMessage(), Toast.LENGTH_SHORT).show();
									}
								}
							}
						});
					}
					// Logged once validation passes, whether or not a request was sent.
					MobclickAgent.onEvent(MyApplication.getInstance(), "event25");
				}
				break;
			case R.id.btn_modify_add:
				editMode = 1;
				// Clears any previous detail address before showing the form.
				editFieldDetailAddress.setText("");
				switch2View(editContainer);
				MobclickAgent.onEvent(MyApplication.getInstance(), "event23");
				break;
			default:
				break;
			}
		}
		
	};
	
	/**
	 * Hides all three panels and then shows v, so exactly one is visible when v is one of them.
	 */
	private void switch2View(View v) {
		loadingView.setVisibility(View.GONE);
		modifyContainer.setVisibility(View.GONE);
		editContainer.setVisibility(View.GONE);
		
		v.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Walks province, city and county lists with the three indexes and returns null as soon as a
	 * level is not cached or an index is out of range; for example indexes 1, 0, 3 with only three
	 * counties cached give null.
	 */
	private String getSelectedCountyId() {
		if (RegionCache.provinceIds == null || selectedProvince >= RegionCache.provinceIds.size()) {
			return null;
		}
		List<String> cityIds = RegionCache.cityIds.get(RegionCache.provinceIds.get(selectedProvince));
		if (cityIds == null || selectedCity >= cityIds.size()) {
			return null;
		}
		List<String> countyIds = RegionCache.countyIds.get(cityIds.get(selectedCity));
		if (countyIds == null || selectedCounty >= countyIds.size()) {
			return null;
		}
		return countyIds.get(selectedCounty);
	}
	
	/**
	 * Address currently ticked, chosen, preset by the caller, or null after it is deleted.
	 */
	public DealSite getSelectedDealSite() {
		return selectedDealSite;
	}

	/**
	 * Preset before loading to choose which row is ticked; otherwise the default address is used.
	 */
	public void setSelectedDealSite(DealSite selectedDealSite) {
		this.selectedDealSite = selectedDealSite;
	}
	
	public int getEditMode() {
		return editMode;
	}

	/**
	 * 0 shows the address list after loading, 1 opens the add form; read when the list reply
	 * arrives.
	 */
	public void setEditMode(int editMode) {
		this.editMode = editMode;
	}

	public OnSelectListener getOnSelectListener() {
		return onSelectListener;
	}

	/**
	 * When set, choosing or saving an address reports it here and closes the dialog.
	 */
	public void setOnSelectListener(OnSelectListener onSelectListener) {
		this.onSelectListener = onSelectListener;
	}

	/**
	 * List adapter over dealSites; resource 0 is passed because getView inflates its own row
	 * layout.
	 */
	private class AddressAdapter extends ArrayAdapter<DealSite> {
		public AddressAdapter(Context context, List<DealSite> dealSites) {
			super(context, 0, dealSites);
		}

		private class ViewHolder {
			private View checked;
			private TextView address;
			private View deleteBtn;
			
			ViewHolder(View v) {
				checked = v.findViewById(R.id.checked);
				address = (TextView) v.findViewById(R.id.address);
				deleteBtn = v.findViewById(R.id.btn_delete);
			}
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(getContext(), R.layout.item_address, null);
				convertView.setTag(new ViewHolder(convertView));
			}
			
			ViewHolder vh = (ViewHolder) convertView.getTag();
			final DealSite ds = getItem(position);
			// Joins province, city, county and detail address with spaces; String.valueOf makes a
			// missing province print as "null" rather than throw.
			vh.address.setText(new StringBuilder(String.valueOf(ds.getProvinceName()))
					.append(" ").append(ds.getCityName())
					.append(" ").append(ds.getCountyName())
					.append(" ").append(ds.getDetailAddress()).toString());
			// Ticks the row whose id equals the selected address's id, so the selected address
			// must have a non-null id.
			if (selectedDealSite != null && selectedDealSite.getId().equals(ds.getId())) {
				vh.checked.setVisibility(View.VISIBLE);
			} else {
				vh.checked.setVisibility(View.INVISIBLE);
			}
			
			// The delete button carries its address in its tag because recycled rows change
			// position.
			vh.deleteBtn.setTag(ds);
			vh.deleteBtn.setOnClickListener(onClickListener);
			return convertView;
		}
		
		/**
		 * Shared by every row's delete button; reads the row's address from the button tag.
		 */
		private View.OnClickListener onClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final DealSite ds = (DealSite) v.getTag();
				switch (v.getId()) {
				case R.id.btn_delete:
					// Deletes on the server first; only a successful reply removes the row
					// locally.
					AddressModel.deleteDealSite(ds.getId(), new OnResponseListener() {
						@Override
						public void onResponse(ResponseObject responseObject) {
							if (responseObject.isSuccess()) {
								// Clears the selection when the deleted address was the ticked
								// one, so no missing row is ticked.
								if (selectedDealSite != null && selectedDealSite.getId().equals(ds.getId())) {
									selectedDealSite = null;
								}
								remove(ds);
							} else {
								if (responseObject.getMessage() != null) {
									Toast.makeText(MyApplication.getInstance(), responseObject.getMessage(), Toast.LENGTH_SHORT).show();
								}
							}
						}
					});
					// Logged as soon as the request is sent, before the reply.
					MobclickAgent.onEvent(MyApplication.getInstance(), "event26");
					break;
				}
			}
			
		};
	}
	
	/**
	 * Receives the address chosen in the list or saved from the form.
	 */
	public static interface OnSelectListener {
		void onselect(DealSite ds);
	}
	
	
	/**
	 * Wheel adapter showing a list of region names in the item_wheel_address layout, with the text
	 * placed in R.id.name.
	 */
	private class WheelAddressAdapter extends AbstractWheelTextAdapter {
		private List<String> names;
		
		protected WheelAddressAdapter(Context context, List<String> names) {
			super(context, R.layout.item_wheel_address, NO_RESOURCE);
			this.names = names;
			setItemTextResource(R.id.name);
		}

		@Override
		public int getItemsCount() {
			// The wheel's length follows the name list given at construction; a new list needs a
			// new adapter.
			return names.size();
		}

		@Override
		protected CharSequence getItemText(int index) {
			return names.get(index);
		}
	}
}
