/*
 * Robolectric tests that drive the wallet, coupon, points-mall, promotion, referral-code, task and
 * prize screens with real taps, while backend state is seeded and read back through host requests.
 * Most tests enter a screen the same way: mine logs a user in and opens the Mine tab, fromMine
 * taps one row and returns the Intent it started, and start launches that Intent. Server-side
 * steps that no screen performs, such as advancing an order or running a lottery draw, go straight
 * to paths under /_host. Each result is checked on screen and, where it matters, by reading server
 * data back with host, user or requests.
 */
package com.quarilor.consumer_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.quarilor.consumer_android.Activity.DescribeActivity;
import com.quarilor.consumer_android.Activity.ExchangeActivity;
import com.quarilor.consumer_android.Activity.LntegralFlowActivity;
import com.quarilor.consumer_android.Activity.MainActivity;
import com.quarilor.consumer_android.Activity.MyCouponActivity;
import com.quarilor.consumer_android.Activity.MyPrizeActivity;
import com.quarilor.consumer_android.Activity.MyPromoteActivity;
import com.quarilor.consumer_android.Activity.OneDistributionActivity;
import com.quarilor.consumer_android.Activity.PointsMallActivity;
import com.quarilor.consumer_android.Activity.RideCouponActivity;
import com.quarilor.consumer_android.Activity.RunningwaterActivity;
import com.quarilor.consumer_android.Activity.TaskActivity;
import com.quarilor.consumer_android.Activity.TwoDistributionActivity;
import com.quarilor.consumer_android.Activity.WalletActivity;
import com.quarilor.consumer_android.Entity.CouponBean;
import com.quarilor.consumer_android.Fragment.IntegeralexpenditureFragment;
import com.quarilor.consumer_android.Fragment.IntegralAllFragment;
import com.quarilor.consumer_android.Fragment.IntegralincomeFragment;
import com.quarilor.consumer_android.TaketaxiActivity.Carpool.MyPrizeFragment.DrawFragment;
import com.quarilor.consumer_android.TaketaxiActivity.Carpool.MyPrizeFragment.TobedrawnFragment;
import com.quarilor.consumer_android.TaketaxiActivity.Carpool.RechargeActivity;
import com.quarilor.consumer_android.TaketaxiActivity.Taxi.PayActivity;
import com.quarilor.consumer_android.wxapi.WXPayEntryActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Wallet (J22), ride coupons (J23), points (J24), promotion (J25), referral code (J26), tasks (J27), prizes (J28). */
public class WalletJobsTest extends AppTest {

