/*
 * Robolectric tests of MainActivity that start each case from Start.login() under the TestApp
 * application. They check the screen through views, shadows and the requests that the Backend
 * helper records. Backend.reply sets the answer for a request path before the code under test
 * sends it. Backend.idleUntil runs queued work until a condition holds, so asynchronous answers
 * are waited for rather than assumed. shown() tells which fragment the content area displays, and
 * the tab and menu checks compare its class against the expected one.
 */
package com.valvalio.tcm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valvalio.tcm.Constants;
import com.valvalio.tcm.R;
import com.valvalio.tcm.activity.entrance.LoginActivity;
import com.valvalio.tcm.activity.entrance.RegisterActivity;
import com.valvalio.tcm.fragment.child.PopularizeFragment;
import com.valvalio.tcm.fragment.child.patientcontrol.PatientMessageFragment;
import com.valvalio.tcm.fragment.main.AuctionFragment;
import com.valvalio.tcm.fragment.main.ClinicInfoFragment;
import com.valvalio.tcm.fragment.main.MyFragment;
import com.valvalio.tcm.fragment.main.OnlineAskingFragment;
import com.valvalio.tcm.fragment.main.PatientManageFragment;
import com.valvalio.tcm.fragment.main.TreatmentSettingFragment;
import com.valvalio.tcm.hffw.android.common.MyApplication;
import com.valvalio.tcm.services.InteractiveService;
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
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The main shell: tabs, the "more" menu, the unread badge, availability, logout and exit. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class MainActivityTest {

    /** The fragment the content area shows (added there and not hidden). */
    private static Fragment shown(MainActivity main) {
        // Scans every fragment and keeps the last one that sits in the content container, is added
        // and is not hidden. It returns null when none matches, so a caller's getClass() then
        // fails the test with a NullPointerException.
        Fragment shown = null;
        for (Fragment f : main.getFragmentManager().getFragments()) {
            if (f.getId() == R.id.content_container && f.isAdded() && !f.isHidden()) {
                shown = f;
            }
        }
        return shown;
    }

    @Test
    public void tabsAndMoreItemsSwitchTheScreen() {
        MainActivity main = Start.login();
        // The online asking page is what the content area shows right after login.
        assertTrue(shown(main) instanceof OnlineAskingFragment);
        // Expected fragment class per tab index 0 to 4. Start.tab(main, i) selects index i, so
        // index 2 must show PatientMessageFragment and index 4 MyFragment.
        Class<?>[] tabs = {PatientManageFragment.class, OnlineAskingFragment.class,
                PatientMessageFragment.class, ClinicInfoFragment.class, MyFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            Start.tab(main, i);
            assertEquals(tabs[i], shown(main).getClass());
        }
        // Each of the three entries of the more menu replaces the content with its own fragment.
        Start.more(main, R.id.vis_setting);
        assertTrue(shown(main) instanceof TreatmentSettingFragment);
        Start.more(main, R.id.auction);
        assertTrue(shown(main) instanceof AuctionFragment);
        Start.more(main, R.id.popularize);
        assertTrue(shown(main) instanceof PopularizeFragment);
    }

    @Test
    public void moreItemsAreRefusedWhileTheProfileIsUnderReview() {
        // Logs in with the doctor record whose status field is changed from 1 to 3 by a plain text
        // replace, so the rest of the fixture stays the same.
        MainActivity main = Start.login(Start.DOCTOR.replace("\"status\":\"1\"", "\"status\":\"3\""));
        Start.more(main, R.id.vis_setting);
        // The settings entry is refused with the review tip as a toast instead of a screen change.
        assertEquals(main.getString(R.string.tip_user_status_checking), ShadowToast.getTextOfLatestToast());
        Start.more(main, R.id.auction);
        // The auction entry is refused as well: the content still shows the page from right after
        // login.
        assertTrue(shown(main) instanceof OnlineAskingFragment);
        Start.more(main, R.id.popularize);
        // The popularize entry is not held back by the status and opens as usual.
        assertTrue(shown(main) instanceof PopularizeFragment);
    }

    @Test
    public void unreadMessagesShowOnTheMessagesTab() {
        // The message list is stubbed before login so the first fetch already returns two
        // messages, both with readed set to false.
        Backend.reply("/system/msg/getMessageList.md", "{\"success\":true,\"data\":["
                + "{\"id\":1,\"senderId\":\"u1\",\"sender\":\"王芳\",\"receiverId\":\"10001\",\"message\":\"a\",\"readed\":false},"
                + "{\"id\":2,\"senderId\":\"u2\",\"sender\":\"赵六\",\"receiverId\":\"10001\",\"message\":\"b\",\"readed\":false}]}");
        MainActivity main = Start.login();
        // The third child of the menu bar is the messages tab. Its first child is the icon group,
        // whose second child is the badge text.
        ViewGroup icon = (ViewGroup) ((ViewGroup) ((ViewGroup) main.findViewById(R.id.menu_container)).getChildAt(2)).getChildAt(0);
        final TextView badge = (TextView) icon.getChildAt(1);
        // The badge turns visible only after the asynchronous fetch returns, so the test waits for
        // it. It then shows the count of unread messages, 2 here.
        Backend.idleUntil(() -> badge.getVisibility() == View.VISIBLE);
        assertEquals("2", badge.getText().toString());
    }

    @Test
    public void statusMenuSetsAvailabilityAndFailedHeartbeatsGreyTheBar() {
        MainActivity main = Start.login();
        // Opens the status popup from the status bar and picks its status_all item.
        main.findViewById(R.id.status_container).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.status_all).performClick();
        final TextView status = (TextView) main.findViewById(R.id.status_text);
        // Waits for the status label to change, then checks that the online request sent the value
        // 2 for this choice.
        Backend.idleUntil(() -> "接受问询".equals(status.getText().toString()));
        assertEquals("2", Backend.lastRequest("/doctor/register/online.md").getParam("online"));

        // Choosing a status starts InteractiveService. Robolectric only records the start intent,
        // so the test creates the service from that intent.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(InteractiveService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(InteractiveService.class, started).create();
        final View offline = main.findViewById(R.id.network_status);
        // Before /heartbeat gets a reply, the beats count as failed. The bar must stay hidden
        // before each 60 s step, and the loop waits until exactly beat heartbeats were sent, first
        // 1 and then 2.
        for (int beat = 1; beat <= 2; beat++) {
            assertEquals(View.GONE, offline.getVisibility());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
            // Copy in a final local for the lambda, since beat changes every round.
            final int n = beat;
            Backend.idleUntil(() -> Backend.requests().stream().filter(r -> r.getPath().equals("/heartbeat")).count() == n);
        }
        // After two failed beats the offline bar shows. The last heartbeat still carries the
        // chosen availability 2, and a toast warns about the network.
        Backend.idleUntil(() -> offline.getVisibility() == View.VISIBLE);
        assertEquals("2", Backend.lastRequest("/heartbeat").getParam("online"));
        assertEquals("您的网络不稳定", ShadowToast.getTextOfLatestToast());

        // Once heartbeats succeed, the next 60 s beat hides the bar again.
        Backend.reply("/heartbeat", "{\"success\":true}");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        Backend.idleUntil(() -> offline.getVisibility() == View.GONE);
    }

    @Test
    public void logoutForgetsThePasswordAndBackTwiceExits() {
        final MainActivity main = Start.login();
        main.findViewById(R.id.logout).performClick();
        // Confirms the logout dialog. The activity finishes and the stored login password becomes
        // an empty string.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Backend.idleUntil(() -> main.isFinishing());
        assertEquals("", MyApplication.getPreference(RegisterActivity.PRE_LOGIN_PSW));
        // Clears the recorded requests so the check below sees only what the login screen sends.
        // With the password gone, it must not log in by itself.
        Backend.server().clearRequests();
        LoginActivity login = Start.started(main, LoginActivity.class);
        Backend.idleUntil(() -> true);
        assertEquals(null, Backend.lastRequest("/auth/login.md"));
        assertNotNull(login);

        // A fresh login for the exit part, with SET_EXIT_MSG_RECEIVE set to 1 before the back
        // presses.
        MainActivity again = Start.login();
        MyApplication.setPreference(Constants.SET_EXIT_MSG_RECEIVE, "1");
        // The first back press only shows a toast asking for a second press and keeps the activity
        // open. The second press finishes it.
        again.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(again.isFinishing());
        assertEquals("再点一次返回键，退出应用", ShadowToast.getTextOfLatestToast());
        again.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(again.isFinishing());
    }
}
