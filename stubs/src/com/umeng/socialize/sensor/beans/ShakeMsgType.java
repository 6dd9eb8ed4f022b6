/*
 * Stand-in for the Umeng social share SDK, written for this app from its calls in
 * UMServiceManager: what a shake shares.
 */
package com.umeng.socialize.sensor.beans;

public enum ShakeMsgType {
    PLATFORM_SCRSHOT
}