    @Test
    public void j22WalletShowsBalanceAndStatementAndAnUnpaidRechargeKeepsIt() throws Exception {
        // The assertions below expect user 13800000001 (id 1001) to start with a 200.00 balance,
        // three voucher amounts and exactly two statement rows.
        WalletActivity wallet = start(WalletActivity.class, fromMine("13800000001", "1001", R.id.mine_wallet_rl));
        waitFor(() -> text(wallet, R.id.text_balance).equals("200.00"));
        assertEquals("10.00 5.00 0.00", text(wallet, R.id.carpool_voucher) + " " + text(wallet, R.id.taxi_voucher)
                + " " + text(wallet, R.id.driver_voucher));
        RecyclerView rows = wallet.findViewById(R.id.wallet_RecyclerView);
        waitFor(() -> rows.getChildCount() == 2);
        assertEquals("[拼车退款 +18.00, 出租车车费 -25.00]", rowTexts(rows, R.id.tv_title, R.id.tv_money).toString());
        // Row 1 is the -25.00 taxi fare; its detail shows the 30.00 order less the 5.00 discount,
        // which gives the 25.00 paid.
        rows.getChildAt(1).findViewById(R.id.relative_onclick).performClick();
        RunningwaterActivity detail = start(RunningwaterActivity.class, nextStarted());
        assertEquals("30.00 5.00 25.00", text(detail, R.id.tv_orderMoney) + " " + text(detail, R.id.tv_discountMoney)
                + " " + text(detail, R.id.tv_payMoney));
        assertEquals("[支付方式： 余额, 订单号： TX202402020001]",
                rowTexts(detail.findViewById(R.id.wallet_RecyclerView), R.id.mTv_Title, R.id.mTv_value).toString());

        // Waits out the tap guard so the recharge tap on the same wallet screen is not dropped
        // after the row tap.
        pause();
        click(wallet, R.id.recharge);
        RechargeActivity recharge = start(RechargeActivity.class, nextStarted());
        // Paying before an amount is chosen only toasts; the later check that exactly two payments
        // exist depends on this tap creating none.
        click(recharge, R.id.carpool_bt_pay);
        assertEquals("请选择您要充值的金额", ShadowToast.getTextOfLatestToast());
        RecyclerView offers = recharge.findViewById(R.id.stroke_rv);
        waitFor(() -> offers.getChildCount() == 2);
        // The first offer fills the amount field with 100, the amount both recorded payments
        // carry.
        offers.getChildAt(0).findViewById(R.id.relative_recharge).performClick();
        assertEquals("100", ((EditText) recharge.findViewById(R.id.withdraw_price)).getText().toString());
        click(recharge, R.id.pay_wechat_rl);
        pause();
        click(recharge, R.id.carpool_bt_pay);
        // The pay tap opens the WeChat pay callback screen, and launching it is what leads the
        // recharge screen to show the failure toast.
        start(WXPayEntryActivity.class, opened(WXPayEntryActivity.class));
        waitFor(() -> ShadowToast.showedToast("充值失败"));
        click(recharge, R.id.pay_alipay_rl);
        pause();
        // The count is read first because the second attempt shows the same text as the first, so
        // only a higher count proves a new toast.
        int toasts = ShadowToast.shownToastCount();
        click(recharge, R.id.carpool_bt_pay);
        waitFor(() -> ShadowToast.shownToastCount() > toasts);
        assertEquals("充值失败", ShadowToast.getTextOfLatestToast());
        // Both failed attempts are stored as unpaid recharges of 100, and the unchanged 200
        // balance shows that neither was credited.
        JSONArray pays = host("GET", "/_host/pays", "phone", "13800000001").getJSONArray("data");
        assertEquals(2, pays.length());
        for (int i = 0; i < pays.length(); i++) {
            assertEquals("recharge 100 false", pays.getJSONObject(i).getString("kind") + " "
                    + pays.getJSONObject(i).getInt("amount") + " " + pays.getJSONObject(i).getBoolean("paid"));
        }
        assertEquals(200.0, user("13800000001").getDouble("balance"), 0);
    }

    @Test
    public void j23CouponsListByStateAndTheChosenOneGoesBackToPayment() throws Exception {
        MyCouponActivity coupons = start(MyCouponActivity.class, fromMine("13800000001", "1001", R.id.mine_coupon_rl));
        RecyclerView rows = coupons.findViewById(R.id.stroke_rv);
        // Uses >= 3 and containsAll because the list may hold more coupons than the three checked,
        // in any order.
        waitFor(() -> rows.getAdapter().getItemCount() >= 3);
        List<String> shown = rowTexts(rows, R.id.tv_amount, R.id.tv_offsetUnit, R.id.btn_status);
        assertTrue(shown.toString(), shown.containsAll(List.of("5 元 去使用", "10 元 去使用", "9 折 已使用")));

        // Creates a taxi order and moves it through status 1 and then status 5 with a fare of 30,
        // so PayActivity has a payable order whose 30.00 is passed as countMoneys.
        String orderId = host("POST", "/taxiApp/TxOrderController/addTxOrder", "phone", "13800000001",
                "userLat", "30.2741", "userLng", "120.1551").getJSONObject("data").getString("id");
        host("POST", "/_host/order/advance", "orderId", orderId, "status", "1");
        host("POST", "/_host/order/advance", "orderId", orderId, "status", "5", "money", "30");
        PayActivity pay = start(PayActivity.class, new Intent(app(), PayActivity.class)
                .putExtra("orderId", orderId).putExtra("countMoneys", "30.00").putExtra("type", 0));
        click(pay, R.id.pay_discountPrice_rl);
        // The Intent is kept because receiveResult needs the same Intent that started
        // RideCouponActivity to route its result back to PayActivity.
        Intent choose = nextStarted();
        RideCouponActivity ride = start(RideCouponActivity.class, choose);
        RecyclerView usable = ride.findViewById(R.id.rlv);
        waitFor(() -> usable.getChildCount() > 0);
        usable.getChildAt(0).findViewById(R.id.relative_recharge).performClick();
        assertEquals("已优惠金额:", text(ride, R.id.tv_text));
        click(ride, R.id.btn_sure);
        assertTrue(ride.isFinishing());
        // 117 is the result code RideCouponActivity finishes with; the same code and result Intent
        // are then handed to PayActivity.
        assertEquals(117, Shadows.shadowOf(ride).getResultCode());
        Intent back = Shadows.shadowOf(ride).getResultIntent();
        // The first usable coupon is expected to carry coupon-user id 5001.
        assertEquals(5001, ((CouponBean) back.getSerializableExtra("couponBean")).getCouponUserId());
        Shadows.shadowOf(pay).receiveResult(choose, 117, back);
        assertEquals("打车车优惠币", text(pay, R.id.tv_type));
    }

