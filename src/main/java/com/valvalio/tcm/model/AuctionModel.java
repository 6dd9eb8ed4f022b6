/*
 * Static helpers that turn auction calls into form parameters and post them to the doctor auction
 * endpoints, passing the caller's listener through for the reply. Most calls identify an auction
 * by its id plus a type, both sent as text. Dates go through HttpUtil.formatDate before sending.
 * Nothing is cached between calls.
 */
package com.valvalio.tcm.model;

import com.valvalio.tcm.entity.vo.AuctionInfo;
import com.valvalio.tcm.hffw.android.common.MyApplication;
import com.valvalio.tcm.hffw.android.common.network.HttpUtil;
import com.valvalio.tcm.hffw.android.common.network.OnResponseListener;

import java.util.Date;
import java.util.List;

import net.tsz.afinal.http.AjaxParams;

public class AuctionModel {

	public static void getAuctionSettingList(Date startDate,Date endDate,OnResponseListener listener){

		AjaxParams params = new AjaxParams();
		// The query is built only from these two range bounds, and both are formatted the same
		// way.
		params.put("startDate", HttpUtil.formatDate(startDate));
		params.put("endDate", HttpUtil.formatDate(endDate));

		MyApplication.httpUtil.post(MyApplication.BASE_URL + "/doctor/auction/getAuctionSettingList.md", params, listener);
	}
	
	public static void cancelAuctionSetting(Long auctionId,Integer type,OnResponseListener listener){
		AjaxParams params = new AjaxParams();
		// String concatenation renders a null Long or Integer as the text "null", so a missing id
		// or type is sent as that word rather than left out.
		params.put("auctionId", auctionId+"");
		params.put("type", type+"");
		MyApplication.httpUtil.post(MyApplication.BASE_URL + "/doctor/auction/cancelAuctionSetting.md", params, listener);
	}
	
	public static void getAuctionProcessInfo(Long auctionId,Integer type,OnResponseListener listener){
		AjaxParams params = new AjaxParams();
		params.put("auctionId", auctionId+"");
		params.put("type", type+"");
		MyApplication.httpUtil.post(MyApplication.BASE_URL + "/doctor/auction/getAuctionProcessInfo.md", params, listener);
	}
	
	public static void getMaxQuotedPriceUsers(Long auctionId,Integer type,OnResponseListener listener){
		AjaxParams params = new AjaxParams();
		params.put("auctionId", auctionId+"");
		params.put("type", type+"");
		MyApplication.httpUtil.post(MyApplication.BASE_URL + "/doctor/auction/getMaxQuotedPriceUsers.md", params, listener);
	}

	public static void getBiddingUserList(Long auctionId,Integer type,OnResponseListener listener){
		AjaxParams params = new AjaxParams();
		params.put("auctionId", auctionId+"");
		params.put("type", type+"");
		MyApplication.httpUtil.post(MyApplication.BASE_URL + "/doctor/auction/getBiddingUserList.md", params, listener);
	}

	public static void chooseBiddingUsers(Long auctionId,Integer type,List<String> userIds,OnResponseListener listener){
		AjaxParams params = new AjaxParams();
		params.put("auctionId", auctionId+"");
		params.put("type", type+"");
		// The id list goes in as a List value under one key rather than being joined into a single
		// string.
		params.put("userIds", userIds);
		MyApplication.httpUtil.post(MyApplication.BASE_URL + "/doctor/auction/chooseBiddingUsers.md", params, listener);
	}
	
	/**
	 * Builds the create request from the AuctionInfo fields. modifyAuctionInfo sends the same
	 * fields plus auctionId to a different endpoint, so the two must be changed together to stay
	 * matched.
	 */
	public static void addAuctionInfo(AuctionInfo ai,OnResponseListener listener){
		AjaxParams params = new AjaxParams();
		params.put("type",ai.getType()+"");
		params.put("auctionDate", HttpUtil.formatDate(ai.getAuctionDate()));
		params.put("dateSegment", ai.getDateSegment()+"");
		params.put("startTime", ai.getStartTime());
		params.put("endTime", ai.getEndTime());
		params.put("siteId", ai.getSiteId()+"");
		params.put("startPrice", ai.getStartPrice()+"");
		params.put("specStatement", ai.getSpecStatement());
		// A missing availCount is passed as a real null. By contrast, siteId and startPrice would
		// become the text "null".
		params.put("availCount", ai.getAvailCount()==null?null:(ai.getAvailCount()+""));
		// bidWay is fixed at "1" for every create and modify request, whatever the AuctionInfo
		// holds.
		params.put("bidWay", "1");
		params.put("houseCallWay", ai.getHouseCallWay());
		params.put("comeFrom", ai.getComeFrom());
		
		MyApplication.httpUtil.post(MyApplication.BASE_URL+"/doctor/auction/saveAuctionSetting.md", params, listener);
		
	}
	
	public static void modifyAuctionInfo(AuctionInfo ai,OnResponseListener listener){
		AjaxParams params = new AjaxParams();
		// Only this request carries auctionId, taken from the object's id; every field after it
		// mirrors addAuctionInfo.
		params.put("auctionId", ai.getId()+"");
		params.put("type", ai.getType()+"");
		params.put("auctionDate", HttpUtil.formatDate(ai.getAuctionDate()));
		params.put("dateSegment", ai.getDateSegment()+"");
		params.put("startTime", ai.getStartTime());
		params.put("endTime", ai.getEndTime());
		params.put("siteId", ai.getSiteId()+"");
		params.put("startPrice", ai.getStartPrice()+"");
		params.put("specStatement", ai.getSpecStatement());
		params.put("availCount", ai.getAvailCount()==null?null:(ai.getAvailCount()+""));
		params.put("bidWay", "1");
		params.put("houseCallWay", ai.getHouseCallWay());
		params.put("comeFrom", ai.getComeFrom());
		
		MyApplication.httpUtil.post(MyApplication.BASE_URL+"/doctor/auction/modifyAuctionSetting.md", params, listener);
	}
	
	
}
