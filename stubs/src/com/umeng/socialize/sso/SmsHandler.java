/*
 * Stand-in for the Umeng social share SDK, written for this app from its calls in
 * UMServiceManager: the SMS handler.
 */
package com.umeng.socialize.sso;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class SmsHandler extends UMSsoHandler {

    public SmsHandler() {
        super(SHARE_MEDIA.SMS);
    }
}
