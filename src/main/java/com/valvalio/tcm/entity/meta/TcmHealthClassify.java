/*
 * A health classification entry that refers to another entry through parentCatlogId. It carries a
 * level, an icon, a seq, a validity flag and two index keys, and fastjson serializes it with id
 * written as sid.
 */
package com.valvalio.tcm.entity.meta;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class TcmHealthClassify implements Serializable {
	@JSONField(name = "sid")
    private Long id;

    /**
     * parentCatlogId is a nullable Long; nothing here checks that it names an existing entry or
     * that level matches its depth.
     */
    private Long parentCatlogId;

    private String catlogName;

    private String catlogDesc;

    /**
     * isValid is a boxed Boolean, so it has three states, and null must be handled before
     * unboxing.
     */
    private Boolean isValid;
	private Integer level;
	private String icon;
	/**
	 * interest is a primitive boolean, so unlike isValid it defaults to false and is never null.
	 */
	private boolean interest;
	private Integer seq;
	/**
	 * common is an Integer rather than a Boolean, so its meaning rests on the numeric values
	 * callers store.
	 */
	private Integer common;
	private String indexKey1;
	private String indexKey2;
    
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

	public boolean isInterest() {
		return interest;
	}

	public void setInterest(boolean interest) {
		this.interest = interest;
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
