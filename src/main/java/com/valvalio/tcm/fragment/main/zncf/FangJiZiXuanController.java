/*
 * Builds a tab with a list of medicine types on one side and a grid of the medicines for the
 * chosen type, where tapping a grid cell toggles that medicine in the shared SelectedController.
 * The type list comes from the YaopinType table plus one extra entry with an empty value put at
 * index 0. That entry loads the OftenYaopin rows on a background task instead of querying by type.
 * The controller registers itself as a SelectedController callback so that any medicine selection
 * change redraws the grid backgrounds. The grid stays empty until a type is first tapped.
 */
package com.valvalio.tcm.fragment.main.zncf;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.activeandroid.query.Select;
import com.valvalio.tcm.R;
import com.valvalio.tcm.cache.OftenYaopin;
import com.valvalio.tcm.cache.Yaopin;
import com.valvalio.tcm.cache.YaopinType;
import com.valvalio.tcm.hffw.android.common.MyApplication;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class FangJiZiXuanController implements SelectedController.Callback {
    /**
     * Used for inflating every view and for resources, so it must outlive this controller's views.
     */
    private final Context mContext;
    private final SelectedController selectedController;
    private final View contentView;
    private final List<YaopinType> typeList;
    /**
     * Value of the type last tapped, compared in YwTypeAdapter to pick the highlighted row; null
     * until the first tap, so no row is highlighted at start.
     */
    private String selectedYaopinType;
    private final YwTypeAdapter ywTypeAdapter = new YwTypeAdapter();
    private ListView typeListView;
    private GridView ywGridView;
    private YaoweiAdapter yaoweiAdapter = new YaoweiAdapter();

    public FangJiZiXuanController(Context context, SelectedController sc) {
        mContext = context;
        selectedController = sc;
        // Registration happens before any view exists, so callbacks such as
        // onSelectedYaopinChanged must only touch the adapters, which are built at field
        // initialisation.
        sc.addCallback(this);
        contentView = View.inflate(mContext, R.layout.tab_fj_zixuan, null);
        typeList = new Select().from(YaopinType.class).execute();
        // The extra entry goes first so that position 0 in the list always maps to it; the click
        // handler relies on that position rather than on the entry's value.
        typeList.add(0, new YaopinType("本人常用", ""));
        initViews();
    }

    private void initViews() {
        typeListView = (ListView) contentView.findViewById(R.id.list_zxyw_type);
        // A transparent selector hides the platform press highlight; selection is shown only by
        // the underline and text colour drawn in YwTypeAdapter.
        typeListView.setSelector(new ColorDrawable(android.R.color.transparent));
        typeListView.setAdapter(ywTypeAdapter);
        typeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                YaopinType yt = typeList.get(position);
                selectedYaopinType = yt.getValue();
                // Redraws every row so the underline and orange text move from the old type to the
                // newly stored value.
                ywTypeAdapter.notifyDataSetChanged();
                if (position == 0) {
                    // The frequently used list needs one extra query per OftenYaopin row, so it
                    // runs off the UI thread and hands its result to the adapter in onPostExecute.
                    new AsyncTask<Void, Void, List<Yaopin>>() {

                        @Override
                        protected List<Yaopin> doInBackground(Void... params) {
                            List<OftenYaopin> oys = new Select().from(OftenYaopin.class).execute();
                            List<Yaopin> result = new ArrayList<Yaopin>();
                            for (OftenYaopin oy : oys) {
                                // Looks up each medicine by its hid; rows with no matching Yaopin
                                // are dropped, so three OftenYaopin rows with one stale hid give a
                                // grid of two.
                                Yaopin yp = new Select().from(Yaopin.class).where("hid=?", oy.getHid()).executeSingle();
                                if (yp != null) {
                                    result.add(yp);
                                }
                            }
                            return result;
                        }

                        @Override
                        protected void onPostExecute(List<Yaopin> result) {
                            yaoweiAdapter.setDatas(result);
                        }

                    }.execute();

                } else {
                    // Other types are loaded synchronously on the UI thread with a single query on
                    // the type column.
                    List<Yaopin> yps = new Select().from(Yaopin.class).where("type=?", yt.getValue()).execute();
                    yaoweiAdapter.setDatas(yps);
                }
                MobclickAgent.onEvent(MyApplication.getInstance(), "event181");
            }
        });
        ywGridView = (GridView) contentView.findViewById(R.id.grid_yw);
        ywGridView.setSelector(new ColorDrawable(android.R.color.transparent));
        ywGridView.setAdapter(yaoweiAdapter);
        ywGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Yaopin yp = (Yaopin) yaoweiAdapter.getItem(position);
                // Tapping the same cell twice selects and then deselects it; the grid is redrawn
                // through onSelectedYaopinChanged rather than here.
                if (selectedController.isYaopinSelected(yp)) {
                    selectedController.deselectYaopin(yp);
                } else {
                    selectedController.selectYaopin(yp);
                }
                MobclickAgent.onEvent(MyApplication.getInstance(), "event182");
            }
        });
    }

    public View getView() {
        return contentView;
    }

    @Override
    public void onSelectedSymptomChanged() {
    }

    @Override
    public void onSelectedSymptomZhChanged() {
    }

    @Override
    public void onSelectedMaixiangChanged() {
    }

    @Override
    public void onSelectedTreatMethodChanged() {
    }

    @Override
    public void onSelectedFangjiChanged() {
    }

    @Override
    public void onSelectedYaopinChanged() {
        // Re-runs getView for visible cells so each background matches the current selection in
        // SelectedController.
        yaoweiAdapter.notifyDataSetChanged();
    }

    private class YwTypeAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return typeList.size();
        }

        @Override
        public Object getItem(int position) {
            return typeList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(mContext, R.layout.item_yw_child, null);
                convertView.setTag(new TypeViewHolder(convertView));
            }
            TypeViewHolder holder = (TypeViewHolder) convertView.getTag();
            YaopinType yt = typeList.get(position);
            holder.name.setText(yt.getText());
            // The null check covers the state before any tap; a row is highlighted when its value
            // equals the stored one.
            if (selectedYaopinType != null && selectedYaopinType.equals(yt.getValue())) {
                holder.underLine.setVisibility(View.VISIBLE);
                holder.name.setTextColor(getResources().getColor(R.color.orange));
            } else {
                holder.underLine.setVisibility(View.INVISIBLE);
                holder.name.setTextColor(Color.BLACK);
            }
            return convertView;
        }

    }

    private class TypeViewHolder {
        final TextView name;
        final View underLine;

        TypeViewHolder(View v) {
            name = (TextView) v.findViewById(R.id.txt_name);
            underLine = v.findViewById(R.id.under_line);
        }
    }

    private class YaoweiAdapter extends BaseAdapter {
        /**
         * Owned copy of the shown medicines; setDatas replaces its contents instead of keeping the
         * caller's list.
         */
        private final List<Yaopin> datas = new ArrayList<Yaopin>();

        /**
         * Clears before copying so a null argument leaves the grid empty instead of showing the
         * previous type's medicines.
         */
        void setDatas(List<Yaopin> yaopins) {
            datas.clear();
            if (yaopins != null) {
                datas.addAll(yaopins);
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return datas.size();
        }

        @Override
        public Object getItem(int position) {
            return datas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // View-holder pattern: a recycled cell keeps its holder in the tag, so findViewById
            // runs only when a cell is first inflated.
            if (convertView == null) {
                convertView = View.inflate(mContext, R.layout.item_yaopin, null);
                convertView.setTag(new YaoPinViewHolder(convertView));
            }
            YaoPinViewHolder holder = (YaoPinViewHolder) convertView.getTag();
            Yaopin yp = datas.get(position);
            holder.name.setText(yp.getName());
            holder.dwxz.setText(yp.getCount());
            holder.yaoxin.setText(yp.getNature());
            holder.guijing.setText(yp.getTropism());

            // The background is chosen on every bind because recycled cells carry the previous
            // medicine's background.
            if (selectedController.isYaopinSelected(yp)) {
                convertView.setBackgroundDrawable(getResources().getDrawable(R.drawable.drug_box_y));
            } else {
                convertView.setBackgroundDrawable(getResources().getDrawable(R.drawable.drug_box));
            }
            return convertView;
        }
    }

    private class YaoPinViewHolder {
        final TextView name;
        final TextView dwxz;
        final TextView yaoxin;
        final TextView guijing;

        YaoPinViewHolder(View v) {
            name = (TextView) v.findViewById(R.id.txt_name);
            dwxz = (TextView) v.findViewById(R.id.txt_yl_xianzhi);
            yaoxin = (TextView) v.findViewById(R.id.txt_yaoxin);
            guijing = (TextView) v.findViewById(R.id.txt_guijing);
        }
    }

    private Resources getResources() {
        return mContext.getResources();
    }
}
