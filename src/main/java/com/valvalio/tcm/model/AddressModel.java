/*
 * Static helpers that post a doctor's service-site requests (list, save, delete) to the server and
 * pass the reply to the caller's listener. No state is kept here; each call builds its own
 * parameters and returns at once.
 */
package com.valvalio.tcm.model;

import com.valvalio.tcm.hffw.android.common.MyApplication;
import com.valvalio.tcm.hffw.android.common.network.OnResponseListener;

import net.tsz.afinal.http.AjaxParams;

public class AddressModel {
	public static void getDealSiteList(OnResponseListener listener){
		
		// Uses the post overload without a parameter set, so only the URL is sent.
		MyApplication.httpUtil.post(MyApplication.BASE_URL + "/doctor/setting/getDealSiteList.md", listener);
		
	}
	
	public static void saveDealSite(String countyCode,String address,int isDefault,OnResponseListener listener){
		AjaxParams ajparams = new AjaxParams();
		ajparams.put("countyCode", countyCode);
		ajparams.put("address", address);
		// Both save overloads send isDefault as decimal text, so 1 becomes "1".
		ajparams.put("isDefault", isDefault+"");
		MyApplication.httpUtil.post(MyApplication.BASE_URL + "/doctor/setting/saveDealSite.md", ajparams,listener);
	}
	
	/**
	 * Same endpoint as the shorter overload, but this one also sends the hospital id and name.
	 */
	public static void saveDealSite(String countyCode,String address,String hospitalId,String hospitalName,int isDefault,OnResponseListener listener){
		AjaxParams ajparams = new AjaxParams();
		ajparams.put("countyCode", countyCode);
		ajparams.put("address", address);
		ajparams.put("hospitalId", hospitalId);
		ajparams.put("hospitalName",hospitalName);
		ajparams.put("isDefault", isDefault+"");
		MyApplication.httpUtil.post(MyApplication.BASE_URL + "/doctor/setting/saveDealSite.md", ajparams,listener);
	}
	
	public static void deleteDealSite(String siteId,OnResponseListener listener){
		AjaxParams ajparams = new AjaxParams();
		ajparams.put("siteId", siteId);
		MyApplication.httpUtil.post(MyApplication.BASE_URL + "/doctor/setting/deleteDealSite.md", ajparams,listener);
	}}
