package com.valvalio.tcm.entity.vo;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.Date;

/**
 * 封装日历
 */
public class SpecCalendar {

	private Long id;

	/**
	 * dateSegment is a Long here but an Integer in AuctionInfo.
	 */
	private Long dateSegment;

	private Integer addressId;

	private Integer availCount;

	private String allocMethod;

	private String availList;

	/**
	 * price and nextPrice are both boxed, so either may be null.
	 */
	private Double price;

	private Double nextPrice;

	private Date optDate;

	private String desc;

	private String doctorId;

	/**
	 * siteId is a String here but an Integer in AuctionInfo. Convert it when copying between the
	 * two.
	 */
	private String siteId;

	private String detailAddress;

	private String countyCode;

	private String countyName;

	private String cityName;

	private String provinceName;

	/**
	 * Written and read as a date alone, "yyyy-MM-dd", so any time of day is dropped in JSON.
	 */
	@JSONField(format = "yyyy-MM-dd")
	private Date specDate;

	private String startTime;

	private String endTime;

	/**
	 * Defaults to true, so a calendar entry counts as work time unless it is set to false.
	 */
	private Boolean isWorkTime = true;

	private Long siteStatus;

	/**
	 * The prepaid amount is boxed and may be null even when prepaidFlag is true. The two are not
	 * tied together here.
	 */
	private Double prepaid;// 预付款

	/**
	 * A primitive boolean, so it defaults to false and can never be null.
	 */
	private boolean identityFlag;// 是否需要身份证

	private boolean prepaidFlag;// 是否需要预付款

	/**
	 * fastjson names the id "calendarId" in JSON. It must match on both the getter and the setter.
	 */
	@JSONField(name = "calendarId")
	public Long getId() {
		return id;
	}

	@JSONField(name = "calendarId")
	public void setId(Long id) {
		this.id = id;
	}

	/**
	 * @return the dateSegment
	 */
	public Long getDateSegment() {
		return dateSegment;
	}

	/**
	 * @param dateSegment
	 *            the dateSegment to set
	 */
	public void setDateSegment(Long dateSegment) {
		this.dateSegment = dateSegment;
	}

	/**
	 * @return the addressId
	 */
	public Integer getAddressId() {
		return addressId;
	}

	/**
	 * @param addressId
	 *            the addressId to set
	 */
	public void setAddressId(Integer addressId) {
		this.addressId = addressId;
	}

	/**
	 * @return the availCount
	 */
	public Integer getAvailCount() {
		return availCount;
	}

	/**
	 * @param availCount
	 *            the availCount to set
	 */
	public void setAvailCount(Integer availCount) {
		this.availCount = availCount;
	}

	/**
	 * @return the allocMethod
	 */
	public String getAllocMethod() {
		return allocMethod;
	}

	/**
	 * @param allocMethod
	 *            the allocMethod to set
	 */
	public void setAllocMethod(String allocMethod) {
		this.allocMethod = allocMethod;
	}

	/**
	 * @return the availList
	 */
	public String getAvailList() {
		return availList;
	}

	/**
	 * @param availList
	 *            the availList to set
	 */
	public void setAvailList(String availList) {
		this.availList = availList;
	}

	/**
	 * @return the price
	 */
	public Double getPrice() {
		return price;
	}

	/**
	 * @param price
	 *            the price to set
	 */
	public void setPrice(Double price) {
		this.price = price;
	}

	/**
	 * @return the nextPrice
	 */
	public Double getNextPrice() {
		return nextPrice;
	}

	/**
	 * @param nextPrice
	 *            the nextPrice to set
	 */
	public void setNextPrice(Double nextPrice) {
		this.nextPrice = nextPrice;
	}

	/**
	 * @return the optDate
	 */
	public Date getOptDate() {
		return optDate;
	}

	/**
	 * @param optDate
	 *            the optDate to set
	 */
	public void setOptDate(Date optDate) {
		this.optDate = optDate;
	}

	/**
	 * @return the desc
	 */
	public String getDesc() {
		return desc;
	}

