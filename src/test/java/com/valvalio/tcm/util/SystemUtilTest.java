/*
 * Checks that SystemUtil.setAlarmParams sets the notification's sound bit from the prompt-tone
 * preference, whatever the exit-receive preference holds.
 */
package com.valvalio.tcm.util;

import static org.junit.Assert.assertEquals;

import android.app.Notification;

import com.valvalio.tcm.Constants;
import com.valvalio.tcm.hffw.android.common.MyApplication;
import com.valvalio.tcm.testsupport.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Notification alerts: the prompt tone has its own switch, apart from "receive after exit". */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class SystemUtilTest {

    /**
     * Masks the defaults of a fresh notification after setAlarmParams, so the result is
     * DEFAULT_SOUND when the sound bit was set and 0 when it was not; other bits are ignored.
     */
    private static int sound() {
        Notification n = new Notification();
        SystemUtil.setAlarmParams(RuntimeEnvironment.getApplication(), n);
        return n.defaults & Notification.DEFAULT_SOUND;
    }

    @Test
    public void promptToneFollowsOnlyItsOwnSwitch() {
        // The exit switch is on and the tone switch is not yet set here, so no sound bit is
        // expected.
        MyApplication.setPreference(Constants.SET_EXIT_MSG_RECEIVE, "1");
        assertEquals(0, sound());
        // The tone goes on while the exit switch goes off, and the sound must still come, so the
        // tone follows its own switch.
        MyApplication.setPreference(Constants.SET_MSG_PROMPT_TONE, "1");
        MyApplication.setPreference(Constants.SET_EXIT_MSG_RECEIVE, "0");
        assertEquals(Notification.DEFAULT_SOUND, sound());
    }
}
