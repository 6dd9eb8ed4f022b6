/*
 * Static wrappers that POST to consult endpoints under MyApplication.BASE_URL through the shared
 * httpUtil. The caller's listener receives the asynchronous result. List calls build AjaxParams,
 * adding coordinates only when both are present and paging keys only when page is non-null. Count
 * and lookup calls send no body or a single field. The class holds no state, so the calls may be
 * made in any order.
 */
package com.valvalio.tcm.services;

import com.valvalio.tcm.hffw.android.common.MyApplication;
import com.valvalio.tcm.hffw.android.common.network.OnResponseListener;

import net.tsz.afinal.http.AjaxParams;

/**
 * 在线问诊
 * 
 */
public class OnLineAskingService {
	/**
	 * 大厅数量统计
	 * 
	 * @param onResponseListener
	 */
	public static void getHallCount(OnResponseListener onResponseListener) {
		// Count calls post with no parameters; the result reaches the caller only through the
		// listener.
		MyApplication.httpUtil.post(MyApplication.BASE_URL + "/doctor/consult/hallCount.md",
				onResponseListener);
	}

	/**
	 * 医生我的问诊 数量
	 * 
	 * @param onResponseListener
	 */
	public static void getAskingCount(OnResponseListener onResponseListener) {
		MyApplication.httpUtil.post(MyApplication.BASE_URL + "/doctor/consult/myCount.md",
				onResponseListener);
	}

	/**
	 * 医生关注问诊数量
	 * 
	 * @param onResponseListener
	 */
	public static void getInterestCount(OnResponseListener onResponseListener) {
		MyApplication.httpUtil.post(MyApplication.BASE_URL + "/doctor/consult/interestCount.md",
				onResponseListener);
	}

	/**
	 * 问诊大厅
	 * 
	 * @param order
	 * @param department
	 * @param axisx
	 * @param page
	 * @param pageSize
	 * @param axisy
	 * @param onResponseListener
	 */
	public static void getClinicalHaollList(String order, String department, Double axisx,
			Integer page, Integer pageSize, Double axisy, OnResponseListener onResponseListener) {
		// order and department are put unconditionally, unlike the optional coordinate and paging
		// groups that follow.
		AjaxParams params = new AjaxParams();
		params.put("order", order);
		params.put("department", department);
		// Coordinates are sent as a pair or not at all: if either is null, both are dropped, so
		// the server never gets half a location.
		if (axisx != null && axisy != null) {
			params.put("axisx", String.valueOf(axisx));
			params.put("axisy", String.valueOf(axisy));
		}
		// Only page is checked. String.valueOf(Object) turns a null pageSize into the text "null",
		// so a caller who passes page should pass pageSize as well.
		if (page != null) {
			params.put("pageNum", String.valueOf(page));
			params.put("pageSize", String.valueOf(pageSize));
		}
		MyApplication.httpUtil.post(MyApplication.BASE_URL + "/doctor/consult/hallList.md", params,
				onResponseListener);
	}

	/**
	 * 我的回复
	 * 
	 * @param axisx
	 * @param axisy
	 * @param page
	 * @param pageSize
	 * @param onResponseListener
	 */
	public static void getMyAnswersList(Double axisx, Double axisy, Integer page, Integer pageSize,
			OnResponseListener onResponseListener) {
		AjaxParams params = new AjaxParams();
		if (axisx != null && axisy != null) {
			params.put("axisx", String.valueOf(axisx));
			params.put("axisy", String.valueOf(axisy));
		}
		if (page != null) {
			params.put("pageNum", String.valueOf(page));
			params.put("pageSize", String.valueOf(pageSize));
		}
		MyApplication.httpUtil.post(MyApplication.BASE_URL + "/doctor/consult/myList.md", params,
				onResponseListener);
	}

	/**
	 * 关注
	 * 
	 * @param axisy
	 * @param axisx
	 * @param page
	 * @param pageSize
	 * @param onResponseListener
	 */
	public static void getMyAttentionList(Double axisy, Double axisx, Integer page,
			Integer pageSize, OnResponseListener onResponseListener) {
		AjaxParams params = new AjaxParams();
		// The signature takes axisy before axisx, but each key still gets its matching value, so
		// callers must follow this argument order.
		if (axisy != null && axisx != null) {
			params.put("axisx", String.valueOf(axisx));
			params.put("axisy", String.valueOf(axisy));
		}

		if (page != null) {
			params.put("pageNum", String.valueOf(page));
			params.put("pageSize", String.valueOf(pageSize));
		}

		MyApplication.httpUtil.post(MyApplication.BASE_URL + "/doctor/consult/interestList.md",
				params, onResponseListener);
	}

