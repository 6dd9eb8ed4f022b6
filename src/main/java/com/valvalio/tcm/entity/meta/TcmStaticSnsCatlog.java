package com.valvalio.tcm.entity.meta;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class TcmStaticSnsCatlog implements Serializable {
    /**
     * 序列号
     */
	@JSONField(name="sid")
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
     * 是否基础分类、根节点
     */
    private Byte isBasic;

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
     * 设置：是否基础分类、根节点
     * @param isBasic 是否基础分类、根节点
     */
    public void setIsBasic(Byte isBasic) {
        this.isBasic = isBasic;
    }

    /**
     * 获取：是否基础分类、根节点
     * @return is_basic 是否基础分类、根节点
     */
    public Byte getIsBasic() {
        return isBasic;
    }
}
