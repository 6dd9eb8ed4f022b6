/*
 * Shows one online consultation on two radio groups. The right group swaps the content frame
 * between a clinical-details fragment and a chat fragment, and the left group swaps the side list
 * between stock phrases and recommended answers. onCreate reads the session fields from the intent
 * extras. initData then starts two asynchronous requests and loads phrases from the local
 * databases. Tabs change only through onCheckedChangeListener, so the consultation response, which
 * checks a tab, is what first fills the content frame. When the current user is the consultation's
 * doctor, tapping a phrase or a recommendation switches to the chat tab and then places the text
 * in the ChatFragment's message box.
 */
package com.valvalio.tcm.activity.onlineasking;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.activeandroid.query.Select;
import com.valvalio.tcm.R;
import com.valvalio.tcm.cache.SysUsefulExps;
import com.valvalio.tcm.cache.UsedExp;
import com.valvalio.tcm.cache.UserCache;
import com.valvalio.tcm.entity.meta.TcmConsult;
import com.valvalio.tcm.entity.meta.TcmConsultRecommend;
import com.valvalio.tcm.fragment.ChatFragment;
import com.valvalio.tcm.fragment.ConsultMsgHistoryFragment;
import com.valvalio.tcm.fragment.child.onlineasking.PatientClinicalDetailFragment;
import com.valvalio.tcm.hffw.android.common.MyApplication;
import com.valvalio.tcm.hffw.android.common.network.OnResponseListener;
import com.valvalio.tcm.hffw.android.common.network.ResponseObject;
import com.valvalio.tcm.hffw.android.utils.DialogUtil;
import com.valvalio.tcm.hffw.android.utils.UnitUtil;
import com.valvalio.tcm.services.OnLineAskingService;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 在线问诊信息详情页
 */
public class OnLineAskingDetailActivity extends Activity {

	private RadioGroup leftRadios;
	private RadioGroup rightRadios;

	private ListView leftList;
	private TextView addNewItem;
	private List<String> usefulExps = new ArrayList<String>();
	private SimpleTextAdapter usefulExpsAdapter;
	private RelatvieAnswerAdapter recommendAdapter;

	private FrameLayout contentLayout;

	private Bundle patientInfoBundle;

	private Fragment patientClinicalDetailFragment;
	/**
	 * Built on the first switch to chat and reused afterwards, so whether it is a ChatFragment or
	 * a ConsultMsgHistoryFragment is fixed at that first switch.
	 */
	private Fragment chatFragment;// 问诊对话信息;

	private TcmConsult patientInfo;

	/**
	 * Stays "0" when the intent has no extras. Once the consultation loads, "1" opens the chat
	 * tab, and any other value opens clinical details, including null from a missing key.
	 */
	private String status = "0";

	private String sessionId;
	private String oppositeId;
	private String oppositeName;

