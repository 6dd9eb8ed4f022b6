/*
 * Stand-in for the Umeng social share SDK, written for this app from its calls in
 * UMServiceManager: the content shared to EMAIL.
 */
package com.umeng.socialize.media;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class MailShareContent extends BaseShareContent {

    public MailShareContent(UMImage image) {
        setShareImage(image);
    }

    @Override
    public SHARE_MEDIA getTargetPlatform() {
        return SHARE_MEDIA.EMAIL;
    }
}
