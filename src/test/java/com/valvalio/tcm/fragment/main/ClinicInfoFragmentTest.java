/*
 * Drives the clinic tab of a logged-in main screen under Robolectric, with each endpoint the tab
 * calls answered by canned replies registered on Backend before the screen opens. Each test
 * registers its replies, logs in, and uses openClinicTab to wait for the first day's booking list.
 * It then reads and taps rows through rowName, tapRow and nextStarted. The JSON builders all share
 * the success envelope built by ok. Patient data that a tap loads lands in UserCache, and the
 * tests read it back to check what was fetched.
 */
package com.valvalio.tcm.fragment.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valvalio.tcm.R;
import com.valvalio.tcm.activity.MainActivity;
import com.valvalio.tcm.activity.SmartPrescriptionActivity;
import com.valvalio.tcm.cache.UserCache;
import com.valvalio.tcm.testsupport.Backend;
import com.valvalio.tcm.testsupport.Start;
import com.valvalio.tcm.testsupport.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

/** The clinic tab (tab 3): bookings calendar, the day's booking list, opening a booking. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class ClinicInfoFragmentTest {

    /**
     * Three bookings of one day with dateSegment 1, 3 and 2. The first test expects segments 1 and
     * 3 before the afternoon header and segment 2 after it, which gives four rows. Booking 12 has
     * status 3, and a later test expects that status to open the interaction screen instead of a
     * prescription.
     */
    public static final String BOOKS = "[{\"id\":11,\"userId\":\"u1\",\"userName\":\"张三\",\"dateSegment\":1,\"bookType\":\"1\",\"status\":\"1\",\"diseaseDescription\":\"头痛\"},"
            + "{\"id\":12,\"userId\":\"u2\",\"userName\":\"李四\",\"dateSegment\":3,\"bookType\":\"2\",\"status\":\"3\"},"
            + "{\"id\":13,\"userId\":\"u3\",\"userName\":\"王五\",\"dateSegment\":2,\"bookType\":\"3\",\"status\":\"1\"}]";

    /** getPatientInfo.md of a booking; HIS: three past visits (getPatientTreatmentHisList.md); DETAIL: one visit. */
    public static String patient(long bookId, String name) {
        // The reply always names userId u1 whatever the booking, so calls differ only in name and
        // bookId. The bookInfo id is what UserCache.getBookInfo reports afterwards.
        return ok("{\"userInfo\":{\"userId\":\"u1\",\"name\":\"" + name + "\",\"sex\":\"1\",\"age\":40,\"height\":170,"
                + "\"birthplace\":\"北京\",\"mobile\":\"13900000001\"},\"bookInfo\":{\"id\":" + bookId + ",\"userId\":\"u1\","
                + "\"doctorId\":\"10001\",\"dateSegment\":1,\"reservationNo\":5,\"bookSite\":1,\"diseaseDescription\":\"头痛\"}}");
    }

    /**
     * Visits 101 to 103 come in this order. The scan test relies on the second diagnosis showing
     * before the list is expanded, the third only after, and a click on the first visit asking for
     * treatment 101.
     */
    public static final String HIS = ok("[{\"treatmentNo\":101,\"doctorName\":\"李明\",\"diagnosis\":\"感冒\"},"
            + "{\"treatmentNo\":102,\"doctorName\":\"李明\",\"diagnosis\":\"头风\"},"
            + "{\"treatmentNo\":103,\"doctorName\":\"王医生\",\"diagnosis\":\"失眠\"}]");

    /**
     * The two symptom names are what the visit detail joins, each followed by a space, into its
     * symptom text.
     */
    public static final String DETAIL = ok("{\"doctorName\":\"李明\",\"hospitalName\":\"演示中医医院\",\"diagnosis\":\"感冒\","
            + "\"symptomInfos\":[{\"symptomName\":\"咳嗽\"},{\"symptomName\":\"发热\"}]}");

    public static String ok(String data) {
        // data is spliced in as raw JSON, so callers pass arrays, objects or quoted strings
        // already serialized.
        return "{\"success\":true,\"msg\":\"\",\"total\":0,\"data\":" + data + "}";
    }

    /** The day the calendar selects at first: today, or tomorrow from 19:00 (CalendarController). */
    static Calendar firstDay() {
        Calendar c = Calendar.getInstance();
        // HOUR_OF_DAY above 18 means 19:00 or later: at 18:59 the day stays today, and at 19:00 it
        // moves to tomorrow, which may fall in the next month or year.
        if (c.get(Calendar.HOUR_OF_DAY) > 18) {
            c.add(Calendar.DATE, 1);
        }
        return c;
    }

    /** Opens tab 3 and waits for the first day's bookings (a reply of BOOKS). */
    public static ClinicInfoFragment openClinicTab(MainActivity main) {
        Start.tab(main, 3);
        Backend.awaitRequest("/doctor/book/getBookerList.md");
        ClinicInfoFragment f = null;
        // The last ClinicInfoFragment found in the manager is the one kept.
        for (Fragment x : main.getFragmentManager().getFragments()) {
            if (x instanceof ClinicInfoFragment) {
                f = (ClinicInfoFragment) x;
            }
        }
        final ListView list = (ListView) f.getView().findViewById(R.id.list_reservation_info);
        // A count above 1 means the reply was applied. A failed load leaves one row, as the first
        // test waits for, while BOOKS gives four.
        Backend.idleUntil(() -> list.getAdapter().getCount() > 1);
        return f;
    }

    static String rowName(ListView list, int position) {
        // A null convertView builds a fresh row for the position, independent of what the ListView
        // has laid out.
        View row = list.getAdapter().getView(position, null, list);
        // A row whose afternoon title is visible is reported as PM, so the header row is told
        // apart from a booking row without reading its name.
        if (row.findViewById(R.id.linear_reservation_info_item_ampm_title).getVisibility() == View.VISIBLE) {
            return "PM";
        }
        return ((TextView) row.findViewById(R.id.txt_reservation_info_name)).getText().toString();
    }

    @Test
    public void calendarMarksBookedDayAndListsItsBookingsByHalfDay() {
        Calendar day = firstDay();
        // Marks the selected day as having 3 bookings. bookDate is that moment in milliseconds,
        // time of day included.
        Backend.reply("/doctor/book/getBookerCountList.md", ok("[{\"bookDate\":" + day.getTimeInMillis() + ",\"num\":3}]"));
        Backend.reply("/doctor/book/getBookerList.md", ok(BOOKS));
        ClinicInfoFragment f = openClinicTab(Start.login());

        // queryDate is sent as the yyyy-MM-dd of the first selected day, in the same form ymd
        // produces.
        assertEquals(ymd(day), Backend.lastRequest("/doctor/book/getBookerList.md").getParam("queryDate"));
        ListView list = (ListView) f.getView().findViewById(R.id.list_reservation_info);
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("张三", rowName(list, 0));
        assertEquals("李四", rowName(list, 1));
        assertEquals("PM", rowName(list, 2));
        assertEquals("王五", rowName(list, 3));

        // the selected day carries the booked mark
        ListView months = (ListView) f.getView().findViewById(R.id.calendar_list);
        Calendar now = Calendar.getInstance();
        // The month list holds the current month at index 24, and the index shifts by the month
        // and year difference. A day in January of next year while now is December gives 24 + 0 -
        // 11 + 12 = 25.
        int position = 24 + day.get(Calendar.MONTH) - now.get(Calendar.MONTH) + 12 * (day.get(Calendar.YEAR) - now.get(Calendar.YEAR));
        View month = months.getAdapter().getView(position, null, months);
        GridView grid = (GridView) month.findViewById(R.id.grid_calendar_month);
        Calendar first = (Calendar) day.clone();
        first.set(Calendar.DAY_OF_MONTH, 1);
        // Grid cells start on Sunday with blanks before the 1st. DAY_OF_WEEK of the 1st minus 1 is
        // the number of blanks, and the day minus 1 is added to it. A month starting on Wednesday
        // (4) puts day 10 in cell 3 + 9 = 12.
        int cell = first.get(Calendar.DAY_OF_WEEK) - 1 + day.get(Calendar.DAY_OF_MONTH) - 1;
        ListAdapter days = grid.getAdapter();
        ImageView mark = (ImageView) days.getView(cell, null, grid).findViewById(R.id.calendar_day_status);
        // getCreatedFromResId tells which drawable resource the mark was built from, so the check
        // proves the booked icon is set and not just some image.
        assertEquals(R.drawable.index_calendar_day, shadowOf(mark.getDrawable()).getCreatedFromResId());

        // search by the whole name: the afternoon header comes first
        ((EditText) f.getView().findViewById(R.id.et_search)).setText("王五");
        // The search runs on the search icon's click. A full-name match keeps that booking under
        // its afternoon header.
        f.getView().findViewById(R.id.img_search).performClick();
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("PM", rowName(list, 0));
        assertEquals("王五", rowName(list, 1));

        // another day of the month; its bookings fail to load: the list empties
        Backend.reply("/doctor/book/getBookerList.md", "{\"success\":false,\"msg\":\"服务器忙\"}");
        Calendar other = (Calendar) first.clone();
        // Picks day 1, or day 2 when the selected day is itself the 1st, so the other day is in
        // the same month and differs from the selected one.
        other.set(Calendar.DAY_OF_MONTH, day.get(Calendar.DAY_OF_MONTH) == 1 ? 2 : 1);
        // Days of one month sit in consecutive cells, so the other cell is the selected cell moved
        // by the day difference. For example, day 10 in cell 12 moves to day 1 in cell 3.
        int otherCell = cell + other.get(Calendar.DAY_OF_MONTH) - day.get(Calendar.DAY_OF_MONTH);
        grid.performItemClick(days.getView(otherCell, null, grid), otherCell, otherCell);
        // A single row is what the list keeps after a failed load, so this wait ends once the
        // failure has been handled.
        Backend.idleUntil(() -> list.getAdapter().getCount() == 1);
        assertEquals(ymd(other), Backend.lastRequest("/doctor/book/getBookerList.md").getParam("queryDate"));
        assertEquals("服务器忙", ShadowToast.getTextOfLatestToast());
    }

    static String ymd(Calendar c) {
        // Calendar months count from 0, hence the + 1. Month and day are zero-padded to two
        // digits.
        return String.format("%d-%02d-%02d", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
    }

    /** Taps row {@code position} of the booking list. */
    public static void tapRow(ListView list, int position) {
        // The row view passed is freshly built, and the position doubles as the item id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    static Intent nextStarted(MainActivity main) {
        // Waits until some activity start is recorded, then removes it from the queue so the next
        // call sees only later starts.
        Backend.idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void tappingBookingLoadsPatientAndHistoryThenOpensPrescription() {
        Backend.reply("/doctor/book/getBookerList.md", ok(BOOKS));
        Backend.reply("/doctor/treatment/getPatientInfo.md", patient(11, "张三"));
        Backend.reply("/doctor/treatment/getPatientTreatmentHisList.md", HIS);
        MainActivity main = Start.login();
        ListView list = (ListView) openClinicTab(main).getView().findViewById(R.id.list_reservation_info);

        // Drains every start-for-result recorded so far, so the next one read can only come from
        // the tap.
        while (shadowOf(main).getNextStartedActivityForResult() != null) {
            // the start of the main screen itself
        }
        tapRow(list, 0);
        Backend.idleUntil(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();

        assertEquals(SmartPrescriptionActivity.class.getName(), started.intent.getComponent().getClassName());
        // The prescription screen is started for a result under MainActivity's
        // REQUEST_CODE_JIUZHEN.
        assertEquals(MainActivity.REQUEST_CODE_JIUZHEN, started.requestCode);
        assertEquals("11", Backend.lastRequest("/doctor/treatment/getPatientInfo.md").getParam("bookId"));
        // The history request uses the userId from the patient reply, so it follows the patient
        // load.
        assertEquals("u1", Backend.lastRequest("/doctor/treatment/getPatientTreatmentHisList.md").getParam("userId"));
        assertEquals("张三", UserCache.getInstance().getPatientInfo().getUserInfo().getName());
        assertEquals(3, UserCache.getInstance().getPatientInfo().getHisInfo().size());
        assertEquals(Long.valueOf(11), UserCache.getInstance().getBookInfo().getId());
    }

    @Test
    public void draftIsKeptForTheSameBookingOnly_chatStatusOpensInteraction() {
        Backend.reply("/doctor/book/getBookerList.md", ok(BOOKS));
        Backend.reply("/doctor/treatment/getPatientInfo.md", patient(11, "张三"));
        MainActivity main = Start.login();
        View page = openClinicTab(main).getView();
        ListView list = (ListView) page.findViewById(R.id.list_reservation_info);
        tapRow(list, 0);
        // Consumes the first prescription start so each later nextStarted reads the start of the
        // following tap.
        nextStarted(main);

        // same booking again: the draft stays
        tapRow(list, 0);
        // Tapping the booking whose patient is already cached starts the prescription without any
        // isNew extra.
        assertFalse(nextStarted(main).hasExtra("isNew"));
        // another booking: a new prescription
        Backend.reply("/doctor/treatment/getPatientInfo.md", patient(13, "王五"));
        // Row 3 is booking 13, which sits after the afternoon header at row 2.
        tapRow(list, 3);
        assertTrue(nextStarted(main).getBooleanExtra("isNew", false));
        // the shortcut: no patient at all
        page.findViewById(R.id.txt_zncf).performClick();
        assertTrue(nextStarted(main).getBooleanExtra("isNew", false));
        // The shortcut clears the cached patient and starts a new prescription.
        assertNull(UserCache.getInstance().getPatientInfo());

        // status 3 (李四) opens the interaction screen with that booking, without loading the patient
        tapRow(list, 1);
        // The condition is always true, so the call is used only for the idling it does, which
        // lets the fragment change run.
        Backend.idleUntil(() -> true);
        InteractiveFragment chat = null;
        for (Fragment x : main.getFragmentManager().getFragments()) {
            // isVisible keeps out an interaction fragment that is added but not shown.
            if (x instanceof InteractiveFragment && x.isVisible()) {
                chat = (InteractiveFragment) x;
            }
        }
        assertEquals(12L, chat.getArguments().getLong("bookId"));
        assertEquals("u2", chat.getArguments().getString("patientId"));
        // The last patient request is still booking 13's, so the status 3 tap loaded no patient.
        assertEquals("13", Backend.lastRequest("/doctor/treatment/getPatientInfo.md").getParam("bookId"));
    }

    @Test
    public void scanResultShowsThePatientWithHistoryAndVisitDetailInTheTab() {
        Backend.reply("/doctor/book/getBookerList.md", ok(BOOKS));
        Backend.reply("/doctor/treatment/getPatientInfo.md", patient(11, "张三"));
        Backend.reply("/doctor/treatment/getPatientTreatmentHisList.md", HIS);
        Backend.reply("/doctor/treatment/getTreatmentHisDetail.md", DETAIL);
        MainActivity main = Start.login();
        View page = openClinicTab(main).getView();
        page.findViewById(R.id.btn_jiuzhen).performClick();
        // The scan screen is started for a result, and its intent is kept so the result can be
        // delivered to it later.
        Intent scan = shadowOf(main).getNextStartedActivityForResult().intent;
        // Leaving the clinic tab first lets the test check that a scan result brings tab 3 back,
        // as getSelectedMenu confirms.
        Start.tab(main, 0);

        // The scan result carries the bookId as a long extra.
        shadowOf(main).receiveResult(scan, MainActivity.RESULT_OK, new Intent().putExtra("bookId", 11L));
        ViewGroup container = (ViewGroup) page.findViewById(R.id.child_container);
        Backend.idleUntil(() -> container.findViewById(R.id.linear_patient_info_his) != null);

        assertEquals(3, main.getSelectedMenu());
        assertEquals("11", Backend.lastRequest("/doctor/treatment/getPatientInfo.md").getParam("bookId"));
        assertEquals("张三", text(container, R.id.txt_paitient_name));
        // sex 1 is shown as the male label.
        assertEquals("男", text(container, R.id.txt_paitient_sex));
        ViewGroup his = (ViewGroup) container.findViewById(R.id.linear_patient_info_his);
        // There are five children for three visits: the second visit is expected at index 3 and a
        // show-all row at index 4, so only two visits show at first.
        assertEquals(5, his.getChildCount());
        assertEquals("头风", text(his.getChildAt(3), R.id.txt_patient_info_his_result));
        View showAll = his.getChildAt(4);
        assertEquals(View.VISIBLE, showAll.getVisibility());
        showAll.performClick();
        // Expanding adds one child, and the third visit takes index 4.
        assertEquals(6, his.getChildCount());
        assertEquals("失眠", text(his.getChildAt(4), R.id.txt_patient_info_his_result));

        // a past visit: its detail replaces the patient, the calendar is hidden until going back
        his.getChildAt(2).performClick();
        Backend.idleUntil(() -> container.findViewById(R.id.txt_doctor_name) != null);
        assertEquals("101", Backend.lastRequest("/doctor/treatment/getTreatmentHisDetail.md").getParam("treatmentId"));
        // Each symptom name ends in a space, including the last.
        assertEquals("咳嗽 发热 ", text(container, R.id.txt_patient_info_zz_desc));
        View calendar = page.findViewById(R.id.calendar_panel);
        assertEquals(View.GONE, calendar.getVisibility());
        container.findViewById(R.id.txt_hide_detail).performClick();
        Backend.idleUntil(() -> calendar.getVisibility() == View.VISIBLE);
        // Going back from the detail restores the same history view instance instead of a rebuilt
        // one.
        assertEquals(his, container.findViewById(R.id.linear_patient_info_his));
        // and from the patient back to the day's bookings
        container.findViewById(R.id.txt_hide_detail).performClick();
        // A second back replaces the patient view with the day's booking list inside the same
        // container.
        assertTrue(container.findViewById(R.id.list_reservation_info) != null);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
