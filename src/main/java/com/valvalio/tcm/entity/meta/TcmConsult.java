/*
 * Describes one consultation between a user and a doctor: who took part, its type and status,
 * response times, price and rating, usage counts, symptom text with attachments, and request-side
 * values such as coordinates and departments, all mapped to JSON by fastjson. The type constants
 * are String codes for consultType. The nested TcmRegDoctor and the attachment and symptom-log
 * lists are held by reference, with no copying in the accessors. Two getters are excluded from
 * JSON output and two boolean fields are renamed, so the JSON shape differs from the field list.
 */
package com.valvalio.tcm.entity.meta;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * CONSULT_TYPE_TREATMENT is "2", while its doctor and user variants are "2-2" and "2-1". Because
 * equals("2") matches neither variant, code that must cover every post-treatment consult has to
 * check all three values or test the prefix.
 */
public class TcmConsult implements Serializable {
	/** 问诊类型 0=免费商诊 */
	public static final String CONSULT_TYPE_FREE = "0";
	
	/** 问诊类型 1=付费问诊 */
	public static final String CONSULT_TYPE_FEE = "1";
	
	/** 问诊类型 2=就诊后医生问诊、用户问诊*/
	public static final String CONSULT_TYPE_TREATMENT = "2";
	/** 问诊类型 2=就诊后医生问诊*/
	public static final String CONSULT_TYPE_TREATMENT_DOCTOR = "2-2";
	/** 问诊类型 2=就诊后用户问诊（挂号）*/
	public static final String CONSULT_TYPE_TREATMENT_USER = "2-1";
	
	/** 问诊类型 3=经纪人问诊 */
	public static final String CONSULT_TYPE_AGENT = "3";
	
	/** 问诊类型 4=医院发起问诊 */
	public static final String CONSULT_TYPE_HOSPITAL = "4";
	

	private Long consultId;

	private String userId;

	private String doctorId;

	private String hospitalName;
	
	private Long parentId;

	private String userName;
	
	/**
	 * userBirthday is kept as a String, so its format is whatever the caller sets, and no date
	 * parsing happens here.
	 */
	private String userBirthday;

	private String gender;

	private String doctorName;

	/**
	 * The CONSULT_TYPE_* constants are String codes, so compare consultType with equals(), not ==.
	 */
	private String consultType;

	private Date initTime;

	private Date firstResp;

	private Date lastResp;

	private String consultStatus;

	private String consultChannel;

	/**
	 * price and score are nullable Doubles; reading either into a double without a null check
	 * throws NullPointerException.
	 */
	private Double price;

	private Double score;

	private String selfCheck;

	private String apprDesc;

	private String symptomDesc;

	/**
	 * symptomLogs can be set from JSON input, but its getter is marked serialize=false, so it
	 * never appears in the output.
	 */
	private List<TcmConsultLog> symptomLogs;

	private Date expDate;

	/**
	 * totalCount and useCount are separate nullable Integers, and nothing here keeps useCount
	 * within totalCount.
	 */
	private Integer totalCount;
	
	private String hospitalId;

	private Integer useCount;
	
	private List<TcmConsultAttachment> attachs;
	//请求参数专用
	private String complainDesc;
	
	/**
	 * axisx, axisy and distince are plain holders. No distance is computed in this class, so
	 * distince carries whatever text the caller sets.
	 */
	private Double axisx;
	
	private Double axisy;
	
	private String distince;
	
	private String timeago;
	
	/**
	 * departments, like symptomLogs, is readable from JSON input but hidden from JSON output by
	 * serialize=false on its getter.
	 */
	private List<Long> departments;
	
	/**
	 * fastjson writes this field as interest. With the accessors named isInterest and setInterest,
	 * the primitive defaults to false when the input omits it.
	 */
	@JSONField(name="interest")
	private boolean isInterest;
	
	private Integer consultPms;
	
	/**
	 * Serialized as myPatient; as a primitive it defaults to false when the input omits it.
	 */
	@JSONField(name="myPatient")
	private boolean isMyPatient;
	
	/**
	 * The doctor's full record, nested inside the consult and returned and stored by reference
	 * through getDoctor and setDoctor.
	 */
	private TcmRegDoctor doctor;
	
	public Long getConsultId() {
		return consultId;
	}

	public void setConsultId(Long consultId) {
		this.consultId = consultId;
	}

	public String getUserId() {
		return userId;
	}
	

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getConsultType() {
		return consultType;
	}
	

	public void setConsultType(String consultType) {
		this.consultType = consultType;
	}
	
	public Date getInitTime() {
		return initTime;
	}
	
