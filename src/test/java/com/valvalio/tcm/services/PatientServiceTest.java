package com.valvalio.tcm.services;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.valvalio.tcm.entity.meta.TcmDocPatientRemark;
import com.valvalio.tcm.hffw.android.common.network.OnResponseListener;
import com.valvalio.tcm.hffw.android.common.network.ResponseObject;
import com.valvalio.tcm.stub.server.StubServer;
import com.valvalio.tcm.testsupport.Backend;
import com.valvalio.tcm.testsupport.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

/** Patient requests: a voice remark goes up as a file part, consult ids as a repeated key. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class PatientServiceTest {

    private ResponseObject response;

    private OnResponseListener listener() {
        return new OnResponseListener() {
            @Override
            public void onResponse(ResponseObject r) {
                response = r;
            }
        };
    }

    @Test
    public void voiceRemarkIsUploadedWithItsFields() throws Exception {
        Backend.reply("/doctor/patientRemark.md", "{\"success\":true,\"data\":{\"id\":7,\"content\":\"r1.amr\","
                + "\"mediaType\":4,\"mediaAttr\":\"3\",\"createTime\":\"2026-12-01 09:00:00\"}}");
        File voice = File.createTempFile("voice", ".amr");
        byte[] audio = new byte[3000];
        Arrays.fill(audio, (byte) 7);
        Files.write(voice.toPath(), audio);
        TcmDocPatientRemark remark = new TcmDocPatientRemark();
        remark.setContent("r1.amr");
        remark.setMediaType(4);
        remark.setMediaAttr("3");
        remark.setUserId("U1");
        remark.setPatientName("王芳");

        PatientService.sendMessage(remark, voice, listener());
        Backend.idleUntil(() -> response != null);

        StubServer.Request sent = Backend.lastRequest("/doctor/patientRemark.md");
        assertEquals("4", sent.getParam("mediaType"));
        assertEquals("3", sent.getParam("mediaAttr"));
        assertEquals("王芳", sent.getParam("patientName"));
        assertEquals(Long.valueOf(3000), sent.getFiles().get("media"));
        assertArrayEquals(audio, Files.readAllBytes(
                new File(Backend.server().getDataDir(), "uploads/" + voice.getName()).toPath()));
        TcmDocPatientRemark saved = response.getData(TcmDocPatientRemark.class);
        assertEquals(Long.valueOf(7), saved.getId());
    }

    @Test
    public void consultIdsGoAsOneRepeatedKey() {
        PatientService.getRecipeListByDate(new String[] {"11", "12"}, listener());
        Backend.idleUntil(() -> response != null);

        assertEquals(Arrays.asList("11", "12"),
                Backend.lastRequest("/doctor/consult/getConsultById.md").getParams("consultIds"));
    }
}
