/*
 * Builds and runs a pulse-selection panel. It reads a tree of pulse categories from the mx.xml
 * asset, inflates the tab layout and places one tappable marker per Mai value over a hand image.
 * The user picks a position, a strength, a category, then one or more child items and their states
 * in a grid; each tap rebuilds a preview string through generateMaixiang. The confirm button
 * passes that string to SelectedController.addMaiXiang and resets every selection. The current*
 * fields are shared by the listeners and by both adapters, whose getView methods read
 * currentMaiChild to choose highlights.
 */
package com.valvalio.tcm.fragment.main.zncf;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvalio.tcm.R;
import com.valvalio.tcm.hffw.android.common.MyApplication;
import com.valvalio.tcm.widget.HorizontalListView;
import com.umeng.analytics.MobclickAgent;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class QieController {

    private Context mContext;
    private View contentView;

    /**
     * Null until a marker is tapped and again after confirm; while null, generateMaixiang leaves
     * out the position text and the confirm button does nothing.
     */
    private Mai currentSelMai;
    /**
     * Starts as Normal, and Normal adds no text to the result, so strength only shows once Light
     * or Heavy is picked; refreshLiduBtn compares against this to skip repeat taps.
     */
    private Lidu currentSelLidu = Lidu.Normal;
    /**
     * selMaiType compares by reference, so tapping the category that is already current does not
     * reload the child list.
     */
    private MaiMain currentSelMaiMain;
    /**
     * The child whose states the grid shows and toggles; it is the same object as an entry in
     * currentSelectedMaiChild, so grid toggles change the list that generateMaixiang reads.
     */
    private SelMaiChild currentMaiChild;

    private RelativeLayout maiLayout;
    private LinearLayout linearMaiMain;
    private ViewGroup linearMaiTypeChild;
    private GridView gridMai;
    private TextView yixuan;
    private HorizontalListView listMaiChild;

    /**
     * Both maps are keyed by every Mai value and filled in initViews; selMai finds the tapped
     * marker by comparing views against maiMap's values.
     */
    final Map<Mai, ViewGroup> maiMap;
    final Map<Mai, ImageView> maiBgMap;

    /**
     * Top-level categories in document order; initViews pairs entry i with the i-th child view of
     * linearMaiMain.
     */
    private final List<MaiMain> maiMains = new ArrayList<MaiMain>();

    private final SelectedController selectedController;

    /**
     * Picked children in the order they were first tapped, which is also the order their names
     * appear in the generated text; emptied on confirm.
     */
    private final List<SelMaiChild> currentSelectedMaiChild = new ArrayList<>();
    /**
     * One listener serves every marker; selMai works out which Mai was tapped from the clicked
     * view.
     */
    private final View.OnClickListener handMaiClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            selMai(v);

            MobclickAgent.onEvent(MyApplication.getInstance(), "event209");
            refreshYixuan();
        }
    };

    /**
     * readXml must run before initViews, because the category-button loop is bounded by
     * maiMains.size() and would label nothing if the list were still empty.
     */
    public QieController(Context mContext, SelectedController selectedController) {
        this.mContext = mContext;
        this.selectedController = selectedController;
        contentView = View.inflate(mContext, R.layout.tab_smart_pres_qie, null);
        maiMap = new HashMap<>();
        maiBgMap = new HashMap<>();
        readXml();
        initViews();
    }

    /**
     * The clicked view's id selects the Lidu, because each constant stores its button id.
     */
    private final View.OnClickListener liduClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            refreshLiduBtn(v.getId());
            refreshYixuan();
        }
    };

    /**
     * The view id drives the highlight, while the tag set in initViews carries the MaiMain to
     * show.
     */
    private final View.OnClickListener maiTypeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            refreshMaiTypeView(v.getId());
            selMaiType((MaiMain) v.getTag());

            MobclickAgent.onEvent(MyApplication.getInstance(), "event210");
        }
    };

    /**
     * Field initializers run before the constructor body, so both adapters already exist when the
     * constructor calls initViews.
     */
    private final MaiChildAdapter maiChildAdapter = new MaiChildAdapter();
    private final MaiStateAdapter maiStateAdapter = new MaiStateAdapter();

    /**
     * Expects root > category > child > optional state elements, each carrying a name attribute.
     * Any exception ends parsing and is only printed; categories added before it stay in maiMains.
     */
    private void readXml() {
        try {
            InputStream inputStream = mContext.getAssets().open("mx.xml");
            //XML解析的工厂
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            //通过工厂获得builder
            DocumentBuilder builder = factory.newDocumentBuilder();
            //通过builder获得dom
            Document document = builder.parse(inputStream);
            //获得根标签
            Element root = document.getDocumentElement();
            for (Node node = root.getFirstChild(); node != null; node = node.getNextSibling()) {  //遍历第一级节点
                Node childNode = node.getFirstChild();
                // Only element nodes at the first level become categories; text nodes between them
                // are skipped by this check.
                if (node instanceof Element) {
                    MaiMain mm = new MaiMain();
                    mm.name = ((Element) node).getAttribute("name");
                    mm.zmai = new ArrayList<>();
                    maiMains.add(mm);
                    for (; childNode != null; childNode = childNode.getNextSibling()) {
                        MaiChild mailx = new MaiChild();
                        mailx.name = ((Element) childNode).getAttribute("name");
                        mm.zmai.add(mailx);
                        // cds stays null for a child without nested nodes;
                        // MaiStateAdapter.setDatas treats null as an empty grid.
                        if (childNode.hasChildNodes()) {
                            mailx.cds = new ArrayList<>();
                            for (Node cd = childNode.getFirstChild(); cd != null;
                                 cd = cd.getNextSibling()) {
                                mailx.cds.add(((Element) cd).getAttribute("name"));
                            }
                        }
                    }
                }
            }
            inputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each strength ties its toggle button id to its label text.
     */
    private enum Lidu {

        Normal(R.id.txt_normal, R.string.normal),
        Light(R.id.txt_light, R.string.light),
        Heavy(R.id.txt_heavy, R.string.heavy);

        final int btnResId, strResId;

        Lidu(int btnResId, int strResId) {
            this.btnResId = btnResId;
            this.strResId = strResId;
        }
    }

    /**
     * Does nothing when the id already belongs to the current strength; otherwise it repaints all
     * three buttons and records the one whose id matches.
     */
    private void refreshLiduBtn(int resId) {
        if (currentSelLidu.btnResId != resId) {
            for (Lidu ld : Lidu.values()) {
                View v = contentView.findViewById(ld.btnResId);
                if (ld.btnResId == resId) {
                    currentSelLidu = ld;
                    v.setBackgroundDrawable(getResources().getDrawable(R.drawable.drug_box_y));
                } else {
                    v.setBackgroundDrawable(getResources().getDrawable(R.drawable.drug_box));
                }
            }
        }
    }

    /**
     * Hand side of a pulse; Double stands for both hands.
     */
    private enum Wz {

        Left(R.string.left),
        Right(R.string.right),
        Double(R.string.shuang);

        final int strResId;

        Wz(int strResId) {
            this.strResId = strResId;
        }
    }

    private enum Mx {
        Cun(R.string.cun),
        Guan(R.string.guan),
        Chi(R.string.chi);

        final int strResId;

        Mx(int strResId) {
            this.strResId = strResId;
        }
    }

    /**
     * offsetX and offsetY are fractions of the hand image's width and height where a marker's
     * centre goes; a null mx means the whole side rather than one of the three positions.
     */
    private enum Mai {
        LeftMai(Wz.Left, null, 0.f, 0.63f),
        RightMai(Wz.Right, null, 1.f, 0.63f),
        DoubleMai(Wz.Double, null, 0.5f, 0.39f),
        LeftCun(Wz.Left, Mx.Cun, 0.22f, 0.51f),
        RightCun(Wz.Right, Mx.Cun, 0.78f, 0.51f),
        DoubleCun(Wz.Double, Mx.Cun, 0.5f, 0.51f),
        LeftGuan(Wz.Left, Mx.Guan, 0.22f, 0.62f),
        RightGuan(Wz.Right, Mx.Guan, 0.78f, 0.62f),
        DoubleGuan(Wz.Double, Mx.Guan, 0.5f, 0.62f),
        LeftChi(Wz.Left, Mx.Chi, 0.22f, 0.73f),
        RightChi(Wz.Right, Mx.Chi, 0.78f, 0.73f),
        DoubleChi(Wz.Double, Mx.Chi, 0.5f, 0.73f);

        final Wz wz;
        final Mx mx;
        final float offsetX, offsetY;

        Mai(Wz wz, Mx mx, float offx, float offy) {
            this.wz = wz;
            this.mx = mx;
            this.offsetX = offx;
            this.offsetY = offy;
        }
    }

    public View getView() {
        return contentView;
    }

    private Resources getResources() {
        return mContext.getResources();
    }

    /**
     * With isGenerateSymo false this gives marker labels; with true it gives result text. A Mai
     * without an Mx yields the side text plus the mai string, except Double in result text, which
     * yields the mai string alone; otherwise the side text is followed by the position text.
     */
    private String getMaiText(Mai m, boolean isGenerateSymo) {
        if (m.mx == null) {
            if (isGenerateSymo && m.wz == Wz.Double) {
                return getResources().getString(R.string.mai);
            }
            return getResources().getString(m.wz.strResId) + getResources().getString(R.string.mai);
        }
        return getResources().getString(m.wz.strResId) + getResources().getString(m.mx.strResId);
    }

    /**
     * Reads measured sizes, so it only places markers correctly after layout; before that every
     * width and height is 0 and all markers land at the image's top-left corner. Example: image
     * left 10, width 400, marker width 40, RightCun offsetX 0.78 gives leftMargin 10 + 312 - 20 =
     * 302.
     */
    public void initMwz() {
        View imgHand = contentView.findViewById(R.id.img_hand);
        int left = imgHand.getLeft();
        int top = imgHand.getTop();
        int width = imgHand.getWidth();
        int height = imgHand.getHeight();

        for (Mai m : Mai.values()) {
            ViewGroup tv = maiMap.get(m);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tv.getLayoutParams();
            // Subtracting half the marker's own size centres the marker on the computed point
            // instead of putting its corner there.
            params.leftMargin = (int) (left + m.offsetX * width - (tv.getWidth() / 2));
            params.topMargin = (int) (top + m.offsetY * height - (tv.getHeight() / 2));
            tv.setLayoutParams(params);
        }
    }

    private void initViews() {
        maiLayout = (RelativeLayout) contentView.findViewById(R.id.rela_mai);
        linearMaiTypeChild = (ViewGroup) contentView.findViewById(R.id.linear_maitype_child);
        gridMai = (GridView) contentView.findViewById(R.id.grid_lidu);
        yixuan = (TextView) contentView.findViewById(R.id.txt_selmai);

        // One marker per Mai is added to maiLayout here; its position is only set later by
        // initMwz.
        for (Mai m : Mai.values()) {
            ViewGroup vg = (ViewGroup) View.inflate(mContext, R.layout.item_mai, null);
            TextView tv = (TextView) vg.findViewById(R.id.tv);
            String text = getMaiText(m, false);
            tv.setText(text);
            vg.setOnClickListener(handMaiClickListener);
            maiLayout.addView(vg);
            maiMap.put(m, vg);
            maiBgMap.put(m, (ImageView) vg.findViewById(R.id.bg));
        }


        linearMaiMain = (LinearLayout) contentView.findViewById(R.id.linear_mai_main);
        int count = linearMaiMain.getChildCount();
        // Buttons and categories are paired by index, so surplus buttons or surplus categories are
        // left unused.
        for (int i = 0; i < count && i < maiMains.size(); i++) {
            TextView tv = (TextView) linearMaiMain.getChildAt(i);
            MaiMain mm = maiMains.get(i);
            tv.setText(mm.name);
            tv.setTag(mm);
            tv.setOnClickListener(maiTypeClickListener);
        }

        for (Lidu ld : Lidu.values()) {
            View v = contentView.findViewById(ld.btnResId);
            v.setOnClickListener(liduClickListener);
        }

        listMaiChild = (HorizontalListView) contentView.findViewById(R.id.list_mai_child);
        listMaiChild.setAdapter(maiChildAdapter);
        listMaiChild.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Selecting or toggling a child changes which row is current, so the list is
                // redrawn to move the highlight.
                MaiChild mc = (MaiChild) maiChildAdapter.getItem(position);
                selMaiTypeChild(mc);
                maiChildAdapter.notifyDataSetChanged();
                MobclickAgent.onEvent(MyApplication.getInstance(), "event206");
                refreshYixuan();
            }
        });

        gridMai.setAdapter(maiStateAdapter);
        gridMai.setSelector(new ColorDrawable(android.R.color.transparent));
        gridMai.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Toggles the tapped state in the current child's set; because the set is a
                // HashSet, the states appear in the generated text in the set's iteration order,
                // not grid order.
                String selMaiState = (String) maiStateAdapter.getItem(position);
                if (currentMaiChild.selMaiStateSet.contains(selMaiState)) {
                    currentMaiChild.selMaiStateSet.remove(selMaiState);
                } else {
                    currentMaiChild.selMaiStateSet.add(selMaiState);
                }
                MobclickAgent.onEvent(MyApplication.getInstance(), "event207");
                maiStateAdapter.notifyDataSetChanged();
                refreshYixuan();
            }
        });

        contentView.findViewById(R.id.btn_enter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm needs both a position and at least one picked child; a strength on its
                // own is not enough.
                if (currentSelMai == null || currentSelectedMaiChild.size() == 0) {
                    return;
                }
                selectedController.addMaiXiang(generateMaixiang());
                // Reset sequence: clear the markers, return strength to Normal, unhighlight every
                // category (no view has id -1), then hide and empty the child list.
                selMai(null);
                refreshLiduBtn(Lidu.Normal.btnResId);
                refreshMaiTypeView(-1);
                selMaiType(null);
                currentSelectedMaiChild.clear();
                // the current child may already have been deselected
                if (currentMaiChild != null) {
                    currentMaiChild.clear();
                }
                maiChildAdapter.notifyDataSetChanged();
                MobclickAgent.onEvent(MyApplication.getInstance(), "event208");
                refreshYixuan();
            }
        });
    }

    /**
     * Joins the parts with no separators: position text, then strength text unless Normal, then
     * for each picked child its name followed by its chosen states. Example: RightCun, Heavy, and
     * a child A with state s give right-text + cun-text + heavy-text + "A" + "s".
     */
    private String generateMaixiang() {
        StringBuilder sb = new StringBuilder();
        if (currentSelMai != null) {
            sb.append(getMaiText(currentSelMai, true));
        }
        if (currentSelLidu != null && currentSelLidu != Lidu.Normal) {
            sb.append(getResources().getString(currentSelLidu.strResId));
        }
        for (SelMaiChild smc : currentSelectedMaiChild) {
            sb.append(smc.maiChild.name);
            for (String ld : smc.selMaiStateSet) {
                sb.append(ld);
            }
        }
        return sb.toString();
    }

    private void refreshYixuan() {
        yixuan.setText(generateMaixiang());
    }

    /**
     * Passing null clears every marker; otherwise only the marker whose view is v turns brown and
     * becomes current.
     */
    private void selMai(View v) {
        for (Mai m : Mai.values()) {
            ViewGroup tv = maiMap.get(m);
            ImageView bg = maiBgMap.get(m);
            if (tv == v) {
                currentSelMai = m;
                bg.setImageResource(R.drawable.raw_brown);
            } else {
                bg.setImageResource(R.drawable.raw_white);
            }
        }
        // The loop only assigns currentSelMai on a match, so a null view needs this to clear the
        // previous choice.
        if (v == null) {
            currentSelMai = null;
        }
    }

    /**
     * Highlights the button whose id matches; -1 matches none, which unhighlights all.
     */
    private void refreshMaiTypeView(int selMaiTypeViewId) {
        int count = linearMaiMain.getChildCount();
        for (int i = 0; i < count && i < maiMains.size(); i++) {
            TextView tv = (TextView) linearMaiMain.getChildAt(i);
            if (selMaiTypeViewId == tv.getId()) {
                tv.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_blue_stroke_mai_type_sel));
            } else {
                tv.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_blue_stroke_mai_type));
            }
        }
    }

    /**
     * Any category change hides the state grid, since it lists states of a child from the old
     * category; children already picked in other categories stay in currentSelectedMaiChild.
     */
    private void selMaiType(MaiMain mm) {
        if (currentSelMaiMain != mm) {
            currentSelMaiMain = mm;
            gridMai.setVisibility(View.INVISIBLE);
            if (mm != null) {
                linearMaiTypeChild.setVisibility(View.VISIBLE);
                maiChildAdapter.initDatas(mm.zmai);
            } else {
                linearMaiTypeChild.setVisibility(View.INVISIBLE);
                maiChildAdapter.initDatas(null);
            }
        }
    }

    /**
     * Tapping a different child makes it current, reusing its existing SelMaiChild (and its chosen
     * states) if it was picked before, else appending a new one. Tapping the current child again
     * removes it and its states from the picks and hides the grid. Picking another child does not
     * drop the previous one.
     */
    private void selMaiTypeChild(MaiChild mc) {
        if (currentMaiChild == null || currentMaiChild.maiChild != mc) {
            currentMaiChild = null;
            for (SelMaiChild smc : currentSelectedMaiChild) {
                if (smc.maiChild == mc) {
                    currentMaiChild = smc;
                    break;
                }
            }
            if (currentMaiChild == null) {
                currentMaiChild = new SelMaiChild();
                currentMaiChild.maiChild = mc;
                currentSelectedMaiChild.add(currentMaiChild);
            }
            gridMai.setVisibility(View.VISIBLE);
            maiStateAdapter.setDatas(mc.cds);
        } else {
            currentSelectedMaiChild.remove(currentMaiChild);
            currentMaiChild = null;
            gridMai.setVisibility(View.INVISIBLE);
        }
    }

    private class MaiMain {
        String name;
        List<MaiChild> zmai;
    }

    private class MaiChild {
        String name;
        List<String> cds;
    }

    private class MaiChildAdapter extends BaseAdapter {

        private final List<MaiChild> datas = new ArrayList<>();

        /**
         * Copies the elements into the adapter's own list; null leaves the list empty.
         */
        void initDatas(List<MaiChild> mt) {
            datas.clear();
            if (mt != null) {
                datas.addAll(mt);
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
            if (convertView == null) {
                convertView = View.inflate(mContext, R.layout.item_mai_child, null);
            }
            TextView tv = (TextView) convertView.findViewById(R.id.txt_name);
            MaiChild mc = datas.get(position);
            // The row whose MaiChild is the current one gets the stroke background.
            if (currentMaiChild != null && currentMaiChild.maiChild == mc) {
                tv.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_blue_stroke));
            } else {
                tv.setBackgroundDrawable(new ColorDrawable(android.R.color.transparent));
            }
            tv.setText(mc.name);
            return convertView;
        }
    }

    private class MaiStateAdapter extends BaseAdapter {

        final List<String> datas = new ArrayList<>();

        void setDatas(List<String> ds){
            datas.clear();
            if(ds != null){
                datas.addAll(ds);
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
            // Cells are built in code rather than inflated, and recycled views are reused as they
            // are.
            TextView tv = (TextView) convertView;
            if(tv == null){
                tv = new TextView(mContext);
                tv.setGravity(Gravity.CENTER);
                tv.setTextSize(16f);
                AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                tv.setLayoutParams(params);
            }
            tv.setText(datas.get(position));

            // A cell is drawn selected when its text is in the current child's state set.
            if(currentMaiChild != null && currentMaiChild.selMaiStateSet.contains(getItem(position))){
                tv.setBackgroundDrawable(getResources().getDrawable(R.drawable.pulse_bg_icon_sel));
            }else{
                tv.setBackgroundDrawable(getResources().getDrawable(R.drawable.pulse_bg_icon_mid));
            }

            return tv;
        }
    }

    /**
     * Pairs a picked child with its chosen states; entries are matched by reference on maiChild.
     */
    private class SelMaiChild {
        MaiChild maiChild;
        final Set<String> selMaiStateSet = new HashSet<>();

        public void clear(){
            maiChild = null;
            selMaiStateSet.clear();

        }

    }
}
