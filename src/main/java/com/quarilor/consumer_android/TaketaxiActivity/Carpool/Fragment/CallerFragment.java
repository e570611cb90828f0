package com.quarilor.consumer_android.TaketaxiActivity.Carpool.Fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.Interpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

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
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.quarilor.consumer_android.Base.MyApplication;
import com.quarilor.consumer_android.Entity.AddressSearchTextEntity;
import com.quarilor.consumer_android.R;
import com.quarilor.consumer_android.TaketaxiActivity.Carpool.CarpoolCancellationDetailsActivity;
import com.quarilor.consumer_android.TaketaxiActivity.Carpool.CarpoolEndAddressActivity;
import com.quarilor.consumer_android.TaketaxiActivity.Carpool.CarpoolFailureDetailsActivity;
import com.quarilor.consumer_android.TaketaxiActivity.Carpool.CarpoolStartAddressActivity;
import com.quarilor.consumer_android.TaketaxiActivity.Carpool.CarpoolSuccess1Activity;
import com.quarilor.consumer_android.TaketaxiActivity.Carpool.JoininglistxActivity;
import com.quarilor.consumer_android.Time.DateFormatUtils;
import com.quarilor.consumer_android.Time.ViewPagerAdapter;
import com.quarilor.consumer_android.Utils.AMapLocUtils;
import com.quarilor.consumer_android.Utils.DrivingRouteOverlayCarpool;
import com.quarilor.consumer_android.Utils.LoadingDialog;
import com.quarilor.consumer_android.Utils.MyDialog;
import com.quarilor.consumer_android.Utils.NetworkUtils;
import com.quarilor.consumer_android.Utils.ToastUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is itself the listener for POI search, reverse geocoding, route search and view
 * clicks, so one instance receives all of these callbacks; the bus, walk, ride, forward-geocode
 * and single-POI callbacks have empty bodies.
 */
public class CallerFragment extends Fragment implements PoiSearch.OnPoiSearchListener, GeocodeSearch.OnGeocodeSearchListener, View.OnClickListener, RouteSearch.OnRouteSearchListener {

    private static final String TAG = "TAG";
    /**
     * Inflated once in onCreateView and turned into the bitmap for the centre pin;
     * setfromandtoMarker declares a local view with the same name, so the endpoint marker views
     * never replace this one.
     */
    private View customstart;
    /**
     * Steers the camera-finish handler in initMap: 0 lets each stop reverse-geocode the map centre
     * into the start address, and 1 marks a start or route set on purpose. At 1, a stop only
     * bounces the pin, or, while the destination row still shows its placeholder, sets the flag
     * back to 0 without geocoding. The code assigns only 0 and 1.
     */
    private int Judge_the_map_sliding;
    /**
     * The pin is pinned to the screen centre by pixel position once layout is done, so it stays
     * still while the map pans beneath it; startJumpAnimation bounces it.
     */
    private Marker locationMarker1;
    private String regionId;
    /**
     * Non-null only while a region lookup is in flight; every dismissal path sets it back to null
     * so the next Next tap can create a fresh dialog.
     */
    private Dialog loadingDialog;

    private LatLonPoint mStartPoint;//起点，乘客所在位置
    private LatLonPoint mEndPoint;//终点，目的地
    /**
     * Assigned only in initMap, right after the centre pin is added, so it holds the pin's first
     * coordinates (those of lp); onRegeocodeSearched converts it for the entity it builds.
     */
    private LatLng mFinalChoosePosition;
    private MapView call_mapview;
    private AMap aMap;
    /**
     * The first map point, built from the start coordinates in initview and used to place the
     * centre pin before layout moves it; the camera handler declares its own local lp for each
     * stop.
     */
    private LatLonPoint lp;
    private TextView driver_Address, driver_Destination, text_distance, startmarker;
    private LinearLayout driver_Address_ll, driver_Destination_ll, linar_button;
    private Button carpool_button_join;
    /**
     * Results of the latest nearby-POI search; onPoiSearched reads only the first element and
     * empties the list when it rejects that item.
     */
    private ArrayList<PoiItem> poiItems; //存放PoiItem的数组
    /**
     * Copied from MyApplication.cityCode in initview and handed to doSearchQuery when reverse
     * geocoding fails.
     */
    private String city;//记录传过来的市
    private RouteSearch mRouteSearch;
    /**
     * Time in milliseconds of the last accepted tap. It is shared by the join button, the address
     * rows and the seat-dialog controls, so a tap on any of them blocks taps on the others for the
     * debounce window. It starts at 0, so the first tap always passes.
     */
    private double lastClick;
    /**
     * Stays 0 until initview sets it to 1; setUserVisibleHint calls initata only at 1, so a
     * visibility hint that arrives before the view exists does not start the order check.
     */
    private int type;
    /**
     * This is the only route type searchRouteResult acts on; any other value sends no query.
     */
    private final int ROUTE_TYPE_DRIVE = 2;
    private int freePeopleNum;
    private String mainId;
    private String subOrderStatus;
    private int departurepeopleNum;
    private String departureTimeStart, departureTimeEnd;
    private String subId;
    private String oneselfid;
    /**
     * initata sets it to 1 when the server returns an order and to 0 otherwise; both launch paths
     * to JoininglistxActivity send it as a string.
     */
    private int whetherOrder;   //进来的时候是否有相关订单
    /**
     * Final and null, so the exceptionCase extra that the seat dialog sends is always null.
     */
    private final String exceptionCase = null;
    /**
     * Route length in metres. It comes from the constructor (with the fraction dropped by the long
     * cast), from an existing order's mileage, or from the first drive path, and it is sent as the
     * mileage extra.
     */
    private long distance;
    private String starttime, endTime;
    /**
     * Read from the "transition" preferences in initview and posted to the order check as the
     * phone parameter; it is null when the key is absent.
     */
    private String phone;
    /**
     * Seat count picked in the seat dialog, from 1 to 3. It is reset to 1 in initview, onResume
     * and onDestroy and by the dialog's number icon, so the dialog means one seat unless a seat
     * button is pressed.
     */
    private int peopleNum;
    /**
     * The booking window returned by the region lookup; initTime passes it unchanged to
     * ViewPagerAdapter. The appointment day and end minute are read as ints and the rest as
     * strings.
     */
    private String intervalTime, businessBeginHour, businessBeginMinute, businessEndHour;
    private int appointmentDay, businessEndMinute;
    /**
     * Capacity, free seats and fare of an existing order, filled by initata and forwarded as
     * maxnum, neednum and money when the waiting status is opened.
     */
    private int orderPeopleNum;
    private double orderMoney;

    private ViewPagerAdapter viewPagerAdapter;
    private ViewPager2 viewpager2;
    /**
     * onPoiSearched applies results only while this is 1, its initial value. It becomes 2 once a
     * destination or a preset route is set and 0 when an existing order is loaded, so a late POI
     * result cannot overwrite those starts.
     */
    private int isCenterPoint = 1;

