/*
 * Stand-in for the Baidu Frontia SDK's application class, written for this app from its calls in
 * MyApplication: a plain android.app.Application. initFrontiaApplication has nothing to set up,
 * since the push stand-in (com.baidu.android.pushservice) needs no preparation.
 */
package com.baidu.frontia;

import android.app.Application;
import android.content.Context;

public class FrontiaApplication extends Application {

    public static void initFrontiaApplication(Context context) {}
}