	/**
	 * @param desc
	 *            the desc to set
	 */
	public void setDesc(String desc) {
		this.desc = desc;
	}

	/**
	 * @return the doctorId
	 */
	public String getDoctorId() {
		return doctorId;
	}

	/**
	 * @param doctorId
	 *            the doctorId to set
	 */
	public void setDoctorId(String doctorId) {
		this.doctorId = doctorId;
	}

	/**
	 * @return the siteId
	 */
	public String getSiteId() {
		return siteId;
	}

	/**
	 * @param siteId
	 *            the siteId to set
	 */
	public void setSiteId(String siteId) {
		this.siteId = siteId;
	}

	/**
	 * @return the detailAddress
	 */
	public String getDetailAddress() {
		return detailAddress;
	}

	/**
	 * @param detailAddress
	 *            the detailAddress to set
	 */
	public void setDetailAddress(String detailAddress) {
		this.detailAddress = detailAddress;
	}

	/**
	 * @return the countyCode
	 */
	public String getCountyCode() {
		return countyCode;
	}

	/**
	 * @param countyCode
	 *            the countyCode to set
	 */
	public void setCountyCode(String countyCode) {
		this.countyCode = countyCode;
	}

	/**
	 * @return the countyName
	 */
	public String getCountyName() {
		return countyName;
	}

	/**
	 * @param countyName
	 *            the countyName to set
	 */
	public void setCountyName(String countyName) {
		this.countyName = countyName;
	}

	/**
	 * @return the cityName
	 */
	public String getCityName() {
		return cityName;
	}

	/**
	 * @param cityName
	 *            the cityName to set
	 */
	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	/**
	 * @return the provinceName
	 */
	public String getProvinceName() {
		return provinceName;
	}

	/**
	 * @param provinceName
	 *            the provinceName to set
	 */
	public void setProvinceName(String provinceName) {
		this.provinceName = provinceName;
	}

	/**
	 * @return the specDate
	 */
	public Date getSpecDate() {
		return specDate;
	}

	/**
	 * @param specDate
	 *            the specDate to set
	 */
	public void setSpecDate(Date specDate) {
		this.specDate = specDate;
	}

	/**
	 * @return the startTime
	 */
	public String getStartTime() {
		return startTime;
	}

	/**
	 * @param startTime
	 *            the startTime to set
	 */
	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	/**
	 * @return the endTime
	 */
	public String getEndTime() {
		return endTime;
	}

	/**
	 * @param endTime
	 *            the endTime to set
	 */
	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	/**
	 * @return the isWorkTime
	 */
	public Boolean getIsWorkTime() {
		return isWorkTime;
	}

	/**
	 * @param isWorkTime
	 *            the isWorkTime to set
	 */
	public void setIsWorkTime(Boolean isWorkTime) {
		this.isWorkTime = isWorkTime;
	}

	/**
	 * @return the siteStatus
	 */
	public Long getSiteStatus() {
		return siteStatus;
	}

	/**
	 * @param siteStatus
	 *            the siteStatus to set
	 */
	public void setSiteStatus(Long siteStatus) {
		this.siteStatus = siteStatus;
	}

	/**
	 * @return the prepaid
	 */
	public Double getPrepaid() {
		return prepaid;
	}

	/**
	 * @param prepaid
	 *            the prepaid to set
	 */
	public void setPrepaid(Double prepaid) {
		this.prepaid = prepaid;
	}

	/**
	 * @return the identityFlag
	 */
	public boolean isIdentityFlag() {
		return identityFlag;
	}

	/**
	 * @param identityFlag
	 *            the identityFlag to set
	 */
	public void setIdentityFlag(boolean identityFlag) {
		this.identityFlag = identityFlag;
	}

	/**
	 * @return the prepaidFlag
	 */
	public boolean isPrepaidFlag() {
		return prepaidFlag;
	}

	/**
	 * @param prepaidFlag
	 *            the prepaidFlag to set
	 */
	public void setPrepaidFlag(boolean prepaidFlag) {
		this.prepaidFlag = prepaidFlag;
	}

}
