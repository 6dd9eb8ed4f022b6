package com.valvalio.tcm.entity.meta;

/**
 * A doctor's patient group, from /doctor/patient/getPatientGroups.md (favourites) and
 * getTreatmentGroups.md (clinic); also the form that createGroup.md / editGroup.md take.
 */
public class TcmDocPatientGroup {

    /** 0 = the default group; null for a group not created yet. */
    private Long id;

    private String groupName;

    /** 1 = patients of the group may consult, 0 = refused. */
    private Integer consultPms;

    private Integer patientCount;

    /** A patient of the group has sent an unread message. */
    private boolean hasUnreadMsg;

    /**
     * 0 and null mean different things here. Test for null before unboxing, and compare with
     * equals rather than ==.
     */
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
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

    public Integer getPatientCount() {
        return patientCount;
    }

    public void setPatientCount(Integer patientCount) {
        this.patientCount = patientCount;
    }

    /**
     * Primitive, so a reply that omits the key leaves it false. The accessor name gives the bean
     * property "hasUnreadMsg".
     */
    public boolean isHasUnreadMsg() {
        return hasUnreadMsg;
    }

    public void setHasUnreadMsg(boolean hasUnreadMsg) {
        this.hasUnreadMsg = hasUnreadMsg;
    }
}
