/*
 * Shows a booked patient's profile and booking, plus a short treatment history taken from a
 * ClinicInfoModel.PatientInfo. fillData binds the fields and rebuilds the history section inside
 * linear_patient_info_his, where children 0 and 1 are fixed rows, history entries start at index
 * 2, and the last child is a "show all" row. Only the first two entries appear at first; the "show
 * all" listener appends the rest. Tapping an entry fetches that treatment's details and replaces
 * the container's content with a PatientClinicHistoryDetail. refreshData swaps in another patient
 * and re-runs fillData, reusing the history views already created.
 */
package com.valvalio.tcm.fragment.child;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valvalio.tcm.R;
import com.valvalio.tcm.entity.meta.TcmBookLog;
import com.valvalio.tcm.entity.meta.TcmRegUser;
import com.valvalio.tcm.entity.meta.TcmTreatmentLog;
import com.valvalio.tcm.entity.vo.TreatmentInfo;
import com.valvalio.tcm.hffw.android.common.MyApplication;
import com.valvalio.tcm.hffw.android.common.network.OnResponseListener;
import com.valvalio.tcm.hffw.android.common.network.ResponseObject;
import com.valvalio.tcm.hffw.android.utils.DialogUtil;
import com.valvalio.tcm.model.ClinicInfoModel;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.LinkedList;
import java.util.List;

/**
 * 病人详情
 *
 */
public class PatientInfoFragment extends ChildFragment {
    private static SimpleDateFormat birthDateFormater = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Booking times show only the hour and minute; the date part is dropped.
     */
    private static SimpleDateFormat bookTimeFormater = new SimpleDateFormat("HH:mm");

    /**
     * This is read again whenever fillData, createHisItem or the "show all" listener runs, so
     * after refreshData every later binding uses the new patient.
     */
    private ClinicInfoModel.PatientInfo patientInfo;
    private LinearLayout hisLayout;
    
