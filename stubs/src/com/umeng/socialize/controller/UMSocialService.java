/*
 * Stand-in for the Umeng social share SDK, written for this app from its calls in
 * UMServiceManager and RecommendFragment. There is no share service to post to: openShare shows
 * the configured content for each panel platform in a plain AlertDialog, and picking a platform
 * reports to the post listeners that nothing was sent (onStart, then onComplete with
 * STATUS_NOT_SENT).
 */
package com.umeng.socialize.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.BaseShareContent;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/** The share service of one descriptor: its config, the content per platform, and the panel. */
public class UMSocialService {

    /** The status reported to post listeners: not 200, since nothing is ever sent. */
    public static final int STATUS_NOT_SENT = 40000;

    private final SocializeEntity entity;
    private SocializeConfig config;
    private final Map<SHARE_MEDIA, BaseShareContent> contents =
            new EnumMap<SHARE_MEDIA, BaseShareContent>(SHARE_MEDIA.class);

    UMSocialService(String descriptor) {
        entity = new SocializeEntity(descriptor);
    }

    public void setGlobalConfig(SocializeConfig config) {
        this.config = config;
    }

    /** The config set with setGlobalConfig, or the shared one. */
    public SocializeConfig getConfig() {
        return config != null ? config : SocializeConfig.getSocializeConfig();
    }

    /** Sets the content shared to the content's platform, replacing any earlier one. */
    public void setShareMedia(BaseShareContent content) {
        contents.put(content.getTargetPlatform(), content);
    }

    /**
     * Shows the share panel: one row per configured platform with its title, text and link. The
     * second argument is taken for the callers' sake and changes nothing here.
     */
    public void openShare(Activity activity, boolean flag) {
        final List<SHARE_MEDIA> platforms = getConfig().getPlatforms();
        String[] rows = new String[platforms.size()];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = describe(platforms.get(i));
        }
        new AlertDialog.Builder(activity)
                .setTitle("分享到")
                .setItems(rows, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        reportNotSent(platforms.get(which));
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    private String describe(SHARE_MEDIA platform) {
        StringBuilder row = new StringBuilder(platform.name());
        BaseShareContent content = contents.get(platform);
        if (content != null) {
            appendLine(row, content.getTitle());
            appendLine(row, content.getShareContent());
            appendLine(row, content.getTargetUrl());
        }
        return row.toString();
    }

    private static void appendLine(StringBuilder row, String text) {
        if (text != null && text.length() > 0) {
            row.append('\n').append(text);
        }
    }

    private void reportNotSent(SHARE_MEDIA platform) {
        for (SocializeListeners.SnsPostListener listener : getConfig().getListeners()) {
            listener.onStart();
            listener.onComplete(platform, STATUS_NOT_SENT, entity);
        }
    }
}
