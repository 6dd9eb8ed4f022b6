/*
 * A fragment for editing one morning or afternoon slot of a special calendar date and saving it
 * through TreatmentSettingModel. onCreateView wires the views and time wheels, then either
 * prepares an add (picking the free half of the day and loading the default site) or fills the
 * form from dayData[amOrPm]. A shared wheel listener keeps the cached hour and minute fields in
 * step with the wheels. The save click validates input, fills the SpecCalendar, sends it, and on
 * success stores the returned id, pops the back stack and notifies the OnSaveListener. Callers
 * must set specDate, and optionally dayData, amOrPm and isAdd, before the view is created, because
 * onCreateView reads them.
 */
package com.valvalio.tcm.fragment.child.treatmentsetting;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import antistatic.spinnerwheel.AbstractWheel;
import antistatic.spinnerwheel.OnWheelChangedListener;
import antistatic.spinnerwheel.WheelVerticalView;
import antistatic.spinnerwheel.adapters.AbstractWheelTextAdapter;
import antistatic.spinnerwheel.adapters.NumericWheelAdapter;

import com.valvalio.tcm.R;
import com.valvalio.tcm.common.statistics.StatisticableFragment;
import com.valvalio.tcm.entity.vo.DealSite;
import com.valvalio.tcm.entity.vo.SpecCalendar;
import com.valvalio.tcm.fragment.HospitalAddressEditDialogFragment;
import com.valvalio.tcm.hffw.android.common.MyApplication;
import com.valvalio.tcm.hffw.android.common.network.OnResponseListener;
import com.valvalio.tcm.hffw.android.common.network.ResponseObject;
import com.valvalio.tcm.hffw.android.utils.DialogUtil;
import com.valvalio.tcm.model.AddressModel;
import com.valvalio.tcm.model.TreatmentSettingModel;
import com.umeng.analytics.MobclickAgent;

import java.util.Date;
import java.util.List;

public class SpecialTreatmentSaveFragment extends StatisticableFragment {
    /**
     * Labels for the segment wheel; index 0 is the morning and index 1 the afternoon, the same
     * encoding amOrPm uses.
     */
    private static final String[] segmentValues = new String[] { "上午", "下午" };
    /**
     * Minute labels for the minute wheels; a wheel index times 15 gives the minutes, e.g. index 2
     * shows "30" and yields 30.
     */
    private static final String[] miniteValues = new String[] { "00", "15", "30", "45" };

    private View backBtn;
    private View saveBtn;

    private TextView titleView;
    private OnSaveListener onSaveListener;
    private CheckBox presentCheckbox;
    private View optionsContainer;
    private View viewAddressContainer;
    private View addAdressBtn;
    private View addressModifyBtn;
    private TextView viewAddressTextView;
    private TextView fieldTime;
    private WheelVerticalView segment;
    private WheelVerticalView startHour;
    private WheelVerticalView endHour;
    private WheelVerticalView startMin;
    private WheelVerticalView endMin;
    private EditText fieldAvailCount;
    private EditText fieldPrice;
    /**
     * Holds the most recently opened address dialog; a new instance replaces it each time the
     * modify or add button is tapped.
     */
    private HospitalAddressEditDialogFragment HospitalAddressEditDialogFragment;
    /**
     * Read by onCreateView for the date label and by save for the date segment, so it must be set
     * before the view is created.
     */
    public Date specDate;
    /**
     * Two entries indexed by amOrPm (morning, afternoon); save allocates the array and the current
     * entry when they are missing.
     */
    public SpecCalendar[] dayData;
    public int amOrPm = 0;// 0:am, 1:pm
    public boolean isAdd = false;
    private Dialog pd;
    private CharSequence title;
    private DealSite selectedDealSite;
    private DealSite defaultDealSite;

    /**
     * Cached start and end times in 24-hour hours and whole minutes; written by
     * onWheelChangedListener for the non-segment wheels and formatted into "HH:mm" by save.
     */
    private int startHourValue;
    private int endHourValue;
    private int startMinValue;
    private int endMinValue;

