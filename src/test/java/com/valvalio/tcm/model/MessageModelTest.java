package com.valvalio.tcm.model;

import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSON;
import com.valvalio.tcm.cache.UserCache;
import com.valvalio.tcm.cache.message.LocalMessageOperater;
import com.valvalio.tcm.cache.message.LocalSession;
import com.valvalio.tcm.entity.meta.TcmRegDoctor;
import com.valvalio.tcm.hffw.android.common.network.OnResponseListener;
import com.valvalio.tcm.hffw.android.common.network.ResponseObject;
import com.valvalio.tcm.testsupport.Backend;
import com.valvalio.tcm.testsupport.TestApp;

import net.tsz.afinal.db.sqlite.DbModel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/** The message feed: server messages are filed into one local session per patient. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class MessageModelTest {

    private int replies;

    @After
    public void logOut() {
        UserCache.me = null;
    }

    private static String message(long id, String from, String to, String time) {
        return "{\"id\":" + id + ",\"sessionId\":\"9" + id + "\",\"messageType\":\"2\",\"mediaType\":\"1\","
                + "\"senderId\":\"" + from + "\",\"sender\":\"" + from + "\",\"receiverId\":\"" + to
                + "\",\"receiverName\":\"" + to + "\",\"message\":\"m" + id + "\",\"sendTime\":\"" + time + "\"}";
    }

    private void fetch() {
        final int before = replies;
        MessageModel.getMessagesFromServer(new OnResponseListener() {
            @Override
            public void onResponse(ResponseObject response) {
                replies++;
            }
        });
        Backend.idleUntil(() -> replies > before);
    }

    @Test
    public void filesMessagesBySessionAndCountsUnread() {
        UserCache.me = JSON.parseObject("{\"doctorId\":\"D1\",\"name\":\"李明\"}", TcmRegDoctor.class);
        Backend.reply("/system/msg/getMessageList.md", "{\"success\":true,\"total\":4,\"data\":["
                + message(1, "P1", "D1", "2026-12-01 09:00:00") + ","
                + message(2, "D1", "P1", "2026-12-01 09:05:00") + ","
                + message(3, "P2", "D1", "2026-12-02 10:00:00") + ","
                + message(4, "P1", "D1", "2026-12-01 09:10:00") + "]}");
        fetch();
        // The feed is fetched again on every resume: the same messages are not filed twice.
        fetch();

        assertEquals(3, LocalMessageOperater.getMyUnreadCount());
        assertEquals(2, LocalMessageOperater.getUnreadCount("P1"));
        List<LocalSession> sessions = LocalMessageOperater.getMySessions();
        assertEquals(2, sessions.size());
        assertEquals("P2", sessions.get(0).getOppositeId());
        LocalSession p1 = LocalMessageOperater.getSession("D1", "P1");
        assertEquals(3, LocalMessageOperater.getMessagesBySession(p1.getSessionId()).size());

        // The list screen's query: newest session first, each with its last message.
        List<DbModel> rows = LocalMessageOperater.getPatientSessions(20, 1);
        assertEquals(2, rows.size());
        assertEquals("m3", rows.get(0).getString("message"));
        assertEquals("m4", rows.get(1).getString("message"));

        LocalMessageOperater.setMessageReaded(p1.getSessionId());
        assertEquals(0, LocalMessageOperater.getUnreadCount("P1"));
        assertEquals(1, LocalMessageOperater.getMyUnreadCount());
    }
}
