/*
 * Runs a doctor's one-to-one chat with a patient, with text, hold-to-record voice, images,
 * appointment slots and HTML link messages. When the view is first built it loads the consult
 * detail, then fills the list from the local session store and appends server messages sent by the
 * other party. A broadcast receiver appends live incoming messages. An outgoing message is added
 * at once with local status 0, which shows a spinner, and is then replaced by the server's copy on
 * success or removed on failure. Every row reads the shared messages field through MessageAdapter,
 * and the instance is published in showingChatFragment only while it is resumed.
 */
package com.valvalio.tcm.fragment;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valvalio.tcm.R;
import com.valvalio.tcm.cache.UserCache;
import com.valvalio.tcm.cache.message.LocalMessageOperater;
import com.valvalio.tcm.cache.message.LocalSession;
import com.valvalio.tcm.entity.meta.TcmConsult;
import com.valvalio.tcm.entity.vo.DoctorCalendar;
import com.valvalio.tcm.entity.vo.Message;
import com.valvalio.tcm.fragment.main.InteractiveFragment;
import com.valvalio.tcm.hffw.android.common.MyApplication;
import com.valvalio.tcm.hffw.android.common.MyAudioManager;
import com.valvalio.tcm.hffw.android.common.network.HttpUtil;
import com.valvalio.tcm.hffw.android.common.network.OnResponseListener;
import com.valvalio.tcm.hffw.android.common.network.ResponseObject;
import com.valvalio.tcm.hffw.android.common.ui.ImageSelectDialog;
import com.valvalio.tcm.hffw.android.common.ui.ImageSelectDialog.ImagePackage;
import com.valvalio.tcm.hffw.android.common.ui.ImageSelectDialog.OnImageSelectedListener;
import com.valvalio.tcm.hffw.android.common.ui.ImagesViewDialog;
import com.valvalio.tcm.hffw.android.utils.BitmapUtil;
import com.valvalio.tcm.hffw.android.utils.ShowPopWindow;
import com.valvalio.tcm.hffw.android.utils.SimpleTaskUtil;
import com.valvalio.tcm.hffw.android.utils.ToastUtil;
import com.valvalio.tcm.hffw.android.utils.UnitUtil;
import com.valvalio.tcm.model.AuthModel;
import com.valvalio.tcm.model.MessageModel;
import com.valvalio.tcm.model.PatientMgrModel;
import com.valvalio.tcm.view.TreatmentSelectDialog;
import com.valvalio.tcm.widget.LJWebView;
import com.alibaba.fastjson.JSON;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 聊天界面
 * 
 * 
 */
public class ChatFragment extends Fragment implements OnClickListener {
	/** 面板根视图 */
	private View rootView, loadingMask;
	/** 正在显示的聊天界面的实例 */
	public static ChatFragment showingChatFragment;
	/** 展示消息的列表 */
	private ListView messageList;
	/** 发送按钮 */
	private Button sendBtn;
	/** 聊天输入面板 */
	private View chatPanel;
	/**
	 * Switches between the sendMessage text box and the startVoice hold-to-record button; onClick
	 * swaps this icon to match the current mode.
	 */
	private ImageView voiceSwitch;
	private EditText sendMessage;
	/** 语音输入框 */
	private TextView startVoice;
	/** 附加操作按钮及其面板 */
	private View extraOperBtn, extraOperContainer, sendImgBtn, sendTreatmentBtn;
	/** 录音时的背影 */
	private View recordingView;
	/**
	 * Shows the seconds counted by RecordTimeTask while the recording overlay is visible.
	 */
	private TextView recordTimeView;
	/** 录音计时器 */
	private RecordTimeTask recordTimeTask;
	/** 录音 */
	private MediaRecorder mediaRecorder;
	/** 图片选择器 */
	private ImageSelectDialog isd;
	/** 声音播放器 */
	private MediaPlayer mplayer = new MediaPlayer();
	/** 当前会话id */
	private String sessionId;
	/** 病人id，病人姓名，患者咨询详情 */
	private String oppositeId, oppositeName;
	/**
	 * Set only when getConsultDetail succeeds and null before that, so generateMessageObj and the
	 * received-avatar code use their defaults until it arrives.
	 */
	private TcmConsult consultDetail;
	/**
	 * 用于录音计时
	 */
	private Handler handler = new Handler();
	/** 录音临时文件 */
	private File recTmpFile;
	/** 时间格式化 */
	private final SimpleDateFormat dateFormater = new SimpleDateFormat(
			"MM-dd HH:mm");
	private final SimpleDateFormat birthFormater = new SimpleDateFormat(
			"yyyy-MM-dd");
	/**
	 * Formats the timestamp rows that getView shows above messages.
	 */
	private final SimpleDateFormat timeFormater = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm");
	/** 闪动动画 */
	private Animation twinkleAni;
	/**
	 * Created the first time the treatment button is pressed and reused after that.
	 */
	private TreatmentSelectDialog tsd;
	/**
	 * The framework recreates fragments through this no-argument constructor and restores the
	 * arguments bundle, which is why onCreateView reads the ids from getArguments() rather than
	 * from constructor fields.
	 */
	public ChatFragment() {
	}

	/**
	 * Stores the ids in the arguments bundle so they survive recreation. oppositeName may be null,
	 * in which case it is filled later from the consult's user name.
	 */
	public ChatFragment(String sessionId, String oppositeId, String oppositeName) {
		Bundle args = new Bundle();
		args.putString("sessionId", sessionId);
		args.putString("oppositeId", oppositeId);
		args.putString("oppositeName", oppositeName);
		setArguments(args);
	}

