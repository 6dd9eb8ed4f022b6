/*
 * Holds the default province and city regions as shared static state, and posts requests for
 * reference data such as regions, hospitals, code lists, prescriptions, herbs and symptoms through
 * MyApplication.httpUtil. The static block fills both defaults with fixed values; loadDefaultCity
 * may later replace them from an IP lookup response, and the setters can replace them at any time,
 * so getters return whatever was stored last. Many code lists come from one getStaticCodeList
 * endpoint, chosen by table and column values sent either as parameters or in the query string.
 */
package com.valvalio.tcm.model;

import com.valvalio.tcm.entity.meta.TcmStaticRegion;
import com.valvalio.tcm.hffw.android.common.MyApplication;
import com.valvalio.tcm.hffw.android.common.network.OnResponseListener;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class StaticDataModel {

	/**
	 * Shared by every caller; loadDefaultCity and setDefaultProvince replace the reference rather
	 * than editing it.
	 */
	private static TcmStaticRegion defaultProvince = new TcmStaticRegion();
	/**
	 * Assigned in the static block, so it is non-null before any method runs unless setDefaultCity
	 * passes null.
	 */
	private static TcmStaticRegion defaultCity;
	
	static{
		// Both defaults start with the same name, code and index key; only the city gets a parent
		// code.
		defaultProvince.setRegionName("北京市");
		defaultProvince.setRegionCode("110000");
		defaultProvince.setIndexKey1("BJ");
		defaultCity = new TcmStaticRegion();
		defaultCity.setRegionName("北京市");
		defaultCity.setRegionCode("110000");
		defaultCity.setIndexKey1("BJ");
		defaultCity.setParentCode("110100");
	}
	
	
	/**
	 * 通过外网Ip尝试获取城市编号
	 */
	public static void loadDefaultCity(){
		// Uses httpUtil.get with an AjaxCallBack rather than an OnResponseListener, and only
		// onSuccess is overridden, so a failed request leaves the current defaults as they are.
		MyApplication.httpUtil.get("http://ip.taobao.com/service/getIpInfo2.php?ip=myip", new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t) {
				try {
					// A null data object or null region_id throws into the catch below; since
					// defaultCity is reassigned before the province code is read, a failure after
					// that point leaves a new, partly filled city next to the old province.
					JSONObject json = JSON.parseObject(t);
					JSONObject data = json.getJSONObject("data");
					String cityId = data.getString("city_id");
					defaultCity = new TcmStaticRegion();
					defaultCity.setRegionName(data.getString("city"));
					defaultCity.setRegionCode(cityId);
					// 取出省份，与城市编号相同时把第4位改成1
					String provinceCode = data.getString("region_id");
					// Worked example: city_id and region_id both "123456" give "123" + "1" + "56"
					// = "123156". A code shorter than four characters throws in substring and is
					// caught.
					if (provinceCode.equals(cityId)) {
						provinceCode = provinceCode.substring(0, 3) + "1"
								+ provinceCode.substring(4);
					}
					defaultCity.setParentCode(provinceCode);
					// The province is rebuilt last, its code being the possibly adjusted value
					// also stored as the city's parent code.
					defaultProvince = new TcmStaticRegion();
					defaultProvince.setRegionName(data.getString("region"));
					defaultProvince.setRegionCode(provinceCode);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	public static TcmStaticRegion getDefaultCity() {
		return defaultCity;
	}


	/**
	 * Replaces the shared reference outright; the next getDefaultCity call from anywhere sees the
	 * new value.
	 */
	public static void setDefaultCity(TcmStaticRegion defaultCity) {
		StaticDataModel.defaultCity = defaultCity;
	}


	public static TcmStaticRegion getDefaultProvince() {
		return defaultProvince;
	}

	public static void setDefaultProvince(TcmStaticRegion defaultProvince) {
		StaticDataModel.defaultProvince = defaultProvince;
	}

	public static void getRegionList(String parentId,OnResponseListener onResponseListener) {
		AjaxParams params = new AjaxParams();
		params.put("parentId", parentId);
		MyApplication.httpUtil.post(MyApplication.BASE_URL+"/system/static/getRegionList.md", params, onResponseListener);
	}

	/**
	 * Chooses the code list by table and column parameters; getEducationList and getTitleList put
	 * the same kind of pair in the URL query string instead.
	 */
	public static void getSpecialtyList(OnResponseListener onResponseListener) {
		AjaxParams params = new AjaxParams();
		params.put("table", "tcm_reg_doctor");
		params.put("column", "speciality");
		MyApplication.httpUtil.post(MyApplication.BASE_URL+"/system/static/getStaticCodeList.md", params, onResponseListener);
	}

	public static void getDepartmentList(String hospitalId,OnResponseListener onResponseListener) {
		AjaxParams params = new AjaxParams();
		params.put("hospitalId", hospitalId);
		MyApplication.httpUtil.post(MyApplication.BASE_URL+"/system/static/getDepartmentList.md", params, onResponseListener);
	}

	
	public static void getEducationList(OnResponseListener onResponseListener) {
		MyApplication.httpUtil.post(MyApplication.BASE_URL+"/system/static/getStaticCodeList.md?table=tcm_reg_doctor&column=degree", onResponseListener);
	}

	public static void getTitleList(OnResponseListener onResponseListener) {
		MyApplication.httpUtil.post(MyApplication.BASE_URL+"/system/static/getStaticCodeList.md?table=tcm_reg_doctor&column=title", onResponseListener);
	}

	public static void getConsultPriceList(OnResponseListener onResponseListener) {
		MyApplication.httpUtil.post(MyApplication.BASE_URL+"/system/static/getStaticCodeList.md?table=all&column=consult_price", onResponseListener);
		
	}

	/**
	 * All three filters are put as given, with no null checks, under the names districtCode,
	 * cityCode and searchkey.
	 */
	public static void getHospitalList(String cityCode,String countyCode,String keyword,OnResponseListener onResponseListener) {
		 	AjaxParams params = new AjaxParams();
		    params.put("districtCode", countyCode);
		    params.put("cityCode", cityCode);
		    params.put("searchkey", keyword);
	        MyApplication.httpUtil.post(MyApplication.BASE_URL+"/system/hospital/getHospitalList.md", params, onResponseListener);
	}

	/**
	 * A null lastUpdate omits lastUpdateTime, so the request carries no time value.
	 */
	public static void getUpdateList(String lastUpdate,OnResponseListener onResponseListener) {
		AjaxParams params = new AjaxParams();
		if(lastUpdate!=null){
			params.put("lastUpdateTime", lastUpdate);
		}
		MyApplication.httpUtil.post(MyApplication.BASE_URL+"/system/static/getStaticDataUpdateList.md", params, onResponseListener);
	}
	
	/**
	 * An empty AjaxParams is passed here, while getCatalogs uses the overload without params.
	 */
	public static void getClassicYangfang(OnResponseListener onResponseListener){
		AjaxParams params = new AjaxParams();
		MyApplication.httpUtil.post(MyApplication.BASE_URL+"/system/static/getAllPrescription.md", params, onResponseListener);
	}

	public static void getClassicYaofangYaowei(OnResponseListener onResponseListener) {
		AjaxParams params = new AjaxParams();
		MyApplication.httpUtil.post(MyApplication.BASE_URL+"/system/static/getAllPrescriptionDetail.md", params, onResponseListener);
	}
	
	public static void getCatalogs(OnResponseListener onresponseListener){
		MyApplication.httpUtil.post(MyApplication.BASE_URL+"/system/static/getIllnessCatalogList.md",onresponseListener);
	}
	
	public static void getDiseaseInfo(OnResponseListener onResponseListener){
		AjaxParams params = new AjaxParams();
		MyApplication.httpUtil.post(MyApplication.BASE_URL+"/system/static/getIllnessList.md", params, onResponseListener);
	}
	
	/**
	 * Description:  获取药品单位表
	 */
	public static void getYaopinUnit(OnResponseListener onResponseListener){
		AjaxParams params = new AjaxParams();
		MyApplication.httpUtil.post(MyApplication.BASE_URL+"/system/static/getStaticCodeList.md?table=all&column=unit_type", params, onResponseListener);
	}
	
	//科室（用于常用诊疗配置）
	public static void getDepartments(OnResponseListener onResponseListener){
		AjaxParams params = new AjaxParams();
		MyApplication.httpUtil.post(MyApplication.BASE_URL+"/system/static/getStaticCodeList.md?table=tcm_reg_doctor&column=department", params, onResponseListener);
	}
	
	//西医症状 （用于常用诊疗配置）
	public static void getSymptom(OnResponseListener onResponseListener){
		AjaxParams params = new AjaxParams();
		MyApplication.httpUtil.post(MyApplication.BASE_URL+"/system/static/getSymptomList.md", params, onResponseListener);
	}
	
	public static void getSymptomZh(OnResponseListener onResponseListener){
		AjaxParams params = new AjaxParams();
		MyApplication.httpUtil.post(MyApplication.BASE_URL+"/system/static/getRootSymptomList.md", params, onResponseListener);
	}
	
	
	//诊疗方法（用于常用诊疗配置）
	public static void getTreatMethod(OnResponseListener onResponseListener){
		 AjaxParams params = new AjaxParams();
		 MyApplication.httpUtil.post(MyApplication.BASE_URL+"/system/static/getTreatmentMethodList.md",params, onResponseListener);
	}
	
	
	public static void getYaopinType(OnResponseListener onResponseListener){
		AjaxParams params = new AjaxParams();
		MyApplication.httpUtil.post(MyApplication.BASE_URL+"/system/static/getStaticCodeList.md?table=tcm_static_herbal_list&column=herbal_classify", params, onResponseListener);
	}
	
	public static void getYaopin(OnResponseListener onResponseListener){
		AjaxParams params = new AjaxParams();
		MyApplication.httpUtil.post(MyApplication.BASE_URL+"/system/static/getHerbList.md", params, onResponseListener);
	}

	public static void getMessage(OnResponseListener onResponseListener) {
		AjaxParams params = new AjaxParams();
		MyApplication.httpUtil.post(MyApplication.BASE_URL+"/system/msg/getMessageList.md", params, onResponseListener);
	}

	public static void getUsefulExps(OnResponseListener onResponseListener) {
		AjaxParams params = new AjaxParams();
		params.put("table", "tcm_c_consult");
		params.put("column", "message");
		MyApplication.httpUtil.post(MyApplication.BASE_URL+"/system/static/getStaticCodeList.md", params, onResponseListener);
	}

}
