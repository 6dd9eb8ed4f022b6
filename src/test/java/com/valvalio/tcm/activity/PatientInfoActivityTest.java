/*
 * One Robolectric test walks from the first booking on the clinic tab into the prescription
 * screen, then to the patient details, then to one past visit. Each server answer is stubbed with
 * Backend.reply from the fixtures of ClinicInfoFragmentTest. text() reads a TextView of any
 * activity by id.
 */
package com.valvalio.tcm.activity;

import static com.valvalio.tcm.fragment.main.ClinicInfoFragmentTest.ok;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.valvalio.tcm.R;
import com.valvalio.tcm.fragment.main.ClinicInfoFragmentTest;
import com.valvalio.tcm.testsupport.Backend;
import com.valvalio.tcm.testsupport.Start;
import com.valvalio.tcm.testsupport.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The patient of the prescription screen: details and history, then one past visit. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class PatientInfoActivityTest {

    @Test
    public void patientHeaderOpensPatientInfoAndAPastVisit() {
        // All four replies are set before login, so they are in place before any screen asks for
        // them.
        Backend.reply("/doctor/book/getBookerList.md", ok(ClinicInfoFragmentTest.BOOKS));
        Backend.reply("/doctor/treatment/getPatientInfo.md", ClinicInfoFragmentTest.patient(11, "张三"));
        Backend.reply("/doctor/treatment/getPatientTreatmentHisList.md", ClinicInfoFragmentTest.HIS);
        Backend.reply("/doctor/treatment/getTreatmentHisDetail.md", ClinicInfoFragmentTest.DETAIL);
        MainActivity main = Start.login();
        View page = ClinicInfoFragmentTest.openClinicTab(main).getView();
        ClinicInfoFragmentTest.tapRow((ListView) page.findViewById(R.id.list_reservation_info), 0);
        SmartPrescriptionActivity prescription = Start.started(main, SmartPrescriptionActivity.class);

        // Tapping the patient header of the prescription screen starts PatientInfoActivity.
        prescription.findViewById(R.id.linear_patient).performClick();
        PatientInfoActivity info = Start.started(prescription, PatientInfoActivity.class);
        assertEquals("张三", text(info, R.id.txt_paitient_name));
        assertEquals("北京", text(info, R.id.txt_paitient_both));
        ViewGroup his = (ViewGroup) info.findViewById(R.id.linear_patient_info_his);
        // The history area holds five child views, and the fifth of them is visible.
        assertEquals(5, his.getChildCount());
        assertEquals(View.VISIBLE, his.getChildAt(4).getVisibility());

        // The third child is a visit entry. Tapping it opens PatientHisActivity, which requests
        // the details of treatment 101.
        his.getChildAt(2).performClick();
        PatientHisActivity visit = Start.started(info, PatientHisActivity.class);
        assertEquals("101", Backend.lastRequest("/doctor/treatment/getTreatmentHisDetail.md").getParam("treatmentId"));
        assertEquals("演示中医医院", text(visit, R.id.txt_hosptal_name));
        // Symptom names are joined, each followed by a space, including the last one.
        assertEquals("咳嗽 发热 ", text(visit, R.id.txt_patient_info_zz_desc));
        assertEquals("头痛", text(visit, R.id.txt_patient_info_patient_desc));
    }

    /**
     * Expects the view to exist and be a TextView. Otherwise a NullPointerException or
     * ClassCastException fails the test.
     */
    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
