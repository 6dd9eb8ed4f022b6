/*
 * Carries one patient's profile as a bean of private fields with a getter and setter each and no
 * logic. Age and birthday are both held and nothing derives one from the other; each is whatever
 * was set.
 */
package com.valvalio.tcm.entity.meta;

import java.util.Date;

/**
 * A patient's profile: "userInfo" in the /doctor/treatment/getPatientInfo.md reply
 * (ClinicInfoModel.PatientInfo).
 */
public class TcmRegUser {

    /**
     * Patient id, kept as text.
     */
    private String userId;

    private String name;

    /** "1" male, anything else female. */
    private String sex;

    /**
     * Boxed Integer, null unless set, and independent of birthday.
     */
    private Integer age;

    /**
     * Birth date; the same Date object is stored and returned.
     */
    private Date birthday;

    private String birthplace;

    /**
     * Height and weight are boxed Doubles with no unit fixed here, and both stay null unless set.
     */
    private Double height;

    private Double weight;

    private String mobile;

    private String email;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Under the rule above, null or any value other than "1" reads as female, so test with
     * "1".equals(getSex()).
     */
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

    public String getBirthplace() {
        return birthplace;
    }

    public void setBirthplace(String birthplace) {
        this.birthplace = birthplace;
    }

    public Double getHeight() {
        return height;
    }

    public void setHeight(Double height) {
        this.height = height;
    }

    public Double getWeight() {
        return weight;
    }

    public void setWeight(Double weight) {
        this.weight = weight;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
