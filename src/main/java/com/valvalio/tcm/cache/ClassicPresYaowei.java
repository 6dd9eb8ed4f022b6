/*
 * ActiveAndroid row in table classic_pres_yaowei for one herb line of a classic prescription: the
 * prescription it belongs to, the herb id and name, and a quantity with its unit. The Model base
 * class persists each @Column field, and the accessors only read and write those fields.
 */
package com.valvalio.tcm.cache;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * 经典名方中的药味实体类
 */
@Table(name = "classic_pres_yaowei")
public class ClassicPresYaowei extends Model {
    /**
     * 方剂ID
     */
    @Column
    private String prescriptionId;
    /**
     * 药品ID
     */
    @Column
    private Long herbalId;
    /**
     * 数量
     */
    @Column
    private double count;
    /**
     * 单位
     */
    @Column
    private String unit;
    /**
     * Separate from the row id that the Model base class manages; setId below also writes here.
     */
    @Column
    private Long sid;
    /**
     * 药品名称
     */
    @Column
    private String herbalName;
    public String getPrescriptionId() {
        return prescriptionId;
    }
    public void setPrescriptionId(String prescriptionId) {
        this.prescriptionId = prescriptionId;
    }
    public Long getHerbalId() {
        return herbalId;
    }
    public void setHerbalId(Long herbalId) {
        this.herbalId = herbalId;
    }
    public double getCount() {
        return count;
    }
    public void setCount(double count) {
        this.count = count;
    }
    public String getUnit() {
        return unit;
    }
    public void setUnit(String unit) {
        this.unit = unit;
    }
    public Long getSid() {
        return sid;
    }
    public void setSid(Long sid) {
        this.sid = sid;
    }
    /**
     * Writes the given id into sid, so setId and setSid have the same effect on this row.
     */
    public void setId(Long id) {
        this.sid = id;
    }
    public String getHerbalName() {
        return herbalName;
    }
    public void setHerbalName(String herbalName) {
        this.herbalName = herbalName;
    }
}
