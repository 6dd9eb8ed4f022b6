/*
 * Handles account access for doctors: login, verification codes, registration, password recovery,
 * certificate upload and extended profile saving, each by posting form parameters to an auth or
 * doctor register endpoint. Login does more than forward the reply. On success it stores the
 * returned doctor in UserCache.me, starts push binding and message fetching, and then chains to a
 * clinic info request whose reply goes to the caller. The class also reads a code bundled in the
 * app's assets and builds avatar URLs locally without a request.
 */
package com.valvalio.tcm.model;

import android.content.Context;

import com.valvalio.tcm.cache.UserCache;
import com.valvalio.tcm.entity.meta.TcmRegDoctor;
import com.valvalio.tcm.hffw.android.common.MyApplication;
import com.valvalio.tcm.hffw.android.common.network.OnResponseListener;
import com.valvalio.tcm.hffw.android.common.network.ResponseObject;
import com.valvalio.tcm.services.PushMessageReceiver;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxParams;

public class AuthModel {
	/**
	 * Values for the type argument of getVerificationCode, one for registration and one for
	 * password recovery.
	 */
	public static final String VC_REGISTER = "register";
	public static final String VC_PASSWORD = "password";

	/**
	 * 登陆，登陆完成后需读取手机号码对应的当前用户信息
	 * 
	 * 
	 * @param context
	 * @param mobile 手机号码
	 * @param password 密码
	 * @param listener 回调Listener，此Listener将在读取诊所信息完成之后被回调
	 */
	public static void login(final Context context, String mobile,String password,
			final OnResponseListener listener) {

		AjaxParams params = new AjaxParams();
		params.put("mobile", mobile);
		params.put("password", password);
		
		MyApplication.httpUtil.post(MyApplication.BASE_URL + "/auth/login.md",
				params, new OnResponseListener() {

					@Override
					public void onResponse(ResponseObject response) {
						// On failure the caller's listener gets the login response directly. On
						// success it does not, and receives the clinic info reply instead.
						if (response.isSuccess()) {
							TcmRegDoctor tcmDoc = response.getData(TcmRegDoctor.class);
							// Stored in the static UserCache.me, replacing any earlier user.
							UserCache.me = tcmDoc;
							
							// Push binding only happens when a channel id has already been set,
							// and it is called with no listener.
							if(PushMessageReceiver.channelId!= null)
								MessageModel.bindBaiduId(PushMessageReceiver.baiduUserId, PushMessageReceiver.channelId, null);
							MessageModel.getMessagesFromServer(null);
							// The caller's listener is handed on here, so its callback comes from
							// the clinic info request rather than from login.
							getClinicInfo(listener, response);
						}else if(listener != null){
							listener.onResponse(response);
						}						
					}
				});
	}

	public static void logout(){
		// Only the stored password preference is cleared, by writing an empty string under its
		// key.
		MyApplication.setPreference("pre_login_psw", "");
	}
	
	private static void getClinicInfo(OnResponseListener listener,
			ResponseObject response) {
		// Passes the caller's listener straight to ClinicInfoModel, so that request's reply is
		// what login's caller sees.
		ClinicInfoModel.getClinicInfo(listener);
		
	}
	/**
	 * 获取验证码
	 * 
	 * @param type
	 *            验证码类型，主要用于发送短信时的替换内容，其类型为：<br>
	 *            1.register注册 <br>
	 *            2.password密码 <br>
	 * @param mobile
	 *            手机号码
	 * @param listener
	 */
	public static void getVerificationCode(String type, String mobile,
			OnResponseListener listener) {
		AjaxParams params = new AjaxParams();
		params.put("mobile", mobile);
		params.put("type", type);
		MyApplication.httpUtil.post(MyApplication.BASE_URL
				+ "/auth/sendPhoneCheckCode.md", params, listener);
	}
	
	/**
	 * Reads the bundled asset file line by line, joins the lines with newlines and trims the
	 * result; for lines "ab" and "cd " it returns "ab\ncd". An empty file, or any IOException
	 * (which is swallowed), yields null.
	 */
	public static String getPopularCode(Context context) {
		InputStream tjIs;
		String tjCode = null;
		try {
			tjIs = context.getAssets().open("maosui.info");
			if(tjIs!=null){
				 BufferedReader br = new BufferedReader(new InputStreamReader(tjIs));
			     String line = "";
			      while ((line = br.readLine()) != null) {
			    	  // The first line starts from an empty string so that no newline comes before
			    	  // it; every later line is preceded by one.
			    	  if(tjCode==null)
			    		  tjCode = "";
			    	  else
			    		  tjCode +="\n";
			    	  tjCode += line;
			    }
				  if(tjCode != null)
			    	  tjCode=tjCode.trim();
			}
		
		} catch (IOException e) {
		}
		
		return tjCode;
	}
	
