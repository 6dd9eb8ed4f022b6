/*
 * Defines one operation code as a Serializable bean: the code, its name, the user type it applies
 * to, the scene, a catalogue, a description and a reserve field. It holds data only and does not
 * check that a code is unique. TcmSnsMemberLog carries an optCode String of the same type, so the
 * two can be matched as text. fastjson reads and writes the id as "sid".
 */
package com.valvalio.tcm.entity.meta;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

/**
 * 操作码表
 */
public class TcmStaticOptcode implements Serializable
{
    /**操作编号*/
    @JSONField(name = "sid")
    private Long id;
    
    /**操作编码*/
    private String optCode;
    
    /**操作名称*/
    private String optName;
    
    /**医生、患者、管理*/
    private String optUserType;
    
    /**操作使用场景*/
    private String optScene;
    
    /**操作目录*/
    private String optCatlog;
    
    /**功能描述*/
    private String optDesc;
    
    /**预留字段*/
    private String reserve;
    
    /**关键字1*/
    private String indexKey1;
    
    /**关键字2*/
    private String indexKey2;
    
    /**关键字3*/
    private String indexKey3;
    
    /**关键字4*/
    private String indexKey4;

    public Long getId()
    {
        return id;
    }

    public void setId(Long id)
    {
        this.id = id;
    }

    /**
     * id and optCode are separate values: id is the Long exposed as "sid", while optCode is the
     * text code, and either can be null.
     */
    public String getOptCode()
    {
        return optCode;
    }

    public void setOptCode(String optCode)
    {
        this.optCode = optCode;
    }

    public String getOptName()
    {
        return optName;
    }

    public void setOptName(String optName)
    {
        this.optName = optName;
    }

    /**
     * optUserType is a single String stored as given, with no check against any list of user
     * types.
     */
    public String getOptUserType()
    {
        return optUserType;
    }

    public void setOptUserType(String optUserType)
    {
        this.optUserType = optUserType;
    }

    public String getOptScene()
    {
        return optScene;
    }

    public void setOptScene(String optScene)
    {
        this.optScene = optScene;
    }

    public String getOptCatlog()
    {
        return optCatlog;
    }

    public void setOptCatlog(String optCatlog)
    {
        this.optCatlog = optCatlog;
    }

    public String getOptDesc()
    {
        return optDesc;
    }

    public void setOptDesc(String optDesc)
    {
        this.optDesc = optDesc;
    }

    /**
     * reserve has no logic here and is stored as given.
     */
    public String getReserve()
    {
        return reserve;
    }

    public void setReserve(String reserve)
    {
        this.reserve = reserve;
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
    
    

}
