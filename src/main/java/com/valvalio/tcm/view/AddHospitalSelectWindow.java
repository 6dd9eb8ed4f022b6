/*
 * A dialog that lets the user find a hospital by keyword with the Baidu map POI search, tick one
 * in the result list and register it on the server. onCreate sizes the window, wires the views and
 * creates the PoiSearch, and getPoiSearch attaches its result listener last. Typing in the keyword
 * field and pressing the search button both start a city search, and each successful result
 * refills the filteredHospitals list that the adapter shows. Confirming posts the checked hospital
 * through OtherService.addHospital; on success, the hospital and its new server id go to the
 * OnSelectListener. Dismissing destroys the PoiSearch, so a dismissed instance cannot search
 * again.
 */
package com.valvalio.tcm.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valvalio.tcm.R;
import com.valvalio.tcm.adapter.common.AddHospitalSelectWindowAdapter;
import com.valvalio.tcm.cache.AddressInfoEntry;
import com.valvalio.tcm.entity.meta.TcmHospital;
import com.valvalio.tcm.hffw.android.common.MyApplication;
import com.valvalio.tcm.hffw.android.common.network.OnResponseListener;
import com.valvalio.tcm.hffw.android.common.network.ResponseObject;
import com.valvalio.tcm.hffw.android.utils.ToastUtil;
import com.valvalio.tcm.services.OtherService;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.CityInfo;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 添加医院,按关键字检索医院列表
 */

public class AddHospitalSelectWindow extends Dialog {
	private Context context;
	private EditText keyword;
	private ListView hospitalListView;
	
	private View btnCancle;
	private View btnOk;
	private View btnSearch;
	
	/**
	 * Prefilled location. Its city and district codes are copied into every hospital built from
	 * search results, so it must be set before results arrive.
	 */
	private AddressInfoEntry addressInfo;

	private AddHospitalSelectWindowAdapter addHospitalAdapter;
	/**
	 * The same list instance is handed to the adapter, and search results clear and refill it in
	 * place.
	 */
	private List<TcmHospital> filteredHospitals = new ArrayList<TcmHospital>();
	private TextView province,city,district;
	
	/**
	 * The listener type comes from HospitalSelectWindow. The caller sets it to receive the
	 * confirmed hospital.
	 */
	private HospitalSelectWindow.OnSelectListener onSelectListener;
	
	/**
	 * Created in onCreate and destroyed in dismiss.
	 */
	private PoiSearch mPoiSearch = null; 
	
