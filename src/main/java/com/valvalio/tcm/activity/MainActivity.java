package com.valvalio.tcm.activity;

import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.valvalio.tcm.Constants;
import com.valvalio.tcm.R;
import com.valvalio.tcm.activity.entrance.LoginActivity;
import com.valvalio.tcm.cache.UserCache;
import com.valvalio.tcm.cache.message.LocalMessageOperater;
import com.valvalio.tcm.fragment.child.PopularizeFragment;
import com.valvalio.tcm.fragment.child.patientcontrol.PatientMessageFragment;
import com.valvalio.tcm.fragment.main.AuctionFragment;
import com.valvalio.tcm.fragment.main.ClinicInfoFragment;
import com.valvalio.tcm.fragment.main.InteractiveFragment;
import com.valvalio.tcm.fragment.main.MoreFragment;
import com.valvalio.tcm.fragment.main.MyFragment;
import com.valvalio.tcm.fragment.main.OnlineAskingFragment;
import com.valvalio.tcm.fragment.main.PatientManageFragment;
import com.valvalio.tcm.fragment.main.TreatmentSettingFragment;
import com.valvalio.tcm.hffw.android.common.MyApplication;
import com.valvalio.tcm.hffw.android.common.model.VersionModel;
import com.valvalio.tcm.hffw.android.common.network.OnResponseListener;
import com.valvalio.tcm.hffw.android.common.network.ResponseObject;
import com.valvalio.tcm.hffw.android.common.ui.activity.TabMenuActivity;
import com.valvalio.tcm.hffw.android.utils.BdPushUtil;
import com.valvalio.tcm.hffw.android.utils.DialogUtil;
import com.valvalio.tcm.hffw.android.utils.SimpleTaskUtil;
import com.valvalio.tcm.hffw.android.utils.ToastUtil;
import com.valvalio.tcm.hffw.android.utils.UnitUtil;
import com.valvalio.tcm.model.AuthModel;
import com.valvalio.tcm.model.InteractiveModel;
import com.valvalio.tcm.model.MessageModel;
import com.valvalio.tcm.services.InteractiveService;
import com.umeng.analytics.MobclickAgent;

/**
 * 主界面
 */
public class MainActivity extends TabMenuActivity {
	public static final String GO_TO_FRAGMENT_ACTION = "com.valvalio.tcm.activity.GO_TO_FRAGMENT_ACTION";
	public static MainActivity globalMainActivity = null;
	public static final int REQUEST_CODE_JIUZHEN = 1001;
	private TreatmentSettingFragment tsf;
	private AuctionFragment auctionFragment;
	private PopularizeFragment popularizeFragment;
	private int selectedMoreMenuId = 0;// 当前被选中的更多菜单项ID
	private PopupWindow moreMenu, statusMenu;
	private View maskView;// 遮罩层
	private long mEventTime;
	private Animation twincleAni;// 网络断开时图标闪烁的动画
	private View networkStatus;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before any other setup so code elsewhere can reach this activity through the static
		// field while the rest of onCreate runs.
		MainActivity.globalMainActivity = this;
		MyApplication.getInstance().onActivityCreate(this);
		super.onCreate(savedInstanceState);
		// Views are looked up only after super.onCreate, which runs the base tab activity's own
		// creation first.
		maskView = findViewById(R.id.mask_view);
		networkStatus = findViewById(R.id.network_status);
		// Index 1 in the menu arrays is OnlineAskingFragment, so the app opens on the online
		// asking tab.
		selectMenu(1);
		twincleAni = AnimationUtils.loadAnimation(this, R.anim.twincle);
		initOnlineOffline();
		
		// 百度推送
		BdPushUtil.start();
		// The second argument is passed as true here; its meaning belongs to
		// VersionModel.checkUpdate.
		VersionModel.checkUpdate(this, true);
		
