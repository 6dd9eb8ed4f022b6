/*
 * Robolectric tests drive the chat tab of the consult detail screen against a stub server. Each
 * test logs in through the Asking helpers, registers canned replies for the message list and send
 * endpoints, opens consult 2001 and switches to its dialog tab. It then clicks, types or touches
 * views and checks two things: the parameters the server recorded, and the text of the rows the
 * message list renders. Each reply is registered before the click or broadcast whose request it
 * answers, and background work is awaited by polling with Asking.idle rather than by fixed waits.
 */
package com.valvalio.tcm.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.android.pushservice.PushConstants;
import com.squareup.timessquare.CalendarCellView;
import com.squareup.timessquare.CalendarPickerView;
import com.valvalio.tcm.R;
import com.valvalio.tcm.activity.onlineasking.OnLineAskingDetailActivity;
import com.valvalio.tcm.fragment.main.Asking;
import com.valvalio.tcm.hffw.android.common.network.HttpUtil;
import com.valvalio.tcm.stub.server.StubServer;
import com.valvalio.tcm.testsupport.Backend;
import com.valvalio.tcm.testsupport.Start;
import com.valvalio.tcm.testsupport.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Date;

/** Live chat on a consult the doctor took: history, sending, pushed messages and visit slots. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class ChatFragmentTest {

    /**
     * Message history endpoint; its reply is replaced several times as a test goes on.
     */
    private static final String MESSAGES = "/system/msg/getMessageList.md";
    private static final String SEND = "/system/msg/sendMsg.md";

    /**
     * Builds one message as the stub server returns it. The text goes through fastjson so quotes
     * and markup are escaped as a JSON string. The minute of sendTime is "0" followed by the id,
     * so id 5 gives minute 05; only ids 0 to 9 give a two-digit minute, and every id used here is
     * a single digit.
     */
    private static String message(long id, String from, String to, String text, String mediaType) {
        return "{\"id\":" + id + ",\"sessionId\":\"2001\",\"messageType\":\"1\",\"mediaType\":\"" + mediaType
                + "\",\"senderId\":\"" + from + "\",\"sender\":\"" + from + "\",\"receiverId\":\"" + to
                + "\",\"message\":" + com.alibaba.fastjson.JSON.toJSONString(text)
                + ",\"sendTime\":\"2026-12-01 09:0" + id + ":00\"}";
    }

    /** Logs in with one message of the patient's waiting, opens consult 2001 and its dialog tab. */
    private static OnLineAskingDetailActivity openChat(String... serverMessages) {
        // Consult 2001 is the one the hall list, the detail and the message session ids all refer
        // to.
        String consult = Asking.consult(2001, "王芳", "10001");
        Asking.replyList("/doctor/consult/hallList.md", consult);
        Asking.replyData("/doctor/consult/getConsultDetail.md", consult);
        // Sender u2009's message is addressed to the same doctor but is not from the consult's
        // patient, so tests can check it never shows.
        Asking.replyList(MESSAGES, message(1, "u2001", "10001", "胃痛两天", "1"),
                message(2, "u2009", "10001", "别的病人", "1"));
        // Opens the first row of the hall list, which is this consult.
        OnLineAskingDetailActivity detail = Asking.openDetail(Asking.login(), 0);
        // The chat tab opens only once the consult has loaded and the clinical detail shows it.
        Asking.idle(() -> Asking.texts(detail.findViewById(R.id.content)).contains("李明医师"));
        // Registered only after the detail has loaded, so the chat tab's own fetch is answered
        // with serverMessages.
        Asking.replyList(MESSAGES, serverMessages);
        detail.findViewById(R.id.dialog).performClick();
        return detail;
    }

    /** Types {@code text} into the chat box and sends it; returns the request once the server has it. */
    private static StubServer.Request send(OnLineAskingDetailActivity detail, String text) {
        // The echoed message has the doctor as sender, which is how the sent text comes back as a
        // row.
        Asking.replyData(SEND, message(5, "10001", "u2001", text, "1"));
        ((EditText) detail.findViewById(R.id.edit_message_content)).setText(text);
        detail.findViewById(R.id.btn_send).performClick();
        // Blocks until the stub server has recorded a request on the send path, so callers read
        // the parameters the app actually posted.
        return Backend.awaitRequest(SEND);
    }

    /**
     * Joins the texts of every row, inflating each with a null convertView. It returns an empty
     * string while the list is not inflated yet, so it can be polled inside Asking.idle.
     */
    private static String rows(OnLineAskingDetailActivity detail) {
        ListView list = (ListView) detail.findViewById(R.id.list_messages);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
            sb.append(Asking.texts(list.getAdapter().getView(i, null, list)));
        }
        return sb.toString();
    }

    @Test
    public void chatShowsThisPatientsMessagesSendsTextAndTakesPushedLinks() {
        OnLineAskingDetailActivity detail = openChat(message(3, "u2001", "10001", "还有点恶心", "1"),
                message(4, "u2009", "10001", "别的病人又来了", "1"));
        Asking.idle(() -> rows(detail).contains("胃痛两天") && rows(detail).contains("还有点恶心"));
        // Both of u2009's messages (ids 2 and 4) begin with the same words, so this one check
        // covers both.
        assertFalse(rows(detail).contains("别的病人"));

        StubServer.Request sent = send(detail, "多喝温水");
        // Text goes up with msgType 1 and mediaType 1, addressed to the patient u2001 in session
        // 2001.
        assertEquals("多喝温水", sent.getParam("msg"));
        assertEquals("u2001", sent.getParam("receiver"));
        assertEquals("2001", sent.getParam("sessionId"));
        assertEquals("1", sent.getParam("msgType"));
        assertEquals("1", sent.getParam("mediaType"));
        // The input box empties only after the send completes; once it does, the echoed row must
        // be in the list.
        Asking.idle(() -> "".equals(Asking.chatInput(detail)));
        assertTrue(rows(detail).contains("多喝温水"));

        // The pushed message is an HTML anchor with mediaType 7. The push itself carries only a
        // command, so the row can only appear from this list reply.
        Asking.replyList(MESSAGES, message(6, "u2001", "10001", "<a href=\"http://127.0.0.1/drug.html\">用药说明</a>", "7"));
        // setPackage limits the broadcast to this app's own receivers.
        Intent push = new Intent(PushConstants.ACTION_MESSAGE).setPackage(detail.getPackageName());
        push.putExtra(PushConstants.EXTRA_MESSAGE_STRING, "{\"cmd\":\"GETMESSAGE\"}");
        detail.sendBroadcast(push);
        Asking.idle(() -> rows(detail).contains("用药说明"));
        ListView list = (ListView) detail.findViewById(R.id.list_messages);
        // The last row is the newest, pushed message, shown in the received-message text view.
        TextView link = (TextView) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list)
                .findViewById(R.id.txt_message_recv_content);
        Spanned text = (Spanned) link.getText();
        // Clicking the anchor's span opens a popup titled with the link text.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(link);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals("用药说明", ((TextView) popup.getContentView().findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void visitSlotPickedFromTheCalendarIsSent() {
        OnLineAskingDetailActivity detail = openChat();
        // The chat panel exists only once the chat tab has inflated.
        Asking.idle(() -> detail.findViewById(R.id.chat_panel) != null);
        // The slot date is formatted with the app's own helper, so it matches the date the
        // calendar compares against today.
        String today = HttpUtil.formatDate(new Date());
        // One morning slot today with 10 places and 7 booked, so the dialog should show 10 - 7 = 3
        // left, written "3/10".
        Asking.replyList("/user/doctor/getRegistrationList.md", "{\"doctorDate\":\"" + today + "\",\"dateSegment\":1,"
                + "\"startTime\":\"08:00\",\"endTime\":\"12:00\",\"address\":\"门诊三楼\",\"price\":20.0,"
                + "\"availCount\":10,\"bookCount\":7}");

        // The treatment button sits in the extra operations panel, which must be opened first.
        detail.findViewById(R.id.btn_extra_oper).performClick();
        detail.findViewById(R.id.btn_send_treatment).performClick();
        assertEquals("10001", Backend.awaitRequest("/user/doctor/getRegistrationList.md").getParam("doctorId"));
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        CalendarPickerView calendar = (CalendarPickerView) dialog.findViewById(R.id.calendar_view);
        // Clicking today's cell is retried until the slot for that day shows, because the month
        // view may not have its cells at the first try.
        Asking.idle(() -> {
            View month = calendar.getAdapter().getView(0, null, calendar);
            today(month).performClick();
            return Asking.texts(dialog).contains("3/10");
        });
        assertTrue(Asking.texts(dialog).contains("20.0元"));
        assertTrue(Asking.texts(dialog).contains("门诊三楼"));

        // Media type 6 marks a visit slot message.
        Asking.replyData(SEND, message(7, "10001", "u2001", "{\"doctorDate\":\"" + today + "\",\"dateSegment\":1,\"price\":20.0}", "6"));
        dialog.findViewById(R.id.btn_confirm_treatment).performClick();
        StubServer.Request sent = Backend.awaitRequest(SEND);
        assertEquals("6", sent.getParam("mediaType"));
        // The reply omits the address, so finding it here shows the posted message is built from
        // the picked slot.
        assertTrue(sent.getParam("msg").contains("\"address\":\"门诊三楼\""));
        Asking.idle(() -> rows(detail).contains("您向患者王芳发送了门诊预约"));
    }

    @Test
    public void imageAndVoiceGoUpAsFiles() throws Exception {
        OnLineAskingDetailActivity detail = openChat();
        Asking.idle(() -> detail.findViewById(R.id.chat_panel) != null);
        // Media type 2 marks an image.
        Asking.replyData(SEND, message(8, "10001", "u2001", "upload/img1.jpg", "2"));
        // A 3000-byte temporary file stands in as the picked photo.
        File photo = File.createTempFile("photo", ".jpg");
        Files.write(photo.toPath(), new byte[3000]);

        detail.findViewById(R.id.btn_extra_oper).performClick();
        detail.findViewById(R.id.btn_send_img).performClick();
        Asking.idle(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // The chooser's buttons sit under the dialog's content frame; the first button of the
        // first group is the gallery.
        ViewGroup buttons = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        ((ViewGroup) buttons.getChildAt(0)).getChildAt(0).performClick(); // 相册 (the gallery)
        Intent pick = shadowOf(detail).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Returning the file's URI as the pick result is what starts the upload.
        shadowOf(detail).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        StubServer.Request image = Backend.awaitRequest(SEND);
        assertEquals("2", image.getParam("mediaType"));
        // getFiles maps each multipart part name to its size; the photo must arrive as a non-empty
        // media part.
        assertTrue(image.getFiles().get("media") > 0);

        // Clears the image request so the wait below can only match the voice upload.
        Backend.server().clearRequests();
        Asking.replyData(SEND, message(9, "10001", "u2001", "upload/v1.amr", "4"));
        detail.findViewById(R.id.btn_voice_switch).performClick();
        View hold = detail.findViewById(R.id.btn_start_voice);
        // One second of slack, so a recorder file whose time is rounded down still counts.
        long since = System.currentTimeMillis() - 1000;
        hold.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // Holding for 3 seconds of looper time matches the attribute of 3 checked below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        File recording = newest(since);
        // The test writes 2048 bytes into the recorder's file itself, giving the upload a known
        // size checked below.
        Files.write(recording.toPath(), new byte[2048]);
        // Lifted on the button's left part, in its own coordinates, as a touch listener gets them.
        hold.dispatchTouchEvent(MotionEvent.obtain(0, 3000, MotionEvent.ACTION_UP, 5, hold.getHeight() / 2, 0));
        StubServer.Request voice = Backend.awaitRequest(SEND);
        assertEquals("4", voice.getParam("mediaType"));
        assertEquals("3", voice.getParam("attribute"));
        assertEquals(Long.valueOf(2048), voice.getFiles().get("media"));
    }

    @Test
    public void afterARotationTheChatTabStillChats() {
        OnLineAskingDetailActivity before = openChat();
        Asking.idle(() -> rows(before).contains("胃痛两天"));
        // Clears earlier requests so the check below sees only what the recreated screen asked
        // for.
        Backend.server().clearRequests();
        OnLineAskingDetailActivity detail = Start.recreate(before);
        // The restored chat loads its own consult; then the restored tabs put the clinical detail back.
        Asking.idle(() -> Asking.texts(detail.findViewById(R.id.content)).contains("李明医师"));
        // Every detail request after recreation must be for consult 2001, the one the chat was
        // open on.
        assertTrue(Backend.requests().stream().filter(r -> r.getPath().equals("/doctor/consult/getConsultDetail.md"))
                .allMatch(r -> "2001".equals(r.getParam("consultId"))));
        detail.findViewById(R.id.dialog).performClick();
        Asking.idle(() -> rows(detail).contains("胃痛两天"));

        // The send after rotation must still address the same session and patient.
        StubServer.Request sent = send(detail, "多喝温水");
        assertEquals("2001", sent.getParam("sessionId"));
        assertEquals("u2001", sent.getParam("receiver"));
        Asking.idle(() -> "".equals(Asking.chatInput(detail)));
    }

    /** The recorder's temporary file (voice_tmp*.amr) made since {@code since}. */
    private static File newest(long since) {
        // Scans the temp directory for recorder files changed at or after since, keeping the one
        // changed last. It returns null if there is none.
        File newest = null;
        for (File f : new File(System.getProperty("java.io.tmpdir")).listFiles()) {
            if (f.getName().startsWith("voice_tmp") && f.lastModified() >= since
                    && (newest == null || f.lastModified() > newest.lastModified())) {
                newest = f;
            }
        }
        return newest;
    }

    /**
     * Depth-first search for the calendar cell flagged as today. It returns null when the month
     * view has no such cell.
     */
    private static View today(View v) {
        if (v instanceof CalendarCellView && ((CalendarCellView) v).isToday()) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = today(((ViewGroup) v).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
