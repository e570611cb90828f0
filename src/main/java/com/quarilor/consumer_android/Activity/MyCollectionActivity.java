/*
 * Shows the user's collected shops. It fetches them from the server for the phone number stored in
 * the "transition" preferences, parses each JSON entry into a Store, and asks the AMap
 * DistanceSearch service how far each shop is from the user. The user's position comes from
 * coordinates cached in MyApplication or, failing that, from an AMapLocUtils fix, after location
 * permission is obtained through EasyPermissions. Because the shop list and the position can
 * arrive in either order, whichever arrives second starts the distance search. The list adapter is
 * built only when distances come back, and tapping a row opens StoreDetailsActivity with that
 * Store.
 */
package com.quarilor.consumer_android.Activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.amap.api.location.AMapLocation;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.DistanceItem;
import com.amap.api.services.route.DistanceResult;
import com.amap.api.services.route.DistanceSearch;
import com.quarilor.consumer_android.Adapter.HomeAdapter;
import com.quarilor.consumer_android.Base.BaseActivity;
import com.quarilor.consumer_android.Base.MyApplication;
import com.quarilor.consumer_android.Entity.Store;
import com.quarilor.consumer_android.R;
import com.quarilor.consumer_android.Utils.AMapLocUtils;
import com.quarilor.consumer_android.Utils.LoadingDialog;
import com.quarilor.consumer_android.Utils.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.PermissionRequest;

/**
 * Acts as its own click, list-item and distance-search listener, so the fields below are shared
 * between the network, location and search callbacks.
 */
public class MyCollectionActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, DistanceSearch.OnDistanceSearchListener {

