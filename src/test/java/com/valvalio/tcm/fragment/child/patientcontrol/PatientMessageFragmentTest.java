/*
 * Drives the second tab of the main screen against the stub backend. Replies are queued per server
 * path with Backend.reply, and login starts MainActivity. The test then waits with
 * Backend.idleUntil until the message feed is stored locally and the fragment's pull-to-refresh
 * list holds the expected session rows. Clicking rows checks the chat intent and the
 * system-message screen. A second batch of messages checks that returning from the chat reloads
 * the list. The ptr field is set once the fragment is found, and every list helper reads it after
 * that.
 */
package com.valvalio.tcm.fragment.child.patientcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valvalio.tcm.R;
import com.valvalio.tcm.activity.MainActivity;
import com.valvalio.tcm.activity.patientmgr.PatientDetail;
import com.valvalio.tcm.activity.patientmgr.SysMessageActivity;
import com.valvalio.tcm.cache.message.LocalMessageOperater;
import com.valvalio.tcm.entity.meta.TcmDocPatientInterest;
import com.valvalio.tcm.model.MessageModel;
import com.valvalio.tcm.testsupport.Backend;
import com.valvalio.tcm.testsupport.Start;
import com.valvalio.tcm.testsupport.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

/** Tab 2: the message sessions kept locally, their consults, and the system messages. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class PatientMessageFragmentTest {

    /**
     * Builds one feed entry whose session id follows the sender: P1 gets "88", P2 gets "89", and
     * any other sender gets "0", so message(3, "SYSTEM", ...) falls in session "0". The time
     * argument is appended after a fixed prefix that ends in a zero day digit, so it must start
     * with a one-digit day, then hour and minute; the seconds are added here.
     */
    private static String message(long id, String from, String name, String type, String text, String time) {
        String session = "P1".equals(from) ? "88" : "P2".equals(from) ? "89" : "0";
        return "{\"id\":" + id + ",\"sessionId\":\"" + session + "\",\"messageType\":\"" + type + "\",\"mediaType\":\"1\","
                + "\"senderId\":\"" + from + "\",\"sender\":\"" + name + "\",\"receiverId\":\"10001\","
                + "\"receiverName\":\"李明\",\"message\":\"" + text + "\",\"sendTime\":\"2026-12-0" + time + ":00\"}";
    }

    /**
     * Null until the test finds the fragment's list, so list() and row() throw if called before
     * that.
     */
    private PullToRefreshListView ptr;

    /**
     * Measures and lays the list out at exactly 480 by 1600 pixels. A ListView only creates its
     * child row views during layout, so without this pass getChildAt returns null.
     */
    private static ListView laidOut(ListView lv) {
        lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        lv.layout(0, 0, 480, 1600);
        return lv;
    }

    /**
     * Lays the list out again on each call, so the child views match whatever the adapter holds
     * now.
     */
    private ListView list() {
        return laidOut(ptr.getRefreshableView());
    }

    /** The row of session {@code i}, after the list's header row. */
    private View row(int i) {
        ListView lv = list();
        // Child index is the header count plus i minus the first visible position. For example,
        // with one header and the list scrolled to the top, session 1 is child 2. The result is
        // null when that row is not on screen.
        return lv.getChildAt(lv.getHeaderViewsCount() + i - lv.getFirstVisiblePosition());
    }

    /**
     * Throws if the id is absent from the row or is not a TextView.
     */
    private String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsSessionsWithTheirConsultsAndOpensThem() {
        // Two messages from P1 in session 88 plus one system message in session 0 give two
        // sessions and three unread messages.
        Backend.reply("/system/msg/getMessageList.md", "{\"success\":true,\"data\":["
                + message(1, "P1", "王芳", "2", "头疼好些了", "1 09:00") + ","
                + message(2, "P1", "王芳", "2", "还要吃药吗", "1 09:05") + ","
                + message(3, "SYSTEM", "系统消息", "0", "欢迎使用", "2 08:00") + "]}");
        // Consult 88 belongs to P1; its symptomDesc is the text the patient's row is expected to
        // show.
        Backend.reply("/doctor/consult/getConsultById.md", "{\"success\":true,\"data\":[{\"consultId\":88,"
                + "\"userId\":\"P1\",\"userName\":\"王芳\",\"gender\":\"0\",\"userBirthday\":\"40\",\"interest\":true,"
                + "\"consultPms\":1,\"symptomDesc\":\"头痛\",\"selfCheck\":\"风寒\"}]}");
        MainActivity main = Start.login();
        // MainActivity fetches the feed on resume and files it locally.
        Backend.idleUntil(() -> LocalMessageOperater.getMyUnreadCount() == 3);
        // Tab index 2 hosts PatientMessageFragment.
        Start.tab(main, 2);
        // Scans every fragment for the message fragment and keeps its list; if none matches, ptr
        // stays null.
        for (Fragment f : main.getFragmentManager().getFragments()) {
            if (f instanceof PatientMessageFragment) {
                ptr = (PullToRefreshListView) f.getView().findViewById(R.id.lv_message);
            }
        }
        // Header and footer rows are subtracted so only session rows count; row(1) must also
        // exist, meaning the second session has been laid out.
        Backend.idleUntil(() -> list().getAdapter().getCount() - list().getHeaderViewsCount()
                - list().getFooterViewsCount() == 2 && row(1) != null);
        // The consult look-up sends the session ids of both sessions, the system one "0" first.
        assertEquals("[0, 88]", Backend.lastRequest("/doctor/consult/getConsultById.md").getParams("consultIds").toString());

        // Newest session first: the system one, then the patient's with its consult.
        assertEquals("系统消息", text(row(0), R.id.txt_message_type_name));
        assertEquals("欢迎使用", text(row(0), R.id.txt_message_details_1));
        View patient = row(1);
        assertEquals("王芳", text(patient, R.id.txt_message_type_name));
        assertEquals("头痛", text(patient, R.id.txt_message_details_1));
        // Both P1 messages are unread, so the badge shows 2.
        assertEquals("2", text(patient, R.id.top_appactivity_count));
        assertEquals(View.VISIBLE, patient.findViewById(R.id.iv_online_icon).getVisibility());

        ListView lv = list();
        // The position includes the header offset, matching how row(1) was located.
        lv.performItemClick(patient, lv.getHeaderViewsCount() + 1, 0);
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals(PatientDetail.class.getName(), chat.getComponent().getClassName());
        assertEquals("1", chat.getStringExtra("status"));
        assertEquals("88", chat.getStringExtra("sessionId"));
        assertEquals("P1", ((TcmDocPatientInterest) chat.getSerializableExtra("patient")).getUserId());

        // New messages come in; back from the chat, the content observer refreshes the list.
        Backend.reply("/system/msg/getMessageList.md", "{\"success\":true,\"data\":["
                + message(4, "P2", "张伟", "2", "你好", "3 10:00") + "]}");
        // Fetches the new batch directly; storing it raises the unread count from 3 to 4.
        MessageModel.getMessagesFromServer(null);
        Backend.idleUntil(() -> LocalMessageOperater.getMyUnreadCount() == 4);
        // Simulates coming back from the chat screen with RESULT_CANCELED.
        shadowOf(main).receiveResult(chat, Activity.RESULT_CANCELED, null);
        // Each check first moves the main looper's clock on by 100 ms, so delayed posts run, until
        // a third session row appears.
        Backend.idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return list().getAdapter().getCount() - list().getHeaderViewsCount() - list().getFooterViewsCount() == 3;
        });
        // P2's session is now newest, so it comes first with its single unread message.
        assertEquals("1", text(row(0), R.id.top_appactivity_count));
        // The latest consult look-up asks for the new session 89 first.
        assertEquals("89", Backend.lastRequest("/doctor/consult/getConsultById.md").getParams("consultIds").get(0));

        // The system session opens its messages; a tap marks one read.
        lv = list();
        // After the refresh the system session has moved to the second row.
        lv.performItemClick(row(1), lv.getHeaderViewsCount() + 1, 0);
        SysMessageActivity sys = Start.started(main, SysMessageActivity.class);
        ListView msgs = (ListView) sys.findViewById(R.id.messageListView);
        // The system session holds one message.
        Backend.idleUntil(() -> msgs.getCount() == 1);
        View m = laidOut(msgs).getChildAt(0);
        assertEquals("欢迎使用", text(m, R.id.content));
        // Tapping the message marks it read, so the unread count drops back from 4 to 3.
        msgs.performItemClick(m, 0, 0);
        Backend.idleUntil(() -> LocalMessageOperater.getMyUnreadCount() == 3);
        // A read message is drawn in the light_gray colour.
        assertEquals(sys.getResources().getColor(R.color.light_gray), ((TextView) m.findViewById(R.id.content)).getCurrentTextColor());
        assertTrue(LocalMessageOperater.getMessage(3).isReaded());
    }
}
