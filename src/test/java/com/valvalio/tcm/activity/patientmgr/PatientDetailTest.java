/*
 * Covers the patient screen opened from the patient management tab, with Robolectric and a stub
 * backend. The open helper stubs the remark, group and patient replies, logs in, taps group row 1
 * and its single patient, and keeps the started PatientDetail in the detail field. Tests then
 * check the treatment route and visit detail, and medical records paged 10 and then 20 at a time,
 * with image and voice attachments. They also check the chat tab creating a consult, the same
 * screen opened from a push, and memo remarks added as text or recorded voice and then deleted. A
 * last test checks that a playing voice memo stops when the screen is destroyed. ListViews are
 * measured and laid out by hand wherever a test needs real child rows.
 */
package com.valvalio.tcm.activity.patientmgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valvalio.tcm.R;
import com.valvalio.tcm.activity.MainActivity;
import com.valvalio.tcm.adapter.patientcontrol.RemarkMsgViewAdapter;
import com.valvalio.tcm.fragment.ChatFragment;
import com.valvalio.tcm.fragment.main.PatientManageFragmentTest;
import com.valvalio.tcm.hffw.android.common.MyApplication;
import com.valvalio.tcm.hffw.android.common.ui.ImagesViewDialog;
import com.valvalio.tcm.stub.server.StubServer;
import com.valvalio.tcm.testsupport.Backend;
import com.valvalio.tcm.testsupport.Start;
import com.valvalio.tcm.testsupport.TestApp;
import com.valvalio.tcm.widget.record.RecordButton;
import com.valvalio.tcm.widget.record.RecordButtonUtil;

import androidx.test.platform.app.InstrumentationRegistry;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;

