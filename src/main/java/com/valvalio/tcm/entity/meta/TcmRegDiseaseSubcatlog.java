/*
 * Links a disease to one of its sub-diseases as a plain Serializable bean. diseaseId names the
 * parent, subDiseaseId, name and description describe the child, and checkAnswer holds symptom
 * question-and-answer text, alongside four search keywords. The class only stores these values and
 * does not check that either id refers to an existing record.
 */
package com.valvalio.tcm.entity.meta;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class TcmRegDiseaseSubcatlog implements Serializable {
	/**
	 * fastjson maps this field to the JSON key "sid".
	 */
	@JSONField(name="sid")
    private Long id;              //主键
    /**
     * A String id, the same type that TcmRegDisCheckList uses for diseaseId, so the two compare
     * without conversion.
     */
    private String diseaseId;     //病种ID
    private String subDiseaseId;  //下级病种ID
    private String subDiseaseName; //下级病种名称
    private String subDiseaseDesc; //下级病种描述
    /**
     * Kept as one String, so any structure inside it is up to the code that writes and reads it.
     */
    private String checkAnswer;    //症状问答
    private String indexKey1;      //索引关键字1
    private String indexKey2;      //索引关键字2
    private String indexKey3;      //索引关键字3
    private String indexKey4;      //索引关键字4
	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public String getDiseaseId() {
		return diseaseId;
	}
	public void setDiseaseId(String diseaseId) {
		this.diseaseId = diseaseId;
	}
	public String getSubDiseaseId() {
		return subDiseaseId;
	}
	public void setSubDiseaseId(String subDiseaseId) {
		this.subDiseaseId = subDiseaseId;
	}
	public String getSubDiseaseName() {
		return subDiseaseName;
	}
	public void setSubDiseaseName(String subDiseaseName) {
		this.subDiseaseName = subDiseaseName;
	}
	public String getSubDiseaseDesc() {
		return subDiseaseDesc;
	}
	public void setSubDiseaseDesc(String subDiseaseDesc) {
		this.subDiseaseDesc = subDiseaseDesc;
	}
	public String getCheckAnswer() {
		return checkAnswer;
	}
	public void setCheckAnswer(String checkAnswer) {
		this.checkAnswer = checkAnswer;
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
}
