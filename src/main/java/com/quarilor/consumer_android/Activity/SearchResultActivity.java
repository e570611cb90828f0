/*
 * Runs a shop search for a typed query and shows the matching shops, each with a horizontal strip
 * of its goods. initView wires the views, seeds the query from the launching intent, builds the
 * distance and rating option lists, asks for location permission and fires a first search. Every
 * search goes submit → initData, which turns the two filter labels into request codes, stores the
 * query in search history once, posts it with the saved phone and the app-wide coordinates, and
 * parses the reply into Store objects that each carry a StoreShop list. ResultAdapter shows those
 * stores and gives each row a ResultSubAdapter; either level opens StoreDetailsActivity using the
 * activity's phone and coordinate fields, while initPop's popups change a filter and search again.
 */
package com.quarilor.consumer_android.Activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.quarilor.consumer_android.Adapter.PopAdapter;
import com.quarilor.consumer_android.Base.BaseActivity;
import com.quarilor.consumer_android.Base.MyApplication;
import com.quarilor.consumer_android.Custom.RoundImgView;
import com.quarilor.consumer_android.Entity.HistorySearch;
import com.quarilor.consumer_android.Entity.HistorySearchDao;
import com.quarilor.consumer_android.Entity.Store;
import com.quarilor.consumer_android.Entity.StoreShop;
import com.quarilor.consumer_android.R;
import com.quarilor.consumer_android.Utils.DbHelper;
import com.quarilor.consumer_android.Utils.LoadingDialog;
import com.quarilor.consumer_android.Utils.MyDialog;
import com.quarilor.consumer_android.Utils.MyDouble;
import com.quarilor.consumer_android.Utils.NetworkUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.PermissionRequest;

public class SearchResultActivity extends BaseActivity implements View.OnClickListener, TextWatcher {