	/**
	 * Created together with the activity on the main thread, so the delayed runnables posted from
	 * list clicks run on the UI thread.
	 */
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_online_asking_patient_detail);
		recommendAdapter = new RelatvieAnswerAdapter(this);
		
		patientInfoBundle = getIntent().getExtras();
		if (patientInfoBundle != null) {
			status = patientInfoBundle.getString("status");
			sessionId = patientInfoBundle.getString("sessionId");
			oppositeId = patientInfoBundle.getString("oppositeId");
			oppositeName = patientInfoBundle.getString("oppositeName");
		}

		patientClinicalDetailFragment = new PatientClinicalDetailFragment();
		// The activity later adds the loaded TcmConsult to this same bundle object under
		// "patientInfo".
		patientClinicalDetailFragment.setArguments(patientInfoBundle);

		leftRadios = (RadioGroup) findViewById(R.id.leftRadios);
		rightRadios = (RadioGroup) findViewById(R.id.clinicalAskingChoice);

		addNewItem = (TextView) findViewById(R.id.addNewItem);
		contentLayout = (FrameLayout) findViewById(R.id.content);
		leftList = (ListView) findViewById(R.id.leftList);

		// One listener serves both radio groups; the switch in onCheckedChanged tells them apart
		// by checked id.
		rightRadios.setOnCheckedChangeListener(onCheckedChangeListener);
		leftRadios.setOnCheckedChangeListener(onCheckedChangeListener);
		addNewItem.setOnClickListener(onClickListener);

		findViewById(R.id.btn_goback).setOnClickListener(onClickListener);

		// 常用语
		usefulExpsAdapter = new SimpleTextAdapter(this, usefulExps);
		// The adapter is attached while usefulExps is still empty; initData fills the list and
		// then notifies it.
		leftList.setAdapter(usefulExpsAdapter);

		initData();// 初始化列表数据
		super.onCreate(savedInstanceState);
	}

	private void initData() {
		// 相关推荐问答
		OnLineAskingService.getRelatvieRecommend(sessionId, new OnResponseListener() {
			@Override
			public void onResponse(ResponseObject responseObject) {
				if (responseObject.isSuccess()) {
					List<TcmConsultRecommend> recommends = responseObject
							.getArrayData(TcmConsultRecommend.class);
					if (recommends != null) {
						recommendAdapter.initRecommendData(recommends);
					}
				}
			}
		});

		// 问诊信息
		OnLineAskingService.getTcmConsult(sessionId, new OnResponseListener() {

			@Override
			public void onResponse(ResponseObject responseObject) {
				if (responseObject.isSuccess()) {
					patientInfo = responseObject.getData(TcmConsult.class);
					patientInfoBundle.putSerializable("patientInfo", patientInfo);
					
					// Checking a button fires onCheckedChangeListener, which swaps the content
					// fragment; this is how the content frame first gets filled.
					if ("1".equals(status)) {
						rightRadios.check(R.id.dialog);
					} else {
						rightRadios.check(R.id.clinicalDetail);
					}
				} else {
					if (responseObject.getMessage() != null)
						Toast.makeText(OnLineAskingDetailActivity.this, responseObject.getMessage(), Toast.LENGTH_SHORT).show();
				}
			}

		});

		// 常用语
		List<SysUsefulExps> sysUsefulExps = null;
		// An exception while reading the stock phrases is only logged. The stock phrases are then
		// skipped, but the user's own phrases still load.
		try {
			sysUsefulExps = new Select().from(SysUsefulExps.class).execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
		List<UsedExp> usedExps = MyApplication.finalDb.findAll(UsedExp.class);
		if (sysUsefulExps != null) {
			for (SysUsefulExps staticCode : sysUsefulExps)
				usefulExps.add(staticCode.getText());
		}

		// Stock phrases come first and user-added ones after them, the same order in which
		// addNewItem appends at runtime.
		for (UsedExp usedExp : usedExps)
			usefulExps.add(usedExp.getValueMeans());

		usefulExpsAdapter.notifyDataSetChanged();
	}

	private RadioGroup.OnCheckedChangeListener onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			switch (checkedId) {
				case R.id.usefullExpressions: {
					MobclickAgent.onEvent(MyApplication.getInstance(), "event507");
					leftList.setAdapter(usefulExpsAdapter);
					addNewItem.setVisibility(View.VISIBLE);
					break;
				}
				case R.id.relativeAnswers: {
					MobclickAgent.onEvent(MyApplication.getInstance(), "event508");
					addNewItem.setVisibility(View.GONE);
					leftList.setAdapter(recommendAdapter);
					recommendAdapter.notifyDataSetChanged();
					break;
				}
				case R.id.clinicalDetail: {
					MobclickAgent.onEvent(MyApplication.getInstance(), "event509");
					swicthClinicalDetail();
					break;
				}
				// Chat needs a doctor on the loaded consultation. Without one, the group reverts
				// to clinical details, which re-enters this listener and also records event509.
				case R.id.dialog:
					MobclickAgent.onEvent(MyApplication.getInstance(), "event510");
					if (null != patientInfo && null != patientInfo.getDoctorId()) {
						swicthChat();
					} else {
						rightRadios.check(R.id.clinicalDetail);
						Toast toast = Toast.makeText(OnLineAskingDetailActivity.this, "接收该问询后，才能与其交流", Toast.LENGTH_SHORT);
						toast.show();
					}
			}
		}
	};

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.btn_goback:
					MobclickAgent.onEvent(MyApplication.getInstance(), "event512");
					finish();
					break;
				case R.id.addNewItem: {
					MobclickAgent.onEvent(MyApplication.getInstance(), "event511");
					// Empty input is dropped. Otherwise the phrase appears at the end of the list
					// at once and is saved as a UsedExp, so initData loads it next time.
					DialogUtil.inputDialog(OnLineAskingDetailActivity.this,"新加常用语", new DialogUtil.InputDialogCallBack() {
						@Override
						public void callBack(View view) {
							if (view instanceof EditText) {
								EditText inputView = (EditText) view;
								String newUsefulExp = inputView.getText().toString();
								if (newUsefulExp == null || "".equals(newUsefulExp))
									return;
									
								usefulExps.add(inputView.getText().toString());
								usefulExpsAdapter.notifyDataSetChanged();
								UsedExp usedExp = new UsedExp();
								usedExp.setValueMeans(inputView.getText().toString());
								MyApplication.finalDb.save(usedExp);
							}
						}
					});
					break;
				}
			}
		}
	};

	/**
	 * 功能:转换临床详情信息
	 */
	private void swicthClinicalDetail() {
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// commitAllowingStateLoss lets the swap go through even when a network callback triggers
		// it after the activity state was saved. The cost is that this change is not restored with
		// that state.
		transaction.replace(R.id.content, patientClinicalDetailFragment).commitAllowingStateLoss();
	}

	/**
	 * 功能:转换到对话页
	 */
	private void swicthChat() {
		// Callers reach this point only after checking that patientInfo and its doctor id are
		// non-null. Session and peer ids from the intent take priority; otherwise the loaded
		// consultation supplies them, and with neither the tab falls back to clinical details.
		if (null != sessionId && null != oppositeId) {
			if (null == chatFragment) {
				// A live ChatFragment is used only when the consultation's doctor is UserCache.me;
				// any other viewer gets ConsultMsgHistoryFragment for the session.
				if (null != UserCache.me && patientInfo.getDoctorId().equals(UserCache.me.getDoctorId())) {
					chatFragment = new ChatFragment(sessionId, oppositeId, oppositeName);
				} else {
					chatFragment = new ConsultMsgHistoryFragment(sessionId);
				}
			}
			
			getFragmentManager().beginTransaction().replace(R.id.content, chatFragment).commitAllowingStateLoss();
		} else if (null != patientInfo && null != patientInfo.getDoctorId() && !"".equals(patientInfo.getDoctorId())) {
			if (null == chatFragment) {
				if (null != UserCache.me && patientInfo.getDoctorId().equals(UserCache.me.getDoctorId()))
					chatFragment = new ChatFragment(patientInfo.getConsultId() + "", patientInfo.getUserId(), patientInfo.getUserName());
				else
					chatFragment = new ConsultMsgHistoryFragment(patientInfo.getConsultId() + "");
			}
			
			getFragmentManager().beginTransaction().replace(R.id.content, chatFragment).commitAllowingStateLoss();
		} else {
			// Checking clinical details re-enters the listener, which shows that fragment.
			rightRadios.check(R.id.clinicalDetail);
		}
	}
	
	/**
	 * Lets other code supply the consultation and then switch to chat through the normal listener
	 * path. A null argument keeps the current patientInfo.
	 */
	public void checkedChat(TcmConsult patient) {
		if (null != patient) patientInfo = patient;
		rightRadios.check(R.id.dialog);
	}

	// 常用语列表adapter
	class SimpleTextAdapter extends BaseAdapter {

		private List<String> texts = null;
		private Context context = null;

		public SimpleTextAdapter(Context context, List<String> texts) {
			this.context = context;
			this.texts = texts;
		}

		@Override
		public int getCount() {
			return texts.size();
		}

		@Override
		public String getItem(int position) {
			return texts.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
							ViewGroup parent) {
			// A new TextView is created for every row, with padding of 15, 8, 5 and 8 dp (left,
			// top, right, bottom); convertView is not reused.
			TextView textView = new TextView(context);
			textView.setText(texts.get(position));
			textView.setPadding(UnitUtil.dip2px(15), UnitUtil.dip2px(8),
					UnitUtil.dip2px(5), UnitUtil.dip2px(8));
			textView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					MobclickAgent.onEvent(MyApplication.getInstance(), "event514");
					// Only the consultation's own doctor can use a phrase. For anyone else, a
					// toast is shown and nothing changes.
					if (null != patientInfo && null != patientInfo.getDoctorId() && !"".equals(patientInfo.getDoctorId())&& null != UserCache.me && patientInfo.getDoctorId().equals(UserCache.me.getDoctorId())) {
						rightRadios.check(R.id.dialog);

						// The tab switch commits its fragment transaction asynchronously, so the
						// phrase is handed over 500 ms later. If the content is the history
						// fragment instead, nothing is inserted.
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								if (chatFragment instanceof ChatFragment) {
									((ChatFragment) chatFragment).setMsgContent(getItem(position));
								}
							}
						}, 500);
					} else {
						Toast toast = Toast.makeText(context, "接收该问询后，才能与其交流", Toast.LENGTH_SHORT);
						toast.show();
					}
				}

			});
			return textView;
		}
	}

	// 相关的回答列表adapter
	class RelatvieAnswerAdapter extends BaseAdapter {

		/**
		 * Starts empty so getCount works before the first response arrives. initRecommendData
		 * swaps in the given list reference instead of copying it.
		 */
		private List<TcmConsultRecommend> recommend = new ArrayList<TcmConsultRecommend>();
		private Context context = null;

		public RelatvieAnswerAdapter(Context context) {
			this.context = context;
		}
		
		public void initRecommendData(List<TcmConsultRecommend> recommend) {
			if (recommend != null) this.recommend = recommend;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return recommend.size();
		}

		@Override
		public TcmConsultRecommend getItem(int position) {
			return recommend.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
							ViewGroup parent) {
			final TcmConsultRecommend item = recommend.get(position);
			ViewHolder viewHolder = null;

			// Rows are recycled through ViewHolder. The text and the click listener are rebound on
			// every call, so a reused row acts on its current item.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_relative_asking, null);
				viewHolder = new ViewHolder(convertView);
				convertView.setTag(viewHolder);
			}

			viewHolder = (ViewHolder) convertView.getTag();

			// Shows the answer in grey followed by the reference count in orange; a count of 3
			// shows as "3次".
			viewHolder.tvAnswer.setText(Html
					.fromHtml("<font color='#666666'>" + item.getAnswer() + "</font>  " +
							"<font color='#ff5c26'>" + item.getReferCount() + "次</font>"));

			viewHolder.tvRelativeBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					MobclickAgent.onEvent(MyApplication.getInstance(), "event513");
					if (null != patientInfo && null != patientInfo.getDoctorId() && !"".equals(patientInfo.getDoctorId())&&null != UserCache.me && patientInfo.getDoctorId().equals(UserCache.me.getDoctorId())) {
						// The reference is recorded on the server first. Only on success is the
						// local count raised by one (3 becomes 4), the list redrawn and the answer
						// sent to the chat box, so a failed request changes nothing on screen.
						OnLineAskingService.recordRecommendRefer(item.getId(), new OnResponseListener(){
	
							@Override
							public void onResponse(ResponseObject responseObject) {
								if (responseObject.isSuccess()) {
									item.setReferCount(item.getReferCount() + 1);
									notifyDataSetChanged();
									rightRadios.check(R.id.dialog);
	
									handler.postDelayed(new Runnable() {
										@Override
										public void run() {
											if (chatFragment instanceof ChatFragment) {
												((ChatFragment) chatFragment).setMsgContent(item.getAnswer());
											}
										}
									}, 500);
								}
							}
							
						});
					} else {
						Toast toast = Toast.makeText(context, "接收该问询后，才能与其交流", Toast.LENGTH_SHORT);
						toast.show();
					}
				}
			});

			return convertView;
		}

		class ViewHolder {

			private TextView tvAnswer;
			private TextView tvRelativeBtn;

			public ViewHolder(View view) {
				tvAnswer = (TextView) view.findViewById(R.id.relativeText);
				tvRelativeBtn = (TextView) view.findViewById(R.id.relativeBtn);
			}
		}
	}

	/**
	 * Each lifecycle hook reports to MyApplication before calling super.
	 */
	@Override
	protected void onResume() {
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
		super.onDestroy();
	}

}
