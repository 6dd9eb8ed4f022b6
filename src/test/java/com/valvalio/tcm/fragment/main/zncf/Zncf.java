package com.valvalio.tcm.fragment.main.zncf;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.valvalio.tcm.R;
import com.valvalio.tcm.activity.MainActivity;
import com.valvalio.tcm.activity.SmartPrescriptionActivity;
import com.valvalio.tcm.cache.UserCache;
import com.valvalio.tcm.testsupport.Backend;
import com.valvalio.tcm.testsupport.Start;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The smart prescription screen for job tests: a little static data that the launcher's sync
 * fetches from the stand-in, and the screen opened from the clinic tab as the app does.
 */
public final class Zncf {

    /**
     * Path of the recommendation request, which moving on to step 2 or step 4 sends; a test sets
     * its reply before moving on.
     */
    public static final String TJ = "/doctor/treatment/intelligentPrescription.md";
    /** A recommendation for 头痛: one syndrome, one method, one prescription of two herbs. */
    public static final String RECOMMENDED = ok("{'type':2,'rootSymptoms':[{'rootSymptomNo':'Z11',"
            + "'rootSymptomName':'风寒表证','hitRate':'80%','hitItemName':'头痛'}],"
            + "'methods':[{'sid':11,'methodName':'辛温解表'}],'prescriptions':[{'prescriptionId':'P1',"
            + "'prescriptionName':'麻黄汤'}],'herbs':[{'hid':1,'herbalName':'麻黄','count':9,'unit':'g',"
            + "'prescriptionId':'P1'},{'hid':2,'herbalName':'桂枝','count':6,'unit':'g','prescriptionId':'P1'}]}");
    /**
     * Title views of steps 1 to 5, in order. step() reads index n - 1, so an n outside 1..5
     * throws.
     */
    private static final int[] TITLES = {R.id.linear_sm_title_1, R.id.linear_sm_title_2,
            R.id.linear_sm_title_3, R.id.linear_sm_title_4, R.id.linear_sm_title_5};

    private Zncf() {
    }

    /** A success reply carrying data, written with ' for ". */
    public static String ok(String data) {
        // Every ' in data becomes ", so the data cannot hold a literal apostrophe.
        return "{\"success\":true,\"msg\":\"\",\"data\":" + data.replace('\'', '"') + "}";
    }

    /**
     * Rows are wrapped in a JSON array and served under /system/static/.
     */
    private static void table(String path, String rows) {
        Backend.reply("/system/static/" + path, ok("[" + rows + "]"));
    }

    /** Logs in from the launcher, whose sync fills the static tables below; returns the main screen. */
    public static MainActivity login() {
        table("getStaticDataUpdateList.md", "'tcm_static_symptom','tcm_static_root_symptom','tcm_static_code',"
                + "'tcm_static_treatment_method','tcm_static_herbal_list','tcm_prescription_patent',"
                + "'tcm_prescription_detail'");
        // Only the top-level rows carry a part. The tests reach 头 through the head of the body
        // figure and 寒热 through the ask tab. 102 is the sid later sent for 头痛, and its index key
        // TT is what the search test types.
        table("getSymptomList.md", "{'sid':'100','pid':'0','name':'头部','part':'03','isSym':false},"
                + "{'sid':'101','pid':'100','name':'头','isSym':false},"
                + "{'sid':'102','pid':'101','name':'头痛','isSym':true,'index_key1':'TT'},"
                + "{'sid':'103','pid':'101','name':'头晕','isSym':true},"
                + "{'sid':'200','pid':'0','name':'问诊','part':'D2','isSym':false},"
                + "{'sid':'201','pid':'200','name':'寒热','isSym':false},"
                + "{'sid':'202','pid':'201','name':'恶寒','isSym':true}");
        // Z11 matches the recommendation's rootSymptomNo. Z12's key FRBZ is what the "FR" search
        // finds.
        table("getRootSymptomList.md", "{'sid':'Z1','pid':'0','name':'表证'},"
                + "{'sid':'Z11','pid':'Z1','name':'风寒表证'},{'sid':'Z12','pid':'Z1','name':'风热表证','index_key1':'FRBZ'}");
        // 11 matches the recommendation's method sid. 12's key XLJB is what the "XL" search finds,
        // which gives methodIds [11, 12].
        table("getTreatmentMethodList.md", "{'mid':'1','pid':'0','name':'解表法'},"
                + "{'mid':'11','pid':'1','name':'辛温解表'},{'mid':'12','pid':'1','name':'辛凉解表','index_key1':'XLJB'}");
        // Only 麻黄 has a dose range, which the free-choice grid shows as "麻黄|2-10g".
        table("getHerbList.md", "{'hid':1,'name':'麻黄','type':'jb','count':'2-10g'},"
                + "{'hid':2,'name':'桂枝','type':'jb'},{'hid':3,'name':'甘草','type':'bx'}");
        // The stand-in answers by path, so units and herb types (and departments) share one list.
        table("getStaticCodeList.md", "{'value':'g','text':'克'},{'value':'jb','text':'解表药'}");
        // Only 麻黄汤 (11) carries the index key MHT that step 4's search types. The detail rows
        // below are keyed by its id.
        table("getAllPrescription.md", "{'prescriptionId':10,'parentId':0,'prescriptionName':'解表剂'},"
                + "{'prescriptionId':11,'parentId':10,'prescriptionName':'麻黄汤','indexKey1':'MHT'}");
        // Counts 9 and 6 appear as 9.0 and 6.0 克 in the chosen-herb lists.
        table("getAllPrescriptionDetail.md", "{'prescriptionId':'11','herbalId':1,'count':9,'herbalName':'麻黄'},"
                + "{'prescriptionId':'11','herbalId':2,'count':6,'herbalName':'桂枝'}");
        // 甘草 (hid 3) is the one herb the report's add dialog offers, so a report that adds a herb
        // sends 3.
        Backend.reply("/doctor/treatment/getOftenUsingHerbList.md", ok("[{'hid':3,'herbalName':'甘草'}]"));
        // Each test is a new start of the app, but its singletons outlive a test under Robolectric.
        UserCache.getInstance().clearZxcf();
        UserCache.getInstance().setPatientInfo(null);
        // The recommendation cache is cleared too, so an earlier test's result cannot leak into
        // this one.
        ZncfController.getInstance(new SelectedController()).clearCache();
        // The launcher logs in once its sync has filled the tables.
        return Start.login();
    }

