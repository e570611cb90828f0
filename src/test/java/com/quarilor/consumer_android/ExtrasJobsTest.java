/*
 * Starts screens directly, with the extras their callers would pass, and checks what each one
 * does. The complaint form and the driver report store records in the backend, the promotion code
 * and red-packet screens show backend data, the guide pager leads on to the main or login screen,
 * and the debug screen switches the app's network environment. Backend records are read through
 * state() and requests(), and counts taken at the start of a test keep the checks apart from
 * records that other tests leave. The debug test restores the production environment in a finally
 * block so that its switch does not carry over.
 */
package com.quarilor.consumer_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.quarilor.consumer_android.Activity.ComplaintfeedbackActivity;
import com.quarilor.consumer_android.Activity.FeedbacksuccessActivity;
import com.quarilor.consumer_android.Activity.LoginActivity;
import com.quarilor.consumer_android.Activity.MainActivity;
import com.quarilor.consumer_android.Activity.PromotioncodeActivity;
import com.quarilor.consumer_android.Activity.ReportDriverActivity;
import com.quarilor.consumer_android.Activity.SelectPacketActivity;
import com.quarilor.consumer_android.Activity.TransitionActivity;
import com.quarilor.core.chat.ChatListActivity;
import com.quarilor.core.common.Constant;
import com.quarilor.core.common.NetConfig;
import com.quarilor.core.utils.SettingPreference;
import com.quarilor.core.utils.Utils;
import com.quarilor.core.utils.debug.DebugSettingsActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The screens that nothing opens, started as their callers would: feedback, driver report, promotion code, red packets, guide, debug switch. */
public class ExtrasJobsTest extends AppTest {

    @Test
    public void o8ComplaintIsKeptAndSuccessShows() throws Exception {
        loggedIn("13800000001", "1001");
        // The count taken first makes the new record the one at index before, whatever earlier
        // tests stored.
        int before = state("feedback").length();
        ComplaintfeedbackActivity form = start(ComplaintfeedbackActivity.class);
        // The hotline arrives asynchronously; submitting earlier could race the screen's own
        // loading.
        waitFor(() -> text(form, R.id.consumer_hotline).contains("400-000-0000"));
        click(form, R.id.relative_check_softwareproblem);
        click(form, R.id.button_submit);
        // Submitting opens the success screen and finishes the form, and the success text repeats
        // the same hotline.
        FeedbacksuccessActivity done = start(FeedbacksuccessActivity.class, opened(FeedbacksuccessActivity.class));
        assertTrue(text(done, R.id.success_content).contains("400-000-0000"));
        assertTrue(form.isFinishing());
        JSONArray feedback = state("feedback");
        assertEquals(before + 1, feedback.length());
        JSONObject kept = feedback.getJSONObject(before);
        assertEquals("1001", kept.getString("userId"));
        // The software-problem option is stored with type "F" and under the logged-in user's id.
        assertEquals("F", kept.getString("type"));
    }

    @Test
    public void complaintWithoutSessionShowsTheBackendsAnswer() throws Exception {
        // No loggedIn call, so the backend refuses the submission and its answer appears in a
        // dialog.
        int before = state("feedback").length();
        ComplaintfeedbackActivity form = start(ComplaintfeedbackActivity.class);
        click(form, R.id.relative_check_cancel_rl);
        click(form, R.id.button_submit);
        shownDialog(R.id.customText);
        assertEquals("\u8bf7\u5148\u767b\u5f55", dialogText());
        assertFalse(form.isFinishing());
        // The form stays open and nothing new is stored, so the user can log in and retry.
        assertEquals(before, state("feedback").length());
    }

