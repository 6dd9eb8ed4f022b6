/*
 * Stand-in for the Umeng social share SDK, written for this app from its calls in
 * UMServiceManager: the SINA handler.
 */
package com.umeng.socialize.sso;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class SinaSsoHandler extends UMSsoHandler {

    public SinaSsoHandler() {
        super(SHARE_MEDIA.SINA);
    }
}
