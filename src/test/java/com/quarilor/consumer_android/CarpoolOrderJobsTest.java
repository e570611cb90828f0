/*
 * Runs the carpool order screens end to end against a host backend. Each test logs a rider in,
 * then creates and pays orders through the same HTTP calls the app makes. It moves those orders
 * through statuses with the host's advance endpoint and checks what the activities display.
 * order() returns the main and sub order ids, detail() puts them into an Intent, and open() checks
 * and starts the activity the app launched last. settle() or waitFor() must run after every push
 * or click so the screen's work finishes before assertions read it.
 */
package com.quarilor.consumer_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.quarilor.consumer_android.TaketaxiActivity.Carpool.CarpoolBreakActivity;
import com.quarilor.consumer_android.TaketaxiActivity.Carpool.CarpoolCancellationDetailsActivity;
import com.quarilor.consumer_android.TaketaxiActivity.Carpool.CarpoolComplaintActivity;
import com.quarilor.consumer_android.TaketaxiActivity.Carpool.CarpoolFailureDetailsActivity;
import com.quarilor.consumer_android.TaketaxiActivity.Carpool.CarpoolSuccess1Activity;
import com.quarilor.consumer_android.TaketaxiActivity.Carpool.Carpool_Order_itineraryActivity;
import com.quarilor.consumer_android.TaketaxiActivity.Carpool.MycarpoolActivity;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import cn.jpush.android.stub.PushHost;

/** J19 (follow my carpool order) and J21 (my carpool orders). */
public class CarpoolOrderJobsTest extends AppTest {

    /** Publishes (or joins) and pays a trip as the app's requests do; returns {mainOrderId, subOrderId}. */
    private static String[] order(String phone, String isProxy, String seats, String join) throws Exception {
        // Confirm, pay and callBack must run in this order, since each request uses ids from the
        // previous response. prepareOrderType is "1" only when a join id is given. With no join,
        // String.valueOf sends the text "null" as joinOrderId.
        JSONObject pre = host("POST", "/userCarpool/order/confirm", "phone", phone, "isProxy", isProxy, "riderPhone", "13900000009",
                "startAdcode", "330106", "startAdcodeName", "\u897f\u6e56\u533a", "startAddressDetails", "\u897f\u6e56\u6587\u5316\u5e7f\u573a",
                "startLat", "30.2741", "startLng", "120.1551", "endAdcode", "330602", "endAdcodeName", "\u8d8a\u57ce\u533a",
                "endAddressDetails", "\u7ecd\u5174\u5317\u7ad9", "endLat", "30.0405", "endLng", "120.5851",
                "orderMaxPeopleNum", seats, "peopleNum", "1", "mileage", "52000", "prepareOrderType", join == null ? "0" : "1",
                "joinOrderId", String.valueOf(join), "orderSource", "0")
                .getJSONObject("data");
        // Pays the preorder for the exact amount the confirm step quoted.
        JSONObject pay = host("POST", "/userCarpool/order/pay", "phone", phone, "orderId", pre.getString("preOrderId"),
                "amount", pre.getString("amount"), "payTypeStr", "1", "payWayStr", "0").getJSONObject("data");
        // The callBack ties the payment to the preorder, and its response carries the two ids the
        // screens need.
        JSONObject ids = host("POST", "/userCarpool/order/callBack", "phone", phone, "orderId", pre.getString("preOrderId"),
                "payOrderId", pay.getJSONObject("payOrderDto").getString("id")).getJSONObject("data");
        return new String[]{ids.getString("mainOrderId"), ids.getString("subOrderId")};
    }

    /** The runner moves the order on, as its driver would, and hands the push to the device. */
    private static void advance(String subOrderId, String status) throws Exception {
        // The advance response carries the push payload in extras. Asserting that send returned
        // true stops the test before settle() if the push was not accepted.
        JSONObject r = host("POST", "/_host/order/advance", "orderId", subOrderId, "status", status);
        assertTrue(PushHost.send(app(), "\u62fc\u8f66\u8ba2\u5355", r.getString("extras")));
        settle();
    }

    /**
     * Every order screen in these tests reads both ids from these two extra names.
     */
    private static Intent detail(Class<? extends Activity> type, String[] ids) {
        return new Intent(app(), type).putExtra("mainOrderId", ids[0]).putExtra("subOrderId", ids[1]);
    }

    /**
     * The launched component is checked before starting it, so a wrong navigation fails here
     * rather than later in a view lookup.
     */
    private static <T extends Activity> T open(Class<T> type) {
        Intent next = nextStarted();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return start(type, next);
    }

