package com.valvalio.tcm.cache;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * A herb the doctor often prescribes (/doctor/treatment/getOftenUsingHerbList.md), kept by hid.
 */
@Table(name = "often_yaopin")
public class OftenYaopin extends Model {

    /** The herb id (Yaopin.hid). */
    @Column
    private Long hid;

    /**
     * The name is stored next to hid. Nothing here keeps it in step with Yaopin.
     */
    @Column
    private String herbalName;

    /**
     * Boxed, so it may be null.
     */
    public Long getHid() {
        return hid;
    }

    public void setHid(Long hid) {
        this.hid = hid;
    }

    public String getHerbalName() {
        return herbalName;
    }

    public void setHerbalName(String herbalName) {
        this.herbalName = herbalName;
    }
}
