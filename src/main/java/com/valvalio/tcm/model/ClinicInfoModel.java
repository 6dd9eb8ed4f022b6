/*
 * Static helpers that post clinic requests to doctor endpoints under MyApplication.BASE_URL
 * through the shared MyApplication.httpUtil, and hand each reply to a caller's OnResponseListener.
 * Most methods only build AjaxParams and post. A few chain work: getClinicInfo caches booking
 * counts in UserCache and then runs getOftenYaopin, which clears and refills the local OftenYaopin
 * table on a background task before passing the first reply back. getPatientInfo fetches a patient
 * and then that patient's treatment history, and merges both into a PatientInfo. submitZlbg reads
 * getZlbg() and the selection lists from UserCache, so those must be filled before it is called.
 */
package com.valvalio.tcm.model;

import android.os.AsyncTask;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.valvalio.tcm.cache.BookNum;
import com.valvalio.tcm.cache.OftenYaopin;
import com.valvalio.tcm.cache.Symptom;
import com.valvalio.tcm.cache.SymptomZh;
import com.valvalio.tcm.cache.TreatMethod;
import com.valvalio.tcm.cache.UserCache;
import com.valvalio.tcm.cache.Yaopin;
import com.valvalio.tcm.entity.meta.TcmBookLog;
import com.valvalio.tcm.entity.meta.TcmRegUser;
import com.valvalio.tcm.entity.meta.TcmTreatmentLog;
import com.valvalio.tcm.entity.vo.PrescriptionInfo;
import com.valvalio.tcm.hffw.android.common.MyApplication;
import com.valvalio.tcm.hffw.android.common.network.OnResponseListener;
import com.valvalio.tcm.hffw.android.common.network.ResponseObject;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxParams;

public class ClinicInfoModel {

	/**
	 * Posts a fixed startDate and, on success, caches the returned BookNum list in UserCache.
	 * Control then passes to getOftenYaopin whether or not the request succeeded, so the caller's
	 * listener gets this booking-count reply only after the herb list has been handled. It is
	 * never called directly from here.
	 */
	public static void getClinicInfo(final OnResponseListener onResponseListener) {
		AjaxParams params = new AjaxParams();
		params.put("startDate", "2014-08-01");
		MyApplication.httpUtil.post(MyApplication.BASE_URL + "/doctor/book/getBookerCountList.md", params, new OnResponseListener() {
			
			@Override
			public void onResponse(ResponseObject responseObject) {
				if (responseObject.isSuccess()) {
					UserCache.getInstance().setBookNums(responseObject.getArrayData(BookNum.class));
				}
				getOftenYaopin(responseObject, onResponseListener);
			}
		});
	}
	
	/**
	 * Deletes every cached OftenYaopin row on the calling thread before the request is sent, so
	 * the table stays empty if the request fails. prevResponseObject is never read here; it is
	 * only passed on to onResponseListener, which receives it instead of this method's own reply.
	 */
	public static void getOftenYaopin(final ResponseObject prevResponseObject,
			final OnResponseListener onResponseListener) {
		Delete delete = new Delete();
		delete.from(OftenYaopin.class).execute();
		AjaxParams params = new AjaxParams();
		MyApplication.httpUtil.post(MyApplication.BASE_URL + "/doctor/treatment/getOftenUsingHerbList.md", params, new OnResponseListener() {
			
			@Override
			public void onResponse(final ResponseObject responseObject) {
				if (responseObject.isSuccess()) {
					new AsyncTask<Void, Void, Void>() {

						@Override
						protected Void doInBackground(Void... params) {
							// Runs on an AsyncTask worker thread, which keeps the per-row database
							// lookups and saves off the UI thread. A null or empty list returns
							// early and leaves the table as cleared above; onPostExecute still
							// fires in that case.
							List<OftenYaopin> ys = responseObject.getArrayData(OftenYaopin.class);
							if (ys == null || ys.size() <= 0) {
								return null;
							}
							for (OftenYaopin y : ys) {
								// When a row with the same hid already exists, only its herbal
								// name is overwritten. This keeps one row per hid, so a hid
								// repeated in the reply is stored once, with the last name seen.
								OftenYaopin oy = new Select().from(OftenYaopin.class).where("hid=?", y.getHid()).executeSingle();
								if (oy == null) {
									y.save();
								} else {
									oy.setHerbalName(y.getHerbalName());
									oy.save();
								}
							}
							return null;  
						}
						
						@Override
						protected void onPostExecute(Void result) {
							// Runs on the UI thread after every save has finished, so the listener
							// sees a fully written table.
							if (onResponseListener != null) {
								onResponseListener.onResponse(prevResponseObject);
							}
						}
						
					}.execute();
				} else {
					// On a failed herb request the caller still gets the earlier booking-count
					// reply, and the table is left empty.
					if (onResponseListener != null) {
						onResponseListener.onResponse(prevResponseObject);
					}
				}
			}
		});
	}
	