    @Test
    public void j19FollowMyOrderThroughItsPushedStates() throws Exception {
        loggedIn("13800000001", "1001");
        String[] ids = order("13800000001", "0", "3", null);
        CarpoolFailureDetailsActivity waiting = start(CarpoolFailureDetailsActivity.class,
                detail(CarpoolFailureDetailsActivity.class, ids).putExtra("type", "1"));
        settle();
        assertEquals("\u7ecd\u5174\u5317\u7ad9", text(waiting, R.id.endaddress));
        // The order sent mileage 52000, and the screen shows 52.0, so it divides by 1000 and keeps
        // one decimal.
        assertEquals("\u5168\u7a0b52.0km", text(waiting, R.id.text_mileage));
        // The order holds 3 seats and 1 person, so the count in the expected text is 2. It drops
        // to 1 once the second rider joins.
        assertEquals("\u8fd8\u5dee2\u4eba", text(waiting, R.id.neednum));
        // Another rider joins: the backend pushes the waiting order its seats still free.
        order("13800000003", "1", "3", ids[0]);
        // Joining sends no push through advance(), so the test fetches the pushes the host
        // recorded for the first rider and delivers the latest one.
        JSONArray pushes = host("GET", "/_host/pushes", "phone", "13800000001").getJSONArray("data");
        // length() - 1 picks the most recent push; getJSONObject throws if the host recorded none.
        PushHost.send(app(), "", pushes.getJSONObject(pushes.length() - 1).getString("extras"));
        settle();
        assertEquals("\u8fd8\u5dee1\u4eba", text(waiting, R.id.neednum));
        advance(ids[1], "1");
        assertEquals("\u5df2\u62fc\u6210\uff0c\u7b49\u5f85\u53f8\u673a\u63a5\u5355", text(waiting, R.id.carpool_notification_one));

        advance(ids[1], "2");
        // Delivering status 2 makes the waiting screen launch the trip screen, which open()
        // verifies.
        CarpoolSuccess1Activity trip = open(CarpoolSuccess1Activity.class);
        // Car number and money come from the same detail endpoint the screen calls, so the
        // expectations follow whatever the host generates.
        JSONObject order = host("POST", "/userCarpool/order/findOrderDetail", "phone", "13800000001", "subOrderId", ids[1])
                .getJSONObject("data");
        settle();
        assertEquals(order.getString("carNo"), text(trip, R.id.text_carno));
        assertEquals("\u5df2\u63a5\u5355", text(trip, R.id.text_ordestatus));
        assertEquals("\u5df2\u4f7f\u7528\u5fae\u4fe1\u652f\u4ed8" + order.getString("orderMoney") + "\u5143", text(trip, R.id.text_payway));
        advance(ids[1], "3");
        assertEquals("\u5df2\u51fa\u53d1", text(trip, R.id.text_ordestatus));
        advance(ids[1], "5");
        assertEquals("\u5df2\u5230\u8fbe", text(trip, R.id.text_ordestatus));
        // The countdown view must be visible once status 5 has been pushed.
        assertEquals(View.VISIBLE, trip.findViewById(R.id.countdown).getVisibility());
        advance(ids[1], "6");
        assertEquals("\u5df2\u4e0a\u8f66", text(trip, R.id.text_ordestatus));
        assertEquals("\u786e\u8ba4\u5230\u8fbe\u76ee\u7684\u5730", text(trip, R.id.button_cancel));
        advance(ids[1], "11");
        assertEquals("\u5df2\u5b8c\u6210", text(trip, R.id.text_ordestatus));

        click(trip, R.id.traveltime);
        Carpool_Order_itineraryActivity itinerary = open(Carpool_Order_itineraryActivity.class);
        settle();
        assertEquals("\u897f\u6e56\u6587\u5316\u5e7f\u573a", text(itinerary, R.id.startaddress));
        // The itinerary list must hold one row per entry in the yuList that tripTime returns.
        assertEquals(host("POST", "/userCarpool/order/tripTime", "subOrderId", ids[1]).getJSONObject("data")
                .getJSONArray("yuList").length(), ((ListView) itinerary.findViewById(R.id.stroke_rv)).getAdapter().getCount());
    }

