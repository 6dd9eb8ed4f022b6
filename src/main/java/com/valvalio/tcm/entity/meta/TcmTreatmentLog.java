/*
 * Record of one treatment. It holds identifiers tying it to a booking, user, doctor, hospital and
 * site, free-text clinical descriptions and advice, and copies of doctor and patient details such
 * as names, gender and birthday. Every method is a getter or setter that stores or returns the
 * field unchanged, with no validation or derivation. Birthday is a String while treatmentDate is a
 * Date, so any birthday format is left to callers. It carries no JSONField mapping, so its
 * properties keep their own names in fastjson output.
 */
package com.valvalio.tcm.entity.meta;

import java.io.Serializable;
import java.util.Date;

/*
 * 诊疗记录
 */
public class TcmTreatmentLog implements Serializable {
	
    /**
     * A fixed serialVersionUID keeps streams from earlier builds readable after compatible
     * changes. Removing or retyping a field can still break reading older data, and changing this
     * value rejects every older stream.
     */
    private static final long serialVersionUID = -4398535701602481894L;

    /**
     * 诊疗编号
     */
    private Long treatmentNo;

    /**
     * 预约编号
     */
    private Long bookNo;
    
    /**
     * 用户编号
     */
    private String userId;

    /**
     * 医生编号
     */
    private String doctorId;

    /**
     * 疾病描述
     */
    private String diseaseDescription;

    /**
     * 现病史
     */
    private String anamnesis;

    /**
     * 疾病确认描述
     */
    private String diseaseConfirmed;

    /**
     * 诊断描述
     */
    private String diagnosis;

    /**
     * 西医药诊疗汇总描述
     */
    private String wmedicineSummary;

    /**
     * 起居建议
     */
    private String livingAdvice;

    /**
     * 忌口建议
     */
    private String foodAvoid;

    /**
     * 情志建议
     */
    private String mentalAdvice;
    
    /**
     * Kept beside doctorId. Nothing here keeps the two in step, so updating one leaves the other
     * as it was.
     */
    private String doctorName;
    
    /**
     * A Long like hospitalId, whereas the person ids in this record are Strings; null means no
     * site was set.
     */
    private Long treatmentSite;
    
    /**
     * A java.util.Date is mutable and is stored and returned by reference, never copied, so
     * changing the returned object changes this record.
     */
    private Date treatmentDate;
    
    /**
     * Stands beside userId. This class links the two in no way, so either can be set without the
     * other.
     */
    private String patientId;
    
    private String patientName;
    
    private String patientGender;
    
    /**
     * Free text, not a Date, so no format is enforced and no age can be worked out here without
     * parsing it first.
     */
    private String patientBirthday;
    
    
   
	public Long getTreatmentSite() {
		return treatmentSite;
	}

	public void setTreatmentSite(Long treatmentSite) {
		this.treatmentSite = treatmentSite;
	}

	public Date getTreatmentDate() {
		return treatmentDate;
	}

	/**
	 * Keeps the caller's Date reference, so changing that Date afterwards also changes the
	 * treatment date held here.
	 */
	public void setTreatmentDate(Date treatmentDate) {
		this.treatmentDate = treatmentDate;
	}

	public String getDoctorName() {
		return doctorName;
	}

	public void setDoctorName(String doctorName) {
		this.doctorName = doctorName;
	}

	public String getPatientId() {
		return patientId;
	}

	public void setPatientId(String patientId) {
		this.patientId = patientId;
	}

	public String getPatientName() {
		return patientName;
	}

	public void setPatientName(String patientName) {
		this.patientName = patientName;
	}

	public String getPatientGender() {
		return patientGender;
	}

	public void setPatientGender(String patientGender) {
		this.patientGender = patientGender;
	}

	public String getPatientBirthday() {
		return patientBirthday;
	}

	public void setPatientBirthday(String patientBirthday) {
		this.patientBirthday = patientBirthday;
	}

	/**
	 * Returns null until setHospitalId is called. The field is declared further down but behaves
	 * like the others.
	 */
	public Long getHospitalId() {
		return hospitalId;
	}

	public void setHospitalId(Long hospitalId) {
		this.hospitalId = hospitalId;
	}

	private Long hospitalId;

