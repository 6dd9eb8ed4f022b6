/*
 * Shows the saved chat history of one consultation session as a list of doctor-side and
 * patient-side message bubbles. When its view is first created it fetches the consultation detail
 * to learn both participants, then fetches the session's logs, turns each into a Message and hands
 * the list to the inner adapter. A broadcast receiver, registered in onCreate and removed in
 * onDestroy, appends live messages for the same session to that list. Voice messages stream from
 * the server through one shared MediaPlayer, and the chat input panel is hidden.
 */
package com.valvalio.tcm.fragment;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valvalio.tcm.R;
import com.valvalio.tcm.entity.meta.TcmCommConsultLog;
import com.valvalio.tcm.entity.meta.TcmConsult;
import com.valvalio.tcm.entity.vo.DoctorCalendar;
import com.valvalio.tcm.entity.vo.Message;
import com.valvalio.tcm.hffw.android.common.MyApplication;
import com.valvalio.tcm.hffw.android.common.network.HttpUtil;
import com.valvalio.tcm.hffw.android.common.network.OnResponseListener;
import com.valvalio.tcm.hffw.android.common.network.ResponseObject;
import com.valvalio.tcm.hffw.android.utils.ToastUtil;
import com.valvalio.tcm.model.AuthModel;
import com.valvalio.tcm.model.MessageModel;
import com.valvalio.tcm.model.PatientMgrModel;
import com.alibaba.fastjson.JSON;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 问诊聊天记录
 */
public class ConsultMsgHistoryFragment extends Fragment {
	/**
	 * One player serves every voice row; each click resets it, so starting another voice clip
	 * stops the one playing.
	 */
	private MediaPlayer mplayer = new MediaPlayer();
	/**
	 * Loaded in onCreateView and shared by all voice icons, which blink while their clip plays.
	 */
	private Animation twinkleAni;
	
	/**
	 * Read from the arguments in onCreate; it filters incoming broadcasts and keys both server
	 * requests.
	 */
	private String sessionId;
	private String oppositeId;
	private String oppositeName;
	/**
	 * Set only once the consultation detail arrives; getView compares each sender id with it to
	 * choose the bubble side.
	 */
	private String doctorId;
	private String doctorName;
	/**
	 * Null until history loads or the first matching broadcast arrives; the adapter treats null as
	 * an empty list.
	 */
	private List<Message> messages;

	private View rootView;
	private ListView messageList;
	private View loadingMask;
	private View chatPanel;

