/*
 * Keeps the prescription screen's selections in the UserCache singleton and tells listeners about
 * changes. Each group (symptoms, symptomZh, treatment methods, maixiang strings, prescriptions,
 * yaopin) has query methods that read the cache and change methods that write the cache and then
 * call every registered Callback synchronously, in registration order. Changing the callback list
 * from inside a callback would throw ConcurrentModificationException while the loop iterates it.
 */
package com.valvalio.tcm.fragment.main.zncf;

import com.valvalio.tcm.cache.Symptom;
import com.valvalio.tcm.cache.SymptomZh;
import com.valvalio.tcm.cache.TreatMethod;
import com.valvalio.tcm.cache.UserCache;
import com.valvalio.tcm.cache.Yaopin;
import com.valvalio.tcm.entity.vo.HerbInfo;
import com.valvalio.tcm.entity.vo.PrescriptionInfo;

import java.util.LinkedList;
import java.util.List;

public class SelectedController {

	public interface Callback {
		void onSelectedSymptomChanged();
		
		void onSelectedYaopinChanged();
		
		void onSelectedFangjiChanged();
		
		void onSelectedSymptomZhChanged();
		
		void onSelectedTreatMethodChanged();

		void onSelectedMaixiangChanged();
	}

	/**
	 * A List allows duplicates, so a callback added twice is notified twice, and removeCallback
	 * removes only its first occurrence.
	 */
	private final List<Callback> callbacks = new LinkedList<>();

	public void addCallback(Callback cb) {
		this.callbacks.add(cb);
	}

	public void removeCallback(Callback cb) {
		this.callbacks.remove(cb);
	}

	// symptom

	public boolean isSymptomSelected(Symptom symptom) {
		return UserCache.getInstance().isSelectedSymptom(symptom);
	}

	/**
	 * Symptom, symptomZh, treatment and maixiang changes notify unconditionally, unlike
	 * prescriptions and yaopin, which notify only when the selection state actually changes.
	 */
	public void selectSymptom(Symptom symptom) {
		UserCache.getInstance().selectSymptom(symptom);
		
		notifySymptomChanged();
	}

	public void deSelectSymptom(Symptom symptom) {
		UserCache.getInstance().deSelectSymptom(symptom);

		notifySymptomChanged();
	}

	public List<Symptom> getSelectedSymptoms() {
		return UserCache.getInstance().getSelSymptom();
	}

	private void notifySymptomChanged() {
		for (Callback cb : callbacks) {
			cb.onSelectedSymptomChanged();
		}
	}

	// symptomZh

	public boolean isSymptomZhSelected(SymptomZh symptomZh) {
		return UserCache.getInstance().isSelectedSymptomZh(symptomZh);
	}

	public void selectSymptomZh(SymptomZh symptomZh) {
		UserCache.getInstance().selectedSymptomZh(symptomZh);

		notifySymptomZhs();
	}

	public void delSelectedSymptomZh(SymptomZh symptomZh) {
		UserCache.getInstance().delSelectSymptomZh(symptomZh);

		notifySymptomZhs();
	}

	public List<SymptomZh> getSelectedSymptomZhs() {
		return UserCache.getInstance().getSelSymptomZh();
	}

	public void notifySymptomZhs() {
		for (Callback cb : callbacks) {
			cb.onSelectedSymptomZhChanged();
		}
	}
	
	// treatment
	
	public boolean isTreatMethodSelected(TreatMethod treatMethod) {
		return UserCache.getInstance().isSelectedTreatMethod(treatMethod);
	}

	public void selTreatMethod(TreatMethod treatMethod) {
		UserCache.getInstance().selTreatMethod(treatMethod);

		notifyTreatMethodChanged();
	}

	public void delSelectedTreatMethod(TreatMethod treatMethod) {
		UserCache.getInstance().delSelectTreatMethod(treatMethod);

		notifyTreatMethodChanged();
	}

	public List<TreatMethod> getSelectedTreatMethods() {
		return UserCache.getInstance().getSelTreatMethod();
	}

