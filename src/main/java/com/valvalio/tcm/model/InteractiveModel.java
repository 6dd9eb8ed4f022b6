/*
 * Posts doctor presence and consult actions to BASE_URL through MyApplication.httpUtil. Each
 * method builds its own AjaxParams and hands the reply to the given listener unchanged.
 */
package com.valvalio.tcm.model;

import com.valvalio.tcm.hffw.android.common.MyApplication;
import com.valvalio.tcm.hffw.android.common.network.OnResponseListener;

import net.tsz.afinal.http.AjaxParams;

public class InteractiveModel {

	/**
	 * 医生上线或下线
	 */
	public static void onLineOrOfline(int status, OnResponseListener responseListener) {
		// status is sent as its decimal text under the key online. heartBeat encodes status the
		// same way but posts to a different path.
		AjaxParams params = new AjaxParams();
		
		params.put("online", status + "");
		
		MyApplication.httpUtil.post(MyApplication.BASE_URL + "/doctor/register/online.md", params,
				responseListener);
	}

	public static void heartBeat(int status, OnResponseListener onResponseListener) {
		AjaxParams params = new AjaxParams();
		
		params.put("online", status + "");
		
		MyApplication.httpUtil.post(MyApplication.BASE_URL + "/heartbeat", params, onResponseListener);
	}
	
	/**
	 * Sends only the consultId and leaves handling of the reply to the listener.
	 */
	public static void takeConsult(String consultId,OnResponseListener onResponseListener) {
		AjaxParams params = new AjaxParams();
		
		params.put("consultId", consultId);
 
		MyApplication.httpUtil.post(MyApplication.BASE_URL + "/user/consult/takeConsult.md", params, onResponseListener);
	}
	
	
	/**
	 * 获取医生值诊信息
	 * @param doctorId
	 * @param onResponseListener
	 */
	public static void getDoctorCalenders(String doctorId,OnResponseListener onResponseListener) {
		// The doctorId is sent as given, with no null check.
		AjaxParams params = new AjaxParams();
		
		params.put("doctorId", doctorId);
 
		MyApplication.httpUtil.post(MyApplication.BASE_URL + "/user/doctor/getRegistrationList.md", params, onResponseListener);
	} 
}
