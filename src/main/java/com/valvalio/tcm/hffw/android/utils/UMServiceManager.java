/*
 * Wraps a social-sharing SDK in a process-wide singleton that sets up share platforms, fills share
 * content for each platform and opens the share panel. It also offers shake-triggered sharing and
 * a plain system share chooser. Calls must come in order: initParam with an Activity stores the
 * context that later steps cast to Activity and use for toasts and intents, setParam builds all
 * content from a UMParamConfig and fixes the panel order, and onStart opens the panel. Both
 * controllers are bound to DESCRIPTOR, and every add*Platform helper reads mParam, so setParam
 * assigns it before calling them.
 */
package com.valvalio.tcm.hffw.android.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.SensorEvent;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import com.valvalio.tcm.Constants;
import com.umeng.scrshot.adapter.UMAppAdapter;
import com.umeng.socialize.bean.RequestType;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.MailShareContent;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.RenrenShareContent;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.SmsShareContent;
import com.umeng.socialize.media.TencentWbShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sensor.UMSensor;
import com.umeng.socialize.sensor.beans.ShakeMsgType;
import com.umeng.socialize.sensor.controller.UMShakeService;
import com.umeng.socialize.sensor.controller.impl.UMShakeServiceFactory;
import com.umeng.socialize.sso.EmailHandler;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.SmsHandler;
import com.umeng.socialize.sso.TencentWBSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class UMServiceManager {

    /**
     * Key passed to both the social and the shake factory, so the two controllers address the same
     * SDK service.
     */
    public static final String DESCRIPTOR = "com.umeng.share";
    private static UMServiceManager instance = null;
    /**
     * Evaluated once at class load from the external storage root; shareMsg writes bitmaps into
     * this folder before attaching them.
     */
    public static String TEMP_STORE_PATH = Environment.getExternalStorageDirectory()
            + "/temp_tcm_file/";
    private Context mContext;
    /**
     * Created during construction; since getInstance hands out a single instance, every caller
     * shares this controller and its config.
     */
    public UMSocialService mController = UMServiceFactory.getUMSocialService(DESCRIPTOR,
            RequestType.SOCIAL);
    private UMShakeService mShakeController = UMShakeServiceFactory.getShakeService(DESCRIPTOR);

    /**
     * Null until setParam runs; configSharedContent and the add*Platform helpers dereference it
     * without a check.
     */
    private UMParamConfig mParam;

    private UMServiceManager() {}

    /**
     * The second null check inside the class lock stops two threads that both saw null from
     * building two instances.
     */
    public static UMServiceManager getInstance() {
        if (instance == null) {
            synchronized (UMServiceManager.class) {
                if (instance == null) {
                    instance = new UMServiceManager();
                }
            }
        }
        return instance;
    }

    /**
     * Must run before setParam, onStart, shareMsg and the shake listener toasts, all of which use
     * mContext. It installs the platform list first, then the SSO handlers on the same config.
     * context must be an Activity, because configSso casts it.
     */
    public void initParam(Context context) {
        mContext = context;
        mController.setGlobalConfig(getSocialConfig(context));
        configSso(context);

    }

    /**
     * Each call sets the content for every platform again from the new param, then reapplies the
     * panel order.
     */
    public void setParam(UMParamConfig param) {
        this.mParam = param;

        configSharedContent(mContext);
        sortPlatformOrder();

    }

    /**
     * Static and free of instance state: it fills the SDK's shared config with seven panel
     * platforms, QQ through EMAIL, and registers three app platforms with a false flag.
     */
    public static final SocializeConfig getSocialConfig(Context context) {
        SocializeConfig config = SocializeConfig.getSocializeConfig();

        /** 平台显示 */
        List<SHARE_MEDIA> supportMedias = new ArrayList<SHARE_MEDIA>();
        supportMedias.add(SHARE_MEDIA.QQ);
        supportMedias.add(SHARE_MEDIA.QZONE);
        supportMedias.add(SHARE_MEDIA.WEIXIN);
        supportMedias.add(SHARE_MEDIA.WEIXIN_CIRCLE);
        supportMedias.add(SHARE_MEDIA.SINA);
        supportMedias.add(SHARE_MEDIA.SMS);
        supportMedias.add(SHARE_MEDIA.EMAIL);
        config.setPlatforms(supportMedias.toArray(new SHARE_MEDIA[supportMedias.size()]));

        config.supportAppPlatform(context, SHARE_MEDIA.FACEBOOK, DESCRIPTOR, false);
        config.supportAppPlatform(context, SHARE_MEDIA.TWITTER, DESCRIPTOR, false);
        config.supportAppPlatform(context, SHARE_MEDIA.GOOGLEPLUS, DESCRIPTOR, false);
        return config;

    }

    /**
     * Casts context to Activity for the QZone handlers, so a non-Activity context throws
     * ClassCastException here.
     */
    private void configSso(Context context) {
        mController.getConfig().setSsoHandler(new SinaSsoHandler());
        mController.getConfig().setSsoHandler(new TencentWBSsoHandler());
        mController.getConfig().setSsoHandler(
                new QZoneSsoHandler((Activity) context, Constants.QQ_APP_ID, Constants.QQ_APP_KEY));
        mController.getConfig().setSsoHandler(
                new QZoneSsoHandler((Activity) context, Constants.QQ_APP_ID, Constants.QQ_APP_KEY));
    }

    private void configSharedContent(Context context) {
        addQQPlatform();
        addWXPlatform();
        addSMSPlatform();
        addEmailPlatform();

        // The bitmap wins over the URL. With both set, msgBitmap is used; with neither, localImage
        // stays null and every content object below is built without an image.
        UMImage localImage = null;
        if (this.mParam.msgBitmap != null) {
            localImage = new UMImage(context, this.mParam.msgBitmap);
            localImage.setTargetUrl(mParam.msgLinkUrl);
            localImage.setTitle(mParam.msgText);
        } else if (mParam.msgBitmapUrl != null) {
            localImage = new UMImage(context, this.mParam.msgBitmapUrl);
            localImage.setTargetUrl(this.mParam.msgLinkUrl);
            localImage.setTitle(mParam.msgText);
        }

        // Each block below follows the same pattern: text, title, usually the link, the image only
        // when one exists, then registration with setShareMedia.
        WeiXinShareContent weixinContent = new WeiXinShareContent();
        weixinContent.setShareContent(this.mParam.msgText);
        weixinContent.setTitle(this.mParam.msgTitle);
        weixinContent.setTargetUrl(this.mParam.msgLinkUrl);
        if (localImage != null) {
            weixinContent.setShareImage(localImage);
        }
        mController.setShareMedia(weixinContent);
        // 设置朋友圈分享的内容
        CircleShareContent circleMedia = new CircleShareContent();
        // Circle content gets no target URL here; the circle handler receives msgLinkUrl in
        // addWXPlatform instead.
        circleMedia.setShareContent(this.mParam.msgText);
        circleMedia.setTitle(this.mParam.msgTitle);
        if (localImage != null) {
            circleMedia.setShareImage(localImage);
        }
        mController.setShareMedia(circleMedia);

        // 设置新浪微博的分享内容
        SinaShareContent sinaContent = new SinaShareContent();
        sinaContent.setShareContent(this.mParam.msgText);
        sinaContent.setTitle(this.mParam.msgTitle);
        sinaContent.setTargetUrl(this.mParam.msgLinkUrl);
        if (localImage != null) {
            sinaContent.setShareImage(localImage);
        }
        mController.setShareMedia(sinaContent);

        // 设置人人网的分享内容
        RenrenShareContent renrenShareContent = new RenrenShareContent();
        renrenShareContent.setShareContent(this.mParam.msgText);
        renrenShareContent.setTitle(this.mParam.msgTitle);
        renrenShareContent.setTargetUrl(this.mParam.msgLinkUrl);
        renrenShareContent.setAppWebSite(this.mParam.msgLinkUrl);
        if (localImage != null) {
            renrenShareContent.setShareImage(localImage);
        }
        mController.setShareMedia(renrenShareContent);

        // 设置QQ空间分享内容
        QZoneShareContent qzone = new QZoneShareContent();
        qzone.setShareContent(this.mParam.msgText);
        qzone.setTitle(this.mParam.msgTitle);
        qzone.setTargetUrl(this.mParam.msgLinkUrl);
        qzone.setAppWebSite(this.mParam.msgLinkUrl);
        if (localImage != null) {
            qzone.setShareImage(localImage);
        }
        mController.setShareMedia(qzone);

        QQShareContent qqShareContent = new QQShareContent();
        qqShareContent.setShareContent(this.mParam.msgText);
        qqShareContent.setTitle(this.mParam.msgTitle);
        qqShareContent.setTargetUrl(this.mParam.msgLinkUrl);
        qqShareContent.setAppWebSite(this.mParam.msgLinkUrl);
        if (localImage != null) {
            qqShareContent.setShareImage(localImage);
        }
        mController.setShareMedia(qqShareContent);

        // 设置腾讯微博分享内容
        TencentWbShareContent tencent = new TencentWbShareContent();
        tencent.setShareContent(this.mParam.msgText);
        tencent.setTitle(this.mParam.msgTitle);
        tencent.setTargetUrl(this.mParam.msgLinkUrl);
        tencent.setAppWebSite(this.mParam.msgLinkUrl);
        if (localImage != null) {
            tencent.setShareImage(localImage);
        }
        mController.setShareMedia(tencent);

        // 设置邮件分享内容
        MailShareContent mail = new MailShareContent(localImage);
        // localImage is also passed to the constructor above and may be null there.
        mail.setShareContent(this.mParam.msgText);
        mail.setTitle(this.mParam.msgTitle);
        if (localImage != null) {
            mail.setShareImage(localImage);
        }
        mController.setShareMedia(mail);

        // 设置短信分享内容
        SmsShareContent sms = new SmsShareContent();
        // SMS content carries only the text and an optional image, with no title or link.
        sms.setShareContent(this.mParam.msgText);
        if (localImage != null) {
            sms.setShareImage(localImage);
        }
        mController.setShareMedia(sms);

        // Only the message text reaches the shake controller.
        if (mShakeController != null) {
            mShakeController.setShareContent(this.mParam.msgText);
        }
    }

    /**
     * Builds two handlers with the same app id and secret. setToCircle(true) marks the second for
     * the circle target, and only that one also receives the link URL.
     */
    private void addWXPlatform() {
        UMWXHandler wxHandler = new UMWXHandler((Activity) mContext, Constants.WEIXIN_APP_ID,
                Constants.WEIXIN_APP_SECRET);
        wxHandler.addToSocialSDK();
        wxHandler.setTitle(this.mParam.msgTitle);

        // 添加微信朋友圈
        UMWXHandler wxCircleHandler = new UMWXHandler((Activity) mContext, Constants.WEIXIN_APP_ID,
                Constants.WEIXIN_APP_SECRET);
        wxCircleHandler.setToCircle(true);
        wxCircleHandler.addToSocialSDK();
        wxCircleHandler.setTitle(this.mParam.msgTitle);
        wxCircleHandler.setTargetUrl(this.mParam.msgLinkUrl);

        try {

            // The registered post listener has empty callbacks. If registration throws,
            // cleanListeners removes every listener on the shared config, not just this one.
            mController.getConfig().registerListener(new SocializeListeners.SnsPostListener() {
                @Override
                public void onStart() {

                }

                @Override
                public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
                }

            });

        } catch (Exception e) {
            mController.getConfig().cleanListeners();
        }

    }

    /**
     * The QQ handler gets the link URL before it is added to the SDK.
     */
    private void addQQPlatform() {

        UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler((Activity) mContext,
                Constants.QQ_APP_ID, Constants.QQ_APP_KEY);
        qqSsoHandler.setTargetUrl(this.mParam.msgLinkUrl);
        qqSsoHandler.addToSocialSDK();
    }

    private void addSMSPlatform() {
        SmsHandler smsHandler = new SmsHandler();
        smsHandler.addToSocialSDK();
    }

    private void addEmailPlatform() {
        EmailHandler emailHandler = new EmailHandler();
        emailHandler.addToSocialSDK();
    }

    /**
     * Fixes the panel order for ten platforms, WEIXIN first and SMS last.
     */
    private void sortPlatformOrder() {
        mController.getConfig().setPlatformOrder(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE,
                SHARE_MEDIA.SINA, SHARE_MEDIA.TENCENT, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE,
                SHARE_MEDIA.RENREN, SHARE_MEDIA.GOOGLEPLUS, SHARE_MEDIA.EMAIL, SHARE_MEDIA.SMS);
    }

    public void onStart() {
        // Needs initParam for an Activity context and setParam for content before the panel is
        // opened.
        mController.openShare((Activity) mContext, false);
    }

    public void registerShakeToOpen(Context context) {
        // Pair with unregisterShakeListener on the same Activity.
        mShakeController.registerShakeToOpenShare((Activity) context, 2000, true);
    }

    public void unregisterShakeListener(Context context) {
        mShakeController.unregisterShakeListener((Activity) context);
    }

    /**
     * Shake-to-share captures through UMAppAdapter on the given Activity. The message type is set
     * before the listener is registered for six platforms, and the results are reported through
     * mSensorListener.
     */
    public void registerShakeToShare(Context context) {

        UMAppAdapter appAdapter = new UMAppAdapter((Activity) context);
        List<SHARE_MEDIA> platforms = new ArrayList<SHARE_MEDIA>();
        platforms.add(SHARE_MEDIA.QQ);
        platforms.add(SHARE_MEDIA.QZONE);
        platforms.add(SHARE_MEDIA.SINA);
        platforms.add(SHARE_MEDIA.WEIXIN);
        platforms.add(SHARE_MEDIA.WEIXIN_CIRCLE);
        platforms.add(SHARE_MEDIA.TENCENT);

        mShakeController.setShakeMsgType(ShakeMsgType.PLATFORM_SCRSHOT);
        mShakeController.registerShakeListender((Activity) context, appAdapter, 2000, true,
                platforms, mSensorListener);
    }

    // 第三方扩展分享
    public void shareMsg(String activityTitle, // 标题
            String msgTitle, // sms信息的标题
            String msgText, // sms需要发送的信息内容
            Bitmap bm) {
        final Intent intent = new Intent(Intent.ACTION_SEND);

        // With no bitmap the intent is plain text.
        if (bm == null) {
            intent.setType("text/plain"); // 纯文本
        } else {
            // The bitmap is written under TEMP_STORE_PATH. The image type, file Uri and sms_body
            // are added only when the result is an existing regular file; otherwise the intent
            // carries only the subject and text below.
            File f = BitmapUtil.storeInSD(TEMP_STORE_PATH, bm);

            if (f != null && f.exists() && f.isFile()) {
                intent.setType("image/*");
                Uri u = Uri.fromFile(f);

                intent.putExtra(Intent.EXTRA_STREAM, u);
                intent.putExtra("sms_body", msgText);
            }

        }
        // Subject and text are attached in every case.
        intent.putExtra(Intent.EXTRA_SUBJECT, msgTitle);
        intent.putExtra(Intent.EXTRA_TEXT, msgText);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The chooser is titled with activityTitle and started from mContext, so initParam must
        // have run first.
        mContext.startActivity(Intent.createChooser(intent, activityTitle));
    }

    /**
     * Shows toasts through mContext: "share complete" on completion, "operation paused" after a
     * sensor action, and "share cancelled" only for the cancel button.
     */
    private UMSensor.OnSensorListener mSensorListener = new UMSensor.OnSensorListener() {

        @Override
        public void onStart() {

        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
            Toast.makeText(mContext, "分享完成", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onActionComplete(SensorEvent event) {
            Toast.makeText(mContext, "操作暂停", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onButtonClick(UMSensor.WhitchButton button) {
            if (button == UMSensor.WhitchButton.BUTTON_CANCEL) {
                Toast.makeText(mContext, "取消分享", Toast.LENGTH_SHORT).show();
            }
        }

    };

    /**
     * Non-static inner class, so it is created from an instance, for example getInstance().new
     * UMParamConfig(). configSharedContent reads the title, text, bitmap, bitmap URL and link
     * fields.
     */
    public class UMParamConfig {
        public String msgTitle;
        public String msgText;
        public Bitmap msgBitmap;
        public String msgBitmapUrl;
        public String msgLinkUrl;
        public String viewTitle;
    }
}
