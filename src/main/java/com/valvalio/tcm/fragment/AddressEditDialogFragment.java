/*
 * Shows a dialog where the user picks a service address from a list loaded from the server, or
 * adds a new one by turning province, city and county wheels and typing a detail line.
 * onCreateView binds the views, starts the region cascade (loadProvinces, then loadCities, then
 * loadCounties) and fetches the address list through loadAddresses. switch2View shows one of the
 * loading, list and editor panels at a time. Region ids and names are read from and written into
 * the static RegionCache, and the three wheel indexes pick entries in those lists. The chosen or
 * newly saved site goes to OnSelectListener, if one is set, and the dialog closes.
 */
package com.valvalio.tcm.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import antistatic.spinnerwheel.AbstractWheel;
import antistatic.spinnerwheel.OnWheelChangedListener;
import antistatic.spinnerwheel.adapters.AbstractWheelTextAdapter;

import com.valvalio.tcm.R;
import com.valvalio.tcm.cache.RegionCache;
import com.valvalio.tcm.common.statistics.StatisticableDialogFragment;
import com.valvalio.tcm.entity.vo.DealSite;
import com.valvalio.tcm.hffw.android.common.MyApplication;
import com.valvalio.tcm.hffw.android.common.network.OnResponseListener;
import com.valvalio.tcm.hffw.android.common.network.ResponseObject;
import com.valvalio.tcm.model.AddressModel;
import com.valvalio.tcm.model.StaticDataModel;
import com.alibaba.fastjson.TypeReference;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AddressEditDialogFragment extends StatisticableDialogFragment {
    /**
     * Captured in onCreateView and used as the context for adapters built later inside network
     * callbacks.
     */
    private Activity activity;

    /**
     * Set from the list response; it is the list handed to AddressAdapter when the list panel
     * opens.
     */
    private List<DealSite> dealSites;
    /**
     * The first site whose defaultSite is "1", or the first site if none is flagged; null until a
     * non-empty list arrives.
     */
    private DealSite defaultDealSite;
    /**
     * May be preset through setSelectedDealSite before the list loads; loadAddresses fills it only
     * while it is still null. AddressAdapter reads it to decide which row shows the check mark.
     */
    private DealSite selectedDealSite;
    /**
     * Decides which panel loadAddresses opens (0 the list, 1 the editor) and whether Save sends a
     * request, which only happens for 1.
     */
    private int editMode = 0;//0=modify 1=add 

    /**
     * Wheel positions used as indexes into the RegionCache lists; they start at 0, matching the
     * first province and city the cascade loads.
     */
    private int selectedProvince = 0;
    private int selectedCity = 0;
    private int selectedCounty = 0;

    private View loadingView;
    private View modifyContainer;
    private View editContainer;

    private AbstractWheel provinceView;
    private AbstractWheel cityView;
    private AbstractWheel countyView;
    private EditText editFieldDetailAddress;
    private View editCancelBtn;
    private View editSaveBtn;
    private ListView modifyAddressList;
    private View modifyAddBtn;

    private OnSelectListener onSelectListener;

    /**
     * Tapping a row makes that site the selection, reports it and closes the dialog.
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            DealSite ds = (DealSite) adapterView.getItemAtPosition(position);
            selectedDealSite = ds;
            ((ArrayAdapter) adapterView.getAdapter()).notifyDataSetChanged();

            if (onSelectListener != null)
                onSelectListener.onselect(selectedDealSite);
            dismiss();
            MobclickAgent.onEvent(MyApplication.getInstance(), "event231");
        }
    };

    /**
     * Keeps the lower wheels in step with the upper ones and records each wheel's position.
     */
    private OnWheelChangedListener onWheelChangedListener = new OnWheelChangedListener() {
        @Override
        public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
            if (wheel == provinceView) {
                selectedProvince = newValue;
                // Loads the cities of the province at the new index; loadCities then loads the
                // counties of that province's first city.
                loadCities(RegionCache.provinceIds.get(selectedProvince));
            } else if (wheel == cityView) {
                selectedCity = newValue;
                // Resolves the city id through the province id, e.g. selectedProvince 2 and
                // selectedCity 1 give cityIds[provinceIds[2]][1].
                loadCounties(RegionCache.cityIds
                        .get(RegionCache.provinceIds.get(selectedProvince)).get(selectedCity));
            } else if (wheel == countyView) {
                selectedCounty = newValue;
            }
        }
    };

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                // Opens the editor in add mode with an empty detail field.
                case R.id.btn_modify_add:
                    editMode = 1;
                    editFieldDetailAddress.setText("");
                    switch2View(editContainer);
                    MobclickAgent.onEvent(MyApplication.getInstance(), "event23");
                    break;
                case R.id.btn_edit_cancel:
                    // Cancel closes the whole dialog rather than going back to the list panel.
                    dismiss();
                    MobclickAgent.onEvent(MyApplication.getInstance(), "event24");
                    break;
                case R.id.btn_edit_save:
                    // Traces the three wheel indexes down to a county id, e.g. province 2, city 1,
                    // county 0 gives countyIds[cityIds[provinceIds[2]][1]][0].
                    if (RegionCache.countyIds != null) {
                        final String selectedCountyId = RegionCache.countyIds
                                .get(RegionCache.cityIds.get(RegionCache.provinceIds
                                        .get(selectedProvince)).get(selectedCity))
                                .get(selectedCounty);
                        // Concatenation turns the Editable into a String; only an exactly empty
                        // text is rejected, so text made of spaces passes.
                        final String detailAddress = editFieldDetailAddress.getText() + "";
                        if ("".equals(detailAddress)) {
                            editFieldDetailAddress.setError(getString(R.string.error_no_blank));
                            // Leaves the switch with the editor still open and the error shown on
                            // the field.
                            break;
                        }
                        // Only add mode sends a save request; in mode 0 Save just records the
                        // analytics event below.
                        if (editMode == 1) {
                            // The loading panel covers the editor until the response arrives.
                            switch2View(loadingView);
                            AddressModel.saveDealSite(selectedCountyId, detailAddress, 1,
                                    new OnResponseListener() {
                                        @Override
                                        public void onResponse(ResponseObject responseObject) {
                                            if (responseObject.isSuccess()) {
                                                selectedDealSite = new DealSite();
                                                // On success the response message carries the id of
                                                // the new site.
                                                selectedDealSite.setId(responseObject.getMessage());
                                                // Marks the new site with "1", the same flag
                                                // loadAddresses uses to find the default.
                                                selectedDealSite.setDefaultSite("1");
                                                // Names are looked up with the same three indexes as
                                                // the county id, so the shown text matches the code
                                                // that was sent.
                                                selectedDealSite
                                                        .setProvinceName(RegionCache.provinceNames
                                                                .get(selectedProvince));
                                                selectedDealSite
                                                        .setCityName(RegionCache.cityNames
                                                                .get(RegionCache.provinceIds
                                                                        .get(selectedProvince))
                                                                .get(selectedCity));
                                                selectedDealSite
                                                        .setCountyName(RegionCache.countyNames
                                                                .get(RegionCache.cityIds
                                                                        .get(RegionCache.provinceIds
                                                                                .get(selectedProvince))
                                                                        .get(selectedCity))
                                                                .get(selectedCounty));
                                                selectedDealSite.setCountyCode(selectedCountyId);
                                                selectedDealSite.setDetailAddress(detailAddress);
                                                // With a listener, the new site is handed over and
                                                // the dialog closes; without one, it is appended to
                                                // the list and the list panel returns so the user
                                                // can see it.
                                                if (onSelectListener != null) {
                                                    onSelectListener.onselect(selectedDealSite);
                                                    dismiss();
                                                } else {
                                                    ((AddressAdapter) modifyAddressList.getAdapter())
                                                            .add(selectedDealSite);
                                                    switch2View(modifyContainer);
                                                }
                                            } else {
                                                // A failed save returns to the editor with the
                                                // wheels and text unchanged so the user can retry.
                                                switch2View(editContainer);
                                                if (responseObject.getMessage() != null) {
                                                    Toast.makeText(MyApplication.getInstance(),
                                                            responseObject.getMessage(),
                                                            Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                        }
                                    });
                        }
                        // Recorded once the county map exists and the detail text is non-empty,
                        // whether or not a request was sent.
                        MobclickAgent.onEvent(MyApplication.getInstance(), "event25");
                    }
                    break;
            }
        }
    };

    /**
     * Binds every view before any request can answer, because the callbacks touch the wheels, list
     * and panels. The region cascade and the address list load independently.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        activity = getActivity();
        View rootView = inflater.inflate(R.layout.fragment_treatment_address, container, false);

        loadingView = rootView.findViewById(R.id.loading_view);

        modifyContainer = rootView.findViewById(R.id.modify_container);
        editContainer = rootView.findViewById(R.id.edit_container);

        provinceView = (AbstractWheel) rootView.findViewById(R.id.province);
        cityView = (AbstractWheel) rootView.findViewById(R.id.city);
        countyView = (AbstractWheel) rootView.findViewById(R.id.county);
        // Fills the province wheel either at once from RegionCache or after the region request
        // answers.
        loadProvinces();
        provinceView.addChangingListener(onWheelChangedListener);
        cityView.addChangingListener(onWheelChangedListener);
        countyView.addChangingListener(onWheelChangedListener);
        editFieldDetailAddress = (EditText) rootView
                .findViewById(R.id.edit_field_detail_address);
        editCancelBtn = rootView.findViewById(R.id.btn_edit_cancel);
        editSaveBtn = rootView.findViewById(R.id.btn_edit_save);
        editCancelBtn.setOnClickListener(onClickListener);
        editSaveBtn.setOnClickListener(onClickListener);

        modifyAddressList = (ListView) rootView.findViewById(R.id.modify_address_list);
        modifyAddressList.setOnItemClickListener(onItemClickListener);
        modifyAddBtn = rootView.findViewById(R.id.btn_modify_add);
        modifyAddBtn.setOnClickListener(onClickListener);

        // Shows the loading panel until the address list response replaces it.
        loadAddresses();

        return rootView;
    }

    @Override
    public int getTheme() {
        return R.style.Dialog_Translucent_NoTitle;
    }

    /**
     * Fetches the user's sites, picks the default and opens the panel that editMode asks for; a
     * failed request closes the dialog.
     */
    private void loadAddresses() {
        switch2View(loadingView);
        AddressModel.getDealSiteList(new OnResponseListener() {
            @Override
            public void onResponse(ResponseObject responseObject) {
                if (responseObject.isSuccess()) {
                    dealSites = responseObject.getArrayData(DealSite.class);
                    // An empty list leaves defaultDealSite and the selection untouched, but the
                    // list panel still opens with no rows.
                    if (!dealSites.isEmpty()) {
                        // For sites [A "0", B "1", C "1"] the loop picks B; with no "1" at all, A
                        // stays the default.
                        defaultDealSite = dealSites.get(0);
                        for (DealSite ds : dealSites) {
                            if ("1".equals(ds.getDefaultSite())) {
                                defaultDealSite = ds;
                                break;
                            }
                        }
                        // Keeps a selection preset by the caller instead of replacing it with the
                        // default.
                        if (selectedDealSite == null)
                            selectedDealSite = defaultDealSite;
                    }
                    if (editMode == 0) {
                        switch2View(modifyContainer);
                        modifyAddressList.setAdapter(new AddressAdapter(activity, dealSites));
                    } else if (editMode == 1) {
                        // Mode 1 skips the list and goes straight to an empty editor.
                        editFieldDetailAddress.setText("");
                        switch2View(editContainer);
                    }
                } else {
                    if (responseObject.getMessage() != null) {
                        Toast.makeText(MyApplication.getInstance(), responseObject.getMessage(),
                                Toast.LENGTH_SHORT).show();
                    }
                    // Without a usable list there is nothing to show, so the dialog closes after
                    // any message is toasted.
                    dismiss();
                }
            }
        });
    }

    /**
     * Requests the top-level regions (parent null) only when either cached province list is
     * missing; otherwise it reuses the cache.
     */
    private void loadProvinces() {
        if (RegionCache.provinceIds == null || RegionCache.provinceNames == null) {
            StaticDataModel.getRegionList(null, new OnResponseListener() {
                @Override
                public void onResponse(ResponseObject responseObject) {
                    if (responseObject.isSuccess()) {
                        List<Map<String, String>> provinces = responseObject
                                .getData(new TypeReference<List<Map<String, String>>>() {
                                });
                        // Replaces both cached lists and fills them in step from each entry's
                        // "value" and "text", so index i of the ids and of the names describes the
                        // same province.
                        RegionCache.provinceIds = new ArrayList<String>();
                        RegionCache.provinceNames = new ArrayList<String>();
                        for (Map<String, String> p : provinces) {
                            RegionCache.provinceIds.add(p.get("value"));
                            RegionCache.provinceNames.add(p.get("text"));
                        }
                        // Starts the city cascade for the first province because the province
                        // wheel begins at index 0.
                        if (!RegionCache.provinceIds.isEmpty())
                            loadCities(RegionCache.provinceIds.get(0));
                        provinceView.setViewAdapter(new WheelAddressAdapter(activity,
                                RegionCache.provinceNames));
                    } else {
                        if (responseObject.getMessage() != null) {
                            Toast.makeText(MyApplication.getInstance(), responseObject.getMessage(),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
        } else {
            if (!RegionCache.provinceIds.isEmpty())
                loadCities(RegionCache.provinceIds.get(0));
            provinceView.setViewAdapter(new WheelAddressAdapter(activity,
                    RegionCache.provinceNames));
        }
    }

    /**
     * Uses RegionCache.cityIds and cityNames, keyed by province id, directly, so both maps must
     * already exist; on a cache miss it requests the children of that province.
     */
    private void loadCities(final String provinceId) {
        final List<String> cityIds = RegionCache.cityIds.get(provinceId);
        final List<String> cityNames = RegionCache.cityNames.get(provinceId);
        if (cityIds == null || cityNames == null) {
            StaticDataModel.getRegionList(provinceId, new OnResponseListener() {
                @Override
                public void onResponse(ResponseObject responseObject) {
                    if (responseObject.isSuccess()) {
                        List<Map<String, String>> provinces = responseObject
                                .getData(new TypeReference<List<Map<String, String>>>() {
                                });
                        List<String> cityIds = new ArrayList<String>();
                        List<String> cityNames = new ArrayList<String>();
                        for (Map<String, String> p : provinces) {
                            cityIds.add(p.get("value"));
                            cityNames.add(p.get("text"));
                        }
                        // Caches both lists under the province id so the next visit to this
                        // province needs no request.
                        RegionCache.cityIds.put(provinceId, cityIds);
                        RegionCache.cityNames.put(provinceId, cityNames);
                        // Continues the cascade with the first city, matching the city wheel's
                        // starting position.
                        if (!cityIds.isEmpty()) {
                            loadCounties(cityIds.get(0));
                        }
                        cityView.setViewAdapter(new WheelAddressAdapter(activity, cityNames));
                    } else {
                        if (responseObject.getMessage() != null) {
                            Toast.makeText(MyApplication.getInstance(), responseObject.getMessage(),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
        } else {
            if (!cityIds.isEmpty()) {
                loadCounties(cityIds.get(0));
            }
            cityView.setViewAdapter(new WheelAddressAdapter(activity, cityNames));
        }
    }

    /**
     * Last level of the cascade: it fills the county wheel from RegionCache, keyed by city id, or
     * requests and caches that city's children first.
     */
    private void loadCounties(final String cityId) {
        final List<String> countyIds = RegionCache.countyIds.get(cityId);
        final List<String> countyNames = RegionCache.countyNames.get(cityId);
        if (countyIds == null || countyNames == null) {
            StaticDataModel.getRegionList(cityId, new OnResponseListener() {
                @Override
                public void onResponse(ResponseObject responseObject) {
                    if (responseObject.isSuccess()) {
                        List<Map<String, String>> provinces = responseObject
                                .getData(new TypeReference<List<Map<String, String>>>() {
                                });
                        List<String> countyIds = new ArrayList<String>();
                        List<String> countyNames = new ArrayList<String>();
                        for (Map<String, String> p : provinces) {
                            countyIds.add(p.get("value"));
                            countyNames.add(p.get("text"));
                        }
                        // Cached under the city id; Save later reads the county id from this map
                        // by the same key.
                        RegionCache.countyIds.put(cityId, countyIds);
                        RegionCache.countyNames.put(cityId, countyNames);
                        countyView.setViewAdapter(new WheelAddressAdapter(activity, countyNames));
                    } else {
                        if (responseObject.getMessage() != null) {
                            Toast.makeText(MyApplication.getInstance(), responseObject.getMessage(),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
        }
        else {
            countyView.setViewAdapter(new WheelAddressAdapter(activity, countyNames));
        }
    }


    /**
     * Hides all three panels, then shows the one passed in.
     */
    private void switch2View(View v) {
        loadingView.setVisibility(View.GONE);
        modifyContainer.setVisibility(View.GONE);
        editContainer.setVisibility(View.GONE);
        v.setVisibility(View.VISIBLE);
    }

    public DealSite getSelectedDealSite() {
        return selectedDealSite;
    }

    /**
     * Call before the list loads to preselect a site; its id is compared with row ids to place the
     * check mark.
     */
    public void setSelectedDealSite(DealSite selectedDealSite) {
        this.selectedDealSite = selectedDealSite;
    }

    public int getEditMode() {
        return editMode;
    }

    /**
     * Set to 1 before the dialog shows to open straight into the add editor.
     */
    public void setEditMode(int editMode) {
        this.editMode = editMode;
    }

    public OnSelectListener getOnSelectListener() {
        return onSelectListener;
    }

    public void setOnSelectListener(OnSelectListener onSelectListener) {
        this.onSelectListener = onSelectListener;
    }

    /**
     * Feeds a wheel from a list of region names; count and text come straight from that list.
     */
    private class WheelAddressAdapter extends AbstractWheelTextAdapter {
        private List<String> names;
        protected WheelAddressAdapter(Context context, List<String> names) {
            // NO_RESOURCE plus setItemTextResource makes the adapter write each name into the
            // R.id.name view inside item_wheel_address.
            super(context, R.layout.item_wheel_address, AbstractWheelTextAdapter.NO_RESOURCE);
            this.names = names;
            setItemTextResource(R.id.name);
        }

        @Override
        public int getItemsCount() {
            return names.size();
        }

        @Override
        protected CharSequence getItemText(int index) {
            return names.get(index);
        }
    }

    /**
     * Resource 0 is passed because getView inflates item_address itself.
     */
    private class AddressAdapter extends ArrayAdapter<DealSite> {
        public AddressAdapter(Context context, List<DealSite> dealSites) {
            super(context, 0, dealSites);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                convertView = View.inflate(getContext(), R.layout.item_address, null);
                // The holder stores the child view lookups so recycled rows skip findViewById.
                convertView.setTag(new ViewHolder(convertView));
            }

            ViewHolder vh = (ViewHolder) convertView.getTag();

            final DealSite ds = getItem(position);

            // Builds "province city county detail" separated by spaces; a null part shows as the
            // text "null".
            vh.address.setText(new StringBuilder().append(ds.getProvinceName()).append(" ").append(
                    ds.getCityName()).append(" ").append(ds.getCountyName()).append(" ").append(
                    ds.getDetailAddress()).toString());

            // Compares ids rather than objects, so a preset site matches its row; the selection's
            // id must not be null.
            if (selectedDealSite != null && selectedDealSite.getId().equals(ds.getId()))
                vh.checked.setVisibility(View.VISIBLE);
            else
                vh.checked.setVisibility(View.INVISIBLE);

            // The tag carries the row's site to the click listener shared by all rows.
            vh.deleteBtn.setTag(ds);
            vh.deleteBtn.setOnClickListener(onClickListener);

            return convertView;
        }

        private class ViewHolder {
            private View checked;
            private TextView address;
            private View deleteBtn;

            ViewHolder(View v) {
                checked = v.findViewById(R.id.checked);
                address = (TextView) v.findViewById(R.id.address);
                deleteBtn = v.findViewById(R.id.btn_delete);
            }
        }

        /**
         * Handles delete taps; the site comes from the button's tag, not from a position.
         */
        private View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final DealSite ds = (DealSite) view.getTag();
                switch (view.getId()) {
                    case R.id.btn_delete:
                        AddressModel.deleteDealSite(ds.getId(), new OnResponseListener() {
                            @Override
                            public void onResponse(ResponseObject responseObject) {
                                if (responseObject.isSuccess()) {
                                    // Clears the selection when the deleted site was the selected
                                    // one, so no check mark or later read points to a removed
                                    // site.
                                    if (selectedDealSite != null && selectedDealSite.getId().equals(ds.getId())) {
                                        selectedDealSite = null;
                                    }
                                    // Removes the row from the adapter only after the server
                                    // confirms the delete.
                                    remove(ds);
                                } else {
                                    if (responseObject.getMessage() != null) {
                                        Toast.makeText(MyApplication.getInstance(), responseObject.getMessage(),
                                                Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        });
                        // Recorded when the delete request is sent, before its outcome is known.
                        MobclickAgent.onEvent(MyApplication.getInstance(), "event26");
                        break;
                }
            }
        };
    }

    /**
     * Receives the site picked from the list or the site just saved in add mode.
     */
    public interface OnSelectListener {
        void onselect(DealSite site);
    }
}
