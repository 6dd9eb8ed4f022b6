/*
 * Holds one stored consultation message as a bean of private fields, each with a getter and setter
 * and no logic, so sender, receiver, media type and text stay exactly as they were set.
 */
package com.valvalio.tcm.entity.meta;

import java.util.Date;

/**
 * A message of a consultation's history, from /user/consult/getConsultMessage.md; the history
 * screen turns each into a Message.
 */
public class TcmCommConsultLog {

    private Long id;

    /** The consultation id. */
    private Long sessionId;

    /**
     * Sender and receiver ids are text, while the message and session ids are Longs.
     */
    private String senderId;

    private String receiverId;

    /** Same codes as Message.mediaType. */
    private String mediaType;

    /**
     * Message body, stored and returned unchanged.
     */
    private String message;

    /**
     * Send time; the same Date object is stored and handed back, with no copy.
     */
    private Date createTime;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getSessionId() {
        return sessionId;
    }

    public void setSessionId(Long sessionId) {
        this.sessionId = sessionId;
    }

    public String getSenderId() {
        return senderId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public String getReceiverId() {
        return receiverId;
    }

    public void setReceiverId(String receiverId) {
        this.receiverId = receiverId;
    }

    public String getMediaType() {
        return mediaType;
    }

    public void setMediaType(String mediaType) {
        this.mediaType = mediaType;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }
}