    @Test
    public void j19CancellingAnAcceptedOrderShowsTheCancellationDetails() throws Exception {
        loggedIn("13800000001", "1001");
        String[] ids = order("13800000001", "1", "2", null);
        // Advanced on the host without a push, because the trip screen is started afterwards and
        // loads the current status itself.
        host("POST", "/_host/order/advance", "orderId", ids[1], "status", "2");
        CarpoolSuccess1Activity trip = start(CarpoolSuccess1Activity.class, detail(CarpoolSuccess1Activity.class, ids));
        settle();
        click(trip, R.id.button_cancel);
        settle();
        // The latest dialog is the confirmation that button_cancel opened.
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("\u6709\u8d23\u53d6\u6d88\u8ba2\u5355", ((TextView) ask.findViewById(R.id.text_title)).getText());
        ask.findViewById(R.id.button_determine).performClick();
        Dialog reasons = ShadowDialog.getLatestDialog();
        Thread.sleep(600); // the screen takes one tap per 500 ms
        // A first tap with no reason chosen must only raise a toast and leave the dialog open.
        reasons.findViewById(R.id.carpool_button_join).performClick();
        assertEquals("\u8bf7\u9009\u62e9\u53d6\u6d88\u539f\u56e0", ShadowToast.getTextOfLatestToast());
        ListView list = reasons.findViewById(R.id.listview_cancel);
        // Clicks the box in the view the adapter builds for row 0, which selects the first reason;
        // the reason text asserted later is that entry.
        list.getAdapter().getView(0, null, list).findViewById(R.id.box).performClick();
        Thread.sleep(600);
        reasons.findViewById(R.id.carpool_button_join).performClick();
        settle();

        CarpoolCancellationDetailsActivity cancelled = open(CarpoolCancellationDetailsActivity.class);
        settle();
        // The refund amount is read from the host so the expected text matches whatever it
        // computed.
        String refund = host("POST", "/userCarpool/trans/getRefundDetail", "phone", "13800000001", "subOrderId", ids[1])
                .getJSONObject("data").getString("refundMoney");
        assertEquals("\u53d6\u6d88\u8be6\u60c5", text(cancelled, R.id.headtitle));
        assertEquals("\u53d6\u6d88\u539f\u56e0\uff1a\u4e34\u65f6\u6539\u53d8\u884c\u7a0b", text(cancelled, R.id.reason));
        assertEquals("\u5df2\u9000\u56de\u5fae\u4fe1" + refund + "\u5143", text(cancelled, R.id.payway));
        // Shows one person and the rider phone that order() always sends as riderPhone.
        assertEquals("1\u4eba \uff0813900000009\uff09", text(cancelled, R.id.callphone));
    }

    @Test
    public void j19MissedTripShowsTheRefundAndAComplaintIsSent() throws Exception {
        loggedIn("13800000003", "1003");
        String[] ids = order("13800000003", "0", "2", null);
        host("POST", "/_host/order/advance", "orderId", ids[1], "status", "2");
        CarpoolSuccess1Activity trip = start(CarpoolSuccess1Activity.class, detail(CarpoolSuccess1Activity.class, ids));
        // waitFor blocks until the screen has loaded the accepted status, so the pushed status 14
        // is applied on top of it.
        waitFor(() -> text(trip, R.id.text_ordestatus).equals("\u5df2\u63a5\u5355"));
        advance(ids[1], "14");
        assertEquals("\u723d\u7ea6\u8be6\u60c5", text(trip, R.id.carpool_title));
        JSONObject refund = host("POST", "/userCarpool/trans/getRefundDetail", "phone", "13800000003", "subOrderId", ids[1])
                .getJSONObject("data");
        // Parsing through Double makes the expected text match the screen's number format, for
        // example a refund of "12" is expected as 12.0.
        assertEquals("\u5df2\u9000\u8fd8\u5fae\u4fe1" + Double.parseDouble(refund.getString("refundMoney")) + "\u5143", text(trip, R.id.text_payway));

        click(trip, R.id.button_feedback);
        CarpoolComplaintActivity complaint = open(CarpoolComplaintActivity.class);
        // Submitting with no type and no text must be refused with a toast; after text is entered
        // the second submit finishes the activity.
        click(complaint, R.id.button_submit);
        assertEquals("\u8bf7\u9009\u62e9\u6295\u8bc9\u7c7b\u578b\u6216\u8005\u8f93\u5165\u6295\u8bc9\u539f\u56e0", ShadowToast.getTextOfLatestToast());
        ((EditText) complaint.findViewById(R.id.feedback_et)).setText("\u53f8\u673a\u672a\u7b49\u5019");
        click(complaint, R.id.button_submit);
        waitFor(complaint::isFinishing);
        // The host records each complaint it receives, and the newest one must carry the typed
        // content and this sub order id.
        JSONArray sent = state("complaints");
        assertEquals("\u53f8\u673a\u672a\u7b49\u5019", sent.getJSONObject(sent.length() - 1).getString("content"));
        assertEquals(ids[1], sent.getJSONObject(sent.length() - 1).getString("orderId"));
    }

