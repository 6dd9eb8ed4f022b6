/*
 * Stand-in for the Baidu location SDK's client, written for this app from the calls of
 * location.BaiDuLocationManager and location.LocationUtil. The stand-in is the device: its position
 * is a setting, the two keys KEY_LATITUDE and KEY_LONGITUDE (decimal degrees, stored as strings)
 * in the app's own preferences file, the one MyApplication uses (named after the package of the
 * Application class). When either is unset or not a number, the device has no fix.
 */
package com.baidu.location;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the device position. While started, it reports the position to its listeners on the main
 * thread at once and then every UPDATE_INTERVAL_MS.
 */
public class LocationClient {

    public static final String KEY_LATITUDE = "location_latitude";
    public static final String KEY_LONGITUDE = "location_longitude";

    private static final long UPDATE_INTERVAL_MS = 10 * 1000;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private boolean started;

    private final Runnable update = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            BDLocation location = getLastKnownLocation();
            if (location == null) {
                location = new BDLocation();
            }
            for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
                listener.onReceiveLocation(location);
            }
            mainHandler.postDelayed(this, UPDATE_INTERVAL_MS);
        }
    };

    public LocationClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    /** Starts reporting; does nothing when already started. */
    public void start() {
        if (!started) {
            started = true;
            mainHandler.post(update);
        }
    }

    public void stop() {
        started = false;
        mainHandler.removeCallbacks(update);
    }

    /** The device position as set now, or null when it has no fix. */
    public BDLocation getLastKnownLocation() {
        SharedPreferences settings = context.getSharedPreferences(
                context.getClass().getPackage().getName(), Context.MODE_PRIVATE);
        Double latitude = readDegrees(settings, KEY_LATITUDE);
        Double longitude = readDegrees(settings, KEY_LONGITUDE);
        if (latitude == null || longitude == null) {
            return null;
        }
        BDLocation location = new BDLocation();
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        return location;
    }

    private static Double readDegrees(SharedPreferences settings, String key) {
        Object value = settings.getAll().get(key);
        if (value == null) {
            return null;
        }
        try {
            return Double.valueOf(value.toString().trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
