/*
 * Mutable bean holding one record of five values: a Long id, two further Long values, and a name
 * and a description as Strings. Each has a plain getter and setter with no checks, so any field
 * may be null.
 */
package com.valvalio.tcm.entity.meta;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * @FileName: com.valvalio.tcm.entity.meta.TcmTreatmentMethodLog.java
 */
public class TcmTreatmentMethodLog {
    /**
     * fastjson reads and writes this field under the JSON key "sid" instead of "id", while the
     * getter and setter keep the Java name.
     */
    @JSONField(name = "sid")
    private Long id;
    private Long treatmentNo;
    private Long treatmentMethodId;
    private String treatmentMethodDesc;
    private String treatmentMethodName;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getTreatmentNo() {
        return treatmentNo;
    }

    public void setTreatmentNo(Long treatmentNo) {
        this.treatmentNo = treatmentNo;
    }

    public Long getTreatmentMethodId() {
        return treatmentMethodId;
    }

    public void setTreatmentMethodId(Long treatmentMethodId) {
        this.treatmentMethodId = treatmentMethodId;
    }

    public String getTreatmentMethodDesc() {
        return treatmentMethodDesc;
    }

    public void setTreatmentMethodDesc(String treatmentMethodDesc) {
        this.treatmentMethodDesc = treatmentMethodDesc;
    }

    public String getTreatmentMethodName() {
        return treatmentMethodName;
    }

    public void setTreatmentMethodName(String treatmentMethodName) {
        this.treatmentMethodName = treatmentMethodName;
    }
}
