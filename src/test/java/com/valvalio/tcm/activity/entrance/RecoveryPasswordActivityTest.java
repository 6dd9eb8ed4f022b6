/*
 * Walks the password recovery flow from the launcher: request a phone check code, enter it, then
 * type a new password twice. A mismatched confirmation is refused on screen without a request. The
 * matching one sends mobile, code and new password. The final button opens the login screen with
 * the old task cleared.
 */
package com.valvalio.tcm.activity.entrance;

import static com.valvalio.tcm.activity.entrance.RegisterActivityTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ViewSwitcher;

import com.valvalio.tcm.R;
import com.valvalio.tcm.stub.server.StubServer;
import com.valvalio.tcm.testsupport.Backend;
import com.valvalio.tcm.testsupport.Start;
import com.valvalio.tcm.testsupport.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Recovering the password from the launcher: phone code, new password, back to login. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class RecoveryPasswordActivityTest {

    @Test
    public void newPasswordIsSentWithThePhoneCode() {
        // The reply's msg field holds the same code the test types in later.
        Backend.reply("/auth/sendPhoneCheckCode.md", "{\"success\":true,\"msg\":\"8765\",\"data\":null}");
        LoginActivity login = Start.launcher();
        login.findViewById(R.id.btn_to_recovery).performClick();
        final RecoveryPasswordActivity rec = Start.started(login, RecoveryPasswordActivity.class);
        type(rec, R.id.phone, Start.MOBILE);
        rec.findViewById(R.id.btn_ok).performClick();
        // The next button only becomes visible once the code request has been answered, so it
        // serves as the wait condition.
        Backend.idleUntil(() -> rec.findViewById(R.id.btn_next).getVisibility() == View.VISIBLE);
        assertEquals("password", Backend.lastRequest("/auth/sendPhoneCheckCode.md").getParam("type"));
        type(rec, R.id.vc_edit, "8765");
        rec.findViewById(R.id.btn_next).performClick();
        type(rec, R.id.password, "abcdef");
        type(rec, R.id.confirm_password, "abcdeg");
        rec.findViewById(R.id.btn_recovery).performClick();
        // The mismatch is caught on the device: the confirm field gets the error text and
        // retrievePassword is never requested.
        assertEquals(rec.getString(R.string.error_psw_not_equal), ((EditText) rec.findViewById(R.id.confirm_password)).getError());
        assertNull(Backend.lastRequest("/auth/retrievePassword.md"));

        type(rec, R.id.confirm_password, "abcdef");
        rec.findViewById(R.id.btn_recovery).performClick();
        StubServer.Request r = Backend.awaitRequest("/auth/retrievePassword.md");
        assertEquals(Start.MOBILE, r.getParam("mobile"));
        assertEquals("8765", r.getParam("checkCode"));
        assertEquals("abcdef", r.getParam("newPassword"));
        final ViewSwitcher done = (ViewSwitcher) rec.findViewById(R.id.vs2);
        // Child 1 of this switcher is the finished view, so reaching it means the server's reply
        // was handled.
        Backend.idleUntil(() -> done.getDisplayedChild() == 1);
        rec.findViewById(R.id.btn_to_main).performClick();
        Intent back = shadowOf(rec).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), back.getComponent().getClassName());
        // Masking with the flag only checks that CLEAR_TASK is set, whatever other flags the
        // intent carries.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK, back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK);
    }
}
