/*
 * Drives the carpool screens against the test backend. trip and payScreen create orders directly
 * through the backend's order endpoints, while the tests walk the app's screens with tap, pick,
 * routeAndTime and payWithBalance. Robolectric does not launch the screens the app starts. A test
 * takes each intent with opened, builds the screen with start and hands its result back with
 * receiveResult. Backend state outlives each test, so two @Before methods run first: one cancels
 * every sub-order still below status 6, the other counts existing callBack requests. Lists go
 * through laidOut before their rows are read.
 */
package com.quarilor.consumer_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.quarilor.consumer_android.Activity.RideCouponActivity;
import com.quarilor.consumer_android.Base.BaseActivity;
import com.quarilor.consumer_android.TaketaxiActivity.Carpool.CarpoolActivity;
import com.quarilor.consumer_android.TaketaxiActivity.Carpool.CarpoolBillingRulesActivity;
import com.quarilor.consumer_android.TaketaxiActivity.Carpool.CarpoolEndAddressActivity;
import com.quarilor.consumer_android.TaketaxiActivity.Carpool.CarpoolFailureDetailsActivity;
import com.quarilor.consumer_android.TaketaxiActivity.Carpool.CarpoolFaredetailsActivity;
import com.quarilor.consumer_android.TaketaxiActivity.Carpool.CarpoolPayActivity;
import com.quarilor.consumer_android.TaketaxiActivity.Carpool.CarpoolStartAddressActivity;
import com.quarilor.consumer_android.TaketaxiActivity.Carpool.CarpoolSuccess1Activity;
import com.quarilor.consumer_android.TaketaxiActivity.Carpool.FailureJoininDetailsActivity;
import com.quarilor.consumer_android.TaketaxiActivity.Carpool.Fragment.CallerFragment;
import com.quarilor.consumer_android.TaketaxiActivity.Carpool.Fragment.HelpCallFragment;
import com.quarilor.consumer_android.TaketaxiActivity.Carpool.JoinInDetails.JoinInDetailsEndFragment;
import com.quarilor.consumer_android.TaketaxiActivity.Carpool.JoinInDetails.JoinInDetailsStartFragment;
import com.quarilor.consumer_android.TaketaxiActivity.Carpool.JoinInDetailsActivity;
import com.quarilor.consumer_android.TaketaxiActivity.Carpool.JoininglistxActivity;
import com.quarilor.consumer_android.TaketaxiActivity.Carpool.RechargeActivity;
import com.quarilor.consumer_android.TaketaxiActivity.Carpool.StartOneDetailsActivity;
import com.quarilor.consumer_android.wxapi.WXPayEntryActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** J16 plan a carpool, J17 join someone else's trip, J18 pay for the seats, J20 tip the driver. */
public class CarpoolJobsTest extends AppTest {

    /**
     * ME logs in as user 1001 and OTHER as user 1002 in the tests below.
     */
    private static final String ME = "13800000001";
    private static final String OTHER = "13800000002";

    /** Each test starts with no open carpool order: the riders cancel what earlier tests left. */
    @Before
    public void cancelOpenOrders() throws Exception {
        // Reads every carpool sub-order the backend holds, including those left by earlier tests.
        JSONArray subs = state("carpoolSubs");
        for (int i = 0; i < subs.length(); i++) {
            JSONObject s = subs.getJSONObject(i);
            // A status below 6 counts as still open and gets cancelled.
            if (s.getInt("subOrderStatus") < 6) {
                // Rebuilds the rider's phone from the user id by dropping its first character:
                // userId "1002" gives "002", so the phone is "13800000002".
                host("POST", "/userCarpool/order/cancelOrder", "phone", "13800000" + s.getString("userId").substring(1),
                        "subOrderId", s.getString("id"), "mainOrderId", s.getString("mainOrderId"), "reason", "test");
            }
        }
    }

