/*
 * Drives the designated-driver booking, cancelling and trip-list screens end to end through
 * helpers inherited from AppTest. Each test logs a user in, starts each activity from the intent
 * the previous screen fired, and checks both the screen text and the backend's stored state.
 * Driver progress is posted to the backend's order-advance endpoint: push() also delivers the
 * resulting message to the app's push receiver, while advance() only changes the stored order.
 * Results between screens are handed back by hand through Robolectric's receiveResult, and
 * repeated taps on one screen are spaced by pause(), so the order of steps inside each test
 * matters.
 */
package com.quarilor.consumer_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.amap.api.maps.MapView;
import com.quarilor.consumer_android.Activity.MystrokeActivity;
import com.quarilor.consumer_android.Activity.RideCouponActivity;
import com.quarilor.consumer_android.TaketaxiActivity.Driver.ConfirmCallActivity;
import com.quarilor.consumer_android.TaketaxiActivity.Driver.DesignatedDriverActivity;
import com.quarilor.consumer_android.TaketaxiActivity.Driver.SearchAddressActivity;
import com.quarilor.consumer_android.TaketaxiActivity.Taxi.CallTaxiOrderActivity;
import com.quarilor.consumer_android.TaketaxiActivity.Taxi.PayActivity;
import com.quarilor.consumer_android.wxapi.WXPayEntryActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.jpush.android.stub.PushHost;

/** J14 designated driver (book, follow, pay) and J15 my trips. */
public class DriverJobsTest extends AppTest {

