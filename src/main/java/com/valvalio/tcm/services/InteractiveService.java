/*
 * Runs a repeating heartbeat on a main-thread Handler. Once created, the service posts a task
 * every DELAY milliseconds that sends requestStatus to the server and reschedules itself until
 * onDestroy sets isCancel. Each response updates a count of consecutive failures. The second
 * failure in a row posts what=-1 to statusHandler, and the first success after that posts what=1;
 * both carry requestStatus in arg1. requestStatus and statusHandler are static, so other code can
 * set them before or while the service runs.
 */
package com.valvalio.tcm.services;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.valvalio.tcm.hffw.android.common.network.OnResponseListener;
import com.valvalio.tcm.hffw.android.common.network.ResponseObject;
import com.valvalio.tcm.model.InteractiveModel;

/**
 * 后台心跳服务
 */
public class InteractiveService extends Service {
	public static final long DELAY = 60000;// 60秒间隔判断一次
	private boolean isCancel;
	/**
	 * Reset to 0 on any success and compared with 2, so the UI hears of a disconnect and a
	 * reconnect once each, not on every beat.
	 */
	private int failCount = 0;// 连续失败次数
	public static int requestStatus = 0;

	public static Handler statusHandler;
	private Handler handler = new Handler();

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		isCancel = false;
		// The first beat fires one DELAY (60 s) after creation, not at once.
		handler.postDelayed(heartbeatTask, DELAY);

		System.out.println("request status:" + requestStatus);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Posted runnables are not removed. The task sees this flag on its next run and returns
		// without sending or rescheduling.
		isCancel = true;
	}

	private Runnable heartbeatTask = new Runnable() {
		@Override
		public void run() {
			if (!isCancel) {
				InteractiveModel.heartBeat(requestStatus, onHeatbeatResponse);
				handler.postDelayed(this, DELAY);
			}
		}

		private OnResponseListener onHeatbeatResponse = new OnResponseListener() {
			@Override
			public void onResponse(ResponseObject ro) {
				if (ro.isSuccess()) {
					// status => 1正常连接
					if (failCount >= 2) {// 之前处于断开状态
						if (statusHandler != null) {
							Message msg = statusHandler.obtainMessage();
							msg.what = 1;
							msg.arg1 = requestStatus;
							msg.sendToTarget();
						}
					}
					failCount = 0;
				} else {
					// Pre-increment makes the second consecutive failure the trigger. Later
					// failures (3, 4, …) skip this branch, so the disconnect message is sent once.
					if (++failCount == 2) {// 当连接失败计数达2时，通知UI线程
						if (statusHandler != null) {
							Message msg = statusHandler.obtainMessage();
							msg.what = -1;
							msg.arg1 = requestStatus;
							msg.sendToTarget();
						}
					}
				}

				System.out.println("heart beat::::" + "failCount:" + failCount+ ",request status:" + requestStatus);
			}
		};
	};
}
