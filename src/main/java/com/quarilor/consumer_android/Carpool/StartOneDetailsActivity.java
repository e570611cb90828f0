/*
 * Shows one carpool group on a map and lets the user join it or move their own sub-order into it,
 * then takes payment. onCreate copies intent extras into fields, initview and initMap build the
 * screen, and initdata loads the group, draws markers and requests a driving route. The button
 * runs a joinCheck that leads either to a confirmed pre-order or to stored replace values, and
 * then to the pay sheet from showpay. WeChat, Alipay (a worker thread reporting to mHandler) and
 * balance with an SMS code (onInputFinish) each end, on success, in callBack and then
 * findOrderDetail, which picks the next screen and finishes.
 */
package com.quarilor.consumer_android.Carpool;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import cn.jpush.android.api.JPushInterface;

import com.alipay.sdk.app.PayTask;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.quarilor.consumer_android.Base.BaseActivity;
import com.quarilor.consumer_android.Base.MyApplication;
import com.quarilor.consumer_android.Entity.Code;
import com.quarilor.consumer_android.R;
import com.quarilor.consumer_android.Utils.AuthResult;
import com.quarilor.consumer_android.Utils.DrivingRouteOverlayCarpool;
import com.quarilor.consumer_android.Utils.LoadingDialog;
import com.quarilor.consumer_android.Utils.MyDouble;
import com.quarilor.consumer_android.Utils.NetworkUtils;
import com.quarilor.consumer_android.Utils.PwdEditTextx;
import com.quarilor.consumer_android.Utils.PwdKeyboardViewx;
import com.quarilor.consumer_android.alipay.PayResult;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener, AMap route-search listener and PwdEditTextx input-finish
 * listener, so the button handler, onDriveRouteSearched and onInputFinish all run on this one
 * instance and share its fields. Most state lives in fields because network callbacks, dialogs and
 * the Alipay handler pass results to each other through them rather than through parameters.
 */
