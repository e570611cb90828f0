/*
 * Drives the shop screens under Robolectric and checks both what they show and what they send to
 * the backend. home() signs a user in, grants location and hosts the home fragment until its store
 * list has two rows. store() clicks one of those rows and starts the activity that click opened,
 * waiting for goods and header to load; every store test builds on that chain. rows() and tags()
 * turn lists and tag flows into single strings that one assertion can compare, and menu() reaches
 * the store's popup menu through a private field.
 */
package com.quarilor.consumer_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.huantansheng.easyphotos.EasyPhotos;
import com.huantansheng.easyphotos.models.album.entity.Photo;
import com.quarilor.consumer_android.Activity.CityPickerActivity;
import com.quarilor.consumer_android.Activity.GoodsActivity;
import com.quarilor.consumer_android.Activity.ReportActivity;
import com.quarilor.consumer_android.Activity.SearchResultActivity;
import com.quarilor.consumer_android.Activity.SearchgoodsActivity;
import com.quarilor.consumer_android.Activity.StoreDetailsActivity;
import com.quarilor.consumer_android.Activity.StoreIntroductionActivity;
import com.quarilor.consumer_android.Custom.TagFlowLayout;
import com.quarilor.consumer_android.Fragment.HomeFragment;
import com.quarilor.consumer_android.IntroductionFragment.CommentFragment;
import com.quarilor.consumer_android.TaketaxiActivity.Driver.DesignatedDriverActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The native shop: home (O1), a store (O2), search goods (O3). */
public class ShopJobsTest extends AppTest {

    /**
     * The default signed-in phone; paired with user id 1001, it is the user the home test's taxi
     * order is checked against.
     */
    private static final String PHONE = "13800000001";

