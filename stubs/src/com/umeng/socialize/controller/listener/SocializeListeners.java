/*
 * Stand-in for the Umeng social share SDK, written for this app from its calls in
 * UMServiceManager: the share-result listener.
 */
package com.umeng.socialize.controller.listener;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;

public class SocializeListeners {

    private SocializeListeners() {}

    /** Told when a share to a platform starts and how it ended (200 means it was sent). */
    public interface SnsPostListener {
        void onStart();

        void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity);
    }
}
