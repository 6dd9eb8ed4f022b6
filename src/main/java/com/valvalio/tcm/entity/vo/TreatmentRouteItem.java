/*
 * Holds one visit on a patient's treatment timeline as three plain fields with getters and
 * setters, all null until set.
 */
package com.valvalio.tcm.entity.vo;

import java.util.Date;

/**
 * A visit on a patient's treatment timeline, from /doctor/patient/getTreatmentRoute.md.
 */
public class TreatmentRouteItem {

    /**
     * Boxed Long, so a missing id stays null rather than defaulting to zero.
     */
    private Long treatmentId;

    private String hospitalName;

    private Date treatmentDate;

    public Long getTreatmentId() {
        return treatmentId;
    }

    public void setTreatmentId(Long treatmentId) {
        this.treatmentId = treatmentId;
    }

    public String getHospitalName() {
        return hospitalName;
    }

    public void setHospitalName(String hospitalName) {
        this.hospitalName = hospitalName;
    }

    public Date getTreatmentDate() {
        return treatmentDate;
    }

    public void setTreatmentDate(Date treatmentDate) {
        this.treatmentDate = treatmentDate;
    }
}
