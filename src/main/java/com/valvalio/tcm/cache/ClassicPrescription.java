/*
 * ActiveAndroid row in table classic_pres for one classic prescription. It holds the
 * prescription's own id, a parent id, its source and name, a creation time, an owner and two index
 * key columns. The index key columns are stored under the explicit names index_key1 and index_key2
 * instead of the field names. The Model base class persists every @Column field, and the getters
 * and setters only move values in and out of the fields.
 */
package com.valvalio.tcm.cache;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.util.Date;

/**
 * 经典名方实体类
 */
@Table(name = "classic_pres")
public class ClassicPrescription extends Model {

    /**
     * 方剂ID
     */
    @Column
    private Long prescriptionId;
    /**
     * 方剂父ID
     */
    @Column
    private Long parentId;
    /**
     * 方剂来源
     */
    @Column
    private String prescriptionOrigin;
    /**
     * 名方名称
     */
    @Column
    private String prescriptionName;
    /**
     * 创建时间
     */
    @Column
    private Date createTime;
    /**
     * 创建人
     */
    @Column
    private String owner;
    /**
     * 索引值1
     */
    @Column(name = "index_key1")
    private String indexKey1;
    /**
     * 索引值2
     */
    @Column(name = "index_key2")
    private String indexKey2;

    /**
     * Prescription id carried in the data itself, kept apart from the row id that the Model base
     * class assigns when the row is first saved.
     */
    public Long getPrescriptionId() {
        return prescriptionId;
    }
    public void setPrescriptionId(Long prescriptionId) {
        this.prescriptionId = prescriptionId;
    }
    /**
     * Parent prescription id held as a plain Long value; nothing in this class resolves it to
     * another row.
     */
    public Long getParentId() {
        return parentId;
    }
    public void setParentId(Long parentId) {
        this.parentId = parentId;
    }
    public String getPrescriptionOrigin() {
        return prescriptionOrigin;
    }
    public void setPrescriptionOrigin(String prescriptionOrigin) {
        this.prescriptionOrigin = prescriptionOrigin;
    }
    public String getPrescriptionName() {
        return prescriptionName;
    }
    public void setPrescriptionName(String prescriptionName) {
        this.prescriptionName = prescriptionName;
    }
    public Date getCreateTime() {
        return createTime;
    }
    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }
    public String getOwner() {
        return owner;
    }
    public void setOwner(String owner) {
        this.owner = owner;
    }
    public String getIndexKey1() {
        return indexKey1;
    }
    public void setIndexKey1(String indexKey1) {
        this.indexKey1 = indexKey1;
    }
    public String getIndexKey2() {
        return indexKey2;
    }
    public void setIndexKey2(String indexKey2) {
        this.indexKey2 = indexKey2;
    }


}
