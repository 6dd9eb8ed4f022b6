/*
 * Tests the specific-dates tab of visit settings against the stub backend. When the test object is
 * built, instance fields work out the day the tab selects first, its date text and its morning
 * segment. openDates serves the given entries for that month, opens the tab and waits for the day
 * panel's title. Each test then deletes or adds a half-day. It checks the request parameters and
 * which panels and buttons show afterwards.
 */
package com.valvalio.tcm.fragment.child.treatmentsetting;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.valvalio.tcm.R;
import com.valvalio.tcm.activity.MainActivity;
import com.valvalio.tcm.stub.server.StubServer;
import com.valvalio.tcm.testsupport.Backend;
import com.valvalio.tcm.testsupport.Start;
import com.valvalio.tcm.testsupport.TestApp;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Visits on specific dates: "more" menu → visit settings → specific dates tab. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class SpecialTreatmentFragmentTest {

    /** The day the tab selects first: today, or tomorrow after 18:59. */
    private final Calendar day = Calendar.getInstance();
    {
        // Hours 19 to 23 move the day on by one, possibly into the next month.
        if (day.get(Calendar.HOUR_OF_DAY) > 18) {
            day.add(Calendar.DATE, 1);
        }
    }
    /**
     * Field initializers and instance blocks run in text order, so this formats the day after the
     * block above has moved it.
     */
    private final String date = new SimpleDateFormat("yyyy-MM-dd").format(day.getTime());
    /** Morning segment of that weekday (Monday 1 ... Sunday 13). */
    private final int am = ((day.get(Calendar.DAY_OF_WEEK) + 5) % 7) * 2 + 1;

    private MainActivity openDates(String entries) {
        // The given entries are placed inside the data array as they are; an empty string gives an
        // empty month.
        Backend.reply("/doctor/setting/getSpecCalendar.md", "{\"success\":true,\"msg\":\"\",\"total\":0,\"data\":[" + entries + "]}");
        Backend.reply("/doctor/setting/getDealSiteList.md", CycleTreatmentFragmentTest.SITES);
        MainActivity main = Start.login();
        Start.more(main, R.id.vis_setting);
        main.findViewById(R.id.tab_special).performClick();
        StubServer.Request load = Backend.awaitRequest("/doctor/setting/getSpecCalendar.md");
        // The load starts from the first of the selected month: the first eight characters
        // "yyyy-MM-" plus "01".
        assertEquals(date.substring(0, 8) + "01", load.getParam("startDate"));
        // The title view is null-checked first because the day panel may not be inflated yet.
        Backend.idleUntil(() -> main.findViewById(R.id.tsc_title) != null
                && CycleTreatmentFragmentTest.text(main, R.id.tsc_title).length() > 0);
        return main;
    }

    @Test
    public void deletingOneHalfDayKeepsTheOther() {
        // A working morning in segment am and a non-working afternoon in segment am + 1 on the
        // selected date.
        MainActivity main = openDates("{\"id\":1,\"specDate\":\"" + date + "\",\"dateSegment\":" + am
                + ",\"startTime\":\"08:00\",\"endTime\":\"12:00\",\"availCount\":6,\"price\":40.0,\"siteId\":\"7\","
                + "\"detailAddress\":\"一号楼\",\"isWorkTime\":true},{\"id\":2,\"specDate\":\"" + date + "\",\"dateSegment\":"
                + (am + 1) + ",\"startTime\":\"14:00\",\"endTime\":\"18:00\",\"isWorkTime\":false}");
        assertEquals("08:00~12:00", CycleTreatmentFragmentTest.text(main, R.id.field_time_am));
        assertEquals("6", CycleTreatmentFragmentTest.text(main, R.id.field_avail_count_am));
        // The afternoon entry is not a work time, so its no-treatment label shows.
        assertEquals(View.VISIBLE, main.findViewById(R.id.pm_no_treatment).getVisibility());

        // Opening the morning editor reveals its delete control.
        main.findViewById(R.id.am_edit).performClick();
        main.findViewById(R.id.view_delete_am).performClick();
        StubServer.Request delete = Backend.awaitRequest("/doctor/setting/deleteSpecCalendar.md");
        // Concatenating with "" turns the int segment into the string the request carries.
        assertEquals("" + am, delete.getParam("dateSegment"));
        assertEquals(date, delete.getParam("specDate"));
        // Only the morning panel goes; the afternoon stays, the empty placeholder stays hidden,
        // and the add button shows because a half-day is free again.
        Backend.idleUntil(() -> main.findViewById(R.id.am_container).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, main.findViewById(R.id.pm_container).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.view_no_tsc).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.btn_add).getVisibility());
    }

    @Test
    public void marksADayOff() {
        Backend.reply("/doctor/setting/saveSpecCalendar.md", "{\"success\":true,\"msg\":\"31\",\"total\":0,\"data\":null}");
        // No entries, so the day starts with the empty placeholder.
        MainActivity main = openDates("");
        assertEquals(View.VISIBLE, main.findViewById(R.id.view_no_tsc).getVisibility());
        main.findViewById(R.id.view_no_tsc).performClick();
        Backend.idleUntil(() -> main.findViewById(R.id.present_checkbox) != null);
        ((CheckBox) main.findViewById(R.id.present_checkbox)).setChecked(true);
        // Checking the box hides the visit options.
        assertEquals(View.GONE, main.findViewById(R.id.options_container).getVisibility());
        main.findViewById(R.id.btn_save).performClick();

        StubServer.Request save = Backend.awaitRequest("/doctor/setting/saveSpecCalendar.md");
        assertEquals(date, save.getParam("specDate"));
        assertEquals("" + am, save.getParam("dateSegment"));
        // A day off is saved with isWorkTime false and the default morning times of 08:00 to
        // 12:00.
        assertEquals("false", save.getParam("isWorkTime"));
        assertEquals("08:00", save.getParam("startTime"));
        assertEquals("12:00", save.getParam("endTime"));
        Backend.idleUntil(() -> main.findViewById(R.id.present_checkbox) == null);
        // The morning now shows as no treatment, and the afternoon can still be added.
        assertEquals(View.VISIBLE, main.findViewById(R.id.am_no_treatment).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.btn_add).getVisibility());
    }
}
