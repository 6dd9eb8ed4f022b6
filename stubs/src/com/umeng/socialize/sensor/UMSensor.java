/*
 * Stand-in for the Umeng social share SDK's shake sensor types, written for this app from its
 * calls in UMServiceManager: the shake listener and the panel button it is told about.
 */
package com.umeng.socialize.sensor;

import android.hardware.SensorEvent;

import com.umeng.socialize.controller.listener.SocializeListeners;

public class UMSensor {

    private UMSensor() {}

    /** The panel buttons a shake listener hears about. */
    public enum WhitchButton {
        BUTTON_CANCEL
    }

    /** Told about a shake-to-share: its share result, the shake itself and panel buttons. */
    public interface OnSensorListener extends SocializeListeners.SnsPostListener {
        void onActionComplete(SensorEvent event);

        void onButtonClick(WhitchButton button);
    }
}
