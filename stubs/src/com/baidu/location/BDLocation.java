/*
 * Stand-in for the Baidu location SDK, written for this app from its calls
 * (OnLineAskingPatientsFragment, MyApplication, location.BaiDuLocationManager/LocationUtil): a
 * position in degrees. A new BDLocation has no fix: latitude and longitude are Double.MIN_VALUE.
 */
package com.baidu.location;

public class BDLocation {

    private double latitude = Double.MIN_VALUE;
    private double longitude = Double.MIN_VALUE;

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
