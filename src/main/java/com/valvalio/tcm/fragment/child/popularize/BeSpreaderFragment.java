/*
 * Shows a promotion introduction page and two buttons that make the signed-in doctor a promoter.
 * The scan button starts a QR-code activity for a result. The code it returns, plus the doctor's
 * profile, is posted to the bind service. The other button either applies to become a promoter and
 * then opens the personal-QR screen, or opens that screen directly if the user is already bound.
 * Both success paths store the returned PopularizeInfo in UserCache. onResume reads that cache to
 * pick the button layout, so onCreateView must have set up the views before onResume, the click
 * handlers or onActivityResult can run.
 */
package com.valvalio.tcm.fragment.child.popularize;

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
import com.valvalio.tcm.activity.PopularizeQrcodeActivity;
import com.valvalio.tcm.activity.popularize.CreateBindQrActivity;
import com.valvalio.tcm.cache.UserCache;
import com.valvalio.tcm.common.statistics.StatisticableFragment;
import com.valvalio.tcm.entity.meta.TcmRegDoctor;
import com.valvalio.tcm.entity.vo.PopularizeInfo;
import com.valvalio.tcm.hffw.android.common.MyApplication;
import com.valvalio.tcm.hffw.android.common.network.OnResponseListener;
import com.valvalio.tcm.hffw.android.common.network.ResponseObject;
import com.valvalio.tcm.hffw.android.utils.DialogUtil;
import com.valvalio.tcm.model.PopularizeModel;
import com.valvalio.tcm.services.UserinfoService;
import com.umeng.analytics.MobclickAgent;

import net.tsz.afinal.http.AjaxParams;

public class BeSpreaderFragment extends StatisticableFragment{
	/**
	 * Used as the request code for the scanner activity and checked in onActivityResult as the
	 * request code; 0x1001 is 4097.
	 */
	public static final int RESULT_CODE_POPULARIZE = 0X1001;
	private View contentView;
	private WebView webView;
	private Button bindQrBtn;
	private Button createBindQrBtn;
	/**
	 * Profile snapshot taken once in onCreateView; onActivityResult copies its name, mobile,
	 * title, email and department into the bind request.
	 */
	private TcmRegDoctor me;
	/**
	 * Shown while the apply request is in flight and hidden in its callback.
	 */
	private Dialog waitDialog;
	
