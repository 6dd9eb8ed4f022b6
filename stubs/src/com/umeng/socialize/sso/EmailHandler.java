/*
 * Stand-in for the Umeng social share SDK, written for this app from its calls in
 * UMServiceManager: the EMAIL handler.
 */
package com.umeng.socialize.sso;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class EmailHandler extends UMSsoHandler {

    public EmailHandler() {
        super(SHARE_MEDIA.EMAIL);
    }
}
