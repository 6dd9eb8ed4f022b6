package com.valvalio.tcm.entity.vo;

/**
 * 封装草药信息
 */
public class HerbInfo {

	private Long hid;

	private String herbalName;

	private String unit;

	/**
	 * A Double, so fractional amounts are allowed.
	 */
	private Double count;

	private String prescriptionId;

	private String boilType;

	/**
	 * @return the hid
	 */
	public Long getHid() {
		return hid;
	}

	/**
	 * @param hid
	 *            the hid to set
	 */
	public void setHid(Long hid) {
		this.hid = hid;
	}

	/**
	 * @return the herbalName
	 */
	public String getHerbalName() {
		return herbalName;
	}

	/**
	 * @param herbalName
	 *            the herbalName to set
	 */
	public void setHerbalName(String herbalName) {
		this.herbalName = herbalName;
	}

	/**
	 * @return the unit
	 */
	public String getUnit() {
		return unit;
	}

	/**
	 * @param unit
	 *            the unit to set
	 */
	public void setUnit(String unit) {
		this.unit = unit;
	}

	/**
	 * @return the count
	 */
	public Double getCount() {
		return count;
	}

	/**
	 * @param count
	 *            the count to set
	 */
	public void setCount(Double count) {
		this.count = count;
	}

	/**
	 * @return the prescriptionId
	 */
	public String getPrescriptionId() {
		return prescriptionId;
	}

	/**
	 * @param prescriptionId
	 *            the prescriptionId to set
	 */
	public void setPrescriptionId(String prescriptionId) {
		this.prescriptionId = prescriptionId;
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
	 * Two herbs are equal only when their hid values match. The name, count and other fields are
	 * ignored.
	 */
	@Override
	public boolean equals(Object arg0) {
		if (!(arg0 instanceof HerbInfo)) {
			return false;
		} else if (this.hid == null) {
			return false;
		}
		return this.hid.equals(((HerbInfo) arg0).getHid());
	}

}
