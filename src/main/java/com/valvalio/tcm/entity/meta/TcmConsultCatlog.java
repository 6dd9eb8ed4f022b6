/*
 * A consultation catalog entry with a name, a description and four index keys, keyed for afinal's
 * SQLite mapping by the @Id on cCatlogId.
 */
package com.valvalio.tcm.entity.meta;

import net.tsz.afinal.annotation.sqlite.Id;

public class TcmConsultCatlog {
    /**
     * The accessors are named getCCatlogId and setCCatlogId, so JavaBeans introspection reports
     * the property as CCatlogId while field-based mapping uses cCatlogId. Any tools that touch
     * this class must agree on one of the two spellings.
     */
    @Id
    private Long cCatlogId;

    private String cCatlogName;

    private String cCatlogDesc;
    
    /**
     * The four index keys are unconstrained Strings, and any of them may be null.
     */
    private String indexKey1;
    
    private String indexKey2;
    
    private String indexKey3;
    
    private String indexKey4;
    
    public Long getCCatlogId() {
        return cCatlogId;
    }

    public void setCCatlogId(Long cCatlogId) {
        this.cCatlogId = cCatlogId;
    }

    public String getCCatlogName() {
        return cCatlogName;
    }

    public void setCCatlogName(String cCatlogName) {
        this.cCatlogName = cCatlogName;
    }

    public String getCCatlogDesc() {
        return cCatlogDesc;
    }

    public void setCCatlogDesc(String cCatlogDesc) {
        this.cCatlogDesc = cCatlogDesc;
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
