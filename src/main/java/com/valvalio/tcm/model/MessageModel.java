/*
 * Posts message and consult requests to BASE_URL through MyApplication.httpUtil.
 * getMessagesFromServer saves a fetched message list locally through LocalMessageOperater before
 * notifying the caller. The two sendMessage overloads build the same multipart request from a
 * Message or a SysMessage and can attach an optional file or byte-array image. The remaining
 * methods send one or two ids and forward the reply unchanged.
 */
package com.valvalio.tcm.model;

import android.widget.Toast;

import com.valvalio.tcm.cache.SysMessage;
import com.valvalio.tcm.cache.message.LocalMessageOperater;
import com.valvalio.tcm.entity.vo.Message;
import com.valvalio.tcm.hffw.android.common.MyApplication;
import com.valvalio.tcm.hffw.android.common.network.OnResponseListener;
import com.valvalio.tcm.hffw.android.common.network.ResponseObject;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

import net.tsz.afinal.http.AjaxParams;

public class MessageModel {

	/**
	 * 从服务器获取消息列表并保存到本地
	 * @param onResponseListener
	 */
	public static void getMessagesFromServer(final OnResponseListener onResponseListener) {
		// Posts without parameters. The listener is called only on success, after the messages
		// have been saved; on failure it is not called at all, so a caller waiting on it gets no
		// signal.
		MyApplication.httpUtil.post(MyApplication.BASE_URL + "/system/msg/getMessageList.md", new OnResponseListener() {
			
			@Override
			public void onResponse(ResponseObject responseObject) {
				if (responseObject.isSuccess()) {
					List<Message> msgs = responseObject.getArrayData(Message.class);
					LocalMessageOperater.saveMessages(msgs);
					if (onResponseListener != null) {
						onResponseListener.onResponse(responseObject);
					}
				}
			}
		});
	}
	
	public static void getConsultHistoryMessages(String sessionId, OnResponseListener onResponseListener) {
		AjaxParams params = new AjaxParams();
		params.put("consultId", sessionId);
		MyApplication.httpUtil.post(MyApplication.BASE_URL + "/user/consult/getConsultMessage.md", params, onResponseListener);
	}
	
	/**
	 * media may be null, a File or a byte[]; any other type adds no media part. A byte array is
	 * streamed under the file name temp.jpg.
	 */
	public static void sendMessage(Message m, Object media, OnResponseListener onResponseListener) {
		AjaxParams params = new AjaxParams();
		params.put("msg", m.getMessage());
		params.put("receiver", m.getReceiverId());
		params.put("sessionId", m.getSessionId());
		params.put("msgType", m.getMessageType());
		params.put("mediaType", m.getMediaType());
		params.put("attribute", m.getAttribute());	
		try {
			if (media != null) {
				if (media instanceof File) {
					params.put("media", (File) media);
				} else if (media instanceof byte[]) {
					params.put("media", new ByteArrayInputStream((byte[]) media), "temp.jpg");
				}
			}
		} catch (FileNotFoundException e) {
			// If the File cannot be opened, a toast is shown and the message is still posted, just
			// without the media part.
			Toast.makeText(MyApplication.getInstance(), "图片丢失", Toast.LENGTH_LONG).show();
		}
		MyApplication.httpUtil.post(MyApplication.BASE_URL + "/system/msg/sendMsg.md", params, onResponseListener);
	}
	
	@Deprecated
	public static void sendMessage(SysMessage m, Object media, OnResponseListener onResponseListener) {
		AjaxParams params = new AjaxParams();
		params.put("msg", m.getMessage());
		// Unlike the Message overload, this one takes the receiver from the sender id and sends no
		// attribute.
		params.put("receiver", m.getSenderId());
		params.put("sessionId", m.getSessionId());
		params.put("msgType", m.getMessageType());
		params.put("mediaType", m.getMediaType());
		try {
			if (media != null) {
				if (media instanceof File) {
					params.put("media", (File) media);
				} else if (media instanceof byte[]) {
					params.put("media", new ByteArrayInputStream((byte[]) media), "temp.jpg");
				}
			}
		} catch (FileNotFoundException e) {
			Toast.makeText(MyApplication.getInstance(), "图片丢失", Toast.LENGTH_LONG).show();
		}
		MyApplication.httpUtil.post(MyApplication.BASE_URL + "/system/msg/sendMsg.md", params, onResponseListener);
	}
	
	/**
	 * Hands a list of newly received SysMessage objects to the implementer.
	 */
	public static interface MessageCallback {
		void onReceiveNewInterativeMessages(List<SysMessage> messages);
	}
	
	public static void getConsultDetail(String consultId,OnResponseListener onResponseListener) {
		
		AjaxParams params = new AjaxParams();
		params.put("consultId", consultId);
		MyApplication.httpUtil.post(MyApplication.BASE_URL + "/doctor/consult/getConsultDetail.md", params, onResponseListener);
	}
	
	public static void bindBaiduId(String bdid, String channelId,
			OnResponseListener onResponseListener) {
		AjaxParams params = new AjaxParams();
		// Registers both ids in one request, under bdUserId and bdChannelId.
		params.put("bdUserId", bdid);
		params.put("bdChannelId", channelId);
		MyApplication.httpUtil.post(MyApplication.BASE_URL + "/system/msg/bindingBaiduUser.md", params, onResponseListener);
	}

	public static void initTreatmentConsult(Long bookId, OnResponseListener onResponseListener) {
		AjaxParams params = new AjaxParams();
		// Concatenating with an empty string turns a null bookId into the text null instead of
		// throwing, unlike the toString call in getPatientInfo.
		params.put("bookId", "" + bookId);
		MyApplication.httpUtil.post(MyApplication.BASE_URL + "/user/consult/initTreatmentConsult.md", params, onResponseListener);
	}
	
}
