package com.valvalio.tcm.entity.vo;

import com.valvalio.tcm.entity.meta.TcmAuctionLog;
import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.Date;

/**
 * 封装竞拍信息
 */
public class AuctionInfo implements Serializable{

	private Long id;
	
	private Integer type;
	
	/**
	 * fastjson writes and reads this field as a date alone, for example "2015-03-08", so any time
	 * of day is dropped in JSON.
	 */
	@JSONField(format = "yyyy-MM-dd")
	private Date auctionDate;
	
	private String diseaseDescription;
	
	private String doctorId;

	/**
	 * A new instance starts with allocation method "1". It keeps that value unless a setter or the
	 * JSON input replaces it.
	 */
	private String allocMethod = "1";// 分配方式，默认为1

	/**
	 * This is an Integer here, while SpecCalendar holds its dateSegment as a Long. Convert the
	 * value when copying between the two.
	 */
	private Integer dateSegment;// 竟拍中心的时间段Id
	
	/**
	 * The start and end times are plain Strings and are not parsed here, so their format is
	 * whatever the caller puts in.
	 */
	private String startTime;
	
	private String  endTime;

	/**
	 * siteId is an Integer here but a String in SpecCalendar.
	 */
	private Integer siteId;

	private Integer availCount;

	private String availList;

	/**
	 * The opening price. As a boxed Double it can be null when it was never set.
	 */
	private Double startPrice;// 起拍价

	private String specStatement;

	/**
	 * The open and close dates carry no JSONField format, so fastjson uses its default date
	 * handling for them. That differs from auctionDate.
	 */
	private Date auctionOpenDate;

	private Date auctionCloseDate;

	private Date optDate;

	private String status;

	private String desc;

	private String bidWay;

	private String houseCallWay;

	private String userId;
	
	private String userName;

	private Date bidDate;

	/**
	 * The final price. It stays null until the auction is settled or a caller sets it.
	 */
	private Double dealPrice;

	/**
	 * A TcmAuctionLog entity is carried inside this value object, so serializing an AuctionInfo
	 * also serializes that entity.
	 */
	private TcmAuctionLog auctionLog;
	
	/**
	 * Kept as Strings, matching AuctionBiddingLog, so the two types can be copied into each other
	 * without conversion.
	 */
	private String userAge;
	
	private String userSex;
	
	private String comeFrom;
	
	/**
	 * startDate, stopDate and endDate are kept apart from auctionOpenDate and auctionCloseDate.
	 * Nothing in this class links the two groups.
	 */
	private Date startDate;
	
	private Date stopDate;
	
	private Date endDate;
	
	private String siteName;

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
	 * fastjson names the id "auctionId" in JSON, on output and on input alike. A client sending
	 * "id" will not fill it.
	 */
	@JSONField(name="auctionId")
	public Long getId() {
		return id;
	}

	/**
	 * Must keep the same name as the getter, or the round trip breaks.
	 */
	@JSONField(name="auctionId")
	public void setId(Long id) {
		this.id = id;
	}

	/**
	 * @return the type
	 */
	public Integer getType() {
		return type;
	}

