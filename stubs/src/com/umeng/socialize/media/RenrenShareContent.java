/*
 * Stand-in for the Umeng social share SDK, written for this app from its calls in
 * UMServiceManager: the content shared to RENREN.
 */
package com.umeng.socialize.media;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class RenrenShareContent extends BaseShareContent {

    @Override
    public SHARE_MEDIA getTargetPlatform() {
        return SHARE_MEDIA.RENREN;
    }
}
