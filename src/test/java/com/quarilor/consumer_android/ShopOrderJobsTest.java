/*
 * Runs checkout, order, favourite-store and coupon flows under Robolectric and asserts both the
 * texts on screen and the orders the backend ends up holding. cart() and order() create carts and
 * orders through backend calls before a screen starts, orders() reads one user's orders back from
 * backend state, and list() swaps a coupon tab into a bare host activity. Each test signs in its
 * own phone and user id first. Most tests assert on the last entry of orders(), because new orders
 * come last in that list.
 */
package com.quarilor.consumer_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.quarilor.consumer_android.Activity.CartSettlementActivity;
import com.quarilor.consumer_android.Activity.ConfirmOrderActivity;
import com.quarilor.consumer_android.Activity.CouponActivity;
import com.quarilor.consumer_android.Activity.CouponDetailsActivity;
import com.quarilor.consumer_android.Activity.EvaluateActivity;
import com.quarilor.consumer_android.Activity.IntentOrderActivity;
import com.quarilor.consumer_android.Activity.MyCollectionActivity;
import com.quarilor.consumer_android.Activity.OtherDetailsActivity;
import com.quarilor.consumer_android.Activity.StoreDetailsActivity;
import com.quarilor.consumer_android.Activity.UsePacketActivity;
import com.quarilor.consumer_android.MyCouponFragment.MyCouponAll;
import com.quarilor.consumer_android.MyCouponFragment.MyCouponExpired;
import com.quarilor.consumer_android.MyCouponFragment.MyCouponUsed;
import com.quarilor.consumer_android.OrderFragment.AllFragment;
import com.quarilor.consumer_android.wxapi.WXPayEntryActivity;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

/** Shop checkout (O4), shop orders (O5), favourite stores (O6), shop coupons (O7). */
public class ShopOrderJobsTest extends AppTest {

    @Test
    public void o4CheckoutShowsTheCartAndWeChatLeavesTheOrderUnpaid() throws Exception {
        loggedIn("13800000001", "1001");
        // Two 矿泉水 and one 橙汁 give 2 × 2.0 + 5.0 = 9.0, the total the confirm screen must show.
        cart("13800000001", "1101", 2);
        cart("13800000001", "1102", 1);
        ConfirmOrderActivity confirm = start(ConfirmOrderActivity.class, new Intent(app(), ConfirmOrderActivity.class)
                .putExtra("phone", "13800000001").putExtra("shopId", "301").putExtra("businessEndTime", "23:59"));
        // The section shows first; the cart's total and rows follow in a second UI-thread step.
        waitFor(() -> confirm.findViewById(R.id.tostore).getVisibility() == View.VISIBLE && !text(confirm, R.id.tostore_pay_total).isEmpty());
        assertEquals("¥9.0", text(confirm, R.id.tostore_pay_total));
        View shop = boundRow(confirm.findViewById(R.id.tostore_list), 0);
        assertEquals("湖滨便利店 矿泉水 2 2.0 橙汁 1 6.0 5.0 合计: ¥9.0", texts(shop, R.id.settlement_item_shopName,
                R.id.settlement_item_name_first, R.id.settlement_item_num_first, R.id.settlement_item_Price_first,
                R.id.settlement_item_name_second, R.id.settlement_item_num_second, R.id.settlement_item_Price_second,
                R.id.settlement_item_discountPrice_second, R.id.settlement_total_second));
        // The pickup slot picked in the wheel is the one shown and the one the order carries.
        shop.findViewById(R.id.settlement_item_time_ll).performClick();
        waitFor(() -> confirm.getSupportFragmentManager().findFragmentByTag("") != null);
        DialogFragment slots = (DialogFragment) confirm.getSupportFragmentManager().findFragmentByTag("");
        NumberPicker wheel = (NumberPicker) ((ViewGroup) slots.getView().findViewById(R.id.wheel_container)).getChildAt(0);
        // The slot text is read from the wheel rather than written into the test, and is then
        // compared with both the row and the order.
        String picked = wheel.getDisplayedValues()[1];
        wheel.setValue(1);
        slots.getView().findViewById(R.id.wheel_right).performClick();
        assertEquals("今天" + picked, text(boundRow(confirm.findViewById(R.id.tostore_list), 0), R.id.settlement_item_time));

        // Paying before any method is chosen only shows a prompt.
        click(confirm, R.id.tostore_pay);
        assertEquals("您还没有选择支付方式", dialogText());
        click(confirm, R.id.tostore_pay_wechat_rl);
        click(confirm, R.id.tostore_pay);
        // The pay entry screen is built from the intent the pay tap opened; idling lets the
        // confirm screen react, finish and set result code 101.
        start(WXPayEntryActivity.class, opened(WXPayEntryActivity.class));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(confirm.isFinishing());
        assertEquals(101, shadowOf(confirm).getResultCode());
        // The newest order of user 1001 must be unpaid (status 0), cost 9 and belong to shop 301.
        JSONObject order = orders("1001").getJSONObject(orders("1001").length() - 1);
        assertEquals("0 9 301", order.getString("orderStatus") + " " + order.getInt("money") + " " + order.getString("shopId"));
        // The pickup time is today's date, then the picked slot with seconds appended; for
        // example, a slot of 10:30 gives the date followed by 10:30:00.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + " " + picked + ":00", order.getString("ztPredictTimeQ"));
    }

