/*
 * Carries one root-symptom entry tied to a treatment, as a Serializable bean of plain getters and
 * setters with no validation. The @JSONField on the id field renames it for fastjson, so JSON uses
 * the key "sid" instead of "id" when reading and writing.
 */
package com.valvalio.tcm.entity.meta;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

/**
 * 根本症状模/编辑表
 */
public class TcmRootSymptomLog implements Serializable
{
    /** 临床操作编号 */
    @JSONField(name = "sid")
    private Long id;

    /** 临床症状编号 */
    private Long treatmentNo;

    /** 根本症状编码 */
    private String rootSymptomNo;

    /** 根本症状附加描述 */
    private String rootSymptomAdtDesc;

    /** 根本症状名称 */
    private String rootSymptomName;

    public Long getId()
    {
        return id;
    }

    public void setId(Long id)
    {
        this.id = id;
    }

    public Long getTreatmentNo()
    {
        return treatmentNo;
    }

    public void setTreatmentNo(Long treatmentNo)
    {
        this.treatmentNo = treatmentNo;
    }

    /**
     * The root-symptom code is a String while treatmentNo is a Long, so lookups by this code
     * compare text, not numbers.
     */
    public String getRootSymptomNo()
    {
        return rootSymptomNo;
    }

    public void setRootSymptomNo(String rootSymptomNo)
    {
        this.rootSymptomNo = rootSymptomNo;
    }

    public String getRootSymptomAdtDesc()
    {
        return rootSymptomAdtDesc;
    }

    public void setRootSymptomAdtDesc(String rootSymptomAdtDesc)
    {
        this.rootSymptomAdtDesc = rootSymptomAdtDesc;
    }

    public String getRootSymptomName()
    {
        return rootSymptomName;
    }

    public void setRootSymptomName(String rootSymptomName)
    {
        this.rootSymptomName = rootSymptomName;
    }
}
