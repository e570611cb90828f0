/*
 * Runs the taxi-hailing screen. The user pans a map under a marker pinned at its centre, and the
 * centre becomes a pickup address by reverse geocoding or, when that fails, by a one-result POI
 * search. The button then posts an order with that address and its province, city, district and
 * coordinates. The button's label doubles as the screen state: "呼叫出租车" is idle and "取消订单" is
 * waiting for a driver, and the success, cancel and push paths switch largely the same views, map
 * gestures and chronometer between the two. Cancelling chains a pre-cancel request, a confirmation
 * dialog and a reason dialog whose confirm posts the status change, while EventBus push messages
 * hand an accepted order to the order screen.
 */
package com.quarilor.consumer_android.Activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.Interpolator;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import cn.jpush.android.api.CustomMessage;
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
import com.quarilor.consumer_android.Utils.LoadingDialog;
import com.quarilor.consumer_android.Utils.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own listener for view clicks, POI search results, reverse geocoding and map
 * taps. Much of its state lives in fields that several asynchronous callbacks overwrite, so the
 * last callback to finish decides what the order request sends.
 */
public class CallTaxiActivity extends BaseActivity implements View.OnClickListener, PoiSearch.OnPoiSearchListener, GeocodeSearch.OnGeocodeSearchListener, AMap.OnMapClickListener {

    private MapView mapview;
    private AMap aMap;
    private ImageView driver_location;
    private TextView driver_Address;
    private ImageView back;
    private Button confim_Call_btn;
    private LinearLayout driver_Address_ll;
    /**
     * Copied once from MyApplication in initView and used only to build lp, the marker's first
     * position; later moves do not update these two.
     */
    private double lon;
    private double lat;
    /**
     * Area code sent as "adcode" with the order. It is written by the camera-finish reverse
     * geocode, by onPoiSearched and by onActivityResult; while it is still null the parameter is
     * left out.
     */
    private String citycode;
    private LinearLayout relat_prompt;
    private View prompt_view;
    private TextView title_text;
    private CheckBox calltaxi_check_cancel,calltaxi_check_telephone,calltaxi_check_breakAppointment,calltaxi_check_othervehicles,calltaxi_check_otherreasons;
    private Dialog dialog, dialog4, dialog5,dialog_cancel;
    private LatLonPoint lp; // 显示地图中心点
    private String addressName;
    private MyLocationStyle myLocationStyle;
    private Marker locationMarker;
    private AddressSearchTextEntity mAddressEntityFirst;
    /**
     * Read in initMap before the layout listener re-pins the marker, so it holds lp's coordinates;
     * onRegeocodeSearched uses it as the point of mAddressEntityFirst.
     */
    private LatLng mFinalChoosePosition;// 最后选择的经纬度,

    /**
     * Last POI search result. When it is non-empty, item 0 is sent as the start point to the
     * search screen in preference to myStartlat/myStartlng and myTitle.
     */
    private ArrayList<PoiItem> poiItems;// poi数据
    private PoiSearch.Query query;
    private PoiSearch poiSearch;
    /**
     * Pickup coordinates sent with the order. A value of exactly 0 counts as unset, and
     * initCallorder then omits the parameter.
     */
    private double myStartlat, myStartlng;
    private LinearLayout driver_ll;
    private ImageView imagview_right;
    private RelativeLayout relat_timing;
    private boolean isOnItem;
    /**
     * Title returned by the search screen; it is sent back as "starttitle" only when there is no
     * POI result.
     */
    private String myTitle;
    private String city;
    /**
     * Status passed in by the launcher; "0" makes initView restore the waiting-for-driver state
     * instead of the idle one.
     */
    private String orderStatus;
    private String detailAddress;
    private String userId, phone;
    private TextView waitingtime, orderrate,callTaxi_number,callTaxi_name;
    private Chronometer chronometer;
    /**
     * Wait estimate in seconds and order-rate percent last shown. They are read from preferences
     * so that reopening the screen shows the same figures, and 0 means nothing is stored.
     */
    private int second,ordernum;
    /**
     * Preferences file "transition", holding userId, phone and the two persisted estimates "num"
     * and "ordernum".
     */
    private SharedPreferences pre;
    /**
     * Inclusive bounds in seconds for the random wait estimate drawn in initCallorder.
     */
    private int min = 100;
    private int max = 120;
    /**
     * Inclusive bounds for the random order-rate percentage drawn in initCallorder.
     */
    private int ordermin = 85;
    private int ordermax = 96;
    private String orderId;
    /**
     * Epoch milliseconds from the intent; initView starts the chronometer as if it had been
     * running since this moment. It is 0 when the extra is absent.
     */
    private long acceptOrderTime;
    /**
     * Province, city and district names sent with the order. Reverse geocoding, the POI fallback
     * and the search screen's result each overwrite all three.
     */
    private String provincename;
    private String cityname;
    private String adname;
    /**
     * Driver name, phone and plate taken from the pre-cancel response's "data" and shown above the
     * cancel dialog.
     */
    private String name, callphone, carNo;
    private View confim_reason_line,confim_reason_line1;
    private RelativeLayout calltaxi_driver_phone,calltaxi_driver_number;
    private TextView callTaxi_phone;
    /**
     * One timestamp shared by the dial, order/cancel and address buttons, so a tap on any of them
     * also blocks the others for a second.
     */
    private long lastClick;

