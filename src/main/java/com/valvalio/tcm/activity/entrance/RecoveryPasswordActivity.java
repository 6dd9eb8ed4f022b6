/*
 * Walks the user through a password recovery in three steps, each marked by a step indicator at
 * the top of the screen. First the user enters a phone number and requests a code. The reply
 * message is stored against that number, and the entered code is checked against it on the device.
 * When it matches, the first ViewSwitcher moves to the password form. A successful server reset
 * then flips the second switcher to the final page, whose button returns to login with a fresh
 * task.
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
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.valvalio.tcm.R;
import com.valvalio.tcm.hffw.android.common.MyApplication;
import com.valvalio.tcm.hffw.android.common.network.OnResponseListener;
import com.valvalio.tcm.hffw.android.common.network.ResponseObject;
import com.valvalio.tcm.model.AuthModel;
import com.valvalio.tcm.widget.circularbutton.CircularProgressButton;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class RecoveryPasswordActivity extends Activity implements View.OnClickListener {

	private ViewSwitcher vs, vs2;
	private EditText phoneEditView;
	private EditText vcEdit;
	private ImageView vcRightTip;
	private View vcContainer;
	private Button nextBtn;
	private CircularProgressButton vcBtn;
	private CircularProgressButton recoveryBtn;

	private View step1;
	private TextView step1Name;
	private View step2;
	private TextView step2Name;
	private View step3;
	private TextView step3Name;

	private EditText pswEditView;
	private EditText confirmPswEditView;
	/**
	 * Maps each phone number to the message returned by a successful code request; both the live
	 * check and the "next" button look up the number currently in the phone field here.
	 */
	private Map<String, String> phoneVerficationMap = new HashMap<String, String>();
	private Handler handler = new Handler();
	/**
	 * Drives the resend countdown on the code button: it is posted once after a successful request
	 * and then reposts itself every second while time remains.
	 */
	private Runnable vcTimer = new Runnable() {
		private int remainSeconds = 60;

		@Override
		public void run() {
			// Starting from 60, the first run already shows "59s", so the label runs 59s down to
			// 0s. The next run resets the counter to 60 and re-enables the button, making the next
			// request start a full countdown again.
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
		setContentView(R.layout.activity_recovery_password);

		vs = (ViewSwitcher) findViewById(R.id.vs);
		vs2 = (ViewSwitcher) findViewById(R.id.vs2);

		phoneEditView = (EditText) findViewById(R.id.phone);
		vcEdit = (EditText) findViewById(R.id.vc_edit);
		vcContainer = findViewById(R.id.vc_container);
		vcRightTip = (ImageView) findViewById(R.id.vc_right_tip);

		nextBtn = (Button) findViewById(R.id.btn_next);
		vcBtn = (CircularProgressButton) findViewById(R.id.btn_ok);
		vcBtn.setIndeterminateProgressMode(true);

		recoveryBtn = (CircularProgressButton) findViewById(R.id.btn_recovery);
		recoveryBtn.setIndeterminateProgressMode(true);
		pswEditView = (EditText) findViewById(R.id.password);
		confirmPswEditView = (EditText) findViewById(R.id.confirm_password);

		vcBtn.setOnClickListener(this);
		findViewById(R.id.btn_next).setOnClickListener(this);
		recoveryBtn.setOnClickListener(this);
		findViewById(R.id.btn_to_main).setOnClickListener(this);

		step1 = findViewById(R.id.step_1);
		step1Name = (TextView) findViewById(R.id.step_1_name);
		step2 = findViewById(R.id.step_2);
		step2Name = (TextView) findViewById(R.id.step_2_name);
		step3 = findViewById(R.id.step_3);
		step3Name = (TextView) findViewById(R.id.step_3_name);

		// Validates the code as the user types, so the tick or cross icon updates without pressing
		// "next".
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
				// If no code was stored for the typed number, get returns null and equals is
				// false, so the wrong icon is shown. A match enables the next button, which this
				// listener does not disable again.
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

				// With indeterminate mode set in onCreate, progress 50 shows the spinning state
				// until the response resets it to 0.
				vcBtn.setProgress(50);
				AuthModel.getVerificationCode("password", mobile, new OnResponseListener() {

					@Override
					public void onResponse(ResponseObject responseObject) {
						vcBtn.setProgress(0);
						if (responseObject.isSuccess()) {
							vcBtn.setEnabled(false);
							handler.post(vcTimer);
							// A later request for the same number overwrites the earlier stored
							// code.
							phoneVerficationMap.put(mobile, responseObject.getMessage());
							vcContainer.setVisibility(View.VISIBLE);
							nextBtn.setVisibility(View.VISIBLE);
						} else {
							if (responseObject.getMessage() != null) {
								phoneEditView.setError(responseObject.getMessage());
							}
						}
					}
				});
				// The analytics event fires when the request is sent, before its outcome is known.
				MobclickAgent.onEvent(MyApplication.getInstance(), "event7");
			}
			break;

		case R.id.btn_next:

			String vmobile = phoneEditView.getText().toString();
			String vertificationCode = vcEdit.getText().toString();
			// Checked again here because the phone field may have been edited after the code
			// matched, which changes the map lookup.
			if (vertificationCode.equals(phoneVerficationMap.get(vmobile))) {
				step1.setBackgroundResource(R.drawable.register_title_1_1);
				step1Name.setTextColor(getResources().getColor(android.R.color.black));
				step2.setBackgroundResource(R.drawable.register_title_2_2);
				step2Name.setTextColor(getResources().getColor(android.R.color.white));
				// Advances the first switcher from the phone and code page to the password page.
				vs.showNext();
			} else {
				vcEdit.setError(getString(R.string.error_vcode_error));
			}
			MobclickAgent.onEvent(MyApplication.getInstance(), "event8");
			break;

		case R.id.btn_recovery:
			final String rmobile = phoneEditView.getText().toString();

			String psw = pswEditView.getText().toString();
			String confirmPsw = confirmPswEditView.getText().toString();

			// Collects every failed check so that all field errors are set before the request is
			// skipped.
			boolean cancel = false;

			// Check for a password.
			if (TextUtils.isEmpty(psw)) {
				cancel = true;
				pswEditView.setError(getString(R.string.error_field_required));
			}

			// Length is counted in chars, so "12345" (5) is rejected and "123456" (6) is accepted.
			if (psw.length() < 6) {
				cancel = true;
				pswEditView.setError("密码长度不能小于6位");
			}

			if (!psw.equals(confirmPsw)) {
				cancel = true;
				pswEditView.setError(getString(R.string.error_psw_not_equal));
				confirmPswEditView.setError(getString(R.string.error_psw_not_equal));
			}

			if (!cancel) {
				recoveryBtn.setProgress(50);
				// Sends the code currently in the code field, not the value stored in the map.
				AuthModel.recoveryPassword(rmobile, vcEdit.getText().toString(), psw, new OnResponseListener() {

					@Override
					public void onResponse(ResponseObject responseObject) {
						if (responseObject.isSuccess()) {
							// Progress 100 puts the circular button into its completed state.
							recoveryBtn.setProgress(100);
							step2.setBackgroundResource(R.drawable.register_title_2_1);
							step2Name.setTextColor(getResources().getColor(android.R.color.black));
							step3.setBackgroundResource(R.drawable.register_title_2_2);
							step3Name.setTextColor(getResources().getColor(android.R.color.white));
							// Shows the last page of the second switcher, which holds the button
							// back to login.
							vs2.showNext();
						} else {
							// Resetting to 0 returns the button to idle so the user can retry
							// after fixing the input.
							recoveryBtn.setProgress(0);
							if (responseObject.getMessage() != null) {
								Toast.makeText(getApplicationContext(), responseObject.getMessage(), Toast.LENGTH_SHORT).show();
							}
						}
					}
				});
				MobclickAgent.onEvent(MyApplication.getInstance(), "event9");
			}
			break;

		case R.id.btn_to_main:
			Intent mainIntent = new Intent(this, LoginActivity.class);
			// NEW_TASK with CLEAR_TASK removes this activity and everything under it, so Back from
			// login cannot return to the recovery flow.
			mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(mainIntent);
			MobclickAgent.onEvent(MyApplication.getInstance(), "event10");
			break;

		default:
			break;
		}
	}
}
