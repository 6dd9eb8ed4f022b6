/*
 * Runs a three-step phone sign-up screen. The user first requests an SMS code for a mobile number.
 * The server's reply message is stored per number in phoneVerficationMap, and both the text
 * watcher and the Next button check the typed code against it before the first ViewSwitcher
 * advances. The register button then checks the name and password fields and calls
 * AuthModel.register. On success it stores the returned doctor in UserCache, advances the second
 * ViewSwitcher and logs in with the same credentials. The last step offers the main screen or an
 * extra-info screen, and lifecycle callbacks are forwarded to MyApplication.
 */
package com.valvalio.tcm.activity.entrance;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.valvalio.tcm.R;
import com.valvalio.tcm.activity.MainActivity;
import com.valvalio.tcm.cache.UserCache;
import com.valvalio.tcm.entity.meta.TcmRegDoctor;
import com.valvalio.tcm.hffw.android.common.MyApplication;
import com.valvalio.tcm.hffw.android.common.network.OnResponseListener;
import com.valvalio.tcm.hffw.android.common.network.ResponseObject;
import com.valvalio.tcm.hffw.android.utils.ToastUtil;
import com.valvalio.tcm.model.AuthModel;
import com.valvalio.tcm.widget.circularbutton.CircularProgressButton;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class RegisterActivity extends Activity implements View.OnClickListener {

	/**
	 * Preference keys under which the registered mobile number and password are saved once the
	 * automatic login succeeds.
	 */
	public static final String PRE_LOGIN_NAME = "pre_login_name";
	public static final String PRE_LOGIN_PSW = "pre_login_psw";

	private ViewSwitcher vs, vs2;
	private EditText phoneEditView;
	private EditText vcEdit;
	private ImageView vcRightTip;
	private View vcContainer;

	private Button nextBtn;
	private CircularProgressButton vcBtn;

	private CircularProgressButton registerBtn;
	private View step1;
	private TextView step1Name;
	private View step2;
	private TextView step2Name;
	private View step3;
	private TextView step3Name;
	private EditText nameEditView;
	private EditText pswEditView;
	private EditText confirmPswEditView;

	private RadioGroup sexRadioGroup;
	private RadioGroup typeRadioGroup;
	/**
	 * Maps each mobile number to the message returned by its code request. A later request for the
	 * same number overwrites the entry, so only the latest code matches.
	 */
	private Map<String, String> phoneVerficationMap = new HashMap<String, String>();
	private Handler handler = new Handler();

	/**
	 * Countdown for the code button. Each run decrements the count, shows it and reposts itself
	 * one second later, so starting from 60 the button shows 59s, 58s and so on down to 0s. The
	 * run after 0s shows the retry text, resets the count to 60 for the next request and
	 * re-enables the button.
	 */
	private Runnable vcTimer = new Runnable() {
		private int remainSeconds = 60;

		@Override
		public void run() {
			if (remainSeconds > 0) {
				remainSeconds--;
				vcBtn.setIdleText(new StringBuilder(String.valueOf(remainSeconds)).append("s").toString());
				handler.postDelayed(this, 1000);
			} else {
				vcBtn.setIdleText(getString(R.string.get_verification_code_again));
				remainSeconds = 60;
				vcBtn.setEnabled(true);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().onActivityCreate(this);
		setContentView(R.layout.activity_register);

		vs = (ViewSwitcher) findViewById(R.id.vs);
		vs2 = (ViewSwitcher) findViewById(R.id.vs2);

		phoneEditView = (EditText) findViewById(R.id.phone);
		vcEdit = (EditText) findViewById(R.id.vc_edit);
		vcContainer = findViewById(R.id.vc_container);
		vcRightTip = (ImageView) findViewById(R.id.vc_right_tip);

		nextBtn = (Button) findViewById(R.id.btn_next);
		vcBtn = (CircularProgressButton) findViewById(R.id.btn_ok);
		// Indeterminate mode makes setProgress(50) show a spinning indicator rather than a
		// half-filled bar while the request is pending.
		vcBtn.setIndeterminateProgressMode(true);

		registerBtn = (CircularProgressButton) findViewById(R.id.btn_register);
		registerBtn.setIndeterminateProgressMode(true);

		nameEditView = (EditText) findViewById(R.id.user_name);
		pswEditView = (EditText) findViewById(R.id.password);
		confirmPswEditView = (EditText) findViewById(R.id.confirm_password);

		sexRadioGroup = (RadioGroup) findViewById(R.id.sex_radio_group);
		typeRadioGroup = (RadioGroup) findViewById(R.id.type_radio_group);

		vcBtn.setOnClickListener(this);
		findViewById(R.id.btn_next).setOnClickListener(this);
		registerBtn.setOnClickListener(this);
		findViewById(R.id.btn_to_main).setOnClickListener(this);

		findViewById(R.id.btn_to_append).setOnClickListener(this);

		step1 = findViewById(R.id.step_1);
		step1Name = (TextView) findViewById(R.id.step_1_name);
		step2 = findViewById(R.id.step_2);
		step2Name = (TextView) findViewById(R.id.step_2_name);
		step3 = findViewById(R.id.step_3);
		step3Name = (TextView) findViewById(R.id.step_3_name);

		// Gives live feedback on the code after every edit. It shows a tick or a cross depending
		// on whether the code matches the one stored for the number now in the phone field, and
		// enables Next on a match. A mismatch leaves Next's enabled state unchanged, so the Next
		// click repeats the check.
		vcEdit.addTextChangedListener(new TextWatcher() {
			private CharSequence s;

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				this.s = s;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String vmobile = phoneEditView.getText().toString();
				String vertificationCode = vcEdit.getText().toString();
				vcRightTip.setVisibility(View.VISIBLE);
				// A number with no stored code gives null from the map, and equals(null) is false,
				// so the cross is shown.
				if (vertificationCode.equals(phoneVerficationMap.get(vmobile))) {
					vcRightTip.setImageResource(R.drawable.register_icon_right);
					nextBtn.setEnabled(true);
				} else {
					vcRightTip.setImageResource(R.drawable.register_icon_wrong);
				}
			}
		});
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
		case R.id.btn_ok:
			String mobile = phoneEditView.getText().toString();
			if (TextUtils.isEmpty(mobile)) {
				phoneEditView.setError(getString(R.string.error_field_required));
			} else if (!(mobile.startsWith("1") && mobile.length() == 11)) {
				phoneEditView.setError(getString(R.string.error_invalid_phone));
			} else {

				vcBtn.setProgress(50);
				// Asks the server for a register code. On success the countdown starts and the
				// button stays disabled until it ends; the code field and Next are then revealed.
				// On failure only the phone field's error is set, and only if the server sent a
				// message.
				AuthModel.getVerificationCode("register", mobile, new OnResponseListener() {

					@Override
					public void onResponse(ResponseObject responseObject) {
						vcBtn.setProgress(0);
						if (responseObject.isSuccess()) {
							vcBtn.setEnabled(false);
							handler.post(vcTimer);
							// The entry is keyed by the number as it was typed when the request
							// was made. If the phone field is edited afterwards, lookups use the
							// new text and find no match.
							phoneVerficationMap.put(mobile, responseObject.getMessage());
							vcContainer.setVisibility(View.VISIBLE);
							vcContainer.requestFocus();
							nextBtn.setVisibility(View.VISIBLE);
						} else {
							if (responseObject.getMessage() != null) {
								phoneEditView.setError(responseObject.getMessage());
							}
						}
					}
				});
				MobclickAgent.onEvent(MyApplication.getInstance(), "event11");
			}
			break;

		case R.id.btn_next:

			String vmobile = phoneEditView.getText().toString();
			String vertificationCode = vcEdit.getText().toString();
			// On a match, the step indicator moves from step 1 to step 2 and vs shows the
			// registration form.
			if (vertificationCode.equals(phoneVerficationMap.get(vmobile))) {
				step1.setBackgroundResource(R.drawable.register_title_1_1);
				step1Name.setTextColor(getResources().getColor(android.R.color.black));
				step2.setBackgroundResource(R.drawable.register_title_2_2);
				step2Name.setTextColor(getResources().getColor(android.R.color.white));
				vs.showNext();
			} else {
				vcEdit.setError(getString(R.string.error_vcode_error));
			}
			MobclickAgent.onEvent(MyApplication.getInstance(), "event12");
			break;

		case R.id.btn_register:
			final String rmobile = phoneEditView.getText().toString();
			String name = nameEditView.getText().toString();
			final String psw = pswEditView.getText().toString();
			String confirmPsw = confirmPswEditView.getText().toString();

			// Sex is 1 when male is checked and 0 otherwise, including when nothing is checked.
			// Type is 1 for doctor and 2 for any other choice or none.
			int sex = sexRadioGroup.getCheckedRadioButtonId() == R.id.male ? 1 : 0;
			int type = typeRadioGroup.getCheckedRadioButtonId() == R.id.doctor ? 1 : 2;

			// Every check runs even after one fails, so each bad field gets its error.
			// Registration goes ahead only if cancel stays false.
			boolean cancel = false;

			// Check for a name.
			if (TextUtils.isEmpty(name)) {
				cancel = true;
				nameEditView.setError(getString(R.string.error_field_required));
			}

			// Check for a password.
			if (TextUtils.isEmpty(psw)) {
				cancel = true;
				pswEditView.setError(getString(R.string.error_field_required));
			}

			// An empty password also fails this check, so this message replaces the required-field
			// error on the same field.
			if (psw.length() < 6) {
				cancel = true;
				pswEditView.setError("密码长度不能小于6位");
				ToastUtil.shortToast(getApplicationContext(), "密码长度不能小于6位");
			}

			if (!psw.equals(confirmPsw)) {
				cancel = true;
				pswEditView.setError(getString(R.string.error_psw_not_equal));
				confirmPswEditView.setError(getString(R.string.error_psw_not_equal));
				ToastUtil.shortToast(getApplicationContext(), getString(R.string.error_psw_not_equal));
			}

			if (!cancel) {
				registerBtn.setProgress(50);
				// Disabling the button stops a second tap from sending a duplicate registration.
				// It is re-enabled only on failure.
				registerBtn.setEnabled(false);
				String popularCode = AuthModel.getPopularCode(this);
				// Sex is sent as a string, and the code sent is whatever the code field holds now.
				AuthModel.register(rmobile, name, psw, sex + "", type, null, popularCode, vcEdit.getText().toString(), new OnResponseListener() {

					@Override
					public void onResponse(ResponseObject responseObject) {
						if (responseObject.isSuccess()) {
							registerBtn.setProgress(100);
							UserCache.me = responseObject.getData(TcmRegDoctor.class);
							step2.setBackgroundResource(R.drawable.register_title_2_1);
							step2Name.setTextColor(getResources().getColor(android.R.color.black));
							step3.setBackgroundResource(R.drawable.register_title_2_2);
							step3Name.setTextColor(getResources().getColor(android.R.color.white));
							vs2.showNext();

							// Logs in with the credentials just registered and saves them only if
							// the login succeeds. Otherwise a toast asks the user to exit and sign
							// in manually; step 3 is already showing either way.
							AuthModel.login(RegisterActivity.this, rmobile, psw, new OnResponseListener() {

								@Override
								public void onResponse(ResponseObject responseObject) {
									if (responseObject.isSuccess()) {
										MyApplication.setPreference(PRE_LOGIN_NAME, rmobile);
										MyApplication.setPreference(PRE_LOGIN_PSW, psw);
									} else {
										Toast.makeText(getApplicationContext(), "请退出程序，使用您注册的账号登陆", Toast.LENGTH_SHORT).show();
									}
								}
							});
						} else {
							registerBtn.setEnabled(true);
							registerBtn.setProgress(0);
							if (responseObject.getMessage() != null) {
								Toast.makeText(getApplicationContext(), responseObject.getMessage(), Toast.LENGTH_SHORT).show();
							}
						}
					}
				});
				MobclickAgent.onEvent(MyApplication.getInstance(), "event13");
			}
			break;

		case R.id.btn_to_main:
			Intent mainIntent = new Intent(this, MainActivity.class);
			// Clearing the task removes the registration screens from the back stack, so
			// MainActivity starts as its root.
			mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(mainIntent);
			MobclickAgent.onEvent(MyApplication.getInstance(), "event14");
			break;

		case R.id.btn_to_append:
			Intent appendIntent = new Intent(this, AddExtraUserInfoActivity.class);
			// Starts on top of this activity without clearing it, so Back returns here.
			startActivity(appendIntent);
			MobclickAgent.onEvent(MyApplication.getInstance(), "event15");
			break;

		default:
			break;
		}
	}
}
