/*
 * Shows the full record of one past treatment, built from three objects the caller passes in: the
 * patient's registration record, the treatment details, and the booking log. PatientInfoFragment
 * creates it after fetching a treatment and swaps its view into the shared container. The three
 * fields are set once in the constructor and only read while onCreateView fills the layout. The
 * close control calls goBack, which also shows the calendar again that the caller hid.
 */
package com.valvalio.tcm.fragment.child;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valvalio.tcm.R;
import com.valvalio.tcm.entity.meta.TcmBookLog;
import com.valvalio.tcm.entity.meta.TcmRegUser;
import com.valvalio.tcm.entity.meta.TcmRootSymptomLog;
import com.valvalio.tcm.entity.meta.TcmSymptomLog;
import com.valvalio.tcm.entity.vo.TreatmentInfo;
import com.valvalio.tcm.hffw.android.common.MyApplication;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;

/**
 * 详细病史
 */
public class PatientClinicHistoryDetail extends ChildFragment {
    /**
     * Birthdays show the date only, for example 1980-03-05.
     */
    private static SimpleDateFormat birthDateFormater = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Treatment times keep hours and minutes, for example 2020-03-05 14:30.
     */
    private static SimpleDateFormat zlFormater = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    /**
     * The three records are dereferenced without null checks in onCreateView, so the caller has to
     * pass non-null objects.
     */
    private final TreatmentInfo treatmentInfo;
    private final TcmRegUser userInfo;
    private final TcmBookLog bookInfo;

    /**
     * The booking parameter is spelled boolInfo but is stored as bookInfo. In PatientInfoFragment,
     * prevView is that fragment's own content view.
     */
    public PatientClinicHistoryDetail( Context context, ViewGroup containerView,View prevView,
    		Handler handler, TreatmentInfo treatmentInfo, TcmRegUser userInfo, TcmBookLog boolInfo) {
        super(context,containerView,prevView,handler);
        this.treatmentInfo = treatmentInfo;
        this.userInfo = userInfo;
        this.bookInfo = boolInfo;
    }

	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup viewGroup,
			Bundle bundle) {
		// The view is not attached here (attachToRoot is false); PatientInfoFragment adds
		// getView() to the container itself.
		View v = inflater.inflate(R.layout.fragment_patient_his_detail, viewGroup,false);
        // 病人姓名
        fillTxt(v,R.id.txt_paitient_name, userInfo.getName());
        // 病人性别
        fillTxt(v,R.id.txt_paitient_sex, "1".equals(userInfo.getSex()) ? "男" : "女");
        // 病人年龄
        fillTxt(v,R.id.txt_paitient_age,  userInfo.getAge() != null ? userInfo.getAge().toString()
                : "");
        // 病人生日
        fillTxt(v,R.id.txt_paitient_birthday,  userInfo.getBirthday() != null ? birthDateFormater.format(userInfo.getBirthday())
                : "");
        // 病人身高
        fillTxt(v,R.id.txt_paitient_height, userInfo.getHeight() != null ? userInfo.getHeight().toString()
                : "");
        // 病人体重
        fillTxt(v,R.id.txt_paitient_weight, userInfo.getWeight() != null ? userInfo.getWeight().toString()
                : "");
        // 病人电话
        fillTxt(v,R.id.txt_paitient_number, userInfo.getMobile());
        // 病人邮箱
        fillTxt(v,R.id.txt_paitient_email,  userInfo.getEmail());
        // 医生姓名
        fillTxt(v,R.id.txt_doctor_name, treatmentInfo.getDoctorName());
        // 医院
        fillTxt(v,R.id.txt_hosptal_name, treatmentInfo.getHospitalName());
        // 就诊时间
        fillTxt(v,R.id.txt_paitient_zl_time, treatmentInfo.getTreatmentDate() != null ? zlFormater.format(treatmentInfo.getTreatmentDate()) : "");
        // 就诊地点
        fillTxt(v,R.id.txt_paitient_addr, treatmentInfo.getTreatmentSite());
        // 就诊信息
        fillTxt(v,R.id.txt_patient_info_patient_desc, bookInfo.getDiseaseDescription());
        // 症状描述
        fillTxt(v,R.id.txt_patient_info_zz_desc, getZzms());
        // 证候描述
        fillTxt(v,R.id.txt_paitient_info_zh_desc, getZhms());
        // 诊断结果
        fillTxt(v,R.id.txt_paitient_info_zd_result, treatmentInfo.getDiagnosis());
        // 关闭
        v.findViewById(R.id.txt_hide_detail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // goBack runs first, then an Umeng analytics event is recorded.
                goBack();
                MobclickAgent.onEvent(MyApplication.getInstance(), "event57");
            }
        });
        
		return v;
	}

    /**
     * Joins every symptom name with a trailing space, so symptoms A and B give "A B ". A null list
     * gives "".
     */
    private String getZzms() {
        StringBuilder sb = new StringBuilder();
        if (treatmentInfo.getSymptomInfos() != null) {
            for (TcmSymptomLog tsl : treatmentInfo.getSymptomInfos()) {
                sb.append(tsl.getSymptomName());
                sb.append(" ");
            }
        }
        return sb.toString();
    }

    /**
     * Uses the same joining rule as getZzms, applied to root symptom names; for example one entry
     * X gives "X ".
     */
    private String getZhms() {
        StringBuilder sb = new StringBuilder();
        if(treatmentInfo.getRootSymptomInfos() != null){
            for (TcmRootSymptomLog tsl : treatmentInfo.getRootSymptomInfos()) {
                sb.append(tsl.getRootSymptomName());
                sb.append(" ");
            }
        }
        return sb.toString();
    }
    /**
     * Ids missing from the layout are skipped silently. A null value just clears the text.
     */
    private void fillTxt(View v,int viewId, String value) {
        TextView tv = (TextView) v.findViewById(viewId);
        if (tv != null)
            tv.setText(value);
    }

    @Override
    public void goBack() {
        // The calendar is shown again after the parent's goBack, undoing the hideCalendar call
        // PatientInfoFragment makes before showing this view.
        super.goBack();
        showCalendar();
    }
}
