/*
 * Base class for screens that are plain views placed into a container, not platform fragments.
 * getView builds the view once through the subclass's onCreateView and returns that same view
 * afterwards. goBack swaps the container's content back to prevView, and the calendar methods only
 * send message codes to the shared Handler.
 */
package com.valvalio.tcm.fragment.child;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class ChildFragment {
	protected final Context mContext;
	protected final ViewGroup containerView;
	protected View contentView;
	protected final Handler handler;
	private final View prevView;

	public ChildFragment(Context context, ViewGroup containerView, View prevView, Handler han) {
		this.mContext = context;
		this.containerView = containerView;
		this.prevView = prevView;
		this.handler = han;
	}

	public View getView() {
		if (contentView == null) {
			LayoutInflater inflater = LayoutInflater.from(mContext);
			contentView = onCreateView(inflater, containerView, null);
		}
		return contentView;
	}

	public void goBack() {
		// With no previous view, the container is left as it is.
		if (prevView != null) {
			containerView.removeAllViews();
			containerView.addView(prevView);
		}
	}
	
	public void showCalendar(){
		handler.sendEmptyMessage(ChildFragmentConstants.SHOW_CALENDAR_WHAT);
	}
	
	public void hideCalendar(){
		handler.sendEmptyMessage(ChildFragmentConstants.HIDE_CALENDAR_WHAT);
	}

	public abstract View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState);

}
