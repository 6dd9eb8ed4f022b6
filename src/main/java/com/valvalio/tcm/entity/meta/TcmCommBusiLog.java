/*
 * One business message linked to both a treatment and a booking, with a mediaType string alongside
 * the message text, serialized by fastjson with id written as sid. Unlike TcmCommAppraisalLog it
 * has no parent-message link. It adds bookNo, mediaType and attribute.
 */
package com.valvalio.tcm.entity.meta;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.Date;

public class TcmCommBusiLog implements Serializable {
	@JSONField(name = "sid")
    private Long id;

    /**
     * treatmentNo and bookNo are both nullable Longs; nothing here requires either one, so a
     * message may carry one key, both or neither.
     */
    private Long treatmentNo;

    private Long bookNo;

    private String senderId;

    private String doctorId;

    private String mediaType;

    private String message;

    private Date createTime;

    /**
     * readFlag is a boxed Byte, so an unset flag is null, and unboxing it without a check throws
     * NullPointerException.
     */
    private Byte readFlag;

    private String attribute;
    
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getTreatmentNo() {
        return treatmentNo;
    }

    public void setTreatmentNo(Long treatmentNo) {
        this.treatmentNo = treatmentNo;
    }

    public Long getBookNo() {
        return bookNo;
    }

    public void setBookNo(Long bookNo) {
        this.bookNo = bookNo;
    }

    public String getSenderId() {
        return senderId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public String getDoctorId() {
        return doctorId;
    }

    public void setDoctorId(String doctorId) {
        this.doctorId = doctorId;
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

    public Byte getReadFlag() {
        return readFlag;
    }

    public void setReadFlag(Byte readFlag) {
        this.readFlag = readFlag;
    }

    public String getAttribute() {
        return attribute;
    }

    public void setAttribute(String attribute) {
        this.attribute = attribute;
    }
}
