package com.valvalio.tcm.cache;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.util.Date;

/**
 * When the static tables were last brought up to date; the single row has nid 1.
 */
@Table(name = "update_info")
public class UpdateInfo extends Model {

    /** Row key, always 1. */
    @Column
    private Integer nid;

    /**
     * java.util.Date is mutable. The setter keeps the caller's reference.
     */
    @Column
    private Date lastUpdate;

    public Integer getNid() {
        return nid;
    }

    /**
     * Keep this at 1 so the single row is found and updated, not duplicated.
     */
    public void setNid(Integer nid) {
        this.nid = nid;
    }

    public Date getLastUpdate() {
        return lastUpdate;
    }

    public void setLastUpdate(Date lastUpdate) {
        this.lastUpdate = lastUpdate;
    }
}