    @Test
    public void o4CartSettlementByAlipayAnswersUnpaid() throws Exception {
        loggedIn("13800000003", "1003");
        cart("13800000003", "2101", 1);
        // The settlement screen receives the cart as JSON text, taken from the backend and given a
        // pickup time before it is passed on.
        JSONObject data = host("POST", "/taxiApp/order/shoppingList", "phone", "13800000003").getJSONObject("data");
        // 86400000 ms is one day, so the pickup date is tomorrow's, at 09:00:00.
        String pickup = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + 86400000L)) + " 09:00:00";
        data.put("newTime", pickup);
        CartSettlementActivity settle = start(CartSettlementActivity.class, new Intent(app(), CartSettlementActivity.class)
                .putExtra("phone", "13800000003").putExtra("data", data.toString()));
        assertEquals("¥12.0", text(settle, R.id.settlement_pay_total));
        assertEquals("武林生鲜 苹果 1 合计: ¥12.0", texts(boundRow(settle.findViewById(R.id.settlement_list), 0),
                R.id.settlement_item_shopName, R.id.settlement_item_name_first, R.id.settlement_item_num_first, R.id.settlement_total_first));
        // With Alipay chosen, the order is recorded unpaid, with payType 0 and money 12 for one
        // 苹果.
        click(settle, R.id.settlement_pay_alipay_rl);
        click(settle, R.id.settlement_pay);
        waitFor(settle::isFinishing);
        assertEquals(101, shadowOf(settle).getResultCode());
        JSONObject order = orders("1003").getJSONObject(orders("1003").length() - 1);
        assertEquals("0 0 12 " + pickup, order.getString("orderStatus") + " " + order.getString("payType") + " " + order.getInt("money")
                + " " + order.getString("ztPredictTimeQ"));
    }

    @Test
    public void o5OrdersListByStateAndOneIsPickedUpAndReviewed() throws Exception {
        loggedIn("13800000002", "1002");
        // Each order is for two items: 矿泉水 unpaid, 橙汁 and 苹果 paid. Newest first, the list shows 2
        // × 12.0 = 24.0, 2 × 5.0 = 10.0 and 2 × 2.0 = 4.0.
        order("13800000002", "1101", false);
        order("13800000002", "1102", true);
        order("13800000002", "2101", true);
        IntentOrderActivity screen = start(IntentOrderActivity.class,
                new Intent(app(), IntentOrderActivity.class).putExtra("index", "0"));
        RecyclerView all = screen.findViewById(R.id.all_ListView);
        waitFor(() -> all.getAdapter().getItemCount() == 3);
        assertEquals("[武林生鲜 苹果 待接单 ¥24.0, 湖滨便利店 橙汁 待提取 ¥10.0, 湖滨便利店 矿泉水 待付款 ¥4.0]",
                rowTexts(all, R.id.myorder_item_store_name, R.id.myorder_item_good_name, R.id.myorder_item_state,
                        R.id.myorder_item_price).toString());
        ((ViewPager) screen.findViewById(R.id.order_vp)).setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView toPick = screen.findViewById(R.id.extract_List);
        waitFor(() -> toPick.getAdapter().getItemCount() == 2);
        assertEquals("[苹果 待接单, 橙汁 待提取]", rowTexts(toPick, R.id.myorder_item_good_name, R.id.myorder_item_state).toString());

        // Row 1 is the 橙汁 order awaiting pickup; its state button picks it up, and the row turns
        // to 待评价.
        boundRow(all, 1).findViewById(R.id.myorder_item_statebtn).performClick();
        waitFor(() -> rowTexts(all, R.id.myorder_item_state).get(1).equals("待评价"));
        // A row that showed the order to review, bound again to the unpaid one, offers payment.
        RecyclerView.Adapter adapter = all.getAdapter();
        // A fresh holder is bound first to row 1 and then to row 2; the row-1 button must not
        // carry over, and the unpaid order must offer 去付款.
        RecyclerView.ViewHolder row = adapter.createViewHolder(all, 0);
        adapter.bindViewHolder(row, 1);
        adapter.bindViewHolder(row, 2);
        assertEquals("去付款", texts(row.itemView, R.id.myorder_item_statebtn));
        // Bound once more to the order to review, the row's countdown stops.
        adapter.bindViewHolder(row, 1);
        String countdown = text(row.itemView, R.id.myorder_item_Details_countdown);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(countdown, text(row.itemView, R.id.myorder_item_Details_countdown));
        boundRow(all, 1).findViewById(R.id.myorder_item_statebtn).performClick();
        EvaluateActivity review = start(EvaluateActivity.class, nextStarted());
        click(review, R.id.evaluate_submit);
        assertEquals("请输入评价", dialogText());
        click(review, R.id.evaluate_fourth);
        ((EditText) review.findViewById(R.id.evaluate_et)).setText("新鲜");
        click(review, R.id.evaluate_submit);
        waitFor(() -> dialogText().equals("评价成功"));
        // Index 1 of the oldest-first orders is the 橙汁 order rated above; it must now have status
        // 7 and a confirm time set.
        JSONObject reviewed = orders("1002").getJSONObject(1);
        assertEquals("7", reviewed.getString("orderStatus"));
        assertTrue(reviewed.getLong("ztFinallyConfirmTime") > 0);
        // The fourth star gives a mark of 4, stored with the comment text against store 301.
        JSONObject comment = state("storeComments").getJSONObject(0);
        assertEquals("新鲜 4 301", comment.getString("comment") + " " + comment.getInt("giveMark") + " " + comment.getString("storeId"));
    }

    @Test
    public void o5OrdersListSignedOutAndAfterLoadingMoreAndComingBack() throws Exception {
        // Signed out, the list asks for nothing and leaves no loading dialog up.
        start(IntentOrderActivity.class, new Intent(app(), IntentOrderActivity.class).putExtra("index", "0"));
        // With no user signed in, the list screen is started and left to settle; the latest dialog
        // must not be showing.
        settle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        loggedIn("13800000003", "1003");
        // Six orders are one more than the first page of five, so loading more must add rows.
        for (int i = 0; i < 6; i++) {
            order("13800000003", "2101", true);
        }
        ActivityController<IntentOrderActivity> screen = Robolectric.buildActivity(IntentOrderActivity.class,
                new Intent(app(), IntentOrderActivity.class).putExtra("index", "0")).setup();
        RecyclerView all = screen.get().findViewById(R.id.all_ListView);
        waitFor(() -> all.getAdapter().getItemCount() == 5);
        ((SmartRefreshLayout) fragment(screen.get(), AllFragment.class).getView().findViewById(R.id.home_RefreshLayout)).autoLoadMore();
        waitFor(() -> all.getAdapter().getItemCount() > 5);
        // Back from another screen, no order is listed twice.
        screen.pause().stop().restart().start().resume();
        settle();
        assertTrue(all.getAdapter().getItemCount() <= orders("1003").length());
    }

    @Test
    public void o5DetailCancelsTheUnpaidOrderAndRefundsThePaidOne() throws Exception {
        loggedIn("13800000001", "1001");
        order("13800000001", "2101", true);
        order("13800000001", "1101", false);
        // last is the unpaid 1101 order, created second; last - 1 is the paid 苹果 order.
        int last = orders("1001").length() - 1;
        IntentOrderActivity screen = start(IntentOrderActivity.class, new Intent(app(), IntentOrderActivity.class));
        RecyclerView all = screen.findViewById(R.id.all_ListView);
        // Newest first, so row 0 is the unpaid order and row 1 the paid one.
        waitFor(() -> rowTexts(all, R.id.myorder_item_state).toString().startsWith("[待付款, 待接单"));

        boundRow(all, 0).findViewById(R.id.myorder_item_ll).performClick();
        OtherDetailsActivity unpaid = start(OtherDetailsActivity.class, nextStarted());
        waitFor(() -> text(unpaid, R.id.other_Details_storeState).equals("待付款"));
        click(unpaid, R.id.other_cancel);
        assertEquals("确定取消订单吗?", dialogText());
        // In this dialog, the button with id cancel is the one that goes ahead: after it the
        // detail closes and the order's status becomes 9.
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
        waitFor(unpaid::isFinishing);
        assertEquals("9", orders("1001").getJSONObject(last).getString("orderStatus"));

        boundRow(all, 1).findViewById(R.id.myorder_item_ll).performClick();
        OtherDetailsActivity paid = start(OtherDetailsActivity.class, nextStarted());
        waitFor(() -> text(paid, R.id.other_Details_storeState).equals("待接单"));
        ListView goods = paid.findViewById(R.id.other_Details_List);
        assertEquals("武林生鲜 微信 苹果", text(paid, R.id.other_Details_storeName) + " " + text(paid, R.id.other_Details_Payment)
                + " " + texts(goods.getAdapter().getView(0, null, goods), R.id.order_Item_name));
        // For the paid order, the same button refunds: the status becomes 8, and the first
        // transaction records the 2 × 12.0 = 24.00 returned.
        click(paid, R.id.other_cancel);
        waitFor(() -> dialogText().equals("退款成功"));
        assertEquals("8", orders("1001").getJSONObject(last - 1).getString("orderStatus"));
        assertEquals("商城退款 +24.00", state("transactions").getJSONObject(0).getString("listTitle") + " "
                + state("transactions").getJSONObject(0).getString("listMoney"));
    }

    /** A cancelled order's state label opens its detail, as the row does. */
    @Test
    public void o5CancelledOrderOpensItsDetail() throws Exception {
        loggedIn("13800000003", "1003");
        order("13800000003", "1101", false);
        String id = orders("1003").getJSONObject(orders("1003").length() - 1).getString("id");
        // The order is cancelled through the backend before the list opens, so its row already
        // shows it as cancelled.
        host("POST", "/taxiApp/order/cancellationFoOrder", "phone", "13800000003", "id", id);
        IntentOrderActivity screen = start(IntentOrderActivity.class, new Intent(app(), IntentOrderActivity.class));
        RecyclerView all = screen.findViewById(R.id.all_ListView);
        waitFor(() -> all.getAdapter().getItemCount() > 0);
        View cancelled = boundRow(all, 0);
        assertEquals("取消订单", texts(cancelled, R.id.myorder_item_state));
        // The state label itself is clicked, not the row around it.
        cancelled.findViewById(R.id.myorder_item_state).performClick();
        OtherDetailsActivity detail = start(OtherDetailsActivity.class, nextStarted());
        waitFor(() -> text(detail, R.id.other_Details_storeState).equals("已取消"));
    }

    /** A refund the backend refuses shows its reason and leaves the order as it was. */
    @Test
    public void o5RefundRefusedShowsTheReason() throws Exception {
        loggedIn("13800000003", "1003");
        order("13800000003", "1102", true);
        JSONArray mine = orders("1003");
        String id = mine.getJSONObject(mine.length() - 1).getString("id");
        // The detail is opened directly with the order id and payType 1, without going through the
        // list.
        OtherDetailsActivity detail = start(OtherDetailsActivity.class, new Intent(app(), OtherDetailsActivity.class)
                .putExtra("phone", "13800000003").putExtra("orderId", id).putExtra("payType", "1"));
        waitFor(() -> text(detail, R.id.other_Details_storeState).equals("待提取"));
        // Pickup happens on the backend after the detail has loaded, so the screen still offers a
        // refund that the backend then refuses.
        host("POST", "/taxiApp/order/extractOrder", "phone", "13800000003", "id", id);
        click(detail, R.id.other_cancel);
        waitFor(() -> dialogText().equals("当前订单不可退款"));
        assertTrue(!detail.isFinishing());
        // The order keeps status 6, the status the pickup left it in.
        assertEquals("6", orders("1003").getJSONObject(mine.length() - 1).getString("orderStatus"));
    }

    @Test
    public void o6FavouriteStoresShowTheirDistanceAndOpen() throws Exception {
        loggedIn("13800000001", "1001");
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        // Favourites are added 302 first and 301 second; the list shows them in that order.
        host("POST", "/taxiApp/Collect/addCollect", "phone", "13800000001", "shopId", "302", "type", "1");
        host("POST", "/taxiApp/Collect/addCollect", "phone", "13800000001", "shopId", "301", "type", "1");
        MyCollectionActivity favourites = start(MyCollectionActivity.class);
        ListView list = favourites.findViewById(R.id.collect_List);
        waitFor(() -> list.getAdapter() != null && list.getChildCount() == 2);
        // the device stands at 武林广场 (stubs/amap-places.json), where store 302 is; 301 lies 1.7 km south
        assertEquals("武林生鲜 0m", texts(list.getChildAt(0), R.id.home_Item_name, R.id.home_Item_Distance));
        assertEquals("湖滨便利店 1.7km", texts(list.getChildAt(1), R.id.home_Item_name, R.id.home_Item_Distance));
        // Tapping row 1 opens store 301, with its id in addCollect and the user's phone.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent open = nextStarted();
        assertEquals(StoreDetailsActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("301 13800000001", open.getStringExtra("addCollect") + " " + open.getStringExtra("phone"));
        // The second tap, more than a second after the first, must pass the same distance extra as
        // the first.
        Thread.sleep(1001);
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertEquals(open.getDoubleExtra("distance", 0), nextStarted().getDoubleExtra("distance", 0), 0);
    }

    @Test
    public void o7CouponIsClaimedListedByStateAndUsed() throws Exception {
        loggedIn("13800000001", "1001");
        // The district id is stored before the offers screen starts; with it, one coupon is
        // offered.
        app().getSharedPreferences("transition", 0).edit().putString("districtId", "330102").commit();
        CouponActivity offers = start(CouponActivity.class);
        RecyclerView offered = offers.findViewById(R.id.coupon_rv);
        waitFor(() -> offered.getAdapter().getItemCount() > 0);
        assertEquals("[湖滨便利店 满30减5 立即领取]", rowTexts(offered, R.id.coupon_item_shopName, R.id.coupon_item_cupName,
                R.id.coupon_item_tv).toString());
        // The right part claims the coupon, and the left part opens its details, where claiming it
        // again is refused with a toast.
        boundRow(offered, 0).findViewById(R.id.coupon_item_right).performClick();
        waitFor(() -> "领取成功".equals(ShadowToast.getTextOfLatestToast()));
        boundRow(offered, 0).findViewById(R.id.coupon_item_left).performClick();
        CouponDetailsActivity details = start(CouponDetailsActivity.class, nextStarted());
        assertEquals("2024.01.01至2100.01.01 延安路258号", text(details, R.id.details_validityDate) + " "
                + text(details, R.id.details_shopAddress));
        click(details, R.id.coupon_item_right);
        waitFor(() -> "您已领取过该优惠券".equals(ShadowToast.getTextOfLatestToast()));

        FragmentActivity host = start(FragmentActivity.class);
        // Every tab fragment is swapped into the same host; the expired tab holds a single 满50减10
        // coupon.
        RecyclerView expired = list(host, new MyCouponExpired());
        waitFor(() -> expired.getAdapter().getItemCount() == 1);
        assertEquals("[满50减10]", rowTexts(expired, R.id.coupon_item_cupName).toString());
        RecyclerView unused = list(host, new MyCouponAll());
        waitFor(() -> unused.getAdapter().getItemCount() == 1);
        assertEquals("[满30减5]", rowTexts(unused, R.id.coupon_item_cupName).toString());
        // Using the claimed coupon opens a screen with a number and a code image; afterwards it
        // sits in the used tab, and the unused tab shows its placeholder.
        boundRow(unused, 0).findViewById(R.id.coupon_item_right).performClick();
        UsePacketActivity use = start(UsePacketActivity.class, opened(UsePacketActivity.class));
        String number = text(use, R.id.use_packet_number);
        // The number must read 编号： followed by digits only.
        assertTrue(number, number.matches("编号：\\d+"));
        assertTrue(((ImageView) use.findViewById(R.id.use_packet_code)).getDrawable() != null);
        RecyclerView used = list(host, new MyCouponUsed());
        waitFor(() -> used.getAdapter().getItemCount() == 1);
        assertEquals("[满30减5]", rowTexts(used, R.id.coupon_item_cupName).toString());
        RecyclerView left = list(host, new MyCouponAll());
        waitFor(() -> left.getRootView().findViewById(R.id.place_img).getVisibility() == View.VISIBLE);
    }

    private static RecyclerView list(FragmentActivity host, Fragment tab) {
        // Replace rather than add, so only the newest tab is attached; commitNow and the idle let
        // its view and first load run before the list is returned.
        host.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, tab).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return tab.getView().findViewById(R.id.all_ListView);
    }

    /** Puts a goods item in the user's cart, as the store screen's + does from num - 1. */
    private static void cart(String phone, String goods, int num) throws Exception {
        host("POST", "/taxiApp/Shopping/ShoppingEdit", "phone", phone, "commodity", goods, "num", String.valueOf(num - 1), "type", "1");
    }

    /** Orders two of a goods item for the user, paid by WeChat as the provider notifies, or left unpaid. */
    private static void order(String phone, String goods, boolean paid) throws Exception {
        // Every order made here asks for two of the goods, which is why the listed prices are
        // twice the unit price.
        String orderNo = host("POST", "/taxiApp/order/addOrder", "phone", phone, "payType", "1",
                "oOrderList", "[{\"list\":[{\"commodity\":\"" + goods + "\",\"num\":2}]}]").getJSONObject("data").getString("orderNo");
        // Payment records are matched to the new order by ref; only when paid is set is a match
        // notified, and with no match the order stays unpaid.
        JSONArray pays = host("GET", "/_host/pays", "phone", phone).getJSONArray("data");
        for (int i = 0; paid && i < pays.length(); i++) {
            if (pays.getJSONObject(i).getString("ref").equals(orderNo)) {
                host("POST", "/_host/pay/notify", "payOrderId", pays.getJSONObject(i).getString("id"));
            }
        }
    }

    /** The user's shop orders at the backend, oldest first. */
    private static JSONArray orders(String userId) throws Exception {
        // Filters the backend's whole shopOrders array by userId and keeps the array's order, so
        // the last entry is the newest.
        JSONArray all = state("shopOrders");
        JSONArray mine = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString("userId").equals(userId)) {
                mine.put(all.getJSONObject(i));
            }
        }
        return mine;
    }
}