	/**
     * 设置：诊疗编号
     * @param treatmentNo 诊疗编号
     */
    public void setTreatmentNo(Long treatmentNo) {
        // Same type as TcmSymptomLog's treatmentNo, so a symptom log can carry this value. Any
        // value is accepted, null included, and nothing here enforces the link.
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
     * 设置：预约编号
     * @param bookNo 预约编号
     */
    public void setBookNo(Long bookNo) {
        // Accepts null or any number; no check ties it to an existing booking.
        this.bookNo = bookNo;
    }

    /**
     * 获取：预约编号
     * @return book_no 预约编号
     */
    public Long getBookNo() {
        return bookNo;
    }

    /**
     * 设置：用户编号
     * @param userId 用户编号
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * 获取：用户编号
     * @return user_id 用户编号
     */
    public String getUserId() {
        return userId;
    }

    /**
     * 设置：医生编号
     * @param doctorId 医生编号
     */
    public void setDoctorId(String doctorId) {
        this.doctorId = doctorId;
    }

    /**
     * 获取：医生编号
     * @return doctor_id 医生编号
     */
    public String getDoctorId() {
        return doctorId;
    }

    /**
     * 设置：疾病描述
     * @param diseaseDescription 疾病描述
     */
    public void setDiseaseDescription(String diseaseDescription) {
        // The free-text fields from here on are stored exactly as passed: no trimming, length
        // limit or null check is applied.
        this.diseaseDescription = diseaseDescription;
    }

    /**
     * 获取：疾病描述
     * @return disease_description 疾病描述
     */
    public String getDiseaseDescription() {
        return diseaseDescription;
    }

    /**
     * 设置：现病史
     * @param anamnesis 现病史
     */
    public void setAnamnesis(String anamnesis) {
        this.anamnesis = anamnesis;
    }

    /**
     * 获取：现病史
     * @return anamnesis 现病史
     */
    public String getAnamnesis() {
        return anamnesis;
    }

    /**
     * 设置：疾病确认描述
     * @param diseaseConfirmed 疾病确认描述
     */
    public void setDiseaseConfirmed(String diseaseConfirmed) {
        this.diseaseConfirmed = diseaseConfirmed;
    }

    /**
     * 获取：疾病确认描述
     * @return disease_confirmed 疾病确认描述
     */
    public String getDiseaseConfirmed() {
        return diseaseConfirmed;
    }

    /**
     * 设置：诊断描述
     * @param diagnosis 诊断描述
     */
    public void setDiagnosis(String diagnosis) {
        this.diagnosis = diagnosis;
    }

    /**
     * 获取：诊断描述
     * @return diagnosis 诊断描述
     */
    public String getDiagnosis() {
        return diagnosis;
    }

    /**
     * 设置：西医药诊疗汇总描述
     * @param wmedicineSummary 西医药诊疗汇总描述
     */
    public void setWmedicineSummary(String wmedicineSummary) {
        this.wmedicineSummary = wmedicineSummary;
    }

    /**
     * 获取：西医药诊疗汇总描述
     * @return wmedicine_summary 西医药诊疗汇总描述
     */
    public String getWmedicineSummary() {
        return wmedicineSummary;
    }

    /**
     * 设置：起居建议
     * @param livingAdvice 起居建议
     */
    public void setLivingAdvice(String livingAdvice) {
        this.livingAdvice = livingAdvice;
    }

    /**
     * 获取：起居建议
     * @return living_advice 起居建议
     */
    public String getLivingAdvice() {
        return livingAdvice;
    }

    /**
     * 设置：忌口建议
     * @param foodAvoid 忌口建议
     */
    public void setFoodAvoid(String foodAvoid) {
        this.foodAvoid = foodAvoid;
    }

    /**
     * 获取：忌口建议
     * @return food_avoid 忌口建议
     */
    public String getFoodAvoid() {
        return foodAvoid;
    }

    /**
     * 设置：情志建议
     * @param mentalAdvice 情志建议
     */
    public void setMentalAdvice(String mentalAdvice) {
        // Like the other advice setters, this replaces the old text whole rather than appending to
        // it.
        this.mentalAdvice = mentalAdvice;
    }

    /**
     * 获取：情志建议
     * @return mental_advice 情志建议
     */
    public String getMentalAdvice() {
        return mentalAdvice;
    }
}
