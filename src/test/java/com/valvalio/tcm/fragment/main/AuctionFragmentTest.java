/*
 * Tests the auction screen reached from the more menu, against the stub backend. open queues the
 * month's settings built by setting, logs in, and stores the main activity in the static main
 * field. It then waits until a half-day panel of the selected day shows. child reads the form
 * fragment through that field, and row reads list rows. Tests tap calendar cells, fill the add or
 * edit form, and check the save, modify and cancel parameters, the toasts and the redrawn day
 * lists. Every date-dependent expectation is computed from selected(), so the tests follow the
 * current date.
 */
package com.valvalio.tcm.fragment.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Fragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.valvalio.tcm.R;
import com.valvalio.tcm.activity.MainActivity;
import com.valvalio.tcm.entity.vo.AuctionInfo;
import com.valvalio.tcm.stub.server.StubServer;
import com.valvalio.tcm.testsupport.Backend;
import com.valvalio.tcm.testsupport.Start;
import com.valvalio.tcm.testsupport.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class AuctionFragmentTest {
    /**
     * Server paths for loading the month and for adding, changing and cancelling a setting.
     */
    static final String LIST = "/doctor/auction/getAuctionSettingList.md";
    static final String SAVE = "/doctor/auction/saveAuctionSetting.md";
    static final String MODIFY = "/doctor/auction/modifyAuctionSetting.md";
    static final String CANCEL = "/doctor/auction/cancelAuctionSetting.md";

    /**
     * Written by each call to open and read by child, so it belongs to the last opened screen.
     */
    public static MainActivity main;

    /** The day the screen selects first: today, or tomorrow after 18:59. */
    public static Calendar selected() {
        // The same rule as the screen: from 19:00 the next day is chosen, which can fall in the
        // next month.
        Calendar c = Calendar.getInstance();
        if (c.get(Calendar.HOUR_OF_DAY) > 18) {
            c.add(Calendar.DAY_OF_MONTH, 1);
        }
        return c;
    }

    /**
     * Wraps msg and raw JSON data in a successful reply; passing "null" gives no data.
     */
    public static String ok(String msg, String data) {
        return "{\"success\":true,\"msg\":\"" + msg + "\",\"total\":0,\"data\":" + data + "}";
    }

    /** A setting on day {@code day} of the selected month; segment = weekday (Monday 1) * 2 - 1 (+1 in the afternoon). */
    public static String setting(long id, int day, boolean pm, int type, String status, String more) {
        // Day must exist in the selected month, or the lenient Calendar rolls into the next month.
        Calendar c = selected();
        c.set(Calendar.DAY_OF_MONTH, day);
        // DAY_OF_WEEK runs Sunday 1 to Saturday 7, and (dow + 5) % 7 maps Monday to 0 and Sunday
        // to 6. For Wednesday (4): (4 + 5) % 7 = 2, then + 1 = 3, then * 2 = 6, which gives
        // morning 5 and afternoon 6.
        int seg = ((c.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1) * 2 - (pm ? 0 : 1);
        // Morning settings run 08:00 to 12:00 and afternoon ones 14:30 to 17:00. The extra text is
        // appended as it is, so when not empty it must start with a comma.
        return "{\"auctionId\":" + id + ",\"type\":" + type + ",\"auctionDate\":\""
                + new SimpleDateFormat("yyyy-MM-dd").format(c.getTime()) + "\",\"dateSegment\":" + seg
                + ",\"startTime\":\"" + (pm ? "14:30" : "08:00") + "\",\"endTime\":\"" + (pm ? "17:00" : "12:00")
                + "\",\"availCount\":2,\"startPrice\":80.0,\"status\":\"" + status
                + "\",\"siteId\":3,\"siteName\":\"城东诊所\",\"houseCallWay\":\"2\",\"comeFrom\":\"家\"" + more + "}";
    }

    /** Logs in, opens "more" → auction with these settings and waits until the selected day shows. */
    public static AuctionFragment open(String... settings) {
        Backend.reply(LIST, ok("", "[" + String.join(",", settings) + "]"));
        main = Start.login();
        Start.more(main, R.id.auction);
        // content_container holds the auction screen itself; the form opens in fragment_container.
        final AuctionFragment f = (AuctionFragment) main.getFragmentManager().findFragmentById(R.id.content_container);
        // Waits until either half-day container of the selected day is shown.
        Backend.idleUntil(() -> f.getView().findViewById(R.id.am_container).isShown()
                || f.getView().findViewById(R.id.pm_container).isShown());
        return f;
    }

    public static Fragment child() {
        Backend.idleUntil(() -> true);
        // Null whenever no form is open, which the tests use to detect the form closing.
        return main.getFragmentManager().findFragmentById(R.id.fragment_container);
    }

    public static View row(Fragment f, int listId, int i) {
        Backend.idleUntil(() -> true);
        return ((ListView) f.getView().findViewById(listId)).getChildAt(i);
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static int count(Fragment f, int listId) {
        // Counts adapter items rather than laid-out children.
        return ((ListView) f.getView().findViewById(listId)).getAdapter().getCount();
    }

    @Test
    public void calendarColoursDaysByLowestStatusAndListsHalfDays() {
        Calendar sel = selected();
        // The other day is 1, or 2 when the selected day is the 1st, so it never equals d.
        int d = sel.get(Calendar.DAY_OF_MONTH), other = d == 1 ? 2 : 1;
        // The selected day gets a status "2" morning and a type 2, status "1" afternoon. The other
        // day gets statuses "4" and "3".
        AuctionFragment f = open(setting(1, d, false, 1, "2", ""), setting(2, d, true, 2, "1", ""),
                setting(3, other, false, 1, "4", ""), setting(4, other, true, 1, "3", ""));
        StubServer.Request req = Backend.lastRequest(LIST);
        Calendar first = (Calendar) sel.clone();
        first.set(Calendar.DAY_OF_MONTH, 1);
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        // The load covers the selected month from its first to its last day.
        assertEquals(df.format(first.getTime()), req.getParam("startDate"));
        first.set(Calendar.DAY_OF_MONTH, first.getActualMaximum(Calendar.DAY_OF_MONTH));
        assertEquals(df.format(first.getTime()), req.getParam("endDate"));

        int month = sel.get(Calendar.MONTH) + 1;
        assertEquals(month + "月" + d + "日上午", text(f.getView(), R.id.am_title));
        assertEquals(1, count(f, R.id.am_auction_list));
        View am = row(f, R.id.am_auction_list, 0), pm = row(f, R.id.pm_auction_list, 0);
        assertEquals("加号拍卖", text(am, R.id.auction_type));
        assertEquals("08:00~12:00", text(am, R.id.field_time));
        // The status "2" morning hides its cancel button, while the status "1" afternoon shows it.
        assertEquals(View.INVISIBLE, am.findViewById(R.id.btn_cancel_auction).getVisibility());
        assertEquals("时段拍卖", text(pm, R.id.auction_type));
        assertEquals(View.VISIBLE, pm.findViewById(R.id.btn_cancel_auction).getVisibility());

        ListView months = (ListView) f.getView().findViewById(R.id.calendar_list);
        // Months are listed from the current one, so the selected month is row 1 only when the
        // evening rule moved it into next month.
        int monthRow = sel.get(Calendar.MONTH) == Calendar.getInstance().get(Calendar.MONTH) ? 0 : 1;
        GridView grid = (GridView) months.getChildAt(monthRow).findViewById(R.id.grid_calendar_month);
        first.set(Calendar.DAY_OF_MONTH, 1);
        // Day n sits in grid cell n + offset, with offset being the first day's DAY_OF_WEEK minus
        // 2. A month starting on Wednesday (4) has offset 2, so day 1 is cell 3; one starting on
        // Sunday gives -1, so day 1 is cell 0.
        int offset = first.get(Calendar.DAY_OF_WEEK) - 2;
        assertEquals(Color.WHITE, ((TextView) grid.getChildAt(d + offset)
                .findViewById(R.id.calendar_item_day_text)).getCurrentTextColor());
        View cell = grid.getChildAt(other + offset);
        // The other day's cell takes status_color_3, matching the lower of its statuses "3" and
        // "4".
        assertEquals(f.getResources().getColor(R.color.status_color_3),
                ((ColorDrawable) cell.findViewById(R.id.calendar_rela_back).getBackground()).getColor());

        // Selecting the other day swaps both half-day lists to its settings, so the morning list
        // holds id 3.
        grid.performItemClick(cell, other + offset, other + offset);
        assertEquals(month + "月" + other + "日下午", text(f.getView(), R.id.pm_title));
        assertEquals(3L, (long) ((AuctionInfo) ((ListView) f.getView().findViewById(R.id.am_auction_list))
                .getAdapter().getItem(0)).getId());
    }

    @Test
    public void addRefusesBlankOrNonNumericCountThenSavesMorningExtraSlot() {
        Calendar sel = selected();
        // Only the afternoon is taken, so the add form starts on the free morning.
        AuctionFragment f = open(setting(4, sel.get(Calendar.DAY_OF_MONTH), true, 1, "3", ""));
        // Site 6 carries defaultSite "1", so its address is shown and its id is sent.
        Backend.reply("/doctor/setting/getDealSiteList.md", ok("", "[{\"id\":\"5\",\"defaultSite\":\"0\"},"
                + "{\"id\":\"6\",\"defaultSite\":\"1\",\"provinceName\":\"浙江\",\"cityName\":\"杭州\","
                + "\"countyName\":\"西湖\",\"detailAddress\":\"文三路1号\"}]"));
        f.getView().findViewById(R.id.btn_add).performClick();
        final View v = child().getView();
        Backend.idleUntil(() -> v.findViewById(R.id.view_address_container).isShown());
        assertEquals("浙江 杭州 西湖 文三路1号", text(v, R.id.view_address_textView));

        EditText count = (EditText) v.findViewById(R.id.ts_field_avail_count);
        ((EditText) v.findViewById(R.id.ts_field_price)).setText("50");
        // The count is still blank, so the save is refused; "1.5" is refused next as not a whole
        // number, and no save request is sent for either.
        v.findViewById(R.id.btn_save).performClick();
        assertEquals("不能为空", count.getError().toString());
        count.setText("1.5");
        v.findViewById(R.id.btn_save).performClick();
        assertEquals("请输入数字", count.getError().toString());
        assertNull(Backend.lastRequest(SAVE));

        Backend.reply(SAVE, ok("77", "null"));
        count.setText("2");
        v.findViewById(R.id.btn_save).performClick();
        StubServer.Request req = Backend.awaitRequest(SAVE);
        // The morning segment of the selected weekday, as in setting.
        int seg = ((sel.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1) * 2 - 1;
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(sel.getTime()), req.getParam("auctionDate"));
        // The parameters are joined with "|" so one assertion checks type 1, segment, default
        // times, site 6, price, count and bidWay 1.
        assertEquals("1|" + seg + "|08:00|12:00|6|50.0|2|1", req.getParam("type") + "|" + req.getParam("dateSegment")
                + "|" + req.getParam("startTime") + "|" + req.getParam("endTime") + "|" + req.getParam("siteId")
                + "|" + req.getParam("startPrice") + "|" + req.getParam("availCount") + "|" + req.getParam("bidWay"));
        Backend.idleUntil(() -> child() == null);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        // The saved row takes its id from the reply's msg "77".
        assertEquals(77L, (long) ((AuctionInfo) ((ListView) f.getView().findViewById(R.id.am_auction_list))
                .getAdapter().getItem(0)).getId());
    }

    @Test
    public void addAfternoonTimePeriodSendsItsSegmentTimesAndHouseCallWay() {
        Calendar sel = selected();
        // The morning is taken this time, so the form is switched to the afternoon.
        AuctionFragment f = open(setting(4, sel.get(Calendar.DAY_OF_MONTH), false, 1, "3", ""));
        // A single site with no defaultSite flag.
        Backend.reply("/doctor/setting/getDealSiteList.md", ok("", "[{\"id\":\"6\",\"detailAddress\":\"文三路1号\"}]"));
        f.getView().findViewById(R.id.btn_add).performClick();
        final View v = child().getView();
        Backend.idleUntil(() -> v.findViewById(R.id.view_address_container).isShown());
        v.findViewById(R.id.auction_period_pm).performClick();
        v.findViewById(R.id.auction_type_period).performClick();
        // Choosing the period type hides the count and start-address fields.
        assertEquals(View.GONE, v.findViewById(R.id.avail_count_container).getVisibility());
        assertEquals(View.GONE, v.findViewById(R.id.start_address_container).getVisibility());
        v.findViewById(R.id.house_call_way_all).performClick();
        ((EditText) v.findViewById(R.id.field_start_address)).setText("西门");
        ((EditText) v.findViewById(R.id.ts_field_price)).setText("80");
        Backend.reply(SAVE, ok("78", "null"));
        v.findViewById(R.id.btn_save).performClick();
        StubServer.Request req = Backend.awaitRequest(SAVE);
        // The afternoon segment is sent with default times of 14:00 to 18:00, and the all-ways
        // option sends houseCallWay 3.
        int seg = ((sel.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1) * 2;
        assertEquals("2|" + seg + "|14:00|18:00|3|西门", req.getParam("type") + "|" + req.getParam("dateSegment")
                + "|" + req.getParam("startTime") + "|" + req.getParam("endTime") + "|"
                + req.getParam("houseCallWay") + "|" + req.getParam("comeFrom"));
        Backend.idleUntil(() -> child() == null);
        assertEquals(1, count(f, R.id.pm_auction_list));
    }

    @Test
    public void editAfternoonSettingKeepsItsSegment() {
        Calendar sel = selected();
        String s = setting(12, sel.get(Calendar.DAY_OF_MONTH), true, 2, "1", "");
        AuctionFragment f = open(s);
        ListView pm = (ListView) f.getView().findViewById(R.id.pm_auction_list);
        // Clicking an existing afternoon row opens the edit form.
        pm.performItemClick(row(f, R.id.pm_auction_list, 0), 0, 0);
        View v = child().getView();
        // The form is prefilled from the setting: afternoon selected, the start address shown for
        // this type 2 setting, and its price.
        assertEquals(R.id.auction_period_pm, ((RadioGroup) v.findViewById(R.id.auction_period)).getCheckedRadioButtonId());
        assertEquals(View.VISIBLE, v.findViewById(R.id.start_address_container).getVisibility());
        assertEquals("80.0", text(v, R.id.ts_field_price));
        ((EditText) v.findViewById(R.id.ts_field_price)).setText("90");
        Backend.reply(MODIFY, ok("", "null"));
        v.findViewById(R.id.btn_save).performClick();
        StubServer.Request req = Backend.awaitRequest(MODIFY);
        int seg = ((sel.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1) * 2;
        // The modify request keeps the id, type, segment, original 14:30 to 17:00 times, site 3,
        // house-call way and start place; only the price changes.
        assertEquals("12|2|" + seg + "|14:30|17:00|3|90.0|2|家", req.getParam("auctionId") + "|" + req.getParam("type")
                + "|" + req.getParam("dateSegment") + "|" + req.getParam("startTime") + "|" + req.getParam("endTime")
                + "|" + req.getParam("siteId") + "|" + req.getParam("startPrice") + "|"
                + req.getParam("houseCallWay") + "|" + req.getParam("comeFrom"));
        Backend.idleUntil(() -> child() == null);
        // The list row shows the new price after the form closes.
        assertEquals("90.0", text(row(f, R.id.pm_auction_list, 0), R.id.field_start_price));
    }

    @Test
    public void cancelRemovesTheSettingOnlyWhenTheServerAgrees() {
        AuctionFragment f = open(setting(21, selected().get(Calendar.DAY_OF_MONTH), false, 1, "1", ""));
        // A refused cancel; its msg should appear as a toast.
        Backend.reply(CANCEL, "{\"success\":false,\"msg\":\"已有人出价\",\"total\":0,\"data\":null}");
        row(f, R.id.am_auction_list, 0).findViewById(R.id.btn_cancel_auction).performClick();
        StubServer.Request req = Backend.awaitRequest(CANCEL);
        // The cancel sends the setting's id and type.
        assertEquals("21|1", req.getParam("auctionId") + "|" + req.getParam("type"));
        Backend.idleUntil(() -> "已有人出价".equals(ShadowToast.getTextOfLatestToast()));
        // The row stays after the refusal.
        assertEquals(1, count(f, R.id.am_auction_list));

        Backend.reply(CANCEL, ok("", "null"));
        row(f, R.id.am_auction_list, 0).findViewById(R.id.btn_cancel_auction).performClick();
        // Once the server agrees, the row goes.
        Backend.idleUntil(() -> count(f, R.id.am_auction_list) == 0);
    }

    @Test
    public void addButtonHidesOnFullDayAndShowsOnEmptyDayAndAfterCancel() {
        Calendar sel = selected();
        int d = sel.get(Calendar.DAY_OF_MONTH), other = d == 1 ? 2 : 1;
        // Two mornings and two afternoons on the selected day fill it, so add is hidden.
        AuctionFragment f = open(setting(41, d, false, 1, "1", ""), setting(42, d, false, 1, "1", ""),
                setting(43, d, true, 1, "1", ""), setting(44, d, true, 1, "1", ""));
        View add = f.getView().findViewById(R.id.btn_add);
        assertEquals(View.GONE, add.getVisibility());
        ListView months = (ListView) f.getView().findViewById(R.id.calendar_list);
        int monthRow = sel.get(Calendar.MONTH) == Calendar.getInstance().get(Calendar.MONTH) ? 0 : 1;
        GridView grid = (GridView) months.getChildAt(monthRow).findViewById(R.id.grid_calendar_month);
        Calendar first = (Calendar) sel.clone();
        first.set(Calendar.DAY_OF_MONTH, 1);
        int offset = first.get(Calendar.DAY_OF_WEEK) - 2;
        // Selecting the empty other day shows add; returning to the full day hides it again.
        grid.performItemClick(grid.getChildAt(other + offset), other + offset, other + offset);
        assertEquals(View.VISIBLE, add.getVisibility());
        grid.performItemClick(grid.getChildAt(d + offset), d + offset, d + offset);
        assertEquals(View.GONE, add.getVisibility());

        Backend.reply(CANCEL, ok("", "null"));
        // Cancelling one morning leaves one morning in the list and makes add show again.
        row(f, R.id.am_auction_list, 0).findViewById(R.id.btn_cancel_auction).performClick();
        Backend.awaitRequest(CANCEL);
        Backend.idleUntil(() -> count(f, R.id.am_auction_list) == 1);
        assertEquals(View.VISIBLE, add.getVisibility());
    }

    @Test
    public void addSavedAfterLeavingTheScreenStillReachesTheDayList() {
        // Only the afternoon is taken, so the new setting lands in the morning list.
        AuctionFragment f = open(setting(4, selected().get(Calendar.DAY_OF_MONTH), true, 1, "3", ""));
        Backend.reply("/doctor/setting/getDealSiteList.md", ok("", "[{\"id\":\"6\",\"defaultSite\":\"1\"}]"));
        f.getView().findViewById(R.id.btn_add).performClick();
        final View v = child().getView();
        Backend.idleUntil(() -> v.findViewById(R.id.view_address_container).isShown());
        ((EditText) v.findViewById(R.id.ts_field_price)).setText("50");
        ((EditText) v.findViewById(R.id.ts_field_avail_count)).setText("2");
        Backend.reply(SAVE, ok("79", "null"));
        v.findViewById(R.id.btn_save).performClick();
        // Back is pressed right after save, before the reply arrives.
        v.findViewById(R.id.btn_back).performClick();
        Backend.awaitRequest(SAVE);
        // The reply still adds row 79 to the day list though the form is already gone.
        Backend.idleUntil(() -> count(f, R.id.am_auction_list) == 1);
        assertNull(child());
        assertEquals(79L, (long) ((AuctionInfo) ((ListView) f.getView().findViewById(R.id.am_auction_list))
                .getAdapter().getItem(0)).getId());
    }
}
