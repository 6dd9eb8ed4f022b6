/*
 * Posts share and promoter requests through MyApplication.httpUtil; only getShareObj sends a
 * parameter, the code of a ShareType.
 */
package com.valvalio.tcm.model;

import com.valvalio.tcm.hffw.android.common.MyApplication;
import com.valvalio.tcm.hffw.android.common.network.OnResponseListener;

import net.tsz.afinal.http.AjaxParams;

public class PopularizeModel {

	public static void getShareObj(ShareType type,OnResponseListener onResponseListener) {
		AjaxParams params = new AjaxParams();
		params.put("shareType", type.getValue());
		MyApplication.httpUtil.post(MyApplication.BASE_URL+"/system/share/getMyShareInfo.md", params, onResponseListener);
	}

	/**
	 * Posted with no parameters, as is applyPopularizer.
	 */
	public static void getMyPopulazeInfo(OnResponseListener onResponseListener) {
		MyApplication.httpUtil.post(MyApplication.BASE_URL+"/system/popularize/getMyPopulazeInfo.md", onResponseListener);
		
	}

	public static void applyPopularizer(OnResponseListener onResponseListener) {
		MyApplication.httpUtil.post(MyApplication.BASE_URL+"/system/popularize/applyPopularizer.md", onResponseListener);
		
	}

	/**
	 * Each constant carries the code sent as shareType: doc sends "1", user sends "2".
	 */
	public static enum ShareType{
		doc("1"),user("2");
		
		private ShareType(String value){
			this.value = value;
		}
		
		private String value;
		
		public String getValue() {
			return value;
		}
	}
	
	
}