    @Test
    public void o9ReportDriverSendsTheComplaintAboutTheOrder() throws Exception {
        loggedIn("13800000002", "1002");
        // The order is created through the backend, and its id is passed in as the report screen's
        // "id" extra.
        String orderId = taxiOrder("13800000002");
        ReportDriverActivity report = start(ReportDriverActivity.class,
                new Intent(app(), ReportDriverActivity.class).putExtra("id", orderId));
        // An empty report is stopped on the device with a toast, before any request is made.
        click(report, R.id.evaluate_submit);
        assertEquals("\u8bf7\u8f93\u5165\u60a8\u7684\u6295\u8bc9\u5185\u5bb9", ShadowToast.getTextOfLatestToast());
        ((EditText) report.findViewById(R.id.evaluate_et)).setText("\u53f8\u673a\u7ed5\u8def");
        click(report, R.id.evaluate_submit);
        waitFor(report::isFinishing);
        assertEquals("\u6295\u8bc9\u6210\u529f", ShadowToast.getTextOfLatestToast());
        JSONArray kept = state("complaints");
        JSONObject last = kept.getJSONObject(kept.length() - 1);
        assertEquals(orderId, last.getString("orderId"));
        assertEquals("1002", last.getString("userId"));
        assertEquals("\u53f8\u673a\u7ed5\u8def", last.getString("content"));
        // A report from this screen is stored with order type "B" against the order and user.
        assertEquals("B", last.getString("orderType"));
    }

    @Test
    public void o9PromotionCodeShowsCodeAndInvitedCount() throws Exception {
        PromotioncodeActivity promo = start(PromotioncodeActivity.class, new Intent(app(), PromotioncodeActivity.class)
                .putExtra("referralCode", "ZS1001").putExtra("phone", "13800000001"));
        // The invited count arrives from the backend, and the code and its image are only checked
        // once it has been shown.
        waitFor(() -> text(promo, R.id.number).equals("1\u4eba"));
        assertEquals("ZS1001", text(promo, R.id.textCode));
        assertEquals(View.VISIBLE, promo.findViewById(R.id.linear_code).getVisibility());
        assertNotNull(((ImageView) promo.findViewById(R.id.image_code)).getDrawable());
    }

