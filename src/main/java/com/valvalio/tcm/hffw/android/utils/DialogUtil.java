/*
 * Builds the app's dialogs, popups and in-place loading indicators on top of the platform
 * AlertDialog and PopupWindow. Most helpers are static and take a Context on each call, while
 * promptInfoDialog and both popupWindow overloads use the Context given to the constructor. The
 * wait dialogs keep a show count so several callers can share one instance. replaceWithProgress
 * and hideProgress work as a pair that swap a view with a tagged progress panel in the same
 * parent.
 */
package com.valvalio.tcm.hffw.android.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvalio.tcm.R;

/**
 * 对话框工具类
 */
public class DialogUtil {
	
	/**
	 * Read only by the instance methods; the static helpers ignore it.
	 */
	private Context context;
	
	public DialogUtil(Context context) {
		this.context = context;
	}
	
	/**
	 * 提示对话框
	 */
	public void promptInfoDialog(String msg){
		// The negative button has no listener, so pressing it just closes the dialog.
		AlertDialog.Builder bulider=new AlertDialog.Builder(context);
		bulider.setTitle("提示");
		bulider.setMessage(msg);
		bulider.setNegativeButton("知道了", null);
		bulider.show();
	}
	
	/**
	 * 确认对话框
	 */
	public static void confirmDialog(Context context,String title,String msg,DialogInterface.OnClickListener positiveAction){
		AlertDialog.Builder bulider=new AlertDialog.Builder(context);
		bulider.setTitle(title);
		bulider.setMessage(msg);
		// Only a positive button is offered, so back or an outside touch is the other way to close
		// it, and positiveAction is not called then.
		bulider.setPositiveButton("确定", positiveAction);
		bulider.show();
	}
	
	/**
	 * 确认对话框
	 */
	public static void confirmDialog(Context context,String title,String msg,DialogInterface.OnClickListener positiveAction,DialogInterface.OnClickListener negativeAction){
		AlertDialog.Builder bulider=new AlertDialog.Builder(context);
		bulider.setTitle(title);
		bulider.setMessage(msg);
		bulider.setPositiveButton("确定", positiveAction);
		bulider.setNegativeButton("取消", negativeAction);
		bulider.show();
	}
	
	/**
	 * 显示中间的内容块
	 */
	public static void centerContentShower(Context context,View view){
		RelativeLayout relativeLayout=new RelativeLayout(context);
		android.widget.RelativeLayout.LayoutParams rlp=new android.widget.RelativeLayout.LayoutParams(android.widget.RelativeLayout.LayoutParams.MATCH_PARENT, android.widget.RelativeLayout.LayoutParams.MATCH_PARENT);
		// MATCH_PARENT is -1, the same value as RelativeLayout.TRUE, so these two calls switch on
		// horizontal and vertical centring for the view.
		rlp.addRule(RelativeLayout.CENTER_HORIZONTAL,android.widget.RelativeLayout.LayoutParams.MATCH_PARENT);
		rlp.addRule(RelativeLayout.CENTER_VERTICAL,android.widget.RelativeLayout.LayoutParams.MATCH_PARENT);
		view.setLayoutParams(rlp);
		// A RelativeLayout created in code has no layout params until they are set or it is added
		// to a parent, so the null branch is the one taken here.
		RelativeLayout.LayoutParams llp=(RelativeLayout.LayoutParams) relativeLayout.getLayoutParams();
		if(llp==null){
			llp=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		}else{
			llp.width=RelativeLayout.LayoutParams.MATCH_PARENT;llp.height=RelativeLayout.LayoutParams.MATCH_PARENT;
		}
		relativeLayout.setLayoutParams(llp);
		relativeLayout.addView(view);
		AlertDialog.Builder builder=new AlertDialog.Builder(context);
		builder.setView(relativeLayout);
		builder.show();
	}
	
