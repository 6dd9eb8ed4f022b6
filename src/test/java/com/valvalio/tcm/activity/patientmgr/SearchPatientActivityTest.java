/*
 * Drives the patient search screen opened from tab 0 of the main screen against the stubbed
 * backend. results measures and lays the list out at a fixed 480 by 800 so its rows exist as child
 * views. type sets the query without submitting and advances the main looper 600 ms so delayed
 * handling runs. count tallies the recorded requests for a path. The first test follows a search
 * through starring a result, opening its detail, the history list with its clear row, and the
 * result returned to the main screen. The second checks that repeating a search touches only this
 * doctor's history entry.
 */
package com.valvalio.tcm.activity.patientmgr;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.valvalio.tcm.R;
import com.valvalio.tcm.activity.MainActivity;
import com.valvalio.tcm.cache.SearchHistory;
import com.valvalio.tcm.entity.meta.TcmDocPatientInterest;
import com.valvalio.tcm.fragment.main.PatientManageFragmentTest;
import com.valvalio.tcm.hffw.android.common.MyApplication;
import com.valvalio.tcm.stub.server.StubServer;
import com.valvalio.tcm.testsupport.Backend;
import com.valvalio.tcm.testsupport.Start;
import com.valvalio.tcm.testsupport.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Date;

