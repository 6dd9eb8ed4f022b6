/*
 * Records one team operation for a member as a Serializable bean: the team id, the member id, an
 * operation code and a date, with no checks in any setter. fastjson maps the id under the key
 * "sid".
 */
package com.valvalio.tcm.entity.meta;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.Date;

/**
 * 社交团队成员表
 */
public class TcmSnsMemberLog implements Serializable
{
	/** 社交成员编号 */
	@JSONField(name = "sid")
	private Long id;

	/** 社交团队编号 */
	private Long snsId;

	/** 成员编号 */
	private String memberId;

	/** 社交团队操作编码 */
	private String optCode;

	/** 加入日期 */
	private Date joinDate;

	/** 预留字段 */
	private String reserve;

	public Long getId()
	{
		return id;
	}

	public void setId(Long id)
	{
		this.id = id;
	}

	public Long getSnsId()
	{
		return snsId;
	}

	public void setSnsId(Long snsId)
	{
		this.snsId = snsId;
	}

	public String getMemberId()
	{
		return memberId;
	}

	public void setMemberId(String memberId)
	{
		this.memberId = memberId;
	}

	/**
	 * optCode is a String, the same type as optCode in TcmStaticOptcode, so the two compare as
	 * text.
	 */
	public String getOptCode()
	{
		return optCode;
	}

	public void setOptCode(String optCode)
	{
		this.optCode = optCode;
	}

	public Date getJoinDate()
	{
		return joinDate;
	}

	public void setJoinDate(Date joinDate)
	{
		this.joinDate = joinDate;
	}

	public String getReserve()
	{
		return reserve;
	}

	public void setReserve(String reserve)
	{
		this.reserve = reserve;
	}

}
