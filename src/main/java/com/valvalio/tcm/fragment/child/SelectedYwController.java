/*
 * Keeps the Yaopin entries chosen for the current prescription and shows them in a grid that ends
 * with an add cell. Tapping an entry's dose field opens a dialog for its dose and unit, and
 * swiping a row to the right removes the entry. The add cell opens a picker: a horizontal strip
 * switches between a fixed first entry backed by OftenYaopin and one entry per YaopinType row, and
 * a checkbox grid toggles entries on and off. Three pieces of state are kept in step on each add
 * or remove: the ordered seletedYaopin set, the UserCache selection and the zxyw hid set. After
 * those are updated, the adapters are redrawn and the Callback is told.
 */
package com.valvalio.tcm.fragment.child;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.activeandroid.query.Select;
import com.valvalio.tcm.R;
import com.valvalio.tcm.cache.OftenYaopin;
import com.valvalio.tcm.cache.UserCache;
import com.valvalio.tcm.cache.Yaopin;
import com.valvalio.tcm.cache.YaopinType;
import com.valvalio.tcm.cache.YaopinUnit;
import com.valvalio.tcm.hffw.android.common.MyApplication;
import com.valvalio.tcm.hffw.android.utils.DialogUtil;
import com.valvalio.tcm.widget.HorizontalListView;
import com.valvalio.tcm.widget.InnerGridView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * <ul>
 * <li>用量和剂量单位</li>
 * </ul>
 */
public class SelectedYwController implements OnItemSelectedListener {

    /**
     * Told after each add or remove made through the picker or the swipe gesture, once the local
     * set, zxyw and UserCache have already been updated.
     */
    public interface Callback {

        void onAddYaoPin(Yaopin yp);

        void onDelYaoPin(Yaopin yp);

    }

    /**
     * Toggled through setEdit, which also forces the selected-entry grid to redraw.
     */
    private boolean isEdit = false;
    /**
     * 剂量单位
     */
    private final List<YaopinUnit> units;
    /**
     * Grid that shows the selected entries plus the add cell; resetHeight measures it and fixes
     * its height.
     */
    private final GridView ywGrid;
    private final Callback callback;
    private final Context mContext;
    /**
     * 当前处方已选药品
     */
    private final Set<Yaopin> seletedYaopin;
    /**
     * Index highlighted in the picker strip: 0 is the fixed first entry, and an index n above 0
     * maps to the (n-1)th YaopinType row.
     */
    private int selZxypType;
    private final SelectedYpAdapter ypAdapter = new SelectedYpAdapter();
    /**
     * hid values of the selected entries. refreshZxywData rebuilds it from UserCache, and
     * ZxywChildAdapter reads it to decide which checkboxes are ticked.
     */
    private final Set<Long> zxyw = new HashSet<Long>();
    private final ZxywChildAdapter zxywAdapter = new ZxywChildAdapter();

    /**
     * Copies the UserCache selection into an insertion-ordered set, so the grid keeps the cache's
     * order and entries that are equal as Yaopin objects appear once. The adapter is attached and
     * filled before units is queried.
     */
    public SelectedYwController(final GridView ywGrid, Context mContext, Callback callback) {
        this.ywGrid = ywGrid;
        this.callback = callback;
        this.mContext = mContext;
        this.seletedYaopin = new LinkedHashSet<Yaopin>();
        for (final Yaopin yp : UserCache.getInstance().getSelYaopin()) {
            this.seletedYaopin.add(yp);
        }

        ywGrid.setAdapter(this.ypAdapter);
        this.ypAdapter.refresh();

        // fill dw data
        this.units = new Select().from(YaopinUnit.class).execute();
    }

    /**
     * Returns the live set, not a copy, so a caller's change reaches the grid only after the
     * adapter's next refresh.
     */
    public Set<Yaopin> getSeletedYaopin() {
        return this.seletedYaopin;
    }

