/*
 * Runs a logged-in user's main journeys: the home feed and its region picker, the web entry
 * points, calling and cancelling a taxi, following a trip through push messages, and paying and
 * rating. Orders are created through the app's order endpoint and moved through statuses with
 * /_host/order/advance. Outcomes are read back from the backend with state(), user() and
 * requests(). Backend state carries over between tests, so user 1001's open orders are completed
 * first. Screens are started from the intents that earlier screens opened. Results are handed back
 * with receiveResult, because the test code has to pass them to the caller.
 */
package com.quarilor.consumer_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.quarilor.consumer_android.Activity.ForumActivity;
import com.quarilor.consumer_android.Activity.MainActivity;
import com.quarilor.consumer_android.Activity.MyselfActivity;
import com.quarilor.consumer_android.Activity.RideCouponActivity;
import com.quarilor.consumer_android.TaketaxiActivity.Taxi.CallTaxiActivity;
import com.quarilor.consumer_android.TaketaxiActivity.Taxi.CallTaxiOrderActivity;
import com.quarilor.consumer_android.TaketaxiActivity.Taxi.CallTaxiSearchAddressActivity;
import com.quarilor.consumer_android.TaketaxiActivity.Taxi.PayActivity;
import com.quarilor.consumer_android.wxapi.WXPayEntryActivity;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.TimeUnit;

import cn.jpush.android.stub.PushHost;

/** Home feed and region (J9), web modules (J10), call a taxi (J11), follow the trip (J12), pay (J13). */
public class TaxiJobsTest extends AppTest {

    /**
     * The phone number used for user 1001 in every test except the nickname one, which uses user
     * 1003.
     */
    private static final String PHONE = "13800000001";

