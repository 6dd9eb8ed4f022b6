/*
 * Tests adding, picking and deleting visit sites from the save screen of a weekly half-day slot.
 * openSave reaches that screen through CycleTreatmentFragmentTest with a given site-list reply.
 * openAddSite resets RegionCache, queues region and hospital replies, taps add site and waits
 * until the edit pane shows and county ids are cached. The tests check three things: after the
 * default site is deleted, another can be picked and saved; a new site chosen by hospital keyword
 * is saved as default with that hospital's address; and the saved county follows the region wheels
 * after the province changes.
 */
package com.valvalio.tcm.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valvalio.tcm.R;
import com.valvalio.tcm.activity.MainActivity;
import com.valvalio.tcm.cache.RegionCache;
import com.valvalio.tcm.fragment.child.treatmentsetting.CycleTreatmentFragmentTest;
import com.valvalio.tcm.stub.server.StubServer;
import com.valvalio.tcm.testsupport.Backend;
import com.valvalio.tcm.testsupport.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import antistatic.spinnerwheel.AbstractWheel;

/** Visit sites, from the save screen of a weekly half-day (visit settings → Wednesday afternoon → add). */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class HospitalAddressEditDialogFragmentTest {

    /**
     * Two hospitals whose indexKey1 values drive keyword filtering. Typing bcy leaves only the
     * second, whose key starts with BCY.
     */
    static final String HOSPITALS = "{\"success\":true,\"msg\":\"\",\"total\":2,\"data\":["
            + "{\"hospitalId\":1001,\"name\":\"和安中医医院\",\"address\":\"松榆南路18号\",\"indexKey1\":\"HAZYYY\"},"
            + "{\"hospitalId\":1002,\"name\":\"百草园中医医院\",\"address\":\"和平里东街9号\",\"indexKey1\":\"BCYZYYY\"}]}";

    /** Opens the save screen of Wednesday afternoon once the sites have loaded. */
    public static MainActivity openSave(String sites) {
        // Starts from the week view of the cycle-treatment settings. The site-list reply has to be
        // queued before the edit tap sends its request.
        MainActivity main = CycleTreatmentFragmentTest.openWeek();
        Backend.reply("/doctor/setting/getDealSiteList.md", sites);
        // Day index 2 together with its afternoon container selects the half-day being edited.
        CycleTreatmentFragmentTest.day(main, 2).findViewById(R.id.period_pm_container).performClick();
        main.findViewById(R.id.tsc_edit_textview).performClick();
        Backend.awaitRequest("/doctor/setting/getDealSiteList.md");
        // The add-address button appears only once the site list has been handled, so it marks the
        // reply as done.
        Backend.idleUntil(() -> main.findViewById(R.id.btn_add_address) != null);
        return main;
    }

    /** With no site yet: taps "add site" and returns the site dialog once its region wheels are filled. */
    public static Dialog openAddSite(MainActivity main, String regions) {
        // RegionCache is static and shared between tests, so it is emptied first. Otherwise cached
        // ids could skip the region requests the wait depends on.
        RegionCache.provinceIds = null;
        RegionCache.cityIds.clear();
        RegionCache.countyIds.clear();
        Backend.reply("/system/static/getRegionList.md", "{\"success\":true,\"msg\":\"\",\"total\":0,\"data\":" + regions + "}");
        Backend.reply("/system/hospital/getHospitalList.md", HOSPITALS);
        main.findViewById(R.id.btn_add_address).performClick();
        // The dialog counts as ready only when its edit container is visible and county ids are
        // cached, meaning the region loads have reached the county level.
        Backend.idleUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.edit_container) != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.edit_container).getVisibility() == View.VISIBLE
                && RegionCache.countyIds.size() > 0);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void picksAnotherSiteAfterDeletingTheDefault() {
        MainActivity main = openSave(CycleTreatmentFragmentTest.SITES);
        main.findViewById(R.id.btn_view_modify).performClick();
        Backend.idleUntil(() -> ShadowDialog.getLatestDialog() != null
                && ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.modify_address_list)).getChildCount() == 2);
        ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.modify_address_list);
        // Row 1 shows the check mark, so the default site is the second entry of SITES.
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.checked).getVisibility());

        list.getChildAt(1).findViewById(R.id.btn_delete).performClick();
        // Deleting it sends siteId 8, and the list drops to one row once the reply is handled.
        assertEquals("8", Backend.awaitRequest("/doctor/setting/deleteDealSite.md").getParam("siteId"));
        Backend.idleUntil(() -> list.getAdapter().getCount() == 1);
        list.performItemClick(list.getChildAt(0), 0, 0);
        // One idle pass lets the selection update the address text before it is read.
        Backend.idleUntil(() -> true);
        assertEquals("北京市 北京市 海淀区 一号楼", CycleTreatmentFragmentTest.text(main, R.id.view_address_textView));
        ((EditText) main.findViewById(R.id.ts_field_avail_count)).setText("5");
        ((EditText) main.findViewById(R.id.ts_field_price)).setText("20");
        main.findViewById(R.id.btn_save).performClick();
        // The save carries the remaining site's id, 7, as addressId, so the deleted default is no
        // longer used.
        assertEquals("7", Backend.awaitRequest("/doctor/setting/saveWeekCalendar.md").getParam("addressId"));
    }

    @Test
    public void addsASiteAtAHospitalAsDefault() {
        Backend.reply("/doctor/setting/saveDealSite.md", "{\"success\":true,\"msg\":\"9\",\"total\":0,\"data\":null}");
        // An empty site list leaves the add-site button as the way to create a first site.
        MainActivity main = openSave("{\"success\":true,\"msg\":\"\",\"total\":0,\"data\":[]}");
        Dialog site = openAddSite(main, "[{\"value\":\"110000\",\"text\":\"北京市\"},{\"value\":\"110105\",\"text\":\"朝阳区\"}]");
        // The first region request carries no parentId, so it asks for the top level.
        assertNull(Backend.awaitRequest("/system/static/getRegionList.md").getParam("parentId"));
        ((AbstractWheel) site.findViewById(R.id.county)).setCurrentItem(1);

        site.findViewById(R.id.field_hospital).performClick();
        StubServer.Request load = Backend.awaitRequest("/system/hospital/getHospitalList.md");
        // Hospitals are requested by city code. Because every region reply starts with 110000,
        // that is the selected city.
        assertEquals("110000", load.getParam("cityCode"));
        Dialog window = ShadowDialog.getLatestDialog();
        ListView hospitals = (ListView) window.findViewById(R.id.hospital_list);
        Backend.idleUntil(() -> hospitals.getAdapter().getCount() == 2);
        ((EditText) window.findViewById(R.id.keyword)).setText("bcy");
        // The count is read with no wait, so the keyword filter works on the loaded list without a
        // new request.
        assertEquals(1, hospitals.getAdapter().getCount());
        hospitals.performItemClick(null, 0, 0);
        assertEquals("百草园中医医院", ((TextView) site.findViewById(R.id.field_hospital)).getText().toString());
        // Picking a hospital copies its name and address into the site dialog's fields.
        assertEquals("和平里东街9号", ((TextView) site.findViewById(R.id.edit_field_detail_address)).getText().toString());

        site.findViewById(R.id.btn_edit_save).performClick();
        StubServer.Request save = Backend.awaitRequest("/doctor/setting/saveDealSite.md");
        // County wheel item 1 maps to 110105, the second entry of the region reply.
        assertEquals("110105", save.getParam("countyCode"));
        assertEquals("和平里东街9号", save.getParam("address"));
        assertEquals("1002", save.getParam("hospitalId"));
        assertEquals("百草园中医医院", save.getParam("hospitalName"));
        assertEquals("1", save.getParam("isDefault"));
        Backend.idleUntil(() -> !site.isShowing());
        // After saving, the dialog closes and the save screen shows the region names followed by
        // the detail address.
        assertEquals("北京市 北京市 朝阳区 和平里东街9号", CycleTreatmentFragmentTest.text(main, R.id.view_address_textView));
    }

    @Test
    public void savesTheNewProvincesCountyAfterTheCityWheelPassedItsEnd() {
        Backend.reply("/doctor/setting/saveDealSite.md", "{\"success\":true,\"msg\":\"9\",\"total\":0,\"data\":null}");
        MainActivity main = openSave("{\"success\":true,\"msg\":\"\",\"total\":0,\"data\":[]}");
        // The stand-in answers every level alike: three regions while the dialog opens, then one.
        Dialog site = openAddSite(main, "[{\"value\":\"110000\",\"text\":\"北京市\"},"
                + "{\"value\":\"120000\",\"text\":\"天津市\"},{\"value\":\"130000\",\"text\":\"河北省\"}]");
        // From here on, every region request returns the single county entry.
        Backend.reply("/system/static/getRegionList.md", "{\"success\":true,\"data\":[{\"value\":\"120101\",\"text\":\"和平区\"}]}");
        ((AbstractWheel) site.findViewById(R.id.city)).setCurrentItem(2);
        Backend.idleUntil(() -> RegionCache.countyIds.containsKey("130000"));
        ((AbstractWheel) site.findViewById(R.id.province)).setCurrentItem(1);
        Backend.idleUntil(() -> RegionCache.countyIds.containsKey("120101"));

        site.findViewById(R.id.field_hospital).performClick();
        ListView hospitals = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.hospital_list);
        Backend.idleUntil(() -> hospitals.getAdapter() != null && hospitals.getAdapter().getCount() == 2);
        hospitals.performItemClick(null, 0, 0);
        site.findViewById(R.id.btn_edit_save).performClick();
        // The county sent is 120101, the one loaded for the new province, not a county cached for
        // the earlier city.
        assertEquals("120101", Backend.awaitRequest("/doctor/setting/saveDealSite.md").getParam("countyCode"));
        Backend.idleUntil(() -> !site.isShowing());
        // All six static region caches are reset so this test's ids and names do not leak into
        // later tests.
        RegionCache.provinceIds = null;
        RegionCache.provinceNames = null;
        RegionCache.cityIds.clear();
        RegionCache.cityNames.clear();
        RegionCache.countyIds.clear();
        RegionCache.countyNames.clear();
    }
}
