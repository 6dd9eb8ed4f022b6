/*
 * Static wrappers that post requests for account, feedback, promotion and card features to the
 * server. Each method builds its endpoint from MyApplication.BASE_URL plus a fixed path, fills
 * AjaxParams with form fields when it needs them, and passes the request to the shared
 * MyApplication.httpUtil, which reports back through the given OnResponseListener. Nothing is
 * stored here, so the calls are independent and can run in any order.
 */
package com.valvalio.tcm.services;

import android.os.Build;

import com.valvalio.tcm.entity.meta.TcmAcctDrawApply;
import com.valvalio.tcm.hffw.android.common.MyApplication;
import com.valvalio.tcm.hffw.android.common.network.OnResponseListener;

import net.tsz.afinal.http.AjaxParams;

public class UserinfoService {

	/**
	 * 获取疾病类目列表
	 */
	public static void getCatalogs(OnResponseListener listener) {
		// Uses the post overload without parameters, so only the endpoint and the listener are
		// passed.
		MyApplication.httpUtil.post(MyApplication.BASE_URL+ "/system/static/getIllnessCatalogList.md", listener);
	}
	
	/**
	 * 意见反馈
	 * 
	 * @param suggestType
	 * @param suggestDesc
	 * @param evaluation
	 * @param listener
	 */
	public static void sendSuggestion(String suggestType, String suggestDesc,String evaluation, OnResponseListener listener) {
		AjaxParams param = new AjaxParams();
		param.put("suggestType", suggestType);
		param.put("suggestDesc", suggestDesc);
		param.put("evaluation", evaluation);
		// The device model and a fixed client type of "1" are sent with every suggestion, next to
		// the user's own fields.
		param.put("clientModel", Build.MODEL);
		param.put("clientType", "1");
		MyApplication.httpUtil.post(MyApplication.BASE_URL
				+ "/system/suggestion/suggest.md", param, listener);
	}
	
	/**
	 * 当前余额
	 */
	public static void getAmount(OnResponseListener listener) {
		MyApplication.httpUtil.post(MyApplication.BASE_URL+ "/system/account/queryAccountDeposit.md", listener);
	}
	
	/**
	 * 余额提现申请
	 * @param drawApply
	 */
	public static void drawApply(TcmAcctDrawApply drawApply, OnResponseListener listener) {
		AjaxParams param = new AjaxParams();
		param.put("acctId", drawApply.getAcctId());
		param.put("bankName", drawApply.getBankName());
		param.put("cardId", drawApply.getCardId());
		param.put("cardUser", drawApply.getCardUser());
		// The amount is sent as text through String.valueOf. The other fields are passed as the
		// entity returns them, and the entity's passwd value goes under the key password.
		param.put("amount", String.valueOf(drawApply.getAmount()));
		param.put("password", drawApply.getPasswd());
		MyApplication.httpUtil.post(MyApplication.BASE_URL+ "/system/account/drawApply.md", param, listener);
	}
	
	
	/**
	 * 推广二维码数据存储
	 */
	public static void bindPopularizeQrcode(AjaxParams param, OnResponseListener listener) {
		// The caller builds the whole parameter set; this method only picks the endpoint.
		MyApplication.httpUtil.post(MyApplication.BASE_URL + "/system/popularize/codeBinding.md", param, listener);
	}
	
	/**
	 * 获取提现银行卡
	 */
	public static void getBankCard(OnResponseListener listener) {
		MyApplication.httpUtil.post(MyApplication.BASE_URL
				+ "/system/account/getHisDrawAcct.md", listener);
	}
	
	/**
	 * 账户流水查询
	 */
	public static void getDealInfo(OnResponseListener listener) {
		MyApplication.httpUtil.post(MyApplication.BASE_URL
				+ "/system/account/getAcctLogList.md", listener);
	}
	
	/**
	 * 获取专属名片
	 */
	public static void getDeskCard(OnResponseListener listener) {
		MyApplication.httpUtil.post(MyApplication.BASE_URL + "/system/share/showDeskCard.md", listener);
	}

	/**
	 * 专属名片发送邮件
	 */
	public static void sendDeskCard(String email, OnResponseListener listener) {
		AjaxParams param = new AjaxParams();
		// The form key is mail, not email.
		param.put("mail", email);
		MyApplication.httpUtil.post(MyApplication.BASE_URL
				+ "/system/share/sendDeskCardByEmail.md", param, listener);
	}
	
	
	/**
	 * 推广信息浏览新增
	 */
	public static void reportStatistic(String type, String clientType, OnResponseListener listener) {
		AjaxParams param = new AjaxParams();
		// Unlike sendSuggestion, which always sends "1", clientType here comes from the caller.
		param.put("type", type);
		param.put("clientType", clientType);
		MyApplication.httpUtil.post(MyApplication.BASE_URL
				+ "/system/popularize/reportStatistics.md", param, listener);
	}

	
	/**
	 * 修改密码
	 */
	public static void changePassword(String oldPassword, String newPassword, OnResponseListener listener) {
		AjaxParams param = new AjaxParams();
		// The old password goes under the key password and the new one under newPassword.
		param.put("password", oldPassword);
		param.put("newPassword", newPassword);
		MyApplication.httpUtil.post(MyApplication.BASE_URL
				+"/doctor/register/resetPassword.md", param, listener);
	}

	
	/**
	 * 获取关注用户
	 */
	public static void getInterestUsers(Integer pageSize, Integer pageNum, OnResponseListener listener) {
		AjaxParams param = new AjaxParams();
		// Only pageNum is checked. When it is non-null, both paging fields are sent and pageSize
		// is converted whatever its value. When pageNum is null, an empty parameter set is posted.
		if (pageNum != null) {
			param.put("pageSize", String.valueOf(pageSize));
			param.put("pageNum", String.valueOf(pageNum));
		}
		MyApplication.httpUtil.post(MyApplication.BASE_URL
				+"/doctor/patient/getMyFans.md", param, listener);
	}
}
