/*
 * Builds request parameters for doctor-side patient management (groups, collected patients,
 * consult permissions, records and search) and posts them through the shared
 * MyApplication.httpUtil, handing the caller's listener along unchanged. No method keeps state
 * between calls. The two exceptions are hasUnreadCount, which queries the local Message table
 * through MyApplication.finalDb, and getImageByAgeAndGender, which only maps input to a drawable
 * id.
 */
package com.valvalio.tcm.model;

import com.valvalio.tcm.R;
import com.valvalio.tcm.cache.UserCache;
import com.valvalio.tcm.entity.meta.TcmDocPatientGroup;
import com.valvalio.tcm.entity.vo.Message;
import com.valvalio.tcm.hffw.android.common.MyApplication;
import com.valvalio.tcm.hffw.android.common.network.OnResponseListener;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.db.sqlite.DbModel;
import net.tsz.afinal.http.AjaxParams;

public class PatientMgrModel {

	
	/**
	 * Posted with no parameters; getTreatmentPatientGroups differs only in its endpoint.
	 */
	public static void getPatientGroups(OnResponseListener onResponseListener) {
		MyApplication.httpUtil.post(MyApplication.BASE_URL+"/doctor/patient/getPatientGroups.md", onResponseListener);
	}

	public static void getTreatmentPatientGroups(OnResponseListener onResponseListener) {
		MyApplication.httpUtil.post(MyApplication.BASE_URL+"/doctor/patient/getTreatmentGroups.md", onResponseListener);
	}
	
	/**
	 * A null groupId leaves the groupId parameter out, so the request carries no group at all;
	 * otherwise the id is sent as decimal text, e.g. 12 becomes "12".
	 */
	public static void getPatientsByGroup(Long groupId, OnResponseListener onResponseListener) {
		AjaxParams params = new AjaxParams();
		if(groupId!=null){
			params.put("groupId", ""+groupId);
		}
		MyApplication.httpUtil.post(MyApplication.BASE_URL+"/doctor/patient/getInterestList.md", params, onResponseListener);
	}
	
	/**
	 * Same null handling as getPatientsByGroup, against the treatment patient list.
	 */
	public static void getTreatmentPatientsByGroup(Long groupId, OnResponseListener onResponseListener) {
		AjaxParams params = new AjaxParams();
		if(groupId!=null){
			params.put("groupId", ""+groupId);
		}
		MyApplication.httpUtil.post(MyApplication.BASE_URL+"/doctor/patient/getTreatmentPatientList.md", params, onResponseListener);
	}
	
	public static void deleteGroup(Long groupId, OnResponseListener onResponseListener){
		AjaxParams params = new AjaxParams();
		// Unlike the list calls, groupId is always added, and string concatenation turns a null id
		// into the text "null".
		params.put("groupId", ""+groupId);
		MyApplication.httpUtil.post(MyApplication.BASE_URL+"/doctor/patient/deleteGroup.md", params, onResponseListener);
	}
	
	
	/**
	 * Addressed by interestId, whereas collectPatient is addressed by groupId and treatmentId.
	 */
	public static void uncollectPatient(Long interestId, OnResponseListener onResponseListener){
		AjaxParams params = new AjaxParams();
		params.put("interestId", ""+interestId);
		MyApplication.httpUtil.post(MyApplication.BASE_URL+"/doctor/patient/cancelInterest.md", params, onResponseListener);
	}
	
	public static void collectPatient(Long groupId, Long treatmentId, OnResponseListener onResponseListener) {
		AjaxParams params = new AjaxParams();
		params.put("groupId", ""+groupId);
		params.put("treatmentId", ""+treatmentId);
		MyApplication.httpUtil.post(MyApplication.BASE_URL+"/doctor/patient/interestPatient.md", params, onResponseListener);
	}
	
	public static void movePatient(Long interestId, Long groupId, OnResponseListener onResponseListener) {
		AjaxParams params = new AjaxParams();
		params.put("groupId", ""+groupId);
		params.put("interestId", ""+interestId);
		MyApplication.httpUtil.post(MyApplication.BASE_URL+"/doctor/patient/changePatientGroup.md", params, onResponseListener);
	}

	/**
	 * Returns false without querying when UserCache.me is null. The SQL wraps the search in
	 * exists(...) aliased a, so the single row holds 1 or 0; only a non-null row with a equal to 1
	 * gives true.
	 */
	public static boolean hasUnreadCount(String oppositeId) {
		boolean result = false;
		if(UserCache.me != null){
			// 转义单引号，防止拼接SQL被注入
			String safeOppositeId = oppositeId == null ? null : oppositeId.replace("'", "''");
			DbModel dm = MyApplication.finalDb.findDbModelBySQL("select exists(select 1 from "+ FinalDb.getTableName(Message.class)+" where senderId='"+safeOppositeId+"' AND receiverId='"+UserCache.me.getDoctorId()+"' AND readed=0) a");
			if(dm!=null&& dm.getInt("a")==1){
				result = true;
			}
		}
		return result;
	}
	
