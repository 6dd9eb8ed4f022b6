/*
 * Data holder for one root symptom entry: a String id used as afinal's SQLite primary key, a
 * catalog, a name, a description and four index keys, each reached through a plain getter and
 * setter. It has only the implicit no-argument constructor, so instances start empty and are
 * filled field by field.
 */
package com.valvalio.tcm.entity.meta;

import java.io.Serializable;

import net.tsz.afinal.annotation.sqlite.Id;

public class TcmStaticRootSymptom implements Serializable {
    /**
     * Primary key for afinal's SQLite mapping; the class never assigns it, so it stays null until
     * setRootSymptomId is called.
     */
    @Id
	private String rootSymptomId;

    /**
     * Free-form String; no method here checks its value.
     */
    private String rootSymptomCatlog;

    private String rootSymptomName;

    private String rootSymptomDesc;

    /**
     * The four index keys are only stored and returned, and any of them may be null.
     */
    private String indexKey1;
    
    private String indexKey2;

    private String indexKey3;
    
    private String indexKey4;

    public String getRootSymptomId() {
        return rootSymptomId;
    }

    public void setRootSymptomId(String rootSymptomId) {
        this.rootSymptomId = rootSymptomId;
    }

    public String getRootSymptomCatlog() {
        return rootSymptomCatlog;
    }

    public void setRootSymptomCatlog(String rootSymptomCatlog) {
        this.rootSymptomCatlog = rootSymptomCatlog;
    }

    public String getRootSymptomName() {
        return rootSymptomName;
    }

    public void setRootSymptomName(String rootSymptomName) {
        this.rootSymptomName = rootSymptomName;
    }

    public String getRootSymptomDesc() {
        return rootSymptomDesc;
    }

    public void setRootSymptomDesc(String rootSymptomDesc) {
        this.rootSymptomDesc = rootSymptomDesc;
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
