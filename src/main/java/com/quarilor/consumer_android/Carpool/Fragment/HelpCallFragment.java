/*
 * Books a carpool on behalf of another rider. A pin fixed at the map centre picks the start by
 * reverse geocoding, falling back to a nearby POI search; picker activities return start and
 * destination, and a drive-route search draws the path. Each resume checks the server for an
 * unfinished proxy order, whose trip then replaces every field and makes the main button open it.
 * Otherwise the button loads region schedule rules, a time picker and a passenger and rider-phone
 * popup, then opens the join list. Integer flags shared by the callbacks decide which results may
 * overwrite the start.
 */
package com.quarilor.consumer_android.Carpool.Fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Interpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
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
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.quarilor.consumer_android.Base.MyApplication;
import com.quarilor.consumer_android.Carpool.CarpoolCancellationDetailsActivity;
import com.quarilor.consumer_android.Carpool.CarpoolEndAddressActivity;
import com.quarilor.consumer_android.Carpool.CarpoolFailureDetailsActivity;
import com.quarilor.consumer_android.Carpool.CarpoolStartAddressActivity;
import com.quarilor.consumer_android.Carpool.CarpoolSuccess1Activity;
import com.quarilor.consumer_android.Carpool.JoininglistxActivity;
import com.quarilor.consumer_android.Entity.AddressSearchTextEntity;
import com.quarilor.consumer_android.R;
import com.quarilor.consumer_android.Time.DateFormatUtils;
import com.quarilor.consumer_android.Time.ViewPagerAdapter;
import com.quarilor.consumer_android.Utils.AMapLocUtils;
import com.quarilor.consumer_android.Utils.DrivingRouteOverlayCarpool;
import com.quarilor.consumer_android.Utils.LoadingDialog;
import com.quarilor.consumer_android.Utils.NetworkUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is the listener for the POI searches started in doSearchQuery, for drive-route
 * searches on mRouteSearch, and for taps on the two address rows, the main button and the notice
 * area. The walking, riding, bus and forward-geocode callbacks are left empty.
 */
