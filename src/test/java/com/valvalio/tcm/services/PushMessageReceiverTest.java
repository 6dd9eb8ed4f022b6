/*
 * Sends push message broadcasts to the app and checks what follows: the device binding after
 * login, a notification for a new message, a broadcast and notification for a free consult, and a
 * return to login when the user logs in elsewhere. Every test logs in first with Start.login.
 * Commands are sent as JSON strings in the push message extra, and notifications are read through
 * the shadow NotificationManager. pushFreeConsult waits until the consult has been counted, so
 * that no request from it is still in flight when the next test starts.
 */
package com.valvalio.tcm.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.baidu.android.pushservice.PushConstants;
import com.valvalio.tcm.R;
import com.valvalio.tcm.activity.entrance.LoginActivity;
import com.valvalio.tcm.activity.onlineasking.OnLineAskingDetailActivity;
import com.valvalio.tcm.cache.FreeConsults;
import com.valvalio.tcm.cache.UserCache;
import com.valvalio.tcm.fragment.main.Asking;
import com.valvalio.tcm.testsupport.Backend;
import com.valvalio.tcm.testsupport.Start;
import com.valvalio.tcm.testsupport.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

/** Push: binding this device, and the three commands the push service delivers. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class PushMessageReceiverTest {

    private static final Application app = RuntimeEnvironment.getApplication();

    private static void push(String command) {
        // Limiting the intent to this app's package means only this app's receivers get the
        // message.
        app.sendBroadcast(new Intent(PushConstants.ACTION_MESSAGE).setPackage(app.getPackageName())
                .putExtra(PushConstants.EXTRA_MESSAGE_STRING, command));
    }

    /**
     * Pushes free consult c9 with the main screen up, and waits until the consult screen has asked
     * for its detail and listed the reply, so that no request is left in flight for the next test.
     */
    private static void pushFreeConsult() {
        // The consult detail reply is queued before the push that leads to that request.
        Asking.replyData("/doctor/consult/getConsultDetail.md", Asking.consult(9, "赵敏", null));
        // Comparing with the count taken before the push means the wait does not depend on how
        // many consults already exist.
        int before = FreeConsults.getConsultsCount();
        // busiData is itself a JSON string inside the message, so its quotes are escaped twice.
        push("{\"cmd\":\"FREECONSULT\",\"msg\":\"有新的免费问询\",\"busiData\":\"{\\\"consultId\\\":\\\"c9\\\"}\"}");
        Backend.idleUntil(() -> FreeConsults.getConsultsCount() == before + 1);
    }

    private static List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void mainScreenBindsThisDeviceForPush() {
        final String bind = "/system/msg/bindingBaiduUser.md";
        Start.login();
        // The channel id arrives asynchronously, so the test waits both for the bind request and
        // for a channel id that matches the bdChannelId it sent.
        Backend.idleUntil(() -> Backend.lastRequest(bind) != null && PushMessageReceiver.channelId != null
                && PushMessageReceiver.channelId.equals(Backend.lastRequest(bind).getParam("bdChannelId")));
        assertEquals(PushMessageReceiver.baiduUserId, Backend.lastRequest(bind).getParam("bdUserId"));
    }

    @Test
    public void newMessageRaisesANotificationThatOpensTheConsult() {
        Start.login();
        Backend.reply("/system/msg/getMessageList.md", "{\"success\":true,\"data\":[{\"id\":5,\"sessionId\":\"2001\","
                + "\"messageType\":\"1\",\"sender\":\"王芳\",\"senderId\":\"u3001\",\"receiverId\":\"10001\",\"message\":\"您好\"}]}");
        push("{\"cmd\":\"GETMESSAGE\"}");
        Backend.idleUntil(() -> notifications().size() == 1);

        Notification n = notifications().get(0);
        assertEquals("收到王芳发来的消息", n.extras.getString(Notification.EXTRA_TITLE));
        // The intent that the notification's PendingIntent would start.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(OnLineAskingDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("2001", open.getStringExtra("sessionId"));

        // A free consult notified afterwards opens the same screen, yet leaves this notification's consult.
        pushFreeConsult();
        Backend.idleUntil(() -> notifications().size() == 2);
        // A second notification leaves the first one's intent unchanged, so it still carries
        // session 2001.
        assertEquals("2001", shadowOf(n.contentIntent).getSavedIntent().getStringExtra("sessionId"));
    }

    @Test
    public void freeConsultIsAnnouncedAndNotified() {
        Start.login();
        pushFreeConsult();
        Backend.idleUntil(() -> notifications().size() == 1);

        assertEquals("您收到了新的问询", notifications().get(0).extras.getString(Notification.EXTRA_TITLE));
        Intent announced = null;
        // Keeps the last broadcast that has this action.
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if ("com.valvalio.tcm.FREE_CONSULT_RECIEVER".equals(i.getAction())) {
                announced = i;
            }
        }
        assertEquals("c9", announced.getStringExtra("consultId"));
    }

    @Test
    public void loginElsewhereSendsBackToLoginWhichOnlyClosesAfterwards() {
        Start.login();
        push("{\"cmd\":\"OTHERLOGIN\"}");
        // Logging in elsewhere clears the cached user.
        Backend.idleUntil(() -> UserCache.me == null);
        Intent again = shadowOf(app).getNextStartedActivity();
        // Skips the other started activities until the login screen's intent is reached.
        while (!LoginActivity.class.getName().equals(again.getComponent().getClassName())) {
            again = shadowOf(app).getNextStartedActivity();
        }
        // Clearing the requests means a missing login request proves the login screen did not log
        // in by itself.
        Backend.server().clearRequests();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, again).setup().get();
        Backend.idleUntil(() -> true);
        assertNull(Backend.lastRequest("/auth/login.md"));

        ((EditText) login.findViewById(R.id.password)).setText(Start.PASSWORD);
        login.findViewById(R.id.btn_login).performClick();
        Backend.idleUntil(login::isFinishing);
        assertNotNull(UserCache.me);
        // After a successful login, the login screen closes without starting another activity.
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
