package com.valvalio.tcm.entity.meta;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class TcmTopicClassify implements Serializable {
	
    /**
     * This is the only field without a doc comment; its setter calls it a sequence number. It goes
     * out in JSON as "sid".
     */
    @JSONField(name = "sid")
    private Long id;

    /**
     * 分类编号
     */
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
     * 分类索引1
     */
    private String indexKey1;

    /**
     * 分类索引2
     */
    private String indexKey2;

    /**
     * 分类索引3
     */
    private String indexKey3;

    /**
     * 分类索引4
     */
    private String indexKey4;

    /**
     * 设置：序列号
     * @param id 序列号
     */
    public void setId(Long id) {
        this.id = id;
    }

    /**
     * 获取：序列号
     * @return id 序列号
     */
    public Long getId() {
        return id;
    }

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
     * 设置：分类索引1
     * @param indexKey1 分类索引1
     */
    public void setIndexKey1(String indexKey1) {
        this.indexKey1 = indexKey1;
    }

    /**
     * 获取：分类索引1
     * @return index_key_1 分类索引1
     */
    public String getIndexKey1() {
        return indexKey1;
    }

    /**
     * 设置：分类索引2
     * @param indexKey2 分类索引2
     */
    public void setIndexKey2(String indexKey2) {
        this.indexKey2 = indexKey2;
    }

    /**
     * 获取：分类索引2
     * @return index_key_2 分类索引2
     */
    public String getIndexKey2() {
        return indexKey2;
    }

    /**
     * 设置：分类索引3
     * @param indexKey3 分类索引3
     */
    public void setIndexKey3(String indexKey3) {
        this.indexKey3 = indexKey3;
    }

    /**
     * 获取：分类索引3
     * @return index_key_3 分类索引3
     */
    public String getIndexKey3() {
        return indexKey3;
    }

    /**
     * 设置：分类索引4
     * @param indexKey4 分类索引4
     */
    public void setIndexKey4(String indexKey4) {
        this.indexKey4 = indexKey4;
    }

    /**
     * 获取：分类索引4
     * @return index_key_4 分类索引4
     */
    public String getIndexKey4() {
        return indexKey4;
    }
}