    /**
     * onActivityResult sets 1 just before its moveCamera, and the next onCameraChangeFinish
     * consumes it and puts it back to 0.
     */
    private int Judge_the_map_sliding;//1表示通过选择地址移动地图，0表示手动滑动地图
    /**
     * Push messages are acted on only while this is 1; onResume and a successful onActivityResult
     * set it, and handing off to the order screen clears it.
     */
    private int isCurrentPage;//判断当前是否是本页面，是1 不是0
    /**
     * Null whenever no loading dialog is up. The response paths that dismiss it also null it,
     * which lets the next request create a fresh one.
     */
    private Dialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_taxi2);
        // The extras have to be read before initView, because initView chooses between the idle
        // and waiting layouts from orderStatus.
        Intent intent = getIntent();
        if (intent != null) {
            orderStatus = intent.getStringExtra("orderStatus");
            detailAddress = intent.getStringExtra("detailAddress");
            orderId = intent.getStringExtra("id");
            // Defaults to 0 when the launcher passes no time.
            acceptOrderTime = intent.getLongExtra("acceptOrderTime", 0);
        }
        initView(savedInstanceState);
    }

    /**
     * Binds views and listeners, sets up the map, restores the waiting state when orderStatus is
     * "0", and reveals the bottom panel after a second.
     */
    private void initView(Bundle Bundle) {
        Judge_the_map_sliding=0;
        isCurrentPage=1;
        // The persisted wait and order-rate estimates are loaded below together with the user's id
        // and phone.
        pre = getSharedPreferences("transition", Context.MODE_PRIVATE);
        userId = pre.getString("userId", null);
        phone = pre.getString("phone", null);
        second = pre.getInt("num", 0);
        ordernum=pre.getInt("ordernum",0);
        isOnItem = false;
        // MyApplication.cityCode is passed as the city of the POI fallback search in
        // doSearchQuery.
        city = MyApplication.cityCode;

        lon = MyApplication.mLongitude;
        lat = MyApplication.mLatitude;
        lp = new LatLonPoint(lat, lon);
        back = (ImageView) findViewById(R.id.back);
        mapview = (MapView) findViewById(R.id.mapView);
        driver_location = (ImageView) findViewById(R.id.driver_location);
        driver_Address = (TextView) findViewById(R.id.driver_Address);
        confim_Call_btn = (Button) findViewById(R.id.confim_Call_btn);
        driver_Address_ll = (LinearLayout) findViewById(R.id.driver_Address_ll);
        relat_prompt = (LinearLayout) findViewById(R.id.relat_prompt);
        prompt_view = findViewById(R.id.prompt_view);
        title_text = (TextView) findViewById(R.id.title_text);
        back.setOnClickListener(this);
        driver_Address_ll.setOnClickListener(this);
        confim_Call_btn.setOnClickListener(this);
        driver_location.setOnClickListener(this);
        driver_ll = (LinearLayout) findViewById(R.id.driver_ll);
        // Passing null still marks the panel clickable, so taps on it are consumed by the panel
        // itself.
        driver_ll.setOnClickListener(null);
        imagview_right = (ImageView) findViewById(R.id.imagview_right);
        confim_reason_line=(View)findViewById(R.id.confim_reason_line);
        confim_reason_line1=(View)findViewById(R.id.confim_reason_line1);
        calltaxi_driver_phone=(RelativeLayout)findViewById(R.id.calltaxi_driver_phone);
        callTaxi_phone=(TextView)findViewById(R.id.callTaxi_phone);
        callTaxi_name=(TextView)findViewById(R.id.callTaxi_name);
        calltaxi_driver_number=(RelativeLayout)findViewById(R.id.calltaxi_driver_number);
        callTaxi_number=(TextView)findViewById(R.id.callTaxi_number);
        calltaxi_driver_phone.setOnClickListener(this);
        waitingtime = (TextView) findViewById(R.id.waitingtime);
        orderrate = (TextView) findViewById(R.id.orderrate);
        chronometer = (Chronometer) findViewById(R.id.chronometer);
        relat_timing = (RelativeLayout) findViewById(R.id.relat_timing);
        relat_timing.setOnClickListener(null);
        // Has to run before the orderStatus block, which turns off aMap's scroll and zoom
        // gestures.
        initMap(Bundle);
        // The guard prevents registering twice; onDestroy removes the registration.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        try {
            // Rebuilds the waiting state: red cancel button, prompt and timer shown, address fixed
            // and map gestures off, matching what a successful initCallorder sets.
            if (orderStatus != null && orderStatus.equals("0")) {
                confim_Call_btn.setText("取消订单");
                title_text.setText("待接单");
                confim_Call_btn.setBackgroundResource(R.drawable.button_circle_red);
                relat_prompt.setVisibility(View.VISIBLE);
                relat_timing.setVisibility(View.VISIBLE);
                prompt_view.setVisibility(View.VISIBLE);
                driver_Address.setText(detailAddress);
                driver_Address_ll.setClickable(false);
                imagview_right.setVisibility(View.GONE);
                aMap.getUiSettings().setScrollGesturesEnabled(false);// 关闭地图的手势功能
                aMap.getUiSettings().setZoomGesturesEnabled(false);// 关闭地图的手势功能
                // The chronometer base is moved back by the time already passed since acceptance.
                // Example: accepted 90,000 ms ago gives a base of elapsedRealtime() − 90000, so it
                // starts at 01:30.
                long caratetime = System.currentTimeMillis();
                long timeCount = caratetime - acceptOrderTime;
                chronometer.setBase(SystemClock.elapsedRealtime() - timeCount);
                chronometer.start();
                // A stored value of 0 leaves the layout's own text in place.
                if (second != 0) {
                    waitingtime.setText("预计等待" + second + "秒，");
                }
                if (ordernum != 0) {
                    orderrate.setText("成单率为" + ordernum + "%");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Registers the user id as the JPush alias with sequence 0; the order and cancel clicks
        // set it again before their requests.
        JPushInterface.setAlias(CallTaxiActivity.this, 0, userId);
        // The try and the finally blocks each post the same one-second reveal of driver_ll.
        // Setting VISIBLE twice has the same effect as setting it once.
        try {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    driver_ll.setVisibility(View.VISIBLE);
                }
            }, 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    driver_ll.setVisibility(View.VISIBLE);
                }
            }, 1000);
        }
    }

    /**
     * Creates the map once, with no built-in buttons and a one-shot location layer at zoom 16. It
     * pins a marker to the view's centre and installs the camera listener that turns each manual
     * pan into a jump animation and a reverse geocode.
     */
    private void initMap(Bundle Bundle) {
        // Forwards the saved state to the MapView, which needs it before its map is used; the
        // lifecycle overrides below forward resume, pause, save and destroy.
        mapview.onCreate(Bundle);
        if (aMap == null) {
            aMap = mapview.getMap();
            aMap.getUiSettings().setZoomControlsEnabled(false);
            aMap.getUiSettings().setMyLocationButtonEnabled(false);
            aMap.getUiSettings().setScrollGesturesEnabled(true);// 地图的手势功能
            aMap.getUiSettings().setZoomGesturesEnabled(true);// 地图的手势功能
            myLocationStyle = new MyLocationStyle();//更改定位的UI
            myLocationStyle.myLocationType(1);//定位一次，且将视角移动到地图中心点
            // The location layer's icon and circle colours are replaced, so the pinned marker
            // added below is what marks the pickup point.
            myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.transparency));
            myLocationStyle.radiusFillColor(Color.TRANSPARENT);//设置圆形的填充颜色
            myLocationStyle.strokeColor(Color.TRANSPARENT);//设置定位蓝点精度圆圈的边框颜色
            myLocationStyle.showMyLocation(true);//设置是否显示定位小蓝点
            aMap.setMyLocationStyle(myLocationStyle);
            aMap.setOnMapClickListener(this);
            aMap.setMyLocationEnabled(true); // 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
            aMap.moveCamera(CameraUpdateFactory.zoomTo(16));//设置地图缩放级别

            // The marker is first placed at lp and is not draggable; the layout listener then
            // fixes it to the view's centre in pixels.
            MarkerOptions markerOption = new MarkerOptions();
            markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.en))
                    .position(new LatLng(lp.getLatitude(),
                            lp.getLongitude()))
                    .draggable(false);
            locationMarker = aMap.addMarker(markerOption);
            // 布局完成后把marker固定在地图中心
            mapview.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener is removed first because layout passes repeat, and the pinning
                    // needs to run only once.
                    mapview.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    // A shift right by 1 halves each size, so a 1080×1920 view pins the marker at
                    // pixel (540, 960). From then on the marker stays there while the map moves,
                    // so the camera target under it is the pickup point.
                    locationMarker.setPositionByPixels(mapview.getWidth() >> 1, mapview.getHeight() >> 1);
                    locationMarker.showInfoWindow();
                }
            });
            mFinalChoosePosition = locationMarker.getPosition();// 地图中心点
        }
        // Installed outside the null check, so each call to initMap replaces the previous camera
        // listener.
        aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition position) {
                // Any camera movement clears isOnItem.
                isOnItem = false;
            }

            @Override
            public void onCameraChangeFinish(CameraPosition cameraPosition) {
                // A move made by onActivityResult for a chosen address skips the animation and the
                // geocode, so the title picked on the search screen stays in the address label.
                if(Judge_the_map_sliding==1){
                    Judge_the_map_sliding=0;
                    return;
                }else{
                    startJumpAnimation();
                    // Only 0 and 1 are ever assigned to the flag, so this check always holds once
                    // the branch above has returned for 1.
                    if (Judge_the_map_sliding==0) {//判断是手动滑动地图
                        // A new GeocodeSearch with its own anonymous listener is made for each
                        // pan, so results of this path do not reach the activity's
                        // onRegeocodeSearched.
                        GeocodeSearch geocodeSearch = new GeocodeSearch(CallTaxiActivity.this);
                        LatLonPoint lp = new LatLonPoint(cameraPosition.target.latitude, cameraPosition.target.longitude);
                        // Reverse-geocodes the camera target within a 200 m radius, using the AMap
                        // coordinate type.
                        RegeocodeQuery query = new RegeocodeQuery(lp, 200, GeocodeSearch.AMAP);
                        geocodeSearch.getFromLocationAsyn(query);// 设置异步逆地理编码请求
                        geocodeSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
                            @Override
                            public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int i) {
                                // 1000 is the success code the AMap callbacks are checked against
                                // throughout this class.
                                if (i == 1000) {
                                    citycode = regeocodeResult.getRegeocodeAddress().getAdCode();//获取区域编码
                                    provincename = regeocodeResult.getRegeocodeAddress().getProvince();//获取省名
                                    cityname = regeocodeResult.getRegeocodeAddress().getCity();//获取城市名
                                    adname = regeocodeResult.getRegeocodeAddress().getDistrict();//获取区县名
                                    String address = provincename + cityname + adname;
                                    // Removes the province + city + district prefix when the
                                    // formatted address begins with it. Example: a 9-character
                                    // prefix on a 15-character formatted address leaves the last 6
                                    // characters.
                                    String formatAddress = regeocodeResult.getRegeocodeAddress().getFormatAddress();
                                    String addresstwo = formatAddress.startsWith(address) ? formatAddress.substring(address.length()) : formatAddress;
                                    // For this one address and area-code pair, the label and the
                                    // start coordinates are left unchanged; the four name and code
                                    // fields above have already been overwritten.
                                    if (addresstwo.equals("街道景山公园") && citycode.equals("110102")) {

                                    } else {
                                        driver_Address.setText(addresstwo);
                                        // The start point is the camera target, which is the point
                                        // under the centre-pinned marker.
                                        myStartlat = cameraPosition.target.latitude;
                                        myStartlng = cameraPosition.target.longitude;
                                    }
                                } else {
                                    // On a failed reverse geocode, the nearest-area POI lookup
                                    // fills the address and order fields through onPoiSearched
                                    // instead.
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

    @Override
    public void onClick(View v) {
        // Dispatches on view id. The order, dial and address cases share the one-second lastClick
        // debounce, and the checkbox rows route to isChecked.
        switch (v.getId()) {
            case R.id.back:
                Judge_the_map_sliding=0;
                finish();
                break;
            case R.id.driver_location://点击位置定位到中心
                // This move does not set Judge_the_map_sliding, so it animates the marker and
                // reverse-geocodes the device location like a manual pan.
                aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(MyApplication.mLatitude, MyApplication.mLongitude)));
                break;
            //拨打电话
            case R.id.calltaxi_driver_phone:
                // Example: taps at 5000 ms and 5800 ms differ by 800 ≤ 1000, so the second is
                // dropped and lastClick stays 5000; a tap at 6001 ms then passes.
                long currentTime = System.currentTimeMillis();
                if (currentTime - lastClick <= 1000) {
                    return;
                } else {
                    lastClick = currentTime;
                }
                // Dials whatever the phone text view shows. ACTION_DIAL opens the dialer with the
                // number filled in and does not place the call.
                String trim = callTaxi_phone.getText().toString().trim();
                Intent intentphone = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + trim));
                startActivity(intentphone);
                break;
            // Each checkbox and its surrounding row map to the same index, so tapping either one
            // selects that reason. These views exist only after dialog_one2 has built the reason
            // dialog.
            case R.id.calltaxi_check_cancel:
                isChecked(1);
            break;
            case R.id.calltaxi_check_telephone:
                isChecked(2);
            break;
            case R.id.calltaxi_check_breakAppointment:
                isChecked(3);
            break;
            case R.id.calltaxi_check_othervehicles:
                isChecked(4);
            break;
            case R.id.calltaxi_check_otherreasons:
                isChecked(5);
            break;
            case R.id.calltaxi_check_cancel_rl:
                isChecked(1);
                break;
            case R.id.calltaxi_check_telephone_rl:
                isChecked(2);
                break;
            case R.id.calltaxi_check_breakAppointment_rl:
                isChecked(3);
                break;
            case R.id.calltaxi_check_othervehicles_rl:
                isChecked(4);
                break;
            case R.id.calltaxi_check_otherreasons_rl:
                isChecked(5);
                break;
            case R.id.confim_Call_btn:
                long currentTimeMillis = System.currentTimeMillis();
                if (currentTimeMillis - lastClick <= 1000) {
                    return;
                } else {
                    lastClick = currentTimeMillis;
                }
                // The trimmed button label is the order state, so the strings compared here must
                // match the ones every setText on confim_Call_btn writes.
                if (confim_Call_btn.getText().toString().trim().equals("呼叫出租车")) {
                    JPushInterface.setAlias(CallTaxiActivity.this, 0, userId);
                    initCallorder();
                } else if (confim_Call_btn.getText().toString().trim().equals("取消订单")) {
                    JPushInterface.setAlias(CallTaxiActivity.this, 0, userId);
                    //订单取消前的验证预处理
                    HashMap<String,String> map=new HashMap<>();
                    map.put("orderId", orderId);
                    map.put("orderType","1");
                    map.put("phone",phone);
                    NetworkUtils.sendPost("https://api.taxi.example/taxiApp/orderCommon/preCancelOrder",map,this,new NetworkUtils.HttpCallback(){
                        @Override
                        public void onSuccess(JSONObject res) {
                            //如果请求成功并且网络数据获取成功,就会执行这里的代码
                            try {
                                // Code 1 leads on to the cancel confirmation, −8 to the
                                // frozen-account dialog, and any other code to a toast of the
                                // server's msg. A JSONException is only printed.
                                int code= res.getInt("code");
                                if(code==1){//验证处理成功，弹出订单取消提示确认框（1 验证处理成功）
                                    final String msg= res.getString("msg");
                                    // When "data" is present, the driver's name, phone and plate
                                    // are stored, and the UI block below shows them with the title
                                    // "进行中" before the dialog opens.
                                    if(!res.isNull("data")){
                                        JSONObject data=res.getJSONObject("data");
                                        name=data.getString("name");
                                        callphone=data.getString("phone");
                                        carNo=data.getString("carNo");
                                    }
                                    // View changes from the response are posted through
                                    // runOnUiThread, and each branch does so separately.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if(!res.isNull("data")){
                                                confim_reason_line.setVisibility(View.VISIBLE);
                                                calltaxi_driver_phone.setVisibility(View.VISIBLE);
                                                calltaxi_driver_number.setVisibility(View.VISIBLE);
                                                confim_reason_line1.setVisibility(View.VISIBLE);
                                                callTaxi_phone.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                                                callTaxi_name.setText("("+name+")");
                                                callTaxi_number.setText(carNo);
                                                callTaxi_phone.setText(callphone);
                                                title_text.setText("进行中");
                                            }
                                            //弹出对话框
                                            if (dialog_cancel == null) {
                                                dialog_cancel = dialog_preCancelOrder(CallTaxiActivity.this,msg);
                                                if (CallTaxiActivity.this != null && !CallTaxiActivity.this.isFinishing()) {
                                                    //防止出现BadTokenException的异常
                                                    dialog_cancel.show();
                                                }
                                            } else if(!dialog_cancel.isShowing()) {
                                                dialog_cancel = dialog_preCancelOrder(CallTaxiActivity.this,msg);
                                                if (dialog_cancel != null && !CallTaxiActivity.this.isFinishing()) {
                                                    //防止出现BadTokenException的异常
                                                    dialog_cancel.show();
                                                }
                                            }
                                        }
                                    });
                                }else if(code== -8){//账户被冻结
                                    final String msg = res.getString("msg");
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (loadingDialog != null) {
                                                loadingDialog.dismiss();
                                                loadingDialog = null;
                                            }
                                            if (dialog == null) {
                                                dialog = dialog_consumerhotline(CallTaxiActivity.this,msg);
                                                if (CallTaxiActivity.this != null && !CallTaxiActivity.this.isFinishing()) {
                                                    //防止出现BadTokenException的异常
                                                    dialog.show();
                                                }
                                            } else if(!dialog.isShowing()) {
                                                dialog = dialog_consumerhotline(CallTaxiActivity.this, msg);
                                                if (dialog != null && !CallTaxiActivity.this.isFinishing()) {
                                                    //防止出现BadTokenException的异常
                                                    dialog.show();
                                                }
                                            }
                                        }
                                    });
                                }else{
                                    final String msg= res.getString("msg");
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(CallTaxiActivity.this, msg, Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
                break;
            // Opens the address search screen once a location lookup answers, sending a start
            // point, title and district; the chosen place returns through onActivityResult with
            // request code 200.
            case R.id.driver_Address_ll:
                long currentTime1 = System.currentTimeMillis();
                if (currentTime1 - lastClick <= 1000) {
                    return;
                } else {
                    lastClick = currentTime1;
                }
                // The district arrives in a callback, so the search screen is opened after the
                // answer, with the value just read when the fix succeeded.
                new AMapLocUtils().getLonLat(this, new AMapLocUtils.LonLatListener() {
                    @Override
                    public void getLonLat(AMapLocation location) {
                        MyApplication.district = location.getDistrict();
                    }

                    @Override
                    public void answered() {
                        // A stored POI result takes priority. Otherwise the last coordinates and
                        // search title are sent, which can be 0 and null before any pan or search
                        // has set them.
                        if (poiItems != null && poiItems.size() > 0) {
                            Intent intent = new Intent(CallTaxiActivity.this, CallTaxiSearchAddressActivity.class);
                            intent.putExtra("startlat", poiItems.get(0).getLatLonPoint().getLatitude());
                            intent.putExtra("startlng", poiItems.get(0).getLatLonPoint().getLongitude());
                            intent.putExtra("starttitle", poiItems.get(0).getTitle());
                            intent.putExtra("city", MyApplication.district);
                            intent.putExtra("hint", "address");
                            startActivityForResult(intent, 200);
                        } else {
                            Intent intent = new Intent(CallTaxiActivity.this, CallTaxiSearchAddressActivity.class);
                            intent.putExtra("startlat", myStartlat);
                            intent.putExtra("startlng", myStartlng);
                            intent.putExtra("starttitle", myTitle);
                            intent.putExtra("city", MyApplication.district);
                            intent.putExtra("hint", "address");
                            startActivityForResult(intent, 200);
                        }
                    }
                });
                break;
        }
    }

    /**
     * Makes the five reason checkboxes act as one radio group. Example: select 3 checks the third
     * box and unchecks the other four, and any value outside 1–5 unchecks all five. The fields are
     * assigned in dialog_one2, which must have run first.
     */
    private void isChecked(int select){
        if (select== 1) {
            calltaxi_check_cancel.setChecked(true);
        }else{
            calltaxi_check_cancel.setChecked(false);
        }
        if (select == 2) {
            calltaxi_check_telephone.setChecked(true);
        }else{
            calltaxi_check_telephone.setChecked(false);
        }
        if (select == 3) {
            calltaxi_check_breakAppointment.setChecked(true);
        }else{
            calltaxi_check_breakAppointment.setChecked(false);
        }
        if (select == 4) {
            calltaxi_check_othervehicles.setChecked(true);
        }else{
            calltaxi_check_othervehicles.setChecked(false);
        }
        if (select == 5) {
            calltaxi_check_otherreasons.setChecked(true);
        }else{
            calltaxi_check_otherreasons.setChecked(false);
        }
    }

    /**
     * Posts a new taxi order and, on code 1, stores the returned id and switches the screen into
     * the waiting state with fresh random estimates. Other codes show the server's msg in a
     * dialog, and a transport error shows it as a toast.
     */
    private void initCallorder() {//进行网络数据请求
        // The loading dialog is created only when none is up, so a second request while one is
        // pending does not open another.
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog.createLoadingDialog(this, "正在加载中...");
            loadingDialog.show();
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("userId", userId);
        // Optional location fields are added only when known; a null name or a zero coordinate is
        // left out of the request, not sent empty.
        if (citycode != null) {
            map.put("adcode", citycode);
        }
        if (myStartlat != 0) {
            map.put("userLat", String.valueOf(myStartlat));
        }
        if (myStartlng != 0) {
            map.put("userLng", String.valueOf(myStartlng));
        }
        Log.e("TAG", "getLonLat-----" + String.valueOf(myStartlat) + "------------" + String.valueOf(myStartlng));
        if (provincename != null) {
            map.put("provinceName", provincename);
        }
        if (cityname != null) {
            map.put("cityName", cityname);
        }
        if (adname != null) {
            map.put("districtName", adname);
        }
        // The address sent is whatever the label shows: the reverse-geocoded text, the POI title
        // or the search screen's title.
        map.put("detailAddress", driver_Address.getText().toString().trim());
        map.put("phone", phone);
        NetworkUtils.sendPost(
                "https://api.taxi.example/taxiApp/TxOrderController/addTxOrder", map, this, new NetworkUtils.HttpCallback() {
                    @Override
                    public void onSuccess(JSONObject res) {
                        //如果请求成功并且网络数据获取成功,就会执行这里的代码
                        try {
                            int code = res.getInt("code");
                            if (code == 1) {
                                JSONObject data = res.getJSONObject("data");
                                final String id = data.getString("id");
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (loadingDialog != null) {
                                            loadingDialog.dismiss();
                                            loadingDialog = null;
                                        }
                                        // The returned id is what the later pre-cancel and cancel
                                        // requests send as orderId.
                                        orderId = id;
                                        confim_Call_btn.setText("取消订单");
                                        title_text.setText("待接单");
                                        confim_Call_btn.setBackgroundResource(R.drawable.button_circle_red);
                                        relat_prompt.setVisibility(View.VISIBLE);
                                        relat_timing.setVisibility(View.VISIBLE);
                                        prompt_view.setVisibility(View.VISIBLE);
                                        driver_Address_ll.setClickable(false);
                                        imagview_right.setVisibility(View.GONE);
                                        aMap.getUiSettings().setScrollGesturesEnabled(false);// 关闭地图的手势功能
                                        aMap.getUiSettings().setZoomGesturesEnabled(false);// 关闭地图的手势功能
                                        confim_reason_line.setVisibility(View.GONE);
                                        calltaxi_driver_phone.setVisibility(View.GONE);
                                        calltaxi_driver_number.setVisibility(View.GONE);
                                        confim_reason_line1.setVisibility(View.GONE);
                                        Random random = new Random();
                                        // nextInt(120) gives 0–119, % 21 folds it to 0–20, and +
                                        // 100 gives 100–120. Example: a draw of 50 gives 50 % 21 =
                                        // 8, shown as 108 seconds.
                                        int s = random.nextInt(max) % (max - min + 1) + min;
                                        waitingtime.setText("预计等待" + s + "秒，");
                                        Random random_order = new Random();
                                        // nextInt(96) gives 0–95, % 12 folds it to 0–11, and + 85
                                        // gives 85–96. Example: a draw of 40 gives 40 % 12 = 4,
                                        // shown as 89%.
                                        int order_ness = random_order.nextInt(ordermax) % (ordermax - ordermin + 1) + ordermin;
                                        orderrate.setText("成单率为" + order_ness + "%");
                                        // The timer starts from zero at the moment of a successful
                                        // order.
                                        chronometer.setBase(SystemClock.elapsedRealtime());
                                        chronometer.start();
                                        // Saves both figures under "num" and "ordernum" so that
                                        // initView can show them again; commit writes
                                        // synchronously before returning.
                                        SharedPreferences.Editor edit = pre.edit();
                                        edit.putInt("num", s);
                                        edit.putInt("ordernum", order_ness);
                                        edit.commit();
                                    }
                                });
                            } else {
                                final String msg = res.getString("msg");
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (loadingDialog != null) {
                                            loadingDialog.dismiss();
                                            loadingDialog = null;
                                        }
                                        // Same pattern as the other dialogs: build and show only
                                        // when no dialog exists or the current one is hidden, and
                                        // skip showing while finishing.
                                        if (dialog == null) {
                                            dialog = dialog_one1(CallTaxiActivity.this, msg);
                                            if (CallTaxiActivity.this != null && !CallTaxiActivity.this.isFinishing()) {
                                                //防止出现BadTokenException的异常
                                                dialog.show();
                                            }
                                        } else if(!dialog.isShowing()) {
                                            dialog = dialog_one1(CallTaxiActivity.this, msg);
                                            if (dialog != null && !CallTaxiActivity.this.isFinishing()) {
                                                //防止出现BadTokenException的异常
                                                dialog.show();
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
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (loadingDialog != null) {
                                    loadingDialog.dismiss();
                                    loadingDialog = null;
                                }
                                Toast.makeText(CallTaxiActivity.this, msg, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
        );
    }

    /**
     * Bounces the centre marker after a pan. It targets the map point 125 dp above the marker on
     * screen and lets the interpolator carry it up and back within 600 ms.
     */
    public void startJumpAnimation() {
        if (locationMarker != null) {
            //根据屏幕距离计算需要移动的目标点
            final LatLng latLng = locationMarker.getPosition();
            Point point = aMap.getProjection().toScreenLocation(latLng);
            // Screen y grows downward, so subtracting moves the target up; with a density of 3,
            // 125 dp is 375 pixels.
            point.y -= dip2px(this, 125);
            LatLng target = aMap.getProjection()
                    .fromScreenLocation(point);
            //使用TranslateAnimation，填写一个需要移动的目标点
            Animation animation = new TranslateAnimation(target);
            animation.setInterpolator(new Interpolator() {
                @Override
                public float getInterpolation(float input) {
                    // 模拟重加速度的interpolator
                    if (input <= 0.5) {
                        // The curve rises from 0 at input 0 to 0.5 at 0.5 and falls back to 0 at
                        // 1, so the marker ends where it began. Example: 0.25 maps to 0.5 −
                        // 2·0.0625 = 0.375, and 0.75 to 0.5 − √(0.25·0.75) ≈ 0.067.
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
            Log.e("amap", "screenMarker is null");
        }
    }
    /**
     * Converts dp to pixels and rounds to the nearest pixel by adding 0.5 before truncation.
     * Example: 125 dp at density 2.75 is 343.75 + 0.5 = 344.25, which gives 344.
     */
    private static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 开始进行poi搜索
     */
    private void doSearchQuery(String city, double lat, double lon) {
        // Fallback when reverse geocoding fails: an asynchronous search for one POI of the listed
        // types within 100 m of the camera target, with an empty keyword. The result arrives in
        // onPoiSearched because the activity registers itself as the listener.
        Log.e("TAG", "initView4: 走了搜索" + lat+ lon);
        // The categories are joined with "|" into one type filter string.
        String mType = "政府|写字楼|医院|公园|学校|大学|高中|幼儿园|中学|小学|著名景点|小区|ktv|银行|网吧|酒店|广场|地铁|商场|火锅|美食|宾馆|快捷酒店|如家|汉庭|汽车站|火车站|公交站|客运站|公交枢纽站|飞机场|洗车|驾校|4S店|洗浴|足疗|电影院|酒吧|农家乐|体育馆|游泳馆|娱乐|游乐园|博物院|动物园|植物园|展览馆|纪念馆|教堂|寺庙|快递|诊所|美容美发|照相馆|理发店|移动营业厅|联通营业厅|邮局|电信营业厅|幼儿园|图书馆|超市|药店|便利店|书店|花店|批发市场|文具店|眼镜店|批发市场";
        query = new PoiSearch.Query("", mType, "");// 第一个参数表示搜索关键字，第二个参数表示poi搜索类型
        // One item per page is enough because onPoiSearched reads only item 0.
        query.setPageSize(1);// 设置每页最多返回多少条poi item
        query.setExtensions("all");
        poiSearch = new PoiSearch(this, query);
        poiSearch.setOnPoiSearchListener(this);
        // The bound is a 100 m circle around the given point.
        poiSearch.setBound(new PoiSearch.SearchBound(new LatLonPoint(lat, lon), 100, true));//"true"表示返回搜索点周围指定范围内的poi
        poiSearch.searchPOIAsyn();// 异步搜索
    }

    /**
     * Stores the POI list and, when its first item's area code differs from the one checked, takes
     * that item's area code, coordinates and province, city and district names as the order's
     * start fields.
     */
    @Override
    public void onPoiSearched(PoiResult poiResult, int i) {
        if (i == 1000) {
            if (poiResult != null && poiResult.getQuery() != null) {// 搜索poi的结果
                // The list is stored even when the area-code check below skips it, so the search
                // screen can still use item 0 as the start point.
                poiItems = poiResult.getPois();// 取得第一页的poiitem数据，页数从数字0开始
                if (poiItems != null && poiItems.size() > 0) {
                    Log.e("TAG", "initView2: 走了poi检索" +  poiItems.get(0).getAdCode()+"--------"
                            +poiItems.get(0).getAdName()+"------"+poiItems.get(0).getCityCode()+"-------"
                            +poiItems.get(0).getLatLonPoint().getLatitude()+"----------"
                            +poiItems.get(0).getLatLonPoint().getLongitude());
                    if (!poiItems.get(0).getAdCode().equals("110102")) {//去除搜索条件中的景山公园
                        // The label changes only while the title is "打车", the idle state; the
                        // order fields below are still updated in the waiting state.
                        if(title_text.getText().toString().trim().equals("打车")){
                            driver_Address.setText(poiItems.get(0).getTitle());
                        }
                        citycode = poiItems.get(0).getAdCode();
                        myStartlat = poiItems.get(0).getLatLonPoint().getLatitude();
                        myStartlng = poiItems.get(0).getLatLonPoint().getLongitude();
                        provincename = poiItems.get(0).getProvinceName();
                        cityname = poiItems.get(0).getCityName();
                        adname = poiItems.get(0).getAdName();
                    }
                }
            }
        } else {
            // Any code other than 1000 shows a no-results toast and leaves the earlier fields as
            // they were.
            Toast.makeText(CallTaxiActivity.this, "对不起，没有搜索到相关数据！", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Required by OnPoiSearchListener; the class makes no single-item POI lookups.
     */
    @Override
    public void onPoiItemSearched(PoiItem poiItem, int i) {
    }

    /**
     * 经纬度转换类
     *
     * @param latlon
     * @return
     */
    public static LatLonPoint convertToLatLonPoint(LatLng latlon) {
        // Copies latitude and longitude into the search SDK's point type; a null argument throws
        // NullPointerException.
        return new LatLonPoint(latlon.latitude, latlon.longitude);
    }

    /**
     * Handles push messages on the main thread and acts only while this screen is current. For an
     * order of type "1", status "1" opens the order screen with the driver and order details and
     * resets this screen to idle, and status "8" shows a message dialog. Any missing key raises
     * JSONException, which is printed, and the message is then dropped.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetMessage(CustomMessage customMessage) {
        Log.e("TAG", "onGetMessage: " + customMessage.toString());
        String extra = customMessage.extra;
        try {
            // isCurrentPage is 1 once this screen resumes and 0 after a push opened the order screen.
            if(isCurrentPage==1){//判读是否是当前页面
                JSONObject jsonObject = new JSONObject(extra);
                String orderStatus = jsonObject.getString("orderStatus");
                String orderType = jsonObject.getString("orderType");
                String msg = jsonObject.getString("msg");
                if (orderType.equals("1")) {
                    if (orderStatus.equals("1")) {
                        // The "order" value is itself a JSON string, and it is parsed again for
                        // each field read below.
                        String carNo = new JSONObject(jsonObject.getString("order")).getString("carNo");
                        String driverContactMan = new JSONObject(jsonObject.getString("order")).getString("driverContactMan");
                        String driverRobbedJingDu = new JSONObject(jsonObject.getString("order")).getString("driverRobbedJingDu");
                        String driverRobbedWeiDu = new JSONObject(jsonObject.getString("order")).getString("driverRobbedWeiDu");
                        String id = new JSONObject(jsonObject.getString("order")).getString("id");
                        long acceptOrderTime = new JSONObject(jsonObject.getString("order")).getLong("acceptOrderTime");
                        String driverContactphone = new JSONObject(jsonObject.getString("order")).getString("driverContactPhone");
                        String detailAddress = new JSONObject(jsonObject.getString("order")).getString("detailAddress");
                        String userLat = new JSONObject(jsonObject.getString("order")).getString("userLat");
                        String userLng = new JSONObject(jsonObject.getString("order")).getString("userLng");
                        Intent intent = new Intent(this, CallTaxiOrderActivity.class);
                        intent.putExtra("carNo", carNo);
                        intent.putExtra("driverContactMan", driverContactMan);
                        intent.putExtra("driverRobbedJingDu", driverRobbedJingDu);
                        intent.putExtra("driverRobbedWeiDu", driverRobbedWeiDu);
                        intent.putExtra("id", id);
                        intent.putExtra("acceptOrderTime", acceptOrderTime);
                        intent.putExtra("driverContactphone", driverContactphone);
                        intent.putExtra("detailAddress", detailAddress);
                        intent.putExtra("userLat", userLat);
                        intent.putExtra("userLng", userLng);
                        // Lets the order screen know it was opened from this screen.
                        intent.putExtra("from", "CallTaxiActivity");
                        title_text.setText("打车");
                        // Reuses request code 200. A RESULT_OK return from the order screen also
                        // passes through onActivityResult and moves the camera to whatever extras
                        // it returns.
                        startActivityForResult(intent, 200);
                        // Cleared so that further pushes are ignored until onResume or
                        // onActivityResult sets it back to 1.
                        isCurrentPage=0;
                        confim_Call_btn.setText("呼叫出租车");
                        confim_Call_btn.setBackgroundResource(R.drawable.button_circle);
                        relat_prompt.setVisibility(View.GONE);
                        relat_timing.setVisibility(View.GONE);
                        prompt_view.setVisibility(View.GONE);
                        driver_Address_ll.setClickable(true);
                        imagview_right.setVisibility(View.VISIBLE);
                        confim_reason_line.setVisibility(View.GONE);
                        calltaxi_driver_phone.setVisibility(View.GONE);
                        calltaxi_driver_number.setVisibility(View.GONE);
                        confim_reason_line1.setVisibility(View.GONE);
                        aMap.getUiSettings().setScrollGesturesEnabled(true);// 地图的手势功能
                        aMap.getUiSettings().setZoomGesturesEnabled(true);// 地图的手势功能
                        // Stops the timer and resets its base, so it shows zero if it is shown
                        // again.
                        chronometer.stop();
                        chronometer.setBase(SystemClock.elapsedRealtime());
                    } else if (orderStatus.equals("8")) {
                        // Rebuilt only when no status dialog exists or the current one is hidden;
                        // carryout1 also assigns dialog4 itself.
                        if (dialog4 == null) {
                            dialog4 = carryout1(this, msg);
                            dialog4.show();
                        } else if(!dialog4.isShowing()) {
                            dialog4 = carryout1(this, msg);
                            dialog4.show();
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
    @Override
    protected void onDestroy() {
        // Unregisters before destruction so that no queued event reaches this activity afterwards.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
        mapview.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning to this screen turns push handling back on.
        isCurrentPage=1;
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

    /**
     * Registered in initMap, but a tap does nothing; the pickup point changes only through camera
     * movement.
     */
    @Override
    public void onMapClick(LatLng latLng) {

    }

    /**
     * Stores the formatted address and builds mAddressEntityFirst from it, the city and
     * mFinalChoosePosition. Codes other than 1000 pick one of three toasts by value.
     */
    @Override
    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {
        if (rCode == 1000) {
            Log.e("TAG", "initView6: ");
            if (regeocodeResult != null && regeocodeResult.getRegeocodeAddress() != null
                    && regeocodeResult.getRegeocodeAddress().getFormatAddress() != null) {
                Log.e("TAG", "initView7: ");
                addressName = regeocodeResult.getRegeocodeAddress().getFormatAddress(); // 逆转地里编码不是每次都可以得到对应地图上的opi
                Log.e("TAG", "逆地理编码回调  得到的地址：: " + addressName);
                // 取第一个，有可能获取不到质心的位置，使用marker位置代替
                mAddressEntityFirst = new AddressSearchTextEntity(addressName,
                        regeocodeResult.getRegeocodeAddress().getCity(),
                        true, convertToLatLonPoint(mFinalChoosePosition),
                        null, null, null);
            } else {
                Toast.makeText(CallTaxiActivity.this, "没有结果", Toast.LENGTH_SHORT).show();
            }
        } else if (rCode == 27) {
            Toast.makeText(CallTaxiActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
        } else if (rCode == 32) {
            Toast.makeText(CallTaxiActivity.this, "key错误", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(CallTaxiActivity.this, "其他错误", Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles both children started with code 200. Only a RESULT_OK return resumes push
        // handling and moves the map.
        if (resultCode == RESULT_OK && requestCode == 200) {
            isCurrentPage=1;
            // Set before the camera move so the next camera-finish skips the jump and the reverse
            // geocode, which would otherwise replace the chosen title in the label.
            Judge_the_map_sliding=1;
            if (data != null) {
                // Missing coordinates default to 0, which initCallorder then treats as unset.
                myStartlat = data.getDoubleExtra("startlat", 0);
                myStartlng = data.getDoubleExtra("startlng", 0);
                myTitle = data.getStringExtra("title");
                citycode = data.getStringExtra("citycode");
                Log.e("TAG", "onPoiSearched: " + citycode);
                provincename = data.getStringExtra("provincename");
                cityname = data.getStringExtra("cityname");
                adname = data.getStringExtra("adname");
                String select = data.getStringExtra("type");
                // Only type "0" writes the returned title into the label; for other types the
                // label keeps its current text.
                if(select.equals("0")){
                    driver_Address.setText(myTitle);
                }
                Log.e("TAG", "onActivityResult: "+driver_Address.getText().toString().trim());
                // Centres the camera on the chosen point at zoom 15, tilt 0 and bearing 30.
                CameraPosition cameraPosition = new CameraPosition(new LatLng(myStartlat, myStartlng), 15, 0, 30);
                CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(cameraPosition);
                aMap.moveCamera(cameraUpdate); // 设置地图中心点
            }
        }
    }

    /**
     * Builds the cancel-reason dialog and binds the five reason checkboxes to the fields isChecked
     * uses. Its confirm posts the cancellation: code 1 resets to idle and clears the stored
     * estimates, −3 resets without clearing them, −8 shows the frozen-account dialog, and anything
     * else only shows a toast.
     */
    public Dialog dialog_one2(Context context) {
        dialog5 = new Dialog(context);
        dialog5.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Alpha 200 of 255 gives a mostly opaque backdrop across the full-screen window set below.
        Drawable dw = new ColorDrawable(ContextCompat.getColor(context, R.color.line_font));
        dw.setAlpha(200);
        dialog5.setContentView(R.layout.dialog_phonetaxi_cancel);
        dialog5.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog5.getWindow().setBackgroundDrawable(dw);
        // The back key cannot close it; only its confirm and cancel buttons can.
        dialog5.setCancelable(false);
        RelativeLayout calltaxi_check_cancel_rl=(RelativeLayout) dialog5.findViewById(R.id.calltaxi_check_cancel_rl);
        RelativeLayout calltaxi_check_telephone_rl=(RelativeLayout) dialog5.findViewById(R.id.calltaxi_check_telephone_rl);
        RelativeLayout calltaxi_check_breakAppointment_rl=(RelativeLayout) dialog5.findViewById(R.id.calltaxi_check_breakAppointment_rl);
        RelativeLayout calltaxi_check_othervehicles_rl=(RelativeLayout) dialog5.findViewById(R.id.calltaxi_check_othervehicles_rl);
        RelativeLayout calltaxi_check_otherreasons_rl=(RelativeLayout) dialog5.findViewById(R.id.calltaxi_check_otherreasons_rl);
        // Every call rebinds the checkbox fields to the new dialog's views, so isChecked always
        // acts on the dialog that was built last.
        calltaxi_check_cancel = (CheckBox) dialog5.findViewById(R.id.calltaxi_check_cancel);
        calltaxi_check_telephone = (CheckBox) dialog5.findViewById(R.id.calltaxi_check_telephone);
        calltaxi_check_breakAppointment = (CheckBox) dialog5.findViewById(R.id.calltaxi_check_breakAppointment);
        calltaxi_check_othervehicles = (CheckBox) dialog5.findViewById(R.id.calltaxi_check_othervehicles);
        calltaxi_check_otherreasons = (CheckBox) dialog5.findViewById(R.id.calltaxi_check_otherreasons);
        calltaxi_check_cancel_rl.setOnClickListener(this);
        calltaxi_check_telephone_rl.setOnClickListener(this);
        calltaxi_check_breakAppointment_rl.setOnClickListener(this);
        calltaxi_check_othervehicles_rl.setOnClickListener(this);
        calltaxi_check_otherreasons_rl.setOnClickListener(this);
        calltaxi_check_cancel.setOnClickListener(this);
        calltaxi_check_telephone.setOnClickListener(this);
        calltaxi_check_breakAppointment.setOnClickListener(this);
        calltaxi_check_othervehicles.setOnClickListener(this);
        calltaxi_check_otherreasons.setOnClickListener(this);
        final TextView cancelOrderReason=(TextView)dialog5.findViewById(R.id.cancelOrderReason);
        final TextView cancelOrderReason1=(TextView)dialog5.findViewById(R.id.cancelOrderReason1);
        final TextView cancelOrderReason2=(TextView)dialog5.findViewById(R.id.cancelOrderReason2);
        final TextView cancelOrderReason3=(TextView)dialog5.findViewById(R.id.cancelOrderReason3);
        final TextView cancelOrderReason4=(TextView)dialog5.findViewById(R.id.cancelOrderReason4);
        dialog5.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog5.dismiss();
                dialog5.cancel();
                // A loading dialog covers the cancel request; each response path dismisses it and
                // nulls it.
                if (loadingDialog == null) {
                    loadingDialog = LoadingDialog.createLoadingDialog(CallTaxiActivity.this, "正在加载中...");
                    loadingDialog.show();
                }
                HashMap<String, String> map = new HashMap<>();
                map.put("userId", userId);
                map.put("orderId", orderId);
                // Both cancelOrderType and type are sent as "4".
                map.put("cancelOrderType", "4");
                // The first checked box in this order supplies the reason text. When none is
                // checked, the fifth reason's text is sent.
                if(calltaxi_check_cancel.isChecked()){
                    map.put("cancelOrderReason", cancelOrderReason.getText().toString().trim());
                }else if(calltaxi_check_telephone.isChecked()){
                    map.put("cancelOrderReason", cancelOrderReason1.getText().toString().trim());
                }else if(calltaxi_check_breakAppointment.isChecked()){
                    map.put("cancelOrderReason", cancelOrderReason2.getText().toString().trim());
                }else if(calltaxi_check_othervehicles.isChecked()){
                    map.put("cancelOrderReason", cancelOrderReason3.getText().toString().trim());
                }else{
                    map.put("cancelOrderReason", cancelOrderReason4.getText().toString().trim());
                }
                map.put("type", "4");
                map.put("phone", phone);
                NetworkUtils.sendPost(
                        "https://api.taxi.example/taxiApp/TxOrderController/updateOrderStatus", map,
                        CallTaxiActivity.this, new NetworkUtils.HttpCallback() {
                                @Override
                                public void onSuccess(JSONObject res) {
                                    //如果请求成功并且网络数据获取成功,就会执行这里的代码
                                    try {
                                        int code = res.getInt("code");
                                        // A successful cancel returns the screen to idle, which
                                        // re-enables address choice and map gestures and stops the
                                        // timer.
                                        if (code == 1) {//取消成功
                                            final String msg = res.getString("msg");
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (loadingDialog != null) {
                                                        loadingDialog.dismiss();
                                                        loadingDialog = null;
                                                    }
                                                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                                                    confim_Call_btn.setText("呼叫出租车");
                                                    title_text.setText("打车");
                                                    confim_Call_btn.setBackgroundResource(R.drawable.button_circle);
                                                    relat_prompt.setVisibility(View.GONE);
                                                    relat_timing.setVisibility(View.GONE);
                                                    prompt_view.setVisibility(View.GONE);
                                                    driver_Address_ll.setClickable(true);
                                                    imagview_right.setVisibility(View.VISIBLE);
                                                    confim_reason_line.setVisibility(View.GONE);
                                                    calltaxi_driver_phone.setVisibility(View.GONE);
                                                    calltaxi_driver_number.setVisibility(View.GONE);
                                                    confim_reason_line1.setVisibility(View.GONE);
                                                    aMap.getUiSettings().setScrollGesturesEnabled(true);// 地图的手势功能
                                                    aMap.getUiSettings().setZoomGesturesEnabled(true);// 地图的手势功能
                                                    chronometer.stop();
                                                    chronometer.setBase(SystemClock.elapsedRealtime());
                                                    //将预计等待总秒数和成单率清空
                                                    SharedPreferences.Editor edit = pre.edit();
                                                    edit.remove("num");
                                                    edit.remove("ordernum");
                                                    edit.commit();
                                                }
                                            });
                                        } else if(code== -8){//账户被冻结
                                            final String msg = res.getString("msg");
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (loadingDialog != null) {
                                                        loadingDialog.dismiss();
                                                        loadingDialog = null;
                                                    }
                                                    if (dialog == null) {
                                                        dialog = dialog_consumerhotline(CallTaxiActivity.this,msg);
                                                        if (CallTaxiActivity.this != null && !CallTaxiActivity.this.isFinishing()) {
                                                            //防止出现BadTokenException的异常
                                                            dialog.show();
                                                        }
                                                    } else if(!dialog.isShowing()) {
                                                        dialog = dialog_consumerhotline(CallTaxiActivity.this, msg);
                                                        if (dialog != null && !CallTaxiActivity.this.isFinishing()) {
                                                            //防止出现BadTokenException的异常
                                                            dialog.show();
                                                        }
                                                    }
                                                }
                                            });
                                        }else if(code== -3){//已取消订单
                                            final String msg = res.getString("msg");
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (loadingDialog != null) {
                                                        loadingDialog.dismiss();
                                                        loadingDialog = null;
                                                    }
                                                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                                                    confim_Call_btn.setText("呼叫出租车");
                                                    title_text.setText("打车");
                                                    confim_Call_btn.setBackgroundResource(R.drawable.button_circle);
                                                    relat_prompt.setVisibility(View.GONE);
                                                    relat_timing.setVisibility(View.GONE);
                                                    prompt_view.setVisibility(View.GONE);
                                                    driver_Address_ll.setClickable(true);
                                                    imagview_right.setVisibility(View.VISIBLE);
                                                    confim_reason_line.setVisibility(View.GONE);
                                                    calltaxi_driver_phone.setVisibility(View.GONE);
                                                    calltaxi_driver_number.setVisibility(View.GONE);
                                                    confim_reason_line1.setVisibility(View.GONE);
                                                    aMap.getUiSettings().setScrollGesturesEnabled(true);// 地图的手势功能
                                                    aMap.getUiSettings().setZoomGesturesEnabled(true);// 地图的手势功能
                                                    chronometer.stop();
                                                    chronometer.setBase(SystemClock.elapsedRealtime());
                                                }
                                            });
                                        }else {
                                            final String msg = res.getString("msg");
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (loadingDialog != null) {
                                                        loadingDialog.dismiss();
                                                        loadingDialog = null;
                                                    }
                                                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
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
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (loadingDialog != null) {
                                                loadingDialog.dismiss();
                                                loadingDialog = null;
                                            }
                                            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                            }
                );
            }
        });

        // Cancel closes only this dialog and sends nothing; the order stays as it was.
        dialog5.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog5.dismiss();
                dialog5.cancel();
            }
        });
        dialog5.setCanceledOnTouchOutside(false);
        return dialog5;
    }


    /**
     * 显示对话框
     *
     * @param context
     * @return
     */
    public Dialog carryout1(Context context, String string) {
        // Builds the dialog shown for order status "8", with the push's msg as its text. Its
        // confirm puts the button, title, panels, address row and map gestures back to the idle
        // state.
        dialog4 = new Dialog(context);
        dialog4.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Drawable dw = new ColorDrawable(ContextCompat.getColor(context, R.color.line_font));
        dw.setAlpha(200);
        dialog4.setContentView(R.layout.dialog);
        dialog4.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog4.getWindow().setBackgroundDrawable(dw);
        dialog4.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog4.dismiss();
                dialog4.cancel();
                title_text.setText("打车");
                confim_Call_btn.setText("呼叫出租车");
                confim_Call_btn.setBackgroundResource(R.drawable.button_circle);
                relat_prompt.setVisibility(View.GONE);
                relat_timing.setVisibility(View.GONE);
                prompt_view.setVisibility(View.GONE);
                driver_Address_ll.setClickable(true);
                imagview_right.setVisibility(View.VISIBLE);
                confim_reason_line.setVisibility(View.GONE);
                calltaxi_driver_phone.setVisibility(View.GONE);
                calltaxi_driver_number.setVisibility(View.GONE);
                confim_reason_line1.setVisibility(View.GONE);
                aMap.getUiSettings().setScrollGesturesEnabled(true);// 地图的手势功能
                aMap.getUiSettings().setZoomGesturesEnabled(true);// 地图的手势功能

            }
        });
        dialog4.setCanceledOnTouchOutside(false);
        TextView customText = (TextView) dialog4.findViewById(R.id.customText);
        customText.setText(string);
        return dialog4;
    }

    /**
     * 显示对话框
     *
     * @param context
     * @return
     */
    public Dialog dialog_one1(Context context, String string) {

        // The dialog is kept in a local final so its confirm listener dismisses this instance; the
        // caller stores the result in the dialog field.
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Drawable dw = new ColorDrawable(ContextCompat.getColor(context, R.color.line_font));
        dw.setAlpha(200);
        dialog.setContentView(R.layout.dialog);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setBackgroundDrawable(dw);
        dialog.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                dialog.cancel();
            }
        });

        dialog.setCanceledOnTouchOutside(false);
        TextView customText = (TextView) dialog.findViewById(R.id.customText);
        customText.setText(string);
        return dialog;

    }

    /**
     * 显示对话框
     *
     * @param context
     * @return
     */
    public static Dialog dialog_consumerhotline(final Context context, final String string) {

        // Builds the frozen-account dialog. The confirm button opens the dialer with the given
        // string as the number, and the text shows the same string after a fixed prefix.
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Drawable dw = new ColorDrawable(ContextCompat.getColor(context, R.color.line_font));
        dw.setAlpha(200);
        dialog.setContentView(R.layout.dialog_two);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setBackgroundDrawable(dw);
        dialog.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {

            //拨打客服电话
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                dialog.cancel();
                // Uses the passed context to start the dialer, so this static method needs no
                // activity fields.
                Intent intentphone = new Intent(
                        Intent.ACTION_DIAL,
                        Uri.parse("tel:" + string));
                context.startActivity(intentphone);
            }
        });
        dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                dialog.cancel();
            }
        });

        TextView customText = (TextView) dialog.findViewById(R.id.customText);
        customText.setText("账户已被冻结,请联系客服" + string);
        return dialog;

    }
    /**
     * 显示预取消订单提示框
     *
     * @param context
     * @return
     */
    public Dialog dialog_preCancelOrder(Context context,String msg) {
        // Builds the pre-cancel confirmation showing the server's msg. Confirm opens the reason
        // dialog from dialog_one2, and cancel only closes it, leaving the order unchanged.
        dialog_cancel = new Dialog(context);
        dialog_cancel.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Drawable dw = new ColorDrawable(ContextCompat.getColor(context, R.color.line_font));
        dw.setAlpha(200);
        dialog_cancel.setContentView(R.layout.dialog_two);
        dialog_cancel.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog_cancel.getWindow().setBackgroundDrawable(dw);
        dialog_cancel.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog_cancel.dismiss();
                dialog_cancel.cancel();
                try{
                    //弹出对话框
                    if (dialog5 == null) {
                        dialog5 = dialog_one2(CallTaxiActivity.this);
                        if (CallTaxiActivity.this != null && !CallTaxiActivity.this.isFinishing()) {
                            //防止出现BadTokenException的异常
                            dialog5.show();
                        }
                    } else if(!dialog5.isShowing()){
                        dialog5 = dialog_one2(CallTaxiActivity.this);
                        if (dialog5 != null && !CallTaxiActivity.this.isFinishing()) {
                            //防止出现BadTokenException的异常
                            dialog5.show();
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        dialog_cancel.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog_cancel.dismiss();
                dialog_cancel.cancel();
            }
        });

        TextView customText = (TextView) dialog_cancel.findViewById(R.id.customText);
        customText.setText(msg);
        return dialog_cancel;

    }
}
