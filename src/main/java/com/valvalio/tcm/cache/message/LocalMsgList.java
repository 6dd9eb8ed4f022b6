package com.valvalio.tcm.cache.message;

import com.valvalio.tcm.entity.meta.TcmConsult;
import com.valvalio.tcm.entity.vo.Message;

import java.io.Serializable;
import java.util.Date;

import net.tsz.afinal.annotation.sqlite.Id;

/**
 * Same fields as LocalSession plus a transient-looking message and consult for display; it
 * declares no serialVersionUID, so its serialized form depends on the class's shape.
 */
public class LocalMsgList implements Serializable {
	/**
	 * afinal assigns this key on insert; 0 means the row has not been saved.
	 */
	@Id(autoIncrement = true)
	private long sessionId; // 会话ID
	private String oppositeName;// 对象姓名
	private String oppositeId;// 对象ID
	private int oppositeAge;// 对象年龄
	private int oppositeGender;//// 对象性别
	private String selfName;// 自己的姓名
	private String selfId;// 自己的ID
	private int status;// 状态
	private Date createTime;// 创建时间
	private Date lastModifyTime;// 最近修改时间
	private String lastReferSessionId;// 关联信息
	/**
	 * -1 marks that no received message has been recorded yet.
	 */
	private long lastReceiveMsgId = -1; // 最近收到信息的ID;
	/**
	 * -1 marks that no sent message has been recorded yet.
	 */
	private long lastSendMsgId = -1; // 最近发送信息的ID;
	/**
	 * -1 marks that the session has no message recorded yet.
	 */
	private long lastMsgId = -1; // 最近一条信息的ID;
	/**
	 * Carries the newest message for list display alongside the session fields.
	 */
	private Message localMessage;//当前消息
	private TcmConsult tcmConsult;

	/**
	 * Gets the local message.
	 * 
	 * @return the local message
	 */
	public Message getLocalMessage() {
		return localMessage;
	}

	/**
	 * Sets the local message.
	 * 
	 * @param localMessage
	 *            the new local message
	 */
	public void setLocalMessage(Message localMessage) {
		this.localMessage = localMessage;
	}

	/**
	 * Gets the tcm consult.
	 * 
	 * @return the tcm consult
	 */
	public TcmConsult getTcmConsult() {
		return tcmConsult;
	}

	/**
	 * Sets the tcm consult.
	 * 
	 * @param tcmConsult
	 *            the new tcm consult
	 */
	public void setTcmConsult(TcmConsult tcmConsult) {
		this.tcmConsult = tcmConsult;
	}

	/**
	 * Gets the session id.
	 * 
	 * @return the session id
	 */
	public long getSessionId() {
		return sessionId;
	}

	/**
	 * Sets the session id.
	 * 
	 * @param sessionId
	 *            the new session id
	 */
	public void setSessionId(long sessionId) {
		this.sessionId = sessionId;
	}

	/**
	 * Gets the opposite name.
	 * 
	 * @return the opposite name
	 */
	public String getOppositeName() {
		return oppositeName;
	}

	/**
	 * Sets the opposite name.
	 * 
	 * @param oppositeName
	 *            the new opposite name
	 */
	public void setOppositeName(String oppositeName) {
		this.oppositeName = oppositeName;
	}

	/**
	 * Gets the opposite id.
	 * 
	 * @return the opposite id
	 */
	public String getOppositeId() {
		return oppositeId;
	}

	/**
	 * Sets the opposite id.
	 * 
	 * @param oppositeId
	 *            the new opposite id
	 */
	public void setOppositeId(String oppositeId) {
		this.oppositeId = oppositeId;
	}

	/**
	 * Gets the opposite age.
	 * 
	 * @return the opposite age
	 */
	public int getOppositeAge() {
		return oppositeAge;
	}

