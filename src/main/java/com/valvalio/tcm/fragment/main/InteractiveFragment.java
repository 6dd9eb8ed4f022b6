/*
 * Drives a doctor's chat screen: a session list built from locally stored SysMessage rows, a
 * message pane for the selected session, a patient header, and an input bar for text, voice, image
 * and booking messages. reloadSession groups the stored rows into Session objects on a background
 * thread, and refreshSessions filters them by age and the chosen Status into the session adapter.
 * Selecting a row goes through setSessionMessageReaded, which marks messages read before
 * setSelectSession loads the header and hands the messages to the message adapter. Outgoing
 * messages are built by generateMessageObj and appended at once by send, then confirmed or removed
 * when MessageModel answers. selectSession, originSessions and both adapters are shared by all
 * these steps, and the view fields are assigned in onCreateView, so it must run before the other
 * methods.
 */
package com.valvalio.tcm.fragment.main;

import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.activeandroid.query.Select;
import com.valvalio.tcm.R;
import com.valvalio.tcm.cache.SysMessage;
import com.valvalio.tcm.cache.UserCache;
import com.valvalio.tcm.entity.meta.TcmConsult;
import com.valvalio.tcm.entity.meta.TcmConsultAttachment;
import com.valvalio.tcm.entity.meta.TcmRegDoctor;
import com.valvalio.tcm.entity.vo.DoctorCalendar;
import com.valvalio.tcm.hffw.android.common.MyApplication;
import com.valvalio.tcm.hffw.android.common.MyAudioManager;
import com.valvalio.tcm.hffw.android.common.network.HttpUtil;
import com.valvalio.tcm.hffw.android.common.network.OnResponseListener;
import com.valvalio.tcm.hffw.android.common.network.ResponseObject;
import com.valvalio.tcm.hffw.android.common.ui.ImageSelectDialog;
import com.valvalio.tcm.hffw.android.utils.BitmapUtil;
import com.valvalio.tcm.hffw.android.utils.DialogUtil;
import com.valvalio.tcm.model.AuthModel;
import com.valvalio.tcm.model.ClinicInfoModel;
import com.valvalio.tcm.model.MessageModel;
import com.valvalio.tcm.view.TreatmentSelectDialog;
import com.valvalio.tcm.widget.HorizontalListView;
import com.alibaba.fastjson.JSON;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Acts as its own OnClickListener so the voice switch, input box, extra-operation, image and
 * booking buttons share the single switch in onClick; other views get their own anonymous
 * listeners.
 */
public class InteractiveFragment extends Fragment implements OnClickListener {

	/** 选中的会话 **/
	private Session selectSession;

	/** 选中的会话位置 **/
	private int selectSessionPosition = -1;

	/** 标签 **/
	private View switchInteractiving;
	/**
	 * Paired with switchInteractiving: toogleSwitchIng always shows exactly one of the two,
	 * matching the value of finishFlag after the flip.
	 */
	private View switchInteractived;

	/** 会话类型选项 **/
	private int selectedStatusColor;
	private int unSelectedStatusColor;
	/**
	 * Filter read by refreshSessions and refreshStatusView; reset to All each time the layout is
	 * inflated.
	 */
	private Status selectedStatus;

	/**
	 * Booking id from the arguments; selectNewSession passes it to initTreatmentConsult and uses
	 * it as the placeholder message's session id. Bundle.getLong yields 0 when the key is absent.
	 */
	private Long bookId;
	/**
	 * Patient id from the arguments; when it is non-empty, every completed session reload ends by
	 * selecting that patient's session or creating one.
	 */
	private String senderId;

	/**
	 * Session-list filters applied inside the current tab: All keeps every session, NotRead keeps
	 * sessions with newCount above zero, and NotReplay keeps sessions whose last message has
	 * isReplay false.
	 */
	private enum Status {
		All, NotRead, NotReplay
	}

	/** 标识互动已完成 **/
	private boolean finishFlag;

	/** 选项 **/
	private TextView statusAllView;
	private TextView statusNotReadView;
	private TextView statusNotReplayView;

	/** 语音播放动画 **/
	private Animation twinkleAni;

	/** 音频媒体播放 **/
	private MediaPlayer mplayer = new MediaPlayer();

	/**
	 * Shown only when a getWxUser response carries attachments, and hidden when the list is empty.
	 */
	private LinearLayout patientPicsLayout;
	/**
	 * Receives a new SymptomImageAdapter for each getWxUser response that has attachments.
	 */
	private HorizontalListView horizontalListView;

	/**
	 * Created on the first booking-button press and reused afterwards, so it stays bound to the
	 * doctor id read at creation.
	 */
	private TreatmentSelectDialog tsd;

	/**
	 * Created on the first image-button press and reused; its listener is attached only once, at
	 * creation.
	 */
	private ImageSelectDialog isd;

	/**
	 * Feeds the horizontal strip of a patient's symptom photos; each cell loads its photo from the
	 * server and opens it enlarged when tapped.
	 */
	class SymptomImageAdapter extends BaseAdapter {

		/**
		 * The constructor copies the caller's list into this one, so later additions to or
		 * removals from the caller's list do not change the rows.
		 */
		private List<TcmConsultAttachment> tcmConsultAttacs = new ArrayList<TcmConsultAttachment>();

		private Context context;

		public SymptomImageAdapter(Context context,
				List<TcmConsultAttachment> tcmConsultAttacs) {
			this.context = context;
			this.tcmConsultAttacs.addAll(tcmConsultAttacs);
		}

		@Override
		public int getCount() {
			return tcmConsultAttacs.size();
		}