    private RelativeLayout search_result_distance_rl, search_result_grade_rl, place_rl, product, search_result_rl_bg;
    private TextView search_result_distance_tv, search_result_grade_tv, search_result_tv;
    private ImageView search_result_distance_sn, search_result_grade_sn, search_result_clearn_et, back;
    /**
     * Option labels for the two filter popups; initPop shows one list and writes the chosen label
     * into the matching header TextView, which initData later maps to a code.
     */
    private List<String> distance, grade;
    private LinearLayout search_result_ll_height, search_result_ll_sn;
    private LinearLayout popwin_supplier_list_bottom;
    private PopupWindow popupWindow;
    private EditText search_result_edit;
    private RecyclerView search_result_rv;
    /**
     * edit holds the trimmed query captured by submit and read by initData; distan and sotrType
     * are the request codes initData derives; phone is the saved user phone passed on by the
     * adapters' click handlers.
     */
    private String edit,distan, sotrType, phone;
    /**
     * Non-null only while a request is pending; initData creates it only when null, and both the
     * success path and showPlaceholder dismiss it and reset it to null so the next search can show
     * a fresh one.
     */
    private Dialog loadingDialog;
    /**
     * Copied from MyApplication at each search, so the request and the detail-screen extras use
     * the same snapshot.
     */
    private double longtitude, latitude;
    /**
     * Rebuilt from scratch on every successful response and handed to a new ResultAdapter, so
     * results never accumulate across searches.
     */
    private ArrayList<Store> searchResults;
    private ArrayList<StoreShop> storeShops;
    private HistorySearchDao historySearchDao;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_result);
        initView();
    }

    private void initView() {
        search_result_distance_rl = (RelativeLayout) findViewById(R.id.search_result_distance_rl);
        search_result_distance_tv = (TextView) findViewById(R.id.search_result_distance_tv);
        search_result_ll_height = (LinearLayout) findViewById(R.id.search_result_ll_height);
        search_result_grade_rl = (RelativeLayout) findViewById(R.id.search_result_grade_rl);
        search_result_distance_sn = (ImageView) findViewById(R.id.search_result_distance_sn);
        search_result_grade_sn = (ImageView) findViewById(R.id.search_result_grade_sn);
        search_result_grade_tv = (TextView) findViewById(R.id.search_result_grade_tv);
        search_result_ll_sn = (LinearLayout) findViewById(R.id.search_result_ll_sn);
        search_result_edit = (EditText) findViewById(R.id.search_result_edit);
        search_result_rv = (RecyclerView) findViewById(R.id.search_result_rv);
        search_result_tv = (TextView) findViewById(R.id.search_result_tv);
        product = (RelativeLayout) findViewById(R.id.supplier_list_product);
        search_result_clearn_et = (ImageView) findViewById(R.id.search_result_clearn_et);
        search_result_rl_bg = (RelativeLayout) findViewById(R.id.search_result_rl_bg);
        place_rl = (RelativeLayout) findViewById(R.id.place_rl);
        back = (ImageView) findViewById(R.id.back);

        search_result_clearn_et.setOnClickListener(this);
        search_result_distance_rl.setOnClickListener(this);
        search_result_grade_rl.setOnClickListener(this);
        search_result_grade_sn.setOnClickListener(this);
        search_result_tv.setOnClickListener(this);
        back.setOnClickListener(this);
        Intent intent = getIntent();
        if (intent != null) {
            String good = intent.getStringExtra("good");
            search_result_edit.setText(good);
            search_result_clearn_et.setVisibility(View.VISIBLE);
        }
        search_result_edit.requestFocus();
        search_result_edit.addTextChangedListener(this);
        distance = new ArrayList<>();
        distance.add("全部");
        distance.add("0-2km");
        distance.add("0-4km");
        distance.add("0-10km");
        grade = new ArrayList<>();
        grade.add("由高到低");
        grade.add("由低到高");

        // The permission request runs before the first search, but the search itself reads
        // coordinates from MyApplication and does not wait for the permission result.
        methodRequiresTwoPermission();
        //历史记录搜索
        historySearchDao = DbHelper.getInstance(SearchResultActivity.this).getHistorySearchDao();
        //开启默认搜索
        submit(search_result_distance_tv.getText().toString().trim(), search_result_grade_tv.getText().toString().trim());

        //用户手机号
        phone = getSharedPreferences("transition", MODE_PRIVATE).getString("phone", null);

    }

    /**
     * Request code 1 here matches the code in the PermissionRequest below; if all permissions are
     * already held nothing is requested.
     */
    @AfterPermissionGranted(1)
    private void methodRequiresTwoPermission() {
        String[] perms = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
        if (!EasyPermissions.hasPermissions(this, perms)) {
            EasyPermissions.requestPermissions(
                    new PermissionRequest.Builder(this, 1, perms)
                            .setRationale(R.string.location_permission)
                            .setPositiveButtonText(R.string.confirm)
                            .setNegativeButtonText(R.string.cancel)
                            .setTheme(R.style.Dialog)
                            .build());
        }
    }

    /**
     * Takes the distance label s and rating label s1 from the header TextViews; it hides both the
     * list and the placeholder so only the loading dialog shows until the response decides which
     * one to reveal.
     */
    private void initData(String s, String s1) {
        place_rl.setVisibility(View.GONE);
        search_result_rv.setVisibility(View.GONE);
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog.createLoadingDialog(SearchResultActivity.this, "正在加载中...");
            loadingDialog.show();
        }
        longtitude = MyApplication.mLongitude;
        latitude = MyApplication.mLatitude;
        // Maps the distance label to a radius code, for example "0-4km" gives "4", while "全部" and
        // the initial header text "距离" both give "0"; a label matching none of these leaves distan
        // at its previous value.
        if (s.equals("全部")) {
            distan = "0";
        } else if (s.equals("距离")) {
            distan = "0";
        } else if (s.equals("0-2km")) {
            distan = "2";
        } else if (s.equals("0-4km")) {
            distan = "4";
        } else if (s.equals("0-10km")) {
            distan = "10";
        }
        // Same mapping for sorting: "评分" (the initial header) and "由高到低" both give "0", "由低到高"
        // gives "1".
        if (s1.equals("评分")) {
            sotrType = "0";
        } else if (s1.equals("由高到低")) {
            sotrType = "0";
        } else if (s1.equals("由低到高")) {
            sotrType = "1";
        }
        HistorySearch historySearch = new HistorySearch();
        historySearch.setName(edit);
        // Inserts the query only when no history row already has that exact name, so repeating a
        // search does not create duplicates.
        if (historySearchDao != null && historySearchDao.queryBuilder().where(HistorySearchDao.Properties.Name.eq(edit)).count() <= 0) {
            historySearchDao.insert(historySearch);
        }

        HashMap<String, String> map = new HashMap<>();
        // Reads the phone again at request time instead of using the field, since the field is
        // only filled after the first search has started; the key is left out of the map when
        // nothing is stored.
        String phone =   getSharedPreferences("transition", MODE_PRIVATE).getString("phone", null);
        if(phone!=null){
            map.put("phone", phone);
        }

        map.put("name", edit);
        map.put("sortType", sotrType);
        map.put("distance", distan);
        map.put("lng", String.valueOf(longtitude));
        map.put("lat", String.valueOf(latitude));

        // The callback's UI work is wrapped in runOnUiThread so view changes happen on the main
        // thread whichever thread NetworkUtils calls back on.
        NetworkUtils.sendPost("https://api.shop.example/taxiApp/Commodity/selectShopCommList", map, this, new NetworkUtils.HttpCallback() {
            @Override
            public void onSuccess(JSONObject res) {
                if (res != null) {
                    try {
                        int code = res.getInt("code");
                        // Only code 1 counts as success; any other code, a null body, an empty
                        // data array or a JSONException all end in showPlaceholder.
                        if (code == 1) {
                            JSONArray data = res.getJSONArray("data");
                            searchResults = new ArrayList<>();
                            searchResults.clear();
                            if (data.length() > 0) {
                                // Posted before the parsing loop, so the dialog closes and the
                                // list becomes visible early; if parsing then throws,
                                // showPlaceholder hides the list again.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (loadingDialog != null) {
                                            loadingDialog.dismiss();
                                            loadingDialog = null;
                                        }
                                        search_result_rv.setVisibility(View.VISIBLE);

                                        place_rl.setVisibility(View.GONE);

                                    }
                                });
                                for (int i = 0; i < data.length(); i++) {
                                    Store store = new Store();
                                    // Each entry has a nested "store" object for shop fields plus
                                    // a top-level "distance" and a "commList" array of goods; a
                                    // missing key throws JSONException and abandons the whole
                                    // result.
                                    store.setShopName(data.getJSONObject(i).getJSONObject("store").getString("shopName"));
                                    store.setShopImage(data.getJSONObject(i).getJSONObject("store").getString("shopImage"));
                                    store.setGiveMark(data.getJSONObject(i).getJSONObject("store").getDouble("giveMark"));
                                    store.setBusinessStartTime(data.getJSONObject(i).getJSONObject("store").getString("businessStartTime"));
                                    store.setBusinessEndTime(data.getJSONObject(i).getJSONObject("store").getString("businessEndTime"));
                                    store.setShopStatus(data.getJSONObject(i).getJSONObject("store").getInt("shopStatus"));
                                    store.setId(data.getJSONObject(i).getJSONObject("store").getString("id"));
                                    store.setPhone(data.getJSONObject(i).getJSONObject("store").getString("phone"));
                                    store.setAutomaticOrder(data.getJSONObject(i).getJSONObject("store").getInt("automaticOrder"));
                                    store.setDispatching(data.getJSONObject(i).getJSONObject("store").getInt("dispatching"));
                                    store.setSelfMention(data.getJSONObject(i).getJSONObject("store").getInt("selfMention"));
                                    store.setShopAddress(data.getJSONObject(i).getJSONObject("store").getString("shopAddress"));
                                    store.setShopIntro(data.getJSONObject(i).getJSONObject("store").getString("shopIntro"));
                                    store.setDistance(data.getJSONObject(i).getDouble("distance"));

                                    // A new list per store, so each Store keeps its own goods; the
                                    // field ends up pointing at the last store's list.
                                    storeShops = new ArrayList<>();
                                    storeShops.clear();
                                    for (int j = 0; j < data.getJSONObject(i).getJSONArray("commList").length(); j++) {
                                        StoreShop storeShop = new StoreShop();
                                        storeShop.setImage(data.getJSONObject(i).getJSONArray("commList").getJSONObject(j).getString("image"));
                                        storeShop.setName(data.getJSONObject(i).getJSONArray("commList").getJSONObject(j).getString("name"));
                                        storeShop.setIsDiscount(data.getJSONObject(i).getJSONArray("commList").getJSONObject(j).getInt("isDiscount"));
                                        storeShop.setShopId(data.getJSONObject(i).getJSONArray("commList").getJSONObject(j).getString("shopId"));
                                        storeShop.setWeight(data.getJSONObject(i).getJSONArray("commList").getJSONObject(j).getDouble("weight"));
                                        storeShop.setUnit(data.getJSONObject(i).getJSONArray("commList").getJSONObject(j).getString("unit"));
                                        storeShop.setId(data.getJSONObject(i).getJSONArray("commList").getJSONObject(j).getString("id"));
                                        storeShop.setNum(data.getJSONObject(i).getJSONArray("commList").getJSONObject(j).getInt("num"));
                                        storeShop.setInventory(data.getJSONObject(i).getJSONArray("commList").getJSONObject(j).getInt("inventory"));
                                        // discountPrice is read only for discounted goods
                                        // (isDiscount 1); ResultSubAdapter likewise reads it only
                                        // in that case, so non-discounted items never need the
                                        // key.
                                        if(data.getJSONObject(i).getJSONArray("commList").getJSONObject(j).getInt("isDiscount")==1){
                                            storeShop.setDiscountPrice(data.getJSONObject(i).getJSONArray("commList").getJSONObject(j).getDouble("discountPrice"));
                                            storeShop.setPrice(data.getJSONObject(i).getJSONArray("commList").getJSONObject(j).getDouble("price"));
                                        }else {
                                            storeShop.setPrice(data.getJSONObject(i).getJSONArray("commList").getJSONObject(j).getDouble("price"));
                                        }

                                        storeShops.add(storeShop);
                                    }
                                    store.setList(storeShops);

                                    searchResults.add(store);

                                }
                                // The adapter is built only after every store has been parsed, so
                                // the list appears complete in one step.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        //数据的展示
                                        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(SearchResultActivity.this);
                                        search_result_rv.setLayoutManager(linearLayoutManager);
                                        search_result_rv.setHasFixedSize(true);
                                        ResultAdapter resultAdapter = new ResultAdapter(searchResults, SearchResultActivity.this);
                                        search_result_rv.setAdapter(resultAdapter);
                                    }
                                });

                            } else {
                                if (data.length() <= 0) {
                                    showPlaceholder();
                                }
                            }
                        } else {
                            showPlaceholder();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showPlaceholder();
                    }
                } else {
                    showPlaceholder();
                }
            }

            @Override
            public void onError(String e) {
                super.onError(e);
                Log.e("TAG", "onError: " + e);
                showPlaceholder();
            }

            @Override
            public void onErrorD() {
                super.onErrorD();
                showPlaceholder();
            }
        });
    }

    /**
     * Common failure and empty-result path: closes any loading dialog and swaps the list for the
     * placeholder layout, on the main thread.
     */
    private void showPlaceholder() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
                search_result_rv.setVisibility(View.GONE);
                place_rl.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Opens the filter popup under the filter row; i selects the filter, 0 for distance and any
     * other value for rating, and an empty option list shows nothing.
     */
    private void initPop(List<String> list, int i) {
        if (list.size() > 0 && list != null) {
            View view = View.inflate(this, R.layout.popwin_supplier_list, null);
            ListView popListView = (ListView) view.findViewById(R.id.popwin_supplier_list_lv);
            // Kept in a field so onClick can recognise taps on this dimmed area by its id.
            popwin_supplier_list_bottom = (LinearLayout) view.findViewById(R.id.popwin_supplier_list_bottom);
            //创建popuwindow对象，指定宽度和高度
            popupWindow = new PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Outside-touchable with a background drawable lets a tap outside close the popup, and
            // focusable lets it take key events such as back.
            popupWindow.setOutsideTouchable(true);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setFocusable(true);
            //在控件底部显示
            popupWindow.showAsDropDown(search_result_ll_sn, 0, 0);

            if (i == 0) {
                // The adapter receives the header's current text alongside the options.
                PopAdapter popAdapter = new PopAdapter(list, this, search_result_distance_tv.getText().toString());
                popListView.setAdapter(popAdapter);

            } else {
                PopAdapter popAdapter = new PopAdapter(list, this, search_result_grade_tv.getText().toString());
                popListView.setAdapter(popAdapter);
            }
            ViewGroup.LayoutParams layoutParams = popwin_supplier_list_bottom.getLayoutParams();

            // Measured at the filter row's exact width with a large upper height limit, so
            // getMeasuredHeight gives the full content height of the options before layout.
            popListView.measure(View.MeasureSpec.makeMeasureSpec(search_result_ll_sn.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST));
            int popListView_Height = popListView.getMeasuredHeight();
            int search_result_rl_bg_Height = search_result_rl_bg.getMeasuredHeight();
            int search_result_ll_sn_Height = search_result_ll_sn.getMeasuredHeight();

            int search_result_ll_heights = search_result_ll_height.getMeasuredHeight();

            // The dim area fills what remains of the container under the popup; for example a
            // 1800px container with a 300px list, 150px top bar and 120px filter row gives
            // 1800-300-150-120 = 1230px.
            layoutParams.height = search_result_ll_heights - popListView_Height - search_result_rl_bg_Height - search_result_ll_sn_Height;
            popwin_supplier_list_bottom.setLayoutParams(layoutParams);
            // Alpha 200 out of 255 leaves the dim background partly see-through over the results.
            popwin_supplier_list_bottom.getBackground().setAlpha(200);

            popwin_supplier_list_bottom.setOnClickListener(this);
            popListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (popupWindow != null) {
                        popupWindow.dismiss();
                    }
                    // The chosen label is written to the header first because submit reads both
                    // filters back from the header TextViews.
                    String data = list.get(position);
                    if (i == 0) {
                        search_result_distance_tv.setText(data);
                        submit(search_result_distance_tv.getText().toString().trim(), search_result_grade_tv.getText().toString().trim());
                        // A filter left at "全部" shows in the plain colour; any other choice is
                        // highlighted in the theme colour.
                        search_result_distance_tv.setTextColor(getResources().getColor(R.color.theme_black));
                        if (!search_result_distance_tv.getText().toString().trim().equals("全部")) {
                            search_result_distance_tv.setTextColor(getResources().getColor(R.color.theme));
                        }
                    } else {
                        search_result_grade_tv.setText(data);
                        submit(search_result_distance_tv.getText().toString().trim(), search_result_grade_tv.getText().toString().trim());
                        search_result_grade_tv.setTextColor(getResources().getColor(R.color.theme_black));
                        if (!search_result_grade_tv.getText().toString().trim().equals("评分")) {
                            search_result_grade_tv.setTextColor(getResources().getColor(R.color.theme));
                        }
                    }
                }
            });

            // On every close, including taps outside, a header keeps the theme colour unless it
            // still shows its initial label "距离" or "评分".
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {

                    if (!search_result_distance_tv.getText().toString().trim().equals("距离")) {
                        search_result_distance_tv.setTextColor(getResources().getColor(R.color.theme));
                    } else {
                        search_result_distance_tv.setTextColor(getResources().getColor(R.color.theme_black));
                    }
                    if (!search_result_grade_tv.getText().toString().trim().equals("评分")) {
                        search_result_grade_tv.setTextColor(getResources().getColor(R.color.theme));
                    } else {
                        search_result_grade_tv.setTextColor(getResources().getColor(R.color.theme_black));
                    }
                }
            });
        }
    }

    /**
     * Single entry for searching: trims the query into the edit field that initData reads; an
     * empty query shows a prompt dialog and sends no request, which also happens on the first
     * search when the intent brought no text.
     */
    private void submit(String s, String s1) {
        // validate
        edit = search_result_edit.getText().toString().trim();
        if (TextUtils.isEmpty(edit)) {
            MyDialog.dialog_one(SearchResultActivity.this, "请输入搜索内容").show();
            return;
        }else {
        initData(s, s1);
        }
    }

    @Override
    public void onClick(View view) {
        // Dispatches every click registered in initView and initPop by view id.
        switch (view.getId()) {

            case R.id.search_result_clearn_et:
                // Clearing the text also hides this icon through onTextChanged.
                search_result_edit.setText("");
                break;
            case R.id.search_result_tv:
                // The clear icon is visible exactly when the box has text, so its visibility
                // stands in for a non-empty check before searching.
                if (search_result_clearn_et.getVisibility() == View.VISIBLE) {
                    submit(search_result_distance_tv.getText().toString().trim(), search_result_grade_tv.getText().toString().trim());
                }
                break;
            case R.id.search_result_distance_rl:
                // The header is highlighted while its popup is open; the popup's dismiss listener
                // restores the right colour afterwards.
                search_result_distance_tv.setTextColor(getResources().getColor(R.color.theme));
                initPop(distance, 0);
                break;
            case R.id.search_result_grade_rl:
                search_result_grade_tv.setTextColor(getResources().getColor(R.color.theme));
                initPop(grade, 1);
                break;
            case R.id.popwin_supplier_list_bottom:
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                break;
            case R.id.back:
                finish();
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        // Shows the clear icon only while the box has text; initView sets the text before adding
        // this watcher, which is why it sets the icon visible itself.
        if (charSequence.length() > 0) {
            search_result_clearn_et.setVisibility(View.VISIBLE);
        } else {
            search_result_clearn_et.setVisibility(View.GONE);
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }

    /**
     * Binds one row per Store from the parsed results; it reads phone, latitude and longtitude
     * from the enclosing activity when a row is clicked.
     */
    public class ResultAdapter extends RecyclerView.Adapter<ResultAdapter.ViewHolder> {

        public ArrayList<Store> list;
        public Context context;

        public ResultAdapter(ArrayList<Store> list, SearchResultActivity context) {
            this.list = list;
            this.context = context;
        }

        @NonNull
        @Override
        public ResultAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // 新建一个Viewholder 返回
            // 在这里实例化我们的ViewHolder
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_item, parent, false);
            ResultAdapter.ViewHolder vh = new ResultAdapter.ViewHolder(view);
            return vh;
        }

        @Override
        public void onBindViewHolder(@NonNull ResultAdapter.ViewHolder viewHolder, int i) {
            // shopStatus 0 hides the closed-shop overlay and any other value shows it.
            if (list.get(i).getShopStatus() == 0) {
                viewHolder.home_Item_img_closed.setVisibility(View.GONE);
            } else {
                viewHolder.home_Item_img_closed.setVisibility(View.VISIBLE);
            }
            String shopImage = list.get(i).getShopImage();
            RequestOptions options = new RequestOptions()
                    .placeholder(R.drawable.icon_placeholder)
                    .fallback(R.drawable.icon_placeholder)
                    .error(R.drawable.icon_placeholder);
            // shopImage may hold several comma-separated URLs; only the first is loaded, and the
            // same placeholder covers loading, null and failure.
            if (shopImage.contains(",")){
                String[] shopImages=shopImage.split(",");
                Glide.with(context).load(shopImages[0]).apply(options).into(viewHolder.home_Item_img);

            }else {
                Glide.with(context).load(shopImage).apply(options).into(viewHolder.home_Item_img);
            }

            viewHolder.home_Item_name.setText(list.get(i).getShopName());

            viewHolder.home_Item_Grade.setText(list.get(i).getGiveMark() + "");
            viewHolder.home_Item_time.setText("营业时间 " + list.get(i).getBusinessStartTime() + "-" + list.get(i).getBusinessEndTime());
            if (list.get(i).getDistance() != null) {
                // A distance whose text starts with "0" is under 1 km and shown in metres: 0.4567
                // rounds up to 0.457, goes to MyDouble.mul with 1000, and the text before the
                // decimal point gets an "m" suffix. Other values round up to one decimal in km, so
                // 3.14159 shows as "3.2km".
                if (list.get(i).getDistance().toString().substring(0, 1).equals("0")) {
                    BigDecimal bg = BigDecimal.valueOf(list.get(i).getDistance()).setScale(3, RoundingMode.UP);
                    double mul = MyDouble.mul(bg.doubleValue(), 1000);
                    String s = String.valueOf(mul);
                    String substring = s.substring(0, s.indexOf("."));
                    viewHolder.home_Item_Distance.setText(substring + "m");
                } else {
                    BigDecimal bg = BigDecimal.valueOf(list.get(i).getDistance()).setScale(1, RoundingMode.UP);
                    viewHolder.home_Item_Distance.setText(bg.doubleValue() + "km");
                }
            }

            // 点击跳转详情
            viewHolder.home_Item_ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, StoreDetailsActivity.class);
                    Bundle bundle = new Bundle();
                    // Sends the whole Store as a parcelable plus its id, distance and the search
                    // coordinates, using the position captured when the row was bound.
                    if (list.size() > 0) {
                        Store store = list.get(i);
                        bundle.putParcelable("store", store);
                        intent.putExtra("phone", phone);
                        intent.putExtra("addCollect", store.getId());
                        intent.putExtra("distance",store.getDistance());
                        intent.putExtra("lat",String.valueOf(latitude));
                        intent.putExtra("lng",String.valueOf(longtitude));
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                }
            });

            //子rv
            viewHolder.home_item_rv.setVisibility(View.VISIBLE);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
            linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            viewHolder.home_item_rv.setLayoutManager(linearLayoutManager);
            ResultSubAdapter resultSubAdapter = new ResultSubAdapter(list.get(i),context, list.get(i).getShopStatus());
            viewHolder.home_item_rv.setAdapter(resultSubAdapter);
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            public RecyclerView home_item_rv;
            public RoundImgView home_Item_img, home_Item_img_closed;
            public TextView home_Item_name, home_Item_Grade, home_Item_time, home_Item_Distance;
            public LinearLayout home_Item_ll;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                home_item_rv = (RecyclerView) itemView.findViewById(R.id.home_item_rv);
                home_Item_img = (RoundImgView) itemView.findViewById(R.id.home_Item_img);
                home_Item_img_closed = (RoundImgView) itemView.findViewById(R.id.home_Item_img_closed);
                home_Item_name = (TextView) itemView.findViewById(R.id.home_Item_name);
                home_Item_Grade = (TextView) itemView.findViewById(R.id.home_Item_Grade);
                home_Item_time = (TextView) itemView.findViewById(R.id.home_Item_time);
                home_Item_Distance = (TextView) itemView.findViewById(R.id.home_Item_Distance);
                home_Item_ll = (LinearLayout) itemView.findViewById(R.id.home_Item_ll);
            }

        }
    }

    /**
     * Lists one store's goods in the row's horizontal strip; storeShop is the whole Store, and its
     * list drives the item count.
     */
    public class ResultSubAdapter extends RecyclerView.Adapter<ResultSubAdapter.ViewHolder> {

        public Store storeShop;
        public Context context;
        public Integer shopStatus;

        public ResultSubAdapter(Store storeShop, Context context, Integer shopStatus) {
            this.storeShop = storeShop;
            this.context = context;
            this.shopStatus = shopStatus;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // 新建一个Viewholder 返回
            // 在这里实例化我们的ViewHolder
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_item_rv_item, parent, false);
            ViewHolder vh = new ViewHolder(view);
            return vh;
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {

            ArrayList<StoreShop> storeShops = storeShop.getList();
            Log.e("TAG", "onBindViewHolder: " + storeShops);


            viewHolder.rv_item_name.setText(storeShops.get(i).getName());

            // shopStatus 1 shows an overlay on every item image; other values hide it.
            if (shopStatus == 1) {
                viewHolder.rv_item_image_place.setVisibility(View.VISIBLE);

            } else {
                viewHolder.rv_item_image_place.setVisibility(View.GONE);

            }

            //原价
            Integer isDiscount = storeShops.get(i).getIsDiscount();
            // Discounted items show the original price struck through next to the discount price;
            // otherwise the discount block is hidden and only the price shows. setFlags replaces
            // the paint flags with strikethrough alone, so anti-aliasing is turned back on right
            // after.
            if(isDiscount== 1){
                viewHolder.rv_item_discountPrice.setVisibility(View.VISIBLE);
                viewHolder.rv_item_small_discount.setText(storeShops.get(i).getPrice().toString());
                viewHolder.rv_item_small.setText(storeShops.get(i).getDiscountPrice().toString());
                //删除线
                viewHolder.rv_item_small_discount.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                //抗锯齿
                viewHolder.rv_item_small_discount.getPaint().setAntiAlias(true);

            }else {
                viewHolder.rv_item_discountPrice.setVisibility(View.GONE);
                viewHolder.rv_item_small.setText(storeShops.get(i).getPrice().toString());
            }

            String getImage = storeShops.get(i).getImage();
            RequestOptions options = new RequestOptions()
                    .placeholder(R.drawable.commodity_placeholder)
                    .fallback(R.drawable.commodity_placeholder)
                    .error(R.drawable.commodity_placeholder);
            Glide.with(context).load(getImage).apply(options).into(viewHolder.rv_item_image);

            // Opens the same detail screen as a store row and adds the store's full goods list as
            // Gson JSON under "commList".
            viewHolder.rv_item_ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, StoreDetailsActivity.class);
                    Bundle bundle = new Bundle();
                    if (storeShops.size() > 0) {
                        Gson gson = new Gson();
                        String json = gson.toJson(storeShops);
                        bundle.putParcelable("store", storeShop);
                        intent.putExtra("phone", phone);
                        intent.putExtra("addCollect", storeShop.getId());
                        intent.putExtra("distance", storeShop.getDistance());
                        intent.putExtra("lat", String.valueOf(latitude));
                        intent.putExtra("lng", String.valueOf(longtitude));
                        intent.putExtra("commList", json);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                }
            });

        }

        @Override
        public int getItemCount() {
            return storeShop.getList().size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            public TextView rv_item_small, rv_item_small_discount, rv_item_name;
            public RoundImgView rv_item_image, rv_item_image_place;
            public LinearLayout rv_item_discountPrice,rv_item_price,  rv_item_ll;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                rv_item_small = (TextView) itemView.findViewById(R.id.rv_item_small);
                rv_item_small_discount = (TextView) itemView.findViewById(R.id.rv_item_small_discount);
                rv_item_name = (TextView) itemView.findViewById(R.id.rv_item_name);
                rv_item_image = (RoundImgView) itemView.findViewById(R.id.rv_item_image);
                rv_item_image_place = (RoundImgView) itemView.findViewById(R.id.rv_item_image_place);
                rv_item_discountPrice=(LinearLayout) itemView.findViewById(R.id.rv_item_discountPrice);
                rv_item_price=(LinearLayout) itemView.findViewById(R.id.rv_item_price);
                rv_item_ll = (LinearLayout) itemView.findViewById(R.id.rv_item_ll);
            }

        }
    }
}