    /**
     * numbering holds the start adcode. The location fix, reverse geocoding, POI search, order
     * check and start picker all write it asynchronously, and whichever finishes last decides the
     * value sent to the server.
     */
    private String myTitle, endTitle, numbering, endadCode, startAdcodeName, endAdcodeName;
    /**
     * Start and end coordinates, with 0 meaning unset; setfromandtoMarker and onActivityResult
     * test for this with != 0.
     */
    private double myStartlat, myStartlng, myendlat, myendlng;
    /**
     * Fixed at construction: any isProxyOrder other than 0 skips the preset route in initview, and
     * a reschedule of 1 swaps the passed start for the app's current location.
     */
    private final int isProxyOrder;
    private final int reschedule;


    public CallerFragment() {
        // The framework uses the no-argument constructor when it recreates a fragment, so such an
        // instance starts with null addresses, zero coordinates and both flags at 0.
        this(null, null, 0, 0, 0, 0, 0, null, null, null, null, 0, 0);
    }

    /**
     * Only stores the caller's addresses, coordinates, distance and adcodes. The map does not
     * exist until onCreateView, where initview reads these fields to draw the preset route.
     */
    public CallerFragment(String startAddressDetails, String endAddressDetails, double departureLat, double departureLng,
                          double destinationLat, double destinationLng, double distance, String districtStartAdcode, String districtEndAdcode,
                          String startAdcodeName, String endAdcodeName, int isProxyOrder, int reschedule) {
        myTitle = startAddressDetails;
        endTitle = endAddressDetails;
        myStartlat = departureLat;
        myStartlng = departureLng;
        myendlat = destinationLat;
        myendlng = destinationLng;
        // The cast truncates toward zero, so a distance of 1234.9 is stored as 1234 metres.
        this.distance = (long) distance;
        numbering = districtStartAdcode;
        this.startAdcodeName = startAdcodeName;
        this.endadCode = districtEndAdcode;
        this.endAdcodeName = endAdcodeName;
        this.isProxyOrder = isProxyOrder;
        this.reschedule = reschedule;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to the container, as a fragment root must be; the fragment
        // manager adds it.
        View inflate = inflater.inflate(R.layout.callerfragment_layout, container, false);
        if (getActivity() != null) {
            // The pin view is created only while the fragment has an activity; initMap turns it
            // into the pin's bitmap.
            customstart = getActivity().getLayoutInflater().inflate(R.layout.start_coordinate, null);
        }
        // The views must be bound, and the map created, before the root is handed back.
        initview(inflate, savedInstanceState);
        return inflate;
    }

