package com.valvalio.tcm.entity.meta;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.Date;

/**
 * A patient in the doctor's lists (favourites, clinic groups, search results,
 * getPatientByConsultId.md). Serializable: it is passed to PatientDetail as the extra "patient".
 */
public class TcmDocPatientInterest implements Serializable {

    /**
     * Declared rather than computed, so adding fields keeps the stream id. Every field type here
     * is a boxed number, String, Date or boolean, all serializable.
     */
    private static final long serialVersionUID = 1L;

    /** The list row's id: sent as interestId (move, permission) and treatmentId (star). */
    private Long id;

    /** Id of the favourite record, used to remove the star. */
    private Long interestId;

    /** Id the search screen stars the patient with (falls back to id). */
    private Long comeId;

    /** Favourite group the patient is in. */
    private Long groupId;

    private String userId;

    private String patientName;

    /** "0" female, anything else male. */
    private String patientGender;

    /** Shown as the age after the gender sign. */
    private String patientBirthday;

    private String diseaseDescription;

    private String remark;

    /** The clinic group's id as text. */
    private String hospitalId;

    private String hospitalName;

    private Date createTime;

    /** 1 = may consult, 0 = refused. */
    private Integer consultPms;

    /**
     * Whether the doctor has starred the patient. The field is named isInterest with accessor
     * isInterest(), so the annotation pins the JSON key to "interest" (as in TcmConsult).
     */
    @JSONField(name = "interest")
    private boolean isInterest;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getInterestId() {
        return interestId;
    }

    public void setInterestId(Long interestId) {
        this.interestId = interestId;
    }

    /**
     * Null when the row carries no comeId; the id fallback covers that case.
     */
    public Long getComeId() {
        return comeId;
    }

    public void setComeId(Long comeId) {
        this.comeId = comeId;
    }

    public Long getGroupId() {
        return groupId;
    }

    public void setGroupId(Long groupId) {
        this.groupId = groupId;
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
     * Only "0" means female, so null or any other code shows as male. Use
     * "0".equals(patientGender) so a null gender does not throw.
     */
    public String getPatientGender() {
        return patientGender;
    }

    public void setPatientGender(String patientGender) {
        this.patientGender = patientGender;
    }

    public String getPatientBirthday() {
        return patientBirthday;
    }

    public void setPatientBirthday(String patientBirthday) {
        this.patientBirthday = patientBirthday;
    }

    public String getDiseaseDescription() {
        return diseaseDescription;
    }

    public void setDiseaseDescription(String diseaseDescription) {
        this.diseaseDescription = diseaseDescription;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    /**
     * Text, unlike the Long ids of this class; parse it before comparing with groupId or id.
     */
    public String getHospitalId() {
        return hospitalId;
    }

    public void setHospitalId(String hospitalId) {
        this.hospitalId = hospitalId;
    }

    public String getHospitalName() {
        return hospitalName;
    }

    public void setHospitalName(String hospitalName) {
        this.hospitalName = hospitalName;
    }

    /**
     * Returns the stored Date itself, not a copy.
     */
    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    /**
     * Boxed; a missing value is null and is neither 1 nor 0.
     */
    public Integer getConsultPms() {
        return consultPms;
    }

    public void setConsultPms(Integer consultPms) {
        this.consultPms = consultPms;
    }

    /**
     * Primitive, so a reply without the key reads as not starred.
     */
    public boolean isInterest() {
        return isInterest;
    }

    /**
     * Named setInterest, not setIsInterest, so the setter names the same property "interest" as
     * the annotation; keep the two names in step.
     */
    public void setInterest(boolean isInterest) {
        this.isInterest = isInterest;
    }
}
