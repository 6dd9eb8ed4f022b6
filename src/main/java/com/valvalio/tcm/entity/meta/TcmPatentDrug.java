/*
 * Describes one proprietary Chinese medicine as a plain Serializable bean. It covers the
 * prescription type, id and name, price and unit, maker and batch, composition, intended users and
 * diseases, side effects and food restrictions. It also holds label text and four search keywords.
 * Every field is stored and returned unchanged, so any rule on these values is kept by the code
 * that fills the object.
 */
package com.valvalio.tcm.entity.meta;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

/**
 *中成药实体类
 * 
 * 
 */
public class TcmPatentDrug implements Serializable {
	/**
	 * fastjson uses the JSON key "sid" for this field when reading and writing JSON.
	 */
	@JSONField(name="sid")
    private Long id;   //主键
    private String prescriptionType;   //处方类型
    /**
     * A String, like the prescriptionId in TcmMedicinalList, whereas TcmPrescriptionPatent uses a
     * Long for its own prescriptionId.
     */
    private String prescriptionId;     //处方ID
    private String prescriptionName;   //处方名称
    private String unitType;           //单位分类
    /**
     * A boxed Double, so a drug without a price reads back as null; code that does arithmetic on
     * getUnitPrice must check for null first, or unboxing throws NullPointerException.
     */
    private Double unitPrice;         //中药单价
    private String producer;           //中药生产厂家
    /**
     * originNo and approvalNo are kept as Strings, so leading zeros and letters in batch and
     * approval numbers survive as written.
     */
    private String originNo;          //生产批号
    private String bases;           //中药成分
    private String applicableUser; //适用人群
    private String applicableDisease;  //适用疾病
    private String untoward;    //中药方剂副作用
    private String foodAvoid;   //中药相应禁忌
    /**
     * indexKey1 to indexKey4 are four separate search keywords; nothing here fills them from other
     * fields, so a caller sets each one itself.
     */
    private String indexKey1;   //索引关键字1
    private String indexKey2;   //索引关键字2
    private String indexKey3;   //索引关键字3
    private String indexKey4;   //索引关键字4
    /**
     * The fields from property to approvalNo hold label text as plain Strings with no format
     * check, so dosage, for example, is kept as written rather than as numbers.
     */
    private String property;    //性状
    private String function;    //功能
    private String specification; //规格
    private String dosage;        //用法用量
    private String pharmacologicalAction;  //药理作用
    private String packing;                //包装
    private String approvalNo;              //批准文号
	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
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
	public String getUnitType() {
		return unitType;
	}
	public void setUnitType(String unitType) {
		this.unitType = unitType;
	}
	public Double getUnitPrice() {
		return unitPrice;
	}
	public void setUnitPrice(Double unitPrice) {
		this.unitPrice = unitPrice;
	}
	public String getProducer() {
		return producer;
	}
	public void setProducer(String producer) {
		this.producer = producer;
	}
	public String getOriginNo() {
		return originNo;
	}
	public void setOriginNo(String originNo) {
		this.originNo = originNo;
	}
	public String getBases() {
		return bases;
	}
	public void setBases(String bases) {
		this.bases = bases;
	}
	public String getApplicableUser() {
		return applicableUser;
	}
	public void setApplicableUser(String applicableUser) {
		this.applicableUser = applicableUser;
	}
	public String getApplicableDisease() {
		return applicableDisease;
	}
	public void setApplicableDisease(String applicableDisease) {
		this.applicableDisease = applicableDisease;
	}
	public String getUntoward() {
		return untoward;
	}
	public void setUntoward(String untoward) {
		this.untoward = untoward;
	}
	public String getFoodAvoid() {
		return foodAvoid;
	}
	public void setFoodAvoid(String foodAvoid) {
		this.foodAvoid = foodAvoid;
	}
	public String getIndexKey1() {
		return indexKey1;
	}
	public void setIndexKey1(String indexKey1) {
		this.indexKey1 = indexKey1;
	}
	public String getIndexKey2() {
		return indexKey2;
	}
	public void setIndexKey2(String indexKey2) {
		this.indexKey2 = indexKey2;
	}
	public String getIndexKey3() {
		return indexKey3;
	}
	public void setIndexKey3(String indexKey3) {
		this.indexKey3 = indexKey3;
	}
	public String getIndexKey4() {
		return indexKey4;
	}
	public void setIndexKey4(String indexKey4) {
		this.indexKey4 = indexKey4;
	}
	public String getProperty() {
		return property;
	}
	public void setProperty(String property) {
		this.property = property;
	}
	public String getFunction() {
		return function;
	}
	public void setFunction(String function) {
		this.function = function;
	}
	public String getSpecification() {
		return specification;
	}
	public void setSpecification(String specification) {
		this.specification = specification;
	}
	public String getDosage() {
		return dosage;
	}
	public void setDosage(String dosage) {
		this.dosage = dosage;
	}
	public String getPharmacologicalAction() {
		return pharmacologicalAction;
	}
	public void setPharmacologicalAction(String pharmacologicalAction) {
		this.pharmacologicalAction = pharmacologicalAction;
	}
	public String getPacking() {
		return packing;
	}
	public void setPacking(String packing) {
		this.packing = packing;
	}
	public String getApprovalNo() {
		return approvalNo;
	}
	public void setApprovalNo(String approvalNo) {
		this.approvalNo = approvalNo;
	}
}
