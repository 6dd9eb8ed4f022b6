/*
 * Handles push callbacks. On bind, it stores the channel and user ids and registers them with the
 * server, restarting the push service up to three times if binding fails. Pass-through messages
 * are parsed as a PushCommand and dispatched by command. A forced logout clears the session and
 * opens the login screen. A new-message command fetches messages and either broadcasts each one to
 * an open chat with its sender or posts a notification. A free-consult command posts a
 * notification and broadcasts the consult id. The tag, unbind and click callbacks do nothing.
 */
package com.valvalio.tcm.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.valvalio.tcm.R;
import com.valvalio.tcm.activity.MainActivity;
import com.valvalio.tcm.activity.entrance.LoginActivity;
import com.valvalio.tcm.activity.onlineasking.OnLineAskingDetailActivity;
import com.valvalio.tcm.activity.patientmgr.PatientDetail;
import com.valvalio.tcm.cache.UserCache;
import com.valvalio.tcm.entity.vo.Message;
import com.valvalio.tcm.entity.vo.PushCommand;
import com.valvalio.tcm.fragment.ChatFragment;
import com.valvalio.tcm.hffw.android.common.MyApplication;
import com.valvalio.tcm.hffw.android.common.network.OnResponseListener;
import com.valvalio.tcm.hffw.android.common.network.ResponseObject;
import com.valvalio.tcm.hffw.android.utils.BdPushUtil;
import com.valvalio.tcm.model.MessageModel;
import com.valvalio.tcm.util.SystemUtil;
import com.alibaba.fastjson.JSON;
import com.baidu.frontia.api.FrontiaPushMessageReceiver;

import java.util.List;

/**
 * 接收百度Push通知的回调接口
 * 
 */
public class PushMessageReceiver extends FrontiaPushMessageReceiver {
	/**
	 * Static, so the latest ids from onBind stay readable after this receiver instance is gone.
	 */
	public static String channelId;
	public static String baiduUserId;
	public static final String NEW_MESSAGE_RECEIVE = "com.valvalio.tcm.NEW_MESSAGE_RECEIVE";
	/**
	 * Static and never reset, so the three retries are shared by every bind for the life of the
	 * process.
	 */
	private static int retryStartWorkCount = 3;

	/**
	 * Incrementing request codes give each notification its own PendingIntent, so
	 * FLAG_UPDATE_CURRENT does not overwrite the extras of an earlier one. The one counter is
	 * static: the manifest's receiver is created anew for each broadcast, and both kinds of
	 * notification may open the same screen.
	 */
	private static int requestCode = 1;
	/**
	 * Used with the sender id as tag: a new message from the same sender replaces that sender's
	 * earlier notification, while different senders each keep one.
	 */
	private int msgNotificationId = 1000;
	/**
	 * Paired with the consult id as tag, so each consult keeps one notification.
	 */
	private int newConsultNotificationId = 1001;
	private Context mContext;

	/**
	 *
	 * @param context
	 *            上下文
	 * @param errorCode
	 *            错误码。0表示成功绑定，其余错误请参照附录Android Push服务端支持错误码。
	 * @param appid
	 *            应用id。Push服务端会为每个绑定成功的app分配一个唯一的appid。
	 * @param userId
	 *            百度用户id。如果求中不指定该字段，则使用Push服务端为对应channel自动分配的userid。
	 * @param channelId
	 *            百度通道id。如果请求中不指定该字段，则使用Push服务端为对应的channel自动分配的channelid。
	 * @param requestId
	 *            请求识别码。由用户设定传入。如果没有传入，则由SDK自动生成。
	 */
	@Override
	public void onBind(Context context, int errorCode, String appid, String userId,
			String channelId, String requestId) {
		String responseString = "onBind errorCode=" + errorCode + " appid=" + appid + " userId="
				+ userId + " channelId=" + channelId + " requestId=" + requestId;
		this.mContext = context;
		// Stored even when errorCode is nonzero, so these fields may hold ids from a failed bind.
		PushMessageReceiver.channelId = channelId;
		PushMessageReceiver.baiduUserId = userId;

		if (errorCode == 0) {
			// 绑定成功
			MessageModel.bindBaiduId(userId, channelId, new OnResponseListener() {

				// The response is ignored; a failed registration is neither retried nor reported
				// here.
				@Override
				public void onResponse(ResponseObject ro) {

				}
			});
		} else {
			// 绑定失败，3次自动重启自动重启
			if (retryStartWorkCount-- > 0) {
				// Post-decrement: starting from 3, the first three failures restart the push
				// service and later failures do nothing.
				BdPushUtil.start();
			}
		}
	}

