/*
 * Holds the doctor's whole profile as one serializable bean: private fields with a getter and
 * setter each and no logic, so it is filled from login or register replies and sent back unchanged
 * when the profile is saved. Identity and contact fields sit beside audit status, professional
 * details, price and place of work. The hospital appears both as id and name strings and as a
 * nested TcmHospital, and nothing here keeps the two in step.
 */
package com.valvalio.tcm.entity.meta;

import java.io.Serializable;
import java.util.List;

/**
 * The signed-in doctor (UserCache.me), as /auth/login.md and the register calls return it, and the
 * profile that saveExtendsInfo sends. Serializable because TcmConsult carries one.
 */
public class TcmRegDoctor implements Serializable {

    /**
     * Java serialization checks this version id when reading an object back, so it must stay equal
     * for a TcmConsult carrying this doctor to be restored.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Doctor id, kept as text.
     */
    private String doctorId;

    private String name;

    /** "1" male, "0" female. */
    private String sex;

    private String mobile;

    private String email;

    /** Holds the birth year: the profile screens convert it to and from an age. */
    private Integer age;

    /** 2 = individual business (business licence instead of qualification). */
    private Integer type;

    /** Audit status: "1" passed, "2" invalid, "3" under review, "4" rejected (DoctorConstant). */
    private String status;

    /** Display name of the status. */
    private String docStatusName;

    /**
     * Title, degree, speciality, skill, teacher, university and description are free text, stored
     * and returned unchanged.
     */
    private String title;

    private String degree;

    private String speciality;

    private String skill;

    private String teacher;

    private String university;

    private String description;

    private String qualificationCode;

    /** Years of practice. */
    private Integer workingLife;

    /**
     * Consultation price, boxed so it is null until set.
     */
    private Double consultPrice;

    /**
     * Hospital id as text, while TcmHospital.hospitalId is a Long, so comparing the two needs a
     * conversion.
     */
    private String hospitalId;

    private String hospitalName;

    /**
     * Nested hospital, serialized together with the doctor; null unless set.
     */
    private TcmHospital hospital;

    /**
     * Department id and name are set independently; nothing checks that they match.
     */
    private String departmentId;

    private String departmentName;

    /** Ids of the local Disease rows (column value). */
    private List<Long> skilledIllness;

    /** Catalog ids of those diseases (Disease.catlogId). */
    private List<Long> skilledDepartment;

    public String getDoctorId() {
        return doctorId;
    }

    public void setDoctorId(String doctorId) {
        this.doctorId = doctorId;
    }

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

    /**
     * Returns the stored birth year despite the name; an age comes from subtracting it from the
     * current year.
     */
    public Integer getAge() {
        return age;
    }

    public void setAge(Integer age) {
        this.age = age;
    }

    /**
     * Boxed: Integer.valueOf(2).equals(null) is false, so a null type is treated like any type
     * other than 2 by an equals test.
     */
    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    /**
     * Status code as text, so compare it with equals against the quoted codes rather than as a
     * number.
     */
    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getDocStatusName() {
        return docStatusName;
    }

    public void setDocStatusName(String docStatusName) {
        this.docStatusName = docStatusName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDegree() {
        return degree;
    }

    public void setDegree(String degree) {
        this.degree = degree;
    }

    public String getSpeciality() {
        return speciality;
    }

    public void setSpeciality(String speciality) {
        this.speciality = speciality;
    }

    public String getSkill() {
        return skill;
    }

    public void setSkill(String skill) {
        this.skill = skill;
    }

    public String getTeacher() {
        return teacher;
    }

    public void setTeacher(String teacher) {
        this.teacher = teacher;
    }

    public String getUniversity() {
        return university;
    }

    public void setUniversity(String university) {
        this.university = university;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getQualificationCode() {
        return qualificationCode;
    }

    public void setQualificationCode(String qualificationCode) {
        this.qualificationCode = qualificationCode;
    }

    public Integer getWorkingLife() {
        return workingLife;
    }

    public void setWorkingLife(Integer workingLife) {
        this.workingLife = workingLife;
    }

    public Double getConsultPrice() {
        return consultPrice;
    }

    public void setConsultPrice(Double consultPrice) {
        this.consultPrice = consultPrice;
    }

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

    public TcmHospital getHospital() {
        return hospital;
    }

    public void setHospital(TcmHospital hospital) {
        this.hospital = hospital;
    }

    public String getDepartmentId() {
        return departmentId;
    }

    public void setDepartmentId(String departmentId) {
        this.departmentId = departmentId;
    }

    public String getDepartmentName() {
        return departmentName;
    }

    public void setDepartmentName(String departmentName) {
        this.departmentName = departmentName;
    }

    /**
     * Both list getters return the stored list itself, so adding to it changes this profile
     * directly.
     */
    public List<Long> getSkilledIllness() {
        return skilledIllness;
    }

    public void setSkilledIllness(List<Long> skilledIllness) {
        this.skilledIllness = skilledIllness;
    }

    public List<Long> getSkilledDepartment() {
        return skilledDepartment;
    }

    public void setSkilledDepartment(List<Long> skilledDepartment) {
        this.skilledDepartment = skilledDepartment;
    }
}
