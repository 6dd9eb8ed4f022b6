/*
 * Coordinates the recommendation request made when the prescription flow moves forward between its
 * stages. changeState collects the current selections from UserCache as id lists and compares them
 * with the lists last sent. Only when a list has changed does it call ClinicInfoModel.getTj; on
 * success the response is kept in lastIP, and fillTj rewrites the cached selections of the later
 * stages and notifies SelectedController. The single shared instance keeps lastIP and the last
 * lists between calls until clearCache. The getCk and getTjFangji accessors read lastIP and return
 * new empty lists before any response arrives.
 */
package com.valvalio.tcm.fragment.main.zncf;

import com.activeandroid.query.Select;
import com.valvalio.tcm.cache.Symptom;
import com.valvalio.tcm.cache.SymptomZh;
import com.valvalio.tcm.cache.TreatMethod;
import com.valvalio.tcm.cache.UserCache;
import com.valvalio.tcm.cache.Yaopin;
import com.valvalio.tcm.entity.meta.TcmStaticTreatmentMethod;
import com.valvalio.tcm.entity.util.Encryption;
import com.valvalio.tcm.entity.vo.HerbInfo;
import com.valvalio.tcm.entity.vo.IntelligentPrescription;
import com.valvalio.tcm.entity.vo.PrescriptionInfo;
import com.valvalio.tcm.entity.vo.RecommendedRootSymptom;
import com.valvalio.tcm.hffw.android.common.network.OnResponseListener;
import com.valvalio.tcm.hffw.android.common.network.ResponseObject;
import com.valvalio.tcm.model.ClinicInfoModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 智能处方控制器
 * 
 */
public class ZncfController {
	/**
	 * <code>Wwwq</code> - 问西问情<br>
	 * <code>Zhqr</code> - 证候确认<br>
	 * <code>Zfzz</code> - 治法制则<br>
	 * <code>Fjyy</code> - 方剂用药<br>
	 * <code>Zlbg</code> - 诊疗报告<br>
	 */
	public static enum State {
		Wwwq, Zhqr, Zfzz, Fjyy, Zlbg,
	}

	/**
	 * changeState passes true with a null message when no request was needed; a failed request
	 * passes the response's message.
	 */
	public static interface ChangeStateCallback {
		public void onFinish(boolean success, String fail);
	}

	private SelectedController selectedController;
	private IntelligentPrescription lastIP;
	private List<String> lastSyms;
	private List<String> lastZhs;
	private List<String> lastZfs;
	private static ZncfController instance;
	/**
	 * Double-checked init without volatile; each caller's SelectedController replaces the last
	 * one, so fillTj notifies the current session's screens.
	 */
	private static Object LOCK = new Object();

	public static ZncfController getInstance(SelectedController selectedController) {
		if (instance == null) {
			synchronized (LOCK) {
				if (instance == null) {
					instance = new ZncfController(selectedController);
				}
			}
		}
		instance.selectedController = selectedController;
		return instance;
	}

	private ZncfController(SelectedController selectedController) {
		this.selectedController = selectedController;
	}

	/**
	 * 清理缓存数据
	 */
	public void clearCache() {
		lastIP = null;
		lastSyms = null;
		lastZhs = null;
		lastZfs = null;
	}

