package com.valvalio.tcm.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valvalio.tcm.R;
import com.valvalio.tcm.activity.MainActivity;
import com.valvalio.tcm.fragment.HospitalAddressEditDialogFragmentTest;
import com.valvalio.tcm.stub.server.StubServer;
import com.valvalio.tcm.testsupport.Backend;
import com.valvalio.tcm.testsupport.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Hospitals, from the add-site dialog (visit settings → a half-day → add site → hospital field). */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class HospitalSelectWindowTest {

    @Test
    public void registersAHospitalFoundOnTheMap() {
        // The register reply's data, 555, is the value the site save must send as hospitalId at
        // the end.
        Backend.reply("/system/hospital/sampleRegister.md", "{\"success\":true,\"msg\":\"\",\"total\":0,\"data\":555}");
        MainActivity main = HospitalAddressEditDialogFragmentTest.openSave("{\"success\":true,\"msg\":\"\",\"total\":0,\"data\":[]}");
        // The region list passed here holds one district, so the district popup later shows
        // exactly one row.
        Dialog site = HospitalAddressEditDialogFragmentTest.openAddSite(main, "[{\"value\":\"110105\",\"text\":\"朝阳区\"}]");
        site.findViewById(R.id.field_hospital).performClick();
        Dialog window = ShadowDialog.getLatestDialog();
        // Waiting for the first hospital list request lets the window finish opening before the
        // log is cleared.
        Backend.awaitRequest("/system/hospital/getHospitalList.md");

        // awaitRequest returns the first matching request in the log, so clearing it makes the
        // later waits see only requests made after the district tap.
        Backend.server().clearRequests();
        window.findViewById(R.id.field_district).performClick();
        // The region lookup asks for the children of 110000, the same code the register request
        // later sends as cityCode.
        assertEquals("110000", Backend.awaitRequest("/system/static/getRegionList.md").getParam("parentId"));
        Backend.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        ListView districts = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The popup's rows appear only after the region reply is delivered on the main looper, so
        // the test waits for the single row before tapping it.
        Backend.idleUntil(() -> districts.getChildCount() == 1);
        districts.getChildAt(0).performClick();
        assertEquals("朝阳区", ((TextView) window.findViewById(R.id.field_district)).getText().toString());
        // Picking the district reloads the hospital list filtered by that district's code.
        assertEquals("110105", Backend.awaitRequest("/system/hospital/getHospitalList.md").getParam("districtCode"));

        window.findViewById(R.id.btn_add).performClick();
        Dialog add = ShadowDialog.getLatestDialog();
        // The add dialog opens with the district already chosen in the window.
        assertEquals("朝阳区", ((TextView) add.findViewById(R.id.field_district)).getText().toString());
        ((EditText) add.findViewById(R.id.keyword)).setText("和安");
        ListView found = (ListView) add.findViewById(R.id.add_hospital_list);
        // The search results fill in asynchronously, and the keyword is expected to give exactly
        // one match.
        Backend.idleUntil(() -> found.getChildCount() == 1);
        found.performItemClick(found.getChildAt(0), 0, 0);
        add.findViewById(R.id.btn_ok).performClick();

        // The register request must carry the chosen city and district codes together with the
        // name, address and coordinates of the selected result.
        StubServer.Request register = Backend.awaitRequest("/system/hospital/sampleRegister.md");
        assertEquals("110000", register.getParam("cityCode"));
        assertEquals("110105", register.getParam("districtCode"));
        assertEquals("和安中医医院", register.getParam("name"));
        assertEquals("北京市朝阳区松榆南路18号", register.getParam("address"));
        assertEquals("39.8731", register.getParam("axisx"));
        assertEquals("116.4652", register.getParam("axisy"));
        // The add dialog closes after registration, and only then does the site dialog show the
        // new hospital's name.
        Backend.idleUntil(() -> !add.isShowing());
        assertEquals("和安中医医院", ((TextView) site.findViewById(R.id.field_hospital)).getText().toString());

        site.findViewById(R.id.btn_edit_save).performClick();
        // Saving the site sends hospitalId 555, the data of the register reply set at the start.
        assertEquals("555", Backend.awaitRequest("/doctor/setting/saveDealSite.md").getParam("hospitalId"));
    }
}