		findViewById(R.id.logout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogUtil.confirmDialog(MainActivity.this, "提示", "确定要退出当前登录用户？", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						AuthModel.logout();
						Intent loginIntent = new Intent(MainActivity.this, LoginActivity.class);
						// NEW_TASK together with CLEAR_TASK removes every activity in the task, so
						// back from the login screen cannot return to a logged-out main screen.
						loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
						ToastUtil.shortToast(getApplicationContext(), "登出成功");
						startActivity(loginIntent);
						finish();
					};
				}, null);
			}
		});
	}

	@Override
	protected void onDestroy() {
		// The service started in initOnlineOffline is stopped here, so it does not outlive this
		// activity.
		MyApplication.getInstance().onActivityDestroy(this);
		Intent networkStatusService = new Intent(this, InteractiveService.class);
		stopService(networkStatusService);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		MyApplication.getInstance().onActivityResume(this);
		// 获取消息
		MessageModel.getMessagesFromServer(new OnResponseListener() {
			@Override
			public void onResponse(ResponseObject responseObject) {
				notifyUnreadMsgChanged();
			}
		});
		super.onResume();
	}

	@Override
	protected void onPause() {
		MyApplication.getInstance().onActivityPause(this);
		super.onPause();
	}

	@Override
	protected int[] getMenuImageResources() {
		return new int[] { R.drawable.huanzhe_unchoose, R.drawable.online_asking_unchoose,
				R.drawable.index_nav_msg_normal, R.drawable.index_nav_1zhl_unchoose, R.drawable.index_nav_4my_unchoose,
				R.drawable.index_nav_5more_unchoose };
	}

	@Override
	protected int[] getMenuFocusImageResources() {
		return new int[] { R.drawable.huanzhe_choose, R.drawable.online_asking_choose,
				R.drawable.index_nav_msg_press, R.drawable.index_nav_1zhl_choose, R.drawable.index_nav_4my_choose,
				R.drawable.index_nav_5more_choose };
	}

	@Override
	protected Class<? extends Fragment>[] getMenuFragmentClasses() {
		// Index 3 must stay ClinicInfoFragment because onActivityResult casts menuFragments[3] to
		// it.
		return new Class[] { PatientManageFragment.class, OnlineAskingFragment.class, PatientMessageFragment.class,
				ClinicInfoFragment.class, MyFragment.class, MoreFragment.class };
	}

	/**
	 * 跳到指定选项卡
	 * 
	 * @param index 选项卡序号，0：患者管理，1：在线交流，2：患者信息
	 * @param args 传给选项卡的参数
	 */
	public void inInteractiveFragment(int index, Bundle args) {
		InteractiveFragment interactiveFragment = new InteractiveFragment();
		interactiveFragment.setArguments(args);
		switch2FragmentNoRefresh(interactiveFragment);
	}

	@Override
	protected boolean onMenuSelected(int oldMenuIndex, int newMenuIndex) {
		// Index 5 never switches fragment directly; it shows a popup and returns true. Every other
		// index clears selectedMoreMenuId so that a later pick from the popup switches again.
		if (newMenuIndex == 5) {
			if (moreMenu == null) {
				View menuView = getLayoutInflater().inflate(R.layout.menu_more, null);
				moreMenu = new PopupWindow(menuView, UnitUtil.dip2px(150), UnitUtil.dip2px(180));
				moreMenu.setOutsideTouchable(true);
				// A background drawable is set so that touches outside the popup can dismiss it.
				moreMenu.setBackgroundDrawable(new BitmapDrawable());
				moreMenu.update();
				moreMenu.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						// The mask shown while the popup is open is hidden on every dismissal,
						// whether by an item click or by an outside touch.
						maskView.setVisibility(View.GONE);
					}
				});
				menuView.findViewById(R.id.vis_setting).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						moreMenu.dismiss();
						// Status "2", "3" and "4" each block this item with its own toast; any
						// other status, including null, is let through.
						if ("2".equals(UserCache.me.getStatus())) {
							Toast.makeText(getApplicationContext(), R.string.tip_user_status_invalid, Toast.LENGTH_SHORT).show();
						} else if ("3".equals(UserCache.me.getStatus())) {
							Toast.makeText(getApplicationContext(), R.string.tip_user_status_checking, Toast.LENGTH_SHORT).show();
						} else if (("4").equals(UserCache.me.getStatus())) {
							Toast.makeText(getApplicationContext(), R.string.tip_user_status_check_invalid, Toast.LENGTH_SHORT).show();
						} else {
							// Picking the item that is already shown does nothing except record
							// the event again.
							if (MainActivity.this.selectedMoreMenuId != v.getId()) {
								if (tsf == null) {
									tsf = new TreatmentSettingFragment();
								}
								switch2FragmentNoRefresh(tsf);
								MainActivity.this.selectedMoreMenuId = v.getId();
							}
							MobclickAgent.onEvent(MyApplication.getInstance(), "event54");
						}
					};
				});
				menuView.findViewById(R.id.auction).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						moreMenu.dismiss();
						if ("2".equals(UserCache.me.getStatus())) {
							Toast.makeText(getApplicationContext(), R.string.tip_user_status_invalid, Toast.LENGTH_SHORT).show();
						} else if ("3".equals(UserCache.me.getStatus())) {
							Toast.makeText(getApplicationContext(), R.string.tip_user_status_checking, Toast.LENGTH_SHORT).show();
						} else if (("4").equals(UserCache.me.getStatus())) {
							Toast.makeText(getApplicationContext(), R.string.tip_user_status_check_invalid, Toast.LENGTH_SHORT).show();
						} else {
							goToAuctionFragment();
							MobclickAgent.onEvent(MyApplication.getInstance(), "event145");
						}
					};
				});
				menuView.findViewById(R.id.popularize).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Unlike the other two items, this one has no user status check.
						moreMenu.dismiss();
						if(MainActivity.this.selectedMoreMenuId != v.getId()){
							if(popularizeFragment == null){
								popularizeFragment = new PopularizeFragment();
							}
							switch2FragmentNoRefresh(popularizeFragment);
							MainActivity.this.selectedMoreMenuId = v.getId();
						}
						MobclickAgent.onEvent(MyApplication.getInstance(), "event401");
					}
				});
			}
			maskView.setVisibility(View.VISIBLE);
			moreMenu.showAsDropDown(menuViews[newMenuIndex]);
		} else {
			selectedMoreMenuId = 0;
			return super.onMenuSelected(oldMenuIndex, newMenuIndex);
		}
		return true;
	}

	private void goToAuctionFragment(){
		if (selectedMoreMenuId != R.id.auction) {
			if (auctionFragment == null) {
				auctionFragment = new AuctionFragment();
			}
			switch2FragmentNoRefresh(auctionFragment);
			selectedMoreMenuId = R.id.auction;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// bookId defaults to -1 when absent. Above 0 opens that booking, exactly 0 means camera
		// access was refused, and any negative value is reported as a wrong order.
		if (requestCode == REQUEST_CODE_JIUZHEN && data != null) {
			long bookId = data.getLongExtra("bookId", -1);
			if (bookId > 0) {
				selectMenu(3);
				ClinicInfoFragment clinicInfoFragment = (ClinicInfoFragment) menuFragments[3];
				clinicInfoFragment.showBookInfoById(this, bookId);
			} else if (bookId == 0) {
				DialogUtil.confirmDialog(this, "提示", "您拒绝了" + getString(R.string.app_name) + "使用摄像头，如要使用二维码就诊，请关闭并重启" + getString(R.string.app_name), null);
			} else {
				Toast.makeText(getApplicationContext(), "订单不正确", Toast.LENGTH_SHORT).show();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back presses more than 2000 ms apart only show a hint. A second press within 2000
			// ms, for example at 1500 ms, finishes the activity.
			if (System.currentTimeMillis() - mEventTime > 2000) {
				mEventTime = System.currentTimeMillis();
				Toast.makeText(getApplicationContext(), "再点一次返回键，退出应用", Toast.LENGTH_SHORT).show();
			} else {
				finish();
				// 未设置退出后接收消息时结束进程
				if (!"1".equals(MyApplication.getPreference(Constants.SET_EXIT_MSG_RECEIVE))) {
					System.exit(0);
				}
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void initOnlineOffline() {
		final TextView statusView = (TextView) findViewById(R.id.status_text);
		final ViewGroup statusTextContainer = (ViewGroup) findViewById(R.id.status_text_container);
		final ViewGroup statusContainer = (ViewGroup) findViewById(R.id.status_container);
		Intent service = new Intent(this, InteractiveService.class);
		// Reset to offline before the service starts, so the service begins from a known state.
		InteractiveService.requestStatus = 0;// 初始为离线状态
		// The handler is installed before startService so the service's first status message has
		// somewhere to go. what -1 means no network; what 1 means the network is fine, with arg1 0
		// meaning offline and any other value online.
		InteractiveService.statusHandler = new Handler() {
				public void handleMessage(android.os.Message msg) {
					if (msg.what == -1) {// 无网络
						Toast.makeText(getApplicationContext(), "您的网络不稳定", Toast.LENGTH_LONG).show();
						networkStatus.setVisibility(View.VISIBLE);
						networkStatus.startAnimation(twincleAni);
						// 用背景色表示状态，灰色为离线，绿色为在线
						statusTextContainer.setBackgroundColor(Color.parseColor("#888888"));
					} else if (msg.what == 1) {// 网络正常
						networkStatus.setVisibility(View.GONE);
						if (msg.arg1 == 0) {// 离线
							statusTextContainer.setBackgroundColor(Color.parseColor("#aaaaaa"));
						} else {// 在线：
							statusTextContainer.setBackgroundColor(getResources().getColor(R.color.green));
						}
					}
					super.handleMessage(msg);
				};
			};
		// Started here and stopped in onDestroy.
		startService(service);

		View.OnClickListener onStatusMenuClick = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Request codes are 2 for accepting all questions, 1 for paid questions only and 0
				// for offline. requestStatus is updated before the server answers, so it holds the
				// request even if that request fails.
				switch (v.getId()) {
				case R.id.status_all:
					InteractiveService.requestStatus = 2;
					InteractiveModel.onLineOrOfline(2, new OnResponseListener() {
						@Override
						public void onResponse(ResponseObject responseObject) {
							if (responseObject.isSuccess()) {
								statusView.setText("接受问询");
								statusTextContainer.setBackgroundColor(getResources().getColor(R.color.green));
								networkStatus.setVisibility(View.GONE);
							} else {
								Toast.makeText(getApplicationContext(), "设置状态出错，请检查您的网络", Toast.LENGTH_SHORT).show();
							}
						}
					});
					MobclickAgent.onEvent(MyApplication.getInstance(), "event148");
					break;
				case R.id.status_only_charge:
					InteractiveService.requestStatus = 1;
					InteractiveModel.onLineOrOfline(1, new OnResponseListener() {

						@Override
						public void onResponse(ResponseObject responseObject) {
							if (responseObject.isSuccess()) {
								statusView.setText("只接收费问询");
								statusTextContainer.setBackgroundColor(getResources().getColor(R.color.green));
								networkStatus.setVisibility(View.GONE);
							} else {
								Toast.makeText(getApplicationContext(), "设置状态出错，请检查您的网络", Toast.LENGTH_SHORT).show();
							}
						}
					});
					MobclickAgent.onEvent(MyApplication.getInstance(), "event147");
					break;
				case R.id.status_offline:
					InteractiveService.requestStatus = 0;
					InteractiveModel.onLineOrOfline(0, new OnResponseListener() {

						@Override
						public void onResponse(ResponseObject responseObject) {
							if (responseObject.isSuccess()) {
								statusView.setText("不接受问询");
								statusTextContainer.setBackgroundColor(Color.parseColor("#aaaaaa"));
								networkStatus.setVisibility(View.GONE);
							} else {
								Toast.makeText(getApplicationContext(), "设置状态出错，请检查您的网络", Toast.LENGTH_SHORT).show();
							}
						}
					});
					MobclickAgent.onEvent(MyApplication.getInstance(), "event146");
					break;
				}
				// Dismissed for every click, whether the request succeeds or fails.
				MainActivity.this.statusMenu.dismiss();
			}

		};
		statusContainer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Created lazily on first tap and reused afterwards.
				if (statusMenu == null) {
					View menuView = getLayoutInflater().inflate(R.layout.menu_status, null);
					statusMenu = new PopupWindow(menuView, UnitUtil.dip2px(150), UnitUtil.dip2px(170));
					statusMenu.setOutsideTouchable(true);
					statusMenu.setBackgroundDrawable(new BitmapDrawable());
					statusMenu.update();
					menuView.findViewById(R.id.status_all).setOnClickListener(onStatusMenuClick);
					menuView.findViewById(R.id.status_only_charge).setOnClickListener(onStatusMenuClick);
					menuView.findViewById(R.id.status_offline).setOnClickListener(onStatusMenuClick);
				}
				statusMenu.showAsDropDown(statusContainer);
			}
		});
	}

	/**
	 * 未读消息数变化时，更新视图
	 */
	public void notifyUnreadMsgChanged() {
		SimpleTaskUtil.postTask(new SimpleTaskUtil.BackTask<Integer>() {
			@Override
			public Integer run() {
				return LocalMessageOperater.getMyUnreadCount();
			}
		}, new SimpleTaskUtil.ForeTask<Integer>() {
			@Override
			public void run(Integer result, Exception e) {
				// 通知数据库内容变更
				getContentResolver().notifyChange(Uri.parse(Constants.CONTENT_DATABASE_URI), null);
				// A null result leaves the badge unchanged.
				if (result != null) {
					if (result > 0) {
						// The badge caps at two characters: a count of 12 shows "9+", 5 shows "5",
						// and 0 hides it.
						if (result > 9) {
							setMsgAlert(2, "9+");
						} else {
							setMsgAlert(2, "" + result);
						}
						setMsgAlertVisiable(2, true);
					} else {
						setMsgAlert(2, "0");
						setMsgAlertVisiable(2, false);
					}
				}
			}
		});
	}
}