    @Test
    public void j21MyCarpoolOrdersListTheOrdersAndOpenThem() throws Exception {
        loggedIn("13800000002", "1002");
        // Twenty missed orders plus the one below make 21 in the third tab, one more than a page
        // of 20.
        for (int i = 0; i < 20; i++) {
            String[] old = order("13800000002", "0", "2", null);
            host("POST", "/_host/order/advance", "orderId", old[1], "status", "2");
            host("POST", "/_host/order/advance", "orderId", old[1], "status", "14");
        }
        String[] missed = order("13800000002", "0", "2", null);
        host("POST", "/_host/order/advance", "orderId", missed[1], "status", "2");
        host("POST", "/_host/order/advance", "orderId", missed[1], "status", "14");
        String[] riding = order("13800000002", "0", "2", null);
        host("POST", "/_host/order/advance", "orderId", riding[1], "status", "2");
        host("POST", "/_host/order/advance", "orderId", riding[1], "status", "3");
        String[] pooling = order("13800000002", "1", "2", null);

        ActivityController<MycarpoolActivity> screen = Robolectric.buildActivity(MycarpoolActivity.class).setup();
        MycarpoolActivity mine = screen.get();
        ViewPager pager = mine.findViewById(R.id.my_coupon_ViewPager);
        // The three arrays line up by tab: index 0 is the pooling order, 1 the riding order and 2
        // the missed order.
        String[][] expected = {pooling, riding, missed};
        Class<?>[] opens = {CarpoolFailureDetailsActivity.class, CarpoolSuccess1Activity.class, CarpoolBreakActivity.class};
        String[] shown = {"\u8fd8\u5dee1\u4eba", "\u63a5\u540c\u884c\u4e58\u5ba2", "\u5df2\u723d\u7ea6"};
        Intent next = null;
        for (int tab = 0; tab < 3; tab++) {
            pager.setCurrentItem(tab);
            int t = tab;
            // A page's list is null until its fragment has a view, so both the null check and a
            // non-empty list are awaited. t is a copy because the lambda needs an effectively
            // final variable.
            waitFor(() -> rows(pager, t) != null && rows(pager, t).getChildCount() > 0);
            // In tab 2 the first row must be missed, the last of 21 such orders created, so that
            // list puts the newest first.
            View row = rows(pager, tab).getChildAt(0);
            assertEquals(shown[tab], text(row, R.id.needPeopleNum));
            row.performClick();
            next = nextStarted();
            assertEquals(opens[tab].getName(), next.getComponent().getClassName());
            assertEquals(expected[tab][1], next.getStringExtra("subOrderId"));
        }
        // next still holds the intent from the last tab, so the screen started is the one for the
        // missed order.
        CarpoolBreakActivity broke = start(CarpoolBreakActivity.class, next);
        settle();
        assertEquals("\u5df2\u723d\u7ea6", text(broke, R.id.text_ordestatus));
        assertEquals("\u897f\u6e56\u6587\u5316\u5e7f\u573a", text(broke, R.id.carpool_start_Address));

        // 21 missed orders: the second page loaded, then the list comes back to the front; it starts again at
        // page 1 and shows no order twice.
        RecyclerView over = rows(pager, 2);
        // The first load stops at 20 rows, which confirms the page size before loading more.
        waitFor(() -> over.getAdapter().getItemCount() == 20);
        ((SmartRefreshLayout) over.getParent()).autoLoadMore();
        // Idling the main looper for 2 seconds lets the load-more animation and request finish.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        waitFor(() -> over.getAdapter().getItemCount() == 21);
        // Pausing and resuming reloads from page 1, so the count falls back to 20 instead of
        // growing past 21 with duplicates.
        screen.pause().resume();
        settle();
        assertEquals(20, over.getAdapter().getItemCount());
    }

    /** The list of the pager's page at a position. */
    private static RecyclerView rows(ViewPager pager, int position) {
        // Returns null while the page's fragment has no view, so every caller checks for null
        // before using the list.
        androidx.fragment.app.Fragment page = ((androidx.fragment.app.FragmentPagerAdapter) pager.getAdapter()).getItem(position);
        return page.getView() == null ? null : page.getView().findViewById(R.id.stroke_rv);
    }
}