    /**
     * Uses the spinner position as an index into units, so the spinner must list the units in the
     * same order. The chosen unit's value and text are written onto the Yaopin stored as the
     * selected view's tag; without a tag, nothing changes.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        final YaopinUnit yu = this.units.get(position);
        if (yu != null) {
            final Yaopin yp = (Yaopin) view.getTag();
            if (yp != null) {
                yp.setDw(yu.getValue());
                yp.setDwName(yu.getText());
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    public void setEdit(boolean isEdit) {
        this.isEdit = isEdit;
        this.ypAdapter.notifyDataSetChanged();
    }

    public boolean isEdit() {
        return this.isEdit;
    }

    /**
     * Backs the selected-entry grid with one cell per entry in data plus a trailing add cell. It
     * also owns the dose and unit dialog, which is built on the first edit and reused after that.
     */
    private class SelectedYpAdapter extends BaseAdapter {

        private class ViewHolder {

            final TextView name;
            final EditText count;
            final TextView danwei;
            final View addYwView;
            final TextView dwId;
            /**
             * Entry bound to this recycled row, or null for the add cell; the swipe handler reads
             * it to know what to delete.
             */
            Yaopin yaopin;

            View ywContainer;

            /**
             * Listeners are attached once per inflated view, so recycling a row never stacks them.
             * A click on the dose field opens the editor at the position that getView stores under
             * tag_first.
             */
            ViewHolder(View v) {
                this.name = (TextView) v.findViewById(R.id.txt_name);
                this.count = (EditText) v.findViewById(R.id.txt_sel_count);
                this.danwei = (TextView) v.findViewById(R.id.spinner_danwei);
                this.addYwView = v.findViewById(R.id.frame_addYw);
                this.ywContainer = v.findViewById(R.id.yw_container);
                this.dwId = (TextView) v.findViewById(R.id.spinner_danwei_id);

                this.addYwView.setOnClickListener(SelectedYpAdapter.this.addYwListener);
                this.count.setOnClickListener(SelectedYpAdapter.this.onYlDwClickListener);

                // A clickable row keeps receiving MOVE and UP after DOWN through its own touch
                // handling, which the swipe listener relies on because it returns false.
                v.setClickable(true);
                v.setOnTouchListener(SelectedYpAdapter.this.rightDelTouchListener);
            }
        }

        /**
         * 已选药品
         */
        private List<Yaopin> data = new ArrayList<Yaopin>();
        /**
         * 剂量单位弹出窗
         */
        private Dialog ywEditDialog;

