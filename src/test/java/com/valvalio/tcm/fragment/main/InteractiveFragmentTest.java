/*
 * Checks the doctor-patient interaction screen that a status 3 booking opens from the clinic tab,
 * fed by canned replies and one message synced at login. openBooking registers every reply, logs
 * in through Asking, opens tab 3 and taps the single booking of patient u3001. The two tests
 * differ only in which session the synced message belongs to. When the message comes from another
 * patient, the screen is expected to create a consult session for the booking. When it comes from
 * the booking's own patient, that session is reused and none is created.
 */
package com.valvalio.tcm.fragment.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.activeandroid.query.Select;
import com.valvalio.tcm.R;
import com.valvalio.tcm.activity.MainActivity;
import com.valvalio.tcm.cache.SysMessage;
import com.valvalio.tcm.stub.server.StubServer;
import com.valvalio.tcm.testsupport.Backend;
import com.valvalio.tcm.testsupport.Start;
import com.valvalio.tcm.testsupport.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

/** Doctor-patient interaction, opened from a booking of the clinic tab: its session, sending, filters. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class InteractiveFragmentTest {

    @Test
    public void bookingOpensANewSessionWithThePatientAndSendsText() {
        // The synced message belongs to session 2002 of another patient, so booking patient u3001
        // has no session yet.
        MainActivity main = openBooking("2002", "张伟", "u3002", "舌苔厚腻怎么办");

        // The new session is created for booking 88, and its consultId 3001 becomes the session id
        // checked below.
        assertEquals("88", Backend.awaitRequest("/user/consult/initTreatmentConsult.md").getParam("bookId"));
        View header = main.findViewById(R.id.header_zl);
        // The header is complete once the patient reply's disease description appears.
        Asking.idle(() -> Asking.texts(header).contains("失眠多梦"));
        assertTrue(Asking.texts(header).contains("王芳|女|35|"));
        assertTrue(Asking.texts(header).contains("普通预约"));
        ListView sessions = (ListView) main.findViewById(R.id.session_list);
        // Two sessions are listed: the synced one and the one just created.
        assertEquals(2, sessions.getAdapter().getCount());
        assertTrue(Asking.texts(sessions.getAdapter().getView(1, null, sessions)).contains("张伟|舌苔厚腻怎么办|"));
        ListView messages = (ListView) main.findViewById(R.id.list_messages);
        assertTrue(Asking.texts(messages.getAdapter().getView(0, null, messages)).contains("您创建了一个新的会话"));

        // The send reply carries null data, since the checks below look only at what was sent and
        // stored.
        Asking.replyData("/system/msg/sendMsg.md", "null");
        ((EditText) main.findViewById(R.id.edit_message_content)).setText("请按时来诊");
        main.findViewById(R.id.btn_send).performClick();
        StubServer.Request sent = Backend.awaitRequest("/system/msg/sendMsg.md");
        assertEquals("请按时来诊", sent.getParam("msg"));
        // The receiver is the booking's patient, and sessionId is the consultId, not the booking
        // id.
        assertEquals("u3001", sent.getParam("receiver"));
        assertEquals("3001", sent.getParam("sessionId"));
        // mediaType 1 is also the type the synced text message carries.
        assertEquals("1", sent.getParam("mediaType"));
        // The sent text is expected in the local SysMessage table, queried by its message column,
        // before the list is read.
        Asking.idle(() -> new Select().from(SysMessage.class).where("message = ?", "请按时来诊").executeSingle() != null);
        assertTrue(Asking.texts(messages.getAdapter().getView(1, null, messages)).contains("请按时来诊"));

        // Filters: the booking's session has nothing unread and its last message is the doctor's reply.
        main.findViewById(R.id.txt_status_not_read).performClick();
        // Only the synced session keeps an unread message, since its readed flag is false.
        assertEquals(1, sessions.getAdapter().getCount());
        main.findViewById(R.id.txt_status_all).performClick();
        assertEquals(2, sessions.getAdapter().getCount());
        // The synced session shows the patient's text, not a sending spinner.
        sessions.performItemClick(null, 1, 1);
        Asking.idle(() -> messages.getAdapter().getCount() == 1);
        assertTrue(Asking.texts(messages.getAdapter().getView(0, null, messages)).contains("舌苔厚腻怎么办"));
        main.findViewById(R.id.switch_interactive).performClick();
        assertEquals(0, sessions.getAdapter().getCount());
    }

    @Test
    public void bookingOfAPatientWhoseSessionIsFirstSelectsItWithoutANewOne() {
        // The booking patient's own message makes the session first.
        MainActivity main = openBooking("88", "王芳", "u3001", "还是睡不着");

        // Patient u3001 already has session 88, so the patient is loaded by getPatientInfo.
        assertEquals("88", Backend.awaitRequest("/doctor/treatment/getPatientInfo.md").getParam("bookId"));
        View header = main.findViewById(R.id.header_zl);
        // Also waits until no dialog is still showing, so the checks run after loading is done.
        Asking.idle(() -> Asking.texts(header).contains("失眠多梦")
                && ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
        assertTrue(Asking.texts(header).contains("王芳|女|35|"));
        // No consult session is created for a patient who already has one.
        assertNull(Backend.lastRequest("/user/consult/initTreatmentConsult.md"));
        ListView sessions = (ListView) main.findViewById(R.id.session_list);
        assertEquals(1, sessions.getAdapter().getCount());
        ListView messages = (ListView) main.findViewById(R.id.list_messages);
        assertTrue(Asking.texts(messages.getAdapter().getView(0, null, messages)).contains("还是睡不着"));
    }

    /** Syncs one patient's message at the launcher, then opens booking 88 of patient u3001 in the clinic tab. */
    private static MainActivity openBooking(String sessionId, String sender, String senderId, String message) {
        // The static data update reports only system_info as changed.
        Backend.reply("/system/static/getStaticDataUpdateList.md", "{\"success\":true,\"data\":[\"system_info\"]}");
        // One unread message from senderId to receiver 10001, with sendTime set to now in the
        // yyyy-MM-dd HH:mm:ss form the reply uses.
        Asking.replyList("/system/msg/getMessageList.md", "{\"id\":9,\"messageId\":9,"
                + "\"sessionId\":\"" + sessionId + "\",\"messageType\":\"2\",\"sender\":\"" + sender + "\","
                + "\"senderId\":\"" + senderId + "\",\"receiverId\":\"10001\","
                + "\"message\":\"" + message + "\",\"mediaType\":\"1\",\"sendTime\":\""
                + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + "\",\"readed\":false}");
        // Booking 88 has status 3, the status that opens the interaction screen instead of a
        // prescription.
        Asking.replyList("/doctor/book/getBookerList.md", "{\"id\":88,\"userId\":\"u3001\",\"userName\":\"王芳\","
                + "\"dateSegment\":1,\"bookType\":\"1\",\"status\":\"3\"}");
        Asking.replyData("/user/consult/initTreatmentConsult.md",
                "{\"consultId\":3001,\"userId\":\"u3001\",\"userName\":\"王芳\",\"gender\":\"0\"}");
        Asking.replyData("/doctor/treatment/getPatientInfo.md", "{\"userInfo\":{\"userId\":\"u3001\",\"name\":\"王芳\","
                + "\"sex\":\"0\",\"age\":35},\"bookInfo\":{\"id\":88,\"userId\":\"u3001\",\"bookType\":\"1\","
                + "\"diseaseDescription\":\"失眠多梦\"}}");
        MainActivity main = Asking.login();
        Start.tab(main, 3);
        ListView books = (ListView) main.findViewById(R.id.list_reservation_info);
        // Two rows for the single booking mark the reply as applied to the list.
        Asking.idle(() -> books.getAdapter().getCount() == 2);
        books.performItemClick(books.getAdapter().getView(0, null, books), 0, 0);
        return main;
    }
}
