/*
 * Runs the home screen. A map picks the taxi pickup address, shortcut tiles open ride, carpool and
 * web community pages, a category tag row filters a paged two-column goods list for the chosen
 * area, and every network callback hands UI work to runOnUiThread before touching views. AMap
 * location fixes are written into static MyApplication fields. The map, the default pickup, the
 * distance check and the order requests all read those fields. Each time the map camera stops, the
 * centre is reverse-geocoded into the pickup fields (cityCode, provinceName, cityName, adName,
 * StartLat, StartLng). A free-taxi tap checks for an unfinished order, compares the pickup with
 * the latest fix and then posts a new order.
 */
package com.quarilor.consumer_android.Fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import cn.jpush.android.api.JPushInterface;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.google.gson.Gson;
import com.gyf.barlibrary.ImmersionBar;
import com.gyf.immersionbar.components.ImmersionFragment;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.quarilor.consumer_android.Activity.ForumActivity;
import com.quarilor.consumer_android.Adapter.MainAdapter;
import com.quarilor.consumer_android.Base.MyApplication;
import com.quarilor.consumer_android.Custom.FlowLayout;
import com.quarilor.consumer_android.Custom.TagAdapter;
import com.quarilor.consumer_android.Custom.TagFlowLayout;
import com.quarilor.consumer_android.Custom.WheelDialog.CityDialogFragment;
import com.quarilor.consumer_android.Entity.CategoryIndex;
import com.quarilor.consumer_android.Entity.GoodsIndex;
import com.quarilor.consumer_android.Interface.BtnOnClickListener;
import com.quarilor.consumer_android.Interface.PhoneOnClickListener;
import com.quarilor.consumer_android.R;
import com.quarilor.consumer_android.TaketaxiActivity.Carpool.CarpoolActivity;
import com.quarilor.consumer_android.TaketaxiActivity.Driver.DesignatedDriverActivity;
import com.quarilor.consumer_android.TaketaxiActivity.Taxi.CallTaxiActivity;
import com.quarilor.consumer_android.TaketaxiActivity.Taxi.CallTaxiSearchAddressActivity;
import com.quarilor.consumer_android.Utils.AMapLocUtils;
import com.quarilor.consumer_android.Utils.LoadingDialog;
import com.quarilor.consumer_android.Utils.MapContainer;
import com.quarilor.consumer_android.Utils.MyDialog;
import com.quarilor.consumer_android.Utils.NetworkUtils;
import com.quarilor.consumer_android.Utils.SpUtils;
import com.quarilor.consumer_android.Utils.ToastUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.PermissionRequest;

public class MainFragment extends ImmersionFragment implements View.OnClickListener, BtnOnClickListener, PhoneOnClickListener, AMap.OnCameraChangeListener {
    /**
     * Session and area values. phone and userId are re-read from the "transition" preferences in
     * initView, onResume and onGetMessage. numbering is the area code sent as "adcode" with the
     * category, goods and web-login requests. name is the generated default shop name that
     * initConvenient compares with username.
     */
    private String username, phone, userId, numbering, name;
    private TextureMapView mapView;
    /**
     * Clickable shortcut rows wired in initOnClick and dispatched by view id in onClick.
     */
    private RelativeLayout home_free_taxi_rl,//免费叫车
            driver_address_ll, home_designatedDriver_rl, home_news_advisory, home_carpool,
            home_recruitment,//招聘
            home_second_hand,//二手
            home_mall;//商城
    //附近地区
    private TextView home_City;
    /**
     * driver_address shows the pickup address. Its placeholder text is checked in
     * setDefaultAddress and in the free-taxi branch of selectUserUnfinishedOrder. text_prompt
     * shows the area name with its last character dropped, followed by a fixed suffix.
     */
    private TextView driver_address, text_prompt;
    private LinearLayout home_city_ll;
    private ImageView driver_location;//更新定位
    private RecyclerView stroke_rv;
    /**
     * Time of the last accepted tap, shared by every debounced button. A tap at 10,000 ms followed
     * by any debounced tap at 10,800 ms is ignored, because 800 <= 1000.
     */
    private long lastClick;
    private MainAdapter adapter;
    private Dialog loadingDialog;
    private SmartRefreshLayout refreshLayout;
    private TagFlowLayout search_TagFlowLayout;//全局搜索
    /**
     * Text of the downloaded area file. initSelectRegion fills it and showPickerView passes it to
     * the city picker, which shows nothing while it is empty.
     */
    String content = "";
    private AMap aMap;
    /**
     * One-shot flag. onActivityResult sets it to 1 before moving the camera, so the next
     * onCameraChangeFinish keeps the searched address instead of reverse-geocoding it, then resets
     * it to 0.
     */
    private int Judge_the_map_sliding = 0;
    /**
     * Administrative parts of the chosen pickup. They are filled by setDefaultAddress,
     * onActivityResult or reverse geocoding, and initCallOrder refuses to send an order while any
     * of them is empty.
     */
    private String cityCode = null, provinceName = null, cityName = null, adName = null;
    /**
     * Pickup coordinates. They are compared with the current fix to get the pickup distance, and
     * sent as userLat/userLng only when non-zero.
     */
    private double StartLat, StartLng;
    private TextView tv_start_address, tv_hint1, tv_hint2;
    /**
     * Page number of the goods list. It is reset to 1 whenever the filter or area changes and
     * increased by one on load-more.
     */
    private int index = 1;
    /**
     * Selected category id. It stays null or empty when no category is chosen, and then the goods
     * request omits categoryId.
     */
    private String serviceId = null;
    /**
     * Category entries from the last successful category response. The tag adapter and the tag
     * click handler both index into this list.
     */
    private final List<CategoryIndex.CategoryIndexBean> list = new ArrayList<>();
    /**
     * Side suffix for the nearest POI, set in setPoiItemAddress. It stays null when the direction
     * has no mapping.
     */
    private String FangXiAng = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Any exception during setup is only printed, so the inflated view is still returned even
        // if some views were never wired.
        View inflate = inflater.inflate(R.layout.fragment_mainx, container, false);
        try {
            ImmersionBar.with(requireActivity())
                    .statusBarDarkFont(true)
                    .statusBarColor(R.color.orange)
                    .init();
            // Shows a dialog when neither the GPS nor the network location provider is enabled.
            // Setup still continues afterwards.
            if (getActivity() != null && !isOPen(getActivity())) {
                MyDialog.dialog_location(getActivity(), getString(R.string.location_permission));
            }
            initView(inflate, savedInstanceState);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return inflate;
    }