	public AddHospitalSelectWindow(Context context,AddressInfoEntry addressInfo) {
		super(context,R.style.Dialog_Translucent_NoTitle);
		this.context = context;
		this.addressInfo = addressInfo;
	}

	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so the findViewById calls below find their
		// views.
		setContentView(R.layout.window_add_hospital_select);
		super.onCreate(savedInstanceState);
		Window dialogWindow = this.getWindow();
		// 获取对话框当前的参数值
		WindowManager.LayoutParams p = dialogWindow.getAttributes();
		WindowManager m = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);  
        Display d = m.getDefaultDisplay();  //为获取屏幕宽、高
        p = dialogWindow.getAttributes();  //获取对话框当前的参数值
        // The casts truncate. On a portrait display 1080 wide and 1920 high, the dialog becomes
        // 1728 high and 702 wide.
        p.height = (int) (d.getHeight() * 0.90);  //高度设置为屏幕的0.9
        p.width = (int) (d.getWidth() * 0.65);  //宽度设置为屏幕的0.65
        dialogWindow.setAttributes(p);
		 // 初始化搜索模块
        mPoiSearch = PoiSearch.newInstance();

		keyword = (EditText)findViewById(R.id.keyword);
		province = (TextView)findViewById(R.id.field_province);
		city = (TextView)findViewById(R.id.field_city);
		district = (TextView)findViewById(R.id.field_district);
		btnSearch = findViewById(R.id.btn_search);
		
		hospitalListView = (ListView)findViewById(R.id.add_hospital_list);
		btnCancle = findViewById(R.id.btn_cancel);
		btnOk = findViewById(R.id.btn_ok);

		
		btnCancle.setOnClickListener(onClickListener);
		btnOk.setOnClickListener(onClickListener);
		btnSearch.setOnClickListener(onClickListener);
		
		if(addressInfo != null){
			province.setText(addressInfo.getProvinceName());
			city.setText(addressInfo.getCityName());
			district.setText(addressInfo.getDistrictName());
			// The prefilled keyword is set before the TextWatcher is added, so filling it in does
			// not start a search on its own.
			keyword.setText(addressInfo.getKeyword());
		}
		keyword.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {
				 // Every edit starts a new search of at most 50 results in the city shown on
				 // screen. The keyword is the district label, then the typed text, then 医院.
				 mPoiSearch.searchInCity((new PoiCitySearchOption())  
						 .city(city.getText().toString())
						 .keyword(district.getText().toString()+s.toString()+"医院")
						 .pageCapacity(50));
			}
		});
		// The adapter shares filteredHospitals, so refilling that list and notifying the adapter
		// is enough to update the view.
		addHospitalAdapter = new AddHospitalSelectWindowAdapter(context, filteredHospitals);
		hospitalListView.setAdapter(addHospitalAdapter);
		hospitalListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				AddHospitalSelectWindowAdapter.ViewHolder viewHolder = (AddHospitalSelectWindowAdapter.ViewHolder) view.getTag();
				// Toggles the tapped row's check view, then stores either its position or -1 as
				// the adapter's single check index before redrawing.
				viewHolder.tv_check_name.toggle();
				if(viewHolder.tv_check_name.isChecked()){
					addHospitalAdapter.setCheckIndex(position);
				}else{
					addHospitalAdapter.setCheckIndex(-1);
				}
				addHospitalAdapter.notifyDataSetChanged();
				// Logs an analytics event for each tap.
				MobclickAgent.onEvent(MyApplication.getInstance(), "event121");
			}
		});
		// Attaches the result listener. No search has run yet, because the prefilled text was set
		// before the watcher.
		getPoiSearch();
	} 
	
	/**
	 * 请求医院列表
	 */
	private void getPoiSearch() {
        mPoiSearch.setOnGetPoiSearchResultListener(new OnGetPoiSearchResultListener() {
            public void onGetPoiResult(PoiResult result) {
                //获取POI检索结果
            	if(result == null || result.error == SearchResult.ERRORNO.RESULT_NOT_FOUND){
            		Toast.makeText(context, "未找到结果", Toast.LENGTH_LONG).show();
                    return;
            	}
            	if(result.error == SearchResult.ERRORNO.NO_ERROR){
            		 // The list is cleared only on a successful search, so other error codes keep
            		 // the previous results on screen.
            		 filteredHospitals.clear();
                     //遍历所有poi，转换为医院
                     for(PoiInfo info : result.getAllPoi()){
                          if( info != null){  
                        	TcmHospital tcmHospital = new TcmHospital();
                        	tcmHospital.setName(info.name);
                        	tcmHospital.setAddress(info.address);
                        	tcmHospital.setCityCode(addressInfo.getCityCode());
                        	tcmHospital.setCityName(addressInfo.getCityName());
                        	tcmHospital.setDistrictCode(addressInfo.getDistrictCode());
                          	LatLng latl = info.location;
							if (latl != null) {
								// Latitude is stored as axisx and longitude as axisy; a POI
								// without a location leaves both unset.
								tcmHospital.setAxisx(latl.latitude);
								tcmHospital.setAxisy(latl.longitude);
							}
                    		filteredHospitals.add(tcmHospital);
                          }
                     }
                     addHospitalAdapter.setFilteredHospitals(filteredHospitals);
                     addHospitalAdapter.notifyDataSetChanged();
            	}
            	else if(result.error == SearchResult.ERRORNO.AMBIGUOUS_KEYWORD){
                	// Lists the suggested cities, each followed by a comma. Two suggestions A and
                	// B give the message 在A,B,找到结果.
                	String strInfo = "在";  
                    for(CityInfo cityInfo :result.getSuggestCityList()){  
                        strInfo += cityInfo.city;  
                        strInfo += ",";  
                    }  
                    strInfo += "找到结果";  
                    Toast.makeText(context, strInfo, Toast.LENGTH_LONG).show();  
                }  
            }

            // Shows the POI name and address, or a not-found toast when the detail search fails.
            public void onGetPoiDetailResult(PoiDetailResult result) {
                //获取Place详情页检索结果
            	if (result.error != SearchResult.ERRORNO.NO_ERROR) {
                    Toast.makeText(context, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
    			} else {
                    Toast.makeText(context, result.getName() + ": " + result.getAddress(), Toast.LENGTH_SHORT).show();
                }
            }

        });
	}
	
	private View.OnClickListener onClickListener = new View.OnClickListener() {  
        @Override  
        public void onClick(View v) {  
            switch (v.getId()) {
            case R.id.btn_cancel:
            	dismiss();
            	break;
            case R.id.btn_ok:
            	// -1 is the no-selection value that the item click handler stores when a row is
            	// unchecked.
            	if(addHospitalAdapter.getCheckIndex() == -1){	//没有选择医院
            		ToastUtil.shortToast(context, "请您选择需要添加的医院！");
            	}else{
            		if(addHospitalAdapter.getCheckItem() != null){
            			OtherService.addHospital(addHospitalAdapter.getCheckItem(),new OnResponseListener() {
            				@Override
            				public void onResponse(ResponseObject responseObject) {
            					if (responseObject.isSuccess()) {
            						TcmHospital checkItem = addHospitalAdapter.getCheckItem();
            						// The server returns the new hospital id, which is written
            						// into the checked item before it is passed on. The listener
            						// receives -1 as the index.
            						checkItem.setHospitalId(responseObject.getData(Long.class));
                        			if(onSelectListener != null){
                        				onSelectListener.onSelect(-1, checkItem, checkItem.getAddress());
                        			}
            						// The dialog closes only on success. On failure the server
            						// message is shown and the selection stays.
            						dismiss();
            					}else{
            						ToastUtil.shortToast(context, responseObject.getMessage());
            					}
            				}
            			});
            		}
            	}
            	break;
            // Same search as typing, but it reads the keyword field's current text; pressing the
            // button also logs an analytics event.
            case R.id.btn_search:	//查询医院列表
            	// (1)poi检索-城市内检索
        		mPoiSearch.searchInCity((new PoiCitySearchOption())  
        			      .city(city.getText().toString())
        			      .keyword(district.getText().toString()+keyword.getText().toString()+"医院")
        			      .pageCapacity(50));
        		MobclickAgent.onEvent(MyApplication.getInstance(), "event50");
  			   break;
            }  
        }
	};

	public HospitalSelectWindow.OnSelectListener getOnSelectListener() {
		return onSelectListener;
	}

	public void setOnSelectListener(HospitalSelectWindow.OnSelectListener onSelectListener) {
		this.onSelectListener = onSelectListener;
	}
	public AddressInfoEntry getAddressInfo() {
		return addressInfo;
	}
	public void setAddressInfo(AddressInfoEntry addressInfo) {
		this.addressInfo = addressInfo;
	}
	@Override
	public void dismiss() {
		// Releases the search before closing. Cancel and a successful confirm both come through
		// here, so the instance cannot search after it is dismissed.
		mPoiSearch.destroy();
		super.dismiss();
	}
	
}
