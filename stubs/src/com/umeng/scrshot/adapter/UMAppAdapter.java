/*
 * Stand-in for the Umeng screenshot adapter, written for this app from its one call
 * (UMServiceManager.registerShakeToShare): only the constructor is used, and the shake service it
 * is handed to takes no screenshots.
 */
package com.umeng.scrshot.adapter;

import android.app.Activity;

/** The screen that a shake-to-share would capture. */
public class UMAppAdapter {

    public UMAppAdapter(Activity activity) {}
}
