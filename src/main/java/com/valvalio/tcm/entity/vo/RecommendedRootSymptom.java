package com.valvalio.tcm.entity.vo;

/**
 * 封装推荐的根证候信息
 */
public class RecommendedRootSymptom {

	private String rootSymptomNo;
	
	private String rootSymptomName;
	
	// 推荐率
	private String hitRate;
	
	// 匹配的关键字
	private String hitItemName;

	/**
	 * @return the rootSymptomNo
	 */
	public String getRootSymptomNo() {
		return rootSymptomNo;
	}

	/**
	 * @param rootSymptomNo
	 *            the rootSymptomNo to set
	 */
	public void setRootSymptomNo(String rootSymptomNo) {
		this.rootSymptomNo = rootSymptomNo;
	}

	/**
	 * @return the rootSymptomName
	 */
	public String getRootSymptomName() {
		return rootSymptomName;
	}

	/**
	 * @param rootSymptomName
	 *            the rootSymptomName to set
	 */
	public void setRootSymptomName(String rootSymptomName) {
		this.rootSymptomName = rootSymptomName;
	}

	public String getHitRate() {
		return hitRate;
	}

	public void setHitRate(String hitRate) {
		this.hitRate = hitRate;
	}

	public String getHitItemName() {
		return hitItemName;
	}

	public void setHitItemName(String hitItemName) {
		this.hitItemName = hitItemName;
	}

}
