/*
 * Shows the detail of one order. It reads a phone, an order id and a payment type from the
 * starting Intent, fetches the user's name and the order with its items from the server, and
 * chooses the visible rows, status text and buttons from the order's status code. initData is the
 * single refresh path: it runs from onCreate, on every resume, after a successful extraction and
 * after mHandler receives an Alipay result, and each run replaces the item adapter and restarts
 * the fifteen-minute payment countdown for unpaid orders. Parsing stores id, orderNo and shopId in
 * fields that later clicks read, so paying, cancelling, refunding, extracting and evaluating
 * depend on a detail reply having been drawn. Depending on the status, the pay and cancel buttons
 * either reach onClick (payment, cancellation dialog) or get their listeners replaced by
 * extraction and refund handlers, and every view change coming from a reply is posted through
 * runOnUiThread.
 */
package com.quarilor.consumer_android.Activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.quarilor.consumer_android.Adapter.OtherAdapter;
import com.quarilor.consumer_android.Base.BaseActivity;
import com.quarilor.consumer_android.Base.MyApplication;
import com.quarilor.consumer_android.Custom.ScrollListView;
import com.quarilor.consumer_android.Entity.OrderDetail;
import com.quarilor.consumer_android.Entity.StoreShop;
import com.quarilor.consumer_android.R;
import com.quarilor.consumer_android.Utils.AuthResult;
import com.quarilor.consumer_android.Utils.MyDialog;
import com.quarilor.consumer_android.Utils.NetworkUtils;
import com.quarilor.consumer_android.alipay.PayResult;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OtherDetailsActivity extends BaseActivity implements View.OnClickListener{

    private ImageView back;
    /**
     * Success dialog for a refund. The refund replies build it only while this field is still
     * null, so at most one is ever created per activity, and its confirm button finishes the
     * activity.
     */
    private Dialog dialog;
    /**
     * Shows the payment countdown as mm:ss text, written once a second by the timer's onTick
     * through formatTime.
     */
    private TextView other_Details_countdown;
    /**
     * Container of the countdown, made visible only by the status 0 branch of initData.
     */
    private RelativeLayout other_Details_countdown_rl;
    private TextView other_Details_storeName;
    private TextView other_Details_storeState;
    private RelativeLayout other_Details_rl;
    /**
     * Remark row, shown only when the order carries a non-empty remark other than the text null.
     */
    private LinearLayout other_Details_cause_ll;
    private TextView other_Details_cause_tv;
    private TextView other_Details_number;
    private TextView other_Details_orderTime;
    private TextView other_Details_pickupTime;
    private TextView other_Details_paymentTime;
    private TextView other_Details_Payment;
    private LinearLayout other_Details_number_ll;
    private LinearLayout other_Details_orderTime_ll;
    private LinearLayout other_Details_pickupTime_ll;
    private LinearLayout other_Details_paymentTime_ll;
    private LinearLayout other_Details_Payment_ll;
    private TextView other_Details_close;
    private LinearLayout other_Details_close_ll;
    private TextView other_Details_reject;
    private LinearLayout other_Details_reject_ll;
    private TextView other_Details_cancel;
    private LinearLayout other_Details_cancel_ll;
    private ScrollView other_details_sl;
    private TextView other_Details_name;
    private TextView other_Details_phone;
    private TextView other_details_reject_tv;
    /**
     * Container of the refusal reason, made visible only by the status 10 branch.
     */
    private LinearLayout other_details_reject_tv_ll;
    private TextView other_Details_evaluateTime;
    private LinearLayout other_Details_evaluateTime_ll;
    /**
     * Pay button for status 0; for status 2 it is relabelled and its listener replaced by the
     * extraction request, after which onClick no longer receives its clicks for the rest of the
     * activity's life.
     */
    private Button other_pay;
    /**
     * Phone from the starting Intent. The info, detail, pay and extraction requests send this
     * value, while the refund and cancellation requests read a phone from the transition
     * SharedPreferences instead.
     */
    private String phone;
    /**
     * Order id from the Intent. It must be non-null because initData calls length on it; an empty
     * value leaves id out of the detail request.
     */
    private String orderId;
    /**
     * Parameters of the latest detail request, rebuilt on every initData call.
     */
    private HashMap<String, String> map;
    /**
     * Order number from the last parsed detail reply; both pay branches send it as payOrderId.
     */
    private String orderNo;
    /**
     * Record id from the last parsed detail reply, used by refund, extraction, cancellation and
     * evaluation. It stays null until the first reply has been parsed.
     */
    private String id;
    private Button other_evaluate;
    /**
     * Shop id from the last parsed detail reply, passed to EvaluateActivity together with id.
     */
    private String shopId;
    /**
     * Payment type from the Intent, not from the server reply. onClick pays through the WeChat SDK
     * when it equals "1" and through Alipay otherwise, so it has to be non-null by the time the
     * pay button is pressed.
     */
    private String payType;
    /**
     * Cancel button. It opens the cancellation dialog through onClick until a status 1 or status 2
     * reply replaces its listener with a refund request.
     */
    private Button other_cancel;
    private String refundAmount;
    /**
     * Items of the last parsed order, rebuilt on every reply and handed to a new OtherAdapter.
     */
    private ArrayList<StoreShop> storeShops;
    private RelativeLayout other_btn_rl;
    /**
     * Time of the last accepted refund click, shared by all four refund paths. It starts at zero,
     * so the first click always passes the 500 ms check.
     */
    private long lastClick;
    private TextView other_Details_extractTime;
    private LinearLayout other_Details_extractTime_ll;
    /**
     * Item list, given a new adapter on every successful detail reply.
     */
    private ScrollListView other_Details_List;
    /**
     * The running payment countdown. It is cancelled before a new one starts and in onDestroy, so
     * repeated refreshes never leave two timers writing the same TextView.
     */
    private CountDownTimer countDownTimer;
    /**
     * Message.what value for an authorisation result; mHandler refreshes the screen on it whether
     * or not it succeeded.
     */
    private static final int SDK_AUTH_FLAG = 2;
    /**
     * Message.what value the Alipay pay thread uses when it posts its result map to mHandler.
     */
    private static final int SDK_PAY_FLAG = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other_details);
        // initView binds the views and also starts the first data load, so nothing else needs to
        // run here.
        initView();
    }
    /**
     * Binds every view, makes the activity the click listener for back, pay, evaluate and cancel,
     * reads the Intent extras and starts loading. The extras have to be read before initData,
     * because initData sends them.
     */
    private void initView() {
        back= (ImageView) findViewById(R.id.back);
        back.setOnClickListener(this);
        other_Details_countdown= (TextView) findViewById(R.id.other_Details_countdown);
        other_Details_countdown_rl=(RelativeLayout)findViewById(R.id.other_Details_countdown_rl);
        other_Details_storeName=(TextView)findViewById(R.id.other_Details_storeName);
        other_Details_storeState= (TextView) findViewById(R.id.other_Details_storeState);
        other_Details_rl=(RelativeLayout)findViewById(R.id.other_Details_rl);
        other_Details_cause_ll=(LinearLayout)findViewById(R.id.other_Details_cause_ll);
        other_Details_cause_tv=(TextView)findViewById(R.id.other_Details_cause_tv);
        other_Details_number= (TextView) findViewById(R.id.other_Details_number);
        other_Details_orderTime=(TextView)findViewById(R.id.other_Details_orderTime);
        other_Details_pickupTime=(TextView)findViewById(R.id.other_Details_pickupTime);
        other_Details_paymentTime=(TextView)findViewById(R.id.other_Details_paymentTime);
        other_Details_extractTime=(TextView)findViewById(R.id.other_Details_extractTime);
        other_Details_evaluateTime=(TextView)findViewById(R.id.other_Details_evaluateTime);
        other_Details_Payment= (TextView) findViewById(R.id.other_Details_Payment);
        other_Details_number_ll=(LinearLayout)findViewById(R.id.other_Details_number_ll);
        other_details_sl=(ScrollView)findViewById(R.id.other_Details_sl);
        other_Details_pickupTime_ll=(LinearLayout)findViewById(R.id.other_Details_pickupTime_ll);
        other_Details_orderTime_ll=(LinearLayout)findViewById(R.id.other_Details_orderTime_ll);
        other_Details_paymentTime_ll=(LinearLayout)findViewById(R.id.other_Details_paymentTime_ll);
        other_Details_extractTime_ll=(LinearLayout)findViewById(R.id.other_Details_extractTime_ll);
        other_Details_evaluateTime_ll=(LinearLayout)findViewById(R.id.other_Details_evaluateTime_ll);
        other_Details_Payment_ll=(LinearLayout)findViewById(R.id.other_Details_Payment_ll);
        other_Details_close=(TextView)findViewById(R.id.other_Details_close);
        other_Details_close_ll=(LinearLayout)findViewById(R.id.other_Details_close_ll);
        other_Details_reject= (TextView) findViewById(R.id.other_Details_reject);
        other_Details_reject_ll=(LinearLayout)findViewById(R.id.other_Details_reject_ll);
        other_Details_cancel= (TextView) findViewById(R.id.other_Details_cancel);
        other_Details_cancel_ll=(LinearLayout)findViewById(R.id.other_Details_cancel_ll);
        other_Details_name=(TextView)findViewById(R.id.other_Details_name);
        other_Details_phone=(TextView)findViewById(R.id.other_Details_phone);
        other_details_reject_tv_ll=(LinearLayout)findViewById(R.id.other_Details_reject_tv_ll);
        other_details_reject_tv=(TextView)findViewById(R.id.other_Details_reject_tv);
        other_pay=(Button)findViewById(R.id.other_pay);
        other_pay.setOnClickListener(this);
        other_evaluate= (Button) findViewById(R.id.other_evaluate);
        other_evaluate.setOnClickListener(this);
        other_cancel=(Button)findViewById(R.id.other_cancel);
        other_cancel.setOnClickListener(this);
        other_btn_rl=(RelativeLayout)findViewById(R.id.other_btn_rl);
        other_Details_List=(ScrollListView)findViewById(R.id.other_Details_List);
        // 获取从上个页面传递过来的手机号、订单Id和支付方式
        Intent intent = getIntent();
        phone = intent.getStringExtra("phone");
        orderId = intent.getStringExtra("orderId");
        // This payType only selects the payment SDK in onClick; the payment method shown on screen
        // comes from the payType in the server reply.
        payType=intent.getStringExtra("payType");
        // 默认先不显示用户信息
        other_details_sl.setVisibility(View.GONE);
        // 请求数据
        initData();
    }
    /**
     * onResume also runs right after onCreate on first start, so a new screen requests its data
     * twice; after that it reloads whenever the screen comes back, for example from
     * EvaluateActivity or from a payment app.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // 刷新页面
        initData();
    }
    @Override
    protected void onDestroy() {
        // Stops the countdown so that no tick writes to the views of a destroyed activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }
    /**
     * Starts two independent requests, the user info and the order detail. Their replies may
     * arrive in either order, since each one only touches its own views. The detail reply is
     * parsed in full before its code is checked, so a reply without any key read here ends in the
     * catch and leaves the screen as it was.
     */
    private void initData() {
        // 请求用户信息
        initInfo();
        // 请求订单详情
        map = new HashMap<>();
        // A null phone is simply left out of the request.
        if (phone!=null){
            map.put("phone", phone);
        }
        // orderId comes from the Intent; an empty string leaves id out instead of sending an empty
        // value.
        if (orderId.length()>0){
            map.put("id", orderId);
        }
        // The reply is expected to hold data.oOrder, data.s_store and data.oOrderCommodityList;
        // all three are read unconditionally below.
        NetworkUtils.sendPost("https://api.store.example/taxiApp/order/getOrder", map, this, new NetworkUtils.HttpCallback() {
            @Override
            public void onSuccess(JSONObject res) {
                if (res != null) {
                    try {
                        // code is only read here; it is checked inside the UI runnable, where 1
                        // means success and any other value changes nothing.
                        int code = res.getInt("code");
                        OrderDetail orderDetails = new OrderDetail();
                        // getJSONObject and getString throw JSONException for an absent key, which
                        // skips the rest of the reply, including the item list and every view
                        // update.
                        JSONObject jsonObject = res.getJSONObject("data").getJSONObject("oOrder");
                        String string = res.getJSONObject("data").getJSONObject("s_store").getString("shopName");
                        // 店铺id
                        shopId = jsonObject.getString("shopId");
                        // 创建时间
                        long createTime = jsonObject.getLong("createTime");
                        //支付方式
                        String payType = jsonObject.getString("payType");
                        // 状态值
                        String orderStatus = jsonObject.getString("orderStatus");
                        // 备注
                        String userRemarks = jsonObject.getString("userRemarks");
                        // 订单编号
                        orderNo = jsonObject.getString("orderNo");
                        // 唯一标识
                        id = jsonObject.getString("id");
                        // 实际支付
                        Double money = jsonObject.getDouble("money");
                        // orderDetails gathers the values the UI step needs; the status-specific
                        // times are added later, inside the branch that reads each of them.
                        orderDetails.setCreateTime(createTime);
                        orderDetails.setPayType(payType);
                        orderDetails.setOrderStatus(orderStatus);
                        orderDetails.setUserRemarks(userRemarks);
                        orderDetails.setOrderNo(orderNo);

                        /*
                         * 获取oOrderCommodityList数组中字段
                         * */
                        JSONArray jsonArray = res.getJSONObject("data").getJSONArray("oOrderCommodityList");
                        // A new list for every reply, so the adapter built below never shares
                        // items with an earlier refresh.
                        storeShops = new ArrayList<>();
                        // 清空中转集合
                        storeShops.clear();
                        // Each array entry becomes one StoreShop. An entry without any of the six
                        // keys aborts the whole reply through the JSONException catch, so the
                        // screen then shows no items from this reply at all.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            StoreShop storeShop = new StoreShop();
                            storeShop.setId(jsonArray.getJSONObject(i).getString("id"));
                            storeShop.setName(jsonArray.getJSONObject(i).getString("commodityName"));
                            storeShop.setPrice(jsonArray.getJSONObject(i).getDouble("money"));
                            storeShop.setNum(jsonArray.getJSONObject(i).getInt("num"));
                            storeShop.setIsDiscount(jsonArray.getJSONObject(i).getInt("isDiscount"));
                            storeShop.setImage(jsonArray.getJSONObject(i).getString("commodityImageUrl"));
                            storeShops.add(storeShop);
                        }
                        // All view changes are posted to the UI thread, whatever thread the
                        // callback was invoked on.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Any code other than 1 leaves every view untouched, even though
                                // the reply was already parsed.
                                if (code == 1) {
                                    // 如果备注不为空且不等于null的时候 显示备注的tv
                                    if (userRemarks.length() > 0 && userRemarks != null && !userRemarks.equals("null")) {
                                        // Shows the remark text and its row together; the else
                                        // branch hides both, so a remark cleared by the server
                                        // disappears on the next refresh.
                                        other_Details_cause_tv.setText(userRemarks);
                                        other_Details_cause_tv.setVisibility(View.VISIBLE);
                                        other_Details_cause_ll.setVisibility(View.VISIBLE);
                                    } else {
                                        other_Details_cause_tv.setVisibility(View.GONE);
                                        other_Details_cause_ll.setVisibility(View.GONE);
                                    }
                                    // Read back from orderDetails; this local shadows the outer
                                    // orderStatus and holds the same value.
                                    String orderStatus = orderDetails.getOrderStatus();
                                    other_Details_number.setText(orderDetails.getOrderNo());
                                    // 提货时间是下单时间后半小时
                                    Date pickupTimedate = new Date(orderDetails.getCreateTime() + 30L * 60 * 1000);
                                    // 创建一个格式化时间的对象
                                    SimpleDateFormat pickupTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                    // 设置提货时间
                                    other_Details_pickupTime.setText(pickupTimeFormat.format(pickupTimedate));

                                    // 默认为创建时间
                                    Date date = new Date(orderDetails.getCreateTime());
                                    // 创建一个格式化时间的对象
                                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                    // 设置标题下单时间
                                    other_Details_orderTime.setText(simpleDateFormat.format(date));
                                    // 设置店铺名称
                                    other_Details_storeName.setText(string);
                                    // money is the order's actual paid amount and is passed along
                                    // with the items; a new adapter replaces the previous one on
                                    // every refresh.
                                    OtherAdapter otherAdapter = new OtherAdapter(storeShops, OtherDetailsActivity.this,money);
                                    other_Details_List.setAdapter(otherAdapter);
                                    // 0:待付款
                                    if (orderStatus.equals("0")) {
                                        // 显示倒计时视图
                                        other_Details_countdown_rl.setVisibility(View.VISIBLE);
                                        // 当前时间
                                        long now = System.currentTimeMillis();
                                        // 订单创建时间
                                        final long orderCreate = orderDetails.getCreateTime();
                                        // 获取倒计时时间，下单后十五分钟
                                        final long remaining = orderCreate + 15 * 60 * 1000 - now;
                                        // A timer left from an earlier refresh is stopped first;
                                        // otherwise two timers would tick into the same text.
                                        if (countDownTimer != null) {
                                            countDownTimer.cancel();
                                        }
                                        // Ticks once a second with the milliseconds still left;
                                        // for example 125,000 ms shows as 02:05. With the 660,000
                                        // ms of an order created four minutes earlier (900,000 −
                                        // 240,000), the display starts near 11:00.
                                        countDownTimer = new CountDownTimer(remaining, 1000) {
                                            @Override
                                            public void onTick(long millisUntilFinished) {
                                                String remainingText = formatTime(millisUntilFinished);
                                                other_Details_countdown.setText(remainingText);
                                            }

                                            @Override
                                            public void onFinish() {
                                            }
                                        };
                                        countDownTimer.start();
                                        // 设置状态
                                        other_Details_storeState.setText("待付款");
                                        // 显示支付按钮
                                        other_pay.setVisibility(View.VISIBLE);
                                        // 显示取消按钮
                                        other_cancel.setVisibility(View.VISIBLE);
                                    }else {
                                        // Every non-zero status first hides the pay button; the
                                        // status 2 branch below shows it again as the extraction
                                        // button.
                                        other_pay.setVisibility(View.GONE);
                                    }
                                    // 1:已下单待接单
                                    if (orderStatus.equals("1")) {
                                        // The try covers the whole branch. If paySuccessTime is
                                        // absent, the status text, payment method row and cancel
                                        // button have already been set, but the payment time and
                                        // the refund listener are skipped.
                                        try {
                                            // 待接单

                                            other_Details_storeState.setText("待接单");
                                            other_Details_Payment_ll.setVisibility(View.VISIBLE);
                                            // Payment method label: "0" shows Alipay, any other
                                            // value shows WeChat.
                                            if (orderDetails.getPayType().equals("0")){
                                                other_Details_Payment.setText("支付宝");
                                            }else {
                                                other_Details_Payment.setText("微信");
                                            }
                                            // Only the views this branch touches change; rows that
                                            // an earlier refresh made visible stay as they were.
                                            other_Details_paymentTime_ll.setVisibility(View.VISIBLE);
                                            other_cancel.setVisibility(View.VISIBLE);
                                            long paySuccessTime = jsonObject.getLong("paySuccessTime");
                                            orderDetails.setPaySuccessTime(paySuccessTime);
                                            Date paymentTimedate = new Date(orderDetails.getPaySuccessTime());
                                            // 创建一个格式化时间的对象
                                            SimpleDateFormat paymentTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                            other_Details_paymentTime.setText(paymentTimeFormat.format(paymentTimedate));
                                            // 退款
                                            other_cancel.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    // Clicks within 500 ms of the last accepted one are
                                                    // dropped: a click at 1,000 ms is accepted, one at
                                                    // 1,400 ms is ignored (400 ≤ 500), and one at 1,600
                                                    // ms is accepted (600 after 1,000).
                                                    long timeD = System.currentTimeMillis() - lastClick;
                                                    if (timeD <= 500) {
                                                        return;
                                                    }
                                                    lastClick = System.currentTimeMillis();
                                                    // 支付宝
                                                    if (orderDetails.getPayType().equals("0")) {
                                                        HashMap<String, String> map = new HashMap<>();
                                                        // The phone comes from the transition
                                                        // SharedPreferences, not from the Intent; if the
                                                        // entry is absent, phone is left out of the request.
                                                        SharedPreferences pre = getSharedPreferences("transition",MODE_PRIVATE);
                                                        String phone = pre.getString("phone", null);
                                                        if (phone != null) {
                                                            map.put("phone", phone);
                                                        }
                                                        // id is the record id from the detail reply, not the
                                                        // orderId passed in by the Intent.
                                                        map.put("orderId", id);
                                                        // Refunds the whole paid amount; String.valueOf on
                                                        // the Double gives, for example, "12.5" for 12.5 and
                                                        // "20.0" for 20.
                                                        map.put("refundAmount", String.valueOf(money));
                                                        NetworkUtils.sendPost("https://api.store.example/taxiApp/PayController/refund", map, OtherDetailsActivity.this, new NetworkUtils.HttpCallback() {
                                                            @Override
                                                            public void onSuccess(JSONObject res) {
                                                                if (res != null) {
                                                                    try {
                                                                        int code = res.getInt("code");
                                                                        String msg = res.getString("msg");
                                                                        runOnUiThread(new Runnable() {
                                                                            @Override
                                                                            public void run() {
                                                                                // On success the activity's dialog field is built
                                                                                // and shown once, and its confirm button closes the
                                                                                // screen. A later success while that dialog exists
                                                                                // shows nothing more.
                                                                                if (code == 1) {
                                                                                    if (dialog == null) {
                                                                                        dialog = dialog_one(OtherDetailsActivity.this, msg);
                                                                                        dialog.show();
                                                                                    }
                                                                                } else {
                                                                                    // Failures show MyDialog's dialog with the server
                                                                                    // message; it is built fresh each time and is not
                                                                                    // stored in the dialog field.
                                                                                    MyDialog.dialog_one(OtherDetailsActivity.this, msg).show();
                                                                                }
                                                                            }
                                                                        });
                                                                    } catch (JSONException e) {
                                                                        e.printStackTrace();
                                                                    }
                                                                }
                                                            }

                                                            @Override
                                                            public void onError(String msg) {
                                                                super.onError(msg);
                                                                // Network errors are only logged; the user sees no
                                                                // message, and the button can be pressed again after
                                                                // 500 ms.
                                                                Log.e("TAG", "onError: " + msg);
                                                            }
                                                        });
                                                    } else {
                                                        // WeChat branch: same parameters and reply handling
                                                        // as the Alipay branch above; only the endpoint
                                                        // differs.
                                                        HashMap<String, String> map = new HashMap<>();
                                                        SharedPreferences pre = getSharedPreferences("transition",MODE_PRIVATE);
                                                        String phone = pre.getString("phone", null);
                                                        if (phone != null) {
                                                            map.put("phone", phone);
                                                        }
                                                        map.put("orderId", id);
                                                        map.put("refundAmount", String.valueOf(money));
                                                        NetworkUtils.sendPost("https://api.store.example/taxiApp/PayController/Wxrefund", map, OtherDetailsActivity.this, new NetworkUtils.HttpCallback() {
                                                            @Override
                                                            public void onSuccess(JSONObject res) {
                                                                if (res != null) {
                                                                    try {
                                                                        int code = res.getInt("code");
                                                                        String msg = res.getString("msg");
                                                                        runOnUiThread(new Runnable() {
                                                                            @Override
                                                                            public void run() {
                                                                                if (code == 1) {
                                                                                    if (dialog == null) {
                                                                                        dialog = dialog_one(OtherDetailsActivity.this, msg);
                                                                                        dialog.show();
                                                                                    }
                                                                                } else {
                                                                                    MyDialog.dialog_one(OtherDetailsActivity.this, msg).show();
                                                                                }
                                                                            }
                                                                        });
                                                                    } catch (JSONException e) {
                                                                        e.printStackTrace();
                                                                    }
                                                                }
                                                            }

                                                            @Override
                                                            public void onError(String msg) {
                                                                super.onError(msg);
                                                                Log.e("TAG", "onError: " + msg);
                                                            }
                                                        });
                                                    }

                                                }
                                            });
                                        } catch (JSONException e) {
                                            // A JSONException here stops only this branch; the
                                            // views set before it keep their new values.
                                            e.printStackTrace();
                                        }
                                    } else if (orderStatus.equals("2")) {
                                        // Same display and refund handling as status 1, plus the
                                        // pay button turned into the extraction button.
                                        try {
                                            // 待提取
                                            other_Details_storeState.setText("待提取");
                                            other_Details_Payment_ll.setVisibility(View.VISIBLE);
                                            if (orderDetails.getPayType().equals("0")){
                                                other_Details_Payment.setText("支付宝");
                                            }else {
                                                other_Details_Payment.setText("微信");
                                            }
                                            other_Details_paymentTime_ll.setVisibility(View.VISIBLE);
                                            // The cancel button stays visible, and its listener
                                            // below sends a full refund, as in status 1.
                                            other_cancel.setVisibility(View.VISIBLE);
                                            // 显示支付按钮
                                            other_pay.setVisibility(View.VISIBLE);
                                            // 文本显示为已提取
                                            other_pay.setText("已提取");
                                            // An absent paySuccessTime skips the payment time,
                                            // both listener replacements and the rest of this
                                            // branch.
                                            long paySuccessTime = jsonObject.getLong("paySuccessTime");
                                            orderDetails.setPaySuccessTime(paySuccessTime);
                                            Date paymentTimedate = new Date(orderDetails.getPaySuccessTime());
                                            // 创建一个格式化时间的对象
                                            SimpleDateFormat paymentTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                            other_Details_paymentTime.setText(paymentTimeFormat.format(paymentTimedate));
                                            // 退款
                                            other_cancel.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    long timeD = System.currentTimeMillis() - lastClick;
                                                    if (timeD <= 500) {
                                                        return;
                                                    }
                                                    lastClick = System.currentTimeMillis();
                                                    // 支付宝
                                                    if (orderDetails.getPayType().equals("0")) {
                                                        HashMap<String, String> map = new HashMap<>();
                                                        SharedPreferences pre = getSharedPreferences("transition",MODE_PRIVATE);
                                                        String phone = pre.getString("phone", null);
                                                        if (phone != null) {
                                                            map.put("phone", phone);
                                                        }
                                                        map.put("orderId", id);
                                                        // The amount is the money value captured when this
                                                        // listener was created, so a later refresh installs
                                                        // a new listener carrying the new amount.
                                                        map.put("refundAmount", String.valueOf(money));
                                                        NetworkUtils.sendPost("https://api.store.example/taxiApp/PayController/refund", map, OtherDetailsActivity.this, new NetworkUtils.HttpCallback() {
                                                            @Override
                                                            public void onSuccess(JSONObject res) {
                                                                if (res != null) {
                                                                    try {
                                                                        int code = res.getInt("code");
                                                                        String msg = res.getString("msg");
                                                                        runOnUiThread(new Runnable() {
                                                                            @Override
                                                                            public void run() {
                                                                                if (code == 1) {
                                                                                    if (dialog == null) {
                                                                                        dialog = dialog_one(OtherDetailsActivity.this, msg);
                                                                                        dialog.show();
                                                                                    }
                                                                                } else {
                                                                                    MyDialog.dialog_one(OtherDetailsActivity.this, msg).show();
                                                                                }
                                                                            }
                                                                        });
                                                                    } catch (JSONException e) {
                                                                        e.printStackTrace();
                                                                    }
                                                                }
                                                            }

                                                            @Override
                                                            public void onError(String msg) {
                                                                super.onError(msg);
                                                                Log.e("TAG", "onError: " + msg);
                                                            }
                                                        });
                                                    } else {
                                                        HashMap<String, String> map = new HashMap<>();
                                                        SharedPreferences pre = getSharedPreferences("transition",MODE_PRIVATE);
                                                        String phone = pre.getString("phone", null);
                                                        if (phone != null) {
                                                            map.put("phone", phone);
                                                        }
                                                        map.put("orderId", id);
                                                        map.put("refundAmount", String.valueOf(money));
                                                        NetworkUtils.sendPost("https://api.store.example/taxiApp/PayController/Wxrefund", map, OtherDetailsActivity.this, new NetworkUtils.HttpCallback() {
                                                            @Override
                                                            public void onSuccess(JSONObject res) {
                                                                if (res != null) {
                                                                    try {
                                                                        int code = res.getInt("code");
                                                                        String msg = res.getString("msg");
                                                                        runOnUiThread(new Runnable() {
                                                                            @Override
                                                                            public void run() {
                                                                                if (code == 1) {
                                                                                    if (dialog == null) {
                                                                                        dialog = dialog_one(OtherDetailsActivity.this, msg);
                                                                                        dialog.show();
                                                                                    }
                                                                                } else {
                                                                                    MyDialog.dialog_one(OtherDetailsActivity.this, msg).show();
                                                                                }
                                                                            }
                                                                        });
                                                                    } catch (JSONException e) {
                                                                        e.printStackTrace();
                                                                    }
                                                                }
                                                            }

                                                            @Override
                                                            public void onError(String msg) {
                                                                super.onError(msg);
                                                                Log.e("TAG", "onError: " + msg);
                                                            }
                                                        });
                                                    }
                                                }
                                            });
                                            // Replaces onClick for this button: pressing it posts
                                            // the record id to the extraction endpoint instead of
                                            // starting a payment. Unlike the refund requests, this
                                            // uses the Intent's phone field.
                                            other_pay.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    // 请求数据
                                                    HashMap<String, String> map = new HashMap<>();
                                                    if (phone != null) {
                                                        map.put("phone", phone);
                                                    }
                                                    // id is read when the button is clicked, so it is
                                                    // the value from the most recent parsed reply.
                                                    map.put("id", id);
                                                    NetworkUtils.sendPost("https://api.store.example/taxiApp/order/extractOrder", map, OtherDetailsActivity.this, new NetworkUtils.HttpCallback() {
                                                        @Override
                                                        public void onSuccess(JSONObject res) {
                                                            if (res != null) {
                                                                try {
                                                                    int code = res.getInt("code");
                                                                    runOnUiThread(new Runnable() {
                                                                        @Override
                                                                        public void run() {
                                                                            // Success reloads the detail so the new status is
                                                                            // drawn; other codes change nothing on screen.
                                                                            if (code == 1) {
                                                                                initData();
                                                                            }
                                                                        }
                                                                    });
                                                                } catch (JSONException e) {
                                                                    e.printStackTrace();
                                                                }
                                                            }
                                                        }

                                                        @Override
                                                        public void onError(String msg) {
                                                            // Errors here are neither logged nor shown.
                                                            super.onError(msg);
                                                        }
                                                    });
                                                }
                                            });
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    } else if (orderStatus.equals("6")) {
                                        /*
                                         * 六 待评价
                                         * */
                                        try {
                                            // Status 6 shows the evaluate button, which onClick
                                            // handles by opening EvaluateActivity.
                                            other_evaluate.setVisibility(View.VISIBLE);
                                            // 待评价
                                            other_Details_storeState.setText("待评价");
                                            other_Details_Payment_ll.setVisibility(View.VISIBLE);
                                            // Hides the cancel and pay buttons that an earlier
                                            // refresh may have shown for statuses 0 to 2.
                                            other_cancel.setVisibility(View.GONE);
                                            other_pay.setVisibility(View.GONE);
                                            if (orderDetails.getPayType().equals("0")){
                                                other_Details_Payment.setText("支付宝");
                                            }else {
                                                other_Details_Payment.setText("微信");
                                            }
                                            other_Details_paymentTime_ll.setVisibility(View.VISIBLE);
                                            // Both paySuccessTime and ztFinallyConfirmTime are
                                            // required; if either is absent, the rows after it
                                            // stay empty.
                                            long paySuccessTime = jsonObject.getLong("paySuccessTime");
                                            orderDetails.setPaySuccessTime(paySuccessTime);
                                            Date paymentTimedate = new Date(orderDetails.getPaySuccessTime());
                                            // 创建一个格式化时间的对象
                                            SimpleDateFormat paymentTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                            other_Details_paymentTime.setText(paymentTimeFormat.format(paymentTimedate));
                                            // 显示提取时间
                                            other_Details_extractTime_ll.setVisibility(View.VISIBLE);
                                            // ztFinallyConfirmTime is shown as the extraction
                                            // time.
                                            long ztFinallyConfirmTime = jsonObject.getLong("ztFinallyConfirmTime");
                                            orderDetails.setZtFinallyConfirmTime(ztFinallyConfirmTime);
                                            Date ZtFinallydate = new Date(orderDetails.getZtFinallyConfirmTime());
                                            // 创建一个格式化时间的对象
                                            SimpleDateFormat ZtFinallyFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                            other_Details_extractTime.setText(ZtFinallyFormat.format(ZtFinallydate));
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    } else if (orderStatus.equals("7")) {
                                        try {
                                            // 已完成
                                            other_Details_storeState.setText("已完成");
                                            // Status 7 shows the payment, extraction and
                                            // evaluation times; each getLong that finds no key
                                            // stops the branch at that point.
                                            other_Details_Payment_ll.setVisibility(View.VISIBLE);
                                            if (orderDetails.getPayType().equals("0")){
                                                other_Details_Payment.setText("支付宝");
                                            }else {
                                                other_Details_Payment.setText("微信");
                                            }
                                            other_Details_paymentTime_ll.setVisibility(View.VISIBLE);
                                            long paySuccessTime = jsonObject.getLong("paySuccessTime");
                                            orderDetails.setPaySuccessTime(paySuccessTime);
                                            Date paymentTimedate = new Date(orderDetails.getPaySuccessTime());
                                            // 创建一个格式化时间的对象
                                            SimpleDateFormat paymentTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                            other_Details_paymentTime.setText(paymentTimeFormat.format(paymentTimedate));
                                            // 显示提取时间
                                            other_Details_extractTime_ll.setVisibility(View.VISIBLE);
                                            long ztFinallyConfirmTime = jsonObject.getLong("ztFinallyConfirmTime");
                                            orderDetails.setZtFinallyConfirmTime(ztFinallyConfirmTime);
                                            Date ZtFinallydate = new Date(orderDetails.getZtFinallyConfirmTime());
                                            // 创建一个格式化时间的对象
                                            SimpleDateFormat ZtFinallyFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                            other_Details_extractTime.setText(ZtFinallyFormat.format(ZtFinallydate));
                                            // 显示评论时间
                                            other_Details_evaluateTime_ll.setVisibility(View.VISIBLE);
                                            // giveMarkTime is shown as the evaluation time.
                                            long giveMarkTime = jsonObject.getLong("giveMarkTime");
                                            orderDetails.setGiveMarkTime(giveMarkTime);
                                            Date evaluateTimedate = new Date(orderDetails.getGiveMarkTime());
                                            // 创建一个格式化时间的对象
                                            SimpleDateFormat evaluateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                            other_Details_evaluateTime.setText(evaluateTimeFormat.format(evaluateTimedate));
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    } else if (orderStatus.equals("8")) {
                                        try {
                                            //交易关闭
                                            other_Details_storeState.setText("交易关闭");
                                            // Closed orders show only the status label and the
                                            // time from timeOutCancelTime in the close row.
                                            long timeOutCancelTime = jsonObject.getLong("timeOutCancelTime");
                                            orderDetails.setTimeOutCancelTime(timeOutCancelTime);
                                            Date paymentTimedate = new Date(orderDetails.getTimeOutCancelTime());
                                            // 创建一个格式化时间的对象
                                            SimpleDateFormat paymentTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                            other_Details_close.setText(paymentTimeFormat.format(paymentTimedate));
                                            // The close row is shown only after its text is set,
                                            // so an absent timeOutCancelTime leaves it hidden.
                                            other_Details_close_ll.setVisibility(View.VISIBLE);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    } else if (orderStatus.equals("10")) {
                                        /*
                                         * 10 已拒单
                                         * 拒绝原因显示在 other_details_reject_tv 和 other_details_reject_tv_ll
                                         * */
                                        try {
                                            // The reason rows are made visible before refuseReason
                                            // is read; if it is absent, they stay visible while
                                            // the status label and refusal time stay unset.
                                            other_details_reject_tv.setVisibility(View.VISIBLE);
                                            other_details_reject_tv_ll.setVisibility(View.VISIBLE);
                                            other_details_reject_tv.setText(jsonObject.getString("refuseReason"));
                                            other_Details_storeState.setText("已拒单");
                                            other_Details_reject_ll.setVisibility(View.VISIBLE);
                                            // refuseOrderTime is shown as the refusal time in the
                                            // reject row.
                                            long refuseOrderTime = jsonObject.getLong("refuseOrderTime");
                                            orderDetails.setRefuseOrderTime(refuseOrderTime);
                                            Date paymentTimedate = new Date(orderDetails.getRefuseOrderTime());
                                            // 创建一个格式化时间的对象
                                            SimpleDateFormat paymentTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                            other_Details_reject.setText(paymentTimeFormat.format(paymentTimedate));
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    } else if (orderStatus.equals("9")) {
                                        try {
                                            // 已取消
                                            other_Details_storeState.setText("已取消");
                                            // The cancel row is made visible before
                                            // cancelOrderTime is read, so an absent time leaves
                                            // the row shown with no time text.
                                            other_Details_cancel_ll.setVisibility(View.VISIBLE);
                                            long cancelOrderTime = jsonObject.getLong("cancelOrderTime");
                                            orderDetails.setCancelOrderTime(cancelOrderTime);
                                            Date paymentTimedate = new Date(orderDetails.getCancelOrderTime());
                                            // 创建一个格式化时间的对象
                                            SimpleDateFormat paymentTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                            other_Details_cancel.setText(paymentTimeFormat.format(paymentTimedate));
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                        });

                    } catch (JSONException e) {
                        // Reached when any unconditional key of the reply is absent; nothing is
                        // drawn and the previous content stays.
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(String msg) {
                super.onError(msg);
                // Detail errors are only logged; the screen keeps whatever an earlier refresh
                // drew.
                Log.e("TAG", "onError: " + msg);
            }
        });
    }

    /**
     * 获取个人信息
     * */
    private void initInfo() {
        // Sends only the phone; with a null phone the request map is empty.
        HashMap<String,String>map=new HashMap<>();
        if (phone!=null){
            map.put("phone", phone);
        }
        NetworkUtils.sendPost("https://api.store.example/taxiApp/user/getOneUserByPhone", map, this, new NetworkUtils.HttpCallback() {
            @Override
            public void onSuccess(JSONObject res) {
                if (res!=null){
                    try {
                        int code = res.getInt("code");
                        // Code 1 shows the user block with the server's username and the Intent's
                        // phone; any other code hides it again.
                        if (code==1){
                            // 用户名
                            String username = res.getJSONObject("data").getString("username");
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    other_details_sl.setVisibility(View.VISIBLE);
                                    other_Details_name.setText(username);
                                    // Shows the phone passed in by the Intent, not one returned by
                                    // the server.
                                    other_Details_phone.setText(phone);
                                }
                            });
                        }else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    other_details_sl.setVisibility(View.GONE);
                                }
                            });
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(String msg) {
                super.onError(msg);
                Log.e("TAG", "onError: "+msg );
            }
        });
    }
    /**
     * Turns milliseconds into a zero-padded mm:ss string. Days and hours are computed and
     * subtracted first, so minutes and seconds are what is left inside the current hour, and the
     * hour itself is not printed: 3,661,000 ms gives 1 h 1 min 1 s and returns 01:01. For values
     * under one hour nothing is lost; 754,000 ms gives 12:34. Division truncates, so 59,999 ms
     * shows 00:59.
     */
    public static String formatTime(Long ms) {
        // Unit sizes in milliseconds; one day is 86,400,000, which still fits in an Integer.
        Integer ss = 1000;
        Integer mi = ss * 60;
        Integer hh = mi * 60;
        Integer dd = hh * 24;
        // Long divided by Integer is long division, so each step truncates toward zero.
        Long day = ms / dd;
        Long hour = (ms - day * dd) / hh;
        Long minute = (ms - day * dd - hour * hh) / mi;
        Long second = (ms - day * dd - hour * hh - minute * mi) / ss;
        // Only minutes and seconds are appended; day and hour are used only to strip whole days
        // and hours from the remainder.
        StringBuffer sb = new StringBuffer();
        // Pads single digits with a leading zero; for non-negative input, minute stays below 60,
        // so two digits suffice.
        if (minute < 10) {
            sb.append("0" + minute + ":");
        } else {
            sb.append(minute + ":");
        }
        if (second < 10) {
            sb.append("0" + second);
        } else {
            sb.append(second);
        }

        return sb.toString();
    }

    /**
     * Builds a full-screen dialog without a title bar, with the given text in customText, and
     * returns it without showing it. Touching outside does not close it, and its confirm button
     * closes the dialog and finishes the activity; the refund success paths use it to leave the
     * screen.
     */
    public Dialog dialog_one(final Context context, String text) {
        // 样式
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Drawable d = new ColorDrawable(ContextCompat.getColor(context,R.color.line_font));
        // Alpha 200 of 255 makes the line_font background about 78% opaque, so the screen behind
        // stays faintly visible.
        d.setAlpha(200);
        dialog.setContentView(R.layout.dialog);
        // The size is set after setContentView so the dialog window covers the whole screen.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setBackgroundDrawable(d);

        dialog.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes the dialog and then finishes the activity, so confirming a successful
                // refund returns to the previous screen.
                dialog.dismiss();
                dialog.cancel();
                finish();
            }
        });

        // Only the confirm button can close this dialog; touches outside it are ignored.
        dialog.setCanceledOnTouchOutside(false);
        // 内容
        TextView customText = (TextView) dialog.findViewById(R.id.customText);
        // customText has to exist in R.layout.dialog, because the text is set without a null
        // check.
        customText.setText(text);

        return dialog;
    }

    /**
     * Created with the activity, on the main thread, so handleMessage and the initData it calls
     * run there. The Alipay pay thread posts its result map to it.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler=new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Log.e("TAG", "handleMessage: 1--------"+resultStatus+"-------"+resultInfo);
                        // 刷新页面
                        initData();
                    } else {
                        Log.e("TAG", "handleMessage: 2--------"+resultStatus+"-------"+resultInfo);
                        // 刷新页面
                        initData();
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
                        Log.e("TAG", "handleMessage: 3--------"+resultStatus+"-------"+authResult.getResultCode());
                        // 刷新页面
                        initData();
                    } else {
                        // 其他状态值则为授权失败
                        Log.e("TAG", "handleMessage: 4--------"+resultStatus+"-------"+authResult.getResultCode());
                        // 刷新页面
                        initData();
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Handles the views registered in initView. The pay button reaches here until a status 2 reply
     * replaces its listener, and the cancel button reaches here until a status 1 or 2 reply
     * replaces its listener.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back:
                // Back only closes the screen; a running countdown is stopped in onDestroy.
                finish();
                break;
            case R.id.other_evaluate:
                // Passes the record id and shop id from the last parsed reply, both null if no
                // reply has been drawn yet.
                Intent intent = new Intent(OtherDetailsActivity.this, EvaluateActivity.class);
                intent.putExtra("id",id);
                intent.putExtra("shopId",shopId);
                startActivity(intent);
                break;
            case R.id.other_pay:
                // The Intent's payType is logged and then decides which SDK is used.
                Log.e("TAG", "onClick: "+payType);
                // 微信付款
                if (payType.equals("1")) {
                    // 补款
                    HashMap<String, String> map = new HashMap<>();
                    // This is the Intent's phone field; a null phone is left out.
                    if (phone != null) {
                        map.put("phone", phone);
                    }
                    // orderNo comes from the last parsed reply, so paying relies on a finished
                    // refresh; an empty value leaves payOrderId out.
                    if (orderNo.length()>0){
                        map.put("payOrderId", orderNo);
                    }
                    // Both branches send the same request; only the way the reply is read differs,
                    // so the reply has to carry the fields of the SDK chosen by payType, or the
                    // JSONException catch ends the attempt without any message.
                    NetworkUtils.sendPost("https://api.store.example/taxiApp/order/orderAddPay", map, OtherDetailsActivity.this, new NetworkUtils.HttpCallback() {
                        @Override
                        public void onSuccess(JSONObject res) {
                            if (res != null) {
                                try {
                                    int code = res.getInt("code");
                                    // The WeChat reply fields are read as strings: appid,
                                    // prepayid, package, timestamp, sign, noncestr and partnerid.
                                    JSONObject data = res.getJSONObject("data");
                                    String appid = data.getString("appid");
                                    String prepay_id = data.getString("prepayid");
                                    String aPackage = data.getString("package");
                                    String timestamp = data.getString("timestamp");
                                    String sign = data.getString("sign");
                                    String nonce_str = data.getString("noncestr");
                                    String mch_id = data.getString("partnerid");
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (code == 1) {
                                                // Maps the reply into PayReq: partnerid to
                                                // partnerId, prepayid to prepayId, package to
                                                // packageValue, noncestr to nonceStr; the other
                                                // fields keep their names.
                                                PayReq request = new PayReq();
                                                request.appId = appid;
                                                request.partnerId = mch_id;
                                                request.prepayId = prepay_id;
                                                request.packageValue = aPackage;
                                                request.nonceStr = nonce_str;
                                                request.timeStamp = timestamp;
                                                request.sign = sign;
                                                // Hands the request to the app-wide WeChat API
                                                // object. No result comes back to this class; the
                                                // new status appears when onResume refreshes the
                                                // screen.
                                                MyApplication.mWXapi.sendReq(request);
                                            }
                                        }
                                    });
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onError(String msg) {
                            super.onError(msg);
                            Log.e("TAG", "onError: " + msg);
                        }
                    });
                } else {
                    // 支付宝付款
                    HashMap<String, String> map = new HashMap<>();
                    if (phone != null) {
                        map.put("phone", phone);
                    }
                    if (orderNo.length()>0){
                        map.put("payOrderId", orderNo);
                    }
                    // Alipay branch: same endpoint and parameters as the WeChat branch above.
                    NetworkUtils.sendPost("https://api.store.example/taxiApp/order/orderAddPay", map, OtherDetailsActivity.this, new NetworkUtils.HttpCallback() {
                        @Override
                        public void onSuccess(JSONObject res) {
                            if (res != null) {
                                try {
                                    int code = res.getInt("code");
                                    // payMsg is the order string passed unchanged to PayTask.payV2
                                    // below.
                                    final String orderInfo = res.getJSONObject("data").getString("payMsg");
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (code == 1) {
                                                // payV2 returns its result map only after the
                                                // payment flow ends, so it runs on a new thread and
                                                // hands the map to mHandler instead of touching
                                                // views itself.
                                                Runnable payRunnable = new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        PayTask alipay = new PayTask(OtherDetailsActivity.this);
                                                        Map<String, String> result = alipay.payV2(orderInfo, true);
                                                        // SDK_PAY_FLAG tells mHandler to wrap the map in
                                                        // PayResult and refresh the screen.
                                                        Message msg = new Message();
                                                        msg.what = SDK_PAY_FLAG;
                                                        msg.obj = result;
                                                        mHandler.sendMessage(msg);
                                                    }
                                                };
                                                Thread payThread = new Thread(payRunnable);
                                                payThread.start();
                                            }
                                        }
                                    });
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onError(String msg) {
                            super.onError(msg);
                            Log.e("TAG", "onError: " + msg);
                        }
                    });
                }
                break;
            case R.id.other_cancel:
                // Only reached while initData has not replaced the cancel button's listener, for
                // example for an unpaid order; paid orders in statuses 1 and 2 request a refund
                // instead.
                dialog_two(OtherDetailsActivity.this,"确定取消订单吗?").show();
                break;
            default:
                break;
        }
    }


    /**
     * Builds the full-screen cancellation prompt without showing it. The button with id confirm
     * only closes the prompt and keeps the order; the button with id cancel sends the cancellation
     * request for the record id, and on success closes the prompt and finishes the activity, while
     * on failure it shows the server message as a toast.
     */
    public Dialog dialog_two(final Context context, String text) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Drawable d = new ColorDrawable(ContextCompat.getColor(context,R.color.line_font));
        // Same translucent background as dialog_one: 200 of 255, about 78% opaque.
        d.setAlpha(200);
        dialog.setContentView(R.layout.dialog_two_cancel);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setBackgroundDrawable(d);
        // Despite its id, this button only closes the prompt; no request is sent.
        dialog.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                dialog.cancel();
            }
        });
        // This button sends the cancellation request.
        dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HashMap<String, String> map = new HashMap<>();
                // Reads the phone from the transition SharedPreferences of the passed context, as
                // the refund requests do, not from the Intent.
                SharedPreferences pre = context.getSharedPreferences("transition",MODE_PRIVATE);
                String phone = pre.getString("phone", null);
                if (phone != null) {
                    map.put("phone", phone);
                }
                // id comes from the last parsed detail reply, so this relies on a reply having
                // been drawn; an empty id is left out.
                if (id.length()>0){
                    map.put("id", id);
                }
                NetworkUtils.sendPost("https://api.store.example/taxiApp/order/cancellationFoOrder", map, context, new NetworkUtils.HttpCallback() {
                    @Override
                    public void onSuccess(JSONObject res) {
                        if (res != null) {
                            try {
                                int code = res.getInt("code");
                                String msg = res.getString("msg");
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // On success the prompt closes and the activity finishes,
                                        // so the caller's screen is shown next instead of a
                                        // refreshed detail.
                                        if (code == 1) {
                                            dialog.dismiss();
                                            dialog.cancel();
                                            finish();
                                        } else {
                                            // On failure the prompt stays open so the user can try
                                            // again or close it with the other button.
                                            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onError(String msg) {
                        super.onError(msg);
                        // Network errors are only logged; the prompt stays open and shows nothing.
                        Log.e("TAG", "onError: " + msg);
                    }
                });
            }
        });

        // 内容
        TextView customText = (TextView) dialog.findViewById(R.id.customText);
        // customText has to exist in R.layout.dialog_two_cancel, because the text is set without a
        // null check.
        customText.setText(text);

        return dialog;
    }
}
