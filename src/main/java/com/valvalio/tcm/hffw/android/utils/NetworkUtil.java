package com.valvalio.tcm.hffw.android.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.valvalio.tcm.hffw.android.common.MyApplication;

/**
 * Network state checks, made through the application context.
 */
public class NetworkUtil {

    /**
     * Whether the device has an active network connection. Returns false when the application or
     * the connectivity service is not available.
     */
    public static boolean isNetworkConnected() {
        // Without the application instance there is no context to ask, so the check reports
        // offline.
        MyApplication app = MyApplication.getInstance();
        if (app == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) app
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        // getActiveNetworkInfo gives null when no network is active, which also counts as offline.
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
