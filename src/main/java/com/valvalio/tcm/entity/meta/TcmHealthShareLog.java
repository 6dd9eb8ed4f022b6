/*
 * Records one share event as a plain Serializable bean: the health type and message number of the
 * shared item, who shared it, over which channel, with what text and when. The class only stores
 * and returns these values; it checks nothing and links to no other record.
 */
package com.valvalio.tcm.entity.meta;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.Date;

/**
 * 健康分享日志
 *
 */
public class TcmHealthShareLog implements Serializable {
	/**
	 * fastjson maps this field to the JSON key "sid" in both directions.
	 */
	@JSONField(name="sid")
    private Long id;             //主键
    private String healthType;   //健康类型
    private Long messageId;      //信息编号  
    private String shareUserId;  //分享人
    private String shareChannel; //分享渠道
    private String shareRemarks; //分享文案
    private String shareAddtion; //添加备注
    /**
     * The Date is kept by reference, so changing the object passed to setShareTime or returned by
     * getShareTime changes this log entry too.
     */
    private Date shareTime;      //分享时间
	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public String getHealthType() {
		return healthType;
	}
	public void setHealthType(String healthType) {
		this.healthType = healthType;
	}
	public Long getMessageId() {
		return messageId;
	}
	public void setMessageId(Long messageId) {
		this.messageId = messageId;
	}
	public String getShareUserId() {
		return shareUserId;
	}
	public void setShareUserId(String shareUserId) {
		this.shareUserId = shareUserId;
	}
	public String getShareChannel() {
		return shareChannel;
	}
	public void setShareChannel(String shareChannel) {
		this.shareChannel = shareChannel;
	}
	public String getShareRemarks() {
		return shareRemarks;
	}
	public void setShareRemarks(String shareRemarks) {
		this.shareRemarks = shareRemarks;
	}
	public String getShareAddtion() {
		return shareAddtion;
	}
	public void setShareAddtion(String shareAddtion) {
		this.shareAddtion = shareAddtion;
	}
	public Date getShareTime() {
		return shareTime;
	}
	public void setShareTime(Date shareTime) {
		this.shareTime = shareTime;
	}
    
}