/** The patient screen opened from a row of tab 0: visit history and records, chat, memo remarks. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class PatientDetailTest {

    /**
     * Set by open; every test calls open before using it.
     */
    private PatientDetail detail;

    /** Logs in, opens tab 0, the group "家人" and taps its patient 王芳 (userId U1), who has these remarks. */
    private void open(String remarks) {
        // remarks is spliced raw into a JSON array, so it must be comma-separated objects or
        // empty.
        Backend.reply("/doctor/patient/getRemarkList.md", "{\"success\":true,\"data\":[" + remarks + "]}");
        Backend.reply("/doctor/patient/getPatientGroups.md", PatientManageFragmentTest.GROUPS);
        Backend.reply("/doctor/patient/getInterestList.md",
                "{\"success\":true,\"data\":[" + PatientManageFragmentTest.PATIENT + "]}");
        MainActivity main = Start.login();
        Start.tab(main, 0);
        ListView groups = (ListView) main.findViewById(R.id.group_list);
        // Two groups are expected, and row 1 is the one holding the patient.
        Backend.idleUntil(() -> groups.getCount() == 2);
        groups.performItemClick(null, 1, 1);
        ListView patients = (ListView) main.findViewById(R.id.patient_list);
        Backend.idleUntil(() -> patients.getCount() == 1);
        patients.performItemClick(null, 0, 0);
        detail = Start.started(main, PatientDetail.class);
    }

    /**
     * Reads a TextView on the opened screen, so open must have run first.
     */
    private String text(int id) {
        return ((TextView) detail.findViewById(id)).getText().toString();
    }

    /**
     * Measures and lays out the list at 480 pixels wide and the given height, so that getChildAt
     * has rows to return.
     */
    private static ListView laidOut(ListView lv, int height) {
        lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        lv.layout(0, 0, 480, height);
        return lv;
    }

    /**
     * The index picks both the day, 10 to 19 for i from 0 to 9, and the content text, so every
     * record is distinct.
     */
    private static String record(int i, String attachments) {
        return "{\"recordDate\":\"2026-10-" + (10 + i) + "\",\"content\":\"病历" + i + "\",\"attachment\":[" + attachments + "]}";
    }

    @Test
    public void showsTreatmentRouteVisitDetailAndMedicalRecords() throws Exception {
        Backend.reply("/doctor/patient/getTreatmentRoute.md", "{\"success\":true,\"data\":["
                + "{\"treatmentId\":61,\"hospitalName\":\"一院\",\"treatmentDate\":\"2026-10-01 09:00:00\"},"
                + "{\"treatmentId\":62,\"hospitalName\":\"二院\",\"treatmentDate\":\"2026-11-01 09:00:00\"}]}");
        Backend.reply("/doctor/treatment/getTreatmentHisDetail.md", "{\"success\":true,\"data\":{\"doctorName\":\"李明\","
                + "\"hospitalName\":\"二院\",\"treatmentDate\":\"2026-11-01 09:00:00\",\"diseaseDescription\":\"头痛三天\","
                + "\"prescriptionCount\":7,\"boilType\":\"水煎服\",\"symptomInfos\":[{\"symptomName\":\"头痛\"},"
                + "{\"symptomName\":\"失眠\"}],\"medicinalInfos\":[{\"prescriptionName\":\"四物汤\"}]}}");
        // Only record 0 has attachments: an image (mediaType 2) and a voice clip (mediaType 4)
        // whose attr is 5.
        StringBuilder records = new StringBuilder(record(0, "{\"mediaType\":\"2\",\"content\":\"uploads/a.jpg\"},"
                + "{\"mediaType\":\"4\",\"content\":\"uploads/a.amr\",\"attr\":\"5\"}"));
        // Nine plain records bring the total to ten, one full first page.
        for (int i = 1; i < 10; i++) {
            records.append(',').append(record(i, ""));
        }
        Backend.reply("/doctor/patient/getUserMedicalRecord.md", "{\"success\":true,\"data\":[" + records + "]}");
        open("");

        assertEquals("U1", Backend.awaitRequest("/doctor/patient/getTreatmentRoute.md").getParam("userId"));
        // The last visit's detail is shown first.
        assertEquals("62", Backend.awaitRequest("/doctor/treatment/getTreatmentHisDetail.md").getParam("treatmentId"));
        Backend.idleUntil(() -> text(R.id.symptoms).equals("症状：头痛,失眠"));
        // The doctor line joins name, hospital and the date part of the visit with tabs.
        assertEquals("李明\t二院\t2026-11-01", text(R.id.docInfo));
        assertEquals("方剂用药：四物汤", text(R.id.prescription));
        // The route strip is the first child of the treatmentRoutes container; its child 0 is the
        // earlier visit.
        ViewGroup strip = (ViewGroup) ((ViewGroup) detail.findViewById(R.id.treatmentRoutes)).getChildAt(0);
        assertEquals("一院", ((TextView) strip.getChildAt(0).findViewById(R.id.bottomHospital)).getText().toString());
        // Tapping it reloads the visit detail, this time for visit 61.
        strip.getChildAt(0).performClick();
        Backend.idleUntil(() -> "61".equals(Backend.lastRequest("/doctor/treatment/getTreatmentHisDetail.md")
                .getParam("treatmentId")));

        // The screen asks for records 10 per page.
        assertEquals("10", Backend.lastRequest("/doctor/patient/getUserMedicalRecord.md").getParam("pageSize"));
        ListView list = (ListView) detail.findViewById(R.id.illness_record_list);
        Backend.idleUntil(() -> list.getCount() == 10);
        // A full page offers all records, 20 a page.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.more_illness_record).getVisibility());
        detail.findViewById(R.id.more_illness_record).performClick();
        IllnessRecordActivity all = Start.started(detail, IllnessRecordActivity.class);
        Backend.idleUntil(() -> "20".equals(Backend.lastRequest("/doctor/patient/getUserMedicalRecord.md")
                .getParam("pageSize")));
        ListView allList = (ListView) all.findViewById(R.id.illness_record_list);
        Backend.idleUntil(() -> allList.getAdapter().getCount() == 10); // less than a page: no more to load
        assertEquals(0, allList.getFooterViewsCount());
        // Scrolled, a reused row shows only its own record's attachments.
        laidOut(allList, 300).scrollListBy(250);
        // After scrolling, the last visible row is a reused view showing an attachment-free
        // record, so its image container must be empty.
        View last = allList.getChildAt(allList.getChildCount() - 1);
        assertEquals(0, ((ViewGroup) last.findViewById(R.id.image_container)).getChildCount());

        // A record's image opens the image viewer on the server's file.
        View first = laidOut(list, 1600).getChildAt(0);
        assertEquals("病历0", ((TextView) first.findViewById(R.id.content)).getText().toString());
        ((ViewGroup) first.findViewById(R.id.image_container)).getChildAt(0).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ImagesViewDialog);
        ViewGroup audio = (ViewGroup) ((ViewGroup) first.findViewById(R.id.audio_container)).getChildAt(0);
        // The seconds label is the attachment's attr followed by two apostrophes.
        assertEquals("5''", ((TextView) audio.findViewById(R.id.seconds)).getText().toString());
        // The audio URL is BASE_URL, a slash and the attachment's relative path.
        String url = MyApplication.BASE_URL + "/uploads/a.amr";
        // Registers a 5000 ms clip for that source so the shadow player can prepare and play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(5000, 0));
        audio.performClick();
        // Playing swaps the audio icon for an animation.
        assertTrue(((ImageView) audio.getChildAt(0)).getDrawable() instanceof AnimationDrawable);
    }

    @Test
    public void chatTabCreatesTheConsultThenOpensTheChat() {
        open("");
        // Stubbed after open so that only the chat click uses it; the reply creates consult 88 for
        // user U1.
        Backend.reply("/doctor/consult/createTreatmentConsult.md", "{\"success\":true,\"data\":{\"consultId\":88,\"userId\":\"U1\"}}");
        detail.findViewById(R.id.chat).performClick();
        assertEquals("U1", Backend.awaitRequest("/doctor/consult/createTreatmentConsult.md").getParam("userId"));
        // The chat fragment in the page container marks that the chat has opened.
        Backend.idleUntil(() -> detail.getFragmentManager().findFragmentById(R.id.detail_page_container) instanceof ChatFragment);

        // A notification of a patient message opens the screen with the session id only.
        Backend.reply("/doctor/patient/getPatientByConsultId.md",
                "{\"success\":true,\"data\":" + PatientManageFragmentTest.PATIENT + "}");
        // The push intent carries session 88 and the other user but no patient data, so the screen
        // must fetch the patient by consult id.
        Intent push = new Intent(detail, PatientDetail.class).putExtra("status", "1").putExtra("sessionId", "88")
                .putExtra("oppositeId", "U1").putExtra("oppositeName", "王芳").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // setup drives create, start, resume and the rest in one call.
        PatientDetail fromPush = Robolectric.buildActivity(PatientDetail.class, push).setup().get();
        assertEquals("88", Backend.awaitRequest("/doctor/patient/getPatientByConsultId.md").getParam("consultId"));
        Backend.idleUntil(() -> fromPush.getFragmentManager().findFragmentById(R.id.detail_page_container) instanceof ChatFragment);
        assertEquals("王芳", ((TextView) fromPush.findViewById(R.id.user_name)).getText().toString());
    }

    @Test
    public void memoRemarksAreListedAddedAsTextOrVoiceAndDeleted() throws Exception {
        open("{\"id\":1,\"content\":\"忌辛辣\",\"mediaType\":1,\"createTime\":\"2026-11-01 09:00:00\"},"
                + "{\"id\":2,\"content\":\"r2.amr\",\"mediaType\":4,\"mediaAttr\":\"4\",\"createTime\":\"2026-11-02 09:00:00\"}");
        ListView remarks = (ListView) detail.findViewById(R.id.listview);
        Backend.idleUntil(() -> remarks.getCount() == 2);
        // The title shows the number of remarks in brackets.
        assertEquals("医生备忘（2）", text(R.id.tv_docRemark_title));

        // The reply returns the stored text remark, id 3, which the screen adds to its list.
        Backend.reply("/doctor/patientRemark.md", "{\"success\":true,\"data\":{\"id\":3,\"content\":\"明日复诊\",\"mediaType\":1}}");
        ((EditText) detail.findViewById(R.id.et_sendmessage)).setText("明日复诊");
        detail.findViewById(R.id.btn_send).performClick();
        StubServer.Request text = Backend.awaitRequest("/doctor/patientRemark.md");
        assertEquals("明日复诊", text.getParam("content"));
        assertEquals("1", text.getParam("mediaType"));
        // The count rises to 3 after the text remark.
        Backend.idleUntil(() -> text(R.id.tv_docRemark_title).equals("医生备忘（3）"));

        // Voice: hold the record button about 3 s, then release.
        detail.findViewById(R.id.ivPopUp).performClick();
        RecordButton rcd = (RecordButton) detail.findViewById(R.id.btn_rcd);
        Backend.idleUntil(() -> rcd.getHeight() > 0); // shown instead of the text field
        int[] at = new int[2];
        rcd.getLocationInWindow(at);
        // Touch point 5 pixels inside the button's top-left corner, in window coordinates.
        float x = at[0] + 5, y = at[1] + 5;
        // The touch goes to the activity's onTouchEvent, not to the button.
        detail.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        // Writes 1200 bytes to the file the button names for this recording, so the upload has a
        // known size.
        Files.write(new File(RecordButtonUtil.AUDOI_DIR, rcd.getmAudioFile()).toPath(), new byte[1200]);
        // Advances the main looper 2600 ms; the request is then expected to send 3 as its seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2600));
        // Stubbed before the release, because the release is what uploads the voice.
        Backend.reply("/doctor/patientRemark.md", "{\"success\":true,\"data\":{\"id\":4,\"content\":\"v.amr\",\"mediaType\":4,\"mediaAttr\":\"3\"}}");
        detail.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        // Four rows: the two initial remarks, the text one and the voice one.
        Backend.idleUntil(() -> remarks.getCount() == 4);
        StubServer.Request voice = Backend.lastRequest("/doctor/patientRemark.md");
        assertEquals("4", voice.getParam("mediaType"));
        assertEquals("3", voice.getParam("mediaAttr")); // seconds
        // The uploaded part's size equals the 1200 bytes written.
        assertEquals(Long.valueOf(1200), voice.getFiles().get("media"));

        // Long-press a remark, then delete.
        laidOut(remarks, 1600);
        // Calls the long-click listener directly for row 0, the remark with id 1.
        remarks.getOnItemLongClickListener().onItemLongClick(remarks, remarks.getChildAt(0), 0, 0);
        // The delete option is in a popup window, found through the application shadow's latest
        // popup.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.ll_delete).performClick();
        assertEquals("1", Backend.awaitRequest("/doctor/patient/deleteRemark.md").getParam("remarkId"));
        // The count is back to 3 after the deletion.
        assertEquals("医生备忘（3）", text(R.id.tv_docRemark_title));
    }

    @Test
    public void aPlayingVoiceMemoStopsWhenTheScreenCloses() throws Exception {
        open("{\"id\":2,\"content\":\"r2.amr\",\"mediaType\":4,\"mediaAttr\":\"4\",\"createTime\":\"2026-11-02 09:00:00\"}");
        ListView remarks = (ListView) detail.findViewById(R.id.listview);
        Backend.idleUntil(() -> remarks.getCount() == 1);
        // URL of the remark's voice file: BASE_URL, a slash and its content.
        String url = MyApplication.BASE_URL + "/r2.amr";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(5000, 0));
        // Builds a fresh row view for remark 0 and taps its content to start playback.
        remarks.getAdapter().getView(0, null, remarks).findViewById(R.id.tv_chatcontent).performClick();
        // Reads the adapter's private player by reflection to check its state.
        Field field = RemarkMsgViewAdapter.class.getDeclaredField("mMediaPlayer");
        field.setAccessible(true);
        MediaPlayer player = (MediaPlayer) field.get(remarks.getAdapter());
        assertTrue(player.isPlaying());

        // Destroys the activity directly through the instrumentation, without an activity
        // controller.
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(detail);
        // END is the shadow player's state after release.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }
}
