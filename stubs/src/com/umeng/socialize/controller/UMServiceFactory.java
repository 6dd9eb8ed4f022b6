/*
 * Stand-in for the Umeng social share SDK, written for this app from its calls in
 * UMServiceManager: hands out the share service for a descriptor.
 */
package com.umeng.socialize.controller;

import com.umeng.socialize.bean.RequestType;

import java.util.HashMap;
import java.util.Map;

public class UMServiceFactory {

    private static final Map<String, UMSocialService> services =
            new HashMap<String, UMSocialService>();

    private UMServiceFactory() {}

    /** The one share service for this descriptor, made on first use. */
    public static synchronized UMSocialService getUMSocialService(String descriptor,
            RequestType type) {
        UMSocialService service = services.get(descriptor);
        if (service == null) {
            service = new UMSocialService(descriptor);
            services.put(descriptor, service);
        }
        return service;
    }
}
