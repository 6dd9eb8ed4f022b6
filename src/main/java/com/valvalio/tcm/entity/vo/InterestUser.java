/*
 * Holds one follower of the doctor as plain fields with getters and setters and no logic of its
 * own; each setter stores the value as given, so nulls and empty strings pass through unchanged
 * and callers must handle them when displaying.
 */
package com.valvalio.tcm.entity.vo;

import java.util.Date;

/**
 * A patient who follows the doctor, from /doctor/patient/getMyFans.md.
 */
public class InterestUser {

    private String name;

    /** "1" male, anything else female. */
    private String sex;

    /**
     * Age and birthday are stored independently; nothing here derives one from the other, so the
     * two can disagree if the source sends inconsistent values.
     */
    private Integer age;

    private Date birthday;

    private String homeAddress;

    /**
     * Allergies and past illnesses are free text kept as given, and stay null when unset.
     */
    private String allergies;

    /** Past illnesses. */
    private String anamnesis;

    /** When the patient started following. */
    private Date interestTime;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public Integer getAge() {
        return age;
    }

    public void setAge(Integer age) {
        this.age = age;
    }

    public Date getBirthday() {
        return birthday;
    }

    public void setBirthday(Date birthday) {
        this.birthday = birthday;
    }

    public String getHomeAddress() {
        return homeAddress;
    }

    public void setHomeAddress(String homeAddress) {
        this.homeAddress = homeAddress;
    }

    public String getAllergies() {
        return allergies;
    }

    public void setAllergies(String allergies) {
        this.allergies = allergies;
    }

    public String getAnamnesis() {
        return anamnesis;
    }

    public void setAnamnesis(String anamnesis) {
        this.anamnesis = anamnesis;
    }

    public Date getInterestTime() {
        return interestTime;
    }

    public void setInterestTime(Date interestTime) {
        this.interestTime = interestTime;
    }
}
