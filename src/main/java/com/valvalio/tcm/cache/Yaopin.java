/*
 * Holds one record of name, type, nature, tropism, count and two search keys, saved as a row of
 * the "yaopin" table through ActiveAndroid, plus dosage and unit fields kept only in memory. Every
 * member is a plain getter or setter with no checks, so any value, null included, is stored as
 * given.
 */
package com.valvalio.tcm.cache;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "yaopin")
public class Yaopin extends Model {
	// ID
	@Column
	private Long hid;
	// 名称
	@Column
	private String name;
	// 类别
	@Column
	private String type;
	// 用量
	private double yl;
	// 单位
	private String dw;
	// 单位名称
	private String dwName;
	// 性味
	@Column
	private String nature;
	// 归经
	@Column
	private String tropism;
	// 功效
	@Column
	private String count;
	// 搜索index_key1
	@Column
	private String index_key1;
	// 搜索index_key2
	@Column
	private String index_key2;

	/**
	 * hid is its own column, apart from the row id that Model keeps; being a boxed Long, it reads
	 * null until set.
	 */
	public Long getHid() {
		return hid;
	}

	public void setHid(Long hid) {
		this.hid = hid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * Since yl is a primitive double, an unset dosage reads as 0.0, never null, so zero and unset
	 * look the same.
	 */
	public double getYl() {
		return yl;
	}

	public void setYl(double yl) {
		this.yl = yl;
	}

	public String getDw() {
		return dw;
	}

	public void setDw(String dw) {
		this.dw = dw;
	}

	public String getDwName() {
		return dwName;
	}

	public void setDwName(String dwName) {
		this.dwName = dwName;
	}

	public String getNature() {
		return nature;
	}

	public void setNature(String nature) {
		this.nature = nature;
	}

	public String getTropism() {
		return tropism;
	}

	public void setTropism(String tropism) {
		this.tropism = tropism;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public String getIndex_key1() {
		return index_key1;
	}

	public void setIndex_key1(String index_key1) {
		this.index_key1 = index_key1;
	}

	public String getIndex_key2() {
		return index_key2;
	}

	public void setIndex_key2(String index_key2) {
		this.index_key2 = index_key2;
	}
}
