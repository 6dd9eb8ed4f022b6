/*
 * A plain data holder that carries four string values and two arrays of Long identifiers, each
 * reachable through a matching getter and setter pair with no validation or conversion.
 */
package com.valvalio.tcm.entity.vo;

public class UserAttachment {
    private String logo;

    private String qualification;

    private String registration;

    private String otherCert;

    /**
     * Setting these arrays stores the reference it is given, and the getter returns that same
     * reference, so a caller that edits the array afterwards changes this object's contents too.
     */
    private Long[] skilledDepartment;

    private Long[] skilledIllness;

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getQualification() {
        return qualification;
    }

    public void setQualification(String qualification) {
        this.qualification = qualification;
    }

    public String getRegistration() {
        return registration;
    }

    public void setRegistration(String registration) {
        this.registration = registration;
    }

    public String getOtherCert() {
        return otherCert;
    }

    public void setOtherCert(String otherCert) {
        this.otherCert = otherCert;
    }

    public Long[] getSkilledDepartment() {
        return skilledDepartment;
    }

    /**
     * A null argument is accepted and stored as is.
     */
    public void setSkilledDepartment(Long[] skilledDepartment) {
        this.skilledDepartment = skilledDepartment;
    }

    public Long[] getSkilledIllness() {
        return skilledIllness;
    }

    public void setSkilledIllness(Long[] skilledIllness) {
        this.skilledIllness = skilledIllness;
    }
}
