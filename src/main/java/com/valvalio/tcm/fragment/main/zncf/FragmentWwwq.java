/*
 * Drives a screen with three tabs, a symptom search box with a drop-down of matches, and a dialog
 * for saving a custom symptom; every choice ends up in the shared SelectedController. Tabs are
 * backed by WangWenController, WenController and QieController, each created on first use and then
 * reused, with its view swapped into one container. Each keystroke in the search box queries the
 * MySymptom and Symptom tables and refills one reused DropSpinnerWindow. Two maps filled by each
 * search let the drop-down's select handler turn an option value back into a symptom. The add
 * dialog writes a MySymptom row with pinyin index keys so later searches can find it.
 */
package com.valvalio.tcm.fragment.main.zncf;

import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.activeandroid.query.Select;
import com.valvalio.tcm.R;
import com.valvalio.tcm.cache.MySymptom;
import com.valvalio.tcm.cache.Symptom;
import com.valvalio.tcm.entity.vo.Option;
import com.valvalio.tcm.hffw.android.common.MyApplication;
import com.valvalio.tcm.hffw.android.utils.PinyinUtil;
import com.valvalio.tcm.widget.DropSpinnerWindow;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Takes its SelectedController through the constructor and passes it to every tab controller, the
 * drop-down handler and the add dialog.
 */
public class FragmentWwwq extends Fragment {
    private View contentView;

    private TextView btnToggleTxtImg;
    private EditText searchText;
    private View searchBtn;
    private FrameLayout container;
    private View btnAddZhengzhuang;
    private WangWenController wangWenController;
    private WenController wenController;
    private QieController qieController;
    /**
     * Null until initViews shows the first tab, so the first setTabState call always runs its
     * body.
     */
    private TabState currentTab;
    private final SelectedController selectedController;
    private DropSpinnerWindow symptomDropWin;//dropwindow

