/*
 * Runs a store's ordering page: a left column of categories, a right list mixing title rows and
 * product rows, header details, favourites, a cart bar with a bottom-sheet cart, and a
 * route-distance lookup. onCreate calls initView, which reads the intent extras and calls
 * initDatas. Its response fills goods, one entry per category with only the first arriving with
 * products, and rightData, the concatenation of every loaded category's rows. Later categories
 * load on tap or when scrolling nears an unloaded neighbour; each load rebuilds rightData and
 * leaves a row offset in size for the next scroll. Cart edits post to ShoppingEdit and then
 * refresh through findShoppingDetail.
 */
package com.quarilor.consumer_android.Activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.DistanceItem;
import com.amap.api.services.route.DistanceResult;
import com.amap.api.services.route.DistanceSearch;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.util.Util;
import com.quarilor.consumer_android.Adapter.LeftAdapter;
import com.quarilor.consumer_android.Adapter.MenuAdapter;
import com.quarilor.consumer_android.Adapter.RightAdapter;
import com.quarilor.consumer_android.Adapter.ShopAdapter;
import com.quarilor.consumer_android.Base.BaseActivity;
import com.quarilor.consumer_android.Base.MyApplication;
import com.quarilor.consumer_android.Custom.BizierEvaluator2;
import com.quarilor.consumer_android.Custom.CenterLayoutManager;
import com.quarilor.consumer_android.Custom.RoundImgView;
import com.quarilor.consumer_android.Entity.Goods;
import com.quarilor.consumer_android.Entity.Menu;
import com.quarilor.consumer_android.Entity.RightVo;
import com.quarilor.consumer_android.Entity.Store;
import com.quarilor.consumer_android.Entity.StoreShop;
import com.quarilor.consumer_android.R;
import com.quarilor.consumer_android.Utils.LoadingDialog;
import com.quarilor.consumer_android.Utils.MyDialog;
import com.quarilor.consumer_android.Utils.MyDouble;
import com.quarilor.consumer_android.Utils.NetworkUtils;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreDetailsActivity extends BaseActivity implements View.OnClickListener, DistanceSearch.OnDistanceSearchListener {
    /**
     * Read from the Shop object of the category response. A value of 1 makes setStore show the
     * closed layer instead of the ordering layer. The value is also handed to RightAdapter when
     * initStoreList builds it, which happens after this field is set.
     */
    private int shopStatus;//店铺状态
    /**
     * Must be present in the launching intent, because initDatas reads its id for the category
     * request without a null check.
     */
    private Store store;//上页面传递的店铺信息
    private RecyclerView store_Categorys;//左侧分类视图
    private LeftAdapter mLeftAdapter;//左侧适配器
    private RecyclerView store_List;//右侧商品视图
    private RightAdapter mRightAdapter;//右侧适配器
    private ShopAdapter shopAdapter;//购物车适配器
    /**
     * One Goods per category in server order, so an index here equals the left adapter position
     * and the fakePosition stored on right rows. Each entry carries an init flag and, once
     * fetched, its own list of a title row followed by product rows.
     */
    private List<Goods> goods = new ArrayList<>();//左侧分类数据
    /**
     * Cart rows behind the cart dialog. It stays null until a non-empty cart is fetched, and each
     * non-empty fetch replaces it with a new list. The dialog's adapter works on whichever list
     * was current when the dialog was built.
     */
    private ArrayList<StoreShop> shopList;//购物车数据
    /**
     * Commodity ids from the latest findShoppingDetail response, emptied before each such request
     * and joined into the commIdList parameter of the checkout check.
     */
    private List<String> commIdList = new ArrayList<>();
    /**
     * Flat row list for the right side: every loaded category's rows appended in category order.
     * It is rebuilt by clear-and-append after each category load, while cart callbacks change row
     * counts in place and then notify the adapter.
     */
    private List<RightVo> rightData = new ArrayList<>();//右侧商品数据
    private ImageView store_Collect;//收藏图标
    private TextView store_Distance;//店铺距离
    private TextView store_opening_hours;//营业时间
    private ImageView store_Menu;//弹出菜单图标
    private TextView store_Name;//店铺名称
    private TextView store_Grade;//店铺评分
    private RoundImgView store_Img;//店铺图标
    private ImageView store_shop_car;//购物车图标
    private TextView store_Shopping_num;//购物车角标
    private ImageView back;
    private TextView dialog_shopping_num;
    private LinearLayout store_details_ll_two;//两层页面数据层
    private LinearLayout store_Shopping;//购物车
    private LinearLayout store_details_ll;//一层页面数据层
    private PopupWindow popupWindow;
    private TextView settle_btn;//提交订单按钮
    private TextView settle_price;//需付款
    /**
     * Current favourite state, set from the findCollect and addCollect responses and read by the
     * favourite icon click to choose between adding and cancelling.
     */
    private boolean isCollect;//是否收藏
    /**
     * The store id sent as id or shopId in the product, cart, favourite, report and visitor
     * requests; the category request uses store.getId() instead.
     */
    private String addCollect_id;//收藏id
    /**
     * Null means no loading dialog exists. Every dismissal in this class also sets it to null, so
     * the next show path creates a fresh dialog rather than reusing a dismissed one.
     */
    private Dialog loadingDialog;//加载动画
    private ImageView store_details_img;//页面图标
    private ImageView store_details_no_list;//空点单视图
    /**
     * Retry button of the error layout: hideLayout makes it visible and its click runs initDatas
     * again.
     */
    private Button store_details_btn;//点单按钮
    private RelativeLayout store_details_rl;
    /**
     * Route-distance client created in onCreate before any request, so initDatas can start a query
     * and onDistanceSearched receives the result.
     */
    private DistanceSearch distanceSearch;
    private RelativeLayout store_details_ll_close;//店铺关门视图
    private String phone;
    /**
     * Login snapshot taken at the start of initDatas from shared preferences. The favourite and
     * report actions read it, so a login done elsewhere only counts after the next initDatas.
     */
    private boolean islogin;
    private ImageView store_details_back;
    /**
     * Closing time from the Shop object; shown in the opening-hours text and forwarded to the
     * order confirmation and product detail screens.
     */
    private String businessEndTime;
    /**
     * Static map from the n-th title row to its row index, written by saveRightTitleRealPosition
     * and returned by getTitlePosSa. Because it is static it is shared by every instance of this
     * screen and outlives any one of them.
     */
    private static SparseIntArray sTitlePosSa = new SparseIntArray();
    private CenterLayoutManager mLayoutManager;//右侧商品的layout
    private CenterLayoutManager mLayoutManagers;//左侧商品的layout
    /**
     * Starts as the intent's distance extra, 0 when absent, and is replaced by the route-search
     * result; setStore and onDistanceSearched format it with different rules.
     */
    private Double distance;
    private String commList;
    private Dialog dialog;
    /**
     * Row offset into rightData where a category's rows start. It is written by intentItem's UI
     * runnable and by the listener's merge code, then read by getCommodity and the scroll calls,
     * so each write must land before the scroll that uses it.
     */
    private int size;
    /**
     * Time in milliseconds of the last accepted tap on a cart-dialog stepper, used for the 300 ms
     * debounce.
     */
    private long lastClick;
    private RoundImgView store_Img_closed;//店铺关门图标
    /**
     * Index of the last visible right row, written on every scroll and used to look ahead for the
     * next category to load.
     */
    private int lastVisibleItemPosition;
    /**
     * Coordinates passed through from the intent as strings; only sendInfo sends them.
     */
    private String lat;
    private String lng;
    /**
     * Only its presence matters: when non-null, initDatas starts a route-distance query from the
     * store to the device position.
     */
    private String isshop;
    /**
     * Running product count across categories used to fill each Goods start position; it is not
     * reset inside initDatas.
     */
    private int myposition;
    private int pageNum;
    private RelativeLayout store_Shopping_Tv;
    private String phoneBrand;//手机品牌
    /**
     * Request codes for the product detail screen (100) and order confirmation (200);
     * onActivityResult also compares result codes against 100, 101 and 200.
     */
    private final int REQUEST_CODE_200 = 200;
    private final int REQUEST_CODE_100 = 100;
    private final int REQUEST_CODE_101 = 101;

    /**
     * Returns the same static map that saveRightTitleRealPosition writes, not a copy, so readers
     * see later updates.
     */
    public static SparseIntArray getTitlePosSa() {
        return sTitlePosSa;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_details);
        // The distance client and its listener are set up before initView, because initView leads
        // to initDatas, whose response may start a route query.
        distanceSearch = new DistanceSearch(this);
        distanceSearch.setDistanceSearchListener(this);
        initView();
    }

    /**
     * Binds the views and click handlers, copies the intent extras into fields and then starts all
     * loading through initDatas; sendInfo runs first only when a phone number came with the
     * intent.
     */
    private void initView() {
        store_Shopping_Tv = findViewById(R.id.store_Shopping_Tv);
        store_details_no_list = findViewById(R.id.store_details_no_list);
        store_Shopping_num = findViewById(R.id.store_Shopping_num);
        store_Shopping = findViewById(R.id.store_Shopping);
        store_Categorys = findViewById(R.id.store_Categorys);
        store_Distance = findViewById(R.id.store_Distance);
        store_opening_hours = findViewById(R.id.store_opening_hours);
        store_Collect = findViewById(R.id.store_Collect);
        store_List = findViewById(R.id.store_List);
        store_details_btn = findViewById(R.id.store_details_btn);
        store_Grade = findViewById(R.id.store_Grade);
        store_details_back = findViewById(R.id.store_details_back);
        store_details_back.setOnClickListener(this);
        store_Menu = findViewById(R.id.store_Menu);
        store_Img = findViewById(R.id.store_Img);
        store_Img_closed = findViewById(R.id.store_Img_closed);
        settle_btn = findViewById(R.id.settle_Btn);
        store_Name = findViewById(R.id.store_Name);
        store_details_ll_close = findViewById(R.id.store_details_ll_close);
        store_shop_car = findViewById(R.id.store_shop_car);
        store_details_rl = findViewById(R.id.store_details_rl);
        settle_price = findViewById(R.id.settle_price);
        back = findViewById(R.id.back);
        store_Shopping_Tv.setOnClickListener(this);
        store_details_btn.setOnClickListener(this);
        store_Shopping.setOnClickListener(this);
        store_shop_car.setOnClickListener(this);
        store_Collect.setOnClickListener(this);
        store_Menu.setOnClickListener(this);
        settle_btn.setOnClickListener(this);
        back.setOnClickListener(this);

        store_details_img = findViewById(R.id.store_details_img);
        store_details_ll_two = findViewById(R.id.store_details_ll_two);
        store_details_ll = findViewById(R.id.store_details_ll);
        // The ordering layers and the retry button stay hidden until a response decides between
        // the content, empty and error layouts.
        store_details_ll_two.setVisibility(View.GONE);
        store_details_ll.setVisibility(View.GONE);
        store_details_btn.setVisibility(View.GONE);

        // The loading dialog stays up until the first response path that dismisses it; later loads
        // create it again when the field is null.
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog.createLoadingDialog(this, "正在加载中...");
            loadingDialog.show();
        }
        Intent intent = getIntent();
        // store must be non-null here, since initDatas calls store.getId() directly.
        store = intent.getParcelableExtra("store");
        phone = intent.getStringExtra("phone");
        // A missing distance extra yields 0, whose text starts with '0', so setStore takes its
        // metre branch for it.
        distance = intent.getDoubleExtra("distance", 0);
        addCollect_id = intent.getStringExtra("addCollect");
        lat = intent.getStringExtra("lat");
        lng = intent.getStringExtra("lng");
        commList = intent.getStringExtra("commList");
        isshop = intent.getStringExtra("isshop");
        Log.e("TAG", "initView: " + isshop);

        // The visitor report is sent only when the intent carried a phone number.
        if (phone != null) {
            sendInfo();//上报访客信息
        }
        initDatas();
    }

    /**
     * 初始化左侧分类
     */
    private void initCategory() {
        // Must run after goods is filled, because addData hands the adapter the goods list as it
        // stands; tap handling is attached separately in initListener.
        mLayoutManagers = new CenterLayoutManager(this);
        store_Categorys.setLayoutManager(mLayoutManagers);
        mLeftAdapter = new LeftAdapter(this);
        store_Categorys.setAdapter(mLeftAdapter);
        mLeftAdapter.addData(goods);
    }

    /**
     * 初始化右侧商品
     */
    private void initStoreList() {
        // Builds the right list over rightData and goods. initOnClicks has to follow setAdapter
        // because it registers callbacks on mRightAdapter.
        mLayoutManager = new CenterLayoutManager(this);
        store_List.setLayoutManager(mLayoutManager);
        // The list's current pixel height goes to the adapter, so the value depends on the list
        // having been laid out when the first category data arrives.
        int height = store_List.getHeight();
        mRightAdapter = new RightAdapter(this, rightData, shopStatus, goods, height);
        store_List.setAdapter(mRightAdapter);
        initOnClicks();
        // Caps fling speed at 5000 pixels per second through setMaxFlingVelocity.
        setMaxFlingVelocity(store_List, 5000);//设置滑动灵敏度
    }

    /**
     * 初始化监听事件
     * 左右两侧的联动
     */
    private void initListener() {
        // Tap on a category. Category 0 is marked loaded in initDatas, so an unloaded tap always
        // has a category above it. An unloaded target loads the previous category and then the
        // target; a loaded target with a loaded predecessor only scrolls; a loaded target with an
        // unloaded predecessor loads that predecessor; position 0 scrolls to the top.
        mLeftAdapter.setOnItemClickListener(new LeftAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, final int position) {
                // The category above is fetched first so its rows sit above the target in
                // rightData, and the target's offset is then computed with everything before it in
                // place. Failures at either step only log.
                if (goods.get(position).isInit() == false) {
                    HashMap<String, String> map = new HashMap<>();
                    if (phone != null && phone.length() > 0) {
                        map.put("phone", phone);
                    }
                    map.put("id", addCollect_id);
                    // classify is the id of the category just above the tapped one.
                    map.put("classify", String.valueOf(goods.get(position - 1).getId()));
                    NetworkUtils.sendPost("https://api.store-backend.example/taxiApp/store/getCommodityList", map, StoreDetailsActivity.this, new NetworkUtils.HttpCallback() {
                        @Override
                        public void onSuccess(JSONObject res) {
                            try {
                                if (res != null) {
                                    int code = res.getInt("code");
                                    if (code == 1) {
                                        JSONArray data1 = res.getJSONArray("data");
                                        // intentItem stores the previous category's rows, records
                                        // its title index and queues a rebuild of rightData on the
                                        // UI thread.
                                        intentItem(data1, position - 1);
                                        HashMap<String, String> map = new HashMap<>();
                                        if (phone != null && phone.length() > 0) {
                                            map.put("phone", phone);
                                        }
                                        map.put("id", addCollect_id);
                                        map.put("classify", String.valueOf(goods.get(position).getId()));
                                        // The target's request is only sent from inside the first
                                        // success, so the category above is always stored before
                                        // the tapped one.
                                        NetworkUtils.sendPost("https://api.store-backend.example/taxiApp/store/getCommodityList", map, StoreDetailsActivity.this, new NetworkUtils.HttpCallback() {
                                            @Override
                                            public void onSuccess(JSONObject res) {
                                                try {
                                                    if (res != null) {
                                                        int code = res.getInt("code");
                                                        if (code == 1) {
                                                            JSONArray jsonArray = res.getJSONArray("data");
                                                            // This intentItem call queues a rebuild that also
                                                            // sets size to the index where the tapped category's
                                                            // rows begin.
                                                            intentItem(jsonArray, position);
                                                            // Queued after intentItem's own runnable, so size
                                                            // already holds the tapped category's first row when
                                                            // getCommodity scrolls to it.
                                                            runOnUiThread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    // Only the tapped category is flagged loaded here;
                                                                    // intentItem does not touch the flag, so the one
                                                                    // above keeps whatever flag it had.
                                                                    goods.get(position).setInit(true);
                                                                    getCommodity(position);
                                                                }
                                                            });
                                                        }
                                                    }
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        });
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(String msg) {
                            super.onError(msg);
                            Log.e("TAG", "onError: " + msg);
                        }
                    });
                } else if (goods.get(position).isInit() == true) {
                    // Both the tapped category and the one above are loaded, so their rows are
                    // already in rightData and only scrolling is needed.
                    if (position != 0) {
                        if (goods.get(position - 1).isInit() == true) {
                            store_Categorys.smoothScrollToPosition(position);
                            mLeftAdapter.notifyGlobal(position);
                            // size becomes the row count of non-empty categories up to and
                            // including position - 1, which is the tapped title's index. Example:
                            // category 0 with a title and 4 products (5 rows) and category 1 with
                            // a title and 3 (4 rows); tapping category 2 gives 5 + 4 = 9.
                            size = 0;
                            for (int j = 0; j < goods.size(); j++) {
                                if (goods.get(j).getRightData() != null && goods.get(j).getRightData().size() > 0) {
                                    size = size + goods.get(j).getRightData().size();
                                    if (position - 1 == j) {
                                        break;
                                    }
                                }
                            }
                            // mLayoutManager stays null until initStoreList assigns it.
                            if (mLayoutManager != null) {
                                if (position == 0) {
                                    mLayoutManager.scrollToPositionWithOffset(0, 0);
                                } else {
                                    mLayoutManager.scrollToPositionWithOffset(size, 0);
                                }
                            }
                        } else {
                            // The tapped category is loaded but the one above is not: fetch that
                            // one so the rows above the tap exist before scrolling.
                            HashMap<String, String> map = new HashMap<>();
                            if (phone != null && phone.length() > 0) {
                                map.put("phone", phone);
                            }
                            map.put("id", addCollect_id);
                            map.put("classify", String.valueOf(goods.get(position - 1).getId()));
                            NetworkUtils.sendPost("https://api.store-backend.example/taxiApp/store/getC" +
                                    "ommodityList", map, StoreDetailsActivity.this, new NetworkUtils.HttpCallback() {
                                @Override
                                public void onSuccess(JSONObject res) {
                                    try {
                                        if (res != null) {
                                            int code = res.getInt("code");
                                            if (code == 1) {
                                                JSONArray data1 = res.getJSONArray("data");
                                                intentItem(data1, position - 1);
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // Runs after the rebuild queued by intentItem and
                                                        // overwrites size with the tapped category's start
                                                        // instead of the previous one's. Example: category 0
                                                        // has 5 rows and category 1 just arrived with 4;
                                                        // tapping category 2 appends 9 rows before reaching
                                                        // it, so size is 9.
                                                        size = 0;
                                                        rightData.clear();
                                                        for (int j = 0; j < goods.size(); j++) {
                                                            if (goods.get(j).getRightData() != null && goods.get(j).getRightData().size() > 0) {
                                                                if (position == j) {
                                                                    size = rightData.size();
                                                                }
                                                                rightData.addAll(goods.get(j).getRightData());
                                                            }
                                                        }
                                                        goods.get(position).setInit(true);
                                                        getCommodity(position);
                                                    }
                                                });
                                            }
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onError(String msg) {
                                    super.onError(msg);
                                    Log.e("TAG", "onError: " + msg);
                                }
                            });
                        }
                    } else {
                        // Category 0 needs no loading: refresh, highlight it and move the right
                        // list to the top.
                        goods.get(position).setInit(true);
                        mRightAdapter.notifyDataSetChanged();
                        store_Categorys.smoothScrollToPosition(position);
                        mLeftAdapter.notifyGlobal(position);
                        if (mLayoutManager != null) {
                            mLayoutManager.scrollToPositionWithOffset(0, 0);
                        }
                    }
                }
            }
        });
        // Keeps the left column in step with the right list and fetches neighbouring categories as
        // the user approaches them.
        store_List.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Starts at 0 and is updated in onScrolled; onScrollStateChanged reads whatever value
            // was last stored.
            int firstVisibleItemPosition;

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Nothing is done while no row is visible (-1) or the adapter has no rows, since
                // indexing getDatas() would fail.
                if (firstVisibleItemPosition == -1 || mRightAdapter.getDatas() == null || mRightAdapter.getDatas().size() == 0) {
                    return;
                }
                // Every row's fakePosition is its category index, so the top row's value names the
                // left item to scroll to.
                int leftPosition = mRightAdapter.getDatas().get(firstVisibleItemPosition).getFakePosition();
                store_Categorys.smoothScrollToPosition(leftPosition);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Before initStoreList assigns the layout manager there is nothing to track.
                if (mLayoutManager != null) {
                    //获取第一条可见的item的position
                    firstVisibleItemPosition = mLayoutManager.findFirstVisibleItemPosition();
                    lastVisibleItemPosition = mLayoutManager.findLastVisibleItemPosition();
                } else {
                    return;
                }

                // Both ends of the visible range must be readable rows before their categories are
                // compared.
                if (firstVisibleItemPosition == -1 || mRightAdapter.getDatas() == null || mRightAdapter.getDatas().size() == 0 || mRightAdapter.getDatas().get(lastVisibleItemPosition) == null) {
                    return;
                }

                int leftPosition = mRightAdapter.getDatas().get(firstVisibleItemPosition).getFakePosition();
                int lastPosition = mRightAdapter.getDatas().get(lastVisibleItemPosition).getFakePosition();
                // Highlights the category that owns the top visible row.
                mLeftAdapter.notifyGlobal(leftPosition);

                // Positive dy moves toward later rows. sizes becomes the total row count of
                // categories 0 through the bottom row's category. Example: loaded categories of 5
                // and 4 rows with the bottom row in category 1 give sizes 9; once the last visible
                // index reaches 7 (7 + 2 >= 9) the next category is fetched if it is still
                // unloaded.
                if (dy > 0) {
                    Log.e("TAG", "下滑: ");
                    int sizes = 0;
                    for (int i = 0; i < goods.size(); i++) {
                        if (goods.get(i).getRightData() != null) {
                            if (i <= lastPosition) {
                                sizes = sizes + goods.get(i).getRightData().size();
                            }
                        }
                    }
                    if (lastVisibleItemPosition + 2 >= sizes) {
                        // The bottom row already belongs to the last category, so nothing follows
                        // it.
                        if (lastPosition + 1 > goods.size() - 1) {
                            return;
                        }
                        if (goods.get(lastPosition + 1).isInit() == false) {
                            // Vertical scrolling is switched off through the layout manager's flag
                            // while the next category loads; the success runnable switches it back
                            // on.
                            mLayoutManager.setmCanVerticalScroll(false);
                            // A null field means the previous dialog was dismissed, so a new one
                            // is created; an existing hidden one is shown again.
                            if (loadingDialog == null) {
                                loadingDialog = LoadingDialog.createLoadingDialog(StoreDetailsActivity.this, "正在加载中...");
                                loadingDialog.show();
                            } else if (loadingDialog.isShowing() == false) {
                                loadingDialog.show();
                            }
                            HashMap<String, String> map = new HashMap<>();
                            if (phone != null && phone.length() > 0) {
                                map.put("phone", phone);
                            }
                            map.put("id", addCollect_id);
                            map.put("classify", String.valueOf(goods.get(lastPosition + 1).getId()));
                            NetworkUtils.sendPost("https://api.store-backend.example/taxiApp/store/getC" +
                                    "ommodityList", map, StoreDetailsActivity.this, new NetworkUtils.HttpCallback() {
                                @Override
                                public void onSuccess(JSONObject res) {
                                    try {
                                        if (res != null) {
                                            int code = res.getInt("code");
                                            if (code == 1) {
                                                JSONArray data1 = res.getJSONArray("data");
                                                // The new category's rows are a title followed by
                                                // one row per product, each tagged with the category
                                                // index.
                                                List<RightVo> mRightData = new ArrayList<>();
                                                mRightData.add(createTitle(goods.get(lastPosition + 1).getId(), goods.get(lastPosition + 1).getName(), lastPosition + 1));
                                                for (int j = 0; j < data1.length(); j++) {
                                                    mRightData = setData(j, data1, mRightData, lastPosition + 1);
                                                    // setRightData and setInit run once per product, so
                                                    // an empty data array leaves the category without
                                                    // rows and still unflagged.
                                                    goods.get(lastPosition + 1).setRightData(mRightData);
                                                    goods.get(lastPosition + 1).setInit(true);
                                                }
                                                // The title map is written from this category's list
                                                // alone, whose single title sits at index 0.
                                                saveRightTitleRealPosition(goods.get(lastPosition + 1).getRightData());
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (loadingDialog != null) {
                                                            loadingDialog.dismiss();
                                                            loadingDialog = null;
                                                        }
                                                        // The new rows go below everything already shown, so
                                                        // rightData is rebuilt and refreshed without moving
                                                        // the scroll position.
                                                        rightData.clear();
                                                        for (int i = 0; i < goods.size(); i++) {
                                                            if (goods.get(i).getRightData() != null && goods.get(i).getRightData().size() > 0) {
                                                                List<RightVo> rightVo = goods.get(i).getRightData();
                                                                rightData.addAll(rightVo);
                                                            }
                                                        }
                                                        mRightAdapter.notifyDataSetChanged();
                                                        mLayoutManager.setmCanVerticalScroll(true);
                                                    }
                                                });
                                            }
                                        }
                                    } catch (JSONException e) {
                                        // A malformed response still dismisses the loading dialog
                                        // on the UI thread.
                                        e.printStackTrace();
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (loadingDialog != null) {
                                                    loadingDialog.dismiss();
                                                    loadingDialog = null;
                                                }
                                            }
                                        });
                                    }
                                }

                                @Override
                                public void onError(String msg) {
                                    super.onError(msg);
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (loadingDialog != null) {
                                                loadingDialog.dismiss();
                                                loadingDialog = null;
                                            }
                                        }
                                    });
                                }
                            });
                        }
                    }
                } else if (dy < 0) {
                    // Negative dy moves toward earlier rows; nothing lies above category 0.
                    if (leftPosition == 0) {
                        return;
                    }
                    // positions is the category just above the top visible one; if it is already
                    // loaded there is nothing to put before it.
                    int positions = leftPosition - 1;
                    if (goods.get(positions).isInit() == true) {
                        return;
                    }
                    // z counts the rows of every category before the top one, which is the index
                    // where the top category's rows start. Example: category 0 with 5 rows,
                    // category 1 unloaded and the top row in category 2 give z = 5.
                    if (goods.get(positions).getRightData() == null || goods.get(positions).getRightData().size() <= 0) {
                        int z = 0;
                        for (int i = 0; i < leftPosition; i++) {
                            if (goods.get(i).getRightData() != null) {
                                z = z + goods.get(i).getRightData().size();
                            }
                        }
                        // A previous category announced with fewer than 5 products is fetched at
                        // once; a larger one waits until the top visible row is within 5 rows of
                        // the current category's start.
                        if (goods.get(positions).getTypeCount() < 5) {
                            mLayoutManager.setmCanVerticalScroll(false);
                            if (loadingDialog == null) {
                                loadingDialog = LoadingDialog.createLoadingDialog(StoreDetailsActivity.this, "正在加载中...");
                                loadingDialog.show();
                            } else if (loadingDialog.isShowing() == false) {
                                loadingDialog.show();
                            }
                            HashMap<String, String> map = new HashMap<>();
                            if (phone != null && phone.length() > 0) {
                                map.put("phone", phone);
                            }
                            map.put("id", addCollect_id);
                            map.put("classify", String.valueOf(goods.get(positions).getId()));
                            NetworkUtils.sendPost("https://api.store-backend.example/taxiApp/store/getC" +
                                    "ommodityList", map, StoreDetailsActivity.this, new NetworkUtils.HttpCallback() {
                                @Override
                                public void onSuccess(JSONObject res) {
                                    try {
                                        if (res != null) {
                                            int code = res.getInt("code");
                                            if (code == 1) {
                                                JSONArray data1 = res.getJSONArray("data");
                                                List<RightVo> mRightData = new ArrayList<>();
                                                mRightData.add(createTitle(goods.get(positions).getId(), goods.get(positions).getName(), positions));
                                                for (int j = 0; j < data1.length(); j++) {
                                                    mRightData = setData(j, data1, mRightData, positions);
                                                    goods.get(positions).setRightData(mRightData);
                                                    goods.get(positions).setInit(true);
                                                }
                                                saveRightTitleRealPosition(goods.get(positions).getRightData());
                                                // The merge runs in the callback itself; size
                                                // records where the top category starts once the new
                                                // rows sit before it.
                                                rightData.clear();
                                                size = 0;
                                                for (int i = 0; i < goods.size(); i++) {
                                                    if (goods.get(i).getRightData() != null && goods.get(i).getRightData().size() > 0) {
                                                        if (leftPosition == i) {
                                                            size = rightData.size();
                                                        }
                                                        rightData.addAll(goods.get(i).getRightData());
                                                    }
                                                }
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (loadingDialog != null) {
                                                            loadingDialog.dismiss();
                                                            loadingDialog = null;
                                                        }
                                                        mLayoutManager.setmCanVerticalScroll(true);
                                                        mRightAdapter.notifyDataSetChanged();
                                                        store_Categorys.smoothScrollToPosition(leftPosition);
                                                        mLeftAdapter.notifyGlobal(leftPosition);
                                                        if (mLayoutManager != null) {
                                                            // Jumping to size keeps the category the user was
                                                            // reading at the top instead of letting the inserted
                                                            // rows push it down. Example: the previous category
                                                            // arrives with a title and 3 products, so the viewed
                                                            // title moves from row 5 to row 9 and the list jumps
                                                            // to 9.
                                                            mLayoutManager.scrollToPositionWithOffset(size, 0);
                                                        }
                                                    }
                                                });
                                            }
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (loadingDialog != null) {
                                                    loadingDialog.dismiss();
                                                    loadingDialog = null;
                                                }
                                            }
                                        });
                                    }
                                }

                                @Override
                                public void onError(String msg) {
                                    super.onError(msg);
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (loadingDialog != null) {
                                                loadingDialog.dismiss();
                                                loadingDialog = null;
                                            }
                                        }
                                    });
                                }
                            });
                        } else if (firstVisibleItemPosition - 5 <= z) {
                            mLayoutManager.setmCanVerticalScroll(false);
                            if (loadingDialog == null) {
                                loadingDialog = LoadingDialog.createLoadingDialog(StoreDetailsActivity.this, "正在加载中...");
                                loadingDialog.show();
                            } else if (loadingDialog.isShowing() == false) {
                                loadingDialog.show();
                            }
                            HashMap<String, String> map = new HashMap<>();
                            if (phone != null && phone.length() > 0) {
                                map.put("phone", phone);
                            }
                            map.put("id", addCollect_id);
                            map.put("classify", String.valueOf(goods.get(positions).getId()));
                            NetworkUtils.sendPost("https://api.store-backend.example/taxiApp/store/getC" +
                                    "ommodityList", map, StoreDetailsActivity.this, new NetworkUtils.HttpCallback() {
                                @Override
                                public void onSuccess(JSONObject res) {
                                    try {
                                        if (res != null) {
                                            int code = res.getInt("code");
                                            if (code == 1) {
                                                JSONArray data1 = res.getJSONArray("data");
                                                List<RightVo> mRightData = new ArrayList<>();
                                                mRightData.add(createTitle(goods.get(positions).getId(), goods.get(positions).getName(), positions));
                                                for (int j = 0; j < data1.length(); j++) {
                                                    mRightData = setData(j, data1, mRightData, positions);
                                                    goods.get(positions).setRightData(mRightData);
                                                    goods.get(positions).setInit(true);
                                                }
                                                saveRightTitleRealPosition(goods.get(positions).getRightData());
                                                rightData.clear();
                                                size = 0;
                                                for (int i = 0; i < goods.size(); i++) {
                                                    if (goods.get(i).getRightData() != null && goods.get(i).getRightData().size() > 0) {
                                                        if (leftPosition == i) {
                                                            size = rightData.size();
                                                        }
                                                        rightData.addAll(goods.get(i).getRightData());
                                                    }
                                                }
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (loadingDialog != null) {
                                                            loadingDialog.dismiss();
                                                            loadingDialog = null;
                                                        }
                                                        mLayoutManager.setmCanVerticalScroll(true);
                                                        mRightAdapter.notifyDataSetChanged();
                                                        store_Categorys.smoothScrollToPosition(leftPosition);
                                                        mLeftAdapter.notifyGlobal(leftPosition);
                                                        // When the viewed category itself was announced with
                                                        // fewer than 5 products the list lands on its title;
                                                        // otherwise it lands at size + 6. Example: size 9
                                                        // gives row 9 or row 15.
                                                        if (goods.get(leftPosition).getTypeCount() < 5) {
                                                            if (mLayoutManager != null) {
                                                                mLayoutManager.scrollToPositionWithOffset(size, 0);
                                                            }
                                                        } else {
                                                            if (mLayoutManager != null) {
                                                                mLayoutManager.scrollToPositionWithOffset(size + 6, 0);
                                                            }
                                                        }
                                                    }
                                                });
                                            }
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (loadingDialog != null) {
                                                    loadingDialog.dismiss();
                                                    loadingDialog = null;
                                                }
                                            }
                                        });
                                    }
                                }

                                @Override
                                public void onError(String msg) {
                                    super.onError(msg);
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (loadingDialog != null) {
                                                loadingDialog.dismiss();
                                                loadingDialog = null;
                                            }
                                        }
                                    });
                                }
                            });
                        }
                    }
                }
            }
        });
    }

    /**
     * 滑动使右侧跟随左侧移动
     */
    private void getCommodity(final int position) {
        // Applies a finished load: refreshes the right list, moves and highlights the left item
        // and jumps the right list to size. Callers must set size to the category's first row
        // beforehand.
        mRightAdapter.notifyDataSetChanged();
        store_Categorys.smoothScrollToPosition(position);
        mLeftAdapter.notifyGlobal(position);
        if (mLayoutManager != null) {
            mLayoutManager.scrollToPositionWithOffset(size, 0);
        }
    }

    /**
     * 设置初始商品数据
     */
    private List<RightVo> setData(int i, JSONArray data1, List<RightVo> mRightData, int position) {
        // Appends one product row parsed from item i and returns the same list it received. A
        // JSONException leaves the list unchanged, so a product missing any field read here is
        // dropped. commodity is the id in string form, which the cart responses are later matched
        // against.
        try {
            JSONObject jsonObject = data1.getJSONObject(i);

            int isDiscount = jsonObject.getInt("isDiscount");
            RightVo rightVo = new RightVo();
            rightVo.setId(jsonObject.getInt("id"));
            rightVo.setCommodity(jsonObject.getString("id"));
            rightVo.setTitle(jsonObject.getString("name"));
            rightVo.setImage(jsonObject.getString("image"));
            rightVo.setItemType(RightAdapter.CONTENT);
            rightVo.setFakePosition(position);
            rightVo.setWeight(jsonObject.getDouble("weight"));
            rightVo.setUnit(jsonObject.getString("unit"));
            // discountPrice is read only for discounted items, so other items may omit it.
            if (isDiscount == 1) {
                double discountPrice = jsonObject.getDouble("discountPrice");
                rightVo.setDiscountPrice(discountPrice);
            }
            rightVo.setPrice(jsonObject.getDouble("price"));
            rightVo.setNum(jsonObject.getInt("num"));
            rightVo.setInventory(jsonObject.getInt("inventory"));
            rightVo.setIsDiscount(isDiscount);
            mRightData.add(rightVo);
            return mRightData;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return mRightData;
    }


    /**
     * 添加数据
     */
    private void intentItem(JSONArray data, int position) {
        // Stores a freshly fetched category: a title row plus one row per product, saved into
        // goods and the title map, then a queued UI-thread rebuild of rightData that sets size to
        // where this category starts. It leaves the category's init flag untouched.
        List<RightVo> mRightData = new ArrayList<>();
        mRightData.add(createTitle(goods.get(position).getId(), goods.get(position).getName(), position));
        for (int j = 0; j < data.length(); j++) {
            mRightData = setData(j, data, mRightData, position);
            // setRightData runs inside the loop, so an empty array leaves goods with whatever rows
            // it already had for this category.
            goods.get(position).setRightData(mRightData);
        }
        saveRightTitleRealPosition(goods.get(position).getRightData());
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // If clearing throws ArrayIndexOutOfBoundsException the whole store is fetched
                    // again through initDatas, and the rebuild below still runs.
                    rightData.clear();
                } catch (ArrayIndexOutOfBoundsException e) {
                    initDatas();
                    Log.e("TAG", "ArrayIndexOutOfBoundsException: " + e + "------" + e.getMessage());
                }

                // Example: category 0 with 5 rows, category 1 without rows, category 2 with 4 rows
                // and position 2: rows 0-4 are appended, category 1 is skipped, size becomes 5 and
                // category 2's rows follow.
                for (int i = 0; i < goods.size(); i++) {
                    if (goods.get(i).getRightData() != null && goods.get(i).getRightData().size() > 0) {
                        if (position == i) {
                            size = rightData.size();
                        }
                        rightData.addAll(goods.get(i).getRightData());
                    }
                }
            }
        });
    }

    /**
     * 初始化店铺数据
     */
    private void initDatas() {
        // Loads the store: categories and header from findClassifyList, then the favourite state
        // and the cart. The favourite and cart requests are sent without waiting for the category
        // response.
        islogin = islogin();

        HashMap<String, String> map = new HashMap<>();
        // The category request uses the Store object's id, while the later requests use the
        // addCollect extra.
        map.put("id", store.getId() + "");
        if (phone != null && phone.length() > 0) {
            map.put("phone", phone);
        }
        // The commList extra is forwarded only when non-empty.
        if (commList != null && commList.length() > 0) {
            map.put("commList", commList);
        }
        NetworkUtils.sendPost("https://api.store-backend.example/taxiApp/store/findClassifyList", map, StoreDetailsActivity.this, new NetworkUtils.HttpCallback() {
            @Override
            public void onSuccess(JSONObject res) {
                try {
                    if (res != null) {
                        int code = res.getInt("code");
                        if (code == 1) {
                            JSONObject data = res.getJSONObject("data");
                            //店铺左侧分类信息
                            JSONArray commType = data.getJSONArray("commType");
                            //店铺信息
                            JSONObject shop = data.getJSONObject("Shop");
                            shopStatus = shop.getInt("shopStatus");
                            businessEndTime = shop.getString("businessEndTime");
                            // A route query from the store's coordinates to the device position
                            // held in MyApplication runs only when the isshop extra was given and
                            // both store coordinates are non-zero; onDistanceSearched then
                            // replaces the shown distance.
                            if (isshop != null) {
                                double lat0 = shop.getDouble("lat");
                                double lng0 = shop.getDouble("lng");
                                if (lat0 != 0 && lng0 != 0) {
                                    LatLonPoint myLatLng = new LatLonPoint(MyApplication.mLatitude, MyApplication.mLongitude);
                                    ArrayList<LatLonPoint> objects = new ArrayList<>();
                                    LatLonPoint latLng = new LatLonPoint(lat0, lng0);
                                    DistanceSearch.DistanceQuery distanceQuery = new DistanceSearch.DistanceQuery();
                                    objects.add(latLng);
                                    distanceQuery.setOrigins(objects);
                                    distanceQuery.setDestination(myLatLng);
                                    distanceQuery.setType(0);
                                    distanceSearch.calculateRouteDistanceAsyn(distanceQuery);
                                }
                            }
                            // With at least one category, the content layers are shown and the
                            // loading dialog dismissed before the categories are parsed.
                            if (commType.length() > 0) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        store_details_btn.setVisibility(View.GONE);
                                        store_details_ll_two.setVisibility(View.VISIBLE);
                                        store_details_ll.setVisibility(View.VISIBLE);
                                        store_Categorys.setVisibility(View.VISIBLE);
                                        store_List.setVisibility(View.VISIBLE);
                                        store_details_no_list.setVisibility(View.GONE);
                                        if (loadingDialog != null) {
                                            loadingDialog.dismiss();
                                            loadingDialog = null;
                                        }
                                    }
                                });
                                // Only the first category arrives with its products, under
                                // content; it is built in full and flagged loaded. Later ones get
                                // id, name and typeCount and stay unloaded until a tap or scroll
                                // fetches them.
                                for (int i = 0; i < commType.length(); i++) {
                                    JSONObject jsonObject = commType.getJSONObject(i);
                                    final Goods good = new Goods();
                                    good.setId(jsonObject.getInt("id"));
                                    good.setName(jsonObject.getString("typeName"));
                                    good.setClicks(true);
                                    List<RightVo> mRightData = new ArrayList<>();
                                    if (i == 0) {
                                        JSONArray jsonArray = jsonObject.getJSONArray("content");
                                        good.setInit(true);
                                        mRightData.add(createTitle(jsonObject.getInt("id"), jsonObject.getString("typeName"), i));
                                        good.setStartPosition(i);
                                        good.setEndPosition(jsonArray.length());
                                        // myposition accumulates product counts: a first category
                                        // with 4 products sets it to 4, and a second with
                                        // typeCount 3 raises it to 7, which becomes that
                                        // category's start position.
                                        myposition = myposition + jsonArray.length();
                                        for (int j = 0; j < jsonArray.length(); j++) {
                                            mRightData = setData(j, jsonArray, mRightData, i);
                                        }
                                        good.setRightData(mRightData);
                                        rightData.addAll(mRightData);
                                        goods.add(good);
                                    } else {
                                        int typeCount = jsonObject.getInt("typeCount");
                                        myposition = myposition + typeCount;
                                        good.setStartPosition(myposition);
                                        good.setTypeCount(typeCount);
                                        goods.add(good);
                                    }
                                }
                                // Stores the first category's title index, key 0 to row 0.
                                saveRightTitleRealPosition(goods.get(0).getRightData());

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        setStore(shop);
                                        // With fewer than 10 rows and more than one category,
                                        // later categories are requested so the list can fill the
                                        // page, and the adapters are built by the first successful
                                        // response. The size check in the loop sees rightData as
                                        // it stands when each request is sent, since rows are only
                                        // added once intentItem's runnable runs.
                                        if (rightData.size() < 10 && goods.size() > 1) {
                                            for (int i = 1; i < goods.size(); i++) {
                                                if (rightData.size() < 10) {
                                                    HashMap<String, String> map = new HashMap<>();
                                                    if (phone != null && phone.length() > 0) {
                                                        map.put("phone", phone);
                                                    }
                                                    map.put("id", addCollect_id);
                                                    map.put("classify", String.valueOf(goods.get(i).getId()));
                                                    int finalI = i;
                                                    NetworkUtils.sendPost("https://api.store-backend.example/taxiApp/store/getCommodityList", map, StoreDetailsActivity.this, new NetworkUtils.HttpCallback() {
                                                        @Override
                                                        public void onSuccess(JSONObject res) {
                                                            try {
                                                                if (res != null) {
                                                                    int code = res.getInt("code");
                                                                    if (code == 1) {
                                                                        JSONArray data1 = res.getJSONArray("data");
                                                                        intentItem(data1, finalI);
                                                                        runOnUiThread(new Runnable() {
                                                                            @Override
                                                                            public void run() {
                                                                                // Whichever response succeeds first builds the left
                                                                                // list, the right list and their listeners; the rest
                                                                                // only refresh the right adapter.
                                                                                if (mRightAdapter == null) {
                                                                                    initCategory();

                                                                                    initStoreList();

                                                                                    initListener();
                                                                                } else {
                                                                                    mRightAdapter.notifyDataSetChanged();
                                                                                }
                                                                            }
                                                                        });
                                                                    }
                                                                }
                                                            } catch (JSONException e) {
                                                                e.printStackTrace();
                                                            }
                                                        }
                                                    });
                                                }
                                            }
                                        } else {
                                            // Enough rows already: build both lists and their
                                            // listeners now.
                                            initCategory();

                                            initStoreList();

                                            initListener();
                                        }
                                    }
                                });
                            } else {
                                // No categories: the empty image replaces the lists, but the
                                // header is still filled.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (loadingDialog != null) {
                                            loadingDialog.dismiss();
                                            loadingDialog = null;
                                        }
                                        store_details_ll_two.setVisibility(View.VISIBLE);
                                        store_Categorys.setVisibility(View.GONE);
                                        store_List.setVisibility(View.GONE);
                                        store_details_no_list.setVisibility(View.VISIBLE);
                                        setStore(shop);
                                    }
                                });
                            }
                        } else {
                            // A code other than 1 turns the page into the error layout with its
                            // retry button.
                            hideLayout();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    hideLayout();
                }
            }

            @Override
            public void onError(String msg) {
                super.onError(msg);
                // Both error callbacks fall back to the error layout.
                hideLayout();
            }

            @Override
            public void onErrorD() {
                super.onErrorD();
                hideLayout();
            }
        });

        /** 店铺收藏 **/
        HashMap<String, String> map3 = new HashMap<>();
        // The favourite state is fetched only with a phone number. Code 1 shows the selected icon,
        // -1 the plain one, and any other code leaves both icon and isCollect unchanged.
        if (phone != null && phone.length() > 0) {
            map3.put("phone", phone);
            map3.put("shopId", addCollect_id);
            NetworkUtils.sendPost("https://api.store-backend.example/taxiApp/Collect/findCollect", map3, StoreDetailsActivity.this, new NetworkUtils.HttpCallback() {
                @Override
                public void onSuccess(JSONObject res) {
                    try {
                        if (res != null) {
                            final int code = res.getInt("code");
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (code == 1) {
                                        store_Collect.setImageResource(R.drawable.collect_select);
                                        isCollect = true;

                                    } else if (code == -1) {
                                        store_Collect.setImageResource(R.drawable.collect);
                                        isCollect = false;

                                    }
                                }
                            });
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(String msg) {
                    super.onError(msg);
                    Log.e("TAG", "onError: " + msg);
                }
            });
        }
        // The cart is fetched right away, independent of the category response.
        findShoppingDetail();
    }

    /**
     * 查找购物车详情
     */
    private void findShoppingDetail() {
        // Refreshes cart state from the server: rebuilds shopList and commIdList, shows the
        // ordering layers and sets the badge and total. Nothing happens without a phone number.
        // Every cart edit calls it, so it runs alongside the edit handlers' own view updates.
        HashMap<String, String> map2 = new HashMap<>();
        if (phone != null && phone.length() > 0) {
            map2.put("phone", phone);
            map2.put("shopId", addCollect_id);
            // Emptied before sending, then refilled from the response rows.
            commIdList.clear();
            NetworkUtils.sendPost("https://api.store-backend.example/taxiApp/Shopping/findShoppingDetail", map2, StoreDetailsActivity.this, new NetworkUtils.HttpCallback() {
                @Override
                public void onSuccess(JSONObject res) {
                    try {
                        if (res != null) {
                            int code = res.getInt("code");
                            // data, shopCount, shopPriceCount and shoppingList are read before the
                            // code check, so a response lacking them goes to the catch and the
                            // error layout.
                            JSONObject data = res.getJSONObject("data");
                            final int shopCount = data.getInt("shopCount");
                            final double shopPriceCount = data.getDouble("shopPriceCount");
                            JSONArray shoppingList = data.getJSONArray("shoppingList");
                            if (code == 1) {
                                if (shoppingList.length() > 0) {
                                    // Each non-empty cart replaces shopList with a new list; an
                                    // empty cart leaves the previous list in place.
                                    shopList = new ArrayList<>();
                                    shopList.clear();
                                    for (int i = 0; i < shoppingList.length(); i++) {
                                        StoreShop storeShop = new StoreShop();
                                        storeShop.setName(shoppingList.getJSONObject(i).getString("name"));
                                        storeShop.setPrice(shoppingList.getJSONObject(i).getDouble("price"));
                                        storeShop.setCommodity(shoppingList.getJSONObject(i).getString("commodity"));
                                        // The commodity id also goes into commIdList for the
                                        // checkout check.
                                        commIdList.add(shoppingList.getJSONObject(i).getString("commodity"));
                                        storeShop.setImage(shoppingList.getJSONObject(i).getString("image"));
                                        storeShop.setNum(shoppingList.getJSONObject(i).getInt("num"));
                                        storeShop.setIsDiscount(shoppingList.getJSONObject(i).getInt("isDiscount"));
                                        storeShop.setShopId(shoppingList.getJSONObject(i).getString("shopId"));
                                        storeShop.setInventory(shoppingList.getJSONObject(i).getInt("inventory"));
                                        storeShop.setUnit(shoppingList.getJSONObject(i).getString("unit"));
                                        storeShop.setStatus(shoppingList.getJSONObject(i).getInt("status"));
                                        if (shoppingList.getJSONObject(i).getInt("isDiscount") == 1) {
                                            // discountPrice is parsed from its string form, and
                                            // only for discounted rows.
                                            storeShop.setDiscountPrice(Double.valueOf(shoppingList.getJSONObject(i).getString("discountPrice")));
                                        }
                                        shopList.add(storeShop);
                                    }

                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (loadingDialog != null) {
                                                loadingDialog.dismiss();
                                                loadingDialog = null;
                                            }
                                            store_details_img.setVisibility(View.GONE);
                                            store_details_btn.setVisibility(View.GONE);
                                            store_details_back.setVisibility(View.GONE);
                                            store_details_ll_two.setVisibility(View.VISIBLE);
                                            store_details_ll.setVisibility(View.VISIBLE);
                                        }
                                    });
                                } else if (shoppingList.length() <= 0) {
                                    // Empty cart: the placeholder text replaces the total and the
                                    // badge is cleared and hidden.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (loadingDialog != null) {
                                                loadingDialog.dismiss();
                                                loadingDialog = null;
                                            }
                                            settle_price.setText("暂未选购商品");
                                            store_Shopping_num.setText("");
                                            store_Shopping_num.setVisibility(View.GONE);
                                            store_details_img.setVisibility(View.GONE);
                                            store_details_btn.setVisibility(View.GONE);
                                            store_details_back.setVisibility(View.GONE);
                                            store_details_ll_two.setVisibility(View.VISIBLE);
                                            store_details_ll.setVisibility(View.VISIBLE);
                                        }

                                    });
                                }
                                // Queued after the branch above, so a non-zero count ends with the
                                // badge shown and the total written. Example: shopCount 3 and
                                // shopPriceCount 25.5 give badge '3' and '共: ¥25.5'; a total of 20
                                // prints as '20.0'.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (loadingDialog != null) {
                                            loadingDialog.dismiss();
                                            loadingDialog = null;
                                        }
                                        if (shopCount != 0) {
                                            settle_price.setText("共: ¥" + shopPriceCount);
                                            store_Shopping_num.setVisibility(View.VISIBLE);
                                            store_Shopping_num.setText("" + shopCount);
                                        }
                                    }
                                });
                            } else {
                                // A readable response with a code other than 1 switches to the
                                // error layout.
                                hideLayout();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        hideLayout();
                    }
                }

                @Override
                public void onError(String msg) {
                    super.onError(msg);
                    Log.e("TAG", "onError: " + msg);
                    hideLayout();
                }
            });
        }
    }

    /**
     * Shows the error layout: dismisses the loading dialog, shows the image, retry and back
     * controls and hides both ordering layers. It posts to the UI thread, so callers on any thread
     * can use it.
     */
    private void hideLayout() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
                store_details_img.setVisibility(View.VISIBLE);
                store_details_btn.setVisibility(View.VISIBLE);
                store_details_back.setVisibility(View.VISIBLE);
                store_details_ll_two.setVisibility(View.GONE);
                store_details_ll.setVisibility(View.GONE);
            }
        });
    }

    /**
     * 设置页面头部数据
     */
    private void setStore(JSONObject shop) {
        // Fills the header from the Shop object: name, rating, hours, distance, image and open or
        // closed state. A missing field throws into the catch and the remaining steps are skipped.
        try {
            store_Name.setText(shop.getString("shopName"));
            // A rating of exactly 0.0 shows the no-rating text instead of a number.
            if (shop.getDouble("giveMark") != 0.0) {
                store_Grade.setText(shop.getDouble("giveMark") + "分");
            } else {
                store_Grade.setText("暂无评分");
            }
            store_opening_hours.setText("营业时间" + " " + shop.getString("businessStartTime") + "-" + businessEndTime);
            // The branch is chosen by the first character of the distance text: '0.4567' takes the
            // metre branch and '2.31' the km branch. In metres the value is rounded up to 3
            // decimals (0.457), scaled by 1000 through MyDouble.mul, and the text before the first
            // '.' is shown with 'm'.
            if (distance.toString().substring(0, 1).equals("0")) {
                BigDecimal bg = BigDecimal.valueOf(distance).setScale(3, RoundingMode.UP);
                double mul = MyDouble.mul(bg.doubleValue(), 1000);
                String str = String.valueOf(mul);
                String substring = str.substring(0, str.indexOf("."));
                store_Distance.setText(substring + "m");
            } else {
                // Otherwise the value rounds up to one decimal: 2.31 becomes 2.4 and is shown as
                // '2.4km'.
                BigDecimal bg = BigDecimal.valueOf(distance).setScale(1, RoundingMode.UP);
                store_Distance.setText(bg.doubleValue() + "km");
            }
            // Glide refuses loads into a destroyed activity, so once the activity is gone the
            // image and the open or closed state are both skipped.
            if (!this.isDestroyed()) {
                RequestOptions requestOptions = new RequestOptions()
                        .placeholder(R.drawable.icon_placeholder)
                        .fallback(R.drawable.icon_placeholder)
                        .error(R.drawable.icon_placeholder);
                // shopImage may hold several comma-separated addresses; only the first is loaded.
                if (shop.getString("shopImage").contains(",")) {
                    String[] shopImage = shop.getString("shopImage").split(",");
                    Glide.with(this).load(shopImage[0]).apply(requestOptions).into(store_Img);
                } else {
                    Glide.with(this).load(shop.getString("shopImage")).apply(requestOptions).into(store_Img);
                }
                // shopStatus 1 shows the closed badge and the closed layer and hides the ordering
                // layer; any other value does the reverse.
                if (shopStatus == 1) {
                    store_Img_closed.setVisibility(View.VISIBLE);
                    store_details_ll.setVisibility(View.GONE);
                    store_details_ll_close.setVisibility(View.VISIBLE);
                } else {
                    store_Img_closed.setVisibility(View.GONE);
                    store_details_ll.setVisibility(View.VISIBLE);
                    store_details_ll_close.setVisibility(View.GONE);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds shopList from a ShoppingEdit response. Unlike findShoppingDetail it parses price
     * from its string form and leaves commIdList alone. An empty array keeps shopList as it was,
     * and a parse error keeps the rows read so far.
     */
    private void initshoppingList(JSONArray shoppingList) {
        if (shoppingList.length() > 0) {
            shopList = new ArrayList<>();
            shopList.clear();
            try {
                for (int i = 0; i < shoppingList.length(); i++) {
                    StoreShop storeShop = new StoreShop();
                    storeShop.setName(shoppingList.getJSONObject(i).getString("name"));
                    storeShop.setPrice(Double.valueOf(shoppingList.getJSONObject(i).getString("price")));
                    storeShop.setCommodity(shoppingList.getJSONObject(i).getString("commodity"));
                    storeShop.setImage(shoppingList.getJSONObject(i).getString("image"));
                    storeShop.setNum(shoppingList.getJSONObject(i).getInt("num"));
                    storeShop.setIsDiscount(shoppingList.getJSONObject(i).getInt("isDiscount"));
                    storeShop.setShopId(shoppingList.getJSONObject(i).getString("shopId"));
                    storeShop.setInventory(shoppingList.getJSONObject(i).getInt("inventory"));
                    storeShop.setUnit(shoppingList.getJSONObject(i).getString("unit"));
                    storeShop.setStatus(shoppingList.getJSONObject(i).getInt("status"));
                    if (shoppingList.getJSONObject(i).getInt("isDiscount") == 1) {
                        storeShop.setDiscountPrice(Double.valueOf(shoppingList.getJSONObject(i).getString("discountPrice")));
                    }
                    shopList.add(storeShop);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 创建title类 用于右侧视图的构建
     */
    private static RightVo createTitle(int id, String name, int fakePosition) {
        // Makes a header row for the right list: id is the category id and fakePosition the
        // category index, which the scroll listener reads to highlight the left column.
        RightVo rightVo = new RightVo();
        rightVo.setId(id);
        rightVo.setTitle(name);
        rightVo.setItemType(RightAdapter.TITLE);
        rightVo.setFakePosition(fakePosition);
        return rightVo;
    }

    /**
     * 保存item类型为title的真实position
     */
    private static void saveRightTitleRealPosition(List<RightVo> datas) {
        // Maps the n-th title row in datas to its index. Every call here passes one category's
        // list, whose single title is at index 0, so it writes key 0 to 0; keys are overwritten,
        // never removed. A null list writes nothing.
        if (datas != null) {
            int key = 0;
            for (int i = 0; i < datas.size(); i++) {
                if (datas.get(i).getItemType() == RightAdapter.TITLE) {
                    sTitlePosSa.put(key, i);
                    key++;
                }
            }
        }
    }

    /**
     * One handler for the page controls and for the cart dialog controls, which shop registers
     * with this activity.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Retry from the error layout: hide its parts, show loading and run the full load
            // again.
            case R.id.store_details_btn:
                store_details_ll_two.setVisibility(View.GONE);
                store_details_img.setVisibility(View.GONE);
                store_details_btn.setVisibility(View.GONE);
                if (loadingDialog == null) {
                    loadingDialog = LoadingDialog.createLoadingDialog(this, "正在加载中...");
                    loadingDialog.show();
                } else if (loadingDialog.isShowing() == false) {
                    loadingDialog.show();
                }
                initDatas();
                break;
            case R.id.back:
                finish();
                break;
            case R.id.store_details_back:
                finish();
                break;
            // Bottom-bar checkout requires the badge to hold a number above 0; then checkCommList
            // validates the cart items before order confirmation opens.
            case R.id.settle_Btn:
                if (store_Shopping_num != null) {
                    if (store_Shopping_num.getText().toString().trim().equals("") || store_Shopping_num.getText().toString().trim() == null) {
                        MyDialog.dialog_one(StoreDetailsActivity.this, "请先添加商品").show();
                        break;
                    } else {
                        if (Integer.parseInt(store_Shopping_num.getText().toString().trim()) == 0) {
                            MyDialog.dialog_one(StoreDetailsActivity.this, "请先添加商品").show();
                            break;
                        }

                    }
                }
                HashMap<String, String> map = new HashMap<>();
                // commIdList's toString gives '[a, b]'; stripping the brackets sends 'a, b', ids
                // separated by a comma and a space.
                String s = commIdList.toString().replace("[", "").replace("]", "");
                map.put("commIdList", s);
                map.put("phone", phone);
                NetworkUtils.sendPost("https://api.store-backend.example/taxiApp/Commodity/checkCommList", map, this, new NetworkUtils.HttpCallback() {
                    @Override
                    public void onSuccess(JSONObject res) {
                        try {
                            if (res != null) {
                                int code = res.getInt("code");
                                // Code 1 opens order confirmation for REQUEST_CODE_200; any other
                                // code shows the server's msg in a dialog.
                                if (code == 1) {
                                    Intent intent = new Intent(StoreDetailsActivity.this, ConfirmOrderActivity.class);
                                    intent.putExtra("phone", phone);
                                    intent.putExtra("shopId", addCollect_id);
                                    intent.putExtra("businessEndTime", businessEndTime);
                                    startActivityForResult(intent, REQUEST_CODE_200);
                                } else {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                String msg = res.getString("msg");
                                                MyDialog.dialog_one(StoreDetailsActivity.this, msg).show();
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(String msg) {
                        super.onError(msg);
                    }
                });
                break;
            case R.id.store_Menu:
                initMenu();
                break;
            case R.id.store_Collect:
                // A favourited store sends type 0 to cancel, any other sends 1 to add; without the
                // login snapshot the login prompt that also closes this page is shown.
                if (islogin == true) {
                    if (isCollect) {
                        collect("0");
                    } else {
                        collect("1");
                    }
                } else {
                    login_dialog(this, "当前未登录，请立即登录").show();
                }
                break;
            case R.id.store_shop_car:
                // The three cart-bar controls open the dialog only when the badge holds a number
                // of at least 1 and the total text is not the placeholder. shop returns null for
                // an empty shopList, hence the null check.
                if (!store_Shopping_num.getText().toString().trim().equals("") && !settle_price.getText().toString().trim().contains("暂未") && Integer.parseInt(store_Shopping_num.getText().toString().trim()) >= 1) {
                    dialog = shop(this);
                    if (dialog != null) {
                        dialog.show();
                    }
                }
                break;
            case R.id.store_Shopping_Tv:
                if (!store_Shopping_num.getText().toString().trim().equals("") && !settle_price.getText().toString().trim().contains("暂未") && Integer.parseInt(store_Shopping_num.getText().toString().trim()) >= 1) {
                    dialog = shop(this);
                    if (dialog != null) {
                        dialog.show();
                    }
                }
                break;
            case R.id.store_Shopping:
                if (!store_Shopping_num.getText().toString().trim().equals("") && !settle_price.getText().toString().trim().contains("暂未") && Integer.parseInt(store_Shopping_num.getText().toString().trim()) >= 1) {
                    dialog = shop(this);
                    if (dialog != null) {
                        dialog.show();
                    }
                }
                break;
            // Both clear controls in the dialog empty the whole cart.
            case R.id.clearn_Shop_img:
                clearshop();
                break;
            case R.id.clearn_Shop:
                clearshop();
                break;
            // The dismiss area and the dialog's own cart bar controls just close the dialog.
            case R.id.dialog_shop_dismiss:
                if (dialog != null) {
                    dialog.dismiss();
                    dialog.cancel();
                }
                break;
            case R.id.dialog_Shopping:
                if (dialog != null) {
                    dialog.dismiss();
                    dialog.cancel();
                }
                break;
            case R.id.dialog_Shopping_Tv:
                if (dialog != null) {
                    dialog.dismiss();
                    dialog.cancel();
                }
                break;
            // Dialog checkout opens order confirmation directly, without the checkCommList request
            // the bottom-bar button makes.
            case R.id.dialog_settle_Btn:
                if (dialog_shopping_num != null) {
                    if (dialog_shopping_num.getText().toString().trim().equals("") || dialog_shopping_num.getText().toString().trim() == null) {
                        MyDialog.dialog_one(StoreDetailsActivity.this, "请先添加商品").show();
                        break;
                    } else {
                        if (Integer.parseInt(store_Shopping_num.getText().toString().trim()) == 0) {
                            MyDialog.dialog_one(StoreDetailsActivity.this, "请先添加商品").show();
                            break;
                        }
                    }
                }
                Intent intent2 = new Intent(this, ConfirmOrderActivity.class);
                intent2.putExtra("phone", phone);
                intent2.putExtra("shopId", addCollect_id);
                intent2.putExtra("businessEndTime", businessEndTime);
                startActivityForResult(intent2, REQUEST_CODE_200);
                break;
        }
    }

    /**
     * 判断是否登录
     */
    public boolean islogin() {
        // Logged in means the transition preferences hold a non-null phone value; its content is
        // not checked.
        SharedPreferences phones = getSharedPreferences("transition", Context.MODE_PRIVATE);
        String phone = phones.getString("phone", null);
        if (phone != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 购物车Dialog
     */
    public Dialog shop(Context context) {
        // Builds the bottom cart dialog over shopList, copying badge and total from the page, and
        // returns null when the cart is empty. Its controls route to onClick, and item steps go to
        // ShoppingEdit through the adapter callbacks below.
        if (shopList != null && shopList.size() > 0) {
            dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Background colour with alpha 200 out of 255.
            Drawable d = new ColorDrawable(ContextCompat.getColor(context, R.color.line_font));
            d.setAlpha(200);
            dialog.setContentView(R.layout.dialog_shop);
            final DisplayMetrics m = getResources().getDisplayMetrics();
            // Up to 6 items wrap their content; 7 or more cap the height at 60% of the screen,
            // e.g. 1200 px on a 2000 px tall display.
            if (shopList.size() < 7) {
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            } else {
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, (int) (m.heightPixels * .60));
            }
            dialog.getWindow().setBackgroundDrawable(d);
            dialog.setCanceledOnTouchOutside(true);
            dialog.getWindow().setGravity(Gravity.BOTTOM);

            TextView clearn_shop = dialog.findViewById(R.id.clearn_Shop);
            TextView clearn_num = dialog.findViewById(R.id.clearn_num);
            // The clear-row count copies the badge when it parses to a number above 0.
            if (Integer.parseInt(store_Shopping_num.getText().toString().trim()) > 0) {
                clearn_num.setText(store_Shopping_num.getText().toString().trim());
            }
            ImageView clearn_Shop_img = dialog.findViewById(R.id.clearn_Shop_img);
            LinearLayout dialog_Shopping_Tv = dialog.findViewById(R.id.dialog_Shopping_Tv);
            final TextView dialog_settle_Price = dialog.findViewById(R.id.dialog_settle_Price);
            // Kept in a field so onClick's dialog checkout and the edit callbacks can read and
            // update it.
            dialog_shopping_num = dialog.findViewById(R.id.dialog_Shopping_num);
            RelativeLayout dialog_Shopping = dialog.findViewById(R.id.dialog_Shopping);
            TextView dialog_settle_Btn = dialog.findViewById(R.id.dialog_settle_Btn);
            final ListView list = dialog.findViewById(R.id.dialog_Shop_List);
            RelativeLayout dialog_shop_dismiss = dialog.findViewById(R.id.dialog_shop_dismiss);
            dialog_shop_dismiss.setOnClickListener(StoreDetailsActivity.this);
            dialog_Shopping.setOnClickListener(StoreDetailsActivity.this);
            dialog_settle_Btn.setOnClickListener(StoreDetailsActivity.this);
            clearn_shop.setOnClickListener(StoreDetailsActivity.this);
            clearn_Shop_img.setOnClickListener(StoreDetailsActivity.this);
            dialog_Shopping_Tv.setOnClickListener(StoreDetailsActivity.this);
            dialog_shopping_num.setVisibility(View.VISIBLE);
            dialog_shopping_num.setText(store_Shopping_num.getText().toString().trim());
            dialog_settle_Price.setText(settle_price.getText().toString().trim());

            // The adapter is given shopList itself, so the removals below change what it lists.
            shopAdapter = new ShopAdapter(shopList, context);
            list.setAdapter(shopAdapter);

            shopAdapter.setOnClicks(new ShopAdapter.OnClicks() {
                @Override
                public void setShopInfo(int[] loc, int position, StoreShop storeShop, long l, AddCallback addCallback) {
                    // Increase step (type 1). Taps within 300 ms of the last accepted one are
                    // dropped without calling addCallback. Example: accepted at 1000 ms, a tap at
                    // 1250 ms is ignored and one at 1400 ms (400 ms later) is sent.
                    if (System.currentTimeMillis() - lastClick <= 300) {
                        return;
                    }
                    lastClick = System.currentTimeMillis();
                    HashMap<String, String> map = new HashMap<>();
                    map.put("name", storeShop.getName());
                    map.put("commodity", String.valueOf(storeShop.getCommodity()));
                    map.put("shopId", addCollect_id);
                    map.put("phone", phone);
                    // num carries the value the adapter passes in l.
                    map.put("num", String.valueOf(l));
                    map.put("type", String.valueOf(1));
                    NetworkUtils.sendPost("https://api.store-backend.example/taxiApp/Shopping/ShoppingEdit", map, StoreDetailsActivity.this, new NetworkUtils.HttpCallback() {
                        @Override
                        public void onSuccess(JSONObject res) {
                            try {
                                if (res != null) {
                                    final int code = res.getInt("code");
                                    // data and its fields are read before the code check, so a
                                    // failure body without data ends in the catch, which passes
                                    // msg to the adapter.
                                    JSONObject data = res.getJSONObject("data");
                                    final JSONArray shoppingList = data.getJSONArray("shoppingList");
                                    final int shopCount = data.getInt("shopCount");
                                    final String shopPriceCount = data.getString("shopPriceCount");
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (code == 1) {
                                                // A full cart refresh runs alongside these direct
                                                // updates, and the red dot flies from the tapped
                                                // position to the cart icon.
                                                findShoppingDetail();
                                                playAnimation(loc);
                                                if (shoppingList.length() <= 0 && shopPriceCount == null) {
                                                    dialog_shopping_num.setVisibility(View.GONE);
                                                    dialog_shopping_num.setText(String.valueOf(shopCount));
                                                    store_Shopping_num.setVisibility(View.INVISIBLE);
                                                    settle_price.setText("暂未选购商品");
                                                    dialog_settle_Price.setText("暂未选购商品");
                                                    clearn_num.setText(String.valueOf(shopCount));
                                                    Log.e("TAG", "run2: ");
                                                } else {
                                                    // Writes the new count and total to page and dialog,
                                                    // then copies the server count onto the tapped cart
                                                    // row and onto every right row with the same
                                                    // commodity so the menu steppers match the cart.
                                                    store_Shopping_num.setVisibility(View.VISIBLE);
                                                    store_Shopping_num.setText(String.valueOf(shopCount));
                                                    dialog_shopping_num.setVisibility(View.VISIBLE);
                                                    clearn_num.setText(String.valueOf(shopCount));
                                                    dialog_shopping_num.setText(store_Shopping_num.getText().toString().trim());
                                                    settle_price.setText("共: ¥" + shopPriceCount);
                                                    dialog_settle_Price.setText("共: ¥" + shopPriceCount);
                                                    try {
                                                        for (int i = 0; i < shoppingList.length(); i++) {
                                                            String s = storeShop.getCommodity();
                                                            if (shoppingList.getJSONObject(i).getString("commodity").equals(s)) {
                                                                shopList.get(position).setNum(shoppingList.getJSONObject(i).getInt("num"));
                                                            }
                                                            for (int j = 0; j < rightData.size(); j++) {
                                                                String commodity = rightData.get(j).getCommodity();
                                                                if (shoppingList.getJSONObject(i).getString("commodity").equals(commodity)) {
                                                                    rightData.get(j).setNum(shoppingList.getJSONObject(i).getInt("num"));
                                                                }
                                                            }
                                                        }
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                    mRightAdapter.notifyDataSetChanged();
                                                    Log.e("TAG", "run1: ");
                                                }
                                                // The adapter hears of success only after the views
                                                // are updated.
                                                addCallback.onSuccess("成功");
                                            } else {
                                                try {
                                                    addCallback.onError(res.getString("msg"));
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                    });
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                try {
                                    addCallback.onError(res.getString("msg"));
                                } catch (JSONException ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }


                        @Override
                        public void onError(String msg) {
                            super.onError(msg);
                            Log.e("TAG", "onError: " + msg);
                            // A network failure reaches the adapter as a fixed failure text.
                            addCallback.onError("请求失败");
                        }
                    });
                }

                @Override
                public void setShopInfo(int size, int position, StoreShop storeShop, long l, AddCallback addCallback) {
                    // Decrease step (type 0), with the same 300 ms debounce. The count the cart
                    // row held before the response decides the outcome: a count of 1 means the
                    // item leaves the cart.
                    if (System.currentTimeMillis() - lastClick <= 300) {
                        return;
                    }
                    lastClick = System.currentTimeMillis();
                    HashMap<String, String> map = new HashMap<>();
                    map.put("name", storeShop.getName());
                    map.put("commodity", String.valueOf(storeShop.getCommodity()));
                    map.put("shopId", addCollect_id);
                    map.put("phone", phone);
                    map.put("num", String.valueOf(l));
                    map.put("type", String.valueOf(0));
                    NetworkUtils.sendPost("https://api.store-backend.example/taxiApp/Shopping/ShoppingEdit", map, StoreDetailsActivity.this, new NetworkUtils.HttpCallback() {
                        @Override
                        public void onSuccess(JSONObject res) {
                            try {
                                if (res != null) {
                                    final int code = res.getInt("code");
                                    JSONObject data = res.getJSONObject("data");
                                    final int shopCount = data.getInt("shopCount");
                                    final JSONArray shoppingList = data.getJSONArray("shoppingList");
                                    // Here the total is read as a number, so 12.5 prints as '12.5'
                                    // and 12 as '12.0'.
                                    final Double shopPriceCount = data.getDouble("shopPriceCount");
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (code == 1) {
                                                findShoppingDetail();
                                                if (shopCount > 0) {
                                                    // Item removed while others remain: zero its count
                                                    // on the menu rows, update the totals, drop it from
                                                    // shopList and give the list a fresh adapter.
                                                    if (storeShop.getNum() == 1) {
                                                        for (int i = 0; i < rightData.size(); i++) {
                                                            String commodity = storeShop.getCommodity();
                                                            Log.e("TAG", "run1: " + rightData.get(i).getCommodity() + "--------" + commodity);
                                                            if (rightData.get(i).getCommodity() != null) {
                                                                if (rightData.get(i).getCommodity().equals(commodity)) {
                                                                    rightData.get(i).setNum(0);
                                                                }
                                                            }
                                                        }
                                                        mRightAdapter.notifyDataSetChanged();
                                                        clearn_num.setText(String.valueOf(shopCount));
                                                        dialog_shopping_num.setText(String.valueOf(shopCount));
                                                        dialog_settle_Price.setText("共: ¥" + String.valueOf(shopPriceCount));
                                                        settle_price.setText("共: ¥" + String.valueOf(shopPriceCount));
                                                        store_Shopping_num.setText(String.valueOf(shopCount));
                                                        shopList.remove(position);
                                                        shopAdapter = new ShopAdapter(shopList, context);
                                                        list.setAdapter(shopAdapter);
                                                        shopAdapter.notifyDataSetChanged();
                                                    } else {
                                                        // Item still present: update the totals, then take
                                                        // its new count from the response for both the cart
                                                        // row and the menu rows; a cart row already at 1 is
                                                        // removed instead.
                                                        Log.e("TAG", "run2: ");
                                                        clearn_num.setText(String.valueOf(shopCount));
                                                        dialog_shopping_num.setText(String.valueOf(shopCount));
                                                        store_Shopping_num.setText(String.valueOf(shopCount));
                                                        dialog_settle_Price.setText("共: ¥" + String.valueOf(shopPriceCount));
                                                        settle_price.setText("共: ¥" + String.valueOf(shopPriceCount));
                                                        try {
                                                            for (int i = 0; i < shoppingList.length(); i++) {
                                                                String s = storeShop.getCommodity();
                                                                if (shoppingList.getJSONObject(i).getString("commodity").equals(s)) {
                                                                    if (shopList.get(position).getNum() == 1) {
                                                                        shopList.remove(position);
                                                                    } else {
                                                                        shopList.get(position).setNum(shoppingList.getJSONObject(i).getInt("num"));
                                                                        storeShop.setNum(shoppingList.getJSONObject(i).getInt("num"));
                                                                    }
                                                                }
                                                                for (int j = 0; j < rightData.size(); j++) {
                                                                    String commodity = rightData.get(j).getCommodity();
                                                                    if (commodity != null) {
                                                                        if (shoppingList.getJSONObject(i).getString("commodity").equals(commodity)) {
                                                                            rightData.get(j).setNum(shoppingList.getJSONObject(i).getInt("num"));
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        } catch (JSONException e) {
                                                            e.printStackTrace();
                                                        }
                                                        shopAdapter.notifyDataSetChanged();
                                                        mRightAdapter.notifyDataSetChanged();
                                                    }
                                                } else if (shopCount == 0) {
                                                    // Cart now empty: reset totals to the placeholder,
                                                    // lower the removed item's menu count by one, empty
                                                    // shopList and close the dialog.
                                                    Log.e("TAG", "run3: ");
                                                    clearn_num.setText(String.valueOf(shopCount));
                                                    dialog_shopping_num.setText("");
                                                    dialog_shopping_num.setVisibility(View.GONE);
                                                    dialog_settle_Price.setText("暂未选购商品");
                                                    settle_price.setText("暂未选购商品");
                                                    store_Shopping_num.setText("");
                                                    store_Shopping_num.setVisibility(View.GONE);
                                                    for (int i = 0; i < rightData.size(); i++) {
                                                        String commodity = rightData.get(i).getCommodity();
                                                        if (commodity != null) {
                                                            if (commodity.equals(shopList.get(position).getCommodity())) {
                                                                int num = rightData.get(i).getNum();
                                                                rightData.get(i).setNum(num - 1);
                                                            }
                                                        }
                                                    }
                                                    shopList.clear();
                                                    shopAdapter.notifyDataSetChanged();
                                                    mRightAdapter.notifyDataSetChanged();
                                                    dialog.dismiss();
                                                    dialog.cancel();
                                                }
                                                addCallback.onSuccess("成功");
                                            } else {
                                                try {
                                                    addCallback.onError(res.getString("msg"));
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                    });
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                try {
                                    addCallback.onError(res.getString("msg"));
                                } catch (JSONException ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onError(String msg) {
                            super.onError(msg);
                            Log.e("TAG", "onError: " + msg);
                            addCallback.onError("请求失败");
                        }
                    });
                }

            });
            return dialog;
        }
        return null;
    }


    /**
     * 未登录系统提示
     */

    public Dialog dialog_log(Context context, String title) {
        // Full-screen confirm dialog showing the given text; confirm opens LoginActivity and keeps
        // this page open, cancel only closes the dialog.
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Drawable d = new ColorDrawable(ContextCompat.getColor(context, R.color.line_font));
        d.setAlpha(200);
        dialog.setContentView(R.layout.dialog_two);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setBackgroundDrawable(d);
        dialog.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(StoreDetailsActivity.this, LoginActivity.class);
                startActivity(intent);
                dialog.dismiss();
                dialog.cancel();
            }
        });
        dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                dialog.cancel();
            }
        });
        TextView customText = dialog.findViewById(R.id.customText);
        customText.setText(title);
        return dialog;
    }

    /**
     * Result channel handed to the adapter callbacks; only onSuccess must be implemented, and
     * onError does nothing unless overridden.
     */
    public static abstract class AddCallback {

        public void onError(String msg) {
        }

        public abstract void onSuccess(String s);

    }

    /**
     * 设置购物车添加商品动画
     */
    public void playAnimation(int[] start_location) {
        // Flies a 40 x 40 px red dot from start_location to the cart icon along a curve, then
        // pulses the icon from 60% to full scale. The dot is added to the window's decor view and
        // removed when the path ends.
        ImageView mImg = new ImageView(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(40, 40);
        mImg.setImageResource(R.drawable.red_dot);
        mImg.setLayoutParams(params);
        final ViewGroup rootView = (ViewGroup) getWindow().getDecorView();
        rootView.addView(mImg);
        int[] end_location = new int[2];
        // Window coordinates of the cart icon are the path's end point.
        store_shop_car.getLocationInWindow(end_location);
        Point startPosition = new Point(start_location[0], start_location[1]);
        Point endPosition = new Point(end_location[0], end_location[1]);
        // The control point is the midpoint of x minus 100 px and 200 px above the start. Example:
        // start (300, 1200) and end (100, 1800) give (100, 1000).
        Point controllPoint = new Point((startPosition.x + endPosition.x) / 2 - 100, startPosition.y - 200);
        ValueAnimator valueAnimator = ValueAnimator.ofObject(new BizierEvaluator2(controllPoint), startPosition, endPosition);
        ObjectAnimator objectAnimatorX = new ObjectAnimator();
        objectAnimatorX = objectAnimatorX.ofFloat(store_shop_car, "scaleX", new float[]{0.6f, 1.0f});
        ObjectAnimator objectAnimatorY = new ObjectAnimator();
        objectAnimatorY = objectAnimatorY.ofFloat(store_shop_car, "scaleY", new float[]{0.6f, 1.0f});
        objectAnimatorX.setInterpolator(new AccelerateInterpolator());
        objectAnimatorY.setInterpolator(new AccelerateInterpolator());
        AnimatorSet set = new AnimatorSet();
        // The icon's two scale animations start together after the path animation; setDuration on
        // the set gives each child, the path included, 500 ms.
        set.play(objectAnimatorX).with(objectAnimatorY).after(valueAnimator);
        set.setDuration(500);
        set.start();
        valueAnimator.start();
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // Each frame moves the dot to the evaluator's current point.
                Point point = (Point) valueAnimator.getAnimatedValue();
                mImg.setX(point.x);
                mImg.setY(point.y);
            }
        });
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                ViewGroup rootView = (ViewGroup) getWindow().getDecorView();
                rootView.removeView(mImg);
            }
        });
    }

    /*清空购物车*/
    private void clearshop() {
        // Empties the server cart for this store. On success every menu row count goes to 0,
        // shopList is emptied, the dialog closes and the bar shows the placeholder; failures only
        // log.
        final HashMap<String, String> map = new HashMap<>();
        if (phone != null && phone.length() > 0) {
            map.put("phone", phone);
        }
        map.put("shopId", addCollect_id);
        NetworkUtils.sendPost("https://api.store-backend.example/taxiApp/Shopping/ShoppingDel", map, StoreDetailsActivity.this, new NetworkUtils.HttpCallback() {
            @Override
            public void onSuccess(JSONObject res) {
                try {
                    if (res != null) {
                        int code = res.getInt("code");
                        if (code == 1) {
                            // Counts are reset before the UI runnable, which then refreshes both
                            // adapters.
                            for (int i = 0; i < rightData.size(); i++) {
                                rightData.get(i).setNum(0);
                            }
                            if (shopList != null) {
                                shopList.clear();
                            }
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (dialog != null) {
                                        dialog.dismiss();
                                        dialog.cancel();
                                    }
                                    shopAdapter.notifyDataSetChanged();
                                    mRightAdapter.notifyDataSetChanged();
                                    store_Shopping_num.setText("");
                                    store_Shopping_num.setVisibility(View.INVISIBLE);
                                    settle_price.setText("暂未选购商品");
                                    MyDialog.dialog_one(StoreDetailsActivity.this, "清空成功").show();
                                }
                            });
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String msg) {
                super.onError(msg);
                Log.e("TAG", "onError: " + msg);
            }
        });
    }

    /**
     * 加载menu
     */

    private void initMenu() {
        // Opens a drop-down under the menu icon with intro, reviews and report entries. Width
        // follows the header width: 1080 gives 350, 720 gives 230, others scale as width * 350 /
        // 1080, e.g. 1440 gives 466; the height is 500 px.
        int width = store_details_rl.getWidth();
        Log.e("TAG", "initMenuwidth: " + width);
        ArrayList<Menu> strings = new ArrayList<>();
        Menu menu = new Menu();
        menu.setImg(R.drawable.introduction);
        menu.setName("店铺简介");
        Menu menu2 = new Menu();
        menu2.setImg(R.drawable.comment);
        menu2.setName("店铺评价");
        Menu menu3 = new Menu();
        menu3.setImg(R.drawable.report_menu);
        menu3.setName("举报店铺");
        strings.add(menu);
        strings.add(menu2);
        strings.add(menu3);

        final View contentView = View.inflate(this, R.layout.menu_list, null);
        final ListView listView = contentView.findViewById(R.id.menu_Listview);
        MenuAdapter menuAdapter = new MenuAdapter(strings, this);
        listView.setAdapter(menuAdapter);
        if (width == 1080) {
            popupWindow = new PopupWindow(contentView, 350, 500);
        } else if (width == 720) {
            popupWindow = new PopupWindow(contentView, 230, 500);
        } else {
            popupWindow = new PopupWindow(contentView, width * 350 / 1080, 500);
        }
        if (popupWindow != null) {
            // Focusable and outside-touchable together let a tap outside close the popup.
            popupWindow.setOutsideTouchable(true);
            popupWindow.setFocusable(true);
            //通过view显示pop的位置
            popupWindow.showAsDropDown(store_Menu);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Entries are told apart by their display names, so changing a Menu name needs
                    // the same change here. Intro and reviews open StoreIntroductionActivity with
                    // index 0 or 1; report needs the login snapshot, otherwise the stay-on-page
                    // login prompt appears.
                    String name = strings.get(position).getName();
                    if (name.equals("店铺简介")) {
                        Intent intent = new Intent(StoreDetailsActivity.this, StoreIntroductionActivity.class);
                        intent.putExtra("index", 0);
                        intent.putExtra("shopId", addCollect_id);
                        intent.putExtra("store_Distance", store_Distance.getText().toString().trim());
                        startActivity(intent);
                        popupWindow.dismiss();
                    } else if (name.equals("店铺评价")) {
                        Intent intent = new Intent(StoreDetailsActivity.this, StoreIntroductionActivity.class);
                        intent.putExtra("index", 1);
                        intent.putExtra("shopId", addCollect_id);
                        intent.putExtra("store_Distance", store_Distance.getText().toString().trim());
                        startActivity(intent);
                        popupWindow.dismiss();
                    } else if (name.equals("举报店铺")) {
                        if (islogin == true) {
                            Intent intent = new Intent(StoreDetailsActivity.this, ReportActivity.class);
                            intent.putExtra("reportShop", addCollect_id);
                            startActivity(intent);
                            popupWindow.dismiss();
                        } else {
                            dialog_log(StoreDetailsActivity.this, "当前未登录，请立即登录").show();
                            popupWindow.dismiss();
                        }
                    }
                }
            });
        }
    }

    /**
     * 店铺收藏
     * 0 取消收藏
     * 1 加入收藏
     */
    private void collect(String s) {
        // Sends the favourite change. On code 1 the new state comes from msg rather than the
        // requested type: a msg containing '取消收藏' means unfavourited, anything else favourited.
        // Other codes change nothing.
        HashMap<String, String> map = new HashMap<>();
        map.put("phone", phone);
        map.put("shopId", addCollect_id);
        map.put("type", s);
        NetworkUtils.sendPost("https://api.store-backend.example/taxiApp/Collect/addCollect", map, StoreDetailsActivity.this, new NetworkUtils.HttpCallback() {
            @Override
            public void onSuccess(JSONObject res) {
                try {
                    if (res != null) {
                        final int code = res.getInt("code");
                        final String msg = res.getString("msg");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (code == 1) {
                                    if (msg.contains("取消收藏")) {
                                        isCollect = false;
                                        store_Collect.setImageResource(R.drawable.collect);
                                        Toast.makeText(StoreDetailsActivity.this, "成功取消店铺收藏", Toast.LENGTH_SHORT).show();
                                    } else {
                                        isCollect = true;
                                        store_Collect.setImageResource(R.drawable.collect_select);
                                        Toast.makeText(StoreDetailsActivity.this, "店铺收藏成功", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String msg) {
                super.onError(msg);
                Log.e("TAG", "onError: " + msg);
            }
        });
    }

    /*获取店铺距离*/
    @Override
    public void onDistanceSearched(DistanceResult distanceResult, int i) {
        // Shows the route distance, treated here as metres. When several items come back only the
        // last one counts.
        if (distanceResult == null || distanceResult.getDistanceResults() == null) {
            return;
        }
        List<DistanceItem> distanceResults = distanceResult.getDistanceResults();
        for (int j = 0; j < distanceResults.size(); j++) {
            float distances = distanceResults.get(j).getDistance();
            // Going through the float's string keeps its short decimal form: 456.2f becomes 456.2
            // rather than the longer value a direct widening gives.
            distance = Double.valueOf(String.valueOf(distances));
        }
        // Four or more digits before the point mean at least 1000: 2345.0 becomes 2.345, rounds up
        // to 2.4 and shows '2.4km'; 1000.0 shows '1.0km'. Below that the value rounds up to whole
        // metres: 456.2 gives '457m' and 999.5 gives '1000m'.
        if (distance.toString().indexOf('.') > 3) {
            BigDecimal bg = BigDecimal.valueOf(distance / 1000).setScale(1, RoundingMode.UP);
            store_Distance.setText(bg.doubleValue() + "km");
        } else {
            BigDecimal bg = BigDecimal.valueOf(distance).setScale(0, RoundingMode.UP);
            String s = String.valueOf(bg.doubleValue());
            String substring = s.substring(0, s.indexOf("."));
            store_Distance.setText(substring + "m");
        }
    }

    /**
     * Same prompt layout as dialog_log, but confirming also finishes this page after opening
     * LoginActivity.
     */
    public Dialog login_dialog(final Context mcontext, String title) {
        final Dialog dialog = new Dialog(mcontext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Drawable d = new ColorDrawable(ContextCompat.getColor(mcontext, R.color.line_font));
        d.setAlpha(200);
        dialog.setContentView(R.layout.dialog_two);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setBackgroundDrawable(d);
        dialog.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                dialog.cancel();
                Intent intent = new Intent(mcontext, LoginActivity.class);
                startActivity(intent);
                finish();
            }
        });
        dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                dialog.cancel();
            }
        });
        TextView customText = dialog.findViewById(R.id.customText);
        customText.setText(title);
        return dialog;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Glide's clearMemory must run on the main thread, hence the check.
        if (Util.isOnMainThread()) {
            Glide.get(this).clearMemory();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles returns from order confirmation (request 200) and product details (request 100).
        // Result 101 opens the orders screen with index 1 and result 200 with index 0, both
        // closing this page; result 100 from product details applies that screen's cart changes to
        // the menu rows and refetches the cart.
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("TAG", "onActivityResult: " + requestCode + "-----------" + resultCode);
        if (requestCode == REQUEST_CODE_200 && resultCode == REQUEST_CODE_101) {
            Intent intent = new Intent(this, IntentOrderActivity.class);
            intent.putExtra("index", "1");
            startActivity(intent);
            finish();
        } else if (requestCode == REQUEST_CODE_100 && resultCode == REQUEST_CODE_101) {
            Intent intent = new Intent(this, IntentOrderActivity.class);
            intent.putExtra("index", "1");
            startActivity(intent);
            finish();
        } else if (requestCode == REQUEST_CODE_200 && resultCode == REQUEST_CODE_200) {
            Intent intent = new Intent(this, IntentOrderActivity.class);
            intent.putExtra("index", "0");
            startActivity(intent);
            finish();
        } else if (requestCode == REQUEST_CODE_100 && resultCode == REQUEST_CODE_200) {
            Intent intent = new Intent(this, IntentOrderActivity.class);
            intent.putExtra("index", "0");
            startActivity(intent);
            finish();
        } else if (requestCode == REQUEST_CODE_100 && resultCode == REQUEST_CODE_100) {
            // Either clearn zeroes every row, or shopList, a JSON array of commodity and num, sets
            // counts and delete zeroes the listed commodities. Without shopList the method returns
            // before refreshing anything.
            final String shopLists = data.getStringExtra("shopList");
            ArrayList<String> delete = data.getStringArrayListExtra("delete");
            boolean clearn = data.getBooleanExtra("clearn", false);
            try {
                if (clearn) {
                    for (int i = 0; i < rightData.size(); i++) {
                        rightData.get(i).setNum(0);
                    }
                } else {
                    if (shopLists == null) {
                        return;
                    }
                    JSONArray jsonArray = new JSONArray(shopLists);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        for (int j = 0; j < rightData.size(); j++) {
                            String commodity = rightData.get(j).getCommodity();
                            // Rows with a null commodity are skipped when matching.
                            if (commodity != null) {
                                if (commodity.equals(jsonArray.getJSONObject(i).getString("commodity"))) {
                                    rightData.get(j).setNum(jsonArray.getJSONObject(i).getInt("num"));
                                }
                            }
                        }
                    }
                    for (int i = 0; i < rightData.size(); i++) {
                        for (int j = 0; j < delete.size(); j++) {
                            String commodity = rightData.get(i).getCommodity();
                            if (commodity != null) {
                                if (rightData.get(i).getCommodity().equals(delete.get(j))) {
                                    rightData.get(i).setNum(0);
                                }
                            }
                        }
                    }
                }
                mRightAdapter.notifyDataSetChanged();
                // The cart refetch repeats findShoppingDetail's parsing without touching
                // commIdList or the page layers.
                if (phone != null && phone.length() > 0) {
                    HashMap<String, String> map2 = new HashMap<>();
                    map2.put("phone", phone);
                    map2.put("shopId", addCollect_id);
                    NetworkUtils.sendPost("https://api.store-backend.example/taxiApp/Shopping/findShoppingDetail", map2, StoreDetailsActivity.this, new NetworkUtils.HttpCallback() {
                        @Override
                        public void onSuccess(JSONObject res) {
                            try {
                                if (res != null) {
                                    int code = res.getInt("code");
                                    JSONObject data = res.getJSONObject("data");
                                    final int shopCount = data.getInt("shopCount");
                                    final double shopPriceCount = data.getDouble("shopPriceCount");
                                    JSONArray shoppingList = data.getJSONArray("shoppingList");
                                    if (shoppingList.length() > 0) {
                                        shopList = new ArrayList<>();
                                        shopList.clear();
                                        for (int i = 0; i < shoppingList.length(); i++) {
                                            StoreShop storeShop = new StoreShop();
                                            storeShop.setName(shoppingList.getJSONObject(i).getString("name"));
                                            storeShop.setPrice(shoppingList.getJSONObject(i).getDouble("price"));
                                            storeShop.setCommodity(shoppingList.getJSONObject(i).getString("commodity"));
                                            storeShop.setImage(shoppingList.getJSONObject(i).getString("image"));
                                            storeShop.setNum(shoppingList.getJSONObject(i).getInt("num"));
                                            storeShop.setIsDiscount(shoppingList.getJSONObject(i).getInt("isDiscount"));
                                            storeShop.setShopId(shoppingList.getJSONObject(i).getString("shopId"));
                                            storeShop.setInventory(shoppingList.getJSONObject(i).getInt("inventory"));
                                            storeShop.setUnit(shoppingList.getJSONObject(i).getString("unit"));
                                            storeShop.setStatus(shoppingList.getJSONObject(i).getInt("status"));
                                            if (shoppingList.getJSONObject(i).getInt("isDiscount") == 1) {
                                                storeShop.setDiscountPrice(Double.valueOf(shoppingList.getJSONObject(i).getString("discountPrice")));
                                            }
                                            shopList.add(storeShop);
                                        }
                                    } else {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                settle_price.setText("暂未选购商品");
                                                store_Shopping_num.setText("");
                                                store_Shopping_num.setVisibility(View.GONE);
                                            }
                                        });
                                    }
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (code == 1) {
                                                if (shopCount != 0) {
                                                    settle_price.setText("共: ¥" + shopPriceCount);
                                                    store_Shopping_num.setVisibility(View.VISIBLE);
                                                    store_Shopping_num.setText(shopCount + "");
                                                }
                                            }
                                        }
                                    });
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(String msg) {
                            super.onError(msg);
                            Log.e("TAG", "onError: " + msg);
                        }
                    });
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reports a visit with the saved userId (null when absent), device model, store id, phone and
     * the intent's coordinates; the response is ignored.
     */
    private void sendInfo() {
        final HashMap<String, String> map = new HashMap<>();
        SharedPreferences phones = getSharedPreferences("transition", Context.MODE_PRIVATE);
        String userId = phones.getString("userId", null);
        // The brand is only stored in phoneBrand; the model is what gets sent.
        phoneBrand = android.os.Build.BRAND;//手机品牌
        map.put("userId", userId);
        map.put("phoneType", android.os.Build.MODEL);
        map.put("shopId", addCollect_id);
        map.put("phone", phone);
        map.put("lng", lng);
        map.put("lat", lat);
        NetworkUtils.sendPost("https://api.store-backend.example/taxiApp/store/visitorCount", map, this, new NetworkUtils.HttpCallback() {
            @Override
            public void onSuccess(JSONObject res) {
            }

            @Override
            public void onError(String msg) {
                super.onError(msg);
            }
        });
    }

    /**
     * Connects the right adapter's three callbacks: add to cart, remove from cart and open a
     * product's detail screen.
     */
    private void initOnClicks() {
        mRightAdapter.setOnClicks(new RightAdapter.OnClicks() {
            @Override
            public void setInfo(boolean islog, int[] loc, RightVo rightVo, long total, final AddCallback addCallback) {
                // Add (type 1). A false islog from the adapter shows the login prompt and sends
                // nothing. commodity is the id in string form, the same form setData stores.
                if (islog == false) {
                    dialog_log(StoreDetailsActivity.this, "当前未登录，请立即登录").show();
                    return;
                } else {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("name", rightVo.getTitle());
                    map.put("commodity", String.valueOf(rightVo.getId()));
                    map.put("shopId", addCollect_id);
                    map.put("phone", phone);
                    map.put("num", String.valueOf(total));
                    map.put("type", String.valueOf(1));
                    NetworkUtils.sendPost("https://api.store-backend.example/taxiApp/Shopping/ShoppingEdit", map, StoreDetailsActivity.this, new NetworkUtils.HttpCallback() {
                        @Override
                        public void onSuccess(JSONObject res) {
                            try {
                                if (res != null) {
                                    final int code = res.getInt("code");
                                    JSONObject data = res.getJSONObject("data");
                                    final JSONArray shoppingList = data.getJSONArray("shoppingList");
                                    final int shopCount = data.getInt("shopCount");
                                    final String shopPriceCount = data.getString("shopPriceCount");
                                    // shopList is rebuilt from the response before the UI
                                    // runnable, so the cart dialog shows the new rows when opened
                                    // next.
                                    initshoppingList(shoppingList);
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (code == 1) {
                                                // After success: full cart refresh, adapter
                                                // notified, dot animation, then the tapped row's
                                                // count is taken from the matching response row.
                                                findShoppingDetail();
                                                addCallback.onSuccess("成功");
                                                playAnimation(loc);
                                                if (shoppingList.length() > 0) {
                                                    store_Shopping_num.setVisibility(View.VISIBLE);
                                                    store_Shopping_num.setText(String.valueOf(shopCount));
                                                    settle_price.setText("共: ¥" + shopPriceCount);
                                                    try {
                                                        for (int i = 0; i < shoppingList.length(); i++) {
                                                            if (rightVo.getCommodity().equals(shoppingList.getJSONObject(i).getString("commodity"))) {
                                                                rightVo.setNum(shoppingList.getJSONObject(i).getInt("num"));
                                                            }
                                                        }
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                } else {
                                                    store_Shopping_num.setVisibility(View.INVISIBLE);
                                                    settle_price.setText("暂未选购商品");
                                                }
                                            } else {
                                                try {
                                                    addCallback.onError(res.getString("msg"));
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                    });
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                try {
                                    addCallback.onError(res.getString("msg"));
                                } catch (JSONException ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onError(String msg) {
                            super.onError(msg);
                            Log.e("TAG", "onError: " + msg);
                            addCallback.onError("请求失败");
                        }
                    });
                }
            }

            @Override
            public void setInfo(RightVo rightVo, long total, final AddCallback addCallback) {
                // Remove (type 0), with no login check and no animation.
                HashMap<String, String> map = new HashMap<>();
                map.put("name", rightVo.getTitle());
                map.put("commodity", String.valueOf(rightVo.getId()));
                map.put("shopId", addCollect_id);
                map.put("phone", phone);
                map.put("num", String.valueOf(total));
                map.put("type", String.valueOf(0));
                NetworkUtils.sendPost("https://api.store-backend.example/taxiApp/Shopping/ShoppingEdit", map, StoreDetailsActivity.this, new NetworkUtils.HttpCallback() {
                    @Override
                    public void onSuccess(JSONObject res) {
                        try {
                            if (res != null) {
                                final int code = res.getInt("code");
                                JSONObject data = res.getJSONObject("data");
                                final JSONArray shoppingList = data.getJSONArray("shoppingList");
                                final int shopCount = data.getInt("shopCount");
                                final String shopPriceCount = data.getString("shopPriceCount");
                                initshoppingList(shoppingList);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (code == 1) {
                                            findShoppingDetail();
                                            addCallback.onSuccess("成功");
                                            // Totals are updated only while the badge shows
                                            // something; a badge that then reads 0 switches to the
                                            // placeholder.
                                            if (!store_Shopping_num.getText().toString().trim().equals("")) {
                                                if (shoppingList.length() > 0) {
                                                    store_Shopping_num.setVisibility(View.VISIBLE);
                                                    store_Shopping_num.setText(String.valueOf(shopCount));
                                                    settle_price.setText("共: ¥" + shopPriceCount);
                                                    try {
                                                        for (int i = 0; i < shoppingList.length(); i++) {
                                                            if (rightVo.getCommodity().equals(shoppingList.getJSONObject(i).getString("commodity"))) {
                                                                rightVo.setNum(shoppingList.getJSONObject(i).getInt("num"));
                                                            }
                                                        }
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                                if (Integer.parseInt(store_Shopping_num.getText().toString().trim()) == 0) {
                                                    store_Shopping_num.setVisibility(View.INVISIBLE);
                                                    settle_price.setText("暂未选购商品");
                                                }

                                            }
                                        } else {
                                            try {
                                                addCallback.onError(res.getString("msg"));
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            try {
                                addCallback.onError(res.getString("msg"));
                            } catch (JSONException ex) {
                                ex.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onError(String msg) {
                        super.onError(msg);
                        Log.e("TAG", "onError: " + msg);
                        addCallback.onError("请求失败");
                    }
                });
            }

            @Override
            public void setInfo(RightVo rightVo, int shopStatus) {
                // Opens the product screen for REQUEST_CODE_100; the shopStatus passed is the
                // adapter's argument, which shadows the field.
                Intent intent = new Intent(StoreDetailsActivity.this, GoodsActivity.class);
                intent.putExtra("id", rightVo.getId());
                intent.putExtra("shopId", addCollect_id);
                intent.putExtra("shopStatus", shopStatus);
                intent.putExtra("businessEndTime", businessEndTime);
                intent.putExtra("commodity", rightVo.getCommodity());
                startActivityForResult(intent, REQUEST_CODE_100);
            }
        });
    }

    /**
     * Overwrites RecyclerView's private mMaxFlingVelocity by reflection. getDeclaredField looks
     * only at the runtime class, so a RecyclerView subclass makes it throw NoSuchFieldException;
     * any failure is printed and the default speed stays.
     */
    public void setMaxFlingVelocity(RecyclerView recyclerView, int velocity) {
        try {
            Field field = recyclerView.getClass().getDeclaredField("mMaxFlingVelocity");
            field.setAccessible(true);
            field.set(recyclerView, velocity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
