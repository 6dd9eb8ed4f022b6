/*
 * Data holder for one treatment method: a Long id that is both afinal's SQLite primary key and the
 * JSON key sid, a name, a description and four index keys, all reached through plain accessors.
 */
package com.valvalio.tcm.entity.meta;

import com.alibaba.fastjson.annotation.JSONField;

import net.tsz.afinal.annotation.sqlite.Id;

public class TcmStaticTreatmentMethod {
    /**
     * fastjson writes and reads this field under the key sid, not id.
     */
    @Id
	@JSONField(name="sid")
    private Long id;

    private String methodName;

    private String methodDesc;

    private String indexKey1;
    
    private String indexKey2;

    private String indexKey3;
    
    private String indexKey4;

    /**
     * getID and setID differ in case from the field name id, so anything that matches accessors to
     * fields by name sees ID here.
     */
    public Long getID() {
        return id;
    }

    /**
     * This annotation on the setter makes fastjson pass the value of the JSON key sid into this
     * method when parsing.
     */
    @JSONField(name="sid")
    public void setID(Long uuid) {
        this.id = uuid;
    }

    public String getMethodName() {
        return methodName;
    }

    public void setMethodName(String methodName) {
        this.methodName = methodName;
    }

    public String getMethodDesc() {
        return methodDesc;
    }

    public void setMethodDesc(String methodDesc) {
        this.methodDesc = methodDesc;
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
