/*
 * Robolectric tests drive the patient management tab of the main screen against a stub backend.
 * Each test registers canned JSON replies by request path, logs in, opens tab 0, taps views, then
 * checks the requests sent (path and parameters) and what the lists show. open(), openFamily() and
 * openClinic() build on one another. open() stores the fragment's view in root, which list() and
 * row() read, so one of them must run first. Popups and dialogs are reached through Robolectric's
 * record of the latest one shown, and each wait is a Backend.idleUntil condition.
 */
package com.valvalio.tcm.fragment.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valvalio.tcm.Constants;
import com.valvalio.tcm.R;
import com.valvalio.tcm.activity.MainActivity;
import com.valvalio.tcm.hffw.android.common.MyApplication;
import com.valvalio.tcm.stub.server.StubServer;
import com.valvalio.tcm.testsupport.Backend;
import com.valvalio.tcm.testsupport.Start;
import com.valvalio.tcm.testsupport.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Tab 0: patients by favourites group and by clinic, and the group and row actions. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class PatientManageFragmentTest {

    /**
     * Groups list in array order, so position 0 is the default group (id 0) and position 1 is
     * group id 5, whose patientCount of 1 is shown as "家人（1）".
     */
    public static final String GROUPS = "{\"success\":true,\"data\":[{\"id\":0,\"groupName\":\"默认分组\",\"consultPms\":1,"
            + "\"patientCount\":0},{\"id\":5,\"groupName\":\"家人\",\"consultPms\":0,\"patientCount\":1,\"hasUnreadMsg\":true}]}";
    /**
     * The row id 31 and interestId 41 differ on purpose, so tests can tell which one each request
     * sends. Gender "0" with birthday "40" is shown as "♀40".
     */
    public static final String PATIENT = "{\"id\":31,\"interestId\":41,\"groupId\":5,\"interest\":true,\"patientName\":\"王芳\","
            + "\"patientBirthday\":\"40\",\"patientGender\":\"0\",\"userId\":\"U1\",\"diseaseDescription\":\"头痛\","
            + "\"hospitalId\":\"7\",\"createTime\":\"2026-12-01 09:00:00\",\"consultPms\":1}";
    /**
     * Bare success reply for actions whose reply data the tests do not read.
     */
    static final String OK = "{\"success\":true}";

    /**
     * Null until open() finds the fragment, so list() and row() must not be called before it.
     */
    private View root;

    /** Logs in, opens tab 0 and waits for the favourites groups. */
    private void open() {
        Backend.reply("/doctor/patient/getPatientGroups.md", GROUPS);
        MainActivity main = Start.login();
        Start.tab(main, 0);
        // Any other fragment leaves root as it was, so root ends up holding the view of the last
        // PatientManageFragment listed.
        for (Fragment f : main.getFragmentManager().getFragments()) {
            root = f instanceof PatientManageFragment ? f.getView() : root;
        }
        // Both groups of GROUPS being listed shows the tab has loaded.
        Backend.idleUntil(() -> list(R.id.group_list).getCount() == 2);
    }

    /** open(), then taps the group "家人", whose one patient is PATIENT. */
    private void openFamily() {
        // Registered before open(), so the reply is ready when the group is tapped.
        Backend.reply("/doctor/patient/getInterestList.md", "{\"success\":true,\"data\":[" + PATIENT + "]}");
        open();
        clickGroup(1);
        Backend.idleUntil(() -> list(R.id.patient_list).getCount() == 1);
    }

    /** Switches to the clinic tab, taps its one group and waits for its one patient, not starred. */
    private void openClinic() {
        // The clinic patient is PATIENT renamed and unstarred, with the same ids 31 and 41.
        Backend.reply("/doctor/patient/getTreatmentGroups.md", "{\"success\":true,\"data\":[{\"id\":7,\"groupName\":\"一院\"}]}");
        Backend.reply("/doctor/patient/getTreatmentPatientList.md", "{\"success\":true,\"data\":["
                + PATIENT.replace("王芳", "张伟").replace("\"interest\":true", "\"interest\":false") + "]}");
        root.findViewById(R.id.treatment_patient).performClick();
        Backend.idleUntil(() -> list(R.id.group_list).getCount() == 1);
        clickGroup(0);
        // A count of 1 alone could still be the favourites row left from openFamily(), so the name
        // is checked too.
        Backend.idleUntil(() -> list(R.id.patient_list).getCount() == 1 && text(row(R.id.patient_list, 0), R.id.name).equals("张伟"));
    }

    private ListView list(int id) {
        return (ListView) root.findViewById(id);
    }

    private View row(int listId, int position) {
        ListView lv = list(listId);
        // A ListView only creates child views on layout, so it is measured and laid out at an
        // exact 480x800 first. getChildAt indexes visible children, so a position matches the
        // adapter position only while the list is unscrolled and the row fits on screen.
        lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        lv.layout(0, 0, 480, 800);
        return lv.getChildAt(position);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private void clickGroup(int position) {
        // The item id passed is the position itself.
        list(R.id.group_list).performItemClick(row(R.id.group_list, position), position, position);
    }

    /** Long-presses a group and taps an item (modify, delete) of its menu. */
    private void groupMenu(int position, int item) {
        ListView lv = list(R.id.group_list);
        // Calls the long-click listener directly instead of simulating a long press, so the list
        // must have one set.
        lv.getOnItemLongClickListener().onItemLongClick(lv, row(R.id.group_list, position), position, position);
        popup().findViewById(item).performClick();
    }

    private static View popup() {
        // The latest popup window the app showed, such as a group menu, a permission chooser or
        // the settings panel.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** Taps a group of the group picker dialog once its groups have loaded. */
    private static void pick(int position) {
        // The picker loads its groups after it opens, so the wait must come before the click,
        // which passes no view.
        ListView lv = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.group_list);
        Backend.idleUntil(() -> lv.getCount() > position);
        lv.performItemClick(null, position, position);
    }

    private static long count(String path) {
        // Counts every recorded request to one path, to tell whether a list was fetched again.
        return Backend.requests().stream().filter(r -> r.getPath().equals(path)).count();
    }

    @Test
    public void browsesFavouriteAndClinicGroups() {
        openFamily();
        assertEquals("5", Backend.lastRequest("/doctor/patient/getInterestList.md").getParam("groupId"));
        // The default group is at position 0; group id 5 is at position 1, with its count in
        // full-width brackets.
        assertEquals("家人（1）", text(row(R.id.group_list, 1), R.id.group_name));
        assertEquals(View.VISIBLE, row(R.id.group_list, 1).findViewById(R.id.has_unread_msg).getVisibility());
        View p = row(R.id.patient_list, 0);
        assertEquals("★王芳", text(p, R.id.name));
        assertEquals("主诉：头痛", text(p, R.id.text_title));
        assertEquals("♀40", text(p, R.id.age_and_gender));
        // A second tap on a favourites group is served from the cache.
        clickGroup(1);
        // A condition that is already true only runs pending work, so any refetch would be
        // recorded before counting.
        Backend.idleUntil(() -> true);
        assertEquals(1, count("/doctor/patient/getInterestList.md"));

        openClinic();
        assertEquals("7", Backend.lastRequest("/doctor/patient/getTreatmentPatientList.md").getParam("groupId"));
        // The clinic tab hides both the new-group button and each row's move button.
        assertEquals(View.GONE, root.findViewById(R.id.btn_new_group).getVisibility());
        assertEquals(View.GONE, row(R.id.patient_list, 0).findViewById(R.id.btn_move).getVisibility());
    }

    @Test
    public void createsAndRenamesGroupsButNotTheDefaultOne() {
        open();
        root.findViewById(R.id.btn_new_group).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.group_name)).setText("同事");
        // The second permission tap wins, which is why the request carries consultPms "0".
        d.findViewById(R.id.group_pms_1).performClick();
        d.findViewById(R.id.group_pms_2).performClick(); // allow -> refuse
        Backend.reply("/doctor/patient/createGroup.md", "{\"success\":true,\"data\":{\"id\":9,\"groupName\":\"同事\",\"consultPms\":0}}");
        d.findViewById(R.id.btn_save).performClick();
        StubServer.Request created = Backend.awaitRequest("/doctor/patient/createGroup.md");
        assertEquals("同事", created.getParam("groupName"));
        assertEquals("0", created.getParam("consultPms"));
        // The created group is appended as a third row; the reply has no patientCount, so it shows
        // "（0）".
        Backend.idleUntil(() -> list(R.id.group_list).getCount() == 3);
        assertEquals("同事（0）", text(row(R.id.group_list, 2), R.id.group_name));

        // Position 0 is the default group, whose rename is refused with a toast and no dialog.
        groupMenu(0, R.id.modify);
        assertEquals("不能修改默认分组", ShadowToast.getTextOfLatestToast());

        groupMenu(1, R.id.modify);
        EditText name = (EditText) ShadowDialog.getLatestDialog().findViewById(R.id.group_name);
        assertEquals("家人", name.getText().toString());
        name.setText("亲属");
        Backend.reply("/doctor/patient/editGroup.md", OK);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_save).performClick();
        StubServer.Request edited = Backend.awaitRequest("/doctor/patient/editGroup.md");
        assertEquals("5", edited.getParam("groupId"));
        assertEquals("亲属", edited.getParam("groupName"));
        // "0" is the group's existing consultPms from GROUPS; only the name was changed.
        assertEquals("0", edited.getParam("consultPms"));
        Backend.idleUntil(() -> text(row(R.id.group_list, 1), R.id.group_name).equals("亲属（1）"));
    }

    @Test
    public void deletesAGroupAfterConfirming() {
        open();
        groupMenu(1, R.id.delete);
        Backend.reply("/doctor/patient/deleteGroup.md", OK);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("5", Backend.awaitRequest("/doctor/patient/deleteGroup.md").getParam("groupId"));
        // After the delete the default group is the only one left.
        Backend.idleUntil(() -> list(R.id.group_list).getCount() == 1);
    }

    @Test
    public void setsConsultPermissionOfAGroupAndOfAPatient() {
        openFamily();
        Backend.reply("/doctor/patient/editGroup.md", OK);
        row(R.id.group_list, 1).findViewById(R.id.group_pms).performClick();
        popup().findViewById(R.id.pms_allow).performClick();
        StubServer.Request group = Backend.awaitRequest("/doctor/patient/editGroup.md");
        assertEquals("5", group.getParam("groupId"));
        assertEquals("1", group.getParam("consultPms"));
        // A permission change sends only the group id and consultPms, unlike a rename.
        assertNull(group.getParam("groupName"));

        Backend.reply("/doctor/patient/changePatientConsultPms.md", OK);
        row(R.id.patient_list, 0).findViewById(R.id.patient_pms).performClick();
        popup().findViewById(R.id.pms_refuse).performClick();
        StubServer.Request patient = Backend.awaitRequest("/doctor/patient/changePatientConsultPms.md");
        // The parameter named interestId carries the row id 31, not interestId 41.
        assertEquals("31", patient.getParam("interestId"));
        assertEquals("0", patient.getParam("consultPms"));
        // The refuse choice shows up as the row's icon_stop drawable once the reply is handled.
        Backend.idleUntil(() -> shadowOf(((ImageView) row(R.id.patient_list, 0).findViewById(R.id.patient_pms))
                .getDrawable()).getCreatedFromResId() == R.drawable.icon_stop);
    }

    @Test
    public void unstarsAndStarsAPatient() {
        openFamily();
        Backend.reply("/doctor/patient/cancelInterest.md", OK);
        row(R.id.patient_list, 0).findViewById(R.id.btn_del_fav).performClick();
        // Unstarring sends the interestId 41, not the row id.
        assertEquals("41", Backend.awaitRequest("/doctor/patient/cancelInterest.md").getParam("interestId"));
        Backend.idleUntil(() -> list(R.id.patient_list).getCount() == 0); // gone from the favourites group

        openClinic();
        // An unstarred clinic patient offers "☆收藏"; tapping it opens the group picker.
        assertEquals("☆收藏", text(row(R.id.patient_list, 0), R.id.btn_del_fav));
        Backend.reply("/doctor/patient/interestPatient.md", OK);
        row(R.id.patient_list, 0).findViewById(R.id.btn_del_fav).performClick();
        // Picker position 1 is group id 5, as in GROUPS.
        pick(1);
        StubServer.Request starred = Backend.awaitRequest("/doctor/patient/interestPatient.md");
        assertEquals("5", starred.getParam("groupId"));
        assertEquals("31", starred.getParam("treatmentId"));
        Backend.idleUntil(() -> text(row(R.id.patient_list, 0), R.id.btn_del_fav).equals("取消收藏"));
        // The favourites cache is dropped: groups are asked for at start, by the picker, and again now.
        Backend.idleUntil(() -> count("/doctor/patient/getPatientGroups.md") == 3);
    }

    @Test
    public void movesAPatientToAnotherGroup() {
        openFamily();
        Backend.reply("/doctor/patient/changePatientGroup.md", OK);
        row(R.id.patient_list, 0).findViewById(R.id.btn_move).performClick();
        // Picker position 0 is the default group, id 0.
        pick(0);
        StubServer.Request moved = Backend.awaitRequest("/doctor/patient/changePatientGroup.md");
        assertEquals("0", moved.getParam("groupId"));
        assertEquals("31", moved.getParam("interestId"));
        Backend.idleUntil(() -> list(R.id.patient_list).getCount() == 0);
        // The source group's count drops from 1 to 0 as the patient leaves it.
        assertEquals("家人（0）", text(row(R.id.group_list, 1), R.id.group_name));
    }

    @Test
    public void messageSettingsAreTwoSeparatePreferences() {
        open();
        root.findViewById(R.id.btn_setting).performClick();
        View settings = popup();
        // The exit-receive switch is tapped twice and the prompt-tone switch once. Two taps end on
        // "0" and one tap on "1", so each switch writes only its own preference.
        settings.findViewById(R.id.sc_set_exit_msg_receive).performClick();
        settings.findViewById(R.id.sc_set_msg_prompt_tone).performClick();
        settings.findViewById(R.id.sc_set_exit_msg_receive).performClick();
        assertEquals("0", MyApplication.getPreference(Constants.SET_EXIT_MSG_RECEIVE));
        assertEquals("1", MyApplication.getPreference(Constants.SET_MSG_PROMPT_TONE));
    }

    @Test
    public void firstSwitchToTheClinicTabKeepsTheListsInStepWithTheirAdapters() {
        openFamily();
        Backend.reply("/doctor/patient/getTreatmentGroups.md", "{\"success\":true,\"data\":[{\"id\":7,\"groupName\":\"一院\"}]}");
        root.findViewById(R.id.treatment_patient).performClick();
        // Checked before any measure, which would resync the counts; a layout would throw on a mismatch.
        assertEquals(list(R.id.group_list).getAdapter().getCount(), list(R.id.group_list).getCount());
        assertEquals(list(R.id.patient_list).getAdapter().getCount(), list(R.id.patient_list).getCount());
        Backend.idleUntil(() -> list(R.id.group_list).getCount() == 1);
        // The clinic group reply has no patientCount, so the header shows "（0）".
        assertEquals("一院（0）", text(row(R.id.group_list, 0), R.id.group_name));
    }
}
