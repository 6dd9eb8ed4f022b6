/*
 * Lets a user pick a date within the coming month and a morning or afternoon slot for one doctor,
 * then hands the chosen DoctorCalendar to a registered callback. The constructor wires the views
 * and then starts loading the doctor's calendar. A successful response builds a lookup map keyed
 * by date and half-day, and highlights every date that has an entry. Tapping a date fills
 * selectedDateDcs from that map and checks a period button. The period listener then shows price,
 * address and remaining places for currentDc, which the confirm button passes on.
 */
package com.valvalio.tcm.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.valvalio.tcm.R;
import com.valvalio.tcm.entity.vo.DoctorCalendar;
import com.valvalio.tcm.hffw.android.common.MyApplication;
import com.valvalio.tcm.hffw.android.common.network.HttpUtil;
import com.valvalio.tcm.hffw.android.common.network.OnResponseListener;
import com.valvalio.tcm.hffw.android.common.network.ResponseObject;
import com.valvalio.tcm.hffw.android.utils.DialogUtil;
import com.valvalio.tcm.model.InteractiveModel;
import com.squareup.timessquare.CalendarPickerView;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class TreatmentSelectDialog extends Dialog {

	private View rbAm;
	private View rbPm;
	private TextView priceView;
	private TextView addressView;
	private TextView availCount;
	private Button confirmBtn;
	private RadioGroup periodRg;
	private CalendarPickerView calendarView;
	/**
	 * Keyed by formatted date plus "_1" for morning or "_0" for afternoon; it stays null until a
	 * successful load, and date taps are ignored while it is null.
	 */
	private Map<String,DoctorCalendar> doctorCalendarMap;
	private List<DoctorCalendar> doctorCalendarList;
	/**
	 * Slot shown in the detail views and handed to the callback on confirm; it follows the checked
	 * period button.
	 */
	private DoctorCalendar currentDc;
	/**
	 * Slots of the tapped date: index 0 is morning and index 1 is afternoon, and either may be
	 * null.
	 */
	private DoctorCalendar[] selectedDateDcs;
	private String doctorId;
	
	private OnDoctorCalendarSelected onDoctorCalendarSelected;

	public TreatmentSelectDialog(Context context,String doctorId) {
		super(context, R.style.Dialog_Translucent_NoTitle);
		this.doctorId = doctorId;
		setContentView(R.layout.dialog_push_treatment);
		
		periodRg = (RadioGroup) findViewById(R.id.rg_period);
		rbAm = findViewById(R.id.period_am);
		rbPm = findViewById(R.id.period_pm);
		priceView = (TextView) findViewById(R.id.price);
		addressView = (TextView) findViewById(R.id.address);
		availCount = (TextView) findViewById(R.id.avail_count);
		confirmBtn = (Button) findViewById(R.id.btn_confirm_treatment);
		calendarView = (CalendarPickerView) findViewById(R.id.calendar_view);
		
		periodRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if(selectedDateDcs != null){
					// The morning button picks index 0; any other id picks index 1.
					currentDc = selectedDateDcs[checkedId==R.id.period_am?0:1];
					if(currentDc != null){
						priceView.setText(currentDc.getPrice()+"元");
						addressView.setText(currentDc.getAddress());
						// Shown as remaining over total: 10 available with 7 booked reads "3/10",
						// while 10 booked reads "0/10" and disables confirm.
						availCount.setText((currentDc.getAvailCount()-currentDc.getBookCount())+"/"+currentDc.getAvailCount());
						confirmBtn.setEnabled(currentDc.getAvailCount()-currentDc.getBookCount()>0);
					}
				}
			}
		});
		confirmBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(onDoctorCalendarSelected != null){
					// currentDc goes to the callback as it stands, and the dialog closes even when
					// no callback is set.
					onDoctorCalendarSelected.onselect(currentDc);
				}
				dismiss();
			}
		});
		
		Calendar c = Calendar.getInstance();
		Date today = c.getTime();
		c.add(Calendar.MONTH, 1);
		Date dayAfterAMonth = c.getTime();
		// The selectable range runs from now to the same day next month.
		calendarView.init(today, dayAfterAMonth, Locale.CHINA);
		// This runs before the listener is attached, so the first selection does not fill the
		// period views.
		calendarView.selectDate(today);
		calendarView.setOnDateSelectedListener(new CalendarPickerView.OnDateSelectedListener() {
			@Override
			public void onDateUnselected(Date date) {
			}
			
			@Override
			public void onDateSelected(Date date) {
				if(doctorCalendarMap != null){
					// Clears the previous date's details before the new date's slots are looked
					// up.
					periodRg.clearCheck();
					priceView.setText("");
					addressView.setText("");
					availCount.setText("");
					confirmBtn.setEnabled(false);
					
					DoctorCalendar amDc = doctorCalendarMap.get(HttpUtil.formatDate(date)+"_1");
					DoctorCalendar pmDc = doctorCalendarMap.get(HttpUtil.formatDate(date)+"_0");
					
					selectedDateDcs = new DoctorCalendar[]{amDc,pmDc};
					
					if(amDc != null){
						rbAm.setVisibility(View.VISIBLE);
						// Checking fires the period listener, which fills in the details; morning
						// wins when both slots exist.
						periodRg.check(R.id.period_am);
					}else{
						rbAm.setVisibility(View.GONE);
					}
					if(pmDc != null){
						rbPm.setVisibility(View.VISIBLE);
						// Afternoon is checked only when the date has no morning slot.
						if(amDc == null){
							periodRg.check(R.id.period_pm);
						}
					}else{
						rbPm.setVisibility(View.GONE);
					}
				}
			}
		});
		
		loadDoctorCalendars();
	}

	private void loadDoctorCalendars() {
		// The calendar is swapped for a progress indicator until the response arrives, and it is
		// restored on success and on failure alike.
		DialogUtil.replaceWithProgress(calendarView);
		InteractiveModel.getDoctorCalenders(doctorId, new OnResponseListener() {
			
			@Override
			public void onResponse(ResponseObject responseObject) {
				DialogUtil.hideProgress(calendarView);
				if(responseObject.isSuccess()){
					doctorCalendarList = responseObject.getArrayData(DoctorCalendar.class);
					if(doctorCalendarList != null){
						Set<Date> highLightDates = new HashSet<Date>();
						doctorCalendarMap = new HashMap<String, DoctorCalendar>();
						for(DoctorCalendar dc :doctorCalendarList){
							highLightDates.add(dc.getDoctorDate());
							// An odd dateSegment maps to "_1" (morning) and an even one to "_0",
							// so a segment of 3 gives date_1. Two entries with the same date and
							// parity keep only the later one.
							String key = HttpUtil.formatDate(dc.getDoctorDate())+"_"+(dc.getDateSegment()%2);
							//0为下午，1为上午
							doctorCalendarMap.put(key, dc);
						}
						calendarView.highlightDates(highLightDates);
					}
				}else{
					// On failure the server message is shown if there is one, and the map stays
					// null, so date taps do nothing.
					if(responseObject.getMessage() != null){
						Toast.makeText(MyApplication.getInstance(), responseObject.getMessage(), Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
	}

	public OnDoctorCalendarSelected getOnDoctorCalendarSelected() {
		return onDoctorCalendarSelected;
	}

	public void setOnDoctorCalendarSelected(OnDoctorCalendarSelected onDoctorCalendarSelected) {
		this.onDoctorCalendarSelected = onDoctorCalendarSelected;
	}

	public interface OnDoctorCalendarSelected{
		public void onselect(DoctorCalendar doctorCalendar);
	}

	
	
}
