/*
 * Tests the auction-progress child fragment shown when a running auction row is tapped in
 * AuctionFragment, using that test's helpers to open a setting and reach its rows. A close time
 * set a fixed span ahead of now drives the remaining-time label, and the progress reply fills the
 * price and bid count. The second test checks that going back removes the fragment and leaves
 * nothing scheduled on the main looper, so its countdown has stopped.
 */
package com.valvalio.tcm.fragment.child.auction;

import static com.valvalio.tcm.fragment.main.AuctionFragmentTest.child;
import static com.valvalio.tcm.fragment.main.AuctionFragmentTest.main;
import static com.valvalio.tcm.fragment.main.AuctionFragmentTest.ok;
import static com.valvalio.tcm.fragment.main.AuctionFragmentTest.open;
import static com.valvalio.tcm.fragment.main.AuctionFragmentTest.row;
import static com.valvalio.tcm.fragment.main.AuctionFragmentTest.selected;
import static com.valvalio.tcm.fragment.main.AuctionFragmentTest.setting;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.valvalio.tcm.R;
import com.valvalio.tcm.fragment.main.AuctionFragment;
import com.valvalio.tcm.hffw.android.common.ui.ImagesViewDialog;
import com.valvalio.tcm.stub.server.StubServer;
import com.valvalio.tcm.testsupport.Backend;
import com.valvalio.tcm.testsupport.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class AuctionProcedureFragmentTest {

    @Test
    public void runningAuctionShowsTimeLeftPriceCountAndOpensChart() {
        Calendar sel = selected();
        // The close time is (26*60+5)*60+30 = 94,530 seconds ahead, which reads as 1 day 2 hours 5
        // minutes. The extra 30 seconds keep the minute from dropping while the test runs.
        String close = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                .format(new Date(System.currentTimeMillis() + ((26 * 60 + 5) * 60 + 30) * 1000L));
        // Setting id 31 on the selected day. The trailing argument splices auctionCloseDate into
        // the setting's JSON.
        AuctionFragment f = open(setting(31, sel.get(Calendar.DAY_OF_MONTH), false, 1, "2",
                ",\"auctionCloseDate\":\"" + close + "\""));
        Backend.reply("/doctor/auction/getAuctionProcessInfo.md",
                ok("", "{\"maxPrice\":120,\"count\":3,\"lineChart\":\"l.png\",\"barChart\":\"b.png\"}"));
        ListView am = (ListView) f.getView().findViewById(R.id.am_auction_list);
        am.performItemClick(row(f, R.id.am_auction_list, 0), 0, 0);
        final View v = child().getView();
        assertEquals(new SimpleDateFormat("MM月dd日").format(sel.getTime()) + "上午--加号拍卖进程", text(v, R.id.title));
        // startsWith ignores whatever follows the minutes, since that part changes as time passes.
        assertTrue(text(v, R.id.field_remain_time), text(v, R.id.field_remain_time).startsWith("1天2小时5分"));
        assertEquals("2", text(v, R.id.field_avail_count));
        StubServer.Request req = Backend.awaitRequest("/doctor/auction/getAuctionProcessInfo.md");
        // The request identifies the auction by id 31 and type 1, both taken from the setting.
        assertEquals("31|1", req.getParam("auctionId") + "|" + req.getParam("type"));
        // The count text stays empty until the progress reply is handled, so it serves as the wait
        // condition.
        Backend.idleUntil(() -> text(v, R.id.tv_count).length() > 0);
        // maxPrice 120 is shown as a double, 120.0, followed by the currency unit.
        assertEquals("120.0元", text(v, R.id.tv_highest_price));
        assertEquals("3次", text(v, R.id.tv_count));
        v.findViewById(R.id.chart_count).performClick();
        // Tapping the count chart opens an ImagesViewDialog.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ImagesViewDialog);
    }

    @Test
    public void backFromRunningAuctionRemovesInfoAndStopsItsCountdown() {
        String close = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                .format(new Date(System.currentTimeMillis() + 3600 * 1000L));
        AuctionFragment f = open(setting(32, selected().get(Calendar.DAY_OF_MONTH), false, 1, "2",
                ",\"auctionCloseDate\":\"" + close + "\""));
        Backend.reply("/doctor/auction/getAuctionProcessInfo.md", ok("", "{\"maxPrice\":120,\"count\":3}"));
        ListView am = (ListView) f.getView().findViewById(R.id.am_auction_list);
        am.performItemClick(row(f, R.id.am_auction_list, 0), 0, 0);
        final View v = child().getView();
        Backend.awaitRequest("/doctor/auction/getAuctionProcessInfo.md");
        Backend.idleUntil(() -> text(v, R.id.tv_count).length() > 0);
        v.findViewById(R.id.btn_back).performClick();
        // Two seconds of looper time let any pending countdown tick run after going back.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertNull(main.getFragmentManager().findFragmentById(R.id.auction_procedure_info));
        // A zero next-task time means nothing is left on the main looper, so the countdown no
        // longer reposts itself.
        assertEquals("countdown still scheduled", Duration.ZERO,
                ShadowLooper.shadowMainLooper().getNextScheduledTaskTime());
    }

    /**
     * Reads a TextView's text by id. An id that is not a TextView would throw ClassCastException.
     */
    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }
}
