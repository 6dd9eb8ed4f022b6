package com.valvalio.tcm.cache;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * A treatment method of /system/static/getTreatmentMethodList.md; pid "0" marks a top-level row.
 */
@Table(name = "treat_method")
public class TreatMethod extends Model {

    /**
     * The key that children reference through their pid.
     */
    @Column
    private String mid;

    /** The mid of the parent, "0" for a top-level row. */
    @Column
    private String pid;

    @Column
    private String name;

    /** Search key (matched with LIKE). */
    @Column
    private String index_key1;

    /** Second search key (matched with LIKE). */
    @Column
    private String index_key2;

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public String getPid() {
        return pid;
    }

    /**
     * The top-level marker is the string "0", so compare it with equals.
     */
    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * With LIKE, any "%" or "_" in the search text acts as a wildcard.
     */
    public String getIndex_key1() {
        return index_key1;
    }

    public void setIndex_key1(String index_key1) {
        this.index_key1 = index_key1;
    }

    public String getIndex_key2() {
        return index_key2;
    }

    public void setIndex_key2(String index_key2) {
        this.index_key2 = index_key2;
    }
}
