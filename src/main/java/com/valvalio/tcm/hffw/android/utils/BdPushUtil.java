package com.valvalio.tcm.hffw.android.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.baidu.android.pushservice.PushConstants;
import com.baidu.android.pushservice.PushManager;
import com.valvalio.tcm.hffw.android.common.MyApplication;

/**
 * 百度推送工具类
 *
 * Starts Baidu push for this app. The bind result arrives later as a broadcast to
 * services.PushMessageReceiver (onBind).
 */
public class BdPushUtil {

    /** Name of the application meta-data in the manifest that holds the push API key. */
    private static final String META_API_KEY = "api_key";

    /**
     * Binds this device to Baidu push with the manifest's API key; without a key the bind fails
     * and onBind gets a non-zero error code.
     */
    public static void start() {
        Context context = MyApplication.getInstance();
        // Works asynchronously: returning from here doesn't mean the bind succeeded; only onBind
        // tells.
        PushManager.startWork(context, PushConstants.LOGIN_TYPE_API_KEY, getApiKey(context));
    }

    /** The API key from the application meta-data, or null when it is missing. */
    private static String getApiKey(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                Object key = info.metaData.get(META_API_KEY);
                // toString also covers a key the manifest holds as a number: Android stores an
                // all-digit meta-data value as a number, not a String.
                return key == null ? null : key.toString();
            }
        } catch (PackageManager.NameNotFoundException e) {
            // On failure the key counts as missing and null is returned.
            e.printStackTrace();
        }
        return null;
    }
}
