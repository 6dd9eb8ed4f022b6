package com.valvalio.tcm.testsupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.valvalio.tcm.R;
import com.valvalio.tcm.activity.MainActivity;
import com.valvalio.tcm.activity.entrance.LoginActivity;
import com.valvalio.tcm.hffw.android.common.MyApplication;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start for job tests: the launcher named in the manifest, the demo doctor's login
 * through it, and the screens that one screen opens. Run with {@code @Config(application =
 * TestApp.class)}; replies the test needs go to {@link Backend} first.
 */
public final class Start {

    public static final String MOBILE = "13800000000";
    public static final String PASSWORD = "123456";
    /** The demo doctor that /auth/login.md answers with (as stubs/server/data/accounts.json). */
    public static final String DOCTOR = "{\"doctorId\":\"10001\",\"name\":\"李明\",\"sex\":\"1\","
            + "\"mobile\":\"13800000000\",\"status\":\"1\",\"type\":1,\"age\":1978,\"title\":\"主治医师\","
            + "\"hospitalId\":\"1\",\"hospitalName\":\"演示中医医院\",\"departmentId\":\"3\","
            + "\"departmentName\":\"中医内科\",\"consultPrice\":20.0,\"skilledIllness\":[201,202],"
            + "\"skilledDepartment\":[3]}";

    private Start() {
    }

    /** Starts the manifest's MAIN/LAUNCHER activity (created, started, resumed). */
    public static LoginActivity launcher() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull("The manifest names no launcher", intent);
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    /** Logs in as the demo doctor (doctorJson) from the launcher and returns the MainActivity it opens. */
    public static MainActivity login(String doctorJson) {
        Backend.account(MOBILE, PASSWORD, doctorJson);
        LoginActivity login = launcher();
        ((EditText) login.findViewById(R.id.phone)).setText(MOBILE);
        ((EditText) login.findViewById(R.id.password)).setText(PASSWORD);
        login.findViewById(R.id.btn_login).performClick();
        return started(login, MainActivity.class);
    }

    /** Logs in as the demo doctor from the launcher and returns the MainActivity it opens. */
    public static MainActivity login() {
        return login(DOCTOR);
    }

    /** Taps tab {@code index} of the main screen's menu bar (0 patients ... 4 my, 5 "more"). */
    public static void tab(MainActivity main, int index) {
        ((ViewGroup) main.findViewById(R.id.menu_container)).getChildAt(index).performClick();
        Backend.idleUntil(() -> true);
    }

    /** Opens the "more" popup (tab 5) and taps its item {@code itemId} (R.id.vis_setting, auction, popularize). */
    public static void more(MainActivity main, int itemId) {
        tab(main, 5);
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(itemId).performClick();
        Backend.idleUntil(() -> true);
    }

    /**
     * Waits (running the main looper) until {@code from} has started an activity, checks that it is
     * of class {@code cls}, and creates, starts and resumes it with that intent.
     */
    public static <T extends Activity> T started(final Activity from, Class<T> cls) {
        Backend.idleUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /**
     * Rotates the screen: {@code activity} is recreated as the platform does it (its state saved,
     * the activity destroyed and a new one created, started and resumed from that state); returns
     * the new one, as the app's current activity.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T recreate(final T activity) {
        activity.recreate();
        Backend.idleUntil(() -> {
            Activity now = MyApplication.getInstance().getCurrentActivity();
            return now != null && now != activity && now.getClass() == activity.getClass();
        });
        return (T) MyApplication.getInstance().getCurrentActivity();
    }
}
