/*
 * Part of the start (stubs/launch), not of the app: the app's own MyApplication, pointed at the
 * backend stand-in (stubs/server) before MyApplication.onCreate reads its settings. The job
 * tests' TestApp extends it.
 */
package com.valvalio.tcm.stub.launch;

import android.content.Context;

import com.valvalio.tcm.hffw.android.common.MyApplication;

public class LaunchApp extends MyApplication {

    /** System property holding the stand-in's port (set by Launch.main). */
    public static final String PORT_PROPERTY = "tcm.stub.port";

    @Override
    public void onCreate() {
        String port = stubPort();
        if (port != null) {
            pointAt(port);
        }
        super.onCreate();
    }

    /** The port of the stand-in server, or null to leave the app's settings alone. */
    protected String stubPort() {
        return System.getProperty(PORT_PROPERTY);
    }

    /**
     * Writes the app's server settings (preferences diaobao_host/diaobao_port in the file
     * MyApplication reads, named after its Java package), which MyApplication.onCreate turns
     * into BASE_URL and UPDATE_URL.
     */
    private void pointAt(String port) {
        getSharedPreferences(MyApplication.class.getPackage().getName(), Context.MODE_PRIVATE)
                .edit()
                .putString("diaobao_host", "127.0.0.1")
                .putString("diaobao_port", port)
                .commit();
    }
}
