/*
 * Checks the update prompt that follows login. Backend stubs update.json and the package download
 * before Start.login, and the tests then watch the dialog, the toasts and the activity. One
 * answers with versionCode 99 and a download body that is not a package, expecting the note, the
 * size and a failure toast. The other answers with HTML in place of JSON and expects the main
 * screen to stay open.
 */
package com.valvalio.tcm.hffw.android.common.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.widget.TextView;

import com.valvalio.tcm.R;
import com.valvalio.tcm.activity.MainActivity;
import com.valvalio.tcm.testsupport.Backend;
import com.valvalio.tcm.testsupport.Start;
import com.valvalio.tcm.testsupport.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The update check the main screen makes when it opens. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class VersionModelTest {

    @Test
    public void newerVersionIsOfferedAndAnUnsignedDownloadIsNotInstalled() {
        Backend.reply("/app/doctor/update.json", "{\"versionCode\":99,\"note\":\"修复若干问题\","
                + "\"forceUpdate\":false,\"packageName\":\"tcm-doctor.apk\",\"packageSize\":\"3\"}");
        Backend.reply("/app/doctor/tcm-doctor.apk", "not a package");
        Start.login();
        Backend.idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        final Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("修复若干问题", ((TextView) dialog.findViewById(R.id.note)).getText().toString());
        TextView ok = (TextView) dialog.findViewById(R.id.ok);
        // The packageSize "3" from the reply is shown on the button as 3M.
        assertEquals("立即更新（3M）", ok.getText().toString());

        ok.performClick();
        Backend.awaitRequest("/app/doctor/tcm-doctor.apk");
        // Waits for the dialog to close after the download, then expects the failure toast for the
        // body that cannot be installed.
        Backend.idleUntil(() -> !dialog.isShowing());
        assertEquals("应用更新失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anUpdateFileThatIsNotJsonLeavesTheMainScreenRunning() {
        Backend.reply("/app/doctor/update.json", "<html>404 Not Found</html>");
        MainActivity main = Start.login();
        Backend.awaitRequest("/app/doctor/update.json");
        // Nothing signals that the bad reply was handled, so the looper keeps running for one more
        // second after the request before the activity is checked.
        long answered = System.currentTimeMillis() + 1000;
        Backend.idleUntil(() -> System.currentTimeMillis() > answered);
        assertFalse(main.isFinishing());
    }
}
