/*
 * Holds one examination item attached to a disease as a plain Serializable bean: the disease id,
 * the item's id, name, description and category, and a sequence number.
 */
package com.valvalio.tcm.entity.meta;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class TcmRegDisCheckList implements Serializable {
	/**
	 * fastjson writes and reads this field under the JSON key "sid".
	 */
	@JSONField(name="sid")
    private Long id;              //主键
    /**
     * A String id, the same type as diseaseId in TcmRegDiseaseSubcatlog; nothing here checks that
     * the disease exists.
     */
    private String diseaseId;     //病种ID
    private String checkItemId;   //检查项目标识
    private String checkItemDesc; //检查项目描述
    private String checkItemName; //检查项目名称
    private String checkItemCatlog; //检查分类
    /**
     * A boxed Integer, so an item with no order set reads back as null and must be handled before
     * sorting by seq.
     */
    private Integer seq;       //顺序号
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
	public String getCheckItemId() {
		return checkItemId;
	}
	public void setCheckItemId(String checkItemId) {
		this.checkItemId = checkItemId;
	}
	public String getCheckItemDesc() {
		return checkItemDesc;
	}
	public void setCheckItemDesc(String checkItemDesc) {
		this.checkItemDesc = checkItemDesc;
	}
	public String getCheckItemName() {
		return checkItemName;
	}
	public void setCheckItemName(String checkItemName) {
		this.checkItemName = checkItemName;
	}
	public String getCheckItemCatlog() {
		return checkItemCatlog;
	}
	public void setCheckItemCatlog(String checkItemCatlog) {
		this.checkItemCatlog = checkItemCatlog;
	}
	public Integer getSeq() {
		return seq;
	}
	public void setSeq(Integer seq) {
		this.seq = seq;
	}
}
