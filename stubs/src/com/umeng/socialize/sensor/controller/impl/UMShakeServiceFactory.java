/*
 * Stand-in for the Umeng shake-to-share service, written for this app from its calls in
 * UMServiceManager: hands out the shake service.
 */
package com.umeng.socialize.sensor.controller.impl;

import com.umeng.socialize.sensor.controller.UMShakeService;

public class UMShakeServiceFactory {

    private UMShakeServiceFactory() {}

    public static UMShakeService getShakeService(String descriptor) {
        return new UMShakeService();
    }
}