	public void notifyTreatMethodChanged() {
		for (Callback cb : callbacks) {
			cb.onSelectedTreatMethodChanged();
		}
	}

	// maixiang
	public List<String> getSelMaixiang(){
		return UserCache.getInstance().getSelMaixiang();
	}

	/**
	 * Called with the text QieController builds when its confirm button is pressed.
	 */
	public void addMaiXiang(String maixiang){
		UserCache.getInstance().addMaixiang(maixiang);
		notifyMaixiangChanged();
	}

	public void removeMaiXiang(String maixiang){
		UserCache.getInstance().removeMaixiang(maixiang);
		notifyMaixiangChanged();
	}

	private void notifyMaixiangChanged(){
		for(Callback cb : callbacks){
			cb.onSelectedMaixiangChanged();
		}
	}
	
	// fangji
	
	public boolean isFangjiSelected(PrescriptionInfo pi) {
		return UserCache.getInstance().isFangjiSelected(pi);
	}
	
	public List<PrescriptionInfo> getSelFangji(){
		return UserCache.getInstance().getSelYaofang();
	}

	/**
	 * With isNotify false the cache is updated silently, so a caller can select several
	 * prescriptions and then call notifyFangjiChanged once.
	 */
	public void selectFangji(PrescriptionInfo pi, boolean isNotify) {
		if (isFangjiSelected(pi) == false) {
			UserCache.getInstance().selectFangji(pi);

			if (isNotify) {
				notifyFangjiChanged();
			}
		}
	}
	
	public void selectFangji(PrescriptionInfo pi) {
		selectFangji(pi, true);
	}

	/**
	 * After removing the prescription, each of its herbs is deselected unless another
	 * still-selected prescription lists an equal herb. Example: A has x and y, B has y, both
	 * selected; deselecting A drops x but keeps y. Yaopin listeners are told only when both herb
	 * lists are non-null; fangji listeners are told after any actual removal.
	 */
	public void deselectFangji(PrescriptionInfo pi) {
		if (isFangjiSelected(pi)) {
			UserCache.getInstance().deselectFangji(pi);

			List<HerbInfo> his = pi.getHerbInfos();
			if (his != null) {
				final List<PrescriptionInfo> selectedYaofang = UserCache.getInstance().getSelYaofang();
				if(selectedYaofang != null){
					for (HerbInfo hi : his) {
						boolean containFlag = false;
						for(PrescriptionInfo _pi : selectedYaofang){
							if(_pi.getHerbInfos() != null && _pi.getHerbInfos().contains(hi)){
								containFlag = true;
								break;
							}
						}
						if(containFlag == false){
							UserCache.getInstance().deselectYaopin(hi.getHid());
						}
					}
	
					notifyYaopinChanged();
				}
			}

			notifyFangjiChanged();
		}
	}

	public void notifyFangjiChanged() {
		for (Callback cb : callbacks) {
			cb.onSelectedFangjiChanged();
		}
	}

	// yaopin

	public boolean isYaopinSelected(Yaopin yp) {
		return UserCache.getInstance().isYaopinSelected(yp);
	}

	public void selectYaopin(Yaopin yp) {
		selectYaopin(yp, true);
	}

	/**
	 * isNotity false skips the callbacks, so several selections can be batched before a single
	 * notifyYaopinChanged.
	 */
	public void selectYaopin(Yaopin yp, boolean isNotity) {
		if (isYaopinSelected(yp) == false) {
			UserCache.getInstance().selectYaopin(yp);

			if (isNotity) {
				notifyYaopinChanged();
			}
		}
	}
	
	public List<Yaopin> getSelYaopin(){
		return UserCache.getInstance().getSelYaopin();
	}

	/**
	 * Does nothing, and notifies nobody, when the item is not selected.
	 */
	public void deselectYaopin(Yaopin yp) {
		if (isYaopinSelected(yp)) {
			UserCache.getInstance().deselectYaopin(yp);

			notifyYaopinChanged();
		}
	}

	public void notifyYaopinChanged() {
		for (Callback cb : callbacks) {
			cb.onSelectedYaopinChanged();
		}
	}

}
