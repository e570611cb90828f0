package com.quarilor.consumer_android.Carpool;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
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
import com.quarilor.consumer_android.Entity.Person;
import com.quarilor.consumer_android.R;
import com.quarilor.consumer_android.Utils.AuthResult;
import com.quarilor.consumer_android.Utils.MarqueeText;
import com.quarilor.consumer_android.Utils.NetworkUtils;

import de.hdodenhof.circleimageview.CircleImageView;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class CarpoolSuccess1Activity extends BaseActivity implements View.OnClickListener {

    private MapView mapview;

    private RelativeLayout relative_immediately;
    private CircleImageView mine_circle_icon;
    private TextView carpool_start_Address, carpool_end_Address;
    private TextView text_ordestatus, text_time, text_maxnum, text_passengers, text_payway, text_hint, textisProxyOrder,
            carpool_title, carpool_notification_one, driverContactname, text_carno, text_carage, text_mileage;
    private Button button_cancel, button_feedback;
    private RelativeLayout traveltime;

    private ImageView carpool_reward, image_refund;

    private TextView countdown;

    private Dialog dialog_pay, dialog_arrived;

    private LinearLayout linear_call;

    //电话
    private TextView callphone, drivingexperience;
    private String driverContactPhone;
    private String driverContactMan;
    private String driverHeadImg;
    private String phone;
    private String name;
    private int appraisal;
    private int isAppraisal;
    private String strtime;
    private String mainOrderId;
    private String subOrderId;
    private int subOrderStatus;
    private String carAge;
    private String drivingAge;
    private String carNo;


    private long lastClick;
    private long sleepTime;
    private AMap aMap;
    private LatLonPoint mStartPoint;
    private LatLonPoint mEndPoint;
    private LatLonPoint mStartPoint1;
    private LatLonPoint mEndPoint1;
    private LinearLayout tostart_bottom, tostart_top, driverinformation;

    private Dialog dialog;

    private Marker marker;

    private LBSTraceClient lbsTraceClient;

    private MarqueeText marqueetext;
    private String businessAreaName;
    private String isComplaint;

    private double startLat, startLng;
    private double endLat, endLng;

    private static final int REQUEST_CODE_101 = 101;

    private int isCurrentPage;

    private Runnable payRunnable;
    private int amount = 5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_carpool_success1);

        //获取上个界面传过来的值
        Intent intent = getIntent();
        // The extras stay null if the launcher did not pass them. Later requests must allow for
        // that.
        if (intent != null) {
            mainOrderId = intent.getStringExtra("mainOrderId");
            subOrderId = intent.getStringExtra("subOrderId");
        }

        initView(savedInstanceState);
        // This is created after initView, so it is still null while initView, init and initNetwork
        // run.
        lbsTraceClient = new LBSTraceClient(getApplicationContext());

    }

    private void initView(Bundle savedInstanceState) {

        // These defaults are set before init and initNetwork run, so those calls see them.
        isCurrentPage = 1;
        appraisal = 1;
        SharedPreferences preferences = getSharedPreferences("transition", MODE_PRIVATE);
        // phone is null when nothing is stored. The driver-position request then omits it.
        phone = preferences.getString("phone", null);
        //得到用户ID
        String userId = preferences.getString("userId", null);
        //设置别名
        if (userId != null) {
            // The alias is registered only when a user id is stored. Without one, pushes aimed at
            // this user cannot reach the device.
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

        // init and initNetwork run before the click listeners below are attached. Taps during this
        // setup are not handled by this activity.
        init(savedInstanceState);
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

    private List<Person> list_Safety;

    private String startAddr;
    private String endAddr;
    private int receivedPeopleNum = 0;
    private String tripSort = "--";
    private String arrivalTime = "--";
    private String minutes;
    private String seconds;

    private long leftTime = 0;

    private String payWay;

    Handler handler = new Handler();
    Runnable update_thread = new Runnable() {
        @Override
        public void run() {
            // leftTime == 0 means no countdown is running. The runnable then does nothing and does
            // not repost itself. Example: leftTime 3 shows 2, then 1, and on the third tick shows
            // "00:00".
            if (leftTime != 0) {
                leftTime--;
                if (leftTime > 0) {
                    String time = formatLongToTimeStr(leftTime);//秒数转时间格式
                    countdown.setText(time);
                    handler.postDelayed(this, 1000);
                } else {
                    Message message = new Message();
                    message.what = 1;
                    // handlerStop clears leftTime and removes any pending tick, so a stray post
                    // cannot restart the count.
                    handlerStop.sendMessage(message);
                    countdown.setText("00:00");
                }
            }
        }
    };

    final Handler handlerStop = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                leftTime = 0;
                handler.removeCallbacks(update_thread);
            }
            super.handleMessage(msg);
        }
    };

    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_AUTH_FLAG = 2;

    private Dialog loadingDialog;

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
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        //关闭界面
                        dialog_pay.dismiss();
                        dialog_pay.cancel();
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
                        // Success and failure both return REQUEST_CODE_101 and close the screen,
                        // so the result code alone does not tell the caller how authorization
                        // ended.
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

    private Handler handler_driver = new Handler();

    // 轮询司机位置，每8秒刷新一次地图上的司机标注
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            HashMap<String, String> map = new HashMap<>();
            // mainOrderId is null when the intent had no extra. The key is then left out of the
            // request instead of being sent as null.
            if (mainOrderId != null) {
                map.put("mainOrderId", mainOrderId);
            }
            if (phone != null) {
                map.put("phone", phone);
            }
            NetworkUtils.sendPost("https://api.carpool.example/userCarpool/order/findDriverAddress", map, CarpoolSuccess1Activity.this, new NetworkUtils.HttpCallback() {
                @Override
                public void onSuccess(JSONObject res) {
                    if (res == null) {
                        return;
                    }
                    try {
                        // A missing "result" key throws JSONException, which is caught below and
                        // also stops polling.
                        if (res.getString("result").equals("true")) {
                            if (!res.isNull("data")) {
                                final double lng = res.getJSONObject("data").getDouble("lng");
                                final double lat = res.getJSONObject("data").getDouble("lat");
                                // The map is changed inside runOnUiThread so the marker is always
                                // added from the UI thread.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            // Removing the previous marker first keeps at most one
                                            // driver marker on the map.
                                            if (marker != null) {
                                                marker.remove();
                                            }
                                            // Both values must be non-zero. If either is 0, the
                                            // old marker has already been removed and no new one
                                            // is added, so the driver disappears from the map.
                                            if (lng != 0 && lat != 0) {
                                                LatLng endlatLng = new LatLng(lat, lng);
                                                marker = aMap.addMarker(new MarkerOptions().position(endlatLng).icon(BitmapDescriptorFactory.fromResource(R.drawable.taxi)));
                                                // Polling continues only through this repost. A
                                                // failed result, null data, a JSON error or a zero
                                                // coordinate ends it until something posts the
                                                // runnable again. The 8 seconds count from when the
                                                // reply is handled, so the real interval is 8 s plus
                                                // the request time.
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
}