	/**
	 * Only calls super, so the WebView loads the intro page with default behaviour.
	 */
	private WebViewClient webViewClient  = new WebViewClient(){
		@Override
		public void onLoadResource(WebView view, String url) {
			super.onLoadResource(view, url);
		}
	};
	
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// The scanned code comes back through onActivityResult with request code
			// RESULT_CODE_POPULARIZE.
			case R.id.bindQrBtn:
				MobclickAgent.onEvent(MyApplication.getInstance(), "event517");
				Intent qrCodeIntent = new Intent(getActivity(), PopularizeQrcodeActivity.class);
				startActivityForResult(qrCodeIntent, RESULT_CODE_POPULARIZE);
				break;
			case R.id.createBindQrBtn:
				MobclickAgent.onEvent(MyApplication.getInstance(), "event518");
				PopularizeInfo popularizeInfo = UserCache.getPopularizeInfo();
				// No cached PopularizeInfo means the user is not yet a promoter, so apply first
				// and open the QR screen only after the server accepts.
				if (popularizeInfo == null) { // 还未绑定推广者
					waitDialog.show();
					PopularizeModel.applyPopularizer(new OnResponseListener() {

						@Override
						public void onResponse(ResponseObject responseObject) {
							// The dialog is hidden before the outcome is checked, so it closes on
							// both success and failure.
							waitDialog.hide();
							if(responseObject.isSuccess()){
								PopularizeInfo popularizeInfo = responseObject.getData(PopularizeInfo.class);
								// Caching the info here lets the next onResume hide the scan
								// button and switch the label to the bound state.
								UserCache.setPopularizeInfo(popularizeInfo);
								Toast.makeText(MyApplication.getInstance(), "恭喜你已经成为推广大使！", Toast.LENGTH_SHORT).show();
								Intent createBindQrCodeIntent = new Intent(getActivity(), CreateBindQrActivity.class);
								startActivity(createBindQrCodeIntent);
							}else if (responseObject.getMessage() != null) {
								Toast.makeText(MyApplication.getInstance(), responseObject.getMessage(), Toast.LENGTH_SHORT).show();
							}
						}
					});
				} else { // 已经绑定推广者
					// Already bound: no request is sent, and the QR screen opens at once.
					Intent createBindQrCodeIntent = new Intent(getActivity(), CreateBindQrActivity.class);
					startActivity(createBindQrCodeIntent);
				}
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The dialog is created before the views because both the apply callback and the click
		// path use it.
		waitDialog = DialogUtil.createWaitDialog(getActivity());
		contentView = inflater.inflate(R.layout.fragment_be_spreader, container,false);
		webView = (WebView)contentView.findViewById(R.id.popularizeBrief);
		bindQrBtn = (Button)contentView.findViewById(R.id.bindQrBtn);
		createBindQrBtn =(Button)contentView.findViewById(R.id.createBindQrBtn);
		// Read only here; later changes to UserCache.me are not seen by onActivityResult.
		me = UserCache.me;
		initData();
		return contentView;
	}
	
	private void initData() {
		// Loads a page bundled in the app's assets, so no network is needed for the introduction.
		webView.loadUrl("file:///android_asset/html/popularize_brief_introduce.html");
		webView.setWebViewClient(webViewClient);
		bindQrBtn.setOnClickListener(onClickListener);
		createBindQrBtn.setOnClickListener(onClickListener);
		
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The result code is not examined; any non-null data returned for this request starts the
		// bind call with whatever "qrCode" extra it carries.
		if ((requestCode == RESULT_CODE_POPULARIZE) && (data != null)) {
			String code = data.getStringExtra("qrCode");
			AjaxParams params = new AjaxParams();
			params.put("qrCode", code);
			params.put("name", me.getName());
			params.put("phone", me.getMobile());
			params.put("jobName", me.getTitle());
			params.put("email",  me.getEmail());
			params.put("department",  me.getDepartmentName());
			// On success the result is cached as on the apply path, but here a failure toast also
			// needs a non-empty message.
			UserinfoService.bindPopularizeQrcode(params, new OnResponseListener() {
				
				@Override
				public void onResponse(ResponseObject responseObject) {
					if (responseObject.isSuccess()) {
						PopularizeInfo popularizeInfo = responseObject
								.getData(PopularizeInfo.class);
						UserCache.setPopularizeInfo(popularizeInfo);
						Toast.makeText(MyApplication.getInstance(),
								"绑定成功，恭喜你已经成为推广大使！", Toast.LENGTH_SHORT)
								.show();
					}else if((responseObject.getMessage() != null) && !("".equals(responseObject.getMessage()))){
						Toast.makeText(MyApplication.getInstance(), responseObject.getMessage(), Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onResume() {
		// The cache is read on every resume, so a binding made here or in an activity started from
		// here is reflected when the user returns.
		PopularizeInfo popularizeInfo = UserCache.getPopularizeInfo();
		if(popularizeInfo == null ){
			// Unbound: the scan button is visible and the second button is labelled for generating
			// a personal QR code and binding.
			bindQrBtn.setVisibility(android.view.View.VISIBLE);
			createBindQrBtn.setText("生成个人二维码并绑定");
		}else{
			// Bound: scanning is hidden and the second button is labelled for previewing or
			// printing the table card.
			bindQrBtn.setVisibility(android.view.View.GONE);
			createBindQrBtn.setText("预览或打印桌牌");
		}
		super.onResume();
	}
}