	public void setInitTime(Date initTime) {
		this.initTime = initTime;
	}
	public String getSelfCheck() {
		return selfCheck;
	}
	public void setSelfCheck(String selfCheck) {
		this.selfCheck = selfCheck;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getUserBirthday() {
		return userBirthday;
	}
	public void setUserBirthday(String userBirthday) {
		this.userBirthday = userBirthday;
	}
	public String getGender() {
		return gender;
	}
	public void setGender(String gender) {
		this.gender = gender;
	}
	public String getDoctorId() {
		return doctorId;
	}
	public void setDoctorId(String doctorId) {
		this.doctorId = doctorId;
	}

	public Date getFirstResp() {
		return firstResp;
	}

	public void setFirstResp(Date firstResp) {
		this.firstResp = firstResp;
	}

	public Double getPrice() {
		return price;
	}

	public void setPrice(Double price) {
		this.price = price;
	}

	public Date getLastResp() {
		return lastResp;
	}

	public void setLastResp(Date lastResp) {
		this.lastResp = lastResp;
	}

	public String getConsultStatus() {
		return consultStatus;
	}

	public void setConsultStatus(String consultStatus) {
		this.consultStatus = consultStatus;
	}

	public String getConsultChannel() {
		return consultChannel;
	}

	public void setConsultChannel(String consultChannel) {
		this.consultChannel = consultChannel;
	}

	public Double getScore() {
		return score;
	}

	public void setScore(Double score) {
		this.score = score;
	}

	public String getApprDesc() {
		return apprDesc;
	}

	public void setApprDesc(String apprDesc) {
		this.apprDesc = apprDesc;
	}

	public String getSymptomDesc() {
		return symptomDesc;
	}

	public void setSymptomDesc(String symptomDesc) {
		this.symptomDesc = symptomDesc;
	}

	@JSONField(serialize = false)
	public List<TcmConsultLog> getSymptomLogs() {
		return symptomLogs;
	}

	public void setSymptomLogs(List<TcmConsultLog> symptomLogs) {
		this.symptomLogs = symptomLogs;
	}

	public Date getExpDate() {
		return expDate;
	}

	public void setExpDate(Date expDate) {
		this.expDate = expDate;
	}

	public Integer getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(Integer totalCount) {
		this.totalCount = totalCount;
	}

	public Integer getUseCount() {
		return useCount;
	}

	public void setUseCount(Integer useCount) {
		this.useCount = useCount;
	}

	public List<TcmConsultAttachment> getAttachs() {
		return attachs;
	}

	public void setAttachs(List<TcmConsultAttachment> attachs) {
		this.attachs = attachs;
	}

	public String getDoctorName() {
		return doctorName;
	}

	public void setDoctorName(String doctorName) {
		this.doctorName = doctorName;
	}

	public String getComplainDesc() {
		return complainDesc;
	}

	public void setComplainDesc(String complainDesc) {
		this.complainDesc = complainDesc;
	}

	public Double getAxisx() {
		return axisx;
	}

	public void setAxisx(Double axisx) {
		this.axisx = axisx;
	}

	public Double getAxisy() {
		return axisy;
	}

	public void setAxisy(Double axisy) {
		this.axisy = axisy;
	}

	public String getDistince() {
		return distince;
	}

	public void setDistince(String distince) {
		this.distince = distince;
	}

	public String getTimeago() {
		return timeago;
	}

	public void setTimeago(String timeago) {
		this.timeago = timeago;
	}

	@JSONField(serialize = false)
	public List<Long> getDepartments() {
		return departments;
	}

	public void setDepartments(List<Long> departments) {
		this.departments = departments;
	}

	public boolean isInterest() {
		return isInterest;
	}

	public void setInterest(boolean isInterest) {
		this.isInterest = isInterest;
	}

	public Integer getConsultPms() {
		return consultPms;
	}

	public void setConsultPms(Integer consultPms) {
		this.consultPms = consultPms;
	}

	public boolean isMyPatient() {
		return isMyPatient;
	}

	public void setMyPatient(boolean isMyPatient) {
		this.isMyPatient = isMyPatient;
	}
	
	public TcmRegDoctor getDoctor() {
		return doctor;
	}

	public void setDoctor(TcmRegDoctor doctor) {
		this.doctor = doctor;
	}

	public String getHospitalId() {
		return hospitalId;
	}

	public void setHospitalId(String hospitalId) {
		this.hospitalId = hospitalId;
	}

	public String getHospitalName() {
		return hospitalName;
	}

	public void setHospitalName(String hospitalName) {
		this.hospitalName = hospitalName;
	}

	public Long getParentId() {
		return parentId;
	}

	public void setParentId(Long parentId) {
		this.parentId = parentId;
	}
	
}