	/**
	 * 接收新消息的广播接收器
	 */
	private BroadcastReceiver messageReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The message travels as the Serializable extra "msg"; a broadcast without it is
			// ignored.
			Message newMsg = (Message) intent.getSerializableExtra("msg");
			if (newMsg != null) {
				// Takes over the incoming message's session id, so messages built later by
				// generateMessageObj carry the same session.
				sessionId = newMsg.getSessionId();
				// 将该消息设为已读
				newMsg.setReaded(true);
				// Persists the read flag so the local store matches what is shown.
				MyApplication.finalDb.update(newMsg);
				if (messages == null) {
					messages = new ArrayList<Message>();
				}
				messages.add(newMsg);
				messageAdapter.notifyDataSetChanged();
				// Asks the list to scroll toward the newest row after the adapter refresh.
				messageList.smoothScrollToPosition(messages.size());
			}
		}
	};
	/**
	 * Shared by the adapter, the receiver, both loaders and send. It is created lazily, and null
	 * counts as an empty list in getCount.
	 */
	private List<Message> messages;
	private final MessageAdapter messageAdapter = new MessageAdapter();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Paired with unregisterReceiver in onDestroy, so the receiver stays registered while the
		// view is torn down and rebuilt and while the fragment is paused.
		getActivity().registerReceiver(messageReceiver,
				new IntentFilter("com.valvalio.tcm.NEW_MESSAGE_RECEIVE"));
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// rootView is kept across calls, so a later onCreateView returns the same view and skips
		// setup; this stops listeners from being attached twice and stops the history from loading
		// a second time.
		if (rootView == null) {
			sessionId = getArguments().getString("sessionId");
			oppositeId = getArguments().getString("oppositeId");
			oppositeName = getArguments().getString("oppositeName");
			// 初始化主面板
			rootView = inflater.inflate(R.layout.fragment_chat, container,
					false);
			twinkleAni = AnimationUtils.loadAnimation(getActivity(),
					R.anim.twincle);
			messageList = (ListView) rootView.findViewById(R.id.list_messages);
			// 设置列表显示方式
			messageList.setAdapter(this.messageAdapter);
			// A transparent selector keeps tapped rows from being highlighted.
			messageList.setSelector(new ColorDrawable(getResources().getColor(
					android.R.color.transparent)));

			loadingMask = rootView.findViewById(R.id.loading_mask);
			chatPanel = rootView.findViewById(R.id.chat_panel);
			extraOperBtn = rootView.findViewById(R.id.btn_extra_oper);
			extraOperContainer = rootView
					.findViewById(R.id.extra_oper_container);
			sendImgBtn = rootView.findViewById(R.id.btn_send_img);
			sendTreatmentBtn = rootView.findViewById(R.id.btn_send_treatment);
			voiceSwitch = (ImageView) rootView
					.findViewById(R.id.btn_voice_switch);
			startVoice = (TextView) rootView.findViewById(R.id.btn_start_voice);
			recordingView = rootView.findViewById(R.id.recording_view);
			recordTimeView = (TextView) rootView.findViewById(R.id.record_time);

			extraOperBtn.setOnClickListener(this);
			sendImgBtn.setOnClickListener(this);
			voiceSwitch.setOnClickListener(this);
			sendTreatmentBtn.setOnClickListener(this);

			sendMessage = (EditText) rootView
					.findViewById(R.id.edit_message_content);
			sendBtn = (Button) rootView.findViewById(R.id.btn_send);
			// Text is trimmed before sending. Whitespace-only input such as "   " becomes "" and
			// send rejects it, because no media is attached.
			sendBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					send(generateMessageObj(sendMessage.getText().toString()
							.trim(), "1"), null);
					MobclickAgent.onEvent(MyApplication.getInstance(),
							"event224");
				}
			});
			sendMessage.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					// Exactly one of the send button and the extra-operations button is visible:
					// send while there is text, extras when the box is empty.
					if (s.length() > 0) {
						sendBtn.setVisibility(View.VISIBLE);
						extraOperBtn.setVisibility(View.GONE);
					} else {
						extraOperBtn.setVisibility(View.VISIBLE);
						sendBtn.setVisibility(View.GONE);
					}
				}
			});
			startVoice.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// DOWN starts recording and the timer. MOVE updates the hint. UP either sends
					// or discards, depending on where the finger is released. CANCEL always
					// discards.
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						try {
							// Each press records into a new temporary .amr file. On IOException
							// only a log entry is written and the overlay is not shown.
							recTmpFile = File.createTempFile("voice_tmp",
									".amr");
							mediaRecorder = MyAudioManager
									.startRecording(recTmpFile
											.getAbsolutePath());
							recordingView.setVisibility(View.VISIBLE);
							startVoice.setText("松开发送");
							recordTimeTask = new RecordTimeTask();
							recordTimeTask.start();
						} catch (IOException e) {
							Log.e(InteractiveFragment.class.getName(),
									e.getMessage());
						}
						MobclickAgent.onEvent(MyApplication.getInstance(),
								"event703");
						break;
					case MotionEvent.ACTION_MOVE:
						// The finger counts as outside when it leaves the button's own bounds.
						// ACTION_UP applies the same test to decide whether the recording is
						// thrown away.
						if (event.getX() < 0
								|| event.getX() > startVoice.getWidth()
								|| event.getY() > startVoice.getHeight()
								|| event.getY() < 0) {
							startVoice.setText("松开取消");
						} else
							startVoice.setText("松开发送");
						break;
					case MotionEvent.ACTION_UP:
						recordingView.setVisibility(View.GONE);
						startVoice.setText("按住录音");
						// If stopping the recorder throws, handling ends here and nothing is sent
						// for this gesture.
						if (mediaRecorder != null) {
							try {
								MyAudioManager.stopRecording(mediaRecorder);
							} catch (Exception e) {
								break;
							}
						}
						// Only the handler callbacks are removed; the task's recordTime stays
						// readable below for the length check and the duration attribute.
						if (recordTimeTask != null) {
							recordTimeTask.cancel();
						}
						if (event.getX() < 0
								|| event.getX() > startVoice.getWidth()
								|| event.getY() > startVoice.getHeight()
								|| event.getY() < 0) {
							if (recTmpFile != null)
								recTmpFile.delete();
						} else if (recTmpFile != null) {
							// Recordings under 1024 bytes, or with fewer than 2 timer ticks, are
							// rejected. The first tick runs as soon as the timer starts, so
							// recordTime is 1 at once and reaches 2 after about one second; a
							// release within that second is refused.
							if (recTmpFile.length() < 1024 || (recordTimeTask != null && recordTimeTask.recordTime < 2)) {
								Toast.makeText(MyApplication.getInstance(), "录音太短",
										Toast.LENGTH_SHORT).show();
								recTmpFile.delete();
								return false;
							}
							Message msg = generateMessageObj(null, "4");
							if (recordTimeTask != null) {
								// The duration is stored as a string attribute, which the adapter
								// shows with a '' suffix. For example, 5 ticks gives "5", shown as
								// 5''.
								msg.setAttribute(recordTimeTask.recordTime + "");
							}
							// The temporary file is passed as the media to upload along with the
							// message.
							send(msg, recTmpFile);
						}
						MobclickAgent.onEvent(MyApplication.getInstance(),
								"event704");
						break;
					case MotionEvent.ACTION_CANCEL:
						recordingView.setVisibility(View.GONE);
						startVoice.setText("按住录音");
						if (mediaRecorder != null) {
							try {
								MyAudioManager.stopRecording(mediaRecorder);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						if (recordTimeTask != null) {
							recordTimeTask.cancel();
						}
						if (recTmpFile != null)
							recTmpFile.delete();
						break;
					}
					// Returning true consumes the gesture, so this view keeps receiving the MOVE
					// and UP events that follow the DOWN.
					return true;
				}
			});
			// Loading starts only after every view it touches has been looked up.
			loadPatientInfoAndMsgs();
			sendMessage.setOnClickListener(this);
		}
		return rootView;
	}

	private void loadPatientInfoAndMsgs() {
		loadingMask.setVisibility(View.VISIBLE);
		// The local and server message loads are nested inside this callback, so they start only
		// after the consult request finishes. They still run when that request fails, just without
		// consultDetail.
		MessageModel.getConsultDetail(sessionId, new OnResponseListener() {

			@Override
			public void onResponse(ResponseObject responseObject) {
				loadingMask.setVisibility(View.GONE);
				if (responseObject.isSuccess()) {
					// 设置成员显示信息
					TcmConsult consult = responseObject
							.getData(TcmConsult.class);
					// A name passed to the constructor takes priority over the consult's user
					// name.
					if (oppositeName == null) {
						oppositeName = consult.getUserName();
					}
					consultDetail = consult;
					// A non-null hospital id hides the whole input panel, which leaves the chat
					// read-only for this doctor.
					if (consultDetail.getHospitalId() != null) {
						ToastUtil.shortToast(MyApplication.getInstance(),
								"该问询已被您的助手接收。");
						chatPanel.setVisibility(View.GONE);
					}
				}
				// 并发获取消息
				SimpleTaskUtil.postTask(new SimpleTaskUtil.BackTask<List<Message>>() {

					@Override
					public List<Message> run() {
						// Runs off the UI thread. The session is looked up by doctor id and
						// patient id rather than by the sessionId field, and the result is
						// assigned straight to the shared messages list.
						LocalSession ls = LocalMessageOperater.getSession(
								UserCache.me.getDoctorId(), oppositeId);
						if (ls != null) {
							messages = LocalMessageOperater
									.getMessagesBySession(ls.getSessionId());
							// 将当前对话中所有的消息设为已读
							LocalMessageOperater.setMessageReaded(ls
									.getSessionId());
							return messages;
						}
						return null;
					}
				}, new SimpleTaskUtil.ForeTask<List<Message>>() {

					@Override
					public void run(List<Message> result, Exception error) {
						// 先读取本地的聊天记录
						if (null != result) {
							// ForeTask runs on the UI thread, so the refresh and the jump to the
							// last row happen there. A null result leaves the list unchanged.
							messageAdapter.notifyDataSetChanged();
							messageList.setSelection(messageAdapter.getCount());
						}
					}
				});
				// 然后与服务器的消息列表同步
				MessageModel.getMessagesFromServer(new OnResponseListener() {

					@Override
					public void onResponse(ResponseObject responseObject) {
						// This request is issued without waiting for the local read above, so the
						// server results are appended to whatever list exists when the response
						// arrives.
						if (responseObject.isSuccess()) {
							List<Message> messages = responseObject
									.getArrayData(Message.class);
							if (null != messages) {
								if (ChatFragment.this.messages == null) {
									ChatFragment.this.messages = new ArrayList<Message>();
								}
								for (Message msg : messages) {
									// Only messages whose sender is this patient are kept;
									// anything else in the server list is skipped.
									if (oppositeId != null && oppositeId.equals(msg.getSenderId())) {
										ChatFragment.this.messages.add(msg);
									}
								}
								messageAdapter.notifyDataSetChanged();
								messageList.setSelection(messageAdapter
										.getCount());
							}
						}
					}
				});
			}
		});
	}

	// ==================== 发送相关 ======================//
	/**
	 * 发送消息
	 * 
	 * @param m
	 *            要发送的消息
	 * @param media
	 *            附带的图片或语音文件，可为空
	 */
	private void send(final Message m, Object media) {
		// Rejects a null message, or one with empty text and no media. Voice and image messages
		// carry media; appointment and text messages must carry text.
		if (m == null || (TextUtils.isEmpty(m.getMessage()) && (media == null)))
			return;
		// 隐藏键盘
		InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(sendMessage.getWindowToken(), 0);
		// Sending stays disabled until the server answers, so only one request is in flight from
		// the send button at a time.
		sendBtn.setEnabled(false);// 暂时不允许发送信息
		// Local status 0 makes getView show only the sending spinner for this row.
		m.setLocalStatus(0);
		if (null == this.messages) {
			this.messages = new ArrayList<Message>();
		}
		System.out.println("receiver:" + m.getReceiverId() + "    sender:"
				+ m.getSenderId() + "   content:" + m.getMessage());
		this.messages.add(m);// 显示发送的消息
		messageAdapter.notifyDataSetChanged();
		messageList.smoothScrollToPosition(messages.size());
		MessageModel.sendMessage(m, media, new OnResponseListener() {

			@Override
			public void onResponse(ResponseObject responseObject) {
				sendBtn.setEnabled(true);
				// The pending placeholder is always removed. On success the server's copy is
				// appended in its place at the end of the list.
				messages.remove(m);// 清楚之前显示的消息
				if (responseObject.isSuccess()) {
					Message newMsg = responseObject.getData(Message.class);
					newMsg.setLocalStatus(1);
					newMsg.setReaded(true);
					newMsg.setReceiverName(oppositeName);
					messages.add(newMsg);// 显示发送的消息
					messageAdapter.notifyDataSetChanged();
					// The input box is cleared only for text-like types "1" and "7", and only
					// after success, so failed text stays in the box for another try.
					if ("1".equals(newMsg.getMediaType()) || "7".equals(newMsg.getMediaType()))
						sendMessage.setText("");
					// Saved locally so the next local load of this session includes it.
					LocalMessageOperater.saveMessage(newMsg);
				} else {
					// 发送失败
					messageAdapter.notifyDataSetChanged();
					if (responseObject.getMessage() != null) {
						Toast.makeText(MyApplication.getInstance(),
								responseObject.getMessage(), Toast.LENGTH_SHORT)
								.show();
					} else {
						Toast.makeText(MyApplication.getInstance(), "发送失败，请稍后重试",
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
	}

	/**
	 * 生成发送的消息对象
	 * 
	 * @param content
	 *            发送内容
	 * @param mediaType
	 *            媒体类型
	 * @return 消息对象
	 */
	private Message generateMessageObj(String content, String mediaType) {
		Message sendEntity = new Message();
		sendEntity.setSendTime(new Date());
		sendEntity.setSender(UserCache.me.getName());
		sendEntity.setSenderId(UserCache.me.getDoctorId());
		sendEntity.setReceiverId(oppositeId);
		sendEntity.setReceiverName(oppositeName);
		sendEntity.setSessionId(sessionId);
		sendEntity.setMessage(content);
		// The message type becomes "2" when the consult's type is "2", and "1" otherwise,
		// including while consultDetail is still null.
		String messageType = "1";
		if (this.consultDetail != null
				&& "2".equals(this.consultDetail.getConsultType())) {
			messageType = "2";
		}
		sendEntity.setMessageType(messageType);
		// Messages the doctor sends are stored as already read.
		sendEntity.setReaded(true);
		sendEntity.setMediaType(mediaType);
		return sendEntity;
	}

	/**
	 * Caches one row's views. It is built once per inflated row and kept as the row's tag, so
	 * recycled rows skip findViewById.
	 */
	private class MessageViewHolder {
		private View msgLoadingSend, imgLoadingRecv, imgContentContainerSend,
				imgContentContainerRecv;
		private ImageView imgContentSend, imgContentRecv;
		private View voiceContainerRecv;
		private TextView voiceTimeRecv;
		private View voiceContainerSend;
		private TextView voiceTimeSend;
		final TextView time, recvMessage, sendMessage;
		final View recv, send;
		final ImageView recvHeader, sendHeader;
		MessageViewHolder(View v) {
			time = (TextView) v.findViewById(R.id.txt_send_time);
			recv = v.findViewById(R.id.linear_recv);
			send = v.findViewById(R.id.linear_send);
			recvHeader = (ImageView) v.findViewById(R.id.img_header);
			sendHeader = (ImageView) v.findViewById(R.id.img_self_header);
			recvMessage = (TextView) v.findViewById(R.id.txt_message_recv_content);
			sendMessage = (TextView) v.findViewById(R.id.txt_message_send_content);
			
			this.imgContentContainerRecv = v
					.findViewById(R.id.img_content_container_recv);
			// Both image containers share one listener, which reads the image source from the
			// container's tag.
			this.imgContentContainerRecv
					.setOnClickListener(this.onMsgClickListener);
			this.imgContentRecv = (ImageView) v.findViewById(R.id.img_content_recv);
			this.imgLoadingRecv = v.findViewById(R.id.msg_loading_recv);
			this.imgContentContainerSend = v
					.findViewById(R.id.img_content_container_send);
			this.imgContentContainerSend
					.setOnClickListener(this.onMsgClickListener);
			this.imgContentSend = (ImageView) v.findViewById(R.id.img_content_send);
			this.msgLoadingSend = v.findViewById(R.id.msg_loading_send);
			this.voiceContainerRecv = v.findViewById(R.id.voice_container_recv);
			this.voiceContainerSend = v.findViewById(R.id.voice_container_send);
			this.voiceTimeRecv = (TextView) v.findViewById(R.id.voice_time_recv);
			this.voiceTimeSend = (TextView) v.findViewById(R.id.voice_time_send);
		}

		/**
		 * 消息的单击事件
		 */
		private OnClickListener onMsgClickListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				// getView sets the tag to a Bitmap for a local attachment or a URL String for a
				// remote image; any other tag, or none, is ignored.
				switch (v.getId()) {
				case R.id.img_content_container_recv:// 对方消息图片的点击事件
					Object image = v.getTag();
					if (null != image
							&& ((image instanceof Bitmap) || image instanceof String)) {
						List<Object> images = new ArrayList<Object>();
						images.add(image);
						new ImagesViewDialog(ChatFragment.this.getActivity(),
								images, 0).show();
					}
					break;
				case R.id.img_content_container_send:
					Object imageSend = v.getTag();
					if (null != imageSend
							&& ((imageSend instanceof Bitmap) || imageSend instanceof String)) {
						List<Object> images = new ArrayList<Object>();
						images.add(imageSend);
						new ImagesViewDialog(ChatFragment.this.getActivity(),
								images, 0).show();
					}
					break;
				}
			}
		};
	}

	// ==================== 适配器 ======================//

	/**
	 * 内容适配器
	 * 
	 */
	private class MessageAdapter extends BaseAdapter {
		/**
		 * Holds "position-index" keys of links that have been clicked, so those links are drawn in
		 * the clicked colour from then on.
		 */
		private List<String> clickedTextKey = new ArrayList<String>();

		@Override
		public int getCount() {
			// A null list reports zero rows, so the list shows nothing before the first load.
			return messages == null ? 0 : messages.size();
		}

		@Override
		public Object getItem(int position) {
			return messages == null ? null : messages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (messages == null)
				return null;
			if (convertView == null) {
				convertView = View.inflate(getActivity(),
						R.layout.item_interactive_message, null);
				// The holder is created only for newly inflated rows; recycled rows reuse the one
				// stored in their tag.
				convertView.setTag(new MessageViewHolder(convertView));
			}
			MessageViewHolder holder = (MessageViewHolder) convertView.getTag();
			Message m = messages.get(position);
			// 显示时间
			if (position == 0) {
				// 通过索引来判断显示时间
				holder.time.setVisibility(View.VISIBLE);
				// The first row always shows its timestamp.
				holder.time.setText(timeFormater.format(m.getSendTime()));
			} else {
				// 和上一条消息的时间差来判定
				Message om = messages.get(position - 1);
				// A timestamp is shown only when the gap to the previous message is over 60000 ms.
				// For example, 10:00:00 followed by 10:00:45 hides it, while 10:00:00 followed by
				// 10:02:00 shows it.
				if (m.getSendTime().getTime() - om.getSendTime().getTime() > 60000) {
					holder.time.setVisibility(View.VISIBLE);
					holder.time.setText(timeFormater.format(m.getSendTime()));
				} else {
					holder.time.setVisibility(View.GONE);
				}
			}
			// A row is laid out as sent when its sender id equals the logged-in doctor's id; every
			// other row is laid out as received.
			if (UserCache.me.getDoctorId().equals(m.getSenderId())) {// 自己的消息
				holder.recv.setVisibility(View.GONE);
				holder.send.setVisibility(View.VISIBLE);
				MyApplication.imageLoader.display(holder.sendHeader,
						AuthModel.getUserHeadUrl(UserCache.me.getDoctorId()));
				// All three content views are hidden first because rows are recycled, and then at
				// most one is shown below.
				holder.sendMessage.setVisibility(View.GONE);
				holder.imgContentContainerSend.setVisibility(View.GONE);
				holder.voiceContainerSend.setVisibility(View.GONE);

				// A pending message shows only the spinner, whatever its media type.
				if (m.getLocalStatus() == 0) {
					holder.msgLoadingSend.setVisibility(View.VISIBLE);
				} else {
					holder.msgLoadingSend.setVisibility(View.GONE);
					if ("2".equals(m.getMediaType())
							|| "-2".equals(m
									.getMediaType())) {// 图片类型的消息
						holder.imgContentContainerSend.setVisibility(View.VISIBLE);
						// An in-memory attachment is shown directly. Otherwise the image is loaded
						// from BASE_URL plus "/" plus the message text. The tag gets the same
						// source so the image viewer opens it.
						if (m.getAttachment() != null) {
							holder.imgContentSend.setImageBitmap((Bitmap) m
									.getAttachment());
							holder.imgContentContainerSend.setTag(m
									.getAttachment());
						} else {
							MyApplication.imageLoader.display(
									holder.imgContentSend,
									MyApplication.BASE_URL + "/"
											+ m.getMessage(),
									R.drawable.loading);
							holder.imgContentContainerSend
									.setTag(MyApplication.BASE_URL + "/"
											+ m.getMessage());
						}
					} else if ("4".equals(m.getMediaType())
							|| "-4".equals(m
									.getMediaType())) {
						holder.voiceContainerSend.setVisibility(View.VISIBLE);
						if (m.getAttribute() != null) {
							holder.voiceTimeSend.setText(m
									.getAttribute() + "''");
						}
						holder.voiceContainerSend.setTag(m);
						holder.voiceContainerSend
								.setOnClickListener(onVoiceClickListener);
					} else if ("6".equals(m
							.getMediaType()) || "-6".equals(m.getMediaType())) {
						holder.sendMessage.setVisibility(View.VISIBLE);
						// The appointment text is the JSON written in onDoctorCalendarSelected. An
						// odd dateSegment gives the morning label and an even one the afternoon
						// label, so 3 gives morning and 4 gives afternoon; start time, end time
						// and address are added only when they are non-null.
						DoctorCalendar dc = JSON.parseObject(m.getMessage(),
								DoctorCalendar.class);
						String content = "您向患者" + oppositeName + "发送了门诊预约：\n" + " --时间："
								+ HttpUtil.formatDate(dc.getDoctorDate()) + " "
								+ ((dc.getDateSegment() % 2) == 1 ? "上午": "下午") + (dc.getStartTime() != null ? " " + dc.getStartTime(): "")
								+ (dc.getEndTime() != null ? "~" + dc.getEndTime(): "") + "\n --地点："
								+ (dc.getAddress() != null ? dc.getAddress(): "") + "\n --诊费：" + dc.getPrice() + "元";
						holder.sendMessage.setText(content);
					}else if ("7".equals(m.getMediaType())) {
						holder.sendMessage.setVisibility(View.VISIBLE);
						// The HTML is turned into spans, and initClickEvent then replaces its URL
						// spans with popup links.
						Spannable span = new SpannableString(Html.fromHtml(m
								.getMessage()));
						holder.sendMessage.setText(span);
						holder.sendMessage.setMovementMethod(LinkMovementMethod.getInstance());
						initClickEvent(holder.sendMessage, position);
					}else {
						holder.sendMessage.setVisibility(View.VISIBLE);
						holder.sendMessage.setText(m.getMessage());
					}
				}
			} else {// 对方的消息
				holder.recv.setVisibility(View.VISIBLE);
				holder.send.setVisibility(View.GONE);
				// With consult detail loaded, a default avatar chosen from the patient's birthday
				// and gender is used both as the placeholder and as the fallback image.
				if (consultDetail != null) {
					Bitmap defaultHead = BitmapFactory.decodeResource(
							getActivity().getResources(),
							PatientMgrModel.getImageByAgeAndGender(
									consultDetail.getUserBirthday(),
									consultDetail.getGender()));
					MyApplication.imageLoader.display(
							holder.recvHeader,
							AuthModel.getUserHeadUrl(m.getSenderId()),
							defaultHead, defaultHead);
				} else
					MyApplication.imageLoader.display(holder.recvHeader,
							AuthModel.getUserHeadUrl(m.getSenderId()));
				holder.recvMessage.setVisibility(View.GONE);
				holder.imgContentContainerRecv.setVisibility(View.GONE);
				holder.voiceContainerRecv.setVisibility(View.GONE);
				// Received rows follow the same pending, image, voice, link and text order as sent
				// rows, except that there is no appointment branch.
				if (m.getLocalStatus() == 0) {
					holder.imgLoadingRecv.setVisibility(View.VISIBLE);
				} else {
					holder.imgLoadingRecv.setVisibility(View.GONE);
					if ("2".equals(m.getMediaType())
							|| "-2".equals(m
									.getMediaType())) {
						holder.imgContentContainerRecv.setVisibility(View.VISIBLE);
						if (m.getAttachment() != null) {
							holder.imgContentRecv.setImageBitmap((Bitmap) m.getAttachment());
							holder.imgContentContainerRecv.setTag(m.getAttachment());
						} else {
							MyApplication.imageLoader.display(holder.imgContentRecv,
									MyApplication.BASE_URL + "/"+ m.getMessage(), R.drawable.loading);
							holder.imgContentContainerRecv.setTag(MyApplication.BASE_URL + "/" + m.getMessage());
						}
					} else if ("4".equals(m.getMediaType())
							|| "-4".equals(m.getMediaType())) {
						holder.voiceContainerRecv.setVisibility(View.VISIBLE);
						if (m.getAttribute() != null)
							holder.voiceTimeRecv.setText(m.getAttribute() + "''");
						holder.voiceContainerRecv.setTag(m);
						holder.voiceContainerRecv.setOnClickListener(onVoiceClickListener);
					} else if("7".equals(m.getMediaType())) {
						//超链接处理
						holder.recvMessage.setVisibility(View.VISIBLE);
						Spannable span = new SpannableString(Html.fromHtml(m.getMessage()));
						holder.recvMessage.setText(span);
						holder.recvMessage.setMovementMethod(LinkMovementMethod.getInstance());
						initClickEvent(holder.recvMessage, position);
					}else {// 显示文字
						holder.recvMessage.setVisibility(View.VISIBLE);
						holder.recvMessage.setText(m.getMessage());
					}
				}
			}
			return convertView;
		}

		private OnClickListener onVoiceClickListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The tag is the row's Message, set in getView. The container's first child is the
				// icon that blinks while the message plays.
				final Message entity = (Message) v.getTag();
				final View voiceIcon = ((ViewGroup) v).getChildAt(0);
				// 设置说话动画
				voiceIcon.startAnimation(twinkleAni);
				try {
					// Resetting first drops any clip already loaded, so tapping another voice
					// message switches playback to it. The audio is streamed from BASE_URL plus
					// "/" plus the message text.
					mplayer.reset();
					mplayer.setDataSource(MyApplication.BASE_URL + "/"+ entity.getMessage());
					mplayer.prepareAsync();
					mplayer.setOnPreparedListener(new OnPreparedListener() {

						@Override
						public void onPrepared(MediaPlayer mp) {
							mp.start();
						}
					});
					mplayer.setOnCompletionListener(new OnCompletionListener() {

						@Override
						public void onCompletion(MediaPlayer mp) {
							voiceIcon.clearAnimation();
						}
					});
				} catch (IllegalStateException e) {
					// On either failure the blinking stops; only an IOException also shows a
					// toast.
					voiceIcon.clearAnimation();
					e.printStackTrace();
				} catch (IOException e) {
					voiceIcon.clearAnimation();
					Toast.makeText(MyApplication.getInstance(), "播放声音失败，请稍后重试", Toast.LENGTH_SHORT).show();
				}
				MobclickAgent.onEvent(MyApplication.getInstance(), "event705");
			}
		};

		/**
		 * A span that opens its URL in a popup web view. Its key identifies the link for visited
		 * colouring, and its text becomes the popup title.
		 */
		class ClickableString extends ClickableSpan {
			private String mUrl;
			private String mKey;
			private String mText;

			public ClickableString(String url, String key, String text) {
				mUrl = url;
				mKey = key;
				mText = text;
			}

			@Override
			public void updateDrawState(TextPaint ds) {
				// Clicked links are drawn blue and unclicked ones in the accent colour, both
				// underlined. The key list persists for the life of the adapter.
				if (clickedTextKey.contains(mKey)) {
					ds.setColor(Color.BLUE);
				} else {
					ds.setColor(Color.parseColor("#f68c69"));
				}
				ds.setUnderlineText(true);
				super.updateDrawState(ds);
			}

			@Override
			public void onClick(View widget) {
				// The key is recorded once, so repeat clicks do not add duplicates.
				if (!clickedTextKey.contains(mKey)) {
					clickedTextKey.add(mKey);
				}
				// The popup is 400 by 400 dp, converted to pixels.
				final ShowPopWindow popWindow = new ShowPopWindow(getActivity(),
						R.layout.name_resolution_webview_popu,
						UnitUtil.dip2px(400), UnitUtil.dip2px(400));

				TextView mtitle = (TextView) popWindow.conentView
						.findViewById(R.id.tv_title);
				mtitle.setText(mText);
				LJWebView mLJWebView = (LJWebView) popWindow.conentView
						.findViewById(R.id.webview);
				mLJWebView.setBarHeight(8);
				mLJWebView.setClickable(true);
				mLJWebView.setUseWideViewPort(true);
				mLJWebView.setSupportZoom(true);
				mLJWebView.setBuiltInZoomControls(false);
				mLJWebView.setJavaScriptEnabled(true);
				mLJWebView.setCacheMode(WebSettings.LOAD_NO_CACHE);
				mLJWebView.setWebViewClient(new WebViewClient() {
					@Override
					public boolean shouldOverrideUrlLoading(WebView view,
							String url) {

						// Returning true after loading the URL here keeps navigation inside the
						// popup's web view.
						view.loadUrl(url);
						return true;
					}
				});
				mLJWebView.loadUrl(mUrl);
				popWindow.setOnClickListener(new int[] { R.id.bt_close },
						new OnClickListener() {
							@Override
							public void onClick(View v) {
								popWindow.dismiss();
							}
						});
				// The shade view from the fragment layout is handed to the popup before it is
				// shown at the bottom of rootView.
				popWindow.setShadeView(rootView
						.findViewById(R.id.vw_shade_view));
				popWindow
						.showPopupWindow(rootView, Gravity.BOTTOM);
			}
		}
		private void initClickEvent(TextView textView, int position) {
			// The cast relies on the caller having just set a SpannableString as the text.
			Spannable span = (Spannable) textView.getText();
			SpannableStringBuilder style = new SpannableStringBuilder(
					textView.getText());
			// The copy's spans are cleared, and each URLSpan's range is then refilled with a
			// ClickableString keyed "position-index". For example, the second link in row 5 gets
			// the key "5-1".
			style.clearSpans();// should clear old spans
			URLSpan[] urlSpans = span.getSpans(0, span.length(),
					URLSpan.class);
			for (int i = 0; i < urlSpans.length; i++) {
				URLSpan url = urlSpans[i];
				style.setSpan(new ClickableString(url.getURL(), position + "-"
						+ i, span
						.subSequence(span.getSpanStart(url),
								span.getSpanEnd(url)).toString()), span
						.getSpanStart(url), span.getSpanEnd(url),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}

			textView.setText(style);
			textView.setFocusable(false);
			textView.setClickable(false);
			textView.setLongClickable(false);
		}
	}

	// ================================ 事件 ====================================//
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 语音与文字切换
		case R.id.btn_voice_switch:
			// Visibility of the text box decides the direction. Switching to voice also hides the
			// keyboard.
			if (sendMessage.getVisibility() == View.VISIBLE) {
				startVoice.setVisibility(View.VISIBLE);
				sendMessage.setVisibility(View.GONE);
				voiceSwitch.setImageResource(R.drawable.msg_keybord);
				// 隐藏键盘
				InputMethodManager imm = (InputMethodManager) getActivity()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			} else {
				sendMessage.setVisibility(View.VISIBLE);
				startVoice.setVisibility(View.GONE);
				voiceSwitch.setImageResource(R.drawable.msg_voice);
			}
			break;
		// Tapping the input box closes the extra-operations panel.
		case R.id.edit_message_content:
			extraOperContainer.setVisibility(View.GONE);
			break;
		// 附加操作按钮
		case R.id.btn_extra_oper:
			if (extraOperContainer.getVisibility() == View.GONE)
				extraOperContainer.setVisibility(View.VISIBLE);
			else
				extraOperContainer.setVisibility(View.GONE);
			break;
		case R.id.btn_send_img:
			// Both attachment actions require a logged-in user.
			if (UserCache.me == null) {
				Toast.makeText(MyApplication.getInstance(), "请先登录",
						Toast.LENGTH_SHORT).show();
				break;
			}
			// The image dialog and its listener are created once and reused on later taps.
			if (null == isd) {
				isd = new ImageSelectDialog();
				isd.setOnImageSelectedListener(new OnImageSelectedListener() {

					@Override
					public void onImageSelected(ImagePackage imagePackage) {
						if (imagePackage.status()) {
							Message msg = generateMessageObj(null, "2");
							msg.setAttachment(imagePackage.getBitmap());
							// The picked bitmap is set as the message attachment. The upload media
							// comes from the BitmapUtil resize helper, called with 960 and 960,
							// and then the quality helper, called with 100.
							send(msg, BitmapUtil.compressImageByQuality(
											BitmapUtil.compressImageByResize(imagePackage.getPath(), 960, 960), 100));
							extraOperContainer.setVisibility(View.GONE);
						} else {
							Toast.makeText(MyApplication.getInstance(), "图片未找到",
									Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
			isd.show(getFragmentManager(), null);
			MobclickAgent.onEvent(MyApplication.getInstance(), "event706");
			break;
		case R.id.btn_send_treatment:
			if (UserCache.me == null) {
				Toast.makeText(MyApplication.getInstance(), "请先登录",
						Toast.LENGTH_SHORT).show();
				break;
			}
			if (tsd == null) {
				// Created once with the doctor id that is current at that moment, and reused on
				// later taps.
				tsd = new TreatmentSelectDialog(getActivity(), UserCache.me.getDoctorId());
				tsd.setOnDoctorCalendarSelected(onDoctorCalendarSelected);
			}
			tsd.show();
			MobclickAgent.onEvent(MyApplication.getInstance(), "event707");
			break;
		}
	}

	/**
	 * The selected slot is serialized to JSON and sent as media type "6", which getView parses
	 * back into a DoctorCalendar.
	 */
	private TreatmentSelectDialog.OnDoctorCalendarSelected onDoctorCalendarSelected = new TreatmentSelectDialog.OnDoctorCalendarSelected() {

		@Override
		public void onselect(DoctorCalendar dc) {
			extraOperContainer.setVisibility(View.GONE);
			if (dc != null) {
				Message msg = generateMessageObj(JSON.toJSONString(dc), "6");
				send(msg, null);
			}
		}
	};

	/**
	 * 记时定时器
	 */
	private class RecordTimeTask implements Runnable {
		/**
		 * Counts ticks since start. The first tick runs immediately, so a running timer never
		 * shows 0.
		 */
		private int recordTime = 0;

		@Override
		public void run() {
			recordTime++;
			try {// 避免可能的未知异常
				recordTimeView.setText(recordTime + "s");
			} catch (Exception e) {
			}
			// Each tick reschedules itself 1000 ms later until cancel removes it.
			handler.postDelayed(this, 1000);
		}

		public void start() {
			// Removing any pending run first keeps a second start from running two tick chains at
			// once.
			handler.removeCallbacks(this);
			handler.post(this);
		}

		public void cancel() {
			handler.removeCallbacks(this);
		}

	}

	@Override
	public void onDestroy() {
		// Matches the registration in onCreate.
		super.onDestroy();
		// 注销新消息广播接收器
		getActivity().unregisterReceiver(messageReceiver);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Holds this instance only while it is resumed and clears it on pause, so a non-null value
		// means this chat is in the foreground.
		showingChatFragment = this;
	}

	@Override
	public void onPause() {
		super.onPause();
		showingChatFragment = null;
	}

	public String getOppositeId() {
		return oppositeId;
	}

	/**
	 * Writes into the input box. This needs onCreateView to have run, because sendMessage is
	 * looked up there.
	 */
	public void setMsgContent(String msgContent) {
		sendMessage.setText(msgContent);
	}
}
