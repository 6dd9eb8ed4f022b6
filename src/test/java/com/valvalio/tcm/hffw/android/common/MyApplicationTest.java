/*
 * Checks that on app start MyApplication.BASE_URL is built from the stored host and port of the
 * stub server.
 */
package com.valvalio.tcm.hffw.android.common;

import static org.junit.Assert.assertEquals;

import com.valvalio.tcm.testsupport.Backend;
import com.valvalio.tcm.testsupport.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** App start: the stored host and port point every server address at this machine. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class MyApplicationTest {

    @Test
    public void storedServerSettingsMakeTheServerAddresses() {
        String server = "http://127.0.0.1:" + Backend.server().getPort();
        assertEquals(server, MyApplication.BASE_URL);
        // UPDATE_URL is the same server address with /app/doctor/ appended.
        assertEquals(server + "/app/doctor/", MyApplication.UPDATE_URL);
    }
}
