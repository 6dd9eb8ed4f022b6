/*
 * Stand-in for the Umeng social share SDK, written for this app from its calls in
 * UMServiceManager: what is shared to one platform (text, title, link, site, image).
 */
package com.umeng.socialize.media;

import com.umeng.socialize.bean.SHARE_MEDIA;

/** Share content for one platform; each subclass names its platform. */
public abstract class BaseShareContent {

    private String shareContent;
    private String title;
    private String targetUrl;
    private String appWebSite;
    private UMImage shareImage;

    /** The platform this content is shared to. */
    public abstract SHARE_MEDIA getTargetPlatform();

    public void setShareContent(String shareContent) {
        this.shareContent = shareContent;
    }

    public String getShareContent() {
        return shareContent;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    public void setAppWebSite(String appWebSite) {
        this.appWebSite = appWebSite;
    }

    public void setShareImage(UMImage shareImage) {
        this.shareImage = shareImage;
    }
}
