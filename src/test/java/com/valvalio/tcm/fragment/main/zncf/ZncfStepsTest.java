/*
 * Drives the prescription activity through its five steps under Robolectric against a stub
 * backend, checking both what the screens show and the parameters each request carries. Sessions
 * start from Zncf.open or Zncf.booking, and recommended() chooses 头痛 and moves to step 2 so that
 * the recommended syndrome, method and herbs are in place for the later steps. A reply has to be
 * queued with Backend.reply before the click that sends its request. Backend.awaitRequest then
 * reads what was sent, and Backend.idleUntil waits for work that finishes after a reply arrives.
 * The params helper joins several request parameters so that one assertEquals checks them all.
 */
package com.valvalio.tcm.fragment.main.zncf;

import static com.valvalio.tcm.fragment.main.zncf.Zncf.click;
import static com.valvalio.tcm.fragment.main.zncf.Zncf.group;
import static com.valvalio.tcm.fragment.main.zncf.Zncf.item;
import static com.valvalio.tcm.fragment.main.zncf.Zncf.ok;
import static com.valvalio.tcm.fragment.main.zncf.Zncf.row;
import static com.valvalio.tcm.fragment.main.zncf.Zncf.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;

import com.activeandroid.query.Select;
import com.valvalio.tcm.R;
import com.valvalio.tcm.activity.SmartPrescriptionActivity;
import com.valvalio.tcm.cache.MySymptom;
import com.valvalio.tcm.entity.util.Encryption;
import com.valvalio.tcm.stub.server.StubServer;
import com.valvalio.tcm.testsupport.Backend;
import com.valvalio.tcm.testsupport.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

