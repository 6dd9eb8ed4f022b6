package com.valvalio.tcm.entity.meta;

import java.io.Serializable;

import net.tsz.afinal.annotation.sqlite.Id;

/**
 * serial is suppressed because no serialVersionUID is declared, and the JVM derives one from the
 * class shape. Adding or removing a field therefore breaks deserialization of older serialized
 * copies.
 */
@SuppressWarnings("serial")
public class TcmStaticSymptom implements Serializable {
    /**
     * 分类编号
     */
    @Id
    private String catlogId;

    /**
     * 父分类编号
     */
    private String parentCatlogId;

    /**
     * 分类名称
     */
    private String catlogName;

    /**
     * 分类描述
     */
    private String catlogDesc;

    /**
     * 是否有效
     */
    private Byte isValid;

    /**
     * 是否基础症状分类
     */
    private Byte isBasicSymptom;

    /**
     * 分类关键字段1
     */
    private String indexKey1;

    /**
     * 分类关键字段2
     */
    private String indexKey2;

    /**
     * 分类关键字段3
     */
    private String indexKey3;

    /**
     * 分类关键字段4
     */
    private String indexKey4;

    /**
     * 设置：分类编号
     * @param catlogId 分类编号
     */
    public void setCatlogId(String catlogId) {
        this.catlogId = catlogId;
    }

    /**
     * 获取：分类编号
     * @return catlog_id 分类编号
     */
    public String getCatlogId() {
        return catlogId;
    }

    /**
     * 设置：父分类编号
     * @param parentCatlogId 父分类编号
     */
    public void setParentCatlogId(String parentCatlogId) {
        this.parentCatlogId = parentCatlogId;
    }

    /**
     * 获取：父分类编号
     * @return parent_catlog_id 父分类编号
     */
    public String getParentCatlogId() {
        return parentCatlogId;
    }

    /**
     * 设置：分类名称
     * @param catlogName 分类名称
     */
    public void setCatlogName(String catlogName) {
        this.catlogName = catlogName;
    }

    /**
     * 获取：分类名称
     * @return catlog_name 分类名称
     */
    public String getCatlogName() {
        return catlogName;
    }

    /**
     * 设置：分类描述
     * @param catlogDesc 分类描述
     */
    public void setCatlogDesc(String catlogDesc) {
        this.catlogDesc = catlogDesc;
    }

    /**
     * 获取：分类描述
     * @return catlog_desc 分类描述
     */
    public String getCatlogDesc() {
        return catlogDesc;
    }

    /**
     * 设置：是否有效
     * @param isValid 是否有效
     */
    public void setIsValid(Byte isValid) {
        this.isValid = isValid;
    }

    /**
     * 获取：是否有效
     * @return is_valid 是否有效
     */
    public Byte getIsValid() {
        return isValid;
    }

    /**
     * 设置：是否基础症状分类
     * @param isBasicSymptom 是否基础症状分类
     */
    public void setIsBasicSymptom(Byte isBasicSymptom) {
        this.isBasicSymptom = isBasicSymptom;
    }

    /**
     * 获取：是否基础症状分类
     * @return is_basic_symptom 是否基础症状分类
     */
    public Byte getIsBasicSymptom() {
        return isBasicSymptom;
    }

    /**
     * 设置：分类关键字段1
     * @param indexKey1 分类关键字段1
     */
    public void setIndexKey1(String indexKey1) {
        this.indexKey1 = indexKey1;
    }

    /**
     * 获取：分类关键字段1
     * @return index_key_1 分类关键字段1
     */
    public String getIndexKey1() {
        return indexKey1;
    }

    /**
     * 设置：分类关键字段2
     * @param indexKey2 分类关键字段2
     */
    public void setIndexKey2(String indexKey2) {
        this.indexKey2 = indexKey2;
    }

    /**
     * 获取：分类关键字段2
     * @return index_key_2 分类关键字段2
     */
    public String getIndexKey2() {
        return indexKey2;
    }

    /**
     * 设置：分类关键字段3
     * @param indexKey3 分类关键字段3
     */
    public void setIndexKey3(String indexKey3) {
        this.indexKey3 = indexKey3;
    }

    /**
     * 获取：分类关键字段3
     * @return index_key_3 分类关键字段3
     */
    public String getIndexKey3() {
        return indexKey3;
    }

    /**
     * 设置：分类关键字段4
     * @param indexKey4 分类关键字段4
     */
    public void setIndexKey4(String indexKey4) {
        this.indexKey4 = indexKey4;
    }

    /**
     * 获取：分类关键字段4
     * @return index_key_4 分类关键字段4
     */
    public String getIndexKey4() {
        return indexKey4;
    }
}