/** Job: search patients from tab 0, with the search history and the row actions. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class SearchPatientActivityTest {

    /**
     * Set by each test once the search screen has started. The helpers read it, so they must not
     * be called before then.
     */
    private SearchPatientActivity search;

    private ListView results() {
        // A forced measure and layout at a fixed size attaches the adapter's rows as children, so
        // getChildAt and getChildCount reflect them.
        ListView lv = (ListView) search.findViewById(R.id.result_list);
        lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        lv.layout(0, 0, 480, 800);
        return lv;
    }

    private void type(String text) {
        ((SearchView) search.findViewById(R.id.search_view)).setQuery(text, false);
        // Lets 600 ms of looper time pass after the query so any delayed handling of the text runs
        // before the list is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    private static long count(String path) {
        // Counts every recorded request with exactly this path, where lastRequest gives only one.
        return Backend.requests().stream().filter(r -> r.getPath().equals(path)).count();
    }

    @Test
    public void searchesKeepsHistoryAndStarsAResult() {
        // This groups reply serves both tab 0's load and the group picker shown when starring.
        Backend.reply("/doctor/patient/getPatientGroups.md", PatientManageFragmentTest.GROUPS);
        MainActivity main = Start.login();
        Start.tab(main, 0);
        main.findViewById(R.id.btn_search).performClick();
        search = Start.started(main, SearchPatientActivity.class);

        // The patient fixture is edited to be unstarred and to carry comeId 51, which the star
        // request must send as treatmentId.
        Backend.reply("/doctor/patient/searchPatient.md", "{\"success\":true,\"data\":["
                + PatientManageFragmentTest.PATIENT.replace("\"interest\":true", "\"interest\":false,\"comeId\":51") + "]}");
        ((SearchView) search.findViewById(R.id.search_view)).setQuery("王", true);
        assertEquals("王", Backend.awaitRequest("/doctor/patient/searchPatient.md").getParam("key"));
        // Waiting on both the adapter count and the child count makes sure the row is laid out,
        // not only present in the adapter.
        Backend.idleUntil(() -> results().getCount() == 1 && results().getChildCount() == 1);
        View row = results().getChildAt(0);
        assertEquals("王芳", ((TextView) row.findViewById(R.id.name)).getText().toString());

        // Starring from the search screen sends the patient's comeId.
        Backend.reply("/doctor/patient/interestPatient.md", "{\"success\":true}");
        row.findViewById(R.id.btn_del_fav).performClick();
        ListView groups = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.group_list);
        Backend.idleUntil(() -> groups.getCount() == 2);
        // Position 1 picks the second group, whose id must arrive as groupId 5.
        groups.performItemClick(null, 1, 1);
        StubServer.Request starred = Backend.awaitRequest("/doctor/patient/interestPatient.md");
        assertEquals("51", starred.getParam("treatmentId"));
        assertEquals("5", starred.getParam("groupId"));

        results().performItemClick(results().getChildAt(0), 0, 0);
        Intent detail = shadowOf(search).getNextStartedActivity();
        assertEquals(PatientDetail.class.getName(), detail.getComponent().getClassName());
        // The detail screen receives the whole patient object as a serializable extra.
        assertEquals("U1", ((TcmDocPatientInterest) detail.getSerializableExtra("patient")).getUserId());

        // Typing shows the saved history, filtered: row 0 clears it, a tap on an entry searches it again.
        type("");
        // With an empty query there are two rows: the clear row at 0 and the saved search at 1.
        assertEquals(2, results().getCount());
        assertEquals("王", ((SearchHistory) results().getAdapter().getItem(1)).getSearchText());
        type("张");
        assertEquals(2, results().getCount()); // the clear row and the typed text; "王" does not match
        type("");
        // Tapping history row 1 repeats that search, which raises the search request count to two.
        results().performItemClick(results().getChildAt(1), 1, 1);
        Backend.idleUntil(() -> count("/doctor/patient/searchPatient.md") == 2);
        type("");
        results().getChildAt(0).findViewById(R.id.clear_view).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Once the clear is confirmed, the list empties completely.
        Backend.idleUntil(() -> results().getCount() == 0);
        // Typing and then erasing text rebuilds the history list, which now holds only the clear
        // row.
        type("x");
        type("");
        assertEquals(1, results().getCount()); // only the clear row is left

        // A change made here makes tab 0 reload its groups when the search screen closes.
        search.findViewById(R.id.btn_goback).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
        // Robolectric does not pass results between activities by itself, so the result is
        // delivered to the main screen explicitly.
        shadowOf(main).receiveResult(search.getIntent(), Activity.RESULT_OK, null);
        // Asked once at start, once by the group picker, and again now.
        Backend.idleUntil(() -> count("/doctor/patient/getPatientGroups.md") == 3);
    }

    @Test
    public void repeatedSearchLeavesAnotherDoctorsSameTextAlone() {
        // A history row with the same text and type but another userId and an epoch time. It must
        // come through both searches unchanged.
        SearchHistory other = new SearchHistory();
        other.setSearchText("王");
        other.setSearchType("patient");
        other.setUserId("other");
        other.setSearchTime(new Date(0));
        MyApplication.finalDb.save(other);
        Backend.reply("/doctor/patient/getPatientGroups.md", PatientManageFragmentTest.GROUPS);
        MainActivity main = Start.login();
        Start.tab(main, 0);
        main.findViewById(R.id.btn_search).performClick();
        search = Start.started(main, SearchPatientActivity.class);

        // The second search finds this doctor's saved "王" and only refreshes its time.
        TextView empty = (TextView) search.findViewById(R.id.empty_view);
        for (int i = 0; i < 2; i++) {
            ((SearchView) search.findViewById(R.id.search_view)).setQuery("王", true);
            // The empty-view text appears once a search that found no patients has been handled,
            // so each pass waits for its own search.
            Backend.idleUntil(() -> empty.getText().toString().equals("没有搜索到患者"));
        }
        assertEquals(1, MyApplication.finalDb.findAllByWhere(SearchHistory.class, "userId='other' AND searchText='王'").size());
        // Exactly one row for this doctor after two searches shows the second search refreshed the
        // entry instead of adding another.
        assertEquals(1, MyApplication.finalDb.findAllByWhere(SearchHistory.class, "userId='10001' AND searchText='王'").size());
        // Deletes every history row so none carries over into other tests.
        MyApplication.finalDb.deleteByWhere(SearchHistory.class, null);
    }
}
