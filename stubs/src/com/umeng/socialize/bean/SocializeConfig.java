/*
 * Stand-in for the Umeng social share SDK, written for this app from its calls in
 * UMServiceManager and RecommendFragment: the shared share configuration (panel platforms and
 * their order, registered handlers, post listeners).
 */
package com.umeng.socialize.bean;

import android.content.Context;

import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.sso.UMSsoHandler;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Share configuration. getSocializeConfig() gives the one shared instance, which the share panel
 * of UMSocialService reads.
 */
public class SocializeConfig {

    private static SocializeConfig shared;

    private final List<SHARE_MEDIA> platforms = new ArrayList<SHARE_MEDIA>();
    private final Map<SHARE_MEDIA, UMSsoHandler> handlers =
            new EnumMap<SHARE_MEDIA, UMSsoHandler>(SHARE_MEDIA.class);
    private final List<SocializeListeners.SnsPostListener> listeners =
            new ArrayList<SocializeListeners.SnsPostListener>();

    public static synchronized SocializeConfig getSocializeConfig() {
        if (shared == null) {
            shared = new SocializeConfig();
        }
        return shared;
    }

    /** Sets the platforms the share panel offers, in this order. */
    public void setPlatforms(SHARE_MEDIA... medias) {
        platforms.clear();
        for (SHARE_MEDIA media : medias) {
            if (!platforms.contains(media)) {
                platforms.add(media);
            }
        }
    }

    /** Adds the platform to the panel (support true) or takes it off (false). */
    public void supportAppPlatform(Context context, SHARE_MEDIA media, String descriptor,
            boolean support) {
        if (support) {
            if (!platforms.contains(media)) {
                platforms.add(media);
            }
        } else {
            platforms.remove(media);
        }
    }

    /** Registers a handler for its platform; a later handler for the same platform replaces it. */
    public void setSsoHandler(UMSsoHandler handler) {
        handlers.put(handler.getPlatform(), handler);
    }

    /** The registered handler whose request code this is, or null. */
    public UMSsoHandler getSsoHandler(int requestCode) {
        for (UMSsoHandler handler : handlers.values()) {
            if (handler.getRequestCode() == requestCode) {
                return handler;
            }
        }
        return null;
    }

    public void registerListener(SocializeListeners.SnsPostListener listener) {
        listeners.add(listener);
    }

    public void cleanListeners() {
        listeners.clear();
    }

    /**
     * Puts the panel's platforms in this order; platforms named here but not on the panel are not
     * added, and panel platforms not named keep their order after the named ones.
     */
    public void setPlatformOrder(SHARE_MEDIA... order) {
        List<SHARE_MEDIA> ordered = new ArrayList<SHARE_MEDIA>();
        for (SHARE_MEDIA media : order) {
            if (platforms.contains(media) && !ordered.contains(media)) {
                ordered.add(media);
            }
        }
        for (SHARE_MEDIA media : platforms) {
            if (!ordered.contains(media)) {
                ordered.add(media);
            }
        }
        platforms.clear();
        platforms.addAll(ordered);
    }

    /** The panel's platforms, in panel order (read by the share panel). */
    public List<SHARE_MEDIA> getPlatforms() {
        return new ArrayList<SHARE_MEDIA>(platforms);
    }

    /** The registered post listeners (read by the share panel to report results). */
    public List<SocializeListeners.SnsPostListener> getListeners() {
        return new ArrayList<SocializeListeners.SnsPostListener>(listeners);
    }
}
