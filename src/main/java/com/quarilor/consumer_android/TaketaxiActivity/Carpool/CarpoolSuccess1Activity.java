package com.quarilor.consumer_android.TaketaxiActivity.Carpool;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import cn.jpush.android.api.JPushInterface;
import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.trace.LBSTraceClient;
import com.quarilor.consumer_android.Base.BaseActivity;
import com.quarilor.consumer_android.Entity.ComplaintSon;
import com.quarilor.consumer_android.R;
import com.quarilor.consumer_android.Utils.AuthResult;
import com.quarilor.consumer_android.Utils.MarqueeText;
import com.quarilor.consumer_android.Utils.NetworkUtils;
import com.quarilor.consumer_android.Utils.ToastUtils;
import com.quarilor.consumer_android.alipay.PayResult;
import com.quarilor.core.chat.weight.ChatMessageBottomView;

import de.hdodenhof.circleimageview.CircleImageView;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class CarpoolSuccess1Activity extends BaseActivity implements View.OnClickListener{

    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_AUTH_FLAG = 2;

    private ChatMessageBottomView message_img;
    private CircleImageView mine_circle_icon;//司机头像
    private ImageView carpool_reward;//打赏
    private Dialog dialog_pay;//打赏支付dialog
    private Dialog dialog;
    private Dialog dialog_Evaluation;
    private Dialog dialog_arrived;

    private LatLonPoint mStartPoint;//起点
    private LatLonPoint mEndPoint;//终点
    private LatLonPoint mStartPoint1;
    private LatLonPoint mEndPoint1;
    private double startLat;//起点纬度
    private double startLng;//起点经度
    private double endLat;//终点纬度
    private double endLng;//终点经度
    private String startAddr;//起点具体
    private String endAddr;//终点具体地址
    private String businessAreaName;//商圈名称
    private String mainOrderId, subOrderId;//主订单Id、子订单Id
    private int subOrderStatus;//子订单状态

    private Button button_feedback, button_cancel;// 申诉 取消 按钮
    private RelativeLayout relative_immediately;// 出发行程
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

    private int amount = 5;

    private AMap aMap;
    private MapView mapview;
    private Marker marker;
    private LBSTraceClient lbsTraceClient;

    // 时间显示
    private TextView countdown;
    private long lastClick;
    private long sleepTime;
    private Dialog loadingDialog;

    private List<ComplaintSon> list_Safety;

    /**
     * 支付
     */
    private String payWay;
    private Runnable payRunnable;

    /**
     * Created while the activity is built on the main thread, so this handler runs there and may
     * touch dialogs and call finish(). Whoever posts to it must put a Map<String, String> in
     * msg.obj, because both cases cast it unchecked.
     */
    private Handler mHandler = new Handler() {
        @Override
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    String result = payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus(); // 返回码  判断是否支付成功
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // Only status "9000" closes the reward dialog and shows a toast. Any other
                        // status leaves the dialog open with no message, so dialog_pay must
                        // already exist before a pay result arrives.
                        dialog_pay.dismiss();
                        ToastUtils.showToast(CarpoolSuccess1Activity.this, "打赏成功");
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
                        // Success and failure both set REQUEST_CODE_101 as the result and close
                        // the page; the success path only adds a log line.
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
    private static final int REQUEST_CODE_101 = 101;
    private TextView drivingexperience;
    private Handler handler = new Handler();
    private long leftTime = 0L;// 倒计时剩余秒数
    private int receivedPeopleNum = 0;// 成团人数
    private int appraisal = 1;// 是否评价过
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
    private int isCurrentPage;//判断是否在拼友详情页
    private int isAppraisal;//是否评价
    private String name;

    private Handler handler_driver = new Handler();

    // 获取司机位置并在地图上更新标记，成功后每8秒重新获取
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            HashMap<String, String> hashMap = new HashMap<>();
            // A missing order id or phone is left out of the request instead of being sent as
            // null.
            if (mainOrderId != null) {
                hashMap.put("mainOrderId", mainOrderId);
            }
            if (phone != null) {
                hashMap.put("phone", phone);
            }
            NetworkUtils.sendPost("http://api.carpool.example/userCarpool/order/findDriverAddress", hashMap,
                    CarpoolSuccess1Activity.this, new NetworkUtils.HttpCallback() {
                @Override
                public void onSuccess(JSONObject res) {
                    // A null reply ends polling, since no new run is posted.
                    if (res == null) {
                        return;
                    }
                    try {
                        // The reply must have code 1 and a non-null data object. Otherwise the
                        // marker stays as it is and polling stops.
                        if (res.getInt("code") == 1 && !res.isNull("data")) {
                            double lng = res.getJSONObject("data").getDouble("lng");
                            double lat = res.getJSONObject("data").getDouble("lat");
                            // The marker is changed inside runOnUiThread, so the map is only
                            // touched on the UI thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // The old marker is removed before the coordinates are
                                        // checked. A reply with a zero coordinate therefore clears
                                        // the driver from the map.
                                        if (marker != null) {
                                            marker.remove();
                                        }
                                        // A 0.0 latitude or longitude counts as "no position". No
                                        // marker is drawn and no further poll is posted.
                                        if (lng != 0.0 && lat != 0.0) {
                                            LatLng endlatLng = new LatLng(lat, lng);
                                            marker = aMap.addMarker(new MarkerOptions()
                                                    .position(endlatLng)
                                                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.taxi)));
                                            // This is the only place polling is rescheduled. To
                                            // stop it, remove runnable from handler_driver.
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
            // Zero means no countdown is running, so the tick does nothing and does not post
            // itself again.
            if (leftTime != 0L) {
                // The value drops before it is shown, so a start of 3 shows the text for 2, then
                // 1, then "00:00".
                leftTime--;
                if (leftTime > 0L) {
                    String formatLongToTimeStr = formatLongToTimeStr(leftTime);
                    countdown.setText(formatLongToTimeStr);
                    handler.postDelayed(this, 1000L);
                } else {
                    // On reaching zero, the stop handler resets leftTime and removes any pending
                    // tick, and the label is fixed at "00:00".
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
            // Only what == 1 stops the countdown; other messages pass to the base handler
            // untouched.
            if (msg.what == 1) {
                leftTime = 0L;
                handler.removeCallbacks(update_thread);
            }
            super.handleMessage(msg);
        }
    };


    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_carpool_success1);
        Intent intent = getIntent();
        // The extras may be missing, leaving mainOrderId and subOrderId null; the poll request
        // then omits mainOrderId.
        if (intent != null) {
            mainOrderId = intent.getStringExtra("mainOrderId");
            subOrderId = intent.getStringExtra("subOrderId");
        }
        initView(bundle);
        // The trace client is created after initView, so nothing called from initView can use it
        // yet.
        lbsTraceClient = new LBSTraceClient(getApplicationContext());
    }

    // 页面初始化
    private void initView(Bundle savedInstanceState) {
        // These page flags are reset every time the view is set up.
        isCurrentPage = 1;

        appraisal = 1;
        SharedPreferences preferences = getSharedPreferences("transition", 0);
        phone = preferences.getString("phone", null);

        String userId = preferences.getString("userId", null);
        getSharedPreferences("tokens", 0);


        // The push alias is only set when a user id is stored; 0 is passed as the sequence number.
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

        // EventBus throws if the same subscriber is registered twice, so registration is guarded.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // All views are looked up before these calls run, so init, initNetwork and initdata can
        // fill them.
        init(savedInstanceState);
        initNetwork();
        initdata();

        // A null listener gives the row no click action. setOnClickListener still marks it
        // clickable, so taps are taken here and do not reach the parent.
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


}