    /** The home screen of a logged-in user who allowed location, after the app's first fix. */
    private static MainActivity home(String phone, String userId) {
        loggedIn(phone, userId);
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION);
        // Runs the tasks queued on the main looper after login and the permission grant, before
        // MainActivity is created.
        shadowOf(Looper.getMainLooper()).idle();
        return start(MainActivity.class);
    }

    /** The title that the list shows in that row. */
    private static String title(RecyclerView rv, int row) {
        return text(boundRow(rv, row), R.id.title);
    }

    /**
     * Returns the entry in the backend state array for key whose field equals value as a string,
     * or null when none matches. Entries are compared with getString, so a missing field throws
     * instead of being skipped.
     */
    private static JSONObject state(String key, String field, String value) throws Exception {
        JSONArray all = state(key);
        // Scans from the end, so the most recent matching entry wins when ids or order ids repeat.
        for (int i = all.length() - 1; i >= 0; i--) {
            if (all.getJSONObject(i).getString(field).equals(value)) {
                return all.getJSONObject(i);
            }
        }
        return null;
    }

    /** Lets drivers complete the user's open taxi orders that other tests left. */
    private static void noOpenOrder() throws Exception {
        JSONArray all = state("taxiOrders");
        for (int i = 0; i < all.length(); i++) {
            JSONObject o = all.getJSONObject(i);
            // Treats statuses 0, 1, 2, 5 and 7 as still open. The trip tests below use these for
            // waiting, accepted, boarded, unpaid and in progress.
            if (o.getString("userId").equals("1001") && "01257".contains(o.getString("orderStatus"))) {
                // Advancing to 3 completes the order. That is the status a paid order ends with in
                // the payment test.
                host("POST", "/_host/order/advance", "orderId", o.getString("id"), "status", "3");
            }
        }
    }

    /** A taxi order at Wulin Square placed by the app's request, moved on by its driver through the statuses. */
    private static JSONObject order(int... statuses) throws Exception {
        noOpenOrder();
        // Places a new order for user 1001 at fixed coordinates and an address. The "data" object
        // of the reply is the order, including its id and createTime.
        JSONObject o = host("POST", "/taxiApp/TxOrderController/addTxOrder", "phone", PHONE, "userId", "1001",
                "adcode", "330105", "userLat", "30.27215", "userLng", "120.16372", "provinceName", "浙江省",
                "cityName", "杭州市", "districtName", "拱墅区", "detailAddress", "武林广场").getJSONObject("data");
        // Applies each status in the given order, each with a fare of 30. With no arguments the
        // order stays as it was created.
        for (int s : statuses) {
            host("POST", "/_host/order/advance", "orderId", o.getString("id"), "status", String.valueOf(s), "money", "30");
        }
        return o;
    }

    /** The driver moves the order on; the push reaches the app's receiver. */
    private static void push(String orderId, int status) throws Exception {
        // Takes the first element of the reply's data array. Its message and extras are what is
        // handed to the push receiver.
        JSONObject p = host("POST", "/_host/order/advance", "orderId", orderId, "status", String.valueOf(status),
                "money", "30").getJSONArray("data").getJSONObject(0);
        // PushHost.send must report true, or the status change never reached the app.
        assertTrue(PushHost.send(app(), p.getString("message"), p.getString("extras")));
        waitFor(() -> true);
    }

    @Test
    public void j9HomeFeedListsPagesAndFollowsRegion() throws Exception {
        MainActivity main = home(PHONE, "1001");
        RecyclerView feed = main.findViewById(R.id.stroke_rv);
        ViewGroup tags = main.findViewById(R.id.search_Tagflowlayout);
        // The first page holds 7 feed rows and there are 2 tag chips. Loading more raises the
        // count to 8 (checked below).
        waitFor(() -> feed.getAdapter().getItemCount() == 7 && tags.getChildCount() == 2);
        assertEquals("拱墅区", text(main, R.id.home_City));
        assertEquals("上门保洁", title(feed, 0));
        assertEquals("二手交易", ((TextView) tags.getChildAt(1)).getText().toString());

        ((SmartRefreshLayout) main.findViewById(R.id.RefreshLayout)).autoLoadMore();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        waitFor(() -> feed.getAdapter().getItemCount() == 8);

        // Clicking the second tag filters the feed to a single row.
        tags.getChildAt(1).performClick();
        waitFor(() -> feed.getAdapter().getItemCount() == 1 && title(feed, 0).equals("二手电动车"));

        // Sleeps just over a second, so this click comes more than a second after the previous
        // tap. The same pattern is used before later clicks.
        Thread.sleep(1001);
        click(main, R.id.home_City_ll);
        // The region picker is added as a dialog fragment under the empty tag. It is looked up by
        // that tag once it exists.
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("") != null);
        DialogFragment picker = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("");
        // The third wheel in the container is the district wheel. Index 2 shows the district that
        // the new feed is expected for.
        NumberPicker county = (NumberPicker) ((ViewGroup) picker.getView().findViewById(R.id.wheel_container)).getChildAt(2);
        assertEquals("西湖区", county.getDisplayedValues()[2]);
        county.setValue(2);
        picker.getView().findViewById(R.id.wheel_right).performClick();
        // After confirming, the heading, the row count (back to 7) and the third row's title must
        // all change for the new district.
        waitFor(() -> text(main, R.id.home_City).equals("西湖区") && feed.getAdapter().getItemCount() == 7 && title(feed, 2).equals("二手钢琴"));
        assertEquals("西湖本地服务", text(main, R.id.text_prompt));
    }

    @Test
    public void j10HomeEntriesOpenTheirWebPages() throws Exception {
        MainActivity main = home(PHONE, "1001");
        RecyclerView feed = main.findViewById(R.id.stroke_rv);
        waitFor(() -> feed.getChildCount() > 0);
        // Each row holds an entry's view id, the "type" extra it must send to ForumActivity, and
        // the ending its URL must have.
        Object[][] entries = {{R.id.home_mall, "mall", "#/pages/mix-mall/index/index"},
                {R.id.home_Recruitment, "recruitment", "#/packageA/forum-detail/normal?fid=10"},
                {R.id.home_second_hand, "secondhand", "#/packageA/forum-detail/normal?fid=9"},
                {R.id.home_news_advisory, "news", "#/packageA/forum-detail/normal?fid=25"}};
        for (Object[] entry : entries) {
            Thread.sleep(1001);
            click(main, (int) entry[0]);
            Intent web = opened(ForumActivity.class);
            assertEquals(entry[1], web.getStringExtra("type"));
            assertTrue(web.getStringExtra("url"), web.getStringExtra("url").endsWith((String) entry[2]));
        }
        Thread.sleep(1001);
        // A feed row's label image opens the same web screen. Its URL also carries the user id,
        // adcode and a sign parameter.
        feed.getChildAt(0).findViewById(R.id.img_label).performClick();
        Intent item = opened(ForumActivity.class);
        String url = item.getStringExtra("url");
        assertTrue(url, url.contains("userId=1001&adcode=330105&sign=")
                && url.endsWith("#/packageA/forum-detail/normal?fid=10&id=1"));
        ForumActivity forum = start(ForumActivity.class, item);
        assertEquals("资讯", text(forum, R.id.forum_title));
        // The web view must load exactly the URL that was passed in the intent.
        assertEquals(url, shadowOf((WebView) forum.findViewById(R.id.forum_web)).getLastLoadedUrl());
    }

    @Test
    public void j10DefaultNicknameIsChangedBeforeTheWebPages() throws Exception {
        home("13800000003", "1003");
        // The first start stores the user's default nickname in the "information" preferences.
        waitFor(() -> "示例商店1003".equals(app().getSharedPreferences("information", 0).getString("username", null)));
        // The app opened again: its home reads the stored profile.
        MainActivity main = home("13800000003", "1003");
        click(main, R.id.home_mall);
        // Because the stored nickname is still the default, tapping mall shows a dialog first.
        // Confirming it opens the profile screen for user 1003 instead of the web page.
        shownDialog(R.id.confirm).findViewById(R.id.confirm).performClick();
        assertEquals(1003, opened(MyselfActivity.class).getIntExtra("id", 0));
    }

    @Test
    public void j11CallTaxiPlacesOrderAndCancels() throws Exception {
        // Clears user 1001's open orders, so the app does not resume an old trip.
        noOpenOrder();
        MainActivity main = home(PHONE, "1001");
        waitFor(() -> text(main, R.id.driver_Address).contains("武林广场"));
        click(main, R.id.driver_Address_ll);
        Intent searchIntent = opened(CallTaxiSearchAddressActivity.class);
        CallTaxiSearchAddressActivity search = start(CallTaxiSearchAddressActivity.class, searchIntent);
        ((EditText) search.findViewById(R.id.search_address_edit)).setText("医院");
        RecyclerView hits = search.findViewById(R.id.search_address_Rv);
        waitFor(() -> hits.getChildCount() > 0);
        hits.getChildAt(0).findViewById(R.id.address_item_ll).performClick();
        // Hands the search screen's result back to the home screen by hand, which then shows the
        // chosen address.
        shadowOf(main).receiveResult(searchIntent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        assertEquals("浙江省人民医院", text(main, R.id.driver_Address));

        Thread.sleep(1001);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        click(main, R.id.home_free_Taxi_rl);
        // The chosen pickup is away from the device's fix, so calling a taxi first asks for
        // confirmation in a dialog.
        Dialog far = shownDialog(R.id.customText);
        assertEquals("当前位置距离上车位置较远,是否继续叫车？", ((TextView) far.findViewById(R.id.customText)).getText().toString());
        far.findViewById(R.id.confirm).performClick();
        Intent waitingIntent = opened(CallTaxiActivity.class);
        String id = waitingIntent.getStringExtra("id");
        JSONObject placed = state("taxiOrders", "id", id);
        assertEquals("浙江省人民医院", placed.getString("detailAddress"));
        // userLat is the latitude of the chosen address, and actualLat is the device's own fix.
        // The two differ here: 30.28865 against 30.27215.
        assertEquals("30.28865", placed.getString("userLat"));
        assertEquals("30.27215", placed.getString("actualLat"));

        CallTaxiActivity waiting = start(CallTaxiActivity.class, waitingIntent);
        assertEquals("待接单", text(waiting, R.id.title_text));
        assertEquals("浙江省人民医院", text(waiting, R.id.driver_Address));
        // Cancelling takes two steps: a confirm dialog, then a reasons dialog. Confirming with no
        // reason selected only shows a toast.
        click(waiting, R.id.confim_Call_btn);
        shownDialog(R.id.customText).findViewById(R.id.confirm).performClick();
        Dialog reasons = ShadowDialog.getLatestDialog();
        reasons.findViewById(R.id.confirm).performClick();
        assertEquals("请选择取消原因", ShadowToast.getTextOfLatestToast());
        ListView list = reasons.findViewById(R.id.listview_cancel);
        // Builds the third reason's row from the list adapter and clicks it, then confirms the
        // reasons dialog.
        list.getAdapter().getView(2, null, list).findViewById(R.id.linear).performClick();
        reasons.findViewById(R.id.confirm).performClick();
        waitFor(waiting::isFinishing);
        JSONObject cancelled = state("taxiOrders", "id", id);
        // The cancelled order has status 4 and stores the text of the chosen reason.
        assertEquals("4", cancelled.getString("orderStatus"));
        assertEquals("出行计划取消", cancelled.getString("cancelOrderReason"));
    }

    @Test
    public void j12PushesMoveTheTripAndComplaintIsSent() throws Exception {
        loggedIn(PHONE, "1001");
        // Called with no statuses, so the order is still waiting when the waiting screen opens
        // with orderStatus "0".
        JSONObject o = order();
        String id = o.getString("id");
        start(CallTaxiActivity.class, new Intent(app(), CallTaxiActivity.class)
                .putExtra("orderStatus", "0").putExtra("id", id).putExtra("detailAddress", "武林广场")
                .putExtra("acceptOrderTime", o.getLong("createTime")).putExtra("userLat", 30.27215).putExtra("userLng", 120.16372));
        push(id, 1);
        // Records how many driver-position requests exist before the trip screen opens, so the
        // wait below only passes on a new one.
        int located = requests("/taxiApp/Driver/findDriverAddress").length();
        CallTaxiOrderActivity trip = start(CallTaxiOrderActivity.class, opened(CallTaxiOrderActivity.class));
        JSONObject accepted = state("taxiOrders", "id", id);
        assertEquals("进行中", text(trip, R.id.title));
        assertEquals("(" + accepted.getString("driverContactMan") + ")", text(trip, R.id.callTaxi_name));
        assertEquals(accepted.getString("carNo"), text(trip, R.id.callTaxi_number));
        assertEquals(accepted.getString("driverContactPhone"), text(trip, R.id.callTaxi_phone));
        // the accepted driver's position is followed on the way to the pickup: the map shows where it is
        waitFor(() -> requests("/taxiApp/Driver/findDriverAddress").length() > located);
        settle();
        MapView map = trip.findViewById(R.id.mapView);
        List<Marker> shown = map.getMap().getMapScreenMarkers();
        // The driver's marker is the last one on screen. Its position must match the backend's
        // coordinates for the accepted driver.
        Marker driver = shown.get(shown.size() - 1);
        assertEquals(accepted.getDouble("driverRobbedWeiDu"), driver.getPosition().latitude, 1e-6);
        assertEquals(accepted.getDouble("driverRobbedJingDu"), driver.getPosition().longitude, 1e-6);

        // Status 7 leaves the title unchanged, 2 marks boarding and hides cancel, and 5 asks for
        // payment of the 30 fare.
        push(id, 7);
        assertEquals("进行中", text(trip, R.id.title));
        push(id, 2);
        assertEquals("已上车", text(trip, R.id.title));
        assertEquals("您已上车", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, trip.findViewById(R.id.confim_call_cancel).getVisibility());
        push(id, 5);
        assertEquals("等待支付", text(trip, R.id.title));
        assertEquals("¥30.0", text(trip, R.id.calltaxi_money));
        assertEquals(View.VISIBLE, trip.findViewById(R.id.button_pay).getVisibility());

        click(trip, R.id.button_complaint);
        shownDialog(R.id.customText).findViewById(R.id.confirm).performClick();
        // Confirms the complaint dialog, then picks the speeding reason. The complaint is recorded
        // with order type "A".
        complainOfSpeeding(trip);
        waitFor(() -> "投诉成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("已投诉", text(trip, R.id.button_complaint));
        JSONObject sent = state("complaints", "orderId", id);
        assertEquals("危险或超速驾驶", sent.getString("content"));
        assertEquals("A", sent.getString("orderType"));
    }

    @Test
    public void j13PayWithCouponByBalanceThenRate() throws Exception {
        // An order moved through accepted (1), boarded (2) and awaiting payment (5). Tapping free
        // taxi on home opens its trip screen directly.
        String id = order(1, 2, 5).getString("id");
        MainActivity main = home(PHONE, "1001");
        click(main, R.id.home_free_Taxi_rl);
        shownDialog(R.id.customText).findViewById(R.id.confirm).performClick();
        CallTaxiOrderActivity trip = start(CallTaxiOrderActivity.class, opened(CallTaxiOrderActivity.class));
        assertEquals("等待支付", text(trip, R.id.title));
        click(trip, R.id.button_pay);
        Intent payIntent = opened(PayActivity.class);
        PayActivity pay = start(PayActivity.class, payIntent);
        // Waits until both the coupon count and the balance label have loaded.
        waitFor(() -> text(pay, R.id.tv_couponnumber).equals("1张可用") && !text(pay, R.id.text_balace).isEmpty());
        assertEquals("30.0", text(pay, R.id.pay_price));
        assertEquals("(可用￥200.00）", text(pay, R.id.text_balace));

        click(pay, R.id.pay_discountPrice_rl);
        Intent couponIntent = opened(RideCouponActivity.class);
        RideCouponActivity coupons = start(RideCouponActivity.class, couponIntent);
        RecyclerView rows = coupons.findViewById(R.id.rlv);
        waitFor(() -> rows.getChildCount() > 0);
        rows.getChildAt(0).findViewById(R.id.relative_recharge).performClick();
        click(coupons, R.id.btn_sure);
        // Returns the chosen coupon to the pay screen. Choosing balance payment then also applies
        // the taxi coins.
        shadowOf(pay).receiveResult(couponIntent, shadowOf(coupons).getResultCode(), shadowOf(coupons).getResultIntent());
        click(pay, R.id.pay_balance_rl);
        // 30 less the 5 yuan coupon, less the 5 taxi coins
        assertEquals("20.0", text(pay, R.id.pay_price));
        // The coupon is shown as a 5.00 discount.
        assertEquals("-￥5.00", text(pay, R.id.tv_discount_amount));

        Thread.sleep(1001);
        click(pay, R.id.carpool_bt_pay);
        ((EditText) shownDialog(R.id.dialog_password_edit).findViewById(R.id.dialog_password_edit)).setText("123456");
        waitFor(pay::isFinishing);
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        JSONObject user = user(PHONE);
        // The balance falls from the 200 shown before to 180, which is 200 less the 20 paid. All
        // coins are used, and the user's coupon 5001 gets status 2.
        assertEquals(180, user.getDouble("balance"), 0.001);
        assertEquals(0, user.getDouble("taxicoin"), 0.001);
        assertEquals("2", state("userCoupons", "couponUserId", "5001").getString("status"));

        // Passes the pay result back to the trip screen, which then shows the trip as completed.
        shadowOf(trip).receiveResult(payIntent, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
        assertEquals("已完成", text(trip, R.id.title));
        click(trip, R.id.button_valuation);
        Dialog rate = ShadowDialog.getLatestDialog();
        rate.findViewById(R.id.relative_excellent).performClick();
        // Waits 600 ms between choosing the rating and submitting it.
        Thread.sleep(600);
        rate.findViewById(R.id.button_feedback).performClick();
        waitFor(() -> text(trip, R.id.button_valuation).equals("已评价"));
        JSONObject paid = state("taxiOrders", "id", id);
        assertEquals("3", paid.getString("orderStatus"));
        // Balance payment records payType "03". The excellent rating records appraisal "2".
        assertEquals("03", paid.getString("payType"));
        assertEquals("2", paid.getString("appraisal"));
    }

    /**
     * Opens the pay screen directly for an order, with a 30.0 fare, once the user's balance label
     * has loaded.
     */
    private static PayActivity payScreen(String id) {
        loggedIn(PHONE, "1001");
        PayActivity pay = start(PayActivity.class, new Intent(app(), PayActivity.class)
                .putExtra("orderId", id).putExtra("countMoneys", "30.0").putExtra("type", 0));
        waitFor(() -> !text(pay, R.id.text_balace).isEmpty());
        return pay;
    }

    @Test
    public void j13WeChatAndAlipayAnswerUnpaid() throws Exception {
        String id = order(1, 2, 5).getString("id");
        PayActivity pay = payScreen(id);
        click(pay, R.id.pay_alipay_rl);
        click(pay, R.id.carpool_bt_pay);
        waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));

        // Clears earlier toasts, so the next failure toast must come from the WeChat path.
        ShadowToast.reset();
        Thread.sleep(1001);
        click(pay, R.id.pay_wechat_rl);
        click(pay, R.id.carpool_bt_pay);
        // Starts the payment result screen that the WeChat choice opened. It reports failure, and
        // the order stays at status 5.
        start(WXPayEntryActivity.class, opened(WXPayEntryActivity.class));
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        assertTrue(!pay.isFinishing());
        assertEquals("5", state("taxiOrders", "id", id).getString("orderStatus"));

        // Offline the coin balance never arrives; choosing balance still works.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // With no active network the coin lookup never returns. The coin label keeps its
        // none-available text after choosing balance.
        PayActivity offline = start(PayActivity.class, new Intent(app(), PayActivity.class)
                .putExtra("orderId", id).putExtra("countMoneys", "30.0").putExtra("type", 0));
        click(offline, R.id.pay_balance_rl);
        assertEquals("暂无可用打车车币", text(offline, R.id.tv_cpcoin));
    }

    @Test
    public void j13FingerprintFallsBackToPasswordAndWrongOneIsRefused() throws Exception {
        String id = order(1, 2, 5).getString("id");
        // Turns on fingerprint payment for the user. The finally block turns it off again, so the
        // other payment tests still get the password dialog.
        host("POST", "/userCarpool/user/changeFingerprintStatus", "phone", PHONE, "status", "1");
        double balance = user(PHONE).getDouble("balance");
        try {
            PayActivity pay = payScreen(id);
            click(pay, R.id.pay_balance_rl);
            click(pay, R.id.carpool_bt_pay);
            Dialog password = shownDialog(R.id.dialog_password_edit);
            // The device reports no fingerprint support, so the app falls back to the password
            // dialog.
            assertEquals("您的手机不支持指纹功能", ShadowToast.getTextOfLatestToast());
            ((EditText) password.findViewById(R.id.dialog_password_edit)).setText("654321");
            waitFor(() -> "支付密码错误".equals(ShadowToast.getTextOfLatestToast()));
            // A wrong password leaves the dialog open, the order unpaid and the balance unchanged.
            assertTrue(password.isShowing());
            assertEquals("5", state("taxiOrders", "id", id).getString("orderStatus"));
            assertEquals(balance, user(PHONE).getDouble("balance"), 0.001);
        } finally {
            host("POST", "/userCarpool/user/changeFingerprintStatus", "phone", PHONE, "status", "0");
        }
    }
}
