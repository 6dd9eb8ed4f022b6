package com.valvalio.tcm.entity.vo;

import com.valvalio.tcm.entity.meta.TcmStaticTreatmentMethod;

import java.util.List;

/**
 * 封装智能开方结果
 */
public class IntelligentPrescription {

	/**
	 * These are the values expected in the type field: 1 is classic and 2 is self.
	 */
	public static final int TYPE_CLASSIS = 1;

	public static final int TYPE_SELF = 2;

	/**
	 * The fields have package access, so classes in this package can set them directly without the
	 * setters.
	 */
	Integer type;

	/**
	 * Any of these lists may be null when it was never set, so callers should check before
	 * iterating.
	 */
	List<RecommendedRootSymptom> rootSymptoms;

	List<TcmStaticTreatmentMethod> methods;

	List<PrescriptionInfo> prescriptions;

	List<HerbInfo> herbs;

	/**
	 * @return the rootSymptoms
	 */
	public List<RecommendedRootSymptom> getRootSymptoms() {
		return rootSymptoms;
	}

	/**
	 * @param rootSymptoms
	 *            the rootSymptoms to set
	 */
	public void setRootSymptoms(List<RecommendedRootSymptom> rootSymptoms) {
		this.rootSymptoms = rootSymptoms;
	}

	/**
	 * @return the methods
	 */
	public List<TcmStaticTreatmentMethod> getMethods() {
		return methods;
	}

	/**
	 * @param methods
	 *            the methods to set
	 */
	public void setMethods(List<TcmStaticTreatmentMethod> methods) {
		this.methods = methods;
	}

	/**
	 * @return the prescriptions
	 */
	public List<PrescriptionInfo> getPrescriptions() {
		return prescriptions;
	}

	/**
	 * @param prescriptions
	 *            the prescriptions to set
	 */
	public void setPrescriptions(List<PrescriptionInfo> prescriptions) {
		this.prescriptions = prescriptions;
	}

	/**
	 * @return the herbs
	 */
	public List<HerbInfo> getHerbs() {
		return herbs;
	}

	/**
	 * @param herbs
	 *            the herbs to set
	 */
	public void setHerbs(List<HerbInfo> herbs) {
		this.herbs = herbs;
	}

	/**
	 * @return the type
	 */
	public Integer getType() {
		return type;
	}

	/**
	 * @param type
	 *            the type to set
	 */
	public void setType(Integer type) {
		this.type = type;
	}

}