    /** The clinic tab of the main screen. */
    public static MainActivity clinic() {
        MainActivity main = login();
        // Tab 3 holds the clinic tab and its smart prescription button.
        Start.tab(main, 3);
        return main;
    }

    /** A blank session: the clinic tab's "smart prescription" button. */
    public static SmartPrescriptionActivity open() {
        return open(clinic());
    }

    public static SmartPrescriptionActivity open(MainActivity main) {
        main.findViewById(R.id.txt_zncf).performClick();
        return Start.started(main, SmartPrescriptionActivity.class);
    }

    /** A session for the booking of 王芳 (book 7, user u7), tapped in the clinic tab's list. */
    public static SmartPrescriptionActivity booking() {
        // One booking, id 7. Its id and user come back as bookId and userId when the report is
        // saved.
        Backend.reply("/doctor/book/getBookerList.md", ok("[{'id':7,'userId':'u7','userName':'王芳',"
                + "'dateSegment':1,'bookType':'1','status':'1'}]"));
        // sex '2' is shown as 女. bookSite 3 and the description are sent with the save as siteId
        // and diseaseDescription.
        Backend.reply("/doctor/treatment/getPatientInfo.md", ok("{'userInfo':{'userId':'u7','name':'王芳',"
                + "'sex':'2','age':35},'bookInfo':{'id':7,'userId':'u7','bookSite':3,'diseaseDescription':'头痛三天'}}"));
        Backend.reply("/doctor/treatment/getPatientTreatmentHisList.md", ok("[]"));
        MainActivity main = clinic();
        AdapterView<?> list = (AdapterView<?>) main.findViewById(R.id.list_reservation_info);
        // A count of 2, not 1, marks the booking as loaded. Item 0 is the one tapped.
        Backend.idleUntil(() -> list.getAdapter().getCount() == 2);
        click(list, 0);
        return Start.started(main, SmartPrescriptionActivity.class);
    }

    /** Taps step title n (1..5) and runs the main looper until the step is shown; returns its view. */
    public static View step(SmartPrescriptionActivity a, int n, Class<? extends Fragment> cls) {
        a.findViewById(TITLES[n - 1]).performClick();
        // Step 5 replaces the main container; steps 1 to 4 use the frame container.
        int container = n == 5 ? R.id.main_container : R.id.frame_container;
        // Waits for a fragment of class cls. Without the check, the previous step's fragment could
        // still be found and returned.
        Backend.idleUntil(() -> cls.isInstance(a.getFragmentManager().findFragmentById(container)));
        return a.getFragmentManager().findFragmentById(container).getView();
    }