	/** 带输入框对话框 */
	public static void inputDialog(Context context,String title,final InputDialogCallBack inputDialogCallBack){
		// Inflated without a parent. R.layout.dialog_with_input must hold a view with id
		// inputView, because that view is what the callback receives.
		View view=LayoutInflater.from(context).inflate(R.layout.dialog_with_input, null);
		final EditText inputView=(EditText) view.findViewById(R.id.inputView);
		AlertDialog.Builder builder=new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setView(view);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The callback gets the EditText itself and reads the text from it. Nothing is
				// passed on cancel.
				inputDialogCallBack.callBack(inputView);
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {}
		});
		builder.show();
	}
	/** 带输入框对话框回调函数 */
	public static interface InputDialogCallBack{
		/**
		 * inputView is the EditText from dialog_with_input typed as View, so callers cast it to
		 * read the text.
		 */
		public void callBack(View inputView);
	}
	
	/**
	 * 显示view对话框
	 */
	public void viewDialog(Context ctx,View dialogView){
		// Uses the ctx argument, not the stored context. dialogView becomes the dialog content, so
		// it must not already have a parent.
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx).setView(dialogView);
		builder.setPositiveButton("确定", null);
		builder.create().show();
	}
	
	/** 创建一个点击外部可关闭的popupwindow */
	public PopupWindow popupWindow(int viewResourceId,int width,int height,final ViewInitializer viewInitializer) {
		LayoutInflater mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);   
		// Inflating with a null root drops the layout root's own params, so the window size comes
		// only from width and height.
		View v = mLayoutInflater.inflate(viewResourceId, null);
		PopupWindow popupWindow = new PopupWindow(v,width,height);
		// The initializer runs on the inflated view before the window is configured and returned,
		// so listeners can be wired before it is shown.
		viewInitializer.initialize(v);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		// A background drawable is set because, on older platform levels, a PopupWindow closes on
		// an outside touch only when it has one.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		return popupWindow;
	}
	
	/** 创建一个点击外部可关闭的popupwindow(宽度填满,高度自适应) */
	public PopupWindow popupWindow(int viewResourceId,final ViewInitializer viewInitializer) {
		return popupWindow(viewResourceId,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT,viewInitializer);
	}
	
	/** view初始化器 */
	public static interface ViewInitializer{
		public void initialize(View v);
	}

	/** 创建一个等待框 */
	public static WaitDialog createWaitDialog(Context context){
		return new WaitDialog(context, R.style.Dialog_Translucent_NoTitle);
	}
	
	/** 创建一个等待框 */
	public static WaitDialog createWaitDialog(Context context,CharSequence text){
		WaitDialog d=new WaitDialog(context, R.style.Dialog_Translucent_NoTitle);
		d.setText(text);
		return d;
	}
	
	/** 创建一个强制等待框 */
	public static WaitDialog createForceWaitDialog(Context context){
		WaitDialog d=new WaitDialog(context, R.style.Dialog_Translucent_NoTitle);
		// With cancel turned off, the back key cannot close it; the caller must hide or dismiss
		// it.
		d.setCancelable(false);
		return d;
	}	
	
	/** 创建一个强制等待框 */
	public static WaitDialog createForceWaitDialog(Context context,CharSequence text){
		WaitDialog d=new WaitDialog(context, R.style.Dialog_Translucent_NoTitle);
		d.setCancelable(false);
		d.setText(text);
		return d;
	}	
	
	/** 创建一个弹出式的自定义对话框 */
	public static Dialog createPopupDialog(Context context,View v){
		// The view becomes content only when the dialog is first shown, in PopupDialog.onCreate.
		return new PopupDialog(context, R.style.Dialog_Translucent_NoTitle,v);
	}	
	
	/** 等待框 */
	public static class WaitDialog extends AlertDialog{
		/**
		 * Holds text set before onCreate so it can be applied once the layout exists.
		 */
		private CharSequence text;
		private TextView textTV;
		/**
		 * Counts outstanding show requests. For example, show then multiShow gives 2; the first
		 * hide leaves 1 and the dialog stays up, and the second hide reaches 0 and hides it.
		 */
		private int showCount=0;
		public WaitDialog(Context context, int theme) {
			super(context, theme);
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			// R.layout.progress_wait must contain a TextView with id text.
			setContentView(R.layout.progress_wait);
			textTV=(TextView) findViewById(R.id.text);
			textTV.setText(text);
		}

		@Override
		public void show() {
			// Setting the count to 1 instead of adding means a plain show discards any earlier
			// multiShow counts.
			showCount=1;
			super.show();
		}

		public void multiShow(){
			showCount++;
			super.show();
		}
		
		@Override
		public void hide() {
			showCount--;
			// Extra hide calls can push the count below zero. It is clamped back to 0 so a later
			// multiShow counts from a clean start.
			if(showCount<=0){
				super.hide();
				showCount=0;
			}
		}

		public void setText(CharSequence text) {
			this.text = text;
			// Before onCreate, textTV is still null, so the text is only stored and onCreate
			// applies it.
			if(textTV!=null) textTV.setText(text);
		}
	}
	
	/** 弹出框 */
	private static class PopupDialog extends AlertDialog{
		private View v;
		public PopupDialog(Context context, int theme,View v) {
			super(context, theme);
			this.v=v;
		}
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			setContentView(v);
		}
		
	}
	
	/**
	 * 使用一个进度条替代元素
	 */
	public static View replaceWithProgress(View v,boolean isTransparent){
		// v must sit directly in a ViewGroup; a detached view has a null parent and the lookup
		// below fails.
		ViewGroup parent=(ViewGroup) v.getParent();
		// Because the panel is found by tag in the parent, there is one panel per parent. A later
		// call for v or a sibling reuses it, ignores isTransparent and keeps the first call's
		// background.
		FrameLayout loadingPanel=(FrameLayout) parent.findViewWithTag("loading_progress");
		if(loadingPanel==null){
			loadingPanel=new FrameLayout(v.getContext());
			loadingPanel.setTag("loading_progress");
			if(isTransparent){
				loadingPanel.setBackgroundColor(Color.TRANSPARENT);
			}else{
				loadingPanel.setBackgroundColor(Color.WHITE);
			}
			ProgressBar loadingPb=new ProgressBar(v.getContext());
			FrameLayout.LayoutParams lp=new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
			loadingPanel.addView(loadingPb, lp);
			
			// ViewGroup.LayoutParams' copy constructor takes only width and height, and both are
			// then overwritten, so either branch ends with plain MATCH_PARENT by MATCH_PARENT
			// params.
			ViewGroup.LayoutParams parentLp=v.getLayoutParams();
			ViewGroup.LayoutParams parentLp1=null;
			if(parentLp!=null){
				parentLp1=new ViewGroup.LayoutParams(parentLp);
				parentLp1.width=ViewGroup.LayoutParams.MATCH_PARENT;
				parentLp1.height=ViewGroup.LayoutParams.MATCH_PARENT;
			}else{
				parentLp1=new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
			}
			
			// Adding at v's own index puts the panel in v's slot and moves v one place later, so
			// once v is GONE the panel holds v's position in the layout.
			for (int i = 0; i < parent.getChildCount(); i++) {
				if(parent.getChildAt(i)==v){
					parent.addView(loadingPanel,i,parentLp1);
					break;
				}
			}
		}
		// Runs on both paths, so calling again after hideProgress re-shows the existing panel.
		v.setVisibility(View.GONE);
		loadingPanel.setVisibility(View.VISIBLE);
		return loadingPanel;
	}
	
	/**
	 * 使用一个进度条替代元素
	 */
	public static View replaceWithProgress(View v){
		return replaceWithProgress(v, true);
	}
	
	/**
	 * 隐藏进度条
	 */
	public static void hideProgress(View v){
		// Finds the panel the same way replaceWithProgress does. If none was ever added, only v is
		// made visible. The panel stays hidden in the parent for reuse.
		FrameLayout loadingPanel=(FrameLayout) ((ViewGroup) v.getParent()).findViewWithTag("loading_progress");
		if(loadingPanel!=null){
			loadingPanel.setVisibility(View.GONE);
		}
		v.setVisibility(View.VISIBLE);
	}
	
}
