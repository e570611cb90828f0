/*
 * Shows one matched carpool sub-order, picked by the mainOrderId and subOrderId intent extras, and
 * keeps its map, status texts and bottom button in step with the order's status. initNetwork loads
 * the order detail, and a long if-chain on subOrderStatus chooses the texts. It also starts or
 * stops two main-thread timers: runnable, which polls the driver position and re-posts itself
 * every 8 seconds, and update_thread, which ticks the arrival countdown once a second. Custom push
 * messages arrive through EventBus in onGetMessage(CustomMessage), repaint the same views for the
 * pushed status and, for most statuses, fetch the details again. The bottom button's current label
 * picks its action: cancel with a reason, confirm arrival after a distance check, or rate the
 * driver. Completed orders also get the driver's track drawn, and the reward flow runs from an
 * amount dialog to a pay dialog that hands off to WeChat Pay or Alipay.
 */
package com.quarilor.consumer_android.Carpool;

import android.app.Dialog;
import android.content.Context;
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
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
import com.quarilor.consumer_android.Entity.Code;
import com.quarilor.consumer_android.Entity.Person;
import com.quarilor.consumer_android.R;
import com.quarilor.consumer_android.Utils.AMapLocUtils;
import com.quarilor.consumer_android.Utils.AuthResult;
import com.quarilor.consumer_android.Utils.LoadingDialog;
import com.quarilor.consumer_android.Utils.MarqueeText;
import com.quarilor.consumer_android.Utils.NetworkUtils;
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
 * Order detail screen for a carpool order that has been matched. It reloads the order from the
 * server and redraws the map, the status texts and the two timers according to subOrderStatus.
 *
 * Shows a carpool order's route on the map and handles its actions: cancel, confirm arrival,
 * evaluate, complain, refund details, reward, live itinerary and calling the driver.
 *
 * Carpool trip screen that changes its title, status texts, button and timers as order-status
 * pushes arrive for its sub-order.
 *
 * Reward screen shown after a carpool succeeds. The flow is: pick an amount, call preReward, then
 * show the pay dialog. From there it calls payReward and hands off to WeChat Pay or Alipay.
 *
 * Screen for a carpool order that has succeeded. It can cancel the order with a chosen reason,
 * rate the driver with an optional lottery entry, and forward lifecycle calls to the map view.
 */
public class CarpoolSuccess1Activity extends BaseActivity implements View.OnClickListener {

    /**
     * Hosts the AMap instance held in aMap. The activity passes its onCreate, onResume, onPause
     * and onDestroy calls on to this view, as the map view's lifecycle contract requires.
     */
    private MapView mapview;

    /**
     * Row holding the marquee and the countdown. Its visibility also serves as state: statuses 3
     * to 10 make it VISIBLE and statuses 11, 12 and 14 hide it, and onResume restarts driver
     * polling only while it is VISIBLE.
     */
    private RelativeLayout relative_immediately;
    private CircleImageView mine_circle_icon;
    private TextView carpool_start_Address, carpool_end_Address;
    /**
     * Status and detail labels refilled by initNetwork and by the push handler. text_payway shows
     * the paid amount, and a status 14 push with refundType "1" rewrites it to show the refund.
     */
    private TextView text_ordestatus, text_time, text_maxnum, text_passengers, text_payway, text_hint, textisProxyOrder,
            carpool_title, carpool_notification_one, driverContactname, text_carno, text_carage, text_mileage;
    /**
     * The label of button_cancel is the state that onClick dispatches on. "取消订单" leads to the
     * cancel flow, "确认到达目的地" to the arrival check, and "参与评价" or any other label to the rating
     * flow, so each status branch that changes the label also changes what the next tap does.
     */
    private Button button_cancel, button_feedback;//取消订单/投诉反馈
    /**
     * Hidden until the order is completed (status 11 or 12, or a confirmed arrival). A tap then
     * opens the live itinerary screen with both order ids.
     */
    private RelativeLayout traveltime;//行程时间

    //打赏 (carpool_reward)
    //退款单 (image_refund)
    private ImageView carpool_reward, image_refund;

    /**
     * Shows the arrival countdown as mm:ss. It is only made visible in status 5, and update_thread
     * writes to it once a second.
     */
    private TextView countdown;

    /**
     * dialog_pay is replaced on every showpay call, and the Alipay result handler and the Code
     * event dismiss whichever one is current. dialog_arrived is built by showArrived in status 5
     * and dismissed by every later status branch.
     */
    private Dialog dialog_pay, dialog_arrived;

    private LinearLayout linear_call;

    //电话
    private TextView callphone, drivingexperience;
    /**
     * Phone number put into the dialer intent when the phone icon is tapped. If the detail never
     * arrived it is null and the dialer gets "tel:null".
     */
    private String driverContactPhone;
    /**
     * Only its first character is shown, followed by "师傅", both on this screen and in the rating
     * dialog.
     */
    private String driverContactMan;
    private String driverHeadImg;
    /**
     * Read from the "transition" preferences in initView and sent as the "phone" parameter in
     * every request. It stays null when the key is missing.
     */
    private String phone;
    /**
     * Reason picked in the cancel dialog. The submit listener sets it from the checked row and
     * passes it to initcancel as the "reason" parameter.
     */
    private String name;
    /**
     * Rating sent to the appraisal request: 0 poor, 1 average, 2 excellent. initView sets it to 1,
     * so a submit without tapping a rating sends 1, and the value carries over if the dialog is
     * opened again.
     */
    private int appraisal;
    /**
     * Read from the order detail. 0 means not rated yet: completed statuses then show a green
     * "参与评价" button and the rating dialog may open. 1 shows "已评价" and a grey button, and taps only
     * show a toast.
     */
    private int isAppraisal;
    /**
     * Last string built by formatLongToTimeStr; it is returned and also kept here.
     */
    private String strtime;
    /**
     * Both ids come from the intent extras. Each request adds an id only when it is non-null,
     * except a few requests (lucky draw, track, cancel) that put it unconditionally.
     */
    private String mainOrderId;
    private String subOrderId;//子订单Id
    /**
     * Latest status from the order detail (initNetwork or initNetworkx). The refund icon reads it
     * to choose between the refund dialog (14) and the fare details screen.
     */
    private int subOrderStatus;
    /**
     * carAge and drivingAge come as strings from the detail. They fill both the screen and the
     * rating dialog; a null value is only guarded on the screen.
     */
    private String carAge;
    private String drivingAge;
    private String carNo;


    /**
     * One debounce timestamp shared by most buttons here; the rating submit keeps its own. A tap on
     * one sharing control can therefore block a tap on another that soon after.
     */
    //判断用户是否暴力点击
    private long lastClick;
    /**
     * Milliseconds left before the driver's wait ends, read from the detail only when the status
     * is 5. The status 5 branch turns it into seconds: 180000 becomes leftTime 180, and the first
     * tick then shows "02:59" because update_thread decrements before it prints.
     */
    private long sleepTime;
    /**
     * Set once in init from mapview.getMap(); the null check there stops a second setup. Markers,
     * the driver icon and the track polyline are all drawn on it.
     */
    private AMap aMap;
    /**
     * mStartPoint and mEndPoint are replaced only when the order coordinates are non-zero, so a
     * zero response keeps the previous point. The two fields ending in 1 hold the first and last
     * track points drawn by setfromandtoMarker1.
     */
    private LatLonPoint mStartPoint;//起点
    private LatLonPoint mEndPoint;//终点
    private LatLonPoint mStartPoint1;//起点
    private LatLonPoint mEndPoint1;//终点
    /**
     * tostart_top and tostart_bottom are the two toggles that show or hide the driverinformation
     * panel. Exactly one toggle is visible after each tap.
     */
    private LinearLayout tostart_bottom, tostart_top, driverinformation;

    /**
     * Cancel-reason dialog, kept in a field so initcancel can dismiss it once a reason is
     * submitted.
     */
    private Dialog dialog;

    /**
     * The single driver icon on the map. Every poll removes it before adding a new one, so at most
     * one driver icon comes from this field; completion and aMap.clear() also drop it.
     */
    private Marker marker;

    /**
     * Built in onCreate after initView returns. Only initdrivertrajectory uses it, from inside a
     * network callback, to turn raw track points into a processed route.
     */
    private LBSTraceClient lbsTraceClient;

    /**
     * Scrolling line with the pickup or drop-off estimate. Each branch that sets new text calls
     * setEnableFocus(true), and branches that hide the trip row, the back button and onDestroy
     * call it with false.
     */
    private MarqueeText marqueetext;//行车指引信息
    /**
     * Name from the order detail, put into the lottery note of the rating dialog when it is
     * non-null.
     */
    private String businessAreaName;
    /**
     * "0" lets the feedback button open the complaint screen, and "1" shows a repeat-complaint
     * toast instead. initNetwork also relabels the button to "投诉中" when it is "1".
     */
    private String isComplaint;//是否已经投诉

    /**
     * Start and end coordinates of this sub-order, refreshed by both detail loaders. A value of 0
     * counts as missing in setfromandtoMarker, and endLat/endLng are also sent as the destination
     * in the arrival distance check.
     */
    private double startLat, startLng;
    private double endLat, endLng;

    /**
     * Passed to setResult in the SDK_AUTH_FLAG branch of mHandler, on success and on failure
     * alike, right before finish().
     */
    private static final int REQUEST_CODE_101 = 101;

    /**
     * Push gate: onGetMessage(CustomMessage) ignores every message unless this is 1. initView sets
     * it to 1, and so does the complaint result handler.
     */
    private int isCurrentPage;

    /**
     * Body of the Alipay thread built in showpay. onDestroy also passes it to
     * mHandler.removeCallbacks.
     */
    private Runnable payRunnable;
    /**
     * Preset reward in yuan, 5, 10 or 15, chosen by the first three buttons. showNumber resets it
     * to 5 each time the dialog opens; a typed amount is sent instead while the custom row is
     * visible.
     */
    private int amount = 5;

    /**
     * Reads the order ids before initView, because initView starts the detail request that needs
     * them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_carpool_success1);

        //获取上个界面传过来的值
        Intent intent = getIntent();
        // With no intent both ids stay null and the requests go out without them.
        if (intent != null) {
            mainOrderId = intent.getStringExtra("mainOrderId");
            subOrderId = intent.getStringExtra("subOrderId");
        }

        // initView also triggers the first network load. The trace client below is created only
        // after it returns, but it is used only from later network callbacks.
        initView(savedInstanceState);
        lbsTraceClient = new LBSTraceClient(getApplicationContext());

    }

    /**
     * Reads the stored phone and userId, binds every view, registers for EventBus, sets up the map
     * and then requests the order detail. init must run before initNetwork, because the detail
     * callback draws markers on aMap. Click listeners are attached last, after the first request
     * has been sent.
     */
    private void initView(Bundle savedInstanceState) {

        // Opens the push gate in onGetMessage(CustomMessage).
        isCurrentPage = 1;
        // Default rating, used when the user submits without tapping poor, average or excellent.
        appraisal = 1;
        // The phone number read here is used for every request on this screen; a missing key
        // leaves it null.
        SharedPreferences preferences = getSharedPreferences("transition", MODE_PRIVATE);
        phone = preferences.getString("phone", null);
        //得到用户ID
        String userId = preferences.getString("userId", null);
        //设置别名
        if (userId != null) {
            // Tags this device with the user id as its JPush alias so pushes addressed to the user
            // reach it; 0 is the sequence number passed to setAlias. Without a stored userId no
            // alias is set.
            JPushInterface.setAlias(this, 0, userId);
        }


        /**
         * 初始化界面
         */
        ImageView back = (ImageView) findViewById(R.id.back);
        carpool_title = (TextView) findViewById(R.id.carpool_title);
        mapview = (MapView) findViewById(R.id.mapView);
        carpool_reward = (ImageView) findViewById(R.id.carpool_reward);
        button_feedback = (Button) findViewById(R.id.button_feedback);
        button_cancel = (Button) findViewById(R.id.button_cancel);
        ImageView carpool_phone_img = (ImageView) findViewById(R.id.carpool_phone_img);
        LinearLayout call_ll = (LinearLayout) findViewById(R.id.call_ll);

        tostart_bottom = (LinearLayout) findViewById(R.id.tostart_bottom);
        tostart_top = (LinearLayout) findViewById(R.id.tostart_top);
        driverinformation = (LinearLayout) findViewById(R.id.driverinformation);

        traveltime = (RelativeLayout) findViewById(R.id.traveltime);
        text_time = (TextView) findViewById(R.id.text_time);
        text_maxnum = (TextView) findViewById(R.id.text_maxnum);
        text_ordestatus = (TextView) findViewById(R.id.text_ordestatus);
        text_payway = (TextView) findViewById(R.id.text_payway);
        carpool_notification_one = (TextView) findViewById(R.id.carpool_notification_one);
        mine_circle_icon = (CircleImageView) findViewById(R.id.mine_circle_icon);
        driverContactname = (TextView) findViewById(R.id.driverContactname);
        text_carno = (TextView) findViewById(R.id.text_carno);
        carpool_start_Address = (TextView) findViewById(R.id.carpool_start_Address);
        carpool_end_Address = (TextView) findViewById(R.id.carpool_end_Address);
        text_passengers = (TextView) findViewById(R.id.text_passengers);
        relative_immediately = (RelativeLayout) findViewById(R.id.relative_immediately);
        image_refund = (ImageView) findViewById(R.id.image_refund);
        countdown = (TextView) findViewById(R.id.countdown);
        textisProxyOrder = (TextView) findViewById(R.id.textisProxyOrder);
        linear_call = (LinearLayout) findViewById(R.id.liear_call);
        callphone = (TextView) findViewById(R.id.callphone);
        drivingexperience = (TextView) findViewById(R.id.drivingexperience);
        text_carage = (TextView) findViewById(R.id.text_carage);
        text_mileage = (TextView) findViewById(R.id.text_mileage);
        marqueetext = (MarqueeText) findViewById(R.id.marqueetext);
        text_hint = (TextView) findViewById(R.id.text_hint);


        //EventBus
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // Map setup first, so aMap is non-null before the detail callback uses it.
        init(savedInstanceState);
        // Asynchronous: the screen fills in when the response returns on the UI thread.
        initNetwork();

        //按钮 监听
        call_ll.setOnClickListener(null);
        back.setOnClickListener(this);
        image_refund.setOnClickListener(this);
        carpool_reward.setOnClickListener(this);
        button_feedback.setOnClickListener(this);
        button_cancel.setOnClickListener(this);
        carpool_phone_img.setOnClickListener(this);
        traveltime.setOnClickListener(this);
        tostart_top.setOnClickListener(this);
        tostart_bottom.setOnClickListener(this);
    }

    /**
     * Cancel reasons as Person rows, with che 1 marking the chosen row. initdata rebuilds the list
     * each time the cancel dialog opens, so an earlier choice is not kept.
     */
    private List<Person> list_Safety;//取消原因

