/*
 * Stand-in for the Umeng shake-to-share service, written for this app from its calls in
 * UMServiceManager. This device stand-in has no shake to watch for, so registering and
 * unregistering do nothing and no listener is ever called.
 */
package com.umeng.socialize.sensor.controller;

import android.app.Activity;

import com.umeng.scrshot.adapter.UMAppAdapter;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.sensor.UMSensor;
import com.umeng.socialize.sensor.beans.ShakeMsgType;

import java.util.List;

public class UMShakeService {

    public void setShareContent(String text) {}

    public void setShakeMsgType(ShakeMsgType type) {}

    public void registerShakeToOpenShare(Activity activity, int threshold, boolean vibrate) {}

    public void registerShakeListender(Activity activity, UMAppAdapter adapter, int threshold,
            boolean vibrate, List<SHARE_MEDIA> platforms, UMSensor.OnSensorListener listener) {}

    public void unregisterShakeListener(Activity activity) {}
}
