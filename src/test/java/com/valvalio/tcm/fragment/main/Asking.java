package com.valvalio.tcm.fragment.main;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valvalio.tcm.R;
import com.activeandroid.query.Select;
import com.valvalio.tcm.activity.MainActivity;
import com.valvalio.tcm.activity.onlineasking.OnLineAskingDetailActivity;
import com.valvalio.tcm.cache.UpdateInfo;
import com.valvalio.tcm.testsupport.Backend;
import com.valvalio.tcm.testsupport.Start;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Data and view look-ups shared by the asking area's tests. */
public final class Asking {

    /**
     * Holds only static helpers and is never instantiated.
     */
    private Asking() {
    }

    /** A consult row as the server sends it; doctorId null means still in the hall. */
    public static String consult(long id, String name, String doctorId) {
        // Without a doctorId, both doctorId and the doctor object are left out. Values go in
        // unescaped, so name must not contain a quote.
        return "{\"consultId\":" + id + ",\"userId\":\"u" + id + "\",\"userName\":\"" + name + "\","
                + "\"userBirthday\":\"28\",\"gender\":\"0\",\"consultType\":\"1\",\"symptomDesc\":\"咳嗽\","
                + "\"selfCheck\":\"咳嗽一周\",\"distince\":\"1.2km\",\"timeago\":\"5分钟前\""
                + (doctorId == null ? "" : ",\"doctorId\":\"" + doctorId + "\",\"doctor\":{\"doctorId\":\""
                        + doctorId + "\",\"name\":\"" + ("10001".equals(doctorId) ? "李明" : "张华") + "\"}")
                + "}";
    }

    public static void replyList(String path, String... rows) {
        // total always equals the number of rows.
        Backend.reply(path, "{\"success\":true,\"total\":" + rows.length + ",\"data\":["
                + String.join(",", rows) + "]}");
    }

    public static void replyData(String path, String data) {
        Backend.reply(path, "{\"success\":true,\"data\":" + data + "}");
    }

    public static void replyCounts(int hall, int mine, int interest) {
        replyData("/doctor/consult/hallCount.md", "{\"count\":" + hall + "}");
        replyData("/doctor/consult/myCount.md", "{\"count\":" + mine + "}");
        replyData("/doctor/consult/interestCount.md", "{\"count\":" + interest + "}");
    }

    /** Logs in from the launcher (with zero counts unless the test set others). */
    public static MainActivity login() {
        // Backend keeps each reply as a file named after its path plus ".json". Only the myCount
        // file is checked, so counts a test set through replyCounts are kept. A test that set only
        // hallCount or interestCount has them overwritten with zero.
        if (!new File(Backend.server().getDataDir(), "doctor/consult/myCount.md.json").exists()) {
            replyCounts(0, 0, 0);
        }
        return Start.login();
    }

    /** Taps consult {@code i} of the shown list and returns the detail screen it opens. */
    public static OnLineAskingDetailActivity openDetail(MainActivity main, int i) {
        // Waits until the list holds exactly i + 1 consults, so i must be the last row.
        ListView list = list(main, i + 1);
        // ListView positions run one ahead of the wrapped adapter because of the header in front.
        // The clicked view is a fresh one from rowView, not the on-screen row.
        list.performItemClick(rowView(list, i), i + 1, i + 1);
        return Start.started(main, OnLineAskingDetailActivity.class);
    }

    /** The text in the chat box of the detail screen, or null while no chat is shown. */
    public static String chatInput(Activity detail) {
        TextView input = (TextView) detail.findViewById(R.id.edit_message_content);
        return input == null ? null : input.getText().toString();
    }

    /** Whether the static-data sync the launcher started has finished. */
    public static boolean synced() {
        // Any UpdateInfo row counts as finished.
        return new Select().from(UpdateInfo.class).executeSingle() != null;
    }

    /** Runs the main looper, its clock moving on 100 ms a turn (for delayed posts), until the condition holds. */
    public static void idle(BooleanSupplier condition) {
        Backend.idleUntil(() -> {
            // Without moving the clock, delayed posts would never run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.getAsBoolean();
        });
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The shown tab's list, once it holds {@code rows} consults. */
    public static ListView list(Activity main, int rows) {
        ViewGroup patients = (ViewGroup) main.findViewById(R.id.patients);
        // Compares against the wrapped adapter, so header rows are not counted. The match must be
        // exact, not "at least".
        idle(() -> patients.getChildCount() > 0 && rows == adapter(refreshable(patients)).getCount());
        return refreshable(patients);
    }

    private static ListView refreshable(ViewGroup patients) {
        // The first child of R.id.patients must be a PullToRefreshListView.
        return ((PullToRefreshListView) patients.getChildAt(0)).getRefreshableView();
    }

    public static ListAdapter adapter(ListView list) {
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    /** The view of row {@code i} of a consult list. */
    public static View rowView(ListView list, int i) {
        // Builds a new view with nothing to recycle, so it also works for rows that are not laid
        // out.
        return adapter(list).getView(i, null, list);
    }

    public static String row(ListView list, int i) {
        return texts(rowView(list, i));
    }

    /** Every text a view tree shows, joined by "|". */
    public static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        collect(v, sb);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        // A hidden or gone view drops its whole subtree.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            // Every text ends with "|", the last one too: labels "a" and "b" give "a|b|".
            sb.append(((TextView) v).getText()).append('|');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), sb);
            }
        }
    }
}