    /**
     * Start and end address labels from the detail. They are used for the marker captions and the
     * address rows.
     */
    private String startAddr;
    private String endAddr;
    /**
     * Passengers already picked up, read only for statuses 3 to 7 and shown as "（received/max）",
     * for example "（2/4）". Other statuses keep the last value, 0 at first.
     */
    private int receivedPeopleNum = 0;
    /**
     * Shown in the marquee until the server sends a value. They stay "--" for any status that
     * never reads them, such as 2 or 5.
     *
     * "--" is shown in the marquee until a real value is set.
     */
    private String tripSort = "--";
    private String arrivalTime = "--";
    /**
     * Scratch fields written by formatLongToTimeStr: two-digit minute and second strings.
     */
    private String minutes;
    private String seconds;

    /**
     * Seconds left on the arrival countdown. It is only set from sleepTime in status 5 and
     * otherwise keeps its previous value.
     *
     * Countdown value used by update_thread; set from sleepTime when the driver arrives.
     */
    private long leftTime = 0;

    /**
     * Payment channel code from the detail: "0" is shown as Alipay, "1" as WeChat and any other
     * value as balance. The status 14 push also uses it to word the refund line.
     */
    private String payWay;

    /**
     * Both handlers are created when the activity is constructed on the main thread, so everything
     * they post runs on the UI thread. This one drives the arrival countdown (update_thread).
     * handler_driver drives the driver refresh (runnable).
     *
     * Both handlers are created with the activity, so they post to the thread that built it.
     * onDestroy removes their callbacks.
     */
    //倒数计时
    Handler handler = new Handler();
    /**
     * One tick of the arrival countdown. If leftTime is 0 it does nothing and does not reschedule.
     * Otherwise it decrements, shows the new value and posts itself again after 1 s; when the
     * value reaches 0 it sends the stop message and shows "00:00". Starting from 3 the screen
     * shows "00:02", "00:01", then "00:00" and stops.
     */
    Runnable update_thread = new Runnable() {
        @Override
        public void run() {
            // A zero start means no countdown, which is the case when status 5 arrived with
            // sleepTime 0.
            if (leftTime != 0) {
                leftTime--;
                if (leftTime > 0) {
                    String time = formatLongToTimeStr(leftTime);//秒数转时间格式
                    countdown.setText(time);
                    handler.postDelayed(this, 1000);
                } else {
                    // Asks handlerStop to zero leftTime and remove any pending tick. The tick
                    // itself does not re-post in this branch.
                    Message message = new Message();
                    message.what = 1;
                    handlerStop.sendMessage(message);
                    countdown.setText("00:00");
                }
            }
        }
    };

    /**
     * Created on the main thread with the activity, so its messages are handled on the UI thread.
     * It only reacts to what == 1, the stop signal from update_thread.
     */
    final Handler handlerStop = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                leftTime = 0;
                handler.removeCallbacks(update_thread);
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Values for Message.what that tell mHandler which SDK result map it carries: pay or auth.
     */
    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_AUTH_FLAG = 2;

    private Dialog loadingDialog;

