/*
 * ActiveAndroid row in table mysymptom storing one symptom entry. toSymptom turns it into a
 * Symptom for use elsewhere, such as the selection lists in UserCache.
 */
package com.valvalio.tcm.cache;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "mysymptom")
public class MySymptom extends Model {

    @Column
    private String index_key1;

    @Column
    private String index_key2;

    /**
     * Defaults to "0". UserCache keys a Symptom whose sid is "0" by its name instead of its sid,
     * so rows saved without a sid are told apart by name.
     */
    @Column
    private String sid = "0";

    @Column
    private String pid;

    @Column
    private String name;

    @Column
    private String part;

    @Column
    private Boolean isSym = true;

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

    public String getPart() {
        return part;
    }

    public void setPart(String part) {
        this.part = part;
    }

    public Boolean getIsSym() {
        return isSym;
    }

    public void setIsSym(Boolean isSym) {
        this.isSym = isSym;
    }

    /**
     * Copies every column field, including the sid default and the isSym flag, into a fresh
     * Symptom; the Model row id is not carried over.
     */
    public Symptom toSymptom() {
        Symptom s = new Symptom();
        s.setIndex_key1(index_key1);
        s.setIndex_key2(index_key2);
        s.setIsSym(isSym);
        s.setName(name);
        s.setPart(part);
        s.setPid(pid);
        s.setSid(sid);
        return s;
    }

}
