/*
 * Drives the entrance screens under Robolectric against a stubbed backend. Each test queues canned
 * replies with Backend.reply, then launches or logs in through Start. It then idles the main
 * looper with Backend.idleUntil before checking views, toasts, saved preferences and the
 * ActiveAndroid tables. The ok helper wraps a JSON fragment in the server's success envelope.
 * awaitSync holds table reads back until the static-data sync's database thread has ended, so they
 * never race its writes. The tests cover the empty launcher, a manual login, a refused password,
 * field checks that send nothing, a login from saved credentials and a login that goes on after an
 * unparsable update list.
 */
package com.valvalio.tcm.activity.entrance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.activeandroid.query.Select;
import com.valvalio.tcm.R;
import com.valvalio.tcm.activity.MainActivity;
import com.valvalio.tcm.cache.DiseaseType;
import com.valvalio.tcm.cache.UserCache;
import com.valvalio.tcm.cache.message.LocalMessageOperater;
import com.valvalio.tcm.hffw.android.common.MyApplication;
import com.valvalio.tcm.stub.server.StubServer;
import com.valvalio.tcm.testsupport.Backend;
import com.valvalio.tcm.testsupport.Start;
import com.valvalio.tcm.testsupport.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.stream.Collectors;

/** The start: the launcher, logging in (by hand and by itself) and the static-data sync it starts. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class LoginActivityTest {

    /**
     * Puts a raw JSON fragment in as the data member of a success envelope; ok("[]") gives
     * {"success":true,"msg":"","total":0,"data":[]}. The argument is spliced in unescaped, so it
     * must already be valid JSON.
     */
    static String ok(String data) {
        return "{\"success\":true,\"msg\":\"\",\"total\":0,\"data\":" + data + "}";
    }

    /** Waits until the sync's database thread, started once the update list came, has ended. */
    static void awaitSync(String tablePath) {
        // Waiting for the table request comes first because the DbThread may not exist before it.
        // Without this, the thread check alone could pass at once.
        Backend.awaitRequest(tablePath);
        // Matching the class-name suffix avoids referring to the nested thread class itself. The
        // wait ends when no live thread of that class is left.
        Backend.idleUntil(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> t.getClass().getName().endsWith("StaticDataController$DbThread")));
    }

    /**
     * Opens a fresh launcher on every call, fills both fields and taps login. Nothing waits
     * afterwards, so callers must idle the looper themselves before they check results.
     */
    private static LoginActivity typeAndLogin(String mobile, String password) {
        LoginActivity login = Start.launcher();
        ((EditText) login.findViewById(R.id.phone)).setText(mobile);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        return login;
    }

    @Test
    public void launcherShowsLoginAndFillsTheStaticTables() {
        // Both replies are queued before the launch, since the launcher starts the sync on its
        // own.
        Backend.reply("/system/static/getStaticDataUpdateList.md", ok("[\"tcm_reg_skilled_illness\"]"));
        Backend.reply("/system/static/getIllnessCatalogList.md", ok("[{\"value\":\"1\",\"text\":\"肺系病证\"}]"));
        LoginActivity login = Start.launcher();

        // The launcher sets up the application's database and image loader; the later table reads
        // depend on them.
        assertNotNull(MyApplication.finalDb);
        assertNotNull(MyApplication.imageLoader);
        // With no saved login name the phone field starts empty, unlike in the saved-password test
        // below.
        assertEquals("", ((EditText) login.findViewById(R.id.phone)).getText().toString());
        // The single DiseaseType row is read only after the sync thread has ended, so it is the
        // row from the canned catalog reply.
        awaitSync("/system/static/getIllnessCatalogList.md");
        assertEquals("肺系病证", new Select().from(DiseaseType.class).<DiseaseType>executeSingle().getText());
    }

    @Test
    public void loginLoadsTheDoctorsDataAndOpensTheMainScreen() {
        Backend.reply("/doctor/book/getBookerCountList.md", ok("[{\"bookDate\":\"2014-09-01\",\"num\":3}]"));
        // Start.login runs the whole login. The checks below cover each follow-up request it sets
        // off and what ends up cached.
        MainActivity main = Start.login();

        assertEquals("李明", UserCache.me.getName());
        // Reading the recorded request proves the typed password reaches the server as the
        // password parameter.
        assertEquals(Start.PASSWORD, Backend.lastRequest("/auth/login.md").getParam("password"));
        assertNotNull(Backend.lastRequest("/system/msg/getMessageList.md"));
        assertEquals("2014-08-01", Backend.lastRequest("/doctor/book/getBookerCountList.md").getParam("startDate"));
        assertNotNull(Backend.lastRequest("/doctor/treatment/getOftenUsingHerbList.md"));
        // The num of 3 from the booker-count reply is returned by UserCache, so the reply was
        // parsed into per-day booking counts.
        assertEquals(3, UserCache.getInstance().getBookNum(2014, 8, 1));
        // A successful login stores both credentials, which the saved-password test depends on.
        assertEquals(Start.MOBILE, MyApplication.getPreference(RegisterActivity.PRE_LOGIN_NAME));
        assertEquals(Start.PASSWORD, MyApplication.getPreference(RegisterActivity.PRE_LOGIN_PSW));
        assertNotNull(main);
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndStays() {
        // The account is registered with Start.PASSWORD, so the server refuses the different
        // password typed below.
        Backend.account(Start.MOBILE, Start.PASSWORD, Start.DOCTOR);
        LoginActivity login = typeAndLogin(Start.MOBILE, "654321");
        // Idling until any toast appears waits for the failed reply to be handled, rather than for
        // a fixed time.
        Backend.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals(StubServer.LOGIN_FAILED, ShadowToast.getTextOfLatestToast());
        // A refused login caches no user, starts no activity and leaves the login button enabled
        // for another try.
        assertNull(UserCache.me);
        assertNull(shadowOf(login).getNextStartedActivity());
        assertTrue(login.findViewById(R.id.btn_login).isEnabled());
    }

    @Test
    public void badFieldsAreRefusedBeforeAnyRequest() {
        LoginActivity login = typeAndLogin("", Start.PASSWORD);
        assertEquals(login.getString(R.string.error_field_required), ((EditText) login.findViewById(R.id.phone)).getError());
        // Neither this empty password nor the five-character password on the next line gets its
        // own check. Both are covered by the final assertion that no login request was ever
        // recorded.
        typeAndLogin("23800000000", "");
        typeAndLogin(Start.MOBILE, "12345");
        // One idle pass with an always-true condition gives any queued work a chance to run before
        // the request log is read.
        Backend.idleUntil(() -> true);
        assertNull(Backend.lastRequest("/auth/login.md"));
    }

    @Test
    public void savedPasswordLogsInByItselfOnceTheStaticDataIsIn() {
        Backend.reply("/system/static/getStaticDataUpdateList.md", ok("[\"tcm_reg_skilled_illness\"]"));
        Backend.reply("/system/static/getIllnessCatalogList.md", ok("[{\"value\":\"1\",\"text\":\"肺系病证\"}]"));
        Backend.account(Start.MOBILE, Start.PASSWORD, Start.DOCTOR);
        // Saved credentials make the launcher fill the phone field and log in without any tap.
        MyApplication.setPreference(RegisterActivity.PRE_LOGIN_NAME, Start.MOBILE);
        MyApplication.setPreference(RegisterActivity.PRE_LOGIN_PSW, Start.PASSWORD);
        LoginActivity login = Start.launcher();
        assertEquals(Start.MOBILE, ((EditText) login.findViewById(R.id.phone)).getText().toString());
        // Start.started waits for MainActivity to be launched from the login screen, here with no
        // click at all.
        Start.started(login, MainActivity.class);
        // The login waits for the sync: its database transaction would block the login's own writes.
        List<String> paths = Backend.requests().stream().map(r -> r.getPath()).collect(Collectors.toList());
        // indexOf returns the first occurrence. A missing login would give -1, which is never
        // greater than the catalog's index, so the check would fail.
        assertTrue(paths.indexOf("/auth/login.md") > paths.indexOf("/system/static/getIllnessCatalogList.md"));
        assertEquals("肺系病证", new Select().from(DiseaseType.class).<DiseaseType>executeSingle().getText());
    }

    @Test
    public void loginGoesOnWhenTheUpdateListIsNotJson() {
        // A non-JSON body makes the sync fail at parsing, which shows up as the toast checked
        // below.
        Backend.reply("/system/static/getStaticDataUpdateList.md", "<html>502 Bad Gateway</html>");
        // A message is queued so the wait can also confirm that the message load after login
        // stored it under id 1.
        Backend.reply("/system/msg/getMessageList.md", ok("[{\"id\":1,\"senderId\":\"u1\",\"sender\":\"王芳\","
                + "\"receiverId\":\"10001\",\"message\":\"a\",\"readed\":false}]"));
        Backend.account(Start.MOBILE, Start.PASSWORD, Start.DOCTOR);
        LoginActivity login = typeAndLogin(Start.MOBILE, Start.PASSWORD);
        // The login waits for the sync's answer; an unreadable one must still let it go on.
        Backend.idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null
                && LocalMessageOperater.getMessage(1) != null);

        // The toast carries the sync's parse-error text, while the login and its follow-up loads
        // still complete.
        assertEquals("基础数据更新失败：数据解析错误", ShadowToast.getTextOfLatestToast());
        assertEquals(Start.MOBILE, Backend.lastRequest("/auth/login.md").getParam("mobile"));
        assertEquals("李明", UserCache.me.getName());
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // Resets UserCache after the login this test made.
        UserCache.clear();
    }
}
