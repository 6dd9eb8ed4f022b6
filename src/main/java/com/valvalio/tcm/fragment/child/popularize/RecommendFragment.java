/*
 * Shows a share page for the app and lets the signed-in doctor share it. The share type passed
 * through the arguments chooses the doctor or user share URL, which carries the doctor id. That
 * URL is loaded into a JavaScript-enabled WebView and is also used as the shared link. A tap on
 * share fetches the title, icon and introduction for that type, fills a UMServiceManager config
 * and starts sharing. onActivityResult passes results to the share controller's SSO handler for
 * the request code.
 */
package com.valvalio.tcm.fragment.child.popularize;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.Toast;

import com.valvalio.tcm.R;
import com.valvalio.tcm.cache.UserCache;
import com.valvalio.tcm.common.statistics.StatisticableFragment;
import com.valvalio.tcm.hffw.android.common.MyApplication;
import com.valvalio.tcm.hffw.android.common.network.OnResponseListener;
import com.valvalio.tcm.hffw.android.common.network.ResponseObject;
import com.valvalio.tcm.hffw.android.utils.DialogUtil;
import com.valvalio.tcm.hffw.android.utils.UMServiceManager;
import com.valvalio.tcm.model.PopularizeModel;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.sso.UMSsoHandler;

public class RecommendFragment extends StatisticableFragment implements View.OnClickListener{
	private WebView shareContent;
	private Button shareBtn;
	private UMServiceManager uMManager;
	/**
	 * Restored from the arguments in onCreateView and passed to getShareObj when sharing.
	 */
	private PopularizeModel.ShareType type;
	/**
	 * Set in onCreateView only when a user is signed in; used both as the page URL and as the link
	 * in the share message.
	 */
	private String link;
	private Dialog waitDialog;
	
	/**
	 * Used when the platform recreates the fragment; the type then comes from the saved arguments.
	 */
	public RecommendFragment() {
	}

	/**
	 * The share type is kept in the arguments, so a fragment the platform recreates has it too.
	 */
	public RecommendFragment(PopularizeModel.ShareType type) {
		Bundle args = new Bundle();
		args.putSerializable("type", type);
		setArguments(args);
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The arguments must hold a "type" entry, which is the case when the fragment was built
		// with the typed constructor.
		type = (PopularizeModel.ShareType) getArguments().getSerializable("type");
		waitDialog = DialogUtil.createWaitDialog(getActivity());
		View rootView = inflater.inflate(R.layout.fragment_recommend_doctor, container,false);
		shareContent = (WebView) rootView.findViewById(R.id.content);
		shareBtn = (Button)rootView.findViewById(R.id.btn_share);
		shareContent.getSettings().setJavaScriptEnabled(true);
		// Not signed in: the share button is disabled and no click listener is set, so link and
		// uMManager stay unset and the share path cannot run.
		if(UserCache.me == null){
			Toast.makeText(MyApplication.getInstance(), "请您先登录", Toast.LENGTH_SHORT).show();
			shareBtn.setEnabled(false);
		}else{
			shareBtn.setEnabled(true);
			shareBtn.setOnClickListener(this);
			switch (type) {
				case doc:
					// Example: the doc type loads BASE_URL + "/system/share/docapp.md?id=" + the
					// doctor id.
					link = MyApplication.BASE_URL	+ "/system/share/docapp.md?id=" + UserCache.me.getDoctorId();
					break;
				case user:
					link = MyApplication.BASE_URL + "/system/share/userapp.md?id=" + UserCache.me.getDoctorId();
					break;
			}
			uMManager = UMServiceManager.getInstance();
			uMManager.initParam(getActivity());
			// Cookies are synced for the same link just before it is loaded.
			MyApplication.httpUtil.synCookies(getActivity(), link);
			shareContent.loadUrl(link);
			shareContent.setWebViewClient(new WebViewClient(){
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// Returning true stops the WebView from following any link tapped in the share
					// page, so it stays on the loaded URL.
					return true;
				}
			});
		}
		return rootView;
	}
	
	  @Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_share:
			MobclickAgent.onEvent(MyApplication.getInstance(), "event523");
			// The dialog stays up until the share data response arrives and is hidden whatever the
			// outcome.
			waitDialog.show();
			PopularizeModel.getShareObj(type, new OnResponseListener() {
				
				@Override
				public void onResponse(ResponseObject responseObject) {
					waitDialog.hide();
					if(responseObject.isSuccess()){
						UMServiceManager.UMParamConfig mUMParamConfig = uMManager.new UMParamConfig();
						// The title fills both the message title and the view title; the icon is a
						// path appended to BASE_URL.
						String title = responseObject.getData().getString("title");
						mUMParamConfig.msgTitle = title;
						mUMParamConfig.viewTitle = title;
						mUMParamConfig.msgLinkUrl = link;
						mUMParamConfig.msgBitmapUrl = MyApplication.BASE_URL
								+ responseObject.getData().getString("icon");
						mUMParamConfig.msgText = responseObject.getData().getString("introduction");
						// The config is applied before onStart, so sharing uses this response's
						// data.
						uMManager.setParam(mUMParamConfig);
						if (uMManager != null) {
							uMManager.onStart();
						}
					}
				}
			});
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		/** 使用SSO授权必须添加如下代码 */
		UMSsoHandler ssoHandler = uMManager.mController.getConfig().getSsoHandler(
				requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}
}