    /**
     * Appends entries from index 2 onward, placing entry i at child i+2, after the two fixed rows
     * and the two entries already shown. With 5 entries, entries 2, 3 and 4 become children 4, 5
     * and 6, and the "show all" row moves to 7 and is then hidden.
     */
    private View.OnClickListener showAllHisListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			List<TcmTreatmentLog> hisInfo = patientInfo.getHisInfo();
            for (int i = 2; i < hisInfo.size(); i++) {
                // Views are always freshly inflated here; recycling only happens in fillData.
                hisLayout.addView(createHisItem(null, i),i + 2);
            }
            hisLayout.getChildAt(hisLayout.getChildCount() - 1).setVisibility(View.GONE);
            MobclickAgent.onEvent(MyApplication.getInstance(), "event61");
		}
    	
    };

    public PatientInfoFragment(Context context, ViewGroup containerView,View prevView,
    		ClinicInfoModel.PatientInfo patientInfo,Handler handler) {
    	super(context,containerView,prevView,handler);
    	
        this.patientInfo = patientInfo;
    }

    /**
     * Rebinds the same view hierarchy instead of inflating a new one.
     */
    public void refreshData(ClinicInfoModel.PatientInfo patientInfo) {
        this.patientInfo = patientInfo;
        fillData(contentView);
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_patient_info, container,false);
		v.findViewById(R.id.txt_hide_detail).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					goBack();
					MobclickAgent.onEvent(MyApplication.getInstance(), "event59");
				}
	        });
		// Fields are filled before the view is returned, so the first display already shows the
		// data.
		fillData(v);
		return v;
	}

    /**
     * There is no null check, so every id passed in must exist in fragment_patient_info.
     */
    private void fillTxt(View v,int viewId, String value) {
        TextView tv = (TextView) v.findViewById(viewId);
        tv.setText(value);
    }

    private void fillData(View v) {
        // Both objects are dereferenced without checks and must be non-null.
        TcmRegUser userInfo = patientInfo.getUserInfo();
        TcmBookLog bookInfo = patientInfo.getBookInfo();
        // 病人姓名
        fillTxt(v,R.id.txt_paitient_name, userInfo.getName());
        // 病人性别
        fillTxt(v,R.id.txt_paitient_sex, "1".equals(userInfo.getSex()) ? "男" : "女");
        // 病人年龄
        fillTxt(v,R.id.txt_paitient_age,  userInfo.getAge() != null ? userInfo.getAge().toString()
                : "");
        // 病人身高
        fillTxt(v,R.id.txt_paitient_height, userInfo.getHeight() != null ? userInfo.getHeight().toString()
                : "");
        // 病人体重
        fillTxt(v,R.id.txt_paitient_weight, userInfo.getWeight() != null ? userInfo.getWeight().toString()
                : "");
        // 病人生日
        fillTxt(v,R.id.txt_paitient_birthday,  userInfo.getBirthday() != null ? birthDateFormater.format(userInfo.getBirthday())
                : "");
        // 病人籍贯
        fillTxt(v,R.id.txt_paitient_both, userInfo.getBirthplace());
        // 病人电话
        fillTxt(v,R.id.txt_paitient_number, userInfo.getMobile());
        // 病人邮箱
        fillTxt(v,R.id.txt_paitient_email,  userInfo.getEmail());
        // 病人预约时间
        fillTxt(v,R.id.txt_paitient_info_book_time, bookInfo.getBookDate() != null ? bookTimeFormater.format(bookInfo.getBookDate())
				: "");
        // 病人预约号
        fillTxt(v,R.id.txt_paitient_info_book_num, bookInfo.getReservationNo() != null ? bookInfo.getReservationNo().toString()
                : "");
        // 病人信息
        fillTxt(v,R.id.txt_paitient_info_book_patient_desc, bookInfo.getDiseaseDescription());
        // 病人历史病例

        // 先取出可复用的历史条目view
        hisLayout =(LinearLayout) v.findViewById(R.id.linear_patient_info_his);
        // While more than three children remain, the child at index 2 is pulled out, stripping old
        // history items but keeping the two fixed rows and the trailing row. For example, 7
        // children (2 fixed, 4 items, 1 row) become 3, and the 4 removed views are kept for reuse.
        List<View> convertViews = new LinkedList<View>();
        while (hisLayout.getChildCount() > 3) {
            View dv = hisLayout.getChildAt(2);
            convertViews.add(dv);
            hisLayout.removeView(dv);
        }
        List<TcmTreatmentLog> hisInfo = patientInfo.getHisInfo();
        if (hisInfo != null) {
            // Only two entries are bound here, at child indexes 2 and 3, reusing recycled views
            // when available. Any recycled views left over are dropped.
            if (hisInfo.size() > 0)
                hisLayout.addView(
                        createHisItem(convertViews.size() > 0 ? convertViews.remove(0) : null, 0), 2);
            if (hisInfo.size() > 1)
                hisLayout.addView(
                        createHisItem(convertViews.size() > 0 ? convertViews.remove(0) : null, 1), 3);

            // The "show all" row is only useful with a third entry, so it is hidden when there are
            // fewer than 3 entries.
            if (hisInfo.size() < 3) {
                hisLayout.getChildAt(hisLayout.getChildCount() - 1).setVisibility(View.GONE);
            } else {
                hisLayout.getChildAt(hisLayout.getChildCount() - 1).setVisibility(View.VISIBLE);
                // The listener is set again on every fill; it reads the current patientInfo when
                // clicked.
                hisLayout.getChildAt(hisLayout.getChildCount() - 1).setOnClickListener(showAllHisListener);
            }
        } else {
            // With no history list, the trailing row is the only thing left to hide.
            hisLayout.getChildAt(hisLayout.getChildCount() - 1).setVisibility(View.GONE);
        }
    }

    /**
     * Creates an item view when v is null and stores a holder in its tag; otherwise it rebinds the
     * recycled view through its existing holder.
     */
    private View createHisItem(View v, int position) {
        if (v == null) {
            v = View.inflate(mContext, R.layout.patient_his_item, null);
            v.setTag(new HisItemViewHolder(v));
        }
        List<TcmTreatmentLog> hisInfo = patientInfo.getHisInfo();
        final TcmTreatmentLog his = hisInfo.get(position);
        HisItemViewHolder holder = (HisItemViewHolder) v.getTag();
        holder.name.setText(his.getDoctorName());
        // The time text view receives the treatment number.
        holder.time.setText(his.getTreatmentNo().toString());
        holder.result.setText(his.getDiagnosis());
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// A wait dialog stays up until the request succeeds or fails.
            	final Dialog wait = DialogUtil.createWaitDialog(mContext);
            	wait.show();
                ClinicInfoModel.getTreatmentHisDetail( his.getTreatmentNo().toString(), new OnResponseListener() {
                    @Override
                    public void onResponse(final ResponseObject responseObject) {
                        if(responseObject.isSuccess()){
                        	// The view swap is posted through a Handler created inside the
                        	// callback.
                        	new Handler().post(new Runnable(){
								@Override
								public void run() {
			                        TreatmentInfo tinfo = responseObject.getData(TreatmentInfo.class);
			                        // The current contentView is passed as prevView, and the same
			                        // user and booking records go to the detail screen.
			                        PatientClinicHistoryDetail pchd = new PatientClinicHistoryDetail(mContext,containerView,
			                        		contentView, handler, tinfo, patientInfo.getUserInfo(), patientInfo.getBookInfo());
			                        // All of the container's children are replaced by the detail
			                        // view, and the calendar is hidden; the detail screen's goBack
			                        // shows it again.
			                        containerView.removeAllViews();
			                        containerView.addView(pchd.getView());
			                        hideCalendar();
			                        wait.hide();
								}
                        	});
                        }else{
                            // On failure the server message is shown, and the dialog is hidden so
                            // the screen is not left blocked.
                            Toast.makeText(mContext, responseObject.getMessage(), Toast.LENGTH_LONG).show();
                            wait.hide();
                        }
                    }
                });
                // The analytics event is sent when the item is clicked, before any response
                // arrives.
                MobclickAgent.onEvent(MyApplication.getInstance(), "event58");
            }
        });
        return v;
    }

    /**
     * Caches the three text views of an item so a recycled view can be rebound without looking
     * them up again.
     */
    private class HisItemViewHolder {
        final TextView name;
        final TextView time;
        final TextView result;

        HisItemViewHolder(View v) {
            name = (TextView) v.findViewById(R.id.txt_patient_info_his_name);
            time = (TextView) v.findViewById(R.id.txt_patient_info_his_time);
            result = (TextView) v.findViewById(R.id.txt_patient_info_his_result);
        }
    }
}
