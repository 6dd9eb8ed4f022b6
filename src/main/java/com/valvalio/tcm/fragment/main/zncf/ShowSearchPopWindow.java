/*
 * Shows a full-screen popup with a grid of symptoms that the user toggles on and off, then hands
 * the result back through OnTtemSelectListener. Taps and adapter binds share two lists: checkLists
 * holds what is currently shown selected, and removeCheckLists holds what was turned off. Each
 * cell's Boolean tag mirrors its state, and the click handler reads and flips that tag. For
 * symptoms not yet touched, getView falls back to selectedController. Save passes both lists to
 * the listener and closes; back only closes; an optional shade view is shown while open.
 */
package com.valvalio.tcm.fragment.main.zncf;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valvalio.tcm.R;
import com.valvalio.tcm.cache.Symptom;
import com.valvalio.tcm.hffw.android.common.MyApplication;
import com.valvalio.tcm.hffw.android.utils.UnitUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class ShowSearchPopWindow extends PopupWindow {

    private Context mContext;
    private SearchAdapter searchAdapter;
    private View conentView;
    private GridView searchGrid;
    /**
     * Every path that adds a symptom here also removes it from removeCheckLists, and the reverse
     * holds too, so no symptom sits in both lists.
     */
    private List<Symptom> checkLists = new ArrayList<Symptom>();
    /**
     * A symptom in this list overrides selectedController in getView, so a preselected symptom the
     * user turned off stays shown off after the grid rebinds.
     */
    private List<Symptom> removeCheckLists = new ArrayList<Symptom>();
    private View shadeView;
    private OnTtemSelectListener onTtemSelectListener;
    private SelectedController selectedController;

    /**
     * Both buttons share this handler, and the analytics event below fires after either one,
     * including any id that reaches the default branch.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btn_back:
                    dismiss();
                    break;
                case R.id.btn_save:
                    if (onTtemSelectListener != null) {
                        // The listener receives the window's own list objects, not snapshots, so
                        // any later taps would change what it holds.
                        onTtemSelectListener.onSelect(checkLists, removeCheckLists);
                    }
                    dismiss();
                    break;
                default:
                    break;
            }
            MobclickAgent.onEvent(MyApplication.getInstance(), "event120");
        }
    };

    @SuppressWarnings("deprecation")
    public ShowSearchPopWindow(Context context, List<Symptom> datas) {
        mContext = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        conentView = inflater.inflate(R.layout.activity_smart_search, null);
        setContentView(conentView);
        setWidth(ViewGroup.LayoutParams.FILL_PARENT);
        setHeight(ViewGroup.LayoutParams.FILL_PARENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setTouchable(true);
        update();
        ColorDrawable dw = new ColorDrawable(00000000);
        setBackgroundDrawable(dw);
        setAnimationStyle(R.style.AnimationFade);
        initView(datas);
    }

    private void initView(List<Symptom> datas) {
        ((TextView) conentView.findViewById(R.id.title)).setText("病症列表");
        searchAdapter = new SearchAdapter(datas);
        searchGrid = (GridView) conentView.findViewById(R.id.grid_search);
        searchGrid.setAdapter(searchAdapter);
        searchGrid.setSelector(new ColorDrawable(00000000));
        searchGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Symptom symptom = (Symptom) parent.getItemAtPosition(position);
                // the tag holds whether the item is currently selected
                boolean check = (Boolean) view.getTag();
                // This relies on getView having set a Boolean tag on every cell before it can be
                // tapped.
                if (check) {
                    // A removal is recorded only if the symptom was in checkLists. Because getView
                    // has already added preselected symptoms there, turning one of them off is
                    // reported as well.
                    if (checkLists.remove(symptom)) {
                        if (!removeCheckLists.contains(symptom)) {
                            removeCheckLists.add(symptom);
                        }
                    }
                    view.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.drug_box));
                    ((TextView) view).setTextColor(Color.BLACK);
                } else {
                    // This guard keeps duplicates out of checkLists when the same symptom is
                    // turned on again.
                    if (!checkLists.contains(symptom)) {
                        if (checkLists.add(symptom)) {
                            if (removeCheckLists.contains(symptom)) {
                                removeCheckLists.remove(symptom);
                            }
                        }
                    }
                    view.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.drug_box_y));
                    ((TextView) view).setTextColor(mContext.getResources().getColor(R.color.orange));
                }

                // Flipping the tag makes the next tap reverse this one; getView rewrites the tag
                // whenever the cell is rebound.
                view.setTag(!check);
            }
        });
        conentView.findViewById(R.id.btn_save).setOnClickListener(onClickListener);
        conentView.findViewById(R.id.btn_back).setOnClickListener(onClickListener);
    }

    /**
     * Returns this so the controller can be set in a chain right after the constructor.
     */
    public ShowSearchPopWindow setSelectedController(SelectedController selectedController) {
        this.selectedController = selectedController;
        return this;
    }

    /**
     * Acts as a toggle: calling it while the popup is showing closes it instead.
     */
    public void showPopupWindow(View parent) {
        if (!isShowing()) {
            if (shadeView != null) {
                shadeView.setVisibility(View.VISIBLE);
            }
            int[] location = new int[2];
            parent.getLocationOnScreen(location);
            // Because the width was set to FILL_PARENT (-1), getWidth() returns -1. For a parent
            // at x=100 that is 300 wide, x = 100 + 301/2 = 250. Vertically, a 50dp band is centred
            // within the parent.
            showAtLocation(parent, Gravity.NO_GRAVITY, location[0] + (parent.getWidth() - getWidth()) / 2, location[1] + (parent.getHeight() - UnitUtil.dip2px(50)) / 2);
        } else {
            dismiss();
        }
    }

    /**
     * This is overridden so the shade is hidden whichever way the window closes through dismiss(),
     * including save, back and the toggle.
     */
    @Override
    public void dismiss() {
        if (shadeView != null) {
            shadeView.setVisibility(View.GONE);
        }
        super.dismiss();
    }

    /**
     * Keeps its own list, filled by addAll, so changes the caller later makes to the passed list
     * do not reach the grid.
     */
    private class SearchAdapter extends BaseAdapter {
        private final List<Symptom> datas = new ArrayList<Symptom>();

        public SearchAdapter(List<Symptom> datas) {
            setDatas(datas);
        }

        /**
         * A null list leaves the grid empty and does not throw.
         */
        public void setDatas(List<Symptom> datas) {
            this.datas.clear();
            if (datas != null) {
                this.datas.addAll(datas);
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return datas.size();
        }

        @Override
        public Object getItem(int i) {
            return datas.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The position doubles as the id, because symptoms carry no id that is used here.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Recycled cells are reused, which requires the root of item_symptom to be a TextView.
            TextView textView = (TextView) view;
            if (textView == null) {
                textView = (TextView) View.inflate(mContext, R.layout.item_symptom, null);
            }
            Symptom symptom = datas.get(i);
            textView.setText(symptom.getName());

            // The grid's colours and tag are recomputed on every bind from the taps recorded in
            // checkLists and removeCheckLists, falling back to selectedController for untouched
            // symptoms. Symptoms the controller marks selected are added to checkLists here.
            // selectedController must be set before the grid first lays out, or this line throws.
            if (checkLists.contains(symptom) || (!removeCheckLists.contains(symptom) && selectedController.isSymptomSelected(symptom))) {
                textView.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.drug_box_y));
                textView.setTextColor(mContext.getResources().getColor(R.color.orange));
                // Binding changes state here: an untouched symptom that the controller reports as
                // selected joins checkLists on its first bind. Save therefore returns it even if
                // the user never tapped it.
                if (!checkLists.contains(symptom)) {
                    if (checkLists.add(symptom)) {
                        if (removeCheckLists.contains(symptom)) {
                            removeCheckLists.remove(symptom);
                        }
                    }
                }
                // The click handler reads this tag to decide whether the tap turns the symptom off
                // or on.
                textView.setTag(true);
            } else {
                textView.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.drug_box));
                textView.setTextColor(Color.BLACK);
                // Any symptom that falls into this branch is dropped from checkLists; the drop is
                // recorded in removeCheckLists only if it was actually there.
                if (checkLists.remove(symptom)) {
                    if (!removeCheckLists.contains(symptom)) {
                        removeCheckLists.add(symptom);
                    }
                }
                textView.setTag(false);
            }
            return textView;
        }
    }

    public View getShadeView() {
        return shadeView;
    }

    /**
     * The shade is optional; it must be set before showPopupWindow for it to appear with the
     * window.
     */
    public void setShadeView(View shadeView) {
        this.shadeView = shadeView;
    }

    public OnTtemSelectListener getOnTtemSelectListener() {
        return onTtemSelectListener;
    }

    public void setOnTtemSelectListener(OnTtemSelectListener onTtemSelectListener) {
        this.onTtemSelectListener = onTtemSelectListener;
    }

    /**
     * check holds the symptoms selected when save was pressed, and disCheck holds those turned off
     * after being in checkLists.
     */
    public interface OnTtemSelectListener {
        public void onSelect(List<Symptom> check, List<Symptom> disCheck);
    }
}
