/*
 * Shows a desk-card page from the server in a WebView and lets the user have it sent by email.
 * onCreate syncs cookies for the page URL through httpUtil, loads the page, and turns on
 * JavaScript. One shared click listener handles back and send-email. The email button opens a
 * dialog prefilled with the cached user's email, and confirming calls UserinfoService.sendDeskCard
 * and toasts the server's message on success. The lifecycle overrides report each state change to
 * MyApplication before the framework call.
 */
package com.valvalio.tcm.activity.popularize;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valvalio.tcm.R;
import com.valvalio.tcm.cache.UserCache;
import com.valvalio.tcm.hffw.android.common.MyApplication;
import com.valvalio.tcm.hffw.android.common.network.OnResponseListener;
import com.valvalio.tcm.hffw.android.common.network.ResponseObject;
import com.valvalio.tcm.services.UserinfoService;
import com.umeng.analytics.MobclickAgent;

public class CreateBindQrActivity extends Activity {
	private WebView webView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.fragment_popularize_create_bind_qrcode);
		webView = (WebView) findViewById(R.id.preview_qrcode);
		// Cookies for the page URL are synced before loadUrl, which starts the request.
		MyApplication.httpUtil.synCookies(this, MyApplication.BASE_URL+"/system/share/showDeskCard.md");
		webView.loadUrl(MyApplication.BASE_URL+"/system/share/showDeskCard.md");
		webView.setWebViewClient(webViewClient);
		webView.getSettings().setJavaScriptEnabled(true);
		findViewById(R.id.img_back).setOnClickListener(onClickListener);
		findViewById(R.id.send_email).setOnClickListener(onClickListener);
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * Only forwards onLoadResource to the default, but setting any WebViewClient keeps link clicks
	 * inside this WebView instead of handing them to another app.
	 */
	private WebViewClient webViewClient = new WebViewClient(){

		@Override
		public void onLoadResource(WebView view, String url) {
			super.onLoadResource(view, url);
		}
		
	};
	
	/**
	 * One listener serves both buttons and dispatches on the clicked view's id.
	 */
	private View.OnClickListener onClickListener  = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.send_email:
				MobclickAgent.onEvent(MyApplication.getInstance(),"event524");
				// The dialog body is built in code: a vertical layout with 20-pixel padding
				// holding a label and an input field.
				LinearLayout ll = new LinearLayout(CreateBindQrActivity.this);
				ll.setOrientation(LinearLayout.VERTICAL);
				ll.setPadding(20, 20, 20, 20);
				
				TextView tv = new TextView(CreateBindQrActivity.this);
				tv.setText("输入邮箱：");
				
				final EditText editText = new EditText(CreateBindQrActivity.this);
				// Prefilled with the cached user's email, which the user can change before
				// sending.
				editText.setText(UserCache.getInstance().me.getEmail());
				editText.setBackgroundResource(R.drawable.edittext_bg);
				ll.addView(tv);
				ll.addView(editText);
				AlertDialog.Builder builder = new AlertDialog.Builder(CreateBindQrActivity.this).setView(ll);
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String email = editText.getText().toString();
						// Only empty input is rejected here, so text made only of spaces is still
						// sent.
						if(email != null && !"".equals(email)){
							UserinfoService.sendDeskCard(email,new OnResponseListener(){

								@Override
								public void onResponse(ResponseObject responseObject) {
									// Unsuccessful responses show nothing to the user.
									if(responseObject.isSuccess()){
										Toast.makeText(CreateBindQrActivity.this, responseObject.getMessage(), Toast.LENGTH_SHORT).show();
									}
								}
								
							});
						}else{
							Toast.makeText(CreateBindQrActivity.this, "邮箱不能为空", Toast.LENGTH_SHORT).show();
						}
						
					}
				});
				
				// The handler is empty because a dialog button dismisses the dialog by default.
				builder.setNegativeButton("取消", new  DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				
				AlertDialog ad = builder.create();
				ad.show();
				break;
			case R.id.img_back:
				CreateBindQrActivity.this.finish();
				break;

			default:
				break;
			}
			
		}
		
	};

	@Override
	protected void onResume() {
		MyApplication.getInstance().onActivityResume(this);
		super.onResume();
	}
	
	@Override
	protected void onPause(){
		MyApplication.getInstance().onActivityPause(this);
		super.onPause();
	}
	
  @Override
  protected void onDestroy() {
  	MyApplication.getInstance().onActivityDestroy(this);
  	super.onDestroy();
  }

	
}