	/**
	 * @param type
	 *            the type to set
	 */
	public void setType(Integer type) {
		this.type = type;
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
	 * @return the auctionDate
	 */
	public Date getAuctionDate() {
		return auctionDate;
	}

	/**
	 * @param auctionDate the auctionDate to set
	 */
	public void setAuctionDate(Date auctionDate) {
		this.auctionDate = auctionDate;
	}

	/**
	 * @return the dateSegment
	 */
	public Integer getDateSegment() {
		return dateSegment;
	}

	/**
	 * @param dateSegment the dateSegment to set
	 */
	public void setDateSegment(Integer dateSegment) {
		this.dateSegment = dateSegment;
	}

	/**
	 * @return the startTime
	 */
	public String getStartTime() {
		return startTime;
	}

	/**
	 * @param startTime the startTime to set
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
	 * @param endTime the endTime to set
	 */
	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	/**
	 * @return the siteId
	 */
	public Integer getSiteId() {
		return siteId;
	}

	/**
	 * @param siteId
	 *            the siteId to set
	 */
	public void setSiteId(Integer siteId) {
		this.siteId = siteId;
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
	 * @return the startPrice
	 */
	public Double getStartPrice() {
		return startPrice;
	}

	/**
	 * @param startPrice
	 *            the startPrice to set
	 */
	public void setStartPrice(Double startPrice) {
		this.startPrice = startPrice;
	}

	/**
	 * @return the specStatement
	 */
	public String getSpecStatement() {
		return specStatement;
	}

	/**
	 * @param specStatement
	 *            the specStatement to set
	 */
	public void setSpecStatement(String specStatement) {
		this.specStatement = specStatement;
	}

	/**
	 * @return the auctionOpenDate
	 */
	public Date getAuctionOpenDate() {
		return auctionOpenDate;
	}

	/**
	 * @param auctionOpenDate
	 *            the auctionOpenDate to set
	 */
	public void setAuctionOpenDate(Date auctionOpenDate) {
		this.auctionOpenDate = auctionOpenDate;
	}

	/**
	 * @return the auctionCloseDate
	 */
	public Date getAuctionCloseDate() {
		return auctionCloseDate;
	}

	/**
	 * @param auctionCloseDate
	 *            the auctionCloseDate to set
	 */
	public void setAuctionCloseDate(Date auctionCloseDate) {
		this.auctionCloseDate = auctionCloseDate;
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
	 * @return the status
	 */
	public String getStatus() {
		return status;
	}

	/**
	 * @param status
	 *            the status to set
	 */
	public void setStatus(String status) {
		this.status = status;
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
	 * @return the bidWay
	 */
	public String getBidWay() {
		return bidWay;
	}

	/**
	 * @param bidWay
	 *            the bidWay to set
	 */
	public void setBidWay(String bidWay) {
		this.bidWay = bidWay;
	}

	/**
	 * @return the houseCallWay
	 */
	public String getHouseCallWay() {
		return houseCallWay;
	}

	/**
	 * @param houseCallWay
	 *            the houseCallWay to set
	 */
	public void setHouseCallWay(String houseCallWay) {
		this.houseCallWay = houseCallWay;
	}

	/**
	 * @return the userId
	 */
	public String getUserId() {
		return userId;
	}

	/**
	 * @param userId
	 *            the userId to set
	 */
	public void setUserId(String userId) {
		this.userId = userId;
	}

	/**
	 * @return the bidDate
	 */
	public Date getBidDate() {
		return bidDate;
	}

	/**
	 * @param bidDate
	 *            the bidDate to set
	 */
	public void setBidDate(Date bidDate) {
		this.bidDate = bidDate;
	}

	/**
	 * @return the dealPrice
	 */
	public Double getDealPrice() {
		return dealPrice;
	}

	/**
	 * @param dealPrice
	 *            the dealPrice to set
	 */
	public void setDealPrice(Double dealPrice) {
		this.dealPrice = dealPrice;
	}

	/**
	 * @return the userName
	 */
	public String getUserName() {
		return userName;
	}

	/**
	 * @param userName
	 *            the userName to set
	 */
	public void setUserName(String userName) {
		this.userName = userName;
	}

	/**
	 * @return the diseaseDescription
	 */
	public String getDiseaseDescription() {
		return diseaseDescription;
	}

	/**
	 * @param diseaseDescription
	 *            the diseaseDescription to set
	 */
	public void setDiseaseDescription(String diseaseDescription) {
		this.diseaseDescription = diseaseDescription;
	}

	/**
	 * @return the siteName
	 */
	public String getSiteName() {
		return siteName;
	}

	/**
	 * @param siteName
	 *            the siteName to set
	 */
	public void setSiteName(String siteName) {
		this.siteName = siteName;
	}

	/**
	 * @return the userAge
	 */
	public String getUserAge() {
		return userAge;
	}

	/**
	 * @param userAge the userAge to set
	 */
	public void setUserAge(String userAge) {
		this.userAge = userAge;
	}

	/**
	 * @return the userSex
	 */
	public String getUserSex() {
		return userSex;
	}

	/**
	 * @param userSex the userSex to set
	 */
	public void setUserSex(String userSex) {
		this.userSex = userSex;
	}

	/**
	 * @return the comeFrom
	 */
	public String getComeFrom() {
		return comeFrom;
	}

	/**
	 * @param comeFrom the comeFrom to set
	 */
	public void setComeFrom(String comeFrom) {
		this.comeFrom = comeFrom;
	}

	/**
	 * @return the startDate
	 */
	public Date getStartDate() {
		return startDate;
	}

	/**
	 * @param startDate the startDate to set
	 */
	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	/**
	 * @return the stopDate
	 */
	public Date getStopDate() {
		return stopDate;
	}

	/**
	 * @param stopDate the stopDate to set
	 */
	public void setStopDate(Date stopDate) {
		this.stopDate = stopDate;
	}

	/**
	 * @return the endDate
	 */
	public Date getEndDate() {
		return endDate;
	}

	/**
	 * @param endDate the endDate to set
	 */
	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	/**
	 * @return the auctionLog
	 */
	public TcmAuctionLog getAuctionLog() {
		return auctionLog;
	}

	/**
	 * @param auctionLog the auctionLog to set
	 */
	public void setAuctionLog(TcmAuctionLog auctionLog) {
		this.auctionLog = auctionLog;
	}
	
	
}