    /**
     * Asks AMapLocUtils for one location and updates the area label and numbering from it. When
     * the fix has no ad code, it falls back to the application-level district and city code.
     */
    private void initCode() {
        try {
            new AMapLocUtils().getLonLat(getActivity(), new AMapLocUtils.LonLatListener() {
                @Override
                public void getLonLat(AMapLocation aMapLocation) {
                    if (TextUtils.isEmpty(aMapLocation.getAdCode())) {
                        home_City.setText(MyApplication.district);
                        numbering = MyApplication.cityCode;
                    } else {
                        numbering = aMapLocation.getAdCode();
                        home_City.setText(aMapLocation.getDistrict());
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reloads content for the current area. It requests the category tags and, right after, page 1
     * of the goods list with the current serviceId. Both requests are skipped while phone or
     * numbering is null.
     */
    private void initNet() {
        try {
            if (phone == null || numbering == null) {
                return;
            }
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("phone", phone);
            hashMap.put("adcode", numbering);
            // The category response is handled in initGetLabel, which may start a second goods
            // request when exactly one category comes back.
            NetworkUtils.sendPost1("https://api.service.example//userCarpool/osx/goodsCategoryIndex", hashMap, getActivity(), new NetworkUtils.HttpCallback() {
                @Override
                public void onSuccess(JSONObject res) {
                    initGetLabel(res);
                }
            });
            // Resetting index here makes an area change start the list from page 1 and not from
            // the last loaded page.
            index = 1;
            initGoodsIndex(serviceId, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the category tag row from a response. On code 1 every element of "data" is mapped
     * with Gson into list. Any other code clears the tag views. The method does nothing once the
     * fragment is detached from its activity.
     */
    @SuppressLint("NotifyDataSetChanged")
    private void initGetLabel(JSONObject json) {
        if (getActivity() == null) {
            return;
        }
        try {
            if (json.getInt("code") == 1) {
                // Cleared before parsing, so the tags never mix entries from two areas.
                list.clear();
                JSONArray data = json.getJSONArray("data");
                for (int i = 0; i < data.length(); i++) {
                    JSONObject jsonObject = data.getJSONObject(i);
                    CategoryIndex.CategoryIndexBean categoryIndexBean = new Gson().fromJson(jsonObject.toString(), CategoryIndex.CategoryIndexBean.class);
                    list.add(categoryIndexBean);
                }
                // Adapter and listener changes are posted to the UI thread because this callback
                // may come from a network thread.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        search_TagFlowLayout.setAdapter(new TagAdapter<CategoryIndex.CategoryIndexBean>(list) {
                            @Override
                            public View getView(FlowLayout parent, int position, CategoryIndex.CategoryIndexBean categoryIndexBean) {
                                TextView search_tvs = (TextView) LayoutInflater.from(parent.getContext()).inflate(R.layout.initgetlabel_layout, search_TagFlowLayout, false);
                                search_tvs.setText(categoryIndexBean.getTitle());
                                return search_tvs;
                            }
                        });
                        // A single category is selected automatically, and its goods are loaded
                        // filtered by its id starting from page 1.
                        if (list.size() == 1) {
                            index = 1;
                            serviceId = String.valueOf(list.get(0).getId());
                            initGoodsIndex(serviceId, false);
                        }
                        search_TagFlowLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
                            @Override
                            public boolean onTagClick(View view, int position, FlowLayout parent) {
                                // On a tag tap, page 1 is reloaded for the tapped category. The
                                // list is read at tap time, so a later response changes what each
                                // position maps to.
                                if (MainFragment.this.list.size() != 0) {
                                    index = 1;
                                    serviceId = String.valueOf(MainFragment.this.list.get(position).getId());
                                    initGoodsIndex(serviceId, false);
                                }
                                return false;
                            }
                        });
                    }
                });
            } else {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        search_TagFlowLayout.removeAllViews();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts one page request: adcode, phone, optional categoryId, pageNumber from index and a
     * fixed pageSize of 7. When isRefresh is true, IndexInformation appends the page; otherwise it
     * replaces the list. Nothing is sent while phone or numbering is empty.
     */
    @SuppressLint("NotifyDataSetChanged")
    private void initGoodsIndex(String serviceId, boolean isRefresh) {
        if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(numbering)) {
            return;
        }
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("adcode", numbering);
        //手机号
        hashMap.put("phone", phone);
        // An empty or null id sends no category filter, so the server receives only area and
        // paging.
        if (!TextUtils.isEmpty(serviceId)) {
            hashMap.put("categoryId", serviceId);
        }
        hashMap.put("pageNumber", String.valueOf(index));
        hashMap.put("pageSize", String.valueOf(7));
        NetworkUtils.sendPost1("https://api.service.example//userCarpool/osx/goodsIndex", hashMap, getActivity(), new NetworkUtils.HttpCallback() {
            @Override
            public void onSuccess(JSONObject res) {
                try {
                    IndexInformation(res.toString(), isRefresh);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String msg) {
                super.onError(msg);
                // On failure the load-more footer is closed, but only while the refresh layout is
                // visible and the fragment is attached.
                if (getActivity() == null || refreshLayout.getVisibility() != View.VISIBLE) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.closeHeaderOrFooter();
                    }
                });
            }
        });
    }

    /**
     * Parses a goods page with Gson. On code 1 the adapter is refilled on the UI thread. Any other
     * code empties the list and closes the footer, and that path only runs while the refresh
     * layout is visible.
     */
    @SuppressLint("NotifyDataSetChanged")
    void IndexInformation(String json, boolean isRefresh) {
        if (getActivity() == null) {
            return;
        }
        try {
            GoodsIndex goodsIndex = new Gson().fromJson(json, GoodsIndex.class);
            if (goodsIndex.code == 1) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        GoodsIndex.Data data = (goodsIndex).data;
                        List<GoodsIndex.GoodsIndexBean> list = data.list;
                        // isRefresh false means a new query (page 1), so old items are dropped.
                        // true means load-more, so items are appended. For example, page 2 with 7
                        // items grows a 7-item list to 14.
                        if (!isRefresh) {
                            //清空原数据
                            adapter.clear();
                        }
                        // A page without a list leaves the adapter as it is after the optional
                        // clear, without a further notify.
                        if (list == null) {
                            return;
                        }
                        for (GoodsIndex.GoodsIndexBean goodsIndexBean : list) {
                            adapter.AddObj(goodsIndexBean);
                        }
                        adapter.notifyDataSetChanged();
                    }
                });
            } else {
                // Non-success codes clear the list and stop the footer animation. A detached
                // fragment or a hidden refresh layout skips this.
                if (getActivity() == null || refreshLayout.getVisibility() != View.VISIBLE) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.clear();
                        adapter.notifyDataSetChanged();
                        refreshLayout.closeHeaderOrFooter();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Finds all views, loads the session from preferences, then runs the setup steps in a fixed
     * order. setDefaultAddress needs the address and hint views, initMap needs mapView, and
     * initRefreshLayout creates the adapter that the goods responses fill. The area label and the
     * prompt are set last.
     */
    @SuppressLint("SetTextI18n")
    private void initView(View inflate, Bundle savedInstanceState) {
        // The guard keeps a re-created view from registering the same instance twice, since
        // EventBus rejects duplicate registration.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // Mode 0 is Context.MODE_PRIVATE. A null phone here is what isLogin treats as logged out.
        SharedPreferences pre = getActivity().getSharedPreferences("transition", 0);
        phone = pre.getString("phone", null);
        userId = pre.getString("userId", null);
        username = SpUtils.getName();
        // Default shop name built from a fixed prefix and the stored id. initConvenient compares
        // it with username to decide whether to ask for a nickname.
        name = "示例商店" + String.valueOf(SpUtils.getId());
        // Starts from the application-level area code. initCode and the region picker may replace
        // it later.
        numbering = MyApplication.cityCode;
        //附近地区
        home_City = inflate.findViewById(R.id.home_City);
        home_city_ll = inflate.findViewById(R.id.home_City_ll);
        //免费叫车
        home_free_taxi_rl = inflate.findViewById(R.id.home_free_Taxi_rl);
        //招募服务
        home_designatedDriver_rl = inflate.findViewById(R.id.home_DesignatedDriver_rl);
        //资讯
        home_news_advisory = inflate.findViewById(R.id.home_news_advisory);
        //招聘
        home_recruitment = inflate.findViewById(R.id.home_Recruitment);
        //二手
        home_second_hand = inflate.findViewById(R.id.home_second_hand);
        //商城
        home_mall = inflate.findViewById(R.id.home_mall);
        //拼车
        home_carpool = inflate.findViewById(R.id.home_carpool);
        //地图展示
        mapView = inflate.findViewById(R.id.mapView);
        //地址
        driver_address_ll = inflate.findViewById(R.id.driver_Address_ll);
        driver_address = inflate.findViewById(R.id.driver_Address);
        text_prompt = inflate.findViewById(R.id.text_prompt);
        //内容
        stroke_rv = inflate.findViewById(R.id.stroke_rv);
        NestedScrollView mScrollView = inflate.findViewById(R.id.mScrollView);
        MapContainer map_container = inflate.findViewById(R.id.map_container);
        // Passes the scroll view to MapContainer, which lets the map inside the NestedScrollView
        // receive its own drag gestures.
        map_container.setScrollView(mScrollView);
        //标签
        search_TagFlowLayout = inflate.findViewById(R.id.search_Tagflowlayout);
        //下拉刷新
        refreshLayout = inflate.findViewById(R.id.RefreshLayout);
        //更新定位
        driver_location = inflate.findViewById(R.id.driver_location);
        tv_start_address = inflate.findViewById(R.id.tv_Start_address);
        tv_hint1 = inflate.findViewById(R.id.tv_hint1);
        tv_hint2 = inflate.findViewById(R.id.tv_hint2);
        // Runs before any camera movement, so the pickup fields already hold the last known
        // location when the map first settles.
        setDefaultAddress();
        initMap(savedInstanceState);
        initNet();
        initCode();
        initOnClick();
        initRefreshLayout();
        // The prompt drops the last character of the district name. For a district "ABC" it shows
        // "AB" followed by the suffix. The empty check is needed because substring(0, length - 1)
        // throws on an empty string.
        if (TextUtils.isEmpty(MyApplication.district)) {
            home_City.setText("请选择地区");
            text_prompt.setText("本地服务");
        } else {
            home_City.setText(MyApplication.district);
            String substring = MyApplication.district.substring(0, MyApplication.district.length() - 1);
            text_prompt.setText(substring + "本地服务");
        }
    }

    /**
     * Routes every shortcut row and the address and location controls to onClick, which tells them
     * apart by view id.
     */
    private void initOnClick() {
        //更新定位
        driver_location.setOnClickListener(this);
        //地址详情
        driver_address_ll.setOnClickListener(this);
        //拼车
        home_carpool.setOnClickListener(this);
        //招募服务
        home_designatedDriver_rl.setOnClickListener(this);
        //免费叫车
        home_free_taxi_rl.setOnClickListener(this);
        //更新地区
        home_city_ll.setOnClickListener(this);
        //咨询
        home_news_advisory.setOnClickListener(this);
        //招人
        home_recruitment.setOnClickListener(this);
        //二手
        home_second_hand.setOnClickListener(this);
        //商城
        home_mall.setOnClickListener(this);
    }

    /**
     * Sets up a two-column staggered grid inside the refresh layout with pull-to-refresh turned
     * off. The adapter is always created, but load-more and its footer are only attached when a
     * phone and an area code exist.
     */
    private void initRefreshLayout() {
        //禁用刷新
        refreshLayout.setEnableRefresh(false);
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        stroke_rv.setLayoutManager(staggeredGridLayoutManager);
        // Nested scrolling is turned off so the outer NestedScrollView scrolls the whole page,
        // grid included, as one surface.
        stroke_rv.setHasFixedSize(true);
        //禁止滑动冲突
        stroke_rv.setNestedScrollingEnabled(false);
        // The fragment is passed twice as listener: once for item clicks (onItemClick) and once
        // for phone clicks (onItemPhoneClick).
        adapter = new MainAdapter(getActivity(), this, this);
        stroke_rv.setAdapter(adapter);
        // The adapter above is still set when this returns, because IndexInformation calls adapter
        // methods unconditionally.
        if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(numbering)) {
            return;
        }
        // Load-more asks for the next page with append mode. The footer is closed right after the
        // request is sent, not when the response arrives.
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
                index += 1;
                initGoodsIndex(serviceId, true);
                refreshLayout.closeHeaderOrFooter();
            }
        });
        refreshLayout.setRefreshFooter(new ClassicsFooter(getActivity()));
    }

    /**
     * Forwards savedInstanceState to the map view, centres the camera on the last known
     * coordinates at zoom 17, hides the built-in zoom and location buttons, and shows the location
     * dot with a custom icon and a transparent accuracy circle. It then registers this fragment
     * for camera-change callbacks.
     */
    private void initMap(Bundle savedInstanceState) {
        try {
            if (mapView != null) {
                mapView.onCreate(savedInstanceState);
                //初始化地图
                aMap = mapView.getMap();
                //地图中心移动
                aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(MyApplication.mLatitude, MyApplication.mLongitude)));
                aMap.getUiSettings().setZoomControlsEnabled(false);
                aMap.getUiSettings().setMyLocationButtonEnabled(false);
                MyLocationStyle myLocationStyle = new MyLocationStyle();
                myLocationStyle.myLocationType(5);
                myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.img_dingwei));
                myLocationStyle.radiusFillColor(Color.TRANSPARENT);
                myLocationStyle.strokeColor(Color.TRANSPARENT);
                myLocationStyle.showMyLocation(true);
                aMap.setMyLocationStyle(myLocationStyle);
                aMap.setMyLocationEnabled(true);
                //自定义缩放比例
                aMap.moveCamera(CameraUpdateFactory.zoomTo(17));
                //首次布局完成后移除监听
                mapView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // The layout listener removes itself on its first call, so it fires only
                        // once.
                        mapView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                });
            }
            // Camera stops now reach onCameraChangeFinish, which drives reverse geocoding of the
            // pickup address.
            aMap.setOnCameraChangeListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint({"NonConstantResourceId", "SetTextI18n"})
    @Override
    public void onClick(View v) {
        // Most cases share the lastClick debounce. The two taxi tiles debounce inside
        // selectUserUnfinishedOrder instead, and the locate button is not debounced.
        switch (v.getId()) {
            case R.id.driver_location://更新定位
                // Re-centres on the latest application-level fix without changing the zoom. The
                // camera stop that follows reverse-geocodes that point as the new pickup.
                if (aMap != null) {
                    aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(MyApplication.mLatitude, MyApplication.mLongitude)));
                }
                break;
            case R.id.driver_Address_ll://搜索地址
                if (System.currentTimeMillis() - lastClick <= 1000) {
                    return;
                }
                lastClick = System.currentTimeMillis();
                // Starts a district refresh, but the intent below is built right after and reads
                // MyApplication.district as it is at that moment.
                new AMapLocUtils().getLonLat(getActivity(), new AMapLocUtils.LonLatListener() {
                    @Override
                    public void getLonLat(AMapLocation aMapLocation) {
                        MyApplication.district = aMapLocation.getDistrict();
                    }
                });
                Intent intent = new Intent(getActivity(), CallTaxiSearchAddressActivity.class);
                intent.putExtra("city", MyApplication.district);
                intent.putExtra("startingpoint_lat", MyApplication.mLatitude);
                intent.putExtra("startingpoint_lng", MyApplication.mLongitude);
                // Request code 200 is the one onActivityResult checks to take the chosen pickup.
                startActivityForResult(intent, 200);
                break;
            case R.id.home_carpool://拼车
                if (System.currentTimeMillis() - lastClick <= 1000) {
                    return;
                }
                lastClick = System.currentTimeMillis();
                try {
                    // Carpool opens only after three checks pass in order: logged in, a location
                    // provider enabled, and both location permissions granted. Otherwise it shows
                    // the matching dialog or asks for permissions with request code 1.
                    if (isLogin()) {
                        if (getActivity() != null) {
                            if (!isOPen(getActivity())) {
                                MyDialog.dialog_location(getActivity(), getString(R.string.location_permission));
                                return;
                            }
                            String[] perms = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
                            if (EasyPermissions.hasPermissions(getActivity(), perms)) {
                                getActivity().startActivity(new Intent(getActivity(), CarpoolActivity.class));
                            } else {
                                EasyPermissions.requestPermissions(new PermissionRequest.Builder(this, 1, perms)
                                        .setRationale(R.string.location_permission)
                                        .setPositiveButtonText(R.string.confirm)
                                        .setNegativeButtonText(R.string.cancel)
                                        .setTheme(R.style.Dialog)
                                        .build());
                            }
                        }
                    } else {
                        MyDialog.dialog_log(getActivity(), "当前未登录，请立即登录");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.home_DesignatedDriver_rl://招募服务
                // Type 1 is the designated-driver flow in selectUserUnfinishedOrder. Type 0 is the
                // free-taxi flow.
                selectUserUnfinishedOrder(1);
                break;
            case R.id.home_Recruitment://招聘
                if (System.currentTimeMillis() - lastClick <= 1000) {
                    return;
                }
                lastClick = System.currentTimeMillis();
                try {
                    if (isLogin()) {
                        // Each community tile passes a web route and a type name to
                        // initConvenient. That method exchanges the session for a page URL and
                        // opens ForumActivity with it.
                        initConvenient("/#/packageA/forum-detail/normal?fid=10", "recruitment");
                    } else {
                        MyDialog.dialog_log(getActivity(), "当前未登录，请立即登录");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.home_mall://商城
                if (System.currentTimeMillis() - lastClick <= 1000) {
                    return;
                }
                lastClick = System.currentTimeMillis();
                if (isLogin()) {
                    initConvenient("/#/pages/mix-mall/index/index", "mall");
                } else {
                    MyDialog.dialog_log(getActivity(), "当前未登录，请立即登录");
                }
                break;
            case R.id.home_second_hand://二手
                if (System.currentTimeMillis() - lastClick <= 1000) {
                    return;
                }
                lastClick = System.currentTimeMillis();
                if (isLogin()) {
                    initConvenient("/#/packageA/forum-detail/normal?fid=9", "secondhand");
                } else {
                    MyDialog.dialog_log(getActivity(), "当前未登录，请立即登录");
                }
                break;
            case R.id.home_news_advisory://资讯
                if (System.currentTimeMillis() - lastClick <= 1000) {
                    return;
                }
                lastClick = System.currentTimeMillis();
                try {
                    if (isLogin()) {
                        initConvenient("/#/packageA/forum-detail/normal?fid=25", "news");
                    } else {
                        MyDialog.dialog_log(getActivity(), "当前未登录，请立即登录");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.home_free_Taxi_rl://免费叫车
                selectUserUnfinishedOrder(0);
                break;
            case R.id.home_City_ll://地区
                if (System.currentTimeMillis() - lastClick <= 1000) {
                    return;
                }
                lastClick = System.currentTimeMillis();
                // Downloads the area data, then shows the region picker. The flow continues in
                // showPickerView once the file is read.
                initSelectRegion();
                break;
        }
    }

    //地区选择
    private void initSelectRegion() {
        // Downloads the area file into the external cache directory, or the internal one when
        // external storage is unavailable. On success it reads the whole file into content and
        // opens the picker on the UI thread.
        try {
            if (getActivity() != null) {
                String absolutePath = (getActivity().getExternalCacheDir() != null ? getActivity().getExternalCacheDir() : getActivity().getCacheDir()).getAbsolutePath();
                NetworkUtils.download("https://files.service.example/common/app_common/area.json", absolutePath, "area.json", new NetworkUtils.downloadCallback() {
                    @Override
                    public void onSuccess(String res) {
                        File file = new File(absolutePath + "/area.json");//读取文本
                        try {
                            InputStream instream = new FileInputStream(file);
                            InputStreamReader inputreader = new InputStreamReader(instream);
                            BufferedReader buffreader = new BufferedReader(inputreader);
                            String line;
                            // Reset before reading, so a second download does not append to the
                            // previous file's text.
                            content = "";
                            while ((line = buffreader.readLine()) != null) {
                                content += line + "\n";
                            }
                            instream.close();
                            // The file is read on the callback thread. The UI work only happens if
                            // the fragment is still attached.
                            if (getActivity() == null) {
                                return;
                            }
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showPickerView();
                                }
                            });
                        } catch (FileNotFoundException e) {
                            Log.d("TestFile", "The File doesn't not exist.");
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a CityDialogFragment that cannot be dismissed by back press or an outside tap and
     * receives the area data as text. Confirming a value switches the area: it sets numbering from
     * the county code, updates both labels and reloads the categories and goods without a category
     * filter.
     */
    private void showPickerView() {// 弹出选择器
        try {
            if (TextUtils.isEmpty(content)) {
                return;
            }
            Bundle bundle = new Bundle();
            bundle.putBoolean("dialog_back", false);
            bundle.putBoolean("dialog_cancelable", false);
            bundle.putBoolean("dialog_cancelable_touch_out_side", false);
            bundle.putString("dialog_left", "取消");
            bundle.putString("dialog_right", "确定");
            bundle.putString("dialog_title", "请选择所在地区");
            bundle.putString("dialog_text", content);
            CityDialogFragment dialogFragment = CityDialogFragment.newInstance(CityDialogFragment.class, bundle);
            dialogFragment.setWheelDialogListener(new CityDialogFragment.OnWheelDialogListener() {
                @Override
                public void onClickLeft(CityDialogFragment dialog, String value) {
                    dialog.dismiss();
                }

                @Override
                public void onValueChanged(CityDialogFragment dialog, String value) {

                }

                @Override
                public void onClickRight(CityDialogFragment dialog, String value, String proviceCode, String cityCode, String countyCode) {
                    // A null county code keeps the previous area code, while the labels below may
                    // still change.
                    if (countyCode != null) {
                        MainFragment.this.numbering = countyCode;
                    }
                    if (value != null) {
                        home_City.setText(value);
                        // Same trimming as in initView: the last character of the picked name is
                        // dropped before the suffix is added.
                        String substring = value.substring(0, value.length() - 1);
                        text_prompt.setText(substring + "本地服务");
                    }
                    // Clears the category filter, so the reload in initNet fetches unfiltered
                    // goods for the new area.
                    serviceId = "";
                    initNet();
                    dialog.dismiss();
                }
            });
            dialogFragment.show(getActivity().getSupportFragmentManager(), "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //定位是否打开
    public boolean isOPen(final Context context) {
        // Returns true when either the GPS or the network provider is enabled. It does not check
        // the runtime location permissions.
        LocationManager locationManager
                = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);// gps定位
        boolean network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);// 网络定位
        return gps || network;
    }

    //判断是否登录
    public boolean isLogin() {
        // Only a null phone counts as logged out. An empty string stored in preferences still
        // passes.
        return this.phone != null;
    }

    //消息提醒
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetMessage(String message) {
        // Any String event posted on the default EventBus triggers this handler on the main
        // thread. It restarts location and re-reads the session from preferences.
        initLoc();//定位
        try {
            if (getActivity() != null) {
                SharedPreferences pre = getActivity().getSharedPreferences("transition", 0);
                phone = pre.getString("phone", null);
                userId = pre.getString("userId", null);
                isLogin();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Left empty. The status bar is set up directly in onCreateView.
     */
    @Override
    public void initImmersionBar() {
    }

    @Override
    public void onResume() {
        super.onResume();
        //定位
        initLoc();
        // A zero coordinate is treated as "no fix yet", so the camera stays where it is until a
        // location arrives.
        if (MyApplication.mLatitude != 0 && MyApplication.mLongitude != 0) {
            aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(MyApplication.mLatitude, MyApplication.mLongitude)));
        }
        mapView.onResume();
        if (getActivity() != null) {
            SharedPreferences pre = getActivity().getSharedPreferences("transition", 0);
            phone = pre.getString("phone", null);
            userId = pre.getString("userId", null);
            if (userId != null) {
                // Re-reads the session on every resume and registers userId as the JPush alias
                // with sequence 0. Nothing is registered while no user id is stored.
                JPushInterface.setAlias(getActivity(), 0, userId);
            }
        }
        isLogin();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Forwarding the state lets mapView.onCreate in initMap restore the map when the view is
        // re-created.
        mapView.onSaveInstanceState(outState);
        Log.e("TAG", "onResume1: ");
    }

    /**
     * Opens a web community page for the logged-in user. It needs a phone, an enabled location
     * provider and non-empty userId and numbering, then posts them with the redirect route to the
     * login endpoint. On code 1 the returned URL is opened in ForumActivity with the given type.
     */
    private void initConvenient(String weburl, String communityName) {
        // Covers callers such as onItemClick that do not check isLogin themselves.
        if (!(this.phone != null)) {
            MyDialog.dialog_log(getActivity(), "当前未登录，请立即登录");
            return;
        }
        if (null != getActivity()) {
            if (!isOPen(getActivity())) {
                MyDialog.dialog_location(getActivity(), getString(R.string.location_permission));
            } else {
                // Returns quietly without a dialog, so a user without an area code sees no
                // response to the tap.
                if (TextUtils.isEmpty(this.phone) || TextUtils.isEmpty(this.userId) || TextUtils.isEmpty(this.numbering))
                    return;
                LoadDialog();
                HashMap<String, String> params = new HashMap<>();
                if (null != this.userId) params.put("userId", this.userId);
                if (null != this.phone) params.put("phone", this.phone);
                if (null != this.numbering) params.put("adcode", this.numbering);
                params.put("redirect", weburl);
                // The loading dialog shown just above is closed in every callback branch, error
                // callbacks included.
                NetworkUtils.sendPost("https://api.service.example/taxiApp/osx/loginToOSX", params, getActivity(), new NetworkUtils.HttpCallback() {
                    @Override
                    public void onSuccess(JSONObject res) {
                        try {
                            if (null != getActivity()) {
                                int code = res.getInt("code");
                                // Code 1 carries the page URL in "data". Code -8 and every other
                                // code show the server "msg" in different dialogs.
                                if (code == 1) {
                                    CloseDialog();
                                    String url = res.getString("data");
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // A user still named with the generated default name
                                            // gets the nickname dialog instead of the page.
                                            if (TextUtils.equals(name, username)) {
                                                if (TextUtils.isEmpty(phone)) return;
                                                MyDialog.dialog_delete(getActivity(), "昵称修改", phone);
                                            } else {
                                                if (TextUtils.isEmpty(url)) return;
                                                Intent intent = new Intent(getActivity(), ForumActivity.class);
                                                intent.putExtra("url", url);
                                                intent.putExtra("type", communityName);
                                                getActivity().startActivity(intent);
                                            }
                                        }
                                    });
                                } else if (code == -8) {
                                    // The message is read before hopping to the UI thread, so a
                                    // missing "msg" throws JSONException here and the dialog is
                                    // skipped.
                                    String msg = res.getString("msg");
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            CloseDialog();
                                            MyDialog.dialog_phone(getActivity(), msg);
                                        }
                                    });
                                } else {
                                    String msg = res.getString("msg");
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            CloseDialog();
                                            MyDialog.dialog_one(getActivity(), msg);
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
                        if (getActivity() == null) return;
                        CloseDialog();
                    }

                    @Override
                    public void onErrorD() {
                        super.onErrorD();
                        if (getActivity() == null) return;
                        CloseDialog();
                    }
                });
            }
        }
    }

    //判断当前是否有正在进行的订单
    void selectUserUnfinishedOrder(final int type) {
        // Checks, in order, the debounce, login, an enabled location provider and both location
        // permissions, then asks the server whether the user has an unfinished order. The response
        // code picks the next screen. type 0 leads to the free-taxi order and type 1 to
        // DesignatedDriverActivity.
        if (System.currentTimeMillis() - lastClick <= 1000) {
            return;
        }
        lastClick = System.currentTimeMillis();
        if (!isLogin()) {
            MyDialog.dialog_log(getActivity(), "当前未登录，请立即登录");
            return;
        }
        if (getActivity() == null) return;
        if (!isOPen(getActivity())) {
            MyDialog.dialog_location(getActivity(), getString(R.string.location_permission));
            return;
        }
        // Request code 1 matches the carpool permission request in onClick.
        String[] perms = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,};
        if (!EasyPermissions.hasPermissions(getActivity(), perms)) {
            EasyPermissions.requestPermissions(new PermissionRequest.Builder(this, 1, perms)
                    .setRationale(R.string.location_permission)
                    .setPositiveButtonText(R.string.confirm)
                    .setNegativeButtonText(R.string.cancel)
                    .setTheme(R.style.Dialog)
                    .build());
            return;
        }
        // Returns silently, since login was already checked above and only userId can still be
        // empty.
        if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(userId)) return;
        HashMap<String, String> map = new HashMap<>();
        map.put("phone", phone);
        map.put("userId", userId);
        NetworkUtils.sendPost("https://api.service.example/taxiApp/TxOrderDd/selectUserUnfinishedOrder", map, getActivity(), new NetworkUtils.HttpCallback() {
            @Override
            public void onSuccess(final JSONObject res) {
                // The message is read together with the code, so a response without "msg" ends in
                // the JSONException handler for every code.
                if (res == null) return;
                try {
                    if (null != getActivity()) {
                        int code = res.getInt("code");
                        String resMsg = res.getString("msg");
                        // Code 1 shows a dialog built from the whole response. Code -1 is the
                        // no-order path. Code -6 asks the user to log in, code -8 shows a phone
                        // dialog, and anything else shows the message.
                        if (code == 1) {
                            //有订单去往订单页面
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    //提示订单，是否跳转
                                    MyDialog.dialog_select(getActivity(), resMsg, res);
                                }
                            });
                        } else if (code == -1) {
                            //无订单。去往叫车页面
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (type == 0) {
                                        // The pickup label still shows the placeholder text, so
                                        // the user is asked to choose a pickup first.
                                        if (TextUtils.equals("正在获取上车位置", driver_address.getText().toString().trim())) {
                                            ToastUtils.showToast(getActivity(), "请选择上车地址");
                                        } else {
                                            // Requires a fix received within the last 5 seconds,
                                            // because the distance below uses MyApplication's
                                            // current coordinates.
                                            if (isValid()) {
                                                LatLonPoint StartingPoint = new LatLonPoint(MyApplication.mLatitude, MyApplication.mLongitude);
                                                LatLonPoint dest = new LatLonPoint(StartLat, StartLng);
                                                LatLng Start = new LatLng(StartingPoint.getLatitude(), StartingPoint.getLongitude());
                                                LatLng end = new LatLng(dest.getLatitude(), dest.getLongitude());
                                                // Straight-line distance in metres between the
                                                // current fix and the chosen pickup. It is formatted
                                                // with two decimals, so 123.456 becomes "123.46"
                                                // before PromptBox parses it back.
                                                float StartDistance = AMapUtils.calculateLineDistance(Start, end);
                                                double distanceValue = Double.parseDouble(String.valueOf(StartDistance));
                                                @SuppressLint("DefaultLocale") DecimalFormat decimalFormat = new DecimalFormat("#0.00");
                                                String format = decimalFormat.format(distanceValue);
                                                PromptBox(format);
                                            } else {
                                                MyDialog.dialog_one(getActivity(), "获取定位信息失败，请稍后重试");
                                            }
                                        }
                                    } else if (type == 1) {
                                        // The designated-driver screen needs no distance check and
                                        // receives only the user name.
                                        Intent intent = new Intent(getActivity(), DesignatedDriverActivity.class);
                                        intent.putExtra("username", username);
                                        getActivity().startActivity(intent);
                                    }
                                }
                            });
                        } else if (code == -6) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        MyDialog.dialog_log(getActivity(), "当前未登录，请立即登录");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        } else if (code == -8) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    MyDialog.dialog_phone(getActivity(), resMsg);
                                }
                            });
                        } else {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    MyDialog.dialog_one(getActivity(), resMsg);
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
                if (getActivity() == null) return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // On a request error only the designated-driver flow goes ahead. The
                        // free-taxi flow does nothing.
                        if (type == 1) {
                            Intent intent = new Intent(getActivity(), DesignatedDriverActivity.class);
                            intent.putExtra("username", username);
                            getActivity().startActivity(intent);
                        }
                    }
                });
            }
        });
    }

    //关闭提示
    void CloseDialog() {
        // Dismisses and forgets the shared loading dialog on the UI thread. It requires the
        // fragment to be attached, since getActivity() is used without a null check.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
            }
        });
    }

    //打开提示
    void LoadDialog() {
        // Creates and shows the loading dialog only when none is open, so repeated calls do not
        // stack dialogs. CloseDialog must run before another one can appear.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loadingDialog == null) {
                    loadingDialog = LoadingDialog.createLoadingDialog(getActivity(), "正在加载中...");
                    if (loadingDialog != null) {
                        loadingDialog.show();
                    }
                }
            }
        });
    }

    //点击事件
    @Override
    public void onItemClick(int position, Object dat) {
        // A goods item tap opens the item's redirect URL through initConvenient with the type
        // "zixun". A null item or a failed cast is ignored.
        try {
            GoodsIndex.GoodsIndexBean goodsIndexBean = (GoodsIndex.GoodsIndexBean) dat;
            if (goodsIndexBean == null) {
                return;
            }
            initConvenient(goodsIndexBean.getRedirect_url(), "zixun");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 200 && data != null) {
            try {
                // Set before the camera moves, so the camera stop caused by this result is not
                // reverse-geocoded over the chosen address.
                Judge_the_map_sliding = 1;
                StartLat = data.getDoubleExtra("startlat", 0);
                StartLng = data.getDoubleExtra("startlng", 0);
                String myTitle = data.getStringExtra("title");
                cityCode = data.getStringExtra("citycode");
                provinceName = data.getStringExtra("provincename");
                cityName = data.getStringExtra("cityname");
                adName = data.getStringExtra("adname");
                String type = data.getStringExtra("type");
                // Only type "0" writes the returned title into the two address labels. Other types
                // move the map but keep the current text.
                if (type != null && TextUtils.equals(type, "0")) {
                    driver_address.setText(myTitle);
                    tv_start_address.setText(myTitle);
                }
                // Centres on the returned pickup at zoom 15.
                CameraPosition cameraPosition = new CameraPosition(new LatLng(StartLat, StartLng), 15, 0, 30);
                CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(cameraPosition);
                aMap.moveCamera(cameraUpdate);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    //发起叫车
    private void initCallOrder() {
        // Skips the order when the user or any administrative part of the pickup is missing. The
        // String.valueOf checks on the coordinates never see an empty string, so zero coordinates
        // pass here.
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(phone) ||
                TextUtils.isEmpty(cityCode) || TextUtils.isEmpty(String.valueOf(StartLat)) ||
                TextUtils.isEmpty(provinceName) || TextUtils.isEmpty(cityName) || TextUtils.isEmpty(adName) ||
                TextUtils.isEmpty(String.valueOf(StartLng))) {
            return;
        }
        LoadDialog();
        HashMap<String, String> map = new HashMap<>();
        map.put("userId", userId);
        if (null != cityCode) map.put("adcode", cityCode);
        // Zero coordinates are left out of the request instead of being sent as 0.0.
        if (StartLat != 0) map.put("userLat", String.valueOf(StartLat));
        if (StartLng != 0) map.put("userLng", String.valueOf(StartLng));
        if (null != provinceName) map.put("provinceName", provinceName);
        if (null != cityName) map.put("cityName", cityName);
        if (null != adName) map.put("districtName", adName);
        map.put("detailAddress", driver_address.getText().toString().trim());
        map.put("phone", phone);
        // Besides the chosen pickup, the latest fix and its full address are sent, so the server
        // receives both positions.
        map.put("actualLat", String.valueOf(MyApplication.mLatitude));
        map.put("actualLng", String.valueOf(MyApplication.mLongitude));
        map.put("actualAddress", String.valueOf(MyApplication.position));
        NetworkUtils.sendPost("https://api.service.example/taxiApp/TxOrderController/addTxOrder", map, getActivity(), new NetworkUtils.HttpCallback() {
            @Override
            public void onSuccess(JSONObject res) {
                // The loading dialog is closed before parsing, so it goes away even when the JSON
                // is malformed.
                CloseDialog();
                try {
                    int code = res.getInt("code");
                    String msg = res.getString("msg");
                    // On success a toast is shown, then IntentCallTaxi queries the new order to
                    // open its status screen. Other codes show the server message.
                    if (code == 1) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.showToast(getActivity(), msg);
                                //跳转到结果页面
                                IntentCallTaxi();
                            }
                        });
                    } else {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                MyDialog.dialog_one(getActivity(), msg);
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
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        CloseDialog();
                    }
                });
            }
        });
    }

    /**
     * Queries the unfinished order again after placing one, and opens CallTaxiActivity with the
     * order's id, address, creation time and coordinates. It does this only when orderType is "1"
     * and orderStatus is "0". Any other combination, or a missing field, leaves the user on this
     * screen.
     */
    void IntentCallTaxi() {
        if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(userId)) return;
        HashMap<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("userId", userId);
        NetworkUtils.sendPost1("https://api.service.example/taxiApp/TxOrderDd/selectUserUnfinishedOrder", params, getActivity(), new NetworkUtils.HttpCallback() {
            @Override
            public void onSuccess(JSONObject res) {
                if (getActivity() == null) return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            //判断类型
                            String string = res.getJSONObject("data").getString("orderType");
                            if (TextUtils.isEmpty(string)) return;
                            // The "data" object is read again for each field. A missing key throws
                            // JSONException and no activity starts.
                            if (TextUtils.equals(string, "1")) {
                                //待接单
                                if (TextUtils.equals(res.getJSONObject("data").getString("orderStatus"), "0")) {
                                    // createTime is passed under the key acceptOrderTime, which
                                    // CallTaxiActivity reads.
                                    Intent intent = new Intent(getActivity(), CallTaxiActivity.class);
                                    //订单状态
                                    intent.putExtra("orderStatus", res.getJSONObject("data").getString("orderStatus"));
                                    //订单id
                                    intent.putExtra("id", res.getJSONObject("data").getString("id"));
                                    //详细地址
                                    intent.putExtra("detailAddress", res.getJSONObject("data").getString("detailAddress"));
                                    //下单时间
                                    intent.putExtra("acceptOrderTime", res.getJSONObject("data").getLong("createTime"));
                                    //乘客起始点纬度
                                    intent.putExtra("userLat", res.getJSONObject("data").getDouble("userLat"));
                                    //乘客起始点经度
                                    intent.putExtra("userLng", res.getJSONObject("data").getDouble("userLng"));
                                    getActivity().startActivity(intent);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    //拨打联系电话
    @Override
    public void onItemPhoneClick(int position, Object dat) {
        // Opens the dialer with the item's contact phone. ACTION_DIAL only fills in the number and
        // needs no call permission.
        try {
            GoodsIndex.GoodsIndexBean goodsIndexBean = (GoodsIndex.GoodsIndexBean) dat;
            if (goodsIndexBean == null) {
                return;
            }
            // A null contact phone becomes the text "tel:null" here.
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + goodsIndexBean.getContact_phone()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getActivity().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the application-level location (area code, province, city, district, detail address
     * and coordinates) into the pickup fields and labels. It acts only when the address label is
     * visible or still shows the placeholder, and is the fallback whenever reverse geocoding gives
     * nothing usable.
     */
    void setDefaultAddress() {
        if (driver_address.getVisibility() == View.VISIBLE || TextUtils.equals("正在获取上车位置", driver_address.getText().toString())) {
            tv_hint1.setVisibility(View.VISIBLE);
            tv_hint2.setVisibility(View.VISIBLE);
            cityCode = MyApplication.cityCode;
            provinceName = MyApplication.province;
            cityName = MyApplication.city;
            adName = MyApplication.district;
            driver_address.setText(MyApplication.detailAddress);
            tv_start_address.setText(MyApplication.detailAddress);
            StartLat = MyApplication.mLatitude;
            StartLng = MyApplication.mLongitude;
        }
    }

    /**
     * Intermediate camera moves are ignored. Only the final position in onCameraChangeFinish is
     * used.
     */
    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
    }

    /**
     * On each camera stop, unless the one-shot flag from onActivityResult is set, reverse-geocodes
     * the map centre within 100 metres with extended results. A successful result replaces the
     * pickup fields. A failed or empty result, or the ad code "110102", falls back to
     * setDefaultAddress.
     */
    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        if (Judge_the_map_sliding == 1) {
            Judge_the_map_sliding = 0;
        } else if (Judge_the_map_sliding == 0) {
            // A new GeocodeSearch is created for every camera stop.
            GeocodeSearch geocodeSearch = new GeocodeSearch(getActivity());
            LatLonPoint point = new LatLonPoint(cameraPosition.target.latitude, cameraPosition.target.longitude);
            RegeocodeQuery query = new RegeocodeQuery(point, 100, GeocodeSearch.AMAP);
            query.setExtensions(GeocodeSearch.ALL);
            query.setRadius(100F);
            geocodeSearch.getFromLocationAsyn(query);
            geocodeSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
                @Override
                public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {
                    if (rCode == AMapException.CODE_AMAP_SUCCESS) {
                        tv_hint1.setVisibility(View.VISIBLE);
                        tv_hint2.setVisibility(View.VISIBLE);
                        if (regeocodeResult == null) {
                            setDefaultAddress();
                        } else if (regeocodeResult.getRegeocodeAddress() == null) {
                            setDefaultAddress();
                        } else {
                            String provinceValue = regeocodeResult.getRegeocodeAddress().getProvince();
                            String cityValue = regeocodeResult.getRegeocodeAddress().getCity();
                            String districtValue = regeocodeResult.getRegeocodeAddress().getDistrict();
                            String address = provinceValue + cityValue + districtValue;
                            String adCode = regeocodeResult.getRegeocodeAddress().getAdCode();
                            String formatAddress = regeocodeResult.getRegeocodeAddress().getFormatAddress();
                            // Drops the province+city+district prefix from the formatted address.
                            // With parts "P", "C", "D" and the address "PCDRoad5", the label gets
                            // "Road5". An address without that prefix is used whole.
                            String substring = formatAddress.startsWith(address) ? formatAddress.substring(address.length()) : formatAddress;
                            if (TextUtils.equals(adCode, "110102")) {
                                setDefaultAddress();
                            } else {
                                cityCode = regeocodeResult.getRegeocodeAddress().getAdCode();
                                provinceName = regeocodeResult.getRegeocodeAddress().getProvince();
                                cityName = regeocodeResult.getRegeocodeAddress().getCity();
                                adName = regeocodeResult.getRegeocodeAddress().getDistrict();
                                // The pickup takes the camera centre, not the POI position, so the
                                // order uses exactly where the map was left.
                                StartLat = cameraPosition.target.latitude;
                                StartLng = cameraPosition.target.longitude;
                                List<PoiItem> pois = regeocodeResult.getRegeocodeAddress().getPois();
                                setPoiItemAddress(pois, substring);
                            }
                        }
                    } else {
                        setDefaultAddress();
                    }
                }

                @Override
                public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {
                }
            });
        }
    }

    /**
     * Builds the pickup label from the nearest POI. With no POIs, or when the nearest is farther
     * than 100 metres, it uses the trimmed street address. Otherwise it combines the POI snippet
     * and title with a side suffix, or a "nearby" suffix when the direction is not mapped.
     */
    void setPoiItemAddress(List<PoiItem> pois, String substring) {
        if (null == pois || pois.size() <= 0) {
            driver_address.setText(substring);
            tv_start_address.setText(substring);
        } else {
            // Sorts by distance, nearest first. Distances [120, 40, 75] become [40, 75, 120], and
            // 40 <= 100 then selects that POI.
            if (pois.size() != 1) {
                //按距离由近到远排序
                Collections.sort(pois, new Comparator<PoiItem>() {
                    @Override
                    public int compare(PoiItem o1, PoiItem o2) {
                        return Integer.compare(o1.getDistance(), o2.getDistance());
                    }
                });
            }
            if (pois.get(0).getDistance() <= 100) {
                String direction = pois.get(0).getDirection();
                Log.e("TAG", "setPoiItemAddress: ------" + pois.get(0).getDistance() + "-------" + direction);
                FangXiAng = null;
                // Each mapped direction gets the opposite side as its suffix: a POI at "东" gives
                // "西侧". Only six directions are mapped, so "东北" and "西南" leave FangXiAng null.
                switch (direction) {
                    case "东":
                        FangXiAng = "西侧";
                        break;
                    case "西":
                        FangXiAng = "东侧";
                        break;
                    case "南":
                        FangXiAng = "北侧";
                        break;
                    case "北":
                        FangXiAng = "南侧";
                        break;
                    case "西北":
                        FangXiAng = "东南侧";
                        break;
                    case "东南":
                        FangXiAng = "西北侧";
                        break;
                }
                // A null suffix falls back to the "nearby" wording, so the label is never left
                // without an ending.
                if (TextUtils.isEmpty(FangXiAng)) {
                    driver_address.setText(pois.get(0).getSnippet() + pois.get(0).getTitle() + "附近");
                    tv_start_address.setText(pois.get(0).getSnippet() + pois.get(0).getTitle() + "附近");
                } else {
                    driver_address.setText(pois.get(0).getSnippet() + pois.get(0).getTitle() + FangXiAng);
                    tv_start_address.setText(pois.get(0).getSnippet() + pois.get(0).getTitle() + FangXiAng);
                }
            } else {
                driver_address.setText(substring);
                tv_start_address.setText(substring);
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Releases the map view and unregisters from EventBus, so no String event reaches
        // onGetMessage after the view is gone.
        mapView.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        try {
            // Stops the continuous location client started by initLoc, so fixes stop updating
            // MyApplication after the view is gone.
            if (null != locationClient) {
                //停止定位并销毁定位客户端
                locationClient.stopLocation();
                locationClient.onDestroy();
            }
            ImmersionBar.with(getActivity()).destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroyView();
    }


    /**
     * Also stops and destroys the location client when the fragment itself is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (null != locationClient) {
                //停止定位并销毁定位客户端
                locationClient.stopLocation();
                locationClient.onDestroy();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 默认的定位参数
     */
    private AMapLocationClientOption getDefaultOption() {
        // Continuous, high-accuracy location every 2 seconds with address lookup. That interval
        // keeps isValid's 5-second window refreshed while location keeps working.
        // setLocationProtocol is static and therefore applies to every AMap location client in the
        // process.
        AMapLocationClientOption mOption = new AMapLocationClientOption();
        mOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);//设置定位模式为高精度
        mOption.setGpsFirst(false);//不设置gps优先
        mOption.setHttpTimeOut(30000);//设置网络请求超时时间为30秒
        mOption.setInterval(2000);//设置定位间隔为2秒
        mOption.setNeedAddress(true);//返回逆地理地址信息
        mOption.setOnceLocation(false);//连续定位
        mOption.setOnceLocationLatest(true);
        AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP); //设置网络请求的协议为HTTP
        mOption.setSensorEnable(true);//使用传感器
        mOption.setWifiScan(true); //开启wifi扫描
        mOption.setLocationCacheEnable(true); //使用缓存定位
        mOption.setGeoLanguage(AMapLocationClientOption.GeoLanguage.DEFAULT);//设置逆地理信息的语言
        return mOption;
    }

    //判断距离
    void PromptBox(String distance) {
        // Compares the formatted distance with 100 metres. "99.99" places the order at once, while
        // "100.00" or more first asks for confirmation in dialog_tips.
        int i = Double.compare(Double.parseDouble(distance), 100.0);
        if (i > 0 || i == 0) {
            //距离提示框
            dialog_tips(getActivity(), "当前位置距离上车位置较远,是否继续叫车？");
        } else {
            initCallOrder();
        }
    }

    //距离提示框
    public void dialog_tips(Context context, String text) {
        // A full-screen, title-less dialog on a tinted background. Confirm dismisses it and places
        // the order; cancel only dismisses it.
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Drawable d = new ColorDrawable(ContextCompat.getColor(context, R.color.line_font));
        // Alpha 200 of 255 keeps the tinted background partly see-through.
        d.setAlpha(200);
        dialog.setContentView(R.layout.dialog_two);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setBackgroundDrawable(d);
        dialog.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                //叫车
                initCallOrder();
            }
        });
        dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        final TextView customText = (TextView) dialog.findViewById(R.id.customText);
        customText.setText(text);
        dialog.show();
    }

    /**
     * The single active continuous location client. initLoc replaces it, and onDestroyView and
     * onDestroy stop it.
     */
    private AMapLocationClient locationClient;//定位

    //定位
    void initLoc() {
        // The previous client is stopped and destroyed first, so repeated calls from onResume and
        // onGetMessage never leave two clients reporting at once.
        if (null != locationClient) {
            locationClient.stopLocation();
            locationClient.onDestroy();
        }
        locationClient = new AMapLocationClient(getActivity());
        AMapLocationClientOption locationOption = getDefaultOption();
        //设置定位监听
        locationClient.setLocationListener(locationListener);
        //设置定位参数
        locationClient.setLocationOption(locationOption);
        //开始定位
        locationClient.startLocation();
    }

    /**
     * 定位监听
     */
    final AMapLocationListener locationListener = new AMapLocationListener() {
        // Handles each fix from the continuous client.
        @Override
        public void onLocationChanged(AMapLocation location) {
            if (null != location) {
                // Only fixes with error code 0 are used. Failed fixes leave the previous values
                // and timestamp in place, so isValid turns false once 5 seconds pass without a
                // good fix.
                if (location.getErrorCode() == 0) {
                    MyApplication.mLongitude = location.getLongitude();
                    MyApplication.mLatitude = location.getLatitude();
                    MyApplication.cityCode = location.getAdCode();
                    MyApplication.province = location.getProvince();
                    MyApplication.city = location.getCity();
                    MyApplication.district = location.getDistrict();
                    // Stored in static MyApplication fields, so the map, setDefaultAddress, the
                    // distance check and initCallOrder all read these values.
                    MyApplication.address = MyApplication.province + MyApplication.city + MyApplication.district;
                    MyApplication.position = location.getAddress();
                    MyApplication.detailAddress = MyApplication.detailAddressOf(location);
                    // Timestamp of the last good fix, read by isValid.
                    time = System.currentTimeMillis();
                }
            }
        }
    };
    /**
     * Stays 0 until the first good fix, so isValid returns false before then.
     */
    private long time;

    /**
     * True when the last good fix is at most 5000 ms old. A fix at 20,000 ms is still valid at
     * 24,500 ms but not at 25,100 ms.
     */
    public Boolean isValid() {
        return System.currentTimeMillis() - time <= 5000;
    }

}
