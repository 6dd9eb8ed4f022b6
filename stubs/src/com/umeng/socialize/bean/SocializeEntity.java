/*
 * Stand-in for the Umeng social share SDK, written for this app from its calls in
 * UMServiceManager: the entity a share result is reported for (the app only receives it).
 */
package com.umeng.socialize.bean;

/** The shared thing behind one social service, named by the service's descriptor. */
public class SocializeEntity {

    private final String descriptor;

    public SocializeEntity(String descriptor) {
        this.descriptor = descriptor;
    }

    @Override
    public String toString() {
        return "SocializeEntity[" + descriptor + "]";
    }
}