	/**
	 * 注册，第一次注册
	 * 
	 * @param phone
	 *            手机号码
	 * @param name
	 *            姓名
	 * @param password
	 *            密码
	 * @param sex
	 *            性别
	 * @param checkCode
	 *            手机验证码
	 * @param listener
	 */
	public static void register(String phone, String name, String password,
			String sex, int type,String doctorDesc,String popularCode,String checkCode,OnResponseListener listener) {
		AjaxParams params = new AjaxParams();
		params.put("name", name);
		params.put("password", password);
		params.put("mobile", phone);
		params.put("sex", sex);
		params.put("type", type + "");
		params.put("description", doctorDesc);
		params.put("popularCode",popularCode);
		params.put("checkCode", checkCode);
		
		MyApplication.httpUtil.post(MyApplication.BASE_URL
				+ "/auth/registerBaseInfo.md", params, listener);
	}

	/**
	 * 密码找回接口
	 * 
	 * @param mobile
	 *            手机号码
	 * @param newPassword
	 *            新密码
	 * @param listener
	 */
	public static void recoveryPassword(String mobile, String checkCode,
			String newPassword, OnResponseListener listener) {
		AjaxParams params = new AjaxParams();
		params.put("mobile", mobile);
		params.put("checkCode", checkCode);
		params.put("newPassword", newPassword);

		MyApplication.httpUtil.post(MyApplication.BASE_URL
				+ "/auth/retrievePassword.md", params, listener);
	}

	public static void uploadDertificateImage(String type, byte[] file,
			String doctorId, OnResponseListener listener)
			throws FileNotFoundException {
		AjaxParams params = new AjaxParams();
		params.put("imageType", type);
		params.put("doctorId", doctorId);
		// The byte array is wrapped in a stream and uploaded under the fixed file name "temp.jpg",
		// whatever the image type.
		params.put("image", new ByteArrayInputStream(file),"temp.jpg");
		MyApplication.httpUtil.post(MyApplication.BASE_URL
				+ "/doctor/register/uploadDertificateImage.md", params,listener);
	}

	public static void saveExtendsInfo(TcmRegDoctor tcmDoc,
			OnResponseListener listener) {
		AjaxParams params = new AjaxParams();
		params.put("doctorId", tcmDoc.getDoctorId());
		params.put("age", tcmDoc.getAge() + "");
		params.put("sex", tcmDoc.getSex());
		params.put("speciality", tcmDoc.getSpeciality());
		params.put("title", tcmDoc.getTitle());
		params.put("hospitalId", tcmDoc.getHospitalId());
		params.put("hospitalName", tcmDoc.getHospitalName());
		params.put("departmentId", tcmDoc.getDepartmentId());
		params.put("departmentName", tcmDoc.getDepartmentName());
		params.put("email", tcmDoc.getEmail());
		params.put("description", tcmDoc.getDescription());
		params.put("consultPrice", String.valueOf(tcmDoc.getConsultPrice()));
		params.put("degree", tcmDoc.getDegree());
		params.put("mobile", tcmDoc.getMobile());
		params.put("name", tcmDoc.getName());
		params.put("skill", tcmDoc.getSkill());
		params.put("teacher", tcmDoc.getTeacher());
		params.put("university", tcmDoc.getUniversity());
		params.put("workingLife", tcmDoc.getWorkingLife() + "");
		params.put("description", tcmDoc.getDescription());
		params.put("qualificationCode", tcmDoc.getQualificationCode());

		// Both skill lists must be non-null, since a for-each over null throws
		// NullPointerException. Each Long id is sent as its decimal text, so 12 becomes "12".
		List<String> skills = new ArrayList<String>();
		for (Long id : tcmDoc.getSkilledIllness()) {
			skills.add(String.valueOf(id));
		}

		List<String> departments = new ArrayList<String>();
		for (Long id : tcmDoc.getSkilledDepartment()) {
			departments.add(String.valueOf(id));
		}

		params.put("skilledIllness", skills);
		params.put("skilledDepartment", departments);
		
		// Delegates to the overload below, which callers can also use with a parameter set they
		// built themselves.
		saveExtendsInfo(params, listener);
	}

	public static void saveExtendsInfo(AjaxParams params, final OnResponseListener listener) {
		MyApplication.httpUtil.post(MyApplication.BASE_URL+ "/doctor/register/saveExtendsInfo.md", params, listener);
	}

	/**
	 * 用户头像的url
	 * 
	 * @param userId
	 * @return
	 */
	public static String getUserHeadUrl(String userId) {
		// Only builds a string and sends no request: userId "42" gives BASE_URL +
		// "/usericon/42.jpg".
		return MyApplication.BASE_URL + "/usericon/" + userId + ".jpg";
	}
}
