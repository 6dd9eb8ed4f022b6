package com.valvalio.tcm.cache;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * A symptom of the static symptom tree (/system/static/getSymptomList.md). Roots carry a part code
 * ("01"-"10" body regions, "D2" the asking tree), children point to their parent through pid.
 */
@Table(name = "symptom")
public class Symptom extends Model {

    /** Search key (matched with LIKE). */
    @Column
    private String index_key1;

    /** Second search key (matched with LIKE). */
    @Column
    private String index_key2;

    /**
     * The key that children reference through their pid.
     */
    @Column
    private String sid;

    /** The sid of the parent. */
    @Column
    private String pid;

    @Column
    private String name;

    /** Body part code of a root. */
    @Column
    private String part;

    /** False for a grouping row whose children form a second level. */
    @Column
    private Boolean isSym;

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

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getPid() {
        return pid;
    }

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
     * Set on roots only. On child rows it is read as absent.
     */
    public String getPart() {
        return part;
    }

    public void setPart(String part) {
        this.part = part;
    }

    /**
     * May return null. Compare with Boolean.TRUE or FALSE rather than unboxing.
     */
    public Boolean getIsSym() {
        return isSym;
    }

    public void setIsSym(Boolean isSym) {
        this.isSym = isSym;
    }
}
