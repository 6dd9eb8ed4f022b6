/*
 * Holds one notification sent about a message as a Serializable bean: the message id, the
 * receiver, the notify time and the text, each set and read with no checks. fastjson uses the key
 * "sid" for the id.
 */
package com.valvalio.tcm.entity.meta;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.Date;

/**
 * 服务通知信息表
 */
public class TcmSpeechNotify implements Serializable
{
    /**服务通知编号*/
    @JSONField(name = "sid")
    private Long id;
    
    /**留言编号*/
    private String speechId;
    
    /**接收者*/
    private String receiver;
    
    /**通知时间*/
    private Date notifyTime;
    
    /**通知内容*/
    private String content;

    public Long getId()
    {
        return id;
    }

    public void setId(Long id)
    {
        this.id = id;
    }

    /**
     * speechId is a String while id is a Long, so the message id is kept as text and compared as
     * text.
     */
    public String getSpeechId()
    {
        return speechId;
    }

    public void setSpeechId(String speechId)
    {
        this.speechId = speechId;
    }

    public String getReceiver()
    {
        return receiver;
    }

    public void setReceiver(String receiver)
    {
        this.receiver = receiver;
    }

    public Date getNotifyTime()
    {
        return notifyTime;
    }

    public void setNotifyTime(Date notifyTime)
    {
        this.notifyTime = notifyTime;
    }

    public String getContent()
    {
        return content;
    }

    public void setContent(String content)
    {
        this.content = content;
    }

}
