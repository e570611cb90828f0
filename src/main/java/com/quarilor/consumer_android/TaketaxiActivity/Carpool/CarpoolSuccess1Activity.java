/*
 * Shows the detail screen for one carpool sub-order and moves it through the order's life, with
 * the order ids taken from the launching intent. initNetwork loads the order and rewrites titles,
 * buttons, markers and timers to match the numeric subOrderStatus. CustomMessage push events that
 * arrive through EventBus (onGetMessage) switch the views to a new status and trigger further
 * reloads. While the driver is on the way, runnable polls the driver position every 8 seconds, and
 * status 5 runs a per-second countdown; a finished order draws the driver track through
 * LBSTraceClient and can open a rating dialog with a lottery option. The current text of
 * button_cancel decides what it does: a cancel flow, an arrival confirmation checked against
 * distance, or the rating flow. A tip flow creates a pre-order and pays it through WeChat, whose
 * result returns as a WeChatPayCode event, or Alipay, whose result returns through mHandler.
 */
package com.quarilor.consumer_android.TaketaxiActivity.Carpool;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.JPushInterface;
import com.alipay.sdk.app.PayTask;
import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.trace.LBSTraceClient;
import com.amap.api.trace.TraceListener;
import com.amap.api.trace.TraceLocation;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.quarilor.consumer_android.Base.BaseActivity;
import com.quarilor.consumer_android.Base.MyApplication;
import com.quarilor.consumer_android.Entity.ComplaintSon;
import com.quarilor.consumer_android.Entity.WeChatPayCode;
import com.quarilor.consumer_android.R;
import com.quarilor.consumer_android.TaketaxiActivity.Carpool.Adapter.CarpoolCancelAdapter;
import com.quarilor.consumer_android.Utils.AMapLocUtils;
import com.quarilor.consumer_android.Utils.AuthResult;
import com.quarilor.consumer_android.Utils.LoadingDialog;
import com.quarilor.consumer_android.Utils.MarqueeText;
import com.quarilor.consumer_android.Utils.MyDialog;
import com.quarilor.consumer_android.Utils.NetworkUtils;
import com.quarilor.consumer_android.Utils.ToastUtils;
import com.quarilor.consumer_android.alipay.PayResult;
import com.quarilor.core.chat.ChatManager;
import com.quarilor.core.chat.weight.ChatMessageBottomView;
import com.tencent.mm.opensdk.modelpay.PayReq;

import de.hdodenhof.circleimageview.CircleImageView;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 已接单
 *
 * Order detail screen for one carpool sub-order. Its content follows subOrderStatus, from
 * accepted (2) through finished (11, 12) and missed (14).
 *
 * Screen for one carpool sub-order (subOrderId). Its views are rewritten by onGetMessage as push
 * messages move the order through numbered status codes.
 *
 * Screen for a carpool order after matching. It shows the driver's track on the map and handles
 * arrival confirmation, the post-trip lottery check and the cancel prompt.
 *
 * Screen shown after a carpool order that lets the user give a reward. The flow is: pick or type
 * an amount, request a pre-order from the server, then pay it through WeChat or Alipay. The WeChat
 * result comes back through EventBus in onGetMessage.
 */
public class CarpoolSuccess1Activity extends BaseActivity implements View.OnClickListener{

    /**
     * The message "what" code the Alipay payment thread in showpay uses when it hands the payV2
     * result map to mHandler. handleMessage casts msg.obj back to Map<String, String> only under
     * this code, so the payment thread must keep sending the map with this same code.
     */
    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_AUTH_FLAG = 2;

    /**
     * The chat entry view in the driver panel. initNetwork gives it driverUserId through
     * setToUserId, onResume calls its getCount, and onDestroy unregisters it. Its click opens a
     * chat only after driverUserId has been loaded.
     */
    private ChatMessageBottomView message_img;
    private CircleImageView mine_circle_icon;//司机头像
    private ImageView carpool_reward;//打赏
    /**
     * Holds the dialog that the most recent showpay call created. Two places dismiss it: mHandler
     * after an Alipay status of 9000, and onGetMessage(WeChatPayCode) after code "0". Both act on
     * whichever pay dialog this field holds at that moment.
     */
    private Dialog dialog_pay;//打赏支付dialog
    /**
     * The cancel-reason dialog built by initcancel(). The three-argument initcancel dismisses it
     * before it sends the cancel request, so the reason picker closes as soon as a reason is
     * submitted.
     */
    private Dialog dialog;
    /**
     * The rating dialog built by dialog_evaluate. setEvaluation reads this field so that it never
     * opens a second rating dialog while one is still showing.
     */
    private Dialog dialog_Evaluation;
    /**
     * The driver-arrived notice from showArrived. Every branch for status 6 to 14, in both
     * initNetwork and onGetMessage, dismisses it, so the notice closes once the order moves past
     * the arrival stage.
     */
    private Dialog dialog_arrived;

    /**
     * These are set only inside setfromandtoMarker, and only from non-zero order coordinates. A
     * zero coordinate keeps the point from the previous call. On the very first call the point
     * stays null, and the NullPointerException this causes is caught inside the method, so no
     * markers are drawn.
     */
    private LatLonPoint mStartPoint;//起点
    private LatLonPoint mEndPoint;//终点
    /**
     * These work like mStartPoint and mEndPoint but belong to setfromandtoMarker1, which takes the
     * first and last points of the driver track rather than the order's own addresses.
     */
    private LatLonPoint mStartPoint1;
    private LatLonPoint mEndPoint1;
    /**
     * Filled from the order detail by initNetwork and initNetworkx, and used for the start and end
     * markers and the delayed camera move. initcode also sends endLat and endLng as the first
     * point of the distance check, so they stay 0.0 until a detail response has arrived.
     */
    private double startLat;//起点纬度
    private double startLng;//起点经度
    private double endLat;//终点纬度
    private double endLng;//终点经度
    private String startAddr;//起点具体
    private String endAddr;//终点具体地址
    /**
     * Shown in the rating dialog's lottery note. That text is only written when this field is
     * non-null.
     */
    private String businessAreaName;//商圈名称
    /**
     * Both ids come from intent extras. They go into almost every request, and onGetMessage
     * compares an incoming push's subOrderId with subOrderId to pick out pushes that belong to
     * this screen.
     */
    private String mainOrderId, subOrderId;//主订单Id、子订单Id
    /**
     * Assigned only from server responses, in initNetwork and initNetworkx. onGetMessage never
     * writes it directly. It changes once the reload that a push triggers comes back, and the
     * refund icon reads it to choose between the missed-order refund popup (14) and the fare
     * detail screen.
     */
    private int subOrderStatus;//子订单状态

    /**
     * The text on button_cancel also works as state. Each status branch sets a label, and onClick
     * compares the current label with fixed strings to choose between cancelling, confirming
     * arrival and rating.
     */
    private Button button_feedback, button_cancel;// 申诉 取消 按钮
    /**
     * Shown for statuses 3 to 10 and hidden for 11, 12 and 14. onResume treats "visible" as "trip
     * in progress" and starts driver polling again only then.
     */
    private RelativeLayout relative_immediately;// 出发行程
    /**
     * The collapsible driver panel. A tap on tostart_top expands it and shows tostart_bottom; a
     * tap on tostart_bottom collapses it and shows tostart_top again.
     */
    private LinearLayout driverinformation;
    private RelativeLayout traveltime;
    private LinearLayout linear_call;//打电话
    private TextView callphone;
    private ImageView image_refund;
    private TextView carpool_notification_one;
    private TextView text_carage;
    private TextView text_hint;
    private TextView carpool_start_Address, carpool_end_Address, carpool_title;
    private TextView textisProxyOrder;
    private TextView text_time;//行程时间
    private TextView text_maxnum;//可载乘客人
    private TextView text_ordestatus;
    private TextView text_mileage;//里程
    private TextView driverContactname;
    private TextView text_payway;
    private LinearLayout tostart_bottom;//投诉布局
    private LinearLayout tostart_top;

    /**
     * The preset tip in whole yuan. showNumber resets it to 5 every time it opens, and the 5, 10
     * and 15 buttons overwrite it. The custom-amount button leaves it unchanged, and the field is
     * sent only while the custom row is hidden.
     */
    private int amount = 5;//红包的金额

    private AMap aMap;
    private MapView mapview;
    /**
     * The single driver-position marker. Each poll removes it before adding a new one, so at most
     * one marker drawn from this field is on the map. Completion and cancellation paths remove it
     * as well.
     */
    private Marker marker;
    /**
     * Created in onCreate after initView has returned. initdrivertrajectory only uses it inside a
     * network callback, which runs after onCreate has finished, so the client exists by the time a
     * track is processed.
     */
    private LBSTraceClient lbsTraceClient;

    // 时间显示
    private TextView countdown;
    /**
     * Time of the last accepted tap. It starts at 0, so the first tap always passes. Shared by
     * every click handler in this screen except the rating submit, which keeps its own, so a tap
     * on one sharing control also blocks taps on any other for that handler's window (100, 500 or
     * 1000 ms).
     */
    private long lastClick;
    private long sleepTime;// Server wait time in milliseconds. It is only updated in status 5.
    /**
     * The loading spinner from initloading. Every response path of the rating and cancel requests
     * dismisses it and sets the field back to null, and that null lets initloading build a new
     * spinner next time.
     */
    private Dialog loadingDialog;

    /**
     * The cancellation reasons built by initdata. A flag of che == 1 marks a selected reason. The
     * same list object is reused every time the reason dialog opens, so a selection survives
     * closing the dialog unless the close icon clears it.
     */
    private List<ComplaintSon> list_Safety;// Cancellation reasons

    /**
     * 支付
     */
    private String payWay;
    /**
     * The last Alipay payment task built in showpay. It runs on its own Thread, because payV2
     * blocks until the payment flow ends.
     */
    private Runnable payRunnable;//支付宝的runnable

    /**
     * Created with the no-argument Handler constructor while the activity is being constructed, so
     * it is bound to the main looper. That lets the Alipay thread deliver results here and dismiss
     * dialog_pay safely on the UI thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Handles the Alipay result. Only resultStatus 9000 counts as success and closes
                // the pay dialog with a success toast. Any other status leaves the pay dialog
                // open, so the user can try again or close it.
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    String result = payResult.getResult();// 同步返回需要验证的信息
                    // The status text is compared with TextUtils.equals, so a missing status
                    // (null) simply counts as not paid.
                    String resultStatus = payResult.getResultStatus(); // 返回码  判断是否支付成功
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        dialog_pay.dismiss();
                        ToastUtils.showToast(CarpoolSuccess1Activity.this, "打赏成功");
                    }
                    break;
                }
                // Handles an Alipay authorisation result. Success (9000 with result code "200")
                // and failure both end the same way: result code REQUEST_CODE_101 is set and the
                // screen finishes. Only the log line differs between them.
                case SDK_AUTH_FLAG: {
                    @SuppressWarnings("unchecked")
                    AuthResult authResult = new AuthResult((Map<String, String>) msg.obj, true);
                    String resultStatus = authResult.getResultStatus();

                    // 判断resultStatus 为“9000”且result_code
                    // 为“200”则代表授权成功
                    if (TextUtils.equals(resultStatus, "9000") && TextUtils.equals(authResult.getResultCode(), "200")) {
                        Log.e("TAG", "handleMessage: 2");
                        setResult(REQUEST_CODE_101);
                        finish();
                    } else {
                        // 其他状态值则为授权失败
                        setResult(REQUEST_CODE_101);
                        finish();
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };
    private String phone;
    private TextView text_carno;
    private TextView text_passengers;
    private MarqueeText marqueetext;
    /**
     * Used here as a result code passed to setResult, not as a request code.
     */
    private static final int REQUEST_CODE_101 = 101;
    private TextView drivingexperience;
    /**
     * The main-thread handler that runs the update_thread countdown. handlerStop and the status
     * branches remove update_thread from this handler to stop the ticks.
     */
    private Handler handler = new Handler();
    private long leftTime = 0L;// 倒计时剩余秒数 (remaining wait time in seconds, taken from sleepTime)
    private int receivedPeopleNum = 0;// 成团人数
    /**
     * The rating value sent in the appraisal request. The three options in the rating dialog set
     * it to 0, 1 or 2. initView resets it to 1 and the field default is also 1, so if no option is
     * tapped the value 1 is sent.
     */
    private int appraisal = 1;// 是否评价过
    // tripSort and arrivalTime are shown in the scrolling notice when the server has not yet sent a
    // pickup order or arrival time.
    private String tripSort = "--";// 行程方式
    private String arrivalTime = "--";// 上车时间
    private String carNo;//车牌号
    private String isComplaint;//是否申诉过
    private String driverUserId;//司机Id
    private String carAge;//车龄
    private String driverContactMan;//司机名字
    private String driverContactPhone;//司机电话
    private String driverHeadImg;//头像
    private String drivingAge;//驾龄
    /**
     * onGetMessage ignores every push unless this equals 1. initView and onActivityResult set it
     * to 1, and nothing in this class sets any other value.
     */
    private int isCurrentPage;//判断是否在拼友详情页
    private int isAppraisal;//是否评价 (0 means the finished trip has not been rated yet)
    /**
     * The reason sent when cancelling. The submit loop in initcancel() writes here the name of the
     * last reason whose che flag is 1.
     */
    private String name;

    /**
     * The main-thread handler for the driver-position polling runnable. Every status branch calls
     * removeCallbacks before postDelayed(runnable, 0), which replaces a poll already waiting out
     * its 8 seconds instead of adding a second one.
     */
    private Handler handler_driver = new Handler();

