/*
 * A symptom entry stored through afinal, with cSymptomId as its @Id. Its cCatlogId field has the
 * same name and Long type as TcmConsultCatlog's key.
 */
package com.valvalio.tcm.entity.meta;

import net.tsz.afinal.annotation.sqlite.Id;

public class TcmConsultSym {
	/**
	 * As in TcmConsultCatlog, the C-prefixed accessors make JavaBeans report the property as
	 * CSymptomId rather than cSymptomId.
	 */
	@Id
    private Long cSymptomId;

    private Long cCatlogId;

    private String cSymptomName;

    private String subSymptom;

    private String cSymptomDesc;

    /**
     * clinicCatlogId is a String, unlike the Long cCatlogId, so the two ids cannot be compared
     * without conversion.
     */
    private String clinicCatlogId;
    
    public Long getCSymptomId() {
        return cSymptomId;
    }

    public void setCSymptomId(Long cSymptomId) {
        this.cSymptomId = cSymptomId;
    }

    public Long getCCatlogId() {
        return cCatlogId;
    }

    public void setCCatlogId(Long cCatlogId) {
        this.cCatlogId = cCatlogId;
    }

    public String getCSymptomName() {
        return cSymptomName;
    }

    public void setCSymptomName(String cSymptomName) {
        this.cSymptomName = cSymptomName;
    }

    public String getSubSymptom() {
        return subSymptom;
    }

    public void setSubSymptom(String subSymptom) {
        this.subSymptom = subSymptom;
    }

    public String getCSymptomDesc() {
        return cSymptomDesc;
    }

    public void setCSymptomDesc(String cSymptomDesc) {
        this.cSymptomDesc = cSymptomDesc;
    }

	public String getClinicCatlogId() {
		return clinicCatlogId;
	}

	public void setClinicCatlogId(String clinicCatlogId) {
		this.clinicCatlogId = clinicCatlogId;
	}

}
