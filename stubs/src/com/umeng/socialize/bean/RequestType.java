/*
 * Stand-in for the Umeng social share SDK, written for this app from its calls in
 * UMServiceManager: the kind of service UMServiceFactory is asked for.
 */
package com.umeng.socialize.bean;

public enum RequestType {
    SOCIAL
}