    private static String tomorrow(String time) {
        // The date 86,400,000 ms from now as yyyy-MM-dd, then a space and the given time;
        // tomorrow("08:00") gives tomorrow's date followed by 08:00.
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + 86400000L)) + " " + time;
    }

    /** A rider's paid trip from 浙江省人民医院 to 杭州东站 tomorrow (joining main when given): {mainOrderId, subOrderId}. */
    private static String[] trip(String phone, String seats, String main) throws Exception {
        // Creates a pre-order, pays it and confirms it with callBack, the same three steps the app
        // takes. prepareOrderType 1 with joinOrderId joins the given main order; 0 starts a new
        // trip.
        JSONObject pre = host("POST", "/userCarpool/order/confirm", "phone", phone, "isProxy", "0",
                "startAdcode", "330105", "startAdcodeName", "\u62f1\u5885\u533a", "startAddressDetails", "\u6d59\u6c5f\u7701\u4eba\u6c11\u533b\u9662",
                "startLat", "30.28865", "startLng", "120.16324", "endAdcode", "330102", "endAdcodeName", "\u4e0a\u57ce\u533a",
                "endAddressDetails", "\u676d\u5dde\u4e1c\u7ad9", "endLat", "30.29085", "endLng", "120.21261",
                "startLeaveTime", tomorrow("05:00"), "endLeaveTime", tomorrow("23:00"), "orderMaxPeopleNum", seats,
                "peopleNum", "1", "mileage", "40000", "prepareOrderType", main == null ? "0" : "1", "joinOrderId", String.valueOf(main))
                .getJSONObject("data");
        String payId = host("POST", "/userCarpool/order/pay", "phone", phone, "orderId", pre.getString("preOrderId"),
                "payTypeStr", "1", "payWayStr", "0").getJSONObject("data").getJSONObject("payOrderDto").getString("id");
        JSONObject ids = host("POST", "/userCarpool/order/callBack", "phone", phone, "orderId", pre.getString("preOrderId"),
                "payOrderId", payId).getJSONObject("data");
        // Index 0 is the main order id and index 1 the rider's sub-order id.
        return new String[]{ids.getString("mainOrderId"), ids.getString("subOrderId")};
    }

    /** A user's tap: the screens ignore a tap that comes within a second of the last one. */
    private static void tap(View view) throws InterruptedException {
        // Sleeping past one second makes sure the screen does not drop the tap as a repeat.
        Thread.sleep(1100);
        view.performClick();
        // A condition that is already true runs the main looper exactly once.
        waitFor(() -> true);
    }

    /** Lets the screens' delayed steps (the time wheels' linkage) run. */
    private static void runDelayed() {
        // Advances the main looper's clock by one second, so runnables posted with a delay up to
        // that long run now.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        waitFor(() -> true);
    }

    /** A finger drags a time wheel up by one entry. */
    private static void dragOne(View wheel) {
        // Moves by three quarters of a fifth of the wheel's height, never less than 0.75 px: a 500
        // px wheel gives 100 × 0.75 = 75 px.
        float step = Math.max(wheel.getHeight() / 5f, 1f) * 0.75f;
        long t = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 100, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 100 - step, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 100 - step, 0));
        // The wheel settles its selection in delayed steps, so they are run before anyone reads
        // it.
        runDelayed();
    }

    private static String selectedItem(View wheel) throws ReflectiveOperationException {
        // Reads the wheel's private list and selected index by reflection; a wheel class without
        // these fields throws ReflectiveOperationException.
        java.lang.reflect.Field items = wheel.getClass().getDeclaredField("mDataList");
        java.lang.reflect.Field at = wheel.getClass().getDeclaredField("mSelectedIndex");
        items.setAccessible(true);
        at.setAccessible(true);
        return String.valueOf(((java.util.List<?>) items.get(wheel)).get(at.getInt(wheel)));
    }

    private static RecyclerView laidOut(RecyclerView list) {
        // Measures the list exactly 720 px wide and at most 2000 px tall, then lays it out.
        // Without this an undrawn list has no child rows to read.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 720, 2000);
        return list;
    }

    /** On a tab of the carpool screen: a place found on the start or end address screen that its row opens. */
    private static void pick(CarpoolActivity carpool, Fragment tab, int row, Class<? extends BaseActivity> screen, String place)
            throws InterruptedException {
        // Tapping the tab's row starts the address screen; its intent is built into a real screen
        // so that it can search.
        tap(tab.getView().findViewById(row));
        Intent pick = opened(screen);
        BaseActivity addresses = start(screen, pick);
        ((EditText) addresses.findViewById(R.id.search_address_edit)).setText(place);
        RecyclerView found = addresses.findViewById(R.id.search_address_Rv);
        waitFor(() -> laidOut(found).getChildCount() > 0);
        // Picks the first search result, then hands the address screen's result to the carpool
        // screen as if it had finished.
        tap(found.getChildAt(0).findViewById(R.id.address_item_ll));
        shadowOf(carpool).receiveResult(pick, shadowOf(addresses).getResultCode(), shadowOf(addresses).getResultIntent());
        waitFor(() -> true);
    }

    /** On a tab of the carpool screen: destination 杭州东站, 下一步, departure tomorrow. */
    private static void routeAndTime(CarpoolActivity carpool, Fragment tab) throws Exception {
        pick(carpool, tab, R.id.driver_Destination_ll, CarpoolEndAddressActivity.class, "\u676d\u5dde\u4e1c\u7ad9");
        // The join button on a tab opens the time dialog only once a destination is set.
        tap(tab.getView().findViewById(R.id.carpool_button_join));
        Dialog time = shownDialog(R.id.view_pager2);
        runDelayed();
        // The day wheel starts at the first bookable day: today, or tomorrow late in the evening.
        View day = time.findViewById(R.id.dpv_day);
        String tomorrow = new SimpleDateFormat("MM\u6708dd\u65e5").format(new Date(System.currentTimeMillis() + 86400000L));
        // The day entries end with month and day in the pattern above; only when tomorrow is not
        // already selected is the wheel dragged one step.
        if (!selectedItem(day).endsWith(tomorrow)) {
            dragOne(day);
        }
        // Moves to the end time page and confirms with its preset values.
        tap(time.findViewById(R.id.bt_toend));
        runDelayed();
        tap(time.findViewById(R.id.bt_end_ok));
    }

    /** Balance with the pay password, on the carpool pay screen. */
    private static void payWithBalance(CarpoolPayActivity pay) throws InterruptedException {
        // The balance label is filled from the backend, so the wait keeps the balance choice from
        // being tapped too early.
        waitFor(() -> text(pay, R.id.text_balace).startsWith("(\u53ef\u7528"));
        tap(pay.findViewById(R.id.pay_balance_rl));
        tap(pay.findViewById(R.id.carpool_bt_pay));
        Dialog password = shownDialog(R.id.dialog_password_edit);
        ((EditText) password.findViewById(R.id.dialog_password_edit)).setText("123456");
        waitFor(pay::isFinishing);
    }

    @Test
    public void j16PlanATripListsItsMatchesAndPublishesIt() throws Exception {
        // Gives ME a match: OTHER's paid 3-seat trip, made through the backend.
        trip(OTHER, "3", null);
        loggedIn(ME, "1001");
        CarpoolActivity carpool = start(CarpoolActivity.class);
        Fragment mine = fragment(carpool, CallerFragment.class);
        // Joining before a destination is set only shows a toast.
        tap(mine.getView().findViewById(R.id.carpool_button_join));
        assertEquals("\u8bf7\u9009\u62e9\u60a8\u8981\u53bb\u54ea\u513f", ShadowToast.getTextOfLatestToast());
        pick(carpool, mine, R.id.driver_Address_ll, CarpoolStartAddressActivity.class, "\u6b66\u6797\u5e7f\u573a");
        routeAndTime(carpool, mine);
        Dialog seats = shownDialog(R.id.carpool_bt_determine);
        // Chooses two seats in the seat dialog; the published order later shows peopleNum 2.
        tap(seats.findViewById(R.id.button_two));
        tap(seats.findViewById(R.id.carpool_bt_determine));

        JoininglistxActivity list = start(JoininglistxActivity.class, opened(JoininglistxActivity.class));
        RecyclerView matches = list.findViewById(R.id.stroke_rv);
        // The first match is OTHER's trip, shown with the start address that trip used.
        waitFor(() -> laidOut(matches).getChildCount() > 0);
        View match = matches.getChildAt(0);
        assertEquals("\u6d59\u6c5f\u7701\u4eba\u6c11\u533b\u9662", text(match, R.id.startaddress));
        assertEquals("\u8fd8\u5dee2\u4eba", text(match, R.id.number));
        assertEquals("\u52a0\u5165\u62fc\u56e2", text(match, R.id.button_examine));

        // Publishing my own trip asks for a ride kind; the third option gives the 4-person order
        // checked below.
        tap(list.findViewById(R.id.carpool_button_join));
        Dialog kinds = shownDialog(R.id.carpool_bt_typeofride);
        tap(kinds.findViewById(R.id.lienarcheck_carpooltype_three));
        tap(kinds.findViewById(R.id.carpool_bt_typeofride));
        Intent payIntent = opened(CarpoolPayActivity.class);
        CarpoolPayActivity pay = start(CarpoolPayActivity.class, payIntent);
        payWithBalance(pay);
        // The pay result goes back to the list, which then changes its join button to the
        // view-group label.
        shadowOf(list).receiveResult(payIntent, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
        waitFor(() -> text(list, R.id.carpool_button_join).equals("\u67e5\u770b\u62fc\u56e2"));
        assertEquals("\u7ecf\u6d4e\u62fc\u8f66\u20224\u4eba\u62fc\u2022", text(list, R.id.carpooltype));
        assertEquals("\u8fd8\u5dee2\u4eba", text(list, R.id.text_needPeopleNum));

        // checkUnfinish returns my open order as the backend stored it, with the addresses, seat
        // count and order size chosen on the screens.
        JSONObject published = host("POST", "/userCarpool/order/checkUnfinish", "phone", ME, "isProxy", "0").getJSONObject("data");
        assertEquals("\u6b66\u6797\u5e7f\u573a", published.getString("startAddressDetails"));
        assertEquals("\u676d\u5dde\u4e1c\u7ad9", published.getString("endAddressDetails"));
        assertEquals(2, published.getInt("peopleNum"));
        assertEquals(4, published.getInt("orderPeopleNum"));
    }

    @Test
    public void j16CallForSomeoneElseAsksForTheRidersPhone() throws Exception {
        loggedIn(ME, "1001");
        // The screen is rebuilt (a rotation) before the rider uses it: both tabs come back.
        ActivityController<CarpoolActivity> screen = Robolectric.buildActivity(CarpoolActivity.class,
                new Intent(app(), CarpoolActivity.class).putExtra("isProxyOrder", 1)).setup();
        // Rebuilding the screen before use checks that both tabs are restored. fragment throws if
        // either tab is missing.
        screen.recreate();
        CarpoolActivity carpool = screen.get();
        fragment(carpool, CallerFragment.class);
        Fragment forOther = fragment(carpool, HelpCallFragment.class);
        routeAndTime(carpool, forOther);
        // The proxy tab asks for the rider's phone in a popup window after the time is chosen.
        PopupWindow number = shadowOf(app()).getLatestPopupWindow();
        EditText phone = number.getContentView().findViewById(R.id.edit_phone);
        // A number that is too short is rejected with a toast.
        phone.setText("1390000");
        tap(number.getContentView().findViewById(R.id.carpool_bt_determine));
        assertEquals("\u8bf7\u8f93\u5165\u6b63\u786e\u7684\u8054\u7cfb\u65b9\u5f0f", ShadowToast.getTextOfLatestToast());
        // The logged-in user's own number is rejected too.
        phone.setText(ME);
        tap(number.getContentView().findViewById(R.id.carpool_bt_determine));
        assertEquals("\u8f93\u5165\u7684\u624b\u673a\u53f7\u4e0d\u80fd\u662f\u6ce8\u518c\u8d26\u53f7", ShadowToast.getTextOfLatestToast());
        phone.setText("13900000009");
        tap(number.getContentView().findViewById(R.id.carpool_bt_determine));

        JoininglistxActivity list = start(JoininglistxActivity.class, opened(JoininglistxActivity.class));
        waitFor(() -> text(list, R.id.carpool_button_join).equals("\u53d1\u8d77\u4ee3\u53eb"));
        tap(list.findViewById(R.id.carpool_button_join));
        Dialog kinds = shownDialog(R.id.carpool_bt_typeofride);
        tap(kinds.findViewById(R.id.linearcheck_carpooltype_one));
        tap(kinds.findViewById(R.id.carpool_bt_typeofride));
        opened(CarpoolPayActivity.class);
        JSONArray confirms = requests("/userCarpool/order/confirm");
        // The params of the latest confirm request: a proxy order for the rider's phone, with a
        // 2-person maximum from the first ride kind.
        JSONObject confirm = confirms.getJSONObject(confirms.length() - 1).getJSONObject("params");
        assertEquals("1", confirm.getString("isProxy"));
        assertEquals("13900000009", confirm.getString("riderPhone"));
        assertEquals("2", confirm.getString("orderMaxPeopleNum"));

        // A rider whose number starts with 19 is taken too.
        routeAndTime(carpool, forOther);
        number = shadowOf(app()).getLatestPopupWindow();
        ((EditText) number.getContentView().findViewById(R.id.edit_phone)).setText("19900000009");
        tap(number.getContentView().findViewById(R.id.carpool_bt_determine));
        opened(JoininglistxActivity.class);
    }

    /** The list as the carpool screen opens it for my trip tomorrow morning, one rider. */
    private static Intent planned() {
        // The extras the carpool screen passes for a one-rider trip from the stadium address to
        // the station, 08:00 to 08:30 tomorrow, with whetherOrder "0" meaning no existing order.
        return new Intent(app(), JoininglistxActivity.class).putExtra("adcode", "330105").putExtra("startLat", "30.27215")
                .putExtra("startLng", "120.16372").putExtra("startAdcodeName", "\u676d\u5dde\u5e02\u62f1\u5885\u533a")
                .putExtra("startAddressDetails", "\u4f53\u80b2\u573a\u8def1\u53f7").putExtra("endAdcode", "330102")
                .putExtra("endAddressDetails", "\u676d\u5dde\u4e1c\u7ad9").putExtra("endAdcodeName", "\u676d\u5dde\u5e02\u4e0a\u57ce\u533a")
                .putExtra("endLat", "30.29085").putExtra("endLng", "120.21261").putExtra("mileage", "5134")
                .putExtra("whetherOrder", "0").putExtra("starttime", tomorrow("08:00")).putExtra("endTime", tomorrow("08:30"))
                .putExtra("peopleNum", "1").putExtra("callcaller", "0").putExtra("regionId", "1");
    }

    @Test
    public void j17JoinSomeoneElsesTrip() throws Exception {
        // OTHER's 4-seat trip is the only match for my planned trip.
        String[] theirs = trip(OTHER, "4", null);
        loggedIn(ME, "1001");
        JoininglistxActivity list = start(JoininglistxActivity.class, planned());
        RecyclerView matches = list.findViewById(R.id.stroke_rv);
        waitFor(() -> laidOut(matches).getChildCount() > 0);
        // With one rider in the group, tapping the match opens the single-rider detail screen.
        tap(matches.getChildAt(0));

        Intent detailIntent = opened(StartOneDetailsActivity.class);
        StartOneDetailsActivity detail = start(StartOneDetailsActivity.class, detailIntent);
        waitFor(() -> text(detail, R.id.needpeoplenum).equals("\u8fd8\u5dee3\u4eba"));
        assertEquals("\u6d59\u6c5f\u7701\u4eba\u6c11\u533b\u9662", text(detail, R.id.startaddress));
        assertEquals("\u7ecf\u6d4e\u62fc\u8f66\u20224\u4eba\u62fc\u2022", text(detail, R.id.maxpeoplenum));
        tap(detail.findViewById(R.id.button_reservation));

        Intent payIntent = opened(CarpoolPayActivity.class);
        CarpoolPayActivity pay = start(CarpoolPayActivity.class, payIntent);
        payWithBalance(pay);
        // Results travel back along the chain: the pay result to the detail screen, which
        // finishes, then its result to the list.
        shadowOf(detail).receiveResult(payIntent, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
        waitFor(detail::isFinishing);
        shadowOf(list).receiveResult(detailIntent, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        waitFor(() -> text(list, R.id.carpool_button_join).equals("\u67e5\u770b\u62fc\u56e2"));
        assertEquals("\u8fd8\u5dee2\u4eba", text(list, R.id.text_needPeopleNum));
        JSONObject joined = host("POST", "/userCarpool/order/checkUnfinish", "phone", ME, "isProxy", "0").getJSONObject("data");
        // My open order now belongs to OTHER's main order.
        assertEquals(theirs[0], joined.getString("mainOrderId"));
        // 查看拼团: the riders of the trip, the other one and me.
        tap(list.findViewById(R.id.carpool_button_join));
        FailureJoininDetailsActivity riders = start(FailureJoininDetailsActivity.class, opened(FailureJoininDetailsActivity.class));
        ListView rows = riders.findViewById(R.id.listview);
        waitFor(() -> rows.getAdapter() != null && text(riders, R.id.texttype).equals("\u62fc\u5355\u4e2d"));
        // The group lists two riders, OTHER and me.
        assertEquals(2, rows.getAdapter().getCount());
    }

    @Test
    public void j17JoiningAGroupThatItFillsOpensTheOrder() throws Exception {
        String[] theirs = trip(OTHER, "4", null);
        // A third rider joins OTHER's trip. With my 2 seats that makes 1 + 1 + 2 = 4, the order's
        // maximum.
        trip("13800000003", "4", theirs[0]);
        loggedIn(ME, "1001");
        JoininglistxActivity list = start(JoininglistxActivity.class, planned().putExtra("peopleNum", "2"));
        RecyclerView matches = list.findViewById(R.id.stroke_rv);
        waitFor(() -> laidOut(matches).getChildCount() > 0);
        tap(matches.getChildAt(0));

        // A match with more than one rider opens the group details screen with its start and end
        // pages.
        Intent details = opened(JoinInDetailsActivity.class);
        JoinInDetailsActivity group = start(JoinInDetailsActivity.class, details);
        View starts = fragment(group, JoinInDetailsStartFragment.class).getView();
        waitFor(() -> text(starts, R.id.needPeopleNum).equals("\u8fd8\u5dee2\u4eba"));
        assertEquals(2, laidOut(starts.findViewById(R.id.stroke_rv)).getChildCount());
        // A rotation rebuilds both pages, which load the same group again.
        JoinInDetailsActivity turned = Robolectric.buildActivity(JoinInDetailsActivity.class, details).setup().recreate().get();
        for (Class<? extends Fragment> page : List.of(JoinInDetailsStartFragment.class, JoinInDetailsEndFragment.class)) {
            View rebuilt = fragment(turned, page).getView();
            waitFor(() -> text(rebuilt, R.id.needPeopleNum).equals("\u8fd8\u5dee2\u4eba"));
            assertEquals(2, laidOut(rebuilt.findViewById(R.id.stroke_rv)).getChildCount());
        }
        // The reservation is made on the first, unrotated screen.
        tap(starts.findViewById(R.id.button_reservation));
        Intent payIntent = opened(CarpoolPayActivity.class);
        CarpoolPayActivity pay = start(CarpoolPayActivity.class, payIntent);
        payWithBalance(pay);
        shadowOf(group).receiveResult(payIntent, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
        // Filling the group opens the order screen for OTHER's main order instead of returning to
        // the list.
        Intent order = opened(CarpoolFailureDetailsActivity.class);
        assertEquals(theirs[0], order.getStringExtra("mainOrderId"));
        JSONObject joined = host("POST", "/userCarpool/order/findOrderDetail", "phone", ME,
                "subOrderId", order.getStringExtra("subOrderId")).getJSONObject("data");
        // The backend holds my sub-order with status 1 and 2 riders.
        assertEquals(1, joined.getInt("subOrderStatus"));
        assertEquals(2, joined.getInt("peopleNum"));
    }

    @Test
    public void j17ReplaceMyWaitingOrderWithAnotherTrip() throws Exception {
        String[] theirs = trip(OTHER, "4", null);
        String[] mine = trip(ME, "4", null);
        loggedIn(ME, "1001");
        JoininglistxActivity list = start(JoininglistxActivity.class, planned().putExtra("whetherOrder", "1")
                .putExtra("oneselfid", mine[1]).putExtra("parentid", mine[0]).putExtra("childid", mine[1])
                .putExtra("maxnum", "4").putExtra("neednum", "3").putExtra("money", 40.0));
        RecyclerView matches = list.findViewById(R.id.stroke_rv);
        waitFor(() -> laidOut(matches).getChildCount() > 0);
        // Only OTHER's trip is listed, and its button offers to replace my group.
        assertEquals(1, matches.getChildCount());
        assertEquals("\u66f4\u6362\u62fc\u56e2", text(matches.getChildAt(0), R.id.button_examine));
        tap(matches.getChildAt(0).findViewById(R.id.button_examine));
        // Replacing needs a confirmation in a dialog.
        Dialog replace = shownDialog(R.id.text_premsg);
        tap(replace.findViewById(R.id.confirm));
        waitFor(() -> "\u4e0b\u5355\u6210\u529f".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject moved = host("POST", "/userCarpool/order/checkUnfinish", "phone", ME, "isProxy", "0").getJSONObject("data");
        // The same sub-order moves to OTHER's main order instead of a new order being made.
        assertEquals(mine[1], moved.getString("id"));
        assertEquals(theirs[0], moved.getString("mainOrderId"));
    }

    /** A priced order of mine, as the list's confirm makes it, and the pay screen that it opens. */
    private static CarpoolPayActivity payScreen(String phone) throws Exception {
        // A new 4-person pre-order for ME. Mileage is in metres, so 40000 becomes the 40.0 km the
        // rules popup shows.
        JSONObject pre = host("POST", "/userCarpool/order/confirm", "phone", phone, "isProxy", "0",
                "startAdcode", "330105", "startAdcodeName", "\u62f1\u5885\u533a", "startAddressDetails", "\u6b66\u6797\u5e7f\u573a",
                "startLat", "30.27215", "startLng", "120.16372", "endAdcode", "330102", "endAdcodeName", "\u4e0a\u57ce\u533a",
                "endAddressDetails", "\u676d\u5dde\u4e1c\u7ad9", "endLat", "30.29085", "endLng", "120.21261",
                "startLeaveTime", tomorrow("08:00"), "endLeaveTime", tomorrow("08:30"), "orderMaxPeopleNum", "4",
                "peopleNum", "1", "mileage", "40000", "prepareOrderType", "0").getJSONObject("data");
        // The pay screen gets the extras copied from the confirm answer, as the list would pass
        // them.
        return start(CarpoolPayActivity.class, new Intent(app(), CarpoolPayActivity.class)
                .putExtra("preOrderId", pre.getString("preOrderId")).putExtra("amount", pre.getString("amount"))
                .putExtra("peopleNum", pre.getString("peopleNum")).putExtra("carPeopleType", pre.getString("carPeopleType"))
                .putExtra("mileage", pre.getString("mileage")).putExtra("code", 100));
    }

    private static JSONObject lastPay(String phone) throws Exception {
        // Every pay order the backend holds for the phone; an empty list makes getJSONObject(0)
        // throw.
        JSONArray pays = host("GET", "/_host/pays", "phone", phone).getJSONArray("data");
        JSONObject last = pays.getJSONObject(0);
        for (int i = 1; i < pays.length(); i++) {
            // The highest id is taken as the most recent pay order.
            if (pays.getJSONObject(i).getLong("id") > last.getLong("id")) {
                last = pays.getJSONObject(i);
            }
        }
        return last;
    }

    @Test
    public void j18CouponLowersWhatTheBalancePaysAndTheFareShows() throws Exception {
        loggedIn(ME, "1001");
        CarpoolPayActivity pay = payScreen(ME);
        // The full fare of 40.00 shows before any coupon is chosen.
        assertEquals("40.00", text(pay, R.id.pay_price));
        tap(pay.findViewById(R.id.pay_rules));
        assertEquals("\u91cc\u7a0b\u6570\uff1a40.0km",
                text(shadowOf(app()).getLatestPopupWindow().getContentView(), R.id.carpool_milage));
        // The coupon count arrives from the backend after the screen opens.
        waitFor(() -> text(pay, R.id.tv_couponnumber).equals("1\u5f20\u53ef\u7528"));
        tap(pay.findViewById(R.id.pay_balance_rl));
        tap(pay.findViewById(R.id.pay_discountPrice_rl));
        Intent couponIntent = opened(RideCouponActivity.class);
        RideCouponActivity coupons = start(RideCouponActivity.class, couponIntent);
        RecyclerView rows = coupons.findViewById(R.id.rlv);
        waitFor(() -> laidOut(rows).getChildCount() > 0);
        tap(rows.getChildAt(0).findViewById(R.id.relative_recharge));
        tap(coupons.findViewById(R.id.btn_sure));
        // The chosen coupon comes back as the coupon screen's result and takes 10.00 off.
        shadowOf(pay).receiveResult(couponIntent, shadowOf(coupons).getResultCode(), shadowOf(coupons).getResultIntent());
        waitFor(() -> true);
        assertEquals("-\uffe510.00", text(pay, R.id.tv_discount_amount));

        tap(pay.findViewById(R.id.carpool_bt_pay));
        Dialog password = shownDialog(R.id.dialog_password_edit);
        ((EditText) password.findViewById(R.id.dialog_password_edit)).setText("654321");
        waitFor(() -> "\u652f\u4ed8\u5bc6\u7801\u9519\u8bef".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) password.findViewById(R.id.dialog_password_edit)).setText("123456");
        waitFor(pay::isFinishing);
        JSONObject paid = lastPay(ME);
        assertTrue(paid.getBoolean("paid"));
        // The balance is charged 40.00 − 10.00 = 30.00.
        assertEquals(30.0, paid.getDouble("due"), 0.001);
        String subOrderId = shadowOf(pay).getResultIntent().getStringExtra("subOrderId");
        String mainOrderId = shadowOf(pay).getResultIntent().getStringExtra("mainOrderId");

        CarpoolFaredetailsActivity fare = start(CarpoolFaredetailsActivity.class, new Intent(app(), CarpoolFaredetailsActivity.class)
                .putExtra("subOrderId", subOrderId).putExtra("mainOrderId", mainOrderId));
        // The fare details show the order total of 40.0 and balance as the way it was paid.
        waitFor(() -> text(fare, R.id.orderMoney).equals("\u5408\u8ba1  \u00a540.0"));
        assertEquals("\u4f59\u989d\u652f\u4ed8", text(fare, R.id.paymenttype));
        tap(fare.findViewById(R.id.relative_examine));
        CarpoolBillingRulesActivity rules = start(CarpoolBillingRulesActivity.class, opened(CarpoolBillingRulesActivity.class));
        String url = shadowOf((WebView) rules.findViewById(R.id.rules_web)).getLastLoadedUrl();
        // The rules page is loaded for the start district's adcode and company 1.
        assertTrue(url, url.endsWith("?adcode=330105&companyId=1"));
    }

    @Test
    public void j18WeChatAndAlipayAnswerUnpaidAndTooLittleBalanceLeadsToRecharge() throws Exception {
        loggedIn(OTHER, "1002");
        CarpoolPayActivity pay = payScreen(OTHER);
        // OTHER's balance is zero, which later sends the balance choice to recharge.
        waitFor(() -> text(pay, R.id.text_balace).equals("(\u53ef\u7528\uffe50.00\uff09"));
        tap(pay.findViewById(R.id.pay_wechat_rl));
        tap(pay.findViewById(R.id.carpool_bt_pay));
        // Building the WeChat answer screen from the app's intent, with no success code, reports a
        // failed payment.
        start(WXPayEntryActivity.class, opened(WXPayEntryActivity.class));
        assertEquals("\u652f\u4ed8\u5931\u8d25", ShadowToast.getTextOfLatestToast());
        // Clearing toasts lets the next wait see only a toast from the Alipay attempt.
        ShadowToast.reset();
        tap(pay.findViewById(R.id.pay_alipay_rl));
        tap(pay.findViewById(R.id.carpool_bt_pay));
        waitFor(() -> "\u652f\u4ed8\u5931\u8d25".equals(ShadowToast.getTextOfLatestToast()));
        // Neither failed payment reached callBack, counted against the total taken before the
        // test.
        assertEquals(0, requests("/userCarpool/order/callBack").length()
                - callBacksBefore);
        assertTrue(!lastPay(OTHER).getBoolean("paid"));

        tap(pay.findViewById(R.id.pay_balance_rl));
        tap(pay.findViewById(R.id.carpool_bt_pay));
        // With too little balance, a dialog offers to recharge; confirming opens the recharge
        // screen for the 40.0 fare.
        tap(shownDialog(R.id.confirm).findViewById(R.id.confirm));
        RechargeActivity recharge = start(RechargeActivity.class, opened(RechargeActivity.class));
        assertEquals("40.0", text(recharge, R.id.withdraw_price));
    }

    /**
     * Set by countCallBacks before each test, so j18 can count only its own callBack requests.
     */
    private static int callBacksBefore;

    @Before
    public void countCallBacks() throws Exception {
        callBacksBefore = requests("/userCarpool/order/callBack").length();
    }

    @Test
    public void j20TipTheDriver() throws Exception {
        loggedIn(ME, "1001");
        String[] ids = trip(ME, "4", null);
        // Moves my sub-order to status 2 on the backend before the order screen opens.
        host("POST", "/_host/order/advance", "orderId", ids[1], "status", "2");
        CarpoolSuccess1Activity order = start(CarpoolSuccess1Activity.class, new Intent(app(), CarpoolSuccess1Activity.class)
                .putExtra("mainOrderId", ids[0]).putExtra("subOrderId", ids[1]));
        tap(order.findViewById(R.id.carpool_reward));
        Dialog reward = shownDialog(R.id.edit_money);
        // Tapping a preset and confirming is answered with the toast checked next; the typed 12.5
        // then goes through and shows as 12.50.
        tap(reward.findViewById(R.id.button_four));
        tap(reward.findViewById(R.id.carpool_bt_determine));
        assertEquals("\u8bf7\u8f93\u5165\u91d1\u989d", ShadowToast.getTextOfLatestToast());
        ((EditText) reward.findViewById(R.id.edit_money)).setText("12.5");
        tap(reward.findViewById(R.id.carpool_bt_determine));
        Dialog payDialog = shownDialog(R.id.pay_price);
        assertEquals("12.50", text(payDialog.getWindow().getDecorView(), R.id.pay_price));
        tap(payDialog.findViewById(R.id.pay_wechat_rl));
        tap(payDialog.findViewById(R.id.carpool_bt_pay));
        // WeChat pays: the test, not the stand-in, says so; the provider notifies the backend.
        Intent answer = opened(WXPayEntryActivity.class).putExtra("wxapi_err_code", 0);
        assertTrue(start(WXPayEntryActivity.class, new Intent(answer).putExtra("wxapi_err_code", -1)).isFinishing());
        JSONObject tip = lastPay(ME);
        // Marks the tip paid on the backend, as the payment provider's notice would, before the
        // success answer is delivered.
        host("POST", "/_host/pay/notify", "payOrderId", tip.getString("id"));
        start(WXPayEntryActivity.class, answer);
        assertEquals("\u6253\u8d4f\u6210\u529f", ShadowToast.getTextOfLatestToast());
        assertTrue(!payDialog.isShowing());
        // The tip's record, read before it was paid, already has kind reward and 12.5; the fresh
        // read shows it paid.
        assertEquals("reward", tip.getString("kind"));
        assertEquals(12.5, tip.getDouble("amount"), 0.001);
        assertTrue(lastPay(ME).getBoolean("paid"));

        // A preset chosen in a closed reward dialog is not what the next one sends.
        tap(order.findViewById(R.id.carpool_reward));
        // Chooses a preset and then closes the dialog with its iv_number view. The next dialog's
        // confirm shows 5.00 rather than that preset.
        tap(shownDialog(R.id.edit_money).findViewById(R.id.button_two));
        tap(shownDialog(R.id.edit_money).findViewById(R.id.iv_number));
        tap(order.findViewById(R.id.carpool_reward));
        tap(shownDialog(R.id.edit_money).findViewById(R.id.carpool_bt_determine));
        assertEquals("5.00", text(shownDialog(R.id.pay_price).getWindow().getDecorView(), R.id.pay_price));
    }
}