	/**
	 * Returns false if either list is null, the first is empty or the sizes differ. Otherwise both
	 * lists are sorted in place and compared in order, so order is ignored: [b, a] against [a, b]
	 * is true. The sort also reorders the stored last lists.
	 */
	private boolean isSame(List<String> s1, List<String> s2) {
		if (s1 == null || s2 == null || s1.size() == 0 || s1.size() != s2.size()) {
			return false;
		}
		Collections.sort(s1);
		Collections.sort(s2);
		for (int i = 0, count = s1.size(); i < count; i++) {
			if (!s1.get(i).equals(s2.get(i))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Symptom sids come first, then each getSelMaixiang entry after it passes through
	 * Encryption.enCode.
	 */
	private List<String> getSymsStrs() {
		List<Symptom> selSyms = UserCache.getInstance().getSelSymptom();
		List<String> result = new ArrayList<String>();
		for (Symptom sym : selSyms) {
			result.add(sym.getSid());
		}
		List<String> mxstrs = UserCache.getInstance().getSelMaixiang();
		for (String mxstr : mxstrs) {
			result.add(Encryption.enCode(mxstr));
		}
		return result;
	}

	/**
	 * 获取推荐的方剂
	 */
	public List<PrescriptionInfo> getTjFangji() {
		return lastIP == null ? new ArrayList<PrescriptionInfo>() : lastIP.getPrescriptions();
	}

	private List<String> getZhStrs() {
		List<SymptomZh> selZhs = UserCache.getInstance().getSelSymptomZh();
		List<String> result = new ArrayList<String>();
		for (SymptomZh zh : selZhs) {
			result.add(zh.getSid());
		}
		return result;
	}

	private List<String> getZfStrs() {
		List<TreatMethod> tms = UserCache.getInstance().getSelTreatMethod();
		List<String> result = new ArrayList<String>();
		for (TreatMethod tm : tms) {
			result.add(tm.getMid());
		}
		return result;
	}

	/**
	 * 从推荐数据中获取推荐的证候
	 */
	public List<RecommendedRootSymptom> getCkZh() {
		return lastIP == null ? new ArrayList<RecommendedRootSymptom>() : lastIP.getRootSymptoms();
	}

	/**
	 * 从推荐数据中获取推荐的治法
	 */
	public List<TcmStaticTreatmentMethod> getCkZf() {
		return lastIP == null ? new ArrayList<TcmStaticTreatmentMethod>() : lastIP.getMethods();
	}

	/**
	 * 从推荐数据中获取推荐的方剂
	 */
	public List<PrescriptionInfo> getCkfj() {
		// Attaches each herb to its prescription by prescriptionId and returns lastIP's own list,
		// changed in place. Each herb list is replaced with a new one first, so repeated calls add
		// no duplicates. Example: prescriptions P1 and P2 with herbs h1(P1), h2(P1), h3(P9) give
		// P1 = [h1, h2] and P2 = [], and h3 is dropped.
		List<PrescriptionInfo> pis;
		if (lastIP == null) {
			pis = new ArrayList<PrescriptionInfo>();
		} else {
			pis = lastIP.getPrescriptions();
			Map<String, PrescriptionInfo> pm = new HashMap<String, PrescriptionInfo>();
			if (pis != null) {
				for (PrescriptionInfo pi : pis) {
					pi.setHerbInfos(new ArrayList<HerbInfo>());
					pm.put(pi.getPrescriptionId(), pi);
				}
			}
			List<HerbInfo> his = lastIP.getHerbs();
			if (his != null) {
				for (HerbInfo hi : his) {
					PrescriptionInfo pi = pm.get(hi.getPrescriptionId());
					if (pi != null) {
						pi.getHerbInfos().add(hi);
					}
				}
			}
		}
		return pis;
	}

	/**
	 * The cases have no break, so they fall through. From Wwwq, syndromes, treat methods,
	 * prescriptions and herbs are all refilled; from Zhqr, treat methods onward; from Zfzz, only
	 * prescriptions and herbs. With no response, all four selections are cleared. The to argument
	 * is not read.
	 */
	private void fillTj(State from, State to) {
		if (lastIP == null) {
			UserCache cache = UserCache.getInstance();
			cache.removeAllFangji();
			cache.removeAllSymptomZh();
			cache.removeAllTreatMethod();
			cache.removeAllYaopin();
		} else {
			switch (from) {
			case Wwwq: {
				UserCache.getInstance().removeAllSymptomZh();
				List<RecommendedRootSymptom> rrss = lastIP.getRootSymptoms();
				if (rrss != null) {
					// 单证候模式
					if (lastIP.getType() == 1) {
						// In type 1 only the first recommendation is selected; in any other type
						// every one is.
						if (!rrss.isEmpty()) {
							RecommendedRootSymptom rrs = rrss.get(0);
							if (rrs != null) {
								SymptomZh zh = new SymptomZh();
								zh.setSid(rrs.getRootSymptomNo());
								zh.setName(rrs.getRootSymptomName());
								UserCache.getInstance().selectedSymptomZh(zh);
							}
						}
					} else {
						// 普通模式
						for (RecommendedRootSymptom rrs : rrss) {
							SymptomZh zh = new SymptomZh();
							zh.setSid(rrs.getRootSymptomNo());
							zh.setName(rrs.getRootSymptomName());
							UserCache.getInstance().selectedSymptomZh(zh);
						}
					}
				}
				// Storing the refilled syndromes means that moving on from Zhqr without edits
				// matches lastZhs and sends no request.
				lastZhs = getZhStrs();
				selectedController.notifySymptomZhs();
			}
			case Zhqr: {
				UserCache.getInstance().removeAllTreatMethod();
				List<TcmStaticTreatmentMethod> ttms = lastIP.getMethods();
				if (ttms != null) {
					// 单证候模式
					if (lastIP.getType() == 1) {
						if (!ttms.isEmpty()) {
							TcmStaticTreatmentMethod ttm = ttms.get(0);
							if (ttm != null) {
								TreatMethod tm = new TreatMethod();
								tm.setMid(ttm.getID().toString());
								tm.setName(ttm.getMethodName());
								UserCache.getInstance().selTreatMethod(tm);
							}
						}
					} else {
						// 普通模式
						for (TcmStaticTreatmentMethod ttm : ttms) {
							TreatMethod tm = new TreatMethod();
							tm.setMid(ttm.getID().toString());
							tm.setName(ttm.getMethodName());
							UserCache.getInstance().selTreatMethod(tm);
						}
					}
				}
				lastZfs = getZfStrs();
				selectedController.notifyTreatMethodChanged();
			}
			case Zfzz: {
				UserCache.getInstance().removeAllFangji();
				UserCache.getInstance().removeAllYaopin();
				// getCkfj attaches the herbs before each prescription goes to selectFangji with
				// false.
				List<PrescriptionInfo> pis = getCkfj();
				if (pis != null) {
					for (PrescriptionInfo pi : pis) {
						selectedController.selectFangji(pi, false);
					}
				}

				List<HerbInfo> his = lastIP.getHerbs();
				if (his != null) {
					for (HerbInfo hi : his) {
						// Each herb is looked up locally by hid; herbs with no local row are
						// skipped, and the response's count becomes the yl value.
						Yaopin yp = new Select().from(Yaopin.class).where("hid=?", hi.getHid()).executeSingle();
						if (yp != null) {
							yp.setYl(hi.getCount());
							UserCache.getInstance().selectYaopin(yp);
						}
					}
				}
				selectedController.notifyFangjiChanged();
				selectedController.notifyYaopinChanged();
			}
			}
		}
	}

	private void getTj(final State from, final State to, final List<String> currentSyms, final List<String> currentZhs,
			final List<String> currentZfs, final ChangeStateCallback callback) {
		ClinicInfoModel.getTj(currentSyms, currentZhs, currentZfs, new OnResponseListener() {
			@Override
			public void onResponse(ResponseObject responseObject) {
				if (responseObject.isSuccess()) {
					// The symptoms and any syndromes and treat methods sent are cached here;
					// fillTj overwrites lastZhs and lastZfs in the stages it refills.
					lastSyms = currentSyms;
					if (currentZhs != null) {
						lastZhs = currentZhs;
					}
					if (currentZfs != null) {
						lastZfs = currentZfs;
					}
					lastIP = responseObject.getData(IntelligentPrescription.class);
					fillTj(from, to);
					callback.onFinish(true, null);
				} else {
					callback.onFinish(false, responseObject.getMessage());
				}
			}
		});
	}

	public void changeState(State from, State to, final ChangeStateCallback callback) {
		// A null from, a move backward (from later than to) or a from at Fjyy or later reports
		// success immediately and sends no request.
		if (from == null || from.ordinal() > to.ordinal() || from.ordinal() >= State.Fjyy.ordinal()) {
			callback.onFinish(true, null);
			return;
		}

		List<String> currentSyms = getSymsStrs();
		List<String> currentZhs = getZhStrs();
		List<String> currentZfs = getZfStrs();
		// From Wwwq only symptoms are sent; from Zhqr, symptoms and syndromes; from Zfzz, all
		// three. An empty current list, or one equal to the last list sent, skips the request.
		// Example: syndromes {a, b} against last {b, a} match, so no request is made.
		if (from == State.Wwwq) {
			if (currentSyms.size() == 0 || isSame(currentSyms, lastSyms)) {
				callback.onFinish(true, null);
			} else {
				currentZfs = null;
				getTj(from, to, currentSyms, null, currentZfs, callback);
			}
		} else if (from == State.Zhqr) {
			if (currentZhs.size() == 0 || isSame(currentZhs, lastZhs)) {
				callback.onFinish(true, null);
			} else {
				getTj(from, to, currentSyms, currentZhs, null, callback);
			}
		} else if (from == State.Zfzz) {
			if (currentZfs.size() == 0 || isSame(currentZfs, lastZfs)) {
				callback.onFinish(true, null);
			} else {
				getTj(from, to, currentSyms, currentZhs, currentZfs, callback);
			}
		}
	}

}
