/*
 * Describes one department catalogue node as a Serializable bean. catlogId identifies the node,
 * parentCatlogId names its parent, and hospitalId holds the institution number. The nodes form a
 * tree only through these parent values; the class holds no children and does no traversal. It
 * carries no @JSONField or @Id annotation, so fastjson keys follow property names such as
 * catlogId.
 */
package com.valvalio.tcm.entity.meta;

import java.io.Serializable;

/**
 * 科室表
 */
public class TcmStaticDepartment implements Serializable
{
    /**
     * 科室目录编号
     */
    private Long catlogId;

    /**
     * 目录名称 
     */
    private String catlogName;

    /**
     * 父节点编码
     */
    private String parentCatlogId;

    /**
     * 目录描述
     */
    private String catlogDesc;

    /**
     * 机构编号
     */
    private Long hospitalId;

    /**
     * 是否基本科目
     */
    private Byte isBasic;

    /**
     * 关键字1
     */
    private String indexKey1;

    /**
     * 关键字2
     */
    private String indexKey2;

    /**
     * 关键字3
     */
    private String indexKey3;

    /**
     * 关键字4
     */
    private String indexKey4;

    /**
     * parentCatlogId is a String while catlogId is a Long, so matching a node to its parent needs
     * a conversion, for example Long 12 against "12".
     */
    public String getParentCatlogId()
    {
        return parentCatlogId;
    }

    public void setParentCatlogId(String parentCatlogId)
    {
        this.parentCatlogId = parentCatlogId;
    }

    public String getCatlogName()
    {
        return catlogName;
    }

    public void setCatlogName(String catlogName)
    {
        this.catlogName = catlogName;
    }

    public String getCatlogDesc()
    {
        return catlogDesc;
    }

    public void setCatlogDesc(String catlogDesc)
    {
        this.catlogDesc = catlogDesc;
    }

    public Long getHospitalId()
    {
        return hospitalId;
    }

    public void setHospitalId(Long hospitalId)
    {
        this.hospitalId = hospitalId;
    }

    /**
     * isBasic is a nullable Byte; unboxing it before a null check throws NullPointerException.
     */
    public Byte getIsBasic()
    {
        return isBasic;
    }

    public void setIsBasic(Byte isBasic)
    {
        this.isBasic = isBasic;
    }

    public String getIndexKey1()
    {
        return indexKey1;
    }

    public void setIndexKey1(String indexKey1)
    {
        this.indexKey1 = indexKey1;
    }

    public String getIndexKey2()
    {
        return indexKey2;
    }

    public void setIndexKey2(String indexKey2)
    {
        this.indexKey2 = indexKey2;
    }

    public String getIndexKey3()
    {
        return indexKey3;
    }

    public void setIndexKey3(String indexKey3)
    {
        this.indexKey3 = indexKey3;
    }

    public String getIndexKey4()
    {
        return indexKey4;
    }

    public void setIndexKey4(String indexKey4)
    {
        this.indexKey4 = indexKey4;
    }

    public Long getCatlogId()
    {
        return catlogId;
    }

    public void setCatlogId(Long catlogId)
    {
        this.catlogId = catlogId;
    }

}
