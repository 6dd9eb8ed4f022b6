/*
 * Holds one herb's reference data as a Serializable bean: name, classification, description, usage
 * frequency and default unit, keyed by herbalId. The @Id annotation makes herbalId the primary key
 * for afinal's SQLite mapping. herbalId is an Integer, the same type as the herb ids in
 * TcmStaticConflictHerbal. There are no fastjson annotations, so JSON keys follow property names.
 */
package com.valvalio.tcm.entity.meta;

import java.io.Serializable;

import net.tsz.afinal.annotation.sqlite.Id;

/**
 * 中草药信息表
 */
public class TcmStaticHerbalList implements Serializable
{
    /** 中草药编号*/
    @Id
    private Integer herbalId;
    
    /**中药名称*/
    private String herbalName;
    
    /**中药分类*/
    private String herbalClassify;
    
    /**中药描述*/
    private String herbalDesc;
    
    /**使用频率*/
    private String commonLevel;
    
    /**默认单位*/
    private String defaultUnit;
    
    /**关键字1*/
    private String indexKey1;
    
    /**关键字2*/
    private String indexKey2;
    
    /**关键字3*/
    private String indexKey3;
    
    /**关键字4*/
    private String indexKey4;

    public Integer getHerbalId()
    {
        return herbalId;
    }

    public void setHerbalId(Integer herbalId)
    {
        this.herbalId = herbalId;
    }

    public String getHerbalName()
    {
        return herbalName;
    }

    public void setHerbalName(String herbalName)
    {
        this.herbalName = herbalName;
    }

    public String getHerbalClassify()
    {
        return herbalClassify;
    }

    public void setHerbalClassify(String herbalClassify)
    {
        this.herbalClassify = herbalClassify;
    }

    public String getHerbalDesc()
    {
        return herbalDesc;
    }

    public void setHerbalDesc(String herbalDesc)
    {
        this.herbalDesc = herbalDesc;
    }

    /**
     * commonLevel is stored as a String, so ordering by it compares text, and "10" sorts before
     * "9".
     */
    public String getCommonLevel()
    {
        return commonLevel;
    }

    public void setCommonLevel(String commonLevel)
    {
        this.commonLevel = commonLevel;
    }

    /**
     * defaultUnit is a free String; this class has no unit list and does no conversion.
     */
    public String getDefaultUnit()
    {
        return defaultUnit;
    }

    public void setDefaultUnit(String defaultUnit)
    {
        this.defaultUnit = defaultUnit;
    }

    /**
     * indexKey1 to indexKey4 are plain String slots with no logic here.
     */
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
    
    

}