    // 获取司机位置并在地图上更新标记，成功后每8秒重新获取
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Polls the driver position. The request carries only mainOrderId and phone. When the
            // response has code 1 and data, lng and lat are read on the callback thread, and the
            // map work moves to the UI thread. A new run is queued only after a marker has been
            // drawn, so a failed request, a non-1 code, missing data or a zero coordinate ends the
            // polling until a status branch or onResume posts the runnable again.
            HashMap<String, String> hashMap = new HashMap<>();
            if (mainOrderId != null) {
                hashMap.put("mainOrderId", mainOrderId);
            }
            if (phone != null) {
                hashMap.put("phone", phone);
            }
            NetworkUtils.sendPost("https://api.carpool.example/userCarpool/order/findDriverAddress", hashMap,
                    CarpoolSuccess1Activity.this, new NetworkUtils.HttpCallback() {
                @Override
                public void onSuccess(JSONObject res) {
                    if (res == null) {
                        return;
                    }
                    try {
                        if (res.getInt("code") == 1 && !res.isNull("data")) {
                            // getDouble throws when lng or lat is missing or not a number. The
                            // outer catch takes that JSONException, and no marker update and no
                            // further poll are scheduled.
                            double lng = res.getJSONObject("data").getDouble("lng");
                            double lat = res.getJSONObject("data").getDouble("lat");
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // The old marker is removed before the coordinate check. A
                                        // response with a zero coordinate therefore takes the
                                        // driver marker off the map without putting a new one in
                                        // its place.
                                        if (marker != null) {
                                            marker.remove();
                                        }
                                        // Both coordinates must be non-zero. For example, lat 0.0
                                        // with a real lng removes the marker and ends the polling
                                        // chain.
                                        if (lng != 0.0 && lat != 0.0) {
                                            LatLng endlatLng = new LatLng(lat, lng);
                                            marker = aMap.addMarker(new MarkerOptions()
                                                    .position(endlatLng)
                                                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.taxi)));
                                            // Each successful poll queues the next one 8000 ms
                                            // later from inside its own UI callback. The request
                                            // time comes on top of that, so the real interval is 8
                                            // seconds plus the round trip.
                                            handler_driver.postDelayed(runnable, 8000L);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    };

    // 倒计时，每秒刷新一次
    Runnable update_thread = new Runnable() {
        @Override
        public void run() {
            // Counts leftTime down by one each second. When leftTime is already 0 on entry,
            // nothing happens and the tick is not re-posted, so a countdown started at zero never
            // runs. Example: leftTime 3 shows "00:02" after the first tick and "00:01" after the
            // second; the third tick reaches 0, sends the stop message and shows "00:00".
            if (leftTime != 0L) {
                leftTime--;
                if (leftTime > 0L) {
                    String formatLongToTimeStr = formatLongToTimeStr(leftTime);
                    countdown.setText(formatLongToTimeStr);
                    handler.postDelayed(this, 1000L);
                } else {
                    // The final tick does not re-post itself. handlerStop then sets leftTime to 0
                    // and removes any update_thread still pending on handler, which also clears a
                    // chain started by an earlier status-5 load.
                    Message message = new Message();
                    message.what = 1;
                    handlerStop.sendMessage(message);
                    countdown.setText("00:00");
                }
            }
        }
    };

    // 停止倒计时
    final Handler handlerStop = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only what == 1 stops the countdown. That is the value update_thread sends when
            // leftTime reaches zero.
            if (msg.what == 1) {
                leftTime = 0L;
                handler.removeCallbacks(update_thread);
            }
            super.handleMessage(msg);
        }
    };


    /**
     * The extras are read before initView because initView calls initNetwork straight away, and
     * that request needs mainOrderId and subOrderId. The bundle is passed on so that
     * MapView.onCreate receives the saved state.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_carpool_success1);
        Intent intent = getIntent();
        if (intent != null) {
            mainOrderId = intent.getStringExtra("mainOrderId");
            subOrderId = intent.getStringExtra("subOrderId");
        }
        initView(bundle);
        // Created after initView. initdrivertrajectory only reaches this client inside a later
        // network callback, so it has been created by the time it is used.
        lbsTraceClient = new LBSTraceClient(getApplicationContext());
    }

    // 页面初始化
    private void initView(Bundle savedInstanceState) {
        // Both are reset on every initView. isCurrentPage = 1 lets onGetMessage react to pushes,
        // and appraisal = 1 is the rating sent if the user taps no option.
        isCurrentPage = 1;

        appraisal = 1;
        SharedPreferences preferences = getSharedPreferences("transition", 0);
        // phone is read from the "transition" preferences and goes into almost every request. It
        // can be null, and several requests put it into the parameter map without checking.
        phone = preferences.getString("phone", null);

        String userId = preferences.getString("userId", null);
        getSharedPreferences("tokens", 0);


        // The user id from the same preferences is registered as the JPush alias, with sequence
        // number 0. When no user id is stored, this step is skipped.
        if (userId != null) {
            JPushInterface.setAlias(CarpoolSuccess1Activity.this, 0, userId);// 极光推送设置别名
        }

        ImageView carpool_back = findViewById(R.id.back);
        carpool_title = findViewById(R.id.carpool_title);
        mapview = findViewById(R.id.mapView);
        carpool_reward = findViewById(R.id.carpool_reward);
        button_feedback = findViewById(R.id.button_feedback);
        button_cancel = findViewById(R.id.button_cancel);
        ImageView carpool_phone_img = findViewById(R.id.carpool_phone_img);
        message_img = findViewById(R.id.message_img);
        message_img.setImgView(R.drawable.message_img);
        LinearLayout call_ll = findViewById(R.id.call_ll);
        tostart_bottom = findViewById(R.id.tostart_bottom);
        tostart_top = findViewById(R.id.tostart_top);
        driverinformation = findViewById(R.id.driverinformation);
        traveltime = findViewById(R.id.traveltime);
        text_time = findViewById(R.id.text_time);
        text_maxnum = findViewById(R.id.text_maxnum);
        text_ordestatus = findViewById(R.id.text_ordestatus);
        text_payway = findViewById(R.id.text_payway);
        carpool_notification_one = findViewById(R.id.carpool_notification_one);
        mine_circle_icon = findViewById(R.id.mine_circle_icon);
        driverContactname = findViewById(R.id.driverContactname);
        text_carno = findViewById(R.id.text_carno);
        carpool_start_Address = findViewById(R.id.carpool_start_Address);
        carpool_end_Address = findViewById(R.id.carpool_end_Address);
        text_passengers = findViewById(R.id.text_passengers);
        relative_immediately = findViewById(R.id.relative_immediately);
        image_refund = findViewById(R.id.image_refund);
        countdown = findViewById(R.id.countdown);
        textisProxyOrder = findViewById(R.id.textisProxyOrder);
        linear_call = findViewById(R.id.liear_call);
        callphone = findViewById(R.id.callphone);
        drivingexperience = findViewById(R.id.drivingexperience);
        text_carage = findViewById(R.id.text_carage);
        text_mileage = findViewById(R.id.text_mileage);
        marqueetext=findViewById(R.id.marqueetext);
        text_hint = findViewById(R.id.text_hint);

        // Registration is guarded because registering the same subscriber twice with EventBus
        // throws. onDestroy unregisters the subscriber again.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // init has to run before initNetwork, because the detail response draws markers and sets
        // the camera on aMap. initdata only fills the reason list the cancel dialog needs later.
        init(savedInstanceState);
        initNetwork();
        initdata();

        // Passing null removes any click listener from call_ll, so the row no longer reacts to
        // taps.
        call_ll.setOnClickListener(null);
        carpool_back.setOnClickListener(this);
        image_refund.setOnClickListener(this);
        carpool_reward.setOnClickListener(this);
        button_feedback.setOnClickListener(this);
        button_cancel.setOnClickListener(this);
        carpool_phone_img.setOnClickListener(this);
        message_img.setOnClickListener(this);
        traveltime.setOnClickListener(this);
        tostart_top.setOnClickListener(this);
        tostart_bottom.setOnClickListener(this);
    }

    private void initNetwork() {
        // Loads the full order detail and redraws the screen for its status. The whole response is
        // parsed inside runOnUiThread. If any field read without a status check is missing,
        // getString, getInt or getDouble throws, the catch at the end takes it, and none of the
        // views or status branches are updated.
        HashMap<String, String> hashMap = new HashMap<>();
        if (mainOrderId != null) {
            hashMap.put("mainOrderId", mainOrderId);
        }
        if (subOrderId != null) {
            hashMap.put("subOrderId", subOrderId);
        }
        if (phone != null) {
            hashMap.put("phone", phone);
        }
        NetworkUtils.sendPost("https://api.carpool.example/userCarpool/order/findOrderDetail", hashMap, this, new NetworkUtils.HttpCallback() {
            @Override
            public void onSuccess(final JSONObject res) {
                if (res == null) {
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            int result = res.getInt("code");
                            final String message = res.getString("message");
                            if(result==1){
                                JSONObject data = null;
                                if (!res.isNull("data")) {
                                    data = res.getJSONObject("data");
                                    // The screen state is taken from the server value here. Every
                                    // branch below and the refund-icon click use it.
                                    subOrderStatus = data.getInt("subOrderStatus");
                                    payWay = data.getString("payWay");
                                    String orderMoney = data.getString("orderMoney");
                                    int isProxyOrder = data.getInt("isProxyOrder");
                                    String contactPhone = data.getString("contactPhone");
                                    int peopleNum = data.getInt("peopleNum");
                                    driverContactMan = data.getString("driverContactMan");
                                    driverContactPhone = data.getString("driverContactPhone");
                                    carNo = data.getString("carNo");
                                    String startDay = data.getString("startDay");
                                    String startTime = data.getString("startTime");
                                    String endTime = data.getString("endTime");
                                    driverUserId = data.getString("driverUserId");
                                    // Gives the chat view its target, so a tap on message_img
                                    // opens a chat with this driver.
                                    message_img.setToUserId(driverUserId);
                                    int maxPeopleNum = data.getInt("maxPeopleNum");

                                    // receivedPeopleNum is read only for statuses 3 to 7, and it
                                    // is shown for statuses 3, 4 and 5 as "(received/max)". For
                                    // other statuses the field keeps its last value, which starts
                                    // at 0.
                                    if (subOrderStatus == 3 || subOrderStatus == 4 || subOrderStatus == 5
                                            || subOrderStatus == 6 || subOrderStatus == 7) {
                                        receivedPeopleNum = data.getInt("receivedPeopleNum");
                                    }

                                    // tripSort and arrivalTime are read only for statuses 3, 4 and
                                    // 6 to 10. Status 5 and the finished statuses keep the
                                    // previous values, or the "--" defaults on a first load.
                                    if (subOrderStatus==3||subOrderStatus==4||subOrderStatus == 6||subOrderStatus == 7||subOrderStatus == 8||subOrderStatus == 9||subOrderStatus == 10) {
                                        tripSort = data.getString("tripSort");
                                        arrivalTime = data.getString("arrivalTime");
                                    }
                                    startAddr = data.getString("subStartAddressDetails");
                                    endAddr = data.getString("subEndAddressDetails");
                                    driverHeadImg = data.getString("driverHeadImg");
                                    isComplaint = data.getString("isComplaint");
                                    startLng = data.getDouble("startLng");
                                    startLat = data.getDouble("startLat");
                                    endLng = data.getDouble("endLng");
                                    endLat = data.getDouble("endLat");
                                    isAppraisal = data.getInt("isAppraisal");
                                    businessAreaName = data.getString("businessAreaName");
                                    // sleepTime is read only for status 5. Every other status
                                    // keeps the earlier value, and the status-5 branch below reads
                                    // it to set up the countdown.
                                    if (subOrderStatus == 5) {
                                        sleepTime = data.getLong("sleepTime");
                                    }
                                    drivingAge = data.getString("drivingAge");
                                    carAge = data.getString("carAge");
                                    String mileage = data.getString("mileage");
                                    // A second try keeps display errors apart from parse errors.
                                    // For example, an empty driverContactMan makes substring(0, 1)
                                    // throw, and every view after that point stays as it was,
                                    // including the status branch.
                                    try {
                                        if (TextUtils.equals(isComplaint, "1")) {
                                            button_feedback.setText("投诉中");
                                        }

                                        // payWay "0" and "1" each get their own payment label with
                                        // orderMoney appended. Any other value, null included,
                                        // falls to the third label.
                                        if(TextUtils.equals(payWay,"0")){
                                            text_payway.setText("已使用支付宝支付"+orderMoney+"元");
                                        }else if(TextUtils.equals(payWay,"1")){
                                            text_payway.setText("已使用微信支付"+orderMoney+"元");
                                        }else {
                                            text_payway.setText("已使用余额支付"+orderMoney+"元");
                                        }
                                        // Glide uses the same logo drawable as placeholder,
                                        // fallback and error image, so the avatar never stays
                                        // empty while the image loads or after a failed load.
                                        if (driverHeadImg != null) {
                                            RequestOptions options = new RequestOptions()
                                                    .placeholder(R.drawable.logo_image)
                                                    .fallback(R.drawable.logo_image)
                                                    .error(R.drawable.logo_image);
                                            Glide.with(CarpoolSuccess1Activity.this).load(driverHeadImg).apply(options).into(mine_circle_icon);
                                        }
                                        if (drivingAge != null) {
                                            drivingexperience.setText(drivingAge);
                                        }
                                        if (carAge != null) {
                                            text_carage.setText(carAge);
                                        }
                                        // isProxyOrder 1 shows the proxy marker and the contact
                                        // row. For example, peopleNum 2 and contactPhone P produce
                                        // "2人 （P）". Any other value hides the marker and removes
                                        // the row from the layout.
                                        if(isProxyOrder==1){//代叫
                                            textisProxyOrder.setVisibility(View.VISIBLE);
                                            linear_call.setVisibility(View.VISIBLE);
                                            callphone.setText(peopleNum+"人"+" （"+contactPhone+"）");
                                        }else {
                                            textisProxyOrder.setVisibility(View.INVISIBLE);
                                            linear_call.setVisibility(View.GONE);
                                        }

                                        // Only the first character of the driver's name is shown,
                                        // followed by a fixed suffix. A null or empty name throws
                                        // here and stops the rest of the update.
                                        String split = driverContactMan.substring(0, 1);
                                        driverContactname.setText(split + "师傅");
                                        text_carno.setText(carNo);
                                        text_time.setText(startDay+" "+startTime+"-"+endTime+" 出发"+"\u2022");
                                        text_maxnum.setText(maxPeopleNum+"人拼"+"\u2022");
                                        carpool_end_Address.setText(endAddr);
                                        carpool_start_Address.setText(startAddr);
                                        text_mileage.setText("全程"+mileage+"km");

                                        // Status 12 skips the start and end markers, because
                                        // initdrivertrajectory draws its own. Status 11 gets both
                                        // sets. For status 14 this pair is drawn, then cleared by
                                        // aMap.clear in its branch and drawn again.
                                        if (subOrderStatus != 12) {
                                            setfromandtoMarker(startAddr, endAddr);
                                        }

                                        // Each branch below sets the title, notice and status text
                                        // for one status code and starts or stops the driver
                                        // polling and the countdown. The bottom button keeps its
                                        // layout text until status 6 or later relabels it.
                                        if (subOrderStatus == 2) {
                                            carpool_title.setText("已接单详情");
                                            carpool_notification_one.setText("司机已接单，等待司机出发");
                                            text_ordestatus.setText("已接单");
                                        } else if (subOrderStatus == 3) {
                                            carpool_title.setText("进行中详情");
                                            carpool_notification_one.setText("司机已出发，正在接同行乘客");
                                            text_ordestatus.setText("已出发");
                                            relative_immediately.setVisibility(View.VISIBLE);
                                            marqueetext.setText("您是司机接的第"+tripSort+"个乘客，司机预计"+arrivalTime+"到达，" +
                                                    "请耐心等待  您是司机接的第"+tripSort+"个乘客，司机预计"+arrivalTime+"到达，" +
                                                    "请耐心等待");
                                            marqueetext.setEnableFocus(true);
                                            countdown.setVisibility(View.GONE);
                                            text_passengers.setVisibility(View.VISIBLE);
                                            text_passengers.setText("（"+receivedPeopleNum+"/"+maxPeopleNum+"）");
                                            // removeCallbacks before postDelayed(runnable, 0)
                                            // starts a poll right away and drops any poll waiting
                                            // out its 8-second delay, so a reload does not start a
                                            // second chain next to the first.
                                            if (handler_driver != null) {
                                                handler_driver.removeCallbacks(runnable);
                                                handler_driver.postDelayed(runnable, 0);
                                            }
                                        }  else if (subOrderStatus == 4) {
                                            carpool_title.setText("进行中详情");
                                            carpool_notification_one.setText("司机前往您的位置");
                                            text_ordestatus.setText("已出发");
                                            relative_immediately.setVisibility(View.VISIBLE);
                                            marqueetext.setText("您是司机接的第"+tripSort+"个乘客，司机预计"+arrivalTime+"到达，" +
                                                    "请耐心等待   您是司机接的第"+tripSort+"个乘客，司机预计"+arrivalTime+"到达，" +
                                                    "请耐心等待");
                                            marqueetext.setEnableFocus(true);
                                            countdown.setVisibility(View.GONE);
                                            text_passengers.setVisibility(View.VISIBLE);
                                            text_passengers.setText("（"+receivedPeopleNum+"/"+maxPeopleNum+"）");

                                            if (handler_driver != null) {
                                                handler_driver.removeCallbacks(runnable);
                                                handler_driver.postDelayed(runnable, 0);
                                            }

                                        }  else if (subOrderStatus == 5) {
                                            carpool_title.setText("进行中详情");
                                            carpool_notification_one.setText("司机已到达您的位置");
                                            text_ordestatus.setText("已到达");
                                            text_passengers.setVisibility(View.VISIBLE);
                                            text_passengers.setText("（"+receivedPeopleNum+"/"+maxPeopleNum+"）");
                                            relative_immediately.setVisibility(View.VISIBLE);
                                            marqueetext.setVisibility(View.GONE);
                                            marqueetext.setEnableFocus(false);

                                            countdown.setVisibility(View.VISIBLE);
                                            text_hint.setVisibility(View.VISIBLE);
                                            if (sleepTime != 0L) {
                                                leftTime = sleepTime/1000;
                                            }else{
                                                countdown.setText("00:00");
                                            }
                                            // showArrived dismisses any arrival notice still held
                                            // in dialog_arrived before opening a new one, so
                                            // reloading status 5 does not stack notices.
                                            showArrived();
                                            handler.postDelayed(update_thread, 1000);
                                            if (handler_driver != null) {
                                                handler_driver.removeCallbacks(runnable);
                                                handler_driver.postDelayed(runnable, 0);
                                            }

                                        }  else if (subOrderStatus == 6) {
                                            // From status 6 on the rider is aboard. The arrival
                                            // notice is closed, the marquee switches to the
                                            // drop-off wording and the countdown is stopped.
                                            if (dialog_arrived != null) {
                                                dialog_arrived.dismiss();
                                            }
                                            carpool_title.setText("进行中详情");
                                            carpool_notification_one.setText("您已上车");
                                            text_ordestatus.setText("已上车");
                                            text_passengers.setVisibility(View.GONE);
                                            relative_immediately.setVisibility(View.VISIBLE);
                                            marqueetext.setVisibility(View.VISIBLE);
                                            marqueetext.setText("您是司机送的第"+tripSort+"个乘客，司机预计"+arrivalTime
                                                    +"到达目的地，请耐心等待 您是司机送的第"+tripSort+"个乘客，司机预计"
                                                    +arrivalTime+"到达目的地，请耐心等待");
                                            marqueetext.setEnableFocus(true);
                                            countdown.setVisibility(View.GONE);
                                            text_hint.setVisibility(View.GONE);
                                            // onClick picks the action of button_cancel from its
                                            // text, so this new label also turns a tap from
                                            // cancelling into the arrival confirmation in
                                            // initcode.
                                            button_cancel.setText("确认到达目的地");
                                            button_cancel.setBackgroundResource(R.drawable.button_green);
                                            if (handler_driver != null) {
                                                handler_driver.removeCallbacks(runnable);
                                                handler_driver.postDelayed(runnable, 0);
                                            }
                                            if (handler != null) {
                                                handler.removeCallbacks(update_thread);
                                            }
                                        }  else if (subOrderStatus == 7) {
                                            if (dialog_arrived != null) {
                                                dialog_arrived.dismiss();
                                            }
                                            carpool_title.setText("进行中详情");
                                            carpool_notification_one.setText("您已上车,正在接同行乘客");
                                            text_ordestatus.setText("已上车");
                                            text_passengers.setVisibility(View.GONE);
                                            relative_immediately.setVisibility(View.VISIBLE);
                                            marqueetext.setVisibility(View.VISIBLE);
                                            marqueetext.setText("您是司机送的第"+tripSort+"个乘客，司机预计"+arrivalTime
                                                    +"到达目的地，请耐心等待 您是司机送的第"+tripSort+"个乘客，司机预计"+
                                                    arrivalTime+"到达目的地，请耐心等待");
                                            marqueetext.setEnableFocus(true);
                                            countdown.setVisibility(View.GONE);
                                            text_hint.setVisibility(View.GONE);
                                            button_cancel.setBackgroundResource(R.drawable.button_green);
                                            button_cancel.setText("确认到达目的地");
                                            if (handler_driver != null) {
                                                handler_driver.removeCallbacks(runnable);
                                                handler_driver.postDelayed(runnable, 0);
                                            }
                                            if (handler != null) {
                                                handler.removeCallbacks(update_thread);
                                            }
                                        }  else if (subOrderStatus == 8) {//启程-前往目的地
                                            if (dialog_arrived != null) {
                                                dialog_arrived.dismiss();
                                            }
                                            button_cancel.setText("确认到达目的地");

                                            carpool_title.setText("进行中详情");
                                            carpool_notification_one.setText("司机正在前往目的地");
                                            button_cancel.setBackgroundResource(R.drawable.button_green);
                                            text_ordestatus.setText("已启程");
                                            text_passengers.setVisibility(View.GONE);
                                            relative_immediately.setVisibility(View.VISIBLE);
                                            marqueetext.setVisibility(View.VISIBLE);
                                            marqueetext.setText("您是司机送的第"+tripSort+"个乘客，司机预计"+
                                                    arrivalTime+"到达目的地，请耐心等待 您是司机送的第"+tripSort+
                                                    "个乘客，司机预计"+arrivalTime+"到达目的地，请耐心等待");
                                            marqueetext.setEnableFocus(true);
                                            countdown.setVisibility(View.GONE);
                                            text_hint.setVisibility(View.GONE);
                                            if (handler_driver != null) {
                                                handler_driver.removeCallbacks(runnable);
                                                handler_driver.postDelayed(runnable, 0);
                                            }
                                            if (handler != null) {
                                                handler.removeCallbacks(update_thread);
                                            }

                                        }  else if (subOrderStatus == 9) {//9-启程-送同行乘客
                                            if (dialog_arrived != null) {
                                                dialog_arrived.dismiss();
                                            }
                                            button_cancel.setText("确认到达目的地");
                                            carpool_title.setText("进行中详情");
                                            carpool_notification_one.setText("司机正在送同行乘客");
                                            button_cancel.setBackgroundResource(R.drawable.button_green);
                                            text_ordestatus.setText("已启程");
                                            text_passengers.setVisibility(View.GONE);
                                            relative_immediately.setVisibility(View.VISIBLE);
                                            marqueetext.setVisibility(View.VISIBLE);
                                            marqueetext.setText("您是司机送的第"+tripSort+"个乘客，司机预计"+
                                                    arrivalTime+"到达目的地，请耐心等待 您是司机送的第"+
                                                    tripSort+"个乘客，司机预计"+arrivalTime+"到达目的地，请耐心等待");
                                            marqueetext.setEnableFocus(true);
                                            countdown.setVisibility(View.GONE);
                                            text_hint.setVisibility(View.GONE);
                                            if (handler_driver != null) {
                                                handler_driver.removeCallbacks(runnable);
                                                handler_driver.postDelayed(runnable, 0);
                                            }
                                            if (handler != null) {
                                                handler.removeCallbacks(update_thread);
                                            }

                                        }  else if (subOrderStatus == 10) {//10-启程-前往乘客目的地
                                            if (dialog_arrived != null) {
                                                dialog_arrived.dismiss();
                                            }
                                            button_cancel.setText("确认到达目的地");
                                            carpool_title.setText("进行中详情");
                                            carpool_notification_one.setText("司机正在前往您的目的地");
                                            button_cancel.setBackgroundResource(R.drawable.button_green);
                                            text_ordestatus.setText("已启程");
                                            text_passengers.setVisibility(View.GONE);
                                            relative_immediately.setVisibility(View.VISIBLE);
                                            marqueetext.setVisibility(View.VISIBLE);
                                            marqueetext.setText("您是司机送的第"+tripSort+"个乘客，司机预计"+
                                                    arrivalTime+"到达目的地，请耐心等待 您是司机送的第"+
                                                    tripSort+"个乘客，司机预计"+arrivalTime+"到达目的地，请耐心等待");
                                            marqueetext.setEnableFocus(true);
                                            countdown.setVisibility(View.GONE);
                                            text_hint.setVisibility(View.GONE);
                                            if (handler_driver != null) {
                                                handler_driver.removeCallbacks(runnable);
                                                handler_driver.postDelayed(runnable, 0);
                                            }
                                            if (handler != null) {
                                                handler.removeCallbacks(update_thread);
                                            }

                                        } else if (subOrderStatus == 11) {
                                            if (dialog_arrived != null) {
                                                dialog_arrived.dismiss();
                                            }
                                            if (marker != null) {
                                                marker.remove();
                                            }
                                            carpool_title.setText("已完成详情");
                                            carpool_notification_one.setText("您已到达目的地，行程结束");
                                            text_ordestatus.setText("已完成");
                                            text_passengers.setVisibility(View.GONE);
                                            relative_immediately.setVisibility(View.GONE);
                                            marqueetext.setEnableFocus(false);
                                            traveltime.setVisibility(View.VISIBLE);
                                            image_refund.setVisibility(View.VISIBLE);
                                            button_cancel.setVisibility(View.VISIBLE);
                                            if (isAppraisal == 0) {
                                                button_cancel.setBackgroundResource(R.drawable.button_green);
                                                button_cancel.setText("参与评价");
                                            } else {
                                                button_cancel.setText("已评价");
                                                button_cancel.setBackgroundResource(R.drawable.carpoolsuccess_button_hui);
                                            }

                                            if (handler_driver != null) {
                                                handler_driver.removeCallbacks(runnable);
                                            }
                                            if (handler != null) {
                                                handler.removeCallbacks(update_thread);
                                            }
                                            initdrivertrajectory();
                                            // This posts a plain String event. This class only
                                            // subscribes to CustomMessage and WeChatPayCode, so
                                            // the event reaches other registered subscribers only.
                                            EventBus.getDefault().post("dropout");
                                        }else if (subOrderStatus == 12) {
                                            if (dialog_arrived != null) {
                                                dialog_arrived.dismiss();
                                            }
                                            if (marker != null) {
                                                marker.remove();
                                            }
                                            carpool_title.setText("已完成详情");
                                            carpool_notification_one.setText("您已到达目的地，行程结束");
                                            text_ordestatus.setText("已完成");
                                            text_passengers.setVisibility(View.GONE);
                                            relative_immediately.setVisibility(View.GONE);
                                            marqueetext.setEnableFocus(false);
                                            traveltime.setVisibility(View.VISIBLE);
                                            image_refund.setVisibility(View.VISIBLE);
                                            button_cancel.setVisibility(View.VISIBLE);
                                            if (isAppraisal == 0) {
                                                button_cancel.setBackgroundResource(R.drawable.button_green);
                                                button_cancel.setText("参与评价");
                                            } else {
                                                button_cancel.setText("已评价");
                                                button_cancel.setBackgroundResource(R.drawable.carpoolsuccess_button_hui);
                                            }
                                            if (handler_driver != null) {
                                                handler_driver.removeCallbacks(runnable);
                                            }
                                            if (handler != null) {
                                                handler.removeCallbacks(update_thread);
                                            }
                                            initdrivertrajectory();
                                            EventBus.getDefault().post("dropout");
                                        }else if (subOrderStatus == 14) {
                                            if (dialog_arrived != null) {
                                                dialog_arrived.dismiss();
                                            }
                                            text_passengers.setVisibility(View.GONE);
                                            relative_immediately.setVisibility(View.GONE);
                                            marqueetext.setEnableFocus(false);
                                            carpool_title.setText("爽约详情");
                                            carpool_notification_one.setText("您已爽约，行程结束");
                                            text_ordestatus.setText("已爽约");
                                            button_cancel.setVisibility(View.GONE);
                                            carpool_reward.setVisibility(View.GONE);
                                            image_refund.setVisibility(View.VISIBLE);
                                            if (handler_driver != null) {
                                                handler_driver.removeCallbacks(runnable);
                                            }
                                            if (handler != null) {
                                                handler.removeCallbacks(update_thread);
                                            }
                                            aMap.clear();
                                            setfromandtoMarker(startAddr, endAddr);
                                        }

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtils.showToast(CarpoolSuccess1Activity.this,message);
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
    }

    private void init(Bundle savedInstanceState) {
        // The null check makes the MapView setup run only once. Later calls to init would
        // otherwise call MapView.onCreate a second time.
        if (aMap == null) {
            mapview.onCreate(savedInstanceState);
            aMap = mapview.getMap();

            UiSettings uiSettings = aMap.getUiSettings();
            // The built-in zoom and my-location buttons are hidden. The my-location layer stays
            // on, but its icon and accuracy circle are transparent, so the user's own position is
            // tracked without being drawn.
            uiSettings.setZoomControlsEnabled(false);
            uiSettings.setMyLocationButtonEnabled(false);
            MyLocationStyle myLocationStyle = new MyLocationStyle();
            myLocationStyle.myLocationType(1);
            // This is the starting zoom level. setfromandtoMarker only changes the camera's
            // position after this, never its zoom.
            aMap.moveCamera(CameraUpdateFactory.zoomTo(12));
            myLocationStyle.myLocationIcon(BitmapDescriptorFactory.
                    fromResource(R.drawable.transparency));
            myLocationStyle.radiusFillColor(Color.TRANSPARENT);
            myLocationStyle.strokeColor(Color.TRANSPARENT);
            myLocationStyle.showMyLocation(true);
            aMap.setMyLocationStyle(myLocationStyle);
            aMap.setMyLocationEnabled(true);

        }

    }

    /**
     * Draws the start and end markers of the order and centres the map on the start point.
     */
    private void setfromandtoMarker(String startAddr, String endAddr) {
        // Adds a start marker and an end marker whose icons are inflated layouts showing the two
        // addresses, and after 500 ms centres the camera on the start. Old markers are never
        // removed here: callers that need a clean map call aMap.clear first, and each call adds
        // two more markers.
        try {
            View startView = getLayoutInflater().inflate(R.layout.customizemarkerstart, null);
            TextView startmarker = startView.findViewById(R.id.startmarker);
            startmarker.setText(startAddr);

            View endView = getLayoutInflater().inflate(R.layout.customizemarkerend, null);
            TextView endmarker = endView.findViewById(R.id.endmarker);
            endmarker.setText(endAddr);

            // Zero coordinates are treated as "not loaded yet", and the point from an earlier call
            // is kept instead. This matters when the detail response has not filled the fields
            // yet.
            if (startLat != 0 && startLng != 0) {
                mStartPoint = new LatLonPoint(startLat, startLng);
            }
            if (endLat != 0 && endLng != 0) {
                mEndPoint = new LatLonPoint(endLat, endLng);
            }

            // Throws a NullPointerException when a point has never been set. The catch at the end
            // swallows it, so no markers appear and the camera does not move.
            LatLng latLng = new LatLng(mStartPoint.getLatitude(), mStartPoint.getLongitude());
            LatLng endlatLng = new LatLng(mEndPoint.getLatitude(), mEndPoint.getLongitude());

            aMap.addMarker(new MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.fromView(startView)));
            aMap.addMarker(new MarkerOptions().position(endlatLng).icon(BitmapDescriptorFactory.fromView(endView)));


            // The camera move waits 500 ms on a new main-thread Handler. This method is only
            // called from the UI thread, so that Handler is bound to the main looper.
            if (startLat != 0 && startLng != 0) {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        Log.e("TAG", "run: ");
                        aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(startLat, startLng)));
                    }
                }, 500);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Draws start and end markers at the given coordinates.
     */
    private void setfromandtoMarker1(String startAddr, String endAddr, Double startlat1,
                                     Double startlng1, Double endlat2, Double endLng2) {
        // Draws start and end markers at the first and last points of the driver track. The labels
        // come from the track's addressName values rather than the order's addresses.
        try {
            View startView = getLayoutInflater().inflate(R.layout.customizemarkerstart, null);
            TextView startmarker = startView.findViewById(R.id.startmarker);
            startmarker.setText(startAddr);

            View endView = getLayoutInflater().inflate(R.layout.customizemarkerend, null);
            TextView endmarker = endView.findViewById(R.id.endmarker);
            endmarker.setText(endAddr);

            // The Double parameters are unboxed for these comparisons. Callers pass primitives
            // from the track, so the values are never null here.
            if (startlat1 != 0 && startlng1 != 0) {
                mStartPoint1 = new LatLonPoint(startlat1, startlng1);
            }
            if (endlat2 != 0 && endLng2 != 0) {
                mEndPoint1 = new LatLonPoint(endlat2, endLng2);
            }

            LatLng latLng = new LatLng(mStartPoint1.getLatitude(), mStartPoint1.getLongitude());
            LatLng endlatLng = new LatLng(mEndPoint1.getLatitude(), mEndPoint1.getLongitude());

            aMap.addMarker(new MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.fromView(startView)));
            aMap.addMarker(new MarkerOptions().position(endlatLng).icon(BitmapDescriptorFactory.fromView(endView)));


            // The camera still follows the order's startLat and startLng fields, not the track's
            // first point, so the view centres on the booked pickup even when the track starts
            // somewhere else.
            if (startLat != 0 && startLng != 0) {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        Log.e("TAG", "run: ");
                        aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(startLat, startLng)));
                    }
                }, 500);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initNetworkx() {
        // Reloads the order detail without touching any text views. It refreshes the address,
        // coordinate, status, complaint, area-name and rating fields on the callback thread, then
        // redraws only the start and end markers on the UI thread. Callers use it after the
        // status-5 and status-14 pushes and after a successful rating, so that subOrderStatus and
        // isAppraisal match the server.
        HashMap<String, String> params = new HashMap<>();
        if (mainOrderId != null) {
            params.put("mainOrderId", mainOrderId);
        }
        if (subOrderId != null) {
            params.put("subOrderId", subOrderId);
        }
        if (phone != null) {
            params.put("phone", phone);
        }
        NetworkUtils.sendPost("https://api.carpool.example/userCarpool/order/findOrderDetail", params, this, new NetworkUtils.HttpCallback() {
            @Override
            public void onSuccess(JSONObject res) {
                if (res == null) {
                    return;
                }
                try {
                    int result = res.getInt("code");
                    final String message = res.getString("message");
                    if (result == 1) {
                        if (!res.isNull("data")) {

                            JSONObject data = res.getJSONObject("data");
                            startAddr = data.getString("subStartAddressDetails");
                            endAddr = data.getString("subEndAddressDetails");
                            driverHeadImg = data.getString("driverHeadImg");
                            isComplaint = data.getString("isComplaint");
                            startLng = data.getDouble("startLng");
                            startLat = data.getDouble("startLat");
                            endLng = data.getDouble("endLng");
                            endLat = data.getDouble("endLat");
                            subOrderStatus = data.getInt("subOrderStatus");
                            businessAreaName = data.getString("businessAreaName");
                            isAppraisal = data.getInt("isAppraisal");

                            CarpoolSuccess1Activity.this.runOnUiThread(new Runnable() {
                                public void run() {
                                    try {
                                        // For finished orders the driver marker is removed before
                                        // the start and end markers are drawn. This redraw adds to
                                        // whatever the map already shows, the track included.
                                        if (subOrderStatus == 12 || subOrderStatus == 11) {
                                            if (marker != null) {
                                                marker.remove();
                                            }
                                        }
                                        setfromandtoMarker(startAddr, endAddr);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });

                        }
                    } else {
                        CarpoolSuccess1Activity.this.runOnUiThread(new Runnable() {
                            public void run() {
                                ToastUtils.showToast(CarpoolSuccess1Activity.this, message);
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
     * Runs the screen's main clicks. Most cases debounce against the shared lastClick, at 500 ms,
     * or 1000 ms for button_cancel. The back, chat and panel-toggle cases are not debounced.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                // finish() does not stop this method, so the marquee is still told to stop
                // scrolling right after.
                finish();
                marqueetext.setEnableFocus(false);
                break;
            case R.id.button_feedback:
                // A second tap within 500 ms of the last accepted tap on any debounced control is
                // ignored. For example, a tap at t = 300 ms after a reward tap at t = 0 does
                // nothing.
                if (System.currentTimeMillis() - lastClick <= 500) {
                    return;
                }
                lastClick = System.currentTimeMillis();
                // isComplaint "0" opens the complaint screen with request code 200, which
                // onActivityResult handles, and "1" shows a toast. Any other value, null included,
                // does nothing.
                if (TextUtils.equals(isComplaint, "0")) {
                    Intent intent = new Intent(this, CarpoolComplaintActivity.class);
                    if (mainOrderId != null) {
                        intent.putExtra("mainOrderId", mainOrderId);
                    }
                    if (subOrderId != null) {
                        intent.putExtra("subOrderId", subOrderId);
                    }
                    startActivityForResult(intent, 200);
                } else if (TextUtils.equals(isComplaint, "1")) {
                    ToastUtils.showToast(CarpoolSuccess1Activity.this, "\u8bf7\u52ff\u91cd\u590d\u6295\u8bc9");
                }
                break;
            case R.id.traveltime:

                if (System.currentTimeMillis() - lastClick <= 500) {
                    return;
                }
                lastClick = System.currentTimeMillis();
                Intent intent_time = new Intent(this, Carpool_Order_itineraryActivity.class);
                if (mainOrderId != null) {
                    intent_time.putExtra("mainOrderId", mainOrderId);
                }
                if (subOrderId != null) {
                    intent_time.putExtra("subOrderId", subOrderId);
                }
                startActivity(intent_time);
                break;
            case R.id.image_refund:
                // Status 14 fetches the refund details and shows them in a popup. Every other
                // status opens the fare detail screen, and both paths pass the order ids along.
                if (System.currentTimeMillis() - lastClick <= 500) {
                    return;
                }
                lastClick = System.currentTimeMillis();
                if (subOrderStatus == 14) {

                    HashMap<String, String> selectparams = new HashMap<>();
                    if (mainOrderId != null) {
                        selectparams.put("mainOrderId", mainOrderId);
                    }
                    // phone is put without a null check. HashMap accepts a null value, and a null
                    // phone is sent however NetworkUtils encodes it.
                    selectparams.put("phone", phone);
                    if (subOrderId != null) {
                        selectparams.put("subOrderId", subOrderId);
                    }


                    NetworkUtils.sendPost("https://api.carpool.example/userCarpool/trans/getRefundDetail", selectparams, CarpoolSuccess1Activity.this, new NetworkUtils.HttpCallback() {
                        @Override
                        public void onSuccess(JSONObject res) {
                            if (res == null) {
                                return;
                            }
                            try {
                                int result = res.getInt("code");
                                final String message = res.getString("message");
                                if (result == 1) {
                                    if (!res.isNull("data")) {

                                        // All four refund fields must be present. One missing key
                                        // throws, the catch below handles it, and no popup is
                                        // shown.
                                        String payType = res.getJSONObject("data").getString("payType");
                                        String refundTime = res.getJSONObject("data").getString("refundTime");
                                        String refundReason = res.getJSONObject("data").getString("refundReason");
                                        String refundMoney = res.getJSONObject("data").getString("refundMoney");

                                        CarpoolSuccess1Activity.this.runOnUiThread(new Runnable() {
                                            public void run() {
                                                try {
                                                    MyDialog.showSelectStartTime(CarpoolSuccess1Activity.this, payType, refundTime, refundReason, refundMoney);

                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        });

                                    }
                                } else {
                                    CarpoolSuccess1Activity.this.runOnUiThread(new Runnable() {
                                        public void run() {
                                            ToastUtils.showToast(CarpoolSuccess1Activity.this, message);
                                        }
                                    });
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } else {

                    Intent intent_fared = new Intent(this, CarpoolFaredetailsActivity.class);
                    if (mainOrderId != null) {
                        intent_fared.putExtra("mainOrderId", mainOrderId);
                    }
                    if (subOrderId != null) {
                        intent_fared.putExtra("subOrderId", subOrderId);
                    }
                    startActivity(intent_fared);
                }
                break;
            case R.id.message_img:
                Log.e("TAG", "onClick: ");
                // Nothing happens until initNetwork has set driverUserId, so a tap during the
                // first load is ignored.
                if (!TextUtils.isEmpty(driverUserId)) {
                    ChatManager.getInstance().newChatActivity(driverUserId);
                }
                break;
            case R.id.carpool_reward:
                if (System.currentTimeMillis() - lastClick <= 500) {
                    return;
                }
                lastClick = System.currentTimeMillis();
                // showNumber resets the amount to 5 before it builds the tip dialog, so every tip
                // starts from the first preset.
                showNumber();
                break;
            case R.id.tostart_top:
                driverinformation.setVisibility(View.VISIBLE);
                tostart_bottom.setVisibility(View.VISIBLE);
                tostart_top.setVisibility(View.GONE);
                break;
            case R.id.tostart_bottom:
                driverinformation.setVisibility(View.GONE);
                tostart_bottom.setVisibility(View.GONE);
                tostart_top.setVisibility(View.VISIBLE);
                break;
            case R.id.button_cancel:
                if (System.currentTimeMillis() - lastClick <= 1000) {
                    return;
                }
                lastClick = System.currentTimeMillis();

                // The button's current label decides which action it performs.
                if (TextUtils.equals(button_cancel.getText().toString(), "\u53d6\u6d88\u8ba2\u5355")) {
                    // Before the cancel dialog opens, the server is asked whether cancelling now
                    // carries a penalty. Its deduction and subStatus values pick the dialog's
                    // title and wording in initwhethercancel.
                    HashMap<String, String> params = new HashMap<>();
                    if (mainOrderId != null) {
                        params.put("mainOrderId", mainOrderId);
                    }
                    if (subOrderId != null) {
                        params.put("subOrderId", subOrderId);
                    }

                    params.put("phone", phone);

                    NetworkUtils.sendPost("https://api.carpool.example/userCarpool/order/searchIsResponsibility", params, CarpoolSuccess1Activity.this, new NetworkUtils.HttpCallback() {
                        @Override
                        public void onSuccess(JSONObject res) {
                            if (res == null) {
                                return;
                            }
                            try {
                                int result = res.getInt("code");
                                final String message = res.getString("message");
                                if (result == 1) {
                                    if (!res.isNull("data")) {

                                        // deduction 0 chooses the penalty-free wording, and any
                                        // other value the penalty wording. subStatus may differ
                                        // from the local subOrderStatus, and it is the value the
                                        // dialog text follows.
                                        int deduction = res.getJSONObject("data").getInt("deduction");
                                        int subOrderStatusx = res.getJSONObject("data").getInt("subStatus");

                                        CarpoolSuccess1Activity.this.runOnUiThread(new Runnable() {
                                            public void run() {
                                                try {
                                                    initwhethercancel(deduction,subOrderStatusx);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        });

                                    } else {
                                        CarpoolSuccess1Activity.this.runOnUiThread(new Runnable() {
                                            public void run() {
                                                ToastUtils.showToast(CarpoolSuccess1Activity.this, message);
                                            }
                                        });
                                    }

                                } else {
                                    CarpoolSuccess1Activity.this.runOnUiThread(new Runnable() {
                                        public void run() {
                                            ToastUtils.showToast(CarpoolSuccess1Activity.this, message);
                                        }
                                    });
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } else if (TextUtils.equals(button_cancel.getText().toString(), "\u786e\u8ba4\u5230\u8fbe\u76ee\u7684\u5730")) {

                    // initcode first checks how far the user is from the booked destination. The
                    // confirmation dialog opens only when that check succeeds.
                    initcode();
                } else if (TextUtils.equals(button_cancel.getText().toString(), "\u53c2\u4e0e\u8bc4\u4ef7")) {
                    // Asks whether this order can take part in the lottery. The returned data
                    // string, "true" or "false", decides whether the rating dialog shows the
                    // lottery rows. A non-1 code shows nothing at all.
                    HashMap<String, String> map = new HashMap<>();
                    map.put("subOrderId", subOrderId);
                    map.put("phone", phone);

                    NetworkUtils.sendPost("https://api.carpool.example/userCarpool/luckyDraw/isCanLuckyDraw", map, CarpoolSuccess1Activity.this, new NetworkUtils.HttpCallback() {
                        @Override
                        public void onSuccess(JSONObject res) {
                            if (res == null) {
                                return;
                            }
                            try {
                                int code = res.getInt("code");
                                if (code == 1) {
                                    final String data=res.getString("data");
                                    CarpoolSuccess1Activity.this.runOnUiThread(new Runnable() {
                                        public void run() {
                                        // isAppraisal 0 opens the rating dialog, 1 shows a toast,
                                        // and any other value does nothing. isAppraisal only
                                        // changes when initNetwork or initNetworkx reloads it.
                                        if (isAppraisal == 0) {
                                            try {
                                                setEvaluation(data);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        } else if (isAppraisal == 1) {
                                            // This already runs on the UI thread, so the nested
                                            // runOnUiThread runs its Runnable straight away.
                                            CarpoolSuccess1Activity.this.runOnUiThread(new Runnable() {
                                                public void run() {
                                                    ToastUtils.showToast(CarpoolSuccess1Activity.this, "\u5df2\u8bc4\u4ef7");
                                                }
                                            });

                                        }

                                        }
                                    });

                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } else {
                    // Any label that matches none of the three strings, the rated label included,
                    // lands here. It runs the same lottery check and the same isAppraisal test as
                    // the rating branch, so a rated order only gets a toast.
                    HashMap<String, String> map = new HashMap<>();
                    map.put("subOrderId", subOrderId);
                    map.put("phone", phone);

                        NetworkUtils.sendPost("https://api.carpool.example/userCarpool/luckyDraw/isCanLuckyDraw", map, CarpoolSuccess1Activity.this, new NetworkUtils.HttpCallback() {
                            @Override
                            public void onSuccess(JSONObject res) {
                                if (res == null) {
                                    return;
                                }
                                try {
                                    int code = res.getInt("code");
                                    if (code == 1) {
                                        final String data=res.getString("data");
                                        CarpoolSuccess1Activity.this.runOnUiThread(new Runnable() {
                                            public void run() {
                                                if (isAppraisal == 0) {
                                                    try {
                                                        setEvaluation(data);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                } else if (isAppraisal == 1) {
                                                    CarpoolSuccess1Activity.this.runOnUiThread(new Runnable() {
                                                        public void run() {
                                                            ToastUtils.showToast(CarpoolSuccess1Activity.this, "\u5df2\u8bc4\u4ef7");
                                                        }
                                                    });

                                                }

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
            case R.id.carpool_phone_img:
                if (System.currentTimeMillis() - lastClick <= 500) {
                    return;
                }
                lastClick = System.currentTimeMillis();
                // ACTION_DIAL opens the dialer with the number filled in and does not place the
                // call, so no call permission is needed.
                Intent intent1 = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + driverContactPhone));
                intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent1);
                break;
        }
    }

    /**
     * Fills the list of cancellation reasons.
     */
    private void initdata() {
        // Each of the six reasons starts unselected (che 0). The list is built once in initView
        // and then shared by every cancel dialog this screen opens.
        list_Safety = new ArrayList<>();
        list_Safety.clear();
        list_Safety.add(new ComplaintSon("\u4e34\u65f6\u6539\u53d8\u884c\u7a0b", 0));
        list_Safety.add(new ComplaintSon("\u6362\u7528\u5176\u4ed6\u4ea4\u901a\u5de5\u5177", 0));
        list_Safety.add(new ComplaintSon("\u8ba2\u5355\u9519\u8bef\uff0c\u91cd\u65b0\u9884\u7ea6", 0));
        list_Safety.add(new ComplaintSon("\u957f\u65f6\u95f4\u65e0\u53f8\u673a\u63a5\u5355", 0));
        list_Safety.add(new ComplaintSon("\u4e0e\u53f8\u673a\u6c9f\u901a\u4e0d\u548c\u8c10", 0));
        list_Safety.add(new ComplaintSon("\u5176\u4ed6", 0));
    }

    // Handles order push messages and updates the carpool status screen to match the order's state.
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetMessage(CustomMessage message) {
        // EventBus calls this on the main thread, so views can be changed directly. A push is
        // handled only while isCurrentPage is 1, and only when its extra JSON has orderStatus,
        // orderType and subOrderId, the subOrderId matches this screen and orderType is "10". A
        // missing key throws a JSONException, which the catch at the end takes.
        Log.e("TAG", "onGetMessage11: " + message.toString());
        try {
            if (isCurrentPage == 1) {
                String message_extra = message.extra;
                JSONObject json = new JSONObject(message_extra);
                String orderStatus = json.getString("orderStatus");
                String orderType = json.getString("orderType");
                String orderId = json.getString("subOrderId");
                if (TextUtils.equals(orderId, subOrderId) && TextUtils.equals(orderType, "10")) {
                    // An empty status ends the handling here, before the switch, so the views stay
                    // unchanged.
                    if (TextUtils.isEmpty(orderStatus)) {
                        return;
                    }
                    switch (orderStatus) {
                        case "3":
//                        司机已出发，正在接同行乘客
                            initNetwork();
                            carpool_title.setText("进行中详情");
                            carpool_notification_one.setText("司机已出发，正在接同行乘客");
                            text_ordestatus.setText("已出发");
                            text_passengers.setVisibility(View.VISIBLE);
                            relative_immediately.setVisibility(View.VISIBLE);
                            marqueetext.setText("您是司机接的第" + tripSort + "个乘客，司机预计" + arrivalTime + "到达，请耐心等待 您是司机接的第" + tripSort + "个乘客，司机预计" + arrivalTime + "到达，请耐心等待");
                            marqueetext.setEnableFocus(true);
                            countdown.setVisibility(View.GONE);
                            if (handler_driver != null) {
                                handler_driver.removeCallbacks(runnable);
                                handler_driver.postDelayed(runnable, 0);
                            }

                            break;
                        case "4":
//                        司机前往乘客位置
                            initNetwork();
                            carpool_title.setText("进行中详情");
                            carpool_notification_one.setText("司机前往您的位置");
                            text_ordestatus.setText("已出发");
                            text_passengers.setVisibility(View.VISIBLE);
                            relative_immediately.setVisibility(View.VISIBLE);
                            marqueetext.setText("您是司机接的第" + tripSort + "个乘客，司机预计" + arrivalTime + "到达，请耐心等待 您是司机接的第" + tripSort + "个乘客，司机预计" + arrivalTime + "到达，请耐心等待");
                            marqueetext.setEnableFocus(true);
                            countdown.setVisibility(View.GONE);
                            if (handler_driver != null) {
                                handler_driver.removeCallbacks(runnable);
                                handler_driver.postDelayed(runnable, 0);
                            }
                            break;
                        case "5":
//                        司机到达乘客位置,开始等待乘客上车
                            String sleepTime = json.getString("sleepTime");
                            leftTime = Long.parseLong(sleepTime);
                            carpool_title.setText("进行中详情");
                            carpool_notification_one.setText("司机到达您的位置");
                            text_ordestatus.setText("已到达");
                            text_passengers.setVisibility(View.VISIBLE);
                            relative_immediately.setVisibility(View.VISIBLE);
                            marqueetext.setEnableFocus(false);
                            marqueetext.setVisibility(View.GONE);
                            countdown.setVisibility(View.VISIBLE);
                            text_hint.setVisibility(View.VISIBLE);
                            // The arrival notice opens and the first tick comes a second later.
                            // Status 5 calls initNetworkx rather than initNetwork, so only the
                            // markers and fields are refreshed and this countdown is not reset.
                            showArrived();
                            handler.postDelayed(update_thread, 1000);
                            if (handler_driver != null) {
                                handler_driver.removeCallbacks(runnable);
                                handler_driver.postDelayed(runnable, 0);
                            }
                            initNetworkx();
                            break;
                        case "6":
//                        乘客已上车
                            initNetwork();
                            if (dialog_arrived != null) {
                                dialog_arrived.dismiss();
                            }
                            relative_immediately.setVisibility(View.VISIBLE);
                            marqueetext.setVisibility(View.VISIBLE);
                            marqueetext.setText("您是司机送的第" + tripSort + "个乘客，司机预计" + arrivalTime + "到达目的地，请耐心等待 您是司机送的第" + tripSort + "个乘客，司机预计" + arrivalTime + "到达目的地，请耐心等待");
                            marqueetext.setEnableFocus(true);
                            countdown.setVisibility(View.GONE);
                            text_hint.setVisibility(View.GONE);
                            carpool_title.setText("进行中详情");
                            carpool_notification_one.setText("您已上车");
                            text_ordestatus.setText("已上车");
                            button_cancel.setText("确认到达目的地");
                            button_cancel.setBackgroundResource(R.drawable.button_green);
                            text_passengers.setVisibility(View.GONE);
                            if (handler_driver != null) {
                                handler_driver.removeCallbacks(runnable);
                                handler_driver.postDelayed(runnable, 0);
                            }
                            if (handler != null) {
                                handler.removeCallbacks(update_thread);
                            }
                            break;
                        case "7":
//                        乘客已上车，司机正在接同行乘客
                            initNetwork();
                            if (dialog_arrived != null) {
                                dialog_arrived.dismiss();
                            }
                            button_cancel.setText("确认到达目的地");
                            button_cancel.setBackgroundResource(R.drawable.button_green);
                            carpool_title.setText("进行中详情");
                            carpool_notification_one.setText("您已上车,正在接同行乘客");
                            text_ordestatus.setText("已上车");
                            text_passengers.setVisibility(View.GONE);
                            relative_immediately.setVisibility(View.VISIBLE);
                            marqueetext.setVisibility(View.VISIBLE);
                            marqueetext.setText("您是司机送的第" + tripSort + "个乘客，司机预计" + arrivalTime + "到达目的地，请耐心等待 您是司机送的第" + tripSort + "个乘客，司机预计" + arrivalTime + "到达目的地，请耐心等待");
                            marqueetext.setEnableFocus(true);
                            countdown.setVisibility(View.GONE);
                            text_hint.setVisibility(View.GONE);
                            if (handler_driver != null) {
                                handler_driver.removeCallbacks(runnable);
                                handler_driver.postDelayed(runnable, 0);
                            }
                            if (handler != null) {
                                handler.removeCallbacks(update_thread);
                            }
                            break;
                        case "8":
//                        司机正在前往目的地
                            initNetwork();
                            if (dialog_arrived != null) {
                                dialog_arrived.dismiss();
                            }
                            button_cancel.setText("确认到达目的地");
                            button_cancel.setBackgroundResource(R.drawable.button_green);
                            carpool_title.setText("进行中详情");
                            carpool_notification_one.setText("司机正在前往目的地");
                            text_ordestatus.setText("已启程");
                            text_passengers.setVisibility(View.GONE);
                            relative_immediately.setVisibility(View.VISIBLE);
                            marqueetext.setVisibility(View.VISIBLE);
                            marqueetext.setText("您是司机送的第" + tripSort + "个乘客，司机预计" + arrivalTime + "到达目的地，请耐心等待 您是司机送的第" + tripSort + "个乘客，司机预计" + arrivalTime + "到达目的地，请耐心等待");
                            marqueetext.setEnableFocus(true);
                            countdown.setVisibility(View.GONE);
                            text_hint.setVisibility(View.GONE);
                            if (handler_driver != null) {
                                handler_driver.removeCallbacks(runnable);
                                handler_driver.postDelayed(runnable, 0);
                            }
                            if (handler != null) {
                                handler.removeCallbacks(update_thread);
                            }
                            break;
                        case "9":
//                        司机正在送同行乘客
                            initNetwork();
                            if (dialog_arrived != null) {
                                dialog_arrived.dismiss();
                            }
                            button_cancel.setText("确认到达目的地");
                            button_cancel.setBackgroundResource(R.drawable.button_green);
                            carpool_title.setText("进行中详情");
                            carpool_notification_one.setText("司机正在送同行乘客");
                            text_ordestatus.setText("已启程");
                            text_passengers.setVisibility(View.GONE);
                            relative_immediately.setVisibility(View.VISIBLE);
                            marqueetext.setText("您是司机送的第" + tripSort + "个乘客，司机预计" + arrivalTime + "到达目的地，请耐心等待 您是司机送的第" + tripSort + "个乘客，司机预计" + arrivalTime + "到达目的地，请耐心等待");
                            marqueetext.setEnableFocus(true);
                            countdown.setVisibility(View.GONE);
                            text_hint.setVisibility(View.GONE);
                            if (handler_driver != null) {
                                handler_driver.removeCallbacks(runnable);
                                handler_driver.postDelayed(runnable, 0);
                            }
                            if (handler != null) {
                                handler.removeCallbacks(update_thread);
                            }
                            break;
                        case "10":
//                        司机前往乘客的目的地
                            initNetwork();
                            if (dialog_arrived != null) {
                                dialog_arrived.dismiss();
                            }
                            button_cancel.setText("确认到达目的地");
                            button_cancel.setBackgroundResource(R.drawable.button_green);
                            carpool_title.setText("进行中详情");
                            carpool_notification_one.setText("司机前往您的目的地");
                            text_ordestatus.setText("已启程");
                            text_passengers.setVisibility(View.GONE);
                            relative_immediately.setVisibility(View.VISIBLE);
                            marqueetext.setVisibility(View.VISIBLE);
                            marqueetext.setText("您是司机送的第" + tripSort + "个乘客，司机预计" + arrivalTime + "到达目的地，请耐心等待 您是司机送的第" + tripSort + "个乘客，司机预计" + arrivalTime + "到达目的地，请耐心等待");
                            marqueetext.setEnableFocus(true);
                            countdown.setVisibility(View.GONE);
                            text_hint.setVisibility(View.GONE);
                            if (handler_driver != null) {
                                handler_driver.removeCallbacks(runnable);
                                handler_driver.postDelayed(runnable, 0);
                            }
                            if (handler != null) {
                                handler.removeCallbacks(update_thread);
                            }
                            break;
                        case "11":
//                        完成
                            if (dialog_arrived != null) {
                                dialog_arrived.dismiss();
                            }
                            carpool_title.setText("已完成详情");
                            carpool_notification_one.setText("您已到达目的地，行程结束");
                            text_ordestatus.setText("已完成");
                            text_passengers.setVisibility(View.GONE);
                            relative_immediately.setVisibility(View.GONE);
                            marqueetext.setEnableFocus(false);
                            button_cancel.setVisibility(View.VISIBLE);
                            button_cancel.setBackgroundResource(R.drawable.button_green);
                            button_cancel.setText("参与评价");
                            traveltime.setVisibility(View.VISIBLE);
                            image_refund.setVisibility(View.VISIBLE);

                            if (handler_driver != null) {
                                handler_driver.removeCallbacks(runnable);
                            }
                            if (handler != null) {
                                handler.removeCallbacks(update_thread);
                            }
                            initdrivertrajectory();
                            EventBus.getDefault().post("dropout");
                            break;
                        case "12":
//                        完成
                            if (dialog_arrived != null) {
                                dialog_arrived.dismiss();
                            }
                            carpool_title.setText("已完成详情");
                            carpool_notification_one.setText("您已到达目的地，行程结束");
                            text_ordestatus.setText("已完成");
                            text_passengers.setVisibility(View.GONE);
                            relative_immediately.setVisibility(View.GONE);
                            marqueetext.setEnableFocus(false);
                            traveltime.setVisibility(View.VISIBLE);
                            image_refund.setVisibility(View.VISIBLE);
                            button_cancel.setVisibility(View.VISIBLE);
                            button_cancel.setBackgroundResource(R.drawable.button_green);
                            button_cancel.setText("参与评价");
                            if (handler_driver != null) {
                                handler_driver.removeCallbacks(runnable);
                            }
                            if (handler != null) {
                                handler.removeCallbacks(update_thread);
                            }

//                          判断用户本次行程是否可以参与抽奖
                            HashMap<String, String> hashMap = new HashMap<>();
                            hashMap.put("subOrderId", subOrderId);
                            hashMap.put("phone", phone);
                            // Here "this" is the activity, because this line is in the method body
                            // itself, not in an inner class.
                            NetworkUtils.sendPost("https://api.example/userCarpool/luckyDraw/isCanLuckyDraw", hashMap, this, new NetworkUtils.HttpCallback() {
                                @Override
                                public void onSuccess(JSONObject res) {
                                    if (res == null) {
                                        return;
                                    }
                                    try {
                                        if (res.getInt("code") == 1) {
                                            String data = res.getString("data");
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // setEvaluation skips the new dialog while a rating
                                                    // dialog is already showing, so this cannot stack a
                                                    // second one.
                                                    setEvaluation(data);
                                                }
                                            });

                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });

                            initdrivertrajectory();
                            EventBus.getDefault().post("dropout");
                            break;
                        case "14":
//                        订单直接退款
                            if (dialog_arrived != null) {
                                dialog_arrived.dismiss();
                            }
                            if (handler_driver != null) {
                                handler_driver.removeCallbacks(runnable);
                            }
                            if (handler != null) {
                                handler.removeCallbacks(update_thread);
                            }
                            String refundType = json.getString("refundType");
                            String refund = json.getString("refund");
                            double _refund = Double.parseDouble(refund);
                            // The refund is divided by 100 before it is shown. For example, "1250"
                            // becomes 12.5 and is shown as 12.5 in the refund text. A value that
                            // is not a number throws NumberFormatException.
                            double _refund1 = _refund / 100;
                            text_passengers.setVisibility(View.GONE);
                            relative_immediately.setVisibility(View.GONE);
                            marqueetext.setEnableFocus(false);
                            carpool_title.setText("爽约详情");
                            carpool_notification_one.setText("您已爽约，行程结束");
                            text_ordestatus.setText("已爽约");
                            button_cancel.setVisibility(View.GONE);
                            carpool_reward.setVisibility(View.GONE);
                            image_refund.setVisibility(View.VISIBLE);
                            // Only refundType "1" changes the payment line. payWay "0" gets one
                            // refund label, and every other payWay gets the other.
                            if (TextUtils.equals(refundType, "1")) {
                                if (TextUtils.equals(payWay, "0")) {
                                    text_payway.setText("已退还支付宝" + _refund1 + "元");
                                } else {
                                    text_payway.setText("已退还微信" + _refund1 + "元");
                                }
                            }
                            // initNetworkx refreshes the fields and later adds its own start and
                            // end markers. The clear and redraw below use the addresses held
                            // before that refresh returns.
                            initNetworkx();
                            EventBus.getDefault().post("dropout");
                            aMap.clear();
                            setfromandtoMarker(startAddr, endAddr);
                            break;
                        default:
                            break;
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    void setEvaluation(String data) {
        // Keeps at most one rating dialog on screen. A showing dialog makes the call a no-op, and
        // one that was dismissed is replaced by a new dialog built from the new lottery flag. The
        // show call is skipped while the activity is finishing.
        if (dialog_Evaluation == null) {
            dialog_Evaluation = dialog_evaluate(data);
            if (!isFinishing()) {
                dialog_Evaluation.show();
            }
        } else {
            if (!dialog_Evaluation.isShowing()) {
                dialog_Evaluation = dialog_evaluate(data);
                if (!isFinishing()) {
                    dialog_Evaluation.show();
                }
            }
        }
    }

    //跟随司机
    private void initdrivertrajectory() {

        // Fetches the recorded driver track and replaces the live view with it. Each point becomes
        // a TraceLocation (position, bearing, speed and time) and also a plain LatLng. The first
        // and last points give the labelled start and end markers, and LBSTraceClient returns a
        // processed path that is drawn as a green polyline.
        Log.e("TAG", "initdrivertrajectory: ");
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("mainOrderId", mainOrderId);
        hashMap.put("subOrderId", subOrderId);
        hashMap.put("phone", phone);
        NetworkUtils.sendPost("https://api.carpool.example/userCarpool/order/findTrack", hashMap, this, new NetworkUtils.HttpCallback() {

            @Override
            public void onSuccess(JSONObject res) {
                if (res == null) return;
                try {
                    int result = res.getInt("code");
                    if (result == 1) {
                        if (!res.isNull("data")) {
                            JSONArray data = res.getJSONArray("data");
                            List<TraceLocation> latLngs = new ArrayList<>();
                            latLngs.clear();
                            List<LatLng> list = new ArrayList<>();
                            list.clear();
                            for (int i = 0; i < data.length(); i++) {
                                JSONObject jsonObject = data.getJSONObject(i);

                                TraceLocation traceLocation = new TraceLocation();
                                traceLocation.setLatitude(jsonObject.getDouble("lat")); //纬度
                                traceLocation.setLongitude(jsonObject.getDouble("lng")); //经度
                                // The double is turned into a float by way of its text form. For
                                // example, an angle of 87.5 becomes "87.5" and then 87.5f.
                                traceLocation.setBearing(Float.parseFloat(String.valueOf(jsonObject.getDouble("angle")))); //方向角
                                traceLocation.setSpeed(Float.parseFloat(String.valueOf(jsonObject.getDouble("speed")))); //速度

                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                try {
                                    // createTime must match "yyyy-MM-dd HH:mm:ss". If it does not
                                    // parse, the stack trace is printed, the point keeps no time
                                    // and is still added to the track.
                                    Date date_after = sdf.parse(jsonObject.getString("createTime"));
                                    long time1 = date_after.getTime(); //时间：毫秒
                                    traceLocation.setTime(time1);
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                                double lat = jsonObject.getDouble("lat");
                                double lng = jsonObject.getDouble("lng");
                                list.add(new LatLng(lat, lng));

                                latLngs.add(traceLocation);
                            }


                            // An empty data array makes getJSONObject(0) throw. The catch below
                            // takes that JSONException, nothing is drawn, and this method does not
                            // stop the driver polling. A single point gives the same start and
                            // end.
                            JSONObject jsonObject1 = data.getJSONObject(0);
                            //起点
                            final double startlat1 = jsonObject1.getDouble("lat");
                            final double startlng1 = jsonObject1.getDouble("lng");
                            final String startName = jsonObject1.getString("addressName");

                             JSONObject jsonObject2 = data.getJSONObject(data.length() - 1);
                            //终点
                            final double endlat2 = jsonObject2.getDouble("lat");
                            final double endlng2 = jsonObject2.getDouble("lng");
                            final String endName = jsonObject2.getString("addressName");


                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The polling stops before the track is drawn, so a late poll
                                    // cannot put a live marker back on a finished trip.
                                    if (handler_driver !=null){
                                        handler_driver.removeCallbacks(runnable);
                                    }

                                    // When processing fails, markers and a polyline of the raw
                                    // points are drawn on the existing map without clearing it.
                                    // Inside onRequestFailed, list is the raw LatLng list from
                                    // above.
                                    lbsTraceClient.queryProcessedTrace(0, latLngs, 1, new TraceListener() {
                                        @Override
                                        public void onRequestFailed(int i, String s) {
                                            Log.e("TAG", "onFinished");

                                            //请求失败
                                            setfromandtoMarker1(startName, endName, startlat1, startlng1, endlat2, endlng2);

                                            AMap map = mapview.getMap();
                                            //画线
                                            map.addPolyline(new PolylineOptions().addAll(list).
                                                    width(25).color(Color.parseColor("#5ECC26")));
                                        }


                                        @Override
                                        public void onTraceProcessing(int i, int i1, List<LatLng> list) {
                                            Log.e("TAG", "onFinished1");
                                        }

                                        @Override
                                        public void onFinished(int i, List<LatLng> list, int i1, int i2) {
                                            Log.e("TAG", "onFinished2");

                                            // onFinished clears every overlay, including the order
                                            // markers and any driver marker, before it draws the
                                            // track markers. Its own list parameter, the processed
                                            // points, hides the raw list from above.
                                            aMap.clear();//清除地图上所有覆盖物

                                            //起点至终点
                                            setfromandtoMarker1(startName, endName, startlat1, startlng1, endlat2, endlng2);
                                            //显示历史轨迹
                                            AMap map = mapview.getMap();

                                            //画线
                                            map.addPolyline(new PolylineOptions().addAll(list).
                                                    width(25).color(Color.parseColor("#5ECC26")));
                                        }
                                    });

                                }
                            });

                        } else {

                            // When data is null or the code is not 1, polling stops and the
                            // order's own start and end markers are drawn instead of a track.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (handler_driver !=null){
                                        handler_driver.removeCallbacks(runnable);
                                    }
                                    setfromandtoMarker(startAddr, endAddr);
                                }
                            });
                        }

                    } else {

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (handler_driver !=null){

                                    handler_driver.removeCallbacks(runnable);
                                }

                                setfromandtoMarker(startAddr, endAddr);
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void initcode() {

        // Gets the user's current position, then asks the server for the distance from the booked
        // destination to that position. The destination goes in as the first point (one*) and the
        // current position as the second (two*). A successful answer stops polling and opens
        // initconfirm with the distance.
        new AMapLocUtils().getLonLat(CarpoolSuccess1Activity.this, new AMapLocUtils.LonLatListener() {
            @Override
            public void getLonLat(AMapLocation aMapLocation) {
                double latitude = aMapLocation.getLatitude();
                double longitude = aMapLocation.getLongitude();
                HashMap<String, String> hashMap = new HashMap<>();

                hashMap.put("oneLat", String.valueOf(endLat));
                hashMap.put("oneLng", String.valueOf(endLng));
                hashMap.put("twoLat", String.valueOf(latitude));
                hashMap.put("twoLng", String.valueOf(longitude));
                hashMap.put("phone", phone);

                NetworkUtils.sendPost("https://api.carpool.example/userCarpool/order/checkDistance", hashMap, CarpoolSuccess1Activity.this, new NetworkUtils.HttpCallback() {

                    @Override
                    public void onSuccess(JSONObject res) {
                        if (res == null) return;
                        try {
                            int result = res.getInt("code");
                            // This response reads the message from the key "msg", not "message".
                            // If that key is missing, getString throws and no toast is shown, even
                            // when the code is 1.
                            final String msg = res.getString("msg");
                            if (result == 1) {

                                final double data = res.getDouble("data");

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {

                                            if (handler_driver !=null){

                                                handler_driver.removeCallbacks(runnable);
                                            }

                                            initconfirm(data);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            } else {

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtils.showToast(CarpoolSuccess1Activity.this, msg);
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
    }

    //到达目的地、确认下车
    private void initconfirm(double data){

        // Asks the user to confirm getting off, showing the distance from the server. The dialog
        // cannot be cancelled with the back key. The close icon and the second button only dismiss
        // it, and the confirm button sends the arrival with a fresh location.
        final Dialog dialog_confirm = new Dialog(this);
        dialog_confirm.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_confirm.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        dialog_confirm.setContentView(R.layout.confirmarrivaldestination);
        //使dialog宽度充满屏幕
        dialog_confirm.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog_confirm.getWindow().setGravity(Gravity.BOTTOM);
        dialog_confirm.getWindow().setBackgroundDrawableResource(R.drawable.bg_dilog_up);
        ImageView iv_cancel = dialog_confirm.findViewById(R.id.iv_cancel);
        Button button_determine = dialog_confirm.findViewById(R.id.button_determine);
        Button button_manymore = dialog_confirm.findViewById(R.id.button_manymore);
        TextView cancel_text = dialog_confirm.findViewById(R.id.cancel_text);
        //此时获取到距离目的地的距离  m转换为km,小数点后留两位小数
        BigDecimal bigDecimal = new BigDecimal(data);
        // The metres are turned into kilometres with two decimals, rounded half up. For example,
        // 1234.5 gives 1.23, and 1235 gives 1.24 because 1.235 rounds up.
        BigDecimal result = bigDecimal.divide(new BigDecimal("1000"), 2, BigDecimal.ROUND_HALF_UP);
        cancel_text.setText("距离您的终点" + result + "km,确定要下车吗？");


        iv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog_confirm.dismiss();
            }
        });

        button_determine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A new location is fetched at confirm time, so the reported end point is where
                // the user is when they tap, not where the distance check was made.
                new AMapLocUtils().getLonLat(CarpoolSuccess1Activity.this, new AMapLocUtils.LonLatListener() {
                    @Override
                    public void getLonLat(AMapLocation aMapLocation) {

                        String city = aMapLocation.getCity();
                        String district = aMapLocation.getDistrict();
                        String detailAddress = MyApplication.detailAddressOf(aMapLocation);

                        double latitude = aMapLocation.getLatitude();
                        double longitude = aMapLocation.getLongitude();
                        HashMap<String, String> hashMap = new HashMap<>();
                        hashMap.put("mainOrderId", mainOrderId);
                        hashMap.put("phone", phone);
                        hashMap.put("subOrderId", subOrderId);

                        // The address is city, district and detail run together with no separator.
                        // A null part would show up as the text "null".
                        hashMap.put("userEndAddr", city + district + detailAddress);
                        hashMap.put("userEndLat", String.valueOf(latitude));
                        hashMap.put("userEndLng", String.valueOf(longitude));

                        NetworkUtils.sendPost("https://api.carpool.example/userCarpool/order/userConfirmArriveEnd", hashMap, CarpoolSuccess1Activity.this, new NetworkUtils.HttpCallback() {

                            @Override
                            public void onSuccess(JSONObject res) {
                                if (res == null) return;
                                try {
                                    int result = res.getInt("code");
                                    final String msg = res.getString("msg");
                                    if (result == 1) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                dialog_confirm.dismiss();

                                                if (handler_driver !=null){

                                                    handler_driver.removeCallbacks(runnable);
                                                }
                                                carpool_title.setText("已完成详情");
                                                carpool_notification_one.setText("订单已完成");
                                                text_ordestatus.setText("已完成");
                                                text_passengers.setVisibility(View.GONE);
                                                relative_immediately.setVisibility(View.GONE);
                                                traveltime.setVisibility(View.VISIBLE);
                                                image_refund.setVisibility(View.VISIBLE);
                                                // The bottom button is hidden after confirming. No
                                                // further cancel, confirm or rating taps can come
                                                // from it, and rating is offered only through the
                                                // lottery check below.
                                                button_cancel.setVisibility(View.GONE);

                                                //判断订单是否可以抽奖,抽奖
                                                HashMap<String, String> hashMap = new HashMap<>();
                                                hashMap.put("subOrderId", subOrderId);
                                                hashMap.put("phone", phone);
                                                NetworkUtils.sendPost("https://api.carpool.example/userCarpool/luckyDraw/isCanLuckyDraw", hashMap, CarpoolSuccess1Activity.this, new NetworkUtils.HttpCallback() {

                                                    @Override
                                                    public void onSuccess(JSONObject res) {
                                                        if (res == null) return;
                                                        try {
                                                            int result = res.getInt("code");
                                                            //当碰巧该订单处在抽奖时间之内
                                                            if (result == 1) {

                                                                final String data = res.getString("data");
                                                                runOnUiThread(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        setEvaluation(data);
                                                                    }
                                                                });

                                                            }
                                                        } catch (JSONException e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                });
                                                // The track and the "dropout" event follow at once,
                                                // without waiting for the lottery answer. Only the
                                                // rating dialog depends on that answer.
                                                initdrivertrajectory();


                                                EventBus.getDefault().post("dropout");

                                            }
                                        });
                                    } else {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                ToastUtils.showToast(CarpoolSuccess1Activity.this, msg);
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

            }
        });
        button_manymore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog_confirm.dismiss();
            }
        });


        dialog_confirm.setCancelable(false);
        dialog_confirm.show();

    }

    //是否取消订单的弹窗
    private void initwhethercancel(int deduction, int subOrderStatusx) {

        // Shows the cancel confirmation. deduction 0 gives the penalty-free title and texts, and
        // any other value gives the penalty texts. Within each, subStatus 2 to 5 picks the text,
        // and any other status keeps the layout's default text. Confirming opens the reason
        // picker.
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        dialog.setContentView(R.layout.popupwinddow_cancel);
        //使dialog宽度充满屏幕
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.bg_dilog_up);
        ImageView iv_cancel = dialog.findViewById(R.id.iv_cancel);
        Button button_determine = dialog.findViewById(R.id.button_determine);
        Button button_manymore = dialog.findViewById(R.id.button_manymore);
        TextView cancel_text = dialog.findViewById(R.id.cancel_text);
        TextView text_title = dialog.findViewById(R.id.text_title);

        RelativeLayout relative_cancel = dialog.findViewById(R.id.relative_cancel);
        if (deduction == 0) {//无责取消
            text_title.setText("无责取消订单");
            if (subOrderStatusx == 2) {
                cancel_text.setText("司机已经接单了，此时取消订单将全额退回车费，但是消耗一次无责取消的机会，确定要取消吗？？");
            } else if (subOrderStatusx == 3) {
                cancel_text.setText("司机已出发，正在接同行乘客，此时取消订单将全额退回车费，但是消耗一次无责取消的机会，确定要取消吗？？");
            } else if (subOrderStatusx == 4) {
                cancel_text.setText("司机正在前往您的位置，此时取消订单将全额退回车费，但是消耗一次无责取消的机会，确定要取消吗？");
            } else if (subOrderStatusx == 5) {
                cancel_text.setText("司机已到达您的位置，此时取消订单将全额退回车费，但是消耗一次无责取消的机会，确定要取消吗？");
            }

        } else {
            text_title.setText("有责取消订单");

            if (subOrderStatusx == 2) {
                cancel_text.setText("司机已经接单了，此时取消订单将按照取消规则扣除部分车费，确定要取消吗？");
            } else if (subOrderStatusx == 3) {
                cancel_text.setText("司机已出发，正在接同行乘客，此时取消订单将按照取消规则扣除部分车费，确定要取消吗？");
            } else if (subOrderStatusx == 4) {
                cancel_text.setText("司机正在前往您的位置，此时取消订单将按照取消规则扣除部分车费，确定要取消吗？？");
            } else if (subOrderStatusx == 5) {
                cancel_text.setText("司机已到达您的位置，此时取消订单将按照取消规则扣除部分车费，确定要取消吗？？");
            }
        }

        iv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        button_determine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the reason picker opens, so only one bottom sheet
                // is on screen at a time.
                dialog.dismiss();
                initcancel();
            }
        });
        button_manymore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        relative_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //1000ms内重复点击则不处理
                if (System.currentTimeMillis() - lastClick <= 1000) {
                    return;
                }
                lastClick = System.currentTimeMillis();
                // This only shows a toast. It uses the shared lastClick, so a tap here also blocks
                // the main screen's debounced buttons for the same window.
                Toast.makeText(CarpoolSuccess1Activity.this, "跳转到取消规则页面", Toast.LENGTH_SHORT).show();
            }
        });
        dialog.setCancelable(false);
        dialog.show();

    }

    /**
     * 打赏展示
     */
    private void showNumber() {
        // Builds the tip dialog each time it is called: four preset buttons, a hidden
        // custom-amount row and a confirm button. A valid amount is sent as a pre-order, and the
        // returned pre-order id and amount open showpay. The dialog cannot be cancelled with the
        // back key.
        amount = 5;
        try {
            Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            //设置弹窗从底部弹出的动画特效
            dialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
            dialog.setContentView(R.layout.popupwindow_reward);
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            dialog.getWindow().setGravity(Gravity.BOTTOM);
            dialog.getWindow().setBackgroundDrawableResource(R.drawable.bg_dilog_up);
            ImageView iv_number = (ImageView) dialog.findViewById(R.id.iv_number);
            Button carpool_bt_determine = (Button) dialog.findViewById(R.id.carpool_bt_determine);
            Button button_one = dialog.findViewById(R.id.button_one);
            Button button_two = dialog.findViewById(R.id.button_two);
            Button button_three = dialog.findViewById(R.id.button_three);
            Button button_four = dialog.findViewById(R.id.button_four);
            EditText edit_money = (EditText) dialog.findViewById(R.id.edit_money);
            LinearLayout linear_money = (LinearLayout) dialog.findViewById(R.id.linear_money);
            // Number input with a decimal point allowed. The watcher below limits what the user
            // can type.
            edit_money.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            edit_money.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    // With a decimal point, at most two decimals are kept. For example, "12.345"
                    // has 3 digits after the point and becomes "12.34". Setting the text calls
                    // this watcher again, and the shorter text passes, so the calls end.
                    if (charSequence.toString().contains(".")) {
                        if (charSequence.length() - 1 - charSequence.toString().indexOf(".") > 2) {
                            charSequence = charSequence.toString().subSequence(0, charSequence.toString().indexOf(".") + 3);
                            edit_money.setText(charSequence);
                            edit_money.setSelection(charSequence.length());
                        }
                    } else {
                        // Without a decimal point, at most two digits are kept. For example, "123"
                        // becomes "12". This cap and the check at confirm keep the amount below
                        // 100.
                        if (charSequence.length() > 2) {
                            edit_money.setText(charSequence.subSequence(0, 2));
                            edit_money.setSelection(2);
                        }
                    }
                    // A lone "." becomes "0.", with the cursor after the point.
                    if (charSequence.toString().trim().substring(0).equals(".")) {
                        charSequence = "0" + charSequence;
                        edit_money.setText(charSequence);
                        edit_money.setSelection(2);
                    }

                    // A leading zero may only be followed by a point. For example, "05" becomes
                    // "0", while "0.5" is kept.
                    if (charSequence.toString().startsWith("0") && charSequence.toString().trim().length() > 1) {
                        if (!charSequence.toString().substring(1, 2).equals(".")) {
                            edit_money.setText(charSequence.subSequence(0, 1));
                            edit_money.setSelection(1);
                        }
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });

            iv_number.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The keyboard is hidden before closing so it does not stay up over the
                    // screen. The check looks at the EditText's own visibility, not at its row's.
                    if (edit_money.getVisibility() == view.VISIBLE) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(edit_money.getWindowToken(), 0);
                    }
                    dialog.dismiss();
                }
            });

            button_one.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Preset buttons store the amount in a field. button_four leaves it unchanged
                    // and only shows the custom input row.
                    amount = 5;

                    button_one.setBackgroundResource(R.drawable.carpool_green);
                    button_two.setBackgroundResource(R.drawable.carpool_white);
                    button_three.setBackgroundResource(R.drawable.carpool_white);
                    button_four.setBackgroundResource(R.drawable.carpool_white);
                    button_one.setTextColor(Color.parseColor("#5ECC26"));
                    button_two.setTextColor(Color.parseColor("#ff666666"));
                    button_three.setTextColor(Color.parseColor("#ff666666"));
                    button_four.setTextColor(Color.parseColor("#ff666666"));

                    linear_money.setVisibility(View.GONE);

                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(edit_money.getWindowToken(), 0);
                }
            });
            button_two.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {

                    amount = 10;

                    button_two.setBackgroundResource(R.drawable.carpool_green);
                    button_one.setBackgroundResource(R.drawable.carpool_white);
                    button_three.setBackgroundResource(R.drawable.carpool_white);
                    button_four.setBackgroundResource(R.drawable.carpool_white);
                    button_two.setTextColor(Color.parseColor("#5ECC26"));
                    button_one.setTextColor(Color.parseColor("#ff666666"));
                    button_three.setTextColor(Color.parseColor("#ff666666"));
                    button_four.setTextColor(Color.parseColor("#ff666666"));

                    linear_money.setVisibility(View.GONE);

                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(edit_money.getWindowToken(), 0);
                }
            });
            button_three.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {

                    amount = 15;

                    button_three.setBackgroundResource(R.drawable.carpool_green);
                    button_one.setBackgroundResource(R.drawable.carpool_white);
                    button_two.setBackgroundResource(R.drawable.carpool_white);
                    button_four.setBackgroundResource(R.drawable.carpool_white);
                    button_three.setTextColor(Color.parseColor("#5ECC26"));
                    button_one.setTextColor(Color.parseColor("#ff666666"));
                    button_two.setTextColor(Color.parseColor("#ff666666"));
                    button_four.setTextColor(Color.parseColor("#ff666666"));

                    linear_money.setVisibility(View.GONE);

                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(edit_money.getWindowToken(), 0);
                }
            });
            button_four.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The custom row becomes visible but amount keeps the last preset value.
                    // Confirm sends the typed text instead, because the row is visible.
                    button_four.setBackgroundResource(R.drawable.carpool_green);
                    button_one.setBackgroundResource(R.drawable.carpool_white);
                    button_two.setBackgroundResource(R.drawable.carpool_white);
                    button_three.setBackgroundResource(R.drawable.carpool_white);
                    button_four.setTextColor(Color.parseColor("#5ECC26"));
                    button_one.setTextColor(Color.parseColor("#ff666666"));
                    button_two.setTextColor(Color.parseColor("#ff666666"));
                    button_three.setTextColor(Color.parseColor("#ff666666"));

                    linear_money.setVisibility(View.VISIBLE);
                }
            });
            carpool_bt_determine.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Checks run only for a visible custom row: the input must not be empty, and
                    // it must be above 0 and below 100. For example, "99.99" passes, while "100"
                    // and "0." (0.0) are rejected with a toast.
                    if (linear_money.getVisibility() == view.VISIBLE && TextUtils.isEmpty(edit_money.getText().toString().trim())) {
                        ToastUtils.showToast(CarpoolSuccess1Activity.this, "请输入金额");
                        return;
                    }

                    if (linear_money.getVisibility() == view.VISIBLE) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(edit_money.getWindowToken(), 0);
                    }

                    if (linear_money.getVisibility() == view.VISIBLE) {
                        if (Double.parseDouble(edit_money.getText().toString()) >= 100) {
                            ToastUtils.showToast(CarpoolSuccess1Activity.this, "输入的金额不能大于100元");
                            return;
                        }
                        if (Double.parseDouble(edit_money.getText().toString()) <= 0) {
                            ToastUtils.showToast(CarpoolSuccess1Activity.this, "输入的金额不能小于1分钱");
                            return;
                        }
                    }

                    HashMap<String, String> hashMap = new HashMap<>();
                    // The custom text is sent trimmed, exactly as typed, for example "12.5". A
                    // preset is sent as its integer, for example "10".
                    if (linear_money.getVisibility() == view.VISIBLE && !TextUtils.isEmpty(edit_money.getText().toString().trim())) {
                        hashMap.put("amount", edit_money.getText().toString().trim());
                    } else {
                        hashMap.put("amount", String.valueOf(amount));
                    }
                    hashMap.put("subOrderId", subOrderId);
                    hashMap.put("phone", phone);
                    NetworkUtils.sendPost("https://api.carpool.example/userCarpool/trans/preReward",
                            hashMap, CarpoolSuccess1Activity.this, new NetworkUtils.HttpCallback() {
                                @Override
                                public void onSuccess(JSONObject res) {
                                    if (res == null) {
                                        return;
                                    }
                                    try {
                                        int result = res.getInt("code");
                                        String message = res.getString("message");
                                        if (result == 1) {
                                            // The server returns the pre-order id and the amount
                                            // to charge. The amount is divided by 100 and passed
                                            // to showpay; for example, 1000 becomes 10.0.
                                            long preOrderId = res.getJSONObject("data").getLong("id");
                                            double rewardMoney = res.getJSONObject("data").getDouble("rewardMoney");
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // The tip dialog closes only on success. On failure
                                                    // it stays open with the server's message in a
                                                    // toast, so the user can change the amount.
                                                    dialog.dismiss();
                                                    double money = rewardMoney / 100;
                                                    showpay(String.valueOf(preOrderId), money);
                                                }
                                            });
                                        } else {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    ToastUtils.showToast(CarpoolSuccess1Activity.this, message);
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
            dialog.setCancelable(false);
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 司机到达的展示
     */
    private void showArrived() {
        // Any earlier dialog is dismissed before a new one replaces the field. Both the close icon
        // and the confirm button only dismiss this dialog.
        if (dialog_arrived != null) {
            dialog_arrived.dismiss();
        }
        // The field always holds the newest notice, the one the status 6 to 14 branches dismiss.
        dialog_arrived = new Dialog(this);
        dialog_arrived.requestWindowFeature(Window.FEATURE_NO_TITLE);
        //设置弹窗从底部弹出的动画特效
        dialog_arrived.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        dialog_arrived.setContentView(R.layout.carpool_driverarrivals);
        dialog_arrived.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog_arrived.getWindow().setGravity(Gravity.BOTTOM);
        dialog_arrived.getWindow().setBackgroundDrawableResource(R.drawable.bg_dilog_up);
        ImageView iv_number = (ImageView) dialog_arrived.findViewById(R.id.iv_pay);
        Button carpool_bt_arrived = (Button) dialog_arrived.findViewById(R.id.carpool_bt_arrived);

        //关闭
        iv_number.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog_arrived.dismiss();
            }
        });

        //确认
        carpool_bt_arrived.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog_arrived.dismiss();
            }
        });

        dialog_arrived.setCancelable(false);
        dialog_arrived.show();
    }

    /**
     * 支付弹框展示
     *
     * @param orderId 订单ID
     * @param money   金额
     */
    private void showpay(String orderId, double money) {
        // Builds the payment choice for a tip pre-order. The price is formatted with two decimals,
        // for example 10.0 as "10.00" and 0.5 as "0.50". Tapping a checkbox or its row checks that
        // method and unchecks the other, and the initial choice comes from the layout.
        dialog_pay = new Dialog(this);
        dialog_pay.requestWindowFeature(Window.FEATURE_NO_TITLE);
        //设置弹窗从底部弹出的动画特效
        dialog_pay.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        dialog_pay.setContentView(R.layout.pay_layout);
        dialog_pay.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog_pay.getWindow().setGravity(Gravity.BOTTOM);
        dialog_pay.getWindow().setBackgroundDrawableResource(R.drawable.bg_dilog_up);
        RelativeLayout pay_wechat_rl = (RelativeLayout) dialog_pay.findViewById(R.id.pay_wechat_rl);
        RelativeLayout pay_alipay_rl = (RelativeLayout) dialog_pay.findViewById(R.id.pay_alipay_rl);
        ImageView iv_pay = (ImageView) dialog_pay.findViewById(R.id.iv_pay);
        Button carpool_bt_pay = (Button) dialog_pay.findViewById(R.id.carpool_bt_pay);
        CheckBox pay_wechat = (CheckBox) dialog_pay.findViewById(R.id.pay_wechat);
        CheckBox pay_alipay = (CheckBox) dialog_pay.findViewById(R.id.pay_alipay);
        ImageView pay_rules = (ImageView) dialog_pay.findViewById(R.id.pay_rules);
        pay_rules.setVisibility(View.GONE);
        TextView pay_price = (TextView) dialog_pay.findViewById(R.id.pay_price);
        DecimalFormat df = new DecimalFormat("#####0.00");
        String str = df.format(money);
        pay_price.setText(str);

        iv_pay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog_pay.dismiss();
            }
        });

        pay_wechat.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                pay_wechat.setChecked(true);
                pay_alipay.setChecked(false);
            }
        });
        pay_alipay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                pay_alipay.setChecked(true);
                pay_wechat.setChecked(false);
            }
        });

        pay_wechat_rl.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                pay_wechat.setChecked(true);
                pay_alipay.setChecked(false);
            }
        });
        pay_alipay_rl.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                pay_alipay.setChecked(true);
                pay_wechat.setChecked(false);
            }
        });

        carpool_bt_pay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                //一秒钟只许执行一次
                if (System.currentTimeMillis() - lastClick <= 1000) {
                    return;
                }
                lastClick = System.currentTimeMillis();

                //微信支付的时候，确定微信是否安装，如果没有安装提示用户重新选择支付方式
                if (pay_wechat.isChecked()) {
                    // WeChat is refused when its app is not installed, and the dialog stays open
                    // so another method can be picked.
                    if (!MyApplication.mWXapi.isWXAppInstalled()) {
                        ToastUtils.showToast(CarpoolSuccess1Activity.this, "您还未安装微信，请选择其他方式支付");
                        return;
                    }
                }

                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("orderId", orderId);
                // money is sent as a Java double string, for example "10.0". payTypeStr is "1" for
                // WeChat and "0" for Alipay, and it is left out when neither box is checked.
                hashMap.put("amount", String.valueOf(money));
                if (pay_wechat.isChecked()) {
                    hashMap.put("payTypeStr", "1");
                } else if (pay_alipay.isChecked()) {
                    hashMap.put("payTypeStr", "0");
                }
                hashMap.put("payWayStr", "0");
                hashMap.put("phone", phone);

                NetworkUtils.sendPost("https://api.carpool.example/userCarpool/trans/payReward", hashMap, CarpoolSuccess1Activity.this, new NetworkUtils.HttpCallback() {
                    @Override
                    public void onSuccess(JSONObject res) {
                        if (res == null) {
                            return;
                        }
                        try {
                            int result = res.getInt("code");
                            String message = res.getString("message");
                            if (result == 1) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The checkboxes are read when the response arrives, not
                                        // when the button was tapped. The branch follows whichever
                                        // method is checked at that moment.
                                        if (pay_wechat.isChecked()) {//微信支付
                                            try {
                                                // The WeChat request is built from the fields in
                                                // data.body. The result does not come back here: it
                                                // arrives later as a WeChatPayCode event.
                                                JSONObject data = res.getJSONObject("data");
                                                String appid = data.getJSONObject("body").getString("appid");
                                                String prepay_id = data.getJSONObject("body").getString("prepayid");
                                                String aPackage = data.getJSONObject("body").getString("package");
                                                String timestamp = data.getJSONObject("body").getString("timestamp");
                                                String sign = data.getJSONObject("body").getString("sign");
                                                String nonce_str = data.getJSONObject("body").getString("noncestr");
                                                String mch_id = data.getJSONObject("body").getString("partnerid");

                                                final PayReq request = new PayReq();
                                                request.appId = appid;
                                                request.partnerId = mch_id;
                                                request.prepayId = prepay_id;
                                                request.packageValue = aPackage;
                                                request.nonceStr = nonce_str;
                                                request.timeStamp = timestamp;
                                                request.sign = sign;
                                                MyApplication.mWXapi.sendReq(request);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        } else if (pay_alipay.isChecked()) {//支付宝支付
                                            try{
                                                // Alipay takes data.body as one order string. payV2
                                                // blocks until the user finishes, so it runs on a
                                                // new thread, and its result map reaches mHandler
                                                // with SDK_PAY_FLAG.
                                                String orderInfo = res.getJSONObject("data").getString("body");
                                                payRunnable = new Runnable() {
                                                    @Override
                                                    public void run() {

                                                        PayTask alipay = new PayTask(CarpoolSuccess1Activity.this);
                                                        //   payV2(orderInfo, true)；这个方法的第一个参数是需要支付的订单信息，第二个参数默认传  true  就行
                                                        Map<String, String> result = alipay.payV2(orderInfo, true);

                                                        // The result map goes to mHandler as msg.obj with
                                                        // what set to SDK_PAY_FLAG.
                                                        Message msg = new Message();
                                                        msg.what = SDK_PAY_FLAG;
                                                        //这里的 obj 是支付接口返回的结果
                                                        msg.obj = result;
                                                        mHandler.sendMessage(msg);
                                                    }
                                                };
                                                //开启一个线程用于调用支付接口
                                                Thread payThread = new Thread(payRunnable);
                                                //调用了 PayTask 类的 payV2() 方法后会阻塞直到有了支付结果，所以需要在异步线程中调用
                                                payThread.start();
                                            }catch(JSONException e){
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                });
                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtils.showToast(CarpoolSuccess1Activity.this, message);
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
        dialog_pay.setCancelable(false);
        dialog_pay.show();
    }

    /**
     * EventBus的使用
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetMessage(WeChatPayCode message) {
        // The WeChat result delivered through EventBus on the main thread. Only code "0" closes
        // the pay dialog and shows the success toast. Any other code leaves it open.
        if (TextUtils.equals(message.getCode(), "0")) {
            dialog_pay.dismiss();
            ToastUtils.showToast(this, "打赏成功");
        }
    }

    private void initcancel() {
        // Opens the reason picker over list_Safety. The close icon resets every selected reason to
        // che 0, and the list is refreshed for each item it resets. Submit is debounced at 500 ms
        // and needs at least one selected reason. The cancel then goes to the three-argument
        // initcancel.
        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        dialog.setContentView(R.layout.carpool_cancel);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.bg_dilog_up);
        Button carpool_button_join = dialog.findViewById(R.id.carpool_button_join);
        ImageView iv_cancel = dialog.findViewById(R.id.iv_cancel);
        ListView listview_cancel = dialog.findViewById(R.id.listview_cancel);
        CarpoolCancelAdapter adapter = new CarpoolCancelAdapter(this, list_Safety);
        listview_cancel.setAdapter(adapter);
        iv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                // When nothing is selected the loop finds nothing to reset, and the adapter is not
                // refreshed.
                if (list_Safety.size() != 0) {
                    for (int k = 0; k < list_Safety.size(); k++) {
                        if (list_Safety.get(k).getChe() == 1) {
                            list_Safety.get(k).setChe(0);
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        });
        carpool_button_join.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long curClick = System.currentTimeMillis();
                if (curClick - lastClick <= 500) {
                    return;
                } else {
                    lastClick = System.currentTimeMillis();
                }
                int ischeck = 0;
                // If several reasons are selected, name ends up holding the last one in list
                // order, and only that reason is sent.
                for (int i = 0; i < list_Safety.size(); i++) {
                    ComplaintSon complaintSon = list_Safety.get(i);
                    if (complaintSon.getChe() == 1) {
                        ischeck = 1;
                        name = complaintSon.getName();
                    }
                }
                if (ischeck == 0) {
                    ToastUtils.showToast(CarpoolSuccess1Activity.this, "请选择取消原因");
                    return;
                }
                initcancel(mainOrderId, name, subOrderId);
            }
        });
        dialog.setCancelable(false);
        dialog.show();
    }

    private Dialog dialog_evaluate(String isLottery) {
        // Builds, but does not show, the rating dialog. It fills the driver's avatar, name, plate,
        // driving age and car age. isLottery "false" hides the lottery rows, "true" shows them,
        // and any other text leaves the layout's defaults. The three options set appraisal to 0, 1
        // or 2 and highlight the choice. The dialog cannot be cancelled with the back key.
        Dialog dialog_lottery = new Dialog(this);
        dialog_lottery.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_lottery.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        dialog_lottery.setContentView(R.layout.evaluate_the_driver);
        dialog_lottery.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog_lottery.getWindow().setGravity(Gravity.BOTTOM);
        dialog_lottery.getWindow().setBackgroundDrawableResource(R.drawable.bg_dilog_up);
        CircleImageView evaluate_circle_icon = dialog_lottery.findViewById(R.id.evaluate_circle_icon);
        TextView evaluate_driverContactname = dialog_lottery.findViewById(R.id.evaluate_driverContactname);
        TextView evaluate_carno = dialog_lottery.findViewById(R.id.evaluate_carno);
        RelativeLayout relative_difference = dialog_lottery.findViewById(R.id.relative_difference);
        ImageView difference = dialog_lottery.findViewById(R.id.difference);
        TextView text_difference = dialog_lottery.findViewById(R.id.text_difference);
        RelativeLayout relative_general = dialog_lottery.findViewById(R.id.relative_general);
        ImageView general = dialog_lottery.findViewById(R.id.general);
        TextView text_general = dialog_lottery.findViewById(R.id.text_general);
        RelativeLayout relative_excellent = dialog_lottery.findViewById(R.id.relative_excellent);
        ImageView excellent = dialog_lottery.findViewById(R.id.excellent);
        TextView text_excellent = dialog_lottery.findViewById(R.id.text_excellent);
        TextView text_suborder = dialog_lottery.findViewById(R.id.text_suborder);
        CheckBox cehck_suborder = dialog_lottery.findViewById(R.id.cehck_suborder);
        Button button_feedback = dialog_lottery.findViewById(R.id.button_feedback);
        RelativeLayout relativer_suborder = dialog_lottery.findViewById(R.id.relativer_suborder);
        LinearLayout linear_luckydraw = dialog_lottery.findViewById(R.id.linear_luckydraw);
        RelativeLayout relative_whether = dialog_lottery.findViewById(R.id.relative_whether);
        TextView evaluation = dialog_lottery.findViewById(R.id.evaluation);
        TextView text_drivingAge = dialog_lottery.findViewById(R.id.text_drivingAge);
        TextView text_carAge = dialog_lottery.findViewById(R.id.text_carAge);
        // drivingAge and carAge go in without a null check. setText shows an empty field for null.
        text_drivingAge.setText(drivingAge);
        text_carAge.setText(carAge);
        TextView driver_operating_area = dialog_lottery.findViewById(R.id.driver_operating_area);
        if (businessAreaName != null) {
            driver_operating_area.setText("说明：恭喜您，该订单可参与【" + businessAreaName + "】的抽奖活动！");
        }
        if (subOrderId != null) {
            text_suborder.setText(subOrderId);
        }
        if (TextUtils.equals(isLottery, "false")) {
            relativer_suborder.setVisibility(View.GONE);
            linear_luckydraw.setVisibility(View.GONE);
            relative_whether.setVisibility(View.GONE);
            evaluation.setText("请您对司机师傅进行评价。");
        } else if (TextUtils.equals(isLottery, "true")) {
            relativer_suborder.setVisibility(View.VISIBLE);
            linear_luckydraw.setVisibility(View.VISIBLE);
            relative_whether.setVisibility(View.VISIBLE);
            evaluation.setText("请您对司机师傅进行评价，并参与抽奖活动 。");
        }
        if (driverHeadImg != null) {
            //使用Glide来加载图片
            RequestOptions options = new RequestOptions()
                    .placeholder(R.drawable.logo_image)
                    .fallback(R.drawable.logo_image)
                    .error(R.drawable.logo_image);
            Glide.with(this).load(driverHeadImg).apply(options).into(evaluate_circle_icon);
        }
        if (driverContactMan != null) {
            // This uses the first character of the name, as in the panel on the main screen. An
            // empty name throws, and the caller's catch then stops the dialog from being built.
            String substring = driverContactMan.substring(0, 1);
            evaluate_driverContactname.setText(substring + "师傅");
        }
        if (carNo != null) {
            evaluate_carno.setText(carNo);
        }
        relative_difference.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long curClick = System.currentTimeMillis();
                // The three options use a 100 ms window on the shared lastClick. A tap right after
                // a main-screen tap can be dropped without anything being shown.
                if (curClick - lastClick <= 100) {
                    return;
                } else {
                    lastClick = System.currentTimeMillis();
                }
                appraisal = 0;
                text_difference.setTextColor(Color.parseColor("#ff333333"));
                text_general.setTextColor(Color.parseColor("#ff999999"));
                text_excellent.setTextColor(Color.parseColor("#ff999999"));
                text_difference.setTextSize(15);
                text_general.setTextSize(13);
                text_excellent.setTextSize(13);
                difference.setImageResource(R.drawable.differencex);
                general.setImageResource(R.drawable.generalx);
                excellent.setImageResource(R.drawable.excellent);
            }
        });
        relative_general.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long curClick = System.currentTimeMillis();
                if (curClick - lastClick <= 100) {
                    return;
                } else {
                    lastClick = System.currentTimeMillis();
                }
                appraisal = 1;
                text_difference.setTextColor(Color.parseColor("#ff999999"));
                text_general.setTextColor(Color.parseColor("#ff333333"));
                text_excellent.setTextColor(Color.parseColor("#ff999999"));
                text_difference.setTextSize(13);
                text_general.setTextSize(15);
                text_excellent.setTextSize(13);
                difference.setImageResource(R.drawable.difference);
                general.setImageResource(R.drawable.general);
                excellent.setImageResource(R.drawable.excellent);
            }
        });
        relative_excellent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long curClick = System.currentTimeMillis();
                if (curClick - lastClick <= 100) {
                    return;
                } else {
                    lastClick = System.currentTimeMillis();
                }
                appraisal = 2;
                text_difference.setTextColor(Color.parseColor("#ff999999"));
                text_general.setTextColor(Color.parseColor("#ff999999"));
                text_excellent.setTextColor(Color.parseColor("#ff333333"));
                text_difference.setTextSize(13);
                text_general.setTextSize(13);
                text_excellent.setTextSize(15);
                difference.setImageResource(R.drawable.difference);
                general.setImageResource(R.drawable.generalx);
                excellent.setImageResource(R.drawable.excellentx);
            }
        });
        // The submit button has its own timestamp, kept in a one-element array so the inner class
        // can change it. A submit is therefore not blocked by an earlier option tap.
        final long[] lastSubmit = {0};
        button_feedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long curClick = System.currentTimeMillis();
                if (curClick - lastSubmit[0] <= 1000) {
                    return;
                } else {
                    lastSubmit[0] = System.currentTimeMillis();
                }
                HashMap<String, String> params = new HashMap<>();
                // isLottery is "1" only when the lottery is offered and its box is checked, and
                // "0" otherwise. When the flag was neither "true" nor "false", the key is left
                // out.
                params.put("appraisal", String.valueOf(appraisal));
                if (TextUtils.equals(isLottery, "false")) {
                    params.put("isLottery", "0");
                } else if (TextUtils.equals(isLottery, "true")) {
                    if (cehck_suborder.isChecked()) {
                        params.put("isLottery", "1");
                    } else {
                        params.put("isLottery", "0");
                    }
                }
                if (subOrderId != null) {
                    params.put("subOrderId", subOrderId);
                }
                params.put("phone", phone);
                // The spinner is shown before the request. Every response path dismisses it and
                // sets the field to null.
                initloading();
                NetworkUtils.sendPost("https://api.carpool.example/userCarpool/order/appraisal", params, CarpoolSuccess1Activity.this, new NetworkUtils.HttpCallback() {
                    @Override
                    public void onSuccess(JSONObject result) {
                        if (result == null) {
                            return;
                        }
                        try {
                            int errorCode = result.getInt("code");
                            String message = result.getString("message");
                            switch (errorCode) {
                                case 1:
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (loadingDialog != null) {
                                                loadingDialog.dismiss();
                                                loadingDialog = null;
                                            }
                                            ToastUtils.showToast(CarpoolSuccess1Activity.this, message);
                                            dialog_lottery.dismiss();
                                            // On success the button gets the rated look, and
                                            // initNetworkx reloads isAppraisal from the server.
                                            // Until that reload returns, a tap on the button still
                                            // sees the old value.
                                            button_cancel.setText("已评价");
                                            button_cancel.setBackgroundResource(R.drawable.carpoolsuccess_button_hui);
                                            initNetworkx();
                                            EventBus.getDefault().post("dropout");
                                        }
                                    });
                                    break;
                                default:
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (loadingDialog != null) {
                                                loadingDialog.dismiss();
                                                loadingDialog = null;
                                            }
                                            ToastUtils.showToast(CarpoolSuccess1Activity.this, message);
                                            // A non-1 code also closes the rating dialog. The user
                                            // has to open the rating flow again to retry.
                                            dialog_lottery.dismiss();
                                        }
                                    });
                                    break;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            runOnUiThread(new Runnable() {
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

                    @Override
                    public void onError(String e) {
                        // On a network error only the spinner closes. The rating dialog stays
                        // open, so the user can submit again.
                        super.onError(e);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (loadingDialog != null) {
                                    loadingDialog.dismiss();
                                    loadingDialog = null;
                                }
                            }
                        });
                    }
                });
            }
        });
        dialog_lottery.setCancelable(false);
        return dialog_lottery;
    }

    /**
     * 获取取消拼车接口
     */
    private void initcancel(String mainOrderId, String name, String subOrderId) {
        // Sends the cancel with the chosen reason. The parameters hide the fields of the same
        // names. On code 1 this screen opens the cancellation detail screen, finishes and posts a
        // "cancel" String event. Any other code shows the server message and leaves the screen
        // open.
        if (dialog != null) {
            dialog.dismiss();
        }
        final HashMap<String, String> params = new HashMap<>();
        params.put("phone", phone);//手机号码
        params.put("reason", name);
        params.put("mainOrderId", mainOrderId);
        params.put("subOrderId", subOrderId);
        initloading();
        NetworkUtils.sendPost("https://api.carpool.example/userCarpool/order/cancelOrder", params, CarpoolSuccess1Activity.this, new NetworkUtils.HttpCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                if (result == null) {
                    return;
                }
                try {
                    int errorCode = result.getInt("code");
                    String message = result.getString("message");
                    switch (errorCode) {
                        case 1:
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (loadingDialog != null) {
                                        loadingDialog.dismiss();
                                        loadingDialog = null;
                                    }
                                    Intent intent = new Intent(CarpoolSuccess1Activity.this, CarpoolCancellationDetailsActivity.class);
                                    intent.putExtra("subOrderId", subOrderId);
                                    intent.putExtra("mainOrderId", mainOrderId);
                                    // The new screen is started before this one finishes, so the
                                    // user moves straight to it rather than back to the previous
                                    // screen.
                                    startActivity(intent);
                                    finish();
                                    EventBus.getDefault().post("cancel");
                                }
                            });
                            break;
                        default:
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (loadingDialog != null) {
                                        loadingDialog.dismiss();
                                        loadingDialog = null;
                                    }
                                    ToastUtils.showToast(CarpoolSuccess1Activity.this, message);
                                }
                            });
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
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

            @Override
            public void onError(String e) {
                super.onError(e);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                            loadingDialog = null;
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the complaint screen's request 200, answered with result 200, is handled. A "logo"
        // of "2" marks the complaint as pending: the label changes and the button gets a new
        // listener that only shows a toast, so it no longer goes through onClick.
        if (requestCode == 200 && resultCode == 200) {
            isCurrentPage = 1;
            if (data != null) {
                String logo = data.getStringExtra("logo");
                if (logo != null && TextUtils.equals(logo, "2")) {
                    button_feedback.setText("投诉中");
                    button_feedback.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            long curClick = System.currentTimeMillis();
                            if (curClick - lastClick <= 1000) {
                                return;
                            } else {
                                lastClick = System.currentTimeMillis();
                            }
                            ToastUtils.showToast(CarpoolSuccess1Activity.this, "请勿重复投诉");
                        }
                    });
                }
            }
        }
    }

    /**
     * 将时间转换成分 秒
     */
    public String formatLongToTimeStr(Long l) {
        // Turns whole seconds into an "MM:SS" string. For example, 125 becomes "02:05". Values
        // over 60 minutes keep only minutes past the hour: 3725 seconds is 62 minutes, shown as
        // "02:05". Exactly 60 minutes, 3600, shows "60:00".
        int minute = 0;
        // intValue cuts the long down to an int. The countdown values passed in fit easily.
        int second = l.intValue();
        if (second >= 60) {
            minute = second / 60;
            second = second % 60;
        }
        if (minute > 60) {
            int hour = minute / 60;
            minute = minute % 60;
        }

        String strMinute;
        String strSecond;
        if (minute >= 10) {//当分钟数大于或等于10的时候采用
            strMinute = minute + "";
        } else {
            strMinute = "0" + minute;
        }
        if (second >= 10) {
            strSecond = second + "";
        } else {
            strSecond = "0" + second;
        }

        return strMinute + ":" + strSecond;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Asks the chat view to refresh its count each time the screen comes back, since messages
        // may have arrived while it was hidden.
        message_img.getCount();
        if (mapview != null) {
            mapview.onResume();
        }
        // Driver polling restarts while the trip is shown as in progress, as when it was started.
        if (handler_driver != null && relative_immediately.getVisibility() == View.VISIBLE) {
            handler_driver.removeCallbacks(runnable);
            handler_driver.postDelayed(runnable, 0);
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering first stops pushes and payment events from reaching a screen that is being
        // destroyed.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (handler_driver != null) {
            handler_driver.removeCallbacks(runnable);
        }
        if (mHandler != null) {
            // Passing null removes every pending message and callback on mHandler, including an
            // Alipay result not yet handled. A payment thread still running can still post to it
            // later.
            mHandler.removeCallbacksAndMessages(null);
            mHandler.removeCallbacks(payRunnable);
        }
        if (handler != null) {
            handler.removeCallbacks(update_thread);
        }
        // MapView needs its lifecycle calls passed on by hand. onCreate, onResume, onPause and
        // onDestroy are each forwarded here.
        if (mapview != null) {
            mapview.onDestroy();
        }
        marqueetext.setEnableFocus(false);
        message_img.unregister();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mapview != null) {
            // The map is paused together with the activity, as MapView requires.
            mapview.onPause();
        }
        // The driver refresh runnable is stopped while the screen is hidden. onResume posts it
        // again while the trip is in progress, and onDestroy removes it again.
        if (handler_driver != null) {
            handler_driver.removeCallbacks(runnable);
        }
    }

    //加载中
    private void initloading() {
        // Shows the shared loading spinner. A spinner that is already showing is reused, so
        // overlapping requests share one. A new spinner is built when the field is null or the old
        // one is no longer showing, but never while the activity is finishing.
        if (loadingDialog == null) {
            if (!isFinishing()) {
                //初始化loadingdialog
                loadingDialog = LoadingDialog.createLoadingDialog(this, "正在加载中...");
                loadingDialog.show();
            }
        } else if (!loadingDialog.isShowing()) {
            if (loadingDialog != null && !isFinishing()) {
                //初始化loadingdialog
                loadingDialog = LoadingDialog.createLoadingDialog(this, "正在加载中...");
                loadingDialog.show();
            }
        }
    }
}
