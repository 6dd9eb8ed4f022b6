/*
 * Validates the phone number and password, logs in through AuthModel, saves the credentials and
 * opens MainActivity. onCreate starts the static data update and clears nothing until it ends. A
 * login requested during the update is held by setting loginAfterUpdate, and staticDataHandler
 * runs it when the update reports back, whether the update succeeded or failed. When a saved
 * password exists and the screen was not opened with EXTRA_AUTO_FINISH, onCreate logs in
 * automatically along this same path.
 */
package com.valvalio.tcm.activity.entrance;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.valvalio.tcm.R;
import com.valvalio.tcm.activity.MainActivity;
import com.valvalio.tcm.cache.UserCache;
import com.valvalio.tcm.hffw.android.common.MyApplication;
import com.valvalio.tcm.hffw.android.common.network.OnResponseListener;
import com.valvalio.tcm.hffw.android.common.network.ResponseObject;
import com.valvalio.tcm.model.AuthModel;
import com.valvalio.tcm.widget.circularbutton.CircularProgressButton;

import java.util.List;

/**
 * 登录界面，应用的启动界面
 */
public class LoginActivity extends Activity implements View.OnClickListener {

	/**
	 * 帐号在其他地方登录、被强制退出时由PushMessageReceiver传入：不自动登录，重新登录后只关闭本界面
	 */
	public static final String EXTRA_AUTO_FINISH = "com.valvalio.tcm.extra.AUTO_FINISH";

	private EditText phoneEditView;
	private EditText pswEditView;
	private CircularProgressButton loginBtn;
	/**
	 * When true, onCreate skips auto-login, and a successful login only finishes this screen
	 * instead of starting MainActivity.
	 */
	private boolean autoFinish;
	// 静态数据更新时数据库一直处于一个事务中，此时登录（保存常用药）会等待数据库而卡住，所以更新完再登录
	private boolean updatingStaticData;
	/**
	 * Set by login() when it has to wait for the update; the handler uses it once and then clears
	 * it.
	 */
	private boolean loginAfterUpdate;

	// 静态数据更新结果：what 1成功，0失败，obj为错误信息
	private Handler staticDataHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Cleared first so that the login() call below goes on to AuthModel instead of being
			// held again.
			updatingStaticData = false;
			// A failed update only shows a toast; a held login still goes ahead afterwards.
			if (msg.what == 0) {
				@SuppressWarnings("unchecked")
				List<String> errMessage = (List<String>) msg.obj;
				Toast.makeText(getApplicationContext(), "基础数据更新失败：" + TextUtils.join("，", errMessage), Toast.LENGTH_SHORT).show();
			}
			if (loginAfterUpdate) {
				// Reset before login() so the held request runs only once.
				loginAfterUpdate = false;
				login();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().onActivityCreate(this);
		setContentView(R.layout.activity_login);

		autoFinish = getIntent().getBooleanExtra(EXTRA_AUTO_FINISH, false);

		phoneEditView = (EditText) findViewById(R.id.phone);
		pswEditView = (EditText) findViewById(R.id.password);
		loginBtn = (CircularProgressButton) findViewById(R.id.btn_login);
		loginBtn.setIndeterminateProgressMode(true);

		loginBtn.setOnClickListener(this);
		findViewById(R.id.btn_to_register).setOnClickListener(this);
		findViewById(R.id.btn_to_recovery).setOnClickListener(this);

		// 更新静态数据（疾病、科室、药品等），完善资料和智能处方要用
		updatingStaticData = true;
		// The flag is set before the update starts, so any login triggered below or by a tap waits
		// for it.
		new StaticDataController(staticDataHandler).startUpdate();

		String mobile = MyApplication.getPreference(RegisterActivity.PRE_LOGIN_NAME);
		String psw = MyApplication.getPreference(RegisterActivity.PRE_LOGIN_PSW);
		phoneEditView.setText(mobile);
		// 登出时只清空密码，密码还在说明上次登录后未登出，自动登录
		if (!autoFinish && !TextUtils.isEmpty(mobile) && !TextUtils.isEmpty(psw)) {
			pswEditView.setText(psw);
			login();
		}
	}

	@Override
	protected void onDestroy() {
		MyApplication.getInstance().onActivityDestroy(this);
		super.onDestroy();
	}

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
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_login:
			login();
			break;

		case R.id.btn_to_register:
			startActivity(new Intent(this, RegisterActivity.class));
			break;

		case R.id.btn_to_recovery:
			startActivity(new Intent(this, RecoveryPasswordActivity.class));
			break;

		default:
			break;
		}
	}

	/**
	 * Checks both fields first so every field error shows at once, then either holds the request
	 * until the update ends or calls AuthModel.login.
	 */
	private void login() {
		final String mobile = phoneEditView.getText().toString();
		final String psw = pswEditView.getText().toString();

		boolean cancel = false;

		// Check for a mobile.
		if (TextUtils.isEmpty(mobile)) {
			cancel = true;
			phoneEditView.setError(getString(R.string.error_field_required));
		} else if (!(mobile.startsWith("1") && mobile.length() == 11)) {
			cancel = true;
			phoneEditView.setError(getString(R.string.error_invalid_phone));
		}

		// Check for a password.
		if (TextUtils.isEmpty(psw)) {
			cancel = true;
			pswEditView.setError(getString(R.string.error_field_required));
		} else if (psw.length() < 6) {
			cancel = true;
			pswEditView.setError("密码长度不能小于6位");
		}

		if (!cancel) {
			// Shows progress and disables the button against repeat taps; it stays disabled while
			// a held login waits for the update.
			loginBtn.setProgress(50);
			loginBtn.setEnabled(false);
			if (updatingStaticData) {
				loginAfterUpdate = true;
				return;
			}
			// 登录失败时回调得到的是登录的应答，成功时是读取预约数的应答，所以用UserCache.me判断是否登录成功
			UserCache.clear();
			AuthModel.login(this, mobile, psw, new OnResponseListener() {

				@Override
				public void onResponse(ResponseObject responseObject) {
					if (UserCache.me != null) {
						loginBtn.setProgress(100);
						// These saved values are what onCreate uses for the next auto-login.
						MyApplication.setPreference(RegisterActivity.PRE_LOGIN_NAME, mobile);
						MyApplication.setPreference(RegisterActivity.PRE_LOGIN_PSW, psw);
						// 被强制退出后重新登录时，主界面还在，关闭本界面即可
						if (!autoFinish) {
							Intent mainIntent = new Intent(LoginActivity.this, MainActivity.class);
							// Clears the task, so pressing back from the main screen does not
							// return to this login screen.
							mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
							startActivity(mainIntent);
						}
						finish();
					} else {
						// Restores the button so the user can try again.
						loginBtn.setEnabled(true);
						loginBtn.setProgress(0);
						// The response may carry no message, in which case the failure shows no
						// toast.
						if (responseObject.getMessage() != null) {
							Toast.makeText(getApplicationContext(), responseObject.getMessage(), Toast.LENGTH_SHORT).show();
						}
					}
				}
			});
		}
	}
}