	/**
	 * Minute-resolution format for the time headers shown above message groups.
	 */
	private final SimpleDateFormat timeFormater = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	private BroadcastReceiver messageReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only messages whose session id equals this fragment's session are taken; each is
			// marked read and written back to the local database before it is shown.
			Message newMsg = (Message) intent.getSerializableExtra("msg");
			if (newMsg != null && sessionId.equals(newMsg.getSessionId())) {
				newMsg.setReaded(true);
				MyApplication.finalDb.update(newMsg);
				if (messages == null) {
					messages = new ArrayList<Message>();
				}
				messages.add(newMsg);
				messageAdapter.notifyDataSetChanged();
				// Targets the position just past the last row so the newest message scrolls into
				// view.
				messageList.smoothScrollToPosition(messages.size());
			}
		}
	};

	private TcmConsult consultDetail;

	public ConsultMsgHistoryFragment() {
	}

	/**
	 * Stores the session id in the arguments bundle rather than a field, so it is still available
	 * when the framework recreates the fragment through the no-argument constructor.
	 */
	public ConsultMsgHistoryFragment(String sessionId) {
		Bundle args = new Bundle();
		args.putString("sessionId", sessionId);
		setArguments(args);
	}

	private final MessageAdapter messageAdapter = new MessageAdapter();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requires arguments holding "sessionId"; a fragment built without arguments fails here.
		sessionId = getArguments().getString("sessionId");
		// Registered on the host activity and balanced by the unregister call in onDestroy.
		getActivity().registerReceiver(messageReceiver, new IntentFilter("com.valvalio.tcm.NEW_MESSAGE_RECEIVE"));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated view is cached, so coming back to the fragment reuses it and does not
		// request the data again.
		if (rootView != null) {
			return rootView;
		} else {
			rootView = inflater.inflate(R.layout.fragment_chat, container, false);
			twinkleAni = (Animation) AnimationUtils.loadAnimation(getActivity(), R.anim.twincle);
			messageList = (ListView) rootView.findViewById(R.id.list_messages);
			messageList.setAdapter(messageAdapter);
			// A transparent selector removes the press highlight from rows.
			messageList.setSelector(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
			loadingMask = rootView.findViewById(R.id.loading_mask);
			chatPanel = rootView.findViewById(R.id.chat_panel);
			// The input panel stays hidden, so this screen offers no way to send.
			chatPanel.setVisibility(View.GONE);
			loadPatientInfoAndMsgs();
			return rootView;
		}
	}

	/**
	 * Two chained requests: consultation detail first, then history; the loading mask stays up
	 * until one of them ends with success, failure or no doctor id.
	 */
	private void loadPatientInfoAndMsgs() {
		loadingMask.setVisibility(View.VISIBLE);
		MessageModel.getConsultDetail(sessionId, new OnResponseListener() {

			@Override
			public void onResponse(ResponseObject responseObject) {
				if (responseObject.isSuccess()) {
					TcmConsult consult = responseObject.getData(TcmConsult.class);
					oppositeId = consult.getUserId();
					oppositeName = consult.getUserName();
					doctorId = consult.getDoctorId();
					doctorName = consult.getDoctorName();
					consultDetail = consult;
					// Without a doctor id senders cannot be assigned to sides, so the history
					// request is skipped and only the mask is hidden.
					if (doctorId != null) {
						MessageModel.getConsultHistoryMessages(sessionId, new OnResponseListener() {

							@Override
							public void onResponse(ResponseObject responseObject) {
								loadingMask.setVisibility(View.GONE);
								if (responseObject.isSuccess()) {
									List<TcmCommConsultLog> logs = responseObject
											.getArrayData(TcmCommConsultLog.class);
									if (logs != null && !logs.isEmpty()) {
										// A fresh list replaces whatever the receiver may have
										// appended before this response arrived.
										messages = new ArrayList<Message>();
										for (TcmCommConsultLog log : logs) {
											Message msg = new Message();
											msg.setId(log.getId());
											// Status 1 makes getView show the content; status 0
											// shows only the loading spinner.
											msg.setLocalStatus(1);
											msg.setMediaType(log.getMediaType());
											msg.setMessage(log.getMessage());
											msg.setMessageId(log.getId());
											msg.setMessageType("1");
											msg.setReaded(true);
											msg.setReceiverId(log.getReceiverId());
											// The doctor's logs are addressed to the patient and
											// all other logs to the doctor.
											if (log.getSenderId().equals(doctorId)) {
												msg.setSender(doctorName);
												msg.setReceiverName(oppositeName);
											} else {
												msg.setSender(oppositeName);
												msg.setReceiverName(doctorName);
											}
											msg.setSenderId(log.getSenderId());
											msg.setSendTime(log.getCreateTime());
											// Concatenation turns the log's session id into the
											// String form Message stores.
											msg.setSessionId(log.getSessionId() + "");
											messages.add(msg);
										}
										messageAdapter.notifyDataSetChanged();
										// Jumps straight to the bottom without animation so the
										// latest messages are visible.
										messageList.setSelection(messageAdapter.getCount());
									}
								} else {
									ToastUtil.shortToast(MyApplication.getInstance(), responseObject.getMessage());
								}
							}
						});
					} else {
						loadingMask.setVisibility(View.GONE);
					}
				} else {
					loadingMask.setVisibility(View.GONE);
					ToastUtil.shortToast(MyApplication.getInstance(), responseObject.getMessage());
				}
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(messageReceiver);
	}

	private class MessageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// A null list gives zero rows.
			return messages == null ? 0 : messages.size();
		}

		@Override
		public Object getItem(int position) {
			return messages == null ? null : messages.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Rows have no stable ids; the position serves as the id.
			return position;
		}

		private View.OnClickListener onVoiceClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The Message was put in the tag by getView, and the container's first child is
				// the icon that blinks.
				Message entity = (Message) v.getTag();
				final View voiceIcon = ((ViewGroup) v).getChildAt(0);
				voiceIcon.startAnimation(twinkleAni);
				try {
					mplayer.reset();
					// Audio is streamed from the server base URL joined with the stored relative
					// path.
					mplayer.setDataSource(MyApplication.BASE_URL + "/" + entity.getMessage());
					// Preparation is asynchronous; playback starts in the prepared callback and
					// the blink stops on completion.
					mplayer.prepareAsync();
					mplayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

						@Override
						public void onPrepared(MediaPlayer mp) {
							mp.start();
						}
					});
					mplayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

						@Override
						public void onCompletion(MediaPlayer arg0) {
							voiceIcon.clearAnimation();
						}
					});
				} catch (IllegalStateException e) {
					// On either failure the blink stops at once; only an I/O failure tells the
					// user that playback failed.
					voiceIcon.clearAnimation();
					e.printStackTrace();
				} catch (IOException e) {
					voiceIcon.clearAnimation();
					Toast.makeText(MyApplication.getInstance(), "播放声音失败，请稍后重试", Toast.LENGTH_SHORT).show();
				}
				// 添加友盟统计播放语音
				MobclickAgent.onEvent(MyApplication.getInstance(), "event705");
			}
		};

		/**
		 * Each row layout contains both a receive half and a send half; getView shows one and
		 * hides the other.
		 */
		private class MessageViewHolder {
			final TextView time;
			final View recv;
			final View send;
			final ImageView recvHeader;
			final ImageView sendHeader;
			final TextView recvMessage;
			final TextView sendMessage;
			private View imgContentContainerRecv;
			private ImageView imgContentRecv;
			private View imgLoadingRecv;
			private View imgContentContainerSend;
			private ImageView imgContentSend;
			private View msgLoadingSend;
			private View voiceContainerRecv;
			private View voiceContainerSend;

			MessageViewHolder(View v) {
				time = (TextView) v.findViewById(R.id.txt_send_time);
				recv = v.findViewById(R.id.linear_recv);
				send = v.findViewById(R.id.linear_send);

				recvHeader = (ImageView) v.findViewById(R.id.img_header);
				sendHeader = (ImageView) v.findViewById(R.id.img_self_header);

				recvMessage = (TextView) v.findViewById(R.id.txt_message_recv_content);
				sendMessage = (TextView) v.findViewById(R.id.txt_message_send_content);
				// 接收到图片消息
				imgContentContainerRecv = v.findViewById(R.id.img_content_container_recv);
				imgContentRecv = (ImageView) v.findViewById(R.id.img_content_recv);
				imgLoadingRecv = v.findViewById(R.id.msg_loading_recv);

				// 发送图片消息
				imgContentContainerSend = v.findViewById(R.id.img_content_container_send);
				imgContentSend = (ImageView) v.findViewById(R.id.img_content_send);
				msgLoadingSend = v.findViewById(R.id.msg_loading_send);

				voiceContainerRecv = v.findViewById(R.id.voice_container_recv);
				voiceContainerSend = v.findViewById(R.id.voice_container_send);
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (messages == null) {
				return null;
			}
			MessageViewHolder holder;
			View view = convertView;
			if (view == null) {
				view = View.inflate(getActivity(), R.layout.item_interactive_message, null);
				holder = new MessageViewHolder(view);
				view.setTag(holder);
			} else {
				holder = (MessageViewHolder) view.getTag();
			}
			Message m = messages.get(position);
			// A time header appears on the first row and whenever more than 60000 ms separate a
			// message from the previous one, e.g. gaps of 59000 ms hide it and 90000 ms show it.
			if (position == 0) {
				holder.time.setVisibility(View.VISIBLE);
				holder.time.setText(timeFormater.format(m.getSendTime()));
			} else {
				Message om = messages.get(position - 1);
				// 显示时间
				if (m.getSendTime().getTime() - om.getSendTime().getTime() > 60000) {
					holder.time.setVisibility(View.VISIBLE);
					holder.time.setText(timeFormater.format(m.getSendTime()));
				} else {// 不够1分钟隐藏时间显示
					holder.time.setVisibility(View.GONE);
				}
			}

			// The doctor's own messages are drawn on the send side; all others on the receive
			// side.
			if (doctorId.equals(m.getSenderId())) {// 判断是否是医生发的
				holder.recv.setVisibility(View.GONE);
				holder.send.setVisibility(View.VISIBLE);
				MyApplication.imageLoader.display(holder.sendHeader, AuthModel.getUserHeadUrl(doctorId));
				// Every content view is hidden first because a recycled row may still show the
				// previous message's type.
				holder.sendMessage.setVisibility(View.GONE);
				holder.imgContentContainerSend.setVisibility(View.GONE);
				holder.voiceContainerSend.setVisibility(View.GONE);
				if (m.getLocalStatus() == 0) {
					holder.msgLoadingSend.setVisibility(View.VISIBLE);
				} else {
					holder.msgLoadingSend.setVisibility(View.GONE);
					// Media types 2/-2 are images, 4/-4 voice, 6/-6 appointment and any other
					// text; an in-memory Bitmap attachment is preferred over downloading the
					// image.
					if ("2".equals(m.getMediaType()) || "-2".equals(m.getMediaType())) {
						// 发送图片
						holder.imgContentContainerSend.setVisibility(View.VISIBLE);
						if (m.getAttachment() != null) {
							holder.imgContentSend.setImageBitmap((Bitmap) m.getAttachment());
						} else {
							MyApplication.imageLoader.display(holder.imgContentSend,
									MyApplication.BASE_URL + "/" + m.getMessage(), R.drawable.loading);
						}
					} else if ("4".equals(m.getMediaType()) || "-4".equals(m.getMediaType())) {
						// 发送语音
						holder.voiceContainerSend.setVisibility(View.VISIBLE);
						holder.voiceContainerSend.setTag(m);
						holder.voiceContainerSend.setOnClickListener(onVoiceClickListener);
					} else if ("6".equals(m.getMediaType()) || "-6".equals(m.getMediaType())) {// 门诊预约
						holder.sendMessage.setVisibility(View.VISIBLE);
						// The message body is JSON for a DoctorCalendar; an odd dateSegment reads
						// as morning (上午) and an even one as afternoon (下午), so 3 gives morning
						// and 4 afternoon.
						DoctorCalendar dc = JSON.parseObject(m.getMessage(), DoctorCalendar.class);
						StringBuilder sb = new StringBuilder();
						sb.append("您向患者").append(m.getReceiverName()).append("发送了门诊预约：\n");
						sb.append(" --").append("时间：");
						sb.append(HttpUtil.formatDate(dc.getDoctorDate())).append(" ")
								.append(dc.getDateSegment() % 2 == 1 ? "上午" : "下午");
						// Start time, end time and address are appended only when present, so
						// missing parts leave no "null" text.
						sb.append(dc.getStartTime() != null ? " " + dc.getStartTime() : "");
						sb.append(dc.getEndTime() != null ? "~" + dc.getEndTime() : "");
						sb.append("\n --").append("地点：");
						sb.append(dc.getAddress() != null ? dc.getAddress() : "");
						sb.append("\n --").append("诊费：").append(dc.getPrice()).append("元");
						holder.sendMessage.setText(sb.toString());
					} else {
						// 发送文字
						holder.sendMessage.setVisibility(View.VISIBLE);
						holder.sendMessage.setText(m.getMessage());
					}
				}
			} else {
				holder.recv.setVisibility(View.VISIBLE);
				holder.send.setVisibility(View.GONE);
				// The placeholder head is picked from the patient's birthday and gender and also
				// used on load failure; without consultation detail no placeholder is given.
				if (consultDetail != null) {
					Bitmap defaultHead = BitmapFactory.decodeResource(getActivity().getResources(),
							PatientMgrModel.getImageByAgeAndGender(consultDetail.getUserBirthday(), consultDetail.getGender()));
					MyApplication.imageLoader.display(holder.recvHeader, AuthModel.getUserHeadUrl(m.getSenderId()),
							defaultHead, defaultHead);
				} else {
					MyApplication.imageLoader.display(holder.recvHeader, AuthModel.getUserHeadUrl(m.getSenderId()));
				}

				holder.recvMessage.setVisibility(View.GONE);
				holder.imgContentContainerRecv.setVisibility(View.GONE);
				holder.voiceContainerRecv.setVisibility(View.GONE);

				if (m.getLocalStatus() == 0) {
					holder.imgLoadingRecv.setVisibility(View.VISIBLE);
				} else {
					holder.imgLoadingRecv.setVisibility(View.GONE);
					if ("2".equals(m.getMediaType()) || "-2".equals(m.getMediaType())) {
						holder.imgContentContainerRecv.setVisibility(View.VISIBLE);
						if (m.getAttachment() != null) {
							holder.imgContentRecv.setImageBitmap((Bitmap) m.getAttachment());
						} else {
							MyApplication.imageLoader.display(holder.imgContentRecv,
									MyApplication.BASE_URL + "/" + m.getMessage(), R.drawable.loading);
						}
					} else if ("4".equals(m.getMediaType()) || "-4".equals(m.getMediaType())) {
						// 接收到语音
						holder.voiceContainerRecv.setVisibility(View.VISIBLE);
						holder.voiceContainerRecv.setTag(m);
						holder.voiceContainerRecv.setOnClickListener(onVoiceClickListener);
					} else {
						holder.recvMessage.setVisibility(View.VISIBLE);
						holder.recvMessage.setText(m.getMessage());
					}
				}
			}
			return view;
		}
	}

	/**
	 * The patient's user id from the consultation detail; null until that response has arrived.
	 */
	public String getOppositeId() {
		return oppositeId;
	}
}
