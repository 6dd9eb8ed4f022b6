/*
 * Carries one calendar slot's data, including timing, capacity, prices, the site and its address,
 * plus three boolean switches. Every getter returns its field unchanged and every setter stores
 * its argument with no checks, so any value may be null except the primitive booleans. The
 * fastjson annotations on the id accessors decide the JSON key for that field, while the two
 * setters for the hospital edit flag both reach one field.
 */
package com.valvalio.tcm.entity.vo;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.Date;

public class WeekCalendar {
    private Long id;
    private Long dateSegment;
    private String startTime;
    private String endTime;
    private Integer availCount;
    private String allocMethod;
    private String availList;
    private Double price;
    private Double prepaid;
    private Double nextPrice;
    private Date optDate;
    private String desc;
    private String doctorId;
    private String siteId;
    private String detailAddress;
    private String provinceName;
    private String cityName;
    private String countyName;
    private String countyCode;
    private Long siteStatus;
    /**
     * Written by both setIsEditToHospital and setEditToHospital, and read only through
     * getIsEditToHospital, so whichever setter runs last decides the value.
     */
    private boolean isEditToHospital;
    /**
     * Being primitive booleans, this flag and the one below start as false whenever no setter is
     * called, unlike the wrapper-typed fields, which start as null.
     */
    private boolean identityFlag;
    private boolean prepaidFlag;


    /**
     * Under fastjson this field is written to JSON under the key calendarId instead of id.
     */
    @JSONField(name="calendarId")
    public Long getId() {
        return id;
    }

    /**
     * Reading JSON likewise fills the id field from the calendarId key, which keeps serialization
     * and parsing symmetric.
     */
    @JSONField(name="calendarId")
    public void setId(Long id) {
        this.id = id;
    }

    public Long getDateSegment() {
        return dateSegment;
    }

    public void setDateSegment(Long dateSegment) {
        this.dateSegment = dateSegment;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public Integer getAvailCount() {
        return availCount;
    }

    public void setAvailCount(Integer availCount) {
        this.availCount = availCount;
    }

    public String getAllocMethod() {
        return allocMethod;
    }

    public void setAllocMethod(String allocMethod) {
        this.allocMethod = allocMethod;
    }

    public String getAvailList() {
        return availList;
    }

    public void setAvailList(String availList) {
        this.availList = availList;
    }

    public Double getPrice() {
        return price;
    }

    public void setPrice(Double price) {
        this.price = price;
    }

    public Double getNextPrice() {
        return nextPrice;
    }

    public void setNextPrice(Double nextPrice) {
        this.nextPrice = nextPrice;
    }

    public Date getOptDate() {
        return optDate;
    }

    /**
     * The Date is stored by reference, so changing the passed Date later also changes the value
     * this object holds.
     */
    public void setOptDate(Date optDate) {
        this.optDate = optDate;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getDoctorId() {
        return doctorId;
    }

    public void setDoctorId(String doctorId) {
        this.doctorId = doctorId;
    }

    public String getSiteId() {
        return siteId;
    }

    public void setSiteId(String siteId) {
        this.siteId = siteId;
    }

    public String getDetailAddress() {
        return detailAddress;
    }

    public void setDetailAddress(String detailAddress) {
        this.detailAddress = detailAddress;
    }

    public String getCountyCode() {
        return countyCode;
    }

    public void setCountyCode(String countyCode) {
        this.countyCode = countyCode;
    }

    public String getCountyName() {
        return countyName;
    }

    public void setCountyName(String countyName) {
        this.countyName = countyName;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public void setProvinceName(String provinceName) {
        this.provinceName = provinceName;
    }

    public Long getSiteStatus() {
        return siteStatus;
    }

    public void setSiteStatus(Long siteStatus) {
        this.siteStatus = siteStatus;
    }

    /**
     * Under the bean naming rule, the getIs prefix makes the property name isEditToHospital, which
     * matches setIsEditToHospital below rather than setEditToHospital.
     */
    public boolean getIsEditToHospital() {
        return isEditToHospital;
    }

    /**
     * This setter and setEditToHospital further down both assign the same field, so input under
     * either property name, isEditToHospital or editToHospital, ends in one flag.
     */
    public void setIsEditToHospital(boolean editToHospital) {
        isEditToHospital = editToHospital;
    }

    public Double getPrepaid() {
        return prepaid;
    }

    public void setPrepaid(Double prepaid) {
        this.prepaid = prepaid;
    }

    public boolean isIdentityFlag() {
        return identityFlag;
    }

    public void setIdentityFlag(boolean identityFlag) {
        this.identityFlag = identityFlag;
    }

    /**
     * This is the second writer of isEditToHospital, and its assignment is identical to
     * setIsEditToHospital.
     */
    public void setEditToHospital(boolean editToHospital) {
        isEditToHospital = editToHospital;
    }

    public boolean isPrepaidFlag() {
        return prepaidFlag;
    }

    public void setPrepaidFlag(boolean prepaidFlag) {
        this.prepaidFlag = prepaidFlag;
    }
}