	/**
	 * 根据症候id或治法id获取方剂
	 * @param doctorId 医生id
	 */
	public static void getFangji(String type, List<String> zhIds, List<String> zfIds,String doctorId, OnResponseListener onResponseListener) {
		// type is always sent. doctorId is omitted when null. Each id list is sent only when it
		// has at least one element, so an empty list is left out rather than posted as an empty
		// parameter.
		AjaxParams params = new AjaxParams();
		params.put("type", type);
		if (doctorId != null) {
			params.put("doctorId", doctorId);
		}
		if (zhIds != null && zhIds.size() > 0) {
			params.put("rootSymptomIds", zhIds);
		}
		if (zfIds != null && zfIds.size() > 0) {
			params.put("methodIds", zfIds);
		}
		MyApplication.httpUtil.post(MyApplication.BASE_URL + "/doctor/treatment/getPrescriptionList.md", params, onResponseListener);
		
	}
	
	/**
	 * Expects a zero-based month, which is why one is added. For example, month 8 and day 3 become
	 * the two-digit fields 09 and 03 in the queryDate text.
	 */
	public static void getBookData(int year, int month, int day, OnResponseListener onResponseListener) {
		AjaxParams params = new AjaxParams();
		params.put("queryDate", String.format("%d-%02d-%02d", year, month + 1, day));
		MyApplication.httpUtil.post(MyApplication.BASE_URL + "/doctor/book/getBookerList.md", params, onResponseListener);
	}
	
	/**
	 * Sends two requests in sequence: the patient info by bookId, then the treatment history for
	 * the booking's userId. The listener gets the PatientInfo even when the history request fails,
	 * with hisInfo left unset. It gets null only when the first request fails. bookId must be
	 * non-null because toString is called on it.
	 */
	public static void getPatientInfo(Long bookId, final OnResponsePatientInfo onResponseListener) {
		AjaxParams params = new AjaxParams();
		params.put("bookId", bookId.toString());
		MyApplication.httpUtil.post(MyApplication.BASE_URL + "/doctor/treatment/getPatientInfo.md", params, new OnResponseListener() {

			@Override
			public void onResponse(ResponseObject responseObject) {
				if (responseObject.isSuccess()) {
					
					final PatientInfo pi = responseObject.getData(PatientInfo.class);
					AjaxParams params = new AjaxParams();
					// The history request needs bookInfo from the first reply, which is why it is
					// nested inside this callback.
					params.put("userId", pi.bookInfo.getUserId());
					MyApplication.httpUtil.post(MyApplication.BASE_URL + "/doctor/treatment/getPatientTreatmentHisList.md", params, new OnResponseListener() {
						
						@Override
						public void onResponse(ResponseObject hisObject) {
							if (hisObject.isSuccess()) {
								pi.setHisInfo(hisObject.getArrayData(TcmTreatmentLog.class));
							}
							
							if (onResponseListener != null) {
								onResponseListener.onResponse(pi);
							}
						}
					});
					
				} else {
					if (onResponseListener != null) {
						onResponseListener.onResponse(null);
					}
				}
			}
		});
	}
	
	/**
	 * Filled by getData from the getPatientInfo reply, with hisInfo set afterwards from the second
	 * request. submitZlbg reads bookInfo and userInfo from it directly through the package-private
	 * fields.
	 */
	public static class PatientInfo {
		TcmRegUser userInfo;
		TcmBookLog bookInfo;
		List<TcmTreatmentLog> hisInfo;
		
