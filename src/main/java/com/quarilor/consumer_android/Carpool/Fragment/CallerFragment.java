/*
 * Runs the passenger side of a carpool booking on an AMap map: the start point comes from dragging
 * the map under a fixed centre marker, resolved by reverse geocoding with a nearby POI search as
 * fallback, or from picker screens; the destination comes from a picker, and each change redraws a
 * driving route and its length. The main button fetches the region's booking window from the
 * server, then leads through a departure-time dialog and a passenger-count dialog before opening
 * the join-list screen with every collected value as intent extras. On resume and when the
 * fragment becomes visible, the server is asked for an unfinished order. If one exists, the form
 * is filled from it and locked, and the button instead opens that order's detail screen chosen by
 * its status. Coordinates, adcodes, titles and mode flags live in fields written by many
 * asynchronous callbacks, so whichever callback finishes last decides their values.
 */
package com.quarilor.consumer_android.Carpool.Fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Interpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.animation.Animation;
import com.amap.api.maps.model.animation.TranslateAnimation;
import com.amap.api.services.core.AMapException;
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
 * Implementing the POI, geocode, route and click listener interfaces lets one instance receive all
 * of those callbacks; walk, ride and bus route results and forward-geocode results are ignored.
 */
public class CallerFragment extends Fragment implements PoiSearch.OnPoiSearchListener, GeocodeSearch.OnGeocodeSearchListener, View.OnClickListener, RouteSearch.OnRouteSearchListener {
    private static final String TAG = "TAG";
    private MapView call_mapview;
    private AMap aMap;
    private ArrayList<PoiItem> poiItems;
    /**
     * Start point for the first centre marker; initview builds it from the start coordinates
     * before initMap reads it.
     */
    private LatLonPoint lp;
    private LinearLayout driver_Address_ll;
    /**
     * Sub-order id copied from the unfinished-order check; it is sent to the join-list screen only
     * when non-null.
     */
    private String oneselfid;
    /**
     * Mode flag for POI results: onPoiSearched acts only while it is 1. It becomes 2 once a
     * destination or an initial route is set, and 0 when an unfinished order is loaded; nothing
     * here sets it back to 1.
     */
    private int isCenterPoint = 1;
    /**
     * 0 lets a finished camera move reverse-geocode the map centre into the start address; 1
     * suppresses that. While no destination is chosen, onCameraChangeFinish swallows one move and
     * resets it to 0, so a programmatic camera move does not overwrite a picked start.
     */
    private int Judge_the_map_sliding;
    private LatLng mFinalChoosePosition;//选择的点
    private Marker locationMarker1;
    private TextView text_distance;
    /**
     * Time in milliseconds of the last accepted tap. The main button, both address rows and the
     * passenger dialog buttons share it, so a tap within 1000 ms of any of them is ignored.
     */
    private double lastClick;
    /**
     * Passenger count picked in showNumber; it is reset to 1 on resume, on destroy and when the
     * count sheet is closed through its number icon.
     */
    private int peopleNum;
    /**
     * Holds MyApplication.cityCode; it is passed to doSearchQuery when reverse geocoding of the
     * map centre fails.
     */
    private String city;
    private TextView driver_Address;
    private TextView driver_Destination;
    /**
     * At most one loading dialog exists at a time: one is created only while this is null, and the
     * server callbacks dismiss it and set it back to null.
     */
    private Dialog loadingDialog;
    private LinearLayout driver_Destination_ll;
    private TextView startmarker;
    private LinearLayout linar_button;
    private String endTitle;
    private boolean isOnItem;
    private Button carpool_button_join;
    private RouteSearch mRouteSearch;
    /**
     * Route ends read by searchRouteResult; only setfromandtoMarker refreshes them from the
     * coordinate fields.
     */
    private LatLonPoint mStartPoint;
    private LatLonPoint mEndPoint;
    /**
     * searchRouteResult issues a query only for this route type.
     */
    private final int ROUTE_TYPE_DRIVE = 2;
    private ViewPagerAdapter viewPagerAdapter;
    private String myTitle;
    private String startAdcodeName;
    private String endAdcodeName;
    /**
     * Start and end coordinates forwarded to the next screen; setfromandtoMarker and the
     * destination check in onActivityResult treat a 0 in either component as unset.
     */
    private double myStartlat;
    private double myStartlng;
    private double myendlat;
    private double myendlng;
    /**
     * Start adcode, sent to the server as startAdcode and to the join-list screen as adcode. The
     * location lookup, reverse geocoding, POI results, the start picker and the unfinished-order
     * check all write it.
     */
    private String numbering;
    private String endadCode;
    private String starttime;
    private String endTime;
    private String phone;
    /**
     * 1 while an unfinished order is shown and 0 otherwise; it is forwarded as a string extra.
     */
    private int whetherOrder;
    private ViewPager2 viewpager2;
    /**
     * Region booking window, filled by the region lookup and handed to ViewPagerAdapter in
     * initTime.
     */
    private String businessBeginHour;
    private String businessEndHour;
    private int appointmentDay;
    private String businessBeginMinute;
    private int businessEndMinute;
    private String subId;
    /**
     * Status string of the unfinished order, null until initata finds one; the main button and the
     * notice row choose the detail screen from it.
     */
    private String subOrderStatus;
    private String mainId;
    private String departureTimeStart;
    private String departureTimeEnd;
    /**
     * Order values from initata, forwarded when the ongoing order is reopened in the join list.
     */
    private int departurepeopleNum;
    private int orderPeopleNum;
    private int freePeopleNum;
    private double orderMoney;
    private String intervalTime;
    /**
     * Reusable message dialog: dialog_prompt builds it on the first server refusal, and later
     * refusals only replace its text and reshow it.
     */
    private Dialog dialog;
    /**
     * Stays 0 until initview sets it to 1, so setUserVisibleHint calls that arrive before the
     * views exist do not start the order check.
     */
    private int type;
    private String exceptionCase = null;
    /**
     * Route length in metres as a whole number, forwarded as the mileage extra; each driving-route
     * result replaces it.
     */
    private long distance;
    /**
     * Any nonzero value stops initview from drawing the route passed to the constructor.
     */
    private int isProxyOrder;
    /**
     * 1 makes initview replace the passed start coordinates with the app's current location.
     */
    private int reschedule;
    private String regionId;
    /**
     * Marker view for the centre start marker; it is inflated in onCreateView, before initview, so
     * initMap can turn it into the marker icon.
     */
    private View customstart;
    /**
     * A Fragment needs a public no-argument constructor to be recreated by the platform; an
     * instance made this way starts with zero coordinates and null titles.
     */
    public CallerFragment() {
    }

