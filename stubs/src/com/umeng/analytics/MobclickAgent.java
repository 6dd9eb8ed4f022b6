/*
 * Stand-in for the Umeng analytics SDK, written for this app from its calls (MyApplication and the
 * onEvent calls in its screens). Nothing is counted or sent anywhere: every call is a no-op.
 */
package com.umeng.analytics;

import android.content.Context;

/**
 * Analytics entry points the app calls. They record nothing, so the app runs the same without an
 * analytics service.
 */
public class MobclickAgent {

    private MobclickAgent() {}

    public static void setDebugMode(boolean debug) {}

    public static void openActivityDurationTrack(boolean track) {}

    public static void updateOnlineConfig(Context context) {}

    public static void onPageStart(String pageName) {}

    public static void onPageEnd(String pageName) {}

    public static void onResume(Context context) {}

    public static void onPause(Context context) {}

    public static void onEvent(Context context, String eventId) {}
}