    /**
     * Runs on the main thread and turns the raw result maps into PayResult or AuthResult. A pay
     * status of "9000" closes the pay dialog and shows a success toast; other pay statuses change
     * nothing on screen.
     */
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    com.quarilor.consumer_android.alipay.PayResult payResult = new com.quarilor.consumer_android.alipay.PayResult((Map<String, String>) msg.obj);
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    // Only this status string is checked; resultInfo is read but not used.
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        //关闭界面
                        dialog_pay.dismiss();
                        dialog_pay.cancel();
                        // Centered toast; the same pattern is used for every toast on this screen.
                        Toast toast = Toast.makeText(CarpoolSuccess1Activity.this, "打赏成功", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                    break;
                }
                case SDK_AUTH_FLAG: {
                    @SuppressWarnings("unchecked")
                    AuthResult authResult = new AuthResult((Map<String, String>) msg.obj, true);
                    String resultStatus = authResult.getResultStatus();

                    // 判断resultStatus 为“9000”且result_code 为“200”则代表授权成功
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

    /**
     * Drives the driver-position poll (runnable). The status branches post to it with delay 0;
     * onPause, onDestroy and the completed or cancelled statuses remove it.
     */
    private Handler handler_driver = new Handler();

    // 轮询司机位置，每8秒刷新一次地图上的司机标注
    private Runnable runnable = new Runnable() {
        // Sends the main order id and phone, then on the UI thread swaps the driver icon and
        // schedules the next poll in 8 s. A null response, a result other than "true", null data
        // or a 0 coordinate ends the chain until a status change, onResume or a push posts it
        // again.
        @Override
        public void run() {
            HashMap<String, String> map = new HashMap<>();
            if (mainOrderId != null) {
                map.put("mainOrderId", mainOrderId);
            }
            if (phone != null) {
                map.put("phone", phone);
            }
            // The callback may run off the UI thread, so the map work below is wrapped in
            // runOnUiThread.
            NetworkUtils.sendPost("https://api.carpool.example/userCarpool/order/findDriverAddress", map, CarpoolSuccess1Activity.this, new NetworkUtils.HttpCallback() {
                @Override
                public void onSuccess(JSONObject res) {
                    // No response: the chain stops here because nothing reschedules it.
                    if (res == null) {
                        return;
                    }
                    try {
                        if (res.getString("result").equals("true")) {
                            if (!res.isNull("data")) {
                                // getDouble throws JSONException when lng or lat is missing or not
                                // numeric; the catch prints it and polling stops.
                                final double lng = res.getJSONObject("data").getDouble("lng");
                                final double lat = res.getJSONObject("data").getDouble("lat");
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            // Removing the old icon first keeps a single driver
                                            // marker even though a new one is added every 8 s.
                                            if (marker != null) {
                                                marker.remove();
                                            }
                                            // A 0 coordinate counts as no position: the old icon
                                            // is already gone, no new one is drawn, and the chain
                                            // is not rescheduled.
                                            if (lng != 0 && lat != 0) {
                                                LatLng endlatLng = new LatLng(lat, lng);
                                                marker = aMap.addMarker(new MarkerOptions().position(endlatLng).icon(BitmapDescriptorFactory.fromResource(R.drawable.taxi)));
                                                // Re-posting only after a successful draw means
                                                // polls never overlap; each request starts 8 s after
                                                // the previous one was drawn.
                                                handler_driver.postDelayed(runnable, 8000);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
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
    };

    /**
     * 加载订单详情，并按订单状态刷新界面
     */
    private void initNetwork() {

        // Builds the detail request, leaving out null ids or phone. Every field below is read with
        // getString, getInt or getDouble, which throw on a missing key, so one absent field aborts
        // the whole refresh through the JSONException catch. The view changes run later on the UI
        // thread and depend mainly on subOrderStatus.
        HashMap<String, String> map = new HashMap<String, String>();
        if (mainOrderId != null) {
            map.put("mainOrderId", mainOrderId);
        }
        if (subOrderId != null) {
            map.put("subOrderId", subOrderId);
        }
        if (phone != null) {
            map.put("phone", phone);
        }

        String url = "https://api.carpool-service.example/userCarpool/order/findOrderDetail";
        NetworkUtils.sendPost(url, map, CarpoolSuccess1Activity.this,
                new NetworkUtils.HttpCallback() {
                    @Override
                    public void onSuccess(JSONObject json) {

                        // A null response leaves the screen as it was.
                        if (json == null) {
                            return;
                        }

                        String result;
                        final String message;
                        try {
                            result = json.getString("result");
                            message = json.getString("message");

                            // Any result other than "true" only shows the server message as a
                            // toast.
                            if (result.equals("true")) {

                                if (!json.isNull("data")) {

                                    JSONObject info = json.getJSONObject("data");

                                    // This code, and fields derived from it, decide every branch
                                    // below and are read later by the refund icon.
                                    subOrderStatus = info.getInt("subOrderStatus");
                                    payWay = info.getString("payWay");
                                    final String orderMoney = info.getString("orderMoney");
                                    final int isProxyOrder = info.getInt("isProxyOrder");
                                    final String contactPhone = info.getString("contactPhone");
                                    final int peopleNum = info.getInt("peopleNum");
                                    driverContactMan = info.getString("driverContactMan");
                                    driverContactPhone = info.getString("driverContactPhone");
                                    carNo = info.getString("carNo");
                                    final String startDay = info.getString("startDay");
                                    final String startTime = info.getString("startTime");
                                    final String endTime = info.getString("endTime");
                                    final int maxPeopleNum = info.getInt("maxPeopleNum");

                                    // Only these statuses carry receivedPeopleNum; other statuses
                                    // keep the previous count.
                                    if (subOrderStatus == 3 || subOrderStatus == 4 || subOrderStatus == 5 || subOrderStatus == 6 || subOrderStatus == 7) {
                                        receivedPeopleNum = info.getInt("receivedPeopleNum");
                                    }
                                    // 司机接的第几个客
                                    if (subOrderStatus == 3 || subOrderStatus == 4 || subOrderStatus == 6 || subOrderStatus == 7 || subOrderStatus == 8 || subOrderStatus == 9 || subOrderStatus == 10) {
                                        tripSort = info.getString("tripSort");
                                        // 司机预到达时间
                                        arrivalTime = info.getString("arrivalTime");
                                    }
                                    // Address labels and coordinates are stored in fields because
                                    // setfromandtoMarker, initdrivertrajectory and the push
                                    // handler read them later.
                                    startAddr = info.getString("subStartAddressDetails");
                                    endAddr = info.getString("subEndAddressDetails");

                                    driverHeadImg = info.getString("driverHeadImg");
                                    isComplaint = info.getString("isComplaint");

                                    startLng = info.getDouble("startLng");
                                    startLat = info.getDouble("startLat");
                                    endLng = info.getDouble("endLng");
                                    endLat = info.getDouble("endLat");
                                    isAppraisal = info.getInt("isAppraisal");
                                    businessAreaName = info.getString("businessAreaName");

                                    // sleepTime is read only in status 5; in any other status the
                                    // last value stays.
                                    if(subOrderStatus == 5){
                                        sleepTime = info.getLong("sleepTime");
                                    }

                                    drivingAge = info.getString("drivingAge");
                                    carAge = info.getString("carAge");

                                    // Mileage is taken as a string and shown as "全程<mileage>km".
                                    final String mileage = info.getString("mileage");

                                    // All view changes happen here on the UI thread. One exception
                                    // anywhere inside skips the remaining updates of this pass.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {

                                                // Only "1" changes the label; "0" leaves the
                                                // button's current text.
                                                if (isComplaint.equals("1")) {
                                                    button_feedback.setText("投诉中");
                                                }
                                                // For example payWay "1" with orderMoney "12.5"
                                                // gives "已使用微信支付12.5元".
                                                if (payWay.equals("0")) {
                                                    text_payway.setText("已使用支付宝支付"+orderMoney+"元");
                                                } else if (payWay.equals("1")) {
                                                    text_payway.setText("已使用微信支付"+orderMoney+"元");
                                                } else {
                                                    text_payway.setText("已使用余额支付"+orderMoney+"元");
                                                }

                                                if (driverHeadImg != null) {
                                                    RequestOptions options = new RequestOptions()
                                                            .placeholder(R.drawable.logo_image) // 占位图，加载中显示的图片
                                                            .fallback(R.drawable.logo_image) // url为空的时候,显示的图片
                                                            .error(R.drawable.logo_image); // 加载失败显示的图片

                                                    Glide.with(CarpoolSuccess1Activity.this).load(driverHeadImg).apply(options).into(mine_circle_icon);
                                                }
                                                if (drivingAge != null) {
                                                    drivingexperience.setText(drivingAge);
                                                }
                                                if (carAge != null) {
                                                    text_carage.setText(carAge);
                                                }
                                                // Proxy orders show the rider count and contact
                                                // phone, such as "2人 （contactPhone）"; other orders
                                                // hide the row and leave the proxy tag INVISIBLE so
                                                // it still takes space.
                                                if (isProxyOrder == 1) {
                                                    textisProxyOrder.setVisibility(View.VISIBLE);
                                                    linear_call.setVisibility(View.VISIBLE);
                                                    callphone.setText(peopleNum+"人 （"+contactPhone+"）");
                                                } else {
                                                    textisProxyOrder.setVisibility(View.INVISIBLE);
                                                    linear_call.setVisibility(View.GONE);
                                                }
                                                // substring(0, 1) throws on an empty name; the catch
                                                // below then skips every view update after this one.
                                                String name_driver = driverContactMan.substring(0, 1);
                                                driverContactname.setText(name_driver + "师傅");
                                                text_carno.setText(carNo);

                                                // Reads like "startDay startTime-endTime 出发•".
                                                text_time.setText(startDay  + " " + startTime + "-" + endTime + " 出发•");
                                                text_maxnum.setText(maxPeopleNum + "人拼•");
                                                carpool_end_Address.setText(endAddr);
                                                carpool_start_Address.setText(startAddr);
                                                text_mileage.setText("全程"+mileage+"km");

                                                // In status 12 the markers are left to
                                                // initdrivertrajectory, which draws them with the
                                                // track or on its own when there is no track.
                                                if (subOrderStatus != 12) {
                                                    setfromandtoMarker(startAddr, endAddr);
                                                }

                                                // Status 2 changes only the texts; no timer is
                                                // started, so the driver icon does not appear.
                                                if (subOrderStatus == 2) {
                                                    carpool_title.setText("已接单详情");
                                                    carpool_notification_one.setText("司机已接单，等待司机出发");
                                                    text_ordestatus.setText("已接单");

                                                } else if (subOrderStatus == 3) {
                                                    carpool_title.setText("进行中详情");
                                                    carpool_notification_one.setText("司机已出发，正在接同行乘客");
                                                    text_ordestatus.setText("已出发");
                                                    relative_immediately.setVisibility(View.VISIBLE);
                                                    marqueetext.setText("您是司机接的第"+tripSort
                                                            +"个乘客，司机预计"+arrivalTime+"到达，请耐心等待  "+"您是司机接的第"+tripSort
                                                            +"个乘客，司机预计"+arrivalTime+"到达，请耐心等待");
                                                    marqueetext.setEnableFocus(true);
                                                    countdown.setVisibility(View.GONE);
                                                    text_passengers.setVisibility(View.VISIBLE);
                                                    text_passengers.setText("（"+receivedPeopleNum+"/"+maxPeopleNum+"）");

                                                    // A delay of 0 makes the first poll run on the next
                                                    // pass of the main loop; after that runnable keeps
                                                    // its own 8 s rhythm.
                                                    if (handler_driver != null) {
                                                        // 开始定时器之前先清空之前的定时器消息
                                                        handler_driver.removeCallbacks(runnable);
                                                        handler_driver.postDelayed(runnable, 0);
                                                    }

                                                } else if (subOrderStatus == 4) {
                                                    carpool_title.setText("进行中详情");
                                                    carpool_notification_one.setText("司机前往您的位置");
                                                    text_ordestatus.setText("已出发");
                                                    relative_immediately.setVisibility(View.VISIBLE);
                                                    marqueetext.setText("您是司机接的第"+tripSort
                                                            +"个乘客，司机预计"+arrivalTime+"到达，请耐心等待   "+"您是司机接的第"+tripSort
                                                            +"个乘客，司机预计"+arrivalTime+"到达，请耐心等待");
                                                    marqueetext.setEnableFocus(true);
                                                    countdown.setVisibility(View.GONE);
                                                    text_passengers.setVisibility(View.VISIBLE);
                                                    text_passengers.setText("（"+receivedPeopleNum+"/"+maxPeopleNum+"）");

                                                    if (handler_driver != null) {
                                                        // 开始定时器之前先清空之前的定时器消息
                                                        handler_driver.removeCallbacks(runnable);
                                                        handler_driver.postDelayed(runnable, 0);
                                                    }

                                                } else if (subOrderStatus == 5) {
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

                                                    // The detail gives milliseconds and the countdown
                                                    // counts seconds, so 90000 becomes 90. With 0 the
                                                    // label reads "00:00".
                                                    if (sleepTime != 0) {
                                                        leftTime = sleepTime / 1000;
                                                    } else {
                                                        countdown.setText("00:00");
                                                    }
                                                    // Replaces any arrived dialog still on screen with a
                                                    // fresh one.
                                                    showArrived();

                                                    // The first tick runs after one second, so the
                                                    // initial value is not shown until after one
                                                    // decrement.
                                                    handler.postDelayed(update_thread, 1000);

                                                    if (handler_driver != null) {
                                                        // 开始定时器之前先清空之前的定时器消息
                                                        handler_driver.removeCallbacks(runnable);
                                                        handler_driver.postDelayed(runnable, 0);
                                                    }

                                                } else if (subOrderStatus == 6) {
                                                    if (dialog_arrived != null) {
                                                        dialog_arrived.dismiss();
                                                        dialog_arrived.cancel();
                                                    }

                                                    carpool_title.setText("进行中详情");
                                                    carpool_notification_one.setText("您已上车");
                                                    text_ordestatus.setText("已上车");
                                                    text_passengers.setVisibility(View.GONE);
                                                    relative_immediately.setVisibility(View.VISIBLE);
                                                    marqueetext.setVisibility(View.VISIBLE);
                                                    marqueetext.setText("您是司机送的第"+tripSort
                                                            +"个乘客，司机预计"+arrivalTime+"到达目的地，请耐心等待"+" "+"您是司机送的第"+tripSort
                                                            +"个乘客，司机预计"+arrivalTime+"到达目的地，请耐心等待");
                                                    marqueetext.setEnableFocus(true);
                                                    countdown.setVisibility(View.GONE);
                                                    text_hint.setVisibility(View.GONE);
                                                    button_cancel.setText("确认到达目的地");
                                                    button_cancel.setBackgroundResource(R.drawable.button_green);

                                                    if (handler_driver != null) {
                                                        // 开始定时器之前先清空之前的定时器消息
                                                        handler_driver.removeCallbacks(runnable);
                                                        handler_driver.postDelayed(runnable, 0);
                                                    }
                                                    // Removes any pending countdown tick so it stops
                                                    // even if status 5 left it running.
                                                    if (handler != null) {
                                                        // 停止倒计时
                                                        handler.removeCallbacks(update_thread);
                                                    }
                                                } else if (subOrderStatus == 7) {
                                                    if (dialog_arrived != null) {
                                                        dialog_arrived.dismiss();
                                                        dialog_arrived.cancel();
                                                    }

                                                    carpool_title.setText("进行中详情");
                                                    carpool_notification_one.setText("您已上车,正在接同行乘客");
                                                    text_ordestatus.setText("已上车");
                                                    text_passengers.setVisibility(View.GONE);
                                                    relative_immediately.setVisibility(View.VISIBLE);
                                                    marqueetext.setVisibility(View.VISIBLE);
                                                    marqueetext.setText("您是司机送的第"+tripSort
                                                            +"个乘客，司机预计"+arrivalTime+"到达目的地，请耐心等待"+" "+"您是司机送的第"+tripSort
                                                            +"个乘客，司机预计"+arrivalTime+"到达目的地，请耐心等待");
                                                    marqueetext.setEnableFocus(true);
                                                    countdown.setVisibility(View.GONE);
                                                    text_hint.setVisibility(View.GONE);
                                                    button_cancel.setBackgroundResource(R.drawable.button_green);
                                                    button_cancel.setText("确认到达目的地");

                                                    if (handler_driver != null) {
                                                        // 开始定时器之前先清空之前的定时器消息
                                                        handler_driver.removeCallbacks(runnable);
                                                        handler_driver.postDelayed(runnable, 0);
                                                    }
                                                    if (handler != null) {
                                                        // 停止倒计时
                                                        handler.removeCallbacks(update_thread);
                                                    }
                                                } else if (subOrderStatus == 8) {
                                                    if (dialog_arrived != null) {
                                                        dialog_arrived.dismiss();
                                                        dialog_arrived.cancel();
                                                    }
                                                    button_cancel.setText("确认到达目的地");
                                                    carpool_title.setText("进行中详情");
                                                    carpool_notification_one.setText("司机正在前往目的地");
                                                    button_cancel.setBackgroundResource(R.drawable.button_green);
                                                    text_ordestatus.setText("已启程");
                                                    text_passengers.setVisibility(View.GONE);
                                                    relative_immediately.setVisibility(View.VISIBLE);
                                                    marqueetext.setVisibility(View.VISIBLE);
                                                    marqueetext.setText("您是司机送的第"+tripSort
                                                            +"个乘客，司机预计"+arrivalTime+"到达目的地，请耐心等待"+" "+"您是司机送的第"+tripSort
                                                            +"个乘客，司机预计"+arrivalTime+"到达目的地，请耐心等待");
                                                    marqueetext.setEnableFocus(true);
                                                    countdown.setVisibility(View.GONE);
                                                    text_hint.setVisibility(View.GONE);

                                                    if (handler_driver != null) {
                                                        // 开始定时器之前先清空之前的定时器消息
                                                        handler_driver.removeCallbacks(runnable);
                                                        handler_driver.postDelayed(runnable, 0);
                                                    }
                                                    if (handler != null) {
                                                        // 停止倒计时
                                                        handler.removeCallbacks(update_thread);
                                                    }
                                                } else if (subOrderStatus == 9) {
                                                    if (dialog_arrived != null) {
                                                        dialog_arrived.dismiss();
                                                        dialog_arrived.cancel();
                                                    }
                                                    button_cancel.setText("确认到达目的地");
                                                    carpool_title.setText("进行中详情");
                                                    carpool_notification_one.setText("司机正在送同行乘客");
                                                    button_cancel.setBackgroundResource(R.drawable.button_green);
                                                    text_ordestatus.setText("已启程");
                                                    text_passengers.setVisibility(View.GONE);
                                                    relative_immediately.setVisibility(View.VISIBLE);
                                                    marqueetext.setVisibility(View.VISIBLE);
                                                    marqueetext.setText("您是司机送的第"+tripSort
                                                            +"个乘客，司机预计"+arrivalTime+"到达目的地，请耐心等待"+" "+"您是司机送的第"+tripSort
                                                            +"个乘客，司机预计"+arrivalTime+"到达目的地，请耐心等待");
                                                    marqueetext.setEnableFocus(true);
                                                    countdown.setVisibility(View.GONE);
                                                    text_hint.setVisibility(View.GONE);

                                                    if (handler_driver != null) {
                                                        // 开始定时器之前先清空之前的定时器消息
                                                        handler_driver.removeCallbacks(runnable);
                                                        handler_driver.postDelayed(runnable, 0);
                                                    }
                                                    if (handler != null) {
                                                        // 停止倒计时
                                                        handler.removeCallbacks(update_thread);
                                                    }
                                                } else if (subOrderStatus == 10) {
                                                    if (dialog_arrived != null) {
                                                        dialog_arrived.dismiss();
                                                        dialog_arrived.cancel();
                                                    }
                                                    button_cancel.setText("确认到达目的地");
                                                    carpool_title.setText("进行中详情");
                                                    carpool_notification_one.setText("司机正在前往您的目的地");
                                                    button_cancel.setBackgroundResource(R.drawable.button_green);
                                                    text_ordestatus.setText("已启程");
                                                    text_passengers.setVisibility(View.GONE);
                                                    relative_immediately.setVisibility(View.VISIBLE);
                                                    marqueetext.setVisibility(View.VISIBLE);
                                                    marqueetext.setText("您是司机送的第"+tripSort
                                                            +"个乘客，司机预计"+arrivalTime+"到达目的地，请耐心等待"+" "+"您是司机送的第"+tripSort
                                                            +"个乘客，司机预计"+arrivalTime+"到达目的地，请耐心等待");
                                                    marqueetext.setEnableFocus(true);
                                                    countdown.setVisibility(View.GONE);
                                                    text_hint.setVisibility(View.GONE);

                                                    if (handler_driver != null) {
                                                        // 开始定时器之前先清空之前的定时器消息
                                                        handler_driver.removeCallbacks(runnable);
                                                        handler_driver.postDelayed(runnable, 0);
                                                    }
                                                    if (handler != null) {
                                                        // 停止倒计时
                                                        handler.removeCallbacks(update_thread);
                                                    }
                                                } else if (subOrderStatus == 11) {
                                                    if (dialog_arrived != null) {
                                                        dialog_arrived.dismiss();
                                                        dialog_arrived.cancel();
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
                                                    // Rated orders get a grey button labelled "已评价"; a
                                                    // tap still goes through the rating branch of
                                                    // onClick, which only shows a toast when isAppraisal
                                                    // is 1.
                                                    if (isAppraisal == 0) {
                                                        button_cancel.setBackgroundResource(R.drawable.button_green);
                                                        button_cancel.setText("参与评价");
                                                    } else {
                                                        button_cancel.setText("已评价");
                                                        button_cancel.setBackgroundResource(R.drawable.carpoolsuccess_button_hui);
                                                    }

                                                    if (handler_driver != null) {
                                                        // 停止司机位置刷新
                                                        handler_driver.removeCallbacks(runnable);
                                                    }

                                                    if (handler != null) {
                                                        // 停止倒计时
                                                        handler.removeCallbacks(update_thread);
                                                    }

                                                    // Requests the recorded route; its callback clears
                                                    // the map and draws the route with its own end
                                                    // markers.
                                                    initdrivertrajectory();
                                                    // Posts the plain String "dropout" to EventBus; this
                                                    // class has no String subscriber of its own.
                                                    EventBus.getDefault().post("dropout");
                                                } else if (subOrderStatus == 12) {
                                                    if (dialog_arrived != null) {
                                                        dialog_arrived.dismiss();
                                                        dialog_arrived.cancel();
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
                                                        // 停止司机位置刷新
                                                        handler_driver.removeCallbacks(runnable);
                                                    }

                                                    if (handler != null) {
                                                        // 停止倒计时
                                                        handler.removeCallbacks(update_thread);
                                                    }

                                                    initdrivertrajectory();
                                                    EventBus.getDefault().post("dropout");
                                                } else if (subOrderStatus == 14) {
                                                    if (dialog_arrived != null) {
                                                        dialog_arrived.dismiss();
                                                        dialog_arrived.cancel();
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
                                                        // 停止司机位置刷新
                                                        handler_driver.removeCallbacks(runnable);
                                                    }

                                                    if (handler != null) {
                                                        // 停止倒计时
                                                        handler.removeCallbacks(update_thread);
                                                    }
                                                    // clear() drops every marker and line, including the
                                                    // driver icon, and the start and end markers are
                                                    // drawn again on the empty map.
                                                    aMap.clear();
                                                    setfromandtoMarker(startAddr, endAddr);
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                }
                            } else {
                                // The server message is captured as final above so this UI-thread
                                // toast can read it.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast tos = Toast.makeText(CarpoolSuccess1Activity.this, message, Toast.LENGTH_SHORT);
                                        tos.setGravity(Gravity.CENTER, 0, 0);
                                        tos.show();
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
     * Runs only while aMap is null, so mapview.onCreate and the style setup happen once. The
     * location layer is switched on with a transparent icon and transparent accuracy circle, so it
     * is not visible on the map.
     */
    private void init(Bundle savedInstanceState) {
        if (aMap == null) {
            mapview.onCreate(savedInstanceState);
            aMap = mapview.getMap();
            aMap.getUiSettings().setZoomControlsEnabled(false);
            aMap.getUiSettings().setMyLocationButtonEnabled(false);
            MyLocationStyle myLocationStyle=new MyLocationStyle();
            myLocationStyle.myLocationType(1);
            // Zoom level 12 before any marker is drawn; later camera moves change only the center.
            aMap.moveCamera(CameraUpdateFactory.zoomTo(12));
            //自定义定位小蓝点的Marker标注
            myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.transparency));

            //设置圆形的填充颜色
            myLocationStyle.radiusFillColor(Color.TRANSPARENT);

            //自定义精度范围的圆形边框颜色
            myLocationStyle.strokeColor(Color.TRANSPARENT);
            myLocationStyle.showMyLocation(true);
            // 将自定义的 myLocationStyle 对象添加到地图上
            aMap.setMyLocationStyle(myLocationStyle);
            aMap.setMyLocationEnabled(true);
        }
    }

    /**
     * Renders the two layout views as marker bitmaps captioned with the addresses, adds them at
     * the stored points and, 500 ms later, centers the camera on the start. If the start or end
     * coordinates were 0 on every call so far, the point is still null, getLatitude throws, and
     * the empty catch leaves the map unchanged.
     */
    private void setfromandtoMarker( String startAddr, String endAddr) {
        try {
            View customstart = getLayoutInflater().inflate(R.layout.customizemarkerstart,null);
            TextView startmarker= (TextView) customstart.findViewById(R.id.startmarker);
            startmarker.setText(startAddr);

            View customend = getLayoutInflater().inflate(R.layout.customizemarkerend,null);
            TextView endmarker= (TextView) customend.findViewById(R.id.endmarker);
            endmarker.setText(endAddr);
            // A 0 coordinate keeps the previous point instead of placing a marker at 0,0.
            if(startLat!=0 && startLng!=0){ //纬度经度
                mStartPoint = new LatLonPoint(startLat, startLng);//起点
            }
            if(endLat!=0 && endLng!=0){ //纬度经度
                mEndPoint = new LatLonPoint(endLat, endLng);//终点
            }
            LatLng latLng=new LatLng(mStartPoint.getLatitude(),mStartPoint.getLongitude());
            LatLng endlatLng=new LatLng(mEndPoint.getLatitude(),mEndPoint.getLongitude());
            // fromView draws the inflated view into the marker icon, so the caption text must be
            // set before this call.
            aMap.addMarker(new MarkerOptions().position(latLng).
                    icon(BitmapDescriptorFactory.fromView(customstart)));
            aMap.addMarker(new MarkerOptions().position(endlatLng).
                    icon(BitmapDescriptorFactory.fromView(customend)));
            // The camera move is posted with a 500 ms delay on a new Handler bound to this (main)
            // thread.
            if(startLat!=0 && startLng!=0){
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Log.e("TAG", "run: ");
                        aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(startLat, startLng)));
                    }
                },500);
            }
        }catch (Exception e){
        }
    }

    /**
     * Same as setfromandtoMarker, but with the track's own first and last points and address
     * names. The camera still centers on the order's startLat and startLng fields, not on the
     * parameters.
     */
    private void setfromandtoMarker1( String startAddr, String endAddr, Double startlat1, Double startlng1,Double endlat2, Double endLng2) {
        try {
            View customstart = getLayoutInflater().inflate(R.layout.customizemarkerstart,null);
            TextView startmarker= (TextView) customstart.findViewById(R.id.startmarker);
            startmarker.setText(startAddr);

            View customend = getLayoutInflater().inflate(R.layout.customizemarkerend,null);
            TextView endmarker= (TextView) customend.findViewById(R.id.endmarker);
            endmarker.setText(endAddr);
            // The Double arguments are unboxed for the 0 comparison; a null argument throws there,
            // and the catch prints the exception.
            if(startlat1!=0 && startlng1!=0){ //纬度经度
                mStartPoint1 = new LatLonPoint(startlat1, startlng1);//起点
            }
            if(endlat2!=0 && endLng2!=0){ //纬度经度
                mEndPoint1 = new LatLonPoint(endlat2, endLng2);//终点
            }
            LatLng latLng=new LatLng(mStartPoint1.getLatitude(),mStartPoint1.getLongitude());
            LatLng endlatLng=new LatLng(mEndPoint1.getLatitude(),mEndPoint1.getLongitude());
            aMap.addMarker(new MarkerOptions().position(latLng).
                    icon(BitmapDescriptorFactory.fromView(customstart)));
            aMap.addMarker(new MarkerOptions().position(endlatLng).
                    icon(BitmapDescriptorFactory.fromView(customend)));
            if(startLat!=0 && startLng!=0){
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Log.e("TAG", "run: ");
                        aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(startLat, startLng)));
                    }
                },500);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * A lighter reload of the order detail: it refreshes addresses, coordinates, status, complaint
     * and rating flags, then redraws the start and end markers. Texts and timers are left alone.
     * It runs after a status 5 or 14 push and after a successful rating.
     */
    private void initNetworkx() {
        HashMap<String, String> hashMap = new HashMap<>();
        if(mainOrderId!=null) {
            hashMap.put("mainOrderId", mainOrderId);
        }
        if(subOrderId!=null) {
            hashMap.put("subOrderId", subOrderId);
        }
        if(phone!=null) {
            hashMap.put("phone", phone);
        }
        NetworkUtils.sendPost("https://api.carpool-service.example/userCarpool/order/findOrderDetail", hashMap, this, new NetworkUtils.HttpCallback() {
            @Override
            public void onSuccess(JSONObject res) {
                if (res == null) return;
                try {
                    String result = res.getString("result");
                    String message = res.getString("message");
                    if (result.equals("true")) {//调用成功
                        if(!res.isNull("data")) {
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
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // For a completed order the driver icon is removed before
                                        // the markers are drawn again.
                                        if (subOrderStatus == 12 || subOrderStatus == 11) {
                                            if (marker != null) {
                                                marker.remove();
                                            }
                                        }
                                        // Adds another pair of start and end markers; nothing in
                                        // this method clears the earlier ones.
                                        setfromandtoMarker(startAddr,endAddr);
                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    } else { //失败
                        runOnUiThread( new Runnable() {
                            @Override
                            public void run() {
                                //实例化Toast
                                Toast toast=Toast.makeText(CarpoolSuccess1Activity.this, message, Toast.LENGTH_SHORT);
                                //调用setGravity方法设置Toast显示位置
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                //显示Toast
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
     * Click dispatch by view id. Most branches first check the shared lastClick timestamp and
     * return if the previous guarded tap was too recent.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back://返回的点击事件
                // The marquee is stopped after finish() is requested; the activity is still alive
                // until the current call returns.
                finish();
                marqueetext.setEnableFocus(false);
                break;
            case R.id.button_cancel: //取消订单或者确认到达目的地
                // 1300 ms guard. Because lastClick is shared, a tap on another guarded control
                // just before also blocks this one.
                if (System.currentTimeMillis() - lastClick <= 1300) {
                    return;
                }
                lastClick = System.currentTimeMillis();
                // Dispatch on the label set by the layout or by the status branches. For cancel,
                // the server is first asked whether the cancel carries a deduction and what the
                // current status is.
                if(button_cancel.getText().toString().equals("取消订单")) {
                    HashMap<String, String> hashMap = new HashMap<>();
                    if (mainOrderId != null) {
                        hashMap.put("mainOrderId", mainOrderId);
                    }
                    if(subOrderId!=null) {
                        hashMap.put("subOrderId", subOrderId);
                    }
                    hashMap.put("phone", phone);
                    NetworkUtils.sendPost("https://api.carpool-service.example/userCarpool/order/searchIsResponsibility", hashMap, this, new NetworkUtils.HttpCallback() {
                        @Override
                        public void onSuccess(JSONObject res) {
                            if (res == null) return;
                            try {
                                String result = res.getString("result");
                                String message = res.getString("message");
                                if (result.equals("true")) {//调用成功
                                    if (!res.isNull("data")) {
                                        // Both values are passed on to initwhethercancel, which
                                        // words the confirm dialog from them.
                                        final int deduction = res.getJSONObject("data").getInt("deduction");
                                        final int subOrderStatusx = res.getJSONObject("data").getInt("subStatus");
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    initwhethercancel(deduction, subOrderStatusx);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        });
                                    }else{
                                        // Success without data is reported with the server
                                        // message, the same as a failure.
                                        runOnUiThread( new Runnable() {
                                            @Override
                                            public void run() {
                                                //实例化Toast
                                                Toast toast = Toast.makeText(CarpoolSuccess1Activity.this, message, Toast.LENGTH_SHORT);
                                                //调用setGravity方法设置Toast显示位置
                                                toast.setGravity(Gravity.CENTER, 0, 0);
                                                //显示Toast
                                                toast.show();
                                            }
                                        });
                                    }
                                } else {
                                    runOnUiThread( new Runnable() {
                                        @Override
                                        public void run() {
                                            //实例化Toast
                                            Toast toast = Toast.makeText(CarpoolSuccess1Activity.this, message, Toast.LENGTH_SHORT);
                                            //调用setGravity方法设置Toast显示位置
                                            toast.setGravity(Gravity.CENTER, 0, 0);
                                            //显示Toast
                                            toast.show();
                                        }
                                    });
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }else if(button_cancel.getText().toString().equals("确认到达目的地")){
                    // Checks the distance to the destination first; the confirm dialog opens only
                    // if the server accepts the request.
                    initcode();
                }else if(button_cancel.getText().toString().equals("参与评价")){
                    HashMap<String, String> hashMap = new HashMap<>();
                    hashMap.put("subOrderId", subOrderId);
                    hashMap.put("phone", phone);
                    NetworkUtils.sendPost("https://api.carpool-service.example/userCarpool/luckyDraw/isCanLuckyDraw", hashMap, this, new NetworkUtils.HttpCallback() {
                        @Override
                        public void onSuccess(JSONObject res) {
                            if (res == null) return;
                            try {
                                String result = res.getString("result");
                                if (result.equals("true")) {//调用成功
                                    final String data = res.getString("data");
                                    runOnUiThread( new Runnable() {
                                        @Override
                                        public void run() {
                                            if (isAppraisal == 0) {
                                                try {
                                                    dialog_evaluate(data);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            } else if (isAppraisal == 1) {
                                                // This already runs on the UI thread, where
                                                // runOnUiThread executes the toast at once.
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        //实例化Toast
                                                        Toast toast = Toast.makeText(CarpoolSuccess1Activity.this, "已评价", Toast.LENGTH_SHORT);
                                                        //调用setGravity方法设置Toast显示位置
                                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                                        //显示Toast
                                                        toast.show();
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
                else{
                    HashMap<String, String> hashMap = new HashMap<>();
                    hashMap.put("subOrderId", subOrderId);
                    hashMap.put("phone", phone);
                    NetworkUtils.sendPost("https://api.carpool-service.example/userCarpool/luckyDraw/isCanLuckyDraw", hashMap, this, new NetworkUtils.HttpCallback() {
                        @Override
                        public void onSuccess(JSONObject res) {
                            if (res == null) return;
                            try {
                                String result = res.getString("result");
                                if (result.equals("true")) {//调用成功
                                    final String data = res.getString("data");
                                    runOnUiThread( new Runnable() {
                                        @Override
                                        public void run() {
                                            if (isAppraisal == 0) {
                                                try {
                                                    dialog_evaluate(data);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            } else if (isAppraisal == 1) {
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        //实例化Toast
                                                        Toast toast = Toast.makeText(CarpoolSuccess1Activity.this, "已评价", Toast.LENGTH_SHORT);
                                                        //调用setGravity方法设置Toast显示位置
                                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                                        //显示Toast
                                                        toast.show();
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
            case R.id.button_feedback:
                // 1000 ms guard. isComplaint "0" opens the complaint screen with request code 200,
                // "1" shows a toast, and any other value, including null, does nothing.
                if (System.currentTimeMillis() - lastClick <= 1000) {
                    return;
                }
                lastClick = System.currentTimeMillis();
                if ("0".equals(isComplaint)) {
                    Intent intent = new Intent(this, CarpoolComplaintActivity.class);
                    if (mainOrderId != null) {
                        intent.putExtra("mainOrderId", mainOrderId);
                    }
                    if(subOrderId!=null) {
                        intent.putExtra("subOrderId", subOrderId);
                    }
                    // onActivityResult handles request code 200 when the result code is also 200.
                    startActivityForResult(intent, 200);
                } else if ("1".equals(isComplaint)) {
                    //实例化Toast
                    Toast toast=Toast.makeText(this, "请勿重复投诉", Toast.LENGTH_SHORT);
                    //调用setGravity方法设置Toast显示位置
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    //显示Toast
                    toast.show();
                }

                break;
            case R.id.carpool_reward:
                // Opens the reward amount dialog; payment starts only after the amount is
                // confirmed there.
                if (System.currentTimeMillis() - lastClick <= 1000) {
                    return;
                }
                lastClick = System.currentTimeMillis();
                showNumber();
                break;
            case R.id.image_refund:   //退款单
                // For a no-show (status 14) the refund record is fetched and shown in a dialog;
                // any other status opens the fare details screen with both ids.
                if (System.currentTimeMillis() - lastClick <= 1000) {
                    return;
                }
                lastClick = System.currentTimeMillis();
                if(subOrderStatus==14){ //已退款
                    HashMap<String, String> hashMap = new HashMap<>();
                    if (mainOrderId != null) {
                        hashMap.put("mainOrderId", mainOrderId);
                    }
                    hashMap.put("phone", phone);
                    if(subOrderId!=null) {
                        hashMap.put("subOrderId", subOrderId);
                    }
                        NetworkUtils.sendPost("https://api.carpool-service.example/userCarpool/trans/getRefundDetail", hashMap, this, new NetworkUtils.HttpCallback() {
                            @Override
                            public void onSuccess(JSONObject res) {
                                if (res == null) return;
                                try {
                                    String result = res.getString("result");
                                    String message = res.getString("message");
                                    if (result.equals("true")) {//调用成功
                                        if(!res.isNull("data")){
                                            // Every refund field is read as a string; refundMoney
                                            // is shown as given, behind a "¥" sign.
                                            final String payType=res.getJSONObject("data").getString("payType");
                                            final String refundTime=res.getJSONObject("data").getString("refundTime");
                                            final String refundReason=res.getJSONObject("data").getString("refundReason");
                                            final String refundMoney=res.getJSONObject("data").getString("refundMoney");
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    try {
                                                        showSelectStartTime(payType,refundTime, refundReason,refundMoney);
                                                    }catch (Exception e){
                                                        e.printStackTrace();
                                                    }
                                                }
                                            });
                                        }

                                    } else { //失败
                                        runOnUiThread( new Runnable() {
                                            @Override
                                            public void run() {
                                                //实例化Toast
                                                Toast toast=Toast.makeText(CarpoolSuccess1Activity.this, message, Toast.LENGTH_SHORT);
                                                //调用setGravity方法设置Toast显示位置
                                                toast.setGravity(Gravity.CENTER, 0, 0);
                                                //显示Toast
                                                toast.show();
                                            }
                                        });
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                }else{
                    Intent intent_fared = new Intent(this, CarpoolFaredetailsActivity.class);//退款单
                    if (mainOrderId != null) {
                        intent_fared.putExtra("mainOrderId", mainOrderId);
                    }
                    if(subOrderId!=null) {
                        intent_fared.putExtra("subOrderId", subOrderId);
                    }
                    startActivity(intent_fared);
                }
                break;
            case R.id.traveltime: //实时行程
                // Opens the live itinerary screen for this sub-order.
                if (System.currentTimeMillis() - lastClick <= 1000) {
                    return;
                }
                lastClick = System.currentTimeMillis();
                Intent intent_time = new Intent(this, Carpool_Order_itineraryActivity.class);
                if (mainOrderId != null) {
                    intent_time.putExtra("mainOrderId", mainOrderId);
                }
                if(subOrderId!=null) {
                    intent_time.putExtra("subOrderId", subOrderId);
                }
                startActivity(intent_time);
                break;
            // Expands the driver panel; tostart_bottom collapses it again, so the two toggles swap
            // visibility.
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

            // ACTION_DIAL only opens the dialer with the number filled in, so no call permission
            // is needed.
            case R.id.carpool_phone_img://点击打电话给司机
                if (System.currentTimeMillis() - lastClick <= 1000) {
                    return;
                }
                lastClick = System.currentTimeMillis();
                Intent intent=new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+driverContactPhone));
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Six reasons, all unchecked (che 0). Because the list is rebuilt here, the dialog shows no
     * selection each time it opens.
     */
    private void initdata() {//取消原因
        list_Safety = new ArrayList<>();
        list_Safety.add(new Person("临时改变行程", 0));
        list_Safety.add(new Person("换用其他交通工具", 0));
        list_Safety.add(new Person("订单错误，重新预约", 0));
        list_Safety.add(new Person("长时间无司机接单", 0));
        list_Safety.add(new Person("与司机沟通不和谐", 0));
        list_Safety.add(new Person("其他", 0));
    }

    /**
     * Runs on the main thread for every CustomMessage event. It acts only while isCurrentPage is
     * 1, only for carpool orders (orderType "10") and only when the pushed subOrderId equals this
     * one. equals returns false when subOrderId is null, so a null id never matches. A missing key
     * in the extra JSON throws and the catch drops the message.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetMessage(final CustomMessage customMessage) {
        Log.e("TAG", "onGetMessage11: " + customMessage.toString());
        try {
            if (isCurrentPage != 1) {
                return;
            }
            String extra = customMessage.extra;
            JSONObject jsonObject = new JSONObject(extra);
            String orderStatus = jsonObject.getString("orderStatus");
            String orderType = jsonObject.getString("orderType");//10拼车
            String subOrderId1 = jsonObject.getString("subOrderId");
            if (subOrderId1.equals(subOrderId) && subOrderId != null && orderType.equals("10")) {
                // initNetwork is asynchronous, so these texts use the tripSort and arrivalTime
                // already in memory; the detail response then rewrites the same views with fresh
                // values.
                if (orderStatus.equals("3")) {
                    //司机已出发
                    initNetwork();
                    carpool_title.setText("进行中详情");
                    carpool_notification_one.setText("司机已出发，正在接同行乘客");
                    text_ordestatus.setText("已出发");
                    text_passengers.setVisibility(View.VISIBLE);
                    relative_immediately.setVisibility(View.VISIBLE);
                    marqueetext.setText("您是司机接的第" + tripSort + "个乘客，司机预计" + arrivalTime + "到达，请耐心等待 您是司机接的第" + tripSort + "个乘客，司机预计" + arrivalTime + "到达，请耐心等待");
                    marqueetext.setEnableFocus(true);
                    countdown.setVisibility(View.GONE);
                    //重新启动司机定时器
                    if (handler_driver != null) {
                        handler_driver.removeCallbacks(runnable);
                        handler_driver.postDelayed(runnable, 0);
                    }
                } else if (orderStatus.equals("4")) {
                    //司机前往乘客位置
                    initNetwork();
                    carpool_title.setText("进行中详情");
                    carpool_notification_one.setText("司机前往您的位置");
                    text_ordestatus.setText("已出发");
                    text_passengers.setVisibility(View.VISIBLE);
                    relative_immediately.setVisibility(View.VISIBLE);
                    marqueetext.setText("您是司机接的第" + tripSort + "个乘客，司机预计" + arrivalTime + "到达，请耐心等待 您是司机接的第" + tripSort + "个乘客，司机预计" + arrivalTime + "到达，请耐心等待");
                    marqueetext.setEnableFocus(true);
                    countdown.setVisibility(View.GONE);
                    //重新启动司机定时器
                    if (handler_driver != null) {
                        handler_driver.removeCallbacks(runnable);
                        handler_driver.postDelayed(runnable, 0);
                    }
                } else if (orderStatus.equals("5")) {
                    //司机已到达
                    leftTime = Long.valueOf(jsonObject.getString("sleepTime"));
                    carpool_title.setText("进行中详情");
                    carpool_notification_one.setText("司机到达您的位置");
                    text_ordestatus.setText("已到达");
                    text_passengers.setVisibility(View.VISIBLE);
                    relative_immediately.setVisibility(View.VISIBLE);
                    marqueetext.setEnableFocus(false);
                    marqueetext.setVisibility(View.GONE);
                    countdown.setVisibility(View.VISIBLE);
                    text_hint.setVisibility(View.VISIBLE);
                    // Opens the arrived dialog, then starts the countdown and the driver poll.
                    showArrived();
                    handler.postDelayed(update_thread, 1000);
                    //重新启动司机定时器
                    if (handler_driver != null) {
                        handler_driver.removeCallbacks(runnable);
                        handler_driver.postDelayed(runnable, 0);
                    }
                    // Refreshes coordinates and markers only; the texts set above stay.
                    initNetworkx();
                } else if (orderStatus.equals("6")) {
                    //乘客已上车
                    initNetwork();
                    if (dialog_arrived != null) {
                        dialog_arrived.dismiss();
                        dialog_arrived.cancel();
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
                    //重新启动司机定时器
                    if (handler_driver != null) {
                        handler_driver.removeCallbacks(runnable);
                        handler_driver.postDelayed(runnable, 0);
                    }
                    //停止倒计时
                    if (handler != null) {
                        handler.removeCallbacks(update_thread);
                    }
                } else if (orderStatus.equals("7")) {
                    //乘客已上车，司机继续接同行乘客
                    initNetwork();
                    if (dialog_arrived != null) {
                        dialog_arrived.dismiss();
                        dialog_arrived.cancel();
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
                    //重新启动司机定时器
                    if (handler_driver != null) {
                        handler_driver.removeCallbacks(runnable);
                        handler_driver.postDelayed(runnable, 0);
                    }
                    //停止倒计时
                    if (handler != null) {
                        handler.removeCallbacks(update_thread);
                    }
                } else if (orderStatus.equals("8")) {
                    //司机前往目的地
                    initNetwork();
                    if (dialog_arrived != null) {
                        dialog_arrived.dismiss();
                        dialog_arrived.cancel();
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
                    //重新启动司机定时器
                    if (handler_driver != null) {
                        handler_driver.removeCallbacks(runnable);
                        handler_driver.postDelayed(runnable, 0);
                    }
                    //停止倒计时
                    if (handler != null) {
                        handler.removeCallbacks(update_thread);
                    }
                } else if (orderStatus.equals("9")) {
                    //司机正在送同行乘客
                    initNetwork();
                    if (dialog_arrived != null) {
                        dialog_arrived.dismiss();
                        dialog_arrived.cancel();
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
                    //重新启动司机定时器
                    if (handler_driver != null) {
                        handler_driver.removeCallbacks(runnable);
                        handler_driver.postDelayed(runnable, 0);
                    }
                    //停止倒计时
                    if (handler != null) {
                        handler.removeCallbacks(update_thread);
                    }
                } else if (orderStatus.equals("10")) {
                    //司机前往目的地
                    initNetwork();
                    if (dialog_arrived != null) {
                        dialog_arrived.dismiss();
                        dialog_arrived.cancel();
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
                    //重新启动司机定时器
                    if (handler_driver != null) {
                        handler_driver.removeCallbacks(runnable);
                        handler_driver.postDelayed(runnable, 0);
                    }
                    //停止倒计时
                    if (handler != null) {
                        handler.removeCallbacks(update_thread);
                    }
                } else if (orderStatus.equals("11")) {
                    //乘客下车 订单完成
                    if (dialog_arrived != null) {
                        dialog_arrived.dismiss();
                        dialog_arrived.cancel();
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

                    //取消司机定时器
                    if (handler_driver != null) {
                        handler_driver.removeCallbacks(runnable);
                    }
                    //停止倒计时
                    if (handler != null) {
                        handler.removeCallbacks(update_thread);
                    }
                    initdrivertrajectory();

                    EventBus.getDefault().post("dropout");
                } else if (orderStatus.equals("12")) {
                    //订单完成
                    if (dialog_arrived != null) {
                        dialog_arrived.dismiss();
                        dialog_arrived.cancel();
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
                    //取消司机定时器
                    if (handler_driver != null) {
                        handler_driver.removeCallbacks(runnable);
                    }
                    //停止倒计时
                    if (handler != null) {
                        handler.removeCallbacks(update_thread);
                    }

                    HashMap<String, String> map = new HashMap<>();
                    map.put("subOrderId", subOrderId);
                    map.put("phone", phone);

                    // The "data" string is handed to dialog_evaluate, which hides the lottery
                    // parts for "false".
                    NetworkUtils.sendPost("https://api.rideshare.example/userCarpool/luckyDraw/isCanLuckyDraw", map, this, new NetworkUtils.HttpCallback() {
                        @Override
                        public void onSuccess(JSONObject res) {
                            if (res == null) {
                                return;
                            }
                            try {
                                String result = res.getString("result");
                                if (result.equals("true")) {
                                    String data = res.getString("data");
                                    //可以抽奖了
                                    runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                dialog_evaluate(data);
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
                } else if (orderStatus.equals("14")) {
                    //乘客爽约 行程结束
                    if (dialog_arrived != null) {
                        dialog_arrived.dismiss();
                        dialog_arrived.cancel();
                    }
                    //取消司机定时器
                    if (handler_driver != null) {
                        handler_driver.removeCallbacks(runnable);
                    }
                    //停止倒计时
                    if (handler != null) {
                        handler.removeCallbacks(update_thread);
                    }
                    String refundType = jsonObject.getString("refundType");//退款种类
                    String refund = jsonObject.getString("refund");//退款款项
                    // The pushed amount is in cents: "1250" becomes 12.5, shown as "已退还支付宝12.5元"
                    // when payWay is "0" and with WeChat otherwise.
                    double refundMoney = Double.valueOf(refund) / 100;
                    text_passengers.setVisibility(View.GONE);
                    relative_immediately.setVisibility(View.GONE);
                    marqueetext.setEnableFocus(false);
                    carpool_title.setText("爽约详情");
                    carpool_notification_one.setText("您已爽约，行程结束");
                    text_ordestatus.setText("已爽约");
                    button_cancel.setVisibility(View.GONE);
                    carpool_reward.setVisibility(View.GONE);
                    image_refund.setVisibility(View.VISIBLE);

                    if (refundType.equals("1")) {
                        if (payWay.equals("0")) {
                            text_payway.setText("已退还支付宝" + refundMoney + "元");
                        } else {
                            text_payway.setText("已退还微信" + refundMoney + "元");
                        }
                    }

                    // Reloads the coordinates so the markers drawn below use the server values;
                    // the call is asynchronous, so the redraw here still uses the current ones.
                    initNetworkx();

                    EventBus.getDefault().post("dropout");

                    // Clears the driver icon and any route, then puts back the start and end
                    // markers.
                    aMap.clear();
                    setfromandtoMarker(startAddr, endAddr);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the recorded driver route for this sub-order. On success it stops polling and hands
     * the points to the trace client, drawing the processed route (or the raw points if processing
     * fails) in green with markers at the first and last point. Without data, or on a failed
     * result, it only stops polling and draws the order's start and end markers. An empty array
     * makes getJSONObject(0) throw, and nothing is drawn.
     */
    private void initdrivertrajectory(){
        Log.e("TAG","initdrivertrajectory: ");
        String  url="https://api.carpool.example/userCarpool/order/findTrack";
        HashMap<String, String> stringStringHashMap=new HashMap<>();
        stringStringHashMap.put("mainOrderId",mainOrderId) ;
        stringStringHashMap.put("subOrderId",subOrderId) ;
        stringStringHashMap.put("phone",phone) ;
        NetworkUtils.sendPost(url, stringStringHashMap, CarpoolSuccess1Activity.this, new NetworkUtils.HttpCallback() {
            @Override
            public void onSuccess(JSONObject res) {
                if (res == null) return;
                try {
                    String result=res.getString("result");
                    if (result.equals("true")) {
                        if (!res.isNull("data")){
                            JSONArray data=res.getJSONArray("data");
                            List<TraceLocation> latLngs = new ArrayList<>();
                            latLngs.clear();
                            final List<LatLng> list = new ArrayList<>();
                            list.clear();
                            for (int i =0;i<data.length();i++){
                                JSONObject jsonObject = data.getJSONObject(i);
                                TraceLocation traceLocation=new TraceLocation();
                                traceLocation.setLatitude(jsonObject.getDouble("lat"));
                                traceLocation.setLongitude(jsonObject.getDouble("lng"));
                                // Bearing and speed come as doubles; they are turned into floats
                                // through their string form.
                                traceLocation.setBearing(Float.parseFloat(String.valueOf(jsonObject.getDouble("angle"))));
                                traceLocation.setSpeed(Float.parseFloat(String.valueOf(jsonObject.getDouble("speed"))));
                                // Times use the pattern "yyyy-MM-dd HH:mm:ss"; a point whose
                                // createTime does not parse is kept without a time.
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                try {
                                    Date date_after = sdf.parse(jsonObject.getString("createTime"));
                                    long time1 = date_after.getTime();
                                    traceLocation.setTime(time1);
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                                double lat=jsonObject.getDouble("lat");
                                double lng=jsonObject.getDouble("lng");
                                list.add(new LatLng(lat, lng));
                                latLngs.add(traceLocation);
                            }
                            // The first and last points give the end markers and their captions
                            // from addressName.
                            JSONObject jsonObject1 = data.getJSONObject(0);
                            final double startlat1=jsonObject1.getDouble("lat");
                            final double startlng1=jsonObject1.getDouble("lng");
                            final String startName=jsonObject1.getString("addressName");
                            JSONObject jsonObject = data.getJSONObject(data.length() - 1);
                            final  double endlat2=jsonObject.getDouble("lat");
                            final  double endlng2=jsonObject.getDouble("lng");
                            final String endName=jsonObject.getString("addressName");
                               runOnUiThread(new Runnable() {
                                   @Override
                                   public void run() {
                                       // Polling stops before drawing, so no new driver icon lands
                                       // on the finished route.
                                       if (handler_driver != null) {
                                           handler_driver.removeCallbacks(runnable);
                                       }
                                       // Draw the corrected track; if correction fails, draw the raw points
                                       lbsTraceClient.queryProcessedTrace(0, latLngs, 1, new TraceListener() {
                                           @Override
                                           public void onRequestFailed(int i, String s) {
                                               Log.e("TAG","onFinished");
                                               setfromandtoMarker1(startName, endName, startlat1, startlng1, endlat2, endlng2);
                                               // This local aMap shadows the field but comes from
                                               // the same map view.
                                               AMap aMap = mapview.getMap();
                                               aMap.addPolyline(new PolylineOptions().
                                                       addAll(list).width(25).color(Color.parseColor("#5ECC26")));
                                           }

                                           @Override
                                           public void onTraceProcessing(int i, int i1, List<LatLng> list) {
                                               Log.e("TAG","onFinished1");
                                           }

                                           @Override
                                           public void onFinished(int i, List<LatLng> list, int i1, int i2) {
                                               Log.e("TAG","onFinished2");
                                               // clear() removes every earlier marker and line
                                               // before the processed route and its end markers are
                                               // drawn.
                                               aMap.clear();
                                               setfromandtoMarker1(startName, endName, startlat1, startlng1, endlat2, endlng2);
                                               AMap aMap = mapview.getMap();
                                               aMap.addPolyline(new PolylineOptions().
                                                       addAll(list).width(25).color(Color.parseColor("#5ECC26")));
                                           }
                                       });
                                   }
                               });

                        }else {
                            // No track points: only the order's own start and end markers are
                            // drawn.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (handler_driver != null) {
                                        handler_driver.removeCallbacks(runnable);
                                    }
                                    setfromandtoMarker( startAddr,endAddr);
                                }
                            });
                        }
                    }else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (handler_driver != null) {
                                    handler_driver.removeCallbacks(runnable);
                                }
                                setfromandtoMarker( startAddr,endAddr);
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
     * Gets a location fix, then asks the server for the distance between the order's destination
     * (the "one" pair) and the current position (the "two" pair). When the server agrees, polling
     * stops and the confirm dialog shows the distance; otherwise its "msg" text is shown as a
     * toast.
     */
    private void initcode(){
        final AMapLocUtils aMapLocUtils = new AMapLocUtils();
        aMapLocUtils.getLonLat(CarpoolSuccess1Activity.this, new AMapLocUtils.LonLatListener() {
            @Override
            public void getLonLat(AMapLocation aMapLocation) {
                final double latitude = aMapLocation.getLatitude();
                final  double longitude= aMapLocation.getLongitude();
                String  url="https://api.carpool.example/userCarpool/order/checkDistance";
                HashMap<String, String> stringStringHashMap=new HashMap<>();
                stringStringHashMap.put("oneLat",String.valueOf(endLat)) ;
                stringStringHashMap.put("oneLng",String.valueOf(endLng)) ;
                stringStringHashMap.put("twoLat",String.valueOf(latitude)) ;
                stringStringHashMap.put("twoLng",String.valueOf(longitude)) ;
                stringStringHashMap.put("phone",phone) ;
                NetworkUtils.sendPost(url, stringStringHashMap, CarpoolSuccess1Activity.this, new NetworkUtils.HttpCallback() {
                    @Override
                    public void onSuccess(JSONObject res) {
                        if (res == null) return;
                        try {
                            final String result=res.getString("result");
                            final String msg=res.getString("msg");
                            // "msg" and "data" are read before the result is checked, so a reply
                            // without them throws and no toast appears.
                            final double data=res.getDouble("data");
                            if (result.equals("true")){
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                if (handler_driver != null) {
                                                    handler_driver.removeCallbacks(runnable);
                                                }
                                                initconfirm(data);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                            }else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast toast = Toast.makeText(CarpoolSuccess1Activity.this, msg, Toast.LENGTH_SHORT);
                                        toast.setGravity(Gravity.CENTER,0,0);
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

    }

    /**
     * Shows the distance from initcode in kilometres and asks for confirmation. Confirm takes a
     * new fix and sends it as the rider's end point; on success the screen switches to completed,
     * the lottery is checked and the track is drawn. The close icon and the second button only
     * dismiss.
     */
    private void  initconfirm(double data){
        final Dialog dialog_confirm = new Dialog(CarpoolSuccess1Activity.this);
        dialog_confirm.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = dialog_confirm.getWindow();
        window.setWindowAnimations(R.style.BottomDialog_Animation);
        dialog_confirm.setContentView(R.layout.confirmarrivaldestination);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog_confirm.getWindow().setGravity(Gravity.BOTTOM);
        dialog_confirm.getWindow().setBackgroundDrawableResource(R.drawable.bg_dilog_up);
        ImageView iv_cancel= dialog_confirm.findViewById(R.id.iv_cancel);
        Button button_determine = dialog_confirm.findViewById(R.id.button_determine);
        Button button_manymore = dialog_confirm.findViewById(R.id.button_manymore);
        TextView cancel_text = dialog_confirm.findViewById(R.id.cancel_text);
        BigDecimal bigDecimal = new BigDecimal(data);
        // Metres to kilometres with two decimals, half up: 1235 becomes 1.24 and 1234 becomes
        // 1.23.
        BigDecimal result = bigDecimal.divide(new BigDecimal("1000"), 2, BigDecimal.ROUND_HALF_UP);
        cancel_text.setText("距离您的终点"+result+"km,确定要下车吗？");


        // The null check is always true inside this listener, since dialog_confirm is final and
        // already built.
        iv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialog_confirm!=null){
                    dialog_confirm.dismiss();
                    dialog_confirm.cancel();
                }
            }
        });
        // A second location fix is taken at confirm time, so the end point sent is where the rider
        // is when tapping, not where the distance was checked.
        button_determine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AMapLocUtils aMapLocUtils = new AMapLocUtils();
                aMapLocUtils.getLonLat(CarpoolSuccess1Activity.this, new AMapLocUtils.LonLatListener() {
                    @Override
                    public void getLonLat(AMapLocation aMapLocation) {
                        String province = aMapLocation.getProvince();
                        String city = aMapLocation.getCity();
                        String district = aMapLocation.getDistrict();
                        String str=province+city+district;
                        String address_detailed = aMapLocation.getAddress();
                        // Strips province, city and district in that order from the address, each
                        // only if it is a prefix. The request then sends city + district + the
                        // rest: with province P, city C, district D and address "PCDX", the rest
                        // is "X" and the request sends "CDX".
                        String substring = stripPrefix(stripPrefix(stripPrefix(address_detailed, province), city), district);
                        double latitude = aMapLocation.getLatitude();
                        double longitude = aMapLocation.getLongitude();
                        String  url="https://api.carpool.example/userCarpool/order/userConfirmArriveEnd";
                        HashMap<String, String> stringStringHashMap=new HashMap<>();
                        stringStringHashMap.put("mainOrderId",mainOrderId);
                        stringStringHashMap.put("phone",phone);
                        stringStringHashMap.put("subOrderId",subOrderId);
                        stringStringHashMap.put("userEndAddr",city+district+substring) ;
                        stringStringHashMap.put("userEndLat",String.valueOf(latitude)) ;
                        stringStringHashMap.put("userEndLng",String.valueOf(longitude)) ;
                        NetworkUtils.sendPost(url, stringStringHashMap, CarpoolSuccess1Activity.this, new NetworkUtils.HttpCallback() {
                            @Override
                            public void onSuccess(JSONObject res) {
                                if (res == null) return;
                                try {
                                    String result=res.getString("result");
                                    final String msg=res.getString("msg");
                                    // Completed by the rider: the bottom button is hidden, so the
                                    // rating dialog can only open through the lottery check below.
                                    if (result.equals("true")){
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                dialog_confirm.dismiss();
                                                dialog_confirm.cancel();
                                                if (handler_driver != null) {
                                                    handler_driver.removeCallbacks(runnable);
                                                }
                                                carpool_title.setText("已完成详情");
                                                carpool_notification_one.setText("订单已完成");
                                                text_ordestatus.setText("已完成");
                                                text_passengers.setVisibility(View.GONE);
                                                relative_immediately.setVisibility(View.GONE);
                                                traveltime.setVisibility(View.VISIBLE);
                                                image_refund.setVisibility(View.VISIBLE);
                                                button_cancel.setVisibility(View.GONE);
                                                HashMap<String, String> stringStringHashMap1=new HashMap<>();
                                                stringStringHashMap1.put("subOrderId",subOrderId);
                                                stringStringHashMap1.put("phone",phone);
                                                NetworkUtils.sendPost("https://api.carpool.example/userCarpool/luckyDraw/isCanLuckyDraw",stringStringHashMap1,
                                                        CarpoolSuccess1Activity.this,new NetworkUtils.HttpCallback(){
                                                            @Override
                                                            public void onSuccess(JSONObject res) {
                                                                if (res == null) return;
                                                                try {
                                                                    if (res.getString("result").equals("true")){
                                                                        final String data=res.getString("data");
                                                                        runOnUiThread(new Runnable() {
                                                                            @Override
                                                                            public void run() {
                                                                                dialog_evaluate(data);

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

                                            }
                                        });
                                    }else {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast toast = Toast.makeText(CarpoolSuccess1Activity.this, msg, Toast.LENGTH_SHORT);
                                                toast.setGravity(Gravity.CENTER,0,0);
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

            }
        });
        // Dismisses without any request.
        button_manymore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog_confirm.dismiss();
                dialog_confirm.cancel();
            }
        });
        // Not cancelable, so the back key and outside taps leave it open; only its buttons close
        // it.
        dialog_confirm.setCancelable(false);
        dialog_confirm.show();
    }

    /**
     * Returns text without prefix when it starts with it, otherwise text unchanged; a null text or
     * prefix also returns text. stripPrefix("CDX", "C") gives "DX".
     */
    private static String stripPrefix(String text, String prefix) {
        if (text != null && prefix != null && text.startsWith(prefix)) {
            return text.substring(prefix.length());
        }
        return text;
    }

    /**
     * Confirm dialog for cancelling. deduction 0 gives the no-fault title and texts, anything else
     * the deduction wording; subStatus 2 to 5 picks the sentence, and any other status keeps the
     * layout's default text. Confirm closes it and opens the reason dialog.
     */
    private void initwhethercancel(int deduction,int subOrderStatusx){
        final Dialog dialog = new Dialog(CarpoolSuccess1Activity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = dialog.getWindow();
        window.setWindowAnimations(R.style.BottomDialog_Animation);
        dialog.setContentView(R.layout.popupwinddow_cancel);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.bg_dilog_up);
        ImageView iv_cancel= dialog.findViewById(R.id.iv_cancel);
        Button button_determine = dialog.findViewById(R.id.button_determine);
        Button button_manymore = dialog.findViewById(R.id.button_manymore);
        TextView cancel_text = dialog.findViewById(R.id.cancel_text);
        TextView text_title = dialog.findViewById(R.id.text_title);
        RelativeLayout relative_cancel = dialog.findViewById(R.id.relative_cancel);
        if (deduction==0){
            text_title.setText("无责取消订单");
            if (subOrderStatusx==2) {
                cancel_text.setText("司机已经接单了，此时取消订单将全额退回车费，但是消耗一次无责取消的机会，确定要取消吗？？");
            }else if (subOrderStatusx==3){
                cancel_text.setText("司机已出发，正在接同行乘客，此时取消订单将全额退回车费，但是消耗一次无责取消的机会，确定要取消吗？？");
            }else if (subOrderStatusx==4){
                cancel_text.setText("司机正在前往您的位置，此时取消订单将全额退回车费，但是消耗一次无责取消的机会，确定要取消吗？");
            }else if (subOrderStatusx==5){
                cancel_text.setText("司机已到达您的位置，此时取消订单将全额退回车费，但是消耗一次无责取消的机会，确定要取消吗？");
            }
        } else{
            text_title.setText("有责取消订单");
            if (subOrderStatusx==2) {
                cancel_text.setText("司机已经接单了，此时取消订单将按照取消规则扣除部分车费，确定要取消吗？");
            }else if (subOrderStatusx==3){
                cancel_text.setText("司机已出发，正在接同行乘客，此时取消订单将按照取消规则扣除部分车费，确定要取消吗？");
            }else if (subOrderStatusx==4){
                cancel_text.setText("司机正在前往您的位置，此时取消订单将按照取消规则扣除部分车费，确定要取消吗？？");
            }else if (subOrderStatusx==5){
                cancel_text.setText("司机已到达您的位置，此时取消订单将按照取消规则扣除部分车费，确定要取消吗？？");
            }
        }
        iv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                dialog.cancel();
            }
        });
        button_determine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                dialog.cancel();
                // The dialog closes first, then the reason dialog opens.
                iniitcancel();

            }
        });
        button_manymore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                dialog.cancel();
            }
        });
        relative_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The rules link only shows a toast, guarded by the shared 1000 ms timestamp.
                if ((System.currentTimeMillis() - lastClick) <= 1000) {
                    return;
                }
                lastClick = System.currentTimeMillis();
                Toast.makeText(CarpoolSuccess1Activity.this,"跳转到取消规则页面",Toast.LENGTH_SHORT).show();
            }
        });
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * 打赏
     */
    private void showNumber(){
        // Every opening starts from the 5 preset, whatever was chosen last time.
        amount=5;
        try {
            final Dialog dialog=new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
            dialog.setContentView(R.layout.popupwindow_reward);
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            dialog.getWindow().setGravity(Gravity.BOTTOM);
            dialog.getWindow().setBackgroundDrawableResource(R.drawable.bg_dilog_up);
            ImageView iv_number=dialog.findViewById(R.id.iv_number);
            Button carpool_bt_determine=dialog.findViewById(R.id.carpool_bt_determine);
            final Button button_one=dialog.findViewById(R.id.button_one);
            final Button button_two=dialog.findViewById(R.id.button_two);
            final Button button_three=dialog.findViewById(R.id.button_three);
            final Button button_four=dialog.findViewById(R.id.button_four);
            final EditText edit_money=dialog.findViewById(R.id.edit_money);
            final LinearLayout linear_money=dialog.findViewById(R.id.linear_money);
            //只能输入数字和小数点
            edit_money.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            //限制小数点后的位数为2个，限制第一个输入的是0时，后边的数字不能继续录入
            edit_money.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Keeps two decimals: "3.456" has 3 characters after the dot, so it becomes
                    // "3.45" and the cursor moves to the end. setText calls this watcher again
                    // with the shorter text, which then passes.
                    if(s.toString().contains(".")) {//小数点后最多两位
                        if(s.length() - 1 - s.toString().indexOf(".") > 2) {
                            s = s.toString().subSequence(0,
                                    s.toString().indexOf(".") + 3);
                            edit_money.setText(s);
                            edit_money.setSelection(s.length());
                        }
                    }else{ //小数点前最多两位
                        if (s.length() > 2){
                            // "123" becomes "12", and the cursor is put at the end of the two
                            // kept characters.
                            edit_money.setText(s.subSequence(0, 2));
                            edit_money.setSelection(2);
                        }
                    }
                    // A lone "." becomes "0." with the cursor after the dot.
                    if(s.toString().trim().substring(0).equals(".")) {
                        s = "0" + s;
                        edit_money.setText(s);
                        edit_money.setSelection(2);
                    }
                    // A leading 0 may only be followed by a dot: "05" becomes "0", while "0.5" is
                    // kept.
                    if(s.toString().startsWith("0") &&  s.toString() .trim().length()>1){
                        if(!s.toString().substring(1, 2).equals(".")){
                            edit_money.setText(s.subSequence(0, 1));
                            edit_money.setSelection(1);
                            return;
                        }
                    }

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            iv_number.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Hides the soft keyboard when the custom input is visible, then closes the
                    // dialog.
                    if (edit_money.getVisibility()==View.VISIBLE){
                        InputMethodManager inputMethodManager = (InputMethodManager) CarpoolSuccess1Activity.this.
                                getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputMethodManager.hideSoftInputFromWindow(edit_money.getWindowToken(), 0);
                    }
                    dialog.dismiss();
                    dialog.cancel();
                }
            });
            // Presets 5, 10 and 15 set amount, mark their own button green and hide the custom
            // row, so the preset value is what gets sent.
            button_one.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    amount=5;
                    button_one.setBackgroundResource(R.drawable.carpool_green);
                    button_two.setBackgroundResource(R.drawable.carpool_white);
                    button_three.setBackgroundResource(R.drawable.carpool_white);
                    button_four.setBackgroundResource(R.drawable.carpool_white);
                    button_one.setTextColor(Color.parseColor("#5ECC26"));
                    button_two.setTextColor(Color.parseColor("#ff666666"));
                    button_three.setTextColor(Color.parseColor("#ff666666"));
                    button_four.setTextColor(Color.parseColor("#ff666666"));
                    linear_money.setVisibility(View.GONE);
                    InputMethodManager inputMethodManager = (InputMethodManager) CarpoolSuccess1Activity.this.
                            getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(edit_money.getWindowToken(), 0);
                }
            });
            button_two.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    amount=10;
                    button_two.setBackgroundResource(R.drawable.carpool_green);
                    button_one.setBackgroundResource(R.drawable.carpool_white);
                    button_three.setBackgroundResource(R.drawable.carpool_white);
                    button_four.setBackgroundResource(R.drawable.carpool_white);
                    button_two.setTextColor(Color.parseColor("#5ECC26"));
                    button_one.setTextColor(Color.parseColor("#ff666666"));
                    button_three.setTextColor(Color.parseColor("#ff666666"));
                    button_four.setTextColor(Color.parseColor("#ff666666"));
                    linear_money.setVisibility(View.GONE);
                    InputMethodManager inputMethodManager = (InputMethodManager) CarpoolSuccess1Activity.this.
                            getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(edit_money.getWindowToken(), 0);
                }
            });
            button_three.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    amount=15;
                    button_three.setBackgroundResource(R.drawable.carpool_green);
                    button_one.setBackgroundResource(R.drawable.carpool_white);
                    button_two.setBackgroundResource(R.drawable.carpool_white);
                    button_four.setBackgroundResource(R.drawable.carpool_white);
                    button_three.setTextColor(Color.parseColor("#5ECC26"));
                    button_one.setTextColor(Color.parseColor("#ff666666"));
                    button_two.setTextColor(Color.parseColor("#ff666666"));
                    button_four.setTextColor(Color.parseColor("#ff666666"));
                    linear_money.setVisibility(View.GONE);
                    InputMethodManager inputMethodManager = (InputMethodManager) CarpoolSuccess1Activity.this.
                            getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(edit_money.getWindowToken(), 0);
                }
            });
            // Shows the custom amount row but leaves amount alone. While the row is visible the
            // typed value is sent instead.
            button_four.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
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
            carpool_bt_determine.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Checks the custom amount only while its row is visible: empty is refused,
                    // then 100 or more, then 0 or less. "99.99" passes and "100" is refused.
                    if (linear_money.getVisibility() == View.VISIBLE && TextUtils.isEmpty(edit_money.getText().toString().trim())){
                        Toast.makeText(CarpoolSuccess1Activity.this, "请输入金额", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (linear_money.getVisibility()==View.VISIBLE){
                        InputMethodManager inputMethodManager = (InputMethodManager) CarpoolSuccess1Activity.this.
                                getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputMethodManager.hideSoftInputFromWindow(edit_money.getWindowToken(), 0);
                    }
                    if (linear_money.getVisibility()==View.VISIBLE && Double.valueOf(edit_money.getText().toString()) >= 100){
                        Toast.makeText(CarpoolSuccess1Activity.this, "输入的金额不能大于100元", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (linear_money.getVisibility()==View.VISIBLE && Double.valueOf(edit_money.getText().toString()) <= 0){
                        Toast.makeText(CarpoolSuccess1Activity.this, "输入的金额不能小于1分", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    HashMap<String,String> hashMap=new HashMap<>();
                    if (linear_money.getVisibility()==View.VISIBLE && !TextUtils.isEmpty(edit_money.getText().toString().trim())){
                        hashMap.put("amount",edit_money.getText().toString().trim());
                    }else {
                        hashMap.put("amount",String.valueOf(amount));
                    }
                    hashMap.put("subOrderId",subOrderId);
                    hashMap.put("phone",phone);
                    // The pre-order reply holds the order id and rewardMoney in cents; 500 becomes
                    // 5.0 for the pay dialog, and the amount dialog closes first.
                    NetworkUtils.sendPost("https://api.consumer-app.example/userCarpool/trans/preReward",hashMap,
                            CarpoolSuccess1Activity.this, new NetworkUtils.HttpCallback() {
                                @Override
                                public void onSuccess(JSONObject res) {
                                    if (res==null)return;
                                    try {
                                        final String result=res.getString("result");
                                        final String message=res.getString("message");
                                        if (result.equals("true")){
                                            final long preOrderId=res.getJSONObject("data").getLong("id");
                                            final double rewardMoney=res.getJSONObject("data").getDouble("rewardMoney");
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    dialog.dismiss();
                                                    dialog.cancel();
                                                    double money=rewardMoney/100;
                                                    showpay(String.valueOf(preOrderId),money);
                                                }
                                            });
                                        }else {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Toast toast = Toast.makeText(CarpoolSuccess1Activity.this, message, Toast.LENGTH_SHORT);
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
            dialog.setCancelable(false);
            dialog.show();
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * 司机到达dialog
     */
    private void showArrived(){
        // Any earlier dialog is dismissed, then a new one is built and replaces the field. Both the
        // close icon and the confirm button only dismiss it.
        if (dialog_arrived != null) {
            // dismiss on the old dialog before the field is replaced, so a repeated status 5 does
            // not leave two dialogs on screen.
            dialog_arrived.dismiss();
        }
        dialog_arrived=new Dialog(CarpoolSuccess1Activity.this);
        dialog_arrived.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_arrived.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        dialog_arrived.setContentView(R.layout.carpool_driverarrivals);
        dialog_arrived.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog_arrived.getWindow().setGravity(Gravity.BOTTOM);
        dialog_arrived.getWindow().setBackgroundDrawableResource(R.drawable.bg_dilog_up);
        ImageView iv_number=dialog_arrived.findViewById(R.id.iv_pay);
        Button carpool_bt_arrived=dialog_arrived.findViewById(R.id.carpool_bt_arrived);
        iv_number.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialog_arrived!=null){
                    dialog_arrived.dismiss();
                    dialog_arrived.cancel();
                }
            }
        });
        carpool_bt_arrived.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialog_arrived!=null){
                    dialog_arrived.dismiss();
                    dialog_arrived.cancel();
                }
            }
        });
        // Not cancelable; only the close icon or the confirm button dismisses it.
        dialog_arrived.setCancelable(false);
        dialog_arrived.show();
    }

    /**
     * 弹出支付dialog
     */
    private void showpay(final String orderId, final double money){
        //支付dialog
        dialog_pay=new Dialog(CarpoolSuccess1Activity.this);
        // Bottom pay dialog for a reward pre-order. The price is formatted with two decimals: 5.0
        // shows "5.00" and 0.5 shows "0.50".
        dialog_pay.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_pay.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        dialog_pay.setContentView(R.layout.pay_layout);
        dialog_pay.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog_pay.getWindow().setGravity(Gravity.BOTTOM);
        dialog_pay.getWindow().setBackgroundDrawableResource(R.drawable.bg_dilog_up);
        final RelativeLayout pay_wechat_rl=dialog_pay.findViewById(R.id.pay_wechat_rl);
        final RelativeLayout pay_alipay_rl=dialog_pay.findViewById(R.id.pay_alipay_rl);
        ImageView iv_pay=dialog_pay.findViewById(R.id.iv_pay);
        Button carpool_bt_pay=dialog_pay.findViewById(R.id.carpool_bt_pay);
        final CheckBox pay_wechat=dialog_pay.findViewById(R.id.pay_wechat);
        final CheckBox pay_alipay=dialog_pay.findViewById(R.id.pay_alipay);
        ImageView pay_rules=dialog_pay.findViewById(R.id.pay_rules);
        pay_rules.setVisibility(View.GONE);
        final TextView pay_price=dialog_pay.findViewById(R.id.pay_price);
        DecimalFormat df = new DecimalFormat( "#####0.00");
        final String str = df.format(money);
        pay_price.setText(str);
        iv_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog_pay.dismiss();
                dialog_pay.cancel();
            }
        });
        // The checkbox and its row both select that channel and uncheck the other; the two
        // branches do the same, so a tap never leaves that channel unchecked.
        pay_wechat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (pay_wechat.isChecked()){
                    pay_wechat.setChecked(true);
                    pay_alipay.setChecked(false);
                }else {
                    pay_wechat.setChecked(true);
                    pay_alipay.setChecked(false);
                }
            }
        });
        pay_alipay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (pay_alipay.isChecked()){
                    pay_alipay.setChecked(true);
                    pay_wechat.setChecked(false);
                }else {
                    pay_alipay.setChecked(true);
                    pay_wechat.setChecked(false);
                }
            }
        });
        pay_wechat_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (pay_wechat.isChecked()){
                    pay_wechat.setChecked(true);
                    pay_alipay.setChecked(false);
                }else {
                    pay_wechat.setChecked(true);
                    pay_alipay.setChecked(false);
                }
            }
        });
        pay_alipay_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (pay_alipay.isChecked()){
                    pay_alipay.setChecked(true);
                    pay_wechat.setChecked(false);
                }else {
                    pay_alipay.setChecked(true);
                    pay_wechat.setChecked(false);
                }
            }
        });
        // Guarded by the shared timestamp. With WeChat chosen and the app missing, wxLogin shows a
        // toast and the payment stops. The amount goes out as String.valueOf(double), such as
        // "5.0"; with neither box checked no payTypeStr is sent.
        carpool_bt_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if ((System.currentTimeMillis()-lastClick)<=1000){//防止重复点击
                    return;
                }
                lastClick=System.currentTimeMillis();
                if (pay_wechat.isChecked()){
                    wxLogin();
                    if (!MyApplication.mWXapi.isWXAppInstalled()) {
                        return;
                    }
                }
                //支付
                HashMap<String,String> hashMap=new HashMap<>();
                hashMap.put("orderId",orderId);
                hashMap.put("amount",String.valueOf(money));
                if (pay_wechat.isChecked()){
                    hashMap.put("payTypeStr","1");
                }else if (pay_alipay.isChecked()){
                    hashMap.put("payTypeStr","0");
                }
                hashMap.put("payWayStr","0");
                hashMap.put("phone",phone);
                NetworkUtils.sendPost("https://api.consumer-app.example/userCarpool/trans/payReward",hashMap,
                        CarpoolSuccess1Activity.this, new NetworkUtils.HttpCallback() {
                            @Override
                            public void onSuccess(final JSONObject res) {
                                if (res==null)return;
                                try {
                                    final String result=res.getString("result");
                                    final String message=res.getString("message");
                                    if (result.equals("true")){
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // The checkboxes are read again when the reply
                                                // arrives, so switching channel during the request
                                                // changes which branch runs.
                                                if (pay_wechat.isChecked()){
                                                    try {
                                                        // Every WeChat field is taken from data.body and
                                                        // copied into the PayReq before sendReq hands it to
                                                        // the WeChat app.
                                                        JSONObject data = res.getJSONObject("data");
                                                        String appid = data.getJSONObject("body").getString("appid");
                                                        String prepay_id = data.getJSONObject("body").getString("prepayid");
                                                        String aPackage = data.getJSONObject("body").getString("package");
                                                        String timestamp = data.getJSONObject("body").getString("timestamp");
                                                        String sign = data.getJSONObject("body").getString("sign");
                                                        String nonce_str = data.getJSONObject("body").getString("noncestr");
                                                        String mch_id = data.getJSONObject("body").getString("partnerid");
                                                        //封装请求参数
                                                        PayReq request = new PayReq();
                                                        request.appId = appid;
                                                        request.partnerId = mch_id;
                                                        request.prepayId= prepay_id;
                                                        request.packageValue = aPackage;
                                                        request.nonceStr= nonce_str;
                                                        request.timeStamp= timestamp;
                                                        request.sign= sign;
                                                        MyApplication.mWXapi.sendReq(request);
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                }else if (pay_alipay.isChecked()){
                                                    try {
                                                        final String orderInfo = res.getJSONObject("data").getString("body");
                                                        // payV2 blocks until the Alipay flow ends, so it
                                                        // runs on a new thread. The result map reaches
                                                        // mHandler as what = SDK_PAY_FLAG.
                                                        payRunnable = new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                PayTask alipay = new PayTask(CarpoolSuccess1Activity.this);
                                                                Map<String, String> result = alipay.payV2(orderInfo, true);
                                                                Message msg = new Message();
                                                                msg.what = SDK_PAY_FLAG;
                                                                msg.obj = result;
                                                                mHandler.sendMessage(msg);
                                                            }
                                                        };

                                                        Thread payThread = new Thread(payRunnable);
                                                        payThread.start();
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }
                                        });
                                    }else {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast.makeText(CarpoolSuccess1Activity.this, message, Toast.LENGTH_SHORT).show();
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
     * A Code event with code "0" closes the current pay dialog and shows the success toast, the
     * same as the Alipay "9000" path.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetMessage(Code message){
        if (message.getCode().equals("0")){
            dialog_pay.dismiss();
            dialog_pay.cancel();
            Toast toast = Toast.makeText(CarpoolSuccess1Activity.this, "打赏成功", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    // Bottom dialog for choosing a cancellation reason
    private void iniitcancel() {
        // Held in the field so initcancel can close it once the request starts.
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
        iv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialog != null) {
                    dialog.dismiss();
                    dialog.cancel();
                }
            }
        });
        // Rebuilds the reasons before the adapter is created, so adapter and submit loop share
        // this new list.
        initdata();
        CancelAdapter1 adapter = new CancelAdapter1(CarpoolSuccess1Activity.this, list_Safety);
        listview_cancel.setAdapter(adapter);
        carpool_button_join.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 500 ms guard on the shared timestamp.
                if (System.currentTimeMillis() - lastClick <= 500) {
                    return;
                }
                lastClick = System.currentTimeMillis();
                int isCheck = 0;
                // The adapter keeps at most one row checked, so the loop finds that row and its
                // name.
                for (int i = 0; i < list_Safety.size(); i++) {
                    Person person = list_Safety.get(i);
                    if (person.getChe() == 1) {
                        isCheck = 1;
                        name = list_Safety.get(i).getName();
                    }
                }
                // With no row checked only a toast is shown and the dialog stays open.
                if (isCheck == 0) {
                    Toast toast = Toast.makeText(CarpoolSuccess1Activity.this, "\u8bf7\u9009\u62e9\u53d6\u6d88\u539f\u56e0", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                } else {
                    initcancel(mainOrderId, name, subOrderId);
                }
            }
        });
        dialog.setCancelable(false);
        dialog.show();
    }

    // Bottom dialog for rating the driver, optionally with a lottery entry
    private void dialog_evaluate(String data) {
        // Rating dialog for the driver. data "true" shows the order number, the lottery note and
        // the join checkbox, "false" hides them, and any other value keeps the layout defaults.
        // The three rating rows set appraisal, and submit sends it with isLottery and reloads the
        // order on success.
        final Dialog dialog_lottery = new Dialog(CarpoolSuccess1Activity.this);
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
        // Copy of the checkbox reference read by the submit listener.
        CheckBox cehck_suborder1 = cehck_suborder;
        TextView text_drivingAge = dialog_lottery.findViewById(R.id.text_drivingAge);
        TextView text_carAge = dialog_lottery.findViewById(R.id.text_carAge);
        text_drivingAge.setText(drivingAge);
        text_carAge.setText(carAge);
        TextView driver_operating_area = dialog_lottery.findViewById(R.id.driver_operating_area);
        if (businessAreaName != null) {
            driver_operating_area.setText("\u8bf4\u660e\uff1a\u606d\u559c\u60a8\uff0c\u8be5\u8ba2\u5355\u53ef\u53c2\u4e0e\u3010" + businessAreaName + "\u3011\u7684\u62bd\u5956\u6d3b\u52a8\uff01");
        }


        // Shows the sub-order id as the lottery entry number.
        if (subOrderId != null) {
            text_suborder.setText(subOrderId);
        }

        if (data.equals("false")) {
            relativer_suborder.setVisibility(View.GONE);
            linear_luckydraw.setVisibility(View.GONE);
            relative_whether.setVisibility(View.GONE);
            evaluation.setText("\u8bf7\u60a8\u5bf9\u53f8\u673a\u5e08\u5085\u8fdb\u884c\u8bc4\u4ef7\u3002");
        } else if (data.equals("true")) {
            relativer_suborder.setVisibility(View.VISIBLE);
            linear_luckydraw.setVisibility(View.VISIBLE);
            relative_whether.setVisibility(View.VISIBLE);
            evaluation.setText("\u8bf7\u60a8\u5bf9\u53f8\u673a\u5e08\u5085\u8fdb\u884c\u8bc4\u4ef7\uff0c\u5e76\u53c2\u4e0e\u62bd\u5956\u6d3b\u52a8 \u3002");
        }

        if (driverHeadImg != null) {
            RequestOptions options = new RequestOptions()
                    .placeholder(R.drawable.logo_image)
                    .fallback(R.drawable.logo_image)
                    .error(R.drawable.logo_image);
            Glide.with(CarpoolSuccess1Activity.this).load(driverHeadImg).apply(options).into(evaluate_circle_icon);
        }

        // Only the first character of the name, plus "师傅", as on the main screen.
        if (driverContactMan != null) {
            evaluate_driverContactname.setText(driverContactMan.substring(0, 1) + "\u5e08\u5085");
        }

        if (carNo != null) {
            evaluate_carno.setText(carNo);
        }

        // Rating: 0 = poor
        relative_difference.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 100 ms guard on the shared timestamp. The submit button keeps its own timestamp,
                // so a rating tap does not hold back a submit.
                if (System.currentTimeMillis() - lastClick <= 100) {
                    return;
                }
                lastClick = System.currentTimeMillis();
                // Poor is 0; the other rows go grey and smaller and the poor icon switches to its
                // selected image.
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
        // Rating: 1 = average
        relative_general.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (System.currentTimeMillis() - lastClick <= 100) {
                    return;
                }
                lastClick = System.currentTimeMillis();
                // Average is 1, the same value initView sets as the default.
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
        // Rating: 2 = excellent
        relative_excellent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (System.currentTimeMillis() - lastClick <= 100) {
                    return;
                }
                lastClick = System.currentTimeMillis();
                // Excellent is 2.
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


        // A one-element array lets the listener below update its own submit timestamp, since
        // captured locals must stay final. This keeps rating taps and submit taps on separate
        // guards.
        final long[] lastSubmit = {0};
        button_feedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (System.currentTimeMillis() - lastSubmit[0] <= 1000) {
                    return;
                }
                lastSubmit[0] = System.currentTimeMillis();
                HashMap<String, String> params = new HashMap<>();
                params.put("appraisal",String.valueOf(appraisal));
                // "false" sends isLottery 0, and "true" sends 1 only when the join box is checked.
                // Any other data value sends no isLottery.
                if (data.equals("false")) {
                    params.put("isLottery", "0");
                } else if (data.equals("true")) {
                    if (cehck_suborder1.isChecked()) {
                        params.put("isLottery", "1");
                    } else {
                        params.put("isLottery", "0");

                    }
                }
                if (subOrderId != null) {
                    params.put("subOrderId",subOrderId);
                }
                params.put("phone", phone);
                // A loading dialog is created when none exists, or when the current one is no
                // longer showing; one that is still showing is reused.
                if (loadingDialog == null) {
                    if (!isFinishing()) {
                        loadingDialog = LoadingDialog.createLoadingDialog(CarpoolSuccess1Activity.this, "\u6b63\u5728\u52a0\u8f7d\u4e2d...");
                        loadingDialog.show();
                    }

                } else if (!loadingDialog.isShowing() && loadingDialog != null && !isFinishing()) {
                    loadingDialog = LoadingDialog.createLoadingDialog(CarpoolSuccess1Activity.this, "\u6b63\u5728\u52a0\u8f7d\u4e2d...");
                    loadingDialog.show();
                }

                NetworkUtils.sendPost("https://api.carpool.example/userCarpool/order/appraisal", params, CarpoolSuccess1Activity.this, new NetworkUtils.HttpCallback() {
                    @Override
                    public void onSuccess(JSONObject res) {
                        if (res == null) {
                            return;
                        }
                        try {
                            String result = res.getString("result");
                            final String message = res.getString("message");
                            // On success the button switches to the rated look and the order is
                            // reloaded. The dialog closes on both success and failure; a network
                            // error only hides the loading dialog and leaves the rating dialog
                            // open.
                            if (result.equals("true")) {
                                CarpoolSuccess1Activity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (loadingDialog != null) {
                                            loadingDialog.dismiss();
                                            loadingDialog = null;
                                        }
                                        Toast toast = Toast.makeText(CarpoolSuccess1Activity.this, message, Toast.LENGTH_SHORT);
                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                        toast.show();
                                        dialog_lottery.dismiss();
                                        dialog_lottery.cancel();
                                        button_cancel.setText("\u5df2\u8bc4\u4ef7");
                                        button_cancel.setBackgroundResource(R.drawable.carpoolsuccess_button_hui);
                                        initNetworkx();
                                        EventBus.getDefault().post("dropout");
                                    }
                                });

                            } else {
                                CarpoolSuccess1Activity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (loadingDialog != null) {
                                            loadingDialog.dismiss();
                                            loadingDialog = null;
                                        }
                                        Toast toast = Toast.makeText(CarpoolSuccess1Activity.this, message, Toast.LENGTH_SHORT);
                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                        toast.show();
                                        dialog_lottery.dismiss();
                                        dialog_lottery.cancel();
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
                        CarpoolSuccess1Activity.this.runOnUiThread(new Runnable() {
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
        dialog_lottery.show();
    }

    // Sends the cancellation request and opens the cancellation details on success
    private void initcancel(final String mainOrderId,String name,final String subOrderId){
        // Closes the reason dialog before the request.
        if (dialog != null) {
            dialog.dismiss();
            dialog.cancel();
        }

        // Sends the chosen reason with both ids and the phone.
        HashMap<String, String> params = new HashMap<>();
        params.put("phone",phone);
        params.put("reason", name);
        params.put("mainOrderId",mainOrderId);
        params.put("subOrderId", subOrderId);
        if (loadingDialog == null) {
            if (!isFinishing()) {
                loadingDialog = LoadingDialog.createLoadingDialog(CarpoolSuccess1Activity.this, "\u6b63\u5728\u52a0\u8f7d\u4e2d...");
                loadingDialog.show();
            }

        } else if (!loadingDialog.isShowing() && loadingDialog != null && !isFinishing()) {
            loadingDialog = LoadingDialog.createLoadingDialog(CarpoolSuccess1Activity.this, "\u6b63\u5728\u52a0\u8f7d\u4e2d...");
            loadingDialog.show();
        }

        NetworkUtils.sendPost("https://api.carpool.example/userCarpool/order/cancelOrder", params, CarpoolSuccess1Activity.this, new NetworkUtils.HttpCallback() {
            @Override
            public void onSuccess(JSONObject res) {
                if (res == null) {
                    return;
                }
                try {
                    String result = res.getString("result");
                    final String message = res.getString("message");
                    // On success the screen is replaced by the cancellation details and the String
                    // event "cancel" is posted. A failure shows the message and stays on this
                    // screen.
                    if (result.equals("true")) {
                        CarpoolSuccess1Activity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (loadingDialog != null) {
                                    loadingDialog.dismiss();
                                    loadingDialog = null;
                                }
                                Intent intent = new Intent(CarpoolSuccess1Activity.this, CarpoolCancellationDetailsActivity.class);
                                intent.putExtra("subOrderId", subOrderId);
                                intent.putExtra("mainOrderId",mainOrderId);
                                startActivity(intent);
                                finish();
                                EventBus.getDefault().post("cancel");
                            }
                        });
                    } else {
                        CarpoolSuccess1Activity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (loadingDialog != null) {
                                    loadingDialog.dismiss();
                                    loadingDialog = null;
                                }
                                Toast toast = Toast.makeText(CarpoolSuccess1Activity.this, message, Toast.LENGTH_SHORT);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                            }
                        });

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // On a network error only the loading dialog goes away; no message is shown.
            @Override
            public void onError(String msg) {
                super.onError(msg);
                CarpoolSuccess1Activity.this.runOnUiThread(new Runnable() {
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

    /**
     * Result of the complaint screen (request 200). When it returns 200 with extra "logo" equal to
     * "2", the feedback button is relabelled and its listener replaced, so later taps only show a
     * toast.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 200 && resultCode == 200) {
            isCurrentPage = 1;
            if (data != null && data.getStringExtra("logo").equals("2")) {
                button_feedback.setText("\u6295\u8bc9\u4e2d");
                button_feedback.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (System.currentTimeMillis() - lastClick <= 1000) {
                            return;
                        }
                        lastClick = System.currentTimeMillis();
                        Toast toast = Toast.makeText(CarpoolSuccess1Activity.this, "\u8bf7\u52ff\u91cd\u590d\u6295\u8bc9", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }

                });
            }
        }
    }

    /**
     * Only shows a toast when WeChat is missing; the pay button checks again and returns in that
     * case.
     */
    private void wxLogin() {
        if (!MyApplication.mWXapi.isWXAppInstalled()) {
            Toast toast = Toast.makeText(CarpoolSuccess1Activity.this, "\u60a8\u8fd8\u672a\u5b89\u88c5\u5fae\u4fe1\uff0c\u8bf7\u4f7f\u7528\u652f\u4ed8\u5b9d\u652f\u4ed8", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    // Formats a number of seconds as mm:ss
        public String formatLongToTimeStr (Long l){
            // Splits seconds into minutes and seconds, both zero-padded to two digits: 125 gives
            // "02:05". Minutes above 60 are folded into an hour that is not printed, so 3700 gives
            // "01:40", while exactly 3600 gives "60:00".
            int hour;
            int minute = 0;
            int second;
            second = l.intValue();
            if (second >= 60) {
                minute = second / 60;
                second = second % 60;
            }
            if (minute > 60) {
                hour = minute / 60;
                minute = minute % 60;
            }
            if(minute>=10){
                minutes=""+minute;
            }else {
                minutes="0"+minute;
            }
            if(second>=10){
                seconds=""+second;
            }else {
                seconds="0"+second;
            }

            strtime =  minutes+":"+seconds;
            return strtime;
        }

    /**
     * Resumes the map view, then restarts driver polling only while the trip row is visible.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (mapview != null) {
            mapview.onResume();
        }
        // Driver polling restarts only while the trip is shown as in progress.
        if (handler_driver != null && relative_immediately.getVisibility() == View.VISIBLE) {
            handler_driver.removeCallbacks(runnable);
            handler_driver.postDelayed(runnable, 0);
        }
    }

    /**
     * Unregisters from EventBus and removes pending driver polls, handler messages and countdown
     * ticks before the map view is destroyed.
     */
    @Override
    protected void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (handler_driver != null) {
            handler_driver.removeCallbacks(runnable);
        }
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler.removeCallbacks(payRunnable);
        }

        if (handler != null) {
            handler.removeCallbacks(update_thread);
        }


        if (mapview != null) {
            mapview.onDestroy();
        }


        // Stops the marquee before the base class finishes destruction.
        marqueetext.setEnableFocus(false);
        super.onDestroy();


    }

    /**
     * Pauses the map view along with the activity.
     */
    @Override
    protected void onPause() {

        super.onPause();

        if (mapview != null) {
            mapview.onPause();
        }

        // The driver runnable stops whenever the screen pauses. onResume posts it again while the
        // trip is in progress.
        if (handler_driver != null) {
            handler_driver.removeCallbacks(runnable);
        }
    }

    /**
     * 退费详情
     */
    private void showSelectStartTime(String payType, String refundTime, String refundReason,String refundMoney) {
        // Refund record dialog from the refund detail reply: time, reason, channel ("0" Alipay,
        // "1" WeChat, anything else balance) and amount. Unlike the other dialogs here it keeps
        // the default cancelable setting, so back or an outside tap also closes it.
        final Dialog dialog = new Dialog(this);
        /*初始化*/
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        /*设置动画效果*/
        dialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        dialog.setContentView(R.layout.carpool_refund_record);//设置Dilog展示的界面
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);//设置宽高
        dialog.getWindow().setGravity(Gravity.BOTTOM);//设置停靠的位置
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.bg_dilog_up);
        ImageView iv_cancel = dialog.findViewById(R.id.iv_cancel);
        TextView tv_money = dialog.findViewById(R.id.tv_money);
        TextView tv_refundmethod = dialog.findViewById(R.id.tv_refundmethod);
        TextView tv_refundReaso = dialog.findViewById(R.id.tv_refundReason);
        TextView tv_refundTime = dialog.findViewById(R.id.tv_refundTime);

        tv_refundTime.setText(refundTime);
        tv_refundReaso.setText(refundReason);
        if (payType.equals("0")){
            tv_refundmethod.setText("支付宝");
        }else if (payType.equals("1")){
            tv_refundmethod.setText("微信");

        }else{
            tv_refundmethod.setText("余额");

        }
        tv_money.setText("¥"+refundMoney);

        iv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                dialog.cancel();
            }
        });

        Button button_determine = dialog.findViewById(R.id.button_determine);
        button_determine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                dialog.cancel();
            }
        });

        dialog.show();

    }

    /**
     * Adapter for the single-choice reason list. getCount reads the activity's list_Safety while
     * getView reads the list passed in; in iniitcancel both are the same list. getItem and
     * getItemId are not used for selection and return null and 0.
     */
    public class CancelAdapter1 extends BaseAdapter {

        Context context;
        List<Person> list_safety;

        public CancelAdapter1(Context context, List<Person> list_safety) {
            this.context = context;
            this.list_safety = list_safety;
        }


        @Override
        public int getCount() {
            return list_Safety.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            final ViewHolder holder;
            // Inflates a row only when no recycled view is offered; a recycled row reuses its
            // ViewHolder from the tag.
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.carpool_complaint_secondlevel, null);
                holder = new ViewHolder();
                holder.box = view.findViewById(R.id.box);
                holder.name = view.findViewById(R.id.name);
                holder.linear = view.findViewById(R.id.linear);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            holder.name.setText(list_safety.get(i).getName());
            // che is an Integer; a null value would throw when it is unboxed for the comparison.
            Integer che = list_safety.get(i).getChe();
            if (che == 0) {
                holder.box.setChecked(false);
            } else {
                holder.box.setChecked(true);
            }
            // Single selection: clear every row, then mark the tapped one
            holder.linear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clears every row and checks only the tapped one, then redraws so just one
                    // checkbox shows as checked.
                    for (int k = 0; k < list_safety.size(); k++) {
                        list_safety.get(k).setChe(0);
                    }
                    list_safety.get(i).setChe(1);
                    notifyDataSetChanged();


                }
            });

            return view;
        }


        /**
         * Holds one row's views so a recycled row skips findViewById.
         */
        class ViewHolder {
            CheckBox box;
            LinearLayout linear;
            TextView name;
        }
    }
}
