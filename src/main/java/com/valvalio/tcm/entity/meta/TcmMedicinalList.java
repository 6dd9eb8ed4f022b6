/*
 * Describes one recommended way of taking medicine as a plain Serializable bean. It holds a course
 * of treatment (number, name, type) tied to a prescription by id and name, with a count and taking
 * instructions. No field is checked or derived.
 */
package com.valvalio.tcm.entity.meta;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

/**
 * 服药方式推荐实体类
 * 
 * 
 */
public class TcmMedicinalList implements Serializable {
	/**
	 * Serialized by fastjson under the JSON key "sid" rather than "id".
	 */
	@JSONField(name="sid")
    private Long id;   //主键
    private Long treatmentNo;    //疗程数
    private String treatmentMethod;  //疗程名称
    private String prescriptionType; //疗程类型
    /**
     * Held as a String, while TcmPrescriptionPatent keys its prescriptions with a Long, so
     * matching the two needs a conversion.
     */
    private String prescriptionId;   //处方ID
    private String prescriptionName; //处方名称
    /**
     * Integer rather than int, so an unset count reads back as null, not zero.
     */
    private Integer prescriptionCount;   //处方数量
    private String takingMethod;         //服用方法
    private String reserve;      //预留字段 	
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
	public String getTreatmentMethod() {
		return treatmentMethod;
	}
	public void setTreatmentMethod(String treatmentMethod) {
		this.treatmentMethod = treatmentMethod;
	}
	public String getPrescriptionType() {
		return prescriptionType;
	}
	public void setPrescriptionType(String prescriptionType) {
		this.prescriptionType = prescriptionType;
	}
	public String getPrescriptionId() {
		return prescriptionId;
	}
	public void setPrescriptionId(String prescriptionId) {
		this.prescriptionId = prescriptionId;
	}
	public String getPrescriptionName() {
		return prescriptionName;
	}
	public void setPrescriptionName(String prescriptionName) {
		this.prescriptionName = prescriptionName;
	}
	public Integer getPrescriptionCount() {
		return prescriptionCount;
	}
	public void setPrescriptionCount(Integer prescriptionCount) {
		this.prescriptionCount = prescriptionCount;
	}
	public String getTakingMethod() {
		return takingMethod;
	}
	public void setTakingMethod(String takingMethod) {
		this.takingMethod = takingMethod;
	}
	public String getReserve() {
		return reserve;
	}
	public void setReserve(String reserve) {
		this.reserve = reserve;
	}
}
