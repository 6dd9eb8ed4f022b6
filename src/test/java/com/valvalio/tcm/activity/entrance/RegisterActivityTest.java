/*
 * Drives the registration screens with Robolectric against a stub backend. Each test first
 * registers canned replies with Backend.reply, then clicks through the real activities and waits
 * on main-thread work with Backend.idleUntil. It then checks the requests the stub server logged
 * and the resulting UI or cached user. The shared register helper walks the three steps (phone
 * code, base info, login afterwards) and is reused by the profile test. That test first waits for
 * the launch-time static-data sync so its pickers have rows to choose.
 */
package com.valvalio.tcm.activity.entrance;

import static com.valvalio.tcm.activity.entrance.LoginActivityTest.ok;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.valvalio.tcm.R;
import com.valvalio.tcm.activity.MainActivity;
import com.valvalio.tcm.cache.UserCache;
import com.valvalio.tcm.hffw.android.common.MyApplication;
import com.valvalio.tcm.stub.server.StubServer;
import com.valvalio.tcm.testsupport.Backend;
import com.valvalio.tcm.testsupport.Start;
import com.valvalio.tcm.testsupport.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Calendar;

/** Registering from the launcher (phone code, base info, login) and completing the profile after it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class RegisterActivityTest {

    /**
     * Eleven digits, one more than the number the wrong-code test types to trigger the
     * invalid-phone error.
     */
    static final String MOBILE = "13900000000";
    /**
     * Doctor JSON returned by the register and login stubs; its doctorId is later expected in
     * UserCache.me, and its sex "0" is expected to show as 女 on the profile screen.
     */
    static final String DOCTOR = "{\"doctorId\":\"10002\",\"name\":\"张华\",\"sex\":\"0\",\"mobile\":\"13900000000\",\"status\":\"3\",\"type\":1}";

    /**
     * Sets an EditText's text directly; a missing id gives a NullPointerException and a
     * non-EditText view a ClassCastException.
     */
    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Reads any TextView's current text, EditText included since it extends TextView.
     */
    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** From the launcher's register button through the three steps; returns the screen at the last one. */
    static RegisterActivity register(LoginActivity login) {
        // The msg field carries the code 4321 that the helper types later; the wrong-code test
        // shows that a different code is refused.
        Backend.reply("/auth/sendPhoneCheckCode.md", "{\"success\":true,\"msg\":\"4321\",\"data\":null}");
        Backend.reply("/auth/registerBaseInfo.md", ok(DOCTOR));
        // Sets up the account that the login after registration uses, with the same phone and
        // password typed below.
        Backend.account(MOBILE, "abcdef", DOCTOR);
        login.findViewById(R.id.btn_to_register).performClick();
        final RegisterActivity reg = Start.started(login, RegisterActivity.class);
        type(reg, R.id.phone, MOBILE);
        reg.findViewById(R.id.btn_ok).performClick();
        // The next button shows only after the code reply is handled, so the helper waits instead
        // of clicking at once.
        Backend.idleUntil(() -> reg.findViewById(R.id.btn_next).getVisibility() == View.VISIBLE);
        type(reg, R.id.vc_edit, "4321");
        reg.findViewById(R.id.btn_next).performClick();
        type(reg, R.id.user_name, "张华");
        type(reg, R.id.password, "abcdef");
        type(reg, R.id.confirm_password, "abcdef");
        ((RadioGroup) reg.findViewById(R.id.sex_radio_group)).clearCheck();
        reg.findViewById(R.id.btn_register).performClick();
        // Completion is detected by the typed password appearing under PRE_LOGIN_PSW in the
        // preferences, after registration and login have gone through.
        Backend.idleUntil(() -> "abcdef".equals(MyApplication.getPreference(RegisterActivity.PRE_LOGIN_PSW)));
        return reg;
    }

    @Test
    public void registerChecksThePhoneCodeThenLogsInAndOpensTheMainScreen() {
        final RegisterActivity reg = register(Start.launcher());

        // lastRequest reads the most recent call to each path from the stub server's log.
        StubServer.Request code = Backend.lastRequest("/auth/sendPhoneCheckCode.md");
        assertEquals(MOBILE, code.getParam("mobile"));
        assertEquals("register", code.getParam("type"));
        StubServer.Request base = Backend.lastRequest("/auth/registerBaseInfo.md");
        assertEquals("张华", base.getParam("name"));
        assertEquals("0", base.getParam("sex"));
        assertEquals("1", base.getParam("type"));
        assertEquals("4321", base.getParam("checkCode"));
        assertEquals(MOBILE, Backend.lastRequest("/auth/login.md").getParam("mobile"));
        // The doctorId from the DOCTOR reply has become the cached current user.
        assertEquals("10002", UserCache.me.getDoctorId());
        reg.findViewById(R.id.btn_to_main).performClick();
        // Start.started serves as the check that the main screen was launched.
        Start.started(reg, MainActivity.class);
    }

    @Test
    public void aWrongPhoneCodeKeepsTheFirstStep() {
        // Only the code request is stubbed, because this test never gets past the first step.
        Backend.reply("/auth/sendPhoneCheckCode.md", "{\"success\":true,\"msg\":\"4321\",\"data\":null}");
        LoginActivity login = Start.launcher();
        login.findViewById(R.id.btn_to_register).performClick();
        final RegisterActivity reg = Start.started(login, RegisterActivity.class);
        // Ten digits is one short of a mobile number; the error is already set right after the
        // click, before any waiting.
        type(reg, R.id.phone, "1390000000");
        reg.findViewById(R.id.btn_ok).performClick();
        assertEquals(reg.getString(R.string.error_invalid_phone), ((EditText) reg.findViewById(R.id.phone)).getError());
        type(reg, R.id.phone, MOBILE);
        reg.findViewById(R.id.btn_ok).performClick();
        Backend.idleUntil(() -> reg.findViewById(R.id.btn_next).getVisibility() == View.VISIBLE);
        // Differs from the 4321 that the code reply carried.
        type(reg, R.id.vc_edit, "1234");
        reg.findViewById(R.id.btn_next).performClick();

        assertEquals(reg.getString(R.string.error_vcode_error), ((EditText) reg.findViewById(R.id.vc_edit)).getError());
        // Child 0 of the switcher is the phone-and-code step, so the screen has not advanced.
        assertEquals(0, ((android.widget.ViewSwitcher) reg.findViewById(R.id.vs)).getDisplayedChild());
    }

    @Test
    public void profileIsCompletedAndSavedAfterRegistering() throws Exception {
        // The update list names the two tables the illness picker needs, so the launch-time sync
        // fetches catalogs and illnesses.
        Backend.reply("/system/static/getStaticDataUpdateList.md", ok("[\"tcm_reg_disease_catlog\",\"tcm_reg_skilled_illness\"]"));
        Backend.reply("/system/static/getIllnessCatalogList.md", ok("[{\"value\":\"7\",\"text\":\"心脑病证\"}]"));
        Backend.reply("/system/static/getIllnessList.md", ok("[{\"value\":\"701\",\"text\":\"失眠\",\"catlogId\":\"7\"}]"));
        Backend.reply("/system/hospital/getHospitalList.md", ok("[{\"hospitalId\":5,\"name\":\"演示中医医院\"}]"));
        Backend.reply("/system/static/getDepartmentList.md", ok("[{\"value\":\"3\",\"text\":\"中医内科\"}]"));
        Backend.reply("/doctor/register/uploadDertificateImage.md", "{\"success\":true,\"msg\":\"上传成功\",\"data\":null}");
        LoginActivity login = Start.launcher();
        // Waits until the sync has asked for the illness list before registering, so the skill
        // dialog has rows.
        LoginActivityTest.awaitSync("/system/static/getIllnessList.md");
        RegisterActivity reg = register(login);
        reg.findViewById(R.id.btn_to_append).performClick();
        final AddExtraUserInfoActivity info = Start.started(reg, AddExtraUserInfoActivity.class);
        // The DOCTOR reply's sex "0" shows here as 女.
        assertEquals("女", text(info, R.id.field_sex));

        type(info, R.id.field_age, "40");
        type(info, R.id.qualification_id, "Q123");
        info.findViewById(R.id.field_hospital).performClick();
        // pick taps the only hospital, id 5, and then the only department, id 3, which the save
        // request must carry.
        pick(R.id.hospital_list);
        info.findViewById(R.id.field_office).performClick();
        pick(R.id.department_list);
        info.findViewById(R.id.field_skill).performClick();
        // Select-all takes the single illness 701 of catalog 7; the field then shows its name
        // followed by a suffix.
        ShadowDialog.getLatestDialog().findViewById(R.id.selectAll).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.submitBtn).performClick();
        assertEquals("失眠等疾病", text(info, R.id.field_skill));
        choosePhoto(info);
        // The qualification tick appears only once the upload reply has been handled.
        Backend.idleUntil(() -> info.findViewById(R.id.right_icon_photo_qualification).getVisibility() == View.VISIBLE);
        StubServer.Request upload = Backend.lastRequest("/doctor/register/uploadDertificateImage.md");
        assertEquals("img_icon", upload.getParam("imageType"));
        // The file map holds uploaded part sizes, so a positive value means the JPEG bytes were
        // sent.
        assertTrue(upload.getFiles().get("image") > 0);

        info.findViewById(R.id.btn_commit).performClick();
        StubServer.Request save = Backend.awaitRequest("/doctor/register/saveExtendsInfo.md");
        assertEquals("5", save.getParam("hospitalId"));
        assertEquals("3", save.getParam("departmentId"));
        assertEquals(Arrays.asList("701"), save.getParams("skilledIllness"));
        assertEquals(Arrays.asList("7"), save.getParams("skilledDepartment"));
        // The typed age is sent as a birth year: the current year minus 40.
        assertEquals(String.valueOf(Calendar.getInstance().get(Calendar.YEAR) - 40), save.getParam("age"));
        // A consult price of 10.0 is sent even though the test never types one.
        assertEquals("10.0", save.getParam("consultPrice"));
        assertEquals("Q123", save.getParam("qualificationCode"));
        // The cached user picks up hospital 5 once the save reply is handled; only after that is
        // the started-activity queue read.
        Backend.idleUntil(() -> "5".equals(UserCache.me.getHospitalId()));
        // Drains every activity started from the profile screen and requires the main screen to be
        // among them.
        assertTrue(started(info).contains(MainActivity.class.getName()));
    }

    /** Waits for the latest dialog's list to fill and taps its first row. */
    private static void pick(int listId) {
        // The list lives in the most recent dialog, the one opened by the preceding click.
        final ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(listId);
        // The adapter may be set or filled later, so this waits for at least one row before
        // tapping row 0.
        Backend.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        list.performItemClick(null, 0, 0);
    }

    /** Picks a photo file in the image dialog the photo row opens. */
    private static void choosePhoto(Activity info) throws Exception {
        // Writes a real 40×40 JPEG into the app's cache dir, so the chosen file can be read and
        // has a nonzero size.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        info.findViewById(R.id.field_photo_qualification).performClick();
        // A condition that is always true just lets pending main-thread work run once, so the
        // dialog fragment can appear.
        Backend.idleUntil(() -> true);
        // The image dialog is taken to be the first fragment in the activity's fragment manager.
        DialogFragment dialog = (DialogFragment) info.getFragmentManager().getFragments().get(0);
        // The option tagged 0 starts an activity for result, which the next lines answer as the
        // album picker.
        dialog.getDialog().getWindow().getDecorView().findViewWithTag(0).performClick();
        ShadowActivity.IntentForResult album = shadowOf(info).getNextStartedActivityForResult();
        // Returns the photo's file Uri as the RESULT_OK data of that request.
        shadowOf(info).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
    }

    /**
     * Pops every queued started intent and joins their component names with spaces, leaving the
     * queue empty.
     */
    private static String started(Activity a) {
        StringBuilder names = new StringBuilder();
        for (Intent i = shadowOf(a).getNextStartedActivity(); i != null; i = shadowOf(a).getNextStartedActivity()) {
            names.append(i.getComponent()).append(' ');
        }
        return names.toString();
    }
}