		public TcmRegUser getUserInfo() {
			return userInfo;
		}
		public void setUserInfo(TcmRegUser userInfo) {
			this.userInfo = userInfo;
		}
		public TcmBookLog getBookInfo() {
			return bookInfo;
		}
		public void setBookInfo(TcmBookLog bookInfo) {
			this.bookInfo = bookInfo;
		}
		public List<TcmTreatmentLog> getHisInfo() {
			return hisInfo;
		}
		public void setHisInfo(List<TcmTreatmentLog> hisInfo) {
			this.hisInfo = hisInfo;
		}
	}
	
	/**
	 * Callback for getPatientInfo; it receives null when the patient request fails.
	 */
	public static interface OnResponsePatientInfo {
		void onResponse(PatientInfo patientInfo);
	}
	
	public static void getTreatmentHisDetail(String treatmentId, OnResponseListener onResponseListener) {
		AjaxParams params = new AjaxParams();
		params.put("treatmentId", treatmentId);
		MyApplication.httpUtil.post(MyApplication.BASE_URL + "/doctor/treatment/getTreatmentHisDetail.md", params, onResponseListener);
	}
	
	/**
	 * Sends a single rootSymptomId and passes the reply straight through to the listener.
	 */
	public static void getZZgl(String zhid, OnResponseListener onResponseListener) {
		AjaxParams params = new AjaxParams();
		params.put("rootSymptomId", zhid);
		MyApplication.httpUtil.post(MyApplication.BASE_URL + "/doctor/treatment/getSymptomDistributionInfo.md", params, onResponseListener);
	}
	
	/**
	 * Sends an empty parameter set. This method and the next two differ only in the endpoint they
	 * post to.
	 */
	public static void getBenrenTreatMethod(OnResponseListener onResponseListener) {
		AjaxParams params = new AjaxParams();
		MyApplication.httpUtil.post(MyApplication.BASE_URL + "/doctor/treatment/getHisTreatmentMethodList.md", params, onResponseListener);
	}
	
	public static void getBenrenHisZh(OnResponseListener onResponseListener) {
		AjaxParams params = new AjaxParams();
		MyApplication.httpUtil.post(MyApplication.BASE_URL + "/doctor/treatment/getHisRootSymptomList.md", params, onResponseListener);
	}
	
	public static void getShouquanYisheng(OnResponseListener onResponseListener) {
		AjaxParams params = new AjaxParams();
		MyApplication.httpUtil.post(MyApplication.BASE_URL + "/doctor/treatment/getAuthorizationDoctors.md", params, onResponseListener);
	}
	
