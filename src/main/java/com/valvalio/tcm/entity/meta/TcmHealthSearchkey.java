/*
 * Holds one node of a food-therapy search category tree as a plain Serializable bean:
 * parentCatlogId links it to its parent, level gives its depth and seq orders it among siblings.
 * Nothing here checks or derives any value, so the code that fills the object keeps every rule
 * about the tree.
 */
package com.valvalio.tcm.entity.meta;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

/*
 * 食补查询分类
 */
public class TcmHealthSearchkey implements Serializable {
	/**
	 * fastjson reads and writes this field under the JSON key "sid", so JSON payloads carry "sid"
	 * while Java code calls getId and setId.
	 */
	@JSONField(name="sid")
	private Long id;              //主键
	private Long parentCatlogId;  //父编号   0代表顶级
	private String catlogName;    //目录名称
	private String catlogDesc;    //目录描述
	private Boolean isValid;      //是否有效
	private Integer level;        //级别   1:一级分类 2：二级分类 3：三级分类
	private String icon;          //分类图标地址
	/**
	 * A primitive boolean, so a new object reports false until setInterest is called, while the
	 * Boolean and Integer fields here start as null.
	 */
	private boolean interest;     //是否大家关注   一级分类才有是否大家关注
	private Integer seq;          //顺序号
	private Integer common;       //是否常用
	private String indexKey1;     //索引关键字1
	private String indexKey2;     //索引关键字2
	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public Long getParentCatlogId() {
		return parentCatlogId;
	}
	public void setParentCatlogId(Long parentCatlogId) {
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
	public Boolean getIsValid() {
		return isValid;
	}
	public void setIsValid(Boolean isValid) {
		this.isValid = isValid;
	}
	public Integer getLevel() {
		return level;
	}
	public void setLevel(Integer level) {
		this.level = level;
	}
	public String getIcon() {
		return icon;
	}
	public void setIcon(String icon) {
		this.icon = icon;
	}
	/**
	 * The is-prefix still exposes the bean property as "interest".
	 */
	public boolean isInterest() {
		return interest;
	}
	public void setInterest(boolean isInterest) {
		this.interest = isInterest;
	}
	public Integer getSeq() {
		return seq;
	}
	public void setSeq(Integer seq) {
		this.seq = seq;
	}
	public Integer getCommon() {
		return common;
	}
	public void setCommon(Integer common) {
		this.common = common;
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
}
