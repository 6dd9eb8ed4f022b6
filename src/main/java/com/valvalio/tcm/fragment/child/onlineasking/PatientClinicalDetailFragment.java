/*
 * Shows one online consultation's patient details and lets the doctor take or answer it. The
 * consult comes either as a "patientInfo" argument or is fetched by its "sessionId" argument
 * behind a loading mask; initView then fills the views. The fromClinicalHall flag links initView
 * and the click handler: initView sets it when the consult has no doctor, and a click then claims
 * the consult through takeConsult. A click on an assigned consult hands control to
 * OnLineAskingDetailActivity.checkedChat instead. onResume sets the button's label and visibility
 * from the consult's doctor id each time the fragment resumes.
 */
package com.valvalio.tcm.fragment.child.onlineasking;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valvalio.tcm.R;
import com.valvalio.tcm.activity.onlineasking.OnLineAskingDetailActivity;
import com.valvalio.tcm.cache.FreeConsults;
import com.valvalio.tcm.cache.UserCache;
import com.valvalio.tcm.entity.meta.TcmConsult;
import com.valvalio.tcm.entity.meta.TcmConsultAttachment;
import com.valvalio.tcm.entity.meta.TcmRegDoctor;
import com.valvalio.tcm.hffw.android.common.MyApplication;
import com.valvalio.tcm.hffw.android.common.network.OnResponseListener;
import com.valvalio.tcm.hffw.android.common.network.ResponseObject;
import com.valvalio.tcm.hffw.android.common.ui.ImagesViewDialog;
import com.valvalio.tcm.services.OnLineAskingService;
import com.valvalio.tcm.widget.WithoutScrollBarGridView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class PatientClinicalDetailFragment extends Fragment {

	private View contentView;

	//患者信息对象
	private TcmConsult patientInfo;
	/**
	 * Read from the "sessionId" argument and used only by initData when no consult object was
	 * passed in.
	 */
	private String consultId;
	
	private PatientPicAdapter imgAdapter;
	
	private WithoutScrollBarGridView patientPics;
	
	private TextView tvReply;

	private FrameLayout loadingFragment;
	//页面是否是从大厅初始化过来的
	private boolean fromClinicalHall = false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// Inflated with a null parent, so the layout's root layout params are not applied.
		contentView = inflater.inflate(R.layout.fragment_patient_detail, null);
		tvReply = (TextView)contentView.findViewById(R.id.reply);
		loadingFragment = (FrameLayout)contentView.findViewById(R.id.loading_mask);
		
		//传递过来患者信息对象patientInfo时直接初始化界面，只有consultId时需要加载网络数据
		Bundle mBundle = getArguments();
		// getArguments is dereferenced directly, so the fragment must be created with an arguments
		// Bundle.
		patientInfo = (TcmConsult)mBundle.get("patientInfo");
		consultId = mBundle.getString("sessionId");
		
		tvReply.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(MyApplication.getInstance(), "event515");
				
				// The claim request is sent only for an unassigned consult with loaded data; any
				// other click goes straight to the chat with a null consult.
				if(fromClinicalHall && patientInfo != null){
					
					OnLineAskingService.takeConsult(patientInfo.getConsultId() , new OnResponseListener() {
						
						@Override
						public void onResponse(ResponseObject res) {
							
							if(res.isSuccess()){
								
								// When no user is cached, the claim still succeeds on the server,
								// but the local consult keeps no doctor.
								if(UserCache.me != null){
									patientInfo.setDoctorId(UserCache.me.getDoctorId());
									patientInfo.setDoctor(UserCache.me);
									patientInfo.setDoctorName(UserCache.me.getName());
								}
								
								tvReply.setText("回复");
								// Clearing the flag makes later clicks skip takeConsult and take
								// the else branch, which calls checkedChat(null).
								fromClinicalHall = false;
								if(getActivity() != null){
									((OnLineAskingDetailActivity)getActivity()).checkedChat(patientInfo);
								}
								// Drops the claimed consult from the shared free-consult cache so
								// other screens stop offering it.
								FreeConsults.removeFreeConsult(patientInfo);
								
							}else{
								if(res.getMessage() != null && getActivity() != null){
									Toast.makeText(getActivity(), res.getMessage(), Toast.LENGTH_SHORT).show();
								}
							}
						}
					});
				}else{
					((OnLineAskingDetailActivity)getActivity()).checkedChat(null);
				}
				
			}
		});
		
		// With no passed-in consult, initView waits for the network callback in initData;
		// otherwise it runs at once.
		if(patientInfo == null){
			initData();
		}else initView();
		
		return contentView;
	}

	/**
	 * 加载患者详细信息
	 */
	private void initData() {
		//需要加载网络数据，就加载一个蒙版
		loadingFragment.setVisibility(View.VISIBLE);
		
		// The response is parsed into a TcmConsult and replaces patientInfo before the views are
		// filled.
		OnLineAskingService.getTcmConsult(consultId , new OnResponseListener() {
			
			@Override
			public void onResponse(ResponseObject res) {
				// The mask is hidden on both success and failure; on failure the fields stay empty
				// and only a toast appears.
				loadingFragment.setVisibility(View.GONE);
				
				if(res.isSuccess()){
					patientInfo = res.getData(TcmConsult.class);
					initView();
				}else{
					if(res.getMessage() != null && getActivity() != null){
						Toast.makeText(getActivity(), res.getMessage() , Toast.LENGTH_SHORT).show();
					}
				}
				
			}
		});
	}
	
	

	/**
	 * 初始化界面
	 */
	private void initView() {
		TcmRegDoctor doctor = patientInfo.getDoctor();
		
		// A null doctor marks a consult still in the hall, so the button reads "接收" and a click
		// claims it.
		if(patientInfo.getDoctor() == null){
			//信息来源于大厅，可以接收
			fromClinicalHall = true;
			tvReply.setText("接收");
		}else{
			//信息来源于已分配的表
			if(UserCache.me != null && patientInfo.getDoctor().getDoctorId().equals(UserCache.me.getDoctorId())){
				
			}else{//分配给他人，不可点击此按钮
				// Hidden when the consult belongs to another doctor or no user is cached.
				tvReply.setVisibility(View.GONE);
				
			}
			tvReply.setText("回复");
		}
		
		ImageView headIco = (ImageView)contentView.findViewById(R.id.patientHeadIco);
		// The birthday field is treated as an age number; see getHeaderIcoByAge.
		int headIcoResrId = getHeaderIcoByAge(patientInfo.getUserBirthday(),patientInfo.getGender());
		headIco.setImageResource(headIcoResrId);
		TextView nameView = (TextView)contentView.findViewById(R.id.name);
		nameView.setText(patientInfo.getUserName());
		
		String age = patientInfo.getUserBirthday() == null?"未知":patientInfo.getUserBirthday();
		
		((TextView)contentView.findViewById(R.id.age)).setText(age);
		// Html.fromHtml colours the label orange and the value grey; a null description is shown
		// as the text "null".
		String symptom = "<font color='#f49963'>症状：</font><font color='#666666'>"+patientInfo.getSymptomDesc()+"</font>";
		((TextView)contentView.findViewById(R.id.symptom)).setText(Html.fromHtml(symptom));
		String brief = "<font color='#f49963'>主诉：</font><font color='#666666'>"+patientInfo.getSelfCheck()+"</font>";
		((TextView)contentView.findViewById(R.id.brief)).setText(Html.fromHtml(brief));
		((TextView)contentView.findViewById(R.id.time)).setText(patientInfo.getTimeago());
		((TextView)contentView.findViewById(R.id.range)).setText(patientInfo.getDistince() == null?"0km":patientInfo.getDistince()+"");
		TextView doctorView = (TextView)contentView.findViewById(R.id.doctor);
		
		if(doctor == null){
			doctorView.setText(null);
		}else{
			
			String doctorstr = "";
			
			// For example, name "张" with no hospital gives "张医师" followed by six spaces.
			doctorstr += doctor.getName() == null?"":(doctor.getName()+"医师");
			
			doctorstr += "      "+(doctor.getHospitalName()==null?"":(doctor.getHospitalName()));
			
			doctorView.setText(doctorstr);
		}
		
		
		if(patientInfo.getAttachs() != null && ! patientInfo.getAttachs().isEmpty()){
			
			//患者上传图片放大图片的参数
			List<String> imageUrls = new ArrayList<String>();
			for (TcmConsultAttachment attach : patientInfo.getAttachs()) {
				// URLs are built in attachment order, so a grid position indexes the same image in
				// the viewer dialog.
				imageUrls.add(MyApplication.BASE_URL+"/"+attach.getPhotoName());
			}
			
			//适配患者图片数据
			imgAdapter = new PatientPicAdapter(patientInfo.getAttachs(), getActivity());
			patientPics = (WithoutScrollBarGridView)contentView.findViewById(R.id.patientPic);
			patientPics.setAdapter(imgAdapter);
			
			patientPics.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
					MobclickAgent.onEvent(MyApplication.getInstance(), "event516");
					new ImagesViewDialog(getActivity(), imageUrls, position).show();
				}
			});
		}
	}
	
	/**
	 * 根据年龄段获取年龄图标
	 */
	private int getHeaderIcoByAge(String patientAgeStr , String gender){
		// 999 is a sentinel outside every age range and lands in the final else branch.
		Integer patientAge = 999;
		
		try{
			if(patientAgeStr!=null)patientAge = Integer.valueOf(patientAgeStr);
		}catch (Exception ex) {
			patientAge = 999;
		}
		
		// Worked case: "45" parses to 45, which falls in 36 to 60, giving mid_life_male when
		// gender is "1" and mid_life_female otherwise.
		if(patientAge > 60 && patientAge < 150){//老年人
			return "1".equals(gender)?R.drawable.old_male : R.drawable.old_female;
		}else if(patientAge <= 60 && patientAge > 35){//中年人
			return "1".equals(gender)?R.drawable.mid_life_male : R.drawable.mid_life_female;
		}else if((patientAge <= 35 && patientAge > 15) || (patientAge == null)){//青年人
			return "1".equals(gender)?R.drawable.young_male : R.drawable.young_female;
		}else if(patientAge <= 15 && patientAge > 3){//少年
			return "1".equals(gender)?R.drawable.juvenile_male : R.drawable.juvenile_female;
		}else if(patientAge <= 3 && patientAge >= 0){//婴幼儿
			return "1".equals(gender)?R.drawable.baby_male : R.drawable.baby_female;
		}else{
			//没有年龄数据或年龄无效
			return "1".equals(gender)?R.drawable.young_male : R.drawable.young_female;
		}
	}
	
	/**
	 * 适配患者上传图片数据
	 */
	class PatientPicAdapter extends BaseAdapter{
	
		/**
		 * Owned copy of the attachments, so a null list passed in yields an empty grid.
		 */
		private List<TcmConsultAttachment> pics = new ArrayList<TcmConsultAttachment>();
		
		private Context context;
		
		public PatientPicAdapter(List<TcmConsultAttachment> pics , Context ctx){
			this.pics.clear();
			if(pics!=null)this.pics.addAll(pics);
			this.context = ctx;
		}
		
		@Override
		public int getCount() {
			return pics.size();
		}

		@Override
		public TcmConsultAttachment getItem(int position) {
			return pics.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each call inflates a fresh view without reusing convertView, and only an ImageView
			// root gets its image loaded.
			View itemView = LayoutInflater.from(context).inflate(R.layout.item_patient_imgs, null);
			if(itemView instanceof ImageView){
				ImageView imgView = (ImageView)itemView;
				MyApplication.imageLoader.display(imgView, MyApplication.BASE_URL+"/"+getItem(position).getPhotoName());
			}
			return itemView;
		}
		
	}
	
	@Override
	public void onResume() {
		// The button is recomputed here from getDoctorId rather than getDoctor, so after a claim
		// on resume it still reads "回复".
		if(patientInfo!=null && patientInfo.getDoctorId() != null){
			//有接收医师，显示的是回复
			
			this.tvReply.setText("回复");
			
			// A different doctor id, or no cached user, hides the button.
			if(UserCache.me == null || ! UserCache.me.getDoctorId().equals(patientInfo.getDoctorId())){//非接收医师，不显示回复
				tvReply.setVisibility(View.GONE);
			}
			
		}else{
			//没有接收医师，显示的是接收
			tvReply.setText("接收");
			
		}
		
		super.onResume();
	}
	
	
}
