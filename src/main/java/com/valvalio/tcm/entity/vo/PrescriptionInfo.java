/*
 * Carries one prescription offered in the prescription step as a plain bean: an id, a name, a
 * creation time and its herb list, each stored and returned as given.
 */
package com.valvalio.tcm.entity.vo;

import java.util.Date;
import java.util.List;

/**
 * A prescription offered in the prescription step: from /doctor/treatment/getPrescriptionList.md,
 * the recommendation (IntelligentPrescription.prescriptions) or a local classic prescription.
 */
public class PrescriptionInfo {

    private String prescriptionId;

    private String prescriptionName;

    private Date createTime;

    /** The prescription's herbs. */
    private List<HerbInfo> herbInfos;

    public String getPrescriptionId() {
        return prescriptionId;
    }

    public void setPrescriptionId(String prescriptionId) {
        this.prescriptionId = prescriptionId;
    }

    public String getPrescriptionName() {
        return prescriptionName;
    }

    public void setPrescriptionName(String prescriptionName) {
        this.prescriptionName = prescriptionName;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    /**
     * Returns the stored list itself, not a copy, so changes a caller makes to it show in this
     * object; it is null until setHerbInfos is called.
     */
    public List<HerbInfo> getHerbInfos() {
        return herbInfos;
    }

    public void setHerbInfos(List<HerbInfo> herbInfos) {
        this.herbInfos = herbInfos;
    }
}
