/*
 * Stand-in for the Baidu map SDK's start-up call, written for this app from its call in
 * MyApplication. The POI search stand-in (search.poi) needs no set-up, so this does nothing.
 */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    private SDKInitializer() {}

    public static void initialize(Context context) {}
}
