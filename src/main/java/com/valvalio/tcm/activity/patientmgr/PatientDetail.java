/*
 * Shows one patient's header (head image, name, gender and birthday badge, collected marker) above
 * a switchable area that holds either a detail fragment or a chat fragment, plus a list of the
 * doctor's remarks about that patient, added as text or voice and deleted by long press. onCreate
 * reads the intent extras, initView binds views and listeners, initData resolves the patient (from
 * the intent or fetched by session id) and loads the remarks, and setExecuteListener wires the
 * recorder callbacks. The remark list mDataArrays is shared by the adapter and every network
 * callback, and each change is pushed back through setDate while a DataSetObserver keeps the title
 * count in step. onTouchEvent runs the voice record gesture, using flag as a two-state press
 * tracker.
 */
package com.valvalio.tcm.activity.patientmgr;

import android.app.FragmentTransaction;
import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valvalio.tcm.R;
import com.valvalio.tcm.adapter.patientcontrol.RemarkMsgViewAdapter;
import com.valvalio.tcm.entity.meta.TcmConsult;
import com.valvalio.tcm.entity.meta.TcmDocPatientInterest;
import com.valvalio.tcm.entity.meta.TcmDocPatientRemark;
import com.valvalio.tcm.fragment.ChatFragment;
import com.valvalio.tcm.hffw.android.common.MyApplication;
import com.valvalio.tcm.hffw.android.common.network.OnResponseListener;
import com.valvalio.tcm.hffw.android.common.network.ResponseObject;
import com.valvalio.tcm.hffw.android.utils.ShowPopWindow;
import com.valvalio.tcm.hffw.android.utils.ToastUtil;
import com.valvalio.tcm.model.AuthModel;
import com.valvalio.tcm.model.PatientMgrModel;
import com.valvalio.tcm.services.PatientService;
import com.valvalio.tcm.widget.record.RecordButton;
import com.valvalio.tcm.widget.record.RecordButtonUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PatientDetail extends FragmentActivity implements View.OnClickListener {
	/**
	 * Backing list for the remark rows: replaced as a whole when the remote list arrives, then
	 * appended to or trimmed in place, and handed back to the adapter through setDate after each
	 * change.
	 */
	private List<TcmDocPatientRemark> mDataArrays = new ArrayList<TcmDocPatientRemark>();

	private RemarkMsgViewAdapter mAdapter;
	private ListView mListView;
	private Button mBtnSend;
	private RecordButton mBtnRcd;
	/**
	 * Set while the too-short or timeout tip is showing, so the delayed loading-to-recording hint
	 * swap in onTouchEvent does not cover the tip.
	 */
	private boolean isShort = false;
	/**
	 * True in voice input mode (record button shown, text bar hidden); onTouchEvent only handles
	 * recording gestures while this is true.
	 */
	private boolean btn_vocie = false;
	private ImageView chatting_mode_btn, volume;
	private RelativeLayout mBottom;
	private TextView tvDocRemarkTitle, tvVoicetip;
	private LinearLayout voice_rcd_hint_rcding, voice_rcd_hint_loading, voice_rcd_hint_tooshort, del_re;
	private ImageView img1, sc_img1;
	private EditText mEditTextContent;
	/**
	 * Press state of the record gesture: 1 is idle and 2 means a press began on the record button;
	 * an up event only finishes or cancels a recording while this is 2.
	 */
	private int flag = 1;
	private Handler mHandler = new Handler();
	private RadioGroup operRadioGroup;

	private TcmConsult consult;
	/**
	 * "1" opens the chat tab first; any other value, including null from a missing extra, opens
	 * the detail tab.
	 */
	private String status = "0";
	/**
	 * Stops a second consult request from being sent while one is pending, when the chat tab is
	 * checked again.
	 */
	private boolean isCreatingConsult = false;

	private TcmDocPatientInterest patient;

	private View gobackBtn, loadingMask, isCollectedView;
	private ImageView headImg;
	private TextView nameView, ageAndGender, contactView;
	private ChatFragment chatFragment;

	private ShowPopWindow popWindow;

	private View rcChat_popup;

	/**
	 * Taken from the intent; sessionId is also the key used to fetch the patient when no patient
	 * extra is given.
	 */
	private String sessionId, oppositeId, oppositeName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		MyApplication.getInstance().onActivityCreate(this);

		// Extras are read before initView and initData because initData branches on status and
		// sessionId.
		status = getIntent().getStringExtra("status");
		sessionId = getIntent().getStringExtra("sessionId");
		oppositeId = getIntent().getStringExtra("oppositeId");
		oppositeName = getIntent().getStringExtra("oppositeName");

		setContentView(R.layout.activity_patient_detail);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// initView must run before initData, which uses mListView, loadingMask and operRadioGroup,
		// and before setExecuteListener, which needs mBtnRcd.
		initView();
		initData();
		setExecuteListener();
		super.onCreate(savedInstanceState);
	}

	/**
	 * Builds a new detail fragment each time with the current patient serialized into its
	 * arguments and swaps it into the container; commitAllowingStateLoss lets this run from a
	 * network callback. Callers only reach it once patient is set.
	 */
	private void swicthToPatientDetail() {
		PatientDetailFragment patientDetailFragment = new PatientDetailFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("patient", patient);
		patientDetailFragment.setArguments(bundle);
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		transaction.replace(R.id.detail_page_container, patientDetailFragment);
		transaction.commitAllowingStateLoss();
	}

	private void loadPatientInfo(TcmDocPatientInterest patient) {

		// The age-and-gender default head serves as both placeholder and error image while the
		// remote head image loads.
		Bitmap defaultHead = BitmapFactory.decodeResource(getResources(),
				(PatientMgrModel.getImageByAgeAndGender(patient.getPatientBirthday(), patient.getPatientGender())));
		MyApplication.imageLoader.display(headImg, AuthModel.getUserHeadUrl(patient.getUserId()), defaultHead,
				defaultHead);

		if (patient.isInterest()) {
			isCollectedView.setVisibility(View.VISIBLE);
		} else {
			isCollectedView.setVisibility(View.GONE);
		}

		nameView.setText(patient.getPatientName());
		// Badge text is a gender symbol followed by the birthday string; gender "0" with a null
		// birthday gives just "♀", and any other gender, null included, gives "♂" and the other
		// background color.
		ageAndGender.setText(new StringBuilder("0".equals(patient.getPatientGender()) ? "♀" : "♂").append(
				patient.getPatientBirthday() == null ? "" : patient.getPatientBirthday()).toString());

		if ("0".equals(patient.getPatientGender())) {
			ageAndGender.setBackgroundColor(Color.parseColor("#FDA4D7"));
		} else {
			ageAndGender.setBackgroundColor(Color.parseColor("#80C2EA"));
		}

	}

	public void initView() {
		gobackBtn = findViewById(R.id.btn_goback);
		headImg = (ImageView) findViewById(R.id.head_img);
		isCollectedView = findViewById(R.id.is_collected);
		nameView = (TextView) findViewById(R.id.user_name);
		ageAndGender = (TextView) findViewById(R.id.age_and_gender);
		contactView = (TextView) findViewById(R.id.contact);
		operRadioGroup = (RadioGroup) findViewById(R.id.oper_group_radio);
		loadingMask = findViewById(R.id.loading_mask);

		gobackBtn.setOnClickListener(this);

		tvDocRemarkTitle = (TextView) findViewById(R.id.tv_docRemark_title);
		mListView = (ListView) findViewById(R.id.listview);
		mBtnSend = (Button) findViewById(R.id.btn_send);
		mBtnRcd = (RecordButton) findViewById(R.id.btn_rcd);
		mBtnSend.setOnClickListener(this);
		mBottom = (RelativeLayout) findViewById(R.id.btn_bottom);
		chatting_mode_btn = (ImageView) findViewById(R.id.ivPopUp);
		volume = (ImageView) findViewById(R.id.volume);
		rcChat_popup = findViewById(R.id.rcChat_popup);
		img1 = (ImageView) findViewById(R.id.img1);
		sc_img1 = (ImageView) findViewById(R.id.sc_img1);
		del_re = (LinearLayout) findViewById(R.id.del_re);
		tvVoicetip = (TextView) findViewById(R.id.tv_voicetip);
		voice_rcd_hint_rcding = (LinearLayout) findViewById(R.id.voice_rcd_hint_rcding);
		voice_rcd_hint_loading = (LinearLayout) findViewById(R.id.voice_rcd_hint_loading);
		voice_rcd_hint_tooshort = (LinearLayout) findViewById(R.id.voice_rcd_hint_tooshort);
		mEditTextContent = (EditText) findViewById(R.id.et_sendmessage);

		operRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Also reached when initData checks the chat tab through operRadioGroup.check.
				switch (checkedId) {
				case R.id.detail:
					MobclickAgent.onEvent(MyApplication.getInstance(), "event526");
					swicthToPatientDetail();

					break;
				case R.id.chat:
					MobclickAgent.onEvent(MyApplication.getInstance(), "event527");

					// With no consult yet, the server is asked to create or return the treatment
					// consult for this patient while the loading mask shows; if patient is still
					// null, because its fetch has not returned, checking chat does nothing.
					if (consult == null) {
						if (patient != null && !isCreatingConsult) {
							isCreatingConsult = true;
							loadingMask.setVisibility(View.VISIBLE);
							PatientMgrModel.createOrGetTreatmentConsult(patient.getUserId(), null, new OnResponseListener() {

								@Override
								public void onResponse(ResponseObject responseObject) {
									isCreatingConsult = false;
									loadingMask.setVisibility(View.GONE);
									if (responseObject.isSuccess()) {
										consult = responseObject.getData(TcmConsult.class);

										// The chat fragment is built once and reused for later
										// switches to the chat tab.
										if (chatFragment == null) {
											chatFragment = new ChatFragment(consult.getConsultId() + "", patient.getUserId(),
													patient.getPatientName());
										}
										getFragmentManager().beginTransaction().replace(R.id.detail_page_container, chatFragment)
												.commitAllowingStateLoss();
									} else {
										ToastUtil.shortToast(getApplicationContext(), responseObject.getMessage());
									}
								}
							});
						}
					} else {
						// Once a consult exists, the session extras from the intent take priority
						// when both are present; otherwise the consult id and patient identify the
						// chat.
						if (sessionId != null && oppositeId != null) {
							if (chatFragment == null) {
								chatFragment = new ChatFragment(sessionId, oppositeId, oppositeName);
							}
						} else {
							if (chatFragment == null) {
								chatFragment = new ChatFragment(consult.getConsultId() + "", patient.getUserId(),
										patient.getPatientName());
							}
						}
						getFragmentManager().beginTransaction().replace(R.id.detail_page_container, chatFragment).commitAllowingStateLoss();
					}

					break;

				default:
					break;
				}
			}
		});

		// Hides the keyboard, then flips btn_vocie and swaps which of the record button and the
		// text bar is visible.
		chatting_mode_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(MyApplication.getInstance(), "event527");
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(mEditTextContent.getWindowToken(), 0);
				if (btn_vocie) {
					mBtnRcd.setVisibility(View.GONE);
					mBottom.setVisibility(View.VISIBLE);
					btn_vocie = false;
					chatting_mode_btn.setImageResource(R.drawable.memorandum_setmode_msg_btn);
				} else {
					mBtnRcd.setVisibility(View.VISIBLE);
					mBottom.setVisibility(View.GONE);
					chatting_mode_btn.setImageResource(R.drawable.memorandum_setmode_voice_btn);
					btn_vocie = true;

				}
			}
		});
		// Returning true consumes the touch, so a press that RecordButtonUtil judges a fast double
		// click never reaches the record button.
		mBtnRcd.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				MobclickAgent.onEvent(MyApplication.getInstance(), "event528");
				return RecordButtonUtil.isFastDoubleClick();
			}
		});
		gobackBtn.setOnClickListener(this);
	}

	/**
	 * Resolves the patient, then picks the starting tab, fills the header and loads remarks; these
	 * steps depend on patient, so on the fetch path they all wait inside the reply.
	 */
	public void initData() {
		patient = (TcmDocPatientInterest) getIntent().getSerializableExtra("patient");

		// The adapter is set up before any request so that every callback has a target for
		// setDate.
		mAdapter = new RemarkMsgViewAdapter(this, mDataArrays);
		mListView.setAdapter(mAdapter);

		// No patient extra: the patient is fetched by sessionId with the mask shown, and a failed
		// fetch only shows the server message, leaving header and remarks empty.
		if (patient == null) {
			loadingMask.setVisibility(View.VISIBLE);
			PatientMgrModel.getPatientByConsult(sessionId, new OnResponseListener() {

				@Override
				public void onResponse(ResponseObject responseObject) {
					loadingMask.setVisibility(View.GONE);
					if (responseObject.isSuccess()) {
						patient = responseObject.getData(TcmDocPatientInterest.class);
						if ("1".equals(status)) {
							operRadioGroup.check(R.id.chat);
						} else {
							swicthToPatientDetail();
						}
						loadPatientInfo(patient);
						// Remarks are requested by patient user id and name; on success the list
						// is replaced and the title recounted, and on failure the empty list
						// stays.
						PatientService.getRemarkList(patient.getUserId(), patient.getPatientName(), new OnResponseListener() {

							@Override
							public void onResponse(ResponseObject responseObject) {
								if (responseObject.isSuccess()) {
									mDataArrays = responseObject.getArrayData(TcmDocPatientRemark.class);
									mAdapter.setDate(mDataArrays);
									tvDocRemarkTitle.setText(String.format(getResources().getString(R.string.doctorRemark),
											mAdapter.getCount()));
								}
							}
						});
					} else {
						ToastUtil.shortToast(getApplicationContext(), responseObject.getMessage());
					}
				}
			});
		} else {
			if ("1".equals(status)) {
				operRadioGroup.check(R.id.chat);
			} else {
				swicthToPatientDetail();
			}
			loadPatientInfo(patient);
			PatientService.getRemarkList(patient.getUserId(), patient.getPatientName(), new OnResponseListener() {

				@Override
				public void onResponse(ResponseObject responseObject) {
					if (responseObject.isSuccess()) {
						mDataArrays = responseObject.getArrayData(TcmDocPatientRemark.class);
						mAdapter.setDate(mDataArrays);
						tvDocRemarkTitle.setText(String.format(getResources().getString(R.string.doctorRemark),
								mAdapter.getCount()));
					}
				}
			});
		}

		// The title is also set right away, so it shows a count of 0 until the remarks arrive.
		mAdapter.registerDataSetObserver(myDataSetObserver);
		tvDocRemarkTitle.setText(String.format(getResources().getString(R.string.doctorRemark), mAdapter.getCount()));

		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				MobclickAgent.onEvent(MyApplication.getInstance(), "event529");
				// The popup width matches the pressed row.
				popWindow = new ShowPopWindow(PatientDetail.this, R.layout.show_popup_dialog, view.getMeasuredWidth(),
						android.view.ViewGroup.LayoutParams.WRAP_CONTENT);

				popWindow.setOnClickListener(new int[] { R.id.ll_delete }, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						MobclickAgent.onEvent(MyApplication.getInstance(), "event530");
						// The row is dropped from the local list right after the delete request is
						// sent, using the position captured at long press.
						if (position != -1) {
							PatientService.deleteRemark(((TcmDocPatientRemark) mAdapter.getItem(position)).getId() + "",
									new OnResponseListener() {
								@Override
								public void onResponse(ResponseObject responseObject) {
									responseObject.isSuccess();
								}
							});
							mDataArrays.remove(position);
							mAdapter.setDate(mDataArrays);
						}
						popWindow.dismiss();
					}
				});
				popWindow.showPopupWindow(view);
				// Returning false leaves the long press unconsumed by this listener.
				return false;
			}
		});
	};

	/**
	 * Recounts the title whenever the adapter reports a data change.
	 */
	private DataSetObserver myDataSetObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			super.onChanged();
			tvDocRemarkTitle.setText(String.format(getResources().getString(R.string.doctorRemark), mAdapter.getCount()));
		}
	};

	/**
	 * Sends the typed text as a remark with media type 1; empty input sends nothing. The row is
	 * appended and the input cleared only after the server returns the saved remark, and the list
	 * then scrolls to its last row.
	 */
	private void send() {
		if (patient != null) {
			String contString = mEditTextContent.getText().toString();
			if (contString.length() > 0) {
				TcmDocPatientRemark entity = new TcmDocPatientRemark();
				entity.setCreateTime(new Date());
				entity.setContent(contString);
				entity.setMediaType(1);
				entity.setUserId(patient.getUserId());
				entity.setPatientName(patient.getPatientName());

				PatientService.sendMessage(entity, null, new OnResponseListener() {

					@Override
					public void onResponse(ResponseObject responseObject) {

						if (responseObject.isSuccess()) {
							TcmDocPatientRemark data = responseObject.getData(TcmDocPatientRemark.class);
							mDataArrays.add(data);
							mAdapter.setDate(mDataArrays);
							mEditTextContent.setText("");
							mListView.setSelection(mListView.getCount() - 1);
						}
					}
				});
			}

			// 隐藏软键盘
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// Runs even when nothing was sent, so pressing send always hides the keyboard.
			imm.hideSoftInputFromWindow(mEditTextContent.getWindowToken(), 0);
		}
	}

	private void setExecuteListener() {
		// Feeds the recorder's volume level into the volume image shown in the record popup.
		mBtnRcd.setmVolumeListener(new RecordButton.OnVolumeChangeListener() {

			@Override
			public void onVolumeChange(int signalEMA) {
				mBtnRcd.getmAudioUtil().updateDisplay(volume, signalEMA);
			}
		});
		// Callbacks from the record button; each reset or tip keeps the popup state consistent
		// with how the recording ended.
		mBtnRcd.setmFinishedListerer(new RecordButton.OnFinishedRecordListener() {

			@Override
			public void onFinishedRecord(String audioPath, double recordTime) {

				// A recording made before the patient is known is not sent.
				if (null != patient) {
					TcmDocPatientRemark entity = new TcmDocPatientRemark();
					entity.setCreateTime(new Date());
					entity.setContent(mBtnRcd.getmAudioFile());
					// Duration is rounded half up to whole units, e.g. 2.5 becomes "3" and 2.4
					// becomes "2"; media type 4 marks a voice remark.
					entity.setMediaAttr(new BigDecimal(recordTime).setScale(0, BigDecimal.ROUND_HALF_UP) + "");
					entity.setMediaType(4);
					entity.setUserId(patient.getUserId());
					entity.setPatientName(patient.getPatientName());

					// The content holds the recorder's file name, so the full path is the audio
					// directory joined with that name, and the file is uploaded with the remark.
					File file = new File(RecordButtonUtil.AUDOI_DIR + File.separator + entity.getContent());

					PatientService.sendMessage(entity, file, new OnResponseListener() {

						@Override
						public void onResponse(ResponseObject responseObject) {
							if (responseObject.isSuccess()) {
								TcmDocPatientRemark data = responseObject.getData(TcmDocPatientRemark.class);
								mDataArrays.add(data);
								mAdapter.setDate(mDataArrays);
								mListView.setSelection(mListView.getCount() - 1);
								// The popup is hidden and the volume image reset only after a
								// successful send.
								rcChat_popup.setVisibility(View.GONE);
								volume.setImageResource(R.drawable.amp1);
							}
						}
					});
				}
			}

			@Override
			public void onCancleRecord() {
				volume.setImageResource(R.drawable.amp1);
			}

			@Override
			public void onTimeShortRecord() {
				setVoiceTip("时间太短");
			}

			@Override
			public void onTimeoutRecord() {
				setVoiceTip("时间超时");
			}
		});
	}

	/**
	 * Shows the tip in the popup for 500 ms, then hides the popup and clears isShort so later
	 * presses show the recording hint again.
	 */
	private void setVoiceTip(String tip) {
		isShort = true;
		voice_rcd_hint_loading.setVisibility(View.GONE);
		voice_rcd_hint_rcding.setVisibility(View.GONE);
		voice_rcd_hint_tooshort.setVisibility(View.VISIBLE);
		tvVoicetip.setText(tip);
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				voice_rcd_hint_tooshort.setVisibility(View.GONE);
				rcChat_popup.setVisibility(View.GONE);
				isShort = false;
			}
		}, 500);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Activity-level touches stop here with a toast when the external storage directory is
		// missing.
		if (!Environment.getExternalStorageDirectory().exists()) {
			Toast.makeText(PatientDetail.this, "No SDCard", Toast.LENGTH_LONG).show();
			return false;
		}
		if (btn_vocie) {
			int[] location = new int[2];
			mBtnRcd.getLocationInWindow(location); // 获取在当前窗口内的绝对坐标
			int btn_rc_Y = location[1];
			int btn_rc_X = location[0];
			int[] del_location = new int[2];
			del_re.getLocationInWindow(del_location);
			int del_Y = del_location[1];
			int del_x = del_location[0];
			// A down event starts recording only while idle and only below and right of the record
			// button's top-left corner; with the button at (0,1700), a touch at (300,1800) starts
			// it and one at (300,1600) does not.
			if ((event.getAction() == MotionEvent.ACTION_DOWN) && (flag == 1)) {
				if (!Environment.getExternalStorageDirectory().exists()) {
					Toast.makeText(PatientDetail.this, "No SDCard", Toast.LENGTH_LONG).show();
					return false;
				}
				if (event.getY() > btn_rc_Y && event.getX() > btn_rc_X) {// 判断手势按下的位置是否是语音录制按钮的范围内
					mBtnRcd.initlization();
					mBtnRcd.setBackgroundResource(R.drawable.voice_rcd_btn_pressed);
					rcChat_popup.setVisibility(View.VISIBLE);
					voice_rcd_hint_loading.setVisibility(View.VISIBLE);
					voice_rcd_hint_rcding.setVisibility(View.GONE);
					voice_rcd_hint_tooshort.setVisibility(View.GONE);
					// After 300 ms the loading hint becomes the recording hint, unless a too-short
					// or timeout tip has set isShort.
					mHandler.postDelayed(new Runnable() {
						public void run() {
							if (!isShort) {
								voice_rcd_hint_loading.setVisibility(View.GONE);
								voice_rcd_hint_rcding.setVisibility(View.VISIBLE);
							}
						}
					}, 300);
					img1.setVisibility(View.VISIBLE);
					del_re.setVisibility(View.GONE);
					flag = 2;
				}
			} else if (event.getAction() == MotionEvent.ACTION_UP && flag == 2) {// 松开手势时执行录制完成
				mBtnRcd.setBackgroundResource(R.drawable.voice_rcd_btn_nor);
				// A release inside the del_re bounds cancels the recording; a release anywhere
				// else finishes it through the button. Both paths return flag to 1.
				if (event.getY() >= del_Y && event.getY() <= del_Y + del_re.getHeight() && event.getX() >= del_x
						&& event.getX() <= del_x + del_re.getWidth()) {
					rcChat_popup.setVisibility(View.GONE);
					img1.setVisibility(View.VISIBLE);
					del_re.setVisibility(View.GONE);
					mBtnRcd.cancelRecord();
					flag = 1;
				} else {
					voice_rcd_hint_rcding.setVisibility(View.GONE);
					flag = 1;
					mBtnRcd.finishRecord();
				}

			}
			if (event.getY() < btn_rc_Y) {// 手势的位置在语音录制按钮上方
				Animation mLitteAnimation = AnimationUtils.loadAnimation(this, R.anim.cancel_rc);
				Animation mBigAnimation = AnimationUtils.loadAnimation(this, R.anim.cancel_rc2);
				img1.setVisibility(View.GONE);
				del_re.setVisibility(View.VISIBLE);
				del_re.setBackgroundResource(R.drawable.voice_rcd_cancel_bg);

				// Inside the cancel area the background switches to its focused look and the icon
				// plays both cancel animations.
				if ((event.getY() >= del_Y && event.getY() <= del_Y + del_re.getHeight())
						&& (event.getX() >= del_x && event.getX() <= del_x + del_re.getWidth())) {
					del_re.setBackgroundResource(R.drawable.voice_rcd_cancel_bg_focused);
					sc_img1.startAnimation(mLitteAnimation);
					sc_img1.startAnimation(mBigAnimation);
				}
			} else {
				// Moving back to the button's level hides the cancel area and clears its
				// background.
				img1.setVisibility(View.VISIBLE);
				del_re.setVisibility(View.GONE);
				del_re.setBackgroundResource(0);
			}
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void onResume() {
		// Each lifecycle step is reported to the application object before the framework call.
		MyApplication.getInstance().onActivityResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		MyApplication.getInstance().onActivityPause(this);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		MyApplication.getInstance().onActivityDestroy(this);
		// The observer is unregistered before the adapter is released so a late change cannot
		// touch the title.
		mAdapter.unregisterDataSetObserver(myDataSetObserver);
		mAdapter.release();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// Handles the back button, which closes the screen, and the send button.
		switch (v.getId()) {
		case R.id.btn_goback:
			this.finish();
			break;
		case R.id.btn_send:
			send();
			break;
		default:
			break;
		}
	}
}
