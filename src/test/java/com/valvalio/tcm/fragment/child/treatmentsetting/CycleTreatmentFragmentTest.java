/*
 * Tests the weekly visit schedule against the stub backend. openWeek queues replies for the week
 * calendar, the site list and saves, logs in, and opens visit settings from the more menu. It
 * returns once the seven day rows are shown. Tests tap a half-day cell, edit in the form that
 * opens, and check the parameters sent with the save or delete request and how the day is redrawn.
 * SITES and the static helpers are also used by SpecialTreatmentFragmentTest.
 */
package com.valvalio.tcm.fragment.child.treatmentsetting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valvalio.tcm.R;
import com.valvalio.tcm.activity.MainActivity;
import com.valvalio.tcm.stub.server.StubServer;
import com.valvalio.tcm.testsupport.Backend;
import com.valvalio.tcm.testsupport.Start;
import com.valvalio.tcm.testsupport.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Weekly visit schedule: "more" menu → visit settings → weekly tab. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class CycleTreatmentFragmentTest {

    /**
     * Two sites; only id 8 has defaultSite "1", which is why a new entry shows the 朝阳区 address and
     * sends addressId 8.
     */
    public static final String SITES = "{\"success\":true,\"msg\":\"\",\"total\":2,\"data\":["
            + "{\"id\":\"7\",\"defaultSite\":\"0\",\"provinceName\":\"北京市\",\"cityName\":\"北京市\",\"countyName\":\"海淀区\",\"detailAddress\":\"一号楼\"},"
            + "{\"id\":\"8\",\"defaultSite\":\"1\",\"provinceName\":\"北京市\",\"cityName\":\"北京市\",\"countyName\":\"朝阳区\",\"detailAddress\":\"二号楼\"}]}";

    /** Logs in, opens visit settings with Monday morning set, and returns the main screen once the week shows. */
    public static MainActivity openWeek() {
        // A single entry with dateSegment 1, the Monday morning, offering 10 places at site 7.
        Backend.reply("/doctor/setting/getWeekCalendar.md", "{\"success\":true,\"msg\":\"\",\"total\":1,\"data\":["
                + "{\"id\":5,\"dateSegment\":1,\"startTime\":\"08:30\",\"endTime\":\"11:45\",\"availCount\":10,"
                + "\"price\":50.0,\"siteId\":\"7\",\"detailAddress\":\"一号楼\"}]}");
        Backend.reply("/doctor/setting/getDealSiteList.md", SITES);
        // Any save succeeds.
        Backend.reply("/doctor/setting/saveWeekCalendar.md", "{\"success\":true,\"msg\":\"77\",\"total\":0,\"data\":null}");
        MainActivity main = Start.login();
        Start.more(main, R.id.vis_setting);
        final ListView week = (ListView) main.findViewById(R.id.week_list);
        // Seven children mean one row per weekday has been laid out.
        Backend.idleUntil(() -> week.getChildCount() == 7);
        return main;
    }

    /**
     * Child index equals the weekday, Monday 0, which holds because all seven rows were checked to
     * be on screen from the top.
     */
    public static View day(MainActivity main, int index) {
        return ((ListView) main.findViewById(R.id.week_list)).getChildAt(index);
    }

    public static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void addsAHalfDay() {
        MainActivity main = openWeek();
        // Monday's morning cell shows the entry's availCount.
        assertEquals("10", ((TextView) day(main, 0).findViewById(R.id.period_am)).getText().toString());

        // Index 2 is Wednesday; its empty afternoon cell opens the panel, and the edit text then
        // opens the form.
        day(main, 2).findViewById(R.id.period_pm_container).performClick();
        main.findViewById(R.id.tsc_edit_textview).performClick();
        // Waits until the site list has loaded and the default site's address is filled in.
        Backend.idleUntil(() -> text(main, R.id.view_address_textView).length() > 0);
        assertEquals("北京市 北京市 朝阳区 二号楼", text(main, R.id.view_address_textView));
        ((EditText) main.findViewById(R.id.ts_field_avail_count)).setText("12");
        ((EditText) main.findViewById(R.id.ts_field_price)).setText("30");
        main.findViewById(R.id.btn_save).performClick();

        StubServer.Request save = Backend.awaitRequest("/doctor/setting/saveWeekCalendar.md");
        // Each weekday takes two segments, so Wednesday afternoon is 2 * 2 + 2 = 6, with default
        // times of 14:00 to 18:00.
        assertEquals("6", save.getParam("dateSegment"));
        assertEquals("14:00", save.getParam("startTime"));
        assertEquals("18:00", save.getParam("endTime"));
        assertEquals("8", save.getParam("addressId"));
        assertEquals("12", save.getParam("availCount"));
        // The price goes out as a decimal, so the typed "30" becomes "30.0".
        assertEquals("30.0", save.getParam("price"));
        assertEquals("1", save.getParam("allocMethod"));
        // The price field disappears once the form has closed after the save.
        Backend.idleUntil(() -> main.findViewById(R.id.ts_field_price) == null);
        assertEquals("周期出诊--周三下午", text(main, R.id.tsc_title));
        assertEquals("14:00~18:00", text(main, R.id.field_time));
        assertEquals("12", ((TextView) day(main, 2).findViewById(R.id.period_pm)).getText().toString());
    }

    @Test
    public void editsAndDeletesAHalfDay() {
        MainActivity main = openWeek();
        // Opens Monday morning's panel, which shows the entry from the week reply.
        day(main, 0).findViewById(R.id.period_am_container).performClick();
        assertEquals("08:30~11:45", text(main, R.id.field_time));
        assertEquals("一号楼", text(main, R.id.field_address));

        // Tapping the panel opens the form prefilled from that entry.
        main.findViewById(R.id.tsc_panel).performClick();
        Backend.idleUntil(() -> main.findViewById(R.id.ts_field_avail_count) != null);
        assertEquals("10", text(main, R.id.ts_field_avail_count));
        assertEquals("一号楼", text(main, R.id.view_address_textView));
        ((EditText) main.findViewById(R.id.ts_field_avail_count)).setText("8");
        main.findViewById(R.id.btn_save).performClick();
        StubServer.Request save = Backend.awaitRequest("/doctor/setting/saveWeekCalendar.md");
        assertEquals("1", save.getParam("dateSegment"));
        assertEquals("08:30", save.getParam("startTime"));
        assertEquals("11:45", save.getParam("endTime"));
        // The address keeps the entry's own site 7 rather than the default site 8.
        assertEquals("7", save.getParam("addressId"));
        assertEquals("8", save.getParam("availCount"));
        Backend.idleUntil(() -> main.findViewById(R.id.ts_field_price) == null);

        // Reopens the form, whose delete control sends the delete request.
        main.findViewById(R.id.tsc_edit_textview).performClick();
        main.findViewById(R.id.view_delete).performClick();
        assertEquals("1", Backend.awaitRequest("/doctor/setting/deleteWeekCalendar.md").getParam("dateSegment"));
        // After the delete the empty placeholder shows and Monday's morning count is hidden.
        Backend.idleUntil(() -> main.findViewById(R.id.view_no_tsc).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, day(main, 0).findViewById(R.id.period_am).getVisibility());
    }

    @Test
    public void refusedWhileTheDoctorIsUnderReview() {
        // Swaps the doctor's status "1" for "3" in the login reply; this only takes effect if
        // Start.DOCTOR contains that exact text.
        MainActivity main = Start.login(Start.DOCTOR.replace("\"status\":\"1\"", "\"status\":\"3\""));
        Start.more(main, R.id.vis_setting);
        assertEquals(main.getString(R.string.tip_user_status_checking), ShadowToast.getTextOfLatestToast());
        // A null last request means the week calendar was never asked for.
        assertNull(Backend.lastRequest("/doctor/setting/getWeekCalendar.md"));
    }
}
