/*
 * Registers a sample hospital by posting its city, district, name, address and optional
 * coordinates to the system hospital endpoint through the shared httpUtil.
 */
package com.valvalio.tcm.services;

import com.valvalio.tcm.entity.meta.TcmHospital;
import com.valvalio.tcm.hffw.android.common.MyApplication;
import com.valvalio.tcm.hffw.android.common.network.OnResponseListener;

import net.tsz.afinal.http.AjaxParams;

/**
 * 其他
 * 
 */
public class OtherService {
	/**
	 * 样本医院登记
	 * 
	 * @param tcmHospital
	 * @param onReponseListener
	 */
	public static void addHospital(TcmHospital tcmHospital, OnResponseListener onReponseListener) {
		// A null hospital sends nothing and the listener is never called, so callers cannot wait
		// on a callback for that case.
		if (tcmHospital != null) {
			AjaxParams params = new AjaxParams();
			params.put("cityCode", tcmHospital.getCityCode());
			params.put("districtCode", tcmHospital.getDistrictCode());
			params.put("name", tcmHospital.getName());
			params.put("address", tcmHospital.getAddress());
			// Each coordinate is checked on its own here, so one can be sent without the other.
			if (tcmHospital.getAxisx() != null) {
				params.put("axisx", "" + tcmHospital.getAxisx());
			}
			if (tcmHospital.getAxisy() != null) {
				params.put("axisy", "" + tcmHospital.getAxisy());
			}
			MyApplication.httpUtil.post(
					MyApplication.BASE_URL + "/system/hospital/sampleRegister.md", params,
					onReponseListener);
		}
	}
}
