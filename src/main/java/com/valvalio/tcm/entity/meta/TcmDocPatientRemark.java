/*
 * Holds one doctor memo as a bean with a getter and setter per field and no logic. mediaType
 * decides how the other two fields are read: with 4 the content names a voice file and mediaAttr
 * gives its length, with 1 the content is the memo text itself.
 */
package com.valvalio.tcm.entity.meta;

import java.util.Date;

/**
 * A doctor's memo about a patient, from /doctor/patient/getRemarkList.md and
 * /doctor/patientRemark.md.
 */
public class TcmDocPatientRemark {

    private Long id;

    private String userId;

    /**
     * Patient's display name, sent alongside userId.
     */
    private String patientName;

    /** 1 = text, 4 = voice. */
    private Integer mediaType;

    /** The text, or the voice file name. */
    private String content;

    /** Voice length in seconds. */
    private String mediaAttr;

    /**
     * When the memo was made; the Date object is stored and returned without a copy.
     */
    private Date createTime;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getPatientName() {
        return patientName;
    }

    public void setPatientName(String patientName) {
        this.patientName = patientName;
    }

    /**
     * Boxed Integer, null unless set, so compare with equals or unbox only after a null check.
     */
    public Integer getMediaType() {
        return mediaType;
    }

    public void setMediaType(Integer mediaType) {
        this.mediaType = mediaType;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getMediaAttr() {
        return mediaAttr;
    }

    public void setMediaAttr(String mediaAttr) {
        this.mediaAttr = mediaAttr;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }
}