    private View.OnClickListener addZhengzhuangListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The current search text becomes the dialog's proposed name; the dialog only uses it
            // when maybeChinese accepts it.
            String searchointKey;
            searchointKey = searchText.getText() + "";
            AddZhengzhuangDialog dialog = new AddZhengzhuangDialog(getActivity(), searchointKey);
            dialog.show();
        }
    };

    public FragmentWwwq(SelectedController controller) {
        selectedController = controller;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_smart_pres_wwwq, container, false);
        searchText = (EditText) v.findViewById(R.id.edit_search);
        searchBtn = v.findViewById(R.id.img_search);
        btnAddZhengzhuang = v.findViewById(R.id.btn_add_zhengzhuang);
        btnAddZhengzhuang.setOnClickListener(addZhengzhuangListener);

        contentView = v;
        initViews();
        return v;
    }

    /**
     * Returns false for null and for any string containing an ASCII letter (codes 65–90 or
     * 97–122), else true. For example "ab" gives false, and an empty string or "12" gives true.
     * This keeps pinyin-style search input out of the name field.
     */
    private boolean maybeChinese(String param) {
        boolean result = true;
        if (param == null) {
            result = false;
        } else {
            for (int i = 0; i < param.length(); i++) {
                if (param.charAt(i) >= 97 && param.charAt(i) <= 122 || param.charAt(i) >= 65 && param.charAt(i) <= 90) {
                    result = false;
                }
            }
        }
        return result;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (wangWenController != null) {
            selectedController.removeCallback(wangWenController);
        }
        if (wenController != null) {
            selectedController.removeCallback(wenController);
        }
    }

    private void initViews() {
        // The container must be found before setTabState, which adds the first tab's view into it.
        container = (FrameLayout) contentView.findViewById(R.id.child_content_container);
        addTabEvents();
        // Showing the first tab here creates wangWenController, which the toggle button's listener
        // below is taken from; swapping these two steps would dereference a null controller.
        setTabState(TabState.WangWen);
        btnToggleTxtImg = (TextView) contentView.findViewById(R.id.txt_toogle_img_txt);
        btnToggleTxtImg.setOnClickListener(wangWenController.getTxtImageChangeListener());

        searchText.addTextChangedListener(new TextWatcher() {//add listener

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clearing the text closes the drop-down; any other change re-runs the search, so
                // results follow each keystroke.
                if (TextUtils.isEmpty(s)) {
                    if (symptomDropWin != null)
                        symptomDropWin.dismiss();
                } else {
                    showPopuWindows();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(searchText.getText())) {
                    if (symptomDropWin != null)
                        symptomDropWin.dismiss();
                } else {
                    showPopuWindows();
                }
            }
        });
    }

    /**
     * Custom symptoms keyed by name and regular symptoms keyed by sid, matching the option values
     * built in showPopuWindows; both are rebuilt on every search.
     */
    private Map<String, MySymptom> mySymptomMap = new HashMap<String, MySymptom>();
    private Map<String, Symptom> symptomMap = new HashMap<String, Symptom>();

    private void showPopuWindows() {
        String search = searchText.getText().toString();
        if (TextUtils.isEmpty(search)) return;
        //search mysymptom
        List<Option> options = new ArrayList<Option>();
        // The MySymptom query sits in its own try block; if it throws, the list stays null and
        // only regular symptoms are offered.
        List<MySymptom> mySymptoms = null;
        try{
            // Matches the text anywhere in the name or either index key, so "tou" can match a row
            // through its pinyin key even when the name does not contain it.
            mySymptoms = new Select().from(MySymptom.class).where("(name like ? or index_key1 like ? or index_key2 like ? )",
                    "%" + search + "%", "%" + search + "%", "%" + search + "%").execute();
        }catch (Exception e){
            e.printStackTrace();
        }
        mySymptomMap.clear();
        if (mySymptoms != null) {
            for (MySymptom symptom : mySymptoms) {
                mySymptomMap.put(symptom.getName(), symptom);
                // Custom options use the name as their value, while regular ones below use the
                // sid.
                Option option = new Option(symptom.getName(), symptom.getName());
                options.add(option);
            }
        }
        // Rows whose isSym column is '0' are left out of the matches.
        List<Symptom> symptoms = new Select().from(Symptom.class).where("(name like ? or index_key1 like ? or index_key2 like ? )", "%" + search + "%", "%" + search + "%", "%" + search + "%")
                .and("isSym != '0'").execute();
        symptomMap.clear();
        for (Symptom symptom : symptoms) {
            symptomMap.put(symptom.getSid(), symptom);
            Option option = new Option(symptom.getSid(), symptom.getName());
            options.add(option);
        }
        // With no matches the open drop-down is closed instead of showing an empty list.
        if (options.isEmpty()) {
            if (symptomDropWin != null) {
                symptomDropWin.dismiss();
            }
            return;
        }
        // The window and its select handler are built only on the first search; later searches
        // only replace its options.
        if (symptomDropWin == null) {
            // Width follows the search field; -2 is the WRAP_CONTENT constant for the height.
            symptomDropWin = new DropSpinnerWindow(getActivity(), options, searchText.getWidth(), -2);
            symptomDropWin.prepareToShow();
            // INPUT_METHOD_NEEDED lets the keyboard stay up while the drop-down is open, so typing
            // can continue.
            symptomDropWin.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
            symptomDropWin.setOnSelectListener(new DropSpinnerWindow.OnSelectListener() {

                @Override
                public void onSelect(int selectedPosition, Option selectedItem) {
                    String tmp_value = selectedItem.getValue();
                    if (!TextUtils.isEmpty(tmp_value)) {
                        // Values with the illness_ prefix open a second window where several
                        // symptoms can be ticked or unticked at once; both lists it returns are
                        // applied to SelectedController.
                        if (tmp_value.startsWith("illness_")) {
                            ShowSearchPopWindow popWindow = new ShowSearchPopWindow(getActivity(), symptoms);
                            popWindow.setSelectedController(selectedController);
                            popWindow.setOnTtemSelectListener(new ShowSearchPopWindow.OnTtemSelectListener() {
                                @Override
                                public void onSelect(List<Symptom> selected, List<Symptom> removed) {
                                    for (Symptom select : selected) {
                                        selectedController.selectSymptom(select);
                                    }
                                    for (Symptom remove : removed) {
                                        selectedController.deSelectSymptom(remove);
                                    }
                                }
                            });
                            popWindow.showAtLocation(searchText, Gravity.CENTER, 0, 0);//show popwindows
                        } else {
                            // Regular symptoms are checked first, so if a custom symptom's name
                            // equals some sid, that sid's Symptom is selected.
                            Symptom s = symptomMap.get(tmp_value);
                            if (s != null) {
                                selectedController.selectSymptom(s);
                            } else {
                                MySymptom ms = mySymptomMap.get(tmp_value);
                                if (ms != null) {
                                    selectedController.selectSymptom(ms.toSymptom());
                                }
                            }

                        }
                    }
                    symptomDropWin.dismiss();
                    // Clearing the text also fires the TextWatcher, which sees empty text and
                    // dismisses again, so the box is ready for the next search.
                    searchText.setText("");
                    searchText.setFocusable(true);
                    searchText.setFocusableInTouchMode(true);
                    searchText.requestFocus();
                    MobclickAgent.onEvent(MyApplication.getInstance(), "event217");


                }
            });
        } else {
            symptomDropWin.setOptions(options);
        }
        symptomDropWin.showAsDropDown(searchText);
    }

    private void addTabEvents() {
        for (TabState ts : TabState.values()) {
            // Every tab uses the same listener, which tells them apart by view id.
            contentView.findViewById(ts.tabResId).setOnClickListener(tabClickListener);
        }
    }

    private final View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.txt_ww://switch wangwen tab
                    // The text/image toggle is enabled only on this tab because its listener
                    // belongs to wangWenController; the other two tabs grey it out.
                    btnToggleTxtImg.setEnabled(true);//enable
                    btnToggleTxtImg.setTextColor(getResources().getColor(R.color.green));
                    setTabState(TabState.WangWen);
                    MobclickAgent.onEvent(MyApplication.getInstance(), "event190");
                    break;
                case R.id.txt_wen://switch wen tab
                    btnToggleTxtImg.setEnabled(false);//disable
                    btnToggleTxtImg.setTextColor(getResources().getColor(R.color.gray));
                    setTabState(TabState.Wen);
                    MobclickAgent.onEvent(MyApplication.getInstance(), "event191");
                    break;
                case R.id.txt_qie://switch qie tab
                    btnToggleTxtImg.setEnabled(false);//disable
                    btnToggleTxtImg.setTextColor(getResources().getColor(R.color.gray));
                    setTabState(TabState.Qie);
                    MobclickAgent.onEvent(MyApplication.getInstance(), "event192");
                    break;
                default:
                    break;
            }

        }
    };

    private enum TabState {
        WangWen(R.id.txt_ww),
        Wen(R.id.txt_wen),
        Qie(R.id.txt_qie);


        /**
         * Id of the tab's header view, used both to attach the click listener and to repaint its
         * background.
         */
        final int tabResId;

        TabState(int resId) {
            tabResId = resId;
        }
    }

    private void setTabState(TabState state) {
        // Tapping the tab already shown does nothing, so its view is not removed and re-added.
        if (currentTab != state) {
            for (TabState ts : TabState.values()) {
                if (ts == state) {
                    contentView.findViewById(ts.tabResId).setBackgroundDrawable(getResources().getDrawable(R.drawable.option_bg_green));
                } else {
                    contentView.findViewById(ts.tabResId).setBackgroundDrawable(getResources().getDrawable(R.drawable.option_bg));
                }
            }
            currentTab = state;
            switch (currentTab) {
                case WangWen:
                    // Controllers are created lazily and kept, so a tab's state survives switching
                    // away and back.
                    if (wangWenController == null) {
                        wangWenController = new WangWenController(getActivity(), selectedController);
                    }
                    container.removeAllViews();
                    container.addView(wangWenController.getView());
                    break;
                case Wen:
                    if (wenController == null) {
                        wenController = new WenController(getActivity(), selectedController);
                    }
                    container.removeAllViews();
                    container.addView(wenController.getView());
                    break;
                case Qie:
                    if (qieController == null) {
                        qieController = new QieController(getActivity(), selectedController);
                        // initMwz is posted to run after this call returns, by which time the new
                        // controller's view has been added to the container below.
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                qieController.initMwz();
                            }
                        });
                    }
                    container.removeAllViews();
                    container.addView(qieController.getView());
                    break;
            }
        }
    }


    private class AddZhengzhuangDialog extends Dialog {
        private String zhengzhuangName;

        protected AddZhengzhuangDialog(Context context, String zhengzhuangName) {
            super(context, R.style.Dialog_Translucent_NoTitle);
            this.zhengzhuangName = zhengzhuangName;
        }

        private EditText zhengzhuangNameView;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.dialog_add_zhengzhuang);
            zhengzhuangNameView = (EditText) findViewById(R.id.zhengzhuang_name);
            // Only text without ASCII letters is filled in; for example "tou" leaves the field
            // empty while Chinese text is kept, with the cursor placed at its end.
            if (maybeChinese(zhengzhuangName)) {
                zhengzhuangNameView.setText(zhengzhuangName);
                zhengzhuangNameView.setSelection(zhengzhuangName.length());
            }
            View btnCancle = findViewById(R.id.btn_cancel);
            View btnOk = findViewById(R.id.btn_ok);
            btnCancle.setOnClickListener(onButtonClickListener);
            btnOk.setOnClickListener(onButtonClickListener);

        }

        private View.OnClickListener onButtonClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.btn_ok:
                        MySymptom ms = new MySymptom();
                        String msName = zhengzhuangNameView.getText() + "";
                        // Custom symptoms all get sid "0".
                        ms.setSid("0");
                        ms.setName(msName);
                        // The two index keys are the columns the search query matches, so the new
                        // symptom can be found later by uppercase pinyin initials or by full
                        // pinyin.
                        ms.setIndex_key1(PinyinUtil.toPinyinInitial(msName).toUpperCase());
                        ms.setIndex_key2(PinyinUtil.toPinyin(msName));
                        ms.save();
                        // The saved symptom is also selected right away, converted to a Symptom as
                        // the search handler does for custom matches.
                        selectedController.selectSymptom(ms.toSymptom());
                        AddZhengzhuangDialog.this.dismiss();
                        MobclickAgent.onEvent(MyApplication.getInstance(), "event189");
                        break;
                    case R.id.btn_cancel:
                        AddZhengzhuangDialog.this.dismiss();
                        break;
                }
            }
        };

    }
}
