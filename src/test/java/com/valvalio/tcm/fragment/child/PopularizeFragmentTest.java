/*
 * Robolectric tests for the popularize screen reached through the main "more" menu. Each test
 * registers the promoter info reply, then logs in and opens the screen. DEFAULT_REPLY, which has
 * no promoter record, gives the apply and bind buttons. PROMOTER gives the intro text, desk card,
 * recommendation and statistics. Flows that leave for other activities, such as the QR scanner and
 * the desk card, are driven through Robolectric shadows, and their results are fed back with
 * receiveResult. The tests then check stub server requests, the promoter info in UserCache and
 * preferences, and toasts. Two tests check that replies arriving after a pause or a tab change are
 * still shown.
 */
package com.valvalio.tcm.fragment.child;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Bundle;
import android.content.DialogInterface;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import android.support.v4.view.ViewPager;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.valvalio.tcm.R;
import com.valvalio.tcm.activity.MainActivity;
import com.valvalio.tcm.activity.PopularizeQrcodeActivity;
import com.valvalio.tcm.activity.entrance.LoginActivity;
import com.valvalio.tcm.activity.popularize.CreateBindQrActivity;
import com.valvalio.tcm.cache.UserCache;
import com.valvalio.tcm.hffw.android.common.MyApplication;
import com.valvalio.tcm.stub.server.StubServer;
import com.valvalio.tcm.testsupport.Backend;
import com.valvalio.tcm.testsupport.Start;
import com.valvalio.tcm.testsupport.TestApp;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Popularize (the "more" menu): promoter status and applying, binding by QR code, desk card, recommending, statistics. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class PopularizeFragmentTest {

    /**
     * Promoter info reply for a doctor whose promoter status is 1.
     */
    private static final String PROMOTER = "{\"success\":true,\"msg\":\"\",\"data\":{\"status\":1}}";

    /** Logs in, answers getMyPopulazeInfo with {@code info} and opens more → popularize. */
    private MainActivity open(String info) {
        // Registered before login, because the screen asks for the info as soon as it opens.
        Backend.reply("/system/popularize/getMyPopulazeInfo.md", info);
        MainActivity main = Start.login();
        Start.more(main, R.id.popularize);
        Backend.awaitRequest("/system/popularize/getMyPopulazeInfo.md");
        // The brief WebView appears only once the info reply has been handled.
        Backend.idleUntil(() -> main.findViewById(R.id.popularizeBrief) != null);
        return main;
    }

    @Test
    public void aDoctorWithNoRecordAppliesAndGetsTheDeskCard() throws Exception {
        // A promoter (doctor 10002) used the app before and logged out.
        Backend.reply("/system/popularize/getMyPopulazeInfo.md", PROMOTER);
        // Logs in as doctor 10002, so a promoter record is cached for a different user than the
        // one logged in later.
        MainActivity before = Start.login(Start.DOCTOR.replace("10001", "10002"));
        Start.more(before, R.id.popularize);
        // Waits until the earlier user's record is cached, so the logout below has something to
        // leave behind.
        Backend.idleUntil(() -> UserCache.getPopularizeInfo() != null);
        before.findViewById(R.id.logout).performClick();
        // Logout asks for confirmation first.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Start.started(before, LoginActivity.class);
        Backend.reset();

        // Doctor 10001 has no record, so the apply wording and the hidden statistics show that
        // 10002's cached promoter status was not reused.
        MainActivity main = open(StubServer.DEFAULT_REPLY);
        assertEquals("成为推广大使", ((RadioButton) main.findViewById(R.id.beSpreader)).getText().toString());
        assertEquals(View.GONE, main.findViewById(R.id.dataStatistic).getVisibility());
        WebView brief = main.findViewById(R.id.popularizeBrief);
        assertEquals("file:///android_asset/html/popularize_brief_introduce.html", shadowOf(brief).getLastLoadedUrl());
        // Opening the asset shows that the page the WebView loaded is packaged with the app.
        main.getAssets().open("html/popularize_brief_introduce.html").close();

        Backend.reply("/system/popularize/applyPopularizer.md", PROMOTER);
        main.findViewById(R.id.createBindQrBtn).performClick();
        Start.started(main, CreateBindQrActivity.class);
        // The preference key ends with the user id, here 10001. The stored value is the reply's
        // data object.
        assertEquals("{\"status\":1}", MyApplication.getPreference("PREFRENCE_POPULARIZE_INFO10001"));
        assertEquals("恭喜你已经成为推广大使！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void scanningAPromoterCodeBindsTheDoctor() throws Exception {
        MainActivity main = open(StubServer.DEFAULT_REPLY);
        main.findViewById(R.id.bindQrBtn).performClick();
        ShadowActivity.IntentForResult scan = shadowOf(main).getNextStartedActivityForResult();
        // The scanner is built from the very intent the main activity started for a result.
        PopularizeQrcodeActivity scanner = Robolectric.buildActivity(PopularizeQrcodeActivity.class, scan.intent).setup().get();
        SurfaceView preview = scanner.findViewById(R.id.preview_view);
        // Firing surfaceCreated on every registered callback is what makes the scanner open its
        // camera.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
        }
        // The camera is a private field of the scanner, so it is read by reflection.
        Field field = PopularizeQrcodeActivity.class.getDeclaredField("camera");
        field.setAccessible(true);
        Camera camera = (Camera) field.get(scanner);
        // The frame is sized to the camera's reported preview size, so the decoder reads it with
        // matching width and height.
        Camera.Size size = camera.getParameters().getPreviewSize();
        shadowOf(camera).invokePreviewCallback(frame("PQ-8001", size.width, size.height));
        // The scanner finishes on its own once it decodes a code.
        Backend.idleUntil(scanner::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());

        Backend.reply("/system/popularize/codeBinding.md", PROMOTER);
        // Passing the scanner's result back to the main activity is what posts the binding
        // request.
        shadowOf(main).receiveResult(scan.intent, Activity.RESULT_OK, shadowOf(scanner).getResultIntent());
        StubServer.Request bind = Backend.awaitRequest("/system/popularize/codeBinding.md");
        assertEquals("PQ-8001", bind.getParam("qrCode"));
        // Name, phone and department come from the logged-in doctor's profile, not from the scan.
        assertEquals("李明", bind.getParam("name"));
        assertEquals("13800000000", bind.getParam("phone"));
        assertEquals("中医内科", bind.getParam("department"));
        Backend.idleUntil(() -> UserCache.getPopularizeInfo() != null);
        assertEquals("绑定成功，恭喜你已经成为推广大使！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aCancelledScanBindsNothing() {
        MainActivity main = open(StubServer.DEFAULT_REPLY);
        main.findViewById(R.id.bindQrBtn).performClick();
        ShadowActivity.IntentForResult scan = shadowOf(main).getNextStartedActivityForResult();
        PopularizeQrcodeActivity scanner = Robolectric.buildActivity(PopularizeQrcodeActivity.class, scan.intent).setup().get();
        // Going back without a scan must finish the scanner with RESULT_CANCELED.
        scanner.onBackPressed();
        assertTrue(scanner.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(scanner).getResultCode());
        shadowOf(main).receiveResult(scan.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        // Lets pending work run once before checking that nothing was posted.
        Backend.idleUntil(() -> true);
        assertNull(Backend.lastRequest("/system/popularize/codeBinding.md"));
    }

    @Test
    public void aPromoterSeesTheDeskCardAndMailsIt() {
        MainActivity main = open(PROMOTER);
        assertEquals("推广大使活动介绍", ((RadioButton) main.findViewById(R.id.beSpreader)).getText().toString());
        // A promoter is already bound, so the bind button is hidden.
        assertEquals(View.GONE, main.findViewById(R.id.bindQrBtn).getVisibility());
        main.findViewById(R.id.createBindQrBtn).performClick();
        CreateBindQrActivity card = Start.started(main, CreateBindQrActivity.class);
        String url = MyApplication.BASE_URL + "/system/share/showDeskCard.md";
        assertEquals(url, shadowOf((WebView) card.findViewById(R.id.preview_qrcode)).getLastLoadedUrl());
        // The WebView's cookie for the desk card URL must hold a name=value pair; the message
        // argument prints the cookie if it does not.
        assertTrue(CookieManager.getInstance().getCookie(url), CookieManager.getInstance().getCookie(url).contains("="));

        Backend.reply("/system/share/sendDeskCardByEmail.md", "{\"success\":true,\"msg\":\"发送成功\"}");
        card.findViewById(R.id.send_email).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The mail field has no known id, so it is found by searching the dialog's views.
        EditText mail = findEditText(dialog.getWindow().getDecorView());
        mail.setText("li@example.com");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("li@example.com", Backend.awaitRequest("/system/share/sendDeskCardByEmail.md").getParam("mail"));
        Backend.idleUntil(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void recommendingTheAppSharesTheServersShareInfo() {
        MainActivity main = open(PROMOTER);
        main.findViewById(R.id.recommendPatient).performClick();
        // The share button exists only after the recommendation page has been shown.
        Backend.idleUntil(() -> main.findViewById(R.id.btn_share) != null);
        WebView page = main.findViewById(R.id.content);
        String link = MyApplication.BASE_URL + "/system/share/userapp.md?id=10001";
        // The recommendation link carries the logged-in user id.
        assertEquals(link, shadowOf(page).getLastLoadedUrl());

        Backend.reply("/system/share/getMyShareInfo.md", "{\"success\":true,\"data\":{\"title\":\"中医问诊\","
                + "\"icon\":\"/img/share.png\",\"introduction\":\"扫码下载\"}}");
        main.findViewById(R.id.btn_share).performClick();
        // The patient recommendation asks for share info with shareType 2.
        assertEquals("2", Backend.awaitRequest("/system/share/getMyShareInfo.md").getParam("shareType"));
        Backend.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().getListView() != null); // the share panel, not another alert
        String panel = Arrays.toString(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems());
        // Each share panel item joins the title, introduction and link with newlines.
        assertTrue(panel, panel.contains("中医问诊\n扫码下载\n" + link));
    }

    @Test
    public void afterARotationThePatientRecommendationStillShares() {
        MainActivity before = open(PROMOTER);
        before.findViewById(R.id.recommendPatient).performClick();
        Backend.idleUntil(() -> before.findViewById(R.id.btn_share) != null);

        // After recreation, the restored screen must show the recommendation page again and still
        // share.
        MainActivity main = Start.recreate(before);
        Backend.idleUntil(() -> main.findViewById(R.id.btn_share) != null);
        String link = MyApplication.BASE_URL + "/system/share/userapp.md?id=10001";
        assertEquals(link, shadowOf((WebView) main.findViewById(R.id.content)).getLastLoadedUrl());
        Backend.reply("/system/share/getMyShareInfo.md", "{\"success\":true,\"data\":{\"title\":\"中医问诊\","
                + "\"icon\":\"/img/share.png\",\"introduction\":\"扫码下载\"}}");
        main.findViewById(R.id.btn_share).performClick();
        assertEquals("2", Backend.awaitRequest("/system/share/getMyShareInfo.md").getParam("shareType"));
        Backend.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().getListView() != null);
    }

    @Test
    public void statisticsShowEightChartsInAPagerOrAGrid() {
        MainActivity main = open(PROMOTER);
        assertEquals(View.VISIBLE, main.findViewById(R.id.dataStatistic).getVisibility());
        main.findViewById(R.id.dataStatistic).performClick();
        Backend.idleUntil(() -> main.findViewById(R.id.oneChartView) != null);
        // 2 client types times 4 report types gives 8 statistics requests, each for user 10001.
        // The loops wait for each pair in any order.
        for (String client : new String[] {"1", "2"}) {
            for (String type : new String[] {"regist", "down", "consume", "income"}) {
                Backend.idleUntil(() -> Backend.requests().stream().anyMatch(r -> r.getPath().equals("/system/popReportStatistics.md")
                        && type.equals(r.getParam("type")) && client.equals(r.getParam("clientType")) && "10001".equals(r.getParam("userId"))));
            }
        }
        ViewPager pager = main.findViewById(R.id.oneChartView);
        // The pager holds the 4 charts of one client type.
        assertEquals(4, pager.getAdapter().getCount());
        List<View> doctorCharts = children(pager);
        main.findViewById(R.id.patientBtn).performClick();
        Backend.idleUntil(() -> true);
        assertEquals(doctorCharts.size(), children(pager).size());
        // Switching to patients must replace every chart view with a new one, keeping the same
        // count.
        assertTrue(Collections.disjoint(doctorCharts, children(pager)));

        // The toggle swaps the pager for a grid showing the same 4 charts at once.
        main.findViewById(R.id.showCharts).performClick();
        GridView grid = main.findViewById(R.id.fourChartsView);
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(View.GONE, pager.getVisibility());
        assertEquals(4, grid.getAdapter().getCount());
    }

    @Test
    public void promoterStateThatComesAfterTheAppWentToTheBackgroundStillShowsTheFirstTab() {
        Backend.reply("/system/popularize/getMyPopulazeInfo.md", PROMOTER);
        MainActivity main = Start.login();
        // Tab 5 opens the "more" popup menu instead of a page.
        Start.tab(main, 5);
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.popularize).performClick();
        main.getFragmentManager().executePendingTransactions(); // the screen resumes and asks now
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        // Pausing and saving state before the reply is handled checks that a late reply still
        // selects the first tab.
        instrumentation.callActivityOnPause(main);
        instrumentation.callActivityOnSaveInstanceState(main, new Bundle());

        Backend.awaitRequest("/system/popularize/getMyPopulazeInfo.md");
        Backend.idleUntil(() -> UserCache.getPopularizeInfo() != null);
        assertEquals(R.id.beSpreader, ((RadioGroup) main.findViewById(R.id.choices)).getCheckedRadioButtonId());
        Backend.idleUntil(() -> main.findViewById(R.id.popularizeBrief) != null);
    }

    @Test
    public void bindReplyThatComesAfterTheTabWasLeftStillShowsItsMessage() {
        MainActivity main = open(StubServer.DEFAULT_REPLY);
        main.findViewById(R.id.bindQrBtn).performClick();
        Intent scan = shadowOf(main).getNextStartedActivityForResult().intent;
        // A failed binding whose message must still reach the user.
        Backend.reply("/system/popularize/codeBinding.md", "{\"success\":false,\"msg\":\"二维码已失效\"}");
        // A scan result with a code extra is enough to post the binding request.
        shadowOf(main).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("qrCode", "PQ-8001"));
        leaveTheSpreaderTab(main);
        Backend.idleUntil(() -> "二维码已失效".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Picks the doctor recommendation tab at once, before a pending reply is handled. */
    private static void leaveTheSpreaderTab(MainActivity main) {
        // The click and the pending transactions both run before the binding reply is handled.
        main.findViewById(R.id.recommendDoctor).performClick();
        main.getFragmentManager().executePendingTransactions();
    }

    /** A camera preview frame (NV21) showing a QR code of {@code text}. */
    private static byte[] frame(String text, int width, int height) throws Exception {
        // The QR code is drawn at the full frame size, so each pixel maps to one luma byte.
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height);
        // NV21 holds width*height luma bytes followed by half as many interleaved chroma bytes;
        // 640x480 gives 307200 + 153600 = 460800.
        byte[] yuv = new byte[width * height * 3 / 2];
        // 128 is neutral chroma; the luma part is overwritten below.
        Arrays.fill(yuv, (byte) 128);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Dark modules become luma 0 and light ones 255, giving a black and white image.
                yuv[y * width + x] = code.get(x, y) ? 0 : (byte) 255;
            }
        }
        return yuv;
    }

    /**
     * Copies the current children, so they can be compared with the views after a switch.
     */
    private static List<View> children(ViewGroup group) {
        List<View> views = new ArrayList<View>();
        for (int i = 0; i < group.getChildCount(); i++) {
            views.add(group.getChildAt(i));
        }
        return views;
    }

    /**
     * Depth-first search returning the first EditText found, or null if the tree has none.
     */
    private static EditText findEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                EditText found = findEditText(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