	/**
	 * Collects the whole submission from UserCache and posts it in one request. pInfo may be null,
	 * which drops the bookId, userId, siteId and diseaseDescription fields; when pInfo is given,
	 * its bookInfo and userInfo must both be set. getZlbg() and every selection list must be
	 * non-null, and so must getPrescriptionCount(), since toString is called on it.
	 */
	public static void submitZlbg(PatientInfo pInfo, OnResponseListener onResponseListener) {
		AjaxParams params = new AjaxParams();
		if (pInfo != null) {
			params.put("bookId", pInfo.bookInfo.getId().toString());
			params.put("userId", pInfo.userInfo.getUserId());
			params.put("siteId", pInfo.getBookInfo().getBookSite().toString());
			params.put("diseaseDescription", pInfo.bookInfo.getDiseaseDescription());
		}
		params.put("boilType", UserCache.getInstance().getZlbg().getBoilType());
		params.put("takingMethod", UserCache.getInstance().getZlbg().getTakingMethod());
		params.put("prescriptionCount", UserCache.getInstance().getZlbg().getPrescriptionCount().toString());
		params.put("foodAvoid", UserCache.getInstance().getZlbg().getFoodAvoid());
		params.put("diagnosis", UserCache.getInstance().getZlbg().getDiagnosis());
		List<Symptom> zzs = UserCache.getInstance().getSelSymptom();
		// Ids and names are filled in the same loop, so position i of symptomIds and symptomNames
		// refers to the same Symptom.
		List<String> zzstr = new ArrayList<String>();
		List<String> zzNameStr = new ArrayList<String>();
		for (Symptom zz : zzs) {
			zzstr.add(zz.getSid());
			zzNameStr.add(zz.getName());
		}
		params.put("symptomIds", zzstr);
		params.put("symptomNames", zzNameStr);
		List<SymptomZh> zhs = UserCache.getInstance().getSelSymptomZh();
		List<String> zhstr = new ArrayList<String>();
		for (SymptomZh zh : zhs) {
			zhstr.add(zh.getSid());
		}
		params.put("rootSymptomIds", zhstr);
		List<TreatMethod> tms = UserCache.getInstance().getSelTreatMethod();
		List<String> zfstr = new ArrayList<String>();
		for (TreatMethod tm : tms) {
			zfstr.add(tm.getMid());
		}
		params.put("methodIds", zfstr);
		// 建议方
		List<PrescriptionInfo> yfs = UserCache.getInstance().getSelYaofang();
		List<String> yfstr = new ArrayList<String>();
		for (PrescriptionInfo yf : yfs) {
			yfstr.add(yf.getPrescriptionId());
		}
		// 建议药品
		List<Yaopin> yps = UserCache.getInstance().getSelYaopin();
		// Builds three parallel lists in the same order, one entry per Yaopin: the herb id, the
		// amount from getYl as text, and the unit name. Index i of herbIds, herbCounts and
		// herbUnits therefore describes one herb.
		List<String> ywstr = new ArrayList<String>();
		List<String> ywlstr = new ArrayList<String>();
		List<String> ywdwstr = new ArrayList<String>();
		for (Yaopin yp : yps) {
			ywstr.add(yp.getHid().toString());
			ywlstr.add(String.valueOf(yp.getYl()));
			ywdwstr.add(yp.getDwName());
		}
		params.put("herbIds", ywstr);
		params.put("herbCounts", ywlstr);
		params.put("herbUnits", ywdwstr);

		MyApplication.httpUtil.post(MyApplication.BASE_URL + "/doctor/treatment/saveTreatmentInfo.md", params, onResponseListener);
	}
	
	/**
	 * 保存方剂为常用方剂
	 */
	public static void saveYf(String yfid, String yfname, boolean isOpen, OnResponseListener onResponseListener) {
		// isOpen is sent as the text true or false, and the id is sent under the key treatmentId.
		AjaxParams params = new AjaxParams();
		params.put("treatmentId", yfid);
		params.put("name", yfname);
		params.put("isOpen", String.valueOf(isOpen));
		MyApplication.httpUtil.post(MyApplication.BASE_URL + "/doctor/treatment/savePrescriptionPatent.md", params, onResponseListener);
	}
	
	/**
	 * The given id is sent under the key consultId, and the reply is forwarded unchanged.
	 */
	public static void getWxUser(String wxId, OnResponseListener onResponseListener) {
		AjaxParams params = new AjaxParams();
		params.put("consultId", wxId);
		MyApplication.httpUtil.post(MyApplication.BASE_URL + "/doctor/getConsultDetail.md", params, onResponseListener);
	}
	
	/**
	 * Uses the same filtering as getFangji: each id list is sent only when it has at least one
	 * element. A call with all three lists null or empty posts no parameters.
	 */
	public static void getTj(List<String> zzIds, List<String> zhIds, List<String> zfIds, OnResponseListener onResponseListener) {
		AjaxParams params = new AjaxParams();
		if (zzIds != null && zzIds.size() > 0) {
			params.put("symIds", zzIds);
		}
		if (zhIds != null && zhIds.size() > 0) {
			params.put("rootSymptomIds", zhIds);
		}
		if (zfIds != null && zfIds.size() > 0) {
			params.put("methodIds", zfIds);
		}
		MyApplication.httpUtil.post(MyApplication.BASE_URL + "/doctor/treatment/intelligentPrescription.md", params, onResponseListener);
	}
	
	/**
	 * Looks up a booking by authCode and passes the reply straight to the listener.
	 */
	public static void getBookInfoByAuthCode(String authCode, OnResponseListener onResponseListener) {
		AjaxParams params = new AjaxParams();
		params.put("authCode", authCode);
		MyApplication.httpUtil.post(MyApplication.BASE_URL + "/doctor/book/getBookInfoByAuthCode.md", params, onResponseListener);
	}
}