    @Test
    public void j14BookDesignatedDriverFollowAndPay() throws Exception {
        // The phone and user id must match the backend's sample user, because the balance and the
        // stored orders are checked against that phone later.
        loggedIn("13800000001", "1001");
        // Start: where the location stand-in puts the device; destination: found by the search stand-in.
        DesignatedDriverActivity map = start(DesignatedDriverActivity.class,
                new Intent(app(), DesignatedDriverActivity.class).putExtra("username", "张三"));
        // The start address is filled in asynchronously, so booking cannot go on until this text
        // has arrived.
        waitFor(() -> text(map, R.id.driver_Address).equals("体育场路1号"));
        click(map, R.id.driver_Destination_ll);
        // nextStarted hands back the intent the map screen fired, so the search screen gets
        // exactly the extras the app would send it.
        SearchAddressActivity search = start(SearchAddressActivity.class, nextStarted());
        ((EditText) search.findViewById(R.id.search_address_edit)).setText("杭州东站");
        RecyclerView places = search.findViewById(R.id.search_address_Rv);
        // Typing triggers an asynchronous place search, and the first row is only tapped once the
        // results have been bound into the list.
        waitFor(() -> places.getChildCount() > 0);
        places.getChildAt(0).findViewById(R.id.address_item_ll).performClick();
        ConfirmCallActivity call = start(ConfirmCallActivity.class, nextStarted());
        // The fare is fetched after the screen opens; the call button is only pressed once the
        // estimate of 39.0 is shown.
        waitFor(() -> text(call, R.id.confim_Call_tv).equals("39.0"));
        click(call, R.id.confim_Call_btn);
        waitFor(() -> text(call, R.id.title).equals("等待接单"));
        // The newest entry of the backend's designated-driver orders is the one just placed; its
        // start and end must be the searched places, not the map's defaults.
        JSONObject order = last("ddOrders");
        assertEquals("体育场路1号", order.getString("orderStartAddressName"));
        assertEquals(30.27215, order.getDouble("orderStartLat"), 1e-6);
        assertEquals("杭州东站", order.getString("orderEndAddressName"));
        assertEquals(30.29085, order.getDouble("orderEndLat"), 1e-6);

        // The driver's pushes drive the screen.
        String id = order.getString("id");
        // Each push advances the stored order and delivers the driver's message, and the title is
        // checked straight after, so the steps 1 to 4 have to run in this order.
        push(id, 1);
        assertEquals("司机接单", text(call, R.id.title));
        assertEquals("13900000001", text(call, R.id.confim_Phone_value));
        push(id, 2);
        assertEquals("司机已到达", text(call, R.id.title));
        push(id, 3);
        assertEquals("进行中", text(call, R.id.title));
        push(id, 4);
        assertEquals("等待支付", text(call, R.id.title));
        assertEquals("39.0", text(call, R.id.confim_Call_tv));
        // The same call button is tapped a second time; without the pause the one-second tap guard
        // would swallow the tap.
        pause();
        click(call, R.id.confim_Call_btn);
        Intent payIntent = nextStarted();
        assertEquals(PayActivity.class.getName(), payIntent.getComponent().getClassName());

        // Pay as in J13: fare and coupons show, a coupon lowers the amount.
        host("POST", "/userCarpool/point/exchange", "phone", "13800000001", "pointExchangeId", "6002");
        PayActivity pay = start(PayActivity.class, payIntent);
        waitFor(() -> text(pay, R.id.tv_couponnumber).equals("1张可用"));
        assertEquals("39.0", text(pay, R.id.pay_price));
        click(pay, R.id.pay_discountPrice_rl);
        Intent couponIntent = nextStarted();
        RideCouponActivity coupons = start(RideCouponActivity.class, couponIntent);
        RecyclerView list = coupons.findViewById(R.id.rlv);
        waitFor(() -> list.getChildCount() > 0);
        list.getChildAt(0).findViewById(R.id.relative_recharge).performClick();
        click(coupons, R.id.btn_sure);
        // Robolectric does not route the coupon screen's result back on its own, so it is fed into
        // the pay screen here, as the framework would on return.
        shadowOf(pay).receiveResult(couponIntent, shadowOf(coupons).getResultCode(), shadowOf(coupons).getResultIntent());

        // WeChat and Alipay answer unpaid: the app says so and the order stays unpaid.
        click(pay, R.id.pay_wechat_rl);
        // After the coupon the fare of 39.0 is lowered by 3.9 to 35.1, and switching to WeChat
        // keeps that amount.
        assertEquals("35.1", text(pay, R.id.pay_price));
        pause();
        click(pay, R.id.carpool_bt_pay);
        // The WeChat result screen is started from the intent the app opened, and it is what
        // reports the unpaid answer as a toast.
        start(WXPayEntryActivity.class, opened(WXPayEntryActivity.class));
        waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        // Clearing the toast makes the next wait see the Alipay failure, not the WeChat one still
        // on record.
        ShadowToast.reset();
        click(pay, R.id.pay_alipay_rl);
        pause();
        click(pay, R.id.carpool_bt_pay);
        waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        // Both failed attempts leave the stored order at status 4, the same status it had when the
        // title read waiting for payment.
        assertEquals(4, last("ddOrders").getInt("orderStatus"));

        // The balance with the pay password pays, and the balance drops by the lowered amount.
        click(pay, R.id.pay_balance_rl);
        assertEquals("35.1", text(pay, R.id.pay_price));
        pause();
        click(pay, R.id.carpool_bt_pay);
        ((EditText) shownDialog(R.id.dialog_password_edit).findViewById(R.id.dialog_password_edit)).setText("123456");
        waitFor(pay::isFinishing);
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        assertEquals(5, last("ddOrders").getInt("orderStatus"));
        // The balance ends at 164.9, which is 200.0 less the lowered amount of 35.1.
        assertEquals(164.9, user("13800000001").getDouble("balance"), 1e-6);
        // The pay screen's result is handed back to the order screen, which then shows the
        // finished title.
        shadowOf(call).receiveResult(payIntent, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
        assertEquals("已完成", text(call, R.id.title));
    }

    @Test
    public void j14CancelNeedsReasonAndCostsFeeOnceDriverArrived() throws Exception {
        // A different user from the first test, so the orders and statuses read below belong only
        // to this test.
        loggedIn("13800000003", "1003");
        // Waiting for a driver: the reason is asked for, then the order is cancelled for free.
        ConfirmCallActivity waiting = book();
        cancel(waiting);
        Dialog reasons = ShadowDialog.getLatestDialog();
        // Confirming before any reason is chosen must only toast a prompt and leave the order as
        // it is.
        click(reasons, R.id.confirm);
        assertEquals("请选择取消原因", ShadowToast.getTextOfLatestToast());
        ListView rows = reasons.findViewById(R.id.listview_cancel);
        waitFor(() -> rows.getChildCount() > 0);
        // The first row's text is the reason that shows on the order screen once it is cancelled.
        rows.getChildAt(0).findViewById(R.id.linear).performClick();
        click(reasons, R.id.confirm);
        waitFor(() -> text(waiting, R.id.title).equals("取消订单"));
        assertEquals("长时间无人接单", text(waiting, R.id.confim_reason_tv));
        // Cancelling before any driver has accepted needs no payment and moves the order straight
        // to status 9.
        assertEquals(9, last("ddOrders").getInt("orderStatus"));

        // Once the driver waits at the start, cancelling costs the fee, paid on the pay screen.
        ConfirmCallActivity arrived = book();
        String id = last("ddOrders").getString("id");
        // Accept and then arrive; only after the driver is at the start does cancelling cost a
        // fee.
        push(id, 1);
        push(id, 2);
        cancel(arrived);
        Dialog second = ShadowDialog.getLatestDialog();
        ListView rows2 = second.findViewById(R.id.listview_cancel);
        waitFor(() -> rows2.getChildCount() > 0);
        // The second reason row is picked here, which differs from the first case, so the reason
        // itself does not set the fee.
        rows2.getChildAt(1).findViewById(R.id.linear).performClick();
        click(second, R.id.confirm);
        waitFor(() -> text(arrived, R.id.title).equals("取消等待支付"));
        Intent pay = nextStarted();
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        // The fee of 10.0 is passed to the pay screen as a string extra, and the stored order
        // waits at status 6 until it is paid.
        assertEquals("10.0", pay.getStringExtra("countMoney"));
        assertEquals(6, last("ddOrders").getInt("orderStatus"));
    }

    @Test
    public void j15MyTripsListByStateAndOpenOrders() throws Exception {
        String phone = "13800000002";
        // Trips are built through the backend alone, without screens, so the list shows exactly
        // these four orders for this user.
        loggedIn(phone, "1002");
        // A paid taxi ride, a cancelled one; a cancelled designated-driver order, one waiting for payment.
        String paid = taxi(phone);
        // Statuses 1, 2 and 5 are stored without pushes, since no order screen is open to receive
        // them.
        for (int s : new int[]{1, 2, 5}) {
            advance(paid, s);
        }
        // Paying with type 3 returns a pay order id, and only the notify call below marks that
        // payment as done.
        String payOrderId = host("POST", "/taxiApp/TxOrderController/updateOrderStatus", "phone", phone,
                "orderId", paid, "type", "3", "payType", "02").getJSONObject("data").getJSONObject("body").getString("payOrderId");
        host("POST", "/_host/pay/notify", "payOrderId", payOrderId);
        // The second taxi order, created after the paid one, is cancelled at once with a stated
        // reason.
        host("POST", "/taxiApp/TxOrderController/updateOrderStatus", "phone", phone, "orderId", taxi(phone),
                "type", "4", "cancelOrderType", "4", "cancelOrderReason", "出行计划取消");
        host("POST", "/taxiApp/TxOrderDd/updateDdOrderStatus", "phone", phone, "orderId", designated(phone),
                "type", "9", "cancelOrderType", "0", "cancelReason", "不需要代驾了");
        // The last designated order stops at status 4, so it is listed as still awaiting payment.
        String due = designated(phone);
        for (int s = 1; s <= 4; s++) {
            advance(due, s);
        }

        MystrokeActivity trips = start(MystrokeActivity.class);
        ViewPager pager = trips.findViewById(R.id.my_coupon_ViewPager);
        RecyclerView taxis = pager.getChildAt(0).findViewById(R.id.stroke_rv);
        // The cancelled ride, created second, is row 0 and the paid ride is row 1, so the list
        // shows the newest order first.
        waitFor(() -> taxis.getChildCount() == 2);
        assertEquals("用户取消", text(taxis.getChildAt(0), R.id.stroke_item_statu));
        assertEquals("出行计划取消", text(taxis.getChildAt(0), R.id.stroke_item_cancellation));
        assertEquals("已完成", text(taxis.getChildAt(1), R.id.stroke_item_statu));
        taxis.getChildAt(1).performClick();
        Intent open = nextStarted();
        assertEquals(CallTaxiOrderActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(paid, open.getStringExtra("id"));
        // The list opens the paid ride with status "3" in the intent, not the stored 5 the backend
        // advanced it to.
        assertEquals("3", open.getStringExtra("orderStatus"));
        // the reopened finished trip draws its track
        CallTaxiOrderActivity finished = start(CallTaxiOrderActivity.class, open);
        // A finished trip draws exactly one polyline on the map for its track.
        waitFor(() -> ((MapView) finished.findViewById(R.id.mapView)).getMap().getPolylines().size() == 1);
        // a complaint about the finished trip, sent from the list, is posted
        taxis.getChildAt(1).findViewById(R.id.stroke_item_complaint).performClick();
        complainOfSpeeding(trips);
        waitFor(() -> "投诉成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(paid, last("complaints").getString("orderId"));
        assertEquals("危险或超速驾驶", last("complaints").getString("content"));

        // The second page lists the designated-driver orders; it is filled only after it is
        // selected.
        pager.setCurrentItem(1);
        RecyclerView dds = pager.getChildAt(1).findViewById(R.id.stroke_rv);
        waitFor(() -> dds.getChildCount() == 2);
        assertEquals("等待支付", text(dds.getChildAt(0), R.id.stroke_item_statu));
        assertEquals("39.0", text(dds.getChildAt(0), R.id.moeny));
        assertEquals("用户取消", text(dds.getChildAt(1), R.id.stroke_item_statu));
        dds.getChildAt(0).performClick();
        // Tapping an unpaid designated order reopens the confirm screen in its waiting-for-payment
        // state, with the fare and a pay-now button.
        ConfirmCallActivity order = start(ConfirmCallActivity.class, opened(ConfirmCallActivity.class));
        assertEquals("等待支付", text(order, R.id.title));
        assertEquals("39.0", text(order, R.id.confim_Call_tv));
        assertEquals("立即支付", text(order, R.id.confim_Call_btn));
    }

    /** The confirm screen as the destination search opens it, and a call placed there. */
    private static ConfirmCallActivity book() {
        // Start coordinates go as string extras and end coordinates as doubles; the test relies on
        // the screen reading both kinds.
        ConfirmCallActivity call = start(ConfirmCallActivity.class, new Intent(app(), ConfirmCallActivity.class)
                .putExtra("startlat", "30.27215").putExtra("startlng", "120.16372").putExtra("starttitle", "武林广场")
                .putExtra("endlat", 30.25857).putExtra("endlng", 120.15197).putExtra("endtitle", "断桥残雪")
                .putExtra("adcode", "330105").putExtra("username", "示例"));
        // Any fare text is enough here, since only the cancel flow is tested.
        waitFor(() -> !text(call, R.id.confim_Call_tv).isEmpty());
        click(call, R.id.confim_Call_btn);
        waitFor(() -> text(call, R.id.title).equals("等待接单"));
        return call;
    }

    /** Taps cancel, agrees to the question, and leaves the reasons dialog open. */
    private static void cancel(ConfirmCallActivity call) throws Exception {
        // The pause lets the cancel tap pass the one-second guard even when it comes just after
        // the call tap in book().
        pause();
        click(call, R.id.confim_Call_cancel);
        // The first dialog asks whether to cancel; confirming it brings up the reasons dialog that
        // the caller then reads through ShadowDialog.
        click(shownDialog(R.id.customText), R.id.confirm);
    }

    private static void click(Dialog dialog, int id) {
        // Dialog views need their own overload, because the inherited click is used here only with
        // activities.
        dialog.findViewById(id).performClick();
        // The condition is already true, so the wait returns after its own processing, and callers
        // assert on the click's effects right after.
        waitFor(() -> true);
    }

    /** The screens guard against taps less than a second apart. */
    private static void pause() throws InterruptedException {
        // 1100 ms is just over the one-second window in which a repeated tap is ignored.
        Thread.sleep(1100);
    }

    private static JSONObject last(String key) throws Exception {
        // Throws JSONException when the list is empty, because index -1 is then asked for.
        JSONArray a = state(key);
        return a.getJSONObject(a.length() - 1);
    }

    private static String taxi(String phone) throws Exception {
        // The order is created straight through the backend endpoint, and the new order's id is
        // read from the data object.
        return host("POST", "/taxiApp/TxOrderController/addTxOrder", "phone", phone, "userLat", "30.27215",
                "userLng", "120.16372", "provinceName", "浙江省", "cityName", "杭州市", "districtName", "拱墅区",
                "detailAddress", "武林广场").getJSONObject("data").getString("id");
    }

    private static String designated(String phone) throws Exception {
        // The expected price of 39.0 is what the trip list and the reopened order later show as
        // the amount due.
        return host("POST", "/taxiApp/TxOrderDd/addOrderDd", "phone", phone, "adcode", "330105", "expectPrice", "39.0",
                "orderStartLat", "30.27215", "orderStartLng", "120.16372", "orderStartAddressName", "武林广场",
                "orderEndLat", "30.29085", "orderEndLng", "120.21261", "orderEndAddressName", "杭州东站")
                .getJSONObject("data").getString("id");
    }

    /** The driver moves the order on (the backend answers the push it makes). */
    private static JSONObject advance(String orderId, int status) throws Exception {
        // The backend answers with the push it would send, and the first entry carries the message
        // and extras that push() delivers.
        return host("POST", "/_host/order/advance", "orderId", orderId, "status", String.valueOf(status))
                .getJSONArray("data").getJSONObject(0);
    }

    /** The driver moves the order on, and the push reaches the app's receiver. */
    private static void push(String orderId, int status) throws Exception {
        JSONObject p = advance(orderId, status);
        // PushHost.send must report true, otherwise the receiver never saw the push and the title
        // checks after it would fail.
        assertTrue(PushHost.send(app(), p.getString("message"), p.getString("extras")));
        waitFor(() -> true);
    }
}
