/*
 * A screen for creating or editing one auction setting, held in an AuctionInfo the caller hands
 * over through setAuctionInfo before the view is built. onCreateView wires radio groups, four time
 * wheels and text fields, then either fills them from an existing auction (non-null id) or fetches
 * the deal-site list to preselect a default site. Wheel changes are turned into cached hour and
 * minute fields, and the radio listeners switch which form sections are visible. On save,
 * assembleAuctionInfo validates the inputs and writes them back into the same AuctionInfo.
 * AuctionModel then adds or modifies it, and on success the fragment pops itself off the back
 * stack and notifies OnSaveListener.
 */
package com.valvalio.tcm.fragment.child.auction;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import antistatic.spinnerwheel.AbstractWheel;
import antistatic.spinnerwheel.OnWheelChangedListener;
import antistatic.spinnerwheel.WheelVerticalView;
import antistatic.spinnerwheel.adapters.AbstractWheelTextAdapter;
import antistatic.spinnerwheel.adapters.NumericWheelAdapter;

import com.valvalio.tcm.R;
import com.valvalio.tcm.common.statistics.StatisticableFragment;
import com.valvalio.tcm.entity.vo.AuctionInfo;
import com.valvalio.tcm.entity.vo.DealSite;
import com.valvalio.tcm.fragment.HospitalAddressEditDialogFragment;
import com.valvalio.tcm.hffw.android.common.MyApplication;
import com.valvalio.tcm.hffw.android.common.network.OnResponseListener;
import com.valvalio.tcm.hffw.android.common.network.ResponseObject;
import com.valvalio.tcm.hffw.android.utils.DialogUtil;
import com.valvalio.tcm.model.AddressModel;
import com.valvalio.tcm.model.AuctionModel;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class AuctionSaveFragment extends StatisticableFragment {

    /**
     * Labels for the minute wheels; a wheel index times 15 gives the minute value, so index 2 is
     * shown as "30" and stored as 30.
     */
    private static final String[] miniteValues = new String[]{"00","15","30","45"};
    private View backBtn;
    private View saveBtn;
    private View viewAddressContainer;
    private TextView viewAddressTextView;
    private View addressModifyBtn;
    private View addAdressBtn;
    private TextView titleView;
    private TextView fieldTime;
    private TextView descView;
    private RadioGroup auctionTypeRP;
    private EditText startAddressView;
    private View startAddressContainer;
    private TextView startPriceFieldName;
    private EditText fieldPrice;
    private View availCountContainer;
    private EditText fieldAvailCount;
    private View houseCallWayContainer;
    private RadioGroup houseCallWayRP;
    /**
     * 0,am;1,pm
     */
    public int amOrPm = 0;

    /**
     * defaultDealSite is only the site picked from the fetched list; selectedDealSite is what gets
     * saved, and a null value blocks saving.
     */
    private DealSite defaultDealSite;
    private DealSite selectedDealSite;

    private HospitalAddressEditDialogFragment addressEditDialogFragment;
    private WheelVerticalView startHour;
    private WheelVerticalView endHour;
    private WheelVerticalView startMin;
    private WheelVerticalView endMin;
    /**
     * 上午下午标识
     */
    private RadioGroup periodRP;
    /**
     * Replaced in onCreateView by the day's morning segment derived from the incoming auction; the
     * saved segment is this plus amOrPm.
     */
    private int originDateSeg =1;
    private AuctionInfo auctionInfo;
    private CharSequence title;
    private OnSaveListener onSaveListener;
    /**
     * Wait dialog shown around every network call and hidden in each response callback.
     */
    private Dialog pd;

    /**
     * One listener serves all three radio groups and tells them apart by reference.
     */
    private OnCheckedChangeListener onCheckedChangeListener = new OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            if(group ==periodRP){
                //拍卖场次
                amOrPm = checkedId == R.id.auction_period_am?0:1;
                // Rebuilds both hour wheels for the new half-day range and moves them to that
                // half's default hours, discarding the hours picked before.
                resetTimeWheel();
            }else if(group == auctionTypeRP){
                //拍卖类型
                if(checkedId == R.id.auction_type_add_app){
                    //加号
                    startPriceFieldName.setText(R.string.field_start_price_add);
                    availCountContainer.setVisibility(View.VISIBLE);
                    houseCallWayContainer.setVisibility(View.GONE);
                    startAddressContainer.setVisibility(View.GONE);
                }else{
                    //时段
                    startPriceFieldName.setText(R.string.field_start_price_period);
                    availCountContainer.setVisibility(View.GONE);
                    houseCallWayContainer.setVisibility(View.VISIBLE);
                    // The start address is hidden only while house_call_way_home is checked,
                    // matching the houseCallWayRP branch below.
                    if(houseCallWayRP.getCheckedRadioButtonId() == R.id.house_call_way_home){
                        startAddressContainer.setVisibility(View.GONE);
                    }else{
                        startAddressContainer.setVisibility(View.VISIBLE);
                    }
                }
            }else if(group == houseCallWayRP){
                if(checkedId == R.id.house_call_way_home){
                    startAddressContainer.setVisibility(View.GONE);
                }else{
                    startAddressContainer.setVisibility(View.VISIBLE);
                }
            }
        }
    };
    /**
     * Cached 24-hour clock values, written only by onWheelChangedListener and read when the
     * auction is assembled for saving.
     */
    private int endHourValue;
    private int endMinValue;
    private int startHourValue;
    private int startMinValue;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        pd = DialogUtil.createWaitDialog(getActivity());
        View view = inflater.inflate(
                R.layout.fragment_save_auction_setting, null);

        backBtn = view.findViewById(R.id.btn_back);
        backBtn.setOnClickListener(onClickListener);
        titleView = (TextView) view.findViewById(R.id.title);

        saveBtn = view.findViewById(R.id.btn_save);
        fieldTime = (TextView) view.findViewById(R.id.ts_field_time);
        fieldAvailCount = (EditText) view.findViewById(R.id.ts_field_avail_count);
        fieldPrice = (EditText) view.findViewById(R.id.ts_field_price);
        startPriceFieldName = (TextView) view.findViewById(R.id.field_name_start_price);

        startHour = (WheelVerticalView) view.findViewById(R.id.start_hour);
        endHour = (WheelVerticalView) view.findViewById(R.id.end_hour);
        startMin = (WheelVerticalView) view.findViewById(R.id.start_min);
        endMin = (WheelVerticalView) view.findViewById(R.id.end_min);
        viewAddressContainer = view.findViewById(R.id.view_address_container);
        viewAddressTextView = (TextView) view.findViewById(R.id.view_address_textView);
        addressModifyBtn = view.findViewById(R.id.btn_view_modify);
        addAdressBtn = view.findViewById(R.id.btn_add_address);
        periodRP = (RadioGroup) view.findViewById(R.id.auction_period);
        auctionTypeRP = (RadioGroup) view.findViewById(R.id.auction_type);

        descView = (TextView) view.findViewById(R.id.field_desc);
        houseCallWayContainer = view.findViewById(R.id.house_call_way_container);
        houseCallWayRP = (RadioGroup) view.findViewById(R.id.auction_house_call_way);

        availCountContainer = view.findViewById(R.id.avail_count_container);
        startAddressView = (EditText) view.findViewById(R.id.field_start_address);
        startAddressContainer = view.findViewById(R.id.start_address_container);

        // Both minute wheels use the fixed four-entry label adapter, while the hour wheels get
        // numeric adapters from resetTimeWheel.
        startMin.setViewAdapter(new WheelMinuteAdapter(getActivity(),miniteValues));
        endMin.setViewAdapter(new WheelMinuteAdapter(getActivity(),miniteValues));

        // All four wheels share one listener, which recomputes the four cached time values
        // whichever wheel moved.
        startHour.addChangingListener(onWheelChangedListener);
        startHour.setCyclic(true);
        endHour.addChangingListener(onWheelChangedListener);
        endHour.setCyclic(true);
        startMin.addChangingListener(onWheelChangedListener);
        startMin.setCyclic(true);
        endMin.addChangingListener(onWheelChangedListener);
        endMin.setCyclic(true);

        if(title != null){
            titleView.setText(title);
        }

        addressModifyBtn.setOnClickListener(onClickListener);
        addAdressBtn.setOnClickListener(onClickListener);
        saveBtn.setOnClickListener(onClickListener);

        // Runs before the radio listeners are attached, so the wheels start on the range for the
        // current amOrPm, the morning one by default.
        resetTimeWheel();

        // The listeners are attached before the edit branch calls check, so those calls also
        // update section visibility and the hour ranges.
        periodRP.setOnCheckedChangeListener(onCheckedChangeListener);
        auctionTypeRP.setOnCheckedChangeListener(onCheckedChangeListener);
        houseCallWayRP.setOnCheckedChangeListener(onCheckedChangeListener);

        // auctionInfo must already be set through setAuctionInfo before the view is created. A
        // null id means a new auction; any other id means an existing one is being edited. The
        // day's morning segment is kept, so an afternoon 4 gives 3.
        originDateSeg = auctionInfo.getDateSegment() - (auctionInfo.getDateSegment() - 1) % 2;

        if (auctionInfo.getId() != null){
            //编辑设置
            if("1".equals(auctionInfo.getHouseCallWay())){
                houseCallWayRP.check(R.id.house_call_way_home);
            }else if("2".equals(auctionInfo.getHouseCallWay())){
                houseCallWayRP.check(R.id.house_call_way_out);
            }else{
                houseCallWayRP.check(R.id.house_call_way_all);
            }
            auctionTypeRP.check(auctionInfo.getType()==1?R.id.auction_type_add_app:R.id.auction_type_period);

            // amOrPm is set before periodRP.check, so any wheel rebuild that the check sets off
            // uses the loaded half of the day. The setCurrentItem calls below come after it, so
            // the defaults that rebuild sets do not replace the loaded times.
            amOrPm = (auctionInfo.getDateSegment()-1)%2;
            periodRP.check(amOrPm==0?R.id.auction_period_am:R.id.auction_period_pm);
            String[] sArray = auctionInfo.getStartTime().split(":");
            int startHourValue = Integer.parseInt(sArray[0]);
            int startMinValute = Integer.parseInt(sArray[1]);
            sArray = auctionInfo.getEndTime().split(":");
            int endHourValue = Integer.parseInt(sArray[0]);
            int endMinValute = Integer.parseInt(sArray[1]);
            // The morning wheel lists 0 to 12 (modulo 13) and the afternoon wheel 12 to 23 (modulo
            // 12). So a loaded "14:30" in the afternoon gives hour index 2, which shows 14, and
            // minute index 2, which shows "30".
            startHour.setCurrentItem(startHourValue%(13-amOrPm));
            endHour.setCurrentItem(endHourValue%(13-amOrPm));
            // Integer division floors minutes that are not quarter-hours, so 20 lands on index 1,
            // which is "15".
            startMin.setCurrentItem(startMinValute/15);
            endMin.setCurrentItem(endMinValute/15);

            // Only id and detail address are known here, so a later save without picking a site
            // again builds the site name from the province, city and county fields of this partial
            // DealSite.
            selectedDealSite = new DealSite();
            selectedDealSite.setId(auctionInfo.getSiteId()+"");
            selectedDealSite.setDetailAddress(auctionInfo.getSiteName());
            viewAddressTextView.setText(auctionInfo.getSiteName());
            viewAddressContainer.setVisibility(View.VISIBLE);
            addAdressBtn.setVisibility(View.GONE);

            // Empty text for a null count, because concatenating null would show the word "null".
            fieldAvailCount.setText(auctionInfo.getAvailCount() == null ? "" : auctionInfo.getAvailCount() + "");
            fieldPrice.setText(auctionInfo.getStartPrice() + "");
            startAddressView.setText(auctionInfo.getComeFrom());
            descView.setText(auctionInfo.getSpecStatement());
        }else{
            // A new auction has no stored site, so the site list is fetched to preselect one.
            loadDefaultAddresse();
        }


        return view;
    }

    /**
     * Morning wheels span 0–12 and default to 8 and 12. Afternoon wheels span 12–23 and default to
     * indices 2 and 6, which show 14 and 18.
     */
    private void resetTimeWheel() {
        int minHour=0;
        int maxHour=0;
        int startHour=0;
        int endHour=0;
        minHour = amOrPm==0?0:12;
        maxHour = amOrPm==0?12:23;
        startHour = amOrPm==0?8:2;
        endHour = amOrPm==0?12:6;
        // Each call installs new adapters, so earlier wheel positions are not kept across a switch
        // between morning and afternoon.
        this.startHour.setViewAdapter(new NumericWheelAdapter(getActivity(),minHour,maxHour));
        this.endHour.setViewAdapter(new NumericWheelAdapter(getActivity(),minHour,maxHour));
        this.startHour.setCurrentItem(startHour);
        this.endHour.setCurrentItem(endHour);
    }

    /**
     * Fetches the user's deal sites asynchronously and shows the wait dialog until the response
     * arrives.
     */
    private void loadDefaultAddresse(){
        pd.show();
        AddressModel.getDealSiteList(new OnResponseListener() {
            @Override
            public void onResponse(ResponseObject responseObject) {
                pd.hide();
                if (responseObject.isSuccess()){
                    List<DealSite> siteList = responseObject.getArrayData(DealSite.class);
                    if(!siteList.isEmpty()){
                        // The first site is the fallback, and the first site flagged "1" as
                        // default replaces it; with two flagged sites the earlier one wins.
                        defaultDealSite = siteList.get(0);
                        for(DealSite ds:siteList){
                            if("1".equals(ds.getDefaultSite())){
                                defaultDealSite = ds;
                                break;
                            }
                        }
                        // Shows the full province, city, county and detail address, and makes the
                        // chosen site the one that will be saved.
                        viewAddressTextView.setText(
                                defaultDealSite.getProvinceName()+" "
                                        +defaultDealSite.getCityName()+" "
                                        +defaultDealSite.getCountyName()+" "
                                        + defaultDealSite.getDetailAddress());
                        viewAddressContainer.setVisibility(View.VISIBLE);
                        addAdressBtn.setVisibility(View.GONE);
                        selectedDealSite = defaultDealSite;
                    }else {
                        viewAddressContainer.setVisibility(View.GONE);
                        addAdressBtn.setVisibility(View.VISIBLE);
                    }
                }else{
                    if (responseObject.getMessage() != null)
                        Toast.makeText(MyApplication.getInstance(), responseObject.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 组装拍卖设置
     * @return 是否组装成功，如果不成功，将在界面显示错误信息
     */
    private boolean assembleAuctionInfo(){
        // Checks run in a fixed order: site, then available count for the add-number type only,
        // then start price. The first failure shows its error and stops, leaving auctionInfo
        // unchanged.
        if(selectedDealSite == null){
            Toast.makeText(getActivity(),getString(R.string.error_select_site),Toast.LENGTH_SHORT).show();
            return false;
        }
        int availCount = 0;
        // For the period type the count is not read and is saved as 0.
        if(auctionTypeRP.getCheckedRadioButtonId() == R.id.auction_type_add_app){
            if(TextUtils.isEmpty(fieldAvailCount.getText())){
                fieldAvailCount.setError(getString(R.string.error_no_blank));
                return false;
            }else{
                try {
                    availCount = Integer.parseInt(fieldAvailCount.getText()+"");
                } catch (NumberFormatException e) {
                    fieldAvailCount.setError(getString(R.string.error_not_number));
                    return false;
                }
            }
        }
        // The price must parse as a double, so "abc" sets the not-a-number error and blank text
        // sets the no-blank error.
        double startPrice = 0;
        if(TextUtils.isEmpty(fieldPrice.getText())){
            fieldPrice.setError(getString(R.string.error_no_blank));
            return false;
        }else{
            try {
                startPrice = Double.parseDouble(fieldPrice.getText()+"");
            } catch (NumberFormatException e) {
                fieldPrice.setError(getString(R.string.error_not_number));
                return false;
            }
        }
        // The saved segment is the day's morning segment plus amOrPm. So a loaded 3 or 4 saved as
        // afternoon becomes 4.
        auctionInfo.setDateSegment(originDateSeg+amOrPm);
        // Type code 1 is the add-number option and 2 is every other choice, the same mapping
        // onCreateView uses when loading.
        auctionInfo.setType(auctionTypeRP.getCheckedRadioButtonId() == R.id.auction_type_add_app?1:2);
        // Zero-padded 24-hour text, so hour 8 and minute 0 become "08:00" and afternoon hour 14
        // with minute 45 becomes "14:45".
        auctionInfo.setStartTime(String.format("%02d",startHourValue)+":"+String.format("%02d",startMinValue));
        auctionInfo.setEndTime(String.format("%02d",endHourValue)+":"+String.format("%02d",endMinValue));
        auctionInfo.setSiteName(selectedDealSite.getProvinceName()+" "
                + selectedDealSite.getCityName()+" "
                + selectedDealSite.getCountyName()+" "
                + selectedDealSite.getDetailAddress());
        // The selected site's id must be a numeric string, because it is parsed into the integer
        // site id.
        auctionInfo.setSiteId(Integer.parseInt(selectedDealSite.getId()));
        auctionInfo.setSiteName(selectedDealSite.getDetailAddress());
        auctionInfo.setAvailCount(availCount);
        auctionInfo.setStartPrice(startPrice);
        auctionInfo.setSpecStatement(descView.getText()+"");
        auctionInfo.setComeFrom(startAddressView.getText()+"");
        // Codes 1, 2 and 3 match the ones read in onCreateView; if nothing is checked, the
        // house-call way already in auctionInfo is left as it was.
        switch (houseCallWayRP.getCheckedRadioButtonId()){
            case R.id.house_call_way_home:
                auctionInfo.setHouseCallWay("1");
                break;
            case R.id.house_call_way_out:
                auctionInfo.setHouseCallWay("2");
                break;
            case R.id.house_call_way_all:
                auctionInfo.setHouseCallWay("3");
                break;
            default:
                break;
        }
        auctionInfo.setAllocMethod("1");
        return true;
    }

    /**
     * May be called before the view exists; the title is then kept and applied in onCreateView.
     */
    public void setTitle(CharSequence title){
        this.title = title;
        if(titleView != null){
            titleView.setText(title);
        }
    }

    private OnClickListener onClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_back:
                    getFragmentManager().popBackStackImmediate();
                    MobclickAgent.onEvent(MyApplication.getInstance(), "event36");
                    break;
                case R.id.btn_save:
                    if(assembleAuctionInfo()){
                        // A null id means the auction was never stored, so it is added; otherwise
                        // the existing record is modified.
                        if(auctionInfo.getId() == null){
                            pd.show();
                            AuctionModel.addAuctionInfo(auctionInfo,new OnResponseListener() {
                                @Override
                                public void onResponse(ResponseObject responseObject) {
                                    pd.hide();
                                    if(responseObject.isSuccess()){
                                        // On a successful add, the response message is parsed as
                                        // the new id and the status is set to "1" before listeners
                                        // see the object.
                                        auctionInfo.setId(Long.parseLong(responseObject.getMessage()));
                                        auctionInfo.setStatus("1");
                                        Toast.makeText(MyApplication.getInstance(),R.string.save_success,Toast.LENGTH_SHORT).show();
                                        // The manager is checked because the response can arrive
                                        // after the fragment has been detached.
                                        if(getFragmentManager()!=null){
                                            getFragmentManager().popBackStackImmediate();
                                        }
                                        if(onSaveListener!=null){
                                            onSaveListener.onSave(true,auctionInfo);
                                        }
                                    }else{
                                        if(responseObject.getMessage()!=null)
                                            Toast.makeText(MyApplication.getInstance(),responseObject.getMessage(),Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                        }else{
                            pd.show();
                            AuctionModel.modifyAuctionInfo(auctionInfo,new OnResponseListener() {
                                @Override
                                public void onResponse(ResponseObject responseObject) {
                                    pd.hide();
                                    if(responseObject.isSuccess()){
                                        Toast.makeText(MyApplication.getInstance(),R.string.save_success,Toast.LENGTH_SHORT).show();
                                        if(getFragmentManager()!=null){
                                            getFragmentManager().popBackStackImmediate();
                                        }
                                        if(onSaveListener!=null){
                                            onSaveListener.onSave(false,auctionInfo);
                                        }
                                    }else{
                                        if(responseObject.getMessage()!=null)
                                            Toast.makeText(MyApplication.getInstance(),responseObject.getMessage(),Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                        }
                        // Recorded once the request is sent, whether or not the save later
                        // succeeds.
                        MobclickAgent.onEvent(MyApplication.getInstance(),"event39");
                    }
                    break;
                case R.id.btn_view_modify:
                    // A new dialog is created on each click and opened on the current site so it
                    // can be changed.
                    addressEditDialogFragment = new HospitalAddressEditDialogFragment();
                    addressEditDialogFragment.setSelectedDealSite(selectedDealSite);
                    addressEditDialogFragment.setOnSelectListener(onAddressSelect);
                    addressEditDialogFragment.show(getFragmentManager(),null);
                    MobclickAgent.onEvent(MyApplication.getInstance(),"event37");
                    break;
                case R.id.btn_add_address:
                    addressEditDialogFragment = new HospitalAddressEditDialogFragment();
                    // Edit mode 1 opens the dialog with no site preselected, for adding an address
                    // when the list was empty.
                    addressEditDialogFragment.setEditMode(1);
                    addressEditDialogFragment.setOnSelectListener(onAddressSelect);
                    addressEditDialogFragment.show(getFragmentManager(),null);
                    MobclickAgent.onEvent(MyApplication.getInstance(),"event38");
                    break;
                default:
                    break;
            }

        }
    };

    private HospitalAddressEditDialogFragment.OnSelectListener onAddressSelect = new HospitalAddressEditDialogFragment.OnSelectListener() {

        @Override
        public void onselect(DealSite site) {

            // A null selection clears the label but still keeps the address container shown, and
            // saving is blocked until a site is chosen.
            selectedDealSite = site;
            if(selectedDealSite == null){
                viewAddressTextView.setText("");
            }else{
                viewAddressTextView.setText(
                        site.getProvinceName()+" "
                                +site.getCityName()+" "
                                +site.getCountyName()+" "
                                + site.getDetailAddress());
            }
            viewAddressContainer.setVisibility(View.VISIBLE);
            addAdressBtn.setVisibility(View.GONE);
        }
    };

    public AuctionInfo getAuctionInfo() {
        return auctionInfo;
    }

    /**
     * Must be called with a non-null AuctionInfo before the view is created, because onCreateView
     * reads it at once.
     */
    public void setAuctionInfo(AuctionInfo auctionInfo) {
        this.auctionInfo = auctionInfo;
    }
    private OnWheelChangedListener onWheelChangedListener = new OnWheelChangedListener() {
        @Override
        public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
            // Afternoon indices are offset by 12, matching the 12–23 adapter, so index 2 gives 14;
            // minute index 3 gives 45.
            startHourValue = startHour.getCurrentItem()+amOrPm*12;
            endHourValue = endHour.getCurrentItem()+amOrPm*12;
            startMinValue = startMin.getCurrentItem()*15;
            endMinValue = endMin.getCurrentItem()*15;
        }
    };

    public OnSaveListener getOnSaveListener() {
        return onSaveListener;
    }

    public void setOnSaveListener(OnSaveListener onSaveListener) {
        this.onSaveListener = onSaveListener;
    }

    public static interface OnSaveListener{
        public void onSave(boolean added,AuctionInfo auctionInfo);
    }

    /**
     * Wheel adapter that shows a fixed array of strings in the item_wheel_minute layout, one wheel
     * item per entry.
     */
    private class WheelMinuteAdapter extends AbstractWheelTextAdapter {

        private String[] names;

        /**
         * Passing 0 as the text view id and then setting R.id.name makes the label text go into
         * that view inside each inflated item.
         */
        protected WheelMinuteAdapter(Context context,String[] names) {
            super(context,R.layout.item_wheel_minute,0);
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
}
