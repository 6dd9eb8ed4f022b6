/*
 * Exercises StaticDataController directly rather than through a screen. sync builds a main-looper
 * Handler that copies the message it receives into result, starts the update and idles until that
 * message arrives. Message.what is 1 on success and 0 on failure, with the server messages in obj.
 * The tests check that listed tables are filled and then replaced whole on the next run, and that
 * one failing table keeps the earlier rows. They also check that a failed list stops before any
 * table request, and that listing system notices still lets the sync finish.
 */
package com.valvalio.tcm.activity.entrance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.activeandroid.query.Select;
import com.valvalio.tcm.cache.Disease;
import com.valvalio.tcm.cache.DiseaseType;
import com.valvalio.tcm.cache.SysMessage;
import com.valvalio.tcm.cache.UpdateInfo;
import com.valvalio.tcm.testsupport.Backend;
import com.valvalio.tcm.testsupport.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/** Static-data sync: the listed tables are replaced from the server in one transaction. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class StaticDataControllerTest {

    private static final String UPDATE_LIST = "/system/static/getStaticDataUpdateList.md";
    private static final String CATALOGS = "/system/static/getIllnessCatalogList.md";
    private static final String ILLNESSES = "/system/static/getIllnessList.md";

    /**
     * Holds a copy of the controller's reply. sync resets it to null so a message from an earlier
     * run cannot end the next wait.
     */
    private Message result;

    private void sync() {
        result = null;
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Message.obtain(msg) makes a copy because the looper recycles the original once
                // handleMessage returns.
                result = Message.obtain(msg);
            }
        };
        new StaticDataController(handler).startUpdate();
        Backend.idleUntil(() -> result != null);
    }

    private static void replyTables(String catalogs, String illnesses) {
        // Both tables are listed, so every sync requests both the catalog list and the illness
        // list.
        Backend.reply(UPDATE_LIST, "{\"success\":true,\"data\":[\"tcm_reg_disease_catlog\","
                + "\"tcm_reg_skilled_illness\"]}");
        Backend.reply(CATALOGS, catalogs);
        Backend.reply(ILLNESSES, illnesses);
    }

    @Test
    public void fillsListedTablesAndAsksForChangesSinceTheLastSync() {
        replyTables("{\"success\":true,\"data\":[{\"value\":\"1\",\"text\":\"肺系病证\"}]}",
                "{\"success\":true,\"data\":[{\"value\":\"101\",\"text\":\"感冒\",\"catlogId\":\"1\"},"
                        + "{\"value\":\"102\",\"text\":\"咳嗽\",\"catlogId\":\"1\"}]}");
        sync();

        assertEquals(1, result.what);
        List<Disease> diseases = new Select().from(Disease.class).where("catlogId=?", "1")
                .orderBy("value").execute();
        assertEquals(2, diseases.size());
        assertEquals("感冒", diseases.get(0).getText());
        DiseaseType type = new Select().from(DiseaseType.class).executeSingle();
        assertEquals("肺系病证", type.getText());
        // The first sync sends no lastUpdateTime because nothing has been stamped yet. Afterwards
        // an UpdateInfo row with nid 1 holds the stamp.
        assertNull(Backend.lastRequest(UPDATE_LIST).getParam("lastUpdateTime"));
        assertNotNull(new Select().from(UpdateInfo.class).where("nid = 1").executeSingle());

        // The next sync asks for what changed since the stamp and replaces the tables whole.
        replyTables("{\"success\":true,\"data\":[{\"value\":\"2\",\"text\":\"心脑病证\"}]}",
                "{\"success\":true,\"data\":[{\"value\":\"201\",\"text\":\"失眠\",\"catlogId\":\"2\"}]}");
        // Clearing the recorded requests makes lastRequest below refer only to the second sync.
        Backend.server().clearRequests();
        sync();

        assertEquals(1, result.what);
        // The stamp is sent as date and time to the second, in the form the regular expression
        // requires.
        assertTrue(Backend.lastRequest(UPDATE_LIST).getParam("lastUpdateTime")
                .matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        List<Disease> after = new Select().from(Disease.class).execute();
        // Only the new row is left, so the two earlier diseases were deleted rather than merged
        // with it.
        assertEquals(1, after.size());
        assertEquals("失眠", after.get(0).getText());
    }

    @Test
    public void oneFailedTableRollsBackTheWholeBatch() {
        replyTables("{\"success\":true,\"data\":[{\"value\":\"1\",\"text\":\"肺系病证\"}]}",
                "{\"success\":true,\"data\":[{\"value\":\"101\",\"text\":\"感冒\",\"catlogId\":\"1\"}]}");
        sync();
        assertEquals(1, result.what);

        replyTables("{\"success\":true,\"data\":[{\"value\":\"2\",\"text\":\"心脑病证\"}]}",
                "{\"success\":false,\"msg\":\"服务繁忙\",\"data\":null}");
        sync();

        // The illness reply fails, so what is 0 and obj lists the server message in brackets. The
        // first sync's catalog row survives even though its new catalog reply succeeded.
        assertEquals(0, result.what);
        assertEquals("[服务繁忙]", String.valueOf(result.obj));
        DiseaseType type = new Select().from(DiseaseType.class).executeSingle();
        assertEquals("肺系病证", type.getText());
    }

    @Test
    public void failedUpdateListReportsAtOnce() {
        Backend.reply(UPDATE_LIST, "{\"success\":false,\"msg\":\"请先登录\",\"data\":null}");
        sync();

        assertEquals(0, result.what);
        assertEquals("[请先登录]", String.valueOf(result.obj));
        // No illness request is recorded, so a failed list ends the sync before any table is asked
        // for.
        assertNull(Backend.lastRequest(ILLNESSES));
    }

    @Test
    public void listedSystemNoticesAreLoadedSoTheSyncEnds() {
        Backend.reply(UPDATE_LIST, "{\"success\":true,\"data\":[\"system_info\"]}");
        Backend.reply("/system/msg/getMessageList.md", "{\"success\":true,\"data\":[{\"messageId\":7,"
                + "\"senderId\":\"u1\",\"message\":\"系统维护通知\"}]}");
        sync();

        // what is 1 shows the system_info entry is handled through the message list instead of
        // leaving the sync unfinished.
        assertEquals(1, result.what);
        SysMessage notice = new Select().from(SysMessage.class).executeSingle();
        assertEquals("系统维护通知", notice.getMessage());
    }
}
