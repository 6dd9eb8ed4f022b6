/*
 * Robolectric tests of SmartPrescriptionActivity driven through the Zncf helpers. They cover a
 * blank session, a session opened from a booking, and the move from the symptom step to the
 * following one that holds the recommendation. Zncf.group(a, i) gives the label of group i, such
 * as the count of selected symptoms. The recommendation path Zncf.TJ is answered with
 * Backend.reply, and the number of requests sent to it is counted.
 */
package com.valvalio.tcm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.valvalio.tcm.R;
import com.valvalio.tcm.fragment.main.zncf.FragmentWwwq;
import com.valvalio.tcm.fragment.main.zncf.FragmentZhqr;
import com.valvalio.tcm.fragment.main.zncf.Zncf;
import com.valvalio.tcm.stub.server.StubServer;
import com.valvalio.tcm.testsupport.Backend;
import com.valvalio.tcm.testsupport.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** Opening a prescription session from the clinic tab, and the recommendation on moving forward. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class SmartPrescriptionActivityTest {

    @Test
    public void blankSessionOpensOnTheFirstStepWithoutPatient() {
        SmartPrescriptionActivity a = Zncf.open();

        // Step titles are joined with '|' inside a step and with '/' between steps 1 and 5.
        assertEquals("1|望闻问切/5|诊疗报告", Zncf.texts(a.findViewById(R.id.linear_sm_title_1)) + "/"
                + Zncf.texts(a.findViewById(R.id.linear_sm_title_5)));
        // A blank session has no patient: the patient header is hidden and the symptom count
        // starts at 0.
        assertEquals(View.GONE, a.findViewById(R.id.linear_patient).getVisibility());
        assertEquals("已选症状(0)", Zncf.group(a, 0));
        assertTrue(a.getFragmentManager().findFragmentById(R.id.frame_container) instanceof FragmentWwwq);
    }

    @Test
    public void bookingOpensASessionForItsPatient() {
        SmartPrescriptionActivity a = Zncf.booking();

        // The booking's id 7 loads the patient, and that patient's user id u7 loads the treatment
        // history.
        assertEquals("7", Backend.lastRequest("/doctor/treatment/getPatientInfo.md").getParam("bookId"));
        assertEquals("u7", Backend.lastRequest("/doctor/treatment/getPatientTreatmentHisList.md").getParam("userId"));
        assertEquals(View.VISIBLE, a.findViewById(R.id.linear_patient).getVisibility());
        assertEquals("王芳", ((TextView) a.findViewById(R.id.txt_name)).getText().toString());
        // A patient whose sex is not "1" is shown on the woman figure.
        assertEquals(View.VISIBLE, a.findViewById(R.id.body_woman).getVisibility());
    }

    @Test
    public void movingForwardAsksForARecommendationOnlyWhenTheSelectionChanged() {
        // A first session is left; the second one must still get the recommendation's updates.
        MainActivity main = Zncf.clinic();
        Zncf.open(main).finish();
        SmartPrescriptionActivity a = Zncf.open(main);
        Zncf.headache(a);
        assertEquals("已选症状(1)", Zncf.group(a, 0));
        Backend.reply(Zncf.TJ, Zncf.RECOMMENDED);
        Zncf.step(a, 2, FragmentZhqr.class);

        // The request carries exactly one symptom id, 102, and no root symptom ids. After it, the
        // syndrome, method and prescription groups each hold one item.
        StubServer.Request r = Backend.awaitRequest(Zncf.TJ);
        assertEquals(Arrays.asList("102"), r.getParams("symIds"));
        assertNull(r.getParam("rootSymptomIds"));
        assertEquals("已选证候(1)|已选治法(1)|已选方剂(1)", Zncf.group(a, 1) + "|" + Zncf.group(a, 2) + "|"
                + Zncf.group(a, 3));

        // Back and forward again with the same symptoms: no new request.
        Zncf.step(a, 1, FragmentWwwq.class);
        Zncf.step(a, 2, FragmentZhqr.class);
        assertEquals(1, Backend.requests().stream().filter(q -> q.getPath().equals(Zncf.TJ)).count());
    }

    @Test
    public void aFailedRecommendationKeepsTheStep() {
        SmartPrescriptionActivity a = Zncf.open();
        Zncf.headache(a);
        // The recommendation fails with a message. The toast shows that message, and the screen
        // keeps the first step with no syndrome chosen.
        Backend.reply(Zncf.TJ, "{\"success\":false,\"msg\":\"推荐失败\"}");
        // Tapping the title of step 2 directly sends the request.
        a.findViewById(R.id.linear_sm_title_2).performClick();
        Backend.awaitRequest(Zncf.TJ);
        Backend.idleUntil(() -> "推荐失败".equals(ShadowToast.getTextOfLatestToast()));

        assertTrue(a.getFragmentManager().findFragmentById(R.id.frame_container) instanceof FragmentWwwq);
        assertEquals("已选证候(0)", Zncf.group(a, 1));
    }
}