    private ImageView back;
    private ListView collect_List;
    private Dialog loadingDialog;
    /**
     * Null until the first non-empty response; its indices match both the list rows and the order
     * of distance results.
     */
    private ArrayList<Store> stores;
    /**
     * Both coordinates are kept as strings and stay null until a position is known;
     * searchDistances parses them back with Double.valueOf.
     */
    private String longtitudes;
    private String latitudes;
    private RelativeLayout place_rl;
    private DistanceSearch distanceSearch;
    /**
     * Read from the same preferences key as the request parameter; when null, row clicks take the
     * reduced path in onItemClick.
     */
    private String phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_collection);
        initView();
    }

    private void initView() {
        back = findViewById(R.id.back);
        collect_List = findViewById(R.id.collect_List);
        place_rl = findViewById(R.id.place_rl);
        back.setOnClickListener(this);
        collect_List.setOnItemClickListener(this);
        // Permission and location are requested before the load so that a cached position is
        // usually in place by the time the response is parsed.
        methodRequiresTwoPermission();
        initData();
        SharedPreferences sharedPreferences = getSharedPreferences("transition",
                MODE_PRIVATE);
        phone = sharedPreferences.getString("phone", null);
        // Created only after the load and location request have started, which is why the location
        // callback checks it for null before searching.
        distanceSearch = new DistanceSearch(this);
        distanceSearch.setDistanceSearchListener(this);
    }

    /**
     * EasyPermissions calls this method again once the permissions requested with code 1 are
     * granted, so the location lookup also runs after the user accepts.
     */
    @AfterPermissionGranted(1)
    private void methodRequiresTwoPermission() {
        String[] perms = {"android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION"};
        if (EasyPermissions.hasPermissions(this, perms)) {
            // A value of exactly 0 in either axis is treated as "no cached position", so a fresh
            // fix is requested in that case.
            if (MyApplication.mLatitude != 0 && MyApplication.mLongitude != 0) {
                latitudes = String.valueOf(MyApplication.mLatitude);
                longtitudes = String.valueOf(MyApplication.mLongitude);
            } else {
                AMapLocUtils util = new AMapLocUtils();
                util.getLonLat(MyCollectionActivity.this, new AMapLocUtils.LonLatListener() {
                    @Override
                    public void getLonLat(AMapLocation aMapLocation) {
                        longtitudes = String.valueOf(aMapLocation.getLongitude());
                        latitudes = String.valueOf(aMapLocation.getLatitude());
                        // Writes the fix back to the shared cache so later calls take the branch
                        // above without asking for a new location.
                        MyApplication.mLatitude = Double.valueOf(latitudes);
                        MyApplication.mLongitude = Double.valueOf(longtitudes);
                        // The list may already have arrived without a position; search now.
                        if (stores != null && stores.size() > 0 && distanceSearch != null) {
                            searchDistances();
                        }
                    }
                });

            }
        } else {
            // Requests both location permissions with code 1, matching the annotation above; if
            // they are refused, the coordinates stay null and no distances are computed.
            EasyPermissions.requestPermissions(new PermissionRequest.Builder(this, 1, perms)
                    .setRationale(R.string.location_permission)
                    .setPositiveButtonText(R.string.confirm)
                    .setNegativeButtonText(R.string.cancel)
                    .setTheme(R.style.Dialog)
                    .build());
        }
    }

    @Override
    public void onClick(View v) {
        // Only the back arrow is handled; any other view id falls through without effect.
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
        }
    }

    /**
     * Loads the collected shops; both the list and the empty-state layout stay hidden until one of
     * the callbacks decides which to show.
     */
    private void initData() {
        place_rl.setVisibility(View.GONE);
        collect_List.setVisibility(View.GONE);
        // A null dialog means none is showing, and every callback path below dismisses it and sets
        // it back to null.
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog.createLoadingDialog(this, "正在加载中...");
            loadingDialog.show();
        }
        Map<String, String> paramsMap = new HashMap<String, String>();
        SharedPreferences sharedPreferences = getSharedPreferences("transition",
                MODE_PRIVATE);
        String phone = sharedPreferences.getString("phone", null);
        // Without a stored phone, the request is sent with no parameters.
        if (phone != null) {
            paramsMap.put("phone", phone);
        }
        NetworkUtils.sendPost("https://api.shop.example/taxiApp/Collect/getCollectShop",
                paramsMap, this, new NetworkUtils.HttpCallback() {
                    @Override
                    public void onSuccess(JSONObject res) {
                        if (res != null) {
                            try {
                                // getInt and getJSONArray throw JSONException when "code" or
                                // "data" is missing, which sends the response to the catch branch
                                // and the empty layout.
                                int code = res.getInt("code");
                                JSONArray data = res.getJSONArray("data");
                                String id;
                                String phoneOne;
                                String shopImage;
                                String shopName;
                                int shopStatus;
                                int automaticOrder;
                                int dispatching;
                                int selfMention;
                                String shopAddress;
                                String shopIntro;
                                String wechatAccount;
                                String businessStartTime;
                                String businessEndTime;
                                double lng;
                                double lat;
                                String alipayAccount;
                                double giveMark;
                                // Only a non-empty array shows the list, yet rows appear only once
                                // onDistanceSearched sets the adapter.
                                if (data.length() > 0) {
                                    MyCollectionActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (loadingDialog != null) {
                                                loadingDialog.dismiss();
                                                loadingDialog = null;
                                            }
                                            collect_List.setVisibility(View.VISIBLE);
                                            place_rl.setVisibility(View.GONE);
                                        }
                                    });
                                    stores = new ArrayList<>();
                                    stores.clear();
                                    // Every field below is read with a throwing getter, so a
                                    // single entry missing any key aborts the whole parse into the
                                    // catch branch.
                                    JSONArray jsonArray = new JSONArray(res.getString("data"));
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                                        id = jsonObject.getString("id");
                                        phoneOne = jsonObject.getString("phone");
                                        shopImage = jsonObject.getString("shopImage");
                                        shopName = jsonObject.getString("shopName");
                                        shopStatus = jsonObject.getInt("shopStatus");
                                        automaticOrder = jsonObject.getInt("automaticOrder");
                                        dispatching = jsonObject.getInt("dispatching");
                                        selfMention = jsonObject.getInt("selfMention");
                                        shopAddress = jsonObject.getString("shopAddress");
                                        shopIntro = jsonObject.getString("shopIntro");
                                        wechatAccount = jsonObject.getString("wechatAccount");
                                        businessStartTime = jsonObject.getString("businessStartTime");
                                        businessEndTime = jsonObject.getString("businessEndTime");
                                        lng = jsonObject.getDouble("lng");
                                        lat = jsonObject.getDouble("lat");
                                        alipayAccount = jsonObject.getString("alipayAccount");
                                        giveMark = jsonObject.getDouble("giveMark");
                                        Store store;
                                        // For shopImage "a.jpg,b.jpg" the split gives ["a.jpg",
                                        // "b.jpg"], and the Store gets "a.jpg".
                                        if (shopImage.contains(",")) {
                                            // only the first of several images is shown
                                            String[] shopImages = shopImage.split(",");
                                            store = new Store(id, phoneOne, shopImages[0], shopName, shopStatus, automaticOrder, dispatching, selfMention, shopAddress, shopIntro, wechatAccount,
                                                    businessStartTime, lng, lat, businessEndTime, alipayAccount, giveMark, null);
                                        } else {
                                            store = new Store(id, phoneOne, shopImage, shopName, shopStatus, automaticOrder, dispatching, selfMention, shopAddress, shopIntro, wechatAccount,
                                                    businessStartTime, lng, lat, businessEndTime, alipayAccount, giveMark, null);
                                        }
                                        stores.add(store);
                                    }
                                    // The distance search, and therefore the adapter, is started
                                    // only for code 1; any other code leaves the list visible but
                                    // without rows.
                                    if (code == 1) {
                                        if (longtitudes != null && latitudes != null) {
                                            searchDistances();
                                        } else {
                                            // location not known yet: ask for it and retry once
                                            methodRequiresTwoPermission();
                                            // This second check succeeds only if
                                            // methodRequiresTwoPermission filled the coordinates
                                            // synchronously from the MyApplication cache. If a
                                            // fresh fix is needed, its callback runs
                                            // searchDistances instead.
                                            if (longtitudes != null && latitudes != null) {
                                                searchDistances();
                                            }
                                        }
                                    }
                                } else {
                                    MyCollectionActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (loadingDialog != null) {
                                                loadingDialog.dismiss();
                                                loadingDialog = null;
                                            }
                                            collect_List.setVisibility(View.GONE);
                                            place_rl.setVisibility(View.VISIBLE);
                                        }
                                    });
                                }
                            } catch (JSONException e) {
                                // Any JSON failure, including one partway through the loop, ends
                                // with the empty layout shown and the dialog dismissed.
                                e.printStackTrace();
                                MyCollectionActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (loadingDialog != null) {
                                            loadingDialog.dismiss();
                                            loadingDialog = null;
                                        }
                                        collect_List.setVisibility(View.GONE);
                                        place_rl.setVisibility(View.VISIBLE);
                                    }
                                });
                            }
                        }
                    }

                    @Override
                    public void onError(String msg) {
                        super.onError(msg);
                        MyCollectionActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (loadingDialog != null) {
                                    loadingDialog.dismiss();
                                    loadingDialog = null;
                                }
                                collect_List.setVisibility(View.GONE);
                                place_rl.setVisibility(View.VISIBLE);
                            }
                        });
                    }

                    @Override
                    public void onErrorD() {
                        super.onErrorD();
                        MyCollectionActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (loadingDialog != null) {
                                    loadingDialog.dismiss();
                                    loadingDialog = null;
                                }
                                collect_List.setVisibility(View.GONE);
                                place_rl.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // With a known phone, the detail screen also receives the phone, the shop id as
        // "addCollect", the distance in kilometres and the user's coordinates.
        if (phone != null) {
            Intent intent = new Intent(this, StoreDetailsActivity.class);
            Bundle bundle = new Bundle();
            Store store;
            // Clicks are ignored when the list is empty.
            if (stores.size() > 0) {
                store = stores.get(position);
                // Converts the distance from metres to kilometres on the Store held in the list
                // before it is passed on, and restores the metres afterwards.
                double metres = store.getDistance();
                store.setDistance(metres / 1000.0);
                bundle.putParcelable("store", store);
                intent.putExtra("phone", phone);
                intent.putExtra("addCollect", store.getId());
                intent.putExtra("distance", store.getDistance());
                intent.putExtra("lat", latitudes);
                intent.putExtra("lng", longtitudes);
                intent.putExtras(bundle);
                startActivity(intent);
                store.setDistance(metres);
            }
        } else {
            // Without a phone, only the Store is passed, with its distance still in metres.
            Intent intent = new Intent(this, StoreDetailsActivity.class);
            Bundle bundle = new Bundle();
            Store store = stores.get(position);
            bundle.putParcelable("store", store);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    /**
     * Each stored shop becomes an origin and the user's position the single destination, so one
     * distance is returned for each shop.
     */
    private void searchDistances() {
        List<LatLonPoint> latLonPoints = new ArrayList<>();
        for (int i = 0; i < stores.size(); i++) {
            // LatLonPoint takes latitude first, then longitude, as in the destination below.
            latLonPoints.add(new LatLonPoint(stores.get(i).getLat(), stores.get(i).getLng()));
        }
        DistanceSearch.DistanceQuery distanceQuery = new DistanceSearch.DistanceQuery();
        distanceQuery.setOrigins(latLonPoints);
        // Parses the coordinate strings set by String.valueOf, so a malformed value here would
        // throw NumberFormatException.
        distanceQuery.setDestination(new LatLonPoint(Double.valueOf(latitudes), Double.valueOf(longtitudes)));
        distanceQuery.setType(0);
        distanceSearch.calculateRouteDistanceAsyn(distanceQuery);
    }

    @Override
    public void onDistanceSearched(DistanceResult distanceResult, int i) {
        // A failed or empty search returns before any adapter is set, so the list stays without
        // rows.
        if (distanceResult == null || distanceResult.getDistanceResults() == null) {
            return;
        }
        List<DistanceItem> distanceResults = distanceResult.getDistanceResults();
        for (int j = 0; j < distanceResults.size(); j++) {
            float distance = distanceResults.get(j).getDistance();
            Log.e("TAG", "onDistanceSearched: " + distance);
            // Result j is assumed to belong to stores[j], matching the origin order built in
            // searchDistances. Going through String avoids float widening noise: 1234.5f becomes
            // "1234.5" and then 1234.5 as a double.
            stores.get(j).setDistance(Double.valueOf(String.valueOf(distance)));
        }
        // A new adapter is created on each search result, with "myCollect" passed as the mode
        // string.
        HomeAdapter homeAdapter = new HomeAdapter(stores, this, "myCollect");
        collect_List.setAdapter(homeAdapter);
    }
}
