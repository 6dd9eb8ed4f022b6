/*
 * Holds one node of the disease category tree as a Serializable bean. It carries a numeric id, a
 * parent id, a name, a description, four search keywords and a flag for base categories.
 */
package com.valvalio.tcm.entity.meta;

import java.io.Serializable;

import net.tsz.afinal.annotation.sqlite.Id;

public class TcmRegDiseaseCatlog implements Serializable {
	/**
	 * Marks catlogId as the key column for afinal's SQLite mapping. The class has no fastjson
	 * "sid" renaming, so JSON uses "catlogId".
	 */
	@Id
	private Long catlogId; //目录ID
	/**
	 * Stored as a String while catlogId is a Long, so linking a child to its parent needs a
	 * conversion such as String.valueOf(catlogId).
	 */
	private String parentCatlogId;  //父目录ID
	private String catlogName;    //目录名称
	private String catlogDesc;    //目录描述
	private String indexKey1;     //索引关键字1
	private String indexKey2;     //索引关键字2
	private String indexKey3;     //索引关键字3
	private String indexKey4;     //索引关键字4
	/**
	 * A boxed Boolean, so besides true and false it can be null when the flag was never set.
	 */
	private Boolean basicCatlog; //是否为基本目录   为1时表示基本目录分类，以后的病种分类以其为父目录进行扩充
	
	public String getParentCatlogId() {
		return parentCatlogId;
	}
	public void setParentCatlogId(String parentCatlogId) {
		this.parentCatlogId = parentCatlogId;
	}
	public String getCatlogName() {
		return catlogName;
	}
	public void setCatlogName(String catlogName) {
		this.catlogName = catlogName;
	}
	public String getCatlogDesc() {
		return catlogDesc;
	}
	public void setCatlogDesc(String catlogDesc) {
		this.catlogDesc = catlogDesc;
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
	public Long getCatlogId() {
		return catlogId;
	}
	public void setCatlogId(Long catlogId) {
		this.catlogId = catlogId;
	}
	public Boolean getBasicCatlog() {
		return basicCatlog;
	}
	public void setBasicCatlog(Boolean basicCatlog) {
		this.basicCatlog = basicCatlog;
	}
}
