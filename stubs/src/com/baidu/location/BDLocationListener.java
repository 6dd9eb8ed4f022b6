/*
 * Stand-in for the Baidu location SDK, written for this app from the calls of
 * location.BaiDuLocationManager: told each location a started LocationClient reports.
 */
package com.baidu.location;

public interface BDLocationListener {

    void onReceiveLocation(BDLocation location);
}