    /** The view of the step shown in the frame container. */
    public static View shown(SmartPrescriptionActivity a) {
        return a.getFragmentManager().findFragmentById(R.id.frame_container).getView();
    }

    /** Taps tab tabId of step 1 (R.id.txt_ww, txt_wen, txt_qie) and returns its content. */
    public static View tab(View step, int tabId) {
        step.findViewById(tabId).performClick();
        Backend.idleUntil(() -> true);
        // The tab's content is the container's first child.
        return ((ViewGroup) step.findViewById(R.id.child_content_container)).getChildAt(0);
    }

    /** Taps source n of step 4 (0 recommended ... 4 other doctors') and returns its content. */
    public static View source(View step, int n) {
        // Sources are items of the list_fangji list, so n is an item position.
        click(step.findViewById(R.id.list_fangji), n);
        return ((ViewGroup) step.findViewById(R.id.frame_container_fj)).getChildAt(0);
    }

    /** Picks 头痛: the head of the body figure, its part "头", then the symptom. */
    public static void headache(SmartPrescriptionActivity a) {
        View ww = tab(shown(a), R.id.txt_ww);
        // The head of the front figure. After a toggle to the back figure, toggle again before
        // calling this.
        ww.findViewById(R.id.body_man).findViewById(R.id.img_head).performClick();
        click(ww.findViewById(R.id.list_part_child), 0);
        click(ww.findViewById(R.id.grid_symptom), 0);
    }

    /** The texts item pos of a list shows, joined by "|". */
    public static String row(View list, int pos) {
        return texts(item(list, pos));
    }

    /** Item pos of a list, as its adapter makes it. */
    public static View item(View list, int pos) {
        AdapterView<?> av = (AdapterView<?>) list;
        // No view is offered for reuse, so the adapter builds the row from its data as it is now,
        // whatever is on screen.
        return av.getAdapter().getView(pos, null, av);
    }

    /** Taps item pos of a list. */
    public static View click(View list, int pos) {
        View v = item(list, pos);
        ((AdapterView<?>) list).performItemClick(v, pos, pos);
        Backend.idleUntil(() -> true);
        return v;
    }

    /** The texts of the visible TextViews under v, joined by "|". */
    public static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        collect(v, sb);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        // Invisible and gone subtrees add nothing, so hidden texts never show up in an assertion.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are skipped, so an empty dose leaves no "||": a row reads "麻黄 :|克".
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append(sb.length() > 0 ? "|" : "").append(((TextView) v).getText());
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            collect(((ViewGroup) v).getChildAt(i), sb);
        }
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Group g's header of the selections list, e.g. "已选症状(1)". */
    public static String group(SmartPrescriptionActivity a, int g) {
        ExpandableListView ex = (ExpandableListView) a.findViewById(R.id.expand_selected);
        // Built with no view to reuse and drawn collapsed; only the header text matters.
        return texts(ex.getExpandableListAdapter().getGroupView(g, false, null, ex));
    }

    /** Taps option pos of the drop-down list shown last. */
    public static void pick(int pos) {
        // The content of the latest popup is cast to a ListView; any other popup content throws
        // here.
        ListView lv = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView();
        item(lv, pos).performClick();
        Backend.idleUntil(() -> true);
    }

    /** Types a dose into the dose dialog shown last, picks the first unit and confirms. */
    public static void dose(String yl) {
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.edit_yl)).setText(yl);
        // Unit item 0 is 克, the first row of the shared code list.
        click(d.findViewById(R.id.grid_dw), 0);
        d.findViewById(R.id.btn_confirm).performClick();
    }

    /** A touch on v that goes down at xs[0], moves through the middle values and lifts at the last. */
    public static void touch(View v, float... xs) {
        // One value gives only a DOWN. Two give DOWN then UP, which is a tap at one place. More
        // give MOVEs between. Event time is the index, and y is always 0.
        for (int i = 0; i < xs.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN
                    : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            v.dispatchTouchEvent(MotionEvent.obtain(0, i, action, xs[i], 0, 0));
        }
        // A swipe slides the row out with an animation whose end deletes it: run it to its end.
        Animation anim = v.getAnimation();
        if (anim != null) {
            // The first call starts the animation at time 1. The call at 10000 lies past its end,
            // so the end runs and the row is deleted, provided the animation lasts under about 10
            // s.
            anim.getTransformation(1, new Transformation());
            anim.getTransformation(10000, new Transformation());
        }
        Backend.idleUntil(() -> true);
    }
}
