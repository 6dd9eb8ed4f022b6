/*
 * Pairs two herbs that conflict, together with a conflict type and a description, as a
 * Serializable bean stored through afinal's SQLite mapping, where @Id marks id as the key.
 * herbalId and conflictHerbalId are Integers, the same type as herbalId in TcmStaticHerbalList.
 * The herb names are held beside the ids as separate strings, and nothing here keeps names and ids
 * in step.
 */
package com.valvalio.tcm.entity.meta;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

import net.tsz.afinal.annotation.sqlite.Id;

/**
 * 中草药反配表
 */
public class TcmStaticConflictHerbal implements Serializable
{
    /**
     * 冲突表编号
     */
    @JSONField(name = "sid")
    @Id
    private Long id;

    /**
     * 本方中草药编号
     */
    private Integer herbalId;

    /**
     * 对立中草药编码
     */
    private Integer conflictHerbalId;

    private String herbalName;

    private String conflictHerbalName;

    /**
     * 冲突类型
     */
    private String conflictType;

    /**
     * 冲犯描述
     */
    private String conflictDesc;

    /**
     * fastjson skips this getter when serializing, so JSON output leaves out the id. setId has no
     * such flag, and the field annotation still names the key "sid".
     */
    @JSONField(serialize = false)
    public Long getId()
    {
        return id;
    }

    public void setId(Long id)
    {
        this.id = id;
    }

    public Integer getHerbalId()
    {
        return herbalId;
    }

    public void setHerbalId(Integer herbalId)
    {
        this.herbalId = herbalId;
    }

    public Integer getConflictHerbalId()
    {
        return conflictHerbalId;
    }

    public void setConflictHerbalId(Integer conflictHerbalId)
    {
        this.conflictHerbalId = conflictHerbalId;
    }

    public String getConflictType()
    {
        return conflictType;
    }

    public void setConflictType(String conflictType)
    {
        this.conflictType = conflictType;
    }

    public String getConflictDesc()
    {
        return conflictDesc;
    }

    public void setConflictDesc(String conflictDesc)
    {
        this.conflictDesc = conflictDesc;
    }

    public String getHerbalName()
    {
        return herbalName;
    }

    public void setHerbalName(String herbalName)
    {
        this.herbalName = herbalName;
    }

    public String getConflictHerbalName()
    {
        return conflictHerbalName;
    }

    public void setConflictHerbalName(String conflictHerbalName)
    {
        this.conflictHerbalName = conflictHerbalName;
    }

}