    /** The shop home fragment in a host activity, after the location permission was allowed. */
    private static HomeFragment home(String phone, String userId) {
        // Sign-in and both location permissions must be in place before the fragment is added,
        // because commitNow below attaches it, and so starts it, at once.
        loggedIn(phone, userId);
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION);
        FragmentActivity host = start(FragmentActivity.class);
        HomeFragment home = new HomeFragment();
        // commitNow attaches the fragment synchronously, so getView() is already inflated on the
        // next line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, home).commitNow();
        RecyclerView stores = home.getView().findViewById(R.id.home_List);
        // Returns only once both stores are bound; store(position) relies on rows 0 and 1
        // existing.
        waitFor(() -> stores.getChildCount() == 2);
        return home;
    }

    /** A store opened from the shop home's list (0: 武林生鲜, resting; 1: 湖滨便利店, open), its goods loaded. */
    private static StoreDetailsActivity store(int position) {
        return store(position, PHONE, "1001");
    }

    /**
     * Another phone and user id keep a test's cart apart from the default user's, as the goods
     * page test does with 13800000002 and 1002.
     */
    private static StoreDetailsActivity store(int position, String phone, String userId) {
        RecyclerView stores = home(phone, userId).getView().findViewById(R.id.home_List);
        // The click only fires an intent; start(..., nextStarted()) then builds the store screen
        // from it.
        stores.getChildAt(position).findViewById(R.id.home_Item_ll).performClick();
        StoreDetailsActivity store = start(StoreDetailsActivity.class, nextStarted());
        RecyclerView goods = store.findViewById(R.id.store_List);
        // More than one item is needed because list position 0 is a category title, so a count of
        // one would still mean no goods; the name check waits for the header as well.
        waitFor(() -> goods.getAdapter() != null && goods.getAdapter().getItemCount() > 1 && !text(store, R.id.store_Name).isEmpty());
        return store;
    }

    /** The texts of the views with the ids in each row of the list, a row's texts joined by spaces. */
    private static List<String> rows(RecyclerView list, int... ids) {
        List<String> out = new ArrayList<>();
        // Walks adapter positions rather than attached children, so the result has one entry per
        // item in the data.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = row(list, i);
            StringBuilder line = new StringBuilder();
            for (int id : ids) {
                TextView view = row.findViewById(id);
                // Views that a row type lacks or does not show are skipped, so a category title
                // row yields just its title, e.g. "饮料", while a goods row yields name and prices,
                // e.g. "橙汁 5.0 6.0".
                if (view != null && view.isShown()) {
                    line.append(line.length() > 0 ? " " : "").append(view.getText());
                }
            }
            // An empty string is still added for a row with nothing shown, which keeps positions
            // aligned, as in the cart counts "[, 2, 1, , ]".
            out.add(line.toString());
        }
        return out;
    }

    /** The store's menu (简介, 评价, 举报), opened and its item clicked. */
    private static void menu(StoreDetailsActivity store, int item) throws Exception {
        // The menu is opened first so its popup exists and is showing before its list is read.
        click(store, R.id.store_Menu);
        // Reflection ties this helper to the private field name popupWindow; if that field is
        // renamed, every test that uses menu() fails here.
        Field field = StoreDetailsActivity.class.getDeclaredField("popupWindow");
        field.setAccessible(true);
        ListView items = ((PopupWindow) field.get(store)).getContentView().findViewById(R.id.menu_Listview);
        // A ListView in Robolectric has no children until populateItems runs, so getChildAt(item)
        // would return null without it.
        shadowOf(items).populateItems();
        items.performItemClick(items.getChildAt(item), item, item);
        // Idling the main looper runs whatever the item click posted, so the intent it starts can
        // be read right after.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void o1HomeListsNearbyStoresAndOpensSearchCityAndQuickTaxi() throws Exception {
        HomeFragment home = home(PHONE, "1001");
        RecyclerView stores = home.getView().findViewById(R.id.home_List);
        // Row 0 is the store at 0m with its closed badge shown; row 1 is open almost all day and
        // has no badge, as the two visibility checks confirm.
        assertEquals("[武林生鲜 0m 4.5 营业时间 07:00-21:00, 湖滨便利店 1.7km 4.8 营业时间 00:00-23:59]",
                rows(stores, R.id.home_Item_name, R.id.home_Item_Distance, R.id.home_Item_Grade, R.id.home_Item_time).toString());
        assertEquals(View.VISIBLE, row(stores, 0).findViewById(R.id.home_Item_img_closed).getVisibility());
        assertEquals(View.GONE, row(stores, 1).findViewById(R.id.home_Item_img_closed).getVisibility());

        home.getView().findViewById(R.id.home_Search_tv).performClick();
        assertEquals(SearchgoodsActivity.class.getName(), nextStarted().getComponent().getClassName());

        home.getView().findViewById(R.id.home_City).performClick();
        // The city picker is built from the intent the City button fired; its first row is the
        // current location.
        CityPickerActivity city = start(CityPickerActivity.class, nextStarted());
        ListView cities = city.findViewById(R.id.city_list);
        shadowOf(cities).populateItems();
        assertEquals("当前定位：拱墅区", ((TextView) cities.getChildAt(0)).getText().toString());
        // Picking that row stores its district id in the "transition" preferences and closes the
        // picker; the same 330105 travels later as adcode in the taxi order.
        shadowOf(cities).performItemClick(0);
        assertEquals("330105", app().getSharedPreferences("transition", 0).getString("districtId", null));
        assertTrue(city.isFinishing());
        home.getView().findViewById(R.id.home_DesignatedDriver).performClick();
        assertEquals(DesignatedDriverActivity.class.getName(), nextStarted().getComponent().getClassName());

        // The free-taxi button opens an address dialog; the order sent on confirm carries that
        // address, the district picked above and the user id.
        home.getView().findViewById(R.id.home_free_Taxi).performClick();
        Dialog taxi = shownDialog(R.id.detailed_Address);
        ((EditText) taxi.findViewById(R.id.detailed_Address)).setText("3号门");
        taxi.findViewById(R.id.confirm).performClick();
        // Waits until the address dialog is no longer the latest one, i.e. the result dialog has
        // replaced it, before its text is read.
        waitFor(() -> ShadowDialog.getLatestDialog() != taxi);
        assertEquals("成功", dialogText());
        JSONObject order = requests("/taxiApp/TxOrderController/addTxOrder").getJSONObject(0).getJSONObject("params");
        assertEquals("3号门 330105 1001", order.getString("detailAddress") + " " + order.getString("adcode") + " " + order.getString("userId"));
    }

    @Test
    public void o2StoreShowsGoodsByCategoryAndTheCartTotal() throws Exception {
        // Position 1 is the open store; with nothing in the cart, the footer reads 暂未选购商品.
        StoreDetailsActivity store = store(1);
        assertEquals("湖滨便利店 1.7km 4.8分 营业时间 00:00-23:59 暂未选购商品", text(store, R.id.store_Name) + " " + text(store, R.id.store_Distance)
                + " " + text(store, R.id.store_Grade) + " " + text(store, R.id.store_opening_hours) + " " + text(store, R.id.settle_price));
        RecyclerView types = store.findViewById(R.id.store_Categorys);
        RecyclerView goods = store.findViewById(R.id.store_List);
        assertEquals("[饮料, 零食]", rows(types, R.id.left_item_name).toString());
        // Titles and goods share one list: the titles sit at positions 0 and 3, and each kind of
        // goods follows its own title.
        assertEquals("[饮料, 矿泉水 2.0, 橙汁 5.0 6.0, 零食, 薯片 8.5]",
                rows(goods, R.id.tv_right_title, R.id.store_item_name, R.id.store_item_price, R.id.store_item_discountPrice).toString());

        row(types, 1).performClick(); // 零食: the goods list moves to its title
        // Position 3 is the 零食 title, so the goods list must scroll until that title is its first
        // visible item.
        waitFor(() -> ((LinearLayoutManager) goods.getLayoutManager()).findFirstVisibleItemPosition() == 3);
        row(goods, 1).findViewById(R.id.store_item_add).performClick();
        waitFor(() -> text(store, R.id.store_Shopping_num).equals("1"));
        Thread.sleep(510); // the list takes one add in 500 ms
        row(goods, 1).findViewById(R.id.store_item_add).performClick();
        waitFor(() -> text(store, R.id.store_Shopping_num).equals("2"));
        Thread.sleep(510);
        // After two 矿泉水 and one 橙汁 the total is 2 × 2.0 + 5.0 = 9.0, so 橙汁 is charged at 5.0, not
        // 6.0.
        row(goods, 2).findViewById(R.id.store_item_add).performClick();
        waitFor(() -> text(store, R.id.store_Shopping_num).equals("3"));
        assertEquals("共: ¥9.0", text(store, R.id.settle_price));
        assertEquals("[, 2, 1, , ]", rows(goods, R.id.store_item_num).toString());
        // Row 4 is 薯片; adding it is refused with the 库存不足 dialog.
        row(goods, 4).findViewById(R.id.store_item_add).performClick();
        assertEquals("库存不足", dialogText());

        // The cart dialog holds two lines, one per kind of goods, and shows the same total as the
        // footer.
        click(store, R.id.store_shop_car);
        Dialog cart = ShadowDialog.getLatestDialog();
        ListView lines = cart.findViewById(R.id.dialog_Shop_List);
        assertEquals("2 共: ¥9.0", lines.getAdapter().getCount() + " " + ((TextView) cart.findViewById(R.id.dialog_settle_Price)).getText());
        // Clearing empties the cart on the backend as well, which is checked by asking the backend
        // for the count of shop 301.
        cart.findViewById(R.id.clearn_Shop).performClick();
        waitFor(() -> text(store, R.id.settle_price).equals("暂未选购商品"));
        assertEquals("清空成功", dialogText());
        assertEquals(0, host("POST", "/taxiApp/Shopping/findShoppingDetail", "phone", PHONE, "shopId", "301")
                .getJSONObject("data").getInt("shopCount"));
    }

    @Test
    public void o2GoodsPageShowsTheGoodsAndAddsItToTheCart() throws Exception {
        StoreDetailsActivity store = store(1, "13800000002", "1002");
        RecyclerView goods = store.findViewById(R.id.store_List);
        // Row 2 is 橙汁; tapping the row body, not its add button, opens the goods page.
        row(goods, 2).findViewById(R.id.store_item_rl).performClick();
        // The intent is kept so that the page's result can later be delivered to the store as the
        // answer to it.
        Intent opened = nextStarted();
        GoodsActivity page = start(GoodsActivity.class, opened);
        waitFor(() -> text(page, R.id.goods_item_name).equals("橙汁"));
        assertEquals("5.0 6.0 剩余30瓶 月销40 示例 450.0ml", text(page, R.id.goods_item_price) + " " + text(page, R.id.goods_item_discountPrice)
                + " " + text(page, R.id.goods_item_residue_num) + " " + text(page, R.id.goods_item_monthly_num)
                + " " + text(page, R.id.goods_item_brand) + " " + text(page, R.id.goods_item_weight));
        click(page, R.id.goods_item_add);
        waitFor(() -> text(page, R.id.goods_Shopping_num).equals("1"));
        // One 橙汁 costs 5.0, so two make the 10.0 asserted after the second add.
        assertEquals("1 共: ¥5.0", text(page, R.id.goods_item_num) + " " + text(page, R.id.settle_price));
        Thread.sleep(310);
        click(page, R.id.goods_item_add);
        waitFor(() -> text(page, R.id.goods_item_num).equals("2"));
        assertEquals("共: ¥10.0", text(page, R.id.settle_price));

        click(page, R.id.back);
        // Robolectric does not pass a finished activity's result back on its own, so the test
        // hands the page's code and intent to the store, which then shows the new cart.
        shadowOf(store).receiveResult(opened, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        waitFor(() -> text(store, R.id.settle_price).equals("共: ¥10.0"));
        assertEquals("2 2", text(store, R.id.store_Shopping_num) + " " + text(row(goods, 2), R.id.store_item_num));
    }

    @Test
    public void o2FavouriteTurnsOnAndOff() throws Exception {
        StoreDetailsActivity store = store(1);
        // Each tap toggles the favourite; the toast tells which way, and the backend list must
        // hold shop 301 after the first tap and nothing after the second.
        click(store, R.id.store_Collect);
        waitFor(() -> "店铺收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("301", host("POST", "/taxiApp/Collect/getCollectShop", "phone", PHONE).getJSONArray("data").getJSONObject(0).getString("id"));
        click(store, R.id.store_Collect);
        waitFor(() -> "成功取消店铺收藏".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, host("POST", "/taxiApp/Collect/getCollectShop", "phone", PHONE).getJSONArray("data").length());
    }

    @Test
    public void o2StoreInformationAndReviewsShow() throws Exception {
        StoreDetailsActivity store = store(1);
        // Menu item 0 opens the store information; its intent is kept so that screen can be built
        // later with a controller.
        menu(store, 0);
        Intent about = nextStarted();
        // Item 1 opens the same introduction screen on its ratings page, whose tab title counts
        // one entry.
        menu(store, 1);
        StoreIntroductionActivity reviews = start(StoreIntroductionActivity.class, nextStarted());
        ViewPager pages = reviews.findViewById(R.id.introduction_activity_vp);
        waitFor(() -> pages.getAdapter() != null);
        assertEquals("店铺评价 评价(1)", text(reviews, R.id.introduction_activity_title) + " " + pages.getAdapter().getPageTitle(1));
        RecyclerView comments = fragment(reviews, CommentFragment.class).getView().findViewById(R.id.comment_list);
        // The first comments row carries the store's grade; the first customer comment is in row
        // 1.
        assertEquals("4.8", rows(comments, R.id.comment_grade).get(0));
        assertEquals("李四 东西齐全，自提方便", rows(comments, R.id.comment_item_username, R.id.comment_user_comment).get(1));

        // Built through a controller so that it can be recreated below.
        ActivityController<StoreIntroductionActivity> screen = Robolectric.buildActivity(StoreIntroductionActivity.class, about).setup();
        waitFor(() -> screen.get().findViewById(R.id.introduction_Name) != null);
        // A rotation rebuilds the screen: both pages come back with their shop.
        StoreIntroductionActivity info = screen.recreate().get();
        waitFor(() -> info.findViewById(R.id.introduction_Name) != null);
        assertEquals("李四 东西齐全，自提方便", rows(fragment(info, CommentFragment.class).getView().findViewById(R.id.comment_list),
                R.id.comment_item_username, R.id.comment_user_comment).get(1));
        assertEquals("店铺简介 湖滨便利店 浙江省杭州市上城区延安路258号 1.7km 4.8 营业时间 00:00-23:59 送货上门 24小时营业",
                text(info, R.id.introduction_activity_title) + " " + text(info, R.id.introduction_Name) + " " + text(info, R.id.introduction_address)
                        + " " + text(info, R.id.introduction_Distance) + " " + text(info, R.id.introduction_Grade) + " " + text(info, R.id.introduction_opening_hours)
                        + " " + text(info, R.id.introduction_way) + " " + text(info, R.id.introduction_remark_tv));
    }

    @Test
    public void o2ReportIsSent() throws Exception {
        StoreDetailsActivity store = store(1);
        menu(store, 2);
        ReportActivity report = start(ReportActivity.class, nextStarted());
        // Submitting with nothing filled in stops at the phone number check first.
        click(report, R.id.report_submit);
        assertEquals("请输入联系电话", dialogText());

        Thread.sleep(510);
        click(report, R.id.report_type);
        waitFor(() -> report.getSupportFragmentManager().findFragmentByTag("") != null);
        DialogFragment types = (DialogFragment) report.getSupportFragmentManager().findFragmentByTag("");
        // The wheel is the first child of the dialog's container.
        NumberPicker wheel = (NumberPicker) ((ViewGroup) types.getView().findViewById(R.id.wheel_container)).getChildAt(0);
        assertEquals("[商品质量问题, 虚假宣传, 其他]", Arrays.toString(wheel.getDisplayedValues()));
        // Value 2 selects the third entry, 其他, which the submitted report carries as reportType 3.
        wheel.setValue(2);
        types.getView().findViewById(R.id.wheel_right).performClick();
        assertEquals("其他", text(report, R.id.report_type_tv));

        Thread.sleep(510);
        // The image button fires a picker intent; the test writes a small file and answers that
        // intent with it as the one picked photo.
        click(report, R.id.report_place_img);
        File image = new File(app().getCacheDir(), "shelf.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        }
        ArrayList<Photo> photos = new ArrayList<>();
        photos.add(new Photo(image.getPath()));
        shadowOf(report).receiveResult(nextStarted(), Activity.RESULT_OK, new Intent().putParcelableArrayListExtra(EasyPhotos.RESULT_PHOTOS, photos));
        // The preview image becomes visible only once a photo has come back.
        waitFor(() -> report.findViewById(R.id.report_img).getVisibility() == View.VISIBLE);

        ((EditText) report.findViewById(R.id.report_phone_et)).setText("13900000009");
        ((EditText) report.findViewById(R.id.report_remark_et)).setText("薯片过期");
        Thread.sleep(510);
        click(report, R.id.report_submit);
        waitFor(() -> dialogText().equals("举报成功"));
        JSONObject sent = requests("/taxiApp/store/reportShop").getJSONObject(0).getJSONObject("params");
        // The report carries shop 301 from the opened store, type 3 from the wheel, the typed
        // phone and text, and an image path ending in the written file's name.
        assertEquals("301 3 13900000009 薯片过期 true", sent.getString("reportShop") + " " + sent.getString("reportType") + " "
                + sent.getString("reportUserPhone") + " " + sent.getString("reportContent") + " " + sent.getString("imageFile").endsWith("shelf.png"));
        // Confirming the success dialog closes the report screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        assertTrue(report.isFinishing());
    }

    @Test
    public void o2StoreDistanceIsMeasuredFromTheUser() throws Exception {
        StoreDetailsActivity store = store(1);
        // Reopens the same store with isshop 1 and a distance of 0.0, to see the screen work out
        // the distance itself.
        Intent reopen = new Intent(store.getIntent()).putExtra("isshop", "1").putExtra("distance", 0.0);
        StoreDetailsActivity again = start(StoreDetailsActivity.class, reopen);
        // The pattern matches an empty text or 0m, the text the passed-in 0.0 would give, so the
        // wait ends only when another value is shown.
        waitFor(() -> !text(again, R.id.store_Distance).matches("|0m")); // measured, after the distance passed in
        assertEquals("1.7km", text(again, R.id.store_Distance));
    }

    @Test
    public void o3SearchKeepsTheHistoryAndShowsTheStoresWithTheGoods() throws Exception {
        loggedIn(PHONE, "1001");
        SearchgoodsActivity search = start(SearchgoodsActivity.class);
        // Tapping search with an empty field closes the screen instead of searching.
        click(search, R.id.search_tv);
        assertTrue(search.isFinishing());
        search = start(SearchgoodsActivity.class);
        ((EditText) search.findViewById(R.id.search_edit)).setText("  ");
        click(search, R.id.search_tv);
        assertEquals("请输入搜索内容", dialogText());
        ((EditText) search.findViewById(R.id.search_edit)).setText("水");
        click(search, R.id.search_tv);
        SearchResultActivity result = start(SearchResultActivity.class, nextStarted());
        RecyclerView stores = result.findViewById(R.id.search_result_rv);
        waitFor(() -> stores.getAdapter() != null);
        // The results list the stores that have goods matching 水; each row holds its own inner
        // list of matching goods.
        assertEquals("[湖滨便利店 1.7km 4.8, 武林生鲜 0m 4.5]", rows(stores, R.id.home_Item_name, R.id.home_Item_Distance, R.id.home_Item_Grade).toString());
        assertEquals("[椰子水 9.0]", rows(row(stores, 1).findViewById(R.id.home_item_rv), R.id.rv_item_name, R.id.rv_item_small).toString());
        RecyclerView hits = row(stores, 0).findViewById(R.id.home_item_rv);
        assertEquals("[矿泉水 2.0]", rows(hits, R.id.rv_item_name, R.id.rv_item_small).toString());
        // Tapping a matching goods item opens that store and passes shop id 301 in the addCollect
        // extra.
        hits.getChildAt(0).findViewById(R.id.rv_item_ll).performClick();
        Intent open = nextStarted();
        assertEquals(StoreDetailsActivity.class.getName() + " 301", open.getComponent().getClassName() + " " + open.getStringExtra("addCollect"));

        ((EditText) result.findViewById(R.id.search_result_edit)).setText("咖啡");
        click(result, R.id.search_result_tv);
        waitFor(() -> result.findViewById(R.id.place_rl).getVisibility() == View.VISIBLE);

        SearchgoodsActivity again = start(SearchgoodsActivity.class);
        TagFlowLayout history = again.findViewById(R.id.search_Tagflowlayout);
        // History keeps the order of searching, 水 and then 咖啡; tapping a tag starts a search with
        // its word in the good extra.
        assertEquals("水 咖啡", tags(history));
        history.getChildAt(0).performClick();
        assertEquals("水", nextStarted().getStringExtra("good"));
        Thread.sleep(510);
        // Clearing asks for confirmation, and once it is given the flow has no tags left.
        click(again, R.id.search_clear);
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        assertEquals("", tags(history));
    }

    private static String tags(ViewGroup flow) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < flow.getChildCount(); i++) {
            View tag = flow.getChildAt(i);
            // A tag is either a TextView or a group whose first child is one; any other layout
            // throws a ClassCastException here.
            TextView text = tag instanceof TextView ? (TextView) tag : (TextView) ((ViewGroup) tag).getChildAt(0);
            out.append(out.length() > 0 ? " " : "").append(text.getText());
        }
        return out.toString();
    }
}
