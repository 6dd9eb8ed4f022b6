/*
 * Abstract child fragment that leaves view creation to subclasses and controls timing only by
 * sending empty messages, one code for start and another for stop, to the handler given to its
 * constructor.
 */
package com.valvalio.tcm.fragment.child;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class SmartPrescription extends ChildFragment {

	public SmartPrescription(Context context, ViewGroup containerView,
			View prevView, Handler handler) {
		super(context, containerView, prevView, handler);
	}

	@Override
	public abstract View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState);

	/**
	 * 启动计时
	 */
	public void startTiming() {
		// The message is only queued here, so the handler acts on it later, on its own looper.
		handler.sendEmptyMessage(3);
	}
	
	/**
	 * 停止计时
	 */
	public void stopTiming() {
		handler.sendEmptyMessage(5);
	}

}
