/*
 * Robolectric tests for choosing winners on the result screen of a finished auction, reusing the
 * AuctionFragmentTest helpers to open the calendar and build replies. openResult opens auction 41
 * from the list and waits until the process info is shown. Tests then tap bidder rows, check the
 * selected and remaining counters, confirm through the choose endpoint, and check the list
 * afterward. With type 1 several bidders can be chosen, up to a limit that is two in the first
 * test. With type 2 one winner is kept, and status 4 already carries its winner, so no bids are
 * fetched.
 */
package com.valvalio.tcm.fragment.child.auction;

import static com.valvalio.tcm.fragment.main.AuctionFragmentTest.child;
import static com.valvalio.tcm.fragment.main.AuctionFragmentTest.ok;
import static com.valvalio.tcm.fragment.main.AuctionFragmentTest.open;
import static com.valvalio.tcm.fragment.main.AuctionFragmentTest.row;
import static com.valvalio.tcm.fragment.main.AuctionFragmentTest.selected;
import static com.valvalio.tcm.fragment.main.AuctionFragmentTest.setting;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.valvalio.tcm.R;
import com.valvalio.tcm.fragment.main.AuctionFragment;
import com.valvalio.tcm.stub.server.StubServer;
import com.valvalio.tcm.testsupport.Backend;
import com.valvalio.tcm.testsupport.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class AuctionResultSelectFragmentTest {
    static final String MAX = "/doctor/auction/getMaxQuotedPriceUsers.md";
    static final String CHOOSE = "/doctor/auction/chooseBiddingUsers.md";
    static final String CHOSEN = "/doctor/auction/getBiddingUserList.md";

    /**
     * Builds one bidder as the server returns it; bidders differ only in id, name and price.
     */
    static String bidder(String id, String name, double price) {
        return "{\"userId\":\"" + id + "\",\"userName\":\"" + name + "\",\"userSex\":\"男\",\"userAge\":\"30\","
                + "\"quotedPrice\":" + price + ",\"diseaseDescription\":\"头痛\"}";
    }

    /** Opens the result screen of a finished auction (status 3 or 4) from the calendar's morning list. */
    static View openResult(int type, String status, String more) {
        // The more argument is spliced into the auction's JSON, which is how the status 4 test
        // adds its winner's fields.
        AuctionFragment f = open(setting(41, selected().get(Calendar.DAY_OF_MONTH), false, type, status, more));
        // The process info gives the highest price of 150 and the bid count of 5 that the screen
        // shows.
        Backend.reply("/doctor/auction/getAuctionProcessInfo.md", ok("", "{\"maxPrice\":150,\"count\":5}"));
        ((ListView) f.getView().findViewById(R.id.am_auction_list)).performItemClick(row(f, R.id.am_auction_list, 0), 0, 0);
        final View v = child().getView();
        // The highest price field fills only once the process info reply is handled.
        Backend.idleUntil(() -> text(v, R.id.field_highest_price).length() > 0);
        return v;
    }

    static ListView list(View v) {
        return (ListView) v.findViewById(R.id.bidden_list);
    }

    static void tapBid(View v, int i) {
        ListView l = list(v);
        // Clicks the row with its inflated view, using the index as both position and id.
        l.performItemClick(l.getAdapter().getView(i, null, l), i, i);
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void extraSlotResultChoosesUpToAvailCountThenShowsTheChosen() {
        Backend.reply(MAX, ok("", "[" + bidder("u1", "张三", 150) + "," + bidder("u2", "李四", 140) + ","
                + bidder("u3", "王五", 130) + "]"));
        final View v = openResult(1, "3", "");
        Backend.idleUntil(() -> list(v).getAdapter() != null && list(v).getAdapter().getCount() == 3);
        // The count of 5 comes from the process info, not from the three bidders listed.
        assertEquals("5次", text(v, R.id.field_bid_count));
        tapBid(v, 0);
        tapBid(v, 1);
        // Two taps use up both allowed places, so 2 are selected and 0 remain; the third tap is
        // refused and the count stays at 2.
        assertEquals("2人|0人", text(v, R.id.field_selected_count) + "|" + text(v, R.id.field_remain_count));
        tapBid(v, 2);
        assertEquals("已达到可选人数上限", ShadowToast.getTextOfLatestToast());
        assertEquals("2人", text(v, R.id.field_selected_count));

        // A refused choice leaves the panel to try again.
        Backend.reply(CHOOSE, "{\"success\":false,\"msg\":\"竞拍尚未结束\"}");
        v.findViewById(R.id.btn_confirm_bid).performClick();
        Backend.awaitRequest(CHOOSE);
        Backend.idleUntil(() -> "竞拍尚未结束".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, v.findViewById(R.id.oper_contaner).getVisibility());

        // Clears the refused request so the wait below matches only the second confirm.
        Backend.server().clearRequests();
        Backend.reply(CHOOSE, ok("", "null"));
        Backend.reply(CHOSEN, ok("", "[" + bidder("u1", "张三", 150) + "," + bidder("u2", "李四", 140) + "]"));
        v.findViewById(R.id.btn_confirm_bid).performClick();
        StubServer.Request req = Backend.awaitRequest(CHOOSE);
        assertEquals("41|1", req.getParam("auctionId") + "|" + req.getParam("type"));
        // Compared as sets, since the order of the posted user ids is not fixed.
        assertEquals(new HashSet<String>(Arrays.asList("u1", "u2")), new HashSet<String>(req.getParams("userIds")));
        Backend.awaitRequest(CHOSEN);
        Backend.idleUntil(() -> list(v).getAdapter().getCount() == 2);
        assertEquals(View.GONE, v.findViewById(R.id.oper_contaner).getVisibility());
        // Once the choice is confirmed, the list shows only the chosen bidders, without check
        // boxes.
        assertEquals(View.GONE, list(v).getAdapter().getView(0, null, list(v)).findViewById(R.id.check_box).getVisibility());
    }

    @Test
    public void timePeriodResultKeepsOneWinnerAndShowsItOnceChosen() {
        Backend.reply(MAX, ok("", "[" + bidder("u1", "张三", 150) + "," + bidder("u2", "李四", 140) + "]"));
        final View v = openResult(2, "3", "");
        Backend.idleUntil(() -> list(v).getAdapter() != null && list(v).getAdapter().getCount() == 2);
        // With a single winner, the second tap replaces the first, so only u2 is sent.
        tapBid(v, 0);
        tapBid(v, 1);
        assertEquals("1人|0人", text(v, R.id.field_selected_count) + "|" + text(v, R.id.field_remain_count));
        Backend.reply(CHOOSE, ok("", "null"));
        v.findViewById(R.id.btn_confirm_bid).performClick();
        assertEquals(Arrays.asList("u2"), Backend.awaitRequest(CHOOSE).getParams("userIds"));
        // The list shrinks to the kept winner without fetching the chosen list again.
        Backend.idleUntil(() -> list(v).getAdapter().getCount() == 1);
        assertEquals("1人|0人", text(v, R.id.field_selected_count) + "|" + text(v, R.id.field_remain_count));
        assertEquals("李四 男 30岁", text(list(v).getAdapter().getView(0, null, list(v)), R.id.user_info));
        assertNull(Backend.lastRequest(CHOSEN));
    }

    @Test
    public void chosenTimePeriodShowsItsWinnerWithoutAskingForBids() {
        // Status 4 with a winner already set: the screen shows that winner, without the choose
        // panel and without asking for bids.
        View v = openResult(2, "4", ",\"userId\":\"u9\",\"userName\":\"赵六\",\"userSex\":\"女\",\"userAge\":\"40\",\"dealPrice\":200.0");
        assertEquals(View.GONE, v.findViewById(R.id.oper_contaner).getVisibility());
        assertEquals("1人|0人", text(v, R.id.field_selected_count) + "|" + text(v, R.id.field_remain_count));
        assertEquals("赵六 女 40岁", text(list(v).getAdapter().getView(0, null, list(v)), R.id.user_info));
        assertNull(Backend.lastRequest(MAX));
    }
}
