/*
 * Stand-in for the Umeng social share SDK, written for this app from its calls in
 * UMServiceManager: the WeChat handler, for chats or (setToCircle(true)) Moments. The app
 * credentials are not used: nothing is sent.
 */
package com.umeng.socialize.weixin.controller;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.sso.UMSsoHandler;

public class UMWXHandler extends UMSsoHandler {

    private String title;
    private String targetUrl;

    public UMWXHandler(Activity activity, String appId, String appSecret) {
        super(SHARE_MEDIA.WEIXIN);
    }

    /** True makes this the Moments handler (WEIXIN_CIRCLE); call it before addToSocialSDK. */
    public void setToCircle(boolean toCircle) {
        setPlatform(toCircle ? SHARE_MEDIA.WEIXIN_CIRCLE : SHARE_MEDIA.WEIXIN);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }
}