    @Test
    public void o9RedPacketsOfThePayPageAreListedAndOnePicked() throws Exception {
        String orderId = taxiOrder("13800000001");
        // The order is advanced to status 5 with a money value of 20, so the pay page data is
        // built for a fare of 20.
        host("POST", "/_host/order/advance", "orderId", orderId, "status", "1");
        host("POST", "/_host/order/advance", "orderId", orderId, "status", "5", "money", "20");
        // what the pay page hands on: the data of payPageMessage
        JSONObject data = host("POST", "/taxiApp/RpUserRedPacket/payPageMessage",
                "userId", "1001", "orderId", orderId, "phone", "13800000001").getJSONObject("data");
        // Built by hand rather than with start so the controller can pause and resume the same
        // instance below.
        ActivityController<SelectPacketActivity> screen = Robolectric.buildActivity(SelectPacketActivity.class,
                new Intent(app(), SelectPacketActivity.class).putExtra("list", data.toString())).setup();
        SelectPacketActivity select = screen.get();
        RecyclerView list = select.findViewById(R.id.all_ListView);
        waitFor(() -> list.getChildCount() == 2);
        // Resuming must not add the packets a second time; the adapter count stays at 2, not 4.
        screen.pause().resume(); // coming back lists the packets once
        assertEquals(2, list.getAdapter().getItemCount());
        // the 50-yuan packet is above this 20-yuan fare
        assertEquals("\u6253\u8f66\u6ee110\u5143\u53ef\u7528", text(list.getChildAt(0), R.id.packet_item_explain));
        // The first packet, which is above this fare, still shows its own amount and condition.
        assertEquals("5.0", text(list.getChildAt(0), R.id.packet_item_price));
        list.getChildAt(1).findViewById(R.id.packet_item_type).performClick();
        assertTrue(select.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        // Tapping the second packet returns RESULT_OK with its id and amount, and finishes the
        // screen.
        assertEquals("7102", shadowOf(select).getResultIntent().getStringExtra("id"));
        assertEquals("2.0", shadowOf(select).getResultIntent().getStringExtra("money"));
    }

    @Test
    public void o11GuidePagesLeadToMainScreen() {
        // Two guide pages, with the pager starting on page 0.
        TransitionActivity guide = start(TransitionActivity.class);
        ViewPager pager = guide.findViewById(R.id.transition_ViewPager);
        assertEquals(2, pager.getAdapter().getCount());
        drag(pager);
        assertEquals(1, pager.getCurrentItem());
        // dragging on past the last page opens the main screen
        drag(pager);
        // The main screen is opened and the guide finishes, so the guide is not kept underneath
        // it.
        opened(MainActivity.class);
        assertTrue(guide.isFinishing());
    }

    @Test
    public void guideSeenOnceOpensLoginNextTime() {
        TransitionActivity guide = start(TransitionActivity.class);
        ViewPager pager = guide.findViewById(R.id.transition_ViewPager);
        // The jump to page 1 is made without animation, and idling the looper lets the start
        // button be laid out before it is tapped.
        pager.setCurrentItem(1, false);
        shadowOf(Looper.getMainLooper()).idle();
        guide.findViewById(R.id.transition_start).performClick();
        opened(MainActivity.class);
        assertTrue(guide.isFinishing());

        // The second launch finds the guide already seen, hides the guide layout, and goes to
        // login instead of main.
        TransitionActivity again = start(TransitionActivity.class);
        opened(LoginActivity.class);
        assertEquals(View.GONE, again.findViewById(R.id.transition_rl).getVisibility());
        assertTrue(again.isFinishing());
    }

    @Test
    public void o11DebugSwitchMovesTheCoreClientStillToTheOrigin() throws Exception {
        DebugSettingsActivity debug = start(DebugSettingsActivity.class);
        try {
            click(debug, R.id.id_activity_debug_test);
            // Choosing the test environment is shown on the screen at once, and turning the log
            // off changes the log label's ending.
            assertTrue(text(debug, R.id.id_activity_debug_ide).contains("\u6d4b\u8bd5\u73af\u5883"));
            click(debug, R.id.id_activity_debug_open_no);
            assertTrue(text(debug, R.id.id_activity_debug_open_log).endsWith("\u5173\u95ed"));

            // a debug build applies the saved environment when it starts
            app().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
            Utils.checkDebugMode(app());
            assertEquals(Constant.URL.TEST_URL, NetConfig.BASE_URL);
            assertEquals(Constant.WS.TEST_WS, NetConfig.WS);

            // the core's Retrofit client builds on the new base URL, with api.origin on top
            loggedIn("13800000001", "1001");
            start(ChatListActivity.class);
            // The chat list's first request reaching the backend shows the client was built on the
            // switched base URL and still sent to api.origin.
            waitFor(() -> requests("/userCarpool/im/sessionList").length() > 0);
        } finally {
            // Both the live NetConfig value and the saved setting are reset, so later tests start
            // in production.
            NetConfig.setBaseURL(NetConfig.Enviroment.PRODUCT);
            SettingPreference.setCurrentEnv(app(), NetConfig.Enviroment.PRODUCT);
        }
    }

    // ---- helpers ----

    /** A taxi order of the user, placed as the call-taxi screen places one; returns its id. */
    private static String taxiOrder(String phone) throws Exception {
        // Only the phone and the user's position are sent; the returned data object carries the
        // new order's id.
        return host("POST", "/taxiApp/TxOrderController/addTxOrder", "phone", phone,
                "userLat", "30.2741", "userLng", "120.1551").getJSONObject("data").getString("id");
    }

    /** A finger dragging the pager leftwards by most of its width, then lifting. */
    private static void drag(View pager) {
        // Idling first makes sure the pager has been laid out, so its width and height are not
        // zero.
        shadowOf(Looper.getMainLooper()).idle();
        float w = pager.getWidth();
        float y = pager.getHeight() / 4f;
        long t = SystemClock.uptimeMillis();
        // The finger goes down at 90% of the width, a quarter of the way down the pager.
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w * 0.9f, y, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten moves 10 ms apart, each 7% of the width further left, end at 0.9 - 0.70 = 20% of
            // the width.
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, w * (0.9f - i * 0.07f), y, 0));
        }
        // Lifting at 20% after 110 ms is a swipe over 70% of the width, enough for the pager to
        // turn the page.
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, w * 0.2f, y, 0));
        // One second of idle time lets the page-settle scroll finish before the caller reads the
        // current item.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
    }
}
