/*
 * Drives the main screen's consult tab through Robolectric. Each test queues replies with Asking
 * and Backend before Asking.login starts the app, then taps views or calls the listeners it reads
 * out of the views, and asserts on list rows, tab labels and the parameters of the last request
 * sent to a path. Replies must be queued before the click, scroll or login that fetches them.
 * Backend.lastRequest reads back what the screen sent, such as pageNum, pageSize, order,
 * department and the axisx/axisy coordinates.
 */
package com.valvalio.tcm.fragment.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.activeandroid.query.Select;
import com.baidu.android.pushservice.PushConstants;
import com.baidu.location.LocationClient;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valvalio.tcm.R;
import com.valvalio.tcm.activity.MainActivity;
import com.valvalio.tcm.activity.onlineasking.OnLineAskingDetailActivity;
import com.valvalio.tcm.cache.DiseaseType;
import com.valvalio.tcm.cache.FreeConsults;
import com.valvalio.tcm.testsupport.Backend;
import com.valvalio.tcm.testsupport.Start;
import com.valvalio.tcm.testsupport.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Tab 1: the consult lists with their counts, sorting, following and pushed free consults. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class OnlineAskingFragmentTest {

    /**
     * Path of the hall list request; most tests both stub it and read back its parameters through
     * this one constant.
     */
    private static final String HALL = "/doctor/consult/hallList.md";

    /**
     * Builds count consult rows with ids from, from+1 and so on, and a patient name made from the
     * same number. For example, consults(21, 20) gives ids 21 to 40, so the second page continues
     * the first without duplicates and a row's name shows which reply it came from.
     */
    private static String[] consults(int from, int count) {
        String[] rows = new String[count];
        for (int i = 0; i < count; i++) {
            rows[i] = Asking.consult(from + i, "患者" + (from + i), null);
        }
        return rows;
    }

    /**
     * Fakes reaching the bottom of the list without touch events: it reads the private scroll
     * listener the list holds and calls it directly, reporting first a scroll and then the list
     * coming to rest.
     */
    private static void scrollToEnd(ListView list) {
        AbsListView.OnScrollListener l = ReflectionHelpers.getField(list, "mOnScrollListener");
        // The first visible item is 0 and the visible count equals the total, so the last row
        // counts as shown; with 20 rows this reports 0, 20, 20.
        l.onScroll(list, 0, list.getCount(), list.getCount());
        l.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    @Test
    public void hallAndMyAnswersShowTheirRowsAndCounts() {
        // Queued counts for hall, my answers and my follows, in that order, as the labels below
        // read 2, 1 and 0.
        Asking.replyCounts(2, 1, 0);
        Asking.replyList(HALL, Asking.consult(2003, "赵丽", null), Asking.consult(2004, "陈强", null));
        Asking.replyList("/doctor/consult/myList.md", Asking.consult(2001, "王芳", "10001"));
        MainActivity main = Asking.login();

        ListView hall = Asking.list(main, 2);
        assertTrue(Asking.row(hall, 0).contains("赵丽"));
        assertTrue(Asking.row(hall, 1).contains("症状：咳嗽"));
        // No location fix: no coordinates are sent (they were unboxed to double and threw).
        assertNull(Backend.lastRequest(HALL).getParam("axisx"));
        // The label is polled until it shows the count, so the two labels read directly after it
        // are checked only once the counts have arrived.
        Asking.idle(() -> Asking.text(main, R.id.clinicalHall).equals("接诊大厅(2)"));
        assertEquals("我的解答(1)", Asking.text(main, R.id.myAnswers));
        assertEquals("我的关注(0)", Asking.text(main, R.id.myAttention));

        main.findViewById(R.id.myAnswers).performClick();
        ListView mine = Asking.list(main, 1);
        assertTrue(Asking.row(mine, 0).contains("王芳"));
        // The answering doctor's name comes from the logged-in demo doctor, whose doctorId 10001
        // matches the consult's third argument.
        assertTrue(Asking.row(mine, 0).contains("李明 解答"));
    }

    @Test
    public void scrollingLoadsTheNextPageAFailedPageAddsNothingAndPullReloads() {
        // The first page holds 20 rows, equal to the pageSize asserted below, so it is full and
        // scrolling to its end asks for more.
        Asking.replyList(HALL, consults(1, 20));
        MainActivity main = Asking.login();
        ListView hall = Asking.list(main, 20);

        // The second page is queued before the scroll that requests it.
        Asking.replyList(HALL, consults(21, 20));
        scrollToEnd(hall);
        Asking.list(main, 40);
        // The first load was page 1, so one scroll to the end asks for page 2 at the same page
        // size of 20.
        assertEquals("2", Backend.lastRequest(HALL).getParam("pageNum"));
        assertEquals("20", Backend.lastRequest(HALL).getParam("pageSize"));

        Backend.reply(HALL, "{\"success\":false,\"msg\":\"服务器忙\"}");
        // Clearing the recorded requests makes lastRequest below able to return only the request
        // made by this scroll.
        Backend.server().clearRequests();
        scrollToEnd(hall);
        Asking.idle(() -> "服务器忙".equals(ShadowToast.getTextOfLatestToast()));
        // The failed request still asked for page 3, yet the adapter keeps its 40 rows.
        assertEquals("3", Backend.lastRequest(HALL).getParam("pageNum"));
        assertEquals(40, Asking.adapter(hall).getCount());

        Asking.replyList(HALL, consults(100, 2));
        // The pull-to-refresh view is the first child of the patients container; its private
        // refresh listener is called directly in place of a drag gesture.
        PullToRefreshListView ptr = (PullToRefreshListView) ((ViewGroup) main.findViewById(R.id.patients)).getChildAt(0);
        PullToRefreshBase.OnRefreshListener pulled = ReflectionHelpers.getField(ptr, "mOnRefreshListener");
        pulled.onRefresh(ptr);
        // A reload replaces rather than appends: the 40 rows become the 2 of the new reply, with
        // patient 100 first.
        Asking.list(main, 2);
        assertTrue(Asking.row(hall, 0).contains("患者100"));
    }

    @Test
    public void hallIsSortedByDistanceAndFilteredByDepartment() {
        // The update list names the skilled-illness set, and the catalogue reply gives one entry
        // with value 7. The test waits for that DiseaseType row to be stored before opening the
        // department popup, so the popup has an option to pick.
        Backend.reply("/system/static/getStaticDataUpdateList.md",
                "{\"success\":true,\"data\":[\"tcm_reg_skilled_illness\"]}");
        Asking.replyList(HALL);
        Asking.replyList("/system/static/getIllnessCatalogList.md", "{\"value\":\"7\",\"text\":\"肺系病证\"}");
        MainActivity main = Asking.login();
        Asking.list(main, 0);
        Asking.idle(() -> new Select().from(DiseaseType.class).execute().size() == 1);

        // A department first: the hall keeps the order the screen shows, by time ("2").
        main.findViewById(R.id.department).performClick();
        pick(0);
        Backend.idleUntil(() -> "7".equals(Backend.lastRequest(HALL).getParam("department")));
        assertEquals("2", Backend.lastRequest(HALL).getParam("order"));
        assertEquals("肺系病证", Asking.text(main, R.id.department));

        main.findViewById(R.id.sortSpinner).performClick();
        // Option 1 of the sort popup is the distance order, sent as order 1, while the department
        // 7 chosen before is kept.
        pick(1);
        Backend.idleUntil(() -> "1".equals(Backend.lastRequest(HALL).getParam("order")));
        assertEquals("7", Backend.lastRequest(HALL).getParam("department"));
        assertEquals("按距离", Asking.text(main, R.id.sortSpinner));
    }

    /**
     * Taps item position of the most recent popup by building that row's view from the adapter and
     * clicking it. This assumes the popup's content view is a ListView.
     */
    private static void pick(int position) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView options = (ListView) popup.getContentView();
        options.getAdapter().getView(position, null, options).performClick();
    }

    @Test
    public void followingFromTheHallAndUnfollowingAfterConfirming() {
        Application app = RuntimeEnvironment.getApplication();
        // Saves a location fix under the LocationClient keys, in preferences named after the
        // application class's package, so that requests carry coordinates.
        app.getSharedPreferences(app.getClass().getPackage().getName(), Context.MODE_PRIVATE).edit()
                .putString(LocationClient.KEY_LATITUDE, "39.9").putString(LocationClient.KEY_LONGITUDE, "116.4").commit();
        Asking.replyList(HALL, Asking.consult(2003, "赵丽", null), Asking.consult(2004, "陈强", null));
        Asking.replyList("/doctor/consult/interestList.md", Asking.consult(2004, "陈强", null));
        MainActivity main = Asking.login();
        ListView hall = Asking.list(main, 2);

        // Counts for after the follow: hall 1, answers 0, follows 1.
        Asking.replyCounts(1, 0, 1);
        Asking.rowView(hall, 1).findViewById(R.id.attention).performClick();
        assertEquals("2004", Backend.awaitRequest("/doctor/consult/interest.md").getParam("consultId"));
        // The followed consult leaves the hall, which now lists one row.
        Asking.list(main, 1);
        Asking.idle(() -> Asking.text(main, R.id.myAttention).equals("我的关注(1)"));

        main.findViewById(R.id.myAttention).performClick();
        ListView followed = Asking.list(main, 1);
        // The device's fix goes out as latitude axisx, longitude axisy, for the hall and the follows alike.
        assertEquals("39.9", Backend.lastRequest(HALL).getParam("axisx"));
        assertEquals("39.9", Backend.lastRequest("/doctor/consult/interestList.md").getParam("axisx"));
        assertEquals("116.4", Backend.lastRequest("/doctor/consult/interestList.md").getParam("axisy"));
        assertTrue(Asking.row(followed, 0).contains("取消关注"));
        Asking.rowView(followed, 0).findViewById(R.id.attention).performClick();
        // Unfollowing asks first; only the positive button sends cancelInterest for consult 2004,
        // after which the follow list shows no rows.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("2004", Backend.awaitRequest("/doctor/consult/cancelInterest.md").getParam("consultId"));
        Asking.list(main, 0);
    }

    @Test
    public void afterARotationTheHallListsAndOpensItsConsults() {
        Asking.replyList(HALL, Asking.consult(2003, "赵丽", null));
        MainActivity before = Asking.login();
        Asking.list(before, 1);

        // From here on only the returned activity is used; the one passed in has been destroyed.
        MainActivity main = Start.recreate(before);
        assertTrue(Asking.row(Asking.list(main, 1), 0).contains("赵丽"));
        Asking.replyData("/doctor/consult/getConsultDetail.md", Asking.consult(2003, "赵丽", null));
        OnLineAskingDetailActivity detail = Asking.openDetail(main, 0);
        Asking.idle(() -> Asking.texts(detail.findViewById(R.id.content)).contains("接收"));
    }

    @Test
    public void pushedFreeConsultShowsInUnanswered() {
        MainActivity main = Asking.login();
        Asking.list(main, 0);
        // The unanswered count is read from FreeConsults before the push, so the test expects
        // exactly one more than whatever is already stored.
        int before = FreeConsults.getConsultsCount();
        main.findViewById(R.id.myUnanswers).performClick();
        Asking.list(main, before);
        Asking.replyData("/doctor/consult/getConsultDetail.md", Asking.consult(2009, "孙悦", null));

        // The message's busiData is itself a JSON string holding consultId 2009, which the app
        // then fetches through getConsultDetail.
        Intent push = new Intent(PushConstants.ACTION_MESSAGE).setPackage(main.getPackageName());
        push.putExtra(PushConstants.EXTRA_MESSAGE_STRING,
                "{\"cmd\":\"FREECONSULT\",\"msg\":\"新问询\",\"busiData\":\"{\\\"consultId\\\":\\\"2009\\\"}\"}");
        main.sendBroadcast(push);
        assertEquals("2009", Backend.awaitRequest("/doctor/consult/getConsultDetail.md").getParam("consultId"));
        Asking.idle(() -> Asking.text(main, R.id.myUnanswers).equals("我的未解答(" + (before + 1) + ")"));

        // The open tab reloads when told (setRefreshing alone only shows the spinner).
        ListView unanswered = Asking.list(main, before + 1);
        // The pushed consult is added after the rows already there, so it sits at index before.
        assertTrue(Asking.row(unanswered, before).contains("孙悦"));
    }
}
