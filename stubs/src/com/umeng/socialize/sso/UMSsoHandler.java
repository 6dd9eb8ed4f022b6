/*
 * Stand-in for the Umeng social share SDK, written for this app from its calls in
 * UMServiceManager and RecommendFragment: a platform handler. addToSocialSDK only registers it
 * with the shared config; no sign-in is ever started, so authorizeCallBack has nothing to finish.
 */
package com.umeng.socialize.sso;

import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;

/** A handler for one share platform. */
public abstract class UMSsoHandler {

    /** Request codes are this plus the platform's ordinal, one per platform. */
    private static final int REQUEST_CODE_BASE = 5650;

    private SHARE_MEDIA platform;

    protected UMSsoHandler(SHARE_MEDIA platform) {
        this.platform = platform;
    }

    public SHARE_MEDIA getPlatform() {
        return platform;
    }

    protected void setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
    }

    /** The request code a sign-in result for this platform would come back with. */
    public int getRequestCode() {
        return REQUEST_CODE_BASE + platform.ordinal();
    }

    /** Registers this handler with the shared config. */
    public void addToSocialSDK() {
        SocializeConfig.getSocializeConfig().setSsoHandler(this);
    }

    /** Nothing to finish: the stand-in starts no sign-in activity. */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {}
}
