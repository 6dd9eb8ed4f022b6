/*
 * Carries one slot of a doctor's calendar: its date, segment and time range, its address, how many
 * places remain, and its prices, read and written as JSON by fastjson. The fields are plain bean
 * properties with no logic of their own. Only id is renamed, and only specDate is formatted.
 * isWorkTime and identityFlag start with defaults, while every other field starts null.
 */
package com.valvalio.tcm.entity.meta;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.Date;

public class TcmCalendarSpec implements Serializable {
	/**
	 * fastjson reads and writes id under the JSON key sid, so clients must send sid, not id.
	 */
	@JSONField(name="sid")
	private Long id;

	private String doctorId;

	private Integer dateSegment;

	private Integer addressId;

	private Integer availCount;

	private String allocMethod;

	/**
	 * Holds the remaining count as text even though availCount is an Integer, so callers must
	 * parse it themselves.
	 */
	private String availList;//剩余几名

	private Double price;

	private Double prepaid;

	private Date optDate;

	private String status;

	private String desc;

	private Date specDate;

	/**
	 * startTime and endTime are Strings, so any ordering between them is textual and relies on a
	 * fixed-width time format.
	 */
	private String startTime;

	private String endTime;

	/**
	 * Defaults to true, so a spec built without setting this field reads as a working slot.
	 */
	private Boolean isWorkTime = true;

	private Boolean identityFlag = false; // 是否不是同一时段已预约相同身份

	/**
	 * The original price, per its comment, kept separately from price.
	 */
	private Double nextPrice; // 原价

	private Boolean prepaidFlag; // 储值标识

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getDoctorId() {
		return doctorId;
	}

	public void setDoctorId(String doctorId) {
		this.doctorId = doctorId;
	}

	public Integer getDateSegment() {
		return dateSegment;
	}

	public void setDateSegment(Integer dateSegment) {
		this.dateSegment = dateSegment;
	}

	public Integer getAddressId() {
		return addressId;
	}

	public void setAddressId(Integer addressId) {
		this.addressId = addressId;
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

	public Double getPrepaid() {
		return prepaid;
	}

	public void setPrepaid(Double prepaid) {
		this.prepaid = prepaid;
	}

	public Date getOptDate() {
		return optDate;
	}

	public void setOptDate(Date optDate) {
		this.optDate = optDate;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	/**
	 * The yyyy-MM-dd format on both accessors means the JSON carries only the date. Any time of
	 * day in specDate is lost when it is written and reads back as midnight.
	 */
	@JSONField(format="yyyy-MM-dd")
	public Date getSpecDate() {
		return specDate;
	}
	@JSONField(format="yyyy-MM-dd")
	public void setSpecDate(Date specDate) {
		this.specDate = specDate;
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

	public Boolean getIsWorkTime() {
		return isWorkTime;
	}

	public void setIsWorkTime(Boolean isWorkTime) {
		this.isWorkTime = isWorkTime;
	}

	public Boolean getIdentityFlag() {
		return identityFlag;
	}

	public void setIdentityFlag(Boolean identityFlag) {
		this.identityFlag = identityFlag;
	}

	public Double getNextPrice() {
		return nextPrice;
	}

	public void setNextPrice(Double nextPrice) {
		this.nextPrice = nextPrice;
	}

	public Boolean getPrepaidFlag() {
		return prepaidFlag;
	}

	public void setPrepaidFlag(Boolean prepaidFlag) {
		this.prepaidFlag = prepaidFlag;
	}
}