    /**
     * A checked box marks the slot as not working: the site, count and price options are hidden,
     * save skips their validation and stores isWorkTime as false.
     */
    private CompoundButton.OnCheckedChangeListener presentCheckboxListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                optionsContainer.setVisibility(View.GONE);
            } else {
                optionsContainer.setVisibility(View.VISIBLE);
            }
        }

    };
    /**
     * Stores the site chosen in the address dialog; a null site blanks the address text, and in
     * both cases the address container is shown and the add button hidden.
     */
    private HospitalAddressEditDialogFragment.OnSelectListener onAddressSelect = new HospitalAddressEditDialogFragment.OnSelectListener() {
        @Override
        public void onselect(DealSite dealSite) {
            SpecialTreatmentSaveFragment.this.selectedDealSite = dealSite;
            if (dealSite == null) {
                viewAddressTextView.setText("");
            } else {
                viewAddressTextView.setText(dealSite.getProvinceName() + " " + dealSite.getCityName() + " " + dealSite.getCountyName() + " "
                        + dealSite.getDetailAddress());
            }
            viewAddressContainer.setVisibility(View.VISIBLE);
            addAdressBtn.setVisibility(View.GONE);
        }
    };
    /**
     * Shared by all five wheels: a segment change rebuilds both hour ranges and resets their
     * defaults, while any other wheel recomputes the four cached time values.
     */
    private OnWheelChangedListener onWheelChangedListener = new OnWheelChangedListener() {

        @Override
        public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
            if (wheel == segment) {
                // Morning hours run 0 to 12 and afternoon hours 12 to 23, so in the afternoon item
                // index 2 shows 14.
                int minValue = newValue == 0 ? 0 : 12;
                int maxValue = newValue == 0 ? 12 : 23;
                startHour.setViewAdapter(new NumericWheelAdapter(getActivity(), minValue, maxValue));
                endHour.setViewAdapter(new NumericWheelAdapter(getActivity(), minValue, maxValue));
                amOrPm = segment.getCurrentItem();
                // Defaults are item indexes, not hours: morning 8 and 12 show 8 to 12, while
                // afternoon 2 and 6 show 14 to 18.
                int initStartHour = amOrPm == 0 ? 8 : 2;
                int initEndHour = amOrPm == 0 ? 12 : 6;
                startHour.setCurrentItem(initStartHour);
                endHour.setCurrentItem(initEndHour);
            } else {
                // Adding 12 in the afternoon matches the adapter that starts at 12, e.g. afternoon
                // index 3 gives 15; morning indexes are already hours.
                startHourValue = startHour.getCurrentItem() + amOrPm * 12;
                endHourValue = endHour.getCurrentItem() + amOrPm * 12;
                // Each minute index is one quarter hour, e.g. index 3 gives 45.
                startMinValue = startMin.getCurrentItem() * 15;
                endMinValue = endMin.getCurrentItem() * 15;
            }

        }
    };
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.btn_back:
                // Pops this fragment at once and then records the analytics event.
                getFragmentManager().popBackStackImmediate();
                MobclickAgent.onEvent(MyApplication.getInstance(), "event106");
                break;
            case R.id.btn_save:
                // Lazily creates the array and the entry for the current half, so an add on a day
                // with no data still has an object to fill.
                if (dayData == null) {
                    dayData = new SpecCalendar[2];
                }
                if (dayData[amOrPm] == null) {
                    dayData[amOrPm] = new SpecCalendar();
                }
                // 判定是否保存出诊
                if (!presentCheckbox.isChecked()) {
                    // Each failed check breaks out of the switch, so nothing is sent, the wait
                    // dialog is not shown and no analytics event is logged.
                    if (selectedDealSite == null) {
                        Toast.makeText(getActivity(), getString(R.string.error_select_site), Toast.LENGTH_SHORT).show();
                        break;
                    }
                    if (TextUtils.isEmpty(fieldAvailCount.getText())) {
                        fieldAvailCount.setError(getString(R.string.error_no_blank));
                        break;
                    }
                    int availCount;
                    try {
                        // Appending "" turns the Editable into a String for parsing; text that is
                        // not an integer gets an inline error instead.
                        availCount = Integer.parseInt(fieldAvailCount.getText() + "");
                    } catch (NumberFormatException ex) {
                        fieldAvailCount.setError(getString(R.string.error_not_number));
                        break;
                    }
                    if (TextUtils.isEmpty(fieldPrice.getText())) {
                        fieldPrice.setError(getString(R.string.error_no_blank));
                        break;
                    }
                    double price;
                    try {
                        price = Double.parseDouble(fieldPrice.getText() + "");
                    } catch (NumberFormatException ex) {
                        fieldPrice.setError(getString(R.string.error_not_number));
                        break;
                    }
                    dayData[amOrPm].setSiteId(selectedDealSite.getId());
                    dayData[amOrPm].setDetailAddress(selectedDealSite.getDetailAddress());
                    dayData[amOrPm].setAvailCount(availCount);
                    dayData[amOrPm].setPrice(price);
                }

                // Date, times, work flag and allocation method are set for both working and
                // non-working slots.
                dayData[amOrPm].setSpecDate(specDate);
                dayData[amOrPm].setStartTime(String.format("%02d", startHourValue) + ":" + String.format("%02d", startMinValue));
                dayData[amOrPm].setEndTime(String.format("%02d", endHourValue) + ":" + String.format("%02d", endMinValue));
                dayData[amOrPm].setIsWorkTime(!presentCheckbox.isChecked());
                dayData[amOrPm].setAllocMethod("1");
                // Date.getDay returns 0 for Sunday through 6 for Saturday; remapping Sunday to 7
                // numbers the week Monday 1 through Sunday 7.
                int date = specDate.getDay();
                if (date == 0) {
                    date = 7;
                }
                // Two segments per weekday, starting at 1: Monday morning is 1, Monday afternoon
                // 2, Sunday afternoon (7-1)*2+1+1 = 14. onCreateView recovers the half with
                // (segment-1)%2.
                dayData[amOrPm].setDateSegment((date - 1) * 2L + 1L + amOrPm);
                // The wait dialog stays up until the save response arrives and hides it.
                pd.show();
                TreatmentSettingModel.saveSpecCalendar(dayData[amOrPm], new OnResponseListener() {

                    @Override
                    public void onResponse(ResponseObject responseObject) {
                        pd.hide();
                        if (responseObject.isSuccess()) {
                            // On success the response message is parsed as the id of the saved
                            // record and stored on the entry that is then handed to the listener.
                            dayData[amOrPm].setId(Long.parseLong(responseObject.getMessage()));
                            Toast.makeText(MyApplication.getInstance(), R.string.save_success, Toast.LENGTH_SHORT).show();
                            // The fragment may already be detached when the response arrives, in
                            // which case getFragmentManager returns null and the pop is skipped.
                            if (getFragmentManager() != null) {
                                getFragmentManager().popBackStackImmediate();
                            }
                            // The listener runs after the pop and receives the same entry that was
                            // sent, now carrying its id.
                            if (onSaveListener != null) {
                                onSaveListener.onSave(true, dayData[amOrPm]);
                            }
                        } else if (responseObject.getMessage() != null) {
                            Toast.makeText(MyApplication.getInstance(), responseObject.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }

                });
                // Logged right after the request is sent, before any response, so it counts
                // attempts rather than successes.
                MobclickAgent.onEvent(MyApplication.getInstance(), "event109");
                break;
            case R.id.btn_view_modify:
                // Opens the address dialog with the current site preselected; the add branch below
                // opens it with setEditMode(1) instead. Both report back through onAddressSelect.
                HospitalAddressEditDialogFragment = new HospitalAddressEditDialogFragment();
                HospitalAddressEditDialogFragment.setSelectedDealSite(selectedDealSite);
                HospitalAddressEditDialogFragment.setOnSelectListener(onAddressSelect);
                HospitalAddressEditDialogFragment.show(getFragmentManager(), null);
                MobclickAgent.onEvent(MyApplication.getInstance(), "event107");
                break;
            case R.id.btn_add_address:
                HospitalAddressEditDialogFragment = new HospitalAddressEditDialogFragment();
                HospitalAddressEditDialogFragment.setEditMode(1);
                HospitalAddressEditDialogFragment.setOnSelectListener(onAddressSelect);
                HospitalAddressEditDialogFragment.show(getFragmentManager(), null);
                MobclickAgent.onEvent(MyApplication.getInstance(), "event108");
                break;
            }
        }
    };

    /**
     * A text adapter over a fixed string array; each item is inflated from item_wheel_minute with
     * its text placed in R.id.name.
     */
    private class WheelArrayAdapter extends AbstractWheelTextAdapter {
        private String[] names;

        protected WheelArrayAdapter(Context context, String[] names) {
            super(context, R.layout.item_wheel_minute, NO_RESOURCE);
            this.names = names;

            setItemTextResource(R.id.name);
        }

        @Override
        public int getItemsCount() {
            return names.length;
        }

        @Override
        protected CharSequence getItemText(int index) {
            return names[index];
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Created first because both loadDefaultAddresse, called later in this method, and the
        // save click show this dialog.
        pd = DialogUtil.createWaitDialog(getActivity());
        View root = inflater.inflate(R.layout.fragment_save_spec_treatment_setting, null);
        backBtn = root.findViewById(R.id.btn_back);
        backBtn.setOnClickListener(onClickListener);
        titleView = (TextView) root.findViewById(R.id.title);
        saveBtn = root.findViewById(R.id.btn_save);
        presentCheckbox = (CheckBox) root.findViewById(R.id.present_checkbox);
        optionsContainer = root.findViewById(R.id.options_container);
        presentCheckbox.setOnCheckedChangeListener(presentCheckboxListener);
        fieldTime = (TextView) root.findViewById(R.id.ts_field_time);
        fieldAvailCount = (EditText) root.findViewById(R.id.ts_field_avail_count);
        fieldPrice = (EditText) root.findViewById(R.id.ts_field_price);
        segment = (WheelVerticalView) root.findViewById(R.id.segment);
        startHour = (WheelVerticalView) root.findViewById(R.id.start_hour);
        endHour = (WheelVerticalView) root.findViewById(R.id.end_hour);
        startMin = (WheelVerticalView) root.findViewById(R.id.start_min);
        endMin = (WheelVerticalView) root.findViewById(R.id.end_min);
        viewAddressContainer = root.findViewById(R.id.view_address_container);
        viewAddressTextView = (TextView) root.findViewById(R.id.view_address_textView);
        addressModifyBtn = root.findViewById(R.id.btn_view_modify);
        addAdressBtn = root.findViewById(R.id.btn_add_address);

        // 设置wheel控件
        int minValue = amOrPm == 0 ? 0 : 12;
        // Initial hour ranges and defaults mirror the segment branch of the wheel listener, using
        // the amOrPm the caller set.
        int maxValue = amOrPm == 0 ? 12 : 23;
        int initStartHour = amOrPm == 0 ? 8 : 2;
        int initEndHour = amOrPm == 0 ? 12 : 6;
        segment.setViewAdapter(new WheelArrayAdapter(getActivity(), segmentValues));
        startHour.setViewAdapter(new NumericWheelAdapter(getActivity(), minValue, maxValue));
        endHour.setViewAdapter(new NumericWheelAdapter(getActivity(), minValue, maxValue));

        startMin.setViewAdapter(new WheelArrayAdapter(getActivity(), miniteValues));
        endMin.setViewAdapter(new WheelArrayAdapter(getActivity(), miniteValues));

        // Cyclic hour and minute wheels wrap around, so scrolling past the last item returns to
        // the first.
        startHour.setCyclic(true);
        endHour.setCyclic(true);
        startMin.setCyclic(true);
        endMin.setCyclic(true);

        // The same listener is attached to every wheel; it tells the segment wheel apart from the
        // others by identity.
        segment.addChangingListener(onWheelChangedListener);
        startHour.addChangingListener(onWheelChangedListener);
        endHour.addChangingListener(onWheelChangedListener);
        startMin.addChangingListener(onWheelChangedListener);
        endMin.addChangingListener(onWheelChangedListener);

        startHour.setCurrentItem(initStartHour);
        endHour.setCurrentItem(initEndHour);

        // A title passed to setTitle before the view existed is applied here.
        if (title != null) {
            titleView.setText(title);
        }
        addressModifyBtn.setOnClickListener(onClickListener);
        addAdressBtn.setOnClickListener(onClickListener);
        saveBtn.setOnClickListener(onClickListener);
        // Date.getMonth is zero-based, hence the +1; getDate is the day of the month.
        fieldTime.setText((specDate.getMonth() + 1) + getString(R.string.month) + specDate.getDate() + getString(R.string.day));
        // Add mode: if one half of the day already has data, the segment is locked to the free
        // half; if both halves exist the fragment shows an error and pops itself; with no existing
        // data the segment stays selectable. The default site is requested in every add case.
        if (isAdd) {
            if (dayData != null && (dayData[0] != null || dayData[1] != null)) {
                if (dayData[0] == null) {
                    amOrPm = 0;
                    segment.setCurrentItem(0);
                    segment.setEnabled(false);
                } else if (dayData[1] == null) {
                    amOrPm = 1;
                    segment.setCurrentItem(1);
                    segment.setEnabled(false);
                } else {
                    Toast.makeText(getActivity(), getString(R.string.error_cannot_add_segment_st), Toast.LENGTH_SHORT).show();
                    getFragmentManager().popBackStackImmediate();
                }
            }
            loadDefaultAddresse();
        } else if (dayData != null && dayData[amOrPm] != null) {
            fieldAvailCount.setText(dayData[amOrPm].getAvailCount() + "");
            fieldPrice.setText(dayData[amOrPm].getPrice() + "");
            // Date segment back to half of day, e.g. 4 gives (4-1)%2 = 1 (afternoon) and 5 gives 0
            // (morning).
            amOrPm = (int) ((dayData[amOrPm].getDateSegment() - 1) % 2);
            String startTimeStr = dayData[amOrPm].getStartTime();
            String[] tmp = startTimeStr.split(":");
            // These locals shadow the fields of the same names and serve only to position the
            // wheels below.
            int startHourValue = Integer.parseInt(tmp[0]);
            int startMinValue = Integer.parseInt(tmp[1]);
            String endTimeStr = dayData[amOrPm].getEndTime();
            tmp = endTimeStr.split(":");
            int endHourValue = Integer.parseInt(tmp[0]);
            int endMinValue = Integer.parseInt(tmp[1]);

            segment.setCurrentItem(amOrPm);
            segment.setEnabled(false);
            // Hour to item index: morning uses hour % 13, leaving 0 to 12 unchanged; afternoon
            // uses hour % 12, e.g. 14 gives index 2 on the 12-to-23 adapter, and 12 gives index 0.
            startHour.setCurrentItem(startHourValue % (13 - amOrPm));
            endHour.setCurrentItem(endHourValue % (13 - amOrPm));
            // Minutes back to a quarter-hour index, e.g. 45 gives 3.
            startMin.setCurrentItem(startMinValue / 15);
            endMin.setCurrentItem(endMinValue / 15);

            // The box is the inverse of isWorkTime; setting it fires presentCheckboxListener,
            // which hides or shows the options.
            presentCheckbox.setChecked(!dayData[amOrPm].getIsWorkTime());
            // A partial site carrying only the id and address lets save pass its site check
            // without the user choosing a site again.
            selectedDealSite = new DealSite();
            selectedDealSite.setId(dayData[amOrPm].getSiteId());
            selectedDealSite.setDetailAddress(dayData[amOrPm].getDetailAddress());
            viewAddressTextView.setText(dayData[amOrPm].getDetailAddress());
            viewAddressContainer.setVisibility(View.VISIBLE);
            addAdressBtn.setVisibility(View.GONE);
        }
        return root;
    }

    /**
     * Requests the site list; the first site whose default flag is "1" wins, otherwise the first
     * entry. That site is shown and becomes the selected site, while an empty list shows the add
     * button instead.
     */
    private void loadDefaultAddresse() {
        pd.show();
        AddressModel.getDealSiteList(new OnResponseListener() {
            @Override
            public void onResponse(ResponseObject responseObject) {
                pd.hide();
                if (responseObject.isSuccess()) {
                    pd.hide();
                    final List<DealSite> dataSet = responseObject.getArrayData(DealSite.class);
                    if (!dataSet.isEmpty()) {
                        defaultDealSite = dataSet.get(0);
                        for (DealSite ds : dataSet) {
                            if ("1".equals(ds.getDefaultSite())) {
                                defaultDealSite = ds;
                                break;
                            }
                        }
                        viewAddressTextView.setText(defaultDealSite.getProvinceName() + " " + defaultDealSite.getCityName() + " "
                                + defaultDealSite.getCountyName() + " " + defaultDealSite.getDetailAddress());
                        viewAddressContainer.setVisibility(View.VISIBLE);
                        addAdressBtn.setVisibility(View.GONE);
                        selectedDealSite = defaultDealSite;
                    } else {
                        viewAddressContainer.setVisibility(View.GONE);
                        addAdressBtn.setVisibility(View.VISIBLE);
                    }
                } else {
                    // On failure only a server message, when present, is shown; the address views
                    // are left as they are.
                    if (responseObject.getMessage() != null) {
                        Toast.makeText(MyApplication.getInstance(), responseObject.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * Stores the title and updates the view at once if it already exists; otherwise onCreateView
     * applies it.
     */
    public void setTitle(CharSequence title) {
        this.title = title;
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    public OnSaveListener getOnSaveListener() {
        return onSaveListener;
    }

    public void setOnSaveListener(OnSaveListener onSaveListener) {
        this.onSaveListener = onSaveListener;
    }

    /**
     * Called only after a successful save, with success true and the saved entry including its new
     * id.
     */
    public interface OnSaveListener {
        public void onSave(boolean success, SpecCalendar dayData);
    }

}
