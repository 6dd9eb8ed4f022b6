/*
 * Data holder for one region entry: a level, a code that serves as the primary key in afinal's
 * SQLite mapping, a name, a parent code and four index keys, all Strings read and written through
 * plain getter and setter pairs. Two constructors fill either the four core fields or all eight.
 * No method checks, derives or links any value.
 */
package com.valvalio.tcm.entity.meta;

import java.io.Serializable;

import net.tsz.afinal.annotation.sqlite.Id;

public class TcmStaticRegion implements Serializable {
    private String regionLevel;

    /**
     * Marks regionCode as the primary key for afinal's SQLite mapping; the class has no numeric id
     * field.
     */
    @Id
    private String regionCode;

    private String regionName;

    /**
     * Kept as a raw String; nothing in this class checks that it names an existing region or that
     * it differs from regionCode.
     */
    private String parentCode;
    
    /**
     * indexKey1 to indexKey4 have no meaning inside this class: they are only stored and returned,
     * and any of them may stay null.
     */
    private String indexKey1;
    
    private String indexKey2;

    private String indexKey3;
    
    private String indexKey4;
    
    /**
     * Leaves every field null so a reflective mapper can create the object and then fill it
     * through the setters.
     */
    public TcmStaticRegion() {}
    
    /**
     * Sets the four core fields only; the four index keys stay null.
     */
    public TcmStaticRegion(String regionLevel, String regionCode,
						String regionName, String parentCode) {
		super();
		this.regionLevel = regionLevel;
		this.regionCode = regionCode;
		this.regionName = regionName;
		this.parentCode = parentCode;
	}

	/**
	 * Sets all eight fields in declaration order, storing each argument as given, null included.
	 */
	public TcmStaticRegion(String regionLevel, String regionCode,
			String regionName, String parentCode, String indexKey1,
			String indexKey2, String indexKey3, String indexKey4) {
		super();
		this.regionLevel = regionLevel;
		this.regionCode = regionCode;
		this.regionName = regionName;
		this.parentCode = parentCode;
		this.indexKey1 = indexKey1;
		this.indexKey2 = indexKey2;
		this.indexKey3 = indexKey3;
		this.indexKey4 = indexKey4;
	}

	public String getRegionLevel() {
        return regionLevel;
    }

    public void setRegionLevel(String regionLevel) {
        this.regionLevel = regionLevel;
    }

    public String getRegionCode() {
        return regionCode;
    }

    public void setRegionCode(String regionCode) {
        this.regionCode = regionCode;
    }

    public String getRegionName() {
        return regionName;
    }

    public void setRegionName(String regionName) {
        this.regionName = regionName;
    }

    public String getParentCode() {
        return parentCode;
    }

    public void setParentCode(String parentCode) {
        this.parentCode = parentCode;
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
