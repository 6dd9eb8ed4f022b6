package com.valvalio.tcm.entity.meta;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

/**
 * Symptom log row linked to a treatment by treatmentNo. The id is exposed in JSON as "sid".
 */
public class TcmSymptomLog implements Serializable {

    /**
     * 日志编号
     */
    @JSONField(name="sid")
    private Long id;

    /**
     * 诊疗编号
     */
    private Long treatmentNo;

    /**
     * 症状编号
     */
    private String symptomNo;

    /**
     * 症状调整描述
     */
    private String symptomAdtDesc;

    /**
     * 症状名称
     */
    private String symptomName;
    
    
    /**
     * These accessors come before the id accessors; their position has no effect on serialization.
     */
    public String getSymptomName() {
		return symptomName;
	}

	public void setSymptomName(String symptomName) {
		this.symptomName = symptomName;
	}

	/**
     * 设置：日志编号
     * @param id 日志编号
     */
    public void setId(Long id) {
        this.id = id;
    }

    /**
     * 获取：日志编号
     * @return id 日志编号
     */
    public Long getId() {
        return id;
    }

    /**
     * 设置：诊疗编号
     * @param treatmentNo 诊疗编号
     */
    public void setTreatmentNo(Long treatmentNo) {
        this.treatmentNo = treatmentNo;
    }

    /**
     * 获取：诊疗编号
     * @return treatment_no 诊疗编号
     */
    public Long getTreatmentNo() {
        return treatmentNo;
    }

    /**
     * 设置：症状编号
     * @param symptomNo 症状编号
     */
    public void setSymptomNo(String symptomNo) {
        this.symptomNo = symptomNo;
    }

    /**
     * 获取：症状编号
     * @return symptom_no 症状编号
     */
    public String getSymptomNo() {
        return symptomNo;
    }

    /**
     * 设置：症状调整描述
     * @param symptomAdtDesc 症状调整描述
     */
    public void setSymptomAdtDesc(String symptomAdtDesc) {
        this.symptomAdtDesc = symptomAdtDesc;
    }

    /**
     * 获取：症状调整描述
     * @return symptom_adt_desc 症状调整描述
     */
    public String getSymptomAdtDesc() {
        return symptomAdtDesc;
    }
}
