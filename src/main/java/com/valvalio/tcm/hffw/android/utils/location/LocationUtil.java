package com.valvalio.tcm.hffw.android.utils.location;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;

/**
 * 定位工具类
 *
 * Gives the current location. A latitude (and longitude) of Double.MIN_VALUE means there is no fix.
 */
public class LocationUtil {

    /** The last location BaiDuLocationManager's monitor reported; null until it reports. */
    private static volatile BDLocation lastLocation;

    static void setLastLocation(BDLocation location) {
        lastLocation = location;
    }

    /**
     * The location the monitor last reported or, before it has reported, the device's last known
     * location. Never null: without a fix, a location whose latitude and longitude are
     * Double.MIN_VALUE.
     */
    public static BDLocation getLocationInfo(Context context) {
        // The volatile field is read once, so the null check and the return see the same location
        // even if the monitor reports in between.
        BDLocation location = lastLocation;
        if (location == null) {
            // This client is never started; only its cached last location is read.
            location = new LocationClient(context).getLastKnownLocation();
        }
        return location != null ? location : new BDLocation();
    }
}
