package com.quarilor.consumer_android.TaketaxiActivity.Carpool.Fragment;

import android.app.Activity;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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
 * The fragment itself listens for POI searches, reverse geocoding, clicks and route searches, so
 * all those callbacks share and overwrite the same fields instead of returning values to a caller.
 */
public class HelpCallFragment extends Fragment implements PoiSearch.OnPoiSearchListener,
        GeocodeSearch.OnGeocodeSearchListener, View.OnClickListener, RouteSearch.OnRouteSearchListener {
    /**
     * Single tag used by every Log call in this fragment.
     */
    private static final String TAG = "TAG";
    /**
     * Centre-marker icon view, inflated in onCreateView before initview runs because initMap turns
     * it into the icon of locationMarker1; it stays null when the fragment has no activity at that
     * moment.
     */
    private View customstart;
    private TextView driver_Address;
    /**
     * Map controller taken from the MapView the first time initMap runs; every marker, camera move
     * and clear goes through it, so methods that use it expect initMap to have completed.
     */
    private AMap aMap;//地图对象
    private LinearLayout linar_button;

    /**
     * Taken right after the centre marker is added and before the layout listener re-pins it, so
     * it holds the start coordinate lp rather than the later screen-centre position;
     * onRegeocodeSearched converts it with convertToLatLonPoint.
     */
    private LatLng mFinalChoosePosition;// 转化坐标
    private MapView helpcall_mapview;
    /**
     * Marker pinned to the screen centre by pixels, so it stays in the middle while the map moves
     * under it; startJumpAnimation bounces it after camera stops.
     */
    private Marker locationMarker1;//中心标志物
    private RelativeLayout ll_main;
    /**
     * Stays 0 until initview sets it to 1, so setUserVisibleHint only queries the unfinished order
     * once the views it updates exist.
     */
    private int type;
    /**
     * Passenger count sent as peopleNum; the popup buttons set it to 1, 2 or 3, and onResume,
     * onDestroy and the popup's cancel icon put it back to 1.
     */
    private int peopleNum; // 人数
    /**
     * 1 once the unfinished-order query found an order, 0 otherwise; sent to JoininglistxActivity
     * as the string extra whetherOrder.
     */
    private int whetherOrder; // 是否有订单
    /**
     * Non-null only while the region-hours request is in flight: it is created only when null, and
     * every completion path dismisses it and sets it back to null, so repeated taps never stack
     * two dialogs and the next tap can show a new one.
     */
    private Dialog loadingDialog;
    /**
     * The region's business-hours fields below are filled from the region response and handed to
     * ViewPagerAdapter in initTime; they keep their previous values until a successful response
     * arrives.
     */
    private String intervalTime; // 间隔时间;
    private String businessBeginHour; // 上班开始时间
    private String businessEndHour; // 上班结束时间;
    private int appointmentDay; // 可提前时间
    private int businessEndMinute; // 结束分钟
    private String businessBeginMinute; // 开始分钟
    private ViewPagerAdapter viewPagerAdapter;
    private ViewPager2 viewpager2;
    /**
     * Departure window picked in the time dialog; OnSuccess stores both values before checking
     * their order, so a rejected pair stays here until the next pick. Sent as starttime and
     * endTime.
     */
    private String starttime; // 用户传递的开始时间
    private String endTime;  // 用户传递的结束时间
    /**
     * Account phone read from the transition preferences; sent with the unfinished-order query and
     * compared in the popup so the rider phone can't equal it.
     */
    private String phone; // 用户的电话
    /**
     * Sub-order id, and mainId below for the main order, come only from the unfinished-order
     * response and are passed to every order-detail screen; both stay null until that response
     * arrives.
     */
    private String subId;// 用户的小订单id
    // 获取最大乘客数
    private int orderPeopleNum;
    /**
     * Together with orderPeopleNum, copied from the unfinished order and forwarded as the neednum
     * and maxnum extras when the order list is reopened.
     */
    private int freePeopleNum;
    private double orderMoney; // 计价金额
    private String mainId;// 用户主订单id
    private String regionId;
    /**
     * Created at the end of initMap with this fragment as listener, so searchRouteResult needs
     * initMap to have run, and results arrive in onDriveRouteSearched.
     */
    private RouteSearch mRouteSearch;
    /**
     * Set only in setfromandtoMarker, and only when the matching latitude and longitude are both
     * non-zero; otherwise the previous point is kept, so a route may use an older start or end.
     */
    private LatLonPoint mStartPoint;//起点
    private LatLonPoint mEndPoint;//终点
    /**
     * Timestamp of the last accepted tap, shared by every debounced control here with thresholds
     * of 300, 500 or 1000 ms, so a tap on one control can swallow a tap on another within that
     * window. For example, a passenger button tap followed 800 ms later by a tap on the cancel
     * icon drops the second tap, since 800 is at most 1000.
     */
    private double lastClick;
    /**
     * Status string of the unfinished sub-order; it picks which screen the notice and the main
     * button open, and it is null until the order query returns data.
     */
    private String subOrderStatus; // 子订单的状态;
    /**
     * Address label in the fragment layout, kept in step with driver_Address while the start
     * follows the map, and hidden once both endpoint markers are drawn.
     */
    private TextView textstart;
    /**
     * Start and end address texts, sent as startAddressDetails and endAddressDetails; they are
     * also the texts shown on the two endpoint markers.
     */
    private String myTitle;
    private String endTitle;
    /**
     * Start and end coordinates; 0 counts as not set in the checks of setfromandtoMarker and
     * onActivityResult.
     */
    private double myStartlat;
    private double myStartlng;
    private double myendlat;
    private double myendlng;
    /**
     * Route length: first the truncated constructor value, then the server mileage, then the path
     * length from each route result, which onDriveRouteSearched treats as metres. Sent as the
     * mileage extra.
     */
    private long distance; // 距离;
    /**
     * Start point built in initview, after a reschedule has replaced the coordinates with the
     * current location; initMap places the centre marker here.
     */
    private LatLonPoint lp;
    private TextView text_distance;
    private boolean isOnItem;
    /**
     * City plus district names of the start and end, sent as startAdcodeName and endAdcodeName.
     */
    private String startAdcodeName; // 起点名称;
    private String endAdcodeName; // 终点名称;
    private String exceptionCase = null;

    /**
     * Android recreates fragments through this constructor, so after such a recreation all
     * coordinates are 0, the titles are null, and isProxyOrder and reschedule are 0.
     */
    public HelpCallFragment() {
    }

    /**
     * 代叫车;
     */
    public HelpCallFragment(String myTitle, String endTitle, double myStartlat, double myStartlng, double myendlat, double myendlng, double distance, String numbering, String endadCode, String startAdcodeName, String endAdcodeName, int isProxyOrder, int reschedule) {
        // Values for a proxy order or a reschedule, given by the caller; initview later decides
        // from isProxyOrder and reschedule whether they are drawn or replaced.
        this.myTitle = myTitle;
        this.endTitle = endTitle;
        this.myStartlat = myStartlat;
        this.myStartlng = myStartlng;
        this.myendlat = myendlat;
        this.myendlng = myendlng;
        // The double distance is cast to long, which drops the fraction: 1234.9 becomes 1234.
        this.distance = Long.valueOf((long) distance);
        this.numbering = numbering;
        this.startAdcodeName = startAdcodeName;
        this.endadCode = endadCode;
        this.endAdcodeName = endAdcodeName;
        this.isProxyOrder = isProxyOrder; // 是否是替朋友叫车
        this.reschedule = reschedule; // 是否是重新叫车
    }

    /**
     * Tappable start and end rows; onClick opens a picker for each, and the unfinished-order
     * branch of initata makes both non-clickable.
     */
    private LinearLayout driver_Address_ll;// 起点
    private LinearLayout driver_Destination_ll; // 终点
    private TextView driver_Destination;
    /**
     * Start adcode sent as startAdcode and adcode. It is written by the location callback in
     * initcode, by reverse geocoding, by POI results, by the start picker and by the order query,
     * in whatever order those finish.
     */
    private String numbering;

    /**
     * Result list of the latest POI search near the map centre; onPoiSearched empties it when the
     * first result is filtered out.
     */
    private ArrayList<PoiItem> poiItems; // 根据屏幕的中心点的位置获取的对象
    /**
     * City code copied from MyApplication.cityCode in initview and handed to doSearchQuery.
     */
    private String city;

    /**
     * Its label picks the action in onClick: 下一步 starts a new booking, and any other label treats
     * the tap as opening the existing order.
     */
    private Button carpool_button_join;
    /**
     * 替朋友叫车, 有订单时有的信息;
     */
    private String oneselfid; // 乘客的id
    private String endadCode; // 终点的行政编码;
    /**
     * Server passenger count of the existing order; 0 is read as absent, and the value is then not
     * sent.
     */
    private int departurepeopleNum; // 最后选择的人数;
    /**
     * Departure window of the existing order, with the last three characters of each server string
     * removed; each is sent as starttime or endTime only when not null.
     */
    private String departureTimeStart; // 开始时间
    private String departureTimeEnd; // 结束时间;

    /**
     * isProxyOrder 1 together with both titles makes initview draw the given route at once;
     * reschedule 1 makes initview replace the start with the current location.
     */
    private int isProxyOrder; // 0不是代叫的订单 1是代叫的订单;
    private int reschedule; // 重新叫车, 当前位置;
    /**
     * Gates onPoiSearched, since only the value 1 lets a POI result change the start. It becomes 2
     * when a proxy route or an end point is set, and 0 when an existing order is loaded.
     */
    private int isCenterPoint = 1; // 1是中心点, 2是起点和终点的连线;
    /**
     * 为0时拖动地图会更新起点地址
     */
    private int Judge_the_map_sliding;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Builds the layout and binds everything in initview; the map itself follows the fragment
        // lifecycle through the MapView calls in onResume, onPause, onDestroy and
        // onSaveInstanceState.
        View inflate = inflater.inflate(R.layout.helpcallfragment_layout, container, false);
        if (getActivity() != null) {
            // Inflated with the activity's inflater and no parent, only to be turned into a marker
            // bitmap by initMap.
            customstart = getActivity().getLayoutInflater().inflate(R.layout.start_coordinate, null);
        }
        initview(inflate, savedInstanceState);
        return inflate;
    }

    private void initview(View inflate, Bundle savedInstanceState) {
        // All setup runs inside one try block, so an exception part-way leaves later views unbound
        // and later listeners unset; it is only printed.
        try {
            if (getActivity() != null) {
                // Private preferences file named transition; phone stays null if the key was never
                // stored.
                SharedPreferences sharedPreferences = getActivity().getSharedPreferences("transition", Context.MODE_PRIVATE);
                phone = sharedPreferences.getString("phone", null);
            }
            isOnItem = false;
            // 当前重新叫车;
            if (reschedule == 1) { // 需要定位当前位置;
                // For a reschedule, the start is the app's last known location, overwriting what
                // the constructor passed; this must happen before lp is built below.
                myStartlng = MyApplication.mLongitude;
                myStartlat = MyApplication.mLatitude;
            }
            Judge_the_map_sliding = 0; // 拖动地图时更新起点地址
            city = MyApplication.cityCode;
            lp = new LatLonPoint(myStartlat, myStartlng); // 将拿过来的经纬度转变一下
            helpcall_mapview = inflate.findViewById(R.id.helpcall_mapview);
            driver_Address = inflate.findViewById(R.id.driver_Address); // 上车地址
            driver_Address_ll = inflate.findViewById(R.id.driver_Address_ll);
            driver_Address_ll.setOnClickListener(this); // 点击上车的地址
            driver_Destination_ll = inflate.findViewById(R.id.driver_Destination_ll);
            driver_Destination_ll.setOnClickListener(this); // 点击终点的地址
            driver_Destination = inflate.findViewById(R.id.driver_Destination); // 目的地
            carpool_button_join = inflate.findViewById(R.id.carpool_button_join); // 叫车按钮
            textstart = inflate.findViewById(R.id.startmarker);
            carpool_button_join.setOnClickListener(this);
            LinearLayout driver_ll = inflate.findViewById(R.id.driver_ll);  // 顶部布局
            driver_ll.setOnClickListener(null); // 为了防止点击透过父布局的点击
            RelativeLayout carpool_relative_notice = inflate.findViewById(R.id.carpool_relative_notice); // 有订单的点击事件
            carpool_relative_notice.setOnClickListener(this);
            linar_button = inflate.findViewById(R.id.linar_button); // 叫车按钮布局
            ll_main = inflate.findViewById(R.id.ll_main); // 添加主布局,为了添加PopUpWindow;
            text_distance = inflate.findViewById(R.id.text_distance); // 显示里程数;
            whetherOrder = 0; // 初始化是否有订单;
            type = 1;  // 为1时可见即查询未完成订单;
            peopleNum = 1; // 默认一个人乘坐;
            // initMap must run before the proxy branch below, which calls aMap.clear() and draws
            // markers; it also creates mRouteSearch, which searchRouteResult uses.
            initMap(savedInstanceState); // 初始化地图
            // Whenever the location callback fires, it overwrites numbering, possibly after a map
            // drag or a picker has already set it.
            initcode(); // 叫车行政编码
            /**
             * 代替朋友叫车判断
             */
            if (myTitle != null && endTitle != null && isProxyOrder == 1) {
                // A proxy order with both titles switches straight to route mode: POI results and
                // camera stops stop changing the start, both rows show the given addresses, and
                // the markers and route are drawn from the constructor coordinates.
                isCenterPoint = 2; // 表示是起点和终点的连线;
                Judge_the_map_sliding = 1; // 拖动地图时不再更新起点地址
                // 首先显示上车地址和目的地;
                driver_Address.setText(myTitle);
                driver_Destination.setText(endTitle);
                driver_Destination.setTextColor(Color.parseColor("#5ECC26"));
                // 清除地图里面的所有坐标
                aMap.clear();
                // Markers are drawn on a cleared map, then the driving route is requested; its
                // length label arrives later in onDriveRouteSearched.
                setfromandtoMarker(myTitle, endTitle);
                searchRouteResult(ROUTE_TYPE_DRIVE, 2);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化地图
     */
    private void initMap(Bundle savedInstanceState) {
        // An exception here leaves aMap or mRouteSearch unset and is only printed.
        try {

            if (helpcall_mapview != null) {
                // MapView needs onCreate with the saved state before getMap; the matching
                // onResume, onPause, onDestroy and onSaveInstanceState calls are forwarded from
                // the fragment's own lifecycle methods.
                helpcall_mapview.onCreate(savedInstanceState);
            }
            // Map settings and the centre marker are applied only the first time, while aMap is
            // still null.
            if (aMap == null && helpcall_mapview != null) {
                aMap = helpcall_mapview.getMap();
                aMap.getUiSettings().setZoomControlsEnabled(false); //隐藏缩放控件
                aMap.getUiSettings().setMyLocationButtonEnabled(false); //隐藏默认定位按钮
                /**
                 * 设置定位蓝点的样式
                 */
                MyLocationStyle myLocationStyle = new MyLocationStyle();
                myLocationStyle.myLocationType(1);
                myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.positioning));
                myLocationStyle.radiusFillColor(Color.TRANSPARENT);
                myLocationStyle.strokeColor(Color.TRANSPARENT);
                myLocationStyle.showMyLocation(true);
                aMap.setMyLocationStyle(myLocationStyle);
                aMap.setMyLocationEnabled(true);//显示定位层并且可以触发定位,默认是flase
                // Zoom level 16 is the starting view; no camera move to lp is made here, only the
                // marker is placed there.
                aMap.moveCamera(CameraUpdateFactory.zoomTo(16));
                MarkerOptions markerOptions1 = new MarkerOptions()
                        .position(new LatLng(lp.getLatitude(), lp.getLongitude()))
                        .icon(BitmapDescriptorFactory.fromView(customstart))
                        .draggable(false);
                locationMarker1 = aMap.addMarker(markerOptions1); //将中心标记物添加到地图上
                // The map has no size until layout, so the marker is pinned to the centre pixel
                // from a one-shot layout listener, which removes itself first so it runs once. For
                // a 1080 by 1600 view, >> 1 halves each side and gives pixel 540, 800.
                helpcall_mapview.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() { //给MapView设置一个监听器,看布局有没有加载完成
                    @Override
                    public void onGlobalLayout() {

                        helpcall_mapview.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        locationMarker1.setPositionByPixels(helpcall_mapview.getWidth() >> 1, helpcall_mapview.getHeight() >> 1);
                        locationMarker1.showInfoWindow(); //显示信息窗口
                    }
                });
                mFinalChoosePosition = locationMarker1.getPosition();
            }
            if (aMap != null) {   //如果地图不为空
                // The camera listener is attached on each initMap call, even when aMap already
                // existed, replacing the previous one.
                aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
                    @Override
                    public void onCameraChange(CameraPosition cameraPosition) {
                        isOnItem = false;
                    }

                    @Override
                    public void onCameraChangeFinish(CameraPosition cameraPosition) {
                        // Skips the first camera stop after sliding was turned off while no
                        // destination is set, and turns sliding back on. After a start is picked
                        // from the list, the camera move it causes lands here, so a later drag
                        // will again update the start. Once a destination is chosen, the flag
                        // stays 1.
                        if (Judge_the_map_sliding == 1 && TextUtils.equals(driver_Destination.getText().toString(), "您要去哪儿")) {
                            Judge_the_map_sliding = 0;
                        } else {
                            // Every other camera stop bounces the centre marker, even when the
                            // address is not updated.
                            startJumpAnimation(); //开始跳动的动画
                            if (Judge_the_map_sliding == 0) {
                                // Each stop creates a new GeocodeSearch with its own listener and
                                // asks for the address within 200 m of the camera target; the
                                // result comes back asynchronously to the inner listener below,
                                // not to the fragment's onRegeocodeSearched.
                                GeocodeSearch geocodeSearch = new GeocodeSearch(getActivity());
                                LatLonPoint lp = new LatLonPoint(cameraPosition.target.latitude, cameraPosition.target.longitude);
                                RegeocodeQuery query = new RegeocodeQuery(lp, 200, "autonavi");
                                geocodeSearch.getFromLocationAsyn(query);
                                geocodeSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
                                    @Override
                                    public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

                                    }

                                    @Override
                                    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int i) {
                                        // Only 1000 is taken as success; any other code falls back
                                        // to a nearby POI search around the same target.
                                        if (i == 1000) {
                                            Log.e(TAG, "onRegeocodeSearched");
                                            numbering = regeocodeResult.getRegeocodeAddress().getAdCode();
                                            String provinceName = regeocodeResult.getRegeocodeAddress().getProvince();
                                            String city = regeocodeResult.getRegeocodeAddress().getCity();
                                            String district = regeocodeResult.getRegeocodeAddress().getDistrict();
                                            // The province, city and district prefix is cut from
                                            // the formatted address when the address starts with
                                            // it. For province A, city B, district C and address
                                            // ABC12 Road, the title becomes 12 Road; if the
                                            // address doesn't start with ABC, it is kept whole.
                                            String startAddressDetailss = provinceName + city + district;
                                            // startAdcodeName keeps city plus district without the
                                            // province.
                                            startAdcodeName = city + district;
                                            String st = regeocodeResult.getRegeocodeAddress().getFormatAddress();
                                            String s = st.startsWith(startAddressDetailss) ? st.substring(startAddressDetailss.length()) : st;
                                            myTitle = s; // 将选的点的位置，传递给标题
                                            // One specific title and adcode pair is not shown:
                                            // numbering and myTitle are already overwritten, but
                                            // the labels and the start coordinates keep their
                                            // previous values.
                                            if (!(TextUtils.equals(myTitle, "街道景山公园") && TextUtils.equals(numbering, "110102"))) {
                                                Log.e(TAG, "onRegeocodeSearched1");
                                                driver_Address.setText(myTitle);
                                                textstart.setText(myTitle);
                                                myStartlat = cameraPosition.target.latitude;
                                                myStartlng = cameraPosition.target.longitude;
                                            }
                                        } else {
                                            // Failed reverse geocoding falls back to the single
                                            // nearest POI around the camera target; onPoiSearched
                                            // applies it only while isCenterPoint is 1.
                                            doSearchQuery(HelpCallFragment.this.city, cameraPosition.target.latitude, cameraPosition.target.longitude);
                                        }
                                    }
                                });
                            }
                        }
                    }
                });
            }
            // Route search is created outside the first-time block, so each initMap call replaces
            // it and its listener.
            mRouteSearch = new RouteSearch(getActivity());
            mRouteSearch.setRouteSearchListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Bounces the centre marker. The target is a point 125 dp above the marker on screen,
     * converted back to map coordinates; the interpolator goes from 0 up to 0.5 at half time and
     * back to 0, so the marker rises halfway to the target and returns over 600 ms. At density 3
     * the target is 375 px up and the peak about 187 px.
     */
    public void startJumpAnimation() {
        //根据屏幕距离计算需要移动的目标点
        if (locationMarker1 != null) {
            final LatLng latLng = locationMarker1.getPosition();
            Point point = aMap.getProjection().toScreenLocation(latLng);
            // Screen y grows downwards, so subtracting moves the target up.
            point.y -= dip2px(getActivity());
            LatLng target = aMap.getProjection().fromScreenLocation(point);
            //使用TranslateAnimation,填写一个需要移动的目标点
            Animation animation = new TranslateAnimation(target);
            animation.setInterpolator(new Interpolator() {
                @Override
                public float getInterpolation(float input) {
                    // 模拟重加速度的interpolator
                    if (input <= 0.5) {
                        // First half: 0.5 - 2(0.5-t)^2 gives 0 at t=0, 0.375 at t=0.25 and 0.5 at
                        // t=0.5, rising fast and then slowing at the top.
                        return (float) (0.5f - 2 * (0.5 - input) * (0.5 - input));
                    } else {
                        // Second half: 0.5 - sqrt((t-0.5)(1.5-t)) gives 0.5 at t=0.5, about 0.067
                        // at t=0.75 and 0 at t=1, so the marker drops sharply right after the
                        // peak.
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
            // Nothing is animated before initMap has created the centre marker.
            Log.e("amap", "screenMarker is null");
        }
    }

    /**
     * Asks AMapLocUtils for a location and takes its adcode as the start adcode, falling back to
     * MyApplication.cityCode when the adcode is null or empty.
     */
    private void initcode() {
        new AMapLocUtils().getLonLat(getActivity(), new AMapLocUtils.LonLatListener() {
            @Override
            public void getLonLat(AMapLocation aMapLocation) {
                if (TextUtils.isEmpty(aMapLocation.getAdCode())) {
                    numbering = MyApplication.cityCode;
                } else {
                    numbering = aMapLocation.getAdCode();
                }
            }
        });
    }

    /**
     * Converts a fixed 125 dp to pixels for the activity's screen density, adding 0.5 so the cast
     * rounds: density 2.0 gives 250.5, cast to 250; density 2.75 gives 344.25, cast to 344.
     */
    private static int dip2px(Context context) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (125 * scale + 0.5f);
    }

    /**
     * 在这个范围内进行搜索POI
     */
    private void doSearchQuery(String city, double latitude, double longitude) {
        Log.e(TAG, "initView4: 走了搜索" + latitude + longitude);
        // The query's keyword argument is empty and this string is its type argument, so one query
        // matches any of the listed types.
        String mKeyWord = "政府|写字楼|医院|公园|学校|大学|高中|幼儿园|中学|小学" +
                "|著名景点|小区|ktv|银行|网吧" +
                "|酒店|广场|地铁|商场|火锅|美食|宾馆|快捷酒店" +
                "|如家|汉庭|汽车站|火车站|公交站|客运站|公交枢纽站" +
                "|飞机场|洗车|驾校|4S店|洗浴|足疗|电影院|酒吧|农家乐|体育馆|游泳馆" +
                "|娱乐|游乐园|博物院|动物园|植物园|展览馆|纪念馆|教堂|寺庙|快递" +
                "|诊所|美容美发|照相馆|理发店|移动营业厅|联通营业厅|邮局" +
                "|电信营业厅|幼儿园|图书馆|超市|药店|便利店|书店" +
                "|花店|批发市场|文具店|眼镜店|批发市场";
        // Empty keyword, the type list above and an empty city, so the 200 m bound below alone
        // limits the area.
        PoiSearch.Query query = new PoiSearch.Query("", mKeyWord, "");
        // Only one result per page is requested, so onPoiSearched only ever sees the top match.
        query.setPageSize(1);// 设置每页最多返回多少条poiItem
        query.setExtensions("all");
        PoiSearch poiSearch = new PoiSearch(getActivity(), query);
        poiSearch.setOnPoiSearchListener(this);
        // Bound of 200 m around the given point; the true flag asks for distance ordering, so the
        // single result is the nearest match. Results go to this fragment's onPoiSearched.
        poiSearch.setBound(new PoiSearch.SearchBound(new LatLonPoint(latitude, longitude), 200, true));
        poiSearch.searchPOIAsyn();
    }

    @Override
    public void onPoiSearched(PoiResult poiResult, int i) {
        try {
            // POI results only matter while the start still follows the map centre (isCenterPoint
            // 1); once a route or an order is shown, they are ignored.
            if (isCenterPoint == 1) {
                if (i == 1000) {
                    if (poiResult != null && poiResult.getQuery() != null) {
                        poiItems = poiResult.getPois();
                        if (poiItems != null && poiItems.size() > 0) {
                            Log.e(TAG, "initView2: 走了poi检索lelp" + poiItems.get(0).getAdCode() + "--------" + poiItems.get(0).getAdName() + "------" + poiItems.get(0).getCityCode() + "-------" + poiItems.get(0).getLatLonPoint().getLatitude() + "----------" + poiItems.get(0).getLatLonPoint().getLongitude());
                            // A result with this one adcode is dropped and the list emptied,
                            // mirroring the pair skipped in the reverse-geocode listener.
                            if (!TextUtils.equals(poiItems.get(0).getAdCode(), "110102")) {
                                // The labels change only while sliding is on, but numbering,
                                // startAdcodeName and the start coordinates below are updated
                                // either way.
                                if (Judge_the_map_sliding == 0) {
                                    driver_Address.setText(poiItems.get(0).getTitle());
                                    textstart.setText("" + poiItems.get(0).getTitle());
                                }
                                //获取当前城市的行政编码和经纬度
                                numbering = poiItems.get(0).getAdCode();
                                startAdcodeName = poiItems.get(0).getCityName() + poiItems.get(0).getAdName();
                                // The start becomes the POI's own coordinates, not the map centre,
                                // so the start that is sent can differ from where the pin was
                                // dropped.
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
                    // Any non-1000 code only shows a toast; the start keeps its previous values.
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
     * 转化成推荐使用的经纬度坐标(LatLonPoint)
     */
    public static LatLonPoint convertToLatLonPoint(LatLng latlon) {
        // Copies latitude and longitude from the map type LatLng into the services type
        // LatLonPoint used by the search APIs.
        return new LatLonPoint(latlon.latitude, latlon.longitude);

    }


    /**
     * Asks the server for an unfinished proxy order of this account and, if one exists, switches
     * the screen into show-order mode. It runs from onResume and from setUserVisibleHint.
     */
    private void initata() {
        HashMap<String, String> map = new HashMap<>();
        // isProxy 1 limits the query to proxy orders; phone may be null when it was never stored.
        map.put("isProxy", "1");
        map.put("phone", phone);
        NetworkUtils.sendPost("https://api.carpool.example/userCarpool/order/checkUnfinish", map, getActivity(), new NetworkUtils.HttpCallback() {
            @Override
            public void onSuccess(JSONObject res) {
                // A null response is ignored, leaving the screen as it was.
                if (res == null) {
                    return;
                }
                if (getActivity() != null) {
                    // The response is handled on the UI thread because it updates views and the
                    // map.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (getActivity() != null) {
                                    JSONObject object = res;
                                    // code 1 means the query itself succeeded; non-null data then
                                    // means an unfinished order exists.
                                    int code = object.getInt("code"); // 判断code;
                                    if (code == 1) { // 表示查询成功
                                        if (!object.isNull("data")) {
                                            JSONObject data = object.getJSONObject("data"); // 小订单的数据;
                                            String startAddressDetails = data.getString("startAddressDetails");
                                            String startAdcodeName = data.getString("startAdcodeName");
                                            String startAdcode = data.getString("startAdcode");
                                            double startLng = data.getDouble("startLng");
                                            double startLat = data.getDouble("startLat");
                                            long mileage = data.getLong("mileage");
                                            String endAddressDetails = data.getString("endAddressDetails");
                                            String endAdcodeName = data.getString("endAdcodeName");
                                            String endAdcode = data.getString("endAdcode");
                                            double endLng = data.getDouble("endLng");
                                            double endLat = data.getDouble("endLat");
                                            subId = data.getString("id"); // 小订单的id;
                                            mainId = data.getString("mainOrderId"); // 主订单的id;
                                            subOrderStatus = data.getString("subOrderStatus");
                                            String departureTimeEnd = data.getString("departureTimeEnd");
                                            String departureTimeStart = data.getString("departureTimeStart");
                                            orderPeopleNum = data.getInt("orderPeopleNum");
                                            freePeopleNum = data.getInt("freePeopleNum");
                                            orderMoney = data.getDouble("orderMoney");
                                            departurepeopleNum = data.getInt("peopleNum");
                                            // 给以下的变量重新赋值;
                                            isCenterPoint = 0; // 状态发生了改变;
                                            // From here the fragment is in show-order mode: POI
                                            // results are ignored, camera stops don't change the
                                            // start, and the button label no longer equals 下一步, so
                                            // onClick takes the order branch.
                                            whetherOrder = 1; // 表示有订单;
                                            // The last three characters of each time string are
                                            // cut, so a value such as 08:15:00 becomes 08:15.
                                            HelpCallFragment.this.departureTimeStart = departureTimeStart.substring(0, departureTimeStart.length() - 3);
                                            HelpCallFragment.this.departureTimeEnd = departureTimeEnd.substring(0, departureTimeEnd.length() - 3);
                                            Judge_the_map_sliding = 1; // 拖动地图时不再更新起点地址
                                            carpool_button_join.setText("有正在进行中订单，点击查看...");
                                            driver_Address.setText(startAddressDetails);
                                            driver_Destination.setText(endAddressDetails);
                                            driver_Destination.setTextColor(Color.parseColor("#5ECC26"));
                                            // Both address rows stop taking taps, so the loaded
                                            // order can't be edited from here.
                                            driver_Address_ll.setClickable(false);
                                            driver_Destination_ll.setClickable(false);
                                            // The order's start and end replace every trip field,
                                            // so reopening the order list sends the server's
                                            // values.
                                            numbering = startAdcode; // 起始点的行政编码
                                            // 起始点的经纬度,距离;
                                            myStartlat = startLat;
                                            myStartlng = startLng;
                                            HelpCallFragment.this.startAdcodeName = startAdcodeName;
                                            HelpCallFragment.this.myTitle = startAddressDetails;
                                            HelpCallFragment.this.distance = mileage;
                                            // 给终点信息赋值;
                                            HelpCallFragment.this.endadCode = endAdcode;
                                            HelpCallFragment.this.endTitle = endAddressDetails;
                                            HelpCallFragment.this.myendlat = endLat;
                                            HelpCallFragment.this.myendlng = endLng;
                                            HelpCallFragment.this.endAdcodeName = endAdcodeName;
                                            HelpCallFragment.this.oneselfid = subId; // 乘客id
                                            // 将地图上的所有坐标清空, 包括定位坐标;
                                            aMap.clear();
                                            // Markers and route are redrawn from the order's
                                            // addresses and coordinates.
                                            setfromandtoMarker(HelpCallFragment.this.myTitle, HelpCallFragment.this.endTitle);
                                            searchRouteResult(ROUTE_TYPE_DRIVE, 2);
                                        } else {
                                            // No data: the booking button layout is shown and
                                            // whetherOrder is 0.
                                            getActivity().runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    linar_button.setVisibility(View.VISIBLE);
                                                    whetherOrder = 0;
                                                }
                                            });
                                        }
                                    } else {
                                        // A failed query, with any code other than 1, is handled
                                        // like having no order.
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
                                // A missing or mistyped field ends parsing there; fields assigned
                                // before the failing key, such as subId or subOrderStatus, keep
                                // their new values, and the screen is only partly switched.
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
        // Queries the order when the fragment becomes visible, but only after initview has set
        // type to 1, since before that the views it updates don't exist.
        super.setUserVisibleHint(isVisibleToUser);
        if ((type == 1) && (getUserVisibleHint())) {
            initata(); // 初始化数据
        }
    }

    @Override
    public void onResume() {
        // Each return to the screen resumes the map, re-checks for an unfinished order and resets
        // the passenger count to 1.
        super.onResume();
        try {
            if (helpcall_mapview != null) {
                helpcall_mapview.onResume();
            }
            initata(); // 初始化数据
            peopleNum = 1; // 再次切回的时候人数变成1;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        // Forwards destruction to the MapView so the map releases its resources along with the
        // fragment.
        super.onDestroy();
        try {
            if (helpcall_mapview != null) {
                helpcall_mapview.onDestroy();
            }
            peopleNum = 1;     // 销毁的时候，再次顶起来
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        // Pauses the MapView along with the fragment.
        super.onPause();
        try {
            if (helpcall_mapview != null) {
                helpcall_mapview.onPause();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Map state is saved into the same bundle that initMap later hands to MapView.onCreate.
        super.onSaveInstanceState(outState);
        if (helpcall_mapview != null) {
            helpcall_mapview.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {
        // Fragment-level reverse-geocode result: 1000 with a formatted address counts as success,
        // an empty result shows 没有结果, and codes 27, 32 and all other codes each show their own
        // toast.
        if (rCode == 1000) {
            Log.e(TAG, "initView6: ");
            if (regeocodeResult != null && regeocodeResult.getRegeocodeAddress() != null && regeocodeResult.getRegeocodeAddress().getFormatAddress() != null) {
                Log.e(TAG, "initView7: ");
                String addressName = regeocodeResult.getRegeocodeAddress().getFormatAddress();
                Log.e(TAG, "逆地理编码回调  得到的地址：: " + addressName);
                AddressSearchTextEntity addressSearchTextEntity = new AddressSearchTextEntity(addressName, regeocodeResult.getRegeocodeAddress().getCity(), true, convertToLatLonPoint(mFinalChoosePosition), null, null, null);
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
    public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {
    }

    /**
     * Route type code compared in searchRouteResult; only this driving type is requested there.
     */
    private final int ROUTE_TYPE_DRIVE = 2;

    @Override
    public void onBusRouteSearched(BusRouteResult busRouteResult, int i) {

    }

    @Override
    public void onClick(View v) {
        // One handler for the order notice, the main button and both address rows, told apart by
        // view id.
        switch (v.getId()) {
            case R.id.carpool_relative_notice:
                if (getActivity() != null) {
                    // Status 0 or 1 opens failure details with type 4; any other value, including
                    // null before the order query returns, opens the success screen.
                    if (TextUtils.equals(subOrderStatus, "0") || TextUtils.equals(subOrderStatus, "1")) {
                        Intent intent = new Intent(getActivity(), CarpoolFailureDetailsActivity.class);
                        intent.putExtra("subOrderId", subId); // 小订单;
                        intent.putExtra("mainOrderId", mainId); // 主订单;
                        intent.putExtra("type", "4");
                        getActivity().startActivity(intent);
                    } else {
                        Intent intent = new Intent(getActivity(), CarpoolSuccess1Activity.class);
                        intent.putExtra("subOrderId", subId); // 小订单;
                        intent.putExtra("mainOrderId", mainId); // 主订单;
                        getActivity().startActivity(intent);
                    }
                }
                break;

            case R.id.carpool_button_join: // 叫车按钮
                // 防止多次调用一个接口;
                double l = System.currentTimeMillis() - lastClick;
                if (l <= 500) {
                    return;
                }
                lastClick = System.currentTimeMillis();
                // The button label chooses the path: 下一步 starts a booking, and any other label,
                // such as the in-progress order text set by initata, opens the existing order.
                try {
                    /**
                     * 判断是呼叫还是显示订单;
                     */
                    if (TextUtils.equals(carpool_button_join.getText().toString().trim(), "下一步")) {
                        /**
                         * 判断是否选择了地址
                         */
                        if (!TextUtils.equals(driver_Destination.getText().toString(), "您要去哪儿") && !TextUtils.equals(driver_Address.getText().toString(), "您要去哪儿")) {
                            // Both rows must differ from the placeholder 您要去哪儿; the start row is
                            // checked against the same text.
                            HashMap<String, String> map = new HashMap<>();
                            // Adcodes are sent only when both are known; with either one null, the
                            // region request goes out without them.
                            if (numbering != null && endadCode != null) { // 需要携带起点和终点的code;
                                map.put("startAdcode", numbering);
                                map.put("endAdcode", endadCode);
                            }
                            // A dialog is shown only when none is open and the activity is not
                            // finishing, so repeated taps don't stack dialogs.
                            if (loadingDialog == null && getActivity() != null && !getActivity().isFinishing()) {
                                loadingDialog = LoadingDialog.createLoadingDialog(getActivity(), "正在加载中...");
                                loadingDialog.show();
                            }
                            // 查询该区域的营业时间;
                            NetworkUtils.sendPost("https://api.carpool.example/userCarpool/operate/findByRegionIdV2", map, getActivity(), new NetworkUtils.HttpCallback() {
                                // Region-hours response: on code 1 with data, the hours are stored
                                // and the time dialog opens; otherwise the server message is shown
                                // in a prompt. Every path closes the loading dialog.
                                @Override
                                public void onSuccess(JSONObject res) {
                                    // A missing response body is treated as a network error.
                                    if (res == null) {
                                        dismissLoadingOnError();
                                        return;
                                    }
                                    try {
                                        if (getActivity() != null) {
                                            JSONObject jsonObject = res;
                                            // message is read before code, so a response without
                                            // message fails parsing and ends in
                                            // dismissLoadingOnError.
                                            String message = jsonObject.getString("message");
                                            int code = jsonObject.getInt("code");
                                            if (code == 1) {
                                                if (!jsonObject.isNull("data")) {
                                                    JSONObject data = jsonObject.getJSONObject("data");
                                                    intervalTime = data.getString("intervalTime"); // 间隔时间;
                                                    businessBeginHour = data.getString("businessBeginHour"); // 上班开始时间
                                                    businessEndHour = data.getString("businessEndHour"); // 上班结束时间;
                                                    appointmentDay = data.getInt("appointmentDay"); // 可提前时间
                                                    businessBeginMinute = data.getString("businessBeginMinute"); // 开始分钟
                                                    businessEndMinute = data.getInt("businessEndMinute"); // 结束分钟
                                                    // regionId is later sent to JoininglistxActivity by
                                                    // the popup's confirm button.
                                                    regionId = data.getString("regionId");
                                                    if (getActivity() != null) {
                                                        // The view work runs on the UI thread: the dialog is
                                                        // closed first, then initTime shows the time picker.
                                                        getActivity().runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                if (HelpCallFragment.this.loadingDialog != null) {
                                                                    HelpCallFragment.this.loadingDialog.dismiss();
                                                                    HelpCallFragment.this.loadingDialog = null;
                                                                }
                                                                initTime(); // 选择开始和结束时间;
                                                            }
                                                        });
                                                    }
                                                } else {
                                                    /**
                                                     * 提示返回的信息;
                                                     */
                                                    getActivity().runOnUiThread(new Runnable() {
                                                        // code 1 but no data: the loading dialog is closed
                                                        // and the server message is shown.
                                                        @Override
                                                        public void run() {
                                                            if (HelpCallFragment.this.loadingDialog != null) {
                                                                HelpCallFragment.this.loadingDialog.dismiss();
                                                                HelpCallFragment.this.loadingDialog = null;
                                                            }
                                                            MyDialog.dialog_prompt(getActivity(), message);
                                                        }
                                                    });
                                                }
                                            } else {
                                                // Any code other than 1 gets the same handling: the
                                                // dialog is closed and the server message is shown.
                                                getActivity().runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (HelpCallFragment.this.loadingDialog != null) {
                                                            HelpCallFragment.this.loadingDialog.dismiss();
                                                            HelpCallFragment.this.loadingDialog = null;
                                                        }
                                                        MyDialog.dialog_prompt(getActivity(), message);
                                                    }
                                                });
                                            }
                                        }
                                    } catch (JSONException e) {
                                        // Parsing errors close the dialog and show the network
                                        // toast, like a failed request.
                                        e.printStackTrace();
                                        dismissLoadingOnError();
                                    }
                                }

                                @Override
                                public void onError(String res) {
                                    // Transport errors go through the same dialog-closing path.
                                    super.onError(res);
                                    dismissLoadingOnError();
                                }
                            });
                        } else { // 如果没有选择;
                            // No request and no dialog are started until a destination has been
                            // chosen.
                            ToastUtils.showToast(getActivity(), "请选择您要去哪儿");
                        }

                    } else {
                        if (getActivity() != null) {
                            // Without a loaded status there is nothing to open, so the tap does
                            // nothing.
                            if (TextUtils.isEmpty(subOrderStatus)) {
                                return; // 订单状态未加载时直接返回,防止乱点;
                            }
                            Intent intent;
                            switch (subOrderStatus) {

                                // Existing-order dispatch; only status 0 returns to the order
                                // list, rebuilt from the loaded trip and marked as a proxy call
                                // with callcaller 1.
                                case "0":
                                    // Extras match the keys the popup's confirm button sends, plus
                                    // the stored order ids, counts and price; regionId is sent
                                    // empty here and no riderPhone is added.
                                    intent = new Intent(getActivity(), JoininglistxActivity.class);
                                    intent.putExtra("adcode", numbering); // 起始点的行政编码
                                    intent.putExtra("startLat", String.valueOf(myStartlat));
                                    intent.putExtra("startLng", String.valueOf(myStartlng));
                                    intent.putExtra("startAdcodeName", startAdcodeName);
                                    intent.putExtra("startAddressDetails", myTitle);//文本赋值操作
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
                                        intent.putExtra("starttime", departureTimeStart);
                                    }
                                    if (departureTimeEnd != null) {
                                        intent.putExtra("endTime", departureTimeEnd);
                                    }
                                    if (departurepeopleNum != 0) {
                                        intent.putExtra("peopleNum", String.valueOf(departurepeopleNum));
                                    }
                                    intent.putExtra("callcaller", "1"); // 是否是呼叫代叫;
                                    intent.putExtra("maxnum", String.valueOf(orderPeopleNum));
                                    intent.putExtra("neednum", String.valueOf(freePeopleNum));
                                    // money is the only numeric extra here; coordinates, mileage
                                    // and counts all go as strings.
                                    intent.putExtra("money", orderMoney);
                                    intent.putExtra("parentid", mainId);
                                    intent.putExtra("childid", subId);
                                    intent.putExtra("regionId", "");
                                    startActivity(intent);
                                    break;
                                case "1":
                                    intent = new Intent(getActivity(), CarpoolFailureDetailsActivity.class);
                                    intent.putExtra("subOrderId", subId); // 小订单;
                                    intent.putExtra("mainOrderId", mainId); // 主订单;
                                    intent.putExtra("type", "4");
                                    getActivity().startActivity(intent);
                                    break;
                                case "16":
                                    intent = new Intent(getActivity(), CarpoolCancellationDetailsActivity.class);
                                    intent.putExtra("subOrderId", subId); // 小订单;
                                    intent.putExtra("mainOrderId", mainId); // 主订单;
                                    getActivity().startActivity(intent);
                                    break;
                                default:
                                    intent = new Intent(getActivity(), CarpoolSuccess1Activity.class);
                                    intent.putExtra("subOrderId", subId); // 小订单;
                                    intent.putExtra("mainOrderId", mainId); // 主订单;
                                    getActivity().startActivity(intent);
                                    break;

                            }

                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // Start picker: after a 1000 ms debounce, CarpoolStartAddressActivity opens with the
            // app's city and last known location; the choice returns to onActivityResult with
            // request code 200.
            case R.id.driver_Address_ll: // 上车地址
                double l1 = System.currentTimeMillis() - lastClick;
                if (l1 <= 1000) {
                    return;
                }
                lastClick = System.currentTimeMillis();

                if (poiItems != null && poiItems.size() > 0) {
                    Intent intent = new Intent(getActivity(), CarpoolStartAddressActivity.class);
                    intent.putExtra("city", MyApplication.city);
                    intent.putExtra("startlat",MyApplication.mLatitude);
                    intent.putExtra("startlng",MyApplication.mLongitude);
                    startActivityForResult(intent, 200);
                } else {
                    Intent intent = new Intent(getActivity(), CarpoolStartAddressActivity.class);
                    intent.putExtra("city", MyApplication.city);
                    intent.putExtra("startlat",MyApplication.mLatitude);
                    intent.putExtra("startlng",MyApplication.mLongitude);
                    startActivityForResult(intent, 200);
                }
                break;
            // End picker: same debounce and extras, opening CarpoolEndAddressActivity; the result
            // returns with request code 201.
            case R.id.driver_Destination_ll: // 终点地址
                double l2 = System.currentTimeMillis() - lastClick;
                if (l2 <= 1000) {
                    return;
                }
                lastClick = System.currentTimeMillis();
                if (poiItems != null && poiItems.size() > 0) {
                    Intent intent = new Intent(getActivity(), CarpoolEndAddressActivity.class);
                    intent.putExtra("city", MyApplication.city);
                    intent.putExtra("startlat",MyApplication.mLatitude);
                    intent.putExtra("startlng",MyApplication.mLongitude);

                    startActivityForResult(intent, 201);
                } else {
                    Intent intent = new Intent(getActivity(), CarpoolEndAddressActivity.class);
                    intent.putExtra("city", MyApplication.city);
                    intent.putExtra("startlat",MyApplication.mLatitude);
                    intent.putExtra("startlng",MyApplication.mLongitude);
                    startActivityForResult(intent, 201);
                }
                break;

            default:
                break;
        }
    }

    /**
     * 在地图上添加marker
     */
    private void setfromandtoMarker(String myTitle, String endTitle) {
        try {
            // The map-centre label is hidden because the two endpoint markers now carry the
            // titles.
            textstart.setVisibility(View.GONE);
            // Fresh marker views are inflated on each call, the local customstart shadowing the
            // field, so each marker shows the titles passed in.
            View customstart = getActivity().getLayoutInflater().inflate(R.layout.customizemarkerstart, null);
            TextView startmarker = customstart.findViewById(R.id.startmarker);
            startmarker.setText(myTitle);
            View customend = getActivity().getLayoutInflater().inflate(R.layout.customizemarkerend, null);
            TextView endmarker = customend.findViewById(R.id.endmarker);
            endmarker.setText(endTitle);
            // A zero latitude or longitude leaves the previous point unchanged.
            if (myStartlat != 0 && myStartlng != 0) {
                mStartPoint = new LatLonPoint(myStartlat, myStartlng);//起点
            }
            if (myendlat != 0 && myendlng != 0) {
                mEndPoint = new LatLonPoint(myendlat, myendlng);//终点
            }
            LatLng latLng = new LatLng(mStartPoint.getLatitude(), mStartPoint.getLongitude());
            LatLng latLng1 = new LatLng(mEndPoint.getLatitude(), mEndPoint.getLongitude());
            // Markers are only added here; the callers in this fragment clear the map first, so
            // old endpoint markers don't remain.
            aMap.addMarker(new MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.fromView(customstart)));
            aMap.addMarker(new MarkerOptions().position(latLng1).icon(BitmapDescriptorFactory.fromView(customend)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 路径规划参数都在FromAndTo中设置
     */
    public void searchRouteResult(int routeType, int mode) {
        try {
            // Without a start point, no route is requested.
            if (mStartPoint == null) {
                return;
            }
            RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(mStartPoint, mEndPoint);
            if (routeType == ROUTE_TYPE_DRIVE) {// 驾车路径规划
                // A driving query with mode value 10, no waypoints, no avoid areas and an empty
                // avoid-road name; the result arrives in onDriveRouteSearched.
                RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(fromAndTo, 10, null, null, "");
                mRouteSearch.calculateDriveRouteAsyn(query);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 选择位置后的回传
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // Start picker result. A null result changes nothing; otherwise the camera moves to
            // the choice at zoom 15 with bearing 30 before the same-as-end check, so even a
            // rejected choice moves the map.
            if (requestCode == 200) { // 起点处选择
                if (data == null) {
                    return;
                }
                double myStartlat1 = data.getDoubleExtra("startlat", 0);
                double myStartlng1 = data.getDoubleExtra("startlng", 0);
                // Turning sliding off stops this camera move from reverse-geocoding over the
                // picked title; if no destination is set yet, onCameraChangeFinish turns it back
                // on.
                Judge_the_map_sliding = 1; // 拖动地图时不再更新起点地址
                CameraPosition cameraPosition = new CameraPosition(new LatLng(myStartlat1, myStartlng1), 15, 00, 30); // 新的地图位置
                CameraUpdate update = CameraUpdateFactory.newCameraPosition(cameraPosition);
                aMap.moveCamera(update); // 移动位置
                // Exact bit comparison of both coordinates: the start is rejected only when it
                // equals the end exactly, and the fields below then stay unchanged.
                if(Double.doubleToLongBits(myendlat) == Double.doubleToLongBits(myStartlat1)&&Double.doubleToLongBits(myendlng) == Double.doubleToLongBits(myStartlng1)){
                    ToastUtils.showToast(getActivity(),"起点地址不能和终点地址相同");
                    return;
                }
                Log.e(TAG, "onActivityResult: ");
                // The picked title, adcode, district names and coordinates replace the start
                // fields whatever the type value is.
                myTitle = data.getStringExtra("title");
                numbering = data.getStringExtra("citycode");
                startAdcodeName = data.getStringExtra("startAdcodeName");
                String type = data.getStringExtra("type"); // 判断用户是否点击了当前的位置
                myStartlat = data.getDoubleExtra("startlat", 0);
                myStartlng = data.getDoubleExtra("startlng", 0);
                // Only type 0 updates the visible labels; other values change the fields but leave
                // the old text shown.
                if (type != null) {
                    if (TextUtils.equals(type, "0")) { // 等于0表示用户点击的是地址列表;
                        driver_Address.setText(myTitle);
                        textstart.setText(myTitle);
                    }
                }
                // The route is redrawn only when an end point already exists; otherwise the start
                // just moves the map.
                if (myendlat != 0 && myendlng != 0) {
                    aMap.clear();
                    setfromandtoMarker(myTitle, endTitle);
                    searchRouteResult(ROUTE_TYPE_DRIVE, 2);
                }
            } else if (requestCode == 201) { // 选择终点的地址回调
                if (data == null) {
                    return;
                }
                // End picker result: sliding is turned off and isCenterPoint set to 2 before the
                // same-as-start check, so even a rejected end stops camera stops and POI results
                // from changing the start.
                Judge_the_map_sliding = 1; // 拖动地图时不再更新起点地址
                double myendlat1 = data.getDoubleExtra("endlat", 0);
                double myendlng1 = data.getDoubleExtra("endlng", 0);
                isCenterPoint = 2;
                // Same exact comparison as for the start: an end equal to the start is rejected,
                // and the end fields stay as they were.
                if(Double.doubleToLongBits(myendlat1) == Double.doubleToLongBits(myStartlat)&&Double.doubleToLongBits(myendlng1) == Double.doubleToLongBits(myStartlng)){
                    ToastUtils.showToast(getActivity(),"起点地址不能和终点地址相同");
                    return;
                }
                endTitle = data.getStringExtra("endtitle");
                myendlat = data.getDoubleExtra("endlat", 0);
                myendlng = data.getDoubleExtra("endlng", 0);
                endadCode = data.getStringExtra("endcitycode");
                endAdcodeName = data.getStringExtra("endAdcodeName");
                String endtype = data.getStringExtra("endtype"); // 判断用户是否点击了当前的位置
                // Only endtype 1 updates the destination label and turns it green; with other
                // values the label keeps its previous text, which the 下一步 check in onClick reads.
                if (endtype != null) {
                    if (TextUtils.equals(endtype, "1")) { // 等于1表示用户点击了地址列表;
                        driver_Destination.setText(endTitle);
                        driver_Destination.setTextColor(Color.parseColor("#5ECC26"));
                    }
                }
                // Unlike the start branch, this branch always clears the map and redraws the
                // route.
                aMap.clear();
                setfromandtoMarker(myTitle, endTitle);
                searchRouteResult(ROUTE_TYPE_DRIVE, 2);
            }
        } catch (Exception e) {

            e.printStackTrace();
        }
    }


    /**
     * 选择开始和结束时间弹框;
     */
    private void initTime() {
        try {
            if (getActivity() != null) {
                // Bottom sheet dialog for the departure window, built fresh on each call with the
                // region hours from the last region response.
                Dialog dialog = new Dialog(getActivity());
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
                dialog.setContentView(R.layout.time_reservation_select_viewpager);
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                dialog.getWindow().setGravity(Gravity.BOTTOM);
                dialog.getWindow().setBackgroundDrawableResource(R.drawable.bg_dilog_up);
                viewpager2 = dialog.findViewById(R.id.view_pager2);
                // 禁止滑动
                viewpager2.setUserInputEnabled(false);
                // The adapter's callbacks below move between page 0, which ends with a start time,
                // and page 1, which ends with both times, since the user can't swipe.
                viewPagerAdapter = new ViewPagerAdapter(getActivity(), viewpager2,
                        businessBeginHour, businessEndHour, appointmentDay, businessEndMinute, intervalTime, businessBeginMinute);
                viewpager2.setAdapter(viewPagerAdapter);
                viewPagerAdapter.setClickLisenter(new ViewPagerAdapter.ButtonOnClickLisenter() {
                    @Override
                    public void OnNext(String timeStart) {
                        //如果选择的时间大于或者等于当前时间则选中， 为真   大于当前时间选中
                        boolean befor = DateFormatUtils.compareNowTime_HHMM(DateFormatUtils.long2Str(System.currentTimeMillis(), true), timeStart);
                        if (befor) {
                            viewpager2.setCurrentItem(1);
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
                        // Start and end are compared the same way; both are stored even when the
                        // order is rejected, and only an accepted pair closes the dialog and opens
                        // the phone popup.
                        boolean befor = DateFormatUtils.compareNowTime_HHMM(timeStart, timeEnd);
                        starttime = timeStart;
                        endTime = timeEnd;
                        Log.e("yyl", "OnSuccess11111: " + timeStart + " - " + timeEnd);
                        if (befor) {
                            dialog.dismiss();
                            showNumber();
                        } else {
                            ToastUtils.showToast(getActivity(), "最晚出发时间不能早于最早出发时间");
                        }
                    }
                });
                // Back presses and outside taps don't close the dialog; only the adapter's cancel
                // callback does.
                dialog.setCancelable(false);
                dialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 电话号码填写界面;
     */
    private void showNumber() {
        // Popup for the rider's phone and passenger count, shown at the bottom of ll_main; its
        // confirm button is the last step before the order list opens.
        View dialog_number = View.inflate(getActivity(), R.layout.carpool_number_of_passengers, null);
        PopupWindow pw_number = new PopupWindow(dialog_number, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        pw_number.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);//软键盘弹出时平移窗口
        pw_number.setFocusable(true);
        pw_number.setOutsideTouchable(true);
        pw_number.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        pw_number.setAnimationStyle(R.style.BottomDialog_Animation);
        pw_number.showAtLocation(ll_main, Gravity.BOTTOM, 0, 0);
        // The activity window is dimmed to 0.4 alpha while the popup is open and set back to 1.0
        // in the dismiss listener.
        chageWindown(0.4f);

        pw_number.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                chageWindown(1.0f);
            }
        });
        ImageView iv_number = dialog_number.findViewById(R.id.iv_number);
        Button carpool_bt_determine = dialog_number.findViewById(R.id.carpool_bt_determine);
        Button button_one = dialog_number.findViewById(R.id.button_one);
        Button button_two = dialog_number.findViewById(R.id.button_two);
        Button button_three = dialog_number.findViewById(R.id.button_three);
        RelativeLayout relative_behalf = dialog_number.findViewById(R.id.relative_behalf);
        ImageView iv_cancel = dialog_number.findViewById(R.id.iv_cancel);
        LinearLayout linear_phone = dialog_number.findViewById(R.id.linear_phone);
        EditText edit_phone = dialog_number.findViewById(R.id.edit_phone);
        // The proxy parts of the shared layout, the phone row and the cancel icon, are shown, and
        // iv_number is hidden.
        relative_behalf.setVisibility(View.VISIBLE);
        iv_cancel.setVisibility(View.VISIBLE);
        linear_phone.setVisibility(View.VISIBLE);
        iv_number.setVisibility(View.GONE);
        edit_phone.setVisibility(View.VISIBLE);
        edit_phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The keyboard closes as soon as 11 characters are typed.
                if (edit_phone.length() == 11) {
                    if (edit_phone.getVisibility() == View.VISIBLE) {
                        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (inputMethodManager != null) {
                            inputMethodManager.hideSoftInputFromWindow(edit_phone.getWindowToken(), 0);
                        }
                    }
                }
            }
        });
        // 取消
        iv_cancel.setOnClickListener(new View.OnClickListener() { // 点击关闭
            @Override
            public void onClick(View v) {
                // Cancel shares the 1000 ms debounce, closes the popup and puts the passenger
                // count back to 1.
                double l1 = System.currentTimeMillis() - lastClick;
                if (l1 <= 1000) {
                    return;
                }
                lastClick = System.currentTimeMillis();
                if (edit_phone.getVisibility() == View.VISIBLE) {
                    InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (inputMethodManager != null) {
                        inputMethodManager.hideSoftInputFromWindow(edit_phone.getWindowToken(), 0);
                    }
                }
                pw_number.dismiss();
                peopleNum = 1;
            }
        });
        // 确定
        carpool_bt_determine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The phone must be 11 characters long and match isMobileNO; both checks run only
                // while the field is visible.
                if (edit_phone.getVisibility() == View.VISIBLE) {
                    if (edit_phone.length() != 11) {
                        ToastUtils.showToast(getActivity(), "请输入正确的联系方式");
                        return;
                    } else if (!isMobileNO(edit_phone.getText().toString())) {
                        ToastUtils.showToast(getActivity(), "请输入正确的手机号格式");
                        return;
                    }
                }
                // The rider can't be the account holder, so an input equal to the stored phone is
                // rejected.
                if (TextUtils.equals(edit_phone.getText().toString(), phone)) {
                    ToastUtils.showToast(getActivity(), "输入的手机号不能是注册账号");
                    return;
                }
                if (edit_phone.getVisibility() == View.VISIBLE) {
                    InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (inputMethodManager != null) {
                        // 隐藏软键盘
                        inputMethodManager.hideSoftInputFromWindow(edit_phone.getWindowToken(), 0);
                    }
                }
                pw_number.dismiss();
                // Unlike the existing-order path in onClick, this intent carries the rider phone,
                // the picked window, the chosen passenger count and the server regionId.
                Intent intent = new Intent(getActivity(), JoininglistxActivity.class);
                intent.putExtra("adcode", numbering); // 起始点的行政编码
                intent.putExtra("startLat", String.valueOf(myStartlat));
                intent.putExtra("startLng", String.valueOf(myStartlng));
                intent.putExtra("startAdcodeName", startAdcodeName);
                intent.putExtra("startAddressDetails", myTitle);//文本赋值操作
                intent.putExtra("endAdcode", endadCode);
                intent.putExtra("endAddressDetails", endTitle);
                intent.putExtra("endAdcodeName", endAdcodeName);
                intent.putExtra("endLat", String.valueOf(myendlat));
                intent.putExtra("endLng", String.valueOf(myendlng));
                // mileage is the route length from the last route result, sent as a string.
                intent.putExtra("mileage", String.valueOf(distance));
                intent.putExtra("whetherOrder", String.valueOf(whetherOrder));
                intent.putExtra("callcaller", "1"); // 是否是呼叫代叫， 1代表是呼叫代叫;
                intent.putExtra("riderPhone", edit_phone.getText().toString()); // 乘车人手机号;
                if (oneselfid != null) {
                    intent.putExtra("oneselfid", oneselfid);
                }
                intent.putExtra("starttime", starttime);
                intent.putExtra("endTime", endTime);
                intent.putExtra("peopleNum", String.valueOf(peopleNum)); // 人数
                intent.putExtra("exceptionCase", exceptionCase);
                intent.putExtra("regionId", regionId);
                startActivity(intent);
            }
        });

        // Passenger buttons: a 300 ms debounce, then the count is stored and the tapped button
        // turns green while the other two turn white. The highlight when the popup opens comes
        // from the layout, while peopleNum is 1 from onResume.
        button_one.setOnClickListener(new View.OnClickListener() { // 点击1可乘坐人数
            @Override
            public void onClick(View v) {
                double l1 = System.currentTimeMillis() - lastClick;
                if (l1 <= 300) {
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
        // Same as button_one, with a count of 2.
        button_two.setOnClickListener(new View.OnClickListener() { // 点击2可乘坐人数
            @Override
            public void onClick(View v) {
                double l1 = System.currentTimeMillis() - lastClick;
                if (l1 <= 300) {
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
        // Same as button_one, with a count of 3.
        button_three.setOnClickListener(new View.OnClickListener() { // 点击3可乘坐人数
            @Override
            public void onClick(View v) {
                double l1 = System.currentTimeMillis() - lastClick;
                if (l1 <= 300) {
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
     * 获取路径
     */
    @Override
    public void onDriveRouteSearched(DriveRouteResult result, int i) {

        // A route is drawn only for code 1000 with at least one path, and the first path is used.
        if (i == 1000) {
            if (result != null && result.getPaths() != null && result.getPaths().size() > 0) {
                DrivePath drivePath = result.getPaths().get(0);
                if (drivePath == null) {
                    return;
                }
                // The overlay draws the path between the result's start and target; node icons and
                // traffic colouring are off, and zoomToSpan fits the camera to the route.
                DrivingRouteOverlayCarpool drivingRouteOverlay = new DrivingRouteOverlayCarpool(
                        getActivity(), aMap, drivePath,
                        result.getStartPos(),
                        result.getTargetPos(), null);
                drivingRouteOverlay.setNodeIconVisibility(false); // 设置节点marker是否显示
                drivingRouteOverlay.setIsColorfulline(false); // 是否用颜色展示交通拥堵情况
                // removeFromMap runs on the new overlay before addToMap; earlier overlays are
                // removed by the aMap.clear() calls made before each route request.
                drivingRouteOverlay.removeFromMap();
                drivingRouteOverlay.addToMap();
                drivingRouteOverlay.zoomToSpan();
                // distance becomes the path length in metres, and the label shows kilometres with
                // two decimals: 12346 m gives 12.346, shown as 全程12.35km, and 800 m gives 0.80.
                distance = (long) drivePath.getDistance();
                double l = distance;
                l = (l / 1000);
                DecimalFormat df = new DecimalFormat("#####0.00");
                String s = df.format(l);
                text_distance.setText("全程" + s + "km");
                Log.e(TAG, "onDriveRouteSearched: " + distance);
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
     * Shared failure path of the region request: on the UI thread it closes the loading dialog,
     * clears the field so the next tap can create one, and shows the network toast. With no
     * activity, it does nothing.
     */
    private void dismissLoadingOnError() {
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
                ToastUtils.showToast(activity, "网络异常");
            }
        });
    }

    /**
     * Sets the activity window's alpha and adds FLAG_DIM_BEHIND; showNumber calls it with 0.4 on
     * open and 1.0 on dismiss.
     */
    private void chageWindown(float alpha) {
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = alpha;
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getActivity().getWindow().setAttributes(lp);

    }
    /**
     * 检测手机号码是否合法
     */
    public static boolean isMobileNO(String mobileNums) {
        // The pattern needs 11 digits: a 1, then an allowed second and third digit (for example
        // any third digit after 13, 18 or 19, but not 4 after 15), then eight more. 13800000000
        // matches; 15400000000 doesn't.
        String telRegex = "^((13[0-9])|(14[5,7,9])|(15[^4])|(18[0-9])|(16[6,8])|(17[0,1,3,5,6,7,8])|(19[0-9]))\\d{8}$";

        // Null or empty input returns false before the pattern is tried.
        if (TextUtils.isEmpty(mobileNums)) {
            return false;
        } else {
            return mobileNums.matches(telRegex);
        }
    }
}