    /**
     * Seeds the start and end of a route for initview. The distance is truncated to a whole
     * number, for example 1234.9 becomes 1234. Note that endadCode is assigned but never read back
     * from this list's order, so each argument lands only in the field of the same name.
     */
    public CallerFragment(String myTitle, String endTitle, double myStartlat, double myStartlng, double myendlat, double myendlng, double distance, String numbering, String endadCode, String startAdcodeName, String endAdcodeName, int isProxyOrder, int reschedule) {
        this.myTitle = myTitle;
        this.endTitle = endTitle;
        this.myStartlat = myStartlat;
        this.myStartlng = myStartlng;
        this.myendlat = myendlat;
        this.myendlng = myendlng;
        this.distance = (long) distance;
        this.numbering = numbering;
        this.startAdcodeName = startAdcodeName;
        this.endadCode = endadCode;
        this.endAdcodeName = endAdcodeName;
        this.isProxyOrder = isProxyOrder;
        this.reschedule = reschedule;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.callerfragment_layout, container, false);
        // Inflated before initview runs, because initMap needs this view to build the centre
        // marker's icon; it is never attached to the fragment layout.
        customstart = getActivity().getLayoutInflater().inflate(R.layout.start_coordinate, null);

        initview(inflate, savedInstanceState);
        return inflate;
    }

    /**
     * Binds the views, sets default state, sets up the map and starts the location lookup.
     * Everything runs inside one try block, so an exception stops the remaining setup and is only
     * printed.
     */
    private void initview(View inflate, Bundle savedInstanceState) {
        try {
            if(getActivity()!=null){
                // Phone number from the "transition" preferences, later sent with the
                // unfinished-order check; it stays null without an activity or a saved value.
                phone = getActivity().getSharedPreferences("transition", Context.MODE_PRIVATE).getString("phone", null);
            }
            isOnItem = false;

            // When rescheduling, the start becomes the app's last known location; this must happen
            // before lp is built from the start coordinates.
            if(reschedule==1){
                myStartlng = MyApplication.mLongitude;
                myStartlat = MyApplication.mLatitude;
            }

            Judge_the_map_sliding = 0;
            city = MyApplication.cityCode;//初始化定位城市

            // lp must be set before initMap, which places the first centre marker at this point.
            lp = new LatLonPoint(myStartlat, myStartlng);

            call_mapview  = inflate.findViewById(R.id.call_mapview);

            driver_Address = (TextView) inflate.findViewById(R.id.driver_Address);

            driver_Address_ll = inflate.findViewById(R.id.driver_Address_ll);
            driver_Address_ll.setOnClickListener(this);
            driver_Destination_ll = inflate.findViewById(R.id.driver_Destination_ll);
            driver_Destination_ll.setOnClickListener(this);
            driver_Destination = inflate.findViewById(R.id.driver_Destination);

            carpool_button_join = inflate.findViewById(R.id.carpool_button_join);
            startmarker = inflate.findViewById(R.id.startmarker);
            carpool_button_join.setOnClickListener(this);

            LinearLayout driver_ll = inflate.findViewById(R.id.driver_ll);
            // setOnClickListener makes a view clickable even with a null listener, so taps on this
            // panel are consumed instead of reaching the map beneath.
            driver_ll.setOnClickListener(null);

            RelativeLayout carpool_relative_notice = inflate.findViewById(R.id.carpool_relative_notice);
            carpool_relative_notice.setOnClickListener(this);

            linar_button = inflate.findViewById(R.id.linar_button);

            text_distance = inflate.findViewById(R.id.text_distance);
            // Defaults for a new booking: no ongoing order, order checks enabled (type 1) and one
            // passenger.
            whetherOrder = 0;
            type = 1;
            peopleNum = 1;
            initMap(savedInstanceState);//地图初始化
            initcode();//获取定位城市编码
            // A route passed through the constructor is drawn at once unless it is a proxy order.
            // isCenterPoint 2 stops POI results from moving the start, and Judge_the_map_sliding 1
            // stops camera moves from geocoding it.
            if (myTitle != null && endTitle != null && isProxyOrder == 0) {
                isCenterPoint = 2;
                Judge_the_map_sliding = 1;
                driver_Address.setText(myTitle);
                driver_Destination.setText(endTitle);
                driver_Destination.setTextColor(Color.parseColor("#5ECC26"));
                // Clearing removes every overlay, including the centre marker, before the start
                // and end markers are added.
                aMap.clear();
                setfromandtoMarker(myTitle, endTitle);
                searchRouteResult(ROUTE_TYPE_DRIVE, 2);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets up the map and attaches the camera and route listeners. call_mapview.onCreate must run
     * first. The map object and centre marker are created only while aMap is null, so a repeated
     * call keeps the existing ones but replaces both listeners.
     */
    private void initMap(Bundle savedInstanceState) {
        try {
            call_mapview.onCreate(savedInstanceState);// 此方法必须重写
            if (aMap == null) {
                aMap = call_mapview.getMap();
                aMap.getUiSettings().setZoomControlsEnabled(false);
                aMap.getUiSettings().setMyLocationButtonEnabled(false);
                MyLocationStyle myLocationStyle = new MyLocationStyle();
                myLocationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_LOCATE);
                myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.positioning));
                // A transparent fill and stroke hide the accuracy circle, leaving only the custom
                // location icon.
                myLocationStyle.radiusFillColor(Color.TRANSPARENT);
                myLocationStyle.strokeColor(Color.TRANSPARENT);
                myLocationStyle.showMyLocation(true);
                aMap.setMyLocationStyle(myLocationStyle);
                aMap.setMyLocationEnabled(true);  // 设置为true表示启动显示定位蓝点
                aMap.moveCamera(CameraUpdateFactory.zoomTo(16f));
                MarkerOptions markerOptions = new MarkerOptions();
                // The marker starts at lp with customstart as its icon and cannot be dragged; it
                // is pinned to screen pixels once the map view has a size.
                markerOptions.position(new LatLng(lp.getLatitude(), lp.getLongitude())).icon(BitmapDescriptorFactory.fromView(customstart)).draggable(false);
                locationMarker1 = aMap.addMarker(markerOptions);
                //设置Marker在屏幕上,不随地图动化
                call_mapview.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // The listener removes itself on its first call, so the marker is pinned
                        // only once. setPositionByPixels fixes it at half the width and height of
                        // the map, for example 540 by 960 on a 1080 by 1920 view, while the map
                        // pans under it.
                        call_mapview.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        locationMarker1.setPositionByPixels(call_mapview.getWidth() >> 1, call_mapview.getHeight() >> 1);
                        locationMarker1.showInfoWindow();
                    }
                });
                // Read right after addMarker and before the layout callback runs, so it holds lp's
                // coordinates.
                mFinalChoosePosition =locationMarker1.getPosition();
            }

            aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {

                @Override
                public void onCameraChange(CameraPosition cameraPosition) {
                    // Any camera movement clears isOnItem.
                    isOnItem = false;
                }

                @Override
                public void onCameraChangeFinish(CameraPosition cameraPosition) {
                    // With geocoding suppressed and no destination chosen yet, one finished move
                    // is swallowed and the flag is re-armed, so the next drag geocodes again. Once
                    // a destination is chosen, the flag stays 1 and drags only animate the marker.
                    if (Judge_the_map_sliding == 1 && driver_Destination.getText().toString().equals("您要去哪儿")
                    ) {
                        Judge_the_map_sliding = 0;
                        return;
                    }

                    // The bounce plays after every finished move that gets past the check above,
                    // including moves that do not geocode.
                    startJumpAnimation();//移动落下动画
                    if (Judge_the_map_sliding == 0) {
                        GeocodeSearch geocodeSearch = new GeocodeSearch(getActivity());
                        final LatLonPoint lp = new LatLonPoint(cameraPosition.target.latitude,
                                cameraPosition.target.longitude);
                        // Reverse-geocodes the new map centre within a 200 m radius, using AMap
                        // coordinates.
                        RegeocodeQuery query = new RegeocodeQuery(lp, 200, GeocodeSearch.AMAP);
                        geocodeSearch.getFromLocationAsyn(query);// 异步逆地理编码请求
                        // The listener is set on each new GeocodeSearch object, so this per-move
                        // handler receives the result, not the fragment's own onRegeocodeSearched.
                        geocodeSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
                            @Override
                            public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int i) {
                                // Only code 1000 takes the geocoding path; any other code falls
                                // back to a POI search around the same centre.
                                if (i == 1000) {
                                    Log.e(TAG, "onRegeocodeSearched" );
                                    numbering = regeocodeResult.getRegeocodeAddress().getAdCode();
                                    String province = regeocodeResult.getRegeocodeAddress().getProvince();
                                    // This local city shadows the field, so the fallback search in
                                    // the else branch still gets the app's city code.
                                    String city = regeocodeResult.getRegeocodeAddress().getCity();
                                    String district = regeocodeResult.getRegeocodeAddress().getDistrict();
                                    // startAdcodeName joins only city and district; the province
                                    // is used only to build the prefix that is cut off below.
                                    String address = province + city + district;
                                    startAdcodeName = city + district;
                                    // The short title is the formatted address with the province +
                                    // city + district prefix cut off. The prefix length comes from
                                    // the concatenated parts; a formatted address that does not
                                    // begin with exactly that text is used whole.
                                    String st = regeocodeResult.getRegeocodeAddress().getFormatAddress();
                                    // Worked example: parts P, C and D with a formatted address of
                                    // PCD5 Main Road leave the title 5 Main Road, while a
                                    // formatted address starting with anything else is kept whole.
                                    String substring = st.startsWith(address) ? st.substring(address.length()) : st;
                                    // myTitle is replaced even when the check below leaves the
                                    // labels and coordinates unchanged.
                                    myTitle = substring;
                                    // The labels and start coordinates update unless both the
                                    // title and the adcode equal this one pair; numbering and
                                    // startAdcodeName have been replaced either way.
                                    if (!substring.equals("街道景山公园") || !numbering.equals("110102")) {
                                        Log.e(TAG, "onRegeocodeSearched1" );
                                        driver_Address.setText(substring);
                                        startmarker.setText(substring);
                                        // The stored start is the camera target, not a point
                                        // returned by the geocoder.
                                        myStartlat = cameraPosition.target.latitude;
                                        myStartlng = cameraPosition.target.longitude;
                                    }
                                } else {
                                    // Fallback when reverse geocoding fails: search for a single
                                    // POI near the same centre.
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
            mRouteSearch = new RouteSearch(getActivity());
            mRouteSearch.setRouteSearchListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * 屏幕中心marker 跳动
     */
    public void startJumpAnimation() {
        // Lifts the centre marker by 125 dp on screen and drops it back over 600 ms. The target is
        // computed in screen pixels and then converted to map coordinates, so the jump height is
        // the same at every zoom level.
        if (locationMarker1 != null) {
            //根据屏幕距离计算需要移动的目标点
            final LatLng latLng = locationMarker1.getPosition();
            Point point = aMap.getProjection().toScreenLocation(latLng);
            // Screen y grows downward, so subtracting moves the target up; at density 3.0 this is
            // 375 pixels.
            point.y -= dip2px(getActivity(), 125);
            LatLng target = aMap.getProjection().fromScreenLocation(point);
            //使用TranslateAnimation,填写一个需要移动的目标点
            Animation animation = new TranslateAnimation(target);
            // The curve climbs to 0.5 at input 0.5 and falls back to 0 at input 1, since 0.5 -
            // sqrt(0.5 × 0.5) = 0; at input 0.75 it is about 0.067. The marker therefore rises
            // about half the offset and lands where it started.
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
            //开始动画
            locationMarker1.startAnimation();

        } else {
            Log.e("amap", "screenMarker is null");
        }
    }

    /**
     * Asks AMapLocUtils for one location and stores its adcode in numbering, or the app city code
     * when the adcode is null or empty. The answer arrives asynchronously and can overwrite a
     * value a picker or geocoding set in the meantime.
     */
    private void initcode() {
        new AMapLocUtils().getLonLat(getActivity(), new AMapLocUtils.LonLatListener() {
            @Override
            public void getLonLat(AMapLocation aMapLocation) {
                if (aMapLocation.getAdCode() != null && !aMapLocation.getAdCode().equals("")) {
                    numbering = aMapLocation.getAdCode();
                    Log.e(TAG, "getLonLat1: "+numbering );
                } else {
                    numbering = MyApplication.cityCode;
                    Log.e(TAG, "getLonLat: "+numbering );
                }
            }
        });
    }
    /**
     * Converts dp to pixels rounding to the nearest integer: 125 dp at density 2.75 gives 343.75 +
     * 0.5 = 344.25, which truncates to 344.
     */
    private static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
    /**
     * Searches POIs of the listed categories around the point and asks for one result with full
     * details; the answer arrives in onPoiSearched. The keyword and city strings of the query are
     * empty, so only the bound and the categories narrow it.
     */
    private void doSearchQuery(String city, double lat, double lon) {
        Log.e(TAG, "initView4: 走了搜索" + lat + lon);
        String mType = "政府|写字楼|医院|公园|学校|大学|高中|幼儿园|中学|小学|著名景点|小区|ktv|银行|网吧|酒店|广场|地铁|商场|火锅|美食|宾馆|快捷酒店|如家|汉庭|汽车站|火车站|公交站|客运站|公交枢纽站|飞机场|洗车|驾校|4S店|洗浴|足疗|电影院|酒吧|农家乐|体育馆|游泳馆|娱乐|游乐园|博物院|动物园|植物园|展览馆|纪念馆|教堂|寺庙|快递|诊所|美容美发|照相馆|理发店|移动营业厅|联通营业厅|邮局|电信营业厅|幼儿园|图书馆|超市|药店|便利店|书店|花店|批发市场|文具店|眼镜店|批发市场";
        PoiSearch.Query query = new PoiSearch.Query("", mType, "");
        PoiSearch poiSearch;
        query.setPageSize(1);// 设置每页最多返回多少条poiitem
        query.setExtensions("all");
        poiSearch = new PoiSearch(getActivity(), query);
        poiSearch.setOnPoiSearchListener(this);
        // The final true sorts results by distance, so the single result returned is the nearest
        // match within 1000 m.
        PoiSearch.SearchBound bound = new PoiSearch.SearchBound(new LatLonPoint(lat, lon), 1000, true);
        poiSearch.setBound(bound);// 设置搜索区域为以该点为圆心，其周围1000米范围
        poiSearch.searchPOIAsyn();// 异步搜索
    }

    /**
     * POI信息查询回调方法
     */
    @Override
    public void onPoiSearched(PoiResult result, int arg1) {
        // Results are applied only while isCenterPoint is 1, that is, before a destination, an
        // initial route or an unfinished order has been set.
        if (isCenterPoint  == 1) {
            if (arg1 == AMapException.CODE_AMAP_SUCCESS) {
                if (result != null && result.getQuery() != null) {// 搜索poi的结果
                    poiItems = result.getPois();
                    // Only the first POI is used, since the page size is 1. A POI carrying the
                    // filtered adcode is discarded and the list cleared, which also leaves
                    // poiItems empty.
                    if(poiItems!=null&&poiItems.size()>0){
                        Log.e(TAG, "initView2: 走了poi检索" +poiItems.get(0).getAdCode() + "--------" + poiItems.get(0).getAdName() + "------" + poiItems.get(0).getCityCode()+
                                "-------"+poiItems.get(0).getLatLonPoint().getLatitude()+"----------"+poiItems.get(0).getLatLonPoint().getLongitude());
                        if (!poiItems.get(0).getAdCode().equals("110102")) {
                            // The label follows the POI only while camera geocoding is active, but
                            // the adcode, area name and coordinates are taken from it in any case.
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
                    }else if (poiItems != null) {
                        poiItems.clear();
                    }

                }
            } else {
                // Any failed search code shows a retry toast; a successful but empty result
                // changes nothing.
                Toast.makeText(getActivity(), "定位失败，请重新拖动图标", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int i) {

    }

    /**
     * Copies latitude and longitude into the search API's point type.
     */
    public static LatLonPoint convertToLatLonPoint(LatLng latlon) {
        LatLonPoint latLonPoint = new LatLonPoint(latlon.latitude, latlon.longitude);
        return latLonPoint;
    }
    /**
     * Asks the server whether this phone has an unfinished order. With data, the order fills every
     * route field, locks both address rows, relabels the main button and redraws the route;
     * without data, or when result is not true, the button row is shown. Nothing happens when the
     * response is null or the fragment has no activity.
     */
    private void initata() {
        HashMap<String,String> map = new HashMap<String,String>();
        // isProxy 0 and the saved phone number are the only request parameters.
        map.put("isProxy","0");
        map.put("phone",phone);
        //调用接口请求数据
        NetworkUtils.sendPost("https://api.carpool-service.example/userCarpool/order/checkUnfinish", map, getActivity(),
                new NetworkUtils.HttpCallback() {
                    @Override
                    public void onSuccess(JSONObject res) {
                        if(res ==null){
                            return;
                        }
                        try {
                            if (getActivity()!=null){
                                String result = res.getString("result");
                                if(result.equals("true")){
                                    //有未完成的订单继续跳转
                                    if(!res.isNull("data")){
                                        JSONObject data = res.getJSONObject("data");
                                        String startAddressDetails = data.getString("startAddressDetails");
                                        String startAdcodeNames = data.getString("startAdcodeName");
                                        String startAdcode = data.getString("startAdcode");
                                        double startLng = data.getDouble("startLng");
                                        double startLat = data.getDouble("startLat");
                                        long mileage = data.getLong("mileage");
                                        String endAddressDetails = data.getString("endAddressDetails");
                                        String endAdcodeNames = data.getString("endAdcodeName");
                                        String endAdcode = data.getString("endAdcode");
                                        double endLng = data.getDouble("endLng");
                                        double endLat = data.getDouble("endLat");
                                        subId = data.getString("id");
                                        subOrderStatus = data.getString("subOrderStatus");
                                        mainId = data.getString("mainOrderId");
                                        String departureStart = data.getString("departureTimeStart");
                                        String departureEnd = data.getString("departureTimeEnd");
                                        departurepeopleNum = data.getInt("peopleNum");
                                        orderPeopleNum = data.getInt("orderPeopleNum");
                                        freePeopleNum = data.getInt("freePeopleNum");
                                        orderMoney = data.getDouble("orderMoney");
                                        // The parsed values are captured before posting and
                                        // applied on the UI thread. A missing key throws
                                        // JSONException before anything is applied, and the
                                        // exception is only printed.
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Drops the last three characters, for example
                                                // 08:30:00 becomes 08:30; the server string must be
                                                // at least three characters long.
                                                departureTimeStart = departureStart.substring(0, departureStart.length()-3);
                                                departureTimeEnd = departureEnd.substring(0, departureEnd.length()-3);
                                                // isCenterPoint 0 and Judge_the_map_sliding 1 freeze
                                                // the start against POI and camera updates, and the
                                                // new button label makes onClick open this order
                                                // instead of starting a booking.
                                                isCenterPoint = 0;
                                                whetherOrder = 1;
                                                Judge_the_map_sliding = 1;
                                                carpool_button_join.setText("有正在进行中订单，点击查看...");

                                                driver_Address.setText(startAddressDetails);
                                                driver_Destination.setText(endAddressDetails);
                                                driver_Destination.setTextColor(Color.parseColor("#5ECC26"));
                                                // The address rows stop responding to taps, so the
                                                // loaded order cannot be edited from this screen.
                                                driver_Address_ll.setClickable(false);
                                                driver_Destination_ll.setClickable(false);

                                                numbering = startAdcode  ;
                                                myStartlat = startLat;
                                                myStartlng = startLng;
                                                startAdcodeName = startAdcodeNames;
                                                myTitle = startAddressDetails;
                                                // The server mileage seeds distance until the
                                                // driving-route result replaces it.
                                                distance = mileage;
                                                endadCode = endAdcode;
                                                endTitle = endAddressDetails;
                                                myendlat = endLat;
                                                myendlng = endLng;
                                                endAdcodeName = endAdcodeNames;
                                                oneselfid = subId;
                                                aMap.clear();
                                                setfromandtoMarker(myTitle, endTitle);
                                                searchRouteResult(ROUTE_TYPE_DRIVE, 2);
                                            }
                                        });
                                    }else{
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // The button row is shown only once the check has
                                                // answered, and whetherOrder returns to 0.
                                                linar_button.setVisibility(View.VISIBLE);
                                                whetherOrder = 0;
                                            }
                                        });
                                    }

                                }else{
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
     * Runs the order check when the fragment becomes visible in a pager, but only after initview
     * has set type to 1. Together with onResume, the check can run twice for one appearance.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (type == 1 && getUserVisibleHint()) {
            initata();
        }
    }
    /**
     * Forwards resume to the map view, refreshes the unfinished-order state and resets the
     * passenger count to 1.
     */
    @Override
    public void onResume() {
        call_mapview.onResume();
        initata();
        peopleNum = 1;
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // The map view must receive destroy so it releases its resources.
        call_mapview.onDestroy();
        peopleNum = 1;
        super.onDestroy();

    }

    @Override
    public void onPause() {
        call_mapview.onPause();
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The map view saves its state into the same bundle that onCreateView later passes back to
        // call_mapview.onCreate.
        call_mapview.onSaveInstanceState(outState);
    }
    /**
     * 逆地理编码回调方法
     */
    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
        // Receives results only for geocode searches registered with the fragment itself. On
        // success it builds an address entity from the formatted address, the city and
        // mFinalChoosePosition; codes 27 and 32 each get their own toast, and every other code
        // gets a generic one.
        if (rCode == AMapException.CODE_AMAP_SUCCESS) {
            Log.e(TAG, "initView6: " );
            if (result != null && result.getRegeocodeAddress() != null
                    && result.getRegeocodeAddress().getFormatAddress() != null) {
                Log.e(TAG, "initView7: " );
                String addressName = result.getRegeocodeAddress().getFormatAddress() ;
                Log.e(TAG, "逆地理编码回调  得到的地址：: " + addressName);
                AddressSearchTextEntity searchTextEntity = new AddressSearchTextEntity(
                        addressName,
                        result.getRegeocodeAddress().getCity() ,
                        true,
                        convertToLatLonPoint(mFinalChoosePosition),
                        null,
                        null,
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
    public void onBusRouteSearched(BusRouteResult busRouteResult, int errorCode) {

    }

    /**
     * Dispatches taps on the main button, the notice row and the two address rows. Except for the
     * notice row, each branch ignores a tap within 1000 ms of the last accepted one: after a tap
     * at 5000 ms, a tap at 5800 ms returns at once, while one at 6100 ms goes through.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.carpool_button_join:
                double v = System.currentTimeMillis();
                if (v - lastClick <= 1000) {
                    return;
                }
                //更新最后一次点击时间
                lastClick = System.currentTimeMillis();
                try{
                    // The button label chooses the flow: the label compared here starts a booking,
                    // while the label initata sets for an unfinished order opens that order.
                    String text = carpool_button_join.getText().toString().trim();
                    if (text.equals("下一步")) {
                        // Both rows are compared with the same prompt text, and either one still
                        // showing it blocks the request.
                        if (driver_Destination.getText().toString().equals("您要去哪儿")||
                                driver_Address.getText().toString().equals("您要去哪儿")) {
                            Toast.makeText(getActivity(), "请选择您要去哪儿", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        HashMap<String,String> map = new HashMap<String,String>();
                        // The adcodes are sent only as a pair; with either missing, the request
                        // goes out with no parameters.
                        if(numbering!=null&&endadCode!=null){
                            map.put("startAdcode",numbering);
                            map.put("endAdcode",endadCode);
                        }
                        if (loadingDialog == null&&getActivity()!=null&&!getActivity().isFinishing()){
                            loadingDialog = LoadingDialog.createLoadingDialog(getActivity(), "正在加载中...");
                            loadingDialog.show();
                        }
                        // Fetches the booking window for the start and end adcodes. On success,
                        // the values and regionId are stored and the time dialog opens.
                        NetworkUtils.sendPost("https://api.carpool-service.example/userCarpool/operate/findByRegionIdV2",map, getActivity(),
                                new NetworkUtils.HttpCallback() {
                                    @Override
                                    public void onSuccess(JSONObject res) {
                                        if(res ==null){
                                            return;
                                        }
                                        try {
                                            if (getActivity()!=null){
                                                String message = res.getString("message");
                                                String result = res.getString("result");
                                                if(result.equals("true")){
                                                    // Null data with a true result is handled like a
                                                    // refusal: the server message is shown.
                                                    if(!res.isNull("data")){
                                                        JSONObject data = res.getJSONObject("data");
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
                                                                if (loadingDialog!=null){
                                                                    loadingDialog.dismiss();;
                                                                    loadingDialog = null;
                                                                }
                                                                // initTime reads the business hours assigned above,
                                                                // so it must run after them.
                                                                initTime();
                                                            }
                                                        });
                                                    }else{
                                                        getActivity().runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                if (loadingDialog!=null){
                                                                    loadingDialog.dismiss();;
                                                                    loadingDialog = null;
                                                                }
                                                                // The prompt dialog is created once and reused.
                                                                // Later failures reshow it with their own message.
                                                                if (dialog==null){
                                                                    dialog = dialog_prompt(getActivity(),message);
                                                                    dialog.show();
                                                                }else{
                                                                    ((TextView) dialog.findViewById(R.id.customText)).setText(message);
                                                                    if(!dialog.isShowing()){
                                                                        dialog.show();
                                                                    }
                                                                }
                                                            }
                                                        });
                                                    }

                                                }else{
                                                    // A false result shows the server message through
                                                    // the same shared prompt dialog.
                                                    getActivity().runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            if (loadingDialog!=null){
                                                                loadingDialog.dismiss();;
                                                                loadingDialog = null;
                                                            }
                                                            if (dialog==null){
                                                                dialog = dialog_prompt(getActivity(),message);
                                                                dialog.show();
                                                            }else{
                                                                ((TextView) dialog.findViewById(R.id.customText)).setText(message);
                                                                if(!dialog.isShowing()){
                                                                    dialog.show();
                                                                }
                                                            }
                                                        }
                                                    });
                                                }
                                            }

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            // A parse failure is routed through onError, so the
                                            // loading dialog still gets dismissed.
                                            onError(e.getMessage());
                                        }
                                    }

                                    @Override
                                    public void onError(String msg) {
                                        super.onError(msg);
                                        // On failure only the loading dialog is dismissed; no
                                        // message is shown.
                                        if (getActivity()!=null){
                                            getActivity().runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (loadingDialog!=null){
                                                        loadingDialog.dismiss();
                                                        loadingDialog = null;
                                                    }
                                                }
                                            });
                                        }

                                    }
                                });
                    } else {
                        // Reached when the button carries the unfinished-order label. Status 0
                        // reopens the join list with the order's stored values, 1 opens failure
                        // details with type 4, 16 opens cancellation details, and any other status
                        // opens the success screen.
                        if (getActivity() != null) {
                            if (subOrderStatus.equals("0")) {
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
                                // Optional extras are added only when initata filled them; a
                                // passenger count of 0 is treated as absent.
                                if (oneselfid != null) {
                                    intent.putExtra("oneselfid", oneselfid);
                                }
                                if (departureTimeStart != null) {
                                    intent.putExtra("starttime", departureTimeStart);
                                }
                                if (departureTimeEnd != null) {
                                    intent.putExtra("endTime", departureTimeEnd);
                                }
                                if (departurepeopleNum != 0) {
                                    intent.putExtra("peopleNum", String.valueOf(departurepeopleNum));
                                }
                                // regionId is sent empty here, while the booking flow in
                                // showNumber sends the value from the region lookup.
                                intent.putExtra("regionId", "");
                                intent.putExtra("callcaller", "0");
                                intent.putExtra("maxnum", String.valueOf(orderPeopleNum));
                                intent.putExtra("neednum", String.valueOf(freePeopleNum));
                                intent.putExtra("money", orderMoney);
                                intent.putExtra("parentid", mainId);
                                intent.putExtra("childid", subId);
                                startActivity(intent);
                            } else if (subOrderStatus.equals("1")) {
                                Intent intent = new Intent(getActivity(), CarpoolFailureDetailsActivity.class);
                                intent.putExtra("subOrderId", subId);
                                intent.putExtra("mainOrderId", mainId);
                                intent.putExtra("type","4");
                                getActivity().startActivity(intent);
                            } else if (subOrderStatus.equals("16")) {
                                Intent intent = new Intent(getActivity(), CarpoolCancellationDetailsActivity.class);
                                intent.putExtra("subOrderId", subId);
                                intent.putExtra("mainOrderId", mainId);
                                getActivity().startActivity(intent);
                            } else {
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
                // Does nothing until initata has loaded an order status. Statuses 0 and 1 open
                // failure details with type 4, and every other status opens the success screen.
                if (getActivity() != null && subOrderStatus != null) {
                    if (subOrderStatus.equals("0") || subOrderStatus.equals("1")) {
                        Intent intent = new Intent(getActivity(), CarpoolFailureDetailsActivity.class);
                        intent.putExtra("subOrderId", subId);
                        intent.putExtra("mainOrderId", mainId);
                        intent.putExtra("type","4");
                        getActivity().startActivity(intent);
                    } else {
                        Intent intent = new Intent(getActivity(), CarpoolSuccess1Activity.class);
                        intent.putExtra("subOrderId", subId);
                        intent.putExtra("mainOrderId", mainId);
                        getActivity().startActivity(intent);
                    }
                }

                break;
            case R.id.driver_Address_ll:
                double clockTime1 = System.currentTimeMillis();
                if (clockTime1 - lastClick <= 1000) {
                    return;
                }
                //更新最后一次点击时间
                lastClick = System.currentTimeMillis();
                // Either way, the start picker opens with the app city and request code 200;
                // onActivityResult handles its answer.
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
            case R.id.driver_Destination_ll:
                double clockTime2 = System.currentTimeMillis();
                if (clockTime2 - lastClick <= 1000) {
                    return;
                }
                //更新最后一次点击时间
                lastClick = System.currentTimeMillis();
                // Either way, the destination picker opens with the app city and request code 201;
                // onActivityResult handles its answer.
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

    }

    /**
     * Draws labelled start and end markers and hides the centre marker's label. It first refreshes
     * mStartPoint and mEndPoint from the coordinate fields, but a pair with a zero component keeps
     * the previous point: an end of 0,0 keeps whatever end was set before. Callers clear the map
     * first so old markers do not pile up.
     */
    private void setfromandtoMarker(String myTitle, String endTitle) {
        try {
            startmarker.setVisibility(View.GONE);
            // These locals shadow the customstart and startmarker fields, which stay untouched.
            View customstart = getActivity().getLayoutInflater().inflate(R.layout.customizemarkerstart, null);
            TextView startmarker = (TextView) customstart.findViewById(R.id.startmarker);
            startmarker.setText(myTitle);
            View customend = getActivity().getLayoutInflater().inflate(R.layout.customizemarkerend, null);
            TextView endmarker = (TextView) customend.findViewById(R.id.endmarker);
            endmarker.setText(endTitle);
            if (myStartlat != 0 && myStartlng != 0) {
                mStartPoint = new LatLonPoint(Double.valueOf(myStartlat), Double.valueOf(myStartlng));//起点，
            }
            if (myendlat != 0 && myendlng != 0) {
                mEndPoint = new LatLonPoint(Double.valueOf(myendlat), Double.valueOf(myendlng));//终点，
            }
            LatLng latLng = new LatLng(mStartPoint.getLatitude(), mStartPoint.getLongitude());
            LatLng endlatLng = new LatLng(mEndPoint.getLatitude(), mEndPoint.getLongitude());
            MarkerOptions markerOption = new MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.fromView(customstart));

            MarkerOptions markerOptionend = new MarkerOptions().position(endlatLng).icon(BitmapDescriptorFactory.fromView(customend));
            aMap.addMarker(markerOption);
            aMap.addMarker(markerOptionend);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 开始搜索路径规划方案
     */
    public void searchRouteResult(int routeType, int mode) {
        // Starts an asynchronous driving-route query from mStartPoint to mEndPoint, answered in
        // onDriveRouteSearched. It returns early while no start point exists, and only
        // ROUTE_TYPE_DRIVE issues a query.
        try {
            if (mStartPoint == null) {
                return;
            }
            RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(mStartPoint, mEndPoint);
            if (routeType == ROUTE_TYPE_DRIVE) {// 驾车路径规划
                RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(fromAndTo, 10,
                        null, null, "");// 第一个参数表示路径规划的起点和终点，第二个参数表示驾车模式，第三个参数表示途经点，第四个参数表示避让区域，第五个参数表示避让道路
                mRouteSearch.calculateDriveRouteAsyn(query);// 异步路径规划驾车模式查询
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies answers from the start picker (200) and the destination picker (201). Each branch
     * ignores a missing data intent, rejects a point identical to the other end with a toast, and
     * redraws markers and route when both ends are known.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            if (requestCode == 200) {
                if (data == null) {
                    return;
                }
                // Set before the camera move, so that move does not reverse-geocode and overwrite
                // the picked start; see onCameraChangeFinish.
                Judge_the_map_sliding = 1;
                Double pickedLat = data.getDoubleExtra("startlat", 0);
                Double pickedLng = data.getDoubleExtra("startlng", 0);
                // Moves the camera to the picked point with zoom 15, tilt 0 and bearing 30, and
                // this happens even if the pick is rejected just below.
                CameraPosition cameraPosition = new CameraPosition(new LatLng(pickedLat, pickedLng), 15f, 0, 30);
                CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(cameraPosition);
                aMap.moveCamera(cameraUpdate);
                // doubleToLongBits makes this an exact bit comparison, so a point one millionth of
                // a degree away counts as different.
                if (Double.doubleToLongBits(myendlat) == Double.doubleToLongBits(pickedLat)
                        &&Double.doubleToLongBits(myendlng) == Double.doubleToLongBits(pickedLng)) {
                    Toast.makeText(getActivity(), "起点地址不能和终点地址相同", Toast.LENGTH_SHORT).show();
                    return;
                }
                myTitle = data.getStringExtra("title");
                numbering = data.getStringExtra("citycode");
                startAdcodeName = data.getStringExtra("startAdcodeName");
                String type = data.getStringExtra("type");
                myStartlat = data.getDoubleExtra("startlat", 0);
                myStartlng = data.getDoubleExtra("startlng", 0);
                // The labels change only when the picker reports type 0; the title, codes and
                // coordinates above are stored for any type.
                if (type.equals("0")) {
                    driver_Address.setText(myTitle);
                    startmarker.setText(myTitle);
                }
                // The route is redrawn only once a destination exists, and a zero component counts
                // as no destination.
                if(myendlat!=0&&myendlng!=0){
                    aMap.clear();
                    setfromandtoMarker(myTitle, endTitle);
                    searchRouteResult(ROUTE_TYPE_DRIVE, 2);
                }

            } else if (requestCode == 201) {
                if (data == null) {
                    return;
                }
                Judge_the_map_sliding = 1;

                Double pickedLat = data.getDoubleExtra("endlat", 0);
                Double pickedLng = data.getDoubleExtra("endlng", 0);
                Log.e(TAG, "onActivityResult1--------"+pickedLat+"------"+pickedLng);
                // Set before the sameness check, so even a rejected pick stops later POI results
                // from moving the start.
                isCenterPoint = 2;
                if (Double.doubleToLongBits(pickedLat) == Double.doubleToLongBits(myStartlat)
                        &&Double.doubleToLongBits(pickedLng) == Double.doubleToLongBits(myStartlng)){
                    Toast.makeText(getActivity(), "起点地址不能和终点地址相同", Toast.LENGTH_SHORT).show();
                    return;
                }
                endTitle = data.getStringExtra("endtitle");
                myendlat = data.getDoubleExtra("endlat", 0);
                myendlng = data.getDoubleExtra("endlng", 0);
                endadCode = data.getStringExtra("endcitycode");
                endAdcodeName = data.getStringExtra("endAdcodeName");
                String type = data.getStringExtra("endtype");
                // The destination label changes only for endtype 1; the other values are stored
                // for any type.
                if(type.equals("1")){
                    driver_Destination.setText(endTitle);
                    driver_Destination.setTextColor(Color.parseColor("#5ECC26"));
                }

                // Prefetches the booking window for the new adcode pair without opening the time
                // dialog.
                showSelectStartTime();
                //定位地址
                aMap.clear();
                setfromandtoMarker(myTitle, endTitle);
                searchRouteResult(ROUTE_TYPE_DRIVE, 2);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Requests the same region data as the booking button for the current adcodes and stores the
     * business hours and interval. Unlike the button flow, it leaves regionId unchanged and opens
     * no time dialog. A null-data or false answer shows the server message in the shared prompt
     * dialog.
     */
    private void showSelectStartTime() {
        HashMap<String,String> map = new HashMap<String,String>();
        if(numbering!=null&&endadCode!=null){
            map.put("startAdcode",numbering);
            map.put("endAdcode",endadCode);
        }
        if (loadingDialog == null&&getActivity()!=null&&!getActivity().isFinishing()){
            loadingDialog = LoadingDialog.createLoadingDialog(getActivity(), "正在加载中...");
            loadingDialog.show();
        }
        NetworkUtils.sendPost("https://api.carpool-service.example/userCarpool/operate/findByRegionIdV2",map, getActivity(),
                new NetworkUtils.HttpCallback() {
                    @Override
                    public void onSuccess(JSONObject res) {
                        if(res ==null){
                            return;
                        }
                        try {
                            if (getActivity()!=null){
                                String message = res.getString("message");
                                String result = res.getString("result");
                                if(result.equals("true")){
                                    if(!res.isNull("data")){
                                        JSONObject data = res.getJSONObject("data");
                                         intervalTime = data.getString("intervalTime");
                                         businessBeginHour = data.getString("businessBeginHour");
                                         businessEndHour = data.getString("businessEndHour");
                                         appointmentDay = data.getInt("appointmentDay");
                                         businessBeginMinute = data.getString("businessBeginMinute");
                                         businessEndMinute = data.getInt("businessEndMinute");
                                         getActivity().runOnUiThread(new Runnable() {
                                             @Override
                                             public void run() {
                                                 if (loadingDialog!=null){
                                                     loadingDialog.dismiss();;
                                                     loadingDialog = null;
                                                 }
                                             }
                                         });
                                    }else{
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (loadingDialog!=null){
                                                    loadingDialog.dismiss();;
                                                    loadingDialog = null;
                                                }
                                                // Same reuse rule as in onClick: one prompt dialog,
                                                // whose text is replaced on later refusals.
                                                if (dialog==null){
                                                    dialog = dialog_prompt(getActivity(),message);
                                                    dialog.show();
                                                }else{
                                                    ((TextView) dialog.findViewById(R.id.customText)).setText(message);
                                                    if(!dialog.isShowing()){
                                                        dialog.show();
                                                    }
                                                }
                                            }
                                        });
                                    }
                                }else{
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (loadingDialog!=null){
                                                loadingDialog.dismiss();;
                                                loadingDialog = null;
                                            }
                                            if (dialog==null){
                                                dialog = dialog_prompt(getActivity(),message);
                                                dialog.show();
                                            }else{
                                                ((TextView) dialog.findViewById(R.id.customText)).setText(message);
                                                if(!dialog.isShowing()){
                                                    dialog.show();
                                                }
                                            }
                                        }
                                    });
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A parse failure is routed through onError so the loading dialog is
                            // dismissed.
                            onError(e.getMessage());
                        }
                    }

                    @Override
                    public void onError(String msg) {
                        super.onError(msg);
                        if (getActivity()!=null){
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (loadingDialog!=null){
                                        loadingDialog.dismiss();;
                                        loadingDialog = null;
                                    }
                                }
                            });
                        }

                    }
                });
    }
    /**
     * Opens a bottom sheet with a ViewPager2 for picking a departure window. Swiping is disabled,
     * so pages change only through the adapter callbacks: OnNext moves to page 1 when the chosen
     * start passes the time check, OnUp returns to page 0, OnCancel closes, and OnSuccess closes
     * and continues to showNumber when start and end pass their check.
     */
    private void initTime() {
        try{
            final Dialog dialog = new Dialog(getActivity());
             dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
             dialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
             dialog.setContentView(R.layout.time_reservation_select_viewpager);
             dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
             dialog.getWindow().setGravity(Gravity.BOTTOM);
             dialog.getWindow().setBackgroundDrawableResource(R.drawable.bg_dilog_up);
             ViewPager2 viewpager2 = (ViewPager2) dialog.findViewById(R.id.view_pager2);
             viewpager2.setUserInputEnabled(false);
            // The adapter receives the business hours, booking days, end minute, interval and
            // begin minute from the region lookup.
            viewPagerAdapter = new ViewPagerAdapter(getActivity(), viewpager2 ,businessBeginHour,businessEndHour,appointmentDay,businessEndMinute,intervalTime,businessBeginMinute);
            viewpager2.setAdapter(viewPagerAdapter);
            // The pager is stored in the field as well, but the callbacks below use the local
            // reference.
            this.viewpager2 = viewpager2;
            viewPagerAdapter.setClickLisenter(new ViewPagerAdapter.ButtonOnClickLisenter() {

                @Override
                public void OnNext(String timeStart) {
                    // 当前时间
                    boolean befor = DateFormatUtils.compareNowTime_HHMM(DateFormatUtils.long2Str(System.currentTimeMillis(), true), timeStart);
                    if(befor){
                        viewpager2.setCurrentItem(1);
                        viewPagerAdapter.notifyItemChanged(1);
                    }else {
                        Toast.makeText(getActivity(), "开始时间不能早于现在时间", Toast.LENGTH_SHORT).show();
                    }

                }

                @Override
                public void OnUp() {
                    viewpager2.setCurrentItem(0);
                }

                @Override
                public void OnCancel() {
                    dialog.dismiss();
                    dialog.cancel();

                }

                @Override
                public void OnSuccess(String timeStart, String timeEnd) {
                    boolean before = DateFormatUtils.compareNowTime_HHMM(timeStart, timeEnd);
                    // The times are stored before the check, so a rejected pair still replaces the
                    // previous starttime and endTime.
                    starttime = timeStart;
                    endTime = timeEnd;
                    Log.e("caller", "OnSuccess11111: " + timeStart + " - " + timeEnd);
                    if(before){
                        dialog.dismiss();
                        dialog.cancel();
                        showNumber();
                    }else{
                        Toast toast = Toast.makeText(getActivity(), "最晚时间不能早于最早时间", Toast.LENGTH_SHORT);
                        //setGravity方法用于设置位置，此处为居中
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }

                }
            });
             // Not cancelable: the back key does not close the sheet, only OnCancel or OnSuccess
             // does.
             dialog.setCancelable(false);
             dialog.show();
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * 显示人数
     */
    private void showNumber() {
        // Opens a bottom sheet for 1 to 3 passengers and, on confirm, starts the join list with
        // route, times, count and regionId. Each count button sets peopleNum, turns itself green
        // and turns the other two grey. The count is not reset when the sheet opens, so it keeps
        // an earlier pick until the next resume.
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        dialog.setContentView(R.layout.carpool_number_of_passengers);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.bg_dilog_up);
        ImageView iv_number = dialog.findViewById(R.id.iv_number);
        Button carpool_bt_determine = dialog.findViewById(R.id.carpool_bt_determine);
        Button button_one = dialog.findViewById(R.id.button_one);
        Button button_two = dialog.findViewById(R.id.button_two);
        Button button_three = dialog.findViewById(R.id.button_three);
        ImageView iv_cancel = dialog.findViewById(R.id.iv_cancel);
        iv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The close icon only closes the sheet, while the number icon also resets the
                // count to 1.
                double clockTime = System.currentTimeMillis();
                if (clockTime - lastClick <= 1000) {
                    return;
                }
                //更新最后一次点击时间
                lastClick = System.currentTimeMillis();
                dialog.dismiss();
                dialog.cancel();
            }
        });
        iv_number.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                double clockTime = System.currentTimeMillis();
                if (clockTime - lastClick <= 1000) {
                    return;
                }
                //更新最后一次点击时间
                lastClick = System.currentTimeMillis();
                dialog.dismiss();
                dialog.cancel();
                peopleNum = 1;
            }
        });
        button_one.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Count taps share lastClick with every other guarded tap, so a count change
                // within 1000 ms of a tap on the main button is ignored.
                double vvv = System.currentTimeMillis();
                if (vvv - lastClick <= 1000) {
                    return;
                }
                //更新最后一次点击时间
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
                double vvv = System.currentTimeMillis();
                if (vvv - lastClick <= 1000) {
                    return;
                }
                //更新最后一次点击时间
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
                double vvv = System.currentTimeMillis();
                if (vvv - lastClick <= 1000) {
                    return;
                }
                //更新最后一次点击时间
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
        carpool_bt_determine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Confirm does not check lastClick. It closes the sheet and passes starttime and
                // endTime from initTime, and peopleNum as a string, for example 2 becomes "2".
                dialog.dismiss();
                dialog.cancel();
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
                intent.putExtra("starttime", starttime);
                intent.putExtra("endTime", endTime);
                intent.putExtra("peopleNum", String.valueOf(peopleNum));
                intent.putExtra("exceptionCase", exceptionCase);
                intent.putExtra("callcaller", "0");
                intent.putExtra("regionId", regionId);
                startActivity(intent);
            }
        });
        dialog.setCancelable(false);
        dialog.show();
    }
    /**
     * Draws the first driving path of a successful result and shows its length; failed searches
     * and empty results leave the map and distance unchanged.
     */
    @Override
    public void onDriveRouteSearched(DriveRouteResult mDriveRouteResult, int errorCode) {
        if (errorCode == AMapException.CODE_AMAP_SUCCESS) {
            if (mDriveRouteResult != null && mDriveRouteResult.getPaths() != null) {
                if (mDriveRouteResult.getPaths().size() > 0) {
                    DrivePath drivePath = mDriveRouteResult.getPaths()
                            .get(0);
                    if (drivePath == null) {
                        return;
                    }
                    DrivingRouteOverlayCarpool drivingRouteOverlay = new DrivingRouteOverlayCarpool(
                            getActivity(), aMap, drivePath,
                            mDriveRouteResult.getStartPos(),
                            mDriveRouteResult.getTargetPos(), null);
                    drivingRouteOverlay.setNodeIconVisibility(false);
                    drivingRouteOverlay.setIsColorfulline(false);
                    drivingRouteOverlay.removeFromMap();
                    drivingRouteOverlay.addToMap();
                    drivingRouteOverlay.zoomToSpan();
                    // The path length is truncated to whole metres and kept for the mileage extra.
                    // The label shows kilometres with two decimals: 12340 becomes 12.34 and 500
                    // becomes 0.50.
                    distance = (long) drivePath.getDistance();
                    double v = Double.valueOf(distance) / 1000;
                    String mileage = new DecimalFormat("#####0.00").format(v);
                    text_distance.setText("全程"+mileage+"km");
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
     * Builds a full-screen message dialog over a grey background at alpha 200 of 255, but does not
     * show it. Its confirm button closes it, taps outside do not, and the text goes into
     * customText, the same view that callers rewrite when they reuse the dialog.
     */
    public Dialog dialog_prompt(Context context, String text) {
        final Dialog dialog = new Dialog(context);
        //隐藏标题栏
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        //设置灰色背景
        Drawable d = new ColorDrawable(ContextCompat.getColor(context,R.color.line_font));
        d.setAlpha(200);
        //添加视图
        dialog.setContentView(R.layout.carpoolsinglebox);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        dialog.getWindow().setBackgroundDrawable(d);

        dialog.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                dialog.cancel();
            }
        });
        dialog.setCanceledOnTouchOutside(false);//点击dialog外部，dialog不消失
        TextView customText = (TextView) dialog.findViewById(R.id.customText);
        customText.setText(text);
        return dialog;
    }
}
