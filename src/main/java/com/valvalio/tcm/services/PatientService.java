/*
 * Static calls for the doctor's patient records: fetching consults by id, listing and deleting
 * remarks, and posting a remark with optional media. Each call builds AjaxParams, skips optional
 * fields that are null, and posts to BASE_URL through httpUtil with the caller's listener.
 */
package com.valvalio.tcm.services;

import android.widget.Toast;

import com.valvalio.tcm.entity.meta.TcmDocPatientRemark;
import com.valvalio.tcm.hffw.android.common.MyApplication;
import com.valvalio.tcm.hffw.android.common.network.OnResponseListener;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;

import net.tsz.afinal.http.AjaxParams;

/**
 * 患者管理（我的患者）Service
 * 
 */
public class PatientService {
	public static void getRecipeListByDate(String[] ids, OnResponseListener onResponseListener) {
		AjaxParams params = new AjaxParams();
		if (ids != null) {
			// The whole array is put as one multi-valued parameter; a null array posts an empty
			// body.
			params.put("consultIds", ids);
		}
		MyApplication.httpUtil.post(
				MyApplication.BASE_URL + "/doctor/consult/getConsultById.md", params,
				onResponseListener);
	}

	public static void getRemarkList(String id, String patientName,
			OnResponseListener onResponseListener) {
		AjaxParams params = new AjaxParams();
		if (id != null) {
			params.put("userId", id);
		}
		if (patientName != null) {
			params.put("patientName", patientName);
		}
		MyApplication.httpUtil.post(MyApplication.BASE_URL + "/doctor/patient/getRemarkList.md",
				params, onResponseListener);

	}

	public static void deleteRemark(String remarkId, OnResponseListener onResponseListener) {
		AjaxParams params = new AjaxParams();
		if (remarkId != null) {
			params.put("remarkId", remarkId);
		}
		MyApplication.httpUtil.post(MyApplication.BASE_URL + "/doctor/patient/deleteRemark.md",
				params, onResponseListener);
	}

	/**
	 * tcmD must be non-null, because getId is called on it at once; remarkId is sent only when
	 * that id is set.
	 */
	public static void sendMessage(TcmDocPatientRemark tcmD, Object media,
			OnResponseListener onResponseListener) {
		AjaxParams params = new AjaxParams();
		if (tcmD.getId() != null) {
			params.put("remarkId", "" + tcmD.getId());
		}
		params.put("content", tcmD.getContent());
		params.put("mediaType", "" + tcmD.getMediaType());
		params.put("mediaAttr", tcmD.getMediaAttr());
		params.put("userId", tcmD.getUserId());
		params.put("patientName", tcmD.getPatientName());
		// media may be a File or raw bytes. Bytes are streamed under the fixed file name temp.jpg,
		// and any other type is ignored.
		if (media != null) {
			try {
				if (media instanceof File) {
					File file = (File) media;
					params.put("media", file);
				} else if (media instanceof byte[]) {
					byte[] bytes = (byte[]) media;
					params.put("media", new ByteArrayInputStream(bytes), "temp.jpg");
				}
			} catch (FileNotFoundException e) {
				Toast.makeText(MyApplication.getInstance(), "图片丢失", Toast.LENGTH_LONG).show();
			}

		}
		MyApplication.httpUtil.post(MyApplication.BASE_URL + "/doctor/patientRemark.md", params,
				onResponseListener);
	}
}