	/**
	 * Sets the opposite age.
	 * 
	 * @param oppositeAge
	 *            the new opposite age
	 */
	public void setOppositeAge(int oppositeAge) {
		this.oppositeAge = oppositeAge;
	}

	/**
	 * Gets the opposite gender.
	 * 
	 * @return the opposite gender
	 */
	public int getOppositeGender() {
		return oppositeGender;
	}

	/**
	 * Sets the opposite gender.
	 * 
	 * @param oppositeGender
	 *            the new opposite gender
	 */
	public void setOppositeGender(int oppositeGender) {
		this.oppositeGender = oppositeGender;
	}

	/**
	 * Gets the self name.
	 * 
	 * @return the self name
	 */
	public String getSelfName() {
		return selfName;
	}

	/**
	 * Sets the self name.
	 * 
	 * @param selfName
	 *            the new self name
	 */
	public void setSelfName(String selfName) {
		this.selfName = selfName;
	}

	/**
	 * Gets the self id.
	 * 
	 * @return the self id
	 */
	public String getSelfId() {
		return selfId;
	}

	/**
	 * Sets the self id.
	 * 
	 * @param selfId
	 *            the new self id
	 */
	public void setSelfId(String selfId) {
		this.selfId = selfId;
	}

	/**
	 * Gets the status.
	 * 
	 * @return the status
	 */
	public int getStatus() {
		return status;
	}

	/**
	 * Sets the status.
	 * 
	 * @param status
	 *            the new status
	 */
	public void setStatus(int status) {
		this.status = status;
	}

	/**
	 * Gets the creates the time.
	 * 
	 * @return the creates the time
	 */
	public Date getCreateTime() {
		return createTime;
	}

	/**
	 * Sets the creates the time.
	 * 
	 * @param createTime
	 *            the new creates the time
	 */
	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	/**
	 * Gets the last modify time.
	 * 
	 * @return the last modify time
	 */
	public Date getLastModifyTime() {
		return lastModifyTime;
	}

	/**
	 * Sets the last modify time.
	 * 
	 * @param lastModifyTime
	 *            the new last modify time
	 */
	public void setLastModifyTime(Date lastModifyTime) {
		this.lastModifyTime = lastModifyTime;
	}

	/**
	 * Gets the last refer session id.
	 * 
	 * @return the last refer session id
	 */
	public String getLastReferSessionId() {
		return lastReferSessionId;
	}

	/**
	 * Sets the last refer session id.
	 * 
	 * @param lastReferSessionId
	 *            the new last refer session id
	 */
	public void setLastReferSessionId(String lastReferSessionId) {
		this.lastReferSessionId = lastReferSessionId;
	}

	/**
	 * Gets the last receive msg id.
	 * 
	 * @return the last receive msg id
	 */
	public long getLastReceiveMsgId() {
		return lastReceiveMsgId;
	}

	/**
	 * Sets the last receive msg id.
	 * 
	 * @param lastReceiveMsgId
	 *            the new last receive msg id
	 */
	public void setLastReceiveMsgId(long lastReceiveMsgId) {
		this.lastReceiveMsgId = lastReceiveMsgId;
	}

	/**
	 * Gets the last send msg id.
	 * 
	 * @return the last send msg id
	 */
	public long getLastSendMsgId() {
		return lastSendMsgId;
	}

	/**
	 * Sets the last send msg id.
	 * 
	 * @param lastSendMsgId
	 *            the new last send msg id
	 */
	public void setLastSendMsgId(long lastSendMsgId) {
		this.lastSendMsgId = lastSendMsgId;
	}

	/**
	 * Gets the last msg id.
	 * 
	 * @return the last msg id
	 */
	public long getLastMsgId() {
		return lastMsgId;
	}

	/**
	 * Sets the last msg id.
	 * 
	 * @param lastMsgId
	 *            the new last msg id
	 */
	public void setLastMsgId(long lastMsgId) {
		this.lastMsgId = lastMsgId;
	}
}
