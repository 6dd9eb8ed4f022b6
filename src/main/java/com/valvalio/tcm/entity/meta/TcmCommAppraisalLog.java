/*
 * One message in an appraisal conversation, tied to a treatment and exchanged between a sender and
 * a doctor, serialized by fastjson with id written as sid. parentMessageId links a message to
 * another log entry by that entry's id.
 */
package com.valvalio.tcm.entity.meta;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.Date;

public class TcmCommAppraisalLog implements Serializable {
	@JSONField(name = "sid")
    private Long id;

    /**
     * treatmentNo is the Long key that ties these messages to one treatment.
     */
    private Long treatmentNo;

    private String senderId;

    private String doctorId;

    private String message;

    private Date createTime;

    /**
     * readFlag is a boxed Byte, so an unset flag is null rather than 0 and must be null-checked
     * before unboxing.
     */
    private Byte readFlag;
    
    private Long parentMessageId;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getTreatmentNo() {
        return treatmentNo;
    }

    public void setTreatmentNo(Long treatmentNo) {
        this.treatmentNo = treatmentNo;
    }

    public String getSenderId() {
        return senderId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public String getDoctorId() {
        return doctorId;
    }

    public void setDoctorId(String doctorId) {
        this.doctorId = doctorId;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public Byte getReadFlag() {
        return readFlag;
    }

    public void setReadFlag(Byte readFlag) {
        this.readFlag = readFlag;
    }

	public Long getParentMessageId() {
		return parentMessageId;
	}

	public void setParentMessageId(Long parentMessageId) {
		this.parentMessageId = parentMessageId;
	}
    
}