    @Test
    public void j24PointsMallExchangeLowersPointsAndHistoryShowsIt() throws Exception {
        PointsMallActivity mall = start(PointsMallActivity.class, fromMine("13800000001", "1001", R.id.mine_mall_rl));
        RecyclerView items = mall.findViewById(R.id.stroke_rv);
        // Row 0 costs 100 points; the add tap raises the count to 2, so the exchange spends 200 of
        // the 500 points and leaves the 300 checked below.
        waitFor(() -> items.getChildCount() == 2);
        assertEquals("[打车立减券 100, 通用九折券 300]", rowTexts(items, R.id.tv_name, R.id.tv_point).toString());
        items.getChildAt(0).findViewById(R.id.btn_status).performClick();
        ExchangeActivity exchange = start(ExchangeActivity.class, nextStarted());
        waitFor(() -> text(exchange, R.id.tv_point).equals("所剩500积分"));
        click(exchange, R.id.btn_add);
        assertEquals("2", text(exchange, R.id.tv_number));
        click(exchange, R.id.btn_exchange);
        // The exchange screen finishes itself on success, so isFinishing is the sign that the
        // exchange went through.
        waitFor(exchange::isFinishing);
        assertEquals("兑换成功", ShadowToast.getTextOfLatestToast());

        LntegralFlowActivity points = start(LntegralFlowActivity.class, fromMine("13800000001", "1001", R.id.mine_integral_rl));
        waitFor(() -> text(points, R.id.tv_point).equals("300"));
        // After this tap the three tabs are expected to split one history: all rows, only the +500
        // income, only the -200 spend.
        click(points, R.id.btn_right);
        assertEquals("[积分兑换打车立减券 -200, 注册奖励 +500]", history(points, IntegralAllFragment.class));
        assertEquals("[注册奖励 +500]", history(points, IntegralincomeFragment.class));
        assertEquals("[积分兑换打车立减券 -200]", history(points, IntegeralexpenditureFragment.class));
    }

    @Test
    public void j24ExchangeStopsAtWhatThePointsCover() throws Exception {
        // A user registered without a referral code starts at 0 points, below the 300 that item 1
        // costs.
        String id = newUser("13800000007", null);
        PointsMallActivity mall = start(PointsMallActivity.class, fromMine("13800000007", id, R.id.mine_mall_rl));
        RecyclerView items = mall.findViewById(R.id.stroke_rv);
        waitFor(() -> items.getChildCount() == 2);
        items.getChildAt(1).findViewById(R.id.btn_status).performClick();
        ExchangeActivity exchange = start(ExchangeActivity.class, nextStarted());
        waitFor(() -> text(exchange, R.id.tv_point).equals("所剩0积分"));
        assertEquals(View.VISIBLE, exchange.findViewById(R.id.img_no).getVisibility());
        assertTrue(!exchange.findViewById(R.id.btn_exchange).isClickable());
        // Neither tap changes the count: adding is refused for lack of points and reducing is
        // refused at the minimum of one.
        click(exchange, R.id.btn_add);
        assertEquals("积分不够", ShadowToast.getTextOfLatestToast());
        click(exchange, R.id.btn_reduce);
        assertEquals("最少兑换一张", ShadowToast.getTextOfLatestToast());
        assertEquals("1", text(exchange, R.id.tv_number));
    }