    private void initview(View inflate, Bundle savedInstanceState) {
        try {

            if (getActivity() != null) {
                phone = getActivity().getSharedPreferences("transition", Context.MODE_PRIVATE).getString("phone", null);
            }

            // With reschedule set, the start passed in is ignored and the app's last known
            // longitude and latitude are used instead.
            if (reschedule == 1) {
                myStartlng = MyApplication.mLongitude;
                myStartlat = MyApplication.mLatitude;
            }
            // Starting at 0 lets the first camera stop fill the start from the map centre.
            Judge_the_map_sliding = 0;
            city = MyApplication.cityCode;
            // Built only after any reschedule override, so the pin starts where the start really
            // is.
            lp = new LatLonPoint(myStartlat, myStartlng);

            call_mapview = inflate.findViewById(R.id.call_mapview);
            driver_Address = inflate.findViewById(R.id.driver_Address);
            driver_Address_ll = inflate.findViewById(R.id.driver_Address_ll);
            driver_Address_ll.setOnClickListener(this);
            driver_Destination_ll = inflate.findViewById(R.id.driver_Destination_ll);
            driver_Destination_ll.setOnClickListener(this);
            driver_Destination = inflate.findViewById(R.id.driver_Destination);
            carpool_button_join = inflate.findViewById(R.id.carpool_button_join);
            startmarker = inflate.findViewById(R.id.startmarker);
            carpool_button_join.setOnClickListener(this);
            LinearLayout driver_ll = inflate.findViewById(R.id.driver_ll);
            // Setting even a null listener makes the panel clickable, so taps on the address panel
            // are consumed there instead of falling through to the map below.
            driver_ll.setOnClickListener(null);
            RelativeLayout carpool_relative_notice = inflate.findViewById(R.id.carpool_relative_notice);
            carpool_relative_notice.setOnClickListener(this);

            linar_button = inflate.findViewById(R.id.linar_button);
            text_distance = inflate.findViewById(R.id.text_distance);
            // Defaults for a fresh view: no order known, order checks allowed by
            // setUserVisibleHint, one seat.
            whetherOrder = 0;
            type = 1;
            peopleNum = 1;
            // Must come before initcode and the preset route, because setfromandtoMarker and
            // searchRouteResult need the aMap and mRouteSearch created here.
            initMap(savedInstanceState);
            initcode();
            // Both titles must be present and the order must not be a proxy order. Setting
            // isCenterPoint to 2 and the sliding flag to 1 keeps later POI results and camera
            // stops from overwriting the preset start.
            if (myTitle != null && endTitle != null) {       //进来判断  若是主页面传过来了数据而且不为代呼单
                if (isProxyOrder == 0) {
                    isCenterPoint = 2;
                    Judge_the_map_sliding = 1;
                    driver_Address.setText(myTitle);
                    driver_Destination.setText(endTitle);
                    driver_Destination.setTextColor(Color.parseColor("#5ECC26"));
                    // Clears the overlays already on the map before the two endpoint markers and
                    // the route are drawn.
                    aMap.clear();
                    setfromandtoMarker(myTitle, endTitle);
                    searchRouteResult(ROUTE_TYPE_DRIVE, ROUTE_TYPE_DRIVE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initMap(Bundle savedInstanceState) {
        try {
            // The MapView must get onCreate with the saved state before getMap is called on it.
            if (call_mapview != null) {
                call_mapview.onCreate(savedInstanceState);
            }
            // The map is configured only once, and only if the view was found.
            if (aMap == null && call_mapview != null) {
                aMap = call_mapview.getMap();
                aMap.getUiSettings().setZoomControlsEnabled(false);//隐藏缩小放大按钮
                aMap.getUiSettings().setMyLocationButtonEnabled(false); // true显示定位按钮，false隐藏定位按钮

                MyLocationStyle myLocationStyle = new MyLocationStyle();
                myLocationStyle.myLocationType(1); //定位一次，且将视角移动到地图中心点。
                myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.positioning));
                myLocationStyle.radiusFillColor(Color.TRANSPARENT);
                myLocationStyle.strokeColor(Color.TRANSPARENT);
                myLocationStyle.showMyLocation(true);
                aMap.setMyLocationStyle(myLocationStyle);
                aMap.setMyLocationEnabled(true);// 可触发定位并显示当前位置
                aMap.moveCamera(CameraUpdateFactory.zoomTo(16));// 缩放级别

                // The pin starts at lp and uses the inflated pin view as its icon; it cannot be
                // dragged because the map moves under it instead.
                MarkerOptions markerOptions1 = new MarkerOptions();
                markerOptions1
                        .position(new LatLng(lp.getLatitude(), lp.getLongitude()))
                        .icon(BitmapDescriptorFactory.fromView(customstart))
                        .draggable(false);
                locationMarker1 = aMap.addMarker(markerOptions1);

                call_mapview.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // The listener removes itself first, so it runs after the first layout
                        // only.
                        call_mapview.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        // Shifting by one bit halves each dimension, so on a 1080 by 1920 map the
                        // pin sits at pixel (540, 960) and keeps that screen spot while the map
                        // moves.
                        locationMarker1.setPositionByPixels(call_mapview.getWidth() >> 1, call_mapview.getHeight() >> 1);
                        locationMarker1.showInfoWindow();
                    }
                });

                mFinalChoosePosition = locationMarker1.getPosition();
            }

            if (aMap != null) {
                // The only camera callback with work in it is the finish callback, so the
                // geocoding runs once per drag, not on every frame.
                aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
                    @Override
                    public void onCameraChange(CameraPosition cameraPosition) {

                    }

                    @Override
                    public void onCameraChangeFinish(CameraPosition cameraPosition) {
                        // It proceeds unless the flag is 1 and the destination row still shows its
                        // placeholder. In that case the camera move came from a chosen start, so
                        // the flag is reset to 0 and nothing is geocoded. A flag of 1 with a
                        // destination set only bounces the pin.
                        if (Judge_the_map_sliding != 1 ||
                                !TextUtils.equals(driver_Destination.getText().toString(), "您要去哪儿")) {
                            // The pin bounces on each qualifying stop, whether or not the start is
                            // then looked up.
                            startJumpAnimation();
                            if (Judge_the_map_sliding == 0) {
                                // A new GeocodeSearch is made for each stop, with a listener of
                                // its own rather than the fragment's onRegeocodeSearched.
                                GeocodeSearch geocodeSearch = new GeocodeSearch(getActivity());
                                LatLonPoint lp = new LatLonPoint(cameraPosition.target.latitude, cameraPosition.target.longitude);
                                RegeocodeQuery query = new RegeocodeQuery(lp, 200, GeocodeSearch.AMAP);// 第一个参数表示一个Latlng(经纬度)，第二参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系
                                geocodeSearch.getFromLocationAsyn(query);
                                geocodeSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
                                    @Override
                                    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {
                                        // Only result code 1000 counts as success; any other code
                                        // falls back to a nearby POI search.
                                        if (rCode == 1000) {
                                            numbering = regeocodeResult.getRegeocodeAddress().getAdCode();
                                            String province = regeocodeResult.getRegeocodeAddress().getProvince();
                                            String city = regeocodeResult.getRegeocodeAddress().getCity();
                                            String district = regeocodeResult.getRegeocodeAddress().getDistrict();
                                            // province + city + district is the prefix to strip
                                            // from the formatted address, while city + district
                                            // alone becomes the start region name.
                                            String mStartAddress = province + city + district;
                                            startAdcodeName = city + district;
                                            String st = regeocodeResult.getRegeocodeAddress().getFormatAddress();
                                            // If the formatted address is "ABCRoad 1" and the
                                            // prefix is "ABC", the title becomes "Road 1"; an
                                            // address that does not start with the prefix is kept
                                            // whole.
                                            myTitle = st.startsWith(mStartAddress) ? st.substring(mStartAddress.length()) : st;
                                            // The labels and the start coordinates are left alone
                                            // only when the title and the adcode both equal these
                                            // two fixed values; numbering and startAdcodeName are
                                            // set above in every case.
                                            if (!TextUtils.equals(myTitle, "街道景山公园") || !TextUtils.equals(numbering, "110102")) {
                                                driver_Address.setText(myTitle);
                                                startmarker.setText(myTitle);
                                                myStartlat = cameraPosition.target.latitude;
                                                myStartlng = cameraPosition.target.longitude;
                                            }
                                        } else {
                                            // Here city is the field, because the local city
                                            // exists only inside the success branch.
                                            doSearchQuery(city, cameraPosition.target.latitude, cameraPosition.target.longitude);
                                        }
                                    }

                                    @Override
                                    public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

                                    }
                                });
                            }
                        } else {
                            // Clears the flag that a chosen start set, so the next drag geocodes
                            // again.
                            Judge_the_map_sliding = 0;
                        }
                    }
                });
            }

            // Route results come back to onDriveRouteSearched through the fragment, which
            // registers itself as the listener.
            mRouteSearch = new RouteSearch(getActivity());
            mRouteSearch.setRouteSearchListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Bounces the centre pin: it converts the pin to screen pixels, takes a point 125dp higher as
     * the animation target and plays a 600 ms translate animation whose interpolator goes up and
     * comes back. A null pin only logs.
     */
    public void startJumpAnimation() {
        if (locationMarker1 != null) {
            LatLng latLng = locationMarker1.getPosition();
            Point point = aMap.getProjection().toScreenLocation(latLng);
            // Screen y grows downward, so subtracting moves the target up.
            point.y -= dip2px(getActivity());
            LatLng target = aMap.getProjection().fromScreenLocation(point);
            Animation animation = new TranslateAnimation(target);
            // Rises from 0 to 0.5 over the first half and falls back to 0 over the second. For
            // example, an input of 0.25 gives 0.375 and an input of 0.75 gives about 0.067, so the
            // pin peaks at half the 125dp offset and lands where it started.
            animation.setInterpolator(new Interpolator() {
                @Override
                public float getInterpolation(float input) {
                    if (input <= 0.5) {
                        return (float) (0.5 - 2 * (0.5 - input) * (0.5 - input));
                    } else {
                        return (float) (0.5 - Math.sqrt((input - 0.5f) * (1.5f - input)));
                    }
                }
            });
            animation.setDuration(600);
            locationMarker1.setAnimation(animation);
            locationMarker1.startAnimation();
        } else {
            Log.e("amap", "screenMarker is null");
        }
    }

    /**
     * Takes a one-off location fix and sets numbering from its adcode, or from
     * MyApplication.cityCode when the fix has none. The callback is asynchronous, so it can arrive
     * before or after the camera and POI callbacks that also write numbering.
     */
    private void initcode() {
        AMapLocUtils aMapLocUtils = new AMapLocUtils();
        aMapLocUtils.getLonLat(getActivity(), new AMapLocUtils.LonLatListener() {
            @Override
            public void getLonLat(AMapLocation aMapLocation) {
                if (TextUtils.isEmpty(aMapLocation.getAdCode())) {
                    //使用接口的城市编码
                    numbering = MyApplication.cityCode;
                    Log.e(TAG, "getLonLat: "+numbering);
                } else {
                    //使用高德自带的城市编码
                    numbering = aMapLocation.getAdCode();
                    Log.e(TAG, "getLonLat1: "+numbering);
                }
            }
        });
    }

    /**
     * Converts a fixed 125dp to pixels, rounded to the nearest whole pixel; at a density of 3.0
     * this gives (int)(375 + 0.5) = 375.
     */
    private static int dip2px(Context context) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (125 * scale + 0.5f);
    }

    /**
     * Network callbacks may run off the main thread, so the dismissal is posted to the UI thread
     * and the field is nulled there, which allows a new dialog later.
     */
    private void dismissLoading() {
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
     * 根据经纬度搜索附近的POI
     */
    private void doSearchQuery(String city, double latitude, double longitude) {
        Log.e(TAG, "initView4: 走了搜索" + latitude + longitude);
        // The search has an empty keyword and empty city, so only this pipe-separated list of POI
        // categories filters the results.
        String mType = "政府|写字楼|医院|公园|学校|大学|高中|幼儿园|中学|小学|著名景点|小区|ktv|银行|网吧|酒店|广场|地铁|商场|火锅|美食|宾馆|快捷酒店|如家|汉庭|汽车站|火车站|公交站|客运站|公交枢纽站|飞机场|洗车|驾校|4S店|洗浴|足疗|电影院|酒吧|农家乐|体育馆|游泳馆|娱乐|游乐园|博物院|动物园|植物园|展览馆|纪念馆|教堂|寺庙|快递|诊所|美容美发|照相馆|理发店|移动营业厅|联通营业厅|邮局|电信营业厅|幼儿园|图书馆|超市|药店|便利店|书店|花店|批发市场|文具店|眼镜店|批发市场";
        PoiSearch.Query query = new PoiSearch.Query("", mType, "");
        // One result per page is enough, because onPoiSearched reads only the first POI.
        query.setPageSize(1);
        query.setExtensions("all");
        PoiSearch poiSearch = new PoiSearch(getActivity(), query);
        poiSearch.setOnPoiSearchListener(this);
        // A 200 metre circle around the pin, sorted by distance, so the first result is the
        // nearest matching POI.
        poiSearch.setBound(new PoiSearch.SearchBound(new LatLonPoint(latitude, longitude), 200, true));// 设置周边搜索的中心点以及区域
        poiSearch.searchPOIAsyn();
    }

    @Override
    public void onPoiSearched(PoiResult result, int arg1) {
        try {
            // Applies only while no destination, preset route or existing order has set the start;
            // see isCenterPoint.
            if (isCenterPoint == 1) {
                if (arg1 == 1000) {
                    if (result != null && result.getQuery() != null) {
                        poiItems = result.getPois();
                        if (poiItems != null && poiItems.size() > 0) {
                            //排除adcode为110102的结果
                            Log.e(TAG, "initView2: 走了poi检索" + poiItems.get(0).getAdCode() + "--------" + poiItems.get(0).getAdName() + "------" + poiItems.get(0).getCityCode() + "-------" +
                                    poiItems.get(0).getLatLonPoint().getLatitude() + "----------" + poiItems.get(0).getLatLonPoint().getLongitude());
                            // A first POI whose adcode equals 110102 is discarded, and the list is
                            // emptied.
                            if (!TextUtils.equals(poiItems.get(0).getAdCode(), "110102")) {
                                // The visible labels change only while camera stops are free to
                                // set the start, but the start data below is updated in either
                                // case.
                                if (Judge_the_map_sliding == 0) {
                                    driver_Address.setText(poiItems.get(0).getTitle());
                                    startmarker.setText(poiItems.get(0).getTitle());
                                }
                                numbering = poiItems.get(0).getAdCode();
                                startAdcodeName = poiItems.get(0).getCityName() + poiItems.get(0).getAdName();
                                myStartlat = poiItems.get(0).getLatLonPoint().getLatitude();
                                myStartlng = poiItems.get(0).getLatLonPoint().getLongitude();
                            } else {
                                poiItems.clear();
                            }
                        } else {
                            poiItems.clear();
                        }
                    }
                } else {
                    // Any code other than 1000 asks the user, by toast, to drag the pin again.
                    Toast.makeText(getActivity(), "定位失败，请重新拖动图标", Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int i) {

    }

    /**
     * LatLng类型转成LatLonPoint类型
     */
    public static LatLonPoint convertToLatLonPoint(LatLng latlon) {
        return new LatLonPoint(latlon.latitude, latlon.longitude);
    }

    /**
     * Asks the server whether this phone number has an order still open. If it does, the order
     * replaces every start and end field, the address rows are locked, the main button is
     * relabelled and the route is redrawn. If it does not, the button area is shown and
     * whetherOrder drops to 0.
     */
    private void initata() {
        HashMap<String, String> map = new HashMap<>();
        map.put("isProxy", "0");
        map.put("phone", phone);
        NetworkUtils.sendPost("https://api.carpool.example/userCarpool/order/checkUnfinish", map, getActivity(),
                new NetworkUtils.HttpCallback() {
                    @Override
                    public void onSuccess(JSONObject res) {
                        // A null response leaves the screen unchanged, with the button area still
                        // in its layout state.
                        if (res == null) return;
                        if (getActivity() != null) {
                            // UI changes are posted to the main thread, and the activity is
                            // checked again there because it may have gone by the time the post
                            // runs.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        if (getActivity() != null) {
                                            // Code 1 with data means an open order; code 1 without
                                            // data, or any other code, means none.
                                            if (res.getInt("code") == 1) {
                                                if (!res.isNull("data")) {
                                                    JSONObject data = res.getJSONObject("data");
                                                    String startAddressDetails = data.getString("startAddressDetails");
                                                    String startAdcodeNames = data.getString("startAdcodeName");
                                                    String startAdcode = data.getString("startAdcode");
                                                    double startLng = data.getDouble("startLng");
                                                    double startLat = data.getDouble("startLat");
                                                    long mileage = data.getLong("mileage");
                                                    String endAddressDetails = data.getString("endAddressDetails");
                                                    String endAdcodeNames = data.getString("endAdcodeName");
                                                    String endAdcodes = data.getString("endAdcode");
                                                    double endLng = data.getDouble("endLng");
                                                    double endLat = data.getDouble("endLat");
                                                    subId = data.getString("id");
                                                    subOrderStatus = data.getString("subOrderStatus");
                                                    mainId = data.getString("mainOrderId");
                                                    String departureTimeStart1 = data.getString("departureTimeStart");
                                                    String departureTimeEnd1 = data.getString("departureTimeEnd");
                                                    departurepeopleNum = data.getInt("peopleNum");
                                                    orderPeopleNum = data.getInt("orderPeopleNum");
                                                    freePeopleNum = data.getInt("freePeopleNum");
                                                    orderMoney = data.getDouble("orderMoney");
                                                    // Drops the last three characters, so "08:30:00"
                                                    // becomes "08:30".
                                                    departureTimeStart = departureTimeStart1.substring(0, departureTimeStart1.length() - 3);
                                                    departureTimeEnd = departureTimeEnd1.substring(0, departureTimeEnd1.length() - 3);
                                                    // isCenterPoint 0 stops POI results, and the sliding
                                                    // flag 1 stops camera stops, from replacing the
                                                    // order's start.
                                                    isCenterPoint = 0;
                                                    whetherOrder = 1;
                                                    Judge_the_map_sliding = 1;
                                                    // onClick decides the button's role by its text, so
                                                    // this label switches the button from the Next flow
                                                    // to opening the order's status page.
                                                    carpool_button_join.setText("有正在进行中订单，点击查看...");
                                                    driver_Address.setText(startAddressDetails);
                                                    driver_Destination.setText(endAddressDetails);
                                                    driver_Destination.setTextColor(Color.parseColor("#5ECC26"));
                                                    // Locks both rows so the order's addresses cannot be
                                                    // changed from here.
                                                    driver_Address_ll.setClickable(false);
                                                    driver_Destination_ll.setClickable(false);
                                                    numbering = startAdcode;
                                                    myStartlat = startLat;
                                                    myStartlng = startLng;
                                                    startAdcodeName = startAdcodeNames;
                                                    myTitle = startAddressDetails;
                                                    distance = mileage;
                                                    endadCode = endAdcodes;
                                                    endTitle = endAddressDetails;
                                                    myendlat = endLat;
                                                    myendlng = endLng;
                                                    endAdcodeName = endAdcodeNames;
                                                    oneselfid = subId;
                                                    // The order's endpoints are drawn the same way as a
                                                    // chosen route.
                                                    aMap.clear();
                                                    setfromandtoMarker(myTitle, endTitle);
                                                    searchRouteResult(ROUTE_TYPE_DRIVE, ROUTE_TYPE_DRIVE);
                                                } else {
                                                    // This nested post runs one main-loop turn later
                                                    // than the surrounding code.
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
                                                        whetherOrder = 0;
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
                    }
                });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (type == 1) {
            if (getUserVisibleHint()) {
                initata();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            if (call_mapview != null) {
                call_mapview.onResume();
            }
            initata();
            peopleNum = 1;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (call_mapview != null) {
                call_mapview.onDestroy();
            }
            peopleNum = 1;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            if (call_mapview != null) {
                call_mapview.onPause();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (call_mapview != null) {
            call_mapview.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
        if (rCode == 1000) {
            Log.e(TAG, "initView6: ");
            if (result != null && result.getRegeocodeAddress() != null
                    && result.getRegeocodeAddress().getFormatAddress() != null) {
                Log.e(TAG, "initView7: ");
                String addressName = result.getRegeocodeAddress().getFormatAddress(); // 逆转地里编码不是每次都可以得到对应地图上的opi
                Log.e(TAG, "逆地理编码回调  得到的地址：: " + addressName);
                // The entity gets the address, the city, true, the fixed chosen position and three
                // nulls, and no reference to it is kept.
                new AddressSearchTextEntity(addressName,result.getRegeocodeAddress().getCity()
                        ,true, convertToLatLonPoint(mFinalChoosePosition), null, null,
                        null);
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
    public void onDriveRouteSearched(DriveRouteResult result, int errorCode) {
        if (errorCode == 1000) {
            if (result != null && result.getPaths() != null) {
                if (result.getPaths().size() > 0) {
                    // Only the first of the returned paths is drawn; a null first path ends the
                    // method.
                    DrivePath drivePath = result.getPaths().get(0);
                    if (drivePath == null) {
                        return;
                    }
                    DrivingRouteOverlayCarpool drivingRouteOverlay = new DrivingRouteOverlayCarpool(
                            getActivity(), aMap, drivePath,
                            result.getStartPos(),
                            result.getTargetPos(), null);
                    drivingRouteOverlay.setNodeIconVisibility(false);//设置节点marker是否显示
                    drivingRouteOverlay.setIsColorfulline(false);//是否用颜色展示交通拥堵情况
                    // Removing before adding leaves only one copy of this overlay's lines on the
                    // map.
                    drivingRouteOverlay.removeFromMap();
                    drivingRouteOverlay.addToMap();
                    // Moves the camera so the whole route fits on screen; this camera move also
                    // reaches the camera-finish handler.
                    drivingRouteOverlay.zoomToSpan();
                    // The path length in metres replaces the passed or order mileage and is later
                    // sent as mileage.
                    distance = (long) drivePath.getDistance();
                    double disances = distance / (double) 1000;
                    // Always two decimals and at least one whole digit, so 8500 metres shows as
                    // "全程8.50km" and 500 metres as "全程0.50km".
                    DecimalFormat format = new DecimalFormat("#####0.00");
                    String str_disances = format.format(disances);
                    text_distance.setText("全程" + str_disances + "km");
                }
            }
        }
    }

    @Override
    public void onBusRouteSearched(BusRouteResult busRouteResult, int i) {

    }

    @Override
    public void onWalkRouteSearched(WalkRouteResult walkRouteResult, int i) {

    }

    @Override
    public void onRideRouteSearched(RideRouteResult rideRouteResult, int i) {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.carpool_button_join:
                double clockTime = System.currentTimeMillis();
                // Taps within 500 ms of the last accepted tap are dropped; lastClick is a double,
                // so the difference of the two long times is computed in floating point.
                if ((clockTime - lastClick) <= 500) {
                    return;
                }
                lastClick = System.currentTimeMillis();
                try {
                    // The "下一步" label means no open order was found; any other label, such as the
                    // one initata sets, leads to status navigation.
                    if (TextUtils.equals(carpool_button_join.getText().toString().trim(), "下一步")) {

                        // Both rows must differ from the placeholder, otherwise a toast asks for
                        // the destination.
                        if (!TextUtils.equals(driver_Destination.getText().toString(), "您要去哪儿") &&
                                !TextUtils.equals(driver_Address.getText().toString(), "您要去哪儿")) {

                            HashMap<String, String> map = new HashMap<>();
                            // The adcodes are sent only when both are known; otherwise the request
                            // goes out with an empty map.
                            if (numbering != null && endadCode != null) {
                                map.put("startAdcode", numbering);
                                map.put("endAdcode", endadCode);
                            }

                            // The loading dialog is created only if none is showing and the
                            // activity is not finishing, so repeated taps do not stack dialogs.
                            if (loadingDialog == null && getActivity() != null) {
                                if (!getActivity().isFinishing()) {
                                    loadingDialog = LoadingDialog.createLoadingDialog(getActivity(), "正在加载中...");
                                    loadingDialog.show();
                                }
                            }
                            // Asks the server for the booking rules of the start and end regions;
                            // success continues to the time dialog.
                            NetworkUtils.sendPost("https://api.carpool.example/userCarpool/operate/findByRegionIdV2", map, getActivity(),
                                    new NetworkUtils.HttpCallback() {
                                        @Override
                                        public void onSuccess(JSONObject res) {
                                            // A null response only closes the loading dialog.
                                            if (res == null) {
                                                dismissLoading();
                                                return;
                                            }
                                            try {
                                                if (getActivity() != null) {
                                                    // The message is read before the code, so a response
                                                    // without "message" throws, and the catch below
                                                    // closes the loading dialog.
                                                    String message = res.getString("message");
                                                    // Only code 1 with data continues; any other answer
                                                    // shows the server's message in a prompt dialog.
                                                    if (res.getInt("code") == 1) {
                                                        if (!res.isNull("data")) {
                                                            JSONObject data = res.getJSONObject("data");
                                                            intervalTime = data.getString("intervalTime");
                                                            businessBeginHour = data.getString("businessBeginHour");
                                                            businessEndHour = data.getString("businessEndHour");
                                                            appointmentDay = data.getInt("appointmentDay");
                                                            businessBeginMinute = data.getString("businessBeginMinute");
                                                            businessEndMinute = data.getInt("businessEndMinute");
                                                            // Kept for the seat dialog, which sends it as the
                                                            // regionId extra.
                                                            regionId = data.getString("regionId");
                                                            if (getActivity() != null) {
                                                                getActivity().runOnUiThread(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        if (loadingDialog != null) {
                                                                            loadingDialog.dismiss();
                                                                            loadingDialog = null;
                                                                        }
                                                                        // The time dialog opens only after the loading
                                                                        // dialog is closed, on the main thread.
                                                                        initTime();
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
                                                                    MyDialog.dialog_prompt(getActivity(), message);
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
                                                                MyDialog.dialog_prompt(getActivity(), message);
                                                            }
                                                        });
                                                    }
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                                // A malformed response still closes the loading
                                                // dialog.
                                                dismissLoading();
                                            }
                                        }

                                        @Override
                                        public void onError(String msg) {
                                            super.onError(msg);
                                            // A network failure runs the base handler's behaviour
                                            // first, then closes the loading dialog.
                                            dismissLoading();
                                        }
                                    });
                        } else {
                            ToastUtils.showToast(getActivity(), "请选择您要去哪儿");
                        }
                    } else {
                        if (getActivity() != null) {
                            // Without a status from initata there is nowhere to go, so the tap
                            // does nothing.
                            if (TextUtils.isEmpty(subOrderStatus)) {
                                return;
                            }
                            // The sub-order status string picks the page to open.
                            switch (subOrderStatus) {
                                // Status "1" opens the failure details with type "4".
                                case "1":   //失败
                                    Intent intent = new Intent(getActivity(), CarpoolFailureDetailsActivity.class);
                                    intent.putExtra("subOrderId", subId);  //传子订单标识
                                    intent.putExtra("mainOrderId", mainId);  //传主订单标识
                                    intent.putExtra("type", "4");
                                    getActivity().startActivity(intent);
                                    break;
                                // Status "0" reopens the joining list with the existing order's
                                // addresses, times, seats and ids, so the user sees the same list
                                // as when the order was made.
                                case "0":  //等待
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
                                    // whetherOrder is 1 on this path, because only initata sets
                                    // the status read above, and it sets whetherOrder to 1 at the
                                    // same time.
                                    intent1.putExtra("whetherOrder", String.valueOf(whetherOrder));
                                    if (oneselfid != null) {
                                        intent1.putExtra("oneselfid", oneselfid);
                                    }
                                    if (departureTimeStart != null) {
                                        intent1.putExtra("starttime", departureTimeStart);
                                    }
                                    if (departureTimeEnd != null) {
                                        intent1.putExtra("endTime", departureTimeEnd);
                                    }
                                    // A seat count of 0 is treated as unknown, and the extra is
                                    // left out.
                                    if (departurepeopleNum != 0) {
                                        intent1.putExtra("peopleNum", String.valueOf(departurepeopleNum));
                                    }
                                    // An empty region id is sent here, while the new-order path
                                    // sends the one from the region lookup.
                                    intent1.putExtra("regionId", "");
                                    intent1.putExtra("callcaller", "0");
                                    intent1.putExtra("maxnum", String.valueOf(orderPeopleNum));
                                    intent1.putExtra("neednum", String.valueOf(freePeopleNum));
                                    intent1.putExtra("money", orderMoney);
                                    intent1.putExtra("parentid", mainId);
                                    intent1.putExtra("childid", subId);
                                    startActivity(intent1);
                                    break;
                                // Status "16" opens the cancellation details.
                                case "16":  //取消
                                    Intent intent2 = new Intent(getActivity(), CarpoolCancellationDetailsActivity.class);
                                    intent2.putExtra("subOrderId", subId);  //传子订单标识
                                    intent2.putExtra("mainOrderId", mainId);  //传主订单标识
                                    getActivity().startActivity(intent2);
                                    break;
                                case "2":  //接单
                                case "3":   //开始
                                // Statuses "2" and "3", and any status not listed above, open the
                                // success page.
                                default:
                                    Intent intent3 = new Intent(getActivity(), CarpoolSuccess1Activity.class);
                                    intent3.putExtra("subOrderId", subId);  //传子订单标识
                                    intent3.putExtra("mainOrderId", mainId);  //传主订单标识
                                    getActivity().startActivity(intent3);
                                    break;
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.carpool_relative_notice:   //横幅
                // Statuses "0" and "1" go to the failure details with type "4", and every other
                // status, including null, goes to the success page.
                if (getActivity() != null) {
                    //订单状态为等待或失败时到失败详情页面，其余到成功页面
                    if (TextUtils.equals(subOrderStatus, "0") || TextUtils.equals(subOrderStatus, "1")) {
                        Intent intent = new Intent(getActivity(), CarpoolFailureDetailsActivity.class);
                        intent.putExtra("subOrderId", subId);  //传子订单标识
                        intent.putExtra("mainOrderId", mainId);  //传主订单标识
                        intent.putExtra("type", "4");
                        getActivity().startActivity(intent);
                    } else {
                        Intent intent = new Intent(getActivity(), CarpoolSuccess1Activity.class);
                        intent.putExtra("subOrderId", subId);  //传子订单标识
                        intent.putExtra("mainOrderId", mainId);  //传主订单标识
                        getActivity().startActivity(intent);
                    }
                }
                break;
            case R.id.driver_Address_ll:
                // A second tap within one second is ignored, so the picker does not open twice.
                double clockTime1 = System.currentTimeMillis();
                if ((clockTime1 - lastClick) <= 1000) {
                    return;
                }
                lastClick = System.currentTimeMillis();
                // Both branches open the start picker with the app's city and current location;
                // request code 200 brings the choice back to onActivityResult.
                if (poiItems != null && poiItems.size() > 0) {
                    Intent intent = new Intent(getActivity(), CarpoolStartAddressActivity.class);
                    intent.putExtra("city", MyApplication.city);
                    intent.putExtra("startlat", MyApplication.mLatitude);
                    intent.putExtra("startlng", MyApplication.mLongitude);
                    startActivityForResult(intent, 200);
                } else {
                    Intent intent = new Intent(getActivity(), CarpoolStartAddressActivity.class);
                    intent.putExtra("city", MyApplication.city);
                    intent.putExtra("startlat", MyApplication.mLatitude);
                    intent.putExtra("startlng", MyApplication.mLongitude);
                    startActivityForResult(intent, 200);
                }
                break;
            case R.id.driver_Destination_ll:
                double clockTime2 = System.currentTimeMillis();
                if ((clockTime2 - lastClick) <= 1000) {
                    return;
                }
                lastClick = System.currentTimeMillis();
                // Both branches open the destination picker; request code 201 brings the choice
                // back to onActivityResult.
                if (poiItems != null && poiItems.size() > 0) {
                    Intent intent = new Intent(getActivity(), CarpoolEndAddressActivity.class);
                    intent.putExtra("city", MyApplication.city);
                    intent.putExtra("startlat", MyApplication.mLatitude);
                    intent.putExtra("startlng", MyApplication.mLongitude);
                    startActivityForResult(intent, 201);
                } else {
                    Intent intent = new Intent(getActivity(), CarpoolEndAddressActivity.class);
                    intent.putExtra("city", MyApplication.city);
                    intent.putExtra("startlat", MyApplication.mLatitude);
                    intent.putExtra("startlng", MyApplication.mLongitude);
                    startActivityForResult(intent, 201);
                }
                break;
        }
    }

    /**
     * Hides the centre label and adds one labelled marker at the start and one at the end. It must
     * run after aMap.clear and before searchRouteResult, which reads the mStartPoint and mEndPoint
     * set here.
     */
    private void setfromandtoMarker(String myTitle, String endTitle) {
        try {
            // Once both ends are marked, the floating centre label is hidden.
            startmarker.setVisibility(View.GONE);
            // These locals shadow the customstart and startmarker fields, so the views made here
            // affect only the endpoint markers.
            View customstart = getActivity().getLayoutInflater().inflate(R.layout.customizemarkerstart, null);
            TextView startmarker = customstart.findViewById(R.id.startmarker);
            startmarker.setText(myTitle);
            View customend = getActivity().getLayoutInflater().inflate(R.layout.customizemarkerend, null);
            TextView endmarker = customend.findViewById(R.id.endmarker);
            endmarker.setText(endTitle);
            // A pair with a zero latitude or longitude is treated as unset, and the previous point
            // object is kept.
            if (myStartlat != 0 && myStartlng != 0) {
                mStartPoint = new LatLonPoint(myStartlat, myStartlng);//定位获取
            }
            if (myendlat != 0 && myendlng != 0) {
                mEndPoint = new LatLonPoint(myendlat, myendlng);//选择获取
            }

            // Any exception here, including a missing point, is printed and swallowed, and no
            // route markers are added after it.
            LatLng latLng = new LatLng(mStartPoint.getLatitude(), mStartPoint.getLongitude());
            LatLng endlatLng = new LatLng(mEndPoint.getLatitude(), mEndPoint.getLongitude());
            aMap.addMarker(new MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.fromView(customstart)));
            aMap.addMarker(new MarkerOptions().position(endlatLng).icon(BitmapDescriptorFactory.fromView(customend)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts an asynchronous drive search from mStartPoint to mEndPoint; the result arrives in
     * onDriveRouteSearched. Without a start point it returns at once. The mode argument is not
     * read.
     */
    public void searchRouteResult(int routeType, int mode) {
        try {
            if (mStartPoint == null) {
                return;
            }
            final RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(
                    mStartPoint, mEndPoint);
            if (routeType == ROUTE_TYPE_DRIVE) {// 驾车路径规划
                // Drive mode 10, with no waypoints, no avoided areas and an empty avoided road.
                RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(fromAndTo, 10,
                        null, null, "");
                mRouteSearch.calculateDriveRouteAsyn(query);// 异步路径规划驾车模式查询
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            if (requestCode == 200) {
                if (data == null) return;
                // Set before the camera moves, so the next camera stop does not reverse-geocode
                // over the chosen start.
                Judge_the_map_sliding = 1;
                double DeputymyStartlat = data.getDoubleExtra("startlat", 0);
                double DeputymyStartlng = data.getDoubleExtra("startlng", 0);

                // The target has zoom 15, tilt 0 and bearing 30; the camera moves even when the
                // place is then rejected.
                CameraPosition cameraPosition = new CameraPosition(new LatLng(DeputymyStartlat, DeputymyStartlng),
                        15, 0, 30);
                CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(cameraPosition);
                aMap.moveCamera(cameraUpdate);

                // Exact bit comparison, so only coordinates identical to the current end count as
                // the same place; a zero value means a missing extra.
                if (Double.doubleToLongBits(myendlat) == Double.doubleToLongBits(DeputymyStartlat) &&
                        Double.doubleToLongBits(myendlng) == Double.doubleToLongBits(DeputymyStartlng)) {
                    ToastUtils.showToast(getActivity(), "起点地址不能和终点地址相同");
                } else {
                    myTitle = data.getStringExtra("title");
                    numbering = data.getStringExtra("citycode");
                    startAdcodeName = data.getStringExtra("startAdcodeName");
                    // The picker's type decides the label: only "0" writes the title to the start
                    // row and the pin label, while the coordinates and adcode are updated either
                    // way.
                    String type = data.getStringExtra("type");
                    myStartlat = data.getDoubleExtra("startlat", 0);
                    myStartlng = data.getDoubleExtra("startlng", 0);

                    if (type != null && TextUtils.equals(type, "0")) {
                        driver_Address.setText(myTitle);
                        startmarker.setText(myTitle);
                    }
                    // The route is redrawn only when a destination already exists.
                    if (myendlat != 0 && myendlng != 0) {
                        aMap.clear();
                        setfromandtoMarker(myTitle, endTitle);
                        searchRouteResult(ROUTE_TYPE_DRIVE, ROUTE_TYPE_DRIVE);
                    }
                }
            } else {
                if (requestCode == 201) {
                    if (data == null) return;
                    // Set before any camera move caused by drawing the route, so that camera stop
                    // does not geocode a new start.
                    Judge_the_map_sliding = 1;
                    double Deputymyendlat = data.getDoubleExtra("endlat", 0);
                    double Deputymyendlng = data.getDoubleExtra("endlng", 0);
                    Log.e(TAG, "onActivityResult1--------" + Deputymyendlat + "------" + Deputymyendlng);
                    // Once a destination is chosen, late POI results can no longer replace the
                    // start.
                    isCenterPoint = 2;
                    if (Double.doubleToLongBits(Deputymyendlat) == Double.doubleToLongBits(myStartlat) &&
                            Double.doubleToLongBits(Deputymyendlng) == Double.doubleToLongBits(myStartlng)) {
                        ToastUtils.showToast(getActivity(), "起点地址不能和终点地址相同");
                    } else {
                        // The picker's endtype decides the label: only "1" writes the destination
                        // row and turns it green, which is what the camera handler compares
                        // against the placeholder.
                        endTitle = data.getStringExtra("endtitle");
                        myendlat = data.getDoubleExtra("endlat", 0);
                        myendlng = data.getDoubleExtra("endlng", 0);
                        endadCode = data.getStringExtra("endcitycode");
                        endAdcodeName = data.getStringExtra("endAdcodeName");
                        String endtype = data.getStringExtra("endtype");
                        if (endtype != null && TextUtils.equals(endtype, "1")) {
                            driver_Destination.setText(endTitle);
                            driver_Destination.setTextColor(Color.parseColor("#5ECC26"));
                        }
                        // The route is always redrawn after an accepted destination.
                        aMap.clear();
                        setfromandtoMarker(myTitle, endTitle);
                        searchRouteResult(ROUTE_TYPE_DRIVE, ROUTE_TYPE_DRIVE);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a bottom dialog with two pages for the earliest and latest departure times, built from
     * the region lookup's booking window. Completing both pages opens the seat dialog; cancelling
     * just closes it.
     */
    private void initTime() {
        try {
            if (getActivity() != null) {
                Dialog dialog = new Dialog(getActivity());
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
                dialog.setContentView(R.layout.time_reservation_select_viewpager);
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                dialog.getWindow().setGravity(Gravity.BOTTOM);
                dialog.getWindow().setBackgroundDrawableResource(R.drawable.bg_dilog_up);
                viewpager2 = dialog.findViewById(R.id.view_pager2);
                // Swiping is off, so only the adapter's buttons can move between the two pages.
                viewpager2.setUserInputEnabled(false);
                viewPagerAdapter = new ViewPagerAdapter(getActivity(), viewpager2,
                        businessBeginHour, businessEndHour, appointmentDay, businessEndMinute, intervalTime, businessBeginMinute);
                viewpager2.setAdapter(viewPagerAdapter);

                viewPagerAdapter.setClickLisenter(new ViewPagerAdapter.ButtonOnClickLisenter() {
                    @Override
                    public void OnNext(String timeStart) {
                        // Moves to page 1 only when the helper returns true for the current time
                        // and the chosen start; otherwise a toast says the start cannot be before
                        // now.
                        boolean befor = DateFormatUtils.compareNowTime_HHMM(
                                DateFormatUtils.long2Str(System.currentTimeMillis(), true), timeStart);
                        if (befor) {
                            viewpager2.setCurrentItem(1);
                            // Page 1 is refreshed after the move so it can show the start just
                            // chosen.
                            viewPagerAdapter.notifyItemChanged(1);
                        } else {
                            ToastUtils.showToast(getActivity(), "开始时间不能早于现在时间");
                        }
                    }

                    @Override
                    public void OnUp() {
                        viewpager2.setCurrentItem(0);
                    }

                    @Override
                    public void OnCancel() {
                        dialog.dismiss();
                    }

                    @Override
                    public void OnSuccess(String timeStart, String timeEnd) {
                        // The times are stored before they are checked, so a rejected pair still
                        // stays in starttime and endTime until the next try.
                        boolean befor = DateFormatUtils.compareNowTime_HHMM(timeStart, timeEnd);
                        starttime = timeStart;
                        endTime = timeEnd;
                        Log.e("carpool", "OnSuccess11111: " + timeStart + " - " + timeEnd);
                        // Only a valid pair closes the dialog and opens the seat dialog.
                        if (befor) {
                            dialog.dismiss();
                            showNumber();
                        } else {
                            ToastUtils.showToast(getActivity(), "最晚出发时间不能早于最早出发时间");
                        }
                    }
                });
                // Not cancelable, so Back and outside taps leave it open; only the adapter's
                // cancel button closes it.
                dialog.setCancelable(false);
                dialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a bottom dialog for choosing 1, 2 or 3 seats and then opens JoininglistxActivity for a
     * new order. The seat buttons change peopleNum and the highlight, the number icon closes the
     * dialog and resets the seats, the cancel icon just closes it, and confirm launches.
     */
    private void showNumber() {
        Dialog dialog_number = new Dialog(getActivity());
        dialog_number.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_number.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        dialog_number.setContentView(R.layout.carpool_number_of_passengers);
        dialog_number.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog_number.getWindow().setGravity(Gravity.BOTTOM);
        dialog_number.getWindow().setBackgroundDrawableResource(R.drawable.bg_dilog_up);
        ImageView iv_number = dialog_number.findViewById(R.id.iv_number);
        Button carpool_bt_determine = dialog_number.findViewById(R.id.carpool_bt_determine);
        Button button_one = dialog_number.findViewById(R.id.button_one);
        Button button_two = dialog_number.findViewById(R.id.button_two);
        Button button_three = dialog_number.findViewById(R.id.button_three);
        ImageView iv_cancel = dialog_number.findViewById(R.id.iv_cancel);
        // Closes the dialog without changing the selected seat count.
        iv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                double clockTime = System.currentTimeMillis();
                if ((clockTime - lastClick) <= 1000) {
                    return;
                }
                lastClick = System.currentTimeMillis();
                dialog_number.dismiss();
            }
        });
        // Closes the dialog and puts the seat count back to 1.
        iv_number.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                double clockTime = System.currentTimeMillis();
                if ((clockTime - lastClick) <= 1000) {
                    return;
                }
                lastClick = System.currentTimeMillis();
                dialog_number.dismiss();
                peopleNum = 1;
            }
        });
        // Each seat button sets peopleNum, gives itself the green background and text, and greys
        // the other two.
        button_one.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                double clockTime = System.currentTimeMillis();
                if ((clockTime - lastClick) <= 1000) {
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
            public void onClick(View view) {
                double clockTime = System.currentTimeMillis();
                if ((clockTime - lastClick) <= 1000) {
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
            public void onClick(View view) {
                double clockTime = System.currentTimeMillis();
                if ((clockTime - lastClick) <= 1000) {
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

        // Confirm has no debounce. It sends the start and end fields, the mileage, the picked
        // times, the seat count and the region id from the lookup.
        carpool_bt_determine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog_number.dismiss();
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

                // On this path whetherOrder is normally 0, because an open order would have
                // changed the main button's label.
                intent.putExtra("whetherOrder", String.valueOf(whetherOrder));

                if (oneselfid != null) {
                    intent.putExtra("oneselfid", oneselfid);
                }
                // These times come from the time dialog's OnSuccess.
                intent.putExtra("starttime", starttime);
                intent.putExtra("endTime", endTime);
                intent.putExtra("peopleNum", String.valueOf(peopleNum));
                intent.putExtra("exceptionCase", exceptionCase);
                intent.putExtra("callcaller", "0");
                intent.putExtra("regionId", regionId);
                startActivity(intent);
            }
        });
        // Not cancelable, so the dialog closes only through its own icons or confirm.
        dialog_number.setCancelable(false);
        dialog_number.show();
    }
}