/** The five steps of a prescription session. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class ZncfStepsTest {

    /**
     * Endpoints that are both answered and asserted in more than one test.
     */
    private static final String LIST = "/doctor/treatment/getPrescriptionList.md";
    private static final String SAVE = "/doctor/treatment/saveTreatmentInfo.md";

    /** A session with 头痛 chosen and the recommendation taken on the way to step 2. */
    private static SmartPrescriptionActivity recommended() {
        SmartPrescriptionActivity a = Zncf.open();
        Zncf.headache(a);
        // Queued before the step because moving to step 2 sends the Zncf.TJ request, and that
        // request needs a prepared answer.
        Backend.reply(Zncf.TJ, Zncf.RECOMMENDED);
        Zncf.step(a, 2, FragmentZhqr.class);
        return a;
    }

    /** Opens the pulse builder of the first step and picks the left cun position. */
    private static View leftCunPulse(SmartPrescriptionActivity a) {
        View qie = Zncf.tab(Zncf.shown(a), R.id.txt_qie);
        ViewGroup hand = (ViewGroup) qie.findViewById(R.id.rela_mai);
        // Scans every child of the hand layout and clicks each one whose text is 左寸. The method
        // returns the tab itself so that callers can keep working in the pulse builder.
        for (int i = 0; i < hand.getChildCount(); i++) {
            if ("左寸".equals(Zncf.texts(hand.getChildAt(i)))) {
                hand.getChildAt(i).performClick();
            }
        }
        return qie;
    }

    /**
     * Moves on to step 2 and returns the symIds the activity sent, taken as the whole list, so the
     * result keeps its brackets: "[102, 0]" for two symptoms, or "[x]" for one.
     */
    private static String symIdsSentOnward(SmartPrescriptionActivity a) {
        Backend.reply(Zncf.TJ, Zncf.RECOMMENDED);
        Zncf.step(a, 2, FragmentZhqr.class);
        return Backend.awaitRequest(Zncf.TJ).getParams("symIds").toString();
    }

    /**
     * Joins the named parameters with "|". A parameter sent once contributes its bare value, and
     * one sent several times contributes its list, so symIds 102, rootSymptomIds Z11 and methodIds
     * 11 and 12 give "102|Z11|[11, 12]".
     */
    private static String params(StubServer.Request r, String... names) {
        StringBuilder sb = new StringBuilder();
        for (String n : names) {
            sb.append(sb.length() > 0 ? "|" : "").append(r.getParams(n).size() == 1 ? r.getParam(n) : r.getParams(n));
        }
        return sb.toString();
    }

    @Test
    public void lookAndAskPickSymptomsByBodyRegionAndByQuestion() {
        SmartPrescriptionActivity a = Zncf.open();
        View ww = Zncf.tab(Zncf.shown(a), R.id.txt_ww);
        // The first toggle shows the back of the body, and the second brings the front back so
        // that the head can be tapped.
        ww.findViewById(R.id.btn_toggle_body).performClick();
        assertEquals(View.VISIBLE, ww.findViewById(R.id.body_man_back).getVisibility());
        ww.findViewById(R.id.btn_toggle_body).performClick();
        ww.findViewById(R.id.body_man).findViewById(R.id.img_head).performClick();
        assertEquals("头", row(ww.findViewById(R.id.list_part_child), 0));
        click(ww.findViewById(R.id.list_part_child), 0);
        View grid = ww.findViewById(R.id.grid_symptom);
        assertEquals("头痛/头晕", row(grid, 0) + "/" + row(grid, 1));
        // Tapping the same symptom cell twice selects it and then deselects it, so the count in
        // the first group goes from 1 back to 0.
        click(grid, 0);
        assertEquals("已选症状(1)", group(a, 0));
        click(grid, 0);
        assertEquals("已选症状(0)", group(a, 0));

        // The ask tab picks symptoms by question category instead of body region, and its picks go
        // into the same first group.
        View wen = Zncf.tab(Zncf.shown(a), R.id.txt_wen);
        assertEquals("寒热", row(wen.findViewById(R.id.list_part_main), 0));
        click(wen.findViewById(R.id.list_part_main), 0);
        assertEquals("恶寒", row(wen.findViewById(R.id.grid_symptom), 0));
        click(wen.findViewById(R.id.grid_symptom), 0);
        assertEquals("已选症状(1)", group(a, 0));
    }

    @Test
    public void pulseBuilderAddsAPulseThatIsSentEncoded() {
        SmartPrescriptionActivity a = Zncf.open();
        View qie = leftCunPulse(a);
        assertEquals("浮脉类", text(qie, R.id.txt_mai_type_1));
        qie.findViewById(R.id.txt_mai_type_1).performClick();
        click(qie.findViewById(R.id.list_mai_child), 0);
        click(qie.findViewById(R.id.grid_lidu), 0);
        // The builder writes position, type and degree together as one pulse text before anything
        // is added.
        assertEquals("左寸浮有力", text(qie, R.id.txt_selmai));
        qie.findViewById(R.id.btn_enter).performClick();
        // Entering adds the pulse as one symptom and empties the composed text, which is why
        // nothing follows the "|".
        assertEquals("已选症状(1)|", group(a, 0) + "|" + text(qie, R.id.txt_selmai));

        // A built pulse has no symptom id, so the pulse is sent onward as its composed text passed
        // through Encryption.enCode.
        assertEquals("[" + Encryption.enCode("左寸浮有力") + "]", symIdsSentOnward(a));
    }

    @Test
    public void aLightPulseWithTwoDegreeTermsIsSentEncoded() {
        SmartPrescriptionActivity a = Zncf.open();
        View qie = leftCunPulse(a);
        // The light toggle puts 轻 before the pulse type, and both degree cells picked below end up
        // in the composed text.
        qie.findViewById(R.id.txt_light).performClick();
        qie.findViewById(R.id.txt_mai_type_1).performClick();
        click(qie.findViewById(R.id.list_mai_child), 0);
        click(qie.findViewById(R.id.grid_lidu), 0);
        click(qie.findViewById(R.id.grid_lidu), 1);
        assertEquals("左寸轻浮无力有力", text(qie, R.id.txt_selmai));
        qie.findViewById(R.id.btn_enter).performClick();
        assertEquals("已选症状(1)", group(a, 0));
        String sent = symIdsSentOnward(a);
        assertEquals("[" + Encryption.enCode("左寸轻浮无力有力") + "]", sent);
    }

    @Test
    public void searchFindsSymptomsAndOwnSymptomsAreSavedAndSentAsZero() {
        SmartPrescriptionActivity a = Zncf.open();
        View step = Zncf.shown(a);
        ((EditText) step.findViewById(R.id.edit_search)).setText("TT");
        // Zncf.pick(0) takes the first entry that the search offers.
        Zncf.pick(0);
        assertEquals("已选症状(1)", group(a, 0));

        ((EditText) step.findViewById(R.id.edit_search)).setText("口渴");
        // The add dialog opens with the search text already filled in as the name of the doctor's
        // own symptom.
        step.findViewById(R.id.btn_add_zhengzhuang).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("口渴", text(d.getWindow().getDecorView(), R.id.zhengzhuang_name));
        d.findViewById(R.id.btn_ok).performClick();
        assertEquals("已选症状(2)", group(a, 0));
        // Confirming stores the own symptom as a MySymptom row, and this reads the index key kept
        // with it.
        assertEquals("KK", new Select().from(MySymptom.class).<MySymptom>executeSingle().getIndex_key1());

        // Symptoms are sent in the order they were chosen: the searched symptom by its id 102,
        // then the own symptom as 0.
        assertEquals("[102, 0]", symIdsSentOnward(a));
    }

    @Test
    public void syndromesShowTheRecommendationTheTreeSearchAndTheDistributionChart() {
        SmartPrescriptionActivity a = recommended();
        View v = Zncf.shown(a);
        View ck = v.findViewById(R.id.list_cankao_zh);
        assertEquals("风寒表证|(80%)", row(ck, 0));
        // Tapping a recommended syndrome's name shows a toast naming the symptoms that voted for
        // it.
        item(ck, 0).findViewById(R.id.txt_name).performClick();
        assertEquals("投票选中的症状:头痛", ShadowToast.getTextOfLatestToast());

        assertEquals("表证", row(v.findViewById(R.id.parentSymptoms), 0));
        View children = v.findViewById(R.id.childSymptoms);
        assertEquals("风寒表证/风热表证", row(children, 0) + "/" + row(children, 1));
        // Clicking a child only marks it. The count rises only when 选用 is tapped, while a search
        // pick adds its syndrome at once.
        click(children, 0);
        assertEquals("已选证候(0)", group(a, 1));
        v.findViewById(R.id.txt_xuanyong).performClick();
        assertEquals("已选证候(1)", group(a, 1));
        ((EditText) v.findViewById(R.id.searchText)).setText("FR");
        Zncf.pick(0);
        assertEquals("已选证候(2)", group(a, 1));

        // Queued before the long click, because the long click sends the distribution request.
        Backend.reply("/doctor/treatment/getSymptomDistributionInfo.md",
                ok("[{'sid':'102','name':'头痛','probability':60.5}]"));
        AdapterView<?> grid = (AdapterView<?>) children;
        // The long-click listener is called directly for position 0 (风寒表证) with a null view. The
        // request must then carry that syndrome's root id, Z11.
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
        assertEquals("Z11", Backend.awaitRequest("/doctor/treatment/getSymptomDistributionInfo.md")
                .getParam("rootSymptomId"));
        // The chart dialog is only filled in after the reply arrives. Its probability of 60.5 is
        // shown as 60%, dropping the fraction.
        Backend.idleUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.txt_1st) != null);
        View chart = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("60%|头痛", text(chart, R.id.txt_1st) + "|" + text(chart, R.id.txt_zzname1));
    }

    @Test
    public void treatmentMethodsShowTheRecommendationTheTreeAndSearchAndAreSentOnward() {
        SmartPrescriptionActivity a = recommended();
        View v = Zncf.step(a, 3, FragmentZfzz.class);
        assertEquals("辛温解表", row(v.findViewById(R.id.list_cankao), 0));
        assertEquals("解表法", row(v.findViewById(R.id.parentTreatMethods), 0));
        View children = v.findViewById(R.id.childTreatMethods);
        assertEquals("辛温解表/辛凉解表", row(children, 0) + "/" + row(children, 1));
        click(children, 0);
        assertEquals("已选治法(0)", group(a, 2));
        // 选用 adds the marked child. The search pick then adds a second method, so the count
        // reaches 2.
        v.findViewById(R.id.txt_xuanyong).performClick();
        ((EditText) v.findViewById(R.id.searchText)).setText("XL");
        Zncf.pick(0);
        assertEquals("已选治法(2)", group(a, 2));

        // Changed methods ask for a new recommendation on the way on.
        Backend.server().clearRequests();
        Zncf.step(a, 4, FragmentFjyy.class);
        assertEquals("102|Z11|[11, 12]", params(Backend.awaitRequest(Zncf.TJ), "symIds", "rootSymptomIds",
                "methodIds"));
    }

    @Test
    public void recommendedClassicAndChosenHerbsComeWithTheirDoses() {
        SmartPrescriptionActivity a = recommended();
        View v = Zncf.step(a, 4, FragmentFjyy.class);
        View sel = v.findViewById(R.id.list_sel_yaowei);
        // The two recommended herbs are already chosen on arrival, each row showing its name, dose
        // and unit.
        assertEquals("已选药味(2)|麻黄 :|9.0|克", text(v, R.id.txt_yxyw_num) + "|" + row(sel, 0));
        assertEquals("麻黄汤", row(v.findViewById(R.id.list_cankao_fangji), 0));
        assertTrue(row(Zncf.source(v, 0), 0).startsWith("方剂1 :|麻黄汤"));

        // Free choice by herb type: tapping the two chosen herbs drops them.
        View zx = Zncf.source(v, 3);
        // The third herb type lists 麻黄 with its dose range. Tapping the two chosen herbs in that
        // grid unselects them, leaving no herbs chosen.
        click(zx.findViewById(R.id.list_zxyw_type), 2);
        View grid = zx.findViewById(R.id.grid_yw);
        assertEquals("麻黄|2-10g", row(grid, 0));
        click(grid, 0);
        click(grid, 1);
        assertEquals("已选药味(0)", text(v, R.id.txt_yxyw_num));

        // "选用" takes the recommended prescription's herbs with their doses, and so does a
        // classic prescription found by search.
        v.findViewById(R.id.txt_xuanyong).performClick();
        // The recommended herbs come back only after an asynchronous load, so the test waits for
        // the count before reading the rows.
        Backend.idleUntil(() -> text(v, R.id.txt_yxyw_num).equals("已选药味(2)"));
        assertEquals("麻黄 :|9.0|克", row(sel, 0));
        // The herbs are dropped again, so the classic prescription found by search is what brings
        // back two herbs, with 桂枝 at 6.0.
        click(grid, 0);
        click(grid, 1);
        ((EditText) v.findViewById(R.id.edit_search)).setText("MHT");
        Zncf.pick(0);
        Backend.idleUntil(() -> text(v, R.id.txt_yxyw_num).equals("已选药味(2)"));
        assertEquals("桂枝 :|6.0|克", row(sel, 1));

        // Tapping a chosen herb sets its dose.
        Zncf.touch(item(sel, 0).findViewById(R.id.linear_sel_yw), 5, 5);
        Zncf.dose("12");
        assertEquals("麻黄 :|12.0|克", row(sel, 0));
    }

    @Test
    public void ownAndOtherDoctorsPrescriptionsAreAskedOfTheServer() {
        // Every reply is queued before the session starts, because the own and other-doctor source
        // tabs load these lists when step 4 is shown.
        Backend.reply("/doctor/treatment/getHisRootSymptomList.md",
                ok("[{'rootSymptomNo':'Z11','rootSymptomName':'风寒表证'}]"));
        Backend.reply("/doctor/treatment/getHisTreatmentMethodList.md",
                ok("[{'treatmentMethodId':'11','treatmentMethodName':'辛温解表'}]"));
        Backend.reply("/doctor/treatment/getAuthorizationDoctors.md", ok("[{'doctorId':'20002','doctorName':'张医生'}]"));
        Backend.reply(LIST, ok("[{'prescriptionId':'P7','prescriptionName':'自拟方','createTime':'2015-03-01',"
                + "'herbInfos':[{'hid':3,'herbalName':'甘草','count':5,'unit':'g','prescriptionId':'P7'}]}]"));
        SmartPrescriptionActivity a = recommended();
        View v = Zncf.step(a, 4, FragmentFjyy.class);

        View own = Zncf.source(v, 2);
        // The spinners get their click listeners only once their lists have loaded.
        Backend.idleUntil(() -> own.findViewById(R.id.spin_zf).hasOnClickListeners()
                && own.findViewById(R.id.spin_zh).hasOnClickListeners());
        // Picks the first syndrome and the first method, then taps enter without a pick to send
        // the list request.
        for (int id : new int[] {R.id.spin_zh, R.id.spin_zf, R.id.btn_enter}) {
            own.findViewById(id).performClick();
            if (id != R.id.btn_enter) {
                Zncf.pick(0);
            }
        }
        assertEquals("self|Z11|11", params(Backend.awaitRequest(LIST), "type", "rootSymptomIds", "methodIds"));
        AdapterView<?> list = (AdapterView<?>) own.findViewById(R.id.list_fj);
        // The single returned prescription is listed with its creation date.
        Backend.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        View fj = item(list, 0);
        assertTrue(Zncf.texts(fj).startsWith("方剂1 :|自拟方|(成方日期2015-03-01)"));
        // Clicking the prescription adds its one herb to the two already chosen. Its count of 5 is
        // shown as 5.0 and its unit g as 克.
        fj.performClick();
        Backend.idleUntil(() -> text(v, R.id.txt_yxyw_num).equals("已选药味(3)"));
        assertEquals("甘草 :|5.0|克", row(v.findViewById(R.id.list_sel_yaowei), 2));

        View others = Zncf.source(v, 4);
        Backend.idleUntil(() -> others.findViewById(R.id.spin_ys).hasOnClickListeners());
        for (int id : new int[] {R.id.spin_zh, R.id.spin_zf, R.id.spin_ys}) {
            others.findViewById(id).performClick();
            Zncf.pick(0);
        }
        // Clearing the requests makes awaitRequest(LIST) return the other-doctor request, not the
        // earlier self request.
        Backend.server().clearRequests();
        others.findViewById(R.id.btn_enter).performClick();
        assertEquals("other|20002|Z11|11", params(Backend.awaitRequest(LIST), "type", "doctorId",
                "rootSymptomIds", "methodIds"));
    }

    @Test
    public void reportSavesTheTreatmentAndNamesTheNewPrescription() {
        SmartPrescriptionActivity a = recommended();
        View v = Zncf.step(a, 5, FragmentZlbg.class);
        // The report header combines the doctor, the hospital, today's date as yyyy-MM-dd, and the
        // chosen symptom, syndrome and method.
        assertEquals("李明|演示中医医院|" + new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + "|头痛|风寒表证|辛温解表",
                text(v, R.id.txt_doctor_name) + "|" + text(v, R.id.txt_hosptal_name) + "|"
                        + text(v, R.id.txt_paitient_zl_time) + "|" + text(v, R.id.txt_patient_info_zz_desc) + "|"
                        + text(v, R.id.txt_paitient_info_zh_desc) + "|" + text(v, R.id.txt_paitient_info_zfzz));

        // 麻黄's dose, 桂枝 swiped away, 甘草 added from the doctor's often used herbs with a dose.
        View herbs = v.findViewById(R.id.txt_patient_info_fy);
        assertEquals("麻黄|9.0|克", row(herbs, 0));
        // Tapping the count of row 0 opens the dose input, and 10 becomes 10.0.
        item(herbs, 0).findViewById(R.id.txt_sel_count).performClick();
        Zncf.dose("10");
        // This touch on row 1 removes 桂枝, so the add tile moves up into row 1.
        Zncf.touch(item(herbs, 1), 0, 30, 60, 60);
        assertEquals("麻黄|10.0|克/+ 添加药味", row(herbs, 0) + "/" + row(herbs, 1));
        // The add tile opens a dialog of the doctor's often used herbs, and its first cell adds
        // 甘草.
        item(herbs, 1).findViewById(R.id.frame_addYw).performClick();
        click(ShadowDialog.getLatestDialog().findViewById(R.id.grid_zxyw), 0);
        item(herbs, 1).findViewById(R.id.txt_sel_count).performClick();
        Zncf.dose("5");
        assertEquals("甘草|5.0|克", row(herbs, 1));

        ((EditText) v.findViewById(R.id.txt_paitient_info_jyff)).setText("先煎麻黄");
        // The two radio choices together make the takingMethod value 每日一剂饭后服.
        v.findViewById(R.id.radio_eat_count_1).performClick();
        v.findViewById(R.id.radio_eat_time_2).performClick();
        ((EditText) v.findViewById(R.id.txt_paitient_info_cfjs)).setText("3");
        ((EditText) v.findViewById(R.id.txt_paitient_info_fyjj)).setText("忌生冷");
        ((EditText) v.findViewById(R.id.txt_paitient_info_zd_result)).setText("风寒感冒");
        // The reply reports no existing prescription, so a naming dialog follows the save.
        Backend.reply(SAVE, ok("{'existPrescription':false,'treatmentId':'T9'}"));
        v.findViewById(R.id.btn_confirm).performClick();
        StubServer.Request r = Backend.awaitRequest(SAVE);
        // An ordinary session sends no bookId.
        assertNull(r.getParam("bookId"));
        // Herbs are sent as three parallel lists: ids [1, 3], doses [10.0, 5.0] and units [克, 克].
        assertEquals("先煎麻黄|每日一剂饭后服|3|忌生冷|风寒感冒|102|头痛|Z11|11|[1, 3]|[10.0, 5.0]|[克, 克]",
                params(r, "boilType", "takingMethod", "prescriptionCount", "foodAvoid", "diagnosis", "symptomIds",
                        "symptomNames", "rootSymptomIds", "methodIds", "herbIds", "herbCounts", "herbUnits"));

        // The naming dialog appears only after the save reply, so the test waits for its field.
        Backend.idleUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.txt_save_yf_name) != null);
        Dialog save = ShadowDialog.getLatestDialog();
        ((EditText) save.findViewById(R.id.txt_save_yf_name)).setText("风寒方");
        // Checking the box makes the named prescription's isOpen true.
        save.findViewById(R.id.check_is_open).performClick();
        save.findViewById(R.id.btn_save).performClick();
        assertEquals("T9|风寒方|true", params(Backend.awaitRequest("/doctor/treatment/savePrescriptionPatent.md"),
                "treatmentId", "name", "isOpen"));
        // The activity finishes once the prescription is saved.
        Backend.idleUntil(a::isFinishing);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aBookingsReportNeedsAHerbAndHandsTheBookingBack() {
        SmartPrescriptionActivity a = Zncf.booking();
        View v = Zncf.step(a, 5, FragmentZlbg.class);
        assertEquals("王芳|女|35", text(v, R.id.txt_paitient_name) + "|" + text(v, R.id.txt_paitient_sex)
                + "|" + text(v, R.id.txt_paitient_age));
        // Confirming with no herbs shows a toast, and no save request is sent.
        v.findViewById(R.id.btn_confirm).performClick();
        assertEquals("您还没有选择药味", ShadowToast.getTextOfLatestToast());

        item(v.findViewById(R.id.txt_patient_info_fy), 0).findViewById(R.id.frame_addYw).performClick();
        click(ShadowDialog.getLatestDialog().findViewById(R.id.grid_zxyw), 0);
        // Because a prescription already exists, there is no naming dialog and the activity
        // finishes straight away.
        Backend.reply(SAVE, ok("{'existPrescription':true,'treatmentId':'T9'}"));
        v.findViewById(R.id.btn_confirm).performClick();
        // The herb's unit was never picked: an empty unit keeps its place beside the herb.
        assertEquals("7|u7|3|头痛三天|3|", params(Backend.awaitRequest(SAVE), "bookId", "userId", "siteId",
                "diseaseDescription", "herbIds", "herbUnits"));
        Backend.idleUntil(a::isFinishing);
        assertEquals("修改处方成功！", ShadowToast.getTextOfLatestToast());
        // The booking id goes back to the caller as a long extra in the result intent.
        assertEquals(7L, shadowOf(a).getResultIntent().getLongExtra("bookId", -1));
    }

    @Test
    public void aHerbDoseOfOnlyAPointIsStoredAsNoDose() {
        SmartPrescriptionActivity a = recommended();
        View sel = Zncf.step(a, 4, FragmentFjyy.class).findViewById(R.id.list_sel_yaowei);
        Zncf.touch(item(sel, 0).findViewById(R.id.linear_sel_yw), 5, 5);
        // A dose of only "." is stored as no dose, so the row shows just the name and the unit.
        Zncf.dose(".");
        assertEquals("麻黄 :|克", row(sel, 0));
    }

    @Test
    public void aReportDoseOfOnlyAPointShowsNoDose() {
        SmartPrescriptionActivity a = recommended();
        View herbs = Zncf.step(a, 5, FragmentZlbg.class).findViewById(R.id.txt_patient_info_fy);
        item(herbs, 0).findViewById(R.id.txt_sel_count).performClick();
        Zncf.dose(".");
        // On the report a dose of only "." likewise leaves the row with just the name and the
        // unit.
        assertEquals("麻黄|克", row(herbs, 0));
    }

    @Test
    public void swipingTheReportsAddTileDeletesNoHerb() {
        SmartPrescriptionActivity a = recommended();
        View herbs = Zncf.step(a, 5, FragmentZlbg.class).findViewById(R.id.txt_patient_info_fy);
        // The add tile drawn into the row that showed 麻黄, as the grid reuses rows.
        View tile = ((AdapterView<?>) herbs).getAdapter().getView(2, item(herbs, 0), (ViewGroup) herbs);
        Zncf.touch(tile, 0, 30, 60, 60);
        // Swiping the tile removes nothing: both herbs and the tile stay where they were.
        assertEquals("麻黄|9.0|克/桂枝|6.0|克/+ 添加药味", row(herbs, 0) + "/" + row(herbs, 1) + "/" + row(herbs, 2));
    }
}
