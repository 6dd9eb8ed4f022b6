package com.valvalio.tcm.entity.vo;

import java.util.Date;

/**
 * 封装竞拍历史体 UserId UserName UserAge QuotedPrice QuotedPriceTime
 */
public class AuctionBiddingLog {
	/**
	 * The object is filled through its setters only. Every field, the price included, stays null
	 * until it is set.
	 */
	private Long auctionId;
	
	private String auctionType;
	
	private String userId;

	private String userName;

	/**
	 * The age is kept as a String, so callers must not assume it is a number.
	 */
	private String userAge;

	/**
	 * The price is a boxed Double, so reading it as a primitive throws when it was never set.
	 */
	private Double quotedPrice;

	/**
	 * The time of this bid, kept as a full Date with its time part.
	 */
	private Date quotedPriceTime;
	
	/**
	 * Copied with each bid so a bid history can be shown without loading the auction.
	 */
	private String diseaseDescription;
	
	/**
	 * Kept as a String, like userAge.
	 */
	private String userSex;

	/**
	 * @return the auctionId
	 */
	public Long getAuctionId() {
		return auctionId;
	}

	/**
	 * @param auctionId
	 *            the auctionId to set
	 */
	public void setAuctionId(Long auctionId) {
		this.auctionId = auctionId;
	}

	/**
	 * @return the auctionType
	 */
	public String getAuctionType() {
		return auctionType;
	}

	/**
	 * @param auctionType
	 *            the auctionType to set
	 */
	public void setAuctionType(String auctionType) {
		this.auctionType = auctionType;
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
	 * @return the userAge
	 */
	public String getUserAge() {
		return userAge;
	}

	/**
	 * @param userAge
	 *            the userAge to set
	 */
	public void setUserAge(String userAge) {
		this.userAge = userAge;
	}

	/**
	 * @return the quotedPrice
	 */
	public Double getQuotedPrice() {
		return quotedPrice;
	}

	/**
	 * @param quotedPrice
	 *            the quotedPrice to set
	 */
	public void setQuotedPrice(Double quotedPrice) {
		this.quotedPrice = quotedPrice;
	}

	/**
	 * @return the quotedPriceTime
	 */
	public Date getQuotedPriceTime() {
		return quotedPriceTime;
	}

	/**
	 * @param quotedPriceTime
	 *            the quotedPriceTime to set
	 */
	public void setQuotedPriceTime(Date quotedPriceTime) {
		this.quotedPriceTime = quotedPriceTime;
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
	 * @return the userSex
	 */
	public String getUserSex() {
		return userSex;
	}

	/**
	 * @param userSex
	 *            the userSex to set
	 */
	public void setUserSex(String userSex) {
		this.userSex = userSex;
	}

}