    @Test
    public void j25PromotionShowsCodeQrAndBothLevelsOfInvitees() throws Exception {
        // Registering with code ZS1001 makes the new user a direct invitee of user 1001, which
        // raises the total to 2 and adds a first-level row whose name ends with the new user id.
        String invited = newUser("13800000009", "ZS1001");
        MyPromoteActivity promote = start(MyPromoteActivity.class, fromMine("13800000001", "1001", R.id.mine_code_rl));
        assertEquals("ZS1001", text(promote, R.id.textCode));
        // The count and the QR image load asynchronously, so the test waits for both.
        waitFor(() -> text(promote, R.id.tv_number).equals("推广累计2人"));
        waitFor(() -> ((ImageView) promote.findViewById(R.id.image_code)).getDrawable() != null);
        click(promote, R.id.tv_More);
        OneDistributionActivity first = start(OneDistributionActivity.class, nextStarted());
        RecyclerView level1 = first.findViewById(R.id.stroke_rv);
        waitFor(() -> level1.getChildCount() == 2);
        assertEquals("[李四 一级 下级1人, 示例商店" + invited + " 一级 下级0人]",
                rowTexts(level1, R.id.tv_userName, R.id.btn_level, R.id.tv_number).toString());
        // The first invitee has one invitee of its own, which the second-level screen lists.
        level1.getChildAt(0).findViewById(R.id.linear_Distribution).performClick();
        TwoDistributionActivity second = start(TwoDistributionActivity.class, nextStarted());
        RecyclerView level2 = second.findViewById(R.id.stroke_rv);
        waitFor(() -> level2.getChildCount() == 1);
        assertEquals("[示例商店1003 二级]", rowTexts(level2, R.id.tv_userName, R.id.btn_level).toString());
        // the poster is saved to the gallery (past the screen's double-tap guard)
        Thread.sleep(1001);
        click(promote, R.id.relative_local);
        waitFor(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void j26ReferralCodeEnteredLaterIsSentOnceAndAnEmptyOneIsCaught() throws Exception {
        String id = newUser("13800000008", null);
        // For a user without a referral code this row opens a dialog instead of a screen, so no
        // Intent is started and fromMine returns null.
        assertEquals(null, fromMine("13800000008", id, R.id.mine_referral_code));
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.confirm).performClick();
        assertEquals("推荐码不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.search_address_edit)).setText("WW1003");
        dialog.findViewById(R.id.confirm).performClick();
        waitFor(() -> !dialog.isShowing());
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
        // Exactly one request shows that the empty confirm never reached the server and the valid
        // one was sent only once.
        assertEquals(1, requests("/userCarpool/user/setTxReferralCode").length());
        assertEquals("WW1003", user("13800000008").getString("txReferralCode"));
        // A fresh visit to the Mine tab must hide the referral row once the code is stored.
        MainActivity again = mine("13800000008", id);
        waitFor(() -> again.findViewById(R.id.mine_referral_code).getVisibility() == View.GONE);
    }

    @Test
    public void j27TasksListAndOneOpensItsDescription() {
        TaskActivity tasks = start(TaskActivity.class, fromMine("13800000001", "1001", R.id.mine_task_rl));
        RecyclerView rows = tasks.findViewById(R.id.stroke_rv);
        waitFor(() -> rows.getChildCount() == 2);
        assertEquals("[完成首次拼车 +50积分, 邀请好友注册 +100积分]", rowTexts(rows, R.id.tv_taskName, R.id.tv_point).toString());
        // Row 1 is the invite task; its description screen repeats the same title and points and
        // adds the task's text.
        rows.getChildAt(1).findViewById(R.id.relative_task).performClick();
        DescribeActivity describe = start(DescribeActivity.class, nextStarted());
        assertEquals("邀请好友注册 +100积分 好友使用您的推荐码注册后获得100积分", text(describe, R.id.describe_title) + " "
                + text(describe, R.id.describe_point) + " " + text(describe, R.id.describe_text));
    }

    @Test
    public void j28JoinedDrawMovesFromPendingToDrawnOnceDrawn() throws Exception {
        // Two finished trips give two pending draws; only the first trip's sub order id is kept so
        // that it can be drawn later.
        String drawn = finishedTrip("13800000002");
        finishedTrip("13800000002");
        MyPrizeActivity prizes = start(MyPrizeActivity.class, fromMine("13800000002", "1002", R.id.mine_prize_rl));
        RecyclerView pending = fragment(prizes, TobedrawnFragment.class).getView().findViewById(R.id.stroke_rv);
        waitFor(() -> pending.getChildCount() == 2);
        assertEquals("[未参与, 未参与]", rowTexts(pending, R.id.text_lotterystatus).toString());
        // Rating with the draw ticked joins it, so the first row moves to the pending-draw status.
        rate(pending, true);
        waitFor(() -> "待开奖".equals(rowTexts(pending, R.id.text_lotterystatus).get(0)));

        // After the draw, one row is expected on the drawn tab and one left on the pending tab.
        host("POST", "/_host/lottery/draw", "subOrderId", drawn);
        ViewPager pager = prizes.findViewById(R.id.my_coupon_ViewPager);
        pager.setCurrentItem(1);
        RecyclerView done = fragment(prizes, DrawFragment.class).getView().findViewById(R.id.stroke_rv);
        waitFor(() -> done.getChildCount() == 1);
        assertEquals("[拼车立减券一张]", rowTexts(done, R.id.text_luckyDrawResult).toString());
        // The test goes back to tab 0 before it expects the pending list to have shrunk to one
        // row.
        pager.setCurrentItem(0);
        waitFor(() -> pending.getChildCount() == 1);
        assertEquals("[未参与]", rowTexts(pending, R.id.text_lotterystatus).toString());
    }

    @Test
    public void j28RatingWithoutTheDrawLeavesItToJoinLater() throws Exception {
        finishedTrip("13800000003");
        MyPrizeActivity prizes = start(MyPrizeActivity.class, fromMine("13800000003", "1003", R.id.mine_prize_rl));
        RecyclerView pending = fragment(prizes, TobedrawnFragment.class).getView().findViewById(R.id.stroke_rv);
        waitFor(() -> pending.getChildCount() == 1);
        // Rating without the draw leaves the row unjoined; after the tap guard, the same button is
        // tapped again to join it directly.
        rate(pending, false);
        pause();
        pending.getChildAt(0).findViewById(R.id.button_lottery).performClick();
        waitFor(() -> "参与成功".equals(ShadowToast.getTextOfLatestToast()));
        ViewPager pager = prizes.findViewById(R.id.my_coupon_ViewPager);
        // The test switches to the other tab and back before it expects the joined status in the
        // pending list.
        pager.setCurrentItem(1);
        pager.setCurrentItem(0);
        waitFor(() -> "待开奖".equals(rowTexts(pending, R.id.text_lotterystatus).get(0)));
    }

    /** Taps "participate" on the first pending draw and rates the trip in the dialog, ticking the draw or not. */
    private static void rate(RecyclerView pending, boolean joinDraw) {
        pending.getChildAt(0).findViewById(R.id.button_lottery).performClick();
        Dialog rating = shownDialog(R.id.cehck_suborder);
        ((CheckBox) rating.findViewById(R.id.cehck_suborder)).setChecked(joinDraw);
        // Keeps the feedback tap clear of the tap guard that started with the participate tap.
        pause();
        rating.findViewById(R.id.button_feedback).performClick();
        waitFor(() -> !rating.isShowing());
        assertEquals("评价成功", ShadowToast.getTextOfLatestToast());
    }

    /** A carpool trip that the user publishes, pays and ends, moved on by the runner; gives its sub order id. */
    private static String finishedTrip(String phone) throws Exception {
        // Confirms a one-seat trip the user takes themselves; the response's preOrderId and amount
        // feed the pay call, and callBack with the pay order id turns the pre-order into a sub
        // order.
        JSONObject pre = host("POST", "/userCarpool/order/confirm", "phone", phone, "isProxy", "0", "riderPhone", phone,
                "startAdcode", "330106", "startAdcodeName", "西湖区", "startAddressDetails", "西湖文化广场",
                "startLat", "30.2741", "startLng", "120.1551", "endAdcode", "330602", "endAdcodeName", "越城区",
                "endAddressDetails", "绍兴北站", "endLat", "30.0405", "endLng", "120.5851",
                "orderMaxPeopleNum", "1", "peopleNum", "1", "mileage", "52000", "prepareOrderType", "0", "orderSource", "0")
                .getJSONObject("data");
        JSONObject pay = host("POST", "/userCarpool/order/pay", "phone", phone, "orderId", pre.getString("preOrderId"),
                "amount", pre.getString("amount"), "payTypeStr", "1", "payWayStr", "0").getJSONObject("data");
        String sub = host("POST", "/userCarpool/order/callBack", "phone", phone, "orderId", pre.getString("preOrderId"),
                "payOrderId", pay.getJSONObject("payOrderDto").getString("id")).getJSONObject("data").getString("subOrderId");
        // Advances the sub order through status 2 and then 11, the state the prize tests take as a
        // finished trip.
        for (String status : new String[]{"2", "11"}) {
            host("POST", "/_host/order/advance", "orderId", sub, "status", status);
        }
        return sub;
    }

    /** A user's first login with an SMS code, with someone's referral code or none; gives the user id. */
    private static String newUser(String phone, String referralCode) throws Exception {
        // The type "1" code sent here is the one phoneLog checks against type "1"; a null referral
        // code is sent as an empty string.
        host("POST", "/taxiApp/user/phoneYz", "phone", phone, "type", "1");
        return host("POST", "/taxiApp/user/phoneLog", "phone", phone, "phoneYz", sms(phone),
                "txReferralCode", referralCode == null ? "" : referralCode).getJSONObject("data").getString("userId");
    }

    /** The main screen on its Mine tab, with the user's profile loaded. */
    private static MainActivity mine(String phone, String userId) {
        loggedIn(phone, userId);
        MainActivity main = start(MainActivity.class);
        click(main, R.id.linear_Mine);
        // The login label starts empty or shows the login prompt, so text that is neither means
        // the profile has loaded.
        waitFor(() -> !text(main, R.id.mine_login_tv).isEmpty() && !text(main, R.id.mine_login_tv).equals("立即登录"));
        settle();
        // Drains every Intent the main screen started by itself, so the next nextStarted in
        // fromMine returns the screen opened by the row tap.
        while (nextStarted() != null) {
            // what the main screen started on its own
        }
        return main;
    }

    /** Taps a row of the Mine tab and gives the screen that it opens. */
    private static Intent fromMine(String phone, String userId, int row) {
        MainActivity main = mine(phone, userId);
        click(main, row);
        // Gives null when the row opens a dialog rather than a screen, as in the referral-code
        // test.
        return nextStarted();
    }

    /**
     * Reads one tab of the points history and waits for at least one row, since each tab loads on
     * its own.
     */
    private static String history(LntegralFlowActivity points, Class<? extends Fragment> tab) {
        RecyclerView rows = fragment(points, tab).getView().findViewById(R.id.rv_intergalall);
        waitFor(() -> rows.getChildCount() > 0);
        return rowTexts(rows, R.id.tv_title, R.id.tv_point).toString();
    }

    /** The screens ignore a second tap within half a second of the first. */
    private static void pause() {
        try {
            // 600 ms is just past the half-second window.
            Thread.sleep(600);
        } catch (InterruptedException e) {
            // Turns an interrupt into a test failure, since the checked exception cannot escape
            // this method.
            throw new AssertionError(e);
        }
    }
}
