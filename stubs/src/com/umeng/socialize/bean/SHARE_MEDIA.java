/*
 * Stand-in for the Umeng social share SDK, written for this app from its calls in
 * UMServiceManager: the share platforms the app names.
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    QQ, QZONE, WEIXIN, WEIXIN_CIRCLE, SINA, SMS, EMAIL, TENCENT, RENREN, FACEBOOK, TWITTER,
    GOOGLEPLUS
}