		@Override
		public TcmConsultAttachment getItem(int position) {
			return tcmConsultAttacs.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TcmConsultAttachment attac = tcmConsultAttacs.get(position);
			// A fresh row is inflated on every call and convertView is ignored, so no row view is
			// reused.
			View view = LayoutInflater.from(context).inflate(
					R.layout.item_patient_symptom_pic, null);
			ImageView img = (ImageView) view.findViewById(R.id.symptomPic);
			// The photo URL is BASE_URL, a slash, then the attachment's photo name.
			String imgUrl = MyApplication.BASE_URL
					+ "/" + attac.getPhotoName();
			MyApplication.imageLoader.display(img, imgUrl);
			
			// Passes the tapped ImageView itself, so the popup shows whatever drawable the image
			// loader has put there so far.
			img.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					openBigerImgView((ImageView) v);
				}
			});
			return view;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Raises a flag in UserCache while this screen is in front; onPause clears it.
		UserCache.getInstance().setShowInterativeFragment(true);
	}

	@Override
	public void onPause() {
		super.onPause();
		UserCache.getInstance().setShowInterativeFragment(false);
	}

	private View contentView = null;

	/**
	 * Inflates the layout only once and keeps it in contentView, wires every control, then paints
	 * the filter colours and starts the first session load.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Arguments are read before the cached-view check, so a reused fragment still picks up a
		// new patientId and bookId; the session reload at the end runs only on the first inflate.
		Bundle arg = getArguments();
		if (arg != null) {
			senderId = arg.getString("patientId");
			bookId = arg.getLong("bookId");
		}

		if (contentView != null) {
			return contentView;
		}

		// Every new inflate starts on the in-progress tab, which holds sessions created within the
		// last two days.
		finishFlag = false;

		contentView = inflater.inflate(R.layout.fragment_interactive, container,
				false);

		twinkleAni = AnimationUtils.loadAnimation(getActivity(),
				R.anim.twincle);

		switchInteractiving = contentView.findViewById(R.id.switch_interactiving);
		switchInteractived = contentView.findViewById(R.id.switch_interactived);

		patientPicsLayout = (LinearLayout) contentView.findViewById(R.id.patientPicsLayout);

		contentView.findViewById(R.id.switch_interactive).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						toogleSwitchIng();
						MobclickAgent.onEvent(MyApplication.getInstance(),
								"event222");
					}
				});

		/** 设置选项颜色 **/
		this.selectedStatusColor = getResources().getColor(R.color.green);
		this.unSelectedStatusColor = getResources().getColor(R.color.gray);
		this.selectedStatus = Status.All;

		this.statusAllView = (TextView) contentView
				.findViewById(R.id.txt_status_all);
		this.statusNotReadView = (TextView) contentView
				.findViewById(R.id.txt_status_not_read);
		this.statusNotReplayView = (TextView) contentView
				.findViewById(R.id.txt_status_not_replay);

		this.statusAllView.setOnClickListener(this.changeStatusListener);
		this.statusNotReadView.setOnClickListener(this.changeStatusListener);
		this.statusNotReplayView.setOnClickListener(this.changeStatusListener);

		this.sessionList = (ListView) contentView
				.findViewById(R.id.session_list);
		this.sessionList.setAdapter(this.ssAdapter);
		// A tap records the row for highlighting, re-arms the one-time header collapse through
		// expand, and hands the session to setSessionMessageReaded with header loading on.
		this.sessionList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				selectSessionPosition = position;
				expand = true;
				selectSessionPosition = position;
				Session session = (Session) ssAdapter.getItem(position);
				setSessionMessageReaded(session, true);
				MobclickAgent.onEvent(MyApplication.getInstance(), "event223");
			}
		});
		// Selection through keyboard or trackball goes through the same steps as a tap.
		this.sessionList
				.setOnItemSelectedListener(new OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view,
							int position, long id) {
						expand = true;
						selectSessionPosition = position;
						Session session = (Session) ssAdapter.getItem(position);
						setSessionMessageReaded(session, true);
						MobclickAgent.onEvent(MyApplication.getInstance(),
								"event223");
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});

		this.headerZl = contentView.findViewById(R.id.header_zl);
		this.headerWx = contentView.findViewById(R.id.header_wx);
		this.zlHolder = new ZlViewHolder(headerZl);
		this.wxHolder = new WxViewHolder(headerWx);

		this.messageList = (ListView) contentView
				.findViewById(R.id.list_messages);
		this.messageList.setAdapter(messageAdapter);
		// A transparent selector hides the list's own pressed highlight on message rows.
		this.messageList.setSelector(new ColorDrawable(getResources().getColor(
				android.R.color.transparent)));

		this.extraOperBtn = contentView.findViewById(R.id.btn_extra_oper);
		this.extraOperContainer = contentView
				.findViewById(R.id.extra_oper_container);
		this.sendImgBtn = contentView.findViewById(R.id.btn_send_img);
		this.sendTreatmentBtn = contentView.findViewById(R.id.btn_send_treatment);

		// 语音开关按钮
		this.voiceSwitch = (ImageView) contentView.findViewById(R.id.btn_voice_switch);
		// 开始语音按钮
		this.startVoice = (TextView) contentView.findViewById(R.id.btn_start_voice);
		// 录音状态显示图片
		this.recordingView = contentView.findViewById(R.id.recording_view);
		// 附加操作开关
		this.extraOperBtn.setOnClickListener(this);
		// 发送图片按钮
		this.sendImgBtn.setOnClickListener(this);
		// 语音输入开关
		this.voiceSwitch.setOnClickListener(this);
		// 发送号单按钮
		this.sendTreatmentBtn.setOnClickListener(this);

		// 输入框
		this.sendMessage = (EditText) contentView
				.findViewById(R.id.edit_message_content);
		// 发送按钮
		this.sendBtn = (Button) contentView.findViewById(R.id.btn_send);
		// The typed text is trimmed and sent as media type "1"; send ignores it when the trimmed
		// text is empty.
		this.sendBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (selectSession != null) {
					send(generateMessageObj(sendMessage.getText().toString()
							.trim(), "1"), null);
				} else {
					Toast.makeText(getActivity(), "请选择会话再发送", Toast.LENGTH_SHORT)
							.show();
				}
				MobclickAgent.onEvent(MyApplication.getInstance(), "event224");
			}
		});

		// 输入框输入监听
		sendMessage.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The send button and the extra-operation button swap places: send is shown only
				// while the box holds text.
				if (s.length() > 0) {
					sendBtn.setVisibility(View.VISIBLE);
					extraOperBtn.setVisibility(View.GONE);
				} else {
					extraOperBtn.setVisibility(View.VISIBLE);
					sendBtn.setVisibility(View.GONE);
				}
			}
		});

		/** 输入按钮监听 **/
		this.startVoice.setOnTouchListener(new OnTouchListener() {
			// Press-and-hold recording: DOWN starts recording into a temp file, MOVE updates the
			// label by whether the finger is still over the button, UP stops recording and sends
			// or discards the file, and CANCEL discards it.
			@Override
			public boolean onTouch(View v, MotionEvent e) {

				// Stays true except when a finished recording is rejected as too short; it is the
				// value returned to the touch dispatcher.
				boolean hasPermission = true;

				switch (e.getAction()) {
				case MotionEvent.ACTION_DOWN:
					if (selectSession == null) {
						Toast.makeText(MyApplication.getInstance(), "请先选择会话",
								Toast.LENGTH_SHORT).show();
					} else {
						try {
							// Each press records into a new temp file; recTmpFile keeps the last
							// file created, even after it is deleted.
							recTmpFile = File.createTempFile("voice_tmp",
									".3gp");
							mediaRecorder = MyAudioManager.startRecording(recTmpFile
									.getAbsolutePath());
							recordingView.setVisibility(View.VISIBLE);
							startVoice.setText("松开发送");
						} catch (IOException e1) {
							Log.e(InteractiveFragment.class.getName(),
									e1.getMessage());
						}
					}
					break;
				case MotionEvent.ACTION_MOVE:
					// Coordinates are relative to the button, so any value below zero or beyond
					// its width or height means the finger has left it.
					if (e.getX() < 0
							|| e.getX() > startVoice.getWidth()
							|| e.getY() > startVoice.getHeight()
							|| e.getY() < 0) {
						startVoice.setText("松开取消");
					} else {
						startVoice.setText("松开发送");
					}
					break;
				case MotionEvent.ACTION_UP:
					recordingView.setVisibility(View.GONE);
					startVoice.setText("按住录音");
					// If stopping the recorder throws, the UP handling ends here without sending
					// or deleting the file.
					if (mediaRecorder != null) {
						try {
							MyAudioManager.stopRecording(mediaRecorder);
						} catch (Exception ex) {
							break;
						}
					}
					// Releasing outside the button discards the recording instead of sending it.
					if (e.getX() < 0
							|| e.getX() > startVoice.getWidth()
							|| e.getY() > startVoice.getHeight()
							|| e.getY() < 0) {
						if (recTmpFile != null) {
							recTmpFile.delete();
						}
					} else {
						if (recTmpFile != null) {
							// Files under 4096 bytes (1024 × 4) are rejected: a 3000-byte
							// recording shows the too-short toast, is deleted, and makes onTouch
							// return false; a 5000-byte one is sent as media type "4".
							if (recTmpFile.length() < 1024L * 4) {
								Toast.makeText(MyApplication.getInstance(),
										"录音太短", Toast.LENGTH_SHORT).show();
								hasPermission = false;
								recTmpFile.delete();
							} else {
								SysMessage m = generateMessageObj(null, "4");
								send(m, recTmpFile);
							}
						}
					}
					break;
				// CANCEL always discards, whatever the finger position.
				case MotionEvent.ACTION_CANCEL:
					recordingView.setVisibility(View.GONE);
					startVoice.setText("按住录音");
					if (mediaRecorder != null) {
						try {
							MyAudioManager.stopRecording(mediaRecorder);
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
					if (recTmpFile != null) {
						recTmpFile.delete();
					}
					break;
				}

				// Returning true keeps the touch stream coming to this listener for the following
				// MOVE and UP events.
				return hasPermission;
			}
		});

		sendMessage.setOnClickListener(this);

		// 患者症状图片横向列表
		this.horizontalListView = (HorizontalListView) contentView
				.findViewById(R.id.listPic);

		this.refreshStatusView();
		// false means the reload does not re-select the current session; the reload may still
		// select the argument patient through senderId.
		this.reloadSession(false);

		return contentView;
	}

	/**
	 * Appends the message to the selected session at once with sendStatus 0, which the message
	 * adapter draws as a loading state, then uploads it with the optional media and either
	 * confirms it (status 1, saved locally) or removes it and shows the server's error.
	 */
	private void send(SysMessage m, Object media) {
		// A null message (no selected session) or one with neither text nor media is ignored, so
		// an empty text box sends nothing.
		if (m != null && (!TextUtils.isEmpty(m.getMessage()) || media != null)) {
			InputMethodManager imm = (InputMethodManager) getActivity()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(sendMessage.getWindowToken(), 0);

			// The send button stays disabled until the response arrives, so one text cannot be
			// sent twice while waiting.
			sendBtn.setEnabled(false);
			m.setSendStatus(0);
			// The session's own list is changed and then copied into the adapter, because the
			// adapter keeps a separate copy of the messages.
			selectSession.messages.add(m);
			messageAdapter.initDatas(selectSession.messages);
			messageList.smoothScrollToPosition(selectSession.messages.size());

			// The response listener reads m and selectSession when it runs, so if another session
			// was selected meanwhile, a failure removes m from that session's list.
			MessageModel.sendMessage(m, media, new OnResponseListener() {
				@Override
				public void onResponse(ResponseObject responseObject) {
					sendBtn.setEnabled(true);
					if (responseObject.isSuccess()) {
						m.setSended(true);
						m.setSendStatus(1);
						// For media types other than 1, 6, -1 and -6, the server's message
						// replaces the content; the adapter later builds image and voice URLs as
						// BASE_URL plus a slash plus this value.
						if (!"1".equals(m.getMediaType())
								&& !"6".equals(m.getMediaType())
								&& !"-1".equals(m.getMediaType())
								&& !"-6".equals(m.getMediaType())) {
							m.setMessage(responseObject.getMessage());
						}
						messageAdapter.notifyDataSetChanged();
						// Only text messages clear the input box, and only after the server
						// accepts them; the text stays in place on failure.
						if ("1".equals(m.getMediaType())) {
							sendMessage.setText("");
						}
						m.save();
					} else {
						// On failure the message is removed again, so a failed send leaves no row
						// behind.
						selectSession.messages.remove(m);
						messageAdapter.initDatas(selectSession.messages);
						if (responseObject.getMessage() != null) {
							Toast.makeText(MyApplication.getInstance(),
									responseObject.getMessage(),
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(MyApplication.getInstance(),
									"发送失败，请稍后重试", Toast.LENGTH_SHORT).show();
						}
					}
				}
			});
		}
	}

	/**
	 * Returns null when no session is selected; otherwise builds a message addressed to the
	 * session's sender, stamped now and tagged with the doctor's id.
	 */
	private SysMessage generateMessageObj(String content, String mediaType) {
		SysMessage sendEntity = null;
		if (selectSession == null) {
			sendEntity = null;
		} else {
			sendEntity = new SysMessage();
			sendEntity.setSendTime(new Date());
			sendEntity.setSender(selectSession.sender);
			sendEntity.setSenderId(selectSession.senderId);
			sendEntity.setMessage(content);
			// Outgoing messages always carry message type "1" and are marked read and replied, so
			// the adapter draws them on the send side and they never count as unread.
			sendEntity.setMessageType("1");
			sendEntity.setRead(true);
			sendEntity.setReplay(true);
			sendEntity.setSessionId(selectSession.sessionId);
			sendEntity.setMediaType(mediaType);
			sendEntity.setDoctorId(UserCache.me.getDoctorId());
		}
		return sendEntity;
	}

	/**
	 * Closes the extra-operation panel and sends the chosen DoctorCalendar as JSON text with media
	 * type "6"; a null choice only closes the panel.
	 */
	private TreatmentSelectDialog.OnDoctorCalendarSelected onDoctorCalendarSelected = 
			new TreatmentSelectDialog.OnDoctorCalendarSelected() {
		
		@Override
		public void onselect(DoctorCalendar dc) {
			extraOperContainer.setVisibility(View.GONE);
			if (dc != null) {
				SysMessage m = generateMessageObj(JSON.toJSONString(dc), "6");
				send(m, null);
			}
		}
	};

	/**
	 * Handles the views registered with this; unknown ids fall through to the default case.
	 */
	@Override
	public void onClick(View v) {
		// 点击事件
		switch (v.getId()) {
		case R.id.btn_voice_switch:
			// The voice switch toggles between the text box and the hold-to-record button, hiding
			// the keyboard when switching to voice.
			if (sendMessage.getVisibility() == View.VISIBLE) {
				startVoice.setVisibility(View.VISIBLE);
				sendMessage.setVisibility(View.GONE);
				voiceSwitch.setImageResource(R.drawable.msg_keybord);

				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
						Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			} else {
				sendMessage.setVisibility(View.VISIBLE);
				startVoice.setVisibility(View.GONE);
				voiceSwitch.setImageResource(R.drawable.msg_voice);
			}
			break;

		// Tapping the text box closes the extra-operation panel so it does not sit beside the
		// keyboard.
		case R.id.edit_message_content:
			extraOperContainer.setVisibility(View.GONE);
			break;

		case R.id.btn_extra_oper:
			if (extraOperContainer.getVisibility() == View.GONE) {
				extraOperContainer.setVisibility(View.VISIBLE);
			} else {
				extraOperContainer.setVisibility(View.GONE);
			}
			break;

		case R.id.btn_send_img:
			if (UserCache.me == null) {
				Toast.makeText(MyApplication.getInstance(), "请先登录", Toast.LENGTH_SHORT)
						.show();
			} else if (selectSession == null) {
				Toast.makeText(MyApplication.getInstance(), "请先选择会话",
						Toast.LENGTH_SHORT).show();
			} else {
				// Needs a logged-in doctor and a selected session; the dialog reports back a
				// package whose status() tells whether an image was found.
				if (isd == null) {
					isd = new ImageSelectDialog();
					isd.setOnImageSelectedListener(new ImageSelectDialog.OnImageSelectedListener() {
						@Override
						public void onImageSelected(ImageSelectDialog.ImagePackage imagePackage) {
							if (imagePackage.status()) {
								SysMessage m = generateMessageObj(null, "2");
								m.setImage(imagePackage.getBitmap());
								// The image bitmap is kept on the message for immediate display,
								// while the media uploaded is BitmapUtil's quality helper (100)
								// applied to its resize helper's result at 960 × 960.
								send(m, BitmapUtil.compressImageByQuality(
										BitmapUtil.compressImageByResize(imagePackage.getPath(), 960, 960), 100));
								extraOperContainer.setVisibility(View.GONE);
							} else {
								Toast.makeText(MyApplication.getInstance(),
										"图片未找到", Toast.LENGTH_SHORT).show();
							}
						}
					});
				}
				isd.show(getFragmentManager(), null);
			}
			break;

		case R.id.btn_send_treatment:
			if (UserCache.me == null) {
				Toast.makeText(MyApplication.getInstance(), "请先登录", Toast.LENGTH_SHORT).show();
			} else if (selectSession == null) {
				Toast.makeText(MyApplication.getInstance(), "请先选择会话", Toast.LENGTH_SHORT).show();
			} else {
				// Same login and session checks as the image button; a chosen booking arrives
				// through onDoctorCalendarSelected.
				if (this.tsd == null) {
					this.tsd = new TreatmentSelectDialog(getActivity(),
							UserCache.me.getDoctorId());
					this.tsd.setOnDoctorCalendarSelected(onDoctorCalendarSelected);
				}
				this.tsd.show();
			}
			break;

		default:
			break;
		}
	}

	/** 刷新会话类型选项的颜色 **/
	private void refreshStatusView() {
		// All three labels are reset first, so exactly one ends up in the selected colour.
		statusAllView.setTextColor(unSelectedStatusColor);
		statusNotReadView.setTextColor(unSelectedStatusColor);
		statusNotReplayView.setTextColor(unSelectedStatusColor);
		// Any status other than All and NotRead, meaning NotReplay, lands in the default branch.
		switch (selectedStatus) {
		case All:
			statusAllView.setTextColor(selectedStatusColor);
			break;
		case NotRead:
			statusNotReadView.setTextColor(selectedStatusColor);
			break;
		default:
			statusNotReplayView.setTextColor(selectedStatusColor);
			break;
		}
	}

	/** 切换进行中与已完成的互动 **/
	private void toogleSwitchIng() {
		// finishFlag is flipped after the visibility swap, so the indicator shown matches the new
		// flag when refreshSessions filters on it.
		if (finishFlag) {
			switchInteractiving.setVisibility(View.VISIBLE);
			switchInteractived.setVisibility(View.GONE);
		} else {
			switchInteractiving.setVisibility(View.GONE);
			switchInteractived.setVisibility(View.VISIBLE);
		}
		finishFlag = !finishFlag;
		refreshSessions();
	}

	/** 会话列表视图 **/
	private ListView sessionList;

	/** 全部会话列表 **/
	private final List<Session> originSessions = new ArrayList<Session>();

	/** 当前显示的会话列表 **/
	private final SessionAdapter ssAdapter = new SessionAdapter();

	/** 修改会话状态的变化事件 **/
	private final OnClickListener changeStatusListener = new OnClickListener() {
		// Maps the tapped label to a Status by identity against the three label views; any other
		// view counts as NotReplay.
		@Override
		public void onClick(View v) {
			if (v == statusAllView) {
				selectedStatus = Status.All;
			} else if (v == statusNotReadView) {
				selectedStatus = Status.NotRead;
			} else {
				selectedStatus = Status.NotReplay;
			}
			refreshStatusView();
			refreshSessions();
			MobclickAgent
					.onEvent(MyApplication.getInstance(), "event225");
		}

	};

	/** 消息列表 **/
	private ListView messageList;

	/** 音频录制类 **/
	private MediaRecorder mediaRecorder;

	/** 录音文件 **/
	private File recTmpFile;

	/** 音频录制窗体 **/
	private View recordingView;

	/**
	 * Set true by each list tap or selection and cleared by the first scroll-state change in the
	 * message list, so that scroll collapses the wx header only once per selection.
	 */
	private boolean expand = true;

	/** 附加操作按钮 **/
	private View extraOperBtn;

	/** 附加操作容器 **/
	private View extraOperContainer;

	/** 发送图片按钮 **/
	private View sendImgBtn;

	/** 发送号单按钮 **/
	private View sendTreatmentBtn;

	/** 语音与文字输入切换按钮 **/
	private ImageView voiceSwitch;

	/** 语音输入按钮 **/
	private TextView startVoice;

	/** 负责发送消息的文本框对象 **/
	private EditText sendMessage;

	/** 负责点击发送消息的按钮对象 **/
	private Button sendBtn;

	/** 当前已加载的消息列表 **/
	private final MessageAdapter messageAdapter = new MessageAdapter();

	/** 加载会话 **/
	private void reloadSession(final boolean isSmothMessage) {

		/** 加载数据 **/
		new AsyncTask<Void, Void, List<Session>>() {
			// Runs off the main thread and reads UserCache.me, so a logged-in doctor is required;
			// it loads the doctor's stored messages of types "1" and "2" and folds them into
			// sessions.
			@Override
			protected List<Session> doInBackground(Void... params) {
				List<SysMessage> fz = new Select().from(SysMessage.class)
						.where("doctorId = ? and (messageType = ? or messageType = ?)",
								new Object[] { UserCache.me.getDoctorId(), "1", "2" }).execute();

				List<Session> result = new ArrayList<Session>();
				// Keyed first by message type and then by session id, so the same session id under
				// types "1" and "2" becomes two separate sessions.
				Map<String, Map<String, Session>> sessionMap = new HashMap<String, Map<String, Session>>();
				Map<String, Session> smap;
				Session session;
				for (SysMessage m : fz) {
					smap = sessionMap.get(m.getMessageType());
					if (smap == null) {
						smap = new HashMap<String, Session>();
						sessionMap.put(m.getMessageType(), smap);
					}
					session = smap.get(m.getSessionId());
					if (session == null) {
						session = new Session();
						session.sessionId = m.getSessionId();
						session.sender = m.getSender();
						session.senderId = m.getSenderId();
						session.creatTime = m.getSendTime();
						smap.put(m.getSessionId(), session);
						result.add(session);
					} else {
						// creatTime ends as the earliest send time among the session's messages:
						// rows at 10:05, 09:40 and 10:20 leave 09:40, whatever order they come in.
						if (session.creatTime.after(m.getSendTime())) {
							session.creatTime = m.getSendTime();
						}
					}
					// newCount counts unread rows; setSessionMessageReaded brings it back to zero.
					if (!m.isRead()) {
						session.newCount++;
					}
					// lastReceive ends as the last message with isReplay false, in the order the
					// query returns rows; a session holding only replies keeps it null.
					if (!m.isReplay()) {
						session.lastReceive = m;
					}
					session.messages.add(m);
				}
				// Sessions with a received message sort newest first by that message's send time;
				// sessions with no lastReceive or no time sink to the end.
				Collections.sort(result, new Comparator<Session>() {
					@Override
					public int compare(Session lhs, Session rhs) {
						if (lhs == null || lhs.lastReceive == null
								|| lhs.lastReceive.getSendTime() == null) {
							return 1;
						} else if (rhs == null
								|| rhs.lastReceive == null
								|| rhs.lastReceive.getSendTime() == null) {
							return -1;
						} else {
							return -lhs.lastReceive.getSendTime().compareTo(
									rhs.lastReceive.getSendTime());
						}
					}
				});
				return result;
			}

			// Swaps the loaded sessions into originSessions on the main thread before filtering,
			// so the adapters never see a half-built list.
			@Override
			protected void onPostExecute(List<Session> result) {
				originSessions.clear();
				originSessions.addAll(result);

				refreshSessions();

				// An argument patient id leads to that patient's session being selected, or
				// created through the server.
				if (senderId != null && !"".equals(senderId)) {
					CreateNewSeesionOrNot();
				}

				// When asked to keep the current selection, finds the reloaded session whose last
				// received message has the same type and session id, and selects it without
				// reloading the header.
				if (isSmothMessage && selectSession != null) {
					SysMessage sm = selectSession.lastReceive;
					Session ss = null;
					for (Session s : originSessions) {
						if (sm.getMessageType().equals(
								s.lastReceive.getMessageType())
								&& sm.getSessionId().equals(
										s.lastReceive.getSessionId())) {
							ss = s;
							break;
						}
					}
					if (ss != null) {
						setSessionMessageReaded(ss, false);
					}
				}
			}
		}.execute();

	}

	/** 创建新会话或者读取已有会话 **/
	private void CreateNewSeesionOrNot() {

		// If the patient has no stored messages, a new session is created from the booking.
		// Otherwise the patient's session is looked up in originSessions and its position is taken
		// from the filtered adapter list.
		if (senderId != null) {

			// This query runs on the calling main thread and looks only at whether the patient has
			// any stored message.
			List<SysMessage> messages = new Select().from(SysMessage.class)
					.where("senderId=?", senderId).orderBy("sendTime")
					.execute();

			if (messages.size() == 0) {
				selectNewSession();
			} else { // 选中已有会话

				Session found = null;
				for (int i = 0; i < originSessions.size(); i++) {
					if (originSessions.get(i).senderId.equals(this.senderId)) {
						found = originSessions.get(i);
						break;
					}
				}

				// A patient without a loaded session gets a new one; a session hidden by the
				// current filter is selected without a list row.
				if (found == null) {
					selectNewSession();
				} else {
					// indexOf returns -1 when the current filter hides the session; the list is
					// then not scrolled, and no row is highlighted because -1 matches no position.
					this.selectSessionPosition = ssAdapter.datas.indexOf(found);
					if (this.selectSessionPosition >= 0) {
						sessionList.setSelection(selectSessionPosition);
					}
					setSessionMessageReaded(found, true);
				}
			}
		}
	}

	/** 选中一个新的会话 **/
	private void selectNewSession() {
		// Asks the server to open a consult for bookId; on success builds an in-memory session
		// whose one placeholder message is unread, puts it first and selects it.
		MessageModel.initTreatmentConsult(this.bookId,
				new OnResponseListener() {

					@Override
					public void onResponse(ResponseObject responseObject) {
						if (responseObject.isSuccess()) {
							TcmConsult consult = responseObject
									.getData(TcmConsult.class);
							TcmRegDoctor me = UserCache.me;
							SysMessage message = new SysMessage();
							// 构造会话的首条消息
							message.setDoctorId(me.getDoctorId());
							message.setMediaType("1");
							message.setMessage("您创建了一个新的会话");
							// The placeholder gets message id -100, is not saved locally, and has
							// sendStatus 1 so it is drawn as content rather than loading.
							message.setMessageId(-100L);
							message.setMessageType("2");
							message.setRead(false);
							message.setReplay(true);
							message.setSended(true);
							message.setSender(consult.getUserName());
							message.setSenderId(senderId);
							message.setSendStatus(1);
							message.setSendTime(new Date());
							// The placeholder's session id is the booking id, while the Session's
							// own sessionId below comes from the consult id.
							message.setSessionId(String.valueOf(bookId));
							Session session = new Session();
							session.creatTime = new Date();
							session.sender = consult.getUserName();
							session.senderId = consult.getUserId();
							session.sessionId = String.valueOf(consult
									.getConsultId());
							session.senderGender = consult.getGender();
							session.newCount = 0;
							session.lastReceive = message;
							session.messages.add(message);
							// Inserted at the front, and created now, so with the in-progress tab
							// and the All filter it is row 0 when selected below.
							originSessions.add(0, session);
							refreshSessions();
							selectSessionPosition = 0;
							sessionList.setSelection(selectSessionPosition);
							setSessionMessageReaded(session, true);
						} else {
							Toast.makeText(getActivity(),
									responseObject.getMessage(),
									Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	/** 刷新会话列表 **/
	private void refreshSessions() {

		// Builds the visible list from originSessions in two steps: the tab split by age, then the
		// Status filter.
		List<Session> showSessions = new ArrayList<Session>();
		Calendar twoDaysBefore = Calendar.getInstance();
		// The cutoff is two calendar days before now, taken at the moment of each refresh.
		twoDaysBefore.add(Calendar.DATE, -2);
		// 显示已完成互动或者进行中的列表
		for (Session s : originSessions) {
			// Sessions created before the cutoff go to the finished tab, all others to the
			// in-progress tab; at noon on the 10th, one created at 11:00 on the 8th is finished.
			if (s.creatTime.before(twoDaysBefore.getTime()) && finishFlag) {
				showSessions.add(s);
			}
			if (!s.creatTime.before(twoDaysBefore.getTime()) && !finishFlag) {
				showSessions.add(s);
			}
		}

		// Each branch passes a fresh list to initDatas, which copies it, so the filter never
		// changes originSessions.
		switch (selectedStatus) {
		case All: {
			ssAdapter.initDatas(showSessions);
			break;
		}
		case NotRead: {
			List<Session> ts = new ArrayList<Session>();
			for (Session s : showSessions) {
				if (s.newCount > 0) {
					ts.add(s);
				}
			}
			ssAdapter.initDatas(ts);
			break;
		}
		default: {
			List<Session> ts = new ArrayList<Session>();
			for (Session s : showSessions) {
				// NotReplay looks only at the last message of each session; this relies on every
				// session holding at least one message, which both session builders ensure.
				if (!s.messages.get(s.messages.size() - 1).isReplay()) {
					ts.add(s);
				}
			}
			ssAdapter.initDatas(ts);
			break;
		}
		}
	}

	/**
	 * One conversation: identity (session id, sender, sender id), creation time, unread count, the
	 * last received message, and the in-memory message list.
	 */
	private class Session {
		private String sessionId;
		private String sender;
		private String senderId;
		private Date creatTime;
		/**
		 * Null when the session holds only outgoing messages; the session sort and the re-select
		 * after a reload read it.
		 */
		SysMessage lastReceive;
		/**
		 * Defaults used for the receive-side avatar until a header request fills in real values:
		 * age 30 and gender "1" give the young male icon.
		 */
		private int senderAge = 30;
		private String senderGender = "1";
		/**
		 * Shared with the message adapter through copies; send and the read-marking task change
		 * this list directly.
		 */
		final List<SysMessage> messages = new ArrayList<SysMessage>();
		int newCount = 0;
	}

	private class SessionViewHolder {
		final ImageView headerImage;

		final View newMsgCountBackView;
		final TextView newMsgCount;
		final TextView name;
		final TextView content;
		final TextView dateTime;
		final ImageView msgType;

		SessionViewHolder(View v) {
			headerImage = (ImageView) v.findViewById(R.id.img_header);
			newMsgCountBackView = v.findViewById(R.id.frame_count);
			newMsgCount = (TextView) v.findViewById(R.id.txt_count);
			name = (TextView) v.findViewById(R.id.txt_name);
			content = (TextView) v.findViewById(R.id.txt_msg_content);
			dateTime = (TextView) v.findViewById(R.id.txt_time);
			msgType = (ImageView) v.findViewById(R.id.img_msg_type);
		}

	}

	/**
	 * Draws the filtered sessions; datas is replaced wholesale by initDatas and also searched by
	 * CreateNewSeesionOrNot for row positions.
	 */
	private class SessionAdapter extends BaseAdapter {

		final List<Session> datas = new ArrayList<Session>();

		/**
		 * A null list clears the rows instead of failing.
		 */
		void initDatas(List<Session> ss) {
			datas.clear();
			if (ss != null) {
				datas.addAll(ss);
			}
			this.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		public Object getItem(int position) {
			return datas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled, so every branch below sets each visible field again rather than
			// relying on the inflated defaults.
			if (convertView == null) {
				convertView = View.inflate(getActivity(),
						R.layout.item_interactive_session, null);
				convertView.setTag(new SessionViewHolder(convertView));
			}
			SessionViewHolder holder = (SessionViewHolder) convertView.getTag();
			Session s = datas.get(position);
			// The unread badge is hidden when newCount is zero.
			if (s.newCount > 0) {
				holder.newMsgCountBackView.setVisibility(View.VISIBLE);
				holder.newMsgCount.setText(String.valueOf(s.newCount));
			} else {
				holder.newMsgCountBackView.setVisibility(View.GONE);
			}
			if (s.messages.size() > 0) {
				SysMessage m = s.messages.get(s.messages.size() - 1);
				holder.name.setText(m.getSender());
				// The row preview comes from the session's last message: fixed labels for types 6,
				// 2 and 4 and their negatives, otherwise the message text.
				if ("6".equals(m.getMediaType())
						|| "-6".equals(m.getMediaType())) {
					holder.content.setText("推送挂号");
				} else if ("2".equals(m.getMediaType())
						|| "-2".equals(m.getMediaType())) {
					holder.content.setText("图片");
				} else if ("4".equals(m.getMediaType())
						|| "-4".equals(m.getMediaType())) {
					holder.content.setText("语音");
				} else {
					holder.content.setText(m.getMessage());
				}
				if (m.getSendTime() != null) {
					holder.dateTime.setText(dateFormater.format(m
							.getSendTime()));
				}
				if ("2".equals(m.getMessageType())) {
					holder.msgType.setImageResource(R.drawable.msg_type_2);
				} else {
					holder.msgType.setImageResource(R.drawable.msg_type_1);
				}
				// Compares against the row position, so after a filter or reload the highlight
				// follows the position, not the session.
				if (selectSessionPosition == position) {
					convertView.setBackgroundColor(getResources().getColor(
							R.color.interative_selected_session_bg));
				} else {
					convertView.setBackgroundColor(getResources().getColor(
							R.color.white));
				}
				MyApplication.imageLoader.display(holder.headerImage,
						AuthModel.getUserHeadUrl(m.getSenderId()));
			}
			return convertView;
		}
	}

	/**
	 * Caches the views of one message row, which holds both a receive and a send half; getView
	 * shows one half per message.
	 */
	private class MessageViewHolder {
		final TextView time;

		final View recv;
		final View send;

		final ImageView recvHeader;
		final ImageView sendHeader;

		final TextView recvMessage;
		final TextView sendMessage;

		// image part
		private View imgContentContainerRecv;
		private ImageView imgContentRecv;
		private View imgLoadingRecv;

		private View imgContentContainerSend;
		private ImageView imgContentSend;
		private View msgLoadingSend;

		// voice part
		private View voiceContainerRecv;

		private View voiceContainerSend;

		MessageViewHolder(View v) {
			this.time = (TextView) v.findViewById(R.id.txt_send_time);

			this.recv = v.findViewById(R.id.linear_recv);
			this.send = v.findViewById(R.id.linear_send);

			this.recvHeader = (ImageView) v.findViewById(R.id.img_header);
			this.sendHeader = (ImageView) v.findViewById(R.id.img_self_header);

			this.recvMessage = (TextView) v
					.findViewById(R.id.txt_message_recv_content);
			this.sendMessage = (TextView) v
					.findViewById(R.id.txt_message_send_content);

			// image part
			this.imgContentContainerRecv = v.findViewById(R.id.img_content_container_recv);
			this.imgContentRecv = (ImageView) v.findViewById(R.id.img_content_recv);
			this.imgLoadingRecv = v.findViewById(R.id.msg_loading_recv);
			this.imgContentContainerSend = v.findViewById(R.id.img_content_container_send);
			this.imgContentSend = (ImageView) v.findViewById(R.id.img_content_send);
			this.msgLoadingSend = v.findViewById(R.id.msg_loading_send);

			// voice part
			this.voiceContainerRecv = v.findViewById(R.id.voice_container_recv);
			this.voiceContainerSend = v.findViewById(R.id.voice_container_send);
		}
	}

	/**
	 * Draws the selected session's messages and plays voice messages through the fragment's single
	 * shared MediaPlayer.
	 */
	private class MessageAdapter extends BaseAdapter {

		final List<SysMessage> messages = new ArrayList<SysMessage>();

		/**
		 * The tapped container carries its message as its tag and the animated icon as its first
		 * child.
		 */
		private OnClickListener onVoiceClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {

				SysMessage entity = (SysMessage) v.getTag();

				final View voiceIcon = ((ViewGroup) v).getChildAt(0);
				voiceIcon.startAnimation(twinkleAni);

				try {
					// reset() first lets one player serve every voice message; tapping a second
					// voice stops the first before preparing the new one.
					mplayer.reset();
					mplayer.setDataSource(MyApplication.BASE_URL + "/"
							+ entity.getMessage());
					mplayer.prepareAsync();

					mplayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
						@Override
						public void onPrepared(MediaPlayer mp) {
							mp.start();
						}
					});

					mplayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer player) {
							voiceIcon.clearAnimation();
						}
					});

				} catch (IllegalStateException e) {
					voiceIcon.clearAnimation();
					e.printStackTrace();
				} catch (IOException e) {
					voiceIcon.clearAnimation();
					Toast.makeText(
							MyApplication.getInstance(),
							"播放声音失败，请稍后重试",
							Toast.LENGTH_SHORT)
							.show();
				}
			}
		};

		/**
		 * Keeps a copy of the given list, so changes to a session's messages show only after
		 * another initDatas call.
		 */
		void initDatas(List<SysMessage> datas) {
			messages.clear();
			if (datas != null) {
				messages.addAll(datas);
			}
			this.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return messages.size();
		}

		@Override
		public Object getItem(int position) {
			return messages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(getActivity(),
						R.layout.item_interactive_message, null);
				convertView.setTag(new MessageViewHolder(convertView));
			}
			MessageViewHolder holder = (MessageViewHolder) convertView.getTag();
			// time
			SysMessage m = messages.get(position);
			// A time header is shown on the first row and whenever a message is more than one
			// minute after the previous one: 10:00:00 then 10:00:50 hides it, then 10:02:00 shows
			// it.
			if (position == 0) {
				holder.time.setVisibility(View.VISIBLE);
				holder.time.setText(timeFormater.format(m.getSendTime()));
			} else {
				SysMessage om = messages.get(position - 1);
				if (m.getSendTime().getTime() - om.getSendTime().getTime() > DateUtils.MINUTE_IN_MILLIS) {
					holder.time.setVisibility(View.VISIBLE);
					holder.time.setText(timeFormater.format(m.getSendTime()));
				} else {
					holder.time.setVisibility(View.GONE);
				}
			}
			// message content
			if (m.isReplay()) {
				// Messages marked replied are the doctor's own and go on the send half, with the
				// logged-in doctor's avatar.
				holder.recv.setVisibility(View.GONE);
				holder.send.setVisibility(View.VISIBLE);
				MyApplication.imageLoader.display(holder.sendHeader, AuthModel.getUserHeadUrl(UserCache.me.getDoctorId()));
				holder.sendMessage.setVisibility(View.GONE);
				holder.imgContentContainerSend.setVisibility(View.GONE);
				holder.voiceContainerSend.setVisibility(View.GONE);
				// sendStatus 0 is the state send sets before the server answers; only the loading
				// view is shown then.
				if (m.getSendStatus() == 0) {
					holder.msgLoadingSend.setVisibility(View.VISIBLE);
				} else {
					holder.msgLoadingSend.setVisibility(View.GONE);
					if ("2".equals(m.getMediaType()) || "-2".equals(m.getMediaType())) {
						holder.imgContentContainerSend.setVisibility(View.VISIBLE);
						// A bitmap held on the message, set when an image was just picked, is
						// shown directly; otherwise the image loads from BASE_URL plus the message
						// text.
						if (m.getImage() != null) {
							holder.imgContentSend.setImageBitmap(m.getImage());
						} else {
							MyApplication.imageLoader.display(holder.imgContentSend, 
									MyApplication.BASE_URL + "/" + m.getMessage(),
									R.drawable.loading);
						}
					} else if ("4".equals(m.getMediaType()) || "-4".equals(m.getMediaType())) {
						holder.voiceContainerSend.setVisibility(View.VISIBLE);
						holder.voiceContainerSend.setTag(m);
						holder.voiceContainerSend.setOnClickListener(onVoiceClickListener);
					} else if ("6".equals(m.getMediaType()) || "-6".equals(m.getMediaType())) {
						holder.sendMessage.setVisibility(View.VISIBLE);
						DoctorCalendar dc = JSON.parseObject(m.getMessage(),
								DoctorCalendar.class);
						// The stored JSON is parsed back into a DoctorCalendar and rendered as a
						// summary; an odd dateSegment picks the first half-day label and an even
						// one the second, and missing start, end or address are left blank.
						String content = 
								new StringBuilder("您向患者")
								.append(m.getSender())
								.append("发送了门诊预约：\n")
								.append(" --时间：")
								.append(HttpUtil.formatDate(dc.getDoctorDate()))
								.append(" ")
								.append(dc.getDateSegment() % 2 == 1 ? "上午" : "下午")
								.append(dc.getStartTime() != null ? " "
										+ dc.getStartTime() : "")
								.append(dc.getEndTime() != null ? "~"
										+ dc.getEndTime() : "")
								.append("\n --地点：")
								.append(dc.getAddress() != null ? dc.getAddress() : "")
								.append("\n --诊费：").append(dc.getPrice())
								.append("元").toString();
						holder.sendMessage.setText(content);
					} else {
						holder.sendMessage.setVisibility(View.VISIBLE);
						holder.sendMessage.setText(m.getMessage());
					}
				}
			} else {
				// Received messages use an avatar chosen by the selected session's age and gender,
				// falling back to 30 and "1" when nothing is selected.
				holder.recv.setVisibility(View.VISIBLE);
				holder.send.setVisibility(View.GONE);
				holder.recvHeader.setImageResource(getHeaderIcoByAge(
						selectSession != null ? selectSession.senderAge : 30,
						selectSession != null ? selectSession.senderGender : "1"));
				holder.recvMessage.setVisibility(View.GONE);
				holder.imgContentContainerRecv.setVisibility(View.GONE);
				holder.voiceContainerRecv.setVisibility(View.GONE);
				// The receive half reuses its loading view for sendStatus 0 before choosing image,
				// voice or text content.
				if (m.getSendStatus() == 0) {
					holder.imgLoadingRecv.setVisibility(View.VISIBLE);
				} else {
					holder.imgLoadingRecv.setVisibility(View.GONE);
					if ("2".equals(m.getMediaType()) || "-2".equals(m.getMediaType())) {
						holder.imgContentContainerRecv.setVisibility(View.VISIBLE);
						if (m.getImage() != null) {
							holder.imgContentRecv.setImageBitmap(m.getImage());
						} else {
							MyApplication.imageLoader.display(holder.imgContentRecv,
									MyApplication.BASE_URL + "/" + m.getMessage(),
									R.drawable.loading);
						}
					} else if ("4".equals(m.getMediaType())
							|| "-4".equals(m.getMediaType())) {
						holder.voiceContainerRecv.setVisibility(View.VISIBLE);
						holder.voiceContainerRecv.setTag(m);
						holder.voiceContainerRecv.setOnClickListener(onVoiceClickListener);
					} else {
						holder.recvMessage.setVisibility(View.VISIBLE);
						holder.recvMessage.setText(m.getMessage());
					}
				}
			}
			return convertView;
		}
	}

	// 将会话消息标为已读并选中会话
	private void setSessionMessageReaded(final Session session,final boolean isInitHeader) {
		// Marks the session's unread messages read and saved in the background, then selects it on
		// the main thread and redraws the session list so its badge disappears.
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				// Sessions with no unread messages skip the database work but are still selected
				// in onPostExecute.
				if (session != null && session.newCount > 0) {
					for (SysMessage m : session.messages) {
						if (!m.isRead()) {
							m.setRead(true);
							m.save();
						}
					}
					session.newCount = 0;
					return null;
				} else {
					return null;
				}
			}

			// Selection happens after the read marks, so the header and messages load only once
			// the unread state is cleared.
			@Override
			protected void onPostExecute(Void result) {
				setSelectSession(session, isInitHeader);
				ssAdapter.notifyDataSetChanged();
			}
		}.execute();
	}

	/**
	 * Views of the header shown for sessions whose last message is not type "2", filled from
	 * getWxUser.
	 */
	private class WxViewHolder {
		final ImageView headerImage;

		final TextView name;
		final TextView sex;
		final TextView birthday;
		final TextView wxTime;
		final TextView wxzz;
		final TextView wxzs;

		final ImageView imgExt;

		WxViewHolder(View v) {
			this.headerImage = (ImageView) v.findViewById(R.id.session_header);

			this.name = (TextView) v.findViewById(R.id.txt_name);
			this.sex = (TextView) v.findViewById(R.id.txt_sex);
			this.birthday = (TextView) v.findViewById(R.id.txt_birthday);
			this.wxTime = (TextView) v.findViewById(R.id.txt_wxtime);
			this.wxzz = (TextView) v.findViewById(R.id.txt_wx_zz);
			this.wxzs = (TextView) v.findViewById(R.id.txt_wx_zs);
			this.imgExt = (ImageView) v.findViewById(R.id.img_ext_more);
		}
	}

	/**
	 * Views of the header shown for sessions whose last message is type "2", filled from
	 * getPatientInfo.
	 */
	private class ZlViewHolder {
		final ImageView headerImage;

		final TextView name;
		final TextView sex;
		final TextView birthday;
		final TextView yzTime;
		final TextView yzType;
		final TextView yzAddr;
		final TextView brzs;

		final ImageView imgExt;

		ZlViewHolder(View v) {
			this.headerImage = (ImageView) v.findViewById(R.id.session_header);

			this.name = (TextView) v.findViewById(R.id.txt_name);
			this.sex = (TextView) v.findViewById(R.id.txt_sex);
			this.birthday = (TextView) v.findViewById(R.id.txt_birthday);
			this.yzTime = (TextView) v.findViewById(R.id.txt_yuezhen_time);
			this.yzType = (TextView) v.findViewById(R.id.txt_yuezhen_type);
			this.yzAddr = (TextView) v.findViewById(R.id.txt_yuezhen_addr);
			this.brzs = (TextView) v.findViewById(R.id.txt_yuezhen_brzs);

			this.imgExt = (ImageView) v.findViewById(R.id.img_ext_more);
		}
	}

	// 头部信息框
	private View headerZl;
	private View headerWx;
	private ZlViewHolder zlHolder;
	private WxViewHolder wxHolder;

	// 会话列表时间格式
	private final SimpleDateFormat dateFormater = new SimpleDateFormat(
			"MM-dd HH:mm");
	// 出生日期格式
	private final SimpleDateFormat birthFormater = new SimpleDateFormat(
			"yyyy-MM-dd");
	// 消息显示时间
	private final SimpleDateFormat timeFormater = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm");

	/**
	 * Type "2" and type "3" get their own labels; any other value, including null, gets the
	 * default label.
	 */
	private String getZlTypeName(String type) {
		return "2".equals(type) ? "加号竞拍" : ("3".equals(type) ? "时段竞拍" : "普通预约");
	}

	/**
	 * Makes s the selected session; with isInitHeader false it only scrolls to the end, otherwise
	 * it picks and loads a header by the last message's type and fills the message list once the
	 * header request answers.
	 */
	private void setSelectSession(final Session s, final boolean isInitHeader) {
		// A wait dialog covers the screen until the scroll is done or the header request answers.
		final Dialog waitDialog = DialogUtil.createWaitDialog(getActivity());
		waitDialog.show();
		if (s != null) {
			selectSession = s;
			// This path does not reload the message adapter, which keeps its current rows;
			// reloadSession uses it to re-select the same conversation.
			if(!isInitHeader){
				// 消息显示
				messageList.smoothScrollToPosition(s.messages.size());
				waitDialog.dismiss();
			}else{
				// setSelection with the message count jumps to the end of the list.
				messageList.setSelection(s.messages.size());
				SysMessage m = s.messages.get(s.messages.size() - 1);

				// The collapsed header height comes from a dimension resource and is shared by
				// both header types.
				final int notExtHeight = getResources().getDimensionPixelSize(
						R.dimen.clinicinfo_title_height);
				// Type "2" sessions start with the zl header collapsed to the fixed height, with a
				// toggle on its arrow.
				if ("2".equals(m.getMessageType())) {
					MyApplication.imageLoader.display(this.zlHolder.headerImage, AuthModel.getUserHeadUrl(m.getSenderId()));
					headerZl.setVisibility(View.VISIBLE);
					headerWx.setVisibility(View.GONE);
					final ViewGroup.LayoutParams params = headerZl.getLayoutParams();
					params.height = notExtHeight;
					headerZl.setLayoutParams(params);

					this.zlHolder.imgExt.setImageResource(R.drawable.img_zk);
					final AtomicBoolean isZk = new AtomicBoolean(true);
					this.zlHolder.imgExt.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (isZk.get()) {
								isZk.set(false);
								zlHolder.imgExt.setImageResource(R.drawable.img_zk);
								params.height = notExtHeight;
								headerZl.setLayoutParams(params);
							} else {
								isZk.set(true);
								zlHolder.imgExt.setImageResource(R.drawable.img_sh);
								params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
								headerZl.setLayoutParams(params);
							}
							MobclickAgent.onEvent(MyApplication.getInstance(),
									"event226");
						}
					});

					// The session id is parsed as a Long here; a non-numeric id throws before the
					// request is made.
					ClinicInfoModel.getPatientInfo(Long.valueOf(m.getSessionId()),
							new ClinicInfoModel.OnResponsePatientInfo() {
								@Override
								public void onResponse(ClinicInfoModel.PatientInfo patientInfo) {
									if (patientInfo != null) {
										zlHolder.name.setText(patientInfo.getUserInfo().getName());
										// 判断性别
										if ("1".equals(patientInfo.getUserInfo().getSex())) {
											zlHolder.sex.setText("男");
											// Gender and age are written into selectSession so
											// that receive-side avatars use them once the messages
											// are loaded below.
											selectSession.senderGender = "1";
										} else {
											zlHolder.sex.setText("女");
											selectSession.senderGender = "0";
										}
										if (patientInfo.getUserInfo().getAge() != null) {
											zlHolder.birthday.setText(patientInfo.getUserInfo().getAge() + "");
											selectSession.senderAge = patientInfo.getUserInfo().getAge();
										} else {
											zlHolder.birthday.setText("");
											selectSession.senderAge = 30;
										}
										if (patientInfo.getBookInfo().getBookDate() != null) {
											zlHolder.yzTime.setText(timeFormater.format(patientInfo.getBookInfo().getBookDate()));
										} else {
											zlHolder.yzTime.setText("");
										}
										zlHolder.yzAddr.setText("未完成转换");
										zlHolder.yzType.setText(getZlTypeName(patientInfo.getBookInfo().getBookType()));
										zlHolder.brzs.setText(patientInfo.getBookInfo().getDiseaseDescription());
									}
									// Messages reach the adapter only after the header request
									// answers, whether or not it returned data.
									if (s.messages != null
											&& s.messages.size() != 0) {
										messageAdapter.initDatas(s.messages);
									}
									if (waitDialog.isShowing()) {
										waitDialog.dismiss();
									}
								}
							});

				} else {
					MyApplication.imageLoader.display(this.wxHolder.headerImage, AuthModel.getUserHeadUrl(m.getSenderId()));
					headerZl.setVisibility(View.GONE);
					headerWx.setVisibility(View.VISIBLE);
					final ViewGroup.LayoutParams params = headerWx.getLayoutParams();
					// The wx header starts expanded at WRAP_CONTENT; the height is applied when
					// the response arrives or when it is collapsed.
					params.height = ViewGroup.LayoutParams.WRAP_CONTENT;

					this.wxHolder.imgExt.setImageResource(R.drawable.img_sh);
					final AtomicBoolean isZk = new AtomicBoolean(true);
					// The scroll listener collapses the wx header on the first scroll-state change
					// after a selection, as long as expand is still true.
					messageList
							.setOnScrollListener(new AbsListView.OnScrollListener() {
								@Override
								public void onScroll(AbsListView view,
										int firstVisibleItem,
										int visibleItemCount, int totalItemCount) {
								}

								@Override
								public void onScrollStateChanged(
										AbsListView view, int scrollState) {
									if (expand) {
										expand = false;
										isZk.set(false);
										wxHolder.imgExt
												.setImageResource(R.drawable.img_zk);
										params.height = notExtHeight;
										headerWx.setLayoutParams(params);
									}
								}
							});

					this.wxHolder.imgExt.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (isZk.get()) {
								isZk.set(false);
								wxHolder.imgExt
										.setImageResource(R.drawable.img_zk);
								params.height = notExtHeight;
								headerWx.setLayoutParams(params);
							} else {
								isZk.set(true);
								wxHolder.imgExt
										.setImageResource(R.drawable.img_sh);
								params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
								headerWx.setLayoutParams(params);
							}
							MobclickAgent.onEvent(MyApplication.getInstance(), "医患互动-展开、关闭病人信息");
						}
					});

					// The session id is passed as text; the response is read as a TcmConsult.
					ClinicInfoModel.getWxUser(m.getSessionId(),
							new OnResponseListener() {
								@Override
								public void onResponse(ResponseObject responseObject) {
									if (responseObject.isSuccess()) {
										TcmConsult consult = responseObject
												.getData(TcmConsult.class);
										try {
											// The birthday text is parsed as an age: "45" gives
											// 45, while null or any non-numeric text falls back to
											// 30.
											s.senderAge = Integer
													.parseInt(consult
															.getUserBirthday());
										} catch (NumberFormatException e) {
											s.senderAge = 30;
										}
										s.senderGender = consult.getGender();
										wxHolder.name.setText(consult.getUserName());
										// Gender "1" stays "1" and any other value, null included,
										// becomes "0", which selects the female avatar drawables.
										if ("1".equals(consult.getGender())) {
											wxHolder.sex.setText("男");
											s.senderGender = "1";
										} else {
											wxHolder.sex.setText("女");
											s.senderGender = "0";
										}
										if (consult.getUserBirthday() != null) {
											wxHolder.birthday.setText(consult
													.getUserBirthday());
										} else {
											wxHolder.birthday.setText("");
										}
										if (consult.getInitTime() != null) {
											wxHolder.wxTime
													.setText(timeFormater
															.format(consult
																	.getInitTime()));
										} else {
											wxHolder.wxTime.setText("");
										}
										
										//处理患者症状图片
										if(!consult.getAttachs().isEmpty()){
											  // The strip is shown and given a new adapter only
											  // when the consult has attachments.
											  patientPicsLayout.setVisibility(View.VISIBLE);
											  SymptomImageAdapter imgAdapter = new SymptomImageAdapter(getActivity(),consult.getAttachs());
											  horizontalListView.setAdapter(imgAdapter);
										}else{
											patientPicsLayout.setVisibility(View.GONE);
										}
										wxHolder.wxzz.setText(consult.getSymptomDesc());
										wxHolder.wxzs.setText(consult.getSelfCheck());
										// Applies the params prepared above, which still hold
										// WRAP_CONTENT unless the scroll listener or the toggle
										// collapsed them first.
										headerWx.setLayoutParams(params);
									}
									if (s.messages != null
											&& s.messages.size() != 0) {
										messageAdapter.initDatas(s.messages);
									}
									if (waitDialog.isShowing()) {
										waitDialog.dismiss();
									}
								}
							});
				}
			}
			
		}
	}

	/**
	 * Opens a full-screen popup over the fragment's view that shows the tapped thumbnail's current
	 * drawable, with a back button that closes it.
	 */
	private void openBigerImgView(ImageView view) {

		final View popView = LayoutInflater.from(getActivity()).inflate(
				R.layout.popupview_patient_symptom_img, null);
		final PopupWindow popWin = new PopupWindow(popView,
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, false);

		// A background drawable is set together with outside-touchable and focusable, so the popup
		// can also be closed by touches outside it and by the back key.
		popWin.setBackgroundDrawable(new ColorDrawable(Integer.MIN_VALUE));
		popWin.setOutsideTouchable(true);
		popWin.setFocusable(true);

		popWin.showAtLocation(getView(), Gravity.CENTER, 0, 0);
		popWin.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		ImageView patientSymptomImg = (ImageView) popView
				.findViewById(R.id.patientSymptomImg);
		// Reuses the thumbnail's drawable, so the enlarged view shows the same loaded image rather
		// than fetching it again.
		patientSymptomImg.setImageDrawable(view.getDrawable());

		popView.findViewById(R.id.backBtn).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						popWin.dismiss();
					}
				});

	};

	/**
	 * Picks an avatar by age band and gender: above 60, 36–60, 16–35, 4–15 and 0–3; a gender of
	 * "1" chooses the male drawable and anything else the female one.
	 */
	private int getHeaderIcoByAge(Integer patientAge, String gender) {
		int imgResource = R.drawable.ic_launcher;
		// Boundaries are inclusive at the top of each band: 60 gives mid-life and 61 old, 35 gives
		// young and 36 mid-life; a negative age keeps the launcher icon.
		if (patientAge > 60) {
			if ("1".equals(gender)) {
				imgResource = R.drawable.old_male;
			} else {
				imgResource = R.drawable.old_female;
			}
		} else if (patientAge <= 60 && patientAge > 35) {
			if ("1".equals(gender)) {
				imgResource = R.drawable.mid_life_male;
			} else {
				imgResource = R.drawable.mid_life_female;
			}
		} else if (patientAge <= 35 && patientAge > 15 || patientAge == null) {
			if ("1".equals(gender)) {
				imgResource = R.drawable.young_male;
			} else {
				imgResource = R.drawable.young_female;
			}
		} else if (patientAge <= 15 && patientAge > 3) {
			if ("1".equals(gender)) {
				imgResource = R.drawable.juvenile_male;
			} else {
				imgResource = R.drawable.juvenile_female;
			}
		} else if (patientAge <= 3 && patientAge >= 0) {
			if ("1".equals(gender)) {
				imgResource = R.drawable.baby_male;
			} else {
				imgResource = R.drawable.baby_female;
			}
		}
		return imgResource;
	}
}
