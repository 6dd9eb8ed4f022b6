/*
 * Describes one social team as a Serializable bean holding a name, a catalogue id, the creator and
 * creation date, a member limit, a public flag, a QR code value and a cancel date. Setters store
 * values as given and getters return them. No rule links one field to another; for example,
 * memberLimit is not checked against any member count here. fastjson reads and writes the id under
 * "sid".
 */
package com.valvalio.tcm.entity.meta;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.Date;

/**
 * 社交团队
 */
public class TcmSnsSocialNetwork implements Serializable
{
    /**
     * 社交团队编号
     */
    @JSONField(name = "sid")
    private Long id;

    /**
     * 社交团队名称
     */
    private String name;

    /**
     * 目录编号
     */
    private Long catlogId;

    /**
     * 创建日期
     */
    private Date createDate;

    /**
     * 创建人
     */
    private String creater;

    /**
     * 团队人数限制
     */
    private Integer memberLimit;

    /**
     * 社交团队描述
     */
    private String desc;

    /**
     * 是否公开
     */
    private Byte isPublic;

    /**
     * 二维码标识
     */
    private String qrCode;

    /**
     * 注销日期
     */
    private Date cancelDate;

    /**
     * 社交类型
     */
    private String indexKey1;

    /**
     * 编码
     */
    private String indexKey2;

    /**
     * 未定义
     */
    private String indexKey3;

    /**
     * 未定义
     */
    private String indexKey4;

    public Long getId()
    {
        return id;
    }

    public void setId(Long id)
    {
        this.id = id;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public Long getCatlogId()
    {
        return catlogId;
    }

    public void setCatlogId(Long catlogId)
    {
        this.catlogId = catlogId;
    }

    /**
     * createDate and cancelDate are mutable Date objects kept by reference, so a caller that
     * changes a returned Date also changes this team's value.
     */
    public Date getCreateDate()
    {
        return createDate;
    }

    public void setCreateDate(Date createDate)
    {
        this.createDate = createDate;
    }

    public String getCreater()
    {
        return creater;
    }

    public void setCreater(String creater)
    {
        this.creater = creater;
    }

    /**
     * memberLimit is a nullable Integer. This class holds no member list, so any check of the
     * limit against TcmSnsMember rows has to happen outside it.
     */
    public Integer getMemberLimit()
    {
        return memberLimit;
    }

    public void setMemberLimit(Integer memberLimit)
    {
        this.memberLimit = memberLimit;
    }

    public String getDesc()
    {
        return desc;
    }

    public void setDesc(String desc)
    {
        this.desc = desc;
    }

    /**
     * isPublic is a nullable Byte, not a Boolean; unboxing it before a null check throws
     * NullPointerException.
     */
    public Byte getIsPublic()
    {
        return isPublic;
    }

    public void setIsPublic(Byte isPublic)
    {
        this.isPublic = isPublic;
    }

    public String getQrCode()
    {
        return qrCode;
    }

    public void setQrCode(String qrCode)
    {
        this.qrCode = qrCode;
    }

    public Date getCancelDate()
    {
        return cancelDate;
    }

    public void setCancelDate(Date cancelDate)
    {
        this.cancelDate = cancelDate;
    }


    /**
     * indexKey1 to indexKey4 are plain String slots with no logic in this class.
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
