/*
 * Describes one common formula as a Serializable bean: its origin, name, author and creation time,
 * usage notes, four search keywords, an optional parent formula and the list of herbs it is made
 * of. Formulas can form a tree through parentId, which holds another formula's prescriptionId. The
 * class itself neither follows nor checks that link.
 */
package com.valvalio.tcm.entity.meta;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * 常用方剂实体类
 * 
 * 
 */
public class TcmPrescriptionPatent implements Serializable {
    /**
     * The key is a Long here, while TcmMedicinalList and TcmPatentDrug refer to prescriptions by
     * String ids. There is no fastjson "sid" mapping on this class, so the JSON key stays
     * "prescriptionId".
     */
    private Long prescriptionId;   //主键prescriptionId
    private String prescriptionOrigin;  //处方来源
    private String prescriptionName;    //处方名称
    /**
     * The Date is shared with the caller rather than copied, so changing that object later changes
     * this record.
     */
    private Date createTime;            //创建时间
    private String owner;               //创建人
    private String prescriptionDesc;               //处方描述
    private String applicableMethod;   //适用方法
    private String bases;           //中药成分
    private String applicableUser; //适用人群
    private String applicableDisease;  //适用疾病
    private String untoward;    //中药方剂副作用
    private String foodAvoid;   //中药相应禁忌
    /**
     * A primitive boolean, so a formula is not recommended (false) until setIfDisplay(true) is
     * called.
     */
    private boolean ifDisplay; //是否推荐
    private String indexKey1;   //索引关键字1
    private String indexKey2;   //索引关键字2
    private String indexKey3;   //索引关键字3
    private String indexKey4;   //索引关键字4
    /**
     * A boxed Long, so it can stay null when no parent is set.
     */
    private Long parentId;      //父方编号
    /**
     * setComponents keeps the caller's list and getComponents returns that same list, so adding or
     * removing entries through either changes this formula; it is null until set.
     */
    private List<TcmHerbDetail> components;//方剂组成成员
	public Long getPrescriptionId() {
		return prescriptionId;
	}
	public void setPrescriptionId(Long prescriptionId) {
		this.prescriptionId = prescriptionId;
	}
	public String getPrescriptionOrigin() {
		return prescriptionOrigin;
	}
	public void setPrescriptionOrigin(String prescriptionOrigin) {
		this.prescriptionOrigin = prescriptionOrigin;
	}
	public String getPrescriptionName() {
		return prescriptionName;
	}
	public void setPrescriptionName(String prescriptionName) {
		this.prescriptionName = prescriptionName;
	}
	public Date getCreateTime() {
		return createTime;
	}
	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}
	public String getOwner() {
		return owner;
	}
	public void setOwner(String owner) {
		this.owner = owner;
	}
	public String getPrescriptionDesc() {
		return prescriptionDesc;
	}
	public void setPrescriptionDesc(String prescriptionDesc) {
		this.prescriptionDesc = prescriptionDesc;
	}
	public String getApplicableMethod() {
		return applicableMethod;
	}
	public void setApplicableMethod(String applicableMethod) {
		this.applicableMethod = applicableMethod;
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
	/**
	 * Named getIfDisplay rather than isIfDisplay, so the bean property is "ifDisplay" for
	 * frameworks that read getters.
	 */
	public boolean getIfDisplay() {
		return ifDisplay;
	}
	public void setIfDisplay(boolean ifDisplay) {
		this.ifDisplay = ifDisplay;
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
	public List<TcmHerbDetail> getComponents() {
		return components;
	}
	public void setComponents(List<TcmHerbDetail> components) {
		this.components = components;
	}
	public Long getParentId() {
		return parentId;
	}
	public void setParentId(Long parentId) {
		this.parentId = parentId;
	}
}