	// 接收透传消息的函数。
	@Override
	public void onMessage(Context context, String message, String customContentString) {
		if (message != null) {
			try {
				// Invalid JSON, or a null command in the switch, throws into the catch below, so
				// that message is dropped with only a stack trace.
				final PushCommand pushCommand = JSON.parseObject(message, PushCommand.class);
				switch (pushCommand.getCmd()) {
				case OTHERLOGIN:
					// 由于用户在其他地方登录，此手机被系统强制退出
					MyApplication.httpUtil.clearCookie();
					// Cookies and the cached user are cleared before the login screen starts, so
					// requests made from there carry no old session.
					UserCache.me = null;

					Toast.makeText(MyApplication.getInstance(), "您的帐号已在其他地方登录",
							Toast.LENGTH_SHORT).show();
					// 立即重启App，进入登陆界面
					Intent i = new Intent(MyApplication.getInstance(), LoginActivity.class);
					// NEW_TASK is required to start an activity from the application context
					// rather than from an activity.
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					i.putExtra("com.valvalio.tcm.extra.AUTO_FINISH", true);
					MyApplication.getInstance().startActivity(i);
					break;
				case GETMESSAGE:

					// The fetch is asynchronous; context is captured and used later in the
					// callback.
					MessageModel.getMessagesFromServer(new OnResponseListener() {
						@Override
						public void onResponse(ResponseObject ro) {
							if (ro.isSuccess()) {
								// Observers of this URI are told to reload once per successful
								// fetch, before the per-message handling below.
								context.getContentResolver().notifyChange(
										Uri.parse("content://contact.change.database"), null);
								List<Message> msgList = ro.getArrayData(Message.class);
								if (msgList != null && !msgList.isEmpty()) {
									for (Message msg : msgList) {
										// A message whose sender matches the open chat goes to
										// that chat by broadcast; any other message becomes a
										// notification and an unread-count update.
										if (ChatFragment.showingChatFragment != null
												&& ChatFragment.showingChatFragment
														.getOppositeId().equals(
																msg.getSenderId())) {
											// 消息到达的联系人的聊天窗口是打开着的
											Intent intent = new Intent(NEW_MESSAGE_RECEIVE);
											// Limits delivery of the broadcast to receivers in
											// this app's package.
											intent.setPackage(context.getPackageName());
											intent.putExtra("msg", msg);
											context.sendBroadcast(intent);
										} else {
											sendNotification(context, msg);

											// 通知MainActivity(更新未读数量)
											if (MainActivity.globalMainActivity != null) {
												MainActivity.globalMainActivity
														.notifyUnreadMsgChanged();
											}
										}
									}
								}
							}
						}
					});
					break;
				case FREECONSULT:
					sendNewFreeConsultNotification(context, pushCommand);
				default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 接收通知点击事件。
	 * 
	 * @param context
	 *            上下文
	 * @param title
	 *            推送的通知的标题
	 * @param description
	 *            推送的通知的描述
	 * @param customContentString
	 *            自定义内容，为空或者json字符串
	 */
	@Override
	public void onNotificationClicked(Context context, String title, String description,
			String customContentString) {

	}

	// 接收解绑的异步返回结果的函数。
	@Override
	public void onUnbind(Context arg0, int arg1, String arg2) {

	}

	@Override
	public void onSetTags(Context arg0, int arg1, List<String> arg2, List<String> arg3, String arg4) {

	}

	@Override
	public void onDelTags(Context arg0, int arg1, List<String> arg2, List<String> arg3, String arg4) {

	}

	@Override
	public void onListTags(Context arg0, int arg1, List<String> arg2, String arg3) {

	}

	/**
	 * 收到了新消息，发送通知
	 * 
	 * @param context
	 * @param msg
	 */
	private void sendNotification(Context context, Message msg) {
		// A null message is skipped without any notification.
		if (msg != null) {
			NotificationManager nm = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			Notification.Builder builder = new Notification.Builder(context);
			builder.setDefaults(Notification.DEFAULT_ALL);
			builder.setAutoCancel(true);
			builder.setContentTitle("收到" + msg.getSender() + "发来的消息");
			builder.setContentText(Message.toString(msg));
			builder.setSmallIcon(R.drawable.ic_launcher);
			Intent intent = null;
			// Type "1" opens the online-consult detail screen and type "2" the patient detail
			// screen. Any other type yields a notification with no tap action.
			if ("1".equals(msg.getMessageType())) {
				// 在线问诊聊天
				intent = new Intent(context, OnLineAskingDetailActivity.class);
				intent.putExtra("status", "1");
				intent.putExtra("sessionId", msg.getSessionId());
				intent.putExtra("oppositeId", msg.getSenderId());
				intent.putExtra("oppositeName", msg.getSender());
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			if ("2".equals(msg.getMessageType())) {
				// 患者管理聊天窗口
				intent = new Intent(context, PatientDetail.class);
				intent.putExtra("status", "1");
				intent.putExtra("sessionId", msg.getSessionId());
				intent.putExtra("oppositeId", msg.getSenderId());
				intent.putExtra("oppositeName", msg.getSender());
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			if (intent != null) {
				PendingIntent pendingIntent = PendingIntent.getActivity(context, requestCode++,
						intent, PendingIntent.FLAG_UPDATE_CURRENT);
				builder.setContentIntent(pendingIntent);
			}
			// getNotification is the older name of build on Notification.Builder.
			Notification notification = builder.getNotification();
			SystemUtil.setAlarmParams(context, notification);
			nm.notify(msg.getSenderId(), msgNotificationId, notification);
		}
	}

	private void sendNewFreeConsultNotification(Context context, PushCommand pushCommand) {
		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder = new Notification.Builder(context);
		builder.setDefaults(Notification.DEFAULT_ALL);
		builder.setAutoCancel(true);
		builder.setContentTitle("您收到了新的问询");
		builder.setContentText(pushCommand.getMsg());
		builder.setSmallIcon(R.drawable.ic_launcher);
		// busiData must be JSON holding a consultId. A parse failure throws out to the catch in
		// onMessage, so neither the notification nor the broadcast is sent.
		String consultId = JSON.parseObject(pushCommand.getBusiData()).getString("consultId");
		Intent intent = new Intent(context, OnLineAskingDetailActivity.class);
		intent.putExtra("sessionId", consultId);
		// Unlike chat notifications, which set a status extra, this one sets fromAction to the
		// clinicalHall view id.
		intent.putExtra("fromAction", R.id.clinicalHall);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent pendingIntent = PendingIntent.getActivity(context, requestCode++,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		builder.setContentIntent(pendingIntent);
		Notification notification = builder.getNotification();
		SystemUtil.setAlarmParams(context, notification);

		// 免费问诊消息到来的广播
		Intent freeConsultBroadCast = new Intent("com.valvalio.tcm.FREE_CONSULT_RECIEVER");
		// The broadcast is limited to this package and is sent before the notification is shown.
		freeConsultBroadCast.setPackage(MyApplication.getInstance().getPackageName());
		freeConsultBroadCast.putExtra("consultId", consultId);
		MyApplication.getInstance().sendBroadcast(freeConsultBroadCast);

		// Tagged by consult id, so a repeated push for the same consult replaces its notification.
		nm.notify(consultId, newConsultNotificationId, notification);
	}

}
