/*
 * Robolectric tests of QRCodeForPatientActivity, opened for a result from the clinic tab, for both
 * a camera-scanned code and a typed visit code. The scan test draws a real QR code into a fake
 * NV21 preview frame inside the activity's scan box. It feeds that frame through the shadow
 * camera's preview callback, then hands the result back to MainActivity. The typed-code tests
 * answer getBookInfoByAuthCode with a booking built by book() and read the toast or the alert that
 * follows. segmentNow() decides whether a built booking matches the current half-day.
 */
package com.valvalio.tcm.activity;

import static com.valvalio.tcm.fragment.main.ClinicInfoFragmentTest.BOOKS;
import static com.valvalio.tcm.fragment.main.ClinicInfoFragmentTest.ok;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.valvalio.tcm.R;
import com.valvalio.tcm.fragment.main.ClinicInfoFragmentTest;
import com.valvalio.tcm.hffw.android.common.network.HttpUtil;
import com.valvalio.tcm.testsupport.Backend;
import com.valvalio.tcm.testsupport.Start;
import com.valvalio.tcm.testsupport.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;

/** Starting a visit from the clinic tab: the QR code of a booking, or its visit code typed in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class QRCodeForPatientActivityTest {

    /** This half-day's date segment: odd in the morning. */
    static int segmentNow() {
        // Hours 0 to 11 give 1 and hours 12 to 23 give 2. For example, 09:00 gives 1 and 15:00
        // gives 2.
        return Calendar.getInstance().get(Calendar.HOUR_OF_DAY) < 12 ? 1 : 2;
    }

    /** Logs in, opens tab 3, taps the scan button and opens the screen it starts for a result. */
    static QRCodeForPatientActivity openScanner(MainActivity main) {
        // Checks that the scan button starts the scanner for a result with REQUEST_CODE_JIUZHEN.
        // It then builds that activity from the same intent through its full lifecycle setup.
        ClinicInfoFragmentTest.openClinicTab(main);
        main.findViewById(R.id.btn_jiuzhen).performClick();
        Intent intent = shadowOf(main).peekNextStartedActivityForResult().intent;
        assertEquals(MainActivity.REQUEST_CODE_JIUZHEN, shadowOf(main).peekNextStartedActivityForResult().requestCode);
        return Robolectric.buildActivity(QRCodeForPatientActivity.class, intent).setup().get();
    }

    /** A preview frame (640x480 NV21, the camera shadow's preview size) with the QR code in the scan box. */
    static byte[] frame(String text, Rect box) throws Exception {
        // The code is a square whose side is the smaller side of the box. A 300x200 box gets a
        // 200x200 code placed at its top-left corner.
        int w = 640, h = 480, size = Math.min(box.width(), box.height());
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
        // NV21 holds a full Y plane of w*h bytes, followed by interleaved chroma at quarter
        // resolution: 640*480*3/2 = 460800 bytes.
        byte[] yuv = new byte[w * h * 3 / 2];
        // Every byte starts at 255, so the frame is white. The loop below blackens only the Y
        // bytes of the dark modules.
        Arrays.fill(yuv, (byte) 255);
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                if (m.get(x, y)) {
                    // The Y plane is row-major, so pixel (box.left + x, box.top + y) sits at row *
                    // w + column.
                    yuv[(box.top + y) * w + box.left + x] = 0;
                }
            }
        }
        return yuv;
    }

    @Test
    public void scannedCodeOfThisHalfDayOpensTheBookingInTheClinicTab() throws Exception {
        Backend.reply("/doctor/book/getBookerList.md", ok(BOOKS));
        Backend.reply("/doctor/treatment/getPatientInfo.md", ClinicInfoFragmentTest.patient(11, "张三"));
        // The camera is reported as present before the scanner is opened.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        MainActivity main = Start.login();
        QRCodeForPatientActivity scanner = openScanner(main);
        SurfaceView preview = (SurfaceView) scanner.findViewById(R.id.preview_view);
        // The fake surface makes no callbacks by itself, so each registered callback is told that
        // the surface was created, which runs the scanner's surface handling.
        for (SurfaceHolder.Callback cb : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            cb.surfaceCreated(preview.getHolder());
        }

        // The fields are joined by underscores: booking 11, doctor 10001, today's formatted date,
        // the current segment and a last part. The string is Base64-encoded before it is drawn.
        String code = "11_10001_" + HttpUtil.formatDate(new Date()) + "_" + segmentNow() + "_x";
        // The scanner's private camera and scan box are read by reflection, so the frame goes to
        // that camera with the code inside that box.
        Camera camera = ReflectionHelpers.getField(scanner, "camera");
        Rect box = ReflectionHelpers.getField(scanner, "rt");
        shadowOf(camera).invokePreviewCallback(frame(
                Base64.getEncoder().encodeToString(code.getBytes(StandardCharsets.UTF_8)), box));
        // Decoding and the booking lookup finish asynchronously, so the test waits until the
        // scanner is finishing.
        Backend.idleUntil(scanner::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        Intent result = shadowOf(scanner).getResultIntent();
        assertEquals(11L, result.getLongExtra("bookId", -1));
        // Delivers the scanner's result to MainActivity, then waits for the clinic page to show
        // the patient of booking 11.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK, result);
        Backend.idleUntil(() -> main.findViewById(R.id.txt_paitient_name) != null);
        assertEquals("11", Backend.lastRequest("/doctor/treatment/getPatientInfo.md").getParam("bookId"));
        assertEquals("张三", ((TextView) main.findViewById(R.id.txt_paitient_name)).getText().toString());
    }

    @Test
    public void typedVisitCodeIsCheckedForDoctorAndHalfDay() {
        Backend.reply("/doctor/book/getBookerList.md", ok(BOOKS));
        // Tapping manual entry shows the input area. Each confirm below reuses the typed code A123
        // with a fresh reply.
        QRCodeForPatientActivity scanner = openScanner(Start.login());
        scanner.findViewById(R.id.btn_manual_enter).performClick();
        assertEquals(View.VISIBLE, scanner.findViewById(R.id.ctn_manual_enter).getVisibility());
        ((EditText) scanner.findViewById(R.id.manual_qcode)).setText("A123");

        // no such code
        confirm(scanner, "null");
        assertEquals("A123", Backend.lastRequest("/doctor/book/getBookInfoByAuthCode.md").getParam("authCode"));
        assertEquals("无效的门诊号码", ShadowToast.getTextOfLatestToast());
        // another doctor's booking
        confirm(scanner, book("99999", System.currentTimeMillis(), segmentNow()));
        assertEquals("不是本医师的门诊号码", message());
        // this doctor's booking of yesterday: asked, and taken when confirmed
        confirm(scanner, book("10001", System.currentTimeMillis() - 86400000L, segmentNow()));
        assertEquals("不是本门诊时段的号码，仍要继续？", message());
        assertFalse(scanner.isFinishing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Backend.idleUntil(scanner::isFinishing);
        assertEquals(21L, shadowOf(scanner).getResultIntent().getLongExtra("bookId", -1));
    }

    @Test
    public void typedVisitCodeOfThisHalfDayReturnsTheBooking() {
        Backend.reply("/doctor/book/getBookerList.md", ok(BOOKS));
        QRCodeForPatientActivity scanner = openScanner(Start.login());
        scanner.findViewById(R.id.btn_manual_enter).performClick();
        ((EditText) scanner.findViewById(R.id.manual_qcode)).setText("A123");
        // Right doctor, current date and segment: no dialog appears, and the scanner finishes at
        // once with booking 21.
        confirm(scanner, book("10001", System.currentTimeMillis(), segmentNow()));
        assertTrue(scanner.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        assertEquals(21L, shadowOf(scanner).getResultIntent().getLongExtra("bookId", -1));
    }

    /**
     * JSON of booking 21 for user u1. bookDate is in epoch milliseconds and dateSegment is the
     * half-day from segmentNow().
     */
    static String book(String doctorId, long date, int segment) {
        return "{\"id\":21,\"userId\":\"u1\",\"doctorId\":\"" + doctorId + "\",\"bookDate\":" + date
                + ",\"dateSegment\":" + segment + "}";
    }

    /** Answers getBookInfoByAuthCode with data and taps the confirm button. */
    static void confirm(QRCodeForPatientActivity scanner, String data) {
        // The reply must be set before the tap, because the tap sends the request. The test then
        // waits until the latest dialog, shown while the request runs, is dismissed.
        Backend.reply("/doctor/book/getBookInfoByAuthCode.md", ok(data));
        scanner.findViewById(R.id.btn_manual_confirm).performClick();
        Dialog wait = ShadowDialog.getLatestDialog();
        Backend.idleUntil(() -> !wait.isShowing());
    }

    static String message() {
        // The message of the latest alert dialog, read through its shadow.
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return shadowOf(d).getMessage().toString();
    }
}
