/*
 * Exercises the consult detail screen against a stub backend through the Asking helpers, which log
 * in, stub the hall and detail replies, open a hall row and poll with idle. Some tests use an
 * untaken consult: showing the patient, taking the consult and opening the chat, and filling the
 * chat box from phrases and recommended answers. Others use a consult held by another doctor,
 * whose message history is read-only. The rest check that loads survive a stop and restart,
 * recreation, pushed messages from other sessions and a doctor-less reload. The request log and
 * the loading mask tell when loads have finished.
 */
package com.valvalio.tcm.activity.onlineasking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.valvalio.tcm.R;
import com.valvalio.tcm.activity.MainActivity;
import com.valvalio.tcm.entity.vo.Message;
import com.valvalio.tcm.fragment.main.Asking;
import com.valvalio.tcm.hffw.android.common.ui.ImagesViewDialog;
import com.valvalio.tcm.testsupport.Backend;
import com.valvalio.tcm.testsupport.Start;
import com.valvalio.tcm.testsupport.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

/** A consult's detail screen: the patient, taking it, phrases and answers, another doctor's history. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class OnLineAskingDetailActivityTest {

    /**
     * Path of the detail request, used to stub it, await it and re-stub it after the screen is
     * open.
     */
    static final String DETAIL = "/doctor/consult/getConsultDetail.md";
    /**
     * First history log of session 2002, sent by the patient user to doctor 20002.
     */
    private static final String LOG_1 = "{\"id\":1,\"sessionId\":2002,\"senderId\":\"u2002\",\"receiverId\":\"20002\",\"mediaType\":\"1\","
            + "\"message\":\"胃口不好\",\"createTime\":\"2026-12-01 09:00:00\"}";
    /**
     * Second log, the doctor's reply back to the patient; tests expect it to show after the first.
     */
    private static final String LOG_2 = "{\"id\":2,\"sessionId\":2002,\"senderId\":\"20002\",\"receiverId\":\"u2002\",\"mediaType\":\"1\","
            + "\"message\":\"少吃油腻\",\"createTime\":\"2026-12-01 09:05:00\"}";

    /**
     * Logs in and opens consult 2002, which another doctor (张华, 20002) took, with these history
     * logs; returns once its clinical detail shows.
     */
    private static OnLineAskingDetailActivity openAnotherDoctorsConsult(String... logs) {
        // The third argument is the id of the holding doctor; other tests pass null for a consult
        // nobody has taken yet.
        String consult = Asking.consult(2002, "刘洋", "20002");
        Asking.replyList("/doctor/consult/hallList.md", consult);
        Asking.replyData(DETAIL, consult);
        Asking.replyList("/user/consult/getConsultMessage.md", logs);
        // Opens row 0 of the hall list, which holds only this consult.
        OnLineAskingDetailActivity detail = Asking.openDetail(Asking.login(), 0);
        // The holding doctor's name with its title appearing in the content marks that the
        // clinical detail has loaded.
        Asking.idle(() -> Asking.texts(detail.findViewById(R.id.content)).contains("张华医师"));
        return detail;
    }

    @Test
    public void detailShowsThePatientAndOpensPhotosFullScreen() {
        String consult = Asking.consult(2003, "赵丽", null);
        Asking.replyList("/doctor/consult/hallList.md", consult);
        // replace swaps every closing brace, so this relies on the consult JSON being flat, with
        // its only brace at the end.
        Asking.replyData(DETAIL, consult.replace("}", ",\"attachs\":[{\"photoName\":\"upload/p1.jpg\"}]}"));
        OnLineAskingDetailActivity detail = Asking.openDetail(Asking.login(), 0);

        // Blocks until the stub server has seen the detail request, which must carry consult 2003.
        assertEquals("2003", Backend.awaitRequest(DETAIL).getParam("consultId"));
        View content = detail.findViewById(R.id.content);
        Asking.idle(() -> Asking.texts(content).contains("赵丽"));
        assertTrue(Asking.texts(content).contains("症状：咳嗽"));
        assertTrue(Asking.texts(content).contains("接收"));
        GridView photos = (GridView) content.findViewById(R.id.patientPic);
        assertEquals(1, photos.getAdapter().getCount());
        // Clicking the single photo should open the full-screen image dialog.
        photos.performItemClick(photos.getAdapter().getView(0, null, photos), 0, 0);
        assertTrue(ShadowDialog.getLatestDialog() instanceof ImagesViewDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void takingAConsultOpensTheChat() {
        String consult = Asking.consult(2003, "赵丽", null);
        Asking.replyList("/doctor/consult/hallList.md", consult);
        Asking.replyData(DETAIL, consult);
        OnLineAskingDetailActivity detail = Asking.openDetail(Asking.login(), 0);
        Asking.idle(() -> Asking.texts(detail.findViewById(R.id.content)).contains("接收"));

        // Stubbed only now, after the detail has loaded, since the take click is what sends it.
        Backend.reply("/doctor/consult/takeConsult.md", "{\"success\":true}");
        detail.findViewById(R.id.reply).performClick();
        assertEquals("2003", Backend.awaitRequest("/doctor/consult/takeConsult.md").getParam("consultId"));
        // The message field appearing marks that the chat is showing; the tab group must then have
        // its dialog button checked.
        Asking.idle(() -> detail.findViewById(R.id.edit_message_content) != null);
        assertEquals(R.id.dialog, ((RadioGroup) detail.findViewById(R.id.clinicalAskingChoice)).getCheckedRadioButtonId());

        // Back on the clinical detail, the taken consult's button only reopens the chat.
        detail.findViewById(R.id.clinicalDetail).performClick();
        // The message field disappearing means the clinical detail has replaced the chat.
        Asking.idle(() -> detail.findViewById(R.id.edit_message_content) == null);
        assertEquals("回复", Asking.text(detail, R.id.reply));
        detail.findViewById(R.id.reply).performClick();
        Asking.idle(() -> detail.findViewById(R.id.edit_message_content) != null);
        // Counts every takeConsult request in the log: reopening the chat must not take the
        // consult a second time.
        assertEquals(1, Backend.requests().stream()
                .filter(r -> r.getPath().equals("/doctor/consult/takeConsult.md")).count());
    }

    @Test
    public void phrasesAndQuotedAnswersFillTheChatBox() {
        // Only the useful-phrase table is named as updated, so the sync fetches just the phrase
        // list.
        Backend.reply("/system/static/getStaticDataUpdateList.md",
                "{\"success\":true,\"data\":[\"static_code_useful_exp\"]}");
        Asking.replyList("/system/static/getStaticCodeList.md", "{\"text\":\"多喝温水\"}");
        String consult = Asking.consult(2001, "王芳", "10001");
        Asking.replyList("/doctor/consult/hallList.md", consult);
        Asking.replyData(DETAIL, consult);
        Asking.replyList("/doctor/consult/getRecommendAnswer.md", "{\"id\":5,\"answer\":\"注意休息\",\"referCount\":2}");
        MainActivity main = Asking.login();
        // Waits for requests to begin and the static sync to finish before opening the detail, so
        // the phrase list has its row.
        Asking.idle(() -> !Backend.requests().isEmpty() && Asking.synced());
        OnLineAskingDetailActivity detail = Asking.openDetail(main, 0);
        ListView left = (ListView) detail.findViewById(R.id.leftList);
        Asking.idle(() -> detail.findViewById(R.id.patientPic) != null);
        // Asking.texts separates view texts with '|', which is stripped here to compare the phrase
        // alone.
        assertEquals("多喝温水", Asking.texts(left.getAdapter().getView(0, null, left)).replace("|", ""));

        // Adding a phrase goes through a text input dialog; its positive button should append the
        // phrase as row 1.
        detail.findViewById(R.id.addNewItem).performClick();
        AlertDialog input = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) input.findViewById(R.id.inputView)).setText("按时服药");
        input.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Asking.idle(() -> left.getAdapter().getCount() == 2);
        // Tapping a phrase row copies its text into the chat input.
        left.getAdapter().getView(1, null, left).performClick();
        Asking.idle(() -> "按时服药".equals(Asking.chatInput(detail)));

        // Switches the left list to recommended answers; row 0 shows the answer, its reference
        // count 2 and a quote button.
        detail.findViewById(R.id.relativeAnswers).performClick();
        View answer = left.getAdapter().getView(0, null, left);
        assertTrue(Asking.texts(answer).matches("注意休息\\s+2次\\|引用\\|"));
        Backend.reply("/doctor/consult/recordRecommendRefer.md", "{\"success\":true}");
        answer.findViewById(R.id.relativeBtn).performClick();
        // Quoting records a reference for recommendation 5 and fills the chat input with the
        // answer.
        assertEquals("5", Backend.awaitRequest("/doctor/consult/recordRecommendRefer.md").getParam("recommendId"));
        Asking.idle(() -> "注意休息".equals(Asking.chatInput(detail)));
        // After one quote the shown count goes from 2 to 3.
        assertTrue(Asking.texts(left.getAdapter().getView(0, null, left)).contains("3次"));
    }

    @Test
    public void anotherDoctorsConsultShowsItsHistoryReadOnly() {
        OnLineAskingDetailActivity detail = openAnotherDoctorsConsult(LOG_1, LOG_2);
        // No take button, because another doctor holds the consult.
        assertFalse(Asking.texts(detail.findViewById(R.id.content)).contains("接收"));

        // The dialog tab loads the message history of this consult.
        detail.findViewById(R.id.dialog).performClick();
        assertEquals("2002", Backend.awaitRequest("/user/consult/getConsultMessage.md").getParam("consultId"));
        ListView list = (ListView) detail.findViewById(R.id.list_messages);
        Asking.idle(() -> list.getAdapter().getCount() == 2);
        assertTrue(Asking.texts(list.getAdapter().getView(0, null, list)).contains("胃口不好"));
        assertTrue(Asking.texts(list.getAdapter().getView(1, null, list)).contains("少吃油腻"));
        // The chat panel is hidden, which leaves the history read-only.
        assertEquals(View.GONE, detail.findViewById(R.id.chat_panel).getVisibility());
    }

    @Test
    public void consultThatLoadsAfterTheScreenWentToTheBackgroundStillShowsOnReturn() {
        String consult = Asking.consult(2003, "赵丽", null);
        Asking.replyList("/doctor/consult/hallList.md", consult);
        Asking.replyData(DETAIL, consult);
        MainActivity main = Asking.login();
        ListView list = Asking.list(main, 1);
        list.performItemClick(Asking.rowView(list, 0), 1, 1);
        Asking.idle(() -> shadowOf(main).peekNextStartedActivity() != null);
        // Builds the detail activity from the started intent, so its lifecycle can be driven one
        // step at a time.
        Intent open = shadowOf(main).getNextStartedActivity();
        ActivityController<OnLineAskingDetailActivity> c = Robolectric.buildActivity(OnLineAskingDetailActivity.class, open);
        // Sends the screen to the background, saving its state, before the detail reply has been
        // handled.
        c.create().start().resume().pause().saveInstanceState(new Bundle()).stop();

        Backend.awaitRequest(DETAIL);
        // The content fragment is attached while the activity is stopped; after the restart it
        // must still show the patient.
        Asking.idle(() -> c.get().getFragmentManager().findFragmentById(R.id.content) != null);
        c.restart().resume();
        Asking.idle(() -> Asking.texts(c.get().findViewById(R.id.content)).contains("赵丽"));
    }

    @Test
    public void historyTakesInOnlyNewMessagesOfItsOwnConsultAndShowsThemWhenItHadNone() {
        // No logs, so the history starts empty.
        OnLineAskingDetailActivity detail = openAnotherDoctorsConsult();
        detail.findViewById(R.id.dialog).performClick();
        Backend.awaitRequest("/user/consult/getConsultMessage.md");
        // The loading mask going away marks the end of the history load.
        Asking.idle(() -> detail.findViewById(R.id.loading_mask).getVisibility() == View.GONE);

        // A message of session 2009 must be ignored, while one of session 2002 must be appended.
        detail.sendBroadcast(newMessage(31, "2009", "别的病人的消息"));
        detail.sendBroadcast(newMessage(32, "2002", "又胃痛了"));
        ListView list = (ListView) detail.findViewById(R.id.list_messages);
        Asking.idle(() -> list.getAdapter().getCount() > 0 && Asking.texts(list.getAdapter()
                .getView(list.getAdapter().getCount() - 1, null, list)).contains("又胃痛了"));
        // Exactly one row: the other session's message was not taken in.
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void historyOfAConsultThatLostItsDoctorStillUncoversTheScreen() {
        OnLineAskingDetailActivity detail = openAnotherDoctorsConsult();

        // The re-stubbed detail has no doctor, as for a consult that lost its holder.
        Asking.replyData(DETAIL, Asking.consult(2002, "刘洋", null));
        // Clearing the log makes the next awaitRequest wait for the detail request that the
        // history tab sends.
        Backend.server().clearRequests();
        detail.findViewById(R.id.dialog).performClick();
        Backend.awaitRequest(DETAIL);
        // The mask must still go away even though the consult now has no doctor.
        Asking.idle(() -> detail.findViewById(R.id.loading_mask).getVisibility() == View.GONE);
    }

    @Test
    public void afterARotationTheHistoryTabStillShowsTheHistory() {
        OnLineAskingDetailActivity before = openAnotherDoctorsConsult(LOG_1);
        before.findViewById(R.id.dialog).performClick();
        Asking.idle(() -> before.findViewById(R.id.list_messages) != null);

        // Clears the log so that the history request awaited after recreation is the new one.
        Backend.server().clearRequests();
        // Recreates the activity as a configuration change does, restoring its saved state.
        OnLineAskingDetailActivity detail = Start.recreate(before);
        // The restored history loads its own consult; then the restored tabs put the clinical detail back.
        Asking.idle(() -> Asking.texts(detail.findViewById(R.id.content)).contains("张华医师"));
        assertEquals("2002", Backend.awaitRequest("/user/consult/getConsultMessage.md").getParam("consultId"));
        detail.findViewById(R.id.dialog).performClick();
        Asking.idle(() -> detail.findViewById(R.id.list_messages) != null);
        ListView list = (ListView) detail.findViewById(R.id.list_messages);
        // One log was stubbed, so one row after the reload.
        Asking.idle(() -> list.getAdapter().getCount() == 1);
        assertTrue(Asking.texts(list.getAdapter().getView(0, null, list)).contains("胃口不好"));
    }

    /** A new message of consult {@code session} from its patient, as the push receiver hands it on. */
    private static Intent newMessage(long id, String session, String text) {
        Message m = new Message();
        m.setId(id);
        m.setSessionId(session);
        // The sender is the session's patient, "u" plus the session id, the same form as LOG_1's
        // sender.
        m.setSenderId("u" + session);
        m.setMessage(text);
        m.setMediaType("1");
        m.setLocalStatus(1);
        m.setSendTime(new java.util.Date());
        // setPackage limits delivery to receivers in the app's package; the Message travels in the
        // "msg" extra.
        return new Intent("com.valvalio.tcm.NEW_MESSAGE_RECEIVE").setPackage("com.valvalio.tcm").putExtra("msg", m);
    }
}