	/**
	 * 关注问题
	 * 
	 * @param consultId
	 * @param onReponseListener
	 */
	public static void putAttention(Long consultId, OnResponseListener onReponseListener) {
		AjaxParams params = new AjaxParams();
		// String concatenation turns a null Long into the text "null", so callers need a real id
		// here.
		params.put("consultId", consultId + "");
		MyApplication.httpUtil.post(MyApplication.BASE_URL + "/doctor/consult/interest.md", params,
				onReponseListener);
	}

	/**
	 * 取消关注问题
	 * 
	 * @param consultId
	 * @param onReponseListener
	 */
	public static void cancelAttention(Long consultId, OnResponseListener onReponseListener) {
		AjaxParams params = new AjaxParams();
		params.put("consultId", consultId + "");
		MyApplication.httpUtil.post(MyApplication.BASE_URL + "/doctor/consult/cancelInterest.md",
				params, onReponseListener);
	}

	/**
	 * 推荐相似回复
	 * 
	 * @param consultId
	 * @param onResponseListener
	 */
	public static void getRelatvieRecommend(String consultId, OnResponseListener onResponseListener) {
		AjaxParams params = new AjaxParams();
		// Here the id arrives as a String and is put unchanged, unlike putAttention, which takes a
		// Long.
		params.put("consultId", consultId);
		MyApplication.httpUtil.post(
				MyApplication.BASE_URL + "/doctor/consult/getRecommendAnswer.md", params,
				onResponseListener);
	}

	/**
	 * 获取传统医学问诊详情
	 * 
	 * @param consultId
	 * @param onResponseListener
	 */
	public static void getTcmConsult(String consultId, OnResponseListener onResponseListener) {
		AjaxParams params = new AjaxParams();
		params.put("consultId", consultId);
		MyApplication.httpUtil.post(
				MyApplication.BASE_URL + "/doctor/consult/getConsultDetail.md", params,
				onResponseListener);
	}

	/**
	 * 记录相似回复点击问题
	 * 
	 * @param recommendId
	 * @param onResponseListener
	 */
	public static void recordRecommendRefer(Long recommendId,
			OnResponseListener onResponseListener) {
		AjaxParams params = new AjaxParams();
		// The clicked suggestion is identified by recommendId, not by consultId.
		params.put("recommendId", String.valueOf(recommendId));
		MyApplication.httpUtil.post(
				MyApplication.BASE_URL + "/doctor/consult/recordRecommendRefer.md", params,
				onResponseListener);
	}

	/**
	 * 接问题
	 * 
	 * @param consultId
	 * @param onResponseListener
	 */
	public static void takeConsult(Long consultId, OnResponseListener onResponseListener) {
		// The id travels in the URL query string, not in a form body, and no AjaxParams are built.
		MyApplication.httpUtil.post(
				MyApplication.BASE_URL + "/doctor/consult/takeConsult.md?consultId="
						+ String.valueOf(consultId), onResponseListener);
	}

	/**
	 * Uses the same no-body POST pattern as the count calls.
	 */
	public static void getDiseasesTypes(OnResponseListener onResponseListener) {
		MyApplication.httpUtil.post(
				MyApplication.BASE_URL + "/doctor/consult/getConsultDepartment.md",
				onResponseListener);
	}

	/**
	 * key and department are put even when null, while paging follows the same page-only rule as
	 * the hall list.
	 */
	public static void getCompleteList(String key, String department, Integer page, Integer pageSize,
			OnResponseListener onResponseListener) {
		AjaxParams params = new AjaxParams();
		params.put("key", key);
		params.put("department", department);
		if (page != null) {
			params.put("pageNum", String.valueOf(page));
			params.put("pageSize", String.valueOf(pageSize));
		}

		MyApplication.httpUtil.post(MyApplication.BASE_URL + "/doctor/consult/completeList.md",
				params, onResponseListener);
	}
}
