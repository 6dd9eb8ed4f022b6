/*
 * Represents one member's place in one social team as a Serializable bean. snsId holds the team
 * number, memberId holds the member, and the join and cancel dates are stored next to them. Every
 * field is a wrapper or reference type that only a setter fills, so each can be null and none is
 * checked. fastjson reads and writes the id under the key "sid".
 */
package com.valvalio.tcm.entity.meta;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.Date;

/**
 * 社交团队成员
 */
public class TcmSnsMember implements Serializable
{

    /**社交团队成员编号*/
    @JSONField(name = "sid")
    private Long id;
    
    /**社交团队编号*/
    private Long snsId;
    
    /**成员编号*/
    private String memberId;
    
    /**加入方式   自行加入、同事邀请、邀请码(按加入方式分类)*/
    private String joinWay;
    
    /**加入时间*/
    private Date joinDate;
    
    /**团队名称*/
    private Integer snsName;
    
    /**管理员(0表示非管理员，1表示是管理员)*/
    private Byte isAdmin;
    
    /**注销日期*/
    private Date cancelDate;
    
    /**是否通知*/
    private Byte ifnotify;    
    
    /**团队成员编码*/
    private String indexKey1;
    
    /**加入方式编号*/
    private String indexKey2;
    
    /**未定义*/
    private String indexKey3;
    
    /**未定义*/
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
     * snsId is a Long, the same type as the id of TcmSnsSocialNetwork.
     */
    public Long getSnsId()
    {
        return snsId;
    }

    public void setSnsId(Long snsId)
    {
        this.snsId = snsId;
    }

    public String getMemberId()
    {
        return memberId;
    }

    public void setMemberId(String memberId)
    {
        this.memberId = memberId;
    }

    public String getJoinWay()
    {
        return joinWay;
    }

    public void setJoinWay(String joinWay)
    {
        this.joinWay = joinWay;
    }

    public Date getJoinDate()
    {
        return joinDate;
    }

    public void setJoinDate(Date joinDate)
    {
        this.joinDate = joinDate;
    }

    /**
     * Typed Integer, so this returns a number, not text.
     */
    public Integer getSnsName()
    {
        return snsName;
    }

    public void setSnsName(Integer snsName)
    {
        this.snsName = snsName;
    }

    /**
     * isAdmin and ifnotify are nullable Byte values; comparing them with a primitive, as in
     * getIsAdmin() == 1, unboxes the value and throws NullPointerException when it was never set.
     */
    public Byte getIsAdmin()
    {
        return isAdmin;
    }

    public void setIsAdmin(Byte isAdmin)
    {
        this.isAdmin = isAdmin;
    }

    /**
     * cancelDate is a mutable java.util.Date that is stored and returned by reference, so changing
     * the returned object also changes this member's value.
     */
    public Date getCancelDate()
    {
        return cancelDate;
    }

    public void setCancelDate(Date cancelDate)
    {
        this.cancelDate = cancelDate;
    }

    public Byte getIfnotify()
    {
        return ifnotify;
    }

    public void setIfnotify(Byte ifnotify)
    {
        this.ifnotify = ifnotify;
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
