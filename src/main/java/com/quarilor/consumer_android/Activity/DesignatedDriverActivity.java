/*
 * Shows a map whose centre pin picks the pickup point for a designated-driver trip, and opens
 * SearchAddressActivity to edit that start or choose a destination. When the map stops moving, the
 * pin jumps and the centre is reverse-geocoded; if that fails, a nearby POI search fills in the
 * label instead. Both paths write myStartlat, myStartlng, myTitle and adCode, which the two
 * buttons send on. A start address returned from the search screen moves the camera with
 * Judge_the_map_sliding set to 1, so the next camera-finish callback does not overwrite the chosen
 * address.
 */
package com.quarilor.consumer_android.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.animation.Animation;
import com.amap.api.maps.model.animation.TranslateAnimation;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.quarilor.consumer_android.Base.BaseActivity;
import com.quarilor.consumer_android.Base.MyApplication;
import com.quarilor.consumer_android.Entity.AddressSearchTextEntity;
import com.quarilor.consumer_android.R;
import com.quarilor.consumer_android.Utils.AMapLocUtils;

import java.util.ArrayList;

/**
 * 代驾的界面
 */

public class DesignatedDriverActivity extends BaseActivity implements PoiSearch.OnPoiSearchListener, GeocodeSearch.OnGeocodeSearchListener, AMap.OnMapClickListener, View.OnClickListener {
    /** 地图视图 **/
    private MapView mapview;
    /** 地图控制 **/
    private AMap aMap;
    /** 开始编辑地址 **/
    private LinearLayout driver_Address_ll;
    /** 填写目的地 **/
    private LinearLayout driver_Destination_ll;
    /** 定位模式 **/
    private MyLocationStyle myLocationStyle;

    /**
     * Snapshot of the app-wide location taken in initView; only used to build lp, which places the
     * marker before the first layout.
     */
    private double lon, lat;

    private AddressSearchTextEntity mAddressEntityFirst; // 始发地实体
    private LatLonPoint lp; // 经纬度点

    private LatLng mFinalChoosePosition; // 最终选择位置点
    private String addressName;
    /** 返回图标 **/
    private ImageView back;

    /**
     * Only 0 or 1 is ever stored: onActivityResult sets 1 before moving the camera, and the next
     * onCameraChangeFinish resets it to 0 and returns early, skipping the jump and the lookup.
     */
    private int Judge_the_map_sliding;

    private ImageView driver_location;

    /** 搜索的对象  **/
    private PoiSearch poiSearch;
    /** 得到的结果 **/
    private ArrayList<PoiItem> poiItems;
    /** 搜索的类型 **/
    private PoiSearch.Query query;
    /** 城市编码 **/
    private String city;
    /** 得到的  adCode  **/
    private String adCode;
    /** 显示出发地址 **/
    private TextView driver_Address;

    /**
     * Set to false on every camera move and otherwise only printed in a log line, so no branch
     * depends on it.
     */
    private boolean isOnItem;
    /**
     * 开始点的经纬度以及标题
     **/
    private double myStartlat, myStartlng;
    /**
     * myStartlat, myStartlng, myTitle and adCode describe the current start point; they are
     * written by the reverse-geocode callback, the POI fallback or onActivityResult, and are
     * passed as extras by both buttons.
     */
    private String myTitle;
    /** 地图中心的定位标记 **/
    private Marker locationMarker;
    /** 用户id，用作极光推送的别名  **/
    private String userId;
    /** 上个页面传来的用户名  **/
    private String username;

    /**
     * Time of the last accepted button press in milliseconds, shared by the address and
     * destination buttons; starting at 0 lets the first press through.
     */
    private double lastClick;