public class StartOneDetailsActivity extends BaseActivity implements View.OnClickListener, RouteSearch.OnRouteSearchListener, PwdEditTextx.OnInputFinishListener {
    /**
     * Message what values read by mHandler. SDK_PAY_FLAG is set by payRunnable after the Alipay
     * payV2 call returns; SDK_AUTH_FLAG selects the authorisation branch, which only logs or
     * toasts.
     */
    private static final int SDK_AUTH_FLAG = 2;
    private static final int SDK_PAY_FLAG = 1;
    /**
     * The user's own trip coordinates as passed in by the caller, kept as strings and sent
     * unchanged in the detail, joinCheck and confirm requests. They differ from startLat and
     * startLng below, which hold the group's coordinates parsed from the server reply.
     */
    private String startLats;
    private String startLngs;
    /**
     * Main order id of the group being viewed, from the "mainOrderId" extra; it is sent as
     * mainOrderId when loading, as joinMainOrderId in joinCheck and as joinOrderId in confirm.
     */
    private String mainId;
    private String endLats;
    private String endLngs;
    private String startDay;
    private TextView TVmaxpeoplenum;
    private TextView TVneedpeoplenum;
    private TextView TVtime;
    private TextView TVstartaddress;
    private TextView TVendaddress;
    private String startAddr;
    private String endAddr;
    /**
     * Group endpoints parsed from the detail reply. setfromandtoMarker treats 0.0 in either
     * coordinate of a pair as missing, so a default-valued field never becomes a map point.
     */
    private double startLng;
    private double startLat;
    private double endLng;
    private double endLat;
    /**
     * Distance shown to the user, taken from either "distance" or "endDistance" of the reply
     * depending on the list extra.
     */
    private double distance;
    private RouteSearch mRouteSearch;
    private LatLonPoint mStartPoint;
    private LatLonPoint mEndPoint;
    /**
     * Route type code; searchRouteResult builds a query only when it receives this value, and
     * initdata is the caller that passes it.
     */
    private final int ROUTE_TYPE_DRIVE = 2;
    private MapView mapview;
    private AMap aMap;
    /**
     * Logged-in phone from the "transition" preferences; null when nothing is stored, and then put
     * into every request map as null.
     */
    private String phone;
    /**
     * Group departure window from startDateTime and endDateTime; these, not the user's own times,
     * are what initDetermineorder sends as the leave times.
     */
    private String startTime;
    private String endTime;
    /**
     * Seat data from the last detail reply. A needPeopleNum of 0 makes the reservation button show
     * a no-seats toast instead of calling joinCheck, and maxPeopleNum picks the group label and
     * becomes orderMaxPeopleNum in confirm.
     */
    private int maxPeopleNum;
    private int needPeopleNum;
    private Button button_reservation;
    /**
     * Stays 0 until showpay sets it to 1. initbalancecheck writes text_balace and text_gold only
     * when it is 1, because those views exist only after the pay sheet has been built; the refresh
     * test comes first in the condition, so the && short-circuits before a null view is
     * dereferenced.
     */
    private int refresh;
    private Dialog dialog_pay;
    private PopupWindow popu_pay;
    private CheckBox pay_wechat;
    private CheckBox pay_alipay;
    /**
     * payOrderId and mainorderId come from payOrderDto in the /pay reply and are later sent to
     * callBack by mHandler, onGetMessage and onInputFinish. onGetMessage does nothing unless both
     * are set.
     */
    private String payOrderId;
    private String peopleNum;
    /**
     * The Alipay task last created in initpay; removeCallbacks is called with it on back, after a
     * successful callBack and in onDestroy.
     */
    private Runnable payRunnable;
    private String mainorderId;
    private String adcodes;
    private String startAddressDetailss;
    private String startAdcodeNames;
    private String endAdcodes;
    private String endAddressDetailss;
    private String endAdcodeNames;
    private String mileages;
    /**
     * "0" or "1" from the caller; initDetermineorder sends isProxy to match and adds riderPhone
     * only for "1".
     */
    private String callcaller;
    /**
     * Selects which distance field initdata reads: "startimg" picks distance, "ending" picks
     * endDistance.
     */
    private String list;
    private Dialog loadingDialog;
    /**
     * Time in milliseconds of the last accepted pay-button tap; it starts at 0, so the first tap
     * always passes the 500 ms guard.
     */
    private long lastClick;
    /**
     * Optional extra, forwarded to confirm only when non-null.
     */
    private String exceptionCase = null;
    private CheckBox pay_balance;
    private CheckBox pay_gold;
    /**
     * Balance and coin amounts kept as strings from getTransTotalV2. While either is null the pay
     * button refetches them and returns instead of comparing amounts.
     */
    private String cpcoin;
    private String balance;
    private TextView text_balace;
    private TextView text_gold;
    private String rider_phone;
    /**
     * dialog_difference, dialog, dialog1 and dialog_code are each built again only when null or
     * not showing, so repeated taps while one is visible never stack a second copy, and
     * isFinishing checks keep them off a closing activity.
     */
    private Dialog dialog_difference = null;
    private Dialog dialog;
    private Dialog dialog1;
    /**
     * Pay order id from the balance branch's /pay body, sent as payOrderId to checkPayVerCode.
     */
    private String payid;
    /**
     * The 60 s resend countdown; it is cancelled on back, on payment confirmation, when the code
     * dialog is exited and in onDestroy.
     */
    private TimeCount time;
    /**
     * "0" or "1" from the caller; initview turns it into the button label that onClick later
     * branches on.
     */
    private String whetherOrders;
    /**
     * The user's existing sub-order id, sent as mySubOrderId when replacing.
     */
    private String oneselfids;
    /**
     * Views of the latest verification dialog, assigned in dialog_password and rewritten by
     * TimeCount on every tick and at the finish.
     */
    private RelativeLayout obtain_yz;
    private TextView verification_code;
    private Dialog dialog_code = null;
    /**
     * Display-only time strings from the reply's startTime and endTime, joined into TVtime.
     */
    private String startTime1;
    private String endTime1;
    /**
     * The user's own start and end times from the caller, sent as myStartTime and myEndTime in the
     * join check.
     */
    private String oneselfstarttime;
    private String oneselfendTime;
    /**
     * Results of the replace check, filled only when that joinCheck reply has canNext true;
     * otherwise they keep the values of an earlier check. They feed dialog_replace,
     * dialog_nopayment, showpay and the fare popup.
     */
    private String replacepreOrderId = null;
    private Boolean replaceisNoPayment = false;
    private String replacepayOrderId = null;
    private String replaceamount = null;
    private String replacepeopleNum = null;
    private String replacemileage = null;
    private int replacecarPeopleType = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the soft keyboard hidden on entry and pans the window rather than resizing it; the
        // verification dialog brings its own PwdKeyboardViewx.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.activity_start_one_details);//设置布局
        Intent intent = getIntent();
        // Every extra is read as a string; a key the caller did not put leaves its field null.
        if (intent != null) {
            startLats = intent.getStringExtra("startLats");
            startLngs = intent.getStringExtra("startLngs");
            mainId = intent.getStringExtra("mainOrderId");
            endLats = intent.getStringExtra("endLats");
            endLngs = intent.getStringExtra("endLngs");
            whetherOrders = intent.getStringExtra("whetherOrders");
            adcodes = intent.getStringExtra("adcodes");
            startAddressDetailss = intent.getStringExtra("startAddressDetailss");
            startAdcodeNames = intent.getStringExtra("startAdcodeNames");
            endAdcodes = intent.getStringExtra("endAdcode");
            endAddressDetailss = intent.getStringExtra("endAddressDetailss");
            endAdcodeNames = intent.getStringExtra("endAdcodeNames");
            oneselfids = intent.getStringExtra("oneselfid");
            mileages = intent.getStringExtra("mileages");
            callcaller = intent.getStringExtra("callcaller");
            peopleNum = intent.getStringExtra("peopleNum");
            list = intent.getStringExtra("list");
            exceptionCase = intent.getStringExtra("exceptionCase");
            rider_phone = intent.getStringExtra("rider_phone");
            oneselfstarttime = intent.getStringExtra("starttime");
            oneselfendTime = intent.getStringExtra("endTime");
        }
        // initview must run first: it sets phone, the text views and aMap, all of which initdata's
        // reply handler uses.
        initview(savedInstanceState);
        initdata();
    }

    // 实现按钮实现的功能
    private void initview(Bundle savedInstanceState) {
        refresh = 0;//是否刷新（ onResume获取余额和折算钱）
        SharedPreferences shared = getSharedPreferences("transition", MODE_PRIVATE);//产生存储文件
        phone = shared.getString("phone", null);//提取存储文件并且产生对象
        // When a user id is stored it becomes the JPush alias for this device, with the sequence
        // argument fixed at 0.
        String userId = shared.getString("userId", null);//进行极光推送
        if (userId != null) {
            JPushInterface.setAlias(this, 0, userId + "");
        }
        ImageView back = (ImageView) findViewById(R.id.back);
        mapview = findViewById(R.id.mapview);
        TVmaxpeoplenum = findViewById(R.id.maxpeoplenum);
        TVneedpeoplenum = findViewById(R.id.needpeoplenum);
        TVtime = findViewById(R.id.time);
        TVstartaddress = findViewById(R.id.startaddress);
        TVendaddress = findViewById(R.id.endaddress);
        TVdistance = findViewById(R.id.distance);
        button_reservation = findViewById(R.id.button_reservation);
        LinearLayout call_ll = (LinearLayout) findViewById(R.id.call_ll);
        // Clearing the listener leaves the call row inert on this screen.
        call_ll.setOnClickListener(null);//不实现打电话功能

        back.setOnClickListener(this);
        button_reservation.setOnClickListener(this);
        // The label text doubles as the mode flag: onClick compares the button text with these two
        // exact strings to choose the join or the replace request.
        if (whetherOrders.equals("0")) {
            button_reservation.setText("加入拼团");
        } else if (whetherOrders.equals("1")) {
            button_reservation.setText("更换拼团");
        }
        //进行地图的初始化
        initMap(savedInstanceState);
        //如果没有注册这个页面，就要注册这个页面
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    //进行数据的处理
    private void initdata() {
        // Posts phone, the user's own start and end coordinates and the group's mainOrderId; the
        // reply fills the group fields, and the screen is then updated on the UI thread through
        // runOnUiThread.
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("phone", phone);
        hashMap.put("endLat", endLats);
        hashMap.put("endLng", endLngs);
        hashMap.put("mainOrderId", mainId);
        hashMap.put("startLat", startLats);
        hashMap.put("startLng", startLngs);
        NetworkUtils.sendPost("https://api.carpool.example/userCarpool/order/getSameJourneyDetail",
                hashMap,
                this,
                new NetworkUtils.HttpCallback() {
                    @Override
                    public void onSuccess(JSONObject res) {
                        try {

                            // getString coerces a JSON boolean to its text, so the comparison with
                            // "true" works whether the server sends a boolean or a string.
                            String result = res.getString("result");//是否成功
                            String message = res.getString("message");//信息
                            // Only "true" counts as success. A failed result shows nothing at all,
                            // while a success without data shows the server message.
                            if (result.equals("true")) {
                                if (!res.isNull("data")) {
                                    //接收数据
                                    JSONArray data = res.getJSONArray("data");
                                    // Each element overwrites the same fields, so with several
                                    // elements the last one is displayed; an empty array leaves
                                    // earlier values in place, 0 or null on a first load, and the
                                    // UI update below still runs.
                                    for (int i = 0; i < data.length(); i++) {
                                        JSONObject jsonObject = data.getJSONObject(i);
                                        maxPeopleNum = jsonObject.getInt("maxPeopleNum");
                                        needPeopleNum = jsonObject.getInt("needPeopleNum");
                                        // A list value other than the two shown leaves distance
                                        // unchanged, which is 0.0 on a first load.
                                        if (list.equals("startimg")) {//传过来的状态（传过来的是什么状态来确定请求的是什么数据）
                                            distance = jsonObject.getDouble("distance");
                                        } else if (list.equals("ending")) {
                                            distance = jsonObject.getDouble("endDistance");
                                        }
                                        startAddr = jsonObject.getString("startAddr");
                                        endAddr = jsonObject.getString("endAddr");
                                        startDay = jsonObject.getString("startDay");
                                        startTime = jsonObject.getString("startDateTime");
                                        endTime = jsonObject.getString("endDateTime");
                                        startTime1 = jsonObject.getString("startTime");
                                        endTime1 = jsonObject.getString("endTime");
                                        startLng = jsonObject.getDouble("startLng");
                                        startLat = jsonObject.getDouble("startLat");
                                        endLng = jsonObject.getDouble("endLng");
                                        endLat = jsonObject.getDouble("endLat");
                                    }
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // For startDay D, startTime1 08:00 and endTime1 08:30
                                            // this reads "D 08:00-08:30 出发".
                                            TVtime.setText(startDay + " " + startTime1 + "-" + endTime1 + " " + "出发");
                                            // Only 2, 3 and 4 seats have labels; any other
                                            // maxPeopleNum leaves the previous text in the view.
                                            if (maxPeopleNum == 2) {
                                                TVmaxpeoplenum.setText("豪华拼车" + "•" + maxPeopleNum + "人拼" + "•");
                                            } else if (maxPeopleNum == 3) {
                                                TVmaxpeoplenum.setText("小资拼车" + "•" + maxPeopleNum + "人拼" + "•");
                                            } else if (maxPeopleNum == 4) {
                                                TVmaxpeoplenum.setText("经济拼车" + "•" + maxPeopleNum + "人拼" + "•");
                                            }
                                            TVneedpeoplenum.setText("还差" + needPeopleNum + "人");
                                            TVstartaddress.setText(startAddr);
                                            TVendaddress.setText(endAddr);
                                            // Clearing first removes markers and the route from an
                                            // earlier load, so a reload does not draw them twice.
                                            aMap.clear();
                                            // The double is concatenated as is, so 3.5 shows as
                                            // 距您3.5km and no rounding or formatting is applied.
                                            TVdistance.setText("距您" + distance + "km");
                                            // Must run before searchRouteResult: it sets
                                            // mStartPoint and mEndPoint, and the search returns
                                            // early while the start point is null.
                                            setfromandtoMarker(startAddr, endAddr);
                                            //定位数据进行一条路线
                                            searchRouteResult(ROUTE_TYPE_DRIVE, 2);
                                        }
                                    });
                                } else {
                                    //接收失败的情况下。就直接给出提示
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast toast = Toast.makeText(StartOneDetailsActivity.this, message, Toast.LENGTH_SHORT);
                                            toast.setGravity(Gravity.CENTER, 0, 0);
                                            toast.show();
                                        }
                                    });
                                }
                            }
                        } catch (JSONException e) {
                            // Parse errors, such as a key absent from the reply, are only printed;
                            // the screen keeps whatever it showed before.
                            e.printStackTrace();
                        }
                    }
                });
    }

    private void initMap(Bundle savedInstanceState) {
        // The MapView has to get onCreate with the saved state before getMap is used; onResume,
        // onPause and onDestroy forward the rest of its lifecycle.
        mapview.onCreate(savedInstanceState);//进行地图的初始化
        // The null check makes the map setup run once per activity instance.
        if (aMap == null) {
            aMap = mapview.getMap();

            // Zoom and my-location buttons are hidden and the camera starts at zoom level 16.
            aMap.getUiSettings().setZoomControlsEnabled(false);
            aMap.getUiSettings().setMyLocationButtonEnabled(false);
            aMap.moveCamera(CameraUpdateFactory.zoomTo(16));
            //定位的小图标 默认是蓝点 这里自定义一种图标
            //设置自定义定位蓝点图标样式
            MyLocationStyle myLocationStyle = new MyLocationStyle();
            myLocationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_LOCATE);
            myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.positioning));// 认定位蓝点样式
            myLocationStyle.radiusFillColor(Color.TRANSPARENT);// 设置圆形的填充颜色
            myLocationStyle.strokeColor(Color.TRANSPARENT);//设置定位的精度条边框线条的颜色，strokeColor()方法
            myLocationStyle.showMyLocation(true);
            //设置定位蓝点的Style
            aMap.setMyLocationStyle(myLocationStyle);
            aMap.setMyLocationEnabled(true);//定位显示
            //路线规划监听
            mRouteSearch = new RouteSearch(this);
            mRouteSearch.setRouteSearchListener(this);
        }
    }

    private TextView TVdistance;

    @Override
    public void onClick(View view) {
        // Only back and the reservation button register this listener, so these two cases cover
        // every click it receives.
        switch (view.getId()) {
            case R.id.back:
                // Back cancels the resend countdown so its ticks stop writing to dialog views, and
                // removes payRunnable from mHandler before finishing.
                if (time != null) {
                    time.cancel();
                }
                if (mHandler != null) {
                    mHandler.removeCallbacks(payRunnable);
                }
                finish();
                break;
            case R.id.button_reservation:
                // A full group is rejected locally before any request, for both join and replace.
                if (needPeopleNum == 0) {
                    Toast toast = Toast.makeText(StartOneDetailsActivity.this, "座位不足", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                } else if (button_reservation.getText().toString().equals("加入拼团")) {
                    HashMap<String, String> hashadd = new HashMap<>();
                    hashadd.put("joinMainOrderId", mainId);
                    hashadd.put("phone", phone);
                    hashadd.put("joinOrReplace", String.valueOf(0));
                    hashadd.put("myEndLat", endLats);
                    hashadd.put("myEndLng", endLngs);
                    hashadd.put("myEndTime", oneselfendTime);
                    hashadd.put("myStartLat", startLats);
                    hashadd.put("myStartLng", startLngs);
                    hashadd.put("myStartTime", oneselfstarttime);
                    hashadd.put("startAdcode", adcodes);
                    NetworkUtils.sendPost("https://api.carpool.example//userCarpool/order/joinCheck",
                            hashadd,
                            this,
                            new NetworkUtils.HttpCallback() {
                                @Override
                                public void onSuccess(JSONObject res) {
                                    try {

                                        String result = res.getString("result");//是否成功
                                        String message = res.getString("message");//信息
                                        if (result.equals("true")) {
                                            if (!res.isNull("data")) {
                                                // The data object is fetched once per field; a key
                                                // absent from it throws JSONException, which is
                                                // printed, and the tap ends with no feedback.
                                                final String mainStatus = res.getJSONObject("data").getString("mainStatus");
                                                final boolean isWarnFrame = res.getJSONObject("data").getBoolean("isWarnFrame");
                                                final boolean canNext = res.getJSONObject("data").getBoolean("canNext");
                                                final String warnFrameTitle = res.getJSONObject("data").getString("warnFrameTitle");
                                                final String warnFrameContent = res.getJSONObject("data").getString("warnFrameContent");
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // mainStatus "0" continues; "1" to "4" show a
                                                        // completed-group toast, "5" and "6" an expired
                                                        // toast, and any other value shows nothing.
                                                        if (mainStatus.equals("0")) {
                                                            // With a warning, initwhethercancel lets its confirm
                                                            // reach initDetermineorder only when canNext is
                                                            // true; without a warning the order is confirmed
                                                            // directly and canNext is not consulted.
                                                            if (isWarnFrame) {
                                                                initwhethercancel(warnFrameTitle, warnFrameContent, canNext);
                                                            } else {
                                                                // Passes the group's departure window and seat
                                                                // count, plus the rider phone extra used when the
                                                                // order is a proxy order.
                                                                initDetermineorder(startTime, endTime, maxPeopleNum, rider_phone);
                                                            }
                                                        } else if (mainStatus.equals("1") || mainStatus.equals("2") || mainStatus.equals("3") || mainStatus.equals("4")) {
                                                            Toast toast = Toast.makeText(StartOneDetailsActivity.this, "订单已拼成", Toast.LENGTH_SHORT);
                                                            toast.setGravity(Gravity.CENTER, 0, 0);
                                                            toast.show();
                                                        } else if (mainStatus.equals("5") || mainStatus.equals("6")) {
                                                            Toast toast = Toast.makeText(StartOneDetailsActivity.this, "订单已失效", Toast.LENGTH_SHORT);
                                                            toast.setGravity(Gravity.CENTER, 0, 0);
                                                            toast.show();
                                                        }
                                                    }
                                                });
                                            } else {
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        Toast toast = Toast.makeText(StartOneDetailsActivity.this, message, Toast.LENGTH_SHORT);
                                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                                        toast.show();
                                                    }
                                                });
                                            }
                                        } else {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Toast toast = Toast.makeText(StartOneDetailsActivity.this, message, Toast.LENGTH_SHORT);
                                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                                    toast.show();
                                                }
                                            });
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });

                } else if (button_reservation.getText().toString().equals("更换拼团")) {
                    HashMap<String, String> hashreplace = new HashMap<>();
                    hashreplace.put("joinMainOrderId", mainId);
                    hashreplace.put("phone", phone);
                    hashreplace.put("joinOrReplace", String.valueOf(1));
                    hashreplace.put("mySubOrderId", oneselfids);
                    NetworkUtils.sendPost("https://api.carpool.example//userCarpool/order/joinCheck",
                            hashreplace,
                            this,
                            new NetworkUtils.HttpCallback() {
                                @Override
                                public void onSuccess(JSONObject res) {
                                    try {

                                        String result = res.getString("result");//是否成功
                                        String message = res.getString("message");//信息
                                        if (result.equals("true")) {
                                            if (!res.isNull("data")) {
                                                final String mainStatus = res.getJSONObject("data").getString("mainStatus");
                                                final boolean isWarnFrame = res.getJSONObject("data").getBoolean("isWarnFrame");
                                                final boolean canNext = res.getJSONObject("data").getBoolean("canNext");
                                                final String warnFrameTitle = res.getJSONObject("data").getString("warnFrameTitle");
                                                final String warnFrameContent = res.getJSONObject("data").getString("warnFrameContent");
                                                // These values are read on the callback's thread
                                                // into fields before the UI runnable reads them;
                                                // with canNext false they keep the values of an
                                                // earlier check.
                                                if (canNext) {
                                                    replacepreOrderId = res.getJSONObject("data").getString("preOrderId");
                                                    replaceisNoPayment = res.getJSONObject("data").getBoolean("isNoPayment");
                                                    replacepayOrderId = res.getJSONObject("data").getString("payOrderId");
                                                    replaceamount = res.getJSONObject("data").getString("amount");
                                                    replacepeopleNum = res.getJSONObject("data").getString("peopleNum");
                                                    replacemileage = res.getJSONObject("data").getString("mileage");
                                                    // carPeopleType is read as an int and turned back
                                                    // into text with String.valueOf for the dialogs,
                                                    // e.g. 4 becomes "4".
                                                    replacecarPeopleType = res.getJSONObject("data").getInt("carPeopleType");
                                                }
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // For status "0": a warning with isNoPayment and
                                                        // canNext opens dialog_nopayment; a warning without
                                                        // canNext shows a close-only notice; a warning with
                                                        // canNext otherwise opens dialog_replace; no warning
                                                        // with canNext opens the pay sheet at once; no
                                                        // warning and no canNext does nothing.
                                                        if (mainStatus.equals("0")) {
                                                            if (isWarnFrame) {
                                                                if (replaceisNoPayment&&canNext) {
                                                                    if (dialog1 == null) {
                                                                        dialog1 = dialog_nopayment(StartOneDetailsActivity.this, replacepreOrderId, replacepayOrderId, warnFrameContent,replaceisNoPayment,warnFrameTitle);
                                                                        if (!isFinishing()) {
                                                                            dialog1.show();
                                                                        }
                                                                    } else if (!dialog1.isShowing()) {
                                                                        dialog1 = dialog_nopayment(StartOneDetailsActivity.this, replacepreOrderId, replacepayOrderId, warnFrameContent,replaceisNoPayment,warnFrameTitle);
                                                                        if (dialog1 != null && !isFinishing()) {
                                                                            dialog1.show();
                                                                        }
                                                                    }
                                                                } else if (!canNext) {
                                                                    initwhethercancel(warnFrameTitle, warnFrameContent, false);
                                                                } else {
                                                                    if (dialog == null) {
                                                                        dialog = dialog_replace(StartOneDetailsActivity.this, replaceamount, replacepeopleNum, String.valueOf(replacecarPeopleType), replacemileage, replacepreOrderId, warnFrameTitle, warnFrameContent);
                                                                        if (!isFinishing()) {
                                                                            dialog.show();
                                                                        }
                                                                    } else if (!dialog.isShowing()) {
                                                                        dialog = dialog_replace(StartOneDetailsActivity.this, replaceamount, replacepeopleNum, String.valueOf(replacecarPeopleType), replacemileage, replacepreOrderId, warnFrameTitle, warnFrameContent);
                                                                        if (dialog != null && !isFinishing()) {
                                                                            dialog.show();
                                                                        }
                                                                    }
                                                                }
                                                            } else if (canNext) {
                                                                // Same pair as after confirm: the pay sheet first,
                                                                // then the fare popup that the sheet's rules icon
                                                                // shows.
                                                                showpay(replaceamount, replacepreOrderId);
                                                                initSearchPopupWindow(replacepeopleNum, String.valueOf(replacecarPeopleType), replacemileage, replaceamount);
                                                            }
                                                        } else if (mainStatus.equals("1") || mainStatus.equals("2") || mainStatus.equals("3") || mainStatus.equals("4")) {//拼成
                                                            Toast toast = Toast.makeText(StartOneDetailsActivity.this, "订单已拼成", Toast.LENGTH_SHORT);
                                                            toast.setGravity(Gravity.CENTER, 0, 0);
                                                            toast.show();
                                                        } else {
                                                            Toast toast = Toast.makeText(StartOneDetailsActivity.this, "订单已失效", Toast.LENGTH_SHORT);
                                                            toast.setGravity(Gravity.CENTER, 0, 0);
                                                            toast.show();
                                                        }
                                                    }
                                                });
                                            }
                                        } else {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Toast toast = Toast.makeText(StartOneDetailsActivity.this, message, Toast.LENGTH_SHORT);
                                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                                    toast.show();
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
        }
    }

    /**
     * Balance and coins are refetched on every resume, including the return from RechargeActivity,
     * so the pay sheet labels reflect a top-up once refresh is 1.
     */
    @Override
    protected void onResume() {
        //进行余额数据的请求
        initbalancecheck();
        super.onResume();
        mapview.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapview.onPause();
    }


    /**
     * Created with the field initialisers on the activity's main thread, so messages sent from the
     * Alipay worker thread are handled here on the UI thread.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    /**
                     对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    // Only status "9000" leads on; any other status leaves the pay sheet open and
                    // sends nothing to the server.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // The pay sheet and the resend countdown are closed before the payment is
                        // confirmed with the server.
                        dialog_pay.dismiss();
                        dialog_pay.cancel();
                        if (time != null) {
                            time.cancel();
                        }
                        HashMap<String, String> hashMap = new HashMap<>();
                        // Both ids come from the /pay reply in initpay; one that is still null is
                        // left out of the callBack request.
                        if (mainorderId != null) {
                            hashMap.put("orderId", mainorderId);
                        }
                        if (payOrderId != null) {
                            hashMap.put("payOrderId", payOrderId);
                        }
                        // A visible loading dialog is reused; otherwise a new one is made, but
                        // never while the activity is finishing.
                        if (loadingDialog == null) {
                            if (!isFinishing()) {
                                loadingDialog = LoadingDialog.createLoadingDialog(StartOneDetailsActivity.this, "正在加载中...");
                                loadingDialog.show();
                            }
                        } else if (!loadingDialog.isShowing() && loadingDialog != null && !isFinishing()) {
                            loadingDialog = LoadingDialog.createLoadingDialog(StartOneDetailsActivity.this, "正在加载中...");
                            loadingDialog.show();
                        }
                        // callBack answers with the group's mainOrderId and the new subOrderId,
                        // which findOrderDetail then uses to choose the next screen.
                        NetworkUtils.sendPost("https://api.carpool.example/userCarpool/order/callBack",
                                hashMap,
                                StartOneDetailsActivity.this,
                                new NetworkUtils.HttpCallback() {
                                    @Override
                                    public void onSuccess(JSONObject res) {
                                        try {

                                            String result = res.getString("result");//是否成功
                                            final String message = res.getString("message");//信息
                                            if (result.equals("true")) {
                                                if (!res.isNull("data")) {
                                                    String mainOrderId = res.getJSONObject("data").getString("mainOrderId");
                                                    final String subOrderId = res.getJSONObject("data").getString("subOrderId");
                                                    runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            if (loadingDialog != null) {
                                                                loadingDialog.dismiss();
                                                                // Nulling the field makes the next show build a
                                                                // fresh loading dialog.
                                                                loadingDialog = null;
                                                            }
                                                            if (mHandler != null) {
                                                                mHandler.removeCallbacks(payRunnable);
                                                            }
                                                            HashMap<String, String> hashMap = new HashMap<>();
                                                            hashMap.put("mainOrderId", mainOrderId);
                                                            hashMap.put("subOrderId", subOrderId);
                                                            if (phone != null) {
                                                                hashMap.put("phone", phone);
                                                            }
                                                            NetworkUtils.sendPost("https://api.carpool.example/userCarpool/order/findOrderDetail",
                                                                    hashMap,
                                                                    StartOneDetailsActivity.this,
                                                                    new NetworkUtils.HttpCallback() {
                                                                        @Override
                                                                        public void onSuccess(JSONObject res) {
                                                                            try {

                                                                                String result = res.getString("result");//是否成功
                                                                                if (result.equals("true")) {
                                                                                    if (!res.isNull("data")) {
                                                                                        final int subOrderStatus = res.getJSONObject("data").getInt("subOrderStatus");
                                                                                        final String mainOrderId = res.getJSONObject("data").getString("mainOrderId");
                                                                                        final String subOrderId = res.getJSONObject("data").getString("subOrderId");
                                                                                        runOnUiThread(new Runnable() {
                                                                                            @Override
                                                                                            public void run() {
                                                                                                // subOrderStatus 1 or more opens
                                                                                                // CarpoolFailureDetailsActivity with type "2",
                                                                                                // finishes and posts "closeorderlist" on EventBus; 0
                                                                                                // or below returns result code 200 with both ids to
                                                                                                // the caller. For example status 1 opens the details
                                                                                                // screen, while status 0 goes back.
                                                                                                if (subOrderStatus >= 1) {
                                                                                                    Intent intent = new Intent(StartOneDetailsActivity.this, CarpoolFailureDetailsActivity.class);
                                                                                                    intent.putExtra("mainOrderId", mainOrderId);
                                                                                                    intent.putExtra("subOrderId", subOrderId);
                                                                                                    intent.putExtra("type", "2");
                                                                                                    startActivity(intent);
                                                                                                    finish();
                                                                                                    EventBus.getDefault().post("closeorderlist");
                                                                                                } else {
                                                                                                    Intent intent = new Intent();
                                                                                                    intent.putExtra("mainOrderId", mainOrderId);
                                                                                                    intent.putExtra("subOrderId", subOrderId);
                                                                                                    // 200 is a custom result code; the calling screen
                                                                                                    // receives it in onActivityResult only if it started
                                                                                                    // this one for a result.
                                                                                                    setResult(200, intent);
                                                                                                    finish();
                                                                                                }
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
                                                    });
                                                } else {
                                                    // callBack succeeded without data: the loading
                                                    // dialog goes away and the server message is shown.
                                                    runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            if (loadingDialog != null) {
                                                                loadingDialog.dismiss();
                                                                loadingDialog = null;
                                                            }
                                                            Toast toast = Toast.makeText(StartOneDetailsActivity.this, message, Toast.LENGTH_SHORT);
                                                            toast.setGravity(Gravity.CENTER, 0, 0);
                                                            toast.show();
                                                        }
                                                    });
                                                }
                                            } else {
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (loadingDialog != null) {
                                                            loadingDialog.dismiss();
                                                            loadingDialog = null;
                                                        }
                                                        Toast toast = Toast.makeText(StartOneDetailsActivity.this, message, Toast.LENGTH_SHORT);
                                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                                        toast.show();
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
                }
                case SDK_AUTH_FLAG: {
                    @SuppressWarnings("unchecked")
                    AuthResult authResult = new AuthResult((Map<String, String>) msg.obj, true);
                    String resultStatus = authResult.getResultStatus();

                    // 判断resultStatus 为“9000”且result_code
                    // 为“200”则代表授权成功
                    if (TextUtils.equals(resultStatus, "9000") && TextUtils.equals(authResult.getResultCode(), "200")) {
                        // Success is only logged; neither branch changes any state of the screen.
                        Log.i("StartFragment", "授权成功");
                    } else {
                        // 其他状态值则为授权失败
                        Toast.makeText(StartOneDetailsActivity.this, "授权失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Fetches balance and coins for phone and stores them even before the pay sheet exists; label
     * updates wait for refresh == 1 and visible views, so the call from onResume never writes to
     * views that have not been inflated.
     */
    private void initbalancecheck() {
        HashMap<String, String> hashMap_balance = new HashMap<>();
        hashMap_balance.put("phone", phone);//向服务器进行余额的查询
        NetworkUtils.sendPost("https://api.carpool.example/userCarpool/trans/getTransTotalV2",
                hashMap_balance,
                this,
                new NetworkUtils.HttpCallback() {
                    @Override
                    public void onSuccess(JSONObject res) {
                        try {

                            String result = res.getString("result");//是否成功
                            if (result.equals("true")) {
                                if (!res.isNull("data")) {
                                    balance = res.getJSONObject("data").getString("balance");
                                    cpcoin = res.getJSONObject("data").getString("cpcoin");
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (refresh == 1 && text_balace.getVisibility() == View.VISIBLE) {
                                                text_balace.setText("(可用￥" + balance + "）");
                                            }
                                            if (refresh == 1 && text_gold.getVisibility() == View.VISIBLE) {
                                                // The coin count appears both as coins and as yuan,
                                                // e.g. cpcoin "5" gives 可用5拼车币抵用5元.
                                                text_gold.setText("可用" + cpcoin + "拼车币抵用" + cpcoin + "元");
                                            }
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


    //确认拼单订单，成功后弹出支付框
    private void initDetermineorder(String startTime, String endTime, int mun, String edit_phone) {
        // Builds the confirm request from the user's own route extras and the group times and seat
        // count passed in; the reply's preOrderId is what /pay later receives as orderId.
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("endAdcode", endAdcodes);
        hashMap.put("endAddressDetails", endAddressDetailss);
        // String.valueOf on a null String yields the text "null", so an absent coordinate is sent
        // as that word rather than being left out.
        hashMap.put("endLat", String.valueOf(endLats));
        hashMap.put("endAdcodeName", endAdcodeNames);
        hashMap.put("endLng", String.valueOf(endLngs));
        hashMap.put("startAdcode", adcodes);
        hashMap.put("startAdcodeName", startAdcodeNames);
        hashMap.put("startLng", String.valueOf(startLngs));
        hashMap.put("startAddressDetails", startAddressDetailss);
        hashMap.put("startLat", String.valueOf(startLats));
        // Leave times are sent only when present.
        if (endTime != null) {
            hashMap.put("endLeaveTime", endTime);
        }
        if (startTime != null) {
            hashMap.put("startLeaveTime", startTime);
        }
        hashMap.put("orderMaxPeopleNum", String.valueOf(mun));
        // A callcaller value other than "0" or "1" sends no isProxy key at all.
        if (callcaller.equals("0")) {
            hashMap.put("isProxy", "0");
        } else if (callcaller.equals("1")) {
            hashMap.put("isProxy", "1");
            hashMap.put("riderPhone", edit_phone);
        }
        hashMap.put("mileage", mileages);
        // orderSource and prepareOrderType are fixed values for this screen.
        hashMap.put("orderSource", "0");
        hashMap.put("peopleNum", String.valueOf(peopleNum));
        hashMap.put("phone", phone);
        hashMap.put("prepareOrderType", "1");
        hashMap.put("joinOrderId", mainId);
        if (exceptionCase != null) {
            hashMap.put("exceptionCase", exceptionCase);
        }
        NetworkUtils.sendPost("https://api.carpool.example/userCarpool/order/confirm",
                hashMap,
                this,
                new NetworkUtils.HttpCallback() {
                    @Override
                    public void onSuccess(JSONObject res) {
                        try {

                            String result = res.getString("result");//是否成功
                            final String message = res.getString("message");//信息
                            if (result.equals("true")) {
                                if (!res.isNull("data")) {
                                    JSONObject data = res.getJSONObject("data");
                                    // amount, peopleNum, carPeopleType and mileage feed the pay
                                    // sheet and fare popup; getString also accepts numeric JSON
                                    // values and returns their text.
                                    final String amount = data.getString("amount");
                                    final String peopleNum = data.getString("peopleNum");
                                    final String carPeopleType = data.getString("carPeopleType");
                                    final String mileage = data.getString("mileage");
                                    final String preOrderId = data.getString("preOrderId");//唤起支付使用

                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // showpay builds the sheet and initSearchPopupWindow
                                            // the popup that the sheet's rules icon opens; the
                                            // icon works only once both exist.
                                            showpay(amount, preOrderId);
                                            initSearchPopupWindow(peopleNum, carPeopleType, mileage, amount);
                                        }
                                    });
                                } else {
                                    runOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {
                                            Toast toast = Toast.makeText(StartOneDetailsActivity.this, message, Toast.LENGTH_SHORT);
                                            toast.setGravity(Gravity.CENTER, 0, 0);
                                            toast.show();
                                        }
                                    });
                                }
                            } else {
                                runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        Toast toast = Toast.makeText(StartOneDetailsActivity.this, message, Toast.LENGTH_SHORT);
                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                        toast.show();
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

    }

    /**
     * Builds, without showing, the fare-details popup for the pay sheet; pay_rules later shows it
     * below the icon. With mileage "12.3", peopleNum "2", carPeopleType "4" and amount "35.00",
     * the rows read 里程数：12.3km, 乘车人数：2人, 拼车类型:4人拼 and 订单金额:35.00元.
     */
    private void initSearchPopupWindow(String peopleNum, String carPeopleType, String mileage, String amount) {
        LayoutInflater mLayoutInflater = (LayoutInflater) StartOneDetailsActivity.this
                .getSystemService(LAYOUT_INFLATER_SERVICE);
        View contentview = mLayoutInflater.inflate(R.layout.carpool_popu_pay, null);
        TextView carpool_milage = contentview.findViewById(R.id.carpool_milage);
        TextView carpool_number = contentview.findViewById(R.id.carpool_number);
        TextView carpool_type = contentview.findViewById(R.id.carpool_type);
        TextView carpool_order_amount = contentview.findViewById(R.id.carpool_order_amount);
        // The content view takes focus so its key listener receives the back key; since outside
        // touches do not close the popup, back is the way to dismiss it.
        contentview.setFocusable(true);
        contentview.setFocusableInTouchMode(true);
        popu_pay = new PopupWindow(contentview, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popu_pay.setFocusable(true);// 使其聚集
        popu_pay.setOutsideTouchable(false);// 设置不允许在外点击消失
        carpool_milage.setText("里程数：" + mileage + "km");
        carpool_number.setText("乘车人数：" + peopleNum + "人");
        carpool_type.setText("拼车类型:" + carPeopleType + "人拼");
        carpool_order_amount.setText("订单金额:" + amount + "元");
        contentview.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Back dismisses the popup and returns true, so the key is consumed there.
                if ((keyCode == KeyEvent.KEYCODE_BACK)) {
                    if (popu_pay != null) {
                        popu_pay.dismiss();
                    }
                    return true;
                }
                return false;
            }
        });
    }

    private void showpay(String amount, String orderId) {
        try {
            // A fresh dialog on each call; the checkbox and label fields are reassigned to its
            // views, so initpay and initbalancecheck always read the newest sheet.
            dialog_pay = new Dialog(this);
            dialog_pay.requestWindowFeature(Window.FEATURE_NO_TITLE);//隐藏标题
            dialog_pay.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
            dialog_pay.setContentView(R.layout.carpool_pay);
            dialog_pay.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog_pay.getWindow().setGravity(Gravity.BOTTOM); //dialog显示在底部
            dialog_pay.getWindow().setBackgroundDrawableResource(R.drawable.bg_dilog_up);
            // 刷新
            refresh = 1;
            ImageView iv_pay = dialog_pay.findViewById(R.id.iv_pay);
            Button carpool_bt_pay = dialog_pay.findViewById(R.id.carpool_bt_pay);
            pay_wechat = dialog_pay.findViewById(R.id.pay_wechat);
            pay_alipay = dialog_pay.findViewById(R.id.pay_alipay);
            ImageView pay_rules = dialog_pay.findViewById(R.id.pay_rules);
            TextView pay_price = dialog_pay.findViewById(R.id.pay_price);
            RelativeLayout pay_wechat_rl = dialog_pay.findViewById(R.id.pay_wechat_rl);
            RelativeLayout pay_alipay_rl = dialog_pay.findViewById(R.id.pay_alipay_rl);
            pay_balance = dialog_pay.findViewById(R.id.pay_balance);
            text_balace = dialog_pay.findViewById(R.id.text_balace);
            RelativeLayout pay_balance_rl = dialog_pay.findViewById(R.id.pay_balance_rl);
            // If balance or cpcoin have not arrived yet, string concatenation shows "null" until a
            // later balance reply rewrites the label.
            text_balace.setText("(可用￥" + balance + "）");
            pay_gold = dialog_pay.findViewById(R.id.pay_gold);//拼车币抵用
            RelativeLayout pay_gold_rl = dialog_pay.findViewById(R.id.pay_gold_rl);//拼车币抵用
            text_gold = dialog_pay.findViewById(R.id.text_gold);
            text_gold.setText("可用" + cpcoin + "拼车币抵用" + cpcoin + "元");
            // A null amount leaves the layout's own price text.
            if (amount != null) {
                pay_price.setText(amount);
            }
            iv_pay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Close icon; the sheet is not cancelable, so this icon and the payment paths
                    // are what remove it.
                    dialog_pay.dismiss();
                    dialog_pay.cancel();
                }
            });
            //开始支付的判断
            carpool_bt_pay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Taps within 500 ms of the last accepted one are ignored. With taps at 1000
                    // and 1400 ms the second is dropped; one at 1600 ms is 600 ms after the first
                    // and passes.
                    if ((System.currentTimeMillis() - lastClick) <= 500) {
                        return;
                    }
                    lastClick = System.currentTimeMillis();
                    // wxLogin only toasts when WeChat is absent; the installed check is repeated
                    // here because its return does not leave this handler.
                    if (pay_wechat.isChecked()) {
                        //微信
                        wxLogin();
                        if (!MyApplication.mWXapi.isWXAppInstalled()) {
                            return;
                        }
                    }
                    // WeChat and Alipay go straight to /pay without any balance comparison.
                    if (pay_wechat.isChecked() || pay_alipay.isChecked()) {
                        initpay(amount, orderId);
                    } else {
                        // Without both amounts nothing can be compared, so they are refetched and
                        // the user has to tap again.
                        if (balance == null || cpcoin == null) {
                            initbalancecheck();
                            return;
                        }
                        //当是余额支付的时候展示验证码
                        Double amount1 = Double.valueOf(amount);
                        DecimalFormat df = new DecimalFormat("#####0.00");
                        String a = df.format(amount1);

                        //拼车币抵用 抵用的拼车币
                        Double cpcoin1 = Double.valueOf(cpcoin);
                        DecimalFormat df1 = new DecimalFormat("#####0.00");
                        String pinichebi = df1.format(cpcoin1);

                        //  计算出拼车币的值和余额的值
                        double balancecoin = MyDouble.sum(Double.valueOf(balance), Double.valueOf(pinichebi));
                        BigDecimal data1 = new BigDecimal(balance);
                        BigDecimal data2 = new BigDecimal(a);

                        // compareTo ignores scale, so 25.5 and 25.50 compare equal and an exact
                        // match counts as enough.
                        BigDecimal balancecoin1 = new BigDecimal(String.valueOf(balancecoin));
                        // Balance plus coins below the fare: if the combined value is 25.5 against
                        // a fare of "30.00", compareTo gives -1 and the MyDouble.sub result for
                        // the two goes as the shortfall to the insufficient-balance dialog, which
                        // offers a top-up.
                        if (pay_balance.isChecked() && pay_gold.isChecked() && (balancecoin1.compareTo(data2) < 0)) { //余额和抵用都选了，但是钱不够提示充值(相加减)
                            double chae = MyDouble.sub(Double.valueOf(a), balancecoin);
                            if (dialog_difference == null) {
                                if (!isFinishing()) {
                                    dialog_difference = dialog_Insufficientbalance(StartOneDetailsActivity.this, String.valueOf(chae));
                                    dialog_difference.show();
                                }
                            } else if (!dialog_difference.isShowing() && dialog_difference != null && !isFinishing()) {
                                dialog_difference = dialog_Insufficientbalance(StartOneDetailsActivity.this, String.valueOf(chae));
                                dialog_difference.show();
                            }
                        } else if (pay_balance.isChecked() && pay_gold.isChecked() && (balancecoin1.compareTo(data2) >= 0)) {  //余额和抵用都选了，但是钱够了，直接支付（相加之后）
                            //跳转支付
                            initpay(amount, orderId);
                        } else if (pay_balance.isChecked() && (data1.compareTo(data2) < 0)) {// 单纯的余额选中了钱不够提示充值（只比较两个）
                            double difference = MyDouble.sub(Double.valueOf(a), Double.valueOf(balance));
                            //此处弹出的金额为差的金额
                            if (dialog_difference == null) {
                                if (!isFinishing()) {
                                    dialog_difference = dialog_Insufficientbalance(StartOneDetailsActivity.this, String.valueOf(difference));
                                    dialog_difference.show();
                                }
                            } else if (!dialog_difference.isShowing() && dialog_difference != null && !isFinishing()) {
                                dialog_difference = dialog_Insufficientbalance(StartOneDetailsActivity.this, String.valueOf(difference));
                                dialog_difference.show();
                            }
                        } else if (pay_balance.isChecked() && (data1.compareTo(data2) >= 0)) {//单纯的余额选中了钱够了，直接支付
                            initpay(amount, orderId);
                        }
                    }
                }
            });

            //微信支付
            pay_wechat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    pay_gold_rl.setVisibility(View.GONE);
                    pay_gold.setChecked(false);
                    if (pay_wechat.isChecked()) {
                        pay_wechat.setChecked(true);
                        pay_alipay.setChecked(false);
                        pay_balance.setChecked(false);
                    } else {
                        pay_wechat.setChecked(true);
                        pay_alipay.setChecked(false);
                        pay_balance.setChecked(false);
                    }
                }
            });

            //支付宝支付
            pay_alipay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    pay_gold_rl.setVisibility(View.GONE);
                    pay_gold.setChecked(false);
                    if (pay_alipay.isChecked()) {
                        pay_alipay.setChecked(true);
                        pay_wechat.setChecked(false);
                        pay_balance.setChecked(false);
                    } else {
                        pay_alipay.setChecked(true);
                        pay_wechat.setChecked(false);
                        pay_balance.setChecked(false);
                    }
                }
            });

            //余额支付
            pay_balance.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Choosing balance shows the coin row and pre-checks coins, so a balance
                    // payment uses coins unless the user unchecks them.
                    pay_gold_rl.setVisibility(View.VISIBLE);
                    pay_gold.setChecked(true);
                    if (pay_balance.isChecked()) {
                        pay_balance.setChecked(true);
                        pay_wechat.setChecked(false);
                        pay_alipay.setChecked(false);
                    } else {
                        pay_balance.setChecked(true);
                        pay_wechat.setChecked(false);
                        pay_alipay.setChecked(false);
                    }
                }
            });

            //余额支付布局
            pay_balance_rl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The row repeats its checkbox's handler so a tap anywhere on the row selects
                    // balance.
                    pay_gold_rl.setVisibility(View.VISIBLE);
                    pay_gold.setChecked(true);
                    if (pay_balance.isChecked()) {
                        pay_balance.setChecked(true);
                        pay_wechat.setChecked(false);
                        pay_alipay.setChecked(false);
                    } else {
                        pay_balance.setChecked(true);
                        pay_wechat.setChecked(false);
                        pay_alipay.setChecked(false);
                    }
                }
            });

            //微信布局
            pay_wechat_rl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    pay_gold_rl.setVisibility(View.GONE);
                    pay_gold.setChecked(false);
                    if (pay_wechat.isChecked()) {
                        pay_wechat.setChecked(true);
                        pay_alipay.setChecked(false);
                        pay_balance.setChecked(false);
                    } else {
                        pay_wechat.setChecked(true);
                        pay_alipay.setChecked(false);
                        pay_balance.setChecked(false);
                    }
                }
            });

            //支付宝布局
            pay_alipay_rl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    pay_gold_rl.setVisibility(View.GONE);
                    pay_gold.setChecked(false);
                    if (pay_alipay.isChecked()) {
                        pay_alipay.setChecked(true);
                        pay_wechat.setChecked(false);
                        pay_balance.setChecked(false);
                    } else {
                        pay_alipay.setChecked(true);
                        pay_wechat.setChecked(false);
                        pay_balance.setChecked(false);
                    }
                }
            });

            //抵用布局
            pay_gold_rl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The coin row flips the coin box; coins only take part in the payment while
                    // balance is the chosen method.
                    if (pay_gold.isChecked()) {
                        pay_gold.setChecked(false);
                    } else {
                        pay_gold.setChecked(true);
                    }
                }
            });

            // 计费规则的实现
            pay_rules.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Needs popu_pay from initSearchPopupWindow; every caller of showpay makes
                    // that call right after it.
                    popu_pay.showAsDropDown(pay_rules);
                }
            });

            // Back and outside touches cannot close the sheet.
            dialog_pay.setCancelable(false);
            dialog_pay.show();//显示dialog
        } catch (Exception e) {
            // Only errors while building the sheet land here; the click handlers run later,
            // outside this try.
            e.printStackTrace();
        }
    }

    /**
     * Requests payment for orderId, the pre-order id, and amount, using the method chosen on the
     * sheet; the reply's body is handed to the matching SDK or, for balance, leads to an SMS code
     * request.
     */
    private void initpay(String amount, String orderId) {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("orderId", orderId);
        hashMap.put("amount", amount);
        // Checked in this order: WeChat "1", Alipay "0", balance with coins "3", balance alone
        // "2"; with nothing checked the key is omitted.
        if (pay_wechat.isChecked()) {
            hashMap.put("payTypeStr", "1");
        } else if (pay_alipay.isChecked()) {
            hashMap.put("payTypeStr", "0");
        } else if (pay_balance.isChecked() && pay_gold.isChecked()) {
            hashMap.put("payTypeStr", "3");
        } else if (pay_balance.isChecked()) {
            hashMap.put("payTypeStr", "2");
        }
        // payWayStr is a fixed value for every method.
        hashMap.put("payWayStr", "0");
        hashMap.put("phone", phone);
        NetworkUtils.sendPost("https://api.carpool.example/userCarpool/order/pay",
                hashMap,
                this,
                new NetworkUtils.HttpCallback() {
                    @Override
                    public void onSuccess(JSONObject res) {
                        try {

                            String result = res.getString("result");//是否成功
                            final String message = res.getString("message");//信息
                            if (result.equals("true")) {
                                // The branch is chosen again from the checkboxes as they stand
                                // when the reply arrives.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        //成功之后调取微信支付
                                        if (pay_wechat.isChecked()) {
                                            try {
                                                // The body fields map one to one onto PayReq; the
                                                // ids from payOrderDto are stored so callBack can be
                                                // made once a success event reaches onGetMessage.
                                                JSONObject data = res.getJSONObject("data");
                                                String appid = data.getJSONObject("body").getString("appid");
                                                String prepay_id = data.getJSONObject("body").getString("prepayid");
                                                String aPackage = data.getJSONObject("body").getString("package");
                                                String timestamp = data.getJSONObject("body").getString("timestamp");
                                                String sign = data.getJSONObject("body").getString("sign");
                                                String nonce_str = data.getJSONObject("body").getString("noncestr");
                                                String mch_id = data.getJSONObject("body").getString("partnerid");
                                                // getLong then String.valueOf turns a numeric id
                                                // such as 123 into "123".
                                                mainorderId = String.valueOf(res.getJSONObject("data").getJSONObject("payOrderDto").getLong("orderId"));
                                                payOrderId = String.valueOf(res.getJSONObject("data").getJSONObject("payOrderDto").getLong("id"));
                                                final PayReq request = new PayReq();
                                                request.appId = appid;
                                                request.partnerId = mch_id;
                                                request.prepayId = prepay_id;
                                                request.packageValue = aPackage;
                                                request.nonceStr = nonce_str;
                                                request.timeStamp = timestamp;
                                                request.sign = sign;
                                                // No result comes back through this call;
                                                // onGetMessage continues when a Code event with code
                                                // "0" is posted.
                                                MyApplication.mWXapi.sendReq(request);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        } else if (pay_alipay.isChecked()) {
                                            try {
                                                // For Alipay the body is the order string handed to
                                                // payV2.
                                                final String orderInfo = res.getJSONObject("data").getString("body");
                                                mainorderId = String.valueOf(res.getJSONObject("data").getJSONObject("payOrderDto").getLong("orderId"));
                                                payOrderId = String.valueOf(res.getJSONObject("data").getJSONObject("payOrderDto").getLong("id"));
                                                // payV2 blocks until the payment screen returns, so
                                                // it runs on a new thread and passes its result map
                                                // to mHandler as an SDK_PAY_FLAG message.
                                                payRunnable = new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // 支付宝返回支付结果 实例化支付宝回调消息mHandler
                                                        // 构造PayTask 对象
                                                        PayTask alipay = new PayTask(StartOneDetailsActivity.this);
                                                        // 调用支付接口获取支付结果
                                                        Map<String, String> result = alipay.payV2(orderInfo, true);
                                                        Message msg = new Message();
                                                        msg.what = SDK_PAY_FLAG;
                                                        msg.obj = result;
                                                        mHandler.sendMessage(msg);
                                                    }
                                                };
                                                // 在子线程中调用
                                                Thread payThread = new Thread(payRunnable);
                                                payThread.start();
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        } else if (pay_balance.isChecked()) {//余额的支付
                                            try {
                                                // Balance: payid is kept for checkPayVerCode and the
                                                // two ids for callBack, then an SMS code is
                                                // requested for phone.
                                                payid = res.getJSONObject("data").getJSONObject("body").getString("payOrderId");
                                                mainorderId = String.valueOf(res.getJSONObject("data").getJSONObject("payOrderDto").getLong("orderId"));
                                                payOrderId = String.valueOf(res.getJSONObject("data").getJSONObject("payOrderDto").getLong("id"));
                                                HashMap<String, String> hashMap = new HashMap<>();
                                                hashMap.put("phone", phone);
                                                NetworkUtils.sendPost("https://api.carpool.example/userCarpool/message/sendPayVerCode",
                                                        hashMap,
                                                        StartOneDetailsActivity.this,
                                                        new NetworkUtils.HttpCallback() {
                                                            @Override
                                                            public void onSuccess(JSONObject res) {
                                                                try {
                                                                    String data = res.getString("data");
                                                                    final String message = res.getString("message");
                                                                    // sendPayVerCode reports its outcome in "data", not
                                                                    // in "result".
                                                                    if (data.equals("true")) {
                                                                        runOnUiThread(new Runnable() {
                                                                            @Override
                                                                            public void run() {
                                                                                Toast toast = Toast.makeText(StartOneDetailsActivity.this, message, Toast.LENGTH_SHORT);
                                                                                toast.setGravity(Gravity.CENTER, 0, 0);
                                                                                toast.show();
                                                                                // The pay sheet is closed before the code dialog
                                                                                // opens, so leaving the code dialog means starting
                                                                                // again from the reservation button.
                                                                                dialog_pay.dismiss();
                                                                                dialog_pay.cancel();
                                                                                // The countdown starts before dialog_password
                                                                                // assigns obtain_yz and verification_code;
                                                                                // CountDownTimer delivers its first tick through the
                                                                                // main looper after this runnable returns, by which
                                                                                // time the dialog has been built.
                                                                                time = new TimeCount(60000, 1000);//构造CountDownTimer对象
                                                                                time.start();
                                                                                if (dialog_code == null) {
                                                                                    dialog_code = dialog_password(StartOneDetailsActivity.this);
                                                                                    if (!isFinishing()) {
                                                                                        dialog_code.show();
                                                                                    }
                                                                                } else if (!dialog_code.isShowing()) {
                                                                                    dialog_code = dialog_password(StartOneDetailsActivity.this);
                                                                                    if (dialog_code != null && !isFinishing()) {
                                                                                        dialog_code.show();
                                                                                    }
                                                                                }
                                                                            }
                                                                        });
                                                                    } else {
                                                                        runOnUiThread(new Runnable() {
                                                                            @Override
                                                                            public void run() {
                                                                                Toast toast = Toast.makeText(StartOneDetailsActivity.this, message, Toast.LENGTH_SHORT);
                                                                                toast.setGravity(Gravity.CENTER, 0, 0);
                                                                                toast.show();
                                                                            }
                                                                        });
                                                                    }
                                                                } catch (JSONException e) {
                                                                    e.printStackTrace();
                                                                }
                                                            }
                                                        });
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                });

                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast toast = Toast.makeText(StartOneDetailsActivity.this, message, Toast.LENGTH_SHORT);
                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                        toast.show();
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Draws the group's start and end as markers rendered from inflated layouts labelled with the
     * addresses, and stores the points that searchRouteResult uses.
     */
    private void setfromandtoMarker(String startaddr, String endaddr) {
        try {
            View customstart = LayoutInflater.from(StartOneDetailsActivity.this).inflate(R.layout.customizemarkerstart, null, false);
            TextView startmarker = customstart.findViewById(R.id.startmarker);
            startmarker.setText(startaddr);
            View customend = LayoutInflater.from(StartOneDetailsActivity.this).inflate(R.layout.customizemarkerend, null, false);
            TextView endmarker = customend.findViewById(R.id.endmarker);
            endmarker.setText(endaddr);
            // A 0.0 latitude or longitude counts as missing and the previous point is kept; on a
            // first load that leaves it null, the dereference below throws, the catch prints it
            // and no markers appear.
            if (!(startLat == 0.0 || startLng == 0.0)) {
                mStartPoint = new LatLonPoint(startLat, startLng);
            }
            if (!(endLat == 0.0 || endLng == 0.0)) {
                mEndPoint = new LatLonPoint(endLat, endLng);
            }
            LatLng latLng = new LatLng(mStartPoint.getLatitude(), mStartPoint.getLongitude());
            LatLng endlatLng = new LatLng(mEndPoint.getLatitude(), mEndPoint.getLongitude());
            aMap.addMarker(new MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.fromView(customstart)));
            aMap.addMarker(new MarkerOptions().position(endlatLng).icon(BitmapDescriptorFactory.fromView(customend)));
            // 300 ms later the camera centres on the start; changeLatLng keeps the current zoom
            // level.
            if (!(startLat == 0.0 || startLng == 0.0)) {
                //延迟把地图中心移到起点
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        Log.e("TAG", "run: ");
                        aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(startLat, startLng)));
                    }
                }, 300);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //这个点的算路，用于展示预览路线的算路
    public void searchRouteResult(int routeType, int mode) {
        try {
            if (mStartPoint == null) {
                return;
            }
            final RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(mStartPoint, mEndPoint);
            if (routeType == ROUTE_TYPE_DRIVE) {// 驾车路径规划
                RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(fromAndTo, 10, null, null, "");// 第一个参数表示路径规划的起点和终点，第二个参数表示驾车模式，第三个参数表示途经点，第四个参数表示避让区域，第五个参数表示避让道路
                mRouteSearch.calculateDriveRouteAsyn(query);// 异步路径规划驾车模式查询
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    /**
     * Bus, walk and ride callbacks are required by the interface; only driving queries are issued
     * from this screen.
     */
    @Override
    public void onBusRouteSearched(BusRouteResult busRouteResult, int i) {

    }
    @Override
    public void onDriveRouteSearched(DriveRouteResult result, int errorCode) {
        // Draws only when the code is 1000 and at least one path exists, always using the first
        // path.
        if (errorCode == 1000) {
            if (result != null && result.getPaths() != null) {
                if (result.getPaths().size() > 0) {
                    DriveRouteResult mDriveRouteResult = result;
                    DrivePath drivePath = mDriveRouteResult.getPaths().get(0);
                    if (drivePath == null) {
                        return;
                    }
                    // The overlay draws the path between the result's own start and target
                    // positions with node markers and traffic colouring turned off; zoomToSpan
                    // fits the camera to the route, and whichever of this and the delayed centring
                    // runs later sets the final view.
                    DrivingRouteOverlayCarpool drivingRouteOverlay = new DrivingRouteOverlayCarpool(this, aMap, drivePath, mDriveRouteResult.getStartPos(), mDriveRouteResult.getTargetPos(), null);
                    drivingRouteOverlay.setNodeIconVisibility(false);//设置节点marker是否显示
                    drivingRouteOverlay.setIsColorfulline(false);//是否用颜色展示交通拥堵情况，默认true
                    drivingRouteOverlay.removeFromMap();
                    drivingRouteOverlay.addToMap();
                    drivingRouteOverlay.zoomToSpan();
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

    //定义倒计时
    private class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {        //计时完毕时触发
            verification_code.setText("重新获取验证码");
            // Making the row clickable again allows a new sendPayVerCode request.
            obtain_yz.setClickable(true);
            verification_code.setTextColor(getResources().getColor(R.color.theme_black));
        }

        @Override
        public void onTick(long millisUntilFinished) {      //计时过程显示
            obtain_yz.setClickable(false);
            // Integer division truncates, so 59,999 ms left shows 59秒后重新获取.
            verification_code.setText(millisUntilFinished / 1000 + "秒后重新获取");
            verification_code.setTextColor(getResources().getColor(R.color.text_11));
        }
    }

    /**
     * Input field of the latest code dialog, set by dialog_password and emptied after a rejected
     * code.
     */
    private PwdEditTextx editText;

    @Override
    protected void onDestroy() {
        // Releases what could outlive the screen: the loading and code dialogs, the countdown,
        // handler messages, the map and the EventBus registration.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        if (dialog_code != null) {
            dialog_code.dismiss();
            dialog_code.cancel();
        }
        if (time != null) {
            time.cancel();
        }
        if (mHandler != null) {
            mHandler.removeCallbacks(payRunnable);
            // Also drops any queued SDK_PAY_FLAG message, so an Alipay result that arrives late is
            // not handled after destroy.
            mHandler.removeCallbacksAndMessages(null);
        }
        mapview.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    //当支付成功的时候发送的消息
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetMessage(Code message) {
        if (message.getCode().equals("0")) {
            if (time != null) {
                time.cancel();
            }
            if (mainorderId != null && payOrderId != null) {
                //获取订单
                HashMap<String, String> hashMap = new HashMap<>();
                if (mainorderId != null) {
                    hashMap.put("orderId", mainorderId);
                }
                if (payOrderId != null) {
                    hashMap.put("payOrderId", payOrderId);
                }
                if (loadingDialog == null) {
                    if (!isFinishing()) {
                        loadingDialog = LoadingDialog.createLoadingDialog(StartOneDetailsActivity.this, "正在加载中...");
                        loadingDialog.show();
                    }
                } else if (!loadingDialog.isShowing() && loadingDialog != null && !isFinishing()) {
                    loadingDialog = LoadingDialog.createLoadingDialog(StartOneDetailsActivity.this, "正在加载中...");
                    loadingDialog.show();
                }
                // Same callBack and findOrderDetail chain as in mHandler, except that here the pay
                // sheet is closed only after callBack succeeds.
                NetworkUtils.sendPost("https://api.carpool.example/userCarpool/order/callBack",
                        hashMap,
                        StartOneDetailsActivity.this,
                        new NetworkUtils.HttpCallback() {
                            @Override
                            public void onSuccess(JSONObject res) {
                                try {

                                    String result = res.getString("result");//是否成功
                                    final String message = res.getString("message");//信息
                                    if (result.equals("true")) {
                                        if (!res.isNull("data")) {
                                            String mainOrderId = res.getJSONObject("data").getString("mainOrderId");
                                            final String subOrderId = res.getJSONObject("data").getString("subOrderId");
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (loadingDialog != null) {
                                                        loadingDialog.dismiss();
                                                        loadingDialog = null;
                                                    }
                                                    dialog_pay.dismiss();
                                                    dialog_pay.cancel();
                                                    HashMap<String, String> hashMap = new HashMap<>();
                                                    hashMap.put("mainOrderId", mainOrderId);
                                                    hashMap.put("subOrderId", subOrderId);
                                                    if (phone != null) {
                                                        hashMap.put("phone", phone);
                                                    }
                                                    NetworkUtils.sendPost("https://api.carpool.example/userCarpool/order/findOrderDetail",
                                                            hashMap,
                                                            StartOneDetailsActivity.this,
                                                            new NetworkUtils.HttpCallback() {
                                                                @Override
                                                                public void onSuccess(JSONObject res) {
                                                                    try {

                                                                        String result = res.getString("result");//是否成功
                                                                        if (result.equals("true")) {
                                                                            if (!res.isNull("data")) {
                                                                                final int subOrderStatus = res.getJSONObject("data").getInt("subOrderStatus");
                                                                                final String mainOrderId = res.getJSONObject("data").getString("mainOrderId");
                                                                                final String subOrderId = res.getJSONObject("data").getString("subOrderId");
                                                                                runOnUiThread(new Runnable() {
                                                                                    @Override
                                                                                    public void run() {
                                                                                        if (subOrderStatus >= 1) {
                                                                                            Intent intent = new Intent(StartOneDetailsActivity.this, CarpoolFailureDetailsActivity.class);
                                                                                            intent.putExtra("mainOrderId", mainOrderId);
                                                                                            intent.putExtra("subOrderId", subOrderId);
                                                                                            intent.putExtra("type", "2");
                                                                                            startActivity(intent);
                                                                                            finish();
                                                                                            EventBus.getDefault().post("closeorderlist");
                                                                                        } else {
                                                                                            Intent intent = new Intent();
                                                                                            intent.putExtra("mainOrderId", mainOrderId);
                                                                                            intent.putExtra("subOrderId", subOrderId);
                                                                                            setResult(200, intent);
                                                                                            finish();
                                                                                        }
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
                                            });
                                        } else {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (loadingDialog != null) {
                                                        loadingDialog.dismiss();
                                                        loadingDialog = null;
                                                    }
                                                    Toast toast = Toast.makeText(StartOneDetailsActivity.this, message, Toast.LENGTH_SHORT);
                                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                                    toast.show();
                                                }
                                            });
                                        }
                                    } else {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (loadingDialog != null) {
                                                    loadingDialog.dismiss();
                                                    loadingDialog = null;
                                                }
                                                Toast toast = Toast.makeText(StartOneDetailsActivity.this, message, Toast.LENGTH_SHORT);
                                                toast.setGravity(Gravity.CENTER, 0, 0);
                                                toast.show();
                                            }
                                        });
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
            }
        }
    }

    /**
     * Only reports an absent WeChat app with a toast; the return ends this method alone, so the
     * caller checks installation again itself.
     */
    private void wxLogin() {
        //判断微信是否安装
        if (!MyApplication.mWXapi.isWXAppInstalled()) {
            Toast toast = Toast.makeText(this, "您还未安装微信，请使用支付宝支付", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            return;
        }
    }

    //余额不足弹框界面
    public Dialog dialog_Insufficientbalance(Context context, String difference) {
        final Dialog dialog_Insufficient = new Dialog(context);
        dialog_Insufficient.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Drawable d = new ColorDrawable(ContextCompat.getColor(context, R.color.line_font));
        // Alpha 200 of 255 leaves the background colour about 78% opaque over the screen.
        d.setAlpha(200);
        dialog_Insufficient.setContentView(R.layout.insufficient_balance);//设置内容
        dialog_Insufficient.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog_Insufficient.getWindow().setBackgroundDrawable(d);
        RelativeLayout cancel = dialog_Insufficient.findViewById(R.id.cancel);
        RelativeLayout confirm = dialog_Insufficient.findViewById(R.id.confirm);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The buttons close dialog_difference rather than the local dialog; this reaches
                // the right dialog because both callers store it in that field before showing it.
                if (dialog_difference != null) {
                    dialog_difference.dismiss();
                    dialog_difference.cancel();
                }
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog_difference != null) {
                    dialog_difference.dismiss();
                    dialog_difference.cancel();
                }
                // Opens RechargeActivity for the shortfall with request code 201; on return,
                // onResume refetches the balance so the sheet labels update.
                Intent intent_recharge = new Intent(StartOneDetailsActivity.this, RechargeActivity.class);
                intent_recharge.putExtra("distinguish", 201);
                intent_recharge.putExtra("balance", difference);
                startActivityForResult(intent_recharge, 201);//第二个参数请求码
            }
        });
        return dialog_Insufficient;
    }

    //代码实现底部弹框
    public Dialog dialog_password(final Context context) {
        final Dialog dialog_password = new Dialog(context);
        dialog_password.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_password.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);//添加动画

        dialog_password.setContentView(R.layout.verification_code_layout);
        Window window = dialog_password.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.BOTTOM); //dialog显示在底部
        window.setBackgroundDrawableResource(R.drawable.bg_dilog_up);
        ImageView exitImgView = dialog_password.findViewById(R.id.iv_exitx);

        editText = dialog_password.findViewById(R.id.et_input);
        editText.setOnInputFinishListener(this);
        PwdKeyboardViewx keyboardView = dialog_password.findViewById(R.id.key_board);
        obtain_yz = dialog_password.findViewById(R.id.obtain_yz);
        verification_code = dialog_password.findViewById(R.id.verification_code);

        //点击重新获取验证码
        obtain_yz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("phone", phone);
                NetworkUtils.sendPost("https://api.carpool.example/userCarpool/message/sendPayVerCode",
                        hashMap,
                        StartOneDetailsActivity.this,
                        new NetworkUtils.HttpCallback() {
                            @Override
                            public void onSuccess(JSONObject res) {
                                try {

                                    final String data = res.getString("data");
                                    final String message = res.getString("message");
                                    if (data.equals("true")) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast toast = Toast.makeText(StartOneDetailsActivity.this, message, Toast.LENGTH_SHORT);
                                                toast.setGravity(Gravity.CENTER, 0, 0);
                                                toast.show();
                                                time = new TimeCount(60000, 1000);//构造CountDownTimer对象
                                                time.start();
                                            }
                                        });
                                    } else {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast toast = Toast.makeText(StartOneDetailsActivity.this, message, Toast.LENGTH_SHORT);
                                                toast.setGravity(Gravity.CENTER, 0, 0);
                                                toast.show();
                                            }
                                        });
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
            }
        });
        // Exit closes the dialog and stops the countdown; the pay sheet is already gone, so paying
        // again starts from the reservation button.
        exitImgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog_password.dismiss();
                dialog_password.cancel();
                if (time != null) {
                    time.cancel();
                }
            }
        });
        keyboardView.setOnKeyListener(new PwdKeyboardViewx.OnKeyListener() {
            @Override
            public void onInput(String number) {
                Log.d("TAG", "onInput: text = " + number);
                // Each key press appends its string to the input field.
                editText.append(number);
                String content = editText.getText().toString();
                Log.d("TAG", "onInput: content = " + content);
            }

            @Override
            public void onDelete() {
                Log.d("TAG", "onDelete: ");
                String content = editText.getText().toString();
                // The length check also avoids substring(0, -1), which would throw on an empty
                // field.
                if (content.length() > 0) {//必须保证输入长度大于0
                    editText.setText(content.substring(0, content.length() - 1));//进行截取
                }
            }
        });
        // Not cancelable: only the exit icon or the outcome of the payment closes it.
        dialog_password.setCancelable(false);
        return dialog_password;
    }

    //实现验证码界面输入数字完毕
    @Override
    public void onInputFinish(String Text) {
        if (Text.length() == 6) {
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("phone", phone);
            hashMap.put("verCode", Text);
            if (payid != null) {
                hashMap.put("payOrderId", payid);
            }
            NetworkUtils.sendPost("https://api.carpool.example/userCarpool/message/checkPayVerCode",
                    hashMap,
                    this,
                    new NetworkUtils.HttpCallback() {
                        @Override
                        public void onSuccess(JSONObject res) {
                            try {

                                String data = res.getString("data");
                                final String message = res.getString("message");
                                // checkPayVerCode, like sendPayVerCode, reports its outcome in
                                // "data".
                                if (data.equals("true")) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast toast = Toast.makeText(StartOneDetailsActivity.this, message, Toast.LENGTH_SHORT);
                                            toast.setGravity(Gravity.CENTER, 0, 0);
                                            toast.show();
                                            HashMap<String, String> hashMap = new HashMap<>();
                                            if (mainorderId != null) {
                                                hashMap.put("orderId", mainorderId);
                                            }
                                            if (payOrderId != null) {
                                                hashMap.put("payOrderId", payOrderId);
                                            }
                                            // No loading dialog is shown for this callBack, though
                                            // the handlers below still dismiss one if it exists.
                                            NetworkUtils.sendPost("https://api.carpool.example/userCarpool/order/callBack",
                                                    hashMap,
                                                    StartOneDetailsActivity.this,
                                                    new NetworkUtils.HttpCallback() {
                                                        @Override
                                                        public void onSuccess(JSONObject res) {
                                                            try {

                                                                String result = res.getString("result");//是否成功
                                                                final String message = res.getString("message");//信息
                                                                if (result.equals("true")) {
                                                                    if (!res.isNull("data")) {
                                                                        String mainOrderId = res.getJSONObject("data").getString("mainOrderId");
                                                                        final String subOrderId = res.getJSONObject("data").getString("subOrderId");
                                                                        runOnUiThread(new Runnable() {
                                                                            @Override
                                                                            public void run() {
                                                                                // Before the detail lookup the countdown and the
                                                                                // code dialog are closed; the failure branches below
                                                                                // close them too, so the user is never left in the
                                                                                // code dialog after callBack answers.
                                                                                if (time != null) {
                                                                                    time.cancel();
                                                                                }
                                                                                if (loadingDialog != null) {
                                                                                    loadingDialog.dismiss();
                                                                                    loadingDialog = null;
                                                                                }
                                                                                if (dialog_code != null) {
                                                                                    dialog_code.dismiss();
                                                                                    dialog_code.cancel();
                                                                                }
                                                                                HashMap<String, String> hashMap = new HashMap<>();
                                                                                hashMap.put("mainOrderId", mainOrderId);
                                                                                hashMap.put("subOrderId", subOrderId);
                                                                                if (phone != null) {
                                                                                    hashMap.put("phone", phone);
                                                                                }
                                                                                NetworkUtils.sendPost("https://api.carpool.example/userCarpool/order/findOrderDetail",
                                                                                        hashMap,
                                                                                        StartOneDetailsActivity.this,
                                                                                        new NetworkUtils.HttpCallback() {
                                                                                            @Override
                                                                                            public void onSuccess(JSONObject res) {
                                                                                                try {

                                                                                                    String result = res.getString("result");//是否成功
                                                                                                    if (result.equals("true")) {
                                                                                                        if (!res.isNull("data")) {
                                                                                                            final int subOrderStatus = res.getJSONObject("data").getInt("subOrderStatus");
                                                                                                            final String mainOrderId = res.getJSONObject("data").getString("mainOrderId");
                                                                                                            final String subOrderId = res.getJSONObject("data").getString("subOrderId");
                                                                                                            runOnUiThread(new Runnable() {
                                                                                                                @Override
                                                                                                                public void run() {
                                                                                                                    if (subOrderStatus >= 1) {
                                                                                                                        Intent intent = new Intent(StartOneDetailsActivity.this, CarpoolFailureDetailsActivity.class);
                                                                                                                        intent.putExtra("mainOrderId", mainOrderId);
                                                                                                                        intent.putExtra("subOrderId", subOrderId);
                                                                                                                        intent.putExtra("type", "2");
                                                                                                                        startActivity(intent);
                                                                                                                        finish();
                                                                                                                        EventBus.getDefault().post("closeorderlist");
                                                                                                                    } else {
                                                                                                                        Intent intent = new Intent();
                                                                                                                        intent.putExtra("mainOrderId", mainOrderId);
                                                                                                                        intent.putExtra("subOrderId", subOrderId);
                                                                                                                        setResult(200, intent);
                                                                                                                        finish();
                                                                                                                    }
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
                                                                        });
                                                                    } else {
                                                                        runOnUiThread(new Runnable() {
                                                                            @Override
                                                                            public void run() {
                                                                                if (time != null) {
                                                                                    time.cancel();
                                                                                }
                                                                                if (loadingDialog != null) {
                                                                                    loadingDialog.dismiss();
                                                                                    loadingDialog = null;
                                                                                }
                                                                                if (dialog_code != null) {
                                                                                    dialog_code.dismiss();
                                                                                    dialog_code.cancel();
                                                                                }
                                                                                Toast toast = Toast.makeText(StartOneDetailsActivity.this, message, Toast.LENGTH_SHORT);
                                                                                toast.setGravity(Gravity.CENTER, 0, 0);
                                                                                toast.show();
                                                                            }
                                                                        });
                                                                    }
                                                                } else {
                                                                    runOnUiThread(new Runnable() {
                                                                        @Override
                                                                        public void run() {
                                                                            if (time != null) {
                                                                                time.cancel();
                                                                            }
                                                                            if (loadingDialog != null) {
                                                                                loadingDialog.dismiss();
                                                                                loadingDialog = null;
                                                                            }
                                                                            if (dialog_code != null) {
                                                                                dialog_code.dismiss();
                                                                                dialog_code.cancel();
                                                                            }
                                                                            Toast toast = Toast.makeText(StartOneDetailsActivity.this, message, Toast.LENGTH_SHORT);
                                                                            toast.setGravity(Gravity.CENTER, 0, 0);
                                                                            toast.show();
                                                                        }
                                                                    });
                                                                }
                                                            } catch (JSONException e) {
                                                                e.printStackTrace();
                                                            }
                                                        }
                                                    });
                                        }
                                    });
                                } else {
                                    //验证码校验失败时清空输入
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast toast = Toast.makeText(StartOneDetailsActivity.this, message, Toast.LENGTH_SHORT);
                                            toast.setGravity(Gravity.CENTER, 0, 0);
                                            toast.show();
                                            editText.setText("");
                                        }
                                    });
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
        }
    }


    /**
     * Shows a non-cancelable warning with the server's title and text. Both buttons close it;
     * confirm also calls initDetermineorder with the group times when canNext is true. The replace
     * branch passes false, so there it is a notice only.
     */
    private void initwhethercancel(final String warnFrameTitle, final String warnFrameContent, final Boolean canNext) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Drawable d = new ColorDrawable(ContextCompat.getColor(this, R.color.line_font));
        d.setAlpha(200);
        dialog.setContentView(R.layout.replace_layout);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setBackgroundDrawable(d);
        // 初始化dialog以及控件
        Button button_determine = dialog.findViewById(R.id.confirm);
        Button button_manymore = dialog.findViewById(R.id.cancel);
        TextView cancel_text = dialog.findViewById(R.id.text_premsg);
        TextView cancel_title = dialog.findViewById(R.id.customText);
        cancel_title.setText(warnFrameTitle);
        cancel_text.setText(warnFrameContent);
        button_determine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (canNext) {
                    dialog.dismiss();
                    dialog.cancel();
                    initDetermineorder(startTime, endTime, maxPeopleNum, rider_phone);
                } else {
                    dialog.dismiss();
                    dialog.cancel();
                }
            }
        });
        button_manymore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                dialog.cancel();
            }
        });
        dialog.setCancelable(false);
        dialog.show();
    }


    /**
     * Builds, without showing, the replace warning; confirm closes it and opens the pay sheet and
     * fare popup with the replace check's amount, people count, type, mileage and preOrderId,
     * while cancel only closes it.
     */
    public Dialog dialog_replace(Context context, final String amount, final String peopleNum, final String carPeopleType, final String mileage, final String preOrderId, String warnFrameTitle, String warnFrameContent) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Drawable d = new ColorDrawable(ContextCompat.getColor(context, R.color.line_font));
        d.setAlpha(200);
        dialog.setContentView(R.layout.replace_layout);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setBackgroundDrawable(d);
        //初始化dialog以及控件
        TextView text_premsg = (TextView) dialog.findViewById(R.id.text_premsg);
        text_premsg.setText(warnFrameContent);
        TextView customText = dialog.findViewById(R.id.customText);
        customText.setText(warnFrameTitle);
        dialog.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                dialog.cancel();
                showpay(amount, preOrderId);
                initSearchPopupWindow(peopleNum, carPeopleType, mileage, amount);
            }
        });
        dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                dialog.cancel();
            }
        });
        return dialog;
    }

    /**
     * Builds, without showing, a warning whose confirm skips the pay sheet: it posts callBack with
     * preOrderIdx as orderId, payOrderIdx and the isNoPayment flag, then routes through
     * findOrderDetail the same way as a paid order.
     */
    public Dialog dialog_nopayment(Context context, final String preOrderIdx, final String payOrderIdx, String preMeg, final Boolean isNoPayment, String warnFrameTitle) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Drawable d = new ColorDrawable(ContextCompat.getColor(context, R.color.line_font));
        d.setAlpha(200);
        dialog.setContentView(R.layout.replace_layout);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setBackgroundDrawable(d);
        TextView text_premsg = (TextView) dialog.findViewById(R.id.text_premsg);
        text_premsg.setText(preMeg);
        TextView customText = dialog.findViewById(R.id.customText);
        customText.setText(warnFrameTitle);
        dialog.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                dialog.cancel();
                HashMap<String, String> hashMap = new HashMap<>();
                if (preOrderIdx != null) {
                    hashMap.put("orderId", preOrderIdx);
                }
                if (payOrderIdx != null) {
                    hashMap.put("payOrderId", payOrderIdx);
                }
                // String.valueOf on the Boolean sends the text "true" or "false".
                hashMap.put("isNoPayment", String.valueOf(isNoPayment));
                if (loadingDialog == null) {
                    if (!isFinishing()) {
                        loadingDialog = LoadingDialog.createLoadingDialog(StartOneDetailsActivity.this, "正在加载中...");
                        loadingDialog.show();
                    }
                } else if (!loadingDialog.isShowing() && loadingDialog != null && !isFinishing()) {
                    loadingDialog = LoadingDialog.createLoadingDialog(StartOneDetailsActivity.this, "正在加载中...");
                    loadingDialog.show();
                }
                NetworkUtils.sendPost("https://api.carpool.example/userCarpool/order/callBack",
                        hashMap,
                        StartOneDetailsActivity.this,
                        new NetworkUtils.HttpCallback() {
                            @Override
                            public void onSuccess(JSONObject res) {
                                try {

                                    String result = res.getString("result");//是否成功
                                    final String message = res.getString("message");//信息
                                    if (result.equals("true")) {
                                        if (!res.isNull("data")) {
                                            String mainOrderId = res.getJSONObject("data").getString("mainOrderId");
                                            final String subOrderId = res.getJSONObject("data").getString("subOrderId");
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // Here the server message is shown even on success,
                                                    // before the detail lookup starts.
                                                    Toast toast = Toast.makeText(StartOneDetailsActivity.this, message, Toast.LENGTH_SHORT);
                                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                                    toast.show();
                                                    if (loadingDialog != null) {
                                                        loadingDialog.dismiss();
                                                        loadingDialog = null;
                                                    }
                                                    if (mHandler != null) {
                                                        mHandler.removeCallbacks(payRunnable);
                                                    }
                                                    HashMap<String, String> hashMap = new HashMap<>();
                                                    hashMap.put("mainOrderId", mainOrderId);
                                                    hashMap.put("subOrderId", subOrderId);
                                                    if (phone != null) {
                                                        hashMap.put("phone", phone);
                                                    }
                                                    NetworkUtils.sendPost("https://api.carpool.example/userCarpool/order/findOrderDetail",
                                                            hashMap,
                                                            StartOneDetailsActivity.this,
                                                            new NetworkUtils.HttpCallback() {
                                                                @Override
                                                                public void onSuccess(JSONObject res) {
                                                                    try {

                                                                        String result = res.getString("result");//是否成功
                                                                        if (result.equals("true")) {
                                                                            if (!res.isNull("data")) {
                                                                                final int subOrderStatus = res.getJSONObject("data").getInt("subOrderStatus");
                                                                                final String mainOrderId = res.getJSONObject("data").getString("mainOrderId");
                                                                                final String subOrderId = res.getJSONObject("data").getString("subOrderId");
                                                                                runOnUiThread(new Runnable() {
                                                                                    @Override
                                                                                    public void run() {
                                                                                        if (subOrderStatus >= 1) {
                                                                                            Intent intent = new Intent(StartOneDetailsActivity.this, CarpoolFailureDetailsActivity.class);
                                                                                            intent.putExtra("mainOrderId", mainOrderId);
                                                                                            intent.putExtra("subOrderId", subOrderId);
                                                                                            intent.putExtra("type", "2");
                                                                                            startActivity(intent);
                                                                                            finish();
                                                                                            EventBus.getDefault().post("closeorderlist");
                                                                                        } else {
                                                                                            Intent intent = new Intent();
                                                                                            intent.putExtra("mainOrderId", mainOrderId);
                                                                                            intent.putExtra("subOrderId", subOrderId);
                                                                                            setResult(200, intent);
                                                                                            finish();
                                                                                        }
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
                                            });
                                        } else {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (loadingDialog != null) {
                                                        loadingDialog.dismiss();
                                                        loadingDialog = null;
                                                    }
                                                    Toast toast = Toast.makeText(StartOneDetailsActivity.this, message, Toast.LENGTH_SHORT);
                                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                                    toast.show();
                                                }
                                            });
                                        }
                                    } else {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (loadingDialog != null) {
                                                    loadingDialog.dismiss();
                                                    loadingDialog = null;
                                                }
                                                Toast toast = Toast.makeText(StartOneDetailsActivity.this, message, Toast.LENGTH_SHORT);
                                                toast.setGravity(Gravity.CENTER, 0, 0);
                                                toast.show();
                                            }
                                        });
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
            }
        });
        dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                dialog.cancel();
            }
        });
        return dialog;
    }

}
