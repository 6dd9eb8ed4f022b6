/*
 * Exercises the doctor's own tab of the main screen under Robolectric: profile editing,
 * certificate upload, balance and withdrawal, deal details, password change, followers and
 * feedback. Each test registers canned replies on Backend and opens the tab through open, which
 * waits for the profile and can tap one menu entry. The tests then assert on the parameters the
 * screens send and on what they show. Drop-down fields react to touch events, so they are driven
 * by tap and read back through pick on the latest popup. Dialogs, popups and toasts are read from
 * Robolectric's shadows.
 */
package com.valvalio.tcm.fragment.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valvalio.tcm.R;
import com.valvalio.tcm.activity.MainActivity;
import com.valvalio.tcm.activity.my.MyDealDetailActivity;
import com.valvalio.tcm.cache.UserCache;
import com.valvalio.tcm.fragment.child.my.MyFeedBackActivity;
import com.valvalio.tcm.stub.server.StubServer;
import com.valvalio.tcm.testsupport.Backend;
import com.valvalio.tcm.testsupport.Start;
import com.valvalio.tcm.testsupport.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;

import javax.imageio.ImageIO;

/** The doctor's own tab (4): profile, account and withdrawal, deal details, password, followers, feedback. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class MyFragmentTest {

    /**
     * Two deals, D001 of type 1 and D002 of type 2. The detail screen is expected to show D001
     * under the middle filter and D002 under the right one.
     */
    private static final String DEALS = "{\"success\":true,\"data\":["
            + "{\"acctCode\":\"D001\",\"type\":\"1\",\"typeName\":\"支出\",\"statusName\":\"成功\",\"amount\":100,"
            + "\"remainAmount\":1234.5,\"optDate\":\"2026-03-02 10:00:00\"},"
            + "{\"acctCode\":\"D002\",\"type\":\"2\",\"typeName\":\"收入\",\"statusName\":\"成功\",\"amount\":300,"
            + "\"remainAmount\":1334.5,\"optDate\":\"2026-03-01 09:00:00\"}]}";

    /** Logs in and taps tab 4, which opens on the profile; then taps menu item {@code item} if not 0. */
    private MainActivity open(int item) {
        MainActivity main = Start.login();
        Start.tab(main, 4);
        // The profile opens first, so its name field appearing marks the tab as loaded before any
        // menu item is tapped.
        Backend.idleUntil(() -> main.findViewById(R.id.field_name) != null);
        if (item != 0) {
            main.findViewById(item).performClick();
            // The condition is always true, so the call is used only for its idling, letting the
            // tapped screen's work run before returning.
            Backend.idleUntil(() -> true);
        }
        return main;
    }

    private static String text(Object view) {
        // Casts to TextView, so EditText fields are read the same way.
        return ((TextView) view).getText().toString();
    }

    @Test
    public void theProfileShowsTheDoctorAndSavesTheEdits() {
        MainActivity main = open(0);
        assertEquals("李明", text(main.findViewById(R.id.field_name)));
        assertEquals("演示中医医院", text(main.findViewById(R.id.field_hospital)));
        assertEquals("中医内科", text(main.findViewById(R.id.field_office)));
        // consultPrice is shown as its decimal value with the per-visit suffix.
        assertEquals("20.0元/次", text(main.findViewById(R.id.field_consultprice)));
        assertEquals("男", text(main.findViewById(R.id.field_sex)));

        // Enters edit mode before any field is changed.
        main.findViewById(R.id.editStatus).performClick();
        ((EditText) main.findViewById(R.id.field_name)).setText("李明远");
        View sex = main.findViewById(R.id.field_sex);
        // The sex field reacts to touch, so tap sends the gesture. Row 0 of its drop-down is the
        // female option, which is saved below as sex 0.
        tap(sex);
        pick(0);
        assertEquals("女", text(sex));
        Backend.reply("/system/static/getStaticCodeList.md", "{\"success\":true,\"data\":[{\"value\":\"2\",\"text\":\"硕士\"}]}");
        View degree = main.findViewById(R.id.field_education);
        tap(degree);
        // The degree choices load on the tap from static codes with column degree, and the popup
        // shows only after that reply.
        StubServer.Request degrees = Backend.awaitRequest("/system/static/getStaticCodeList.md");
        assertEquals("degree", degrees.getParam("column"));
        Backend.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        pick(0);
        // The degree is saved as the chosen text, not as its value 2.
        assertEquals("硕士", text(degree));
        Backend.reply("/system/static/getDepartmentList.md", "{\"success\":true,\"data\":[{\"value\":\"7\",\"text\":\"推拿科\"}]}");
        tap(main.findViewById(R.id.field_office));
        // Departments show in a dialog whose list fills from the department reply, and row 0 is
        // then clicked by position.
        ListView departments = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.department_list);
        Backend.idleUntil(() -> departments.getAdapter() != null && departments.getAdapter().getCount() == 1);
        departments.performItemClick(null, 0, 0);
        assertEquals("推拿科", text(main.findViewById(R.id.field_office)));

        Backend.reply("/doctor/register/saveExtendsInfo.md", "{\"success\":true}");
        main.findViewById(R.id.btn_commit).performClick();
        StubServer.Request save = Backend.awaitRequest("/doctor/register/saveExtendsInfo.md");
        assertEquals("李明远", save.getParam("name"));
        assertEquals("0", save.getParam("sex"));
        // hospitalId and consultPrice were not edited and are sent from the loaded profile.
        assertEquals("1", save.getParam("hospitalId"));
        assertEquals("7", save.getParam("departmentId"));
        assertEquals("20.0", save.getParam("consultPrice"));
        assertEquals("硕士", save.getParam("degree"));
        Backend.idleUntil(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
        // After the success toast, the cached doctor carries the saved sex and name.
        assertEquals("0", UserCache.me.getSex());
        assertEquals("李明远", UserCache.me.getName());
    }

    @Test
    public void pickingTheDoctorsOwnDepartmentSavesItsId() {
        MainActivity main = open(0);
        main.findViewById(R.id.editStatus).performClick();
        // The only department offered has the name the profile already shows, and picking it is
        // still expected to send its value 3.
        Backend.reply("/system/static/getDepartmentList.md", "{\"success\":true,\"data\":[{\"value\":\"3\",\"text\":\"中医内科\"}]}");
        tap(main.findViewById(R.id.field_office));
        ListView departments = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.department_list);
        Backend.idleUntil(() -> departments.getAdapter() != null && departments.getAdapter().getCount() == 1);
        departments.performItemClick(null, 0, 0);

        Backend.reply("/doctor/register/saveExtendsInfo.md", "{\"success\":true}");
        main.findViewById(R.id.btn_commit).performClick();
        assertEquals("3", Backend.awaitRequest("/doctor/register/saveExtendsInfo.md").getParam("departmentId"));
        Backend.idleUntil(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void departmentsShowWhenTheOfficeIsTappedAgainAfterAFailedLoad() {
        MainActivity main = open(0);
        main.findViewById(R.id.editStatus).performClick();
        // The first department load fails.
        Backend.reply("/system/static/getDepartmentList.md", "{\"success\":false,\"msg\":\"服务器忙\"}");
        tap(main.findViewById(R.id.field_office));
        Backend.awaitRequest("/system/static/getDepartmentList.md");
        // The failure shows nothing, so wait until no request is left running and its reply is delivered.
        Backend.idleUntil(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> t.getName().startsWith("FinalHttp-") && t.getState() == Thread.State.RUNNABLE));
        Backend.idleUntil(() -> true);
        // Back closes the department dialog left open by the failed load, before the field is
        // tapped again.
        ShadowDialog.getLatestDialog().onBackPressed();

        Backend.reply("/system/static/getDepartmentList.md", "{\"success\":true,\"data\":[{\"value\":\"7\",\"text\":\"推拿科\"}]}");
        tap(main.findViewById(R.id.field_office));
        ListView departments = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.department_list);
        Backend.idleUntil(() -> departments.getAdapter() != null && departments.getAdapter().getCount() == 1);
        // After the retry the list is expected to be visible, not only filled.
        assertEquals(View.VISIBLE, departments.getVisibility());
    }

    private static void tap(View view) {
        // Sends a press and then a release at (1, 1) with zero times. MotionEvent.obtain takes
        // downTime, eventTime, action, x, y and meta state.
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1, 1, 0));
        }
    }

    /** Picks row {@code row} of the drop-down list that shows last. */
    private static void pick(int row) {
        // The latest popup's content view is the drop-down's ListView.
        ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The freshly built row view is clicked itself, not passed as a list item click.
        list.getAdapter().getView(row, null, list).performClick();
    }

    @Test
    public void aCertificateImageIsPickedAndUploaded() throws Exception {
        MainActivity main = open(0);
        // The qualification field asks for confirmation, and its positive button opens the image
        // source chooser.
        main.findViewById(R.id.field_qualification).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Backend.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog chooser = ShadowDialog.getLatestDialog();
        // The chooser's buttons sit in the first child of the dialog content, with the album
        // button first.
        ViewGroup buttons = (ViewGroup) ((ViewGroup) chooser.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("相册", text(buttons.getChildAt(0)));
        buttons.getChildAt(0).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());

        // A 64 by 48 RGB PNG written to a temp file gives the picker a real image to return.
        File image = File.createTempFile("certificate", ".png");
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", image);
        // The picked file comes back as a file Uri in the result data.
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        StubServer.Request upload = Backend.awaitRequest("/doctor/register/uploadDertificateImage.md");
        assertEquals("img_qualification", upload.getParam("imageType"));
        assertEquals("10001", upload.getParam("doctorId"));
        // The image part is expected with a positive recorded value, so a file was attached.
        assertTrue(upload.getFiles().get("image") > 0);
    }

    @Test
    public void theAccountShowsBalanceCardsAndDealsAndWithdraws() {
        Backend.reply("/system/account/queryAccountDeposit.md", "{\"success\":true,\"data\":{\"amount\":1234.5}}");
        Backend.reply("/system/account/getHisDrawAcct.md", "{\"success\":true,\"data\":[{\"bankName\":\"招商银行\","
                + "\"cardId\":\"6222021234567890\",\"cardUser\":\"李明\"}]}");
        Backend.reply("/system/account/getAcctLogList.md", DEALS);
        MainActivity main = open(R.id.my_account);
        ListView deals = main.findViewById(R.id.deal_list);
        Backend.idleUntil(() -> deals.getAdapter() != null);
        // The balance 1234.5 shows as 1234 plus .50 元, with the fraction padded to two digits.
        assertEquals("1234", text(main.findViewById(R.id.balanceInt)));
        assertEquals(".50 元", text(main.findViewById(R.id.balanceDec)));
        assertEquals(2, deals.getAdapter().getCount());
        assertEquals("支出", text(deals.getAdapter().getView(0, null, deals).findViewById(R.id.dealType)));
        ListView cards = main.findViewById(R.id.bank_cards);
        // The card is shown by the last four digits of its card id, 7890 here.
        assertEquals("尾号7890", text(cards.getAdapter().getView(0, null, cards).findViewById(R.id.tailNum)));

        main.findViewById(R.id.drawMoney).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View form = popup.getContentView();
        // Submitting without an amount, and then without a password, only shows a toast each time,
        // and no withdrawal request is sent.
        form.findViewById(R.id.submitBtn).performClick();
        assertEquals("请输入提现金额", ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.amount)).setText("500");
        form.findViewById(R.id.submitBtn).performClick();
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        assertNull(Backend.lastRequest("/system/account/drawApply.md"));

        ((EditText) form.findViewById(R.id.passWD)).setText("654321");
        Backend.reply("/system/account/drawApply.md", "{\"success\":true,\"msg\":\"提现申请已提交\"}");
        form.findViewById(R.id.submitBtn).performClick();
        StubServer.Request draw = Backend.awaitRequest("/system/account/drawApply.md");
        // acctId is the doctor's id 10001, and the card is the only one listed.
        assertEquals("10001", draw.getParam("acctId"));
        assertEquals("6222021234567890", draw.getParam("cardId"));
        // The typed 500 is sent as a decimal, 500.0.
        assertEquals("500.0", draw.getParam("amount"));
        assertEquals("654321", draw.getParam("password"));
        // A successful withdrawal closes the popup and shows the server's msg.
        Backend.idleUntil(() -> !popup.isShowing());
        assertEquals("提现申请已提交", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withdrawOpensNothingWhenTheBalanceFailedToLoad() {
        // A failed balance reply; afterwards no popup has been recorded, so the withdraw button
        // opened nothing.
        Backend.reply("/system/account/queryAccountDeposit.md", "{\"success\":false}");
        Backend.reply("/system/account/getHisDrawAcct.md", "{\"success\":true,\"data\":[]}");
        Backend.reply("/system/account/getAcctLogList.md", DEALS);
        MainActivity main = open(R.id.my_account);
        ListView deals = main.findViewById(R.id.deal_list);
        Backend.idleUntil(() -> deals.getAdapter() != null);
        main.findViewById(R.id.drawMoney).performClick();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
    }

    @Test
    public void dealDetailsSplitIntoOutAndIn() {
        Backend.reply("/system/account/getAcctLogList.md", DEALS);
        MainActivity main = open(R.id.my_account);
        main.findViewById(R.id.query_deal_info).performClick();
        // The deal query button starts MyDealDetailActivity, and the test reads that screen
        // directly.
        MyDealDetailActivity details = Start.started(main, MyDealDetailActivity.class);
        ListView table = details.findViewById(R.id.tableContent);
        Backend.idleUntil(() -> table.getAdapter() != null);
        assertEquals(2, table.getAdapter().getCount());
        // The middle filter keeps only the type 1 deal, D001, and the right filter only the type 2
        // deal, D002.
        details.findViewById(R.id.middleBtn).performClick();
        assertEquals(1, table.getAdapter().getCount());
        assertEquals("D001", text(table.getAdapter().getView(0, null, table).findViewById(R.id.dealCode)));
        details.findViewById(R.id.rightBtn).performClick();
        assertEquals(1, table.getAdapter().getCount());
        assertEquals("D002", text(table.getAdapter().getView(0, null, table).findViewById(R.id.dealCode)));
    }

    /**
     * Fills the old, new and confirm fields, then submits. The tests pass empty, short or
     * mismatched values to reach each check.
     */
    private static void changePassword(MainActivity main, String old, String fresh, String confirm) {
        ((EditText) main.findViewById(R.id.oldPasswd)).setText(old);
        ((EditText) main.findViewById(R.id.newPasswd)).setText(fresh);
        ((EditText) main.findViewById(R.id.confirmNewPasswd)).setText(confirm);
        main.findViewById(R.id.submitBtn).performClick();
    }

    @Test
    public void thePasswordIsChanged() {
        MainActivity main = open(R.id.my_change_passwd);
        Backend.reply("/doctor/register/resetPassword.md", "{\"success\":true,\"msg\":\"密码修改成功\"}");
        changePassword(main, "123456", "abcdef", "abcdef");
        StubServer.Request reset = Backend.awaitRequest("/doctor/register/resetPassword.md");
        // The old password goes as password and the new one as newPassword.
        assertEquals("123456", reset.getParam("password"));
        assertEquals("abcdef", reset.getParam("newPassword"));
        Backend.idleUntil(() -> "密码修改成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aBadPasswordChangeIsRefusedBeforeAnyRequest() {
        MainActivity main = open(R.id.my_change_passwd);
        // The checks come in order: a missing old password, a new password under 6 characters (3
        // here), then a confirmation that does not match.
        changePassword(main, "", "abcdef", "abcdef");
        assertEquals("请输入旧密码", ShadowToast.getTextOfLatestToast());
        changePassword(main, "123456", "abc", "abc");
        assertEquals("密码长度不能小于6位", ShadowToast.getTextOfLatestToast());
        changePassword(main, "123456", "abcdef", "abcdeg");
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
        // Lets pending work run, so a request sent late would be recorded before the check that
        // none exists.
        Backend.idleUntil(() -> true);
        assertNull(Backend.lastRequest("/doctor/register/resetPassword.md"));
    }

    @Test
    public void followersArePagedRefreshedAndShowTheirDetails() throws Exception {
        Backend.reply("/doctor/patient/getMyFans.md", "{\"success\":true,\"data\":["
                + "{\"name\":\"王芳\",\"sex\":\"0\",\"age\":34,\"homeAddress\":\"杭州\",\"interestTime\":\"2026-02-01 08:00:00\"},"
                + "{\"name\":\"赵强\",\"sex\":\"1\",\"age\":61,\"allergies\":\"青霉素\",\"interestTime\":\"2026-02-03 08:00:00\"}]}");
        MainActivity main = open(R.id.my_interest_users);
        StubServer.Request page = Backend.awaitRequest("/doctor/patient/getMyFans.md");
        // The first page asks for 20 followers from page 1.
        assertEquals("20", page.getParam("pageSize"));
        assertEquals("1", page.getParam("pageNum"));
        PullToRefreshListView fans = main.findViewById(R.id.my_container).findViewById(R.id.patients);
        ListView list = fans.getRefreshableView();
        // The refreshable list wraps its adapter to add the pull header, so rows are read from the
        // wrapped adapter.
        ListAdapter users = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        Backend.idleUntil(() -> users.getCount() == 2);
        assertEquals(1, list.getHeaderViewsCount()); // the pull-to-refresh header
        View row = users.getView(0, null, list);
        assertEquals("王芳", text(row.findViewById(R.id.patientName)));
        // sex 0 shows the female sign before the age.
        assertEquals("♀ 34", text(row.findViewById(R.id.sexAge)));
        // Only the day part of interestTime is shown, without the time.
        assertEquals("关注时间：2026-02-01", text(row.findViewById(R.id.interestTime)));

        // Position 1 is the first follower, because the header holds position 0.
        list.performItemClick(row, 1, 1);
        AlertDialog details = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("王芳的个人资料", text(details.findViewById(R.id.patientInfoTitle)));
        // A follower with no birthday shows an empty field, and missing allergies show the none
        // label.
        assertEquals("", text(details.findViewById(R.id.birthday)));
        assertEquals("过敏史：无", text(details.findViewById(R.id.allergies)));
        details.findViewById(R.id.closeBtn).performClick();
        assertFalse(details.isShowing());

        Backend.reply("/doctor/patient/getMyFans.md", "{\"success\":true,\"data\":[{\"name\":\"孙丽\",\"sex\":\"0\","
                + "\"age\":28,\"interestTime\":\"2026-02-05 08:00:00\"}]}");
        // Clearing the recorded requests makes the wait below see only the refresh's request.
        Backend.server().clearRequests();
        pull(fans);
        // A refresh asks again for page 1.
        assertEquals("1", Backend.awaitRequest("/doctor/patient/getMyFans.md").getParam("pageNum"));
        // The refreshed page replaces the old rows instead of adding to them. Child 0 is the
        // header, so the first follower is child 1.
        Backend.idleUntil(() -> users.getCount() == 1 && list.getChildCount() > 1
                && "孙丽".equals(text(list.getChildAt(1).findViewById(R.id.patientName))));
    }

    /** What the widget does when the list is dragged down past its header and let go (a drag does not lay out here). */
    @SuppressWarnings("unchecked")
    private static void pull(PullToRefreshListView view) throws Exception {
        // mOnRefreshListener is a private field of PullToRefreshBase. Reflection reads it so that
        // onRefresh can be called the way a finished pull would call it.
        Field listener = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener");
        listener.setAccessible(true);
        ((PullToRefreshBase.OnRefreshListener<ListView>) listener.get(view)).onRefresh(view);
    }

    @Test
    public void feedbackIsSentWithTypeRatingAndText() {
        MainActivity main = open(R.id.my_feed_back);
        MyFeedBackActivity feedback = Start.started(main, MyFeedBackActivity.class);
        // type3 is sent as suggestType 3, and the rating of 4 is sent as 4.0.
        feedback.findViewById(R.id.type3).performClick();
        ((RatingBar) feedback.findViewById(R.id.ratingBar)).setRating(4);
        ((EditText) feedback.findViewById(R.id.suggestion)).setText("希望增加夜间模式");
        Backend.reply("/system/suggestion/suggest.md", "{\"success\":true,\"msg\":\"感谢您的反馈\"}");
        ((Button) feedback.findViewById(R.id.submitFeedBack)).performClick();
        StubServer.Request sent = Backend.awaitRequest("/system/suggestion/suggest.md");
        assertEquals("3", sent.getParam("suggestType"));
        assertEquals("4.0", sent.getParam("evaluation"));
        assertEquals("希望增加夜间模式", sent.getParam("suggestDesc"));
        // The screen adds clientType 1 and the device model from Build.MODEL.
        assertEquals("1", sent.getParam("clientType"));
        assertEquals(Build.MODEL, sent.getParam("clientModel"));
        // A successful send finishes the feedback screen and shows the server's msg.
        Backend.idleUntil(feedback::isFinishing);
        assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast());
    }
}