public class HelpCallFragment extends Fragment implements PoiSearch.OnPoiSearchListener,
        GeocodeSearch.OnGeocodeSearchListener, View.OnClickListener, RouteSearch.OnRouteSearchListener {

    // 地图
    private MapView helpcall_mapview;
    /**
     * Obtained once from the MapView in initMap; every marker, route overlay and camera move goes
     * through it. aMap.clear() is called before each redraw of the start and end markers so old
     * markers and route lines do not pile up.
     */
    private AMap aMap;
    //起点的title
    private String myTitle;
    //终点的title
    private String endTitle;
    // 地址选择相关
    private TextView driver_Address;
    private LinearLayout driver_Address_ll;
    private TextView driver_Destination;
    private LinearLayout driver_Destination_ll;
    private View customstart;
    /**
     * Its label doubles as the mode switch. onClick treats the label "下一步" as booking a new trip
     * and any other label as opening an existing order; initata replaces the label when the server
     * reports an unfinished order.
     */
    private Button carpool_button_join;
    /**
     * Start-address label in the fragment layout, updated with the start address when the pin
     * settles; setfromandtoMarker hides it once explicit start and end markers are drawn.
     */
    private TextView textstart;   //开始文字
    //起点的经纬度
    private double myStartlat;
    private double myStartlng;
    // POI检索列表
    private ArrayList<PoiItem> poiItems;
    // 定位坐标
    private LatLonPoint lp;
    /**
     * Filled from MyApplication.cityCode in initview and passed to doSearchQuery when reverse
     * geocoding fails.
     */
    private String city;
    //城市编码
    private String numbering;
    //起点城市
    private String startAdcodeName;
    //终点的经纬度
    private double myendlat;
    private double myendlng;
    //终点的城市编码
    private String endadCode;
    //终点城市名
    private String endAdcodeName;
    /**
     * Registered account phone read from the "transition" preferences. It is sent with the
     * unfinished-order check and used to reject a rider phone that equals it. It stays null if the
     * preference is missing or there was no activity.
     */
    private String phone;

    //父id
    private String mainId;
    /**
     * Set only by initata from the server order and passed on as the sub-order id to the order
     * detail screens.
     */
    private String subId;
    /**
     * Server status string of the unfinished order, null until initata finds one. The main button
     * sends "0" to the join list, "1" to the failure view with type "4", "16" to the cancellation
     * view, and any other status to the success view.
     */
    private String subOrderStatus;
    //启程时间
    private String departureTimeStart;
    //结束时间
    private String departureTimeEnd;

    /**
     * Capacity and fare values from the unfinished order, forwarded to the join list as maxnum,
     * neednum and money.
     */
    private int orderPeopleNum;
    private int freePeopleNum;
    private double orderMoney;
    //当前子订单id
    private String oneselfid;
    //地图拖动的判断
    //末尾地图判断跳转的状态
    private int Judge_the_map_sliding = 0;
    /**
     * Centre pin created once in initMap with the customstart view as its icon. It is pinned to
     * the map view's centre pixel, so panning moves the map beneath it; startJumpAnimation bounces
     * it.
     */
    private Marker locationMarker1;
    /**
     * Root layout used as the anchor view for the passenger popup in showNumber.
     */
    private RelativeLayout ll_main;

    //解析线路相关
    private RouteSearch mRouteSearch;
    /**
     * The only route type searchRouteResult acts on, and every caller passes it.
     */
    private final int ROUTE_TYPE_DRIVE = 2;
    /**
     * Set in setfromandtoMarker only when both coordinates are non-zero, so a zero latitude or
     * longitude keeps the previous point. searchRouteResult does nothing while it is null.
     */
    private LatLonPoint mStartPoint;
    private LatLonPoint mEndPoint;
    private TextView text_distance;
    //dialog
    private Dialog dialog;
    /**
     * Schedule rules from the region endpoint, stored by both the main-button request and
     * showSelectStartTime and handed unchanged to ViewPagerAdapter in initTime. Each field keeps
     * the type it is read with from the JSON: the begin minute is a string, the end minute an int.
     */
    private String intervalTime;
    private String businessBeginHour;
    private String businessBeginMinute;
    private String businessEndHour;
    private int businessEndMinute;
    private int appointmentDay;
    private ViewPager2 viewpager2;
    private ViewPagerAdapter viewPagerAdapter;
    /**
     * Shared by the two region requests. It is created only while null and set back to null when
     * dismissed, so overlapping requests share one dialog and whichever response arrives first
     * closes it.
     */
    private Dialog loadingDialog;
    /**
     * Made visible by initata when the server returns no unfinished order or a non-true result.
     */
    private LinearLayout linar_button;
    //是否允许获取附近的poi点
    private int isCenterPoint = 1;
    /**
     * Read by the fragment's own onRegeocodeSearched as the point of the address it builds.
     */
    private LatLng mFinalChoosePosition;

    //开始结束时间
    private int whetherOrder;
    /**
     * Time window chosen in the picker's OnSuccess and forwarded to the join list. Both values are
     * assigned before the window is validated, so a rejected choice remains stored until the next
     * one.
     */
    private String starttime;
    private String endTime;
    //地点类型
    private int type;

    // 自定义变量
    private String exceptionCase = null;
    /**
     * Stored only by the main-button region request, not by showSelectStartTime, and forwarded to
     * the join list.
     */
    private String regionId;
    /**
     * Passenger count of 1, 2 or 3 chosen in the popup. It is reset to 1 in initview, onResume and
     * onDestroy, and when the popup's cancel icon is used.
     */
    private int peopleNum;
    private boolean isOnItem;
    /**
     * Time of the last accepted click, shared by every debounced handler, so a tap on one control
     * also blocks a different control inside the window. The windows are 1000 ms for the address
     * rows and the popup cancel, 500 ms for the main button and 300 ms for the passenger buttons.
     * With lastClick at 10000, a main-button tap at 10400 is ignored and one at 10600 is accepted.
     */
    private double lastClick;
    //代叫代办
    private int isProxyOrder;
    /**
     * When 1, initview replaces the constructor's start coordinates with MyApplication.mLatitude
     * and mLongitude.
     */
    private int reschedule;
    /**
     * Route length in whole metres, sent to the join list as mileage. It comes from the
     * constructor or the unfinished order, and each successful drive-route result overwrites it.
     */
    private long distance;
    private int departurepeopleNum;
    private static final String TAG = "TAG";

    /**
     * Empty constructor the framework uses when it recreates the fragment. Nothing is stored in
     * arguments, so a recreated instance starts with null titles, zero coordinates and default
     * flags.
     */
    public HelpCallFragment() {
    }

    /**
     * Copies the trip prefilled by the caller into fields; p_distance is truncated, so 1234.9
     * becomes 1234. initview draws the markers and route from these values only when both titles
     * are non-null and p_isProxyOrder is 1.
     */
    public HelpCallFragment(String p_myTitle, String p_endTitle, double p_myStartlat, double p_myStartlng, double p_myendlat, double p_myendlng,
                            double p_distance, String p_numbering, String p_endadCode, String p_startAdcodeName, String p_endAdcodeName,
                            int p_isProxyOrder, int p_reschedule) {
        //数据初始化
        myTitle = p_myTitle;
        endTitle = p_endTitle;
        myStartlat = p_myStartlat;
        myStartlng = p_myStartlng;
        myendlat = p_myendlat;
        myendlng = p_myendlng;
        distance = (long) p_distance;
        numbering = p_numbering;
        startAdcodeName = p_startAdcodeName;
        endadCode = p_endadCode;
        endAdcodeName = p_endAdcodeName;
        isProxyOrder = p_isProxyOrder;
        reschedule = p_reschedule;
    }

    /**
     * The layout and the centre-pin view are both inflated before initview runs, because initMap
     * renders customstart into the pin's bitmap icon.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.helpcallfragment_layout, container, false);
        //引入自定义view
        customstart = getActivity().getLayoutInflater().inflate(R.layout.start_coordinate, null);
        initview(view, savedInstanceState);
        return view;
    }

    /**
     * Wires the views and listeners, then sets up the map and the adcode lookup. The order
     * matters: initMap needs lp and helpcall_mapview, and the prefill block needs aMap and
     * mRouteSearch from initMap. Any exception is printed and skips the remaining steps.
     */
    private void initview(View view, Bundle savedInstanceState) {
        try {
            // The preference read needs a context, so phone stays null when there is no activity.
            if (getActivity() != null) {
                SharedPreferences mPerferences = getActivity().getSharedPreferences("transition", Context.MODE_PRIVATE);
                phone = mPerferences.getString("phone", null);
            }
            isOnItem = false;
            if (reschedule == 1) {
                //用于在反处理数据进行重新填写订单
                myStartlng = MyApplication.mLongitude;
                myStartlat = MyApplication.mLatitude;
            }
            // 0 lets the camera listener reverse-geocode the centre and lets onPoiSearched update
            // the labels. The prefill, both pickers and the unfinished order set it to 1 so map
            // moves do not overwrite a start chosen elsewhere.
            Judge_the_map_sliding = 0; //地图判断拖动
            city = MyApplication.cityCode; //当前城市
            lp = new LatLonPoint(myStartlat, myStartlng);  //当前经纬度
            helpcall_mapview = (MapView) view.findViewById(R.id.helpcall_mapview);  //地图控件
            driver_Address = (TextView) view.findViewById(R.id.driver_Address);  //起点
            driver_Address_ll = (LinearLayout) view.findViewById(R.id.driver_Address_ll);  //跳转poi搜索
            driver_Address_ll.setOnClickListener(this);
            driver_Destination_ll = (LinearLayout) view.findViewById(R.id.driver_Destination_ll); //跳转终点地址
            driver_Destination_ll.setOnClickListener(this);
            driver_Destination = (TextView) view.findViewById(R.id.driver_Destination);
            carpool_button_join = (Button) view.findViewById(R.id.carpool_button_join);
            textstart = (TextView) view.findViewById(R.id.startmarker);
            carpool_button_join.setOnClickListener(this);
            LinearLayout driver_ll = (LinearLayout) view.findViewById(R.id.driver_ll); //起点终点的区间
            // Setting even a null listener marks the panel clickable, so taps on the address panel
            // are consumed there instead of reaching the map below.
            driver_ll.setOnClickListener(null); //设置为不可点击（补救*****）
            RelativeLayout carpool_relative_notice = (RelativeLayout) view.findViewById(R.id.carpool_relative_notice); //待中的橙色区域
            carpool_relative_notice.setOnClickListener(this);
            linar_button = (LinearLayout) view.findViewById(R.id.linar_button);
            ll_main = (RelativeLayout) view.findViewById(R.id.ll_main);
            text_distance = (TextView) view.findViewById(R.id.text_distance);
            // whetherOrder 0 means no unfinished order is loaded, and that value is forwarded to
            // the join list. type 1 enables the check in setUserVisibleHint, which does nothing
            // before this point because type starts at 0.
            whetherOrder = 0;
            type = 1;
            peopleNum = 1;  //设置人数，准备传值
            initMap(savedInstanceState);
            initcode();
            //如果本身地址不为空，构建起点终点marker
            if (myTitle != null && endTitle != null && isProxyOrder == 1) {
                // For a prefilled proxy trip, isCenterPoint 2 stops POI results from replacing the
                // start and the sliding flag stops reverse geocoding. The map is then cleared
                // before both markers are drawn and the drive route is requested.
                isCenterPoint = 2;
                Judge_the_map_sliding = 1;
                driver_Address.setText(myTitle);
                driver_Destination.setText(endTitle);
                driver_Destination.setTextColor(Color.parseColor("#5ECC26"));
                aMap.clear();
                setfromandtoMarker(myTitle, endTitle);
                searchRouteResult(ROUTE_TYPE_DRIVE, 2);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //初始化地图的位置以及当前状态的某些判断
    private void initMap(Bundle savedInstanceState) {
        // MapView.onCreate must run before getMap. The aMap null check keeps the style, zoom and
        // centre pin from being set up twice, while the camera listener and the route search are
        // installed on every call. An exception is printed and stops the remaining setup.
        try {
            helpcall_mapview.onCreate(savedInstanceState);
            if (aMap == null) {
                aMap = helpcall_mapview.getMap();
                aMap.getUiSettings().setZoomControlsEnabled(false);  //关闭地图上缩放控件
                aMap.getUiSettings().setMyLocationButtonEnabled(false);  //隐藏默认的定位按钮
                MyLocationStyle myLocationStyle = new MyLocationStyle();
                myLocationStyle.myLocationType(1);//设置定位模式
                BitmapDescriptor mCurrentMarker = BitmapDescriptorFactory
                        .fromResource(R.drawable.positioning);
                myLocationStyle.myLocationIcon(mCurrentMarker);//设置定位的图标
                myLocationStyle.radiusFillColor(Color.TRANSPARENT);//隐藏定位点精度范围的圈
                myLocationStyle.strokeColor(Color.TRANSPARENT);
                myLocationStyle.showMyLocation(true);//显示定位点
                aMap.setMyLocationStyle(myLocationStyle);
                aMap.setMyLocationEnabled(true);
                aMap.moveCamera(CameraUpdateFactory.zoomTo(16));
                MarkerOptions markerOptions1 = new MarkerOptions();
                // The pin starts at lp, the initial start coordinates, and uses the inflated
                // customstart view rendered as a bitmap. It is not draggable because the map moves
                // under it instead.
                markerOptions1.position(new LatLng(lp.getLatitude(), lp.getLongitude())).icon(BitmapDescriptorFactory.fromView(customstart)).draggable(false);
                locationMarker1 = aMap.addMarker(markerOptions1);
                //将唯一定的点固定在中间
                helpcall_mapview.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // The listener is removed first so the body runs once, on the first
                        // layout, when the view has real dimensions. Shifting right by one halves
                        // each size: a 1080 by 1920 view pins the marker at pixel 540, 960.
                        helpcall_mapview.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        locationMarker1.setPositionByPixels(helpcall_mapview.getWidth() >> 1, (helpcall_mapview.getHeight()) >> 1);
                        locationMarker1.showInfoWindow();//显示信息窗口
                    }
                });
                // Read right after addMarker, before the layout callback repositions the pin, so
                // it holds the position of lp.
                mFinalChoosePosition = locationMarker1.getPosition();
            }
            aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
                @Override
                public void onCameraChange(CameraPosition cameraPosition) {
                    isOnItem = false;
                }

                @Override
                public void onCameraChangeFinish(final CameraPosition cameraPosition) {
                    //终点未选择时，重置拖动状态并返回
                    if (Judge_the_map_sliding == 1 && driver_Destination.getText().toString().equals("您要去哪儿")) {
                        // A camera move made in code (flag 1) while the destination still shows
                        // the placeholder is swallowed once, with no bounce, and the flag returns
                        // to 0 so the next user drag geocodes again. Once a destination is shown
                        // the flag stays 1, and drags only bounce the pin.
                        Judge_the_map_sliding = 0;
                        return;
                    }
                    // 跳动动画
                    startJumpAnimation();
                    // 执行逆地理编码
                    if (Judge_the_map_sliding == 0) {
                        // A new GeocodeSearch with its own anonymous listener is created for each
                        // settled move, so results arrive here rather than in the fragment's
                        // onRegeocodeSearched. The query covers 200 metres around the camera
                        // target.
                        GeocodeSearch geocodeSearch = new GeocodeSearch(getActivity());
                        LatLonPoint lp = new LatLonPoint(cameraPosition.target.latitude, cameraPosition.target.longitude);
                        RegeocodeQuery query = new RegeocodeQuery(lp, 200f, GeocodeSearch.AMAP);
                        geocodeSearch.getFromLocationAsyn(query);
                        geocodeSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
                            @Override
                            public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int i) {
                                // 1000 is treated as success; any other code falls back to a POI
                                // search around the same target.
                                if (i == 1000) {
                                    Log.e(TAG, "onRegeocodeSearched");
                                    numbering = regeocodeResult.getRegeocodeAddress().getAdCode();
                                    String province = regeocodeResult.getRegeocodeAddress().getProvince();
                                    // This local city shadows the field only inside the success
                                    // block; the else branch below passes the field.
                                    String city = regeocodeResult.getRegeocodeAddress().getCity();
                                    String district = regeocodeResult.getRegeocodeAddress().getDistrict();
                                    String pro = province + city + district;
                                    startAdcodeName = city + district; //起点城市
                                    // 当前地址
                                    String st = regeocodeResult.getRegeocodeAddress().getFormatAddress();
                                    // Strips the region prefix from the formatted address. With
                                    // province "P", city "C" and district "D", pro is "PCD", so
                                    // "PCDMain St" becomes "Main St". An address that does not
                                    // start with pro is kept whole.
                                    String mSelectAdressName = st.startsWith(pro) ? st.substring(pro.length()) : st; //起点全地址
                                    myTitle = mSelectAdressName;
                                    // The labels and start coordinates change unless the trimmed
                                    // address equals the fixed string and the adcode equals the
                                    // fixed code at the same time. myTitle, numbering and
                                    // startAdcodeName have already been replaced either way.
                                    if (!mSelectAdressName.equals("街道景山公园") || !numbering.equals("110102")) {
                                        Log.e(TAG, "onRegeocodeSearched1");
                                        driver_Address.setText(mSelectAdressName);   //起点位置
                                        textstart.setText(mSelectAdressName);  //起点绑定位置
                                        myStartlat = cameraPosition.target.latitude;  //起点纬度
                                        myStartlng = cameraPosition.target.longitude;   //起点经度
                                    }
                                } else {
                                    //逆地理编码失败，对中心点进行poi检索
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
            //路线搜索
            mRouteSearch = new RouteSearch(getActivity());
            // Created after the camera listener so that initview's prefill and later picker
            // results can issue searches; every result comes back to onDriveRouteSearched.
            mRouteSearch.setRouteSearchListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Bounces the centre pin. It projects the pin to screen pixels, moves 125 dp up, converts that
     * point back to a map position and animates toward it for 600 ms; at density 3, dip2px gives
     * 375 pixels.
     */
    public void startJumpAnimation() { //动态给定位图标加定位动画
        if (locationMarker1 != null) {
            // 根据屏幕距离计算需要移动的目标点
            final LatLng latLng = locationMarker1.getPosition(); //当前经纬度
            Point point = aMap.getProjection().toScreenLocation(latLng);
            point.y -= dip2px(getActivity(), 125);//像素中标记点的位置
            LatLng target = aMap.getProjection().fromScreenLocation(point);
            //使用TranslateAnimation,填写一个需要移动的目标点
            Animation animation = new TranslateAnimation(target);
            // The curve rises and then falls back. Input 0 gives 0, 0.25 gives 0.375, 0.5 gives
            // the peak 0.5, 0.75 gives about 0.067 and 1 gives 0. So the pin climbs to half the
            // 125 dp offset and ends where it started.
            animation.setInterpolator(new Interpolator() {
                @Override
                public float getInterpolation(float input) {
                    // 模拟重加速度的interpolator
                    if (input <= 0.5) {
                        return (float) (0.5f - 2 * (0.5 - input) * (0.5 - input));
                    } else {
                        return (float) (0.5f - Math.sqrt((input - 0.5f) * (1.5f - input)));
                    }
                }
            });
            //整个移动所需要的时间
            animation.setDuration(600);
            //设置动画
            locationMarker1.setAnimation(animation);
            ///开始动画
            locationMarker1.startAnimation();
        } else {
            Log.e("amap", "screenMarker is null");
        }
    }

    /**
     * 定位获取当前的城市编码
     */
    private void initcode() {
        // Asks the location helper for a fix and stores its adcode in numbering, falling back to
        // MyApplication.cityCode when the adcode is null or empty. The callback arrives later, so
        // it can overwrite a numbering already set by the camera listener, a POI result or a
        // picker.
        AMapLocUtils mAMapLocalUtils = new AMapLocUtils();
        mAMapLocalUtils.getLonLat(getActivity(), new AMapLocUtils.LonLatListener() {
            @Override
            public void getLonLat(AMapLocation location) {
                if (location.getAdCode() != null && !location.getAdCode().equals("")) {
                    numbering = location.getAdCode();
                } else {
                    //城市编码
                    numbering = MyApplication.cityCode;
                }
            }
        });
    }

    /**
     * Converts dp to pixels, rounding to the nearest value: 125 dp at density 2.75 is 343.75,
     * adding 0.5 and truncating gives 344.
     */
    private static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 开始进行周边poi检索
     */
    private void doSearchQuery(String s, double latitude, double longitude) {
        // Searches POIs of the listed categories within 1000 metres of the point, sorted by
        // distance, and asks for one result with full details. The keyword and city are empty, and
        // the result arrives in onPoiSearched.
        Log.e(TAG, "initView4: 走了搜索" + latitude + longitude);
        String mType = "政府|写字楼|医院|公园|学校|大学|高中|幼儿园|中学|小学|著名景点|小区|ktv|银行|网吧|酒店|广场|地铁|商场|火锅|美食|宾馆|快捷酒店|如家|汉庭|汽车站|火车站|公交站|客运站|公交枢纽站|飞机场|洗车|驾校|4S店|洗浴|足疗|电影院|酒吧|农家乐|体育馆|游泳馆|娱乐|游乐园|博物院|动物园|植物园|展览馆|纪念馆|教堂|寺庙|快递|诊所|美容美发|照相馆|理发店|移动营业厅|联通营业厅|邮局|电信营业厅|幼儿园|图书馆|超市|药店|便利店|书店|花店|批发市场|文具店|眼镜店|批发市场";
        PoiSearch.Query query = new PoiSearch.Query("", mType, "");
        query.setPageSize(1);
        query.setExtensions(PoiSearch.EXTENSIONS_ALL);
        PoiSearch poiSearch = new PoiSearch(getActivity(), query);
        poiSearch.setOnPoiSearchListener(this);
        poiSearch.setBound(new PoiSearch.SearchBound(new LatLonPoint(latitude, longitude), 1000, true));// 设置周边搜索的中心点以及半径
        poiSearch.searchPOIAsyn(); //查询这个点附近的信息
    }

    // 周边 POI 检索的结果回调
    @Override
    public void onPoiSearched(PoiResult result, int arg1) {
        // Acts only while isCenterPoint is 1; the prefill, the destination picker (2) and the
        // unfinished order (0) switch it off for the rest of this instance. The first, nearest POI
        // becomes the start unless its adcode equals the fixed code, in which case the list is
        // emptied. The labels change only while the sliding flag is 0, but the adcode, city name
        // and coordinates are replaced either way.
        if (isCenterPoint == 1) { //在起点附近
            if (arg1 == 1000) {
                if (result != null && result.getQuery() != null) {
                    poiItems = result.getPois();  //poi返回列表
                    if (poiItems != null && poiItems.size() > 0) {
                        Log.e(TAG, "initView2: 走了poi检索lelp" + poiItems.get(0).getAdCode() + "--------" + poiItems.get(0).getAdName() + "------" + poiItems.get(0).getCityCode() + "-------" + poiItems.get(0).getLatLonPoint().getLatitude() + "----------" + poiItems.get(0).getLatLonPoint().getLongitude());
                        if (!poiItems.get(0).getAdCode().equals("110102")) {
                            if (Judge_the_map_sliding == 0) {
                                driver_Address.setText(poiItems.get(0).getTitle());  //起点
                                textstart.setText("" + poiItems.get(0).getTitle());
                            }
                            numbering = poiItems.get(0).getAdCode();  //城市码
                            startAdcodeName = poiItems.get(0).getCityName() + poiItems.get(0).getAdName(); //城市名加地址
                            myStartlat = poiItems.get(0).getLatLonPoint().getLatitude();
                            myStartlng = poiItems.get(0).getLatLonPoint().getLongitude();
                        } else {
                            poiItems.clear();  //清空数据
                        }
                    } else if (poiItems != null) {
                        poiItems.clear();
                    }
                }
            } else {
                // Any non-success code only shows a toast asking the user to drag the pin again;
                // nothing is updated.
                Toast.makeText(getActivity(), "定位失败，请重新拖动图标", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int i) {

    }

    /**
     * 经纬度转换
     */
    public static LatLonPoint convertToLatLonPoint(LatLng latlon) {
        // Copies a map LatLng into the search-service point type used by the geocoding queries.
        return new LatLonPoint(latlon.latitude, latlon.longitude);
    }

    //查询是否有未完成的代叫订单
    private void initata() {
        // Asks the server whether the registered phone has an unfinished proxy order. If data is
        // present, every start, end, order and fare field is replaced on the UI thread, both
        // pickers are disabled, the button label switches to the in-progress text and the route is
        // redrawn. Null data or a non-true result shows the bottom button area instead. A null
        // response is ignored and JSON errors are printed.
        HashMap<String, String> map = new HashMap<>();
        map.put("isProxy", "1");
        map.put("phone", phone);
        NetworkUtils.sendPost("https://api.service.example/userCarpool/order/checkUnfinish", map, getActivity(), new NetworkUtils.HttpCallback() {
            @Override
            public void onSuccess(final JSONObject res) {
                if (res == null) {
                    return;
                }
                try {
                    // A response that arrives after the fragment has detached does nothing; all UI
                    // work is posted through runOnUiThread.
                    if (getActivity() != null) {
                        //成功
                        if (res.getString("result").equals("true")) {
                            if (!res.isNull("data")) {
                                final JSONObject data = res.getJSONObject("data");
                                final String startAddressDetails = data.getString("startAddressDetails");
                                final String startAdcodeNames = data.getString("startAdcodeName");
                                final String startAdcode = data.getString("startAdcode");
                                final double startLng = data.getDouble("startLng");
                                final double startLat = data.getDouble("startLat");
                                final long mileage = data.getLong("mileage");
                                final String endAddressDetails = data.getString("endAddressDetails");
                                final String endAdcodeNames = data.getString("endAdcodeName");
                                final String endAdcode = data.getString("endAdcode");
                                final double endLng = data.getDouble("endLng");
                                final double endLat = data.getDouble("endLat");
                                subId = data.getString("id");
                                mainId = data.getString("mainOrderId");
                                subOrderStatus = data.getString("subOrderStatus");
                                final String departureTimeEnd1 = data.getString("departureTimeEnd");
                                final String departureTimeStart1 = data.getString("departureTimeStart");
                                //支付相关的内容
                                orderPeopleNum = data.getInt("orderPeopleNum");
                                freePeopleNum = data.getInt("freePeopleNum");
                                orderMoney = data.getDouble("orderMoney");
                                departurepeopleNum = data.getInt("peopleNum");
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // isCenterPoint 0 and sliding flag 1 stop POI and geocode
                                        // results from overwriting the server's start.
                                        // whetherOrder 1 is forwarded to the join list.
                                        isCenterPoint = 0;
                                        whetherOrder = 1;
                                        // Drops the last three characters, so a value like
                                        // "08:30:00" becomes "08:30".
                                        departureTimeStart = departureTimeStart1.substring(0, departureTimeStart1.length() - 3);
                                        departureTimeEnd = departureTimeEnd1.substring(0, departureTimeEnd1.length() - 3);
                                        //代叫代办
                                        Judge_the_map_sliding = 1;
                                        carpool_button_join.setText("有正在进行中订单，点击查看...");
                                        driver_Address.setText(startAddressDetails);
                                        driver_Destination.setText(endAddressDetails);
                                        driver_Destination.setTextColor(Color.parseColor("#5ECC26"));
                                        // Both address rows stop responding to taps, so the trip
                                        // loaded from the server cannot be edited here.
                                        driver_Address_ll.setClickable(false);
                                        driver_Destination_ll.setClickable(false);
                                        //起点城市
                                        numbering = startAdcode;
                                        //起点的经纬度
                                        myStartlat = startLat;
                                        myStartlng = startLng;
                                        startAdcodeName = startAdcodeNames; //起点城市名
                                        myTitle = startAddressDetails;
                                        distance = mileage;
                                        //终点的城市编码
                                        endadCode = endAdcode; //城市码
                                        endTitle = endAddressDetails;
                                        myendlat = endLat;
                                        myendlng = endLng;
                                        endAdcodeName = endAdcodeNames; //城市名
                                        // oneselfid marks the current sub-order and is forwarded
                                        // to the join list whenever it is set.
                                        oneselfid = subId;
                                        aMap.clear();
                                        setfromandtoMarker(myTitle, endTitle);
                                        searchRouteResult(ROUTE_TYPE_DRIVE, 2);
                                    }
                                });
                            } else {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        linar_button.setVisibility(View.VISIBLE);
                                        whetherOrder = 0;
                                    }
                                });
                            }
                        } else {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    linar_button.setVisibility(View.VISIBLE);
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

    /**
     * Rechecks the unfinished order each time the fragment becomes visible, but only after
     * initview has set type to 1; before that the views it updates are still null.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (type == 1) {
            if (getUserVisibleHint()) {
                initata();
            }
        }
    }

    /**
     * Forwards onResume to the MapView and reruns the order check, so returning from an order
     * screen refreshes the state, and resets the passenger count to 1. Together with a visible
     * hint the check can run twice, and each run redraws the same data.
     */
    @Override
    public void onResume() {
        helpcall_mapview.onResume();
        initata(); //第一次进来
        peopleNum = 1;
        super.onResume();
    }

    /**
     * The MapView must be told about each lifecycle step; after onDestroy releases it, the map can
     * no longer be used.
     */
    @Override
    public void onDestroy() {
        helpcall_mapview.onDestroy();
        peopleNum = 1;
        super.onDestroy();
    }

    @Override
    public void onPause() {
        helpcall_mapview.onPause();
        super.onPause();
    }

    /**
     * Forwards the bundle so the MapView can restore itself when initMap passes the saved state to
     * its onCreate.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        helpcall_mapview.onSaveInstanceState(outState);
    }

    /**
     * 逆地理编码回调函数
     */
    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
        // Handles results only from requests that name the fragment as their listener. Code 1000
        // builds an address entity from the formatted address, its city and mFinalChoosePosition;
        // 27 and 32 get network and key-error toasts, and every other code a generic one.
        if (rCode == 1000) {
            Log.e(TAG, "initView6: ");
            if (result != null && result.getRegeocodeAddress() != null
                    && result.getRegeocodeAddress().getFormatAddress() != null) {
                Log.e(TAG, "initView7: ");
                String addressName = result.getRegeocodeAddress().getFormatAddress(); //网络格式化的结果
                Log.e(TAG, "逆地理编码回调  得到的地址：: " + addressName);
                AddressSearchTextEntity addressSearchTextEntity = new AddressSearchTextEntity(addressName, result.getRegeocodeAddress().getCity(), true, convertToLatLonPoint(mFinalChoosePosition), null, null, null);
            } else {
                Toast.makeText(getActivity(), "没有结果", Toast.LENGTH_SHORT).show();
            }
        } else if (rCode == 27) {
            Toast.makeText(getActivity(), "网络异常", Toast.LENGTH_SHORT).show();
        } else if (rCode == 32) {
            Toast.makeText(getActivity(), "key错误", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getActivity(), "其他错误", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

    }

    @Override
    public void onBusRouteSearched(BusRouteResult busRouteResult, int i) {

    }


    /**
     * Routes taps from the two address rows, the main button and the notice area; each debounced
     * branch first compares the time with the shared lastClick.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.driver_Address_ll:  //跳转到地址选择页面(起点的位置)
                double cutime1 = System.currentTimeMillis();
                if (cutime1 - lastClick <= 1000) {
                    return;
                }
                lastClick = System.currentTimeMillis();
                // Whatever poiItems holds, the start picker opens with the current city and
                // request code 200, and its result returns to onActivityResult.
                if (poiItems != null && poiItems.size() > 0) {
                    Intent intent = new Intent(getActivity(), CarpoolStartAddressActivity.class);
                    intent.putExtra("city", MyApplication.city);
                    startActivityForResult(intent, 200);
                } else {
                    Intent intent = new Intent(getActivity(), CarpoolStartAddressActivity.class);
                    intent.putExtra("city", MyApplication.city);
                    startActivityForResult(intent, 200);
                }
                break;

            case R.id.driver_Destination_ll: { //终点地点选择
                double cutime2 = System.currentTimeMillis();
                if (cutime2 - lastClick <= 1000) {
                    return;
                }
                lastClick = System.currentTimeMillis();
                // The destination picker opens the same way with request code 201, and its result
                // is handled in onActivityResult.
                if (poiItems != null && poiItems.size() > 0) {
                    Intent intent = new Intent(getActivity(), CarpoolEndAddressActivity.class);
                    intent.putExtra("city", MyApplication.city);
                    startActivityForResult(intent, 201);
                } else {
                    Intent intent = new Intent(getActivity(), CarpoolEndAddressActivity.class);
                    intent.putExtra("city", MyApplication.city);
                    startActivityForResult(intent, 201);
                }
                break;
            }
            case R.id.carpool_button_join:
                double cutime3 = System.currentTimeMillis();
                if (cutime3 - lastClick <= 500) {
                    return;
                }
                lastClick = System.currentTimeMillis();
                // Label "下一步" means no unfinished order is loaded. After checking that both
                // addresses are chosen, it fetches the region's schedule rules and opens the time
                // picker. Any other label means initata loaded an order, and subOrderStatus
                // chooses which order screen opens. Exceptions in either path are printed.
                try {
                    //未开始参与
                    if (carpool_button_join.getText().toString().trim().equals("下一步")) {
                        // The start row is also compared with the destination placeholder text,
                        // and either row still showing it blocks the request.
                        if (driver_Destination.getText().toString().equals("您要去哪儿") || driver_Address.getText().toString().equals("您要去哪儿")) {
                            Toast.makeText(getActivity(), "请选择您要去哪儿", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // 获取加载数据
                        HashMap<String, String> map = new HashMap<>();
                        // Adcodes are sent only when both are known; otherwise the request goes
                        // out with an empty map.
                        if (numbering != null && endadCode != null) {
                            map.put("startAdcode", numbering);
                            map.put("endAdcode", endadCode);
                        }
                        // A new dialog is created only if none is open and the activity is alive,
                        // so a request that starts while another is pending reuses the dialog
                        // already showing.
                        if (loadingDialog == null && getActivity() != null && !getActivity().isFinishing()) {
                            loadingDialog = LoadingDialog.createLoadingDialog(getActivity(), "正在加载中...");
                            loadingDialog.show();
                        }
                        NetworkUtils.sendPost("https://api.service.example/userCarpool/operate/findByRegionIdV2", map, getActivity(), new NetworkUtils.HttpCallback() {
                            @Override
                            public void onSuccess(final JSONObject res) {
                                // Every exit path closes the loading dialog: a null response, a
                                // JSON error and onError go through dismissLoadingOnUi, and the
                                // other paths dismiss it in their UI runnable.
                                if (res == null) {
                                    dismissLoadingOnUi();
                                    return;
                                }
                                try {
                                    if (getActivity() != null) {
                                        final String message = res.getString("message");
                                        if (res.getString("result").equals("true")) {
                                            if (!res.isNull("data")) {
                                                final JSONObject data = res.getJSONObject("data");
                                                // These fields feed ViewPagerAdapter in initTime,
                                                // which runs only after all of them are stored;
                                                // regionId is kept for the join list.
                                                intervalTime = data.getString("intervalTime");
                                                businessBeginHour = data.getString("businessBeginHour");
                                                businessEndHour = data.getString("businessEndHour");
                                                appointmentDay = data.getInt("appointmentDay");
                                                businessBeginMinute = data.getString("businessBeginMinute");
                                                businessEndMinute = data.getInt("businessEndMinute");
                                                regionId = data.getString("regionId");
                                                getActivity().runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (loadingDialog != null) {
                                                            loadingDialog.dismiss();
                                                            loadingDialog = null;
                                                        }
                                                        initTime();
                                                    }
                                                });
                                            } else {
                                                getActivity().runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (loadingDialog != null) {
                                                            loadingDialog.dismiss();
                                                            loadingDialog = null;
                                                        }
                                                        // The message dialog is built once and reused. A
                                                        // later message replaces its text and reshows it
                                                        // only if it is hidden, so repeated failures never
                                                        // stack dialogs.
                                                        if (dialog == null) {
                                                            dialog = dialog_prompt(getActivity(), message);
                                                            dialog.show();
                                                        } else {
                                                            ((TextView) dialog.findViewById(R.id.customText)).setText(message);
                                                            if (!dialog.isShowing()) {
                                                                dialog.show();
                                                            }
                                                        }
                                                    }
                                                });
                                            }
                                        } else {
                                            getActivity().runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (loadingDialog != null) {
                                                        loadingDialog.dismiss();
                                                        loadingDialog = null;
                                                    }
                                                    if (dialog == null) {
                                                        dialog = dialog_prompt(getActivity(), message);
                                                        dialog.show();
                                                    } else {
                                                        ((TextView) dialog.findViewById(R.id.customText)).setText(message);
                                                        if (!dialog.isShowing()) {
                                                            dialog.show();
                                                        }
                                                    }
                                                }
                                            });
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    dismissLoadingOnUi();
                                }
                            }

                            @Override
                            public void onError(String msg) {
                                // A network failure only closes the loading dialog; no message is
                                // shown.
                                super.onError(msg);
                                dismissLoadingOnUi();
                            }
                        });
                    } else { //去其他地址
                        if (getActivity() != null) {
                            // subOrderStatus comes only from initata. The "0" path rebuilds the
                            // join-list intent from the server trip and adds the times, oneselfid
                            // and passenger count only when they are present.
                            if (subOrderStatus.equals("0")) { //等待
                                Intent intent = new Intent(getActivity(), JoininglistxActivity.class);
                                intent.putExtra("adcode", numbering);
                                intent.putExtra("startLat", String.valueOf(myStartlat));
                                intent.putExtra("startLng", String.valueOf(myStartlng));
                                intent.putExtra("startAdcodeName", startAdcodeName);
                                intent.putExtra("startAddressDetails", myTitle);
                                intent.putExtra("endAdcode", endadCode);
                                intent.putExtra("endAddressDetails", endTitle);
                                intent.putExtra("endAdcodeName", endAdcodeName);
                                intent.putExtra("endLat", String.valueOf(myendlat));
                                intent.putExtra("endLng", String.valueOf(myendlng));
                                intent.putExtra("mileage", String.valueOf(distance));
                                intent.putExtra("whetherOrder", String.valueOf(whetherOrder));
                                if (oneselfid != null) {
                                    intent.putExtra("oneselfid", oneselfid);
                                }
                                if (departureTimeStart != null) {
                                    intent.putExtra("starttime", departureTimeStart);  //起始时间
                                }
                                if (departureTimeEnd != null) {
                                    intent.putExtra("endTime", departureTimeEnd);  //结束时间
                                }
                                // A zero passenger count is left out of the intent.
                                if (departurepeopleNum != 0) {
                                    intent.putExtra("peopleNum", String.valueOf(departurepeopleNum));
                                }
                                intent.putExtra("callcaller", "1");
                                intent.putExtra("maxnum", String.valueOf(orderPeopleNum));
                                intent.putExtra("neednum", String.valueOf(freePeopleNum));
                                intent.putExtra("money", orderMoney);
                                intent.putExtra("parentid", mainId);
                                intent.putExtra("childid", subId);
                                intent.putExtra("regionId", "");
                                startActivity(intent);
                            } else if (subOrderStatus.equals("1")) {
                                Intent intent = new Intent(getActivity(), CarpoolFailureDetailsActivity.class);//灰色界面
                                intent.putExtra("subOrderId", subId);
                                intent.putExtra("mainOrderId", mainId);
                                intent.putExtra("type", "4");
                                getActivity().startActivity(intent);
                            } else if (subOrderStatus.equals("16")) {
                                Intent intent = new Intent(getActivity(), CarpoolCancellationDetailsActivity.class);//取消单
                                intent.putExtra("subOrderId", subId);
                                intent.putExtra("mainOrderId", mainId);
                                getActivity().startActivity(intent);
                            } else {//参与进去
                                Intent intent = new Intent(getActivity(), CarpoolSuccess1Activity.class);
                                intent.putExtra("subOrderId", subId);
                                intent.putExtra("mainOrderId", mainId);
                                getActivity().startActivity(intent);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.carpool_relative_notice:
                //子订单状态
                if (getActivity() != null && subOrderStatus != null) {
                    if ((!subOrderStatus.equals("0")) && (!subOrderStatus.equals("1"))) {//参与进去
                        Intent intent = new Intent(getActivity(), CarpoolSuccess1Activity.class);
                        intent.putExtra("subOrderId", subId);
                        intent.putExtra("mainOrderId", mainId);
                        getActivity().startActivity(intent);
                    } else {
                        Intent intent = new Intent(getActivity(), CarpoolFailureDetailsActivity.class);//灰色界面
                        intent.putExtra("subOrderId", subId);
                        intent.putExtra("mainOrderId", mainId);
                        intent.putExtra("type", "4");
                        getActivity().startActivity(intent);
                    }
                }
                break;
        }
    }


    /***
     * 构建起点和终点的图标
     */
    private void setfromandtoMarker(String start, String end) {
        // Draws start and end markers from freshly inflated views carrying the given titles and
        // hides the centre label. Points are rebuilt from the coordinate fields only when both
        // values are non-zero. If either point was never set, building its LatLng throws, the
        // exception is printed and neither marker is added.
        try {
            textstart.setVisibility(View.GONE);
            // This local view shadows the field of the same name, so the centre pin's icon view is
            // left untouched.
            View customstart = getActivity().getLayoutInflater().inflate(R.layout.customizemarkerstart, null);
            TextView startmarker = (TextView) customstart.findViewById(R.id.startmarker);
            //开始
            startmarker.setText(start);
            //结束
            View customend = getActivity().getLayoutInflater().inflate(R.layout.customizemarkerend, null);
            TextView endmarker = (TextView) customend.findViewById(R.id.endmarker);
            endmarker.setText(end);
            if (myStartlat != 0 && myStartlng != 0) {
                mStartPoint = new LatLonPoint(myStartlat, myStartlng);//起点，
            }
            if (myendlat != 0 && myendlng != 0) {
                mEndPoint = new LatLonPoint(myendlat, myendlng);//终点，
            }
            LatLng latLng = new LatLng(mStartPoint.getLatitude(), mStartPoint.getLongitude());
            LatLng endlatLng = new LatLng(mEndPoint.getLatitude(), mEndPoint.getLongitude());
            aMap.addMarker(new MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.fromView(customstart)));
            aMap.addMarker(new MarkerOptions().position(endlatLng).icon(BitmapDescriptorFactory.fromView(customend)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 开始搜索路径规划方案
     */
    public void searchRouteResult(int routeType, int mode) {
        // Starts an asynchronous drive-route query between the current points, answered in
        // onDriveRouteSearched. It returns early when there is no start point, and only
        // ROUTE_TYPE_DRIVE issues a query.
        try {
            if (mStartPoint == null) {
                return;
            }
            final RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(mStartPoint, mEndPoint);
            if (routeType == ROUTE_TYPE_DRIVE) {// 驾车路径规划
                RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(fromAndTo, 10, null,
                        null, "");// 第一个参数表示路径规划的起点和终点，第二个参数表示驾车模式，第三个参数表示途经点，第四个参数表示避让区域，第五个参数表示避让道路
                mRouteSearch.calculateDriveRouteAsyn(query);// 异步路径规划驾车模式查询
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Request 200 carries the picked start and 201 the picked destination. A null intent, as when
     * a picker closes without a result, leaves everything unchanged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            if (requestCode == 200) {
                if (data == null) {
                    return;
                }
                // Coordinates default to 0 when absent. The sliding flag is set before the camera
                // move so the resulting camera callback does not reverse-geocode over the picked
                // start.
                Double DeputymyStartlat = data.getDoubleExtra("startlat", 0);
                Double DeputymyStartlng = data.getDoubleExtra("startlng", 0);//经纬度
                Judge_the_map_sliding = 1;
                // Moves the camera to the picked point at zoom 15, tilt 0 and bearing 30. The move
                // happens before the duplicate check, so a refused pick still recentres the map.
                CameraPosition cameraPosition = new CameraPosition(new LatLng(DeputymyStartlat, DeputymyStartlng), 15, 0, 30);
                CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(cameraPosition);
                aMap.moveCamera(cameraUpdate);
                // Compares bit patterns, so only exactly equal doubles match; 30.0 and 30.0000001
                // count as different points. A start equal to the current end is refused with a
                // toast before any field changes.
                if (Double.doubleToLongBits(myendlat) == Double.doubleToLongBits(DeputymyStartlat) && Double.doubleToLongBits(myendlng) == Double.doubleToLongBits(DeputymyStartlng)) {
                    Toast.makeText(getActivity(), "起点地址不能和终点地址相同", Toast.LENGTH_SHORT).show();
                    return;
                }
                Log.e(TAG, "onActivityResult: ");
                myTitle = data.getStringExtra("title");
                numbering = data.getStringExtra("citycode");
                startAdcodeName = data.getStringExtra("startAdcodeName");
                String type = data.getStringExtra("type");
                myStartlat = data.getDoubleExtra("startlat", 0);
                myStartlng = data.getDoubleExtra("startlng", 0);//经纬度
                // Only type "0" rewrites the labels; the title, adcode and coordinates are stored
                // whatever the type. Markers and the route are redrawn only when a destination
                // with non-zero coordinates exists.
                if (type.equals("0")) {
                    driver_Address.setText(myTitle);
                    textstart.setText(myTitle);
                }
                if (myendlat != 0 && myendlng != 0) {
                    aMap.clear();
                    setfromandtoMarker(myTitle, endTitle);
                    searchRouteResult(ROUTE_TYPE_DRIVE, 2);
                }
            } else if (requestCode == 201) {
                if (data == null) {
                    return;
                }
                Judge_the_map_sliding = 1;
                Double Deputymyendlat = data.getDoubleExtra("endlat", 0);
                Double Deputymyendlng = data.getDoubleExtra("endlng", 0);//经纬度
                // isCenterPoint 2 stops later POI results from replacing the start. It is set even
                // if this pick is then refused as equal to the start.
                isCenterPoint = 2;
                if (Double.doubleToLongBits(Deputymyendlat) == Double.doubleToLongBits(myStartlat) && Double.doubleToLongBits(Deputymyendlng) == Double.doubleToLongBits(myStartlng)) {
                    Toast.makeText(getActivity(), "起点地址不能和终点地址相同", Toast.LENGTH_SHORT).show();
                    return;
                }
                endTitle = data.getStringExtra("endtitle");
                myendlat = data.getDoubleExtra("endlat", 0);
                myendlng = data.getDoubleExtra("endlng", 0);//经纬度
                endadCode = data.getStringExtra("endcitycode"); //城市码
                endAdcodeName = data.getStringExtra("endAdcodeName"); //城市名
                String type = data.getStringExtra("endtype");
                if (type.equals("1")) {
                    driver_Destination.setText(endTitle);
                    driver_Destination.setTextColor(Color.parseColor("#5ECC26"));
                }
                // Prefetches the schedule rules for the new adcode pair, then clears the map so
                // old markers and route lines disappear before the redraw.
                showSelectStartTime();
                //清除地图上的覆盖物
                aMap.clear();
                setfromandtoMarker(myTitle, endTitle);
                //路线规划
                searchRouteResult(ROUTE_TYPE_DRIVE, 2);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取时间列表数据
     */
    private void showSelectStartTime() {
        // Sends the same request as the main button but only stores the schedule fields (not
        // regionId) and closes the loading dialog. When the server refuses or returns no data, it
        // shows the reusable message dialog instead.
        HashMap<String, String> map1 = new HashMap<>();
        if (numbering != null && endadCode != null) {
            map1.put("startAdcode", numbering);
            map1.put("endAdcode", endadCode);
        }
        if (loadingDialog == null && getActivity() != null && !getActivity().isFinishing()) {
            loadingDialog = LoadingDialog.createLoadingDialog(getActivity(), "正在加载中...");
            loadingDialog.show();
        }
        NetworkUtils.sendPost("https://api.service.example/userCarpool/operate/findByRegionIdV2", map1, getActivity(), new NetworkUtils.HttpCallback() {
            @Override
            public void onSuccess(final JSONObject res) {
                if (res == null) {
                    return;
                }
                try {
                    if (getActivity() != null) {
                        final String message = res.getString("message");
                        if (res.getString("result").equals("true")) {
                            if (!res.isNull("data")) {
                                final JSONObject data = res.getJSONObject("data");
                                intervalTime = data.getString("intervalTime");
                                businessBeginHour = data.getString("businessBeginHour");
                                businessEndHour = data.getString("businessEndHour");
                                appointmentDay = data.getInt("appointmentDay");
                                businessBeginMinute = data.getString("businessBeginMinute");
                                businessEndMinute = data.getInt("businessEndMinute");
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (loadingDialog != null) {
                                            loadingDialog.dismiss();
                                            loadingDialog = null;
                                        }
                                    }
                                });
                            } else {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (loadingDialog != null) {
                                            loadingDialog.dismiss();
                                            loadingDialog = null;
                                        }
                                        if (dialog == null) {
                                            dialog = dialog_prompt(getActivity(), message);
                                            dialog.show();
                                        } else {
                                            ((TextView) dialog.findViewById(R.id.customText)).setText(message);
                                            if (!dialog.isShowing()) {
                                                dialog.show();
                                            }
                                        }
                                    }
                                });
                            }
                        } else {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (loadingDialog != null) {
                                        loadingDialog.dismiss();
                                        loadingDialog = null;
                                    }
                                    if (dialog == null) {
                                        dialog = dialog_prompt(getActivity(), message);
                                        dialog.show();
                                    } else {
                                        ((TextView) dialog.findViewById(R.id.customText)).setText(message);
                                        if (!dialog.isShowing()) {
                                            dialog.show();
                                        }
                                    }
                                }
                            });
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    dismissLoadingOnUi();
                }
            }

            @Override
            public void onError(String msg) {
                super.onError(msg);
                // The activity is checked before posting, and the loading dialog is then closed on
                // the UI thread.
                if (getActivity() != null) {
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
            }
        });
    }

    //时间选择弹窗
    private void initTime() {
        // Builds a bottom-anchored, non-cancelable dialog holding a two-page ViewPager2 fed with
        // the stored schedule rules. Swiping is disabled, so pages change only through the
        // adapter's OnNext and OnUp callbacks. The dialog closes through OnCancel or a valid
        // OnSuccess, which opens the passenger popup.
        try {
            final Dialog dialog = new Dialog(getActivity());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);//设置窗口弹出动画
            dialog.setContentView(R.layout.time_reservation_select_viewpager);

            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.WRAP_CONTENT);
            dialog.getWindow().setGravity(Gravity.BOTTOM);
            dialog.getWindow().setBackgroundDrawableResource(R.drawable.bg_dilog_up);
            viewpager2 = (ViewPager2) dialog.findViewById(R.id.view_pager2);
            viewpager2.setUserInputEnabled(false);  //禁止滑动
            ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter(getActivity(), viewpager2, businessBeginHour, businessEndHour, appointmentDay, businessEndMinute, intervalTime, businessBeginMinute);
            viewpager2.setAdapter(viewPagerAdapter);
            // The field keeps a reference to the adapter. The local dialog above shadows the
            // prompt-dialog field, so this picker never replaces the message dialog.
            this.viewPagerAdapter = viewPagerAdapter;
            viewPagerAdapter.setClickLisenter(new ViewPagerAdapter.ButtonOnClickLisenter() {
                @Override
                public void OnNext(String s) {
                    //比较此时的时间，如果s早于现在就提示
                    boolean befor = DateFormatUtils.compareNowTime_HHMM(DateFormatUtils.long2Str(System.currentTimeMillis(), true), s);
                    // The current time is formatted and compared with the chosen start s. The code
                    // treats true as "s is not before now" and only then moves to page 1 and
                    // refreshes it; otherwise a toast keeps the user on page 0.
                    if (befor == true) {
                        //选择第2页
                        viewpager2.setCurrentItem(1);
                        viewPagerAdapter.notifyItemChanged(1);
                    } else {
                        Toast.makeText(getActivity(), "开始时间不能早于现在时间", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void OnUp() {
                    //跳转到上一栏
                    viewpager2.setCurrentItem(0);
                }

                @Override
                public void OnCancel() {
                    dialog.dismiss();
                    dialog.cancel();
                }

                @Override
                public void OnSuccess(String start, String end) {
                    //上述为选中的时间滚轮信息
                    boolean befor = DateFormatUtils.compareNowTime_HHMM(start, end);
                    // Both values are stored before the check. A true result from
                    // compareNowTime_HHMM(start, end) is taken to mean the end is not earlier than
                    // the start: the picker closes and showNumber opens. A false result shows a
                    // centred toast and keeps the picker open.
                    starttime = start;
                    endTime = end;
                    Log.e("devlog", "OnSuccess11111: " + start + " - " + end);
                    if (befor == true) {
                        //end晚于start才OK
                        dialog.dismiss();
                        dialog.cancel();
                        //展示乘客数量
                        showNumber();
                    } else {
                        Toast toast = Toast.makeText(getActivity(), "最晚时间不能早于最早时间", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);//设置居中显示
                        toast.show();
                    }
                }
            });
            dialog.setCancelable(false);
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 展示人数选择列表
     */
    private void showNumber() {
        // Shows a focusable popup at the bottom of ll_main for choosing 1 to 3 passengers and
        // entering the rider's phone, and dims the activity window until it closes. Confirm
        // validates the phone and starts the join list with the full trip, times, count and rider
        // phone; the cancel icon closes it and resets the count.
        final View dialog_number = View.inflate(getActivity(), R.layout.carpool_number_of_passengers, null);
        final PopupWindow pw_number = new PopupWindow(dialog_number, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        pw_number.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        pw_number.setFocusable(true);
        pw_number.setOutsideTouchable(true);
        pw_number.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // 设置popWindow的显示和消失动画
        pw_number.setAnimationStyle(R.style.BottomDialog_Animation);
        pw_number.showAtLocation(ll_main, Gravity.BOTTOM, 0, 0);
        //背景变暗
        chageWindown(0.4f);
        // The dismiss listener restores alpha 1 however the popup closes, including outside taps,
        // which setOutsideTouchable allows.
        pw_number.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                chageWindown(1f);
            }
        });
        ImageView iv_number = (ImageView) dialog_number.findViewById(R.id.iv_number);
        Button carpool_bt_determine = (Button) dialog_number.findViewById(R.id.carpool_bt_determine);
        final Button button_one = (Button) dialog_number.findViewById(R.id.button_one);
        final Button button_two = (Button) dialog_number.findViewById(R.id.button_two);
        final Button button_three = (Button) dialog_number.findViewById(R.id.button_three);
        RelativeLayout relative_behalf = (RelativeLayout) dialog_number.findViewById(R.id.relative_behalf);
        ImageView iv_cancel = (ImageView) dialog_number.findViewById(R.id.iv_cancel);
        LinearLayout linear_phone = (LinearLayout) dialog_number.findViewById(R.id.linear_phone);
        final EditText edit_phone = (EditText) dialog_number.findViewById(R.id.edit_phone);
        // The proxy-specific views are forced visible and the plain passenger icon is hidden, so
        // every visibility check on edit_phone below is true in this flow.
        relative_behalf.setVisibility(View.VISIBLE);
        iv_cancel.setVisibility(View.VISIBLE);
        linear_phone.setVisibility(View.VISIBLE);
        iv_number.setVisibility(View.GONE);
        edit_phone.setVisibility(View.VISIBLE);
        edit_phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The keyboard hides as soon as 11 characters are present; further typing is still
                // possible.
                if (edit_phone.length() == 11 && edit_phone.getVisibility() == View.VISIBLE) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(edit_phone.getWindowToken(), 0);
                }
            }
        });
        // 取消点击事件
        iv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                double cutime = System.currentTimeMillis();
                if (cutime - lastClick <= 1000) {
                    return;
                }
                lastClick = System.currentTimeMillis();
                // Cancel hides the keyboard first, then closes the popup and resets the count to
                // 1, under the shared 1000 ms debounce.
                if (edit_phone.getVisibility() == View.VISIBLE) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(edit_phone.getWindowToken(), 0);
                }
                pw_number.dismiss();
                peopleNum = 1;
            }
        });
        // 确定
        carpool_bt_determine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (edit_phone.getVisibility() == View.VISIBLE) {
                    // Three checks run in order: exactly 11 characters, a match with isMobileNO,
                    // and not equal to the registered phone. Each failure shows a toast and keeps
                    // the popup open.
                    if (edit_phone.length() != 11) {
                        Toast.makeText(getActivity(), "请输入正确的联系方式", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                if (edit_phone.getVisibility() == View.VISIBLE) {
                    if (!isMobileNO(edit_phone.getText().toString())) {
                        Toast.makeText(getActivity(), "请输入正确的手机号格式", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                // If the stored phone is null, this comparison is false and the check passes.
                if (edit_phone.getText().toString().equals(phone)) {
                    Toast.makeText(getActivity(), "输入的手机号不能为注册账号", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (edit_phone.getVisibility() == View.VISIBLE) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(edit_phone.getWindowToken(), 0);
                }
                // The popup closes before the intent starts. The intent mirrors the one for an
                // existing order but carries the picked times and count, the rider phone and the
                // regionId from the region request.
                pw_number.dismiss();
                Intent intent1 = new Intent(getActivity(), JoininglistxActivity.class);
                intent1.putExtra("adcode", numbering);
                intent1.putExtra("startLat", String.valueOf(myStartlat));
                intent1.putExtra("startLng", String.valueOf(myStartlng));
                intent1.putExtra("startAdcodeName", startAdcodeName);
                intent1.putExtra("startAddressDetails", myTitle);
                intent1.putExtra("endAdcode", endadCode);
                intent1.putExtra("endAddressDetails", endTitle);
                intent1.putExtra("endAdcodeName", endAdcodeName);
                intent1.putExtra("endLat", String.valueOf(myendlat));
                intent1.putExtra("endLng", String.valueOf(myendlng));
                intent1.putExtra("mileage", String.valueOf(distance));
                intent1.putExtra("whetherOrder", String.valueOf(whetherOrder));
                intent1.putExtra("callcaller", "1");
                intent1.putExtra("riderPhone", edit_phone.getText().toString());
                if (oneselfid != null) {
                    intent1.putExtra("oneselfid", oneselfid);
                }
                intent1.putExtra("starttime", starttime);  //起始时间
                intent1.putExtra("endTime", endTime);  //结束时间
                intent1.putExtra("peopleNum", String.valueOf(peopleNum));
                intent1.putExtra("exceptionCase", exceptionCase);
                intent1.putExtra("regionId", regionId);
                startActivity(intent1);
            }
        });
        // 乘客数量的点击事件
        button_one.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each count button records its value, turns itself green and greys the other two.
                // A tap within 300 ms of any other debounced click is dropped.
                double cutime = System.currentTimeMillis();
                if (cutime - lastClick <= 300) {
                    return;
                }
                lastClick = System.currentTimeMillis();
                peopleNum = 1;
                button_one.setBackgroundResource(R.drawable.carpool_green);
                button_two.setBackgroundResource(R.drawable.carpool_white);
                button_three.setBackgroundResource(R.drawable.carpool_white);
                button_one.setTextColor(Color.parseColor("#5ECC26"));
                button_two.setTextColor(Color.parseColor("#ff666666"));
                button_three.setTextColor(Color.parseColor("#ff666666"));
            }
        });
        button_two.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                double cutime = System.currentTimeMillis();
                if (cutime - lastClick <= 300) {
                    return;
                }
                lastClick = System.currentTimeMillis();
                peopleNum = 2;
                button_two.setBackgroundResource(R.drawable.carpool_green);
                button_one.setBackgroundResource(R.drawable.carpool_white);
                button_three.setBackgroundResource(R.drawable.carpool_white);
                button_two.setTextColor(Color.parseColor("#5ECC26"));
                button_one.setTextColor(Color.parseColor("#ff666666"));
                button_three.setTextColor(Color.parseColor("#ff666666"));
            }
        });
        button_three.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                double cutime = System.currentTimeMillis();
                if (cutime - lastClick <= 300) {
                    return;
                }
                lastClick = System.currentTimeMillis();
                peopleNum = 3;
                button_three.setBackgroundResource(R.drawable.carpool_green);
                button_one.setBackgroundResource(R.drawable.carpool_white);
                button_two.setBackgroundResource(R.drawable.carpool_white);
                button_three.setTextColor(Color.parseColor("#5ECC26"));
                button_one.setTextColor(Color.parseColor("#ff666666"));
                button_two.setTextColor(Color.parseColor("#ff666666"));
            }
        });
    }


    /**
     * 路线规划结果解析
     */
    @Override
    public void onDriveRouteSearched(DriveRouteResult driveRouteResult, int errorCode) {
        // On success, draws the first path through the overlay without node icons or traffic
        // colours and zooms the map to fit it. Any other code or an empty path list leaves the map
        // and the distance as they were.
        if (errorCode == 1000) {
            if (driveRouteResult != null && driveRouteResult.getPaths() != null) {
                if (driveRouteResult.getPaths().size() > 0) {
                    final DriveRouteResult mDriveRouteResult = driveRouteResult;
                    final DrivePath drivePath = mDriveRouteResult.getPaths()
                            .get(0);
                    if (drivePath == null) {
                        return;
                    }
                    DrivingRouteOverlayCarpool drivingRouteOverlay = new DrivingRouteOverlayCarpool(
                            getActivity(),
                            aMap,
                            drivePath,
                            mDriveRouteResult.getStartPos(),
                            mDriveRouteResult.getTargetPos(),
                            null);
                    //隐藏节点图标
                    drivingRouteOverlay.setNodeIconVisibility(false);
                    //设置实时交通，如果此处为true，就必须重新设置路线颜色。路况颜色为 拥堵红色，缓行黄色，畅通绿色
                    drivingRouteOverlay.setIsColorfulline(false);
                    //从地图上移除
                    drivingRouteOverlay.removeFromMap();
                    //添加到地图上
                    drivingRouteOverlay.addToMap();
                    //可视区域缩放
                    drivingRouteOverlay.zoomToSpan();
                    // Stores the path length as whole metres in distance, then shows it in
                    // kilometres with two decimals: 5678 metres becomes 5.678 and is shown as
                    // 5.68.
                    double dis = Double.valueOf(distance = (long) drivePath.getDistance()) / 1000;
                    DecimalFormat temp = new DecimalFormat("#####0.00");
                    String str = temp.format(dis);
                    text_distance.setText("全程" + str + "km");
                    Log.e(TAG, "onDriveRouteSearched: " + distance);
                }
            }
        }
    }

    @Override
    public void onWalkRouteSearched(WalkRouteResult walkRouteResult, int i) {

    }

    @Override
    public void onRideRouteSearched(RideRouteResult rideRouteResult, int i) {

    }

    /**
     * 改变window的透明度
     */
    private void chageWindown(float al) {
        // 获取当前界面的属性
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        // 设置背景透明度
        lp.alpha = al;
        // Sets the activity window's alpha together with the dim-behind flag. 0.4 fades the window
        // while the popup shows, and 1 restores it.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        //设置
        getActivity().getWindow().setAttributes(lp);
    }

    /**
     * Posts the dismissal to the UI thread and nulls the field so the next request creates a fresh
     * dialog. Does nothing once the fragment has no activity.
     */
    private void dismissLoadingOnUi() {
        if (getActivity() != null) {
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
    }

    /**
     * 手机号验证
     */
    public static boolean isMobileNO(String mobiles) {
        // Accepts exactly 11 digits: one of the listed prefix groups followed by eight digits. A
        // number starting with 13 passes with any third digit, one starting with 154 fails because
        // the 15 group excludes 4, and 10 or 12 digits fail on the anchors. Null or empty input
        // returns false without matching.
        String telRegex = "^((13[0-9])|(14[5,7,9])|(15[^4])|(18[0-9])|(16[6,8])|(17[0,1,3,5,6,7,8])|(19[0-9]))\\d{8}$";
        if (TextUtils.isEmpty(mobiles)) {
            return false;
        } else {
            return mobiles.matches(telRegex);
        }
    }

    //提示弹窗
    public Dialog dialog_prompt(Context activity, String content) {
        // Builds a full-screen untitled dialog that shows content in customText over the line_font
        // colour at alpha 200 of 255. The confirm view closes it, and outside taps do not. Callers
        // keep the returned dialog and reuse it by resetting customText.
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        ColorDrawable cd = new ColorDrawable(ContextCompat.getColor(activity, R.color.line_font));
        cd.setAlpha(200);
        dialog.setContentView(R.layout.carpoolsinglebox);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setBackgroundDrawable(cd);
        View win = dialog.findViewById(R.id.confirm);
        win.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //确定关闭dialog
                dialog.dismiss();
                dialog.cancel();
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        //设置内容
        TextView customText = (TextView) dialog.findViewById(R.id.customText);
        customText.setText(content);
        return dialog;
    }


}
