/*
 * Shows a carpool order that is still gathering riders or waiting for a driver, and lets the
 * passenger tip, complain or cancel it. onCreate reads the order ids and the entry type from the
 * intent. Setup then builds the map, loads the order details and fills the labels and the start
 * and end markers. Later order updates arrive as JPush custom messages through EventBus, and the
 * isCurrentPage flag, shared with the details response, makes sure only one of them opens the
 * driver-accepted screen. Tipping runs through an amount dialog, a server pre-reward call and a
 * WeChat or Alipay payment dialog; cancelling runs through a liability check, a confirmation and a
 * reason list before the cancel request.
 */
package com.quarilor.consumer_android.TaketaxiActivity.Carpool;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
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
import android.view.ViewGroup;
import android.view.Window;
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
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.services.core.LatLonPoint;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.quarilor.consumer_android.Base.BaseActivity;
import com.quarilor.consumer_android.Base.MyApplication;
import com.quarilor.consumer_android.Entity.ComplaintSon;
import com.quarilor.consumer_android.Entity.WeChatPayCode;
import com.quarilor.consumer_android.R;
import com.quarilor.consumer_android.TaketaxiActivity.Carpool.Adapter.CarpoolCancelAdapter;
import com.quarilor.consumer_android.Utils.AuthResult;
import com.quarilor.consumer_android.Utils.LoadingDialog;
import com.quarilor.consumer_android.Utils.NetworkUtils;
import com.quarilor.consumer_android.Utils.ToastUtils;
import com.quarilor.consumer_android.alipay.PayResult;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is the click listener for back, tip, complaint and cancel, and all four share the
 * debounce timestamp in lastClick.
 */
public class CarpoolFailureDetailsActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout linear_call;
    private Button button_feedback;
    private TextView carpool_notification_one;
    /**
     * Read from the "transition" preferences in initview and sent with every request; it stays
     * null when the preference is absent.
     */
    private String phone;
    private TextView text_number;
    private TextView neednum;
    private TextView startaddress;
    private TextView endaddress;
    /**
     * Set by setfromandtoMarker only when both end coordinates are non-zero; while null, no end
     * marker is drawn.
     */
    private LatLonPoint mEndPoint;
    private LatLonPoint mStartPoint;
    private AMap aMap;
    /**
     * Preset tip sent when the custom amount row is hidden. It is reset to 5 each time the tip
     * dialog opens and set to 5, 10 or 15 by the preset buttons.
     */
    private int amount = 5;
    private TextView paymentmethod;
    private TextView callphone;
    private TextView textisProxyOrder;
    private TextView text_mileage;
    private TextView carpool_title;
    private TextView time;
    private double startLat;
    private double startLng;
    private double endLat;
    private double endLng;
    /**
     * Both ids come from the intent, go into every request, and are passed on to whichever screen
     * this one opens next.
     */
    private String mainOrderId;
    private String subOrderId;
    private MapView mapview;
    /**
     * Entry type from the intent, compared as a string. It picks the title and notice for statuses
     * 0 and 1, and whether the payment line shows a waiting notice (type "1") or the amount paid.
     */
    private String type;
    /**
     * Payment dialog built by showpay. It is kept as a field because the WeChat EventBus callback
     * and the Alipay handler both close it after a successful payment.
     */
    private Dialog dialog_pay;
    /**
     * 1 while this screen reacts to order updates, 0 once it has started the driver-accepted
     * screen. Both the push handler and the details response check it before doing anything, so
     * that navigation happens once.
     */
    private int isCurrentPage;
    /**
     * Complaint state from the details response. "1" labels the button as in complaint and blocks
     * a new one, and "0" opens the complaint screen. Any other value, including null before the
     * details arrive, makes the button do nothing.
     */
    private String isComplaint;
    /**
     * Cancel-reason dialog, kept as a field so initcancel can close it once the request is sent.
     */
    private Dialog dialog;
    /**
     * Cancel reasons with a che flag of 0 or 1. The list is handed to the reason adapter, so
     * checks made in the list are read back from here on submit.
     */
    private List<ComplaintSon> list_Safety;
    /**
     * Reason text chosen on submit. When several reasons are checked, the last checked one in list
     * order is kept.
     */
    private String name;
    /**
     * Time of the last accepted tap, shared by every debounced button here and in the dialogs. A
     * tap on one button therefore also blocks a tap on another for the next 1000 ms, or 500 ms in
     * the cancel dialogs.
     */
    private long lastClick;
    /**
     * Spinner shown while a request runs; initloading creates it and each response path closes and
     * clears it.
     */
    private Dialog loadingDialog;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // The extras are read before initview because initview requests the details with these ids
        // straight away. If reading fails, the ids stay null and setup still runs.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_carpool_failure_details);
        try {
            Intent intent = getIntent();
            if (intent!=null){
                subOrderId = intent.getStringExtra("subOrderId");
                mainOrderId = intent.getStringExtra("mainOrderId");
                //跳转状态：1-出发  2-加入  3-更换
                type = intent.getStringExtra("type");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        initview(savedInstanceState);
    }

    private void initview(final Bundle savedInstanceState) {
        // Registering before any request starts means push messages and payment results can reach
        // this instance from the beginning; the check avoids registering twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Turns on push handling and the one-time driver-accepted navigation.
        isCurrentPage = 1;
        // The phone and user id are read from the same private preference file that other screens
        // use under the name "transition".
        SharedPreferences sharedPreferences = getSharedPreferences("transition", MODE_PRIVATE);
        phone = sharedPreferences.getString("phone", null);
        String userId = sharedPreferences.getString("userId", null);
        Log.e("TAG", "initview: " + userId);
        //设置别名
        if (userId != null) {
            // Binds this device's JPush alias to the stored user id with sequence 0, so pushes for
            // this user can reach the handler below. Nothing is bound when no user id is stored.
            JPushInterface.setAlias(this, 0, userId);
        }
        carpool_title = findViewById(R.id.carpool_title);
        ImageView back = (ImageView) findViewById(R.id.back);
        ImageView carpool_reward = (ImageView) findViewById(R.id.carpool_reward);
        mapview = (MapView) findViewById(R.id.mapview);
        button_feedback = (Button) findViewById(R.id.button_feedback);
        Button button_cancel = (Button) findViewById(R.id.button_cancel);
        carpool_notification_one = (TextView) findViewById(R.id.carpool_notification_one);
        paymentmethod = (TextView) findViewById(R.id.paymentmethod);
        textisProxyOrder = (TextView) findViewById(R.id.textisProxyOrder);
        time = (TextView) findViewById(R.id.time);
        text_number = (TextView) findViewById(R.id.text_number);
        neednum = (TextView) findViewById(R.id.neednum);
        startaddress = (TextView) findViewById(R.id.startaddress);
        endaddress = (TextView) findViewById(R.id.endaddress);
        linear_call = (LinearLayout) findViewById(R.id.linear_call);
        callphone = (TextView) findViewById(R.id.callphone);
        LinearLayout call_ll = (LinearLayout) findViewById(R.id.call_ll);
        text_mileage = (TextView) findViewById(R.id.text_mileage);

        //乘客代叫
        call_ll.setOnClickListener(null);
        back.setOnClickListener(this);
        carpool_reward.setOnClickListener(this);
        button_feedback.setOnClickListener(this);
        button_cancel.setOnClickListener(this);
        // The map has to exist before initNetwork, because the details response calls
        // setfromandtoMarker, which adds markers to aMap.
        initMap(savedInstanceState);
        initNetwork();
        // The cancel reasons are only read once the cancel flow opens, so building them after the
        // request has started is early enough.
        initdata();
    }

    private void initMap(Bundle savedInstanceState) {
        // The saved state is passed on to the MapView, which needs the activity's lifecycle calls;
        // onResume, onPause and onDestroy pass on the rest.
        mapview.onCreate(savedInstanceState);
        // Because of the null check, the map settings and location style are applied only once per
        // activity instance.
        if (aMap == null) {
            aMap = mapview.getMap();
            aMap.getUiSettings().setZoomControlsEnabled(false);
            aMap.getUiSettings().setMyLocationButtonEnabled(false);
            // Zoom 12 is the starting view, and setfromandtoMarker later recentres the map without
            // changing this zoom.
            aMap.moveCamera(CameraUpdateFactory.zoomTo(12));
            // 设置定位的类型为定位模式
            MyLocationStyle myLocationStyle = new MyLocationStyle();
            // Locating mode with a transparent icon, fill and stroke keeps location running while
            // drawing nothing for the user's own position.
            myLocationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_LOCATE);
            myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.transparency));
            //空心
            myLocationStyle.radiusFillColor(Color.TRANSPARENT);
            //边框
            myLocationStyle.strokeColor(Color.TRANSPARENT);
            myLocationStyle.showMyLocation(true);
            aMap.setMyLocationStyle(myLocationStyle);
            // 设置为true表示启动显示定位蓝点，false表示隐藏定位蓝点并不进行定位，默认是false。
            aMap.setMyLocationEnabled(true);
        }
    }

    /**
     * Requests the order details. On code 1 with data, it fills every label and the map markers;
     * any other answer only closes the spinner.
     */
    private void initNetwork() {
        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("mainOrderId", mainOrderId);
        params.put("subOrderId", subOrderId);
        // The spinner is shown before the post so it covers the whole request; every branch below
        // that reaches a result clears it.
        initloading();
        NetworkUtils.sendPost("https://api.carpool.example/userCarpool/order/findOrderDetail", params, this, new NetworkUtils.HttpCallback() {
            @Override
            public void onSuccess(final JSONObject res) {
                if (res == null) return;
                // The work is posted to the UI thread because every branch touches views. The
                // nested runOnUiThread calls below are already on that thread, so they run
                // immediately.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            int code = res.getInt("code");
                            if (code == 1) {
                                if (!res.isNull("data")) {
                                    // The spinner is closed only after the response is known to
                                    // carry data; the labels are filled next.
                                    if (loadingDialog != null) {
                                        loadingDialog.dismiss();
                                        loadingDialog = null;
                                    }
                                    JSONObject data = res.getJSONObject("data");
                                    String subStartAddressDetails = data.getString("subStartAddressDetails");
                                    String subEndAddressDetails = data.getString("subEndAddressDetails");
                                    int maxPeopleNum = data.getInt("maxPeopleNum");
                                    int needPeopleNum = data.getInt("needPeopleNum");
                                    startLng = data.getDouble("startLng");
                                    startLat = data.getDouble("startLat");
                                    endLng = data.getDouble("endLng");
                                    endLat = data.getDouble("endLat");
                                    String startDay = data.getString("startDay");
                                    String startTime = data.getString("startTime");
                                    String endTime = data.getString("endTime");
                                    String orderMoney = data.getString("orderMoney");
                                    int subOrderStatus = data.getInt("subOrderStatus");
                                    // Kept in a field because onClick decides from it whether a
                                    // new complaint may be opened.
                                    isComplaint = data.getString("isComplaint");
                                    int isProxyOrder = data.getInt("isProxyOrder");
                                    String contactPhone = data.getString("contactPhone");
                                    int peopleNum = data.getInt("peopleNum");
                                    String payWay = data.getString("payWay");
                                    String mileage = data.getString("mileage");

                                    //已投诉时按钮显示投诉中
                                    if (TextUtils.equals(isComplaint, "1")) {
                                        button_feedback.setText("投诉中");
                                    }
                                    setfromandtoMarker(subStartAddressDetails, subEndAddressDetails);
                                    // With start time 08:00 and end time 09:00, this reads the
                                    // day, then "08:00-09:00 出发•".
                                    time.setText(startDay + " " + startTime + "-" + endTime + " 出发•");
                                    //拼多少人
                                    text_number.setText(maxPeopleNum + "人拼•");
                                    text_mileage.setText("全程" + mileage + "km");
                                    startaddress.setText(subStartAddressDetails);
                                    endaddress.setText(subEndAddressDetails);
                                    // Status 0 means riders are still missing. type picks the
                                    // title and notice, and neednum shows the shortfall; for
                                    // example, needPeopleNum 2 gives "还差2人". A type outside "1" to
                                    // "4" leaves the title and notice as laid out.
                                    if (subOrderStatus == 0) {
//                                    还差几个人
                                        switch (type) {
                                            case "1":
                                                carpool_notification_one.setText("发起成功，等待拼成");
                                                carpool_title.setText("拼车成功");
                                                break;
                                            case "2":
                                                carpool_notification_one.setText("加入成功，等待拼成");
                                                carpool_title.setText("拼团成功");
                                                break;
                                            case "3":
                                                carpool_title.setText("拼团成功");
                                                carpool_notification_one.setText("更换成功，等待拼成");
                                                break;
                                            case "4":
                                                carpool_title.setText("拼单中详情");
                                                carpool_notification_one.setText("拼单中，等待拼成");
                                                break;
                                        }
                                        neednum.setText("还差" + needPeopleNum + "人");
                                    } else if (subOrderStatus == 1) {
//                                        待接单
                                        if (TextUtils.equals(type, "3")) {
                                            // Status 1 means the group is full and waits for a
                                            // driver. Types "3" and "2" get their own notice, and
                                            // every other type, including "1" and "4", gets the
                                            // general one.
                                            carpool_notification_one.setText("更换成功，等待司机接单");
                                            carpool_title.setText("已拼成详情");
                                        } else if (TextUtils.equals(type, "2")) {
                                            carpool_notification_one.setText("加入成功，等待司机接单");
                                            carpool_title.setText("已拼成详情");

                                        } else {
                                            carpool_notification_one.setText("已拼成，等待司机接单");
                                            carpool_title.setText("已拼成详情");

                                        }
                                        neednum.setText("待接单");
                                    } else if (subOrderStatus == 2) {
//                                        司机已接单，跳转到接单详情界面
                                        synchronized ("panduanxiangqingsuo".intern()) {//保证只有一个线程进入
                                            // Status 2 means a driver has taken the order. This is
                                            // the same lock on the same interned string that
                                            // onGetMessage takes. Together with the isCurrentPage
                                            // check, it lets only the first of this response or a
                                            // status-2 push open the driver-accepted screen and
                                            // finish this one.
                                            Log.e("TAG", "司机接单页面----走了");
                                            if (isCurrentPage == 1) {
                                                isCurrentPage = 0;
                                                Intent intentnext = new Intent(CarpoolFailureDetailsActivity.this, CarpoolSuccess1Activity.class);
                                                intentnext.putExtra("mainOrderId", mainOrderId);
                                                intentnext.putExtra("subOrderId", subOrderId);
                                                startActivity(intentnext);
                                                finish();
                                            }
                                        }
                                    }

                                    // Type "1" shows a waiting notice instead of the paid amount.
                                    if (TextUtils.equals(type, "1")) {
                                        paymentmethod.setText("请耐心等待并留意短信和应用通知");
                                    } else {
                                        //0 支付宝 1 微信 2余额
                                        if (TextUtils.equals(payWay, "0")) {
                                            // payWay "1" with orderMoney "30.00" reads
                                            // "已使用微信支付30.00元". Any payWay other than "0" or "1"
                                            // falls through to the balance wording.
                                            paymentmethod.setText("已使用支付宝支付" + orderMoney + "元");
                                        } else if (TextUtils.equals(payWay, "1")) {
                                            paymentmethod.setText("已使用微信支付" + orderMoney + "元");
                                        } else {
                                            paymentmethod.setText("已使用余额支付" + orderMoney + "元");
                                        }
                                    }

                                    // 1-代叫单 0-非代叫单
                                    if (isProxyOrder == 1) {
                                        // For a proxy order, the contact line appears; peopleNum 2
                                        // with a contact number reads as "2人 （" plus the number
                                        // and a closing bracket.
                                        textisProxyOrder.setVisibility(View.VISIBLE);
                                        linear_call.setVisibility(View.VISIBLE);
                                        callphone.setText(peopleNum + "人 （" + contactPhone + "）");
                                    } else {
                                        textisProxyOrder.setVisibility(View.GONE);
                                        linear_call.setVisibility(View.GONE);
                                    }
                                } else {
                                    // Code 1 without data: only the spinner closes, and the labels
                                    // keep their layout text.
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
                            } else {
                                // A code other than 1 also closes only the spinner and shows no
                                // message.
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
                        } catch (JSONException e) {
                            // A missing key stops the fill at that point, and labels set before it
                            // keep their new text.
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    private void initdata() {
        // Six fixed reasons, all unchecked (che 0). The reason dialog's adapter works on this same
        // list.
        list_Safety = new ArrayList<>();
        list_Safety.clear();
        int defaultCheck = 0;
        list_Safety.add(new ComplaintSon( "临时改变行程",defaultCheck));
        list_Safety.add(new ComplaintSon("换用其他交通工具",defaultCheck));
        list_Safety.add(new ComplaintSon("订单错误，重新预约",defaultCheck));
        list_Safety.add(new ComplaintSon("长时间无司机接单",defaultCheck));
        list_Safety.add(new ComplaintSon("与司机沟通不和谐",defaultCheck));
        list_Safety.add(new ComplaintSon("其他",defaultCheck));
    }

    @Override
    public void onClick(View v) {
        // Every branch first drops a tap that comes within 1000 ms of the last accepted tap
        // anywhere on the screen, then records the new time.
        switch (v.getId()) {
            case R.id.back:
                if (System.currentTimeMillis() - lastClick <= 1000) {
                    return;
                }
                lastClick = System.currentTimeMillis();
                finish();
                break;
            case R.id.carpool_reward:
                if (System.currentTimeMillis() - lastClick <= 1000) {
                    return;
                }
                lastClick = System.currentTimeMillis();
                // Opens the tip amount dialog; the payment dialog follows only after the server
                // accepts the pre-reward.
                showNumber();
                break;
            case R.id.button_feedback:
                if (System.currentTimeMillis() - lastClick <= 1000) {
                    return;
                }
                lastClick = System.currentTimeMillis();
                //如果是投诉中的话，就禁止投诉，点击后弹出吐丝
                if (TextUtils.equals(isComplaint, "0")) {
                    Intent intent = new Intent(CarpoolFailureDetailsActivity.this, CarpoolComplaintActivity.class);
                    intent.putExtra("mainOrderId", mainOrderId);
                    intent.putExtra("subOrderId", subOrderId);
                    startActivityForResult(intent, 200);
                } else if (TextUtils.equals(isComplaint, "1")) {
                    ToastUtils.showToast(CarpoolFailureDetailsActivity.this, "请勿重复投诉");
                }
                break;
            case R.id.button_cancel:
                if (System.currentTimeMillis() - lastClick <= 1000) {
                    return;
                }
                lastClick = System.currentTimeMillis();
                // Cancelling starts by asking the server whether this cancel carries a charge.
                // Only a code-1 answer with data opens the confirmation, a non-1 code shows the
                // server message, and code 1 without data does nothing.
                Map<String, String> params = new HashMap<>();
                params.put("mainOrderId", mainOrderId);
                params.put("subOrderId", subOrderId);
                params.put("phone", phone);
                NetworkUtils.sendPost("https://api.carpool.example/userCarpool/order/searchIsResponsibility", params, this, new NetworkUtils.HttpCallback() {
                    @Override
                    public void onSuccess(JSONObject res) {
                        if (res == null) return;
                        try {
                            int code = res.getInt("code");
                            String message = res.getString("message");
                            if (code == 1) {
                                if (!res.isNull("data")) {
                                    //deduction  0 无责 1 有责
                                    final int deduction = res.getJSONObject("data").getInt("deduction");
                                    final int freePeopleNum = res.getJSONObject("data").getInt("freePeopleNum");
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            //                        取消订单
                                            initwhethercancel(mainOrderId, freePeopleNum, deduction);
                                        }
                                    });
                                }
                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The server's own message is shown as it is, for example
                                        // when the order can no longer be cancelled.
                                        ToastUtils.showToast(CarpoolFailureDetailsActivity.this, message);
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
                break;
        }
    }

    //  onActivityResult 是Activity里面的方法，当startActivityForResult执行完后会回调此方法
// 通过判断requestCode 和resultCode的值，来判别是哪一个页面回馈过来的值
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 200 from the complaint screen with result 200 is handled. isCurrentPage
        // goes back to 1 so push handling continues afterwards.
        if (requestCode == 200) {
            if (resultCode == 200) {
                isCurrentPage = 1;
                //通过上个界面传输过来的数据，将投诉改成功 投诉逻辑
                if (data != null) {
                    String logo = data.getStringExtra("logo");
                    //logo =2 投诉中
                    if (TextUtils.equals(logo, "2")) {
                        // With logo "2", the button's listener is replaced, so later taps skip
                        // onClick entirely and only show the toast, whatever isComplaint still
                        // holds.
                        button_feedback.setText("投诉中");
                        button_feedback.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (System.currentTimeMillis() - lastClick <= 1000) {
                                    return;
                                }
                                lastClick = System.currentTimeMillis();
                                ToastUtils.showToast(CarpoolFailureDetailsActivity.this, "请勿重复投诉");
                            }
                        });
                    }
                }
            }
        }
    }

    //            处理从极光推送跳转过来的消息方法
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetMessage(CustomMessage message) {
        // Runs on the main thread for each JPush custom message posted on EventBus. The extra JSON
        // must hold orderStatus, orderType, subOrderId and msg; a missing key throws and the
        // message is dropped. Messages for other sub-orders or any orderType other than "10" are
        // ignored, and once isCurrentPage is 0 nothing is handled.
        try {
            if (isCurrentPage == 1) {
                String extra = message.extra;
                JSONObject jsonObject = new JSONObject(extra);
                String orderStatus = jsonObject.getString("orderStatus");
                String orderType = jsonObject.getString("orderType");
                String subOrderId1 = jsonObject.getString("subOrderId");
                String msg = jsonObject.getString("msg");
                //          只处理本订单、订单类型为10的消息
                if (TextUtils.equals(subOrderId1, subOrderId) && TextUtils.equals(orderType, "10")) {
                    switch (orderStatus) {
                        case "0":
                            // Status "0" also needs needPeopleNum. With value 1, the labels switch
                            // to the waiting wording and neednum reads "还差1人".
                            ToastUtils.showToast(CarpoolFailureDetailsActivity.this, msg);
//                            更新还[x]人信息
                            String needPeopleNum = jsonObject.getString("needPeopleNum");
                            carpool_title.setText("拼单中详情");
                            carpool_notification_one.setText("拼单中，等待拼成");
                            neednum.setText("还差" + needPeopleNum + "人");
                            break;
                        case "1":
                            //              已拼成
                            ToastUtils.showToast(CarpoolFailureDetailsActivity.this, msg);
                            // Status "1" moves the labels to the full-group wording; unlike the
                            // details response, neednum reads "已拼成" here.
                            carpool_notification_one.setText("已拼成，等待司机接单");
                            carpool_title.setText("已拼成详情");
                            neednum.setText("已拼成");
                            break;
                        case "2":
                            // This is the same lock and flag check as in the details response, so
                            // whichever of the two comes first opens the driver-accepted screen
                            // and the other does nothing.
                            synchronized ("panduanxiangqingsuo".intern()) {//保证只有一个线程进入
                                if (isCurrentPage == 1) {
                                    Log.e("TAG", "司机接单页面----走了1111");
                                    isCurrentPage = 0;
//                                司机接单成功
                                    ToastUtils.showToast(this, msg);
                                    Intent intent = new Intent(CarpoolFailureDetailsActivity.this, CarpoolSuccess1Activity.class);
                                    intent.putExtra("mainOrderId", mainOrderId);
                                    intent.putExtra("subOrderId", subOrderId);
                                    startActivity(intent);
                                    finish();
                                }
                            }
                            break;
                        case "16":
                            // Status "16" shows the message, closes this screen and posts the
                            // string "dropout" on EventBus for any other subscriber.
                            msg = jsonObject.getString("msg");
                            ToastUtils.showToast(this, msg);
                            finish();
                            EventBus.getDefault().post("dropout");
                            break;
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void showNumber() {
        // amount is reset first, so a fresh dialog sends 5 unless another preset is tapped.
        amount = 5;
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The dialog slides up from the bottom at full width, with the rounded background
        // drawable.
        dialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation); // 添加动画
        dialog.setContentView(R.layout.popupwindow_reward);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.bg_dilog_up);
        ImageView iv_number = dialog.findViewById(R.id.iv_number);
        Button carpool_bt_determine = dialog.findViewById(R.id.carpool_bt_determine);
        Button button_one = dialog.findViewById(R.id.button_one);
        final Button button_two = dialog.findViewById(R.id.button_two);
        final Button button_three = dialog.findViewById(R.id.button_three);
        final Button button_four = dialog.findViewById(R.id.button_four);
        final EditText edit_money = dialog.findViewById(R.id.edit_money);
        final LinearLayout linear_money = dialog.findViewById(R.id.linear_money);
        // The entry accepts digits and a decimal point; the watcher below limits the shape of the
        // number.
        edit_money.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_CLASS_NUMBER);
        edit_money.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Each setText below fires this watcher again with the corrected text, so every rule
            // runs once more on the new value.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 删除“.”后面超过2位后的数据
                if (s.toString().contains(".")) {
                    // For "12.345", the length is 6 and the dot is at 2, so 6-1-2 = 3, which is
                    // more than 2; the text is cut to "12.34" and the cursor moved to the end.
                    if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                        s = s.toString().subSequence(0,
                                s.toString().indexOf(".") + 3);
                        edit_money.setText(s);
                        edit_money.setSelection(s.length());
                    }
                } else {
                    //如果没有‘.'只能输入2位长度
                    if (s.length() > 2) {
                        // Without a dot, at most two digits stay: "123" becomes "12", so whole
                        // amounts top out at 99.
                        edit_money.setText(s.subSequence(0, 2));
                        edit_money.setSelection(2);
                    }
                }

                //设置第一位数不能为0或者，例如不能输入06或者.1
                if (s.toString().trim().substring(0).equals(".")) {
                    // This matches only a text that is exactly ".", which becomes "0." with the
                    // cursor after the dot.
                    s = "0" + s;
                    edit_money.setText(s);
                    edit_money.setSelection(2);
                }

                // A leading 0 followed by anything but a dot is cut back to "0": "06" becomes "0",
                // while "0.5" stays.
                if (s.toString().startsWith("0")
                        && s.toString().trim().length() > 1) {
                    if (!s.toString().substring(1, 2).equals(".")) {
                        edit_money.setText(s.subSequence(0, 1));
                        edit_money.setSelection(1);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

        });


        iv_number.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden only when the entry row may have had focus; the dialog
                // closes in both cases.
                if (edit_money.getVisibility() == View.VISIBLE) {
                    InputMethodManager manager = ((InputMethodManager) getSystemService(
                            Context.INPUT_METHOD_SERVICE));
                    if (manager != null)
                        manager.hideSoftInputFromWindow(edit_money.getWindowToken(), 0);
                    dialog.dismiss();
                } else {
                    dialog.dismiss();
                }
            }
        });

        button_one.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each preset sets amount, highlights its own button, greys the other three, hides
                // the custom row and closes the keyboard.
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
                InputMethodManager manager = ((InputMethodManager) getSystemService(
                        Context.INPUT_METHOD_SERVICE));
                if (manager != null)
                    manager.hideSoftInputFromWindow(edit_money.getWindowToken(), 0);
            }
        });
        button_two.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
                InputMethodManager manager = ((InputMethodManager) getSystemService(
                        Context.INPUT_METHOD_SERVICE));
                if (manager != null)
                    manager.hideSoftInputFromWindow(edit_money.getWindowToken(), 0);
            }
        });
        button_three.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
                InputMethodManager manager = ((InputMethodManager) getSystemService(
                        Context.INPUT_METHOD_SERVICE));
                if (manager != null)
                    manager.hideSoftInputFromWindow(edit_money.getWindowToken(), 0);
            }
        });
        button_four.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The custom option leaves amount unchanged. It only shows the entry row, and the
                // tip then comes from the field.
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
            public void onClick(View v) {
                // The checks run only while the custom row is visible, in this order: empty text,
                // then hiding the keyboard, then 100 or more, then zero or less. Each failing
                // check shows a toast and stops. For example, "99.99" passes, while "0" stops at
                // the last check.
                if (linear_money.getVisibility() == View.VISIBLE) {
                    if (TextUtils.isEmpty(edit_money.getText().toString().trim())) {
                        ToastUtils.showToast(CarpoolFailureDetailsActivity.this, "请输入金额");
                        return;
                    }
                }
                if (linear_money.getVisibility() == View.VISIBLE) {
                    InputMethodManager manager = ((InputMethodManager) getSystemService(
                            Context.INPUT_METHOD_SERVICE));
                    if (manager != null)
                        manager.hideSoftInputFromWindow(edit_money.getWindowToken(), 0);
                }

                if (linear_money.getVisibility() == View.VISIBLE) {
                    if (Double.parseDouble(edit_money.getText().toString()) >= 100) {
                        ToastUtils.showToast(CarpoolFailureDetailsActivity.this, "输入的金额不能大于100元");
                        return;
                    }
                }

                if (linear_money.getVisibility() == View.VISIBLE) {
                    if (Double.parseDouble(edit_money.getText().toString()) <= 0) {
                        ToastUtils.showToast(CarpoolFailureDetailsActivity.this, "输入的金额不能小于1分");
                        return;
                    }
                }

                Map<String, String> params = new HashMap<>();
                // While the custom option is shown, a non-empty entry is sent trimmed, exactly as
                // typed. Otherwise the last preset in amount is sent, which is 5 unless another
                // preset was tapped.
                if (linear_money.getVisibility() == View.VISIBLE) {
                    if (!TextUtils.isEmpty(edit_money.getText().toString().trim())) {
                        params.put("amount", edit_money.getText().toString().trim());
                    } else {
                        params.put("amount", String.valueOf(amount));
                    }
                } else {
                    params.put("amount", String.valueOf(amount));
                }
                params.put("subOrderId", subOrderId);
                params.put("phone", phone);
                // Registers the tip with the server. On code 1, the data holds the pre-reward id
                // and rewardMoney; otherwise the server message is shown and the tip dialog stays
                // open.
                NetworkUtils.sendPost("https://api.carpool.example/userCarpool/trans/preReward", params, CarpoolFailureDetailsActivity.this, new NetworkUtils.HttpCallback() {
                    @Override
                    public void onSuccess(JSONObject res) {
                        if (res == null) return;
                        try {
                            int code = res.getInt("code");
                            final String message = res.getString("message");
                            if (code == 1) {
//                                预支付ID
                                final long id = res.getJSONObject("data").getLong("id");
                                final double rewardMoney = res.getJSONObject("data").getDouble("rewardMoney");
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The tip dialog closes before the payment dialog opens,
                                        // so only one bottom sheet is visible.
                                        dialog.dismiss();
                                        // rewardMoney is divided by 100 before it is shown and
                                        // paid: 500 becomes 5.0, and the payment dialog shows
                                        // "5.00".
                                        double v = rewardMoney / 100;
                                        showpay(String.valueOf(id), v);
                                    }
                                });
                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(CarpoolFailureDetailsActivity.this, message, Toast.LENGTH_SHORT).show();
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
        // Back does not close the dialog, so it ends only through the close icon or a successful
        // pre-reward.
        dialog.setCancelable(false);
        dialog.show();
    }

    //                取消订单页面
    private void initwhethercancel(final String mainOrderId, int freePeopleNum, int deduction) {
        // Shows the cancel confirmation from the liability check. deduction 0 gives the
        // free-cancel title and text (full refund, one free cancel used up); any other value gives
        // the charged-cancel wording. freePeopleNum 0 describes the order as already full. For
        // example, deduction 1 with freePeopleNum 2 says two more riders are missing and part of
        // the fare will be deducted.
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        dialog.setContentView(R.layout.popupwinddow_cancel);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.bg_dilog_up);
        ImageView iv_cancel = dialog.findViewById(R.id.iv_cancel);
        final Button button_determine = dialog.findViewById(R.id.button_determine);
        Button button_manymore = dialog.findViewById(R.id.button_manymore);
        RelativeLayout relative_cancel = dialog.findViewById(R.id.relative_cancel);
        final TextView cancel_text = dialog.findViewById(R.id.cancel_text);
        final TextView text_title = dialog.findViewById(R.id.text_title);
        if (deduction == 0) {
            text_title.setText("无责取消订单");
            if (freePeopleNum == 0) {
                cancel_text.setText("您的拼车订单已拼成，此时取消订单将全额退回车费，但是消耗一次无责取消的机会，确定要取消吗？");
            } else {
                cancel_text.setText("您的拼车订单还差" + freePeopleNum + "人即可拼成，此时取消订单将全额退回车费，但是消耗一次无责取消的机会，确定要取消吗？");
            }
        } else {
            text_title.setText("有责取消订单");
            if (freePeopleNum == 0) {
                cancel_text.setText("您的拼车订单已拼成，此时取消订单将按照取消规则扣除部分车费，确定要取消吗？");
            } else {
                cancel_text.setText("您的拼车订单还差" + freePeopleNum + "人即可拼成，此时取消订单将按照取消规则扣除部分车费，确定要取消吗？");
            }
        }
        iv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        //                确认取消
        button_determine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming closes this dialog and opens the reason list; nothing is sent yet.
                dialog.dismiss();
                iniitcancel(mainOrderId, subOrderId);
            }
        });
        button_manymore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "Keep waiting" and the close icon both just close the dialog, leaving the order
                // as it was.
                dialog.dismiss();
            }
        });
        relative_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The rules row only shows a toast, debounced at 500 ms through the shared
                // lastClick.
                if (System.currentTimeMillis() - lastClick <= 500) {
                    return;
                }
                lastClick = System.currentTimeMillis();
                Toast.makeText(CarpoolFailureDetailsActivity.this, "跳转到取消规则页面", Toast.LENGTH_SHORT).show();
            }
        });
        // Back is disabled, so the user has to choose one of the dialog's own buttons.
        dialog.setCancelable(false);
        dialog.show();
    }

    //                选择取消原因页面
    private void iniitcancel(final String mainOrderId, final String subOrderId) {
        // Opens the reason list. The dialog is stored in the field so initcancel can close it. The
        // adapter works on list_Safety directly, so checks remain between openings unless the
        // close icon clears them.
        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation); // 添加动画
        dialog.setContentView(R.layout.carpool_cancel);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.bg_dilog_up);
        Button carpool_button_join = (Button) dialog.findViewById(R.id.carpool_button_join);
        ImageView iv_cancel = dialog.findViewById(R.id.iv_cancel);
        ListView listview_cancel = dialog.findViewById(R.id.listview_cancel);
        final CarpoolCancelAdapter adapter = new CarpoolCancelAdapter(this, list_Safety);
        listview_cancel.setAdapter(adapter);
        iv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                // Closing clears every checked reason and refreshes the adapter, so the next
                // opening starts unchecked.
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
                // Submit is debounced at 500 ms so a double tap does not send two cancel requests.
                if (System.currentTimeMillis() - lastClick <= 500) {
                    return;
                }
                lastClick = System.currentTimeMillis();
                // number becomes 1 if any reason is checked, and name ends up as the last checked
                // reason in list order. With none checked, a toast asks for a reason and nothing
                // is sent.
                int number = 0;
                for (int i = 0; i < list_Safety.size(); i++) {
                    ComplaintSon person = list_Safety.get(i);
                    if (person.getChe() == 1) {
                        number = 1;
                        name = person.getName();
                    }
                }
                if(number ==0){
                    ToastUtils.showToast(CarpoolFailureDetailsActivity.this,"请选择取消原因");
                    return;
                }
                initcancel(mainOrderId, name, subOrderId);
            }
        });
        dialog.setCancelable(false);
        dialog.show();
    }

    //                提交取消订单
    private void initcancel(final String mainOrderId, String name, final String subOrderId) {
        // Closes the reason dialog, shows the spinner and posts the cancel with the chosen reason
        // text.
        if (dialog != null) {
            dialog.dismiss();
        }
        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("reason", name);
        params.put("mainOrderId", mainOrderId);
        params.put("subOrderId", subOrderId);
        initloading();
        NetworkUtils.sendPost("https://api.carpool.example/userCarpool/order/cancelOrder", params, this, new NetworkUtils.HttpCallback() {
            @Override
            public void onSuccess(JSONObject res) {
                if (res == null) return;
                try {
                    int code = res.getInt("code");
                    final String message = res.getString("message");
                    // On code 1, the user goes to the cancellation details screen, this one
                    // finishes, and the string "cancel" is posted on EventBus for other
                    // subscribers.
                    if (code == 1) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (loadingDialog != null) {
                                    loadingDialog.dismiss();
                                    loadingDialog = null;
                                }
                                ToastUtils.showToast(CarpoolFailureDetailsActivity.this, "取消成功");
                                Intent intent = new Intent(CarpoolFailureDetailsActivity.this, CarpoolCancellationDetailsActivity.class);
                                intent.putExtra("subOrderId", subOrderId);
                                intent.putExtra("mainOrderId", mainOrderId);
                                startActivity(intent);
                                finish();
                                EventBus.getDefault().post("cancel");
                            }
                        });
                    } else {
                        // On any other code, the spinner closes and the server message is shown;
                        // the order screen stays as it was.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (loadingDialog != null) {
                                    loadingDialog.dismiss();
                                    loadingDialog = null;
                                }
                                ToastUtils.showToast(CarpoolFailureDetailsActivity.this, message);
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String msg) {
                // A transport error only closes the spinner and shows the user no message.
                super.onError(msg);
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

    private void showpay(final String id, final double rewardMoney) {
        // Shows the payment dialog for a pre-reward id and an amount already divided by 100.
        // Results do not come back here: WeChat's arrive in onGetMessage(WeChatPayCode) and
        // Alipay's in mHandler, and both close dialog_pay.
        dialog_pay = new Dialog(this);
        dialog_pay.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_pay.getWindow().setWindowAnimations(R.style.BottomDialog_Animation); // 添加动画
        dialog_pay.setContentView(R.layout.pay_layout);
        dialog_pay.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog_pay.getWindow().setGravity(Gravity.BOTTOM);
        dialog_pay.getWindow().setBackgroundDrawableResource(R.drawable.bg_dilog_up);
        final RelativeLayout pay_wechat_rl = (RelativeLayout) dialog_pay.findViewById(R.id.pay_wechat_rl);
        final RelativeLayout pay_alipay_rl = (RelativeLayout) dialog_pay.findViewById(R.id.pay_alipay_rl);
        ImageView iv_pay = (ImageView) dialog_pay.findViewById(R.id.iv_pay);
        Button carpool_bt_pay = (Button) dialog_pay.findViewById(R.id.carpool_bt_pay);
        final CheckBox pay_wechat = (CheckBox) dialog_pay.findViewById(R.id.pay_wechat);
        final CheckBox pay_alipay = (CheckBox) dialog_pay.findViewById(R.id.pay_alipay);
        ImageView pay_rules = (ImageView) dialog_pay.findViewById(R.id.pay_rules);
        // The rules icon from the shared payment layout is hidden for tips.
        pay_rules.setVisibility(View.GONE);
        TextView pay_price = (TextView) dialog_pay.findViewById(R.id.pay_price);
        // Two decimals are always shown, with at least one digit before the point: 5.0 gives
        // "5.00" and 0.5 gives "0.50".
        DecimalFormat df = new DecimalFormat("#####0.00");
        String format = df.format(rewardMoney);
        pay_price.setText(format);

        iv_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog_pay.dismiss();
            }
        });
        // The two checkboxes and their rows act as a radio pair: each click checks one and clears
        // the other.
        pay_wechat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pay_wechat.setChecked(true);
                pay_alipay.setChecked(false);
            }
        });
        pay_alipay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pay_alipay.setChecked(true);
                pay_wechat.setChecked(false);
            }
        });
        pay_wechat_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pay_wechat.setChecked(true);
                pay_alipay.setChecked(false);
            }
        });

        pay_alipay_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pay_alipay.setChecked(true);
                pay_wechat.setChecked(false);
            }
        });

        carpool_bt_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Debounced at 1000 ms through the shared lastClick, so a quick second tap does
                // not create a second payment order.
                if (System.currentTimeMillis() - lastClick <= 1000) {
                    return;
                }
                lastClick = System.currentTimeMillis();
                //                选择微信支付但未安装微信
                if (pay_wechat.isChecked() && !MyApplication.mWXapi.isWXAppInstalled()) {
                    ToastUtils.showToast(CarpoolFailureDetailsActivity.this, "您还未安装微信，请选择其他方式支付");
                } else {
                    Map<String, String> params = new HashMap<>();
                    params.put("orderId", id);
                    // The amount goes out in Java's double text form, so 5.0 is sent as "5.0".
                    params.put("amount", String.valueOf(rewardMoney));
                    if (pay_wechat.isChecked()) {
                        params.put("payTypeStr", "1");
                    } else if (pay_alipay.isChecked()) {
                        params.put("payTypeStr", "0");
                    }
                    params.put("payWayStr", "0");
                    params.put("phone", phone);
                    NetworkUtils.sendPost("https://api.carpool.example/userCarpool/trans/payReward", params, CarpoolFailureDetailsActivity.this, new NetworkUtils.HttpCallback() {
                        @Override
                        public void onSuccess(final JSONObject res) {
                            if (res == null) return;
                            try {
                                int code = res.getInt("code");
                                final String message = res.getString("message");
                                if (code == 1) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            //                        实现微信支付
                                            if (pay_wechat.isChecked()) {
                                                try {
                                                    // WeChat path: data.body holds the fields of a
                                                    // WeChat PayReq. If any field is missing the parse
                                                    // throws and nothing is sent. The result comes back
                                                    // later through EventBus as a WeChatPayCode.
                                                    JSONObject data = res.getJSONObject("data");
                                                    String appid = (data.getJSONObject("body").getString("appid"));//应用ID
                                                    String prepay_id = (data.getJSONObject("body").getString("prepayid"));//预支付交易会话ID
                                                    String aPackage = (data.getJSONObject("body").getString("package"));//扩展字段
                                                    String timestamp = (data.getJSONObject("body").getString("timestamp"));//时间戳
                                                    String sign = (data.getJSONObject("body").getString("sign"));//签名
                                                    String nonce_str = data.getJSONObject("body").getString("noncestr");//随机字符串，不长于32位
                                                    String mch_id = (data.getJSONObject("body").getString("partnerid"));//商户号

                                                    PayReq request = new PayReq();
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
                                            } else if (pay_alipay.isChecked()) {
                                                //                        支付宝支付
                                                try {
                                                    // Alipay path: data.body is the signed order string
                                                    // for payV2. The call runs on a new thread because
                                                    // PayTask blocks while the Alipay screen is open,
                                                    // and the result map goes to mHandler under
                                                    // SDK_PAY_FLAG. payRunnable is kept so onDestroy can
                                                    // remove it.
                                                    final String orderInfo = res.getJSONObject("data").getString("body");   // 订单信息
                                                    payRunnable = new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            PayTask alipay = new PayTask(CarpoolFailureDetailsActivity.this);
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

                                } else {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // A non-1 code shows the server message, and the
                                            // payment dialog stays open for another try.
                                            ToastUtils.showToast(CarpoolFailureDetailsActivity.this, message);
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
        });
        // Back is disabled, so the payment dialog closes only through its close icon or a
        // successful payment.
        dialog_pay.setCancelable(false);
        dialog_pay.show();
    }

    //                微信支付处理回调消息处理
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetMessage(WeChatPayCode message) {
        // Only code "0" counts as success; any other code leaves the payment dialog open and shows
        // no message.
        if (TextUtils.equals(message.getCode(), "0")) {
            dialog_pay.dismiss();
            dialog_pay.cancel();
            ToastUtils.showToast(CarpoolFailureDetailsActivity.this, "打赏成功");
        }
    }


    private void setfromandtoMarker(String address1, String address2) {
        // Each marker's icon is a small inflated layout whose text is the address, turned into a
        // bitmap for the map.
        View customstart = this.getLayoutInflater().inflate(R.layout.customizemarkerstart, null);
        TextView startmarker = customstart.findViewById(R.id.startmarker);
        startmarker.setText(address1);

        View customend = this.getLayoutInflater().inflate(R.layout.customizemarkerend, null);
        TextView endmarker = customend.findViewById(R.id.endmarker);
        endmarker.setText(address2);
        // A coordinate pair counts as missing when either value is 0, and no point or marker is
        // made for it. For example, startLat 30.5 with startLng 0 gives no start marker.
        if (startLat != 0 & startLng != 0)
            mStartPoint = new LatLonPoint(startLat, startLng);
        if (endLat != 0 & endLng != 0)
            mEndPoint = new LatLonPoint(endLat, endLng);

        if (mStartPoint != null) {
            LatLng latLng = new LatLng(mStartPoint.getLatitude(), mStartPoint.getLongitude());
            // addMarker adds a new marker each time, so calling this again adds more markers
            // rather than moving the earlier ones.
            aMap.addMarker(new MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.fromView(customstart)));
        }
        if (mEndPoint != null) {
            LatLng endlatLng = new LatLng(mEndPoint.getLatitude(), mEndPoint.getLongitude());
            aMap.addMarker(new MarkerOptions().position(endlatLng).icon(BitmapDescriptorFactory.fromView(customend)));
        }
        // The camera is centred on the start point after 500 ms on the main thread; changeLatLng
        // keeps the zoom set in initMap.
        if (startLat != 0 && startLng != 0) {
            //        移动相机 设置中心点
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Log.e("TAG", "run: ");
                    aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(startLat, startLng)));
                }
            }, 500);
        }
    }

    @Override
    protected void onResume() {
        // Only a loading dialog that is no longer showing is cleared here, so the one shown while
        // the details load stays up.
        if (loadingDialog != null && !loadingDialog.isShowing()) {
            // Clears a spinner left behind after it stopped showing, so initloading can build a
            // fresh one next time.
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        super.onResume();
        // Passes the resume on to the map view, as AMap's MapView requires.
        mapview.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Passes the pause on to the map view, as AMap's MapView requires.
        mapview.onPause();
    }

    @Override
    protected void onDestroy() {
        // Unregistering first means no push or payment event reaches the screen while it is being
        // torn down.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (loadingDialog != null) {
            // The spinner is closed here so its window does not outlive the activity.
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        if (mHandler != null) {
            // Drops pending messages so a late Alipay result is not handled after destroy.
            mHandler.removeCallbacksAndMessages(null);
            mHandler.removeCallbacks(payRunnable);
        }
        // The map view is destroyed before super, matching the order of the other lifecycle calls
        // passed on to it.
        mapview.onDestroy();
        super.onDestroy();
    }

    private void initloading() {
        // Shows one spinner at a time. A new one is made when there is none or when the stored one
        // is no longer showing, and none is made while the activity is finishing.
        if (loadingDialog == null) {
            if (!isFinishing()) {
                loadingDialog = LoadingDialog.createLoadingDialog(CarpoolFailureDetailsActivity.this, "正在加载中...");
                loadingDialog.show();
            }
        } else if (!loadingDialog.isShowing()) {
            if (loadingDialog != null && !isFinishing()) {
                loadingDialog = LoadingDialog.createLoadingDialog(CarpoolFailureDetailsActivity.this, "正在加载中...");
                loadingDialog.show();
            }
        }
    }

    //调支付宝支付
    private Runnable payRunnable;

    /**
     * What codes for mHandler: 1 marks an Alipay payment result from the pay thread, 2 an
     * authorization result.
     */
    private final int SDK_PAY_FLAG = 1;
    private static final int SDK_AUTH_FLAG = 2;
    /**
     * Created while the activity is built, so it runs on the main thread, and results sent from
     * the Alipay pay thread are handled where dialog_pay and toasts may be used.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
//                      支付宝支付
                case SDK_PAY_FLAG: {
                    // The SDK result map is wrapped in PayResult to read resultStatus.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    // Status "9000" is treated as success: the payment dialog closes and a toast
                    // shows. Any other status leaves the dialog open and shows no message.
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知
                        dialog_pay.dismiss();
                        dialog_pay.cancel();
                        ToastUtils.showToast(CarpoolFailureDetailsActivity.this, "打赏成功");
                    }
                    break;
                }
//                支付宝 授权
                case SDK_AUTH_FLAG: {
                    // Both outcomes set result 101 and finish this screen; only the log line
                    // differs.
                    @SuppressWarnings("unchecked")
                    AuthResult authResult = new AuthResult((Map<String, String>) msg.obj, true);
                    String resultStatus = authResult.getResultStatus();

                    // 判断resultStatus 为“9000”且result_code
                    // 为“200”则代表授权成功，具体状态码代表含义可参考授权接口文档
                    if (TextUtils.equals(resultStatus, "9000") && TextUtils.equals(authResult.getResultCode(), "200")) {
                        Log.e("TAG", "handleMessage: 2");
                        setResult(101);
                        CarpoolFailureDetailsActivity.this.finish();
                    } else {
                        // 其他状态值则为授权失败
                        setResult(101);
                        CarpoolFailureDetailsActivity.this.finish();
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };
}
