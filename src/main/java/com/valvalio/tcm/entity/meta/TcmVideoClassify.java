/*
 * Serializable bean describing one catlog entry by a Long id, a String catlogId and
 * parentCatlogId, name, picture and description texts, a Byte validity flag and four index keys.
 * The accessors copy values in and out with no checks or defaults, so unset fields stay null.
 */
package com.valvalio.tcm.entity.meta;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class TcmVideoClassify implements Serializable {
    /**
     * Serialized by fastjson under the JSON key "sid"; the accessors still use the name id.
     */
    @JSONField(name = "sid")
    private Long id;

    private String catlogId;

    /**
     * Same String type as catlogId; nothing here checks that it matches an existing entry.
     */
    private String parentCatlogId;

    private String catlogName;

    private String catlogPicture;

    private String catlogDesc;

    /**
     * A Byte wrapper rather than byte, so an unset flag reads back as null, not 0; callers that
     * unbox it must handle that.
     */
    private Byte isValid;
    
    /**
     * The four index keys are plain Strings with no format enforced here.
     */
    private String indexKey1;
    private String indexKey2;
    private String indexKey3;
    private String indexKey4;
 
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getCatlogId() {
        return catlogId;
    }

    public void setCatlogId(String catlogId) {
        this.catlogId = catlogId;
    }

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

    public String getCatlogPicture() {
        return catlogPicture;
    }

    public void setCatlogPicture(String catlogPicture) {
        this.catlogPicture = catlogPicture;
    }

    public String getCatlogDesc() {
        return catlogDesc;
    }

    public void setCatlogDesc(String catlogDesc) {
        this.catlogDesc = catlogDesc;
    }

    public Byte getIsValid() {
        return isValid;
    }

    public void setIsValid(Byte isValid) {
        this.isValid = isValid;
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
