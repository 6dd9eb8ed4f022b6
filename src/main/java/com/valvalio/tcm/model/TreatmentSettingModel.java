/*
 * Posts the doctor's weekly schedule and date-specific schedule requests through
 * MyApplication.httpUtil. Weekly entries are keyed by a dateSegment number; date-specific entries
 * by dateSegment plus a date. Dates become request text through HttpUtil.formatDate, numbers
 * through string concatenation.
 */
package com.valvalio.tcm.model;

import com.valvalio.tcm.entity.vo.SpecCalendar;
import com.valvalio.tcm.entity.vo.WeekCalendar;
import com.valvalio.tcm.hffw.android.common.MyApplication;
import com.valvalio.tcm.hffw.android.common.network.HttpUtil;
import com.valvalio.tcm.hffw.android.common.network.OnResponseListener;

import java.util.Date;

import net.tsz.afinal.http.AjaxParams;

public class TreatmentSettingModel {

	public static void getWeekCalendar(OnResponseListener onResponseListener) {
		MyApplication.httpUtil.post(MyApplication.BASE_URL+"/doctor/setting/getWeekCalendar.md", onResponseListener);
		
	}

	/**
	 * Only dateSegment is sent, so it alone identifies the weekly entry.
	 */
	public static void deleteTreatmentSetting(long dateSegment,OnResponseListener onResponseListener) {
		AjaxParams params = new AjaxParams();
		params.put("dateSegment", ""+dateSegment);
		MyApplication.httpUtil.post(MyApplication.BASE_URL+"/doctor/setting/deleteWeekCalendar.md", params, onResponseListener);
	}

	/**
	 * Numbers are concatenated into text, and the site id goes out under the name addressId.
	 */
	public static void addTreatmentSetting(WeekCalendar weekCalendar,OnResponseListener onResponseListener) {
		AjaxParams params = new AjaxParams();
		params.put("dateSegment", ""+weekCalendar.getDateSegment());
		params.put("startTime", weekCalendar.getStartTime());
		params.put("endTime", weekCalendar.getEndTime());
		params.put("addressId", weekCalendar.getSiteId());
		params.put("availCount", ""+weekCalendar.getAvailCount());
		params.put("allocMethod", weekCalendar.getAllocMethod());
		params.put("allocMethod", weekCalendar.getAllocMethod());
		params.put("price", ""+weekCalendar.getPrice());
		MyApplication.httpUtil.post(MyApplication.BASE_URL+"/doctor/setting/saveWeekCalendar.md", params, onResponseListener);
	}

	/**
	 * Both bounds are formatted with HttpUtil.formatDate and the range is passed as given.
	 */
	public static void getSpecCalendar(Date startDate, Date endDate,OnResponseListener onResponseListener) {
		AjaxParams params = new AjaxParams();
		params.put("startDate", HttpUtil.formatDate(startDate));
		params.put("endDate", HttpUtil.formatDate(endDate));
		MyApplication.httpUtil.post(MyApplication.BASE_URL+"/doctor/setting/getSpecCalendar.md", params, onResponseListener);
	}

	/**
	 * A date-specific entry needs both its segment and its date, unlike deleteTreatmentSetting.
	 */
	public static void deleteSpecCalendar(long dateSegment, Date specDate,OnResponseListener onResponseListener) {
		AjaxParams params = new AjaxParams();
		params.put("dateSegment", ""+dateSegment);
		params.put("specDate", HttpUtil.formatDate(specDate));
		MyApplication.httpUtil.post(MyApplication.BASE_URL+"/doctor/setting/deleteSpecCalendar.md", params, onResponseListener);
	}
	
	/**
	 * Unlike addTreatmentSetting, the boxed dateSegment, availCount and price are checked: a
	 * missing value is put as null instead of the text "null". isWorkTime has no check and is
	 * always concatenated.
	 */
	public static void saveSpecCalendar(SpecCalendar specClendar,OnResponseListener onResponseListener) {
		AjaxParams params = new AjaxParams();
		params.put("specDate", HttpUtil.formatDate(specClendar.getSpecDate()));
		params.put("dateSegment", specClendar.getDateSegment()!=null?""+specClendar.getDateSegment():null);
		params.put("startTime", specClendar.getStartTime());
		params.put("endTime", specClendar.getEndTime());
		params.put("isWorkTime", ""+specClendar.getIsWorkTime());
		params.put("addressId", specClendar.getSiteId());
		params.put("availCount", specClendar.getAvailCount()!=null?""+specClendar.getAvailCount():null);
		params.put("allocMethod", specClendar.getAllocMethod());
		params.put("allocMethod", specClendar.getAllocMethod());
		params.put("price", specClendar.getPrice()!=null?""+specClendar.getPrice():null);
		MyApplication.httpUtil.post(MyApplication.BASE_URL+"/doctor/setting/saveSpecCalendar.md", params, onResponseListener);
	}

}