	/**
	 * Null name or consultPms are left out of the request. A group with an id goes to the edit
	 * endpoint with that id as groupId; a null id goes to the create endpoint. group itself must
	 * not be null.
	 */
	public static void saveGroup(TcmDocPatientGroup group,OnResponseListener onResponseListener) {
		AjaxParams params = new AjaxParams();
		if(group.getGroupName()!=null){
			params.put("groupName", group.getGroupName());
		}
		if(group.getConsultPms()!=null){
			params.put("consultPms", ""+group.getConsultPms());
		}
		if(group.getId()!=null){
			params.put("groupId", ""+group.getId());
			MyApplication.httpUtil.post(MyApplication.BASE_URL+"/doctor/patient/editGroup.md", params, onResponseListener);
		}else{
			MyApplication.httpUtil.post(MyApplication.BASE_URL+"/doctor/patient/createGroup.md", params, onResponseListener);
		}
		
	}

	/**
	 * consultPms is a primitive here, so it is always sent, e.g. 0 as "0".
	 */
	public static void changePatientConsultPms(Long interestId,int consultPms,OnResponseListener onResponseListener) {
		AjaxParams params = new AjaxParams();
		params.put("interestId", ""+interestId);
		params.put("consultPms", ""+consultPms);
		MyApplication.httpUtil.post(MyApplication.BASE_URL+"/doctor/patient/changePatientConsultPms.md", params, onResponseListener);
	}
	
	public static void createOrGetTreatmentConsult(String userId,String treatmentId,OnResponseListener onResponseListener) {
		AjaxParams params = new AjaxParams();
		params.put("userId", userId);
		params.put("treatmentId", treatmentId);
		MyApplication.httpUtil.post(MyApplication.BASE_URL+"/doctor/consult/createTreatmentConsult.md", params, onResponseListener);
	}
	
	/**
	 * Bands: over 60 old, 36 to 60 mid life, 16 to 35 young, 4 to 15 juvenile, 0 to 3 baby. Gender
	 * "1" picks the male image, any other value including null the female one; e.g. age "40" with
	 * gender "2" gives mid_life_female.
	 */
	public static int getImageByAgeAndGender(String age ,String gender){
		int imageId = R.drawable.young_male;
		try {
			int iAge = Integer.parseInt(age);
			if(iAge>60){
				imageId = "1".equals(gender)? R.drawable.old_male:R.drawable.old_female;
			}else if(iAge<=60&&iAge>35){
				imageId = "1".equals(gender)? R.drawable.mid_life_male:R.drawable.mid_life_female;
			}else if(iAge<=35&&iAge>15){
				imageId = "1".equals(gender)? R.drawable.young_male:R.drawable.young_female;
			}else if(iAge<=15&&iAge>3){
				imageId = "1".equals(gender)? R.drawable.juvenile_male:R.drawable.juvenile_female;
			}else if(iAge<=3&&iAge>=0){
				imageId = "1".equals(gender)? R.drawable.baby_male:R.drawable.baby_female;
			}
		} catch (NumberFormatException e) {
			/*
			 * 默认为young_male图
			*/
		}
		return imageId;
	}

	public static void getTreatmentHisDetail(Long treatmentId,
			OnResponseListener onResponseListener) {
		 AjaxParams params = new AjaxParams();
		 // String.valueOf on the Long gives the text "null" for a null id.
		 params.put("treatmentId", String.valueOf(treatmentId));
		 MyApplication.httpUtil.post(MyApplication.BASE_URL+"/doctor/treatment/getTreatmentHisDetail.md", params, onResponseListener);
		
	}

	public static void getTreatmentRoute(String userId,String patientName,
			OnResponseListener onResponseListener) {
		 AjaxParams params = new AjaxParams();
		 params.put("userId", userId);
		 params.put("patientName", patientName);
		 MyApplication.httpUtil.post(MyApplication.BASE_URL+"/doctor/patient/getTreatmentRoute.md", params, onResponseListener);
		
	}
	
	
	/**
	 * page goes out under the name pageNum, pageSize under its own name, both as text.
	 */
	public static void getIllnessRecords(String userId,String patientName,int page,int pageSize,OnResponseListener onResponseListener) {
		 AjaxParams params = new AjaxParams();
		 params.put("userId", userId);
		 params.put("patientName", patientName);
		 params.put("pageNum", ""+page);
		 params.put("pageSize", ""+pageSize);
		 MyApplication.httpUtil.post(MyApplication.BASE_URL+"/doctor/patient/getUserMedicalRecord.md", params, onResponseListener);
		
	}

	public static void getPatientByConsult(String consultId,
			OnResponseListener onResponseListener) {
		 AjaxParams params = new AjaxParams();
		 params.put("consultId", consultId);
		 MyApplication.httpUtil.post(MyApplication.BASE_URL+"/doctor/patient/getPatientByConsultId.md", params, onResponseListener);
	}

	public static void searchPatient(String searchText,
			OnResponseListener onResponseListener) {
		 AjaxParams params = new AjaxParams();
		 params.put("key", searchText);
		 MyApplication.httpUtil.post(MyApplication.BASE_URL+"/doctor/patient/searchPatient.md", params, onResponseListener);
	}
	
}
