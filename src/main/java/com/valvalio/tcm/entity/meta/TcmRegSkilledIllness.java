/*
 * Holds one specialised-illness record as a mutable Serializable bean. Each field is set through
 * its setter and read back through its getter, with no validation, defaults or derived values, so
 * every field stays null until something sets it. The class carries no fastjson or afinal
 * annotations, so JSON keys follow the bean property names, such as diseaseId and catlogId.
 */
package com.valvalio.tcm.entity.meta;

import java.io.Serializable;

/**
 * 专病表
 */
public class TcmRegSkilledIllness implements Serializable
{
    /** 专病编号 */
    private Long diseaseId;

    /** 明细目录编号 */
    private Long catlogId;

    /** 是否普通专病 */
    private Boolean isCommon;

    /** 专病名称 */
    private String diseaseName;

    /** 专病描述 */
    private String diseaseDesc;

    /** 药物列表 */
    private String medicineList;

    /** 症状检查法 */
    private String checkMethod;

    /**
     * Four free-form String slots with no fixed meaning in this class; no method here fills or
     * reads them, so their content is whatever the caller stores.
     */
    private String indexKey1;

    private String indexKey2;

    private String indexKey3;

    private String indexKey4;


    public String getDiseaseName()
    {
        return diseaseName;
    }

    public void setDiseaseName(String diseaseName)
    {
        this.diseaseName = diseaseName;
    }

    public String getDiseaseDesc()
    {
        return diseaseDesc;
    }

    public void setDiseaseDesc(String diseaseDesc)
    {
        this.diseaseDesc = diseaseDesc;
    }

    /**
     * The medicine list is kept as one String; this class does not split it into items, so the
     * separator format is set by whoever writes it.
     */
    public String getMedicineList()
    {
        return medicineList;
    }

    public void setMedicineList(String medicineList)
    {
        this.medicineList = medicineList;
    }

    public String getCheckMethod()
    {
        return checkMethod;
    }

    public void setCheckMethod(String checkMethod)
    {
        this.checkMethod = checkMethod;
    }

    public String getIndexKey1()
    {
        return indexKey1;
    }

    public void setIndexKey1(String indexKey1)
    {
        this.indexKey1 = indexKey1;
    }

    public String getIndexKey2()
    {
        return indexKey2;
    }

    public void setIndexKey2(String indexKey2)
    {
        this.indexKey2 = indexKey2;
    }

    public String getIndexKey3()
    {
        return indexKey3;
    }

    public void setIndexKey3(String indexKey3)
    {
        this.indexKey3 = indexKey3;
    }

    public String getIndexKey4()
    {
        return indexKey4;
    }

    public void setIndexKey4(String indexKey4)
    {
        this.indexKey4 = indexKey4;
    }

    public Long getDiseaseId()
    {
        return diseaseId;
    }

    public void setDiseaseId(Long diseaseId)
    {
        this.diseaseId = diseaseId;
    }

    public Long getCatlogId()
    {
        return catlogId;
    }

    public void setCatlogId(Long catlogId)
    {
        this.catlogId = catlogId;
    }

    /**
     * Returns the wrapper Boolean as stored, so the result can be null; unboxing it into a boolean
     * without a null check throws NullPointerException.
     */
    public Boolean getIsCommon()
    {
        return isCommon;
    }

    public void setIsCommon(Boolean isCommon)
    {
        this.isCommon = isCommon;
    }
}
