package com.valvalio.tcm.entity.vo;

import com.valvalio.tcm.entity.meta.TcmHerbDetail;
import com.valvalio.tcm.entity.meta.TcmMedicinalList;
import com.valvalio.tcm.entity.meta.TcmRootSymptomLog;
import com.valvalio.tcm.entity.meta.TcmSymptomLog;
import com.valvalio.tcm.entity.meta.TcmTreatmentMethodLog;

import java.util.Date;
import java.util.List;

/**
 * 封装就医详情
 */

public class TreatmentInfo {
	
	/**
	 * The object is filled through its setters. Every list below may be null rather than empty, so
	 * callers should check first.
	 */
	private String diagnosis;

	private String doctorId;

	private String doctorName;
	
	/**
	 * The booking number, kept as a Long, while doctorId and hospitalId are Strings.
	 */
	private Long bookNo;
	
	private String hospitalId;

	private String hospitalName;

	private Date treatmentDate;

	private String treatmentSite;

	/**
	 * The entity lists here are held as given: the setters store the same list reference passed
	 * in. Later changes to a list are seen through this object.
	 */
	private List<TcmMedicinalList> medicinalInfos;

	private List<TcmSymptomLog> symptomInfos;

	// 根证候
	private List<TcmRootSymptomLog> rootSymptomInfos;

	private String diseaseDescription;

	// 根证候治则
	private List<TcmTreatmentMethodLog> methodInfos;

	// 处方数据
	private List<TcmHerbDetail> herbInfos;

	// 处方数量
	private Integer prescriptionCount;

	// 服用方法
	private String takingMethod;

	// 煎药
	private String boilType;

	// 忌口
	private String foodAvoid;

	/**
	 * @return the diagnosis
	 */
	public String getDiagnosis() {
		return diagnosis;
	}

	/**
	 * @param diagnosis
	 *            the diagnosis to set
	 */
	public void setDiagnosis(String diagnosis) {
		this.diagnosis = diagnosis;
	}

	/**
	 * @return the doctorId
	 */
	public String getDoctorId() {
		return doctorId;
	}

	/**
	 * @param doctorId
	 *            the doctorId to set
	 */
	public void setDoctorId(String doctorId) {
		this.doctorId = doctorId;
	}

	/**
	 * @return the doctorName
	 */
	public String getDoctorName() {
		return doctorName;
	}

	/**
	 * @param doctorName
	 *            the doctorName to set
	 */
	public void setDoctorName(String doctorName) {
		this.doctorName = doctorName;
	}

	/**
	 * @return the hospitalId
	 */
	public String getHospitalId() {
		return hospitalId;
	}

	/**
	 * @param hospitalId
	 *            the hospitalId to set
	 */
	public void setHospitalId(String hospitalId) {
		this.hospitalId = hospitalId;
	}

	/**
	 * @return the hospitalName
	 */
	public String getHospitalName() {
		return hospitalName;
	}

	/**
	 * @param hospitalName
	 *            the hospitalName to set
	 */
	public void setHospitalName(String hospitalName) {
		this.hospitalName = hospitalName;
	}

	/**
	 * @return the treatmentDate
	 */
	public Date getTreatmentDate() {
		return treatmentDate;
	}

	/**
	 * @param treatmentDate
	 *            the treatmentDate to set
	 */
	public void setTreatmentDate(Date treatmentDate) {
		this.treatmentDate = treatmentDate;
	}

	/**
	 * @return the treatmentSite
	 */
	public String getTreatmentSite() {
		return treatmentSite;
	}

	/**
	 * @param treatmentSite
	 *            the treatmentSite to set
	 */
	public void setTreatmentSite(String treatmentSite) {
		this.treatmentSite = treatmentSite;
	}

	/**
	 * @return the medicinalInfos
	 */
	public List<TcmMedicinalList> getMedicinalInfos() {
		return medicinalInfos;
	}

	/**
	 * @param medicinalInfos
	 *            the medicinalInfos to set
	 */
	public void setMedicinalInfos(List<TcmMedicinalList> medicinalInfos) {
		this.medicinalInfos = medicinalInfos;
	}

	/**
	 * @return the symptomInfos
	 */
	public List<TcmSymptomLog> getSymptomInfos() {
		return symptomInfos;
	}

	/**
	 * @param symptomInfos
	 *            the symptomInfos to set
	 */
	public void setSymptomInfos(List<TcmSymptomLog> symptomInfos) {
		this.symptomInfos = symptomInfos;
	}

	/**
	 * @return the rootSymptomInfos
	 */
	public List<TcmRootSymptomLog> getRootSymptomInfos() {
		return rootSymptomInfos;
	}

	/**
	 * @param rootSymptomInfos
	 *            the rootSymptomInfos to set
	 */
	public void setRootSymptomInfos(List<TcmRootSymptomLog> rootSymptomInfos) {
		this.rootSymptomInfos = rootSymptomInfos;
	}

	/**
	 * @return the diseaseDescription
	 */
	public String getDiseaseDescription() {
		return diseaseDescription;
	}

	/**
	 * @param diseaseDescription
	 *            the diseaseDescription to set
	 */
	public void setDiseaseDescription(String diseaseDescription) {
		this.diseaseDescription = diseaseDescription;
	}

	/**
	 * @return the methodInfos
	 */
	public List<TcmTreatmentMethodLog> getMethodInfos() {
		return methodInfos;
	}

	/**
	 * @param methodInfos
	 *            the methodInfos to set
	 */
	public void setMethodInfos(List<TcmTreatmentMethodLog> methodInfos) {
		this.methodInfos = methodInfos;
	}

	/**
	 * @return the herbInfos
	 */
	public List<TcmHerbDetail> getHerbInfos() {
		return herbInfos;
	}

	/**
	 * @param herbInfos
	 *            the herbInfos to set
	 */
	public void setHerbInfos(List<TcmHerbDetail> herbInfos) {
		this.herbInfos = herbInfos;
	}

	/**
	 * @return the prescriptionCount
	 */
	public Integer getPrescriptionCount() {
		return prescriptionCount;
	}

	/**
	 * @param prescriptionCount
	 *            the prescriptionCount to set
	 */
	public void setPrescriptionCount(Integer prescriptionCount) {
		this.prescriptionCount = prescriptionCount;
	}

	/**
	 * @return the takingMethod
	 */
	public String getTakingMethod() {
		return takingMethod;
	}

	/**
	 * @param takingMethod
	 *            the takingMethod to set
	 */
	public void setTakingMethod(String takingMethod) {
		this.takingMethod = takingMethod;
	}

	/**
	 * @return the boilType
	 */
	public String getBoilType() {
		return boilType;
	}

	/**
	 * @param boilType
	 *            the boilType to set
	 */
	public void setBoilType(String boilType) {
		this.boilType = boilType;
	}

	/**
	 * @return the foodAvoid
	 */
	public String getFoodAvoid() {
		return foodAvoid;
	}

	/**
	 * @param foodAvoid
	 *            the foodAvoid to set
	 */
	public void setFoodAvoid(String foodAvoid) {
		this.foodAvoid = foodAvoid;
	}

	/**
	 * @return the bookNo
	 */
	public Long getBookNo() {
		return bookNo;
	}

	/**
	 * @param bookNo the bookNo to set
	 */
	public void setBookNo(Long bookNo) {
		this.bookNo = bookNo;
	}
	
}