        private TextView ywName;
        /**
         * 单位
         */
        private TextView dw;
        /**
         * 剂量
         */
        private EditText yl;
        /**
         * 当前正在编辑的药品
         */
        private Yaopin editingYaopin;
        /**
         * Position in data of the entry shown in the dialog; the keyboard's Next action moves to
         * this position plus one.
         */
        private int currentEditingIndex;
        private DwAdapter dwAdapter;
        /**
         * Routes a tap on the dose field to the dialog instead of inline editing, using the
         * position that getView saved in the tag.
         */
        private final OnClickListener onYlDwClickListener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                editYw((Integer) v.getTag(R.id.tag_first));
            }
        };

        /**
         * 右滑删除药品
         */
        private OnTouchListener rightDelTouchListener = new OnTouchListener() {

            // One listener instance serves every row, so this is per-gesture state: sx is the x at
            // DOWN, isStart says the gesture may still trigger a delete, and lastX is the x of the
            // last drag step applied.
            private float sx;
            private boolean isStart;
            private float lastX;

            @SuppressLint("NewApi")
            @Override
            public boolean onTouch(final View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        this.sx = event.getRawX();
                        this.isStart = true;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        final float dx = event.getRawX() - this.sx;
                        // Only rightward drags count, and a step is applied only if the finger
                        // moved more than 4 px since the last applied step. Example: DOWN at 100
                        // and MOVE at 130 give dx 30, so the row shifts 30 and lastX becomes 130.
                        // A MOVE at 160 then gives dx 60, which is above 50 and starts the exit
                        // animation.
                        if (this.isStart && Math.abs(event.getRawX() - this.lastX) > 4 && dx > 0) {
                            if (dx > 50) {
                                // Cleared so later MOVE events in the same gesture cannot start a
                                // second animation, and so UP does not snap the row back
                                // mid-animation.
                                this.isStart = false;
                                // Slides the row from its current offset to its full width over
                                // 300 ms; the deletion runs only when the slide ends.
                                final TranslateAnimation anim = new TranslateAnimation(dx, v.getWidth(), 0f,
                                        0f);
                                anim.setDuration(300);
                                anim.setAnimationListener(new Animation.AnimationListener() {

                                    @Override
                                    public void onAnimationStart(Animation animation) {

                                    }

                                    @Override
                                    public void onAnimationRepeat(Animation animation) {

                                    }

                                    @Override
                                    public void onAnimationEnd(Animation animation) {
                                        // The tag is read when the animation ends, so the row's
                                        // current entry is deleted. A null entry means the add
                                        // cell, which is only moved back into place.
                                        final Yaopin yp = ((ViewHolder) v.getTag()).yaopin;
                                        if (yp == null) {
                                            v.setTranslationX(0f);
                                            return;
                                        }
                                        // Order of the delete: remove from the local set and
                                        // rebuild the list, drop the hid from zxyw, deselect in
                                        // UserCache, redraw both picker adapters, then notify the
                                        // callback. The offset is reset last so the recycled row
                                        // shows unshifted.
                                        SelectedYwController.this.seletedYaopin.remove(yp);
                                        SelectedYpAdapter.this.refresh();
                                        SelectedYpAdapter.this.notifyDataSetChanged();
                                        SelectedYwController.this.zxyw.remove(yp.getHid());
                                        UserCache.getInstance().deselectYaopin(yp);
                                        SelectedYwController.this.yaopinfenlAdapter.notifyDataSetChanged();
                                        SelectedYwController.this.zxywAdapter.notifyDataSetChanged();
                                        SelectedYwController.this.callback.onDelYaoPin(yp);
                                        v.setTranslationX(0f);
                                    }
                                });
                                v.startAnimation(anim);
                            } else {
                                // Under 50 px the row just follows the finger.
                                v.setTranslationX(dx);
                                this.lastX = event.getRawX();
                            }

                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        // Lifting or cancelling before the threshold snaps the row back to its
                        // place.
                        if (this.isStart) {
                            v.setTranslationX(0f);
                        }
                        this.isStart = false;
                        break;
                }
                // Returning false lets the row's own touch handling run as well.
                return false;
            }
        };

        /**
         * Attached to the add cell's button; opens the picker.
         */
        final OnClickListener addYwListener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                SelectedYwController.this.showAddYw();
                MobclickAgent.onEvent(MyApplication.getInstance(), "event62");
            }
        };

        /**
         * Text that is not a number, such as "1.2.3", gives 0 instead of throwing.
         */
        private double parseYl(String ylv) {
            try {
                return Double.parseDouble(ylv);
            } catch (NumberFormatException e) {
                return 0d;
            }
        }

        /**
         * Rebuilds the list from seletedYaopin in insertion order and redraws it; any change to
         * the set needs this before the grid matches it.
         */
        void refresh() {
            this.data.clear();
            this.data.addAll(SelectedYwController.this.seletedYaopin);
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // One extra cell for the trailing add button, so an empty selection still shows one
            // cell.
            return this.data.size() + 1;
        }

        @Override
        public Yaopin getItem(int position) {
            // Null at the last position marks the add cell.
            return position < this.data.size() ? this.data.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Binds an entry row or the add cell. An entry without a unit is shown with the first
         * unit, but that unit is not written onto the entry; editYw writes it. A dose of 0 or less
         * shows as an empty field.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final YaopinUnit ypU = SelectedYwController.this.units.get(0);
            if (convertView == null) {
                convertView = View.inflate(SelectedYwController.this.mContext,
                        R.layout.smart_cfyy_selected_item_for_zlbg, null);
                convertView.setTag(new ViewHolder(convertView));
            }
            final ViewHolder holder = (ViewHolder) convertView.getTag();
            final Yaopin yp = getItem(position);
            if (yp != null) {
                holder.yaopin = yp;
                holder.name.setText(yp.getName());
                if (yp.getYl() > 0) {
                    holder.count.setText(String.valueOf(yp.getYl()));
                } else {
                    holder.count.setText("");
                }
                holder.yaopin = yp;
                holder.count.setTag(yp);
                // Reset on every bind because a recycled row's position changes, and
                // onYlDwClickListener passes this value to editYw.
                holder.count.setTag(R.id.tag_first, position);
                holder.ywContainer.setTag(yp);
                holder.danwei.setText(yp.getDwName() == null ? ypU.getText() : yp.getDwName());
                holder.dwId.setText(yp.getDw() == null ? ypU.getValue() : yp.getDw());
                holder.addYwView.setVisibility(View.GONE);
                holder.ywContainer.setVisibility(View.VISIBLE);
            } else {
                holder.yaopin = null;
                holder.addYwView.setVisibility(View.VISIBLE);
                holder.ywContainer.setVisibility(View.GONE);
            }

            return convertView;
        }

        /**
         * Opens the dialog for data[position]. An entry with a null or empty unit first gets the
         * first unit written onto it. The dialog and its listeners are built only on the first
         * call. Later calls only rebind the name, unit, dose and highlighted unit, and skip show()
         * if the dialog is already open, which is how Next moves to the next entry without closing
         * the dialog.
         */
        private void editYw(int position) {
            this.editingYaopin = this.data.get(position);
            if (this.editingYaopin.getDw() == null || this.editingYaopin.getDw().length() == 0) {
                if (SelectedYwController.this.units.size() > 0) {
                    final YaopinUnit yu = SelectedYwController.this.units.get(0);
                    this.editingYaopin.setDw(yu.getValue());
                    this.editingYaopin.setDwName(yu.getText());
                }
            }

            if (this.ywEditDialog == null) {
                final View content = View.inflate(SelectedYwController.this.mContext, R.layout.dialog_input_yp_yl,
                        null);

                this.ywName = (TextView) content.findViewById(R.id.ywName);
                this.dw = (TextView) content.findViewById(R.id.txt_dw);
                this.yl = (EditText) content.findViewById(R.id.edit_yl);

                final Button confirmBtn = (Button) content.findViewById(R.id.btn_confirm);

                final GridView dwGrid = (GridView) content.findViewById(R.id.grid_dw);

                // Next saves the typed dose to the current entry and rebinds the dialog to the
                // following entry. On the last entry it only shows a toast and saves nothing.
                // Every action returns true, so the handler consumes them all.
                this.yl.setOnEditorActionListener(new OnEditorActionListener() {

                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        switch (actionId) {
                            case EditorInfo.IME_ACTION_NEXT: {
                                final int nextPosition = SelectedYpAdapter.this.currentEditingIndex + 1;
                                if (nextPosition >= SelectedYpAdapter.this.data.size()) {
                                    Toast.makeText(MyApplication.getInstance(),
                                            "已经是最后一味药了",
                                            Toast.LENGTH_SHORT).show();
                                } else {
                                    final String ylv = SelectedYpAdapter.this.yl.getText().toString().trim();
                                    if (ylv != null && ylv.length() > 0) {
                                        // Text that cannot be parsed, like an empty field, stores
                                        // a dose of 0.
                                        SelectedYpAdapter.this.editingYaopin.setYl(parseYl(ylv));
                                    } else {
                                        SelectedYpAdapter.this.editingYaopin.setYl(0d);
                                    }
                                    editYw(nextPosition);
                                }
                                break;
                            }
                        }
                        return true; // consume.
                    }
                });
                this.dwAdapter = new DwAdapter();

                // The grid's own highlight is hidden; DwAdapter draws the selected unit from
                // selectedDw instead.
                dwGrid.setSelector(new ColorDrawable(android.R.color.transparent));
                dwGrid.setAdapter(this.dwAdapter);
                dwGrid.setOnItemClickListener(new OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // A unit pick is written to the entry at once, whatever happens to the
                        // dose, and then the highlight moves to it.
                        final YaopinUnit yu = (YaopinUnit) SelectedYpAdapter.this.dwAdapter.getItem(position);
                        SelectedYpAdapter.this.editingYaopin.setDw(yu.getValue());
                        SelectedYpAdapter.this.editingYaopin.setDwName(yu.getText());
                        SelectedYpAdapter.this.dw.setText(yu.getText());
                        SelectedYpAdapter.this.dwAdapter.selectedDw = yu.getValue();
                        SelectedYpAdapter.this.dwAdapter.notifyDataSetChanged();
                    }
                });

                this.ywEditDialog = DialogUtil.createPopupDialog(SelectedYwController.this.mContext,
                        content);

                // Confirm saves the dose, redraws the grid and cancels the dialog. Cancelling also
                // fires the OnCancelListener below, which saves and redraws again, so both paths
                // end in the same state.
                final OnClickListener dialogBtnClickListener = new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        switch (v.getId()) {
                            case R.id.btn_confirm: {
                                final String ylv = SelectedYpAdapter.this.yl.getText().toString().trim();
                                if (ylv != null && ylv.length() > 0) {
                                    SelectedYpAdapter.this.editingYaopin.setYl(parseYl(ylv));
                                } else {
                                    SelectedYpAdapter.this.editingYaopin.setYl(0d);
                                }
                                SelectedYwController.this.ypAdapter.notifyDataSetChanged();
                                SelectedYpAdapter.this.ywEditDialog.cancel();
                                MobclickAgent.onEvent(MyApplication.getInstance(), "event188");
                                break;
                            }
                        }
                    }
                };
                confirmBtn.setOnClickListener(dialogBtnClickListener);
                // Any cancel of the dialog saves the typed dose, so no path discards an edit.
                this.ywEditDialog.setOnCancelListener(new OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        final String ylv = SelectedYpAdapter.this.yl.getText().toString().trim();
                        if (ylv != null && ylv.length() > 0) {
                            SelectedYpAdapter.this.editingYaopin.setYl(parseYl(ylv));
                        } else {
                            SelectedYpAdapter.this.editingYaopin.setYl(0d);
                        }
                        SelectedYwController.this.ypAdapter.notifyDataSetChanged();
                        MobclickAgent.onEvent(MyApplication.getInstance(), "event188");
                    }
                });
            }

            this.ywName.setText(this.editingYaopin.getName());

            this.dw.setText(this.editingYaopin.getDwName());

            if (this.editingYaopin.getYl() > 0) {
                this.yl.setText(String.valueOf(this.editingYaopin.getYl()));
            } else {
                this.yl.setText("");
            }

            // DwAdapter compares unit values with equals, so a null unit highlights nothing.
            this.dwAdapter.selectDw(this.editingYaopin.getDw());

            if (!this.ywEditDialog.isShowing()) {
                this.ywEditDialog.show();
            }
            this.yl.requestFocus();
            // Set after show, so a later Next reads the entry that is now in the dialog.
            this.currentEditingIndex = position;

            MobclickAgent.onEvent(MyApplication.getInstance(), "event186");

        }
    }

    /**
     * Measures the grid with AT_MOST 10000 in both directions, which gives its content size up to
     * that bound. The layout height is then fixed to that value and the width kept at
     * MATCH_PARENT, so every row is laid out at once. Call this again after the number of entries
     * changes.
     */
    public void resetHeight() {
        final int width = MeasureSpec.makeMeasureSpec(10000, MeasureSpec.AT_MOST);

        final int height = MeasureSpec.makeMeasureSpec(10000, MeasureSpec.AT_MOST);

        this.ywGrid.measure(width, height);
        LayoutParams params = this.ywGrid.getLayoutParams();
        if (params == null) {
            params = new LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                    this.ywGrid.getMeasuredHeight());
        } else {
            params.width = LayoutParams.MATCH_PARENT;
            params.height = this.ywGrid.getMeasuredHeight();
        }
        this.ywGrid.setLayoutParams(params);
    }

    /**
     * Loads one Yaopin by its hid column; executeSingle gives the first match or null.
     */
    private Yaopin getYaopin(Long yaopinId) {
        return new Select().from(Yaopin.class).where("hid=?", yaopinId).executeSingle();
    }

    private class ZxywItemHolder {

        final CheckBox selected;
        final TextView name;

        ZxywItemHolder(View v) {
            this.selected = (CheckBox) v.findViewById(R.id.img_zx_yp_select);
            this.name = (TextView) v.findViewById(R.id.txt_zx_yp_name);
        }
    }

    /**
     * Backs the picker grid with Yw entries built from either Yaopin or OftenYaopin rows, so both
     * sources bind the same way. Replacing the data clears the old list first.
     */
    private class ZxywChildAdapter extends BaseAdapter {

        final List<Yw> yws = new ArrayList<SelectedYwController.Yw>();

        void setYaopinData(List<Yaopin> ys, String typeId) {
            this.yws.clear();
            for (final Yaopin y : ys) {
                final Yw yw = new Yw();
                yw.hid = y.getHid();
                yw.name = y.getName();
                this.yws.add(yw);
            }
            this.notifyDataSetChanged();
        }

        void setOftenYaopinData(List<OftenYaopin> ys) {
            this.yws.clear();
            for (final OftenYaopin y : ys) {
                final Yw yw = new Yw();
                yw.hid = y.getHid();
                yw.name = y.getHerbalName();
                this.yws.add(yw);
            }
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return this.yws.size();
        }

        @Override
        public Object getItem(int position) {
            return this.yws.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(SelectedYwController.this.mContext, R.layout.zx_yp_item, null);
                convertView.setTag(new ZxywItemHolder(convertView));
            }
            final ZxywItemHolder holder = (ZxywItemHolder) convertView.getTag();
            final Yw yw = this.yws.get(position);
            // The check state is recomputed from zxyw on every bind, so a recycled view never
            // keeps a stale tick.
            if (SelectedYwController.this.zxyw.contains(yw.hid)) {
                holder.selected.setChecked(true);
            } else {
                holder.selected.setChecked(false);
            }
            holder.name.setText(yw.name);
            return convertView;
        }

    }

    /**
     * hid and display name of one picker entry; the hid leads back to a Yaopin through getYaopin.
     */
    private class Yw {

        Long hid;
        String name;
    }

    /**
     * Picker strip: position 0 is the fixed entry built here, and positions from 1 on map to
     * YaopinType rows shifted by one. The type list is queried once, when the controller is
     * constructed.
     */
    private final BaseAdapter yaopinfenlAdapter = new BaseAdapter() {

        final YaopinType brcy = new YaopinType("本人常用", "");
        final List<YaopinType> yts = new Select().from(YaopinType.class).execute();

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(SelectedYwController.this.mContext, R.layout.yp_type_item, null);
                convertView.setTag(new YaoPinTypeViewHolder(convertView));
            }

            final YaoPinTypeViewHolder holder = (YaoPinTypeViewHolder) convertView.getTag();
            final YaopinType yt = (YaopinType) getItem(position);
            holder.name.setText(yt.getText());
            // Only the strip entry matching selZxypType gets the underline and the highlight
            // color; every other entry is reset, so recycled views lose an old highlight.
            if (SelectedYwController.this.selZxypType == position) {
                holder.underLine.setVisibility(View.VISIBLE);
                holder.name.setTextColor(SelectedYwController.this.mContext.getResources().getColor(
                        R.color.smart_prescription_title_sel_back));
            } else {
                holder.underLine.setVisibility(View.GONE);
                holder.name.setTextColor(SelectedYwController.this.mContext.getResources().getColor(
                        android.R.color.black));
            }
            return convertView;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public Object getItem(int position) {
            return position > 0 ? this.yts.get(position - 1) : this.brcy;
        }

        @Override
        public int getCount() {
            return this.yts.size() + 1;
        }
    };

    private class YaoPinTypeViewHolder {

        final TextView name;
        final View underLine;

        YaoPinTypeViewHolder(View v) {
            this.name = (TextView) v.findViewById(R.id.txt_yp_type_name);
            this.underLine = v.findViewById(R.id.ypfx_under_line);
        }
    }

    /**
     * Rebuilds zxyw from UserCache first so the ticks match the current selection. A new view and
     * dialog are inflated on each call, category 0 is selected before showing, and the submit
     * button only hides the dialog.
     */
    private void showAddYw() {
        refreshZxywData();
        final View zixuanFjView = View.inflate(this.mContext, R.layout.dialog_add_yw, null);
        final HorizontalListView hl = (HorizontalListView) zixuanFjView.findViewById(R.id.hlist_yl);
        hl.setAdapter(this.yaopinfenlAdapter);
        hl.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                setSelectZxypfl(position);
                MobclickAgent.onEvent(MyApplication.getInstance(), "event123");
            }
        });
        final InnerGridView zxywGrid = (InnerGridView) zixuanFjView.findViewById(R.id.grid_zxyw);
        zxywGrid.setAdapter(this.zxywAdapter);
        zxywGrid.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each tap loads the Yaopin by hid and toggles it. Whether it is already selected
                // is decided by isSelectedYaopin's id match, not by the checkbox. Both branches
                // update the local set, zxyw and UserCache, refresh the grid and redraw both
                // picker adapters before notifying the callback.
                final Yw yw = (Yw) SelectedYwController.this.zxywAdapter.getItem(position);
                if (yw != null) {
                    final CheckBox checkBox = (CheckBox) view.findViewById(R.id.img_zx_yp_select);
                    final Yaopin yp = getYaopin(yw.hid);
                    if (isSelectedYaopin(yp)) {
                        checkBox.setChecked(false);
                        SelectedYwController.this.seletedYaopin.remove(yp);
                        SelectedYwController.this.zxyw.remove(yw.hid);
                        UserCache.getInstance().deselectYaopin(yp);
                        SelectedYwController.this.ypAdapter.refresh();
                        SelectedYwController.this.yaopinfenlAdapter.notifyDataSetChanged();
                        SelectedYwController.this.zxywAdapter.notifyDataSetChanged();
                        SelectedYwController.this.callback.onDelYaoPin(yp);
                    } else {
                        checkBox.setChecked(true);
                        SelectedYwController.this.seletedYaopin.add(yp);
                        SelectedYwController.this.zxyw.add(yw.hid);
                        UserCache.getInstance().selectYaopin(yp);
                        SelectedYwController.this.ypAdapter.refresh();
                        SelectedYwController.this.yaopinfenlAdapter.notifyDataSetChanged();
                        SelectedYwController.this.zxywAdapter.notifyDataSetChanged();
                        SelectedYwController.this.callback.onAddYaoPin(yp);
                    }
                }
                MobclickAgent.onEvent(MyApplication.getInstance(), "event122");
            }
        });

        this.setSelectZxypfl(0);
        final Dialog zxflDialog = DialogUtil.createPopupDialog(SelectedYwController.this.mContext, zixuanFjView);
        zxflDialog.show();
        zixuanFjView.findViewById(R.id.submitBtn).setOnClickListener(new OnClickListener() {

            @SuppressWarnings("deprecation")
            @Override
            public void onClick(View v) {
                zxflDialog.hide();
            }
        });
    }

    /**
     * Index 0 loads every OftenYaopin row. Any other index loads the Yaopin rows whose type equals
     * that category's value. The strip is redrawn last so the underline follows the new index.
     */
    private void setSelectZxypfl(int index) {
        this.selZxypType = index;
        if (index == 0) {
            final List<OftenYaopin> oys = new Select().from(OftenYaopin.class).execute();
            this.zxywAdapter.setOftenYaopinData(oys);
        } else {
            final YaopinType yt = (YaopinType) this.yaopinfenlAdapter.getItem(index);
            final List<Yaopin> yps = new Select().from(Yaopin.class).where("type=?", yt.getValue()).execute();
            this.zxywAdapter.setYaopinData(yps, yt.getValue());
        }
        this.yaopinfenlAdapter.notifyDataSetChanged();
    }

    private void selectedYaopin(Yaopin yp) {
        if (!isSelectedYaopin(yp)) {
            this.seletedYaopin.add(yp);
        }
    }

    /**
     * Matches by id: the reference test catches the same Long object or two null ids, and equals
     * catches equal ids held in different Long objects, such as two separate Long objects holding
     * 200.
     */
    private boolean isSelectedYaopin(Yaopin yp) {
        for (final Yaopin yaopin : this.seletedYaopin) {
            if (yaopin.getId() == yp.getId()
                    || (yaopin.getId() != null && yaopin.getId().equals(yp.getId()))) {
                return true;
            }
        }
        return false;
    }

    private void removeYaopin(Yaopin yp) {
        for (final Iterator<Yaopin> yaopinIterator = this.seletedYaopin.iterator(); yaopinIterator.hasNext();) {
            if (yaopinIterator.next().getId() == yp.getId()) {
                yaopinIterator.remove();
                break;
            }
        }
    }

    /**
     * Unit grid in the dose dialog, over the same units list. selectedDw holds the value to
     * highlight; selectDw sets it before the dialog shows, and a tap in the grid sets it directly.
     */
    private class DwAdapter extends BaseAdapter {

        private String selectedDw;

        public void selectDw(String dw) {
            this.selectedDw = dw;
        }

        @Override
        public int getCount() {
            return SelectedYwController.this.units.size();
        }

        @Override
        public Object getItem(int position) {
            return SelectedYwController.this.units.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled cells are reused as plain TextViews; gravity and the 10 px padding are set
            // only when a cell is first created.
            TextView tv = (TextView) convertView;
            if (tv == null) {
                tv = new TextView(SelectedYwController.this.mContext);
                tv.setGravity(Gravity.CENTER);
                tv.setPadding(10, 10, 10, 10);
            }
            final YaopinUnit yu = SelectedYwController.this.units.get(position);
            tv.setText(yu.getText());
            // The selected unit gets the stroked background, and the others get a transparent one
            // so a recycled cell drops an old highlight.
            if (yu.getValue().equals(this.selectedDw)) {
                tv.setBackgroundResource(R.drawable.bg_blue_stroke_yw_dw);
            } else {
                tv.setBackgroundColor(SelectedYwController.this.mContext.getResources().getColor(
                        android.R.color.transparent));
            }
            return tv;
        }
    }

    private void addSelYaopin(Yaopin yp) {
        refreshZxywData();
        this.seletedYaopin.clear();
        for (final Yaopin y : UserCache.getInstance().getSelYaopin()) {
            this.seletedYaopin.add(y);
        }
        this.seletedYaopin.add(yp);
        UserCache.getInstance().selectYaopin(yp);
        this.ypAdapter.refresh();
        this.yaopinfenlAdapter.notifyDataSetChanged();
        this.zxywAdapter.notifyDataSetChanged();
        this.callback.onAddYaoPin(yp);
    }

    /**
     * Replaces zxyw with the hids now in UserCache, so any hid that is not in the cache is
     * dropped.
     */
    private void refreshZxywData() {
        final List<Yaopin> yps = UserCache.getInstance().getSelYaopin();
        this.zxyw.clear();
        for (final Yaopin y : yps) {
            this.zxyw.add(y.getHid());
        }
    }
}