    /** 标识的tag **/
    private static final String TAG = "TAG";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, because initView looks up its views by id.
        setContentView(R.layout.activity_designated_driver);
        initView(savedInstanceState);
    }
    /**
     * 完成初始化控件
     **/
    private void initView(Bundle savedInstanceState) {
        // 初始的时候是地图在发生变化
        Judge_the_map_sliding = 0;
        // 是不是点击的样式  false 是拖动地图 true 是点击item
        isOnItem = false;
        // MyApplication values are read once here; later changes to them only reach this screen
        // through the locate button, which reads them again.
        lon = MyApplication.mLongitude;
        lat = MyApplication.mLatitude;
        city = MyApplication.cityCode;
        lp = new LatLonPoint(lat, lon);
        //初始化控件
        mapview = (MapView) findViewById(R.id.mapView);
        driver_Address = (TextView) findViewById(R.id.driver_Address);

        driver_Address_ll = (LinearLayout) findViewById(R.id.driver_Address_ll);
        driver_Address_ll.setOnClickListener(this);
        driver_Destination_ll = (LinearLayout) findViewById(R.id.driver_Destination_ll);
        driver_Destination_ll.setOnClickListener(this);
        driver_location = (ImageView) findViewById(R.id.driver_location);
        driver_location.setOnClickListener(this);
        back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(this);
        // Must run after mapview is found above, since initMap calls into it.
        initMap(savedInstanceState);

        Intent intent = getIntent();
        username = intent.getStringExtra("username");
        // 获取保存在本地的 用户id
        SharedPreferences traspreferences = getSharedPreferences("transition", MODE_PRIVATE);
        // Stays null if no id was saved under "transition"; the JPush alias is set only when an id
        // exists.
        userId = traspreferences.getString("userId", null);
        if (userId != null) {
            JPushInterface.setAlias(this, 0, userId);
        }
    }
    /**
     * 初始化地图  设置地图的监听
     **/
    private void initMap(Bundle savedInstanceState) {
        // The MapView receives the saved state before getMap so that the map is restored first.
        mapview.onCreate(savedInstanceState);
        // Map settings and the marker are set up only while aMap is still null, but the camera
        // listener below is registered on every call.
        if (aMap == null) {
            aMap = mapview.getMap();
            //取消掉地图的缩放按钮
            aMap.getUiSettings().setZoomControlsEnabled(false);
            aMap.getUiSettings().setMyLocationButtonEnabled(false); //设置默认定位按钮是否显示
            myLocationStyle = new MyLocationStyle();
            myLocationStyle.myLocationType(1); // 只定位一次
            myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.transparency));//设置小蓝点的图标
            myLocationStyle.radiusFillColor(Color.TRANSPARENT);
            myLocationStyle.strokeColor(Color.TRANSPARENT);
            myLocationStyle.showMyLocation(true); //设置定位蓝点是否显示
            aMap.setMyLocationStyle(myLocationStyle);
            aMap.setOnMapClickListener(this);
            aMap.setMyLocationEnabled(true); //允许当前位置可以获取到
            //放大级别
            aMap.moveCamera(CameraUpdateFactory.zoomTo(16f));

            //设置中心点属性
            MarkerOptions options = new MarkerOptions();
            options.icon(BitmapDescriptorFactory.fromResource(R.drawable.en))
                    .position(new LatLng(lp.getLatitude(), lp.getLongitude()))
                    .draggable(false);
            // The marker is first placed at the stored location and then moved to the screen
            // centre once layout is known.
            locationMarker = aMap.addMarker(options);
            // 监听地图是否初始完毕
            mapview.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        // 监听地图是否初始化完毕
                        public void onGlobalLayout() {
                            // The listener removes itself, so it runs on the first layout pass
                            // only.
                            mapview.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            // Halving by shift gives the pixel centre, e.g. a 1080 by 1920 view
                            // puts the marker at 540, 960; pinned by pixels, it stays at the
                            // screen centre while the map moves beneath it.
                            locationMarker.setPositionByPixels(mapview.getWidth() >> 1, mapview.getHeight() >> 1); // 将marker移至地图的中心
                            locationMarker.showInfoWindow();
                        }
                    });
            // Reads the marker position before the layout listener runs, so this is the initial
            // stored location; onRegeocodeSearched turns it into a LatLonPoint.
            mFinalChoosePosition = locationMarker.getPosition();
        }
        // 设置地图移动监听
        aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
            // 地图移动之前调动该方法
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
                isOnItem = false;
            }
            //地图移动之后掉用该方法
            @Override
            public void onCameraChangeFinish(CameraPosition cameraPosition) {
                // A move caused by onActivityResult is consumed here: the flag is reset and the
                // already chosen address is kept.
                if (Judge_the_map_sliding == 1) { //判断是不是由于其他页面传值进改变的地图位置 如果是return
                    Judge_the_map_sliding = 0;       //初始化状态
                    return;
                }
                // 执行跳的动画执行效果
                startJumpAnimation();
                // Log only; it prints isOnItem and the new centre coordinates.
                Log.e(TAG, "initView3: 走了拖动完毕" + isOnItem + "------" + cameraPosition.target.latitude+"-----------"+cameraPosition.target.longitude);
                if (Judge_the_map_sliding == 0) {
                    // 发送请求,查询拖动点的位置信息
                    GeocodeSearch geocodeSearch = new GeocodeSearch(DesignatedDriverActivity.this);
                    LatLonPoint lp = new LatLonPoint(cameraPosition.target.latitude, cameraPosition.target.longitude);
                    // Asks for the address within 200 metres of the new centre, in AMap
                    // coordinates; the answer arrives in the anonymous listener below, not in the
                    // activity's own onRegeocodeSearched.
                    RegeocodeQuery query = new RegeocodeQuery(lp, 200, GeocodeSearch.AMAP);
                    geocodeSearch.getFromLocationAsyn(query);
                    geocodeSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
                        /** 输入经纬度  逆地理编码得到地点标题名称 **/
                        @Override
                        public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int i) {
                            // 1000 is the code treated as success; any other code falls through to
                            // the POI search near the same centre.
                            if (i == 1000) {
                                adCode = regeocodeResult.getRegeocodeAddress().getAdCode();
                                String provincename = regeocodeResult.getRegeocodeAddress().getProvince ();
                                String cityname = regeocodeResult.getRegeocodeAddress().getCity();
                                String adname = regeocodeResult.getRegeocodeAddress().getDistrict();
                                // Concatenating a null part writes "null" into the prefix, so it
                                // no longer matches and the full formatted address is shown.
                                String address = provincename + cityname + adname;
                                // Drops the province, city and district prefix from the formatted
                                // address when it begins with them. For example, if those three
                                // parts together are 9 characters, the label shows the address
                                // from character 10 on.
                                String formatAddress = regeocodeResult.getRegeocodeAddress().getFormatAddress();
                                String  substring = formatAddress.startsWith(address) ? formatAddress.substring(address.length()) : formatAddress;
                                // For this exact label paired with adCode "110102" the result is
                                // dropped, so the label and start fields keep their previous
                                // values.
                                if (substring.equals("街道景山公园")&&adCode.equals("110102")){
                                    return;
                                }else {
                                    driver_Address.setText(substring);
                                    // The start coordinates are the map centre, not a POI
                                    // position, when the reverse geocode succeeds.
                                    myStartlat = cameraPosition.target.latitude;
                                    myStartlng = cameraPosition.target.longitude;
                                    myTitle = substring;
                                }
                            } else {
                                // city is the city code stored in initView.
                                doSearchQuery(city, cameraPosition.target.latitude, cameraPosition.target.longitude);
                            }
                        }
                        @Override
                        public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {
                        }
                    });
                }
            }
        });
    }
    /**
     * 定位点跳动动画
     */
    public void startJumpAnimation() {
        // locationMarker is set in initMap, so it is null only if the map setup there did not run.
        if (locationMarker != null) {
            //根据屏幕距离计算需要移动的目标点
            final LatLng latLng = locationMarker.getPosition();
            // Converts the marker to screen pixels, raises it by 125 dp, and converts back to get
            // the map point the marker jumps up to.
            Point point = aMap.getProjection().toScreenLocation(latLng);
            point.y -= dip2px(this, 125);
            LatLng target = aMap.getProjection().fromScreenLocation(point);
            //使用TranslateAnimation,填写一个需要移动的目标点
            Animation animation = new TranslateAnimation(target);
            animation.setInterpolator(new Interpolator() {
                @Override
                public float getInterpolation(float input) {
                    // 模拟重加速度的interpolator
                    if (input <= 0.5) {
                        // Rises fast then slows to the peak: input 0 gives 0, 0.25 gives 0.375,
                        // 0.5 gives 0.5 (the target height).
                        return (float) (0.5f - 2 * (0.5 - input) * (0.5 - input));
                    } else {
                        // Falls back: 0.75 gives about 0.067 and 1 gives 0, so the marker ends
                        // where it began after 600 ms.
                        return (float) (0.5f - Math.sqrt((input - 0.5f) * (1.5f - input)));
                    }
                }
            });
            //整个移动所需要的时间
            animation.setDuration(600);
            //设置动画
            locationMarker.setAnimation(animation);
            //开始动画
            locationMarker.startAnimation();
        } else {
            Log.e("amap", "screenMarker is null");
        }
    }
    /**
     * dip转为PX
     */
    private static int dip2px(Context context, float dipValue) {
        // Display density scales dp to pixels.
        float fontScale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to nearest, e.g. 125 dp at density 3.0 gives
        // 375.5, cast to 375.
        return (int) (dipValue * fontScale + 0.5f);
    }

    /**
     * 响应地图根据用户根据经纬度渲染的地址界面
     *
     * @param cityCode  用户所在的城市
     * @param latitude  拖动后的纬度
     * @param longitude 拖动后的经度
     */
    private void doSearchQuery(String cityCode, double latitude, double longitude) {
        Log.e(TAG, "initView4: 走了搜索"+latitude+longitude);
        // A pipe-separated list of POI categories passed as the type filter; several entries
        // appear twice.
        String queryString = "政府|写字楼|医院|公园|学校|大学|高中|幼儿园|中学|小学|著名景点|小区|ktv|银行|网吧|酒店|广场|地铁|商场|火锅|美食|宾馆|快捷酒店|如家" +
                "|汉庭|汽车站|火车站|公交站|客运站|公交枢纽站|飞机场|洗车|驾校|4S店|洗浴|足疗|电影院|酒吧|农家乐|体育馆|游泳馆|" +
                "娱乐|游乐园|博物院|动物园|植物园|展览馆|纪念馆|教堂|寺庙|快递|诊所|美容美发|照相馆|理发店|" +
                "移动营业厅|联通营业厅|邮局|电信营业厅|幼儿园|图书馆|超市|药店|便利店|书店|花店|批发市场|文具店|眼镜店|批发市场";
        // Empty keyword and empty city, so only the category list and the circular bound below
        // limit the search.
        query = new PoiSearch.Query("",
                queryString, "");
        // One result per page, since only the first POI is ever used.
        query.setPageSize(1);
        query.setExtensions("all");
        poiSearch = new PoiSearch(this, query);
        poiSearch.setOnPoiSearchListener(this);
        // Searches within 2000 metres of the dragged point; the answer arrives in onPoiSearched.
        poiSearch.setBound(new PoiSearch.SearchBound(
                new LatLonPoint(latitude, longitude),
                2000, true));
        poiSearch.searchPOIAsyn();
    }
    /**
     * poi得到搜索的结果
     **/
    @Override
    public void onPoiSearched(PoiResult poiResult, int i) {
        // On any code but 1000 the user is asked to drag the pin again and the start fields are
        // left unchanged.
        if (i == 1000) {
            if (poiResult != null && poiResult.getQuery() != null) {
                poiItems = poiResult.getPois();
                if (poiItems != null && poiItems.size() > 0) {
                   Log.e(TAG, "initView2: 走了poi检索" + poiItems.get(0).getAdCode() + "--------" + poiItems.get(0).getAdName() + "------" + poiItems.get(0).getCityCode() + "-------" + poiItems.get(0).getLatLonPoint().getLatitude() + "----------" + poiItems.get(0).getLatLonPoint().getLongitude());
                    // A first POI with adCode "110102" is discarded and the previous label and
                    // start point stay.
                    if ( poiItems.get(0).getAdCode().equals("110102")){
                        poiItems.clear();
                    }else {
                        // Unlike the geocode path, the start point becomes the POI's own
                        // coordinates, which may be up to 2000 metres from the map centre.
                        driver_Address.setText(poiItems.get(0).getTitle());
                        adCode = poiItems.get(0).getAdCode();
                        myTitle = poiItems.get(0).getTitle();
                        myStartlat = poiItems.get(0).getLatLonPoint().getLatitude();
                        myStartlng = poiItems.get(0).getLatLonPoint().getLongitude();
                    }

                } else if (poiItems != null) {
                    poiItems.clear();
                }
            }
        } else {
            Toast.makeText(this, "定位失败，请重新拖动图标", Toast.LENGTH_SHORT).show();
        }
    }
    @Override
    public void onPoiItemSearched(PoiItem poiItem, int i) {
    }
    /**
     * Copies latitude and longitude from the map type into the search-service point type.
     */
    public static LatLonPoint convertToLatLonPoint(LatLng latlon) {
        return new LatLonPoint(latlon.latitude, latlon.longitude);
    }
    //===========================生命周期   地图的控制===============================
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each lifecycle call is passed to the MapView so the map pauses, resumes, saves and frees
        // itself with the activity.
        mapview.onDestroy();
    }
    @Override
    protected void onResume() {
        super.onResume();
        mapview.onResume();
    }
    @Override
    protected void onPause() {
        super.onPause();
        mapview.onPause();
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapview.onSaveInstanceState(outState);
    }
    @Override
    public void onMapClick(LatLng latLng) {
    }
    /**
     * 逆地理编码回调  将经纬度解析成城市
     **/
    @Override
    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {
        // Error codes 27 and 32 get their own toasts; any other non-1000 code gets a generic one.
        if (rCode == 1000) {
            Log.e(TAG, "initView6: ");
            if (regeocodeResult != null && regeocodeResult.getRegeocodeAddress() != null
                    && regeocodeResult.getRegeocodeAddress().getFormatAddress() != null) {
                Log.e(TAG, "initView7: ");
                addressName = regeocodeResult.getRegeocodeAddress().getFormatAddress();
                Log.e("TAG", "逆地理编码回调  得到的地址：: " + addressName);
                // Stores the formatted address and city with mFinalChoosePosition, not with the
                // position the geocode was asked for.
                mAddressEntityFirst = new AddressSearchTextEntity(addressName, regeocodeResult.getRegeocodeAddress().getCity(), true, convertToLatLonPoint(mFinalChoosePosition), null, null, null);
            } else {
                Toast.makeText(this, "没有结果", Toast.LENGTH_SHORT).show();
            }
        } else if (rCode == 27) {
            Toast.makeText(this, "网络异常", Toast.LENGTH_SHORT).show();
        } else if (rCode == 32) {
            Toast.makeText(this, "key错误", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, "其他错误", Toast.LENGTH_SHORT).show();
        }
    }
    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // 开始开车的地址
            case R.id.driver_Address_ll:
                // A second press within 1000 ms of the last accepted one on either button is
                // ignored.
                if (System.currentTimeMillis() - lastClick <= 1000) {
                    return;
                }
                lastClick = System.currentTimeMillis();
                if (userId != null) {
                    JPushInterface.setAlias(DesignatedDriverActivity.this, 0, userId);
                }
                // The intent below reads MyApplication.district right after this request, so it
                // carries whatever value is stored at that moment; the callback's update only
                // helps if it has run before that read.
                AMapLocUtils aMapLocUtils = new AMapLocUtils();
                aMapLocUtils.getLonLat(this, new AMapLocUtils.LonLatListener() {
                    @Override
                    public void getLonLat(AMapLocation aMapLocation) {
                        MyApplication.district = aMapLocation.getDistrict();
                    }
                });
                Intent intent = new Intent(DesignatedDriverActivity.this, SearchAddressActivity.class);
                intent.putExtra("startlat", myStartlat);
                intent.putExtra("startlng", myStartlng);
                intent.putExtra("starttitle", myTitle);
                intent.putExtra("city", MyApplication.district);
                intent.putExtra("hint", "address");
                intent.putExtra("adCode", adCode);
                // Request code 200 is the one onActivityResult checks for; the returned start is
                // applied there.
                startActivityForResult(intent, 200);
                break;
            // 要去的地址
            case R.id.driver_Destination_ll:
                // Same 1000 ms guard and same lastClick as the address button.
                if (System.currentTimeMillis() - lastClick <= 1000) {
                    return;
                }
                lastClick = System.currentTimeMillis();
                if (userId != null) {
                    JPushInterface.setAlias(DesignatedDriverActivity.this, 0, userId);
                }
                AMapLocUtils aMapLocUtils1 = new AMapLocUtils();
                aMapLocUtils1.getLonLat(this, new AMapLocUtils.LonLatListener() {
                    @Override
                    public void getLonLat(AMapLocation aMapLocation) {
                        MyApplication.district = aMapLocation.getDistrict();
                    }
                });
                // Carries the current start point plus username and hint "destination" instead of
                // "address".
                Intent intent1 = new Intent(DesignatedDriverActivity.this, SearchAddressActivity.class);
                intent1.putExtra("startlat", myStartlat);
                intent1.putExtra("startlng", myStartlng);
                intent1.putExtra("starttitle", myTitle);
                intent1.putExtra("city", MyApplication.district);
                intent1.putExtra("username", username);
                intent1.putExtra("adCode", adCode);
                intent1.putExtra("hint", "destination");
                // Started without a result request, so nothing from the destination screen comes
                // back to this activity.
                startActivity(intent1);
                break;
            // 退出以及返回首页
            case R.id.back:
                // Resetting the flag has no effect on the next screen; the activity is closing.
                Judge_the_map_sliding = 0;
                finish();
                break;
            //定位图标
            case R.id.driver_location:
                // Recentres on the app-wide stored location; with the flag at 0 this move ends in
                // a jump and a new lookup of the centre.
                aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(MyApplication.mLatitude, MyApplication.mLongitude)));
                break;
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the start-address search with data is handled.
        if (resultCode == RESULT_OK && requestCode == 200 && data != null) {
            Judge_the_map_sliding = 1; //判断是不是由于其他页面传值进改变的地图位置
            //接收从查询地址的界面返回
            myStartlat = data.getDoubleExtra("startlat", 0);
            myStartlng = data.getDoubleExtra("startlng", 0);
            myTitle = data.getStringExtra("title");
            adCode = data.getStringExtra("adcode");

            // Only type "0" updates the label; other types still update the stored start point and
            // move the camera.
            if (data.getStringExtra("type").equals("0")) {
                driver_Address.setText(myTitle);
            }

            // Target is the returned point with zoom 15, tilt 0 and bearing 30.
            CameraPosition position = new CameraPosition(new LatLng(myStartlat, myStartlng),
                    15, 0, 30);
            CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(position);
            // Because the flag was set to 1 above, the camera-finish callback for this move
            // returns early and keeps the returned title.
            aMap.moveCamera(cameraUpdate);
        }
    }

}
