package com.valvalio.tcm.hffw.android.utils.location;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.valvalio.tcm.hffw.android.common.MyApplication;

/**
 * 百度地图定位管理类
 *
 * Watches the device location with a Baidu LocationClient while started, and keeps each reported
 * location where LocationUtil reads it. Built in MyApplication.onCreate, after getInstance() is set.
 */
public class BaiDuLocationManager {

    private final LocationClient locationClient;

    public BaiDuLocationManager() {
        // Needs MyApplication.getInstance() to be set already. Built on the application context,
        // so the client is tied to no screen.
        locationClient = new LocationClient(MyApplication.getInstance());
        locationClient.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                // Every report replaces the previous one, including a report without a fix.
                LocationUtil.setLastLocation(location);
            }
        });
    }

    /** Starts watching the location. */
    public void startMonitor() {
        locationClient.start();
    }

    /** Stops watching; the last location stays readable through LocationUtil. */
    public void stopMonitor() {
        locationClient.stop();
    }
}
