/*
 * Lets the user pick a start point by panning a map under a marker pinned to the view's center,
 * then passes that point to an address search screen as either a start or a destination. Each time
 * the camera settles, the marker hops and the center is reverse-geocoded; if that lookup fails, a
 * nearby POI search fills in the address instead. The resolved latitude, longitude, title and
 * adCode live in fields that both lookup callbacks overwrite and that both row taps read when
 * building the search intent. An address returned from the search screen moves the camera, and a
 * one-shot flag stops that move from starting a lookup that would replace the returned address.
 */
package com.quarilor.consumer_android.TaketaxiActivity.Driver;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;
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
 * The POI listener and the map-click listener are registered as this activity; camera-move reverse
 * geocoding reports to an anonymous listener instead, so the activity's own onRegeocodeSearched is
 * not the one used there.
 */
public class DesignatedDriverActivity extends BaseActivity implements PoiSearch.OnPoiSearchListener, GeocodeSearch.OnGeocodeSearchListener, AMap.OnMapClickListener, View.OnClickListener {

    private static final String TAG = "TAG";
    private MapView mapview;
    private TextView driver_Address;
    /**
     * Starting point built from the application-wide coordinates in initView; it gives the marker
     * its first position.
     */
    private LatLonPoint lp;
    private AMap aMap;
    private Marker locationMarker;
    /**
     * Holds 0 or 1: onActivityResult sets 1 just before moving the camera, and the next
     * onCameraChangeFinish consumes it by resetting to 0 without animating or geocoding.
     */
    private int Judge_the_map_sliding;
    /**
     * Holds MyApplication.cityCode and is passed to doSearchQuery.
     */
    private String city;
    /**
     * The chosen start is updated by reverse geocoding, by the POI fallback, or by the search
     * screen's result, and is sent as the "startlat", "startlng" and "starttitle" extras.
     */
    private double myStartlat;
    private double myStartlng;
    private String myTitle;
    /**
     * Administrative code of the current start, compared against "110102" in both lookup callbacks
     * and forwarded with each search intent.
     */
    private String adCode;
    /**
     * Captured once when the marker is created, so it holds the initial location, not where the
     * user later pans.
     */
    private LatLng mFinalChoosePosition;
    /**
     * Epoch milliseconds of the last accepted row tap; it starts at 0, so the first tap always
     * passes the 500 ms check.
     */
    private double lastClick;
    /**
     * Taken from the launching intent and forwarded only with destination searches.
     */
    private String username;
    private String userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_designated_driver);
        // initView must run after setContentView, since it looks up views and hands the MapView
        // the saved state.
        initView(savedInstanceState);
    }

    private void initView(Bundle savedInstanceState) {
        // Starts at 0 so the first camera settle after launch is geocoded.
        Judge_the_map_sliding = 0;
        double mlongitude = MyApplication.mLongitude;
        double mLatitude = MyApplication.mLatitude;
        city = MyApplication.cityCode;
        // LatLonPoint takes latitude first, while the locals above are read in the opposite order.
        lp =new LatLonPoint(mLatitude, mlongitude);
        mapview = findViewById(R.id.mapView);
        driver_Address = findViewById(R.id.driver_Address);
        LinearLayout driver_Address_ll = findViewById(R.id.driver_Address_ll);
        driver_Address_ll.setOnClickListener(this);
        LinearLayout driver_Destination_ll = findViewById(R.id.driver_Destination_ll);
        driver_Destination_ll.setOnClickListener(this);
        ImageView driver_location = findViewById(R.id.driver_location);
        driver_location.setOnClickListener(this);
        ImageView back = findViewById(R.id.back);
        back.setOnClickListener(this);
        // initMap calls mapview.onCreate, which MapView needs before its map is used.
        initMap(savedInstanceState);
        username = getIntent().getStringExtra("username");

        // Mode 0 is a private preferences file; a missing "userId" leaves the field null and skips
        // the JPush alias.
        SharedPreferences transition = getSharedPreferences("transition", 0);
        String userId = transition.getString("userId", null);
        this.userId=userId;
        if (userId != null) {
            // The 0 is the JPush sequence number for the alias call; the same call repeats on each
            // row tap.
            JPushInterface.setAlias(DesignatedDriverActivity.this, 0, userId);//设置别名
        }
    }


    private void initMap(Bundle savedInstanceState) {
        // Receives the saved bundle so the map can restore its own state, which
        // onSaveInstanceState writes.
        mapview.onCreate(savedInstanceState);
        // Guards against building the map, marker and layout listener twice.
        if (aMap == null) {
            aMap = mapview.getMap();
            aMap.getUiSettings().setZoomControlsEnabled(false);
            aMap.getUiSettings().setMyLocationButtonEnabled(false);
            MyLocationStyle myLocationStyle = new MyLocationStyle();
            myLocationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_LOCATE);
            // The location dot uses a transparent icon and a transparent circle, so locating runs
            // while the pinned marker is the only visible pointer.
            myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.transparency));
            myLocationStyle.radiusFillColor(Color.TRANSPARENT);// 设置圆形的填充颜色
            myLocationStyle.strokeColor(Color.TRANSPARENT);//设置圆形的边框颜色
            myLocationStyle.showMyLocation(true);// 是否显示定位小蓝点
            aMap.setMyLocationStyle(myLocationStyle);
            aMap.setOnMapClickListener(this);     //点击监听事件
            aMap.setMyLocationEnabled(true);//设置为true表示启动显示定位蓝点，false表示隐藏定位蓝点并不进行定位，默认是false。
            // Zoom 16 applies at start; a returned address later moves to zoom 15.
            aMap.moveCamera(CameraUpdateFactory.zoomTo(16f));

            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.en))
                    .position(new LatLng(lp.getLatitude(), lp.getLongitude()))
                    .draggable(false);
            // Created at the starting point, then repositioned by pixels once layout gives the
            // view a size.
            locationMarker = aMap.addMarker(markerOptions);
            mapview.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            // Removed first so the pin is placed only on the first layout pass.
                            mapview.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            // Width and height are zero before layout, which is why this waits for
                            // it. Example: a 1080 by 1920 view gives 540, 960 after the cast and
                            // the shift right by one. A marker placed by pixels stays at screen
                            // center while the map pans, so the camera target is the point under
                            // it.
                            float x = mapview.getWidth();
                            float y = mapview.getHeight();
                            // 将标记固定在地图中心
                            locationMarker.setPositionByPixels(
                                    (int) x >> 1,
                                    (int) y >> 1
                            );
                            locationMarker.showInfoWindow();
                        }
                    });
            // Read before the layout pass runs, so it holds the marker's geographic starting
            // point.
            mFinalChoosePosition = locationMarker.getPosition();
        }

        //监听地图移动
        aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {

            @Override
            public void onCameraChange(CameraPosition cameraPosition) {

            }

            @Override
            public void onCameraChangeFinish(CameraPosition cameraPosition) {
                // A camera move caused by onActivityResult lands here once; the flag is cleared
                // and the returned address is kept.
                if (Judge_the_map_sliding == 1) {
                    Judge_the_map_sliding = 0;
                } else {
                    // 视角变换完毕,开始执行跳动的动画
                    startJumpAnimation();
                    if (Judge_the_map_sliding == 0) {
                        // Each settle creates its own GeocodeSearch and listener, and every answer
                        // writes the shared start fields.
                        GeocodeSearch geocodeSearch = new GeocodeSearch(DesignatedDriverActivity.this);
                        LatLonPoint lp = new LatLonPoint(cameraPosition.target.latitude, cameraPosition.target.longitude);
                        // Searches within 200 metres of the camera target, with AMAP coordinates.
                        RegeocodeQuery query = new RegeocodeQuery(lp, 200, GeocodeSearch.AMAP);
                        geocodeSearch.getFromLocationAsyn(query);
                        geocodeSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
                            @Override
                            public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int i) {
                                // 1000 is AMap's success code; any other code falls back to a POI
                                // search at the same target.
                                if (i == 1000) {
                                    // 去掉省市区前缀，只保留详细地址
                                    adCode = regeocodeResult.getRegeocodeAddress().getAdCode();
                                    String province = regeocodeResult.getRegeocodeAddress().getProvince();
                                    String ptiy = regeocodeResult.getRegeocodeAddress().getCity();
                                    String township = regeocodeResult.getRegeocodeAddress().getDistrict();
                                    // Example: with province "P", city "C" and district "D", a
                                    // formatted address "PCDMain St 1" begins with "PCD" and
                                    // yields "Main St 1"; an address that does not begin with it
                                    // is kept whole.
                                    String pd = province + ptiy + township;
                                    // When the formatted address begins with province, city and
                                    // district joined together, cutting that prefix's length
                                    // leaves only the street-level part.
                                    String formatAddress = regeocodeResult.getRegeocodeAddress().getFormatAddress();
                                    String substring = formatAddress.startsWith(pd) ? formatAddress.substring(pd.length()) : formatAddress;
                                    // The update is skipped only when the trimmed address equals
                                    // that literal and adCode also equals "110102"; if either
                                    // differs, label, coordinates and title change. adCode itself
                                    // was already assigned above either way.
                                    if (!TextUtils.equals(substring, "街道景山公园") || !TextUtils.equals(adCode, "110102")) {
                                        driver_Address.setText(substring);
                                        // The start takes the camera target, not a point from the
                                        // geocode result.
                                        myStartlat = cameraPosition.target.latitude;           //起点纬度
                                        myStartlng = cameraPosition.target.longitude;          //起点经度
                                        myTitle = substring;                          //起点具体显示地址
                                    }
                                } else {
                                    // Passes the stored cityCode and the camera target as the
                                    // search center.
                                    doSearchQuery(city, cameraPosition.target.latitude, cameraPosition.target.longitude);
                                }
                            }

                            @Override
                            public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Only animates; the marker returns to its pixel spot because the curve ends at 0.
     */
    public void startJumpAnimation() {
        if (locationMarker != null) {
            //根据屏幕距离计算需要移动的目标点
            final LatLng latLng = locationMarker.getPosition();
            // Working in screen pixels makes the hop height a fixed on-screen distance at any
            // zoom.
            Point point = aMap.getProjection().toScreenLocation(latLng);
            // Subtracting moves the point up, since screen y grows downward; with density 3.0,
            // dip2px gives 375 pixels.
            point.y -= dip2px(this);
            final LatLng target = aMap.getProjection().fromScreenLocation(point);
            //使用TranslateAnimation,填写一个需要移动的目标点
            Animation animation = new TranslateAnimation(target);
            // The curve gives 0 at input 0, 0.375 at 0.25, 0.5 at 0.5, about 0.067 at 0.75 and 0
            // at 1, so the marker rises to half the 125dp offset and falls back.
            animation.setInterpolator(new Interpolator() {
                @Override
                public float getInterpolation(float input) {
                    // 模拟重加速度的interpolator
                    if (input <= 0.5) {
                        // Both branches give 0.5 at input 0.5, so the curve is continuous at the
                        // peak.
                        return (float) (0.5f - 2 * (0.5 - input) * (0.5 - input));
                    } else {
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
            // Reached only if called before initMap has created the marker.
            Log.e("amap", "screenMarker is null");
        }
    }

    //发送周边检索请求
    private void doSearchQuery(String city,double latitude, double longitude) {
        // Latitude and longitude are concatenated with no separator between them.
        Log.e(TAG, "initView4: 走了搜索"+latitude+longitude);
        // Pipe-separated category keywords, passed as the type filter; the query text and city
        // arguments are empty strings.
        String keyWord ="政府|写字楼|医院|公园|学校|大学|高中|幼儿园|中学|小学|著名景点|小区|ktv|银行|网吧|酒店|广场|地铁|商场|火锅|美食|宾馆|快捷酒店|如家|汉庭|汽车站|火车站|公交站|客运站|公交枢纽站|飞机场|洗车|驾校|4S店|洗浴|足疗|电影院|酒吧|农家乐|体育馆|游泳馆|娱乐|游乐园|博物院|动物园|植物园|展览馆|纪念馆|教堂|寺庙|快递|诊所|美容美发|照相馆|理发店|移动营业厅|联通营业厅|邮局|电信营业厅|幼儿园|图书馆|超市|药店|便利店|书店|花店|批发市场|文具店|眼镜店|批发市场";
        // With a page size of 1, a single POI comes back, and onPoiSearched reads only that first
        // item.
        PoiSearch.Query query = new PoiSearch.Query("", keyWord, "");
        //设置每页最多返回多少条poiitem
        query.setPageSize(1);
        query.setExtensions("all");
        PoiSearch poiSearch = new PoiSearch(this, query);
        PoiSearch.OnPoiSearchListener mSearchListener = this;
        poiSearch.setOnPoiSearchListener(mSearchListener);
        // A 200 metre circle around the camera target, the same radius as the reverse geocode.
        PoiSearch.SearchBound searchBound = new PoiSearch.SearchBound(new LatLonPoint(latitude, longitude), 200, true);
        poiSearch.setBound(searchBound);
        // The result arrives at onPoiSearched, since this activity is the listener.
        poiSearch.searchPOIAsyn();// 异步搜索
    }

    @Override
    public void onPoiSearched(PoiResult result, int rCode) {
        // A non-1000 code shows a toast asking the user to drag the icon again; the fields keep
        // their previous values.
        if (rCode == 1000) {
            if (result != null && result.getQuery() != null) {
                ArrayList<PoiItem> podItemList = result.getPois();
                if (podItemList != null && podItemList.size() > 0) {
                    Log.e(TAG, "initView2: 走了poi检索" + podItemList.get(0).getAdCode() + "--------" + podItemList.get(0).getAdName() + "------" + podItemList.get(0).getCityCode() + "-------" + podItemList.get(0).getLatLonPoint().getLatitude() + "----------" + podItemList.get(0).getLatLonPoint().getLongitude());
                    // A first POI whose adCode is "110102" is discarded and the previous start is
                    // kept; otherwise it replaces the label, adCode, title and coordinates.
                    if (!TextUtils.equals(podItemList.get(0).getAdCode(), "110102")) {
                        driver_Address.setText(podItemList.get(0).getTitle());
                        adCode = podItemList.get(0).getAdCode();
                        myTitle = podItemList.get(0).getTitle();
                        myStartlat = podItemList.get(0).getLatLonPoint().getLatitude();//起点纬度
                        myStartlng = podItemList.get(0).getLatLonPoint().getLongitude();//起点经度
                    } else {
                        podItemList.clear();
                    }


                } else if (podItemList != null) {
                    podItemList.clear();
                }
            }
        } else {
            Toast.makeText(DesignatedDriverActivity.this, "定位失败，请重新拖动图标", Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    public void onPoiItemSearched(PoiItem poiItem, int i) {

    }

    //返回125dp对应的像素值
    private static int dip2px(Context context) {
        // Example: density 2.75 gives 125 * 2.75 + 0.5 = 344.25, truncated to 344; adding 0.5
        // before truncation rounds to the nearest pixel.
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (125 * scale + 0.5f);
    }

    //经纬度转换
    public static LatLonPoint convertToLatLonPoint(LatLng latlon) {
        // Copies latitude and longitude into the services-package point type that the search APIs
        // take.
        LatLonPoint llp = new LatLonPoint(latlon.latitude, latlon.longitude);
        return llp;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // MapView needs each activity lifecycle event forwarded to it, here and in onResume,
        // onPause and onSaveInstanceState.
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
        // Writes the map state that initMap restores through mapview.onCreate.
        mapview.onSaveInstanceState(outState);
    }

    /**
     * Map taps do nothing; the start follows the camera center instead.
     */
    @Override
    public void onMapClick(LatLng latLng) {

    }


    /**
     * 地址搜索
     */
    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

    }

    /**
     * On code 1000 with a formatted address, builds an address entity from that address, the city
     * and the initial marker point; codes 27 and 32 and all other failures each show their own
     * toast.
     */
    @Override
    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int i) {
        // 解析result获取地址描述信息
        if (i == 1000) {
            Log.e(TAG, "initView6: ");
            if (regeocodeResult != null && regeocodeResult.getRegeocodeAddress() != null
                    && regeocodeResult.getRegeocodeAddress().getFormatAddress() != null) {
                Log.e(TAG, "initView7: ");
                String addressName = regeocodeResult.getRegeocodeAddress().getFormatAddress();
                Log.e(TAG, "逆地理编码回调  得到的地址：: " + addressName);
                // The point comes from mFinalChoosePosition, the marker's position at creation.
                AddressSearchTextEntity addressSearchTextEntity = new AddressSearchTextEntity(addressName, regeocodeResult.getRegeocodeAddress().getCity(), true, convertToLatLonPoint(mFinalChoosePosition), null,null,null);

            } else {
                Toast.makeText(this, "没有结果", Toast.LENGTH_SHORT).show();
            }
        } else if (i == 27) {
            Toast.makeText(this, "网络异常", Toast.LENGTH_SHORT).show();
        } else if (i == 32) {
            Toast.makeText(this, "key错误", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, "其他错误", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                Judge_the_map_sliding = 0;
                this.finish();
                break;
            case R.id.driver_Address_ll:
                    // A tap within 500 ms of the last accepted tap on either row is ignored, since
                    // both rows share lastClick. Example: taps at 10000 and 10400 ms give 400, so
                    // the second returns early.
                    double l = System.currentTimeMillis() - lastClick;
                    if (l <= 500) return;
                    lastClick = System.currentTimeMillis();
                    if (userId != null) {
                        JPushInterface.setAlias(DesignatedDriverActivity.this, 0, userId);
                    }
                    AMapLocUtils aMapLocUtils = new AMapLocUtils();
                    // Updates MyApplication.district through a callback, so the search screen is
                    // opened after the answer, with the district just read when the fix succeeded.
                    aMapLocUtils.getLonLat(this, new AMapLocUtils.LonLatListener() {
                        @Override
                        public void getLonLat(AMapLocation aMapLocation) {
                            MyApplication.district = aMapLocation.getDistrict();
                        }

                        @Override
                        public void answered() {
                            // Launched only once the location answer arrives, with request code
                            // 200 so onActivityResult can apply the chosen start.
                            Intent addressIntent = new Intent(DesignatedDriverActivity.this,SearchAddressActivity.class);
                            addressIntent.putExtra("startlat", myStartlat);         //开始纬度
                            addressIntent.putExtra("startlng", myStartlng);      //开始经度
                            addressIntent.putExtra("starttitle", myTitle);      //地址名称
                            addressIntent.putExtra("startingpoint_lat", MyApplication.mLatitude);//我的纬度
                            addressIntent.putExtra("startingpoint_lng", MyApplication.mLongitude);//我的经度
                            addressIntent.putExtra("city", MyApplication.district);
                            addressIntent.putExtra("hint", "address");
                            addressIntent.putExtra("adCode", adCode);
                            startActivityForResult(addressIntent, 200);
                        }
                    });
                break;
            case R.id.driver_Destination_ll:
                    double ll = System.currentTimeMillis() - lastClick;
                    if (ll <= 500) return;
                    lastClick = System.currentTimeMillis();

                    if (userId != null) {
                        JPushInterface.setAlias(DesignatedDriverActivity.this, 0, userId);//设置别名
                    }
                    AMapLocUtils aMapLocUtilss = new AMapLocUtils();
                    aMapLocUtilss.getLonLat(this, new AMapLocUtils.LonLatListener() {
                        @Override
                        public void getLonLat(AMapLocation aMapLocation) {
                            MyApplication.district = aMapLocation.getDistrict();
                        }

                        @Override
                        public void answered() {
                            // Unlike the address row, this starts the search without expecting a
                            // result, adds username, and uses hint "destination".
                            Intent intent = new Intent(DesignatedDriverActivity.this,SearchAddressActivity.class);
                            intent.putExtra("city", MyApplication.district);
                            intent.putExtra("adCode", adCode);
                            intent.putExtra("startlat", myStartlat);         //开始纬度
                            intent.putExtra("startlng", myStartlng);         //开始经度
                            intent.putExtra("starttitle", myTitle);          //开始显示地址名称
                            intent.putExtra("username", username);
                            intent.putExtra("startingpoint_lat", MyApplication.mLatitude);//我的纬度
                            intent.putExtra("startingpoint_lng", MyApplication.mLongitude);//我的经度
                            intent.putExtra("hint", "destination");
                            startActivity(intent);
                        }
                    });


                break;

                case R.id.driver_location:
                    // Uses the app-wide coordinates; while the flag is 0 the resulting settle
                    // triggers the hop and a new lookup.
                    aMap.moveCamera(com.amap.api.maps.CameraUpdateFactory.changeLatLng(new LatLng(MyApplication.mLatitude, MyApplication.mLongitude)));
                    break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is Activity.RESULT_OK, so a cancelled search changes nothing.
        if (resultCode == -1) {
            switch (requestCode) {
                //返回地址
                case 200:
                    if (data != null) {
                        // Set before moveCamera so the settle it causes skips geocoding and keeps
                        // this returned address.
                        Judge_the_map_sliding = 1;
                        // Missing extras default to 0 latitude and longitude.
                        myStartlat = data.getDoubleExtra("startlat", 0);
                        myStartlng = data.getDoubleExtra("startlng", 0);
                        myTitle = data.getStringExtra("title");
                        adCode = data.getStringExtra("adcode");
                        // The label changes only when "type" is "0"; other types still update the
                        // stored start and move the camera.
                        if (TextUtils.equals(data.getStringExtra("type"), "0")) {
                            driver_Address.setText(myTitle);
                        }
                        // Targets the returned point at zoom 15, tilt 0 and bearing 30.
                        CameraPosition cameraPosition = new CameraPosition(new LatLng(myStartlat, myStartlng), 15, 0, 30);
                        CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(cameraPosition);
                        aMap.moveCamera(cameraUpdate);
                    }
                    break;
            }
        }
    }
}
