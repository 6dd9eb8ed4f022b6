package com.valvalio.tcm.hffw.android.common.entity;

/**
 * The app update description in update.json, read by VersionModel.
 */
public class UpdateInfo {

    /** Offered when greater than the installed versionCode. */
    private int versionCode;

    /** What the update brings. */
    private String note;

    /** The update dialog cannot be dismissed. */
    private boolean forceUpdate;

    /** Apk file name, downloaded from the update URL. */
    private String packageName;

    /** Size in MB, shown on the button. */
    private String packageSize;

    /**
     * An update whose code is equal to or lower than the installed one is not offered.
     */
    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public boolean isForceUpdate() {
        return forceUpdate;
    }

    public void setForceUpdate(boolean forceUpdate) {
        this.forceUpdate = forceUpdate;
    }

    /**
     * A file name, not an app's package id; it is joined to the update URL to download the apk.
     */
    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    /**
     * Text as written in the file, only shown; it is never parsed as a number.
     */
    public String getPackageSize() {
        return packageSize;
    }

    public void setPackageSize(String packageSize) {
        this.packageSize = packageSize;
    }
}
