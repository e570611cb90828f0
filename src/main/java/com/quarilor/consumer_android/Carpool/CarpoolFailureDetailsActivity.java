/*
 * Shows the details of one carpool sub-order that is still gathering riders or waiting for a
 * driver, and lets the rider cancel it, complain about it or tip. onCreate reads the order ids and
 * a display type from the intent. initview binds the views, sets up the AMap map and calls
 * initNetwork, whose response fills the texts, draws start and end markers and, when the sub-order
 * status is 2, hands off to CarpoolSuccess1Activity. Push messages arriving over EventBus update
 * the same texts or make the same hand-off, and the isCurrentPage flag lets only the first
 * hand-off run. Cancelling is a chain of a responsibility query, a confirmation dialog, a reason
 * list and the cancel request; tipping goes from an amount dialog to a pre-order request and then
 * to a payment dialog, whose result returns through mHandler for Alipay or through a Code event
 * for WeChat.
 */
package com.quarilor.consumer_android.Carpool;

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
import android.widget.PopupWindow;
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
import com.quarilor.consumer_android.Entity.Code;
import com.quarilor.consumer_android.Entity.Person;
import com.quarilor.consumer_android.R;
import com.quarilor.consumer_android.Utils.AuthResult;
import com.quarilor.consumer_android.Utils.LoadingDialog;
import com.quarilor.consumer_android.Utils.NetworkUtils;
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

public class CarpoolFailureDetailsActivity extends BaseActivity implements View.OnClickListener {
    private TextView carpool_title, text_number, callphone, text_mileage;
    private MapView mapview;
    private TextView carpool_notification_one, paymentmethod, time, neednum,
            startaddress, endaddress;
    /**
     * Both ids come from the launching intent. They are sent with every request made here and
     * forwarded to whichever activity this page opens next.
     */
    private String subOrderId, mainOrderId;
    /**
     * Read from the "transition" preferences in initview and sent as the "phone" parameter of
     * every request; it is null when that preference was never stored.
     */
    private String phone;
    private AMap aMap;
    /**
     * Set only when both start coordinates are non-zero and never cleared afterwards, so a later
     * call whose start coordinates are zero keeps the earlier point.
     */
    private LatLonPoint mStartPoint;//起点
    private LatLonPoint mEndPoint;//终点
    private Button button_feedback;
    /**
     * type comes from the intent and picks the wording of the status texts, so it must be non-null
     * once details arrive. isComplaint is the server's "0"/"1" complaint flag, and name holds the
     * cancel reason most recently chosen in the reason dialog.
     */
    private String type, isComplaint, name;
    /**
     * Cancel-reason rows. initdata rebuilds the list each time, and both the reason dialog and its
     * adapter read and mark it.
     */
    private List<Person> list_Safety;
    /**
     * dialog is the reason dialog and is kept so initcancel can close it. loadingDialog is shared
     * by initNetwork and initcancel and set back to null whenever it is dismissed. dialog_pay is
     * the payment dialog, closed by mHandler or by the Code event.
     */
    private Dialog dialog, loadingDialog, dialog_pay;
    /**
     * Preset tip amount. showNumber resets it to 5 and the first three preset buttons set it to 5,
     * 10 or 15.
     */
    private int amount = 5;
    /**
     * The what code of the message that carries an Alipay payment result from the pay thread to
     * mHandler.
     */
    private final int SDK_PAY_FLAG = 1;
    /**
     * One debounce timestamp shared by every button on the page and in its dialogs, so a tap on
     * one button also blocks taps on the others for the next 1000 ms (500 ms in the cancel
     * dialogs).
     */
    private long lastClick;
    private PopupWindow popu_pay;
    private TextView textisProxyOrder;
    private LinearLayout linear_call;

    /**
     * mHandler answers messages with this code by setting result 101 and finishing, whichever
     * status they carry.
     */
    private static final int SDK_AUTH_FLAG = 2;//支付宝根据标识判断跳转那个页面

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_carpool_failure_details);
        // Extras are read inside a try; any exception is printed, and initview still runs with
        // whatever ids were read, possibly null.
        try {
            Intent intent = getIntent();
            if (intent != null) {
                subOrderId = intent.getStringExtra("subOrderId");
                mainOrderId = intent.getStringExtra("mainOrderId");
                type = intent.getStringExtra("type");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The saved state is passed on because MapView.onCreate needs it.
        initview(savedInstanceState);

    }

    private void initview(Bundle savedInstanceState) {
        // EventBus throws when the same subscriber registers twice, hence the check. onDestroy
        // unregisters the page.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // 1 means the page may still react to status changes. The status-2 hand-off clears it so
        // that only one hand-off runs.
        isCurrentPage = 1;
        SharedPreferences transition = getSharedPreferences("transition", Context.MODE_PRIVATE);
        phone = transition.getString("phone", null);
        String userId = transition.getString("userId", null);
        Log.e("TAG", "initview: " + userId);
        // The JPush alias is set only when a user id is stored, using sequence number 0.
        if (userId != null) {
            JPushInterface.setAlias(this, 0, userId);
        }
        carpool_title = findViewById(R.id.carpool_title);
        ImageView back = findViewById(R.id.back);
        ImageView carpool_reward = findViewById(R.id.carpool_reward);
        mapview = findViewById(R.id.mapview);
        button_feedback = findViewById(R.id.button_feedback);
        Button button_cancel = findViewById(R.id.button_cancel);
        carpool_notification_one = findViewById(R.id.carpool_notification_one);
        paymentmethod = findViewById(R.id.paymentmethod);
        textisProxyOrder = findViewById(R.id.textisProxyOrder);
        time = findViewById(R.id.time);//时间
        text_number = findViewById(R.id.text_number);//拼车人数
        neednum = findViewById(R.id.neednum);//还差多少人
        startaddress = findViewById(R.id.startaddress);//起始地
        endaddress = findViewById(R.id.endaddress);//目的地
        linear_call = findViewById(R.id.linear_call);
        callphone = findViewById(R.id.callphone);//一键拨号人数
        LinearLayout call_ll = findViewById(R.id.call_ll);//一键拨号
        text_mileage = findViewById(R.id.text_mileage);//全程多少km
        // call_ll gets no click handler; its surrounding row linear_call is only shown for proxy
        // orders.
        call_ll.setOnClickListener(null);
        back.setOnClickListener(this);
        carpool_reward.setOnClickListener(this);
        button_feedback.setOnClickListener(this);
        button_cancel.setOnClickListener(this);
        // The map must exist before the request is sent, because the response handler adds markers
        // to aMap.
        initMap(savedInstanceState);
        initNetwork();
    }
    private void initMap(Bundle savedInstanceState) {
        // MapView must receive onCreate with the saved state before getMap is called. The
        // onResume, onPause and onDestroy overrides below forward the matching lifecycle calls.
        mapview.onCreate(savedInstanceState);
        // The null check keeps a second call from configuring the map again.
        if (aMap == null) {
            aMap = mapview.getMap();
            aMap.getUiSettings().setZoomControlsEnabled(false);//默认是true
            aMap.getUiSettings().setMyLocationButtonEnabled(false);//隐藏定位按钮
            aMap.moveCamera(CameraUpdateFactory.zoomTo(12f));
            //定位点使用透明图标
            MyLocationStyle myLocationStyle = new MyLocationStyle();
            myLocationStyle.myLocationType(1);
            myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.transparency));
            myLocationStyle.radiusFillColor(Color.TRANSPARENT);
            myLocationStyle.strokeColor(Color.TRANSPARENT);
            myLocationStyle.showMyLocation(true);
            aMap.setMyLocationStyle(myLocationStyle);
            aMap.setMyLocationEnabled(true);
        }
    }
    /**
     * Coordinates from the details response. setfromandtoMarker treats a zero value as "no point".
     */
    private double startLng;
    private double startLat;
    private double endLng;
    private double endLat;
    /**
     * Loads the order details and fills the page. A missing key in the response throws
     * JSONException, which is printed and skips the rest of the update. Parsing happens in the
     * callback, and every view change runs inside runOnUiThread, so the thread the callback runs
     * on does not matter.
     */
    private void initNetwork() {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("phone", phone);
        hashMap.put("mainOrderId", mainOrderId);
        hashMap.put("subOrderId", subOrderId);
        // If there is no loading dialog, a new one is created. If one is held but not showing, it
        // is replaced by a new one. If one is already showing, it is reused. The isFinishing check
        // keeps a dialog from being shown on an activity that is closing.
        if (loadingDialog == null) {
            if (!isFinishing()) {
                loadingDialog = LoadingDialog.createLoadingDialog(this, "正在加载中...");
                loadingDialog.show();
            }
        } else {
            if (!loadingDialog.isShowing()) {
                if (loadingDialog != null) {
                    if (!isFinishing()) {
                        loadingDialog = LoadingDialog.createLoadingDialog(this, "正在加载中...");
                        loadingDialog.show();
                    }
                }
            }
        }
        NetworkUtils.sendPost("https://api.carpool.example/userCarpool/order/findOrderDetail", hashMap, this, new NetworkUtils.HttpCallback() {
            @Override
            public void onSuccess(JSONObject res) {
                // A null response returns at once, leaving the page and the loading dialog as they
                // are.
                if (res == null) return;
                try {
                    String result = res.getString("result");
                    if (result.equals("true")) {
                        if (!res.isNull("data")) {
                            // The loading dialog is closed before parsing, so it is gone even if a
                            // key turns out to be missing.
                            if (loadingDialog != null) {
                                loadingDialog.dismiss();
                                loadingDialog = null;
                            }
                            JSONObject jsonObject = res.getJSONObject("data");
                            // Every field is read with getString, getInt or getDouble, so each key
                            // must be present. For example, a response without "mileage" stops at
                            // that line and no text is filled in.
                            String startAddressDetails = jsonObject.getString("subStartAddressDetails");
                            String endAddressDetails = jsonObject.getString("subEndAddressDetails");
                            int orderMaxPeopleNum = jsonObject.getInt("maxPeopleNum");
                            int freePeopleNum = jsonObject.getInt("needPeopleNum");
                            startLng = jsonObject.getDouble("startLng");
                            startLat = jsonObject.getDouble("startLat");
                            endLng = jsonObject.getDouble("endLng");
                            endLat = jsonObject.getDouble("endLat");
                            String startDay = jsonObject.getString("startDay");
                            String startTime = jsonObject.getString("startTime");
                            String endTime = jsonObject.getString("endTime");
                            String myOrderMoney = jsonObject.getString("orderMoney");
                            int orderStatus = jsonObject.getInt("subOrderStatus");
                            isComplaint = jsonObject.getString("isComplaint");
                            int isProxyOrder = jsonObject.getInt("isProxyOrder");
                            String contactPhone = jsonObject.getString("contactPhone");
                            int peopleNum = jsonObject.getInt("peopleNum");
                            String payWay= jsonObject.getString("payWay");
                            String mileage= jsonObject.getString("mileage");
                            // The parsed values are effectively final locals, so the Runnable can
                            // capture them.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // A server flag of "1" relabels the complaint button; the
                                    // button's click handler checks isComplaint again on each tap.
                                    if (isComplaint.equals("1")) {//我已投诉
                                        button_feedback.setText("投诉中");
                                    }
                                    // Markers are added before the texts; they need the coordinate
                                    // fields set just above.
                                    setfromandtoMarker(startAddressDetails,endAddressDetails);//地图上自定义标记的添加

                                    time.setText(startDay + " " + startTime + "-" + endTime + " 出发•");//出发时间
                                    text_number.setText(orderMaxPeopleNum + "人拼•");
                                    text_mileage.setText("全程"+mileage+"km");//全程多少
                                    startaddress.setText(startAddressDetails);
                                    endaddress.setText(endAddressDetails);
                                    // Status 0 means still gathering. The wording depends on type:
                                    // "1" initiated, "2" joined, "3" changed and "4" generic. Any
                                    // other type leaves the title and notice texts as they are.
                                    if (orderStatus == 0) {//拼单中详情
                                        if (type.equals("1")) {
                                            carpool_notification_one.setText("发起成功，等待拼成");
                                            carpool_title.setText("拼车成功");
                                        } else if (type.equals("2")) {
                                            carpool_notification_one.setText("加入成功，等待拼成");
                                            carpool_title.setText("拼团成功");
                                        } else if (type.equals("3")) {
                                            carpool_title.setText("拼团成功");
                                            carpool_notification_one.setText("更换成功，等待拼成");
                                        }else if(type.equals("4")){
                                            carpool_title.setText("拼单中详情");
                                            carpool_notification_one.setText("拼单中，等待拼成");
                                        }
                                        // needPeopleNum is shown as the count still missing, e.g.
                                        // 2 gives "还差2人".
                                        neednum.setText("还差" + freePeopleNum + "人");
                                    } else if (orderStatus == 1) {//等待接单
                                        if(type.equals("3")){
                                            carpool_notification_one.setText("更换成功，等待司机接单");
                                            carpool_title.setText("已拼成详情");
                                        }else if (type.equals("2")) {
                                            carpool_notification_one.setText("加入成功，等待司机接单");
                                            carpool_title.setText("已拼成详情");
                                        } else {
                                            carpool_notification_one.setText("已拼成，等待司机接单");
                                            carpool_title.setText("已拼成详情");
                                        }
                                        neednum.setText("待接单");
                                    } else if (orderStatus == 2) { //司机接单后跳转接单页面
                                        synchronized ("panduanxiangqingsuo".intern()) {
                                            Log.e("TAG", "司机接单页面----走了");
                                            if(isCurrentPage==1){
                                                isCurrentPage=0;
                                                Intent intent = new Intent(CarpoolFailureDetailsActivity.this, CarpoolSuccess1Activity.class);
                                                intent.putExtra("mainOrderId", mainOrderId);
                                                intent.putExtra("subOrderId", subOrderId);
                                                startActivity(intent);
                                                finish();
                                            }
                                        }
                                    }
                                    // For type "1" a waiting notice replaces the payment line.
                                    // Otherwise payWay "0" is shown as Alipay, "1" as WeChat and
                                    // any other value as balance, each followed by orderMoney as
                                    // received.
                                    if (type.equals("1")) {//支付方式
                                        paymentmethod.setText("请耐心等待并留意短信和应用通知");
                                    } else{
                                        if (payWay.equals("0")) {
                                            paymentmethod.setText("已使用支付宝支付" + myOrderMoney + "元");
                                        } else if (payWay.equals("1")) {
                                            paymentmethod.setText("已使用微信支付" + myOrderMoney + "元");
                                        } else {
                                            paymentmethod.setText("已使用余额支付" + myOrderMoney + "元");
                                        }
                                    }
                                    // Proxy orders show the proxy tag and a row with the rider
                                    // count and contact phone, e.g. peopleNum 2 gives "2人
                                    // （phone）". Other orders hide both views.
                                    if (isProxyOrder == 1) {
                                        textisProxyOrder.setVisibility(View.VISIBLE);
                                        linear_call.setVisibility(View.VISIBLE);
                                        callphone.setText(peopleNum+"人"+" （" + contactPhone + "）");
                                    } else {
                                        textisProxyOrder.setVisibility(View.GONE);
                                        linear_call.setVisibility(View.GONE);
                                    }
                                }
                            });
                        } else {
                            // With result "true" but null data, only the loading dialog is closed
                            // and the page keeps its layout texts.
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
                        // A result other than "true" closes the loading dialog without showing the
                        // server message.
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
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * 取消原因
     */
    private void initdata() {
        // The list is rebuilt with six reasons, each with che 0. Because iniitcancel calls this
        // every time it opens, the reason dialog always starts with nothing selected.
        list_Safety = new ArrayList<>();

        list_Safety.add(new Person("临时改变行程", 0));
        list_Safety.add(new Person("换用其他交通工具", 0));
        list_Safety.add(new Person("订单错误，重新预约", 0));
        list_Safety.add(new Person("长时间无司机接单", 0));
        list_Safety.add(new Person("与司机沟通不和谐", 0));
        list_Safety.add(new Person("其他", 0));
    }

    @Override
    public void onClick(View v) {
        // Every case first checks the shared 1000 ms debounce and then stamps lastClick before
        // doing its work.
        switch (v.getId()) {
            case R.id.back:
                if (System.currentTimeMillis() - lastClick <= 1000) {
                    return;
                }
                lastClick = System.currentTimeMillis();
                finish();
                break;
            // Cancelling first asks the server whether the cancel carries a deduction. On "true"
            // with data, the confirmation dialog opens with the server's count and deduction. On
            // "true" with null data nothing happens, and any other result shows the server
            // message.
            case R.id.button_cancel://取消拼车成功详情
                if (System.currentTimeMillis() - lastClick <= 1000) {
                    return;
                }
                lastClick = System.currentTimeMillis();
                /**
                 * 查询是否有责取消
                 */

                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("mainOrderId", mainOrderId);
                hashMap.put("subOrderId", subOrderId);
                hashMap.put("phone", phone);
                NetworkUtils.sendPost("https://api.carpool.example/userCarpool/order/searchIsResponsibility", hashMap, this, new NetworkUtils.HttpCallback() {
                    @Override
                    public void onSuccess(JSONObject res) {
                        if (res == null) return;
                        try {
                            String result = res.getString("result");
                            // message is read before result is checked, so a response without
                            // "message" stops here for both outcomes.
                            final String message = res.getString("message");
                            if (result.equals("true")) {
                                if (!res.isNull("data")) {
                                    int deduction = res.getJSONObject("data").getInt("deduction");
                                    int freePeopleCount = res.getJSONObject("data").getInt("freePeopleNum");
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The dialog is built on the UI thread because it
                                            // inflates views.
                                            initwhethercancel(mainOrderId, freePeopleCount, deduction);
                                        }
                                    });
                                }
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
                break;
            case R.id.button_feedback:
                if (System.currentTimeMillis() - lastClick <= 1000) {
                    return;
                }
                lastClick = System.currentTimeMillis();
                // "0".equals(...) tolerates a null isComplaint before details load; in that case
                // neither branch runs and the tap does nothing.
                if ("0".equals(isComplaint)) {//0未投诉1我已投诉
                    Intent intent = new Intent(this, CarpoolComplaintActivity.class);
                    intent.putExtra("mainOrderId", mainOrderId);
                    intent.putExtra("subOrderId", subOrderId);
                    // Request code 200 is matched in onActivityResult, which also expects result
                    // code 200.
                    startActivityForResult(intent, 200);
                } else if ("1".equals(isComplaint)) {
                    Toast.makeText(this, "请勿重复投诉", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.carpool_reward:
                if (System.currentTimeMillis() - lastClick <= 1000) {
                    return;
                }
                lastClick = System.currentTimeMillis();
                // Opens the tip dialog; the payment dialog follows only after the server accepts
                // the pre-order.
                showNumber();
                break;
        }
    }

    /**
     * Written in initview, in both status-2 hand-offs and in onActivityResult; read by the push
     * handler and the status-2 branch of initNetwork.
     */
    private int isCurrentPage;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 200 && resultCode == 200) {
            // Coming back from the complaint screen with result 200 marks the page live again, so
            // pushes are handled again.
            isCurrentPage=1;
            if (data != null) {
                // When data is present it must carry a "logo" extra. "2" relabels the button and
                // replaces its listener with one that only shows the duplicate-complaint toast
                // (after the 500-free 1000 ms debounce), so the complaint screen cannot be opened
                // again from this page.
                if (data.getStringExtra("logo").equals("2")) {
                    button_feedback.setText("投诉中");
                    button_feedback.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (System.currentTimeMillis() - lastClick <= 1000) {
                                return;
                            }
                            lastClick = System.currentTimeMillis();
                            Toast.makeText(CarpoolFailureDetailsActivity.this, "请勿重复投诉", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }

        }
    }
    /**
     * 推送
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetMessage(CustomMessage message) {
        // Pushes are ignored once a hand-off has started. Every key is read before any check, so a
        // push missing "orderStatus", "orderType", "subOrderId" or "msg" throws JSONException,
        // which is printed, and the push is dropped.
        try{
            if(isCurrentPage==1){
                String notificationExtras = message.extra;
                JSONObject jsonObject = new JSONObject(notificationExtras);
                String orderStatus = jsonObject.getString("orderStatus");
                // This local type shadows the type field and holds the push's order type, not the
                // display type.
                String type = jsonObject.getString("orderType");
                String receivedSubOrderId = jsonObject.getString("subOrderId");
                String notifyMsg = jsonObject.getString("msg");//推送消息内容
                // Only pushes for this sub-order with order type "10" are handled; any other push
                // is dropped.
                if (receivedSubOrderId.equals(subOrderId) && subOrderId != null && type.equals("10")) {
                    // Same lock and flag as the status-2 branch in initNetwork, so only one of the
                    // two opens CarpoolSuccess1Activity.
                    if (orderStatus.equals("2")) {//司机接单，跳转到接单页面
                        synchronized ("panduanxiangqingsuo".intern()) {
                            if (isCurrentPage==1) {
                                Log.e("TAG", "司机接单页面----走了1111");
                                isCurrentPage = 0;
                                Toast.makeText(this, notifyMsg, Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent(this, CarpoolSuccess1Activity.class);
                                intent.putExtra("mainOrderId", mainOrderId);
                                intent.putExtra("subOrderId", subOrderId);
                                startActivity(intent);
                                finish();
                            }
                        }
                    }else if(orderStatus.equals("16")){
                        String msg= jsonObject.getString("msg");
                        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
                        finish();
                        EventBus.getDefault().post("dropout");
                    } else if(orderStatus.equals("1")) {//已拼成，等待司机接单
                        Toast.makeText(this, notifyMsg, Toast.LENGTH_SHORT).show();
                        carpool_notification_one.setText("已拼成，等待司机接单");
                        carpool_title.setText("已拼成详情");
                        neednum.setText("已拼成");
                    } else if (orderStatus.equals("0")){ //拼单中
                        Toast.makeText(this, notifyMsg, Toast.LENGTH_SHORT).show();
                        String needPeopleNum = jsonObject.getString("needPeopleNum");
                        carpool_title.setText("拼单中详情");
                        carpool_notification_one.setText("拼单中，等待拼成");
                        neednum.setText("还差" + needPeopleNum + "人");
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * 打赏
     */
    private void showNumber() {
        // Reset so each opening starts from the first preset, whatever was chosen last time.
        amount = 5;
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);//不显示标题
        dialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);//动画
        dialog.setContentView(R.layout.popupwindow_reward);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.bg_dilog_up);
        ImageView iv_number = dialog.findViewById(R.id.iv_number);
        Button carpool_bt_determine = dialog.findViewById(R.id.carpool_bt_determine);
        final Button button_one = dialog.findViewById(R.id.button_one);
        final Button button_two = dialog.findViewById(R.id.button_two);
        final Button button_three = dialog.findViewById(R.id.button_three);
        final Button button_four = dialog.findViewById(R.id.button_four);
        final EditText edit_money = dialog.findViewById(R.id.edit_money);
        final LinearLayout linear_money = dialog.findViewById(R.id.linear_money);
        // A number keyboard that also allows a decimal point; the watcher below limits the shape
        // of the value.
        edit_money.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        edit_money.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // At most two decimals: for "12.345" the dot is at index 2 and 6-1-2 = 3 > 2, so
                // the text becomes "12.34" and the cursor moves to the end. setText fires this
                // watcher again with the shorter text, which then passes.
                if (s.toString().contains(".")) {
                    if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                        s = s.toString().subSequence(0, s.toString().indexOf(".") + 3);
                        edit_money.setText(s);
                        edit_money.setSelection(s.length());
                    }
                } else {
                    // Without a dot the whole-number part is capped at two digits: "123" becomes
                    // "12" and the cursor is placed at 3-1 = 2.
                    if (s.length() > 2) {
                        edit_money.setText(s.subSequence(0, 2));
                        edit_money.setSelection(s.length() - 1);
                    }
                }
                // A lone "." becomes "0." with the cursor after the dot, so the value always
                // starts with a digit.
                if (s.toString().trim().substring(0).equals(".")) {
                    s = "0" + s;
                    edit_money.setText(s);
                    edit_money.setSelection(2);
                }
                // A leading zero must be followed by a dot: "05" is cut back to "0", while "0.5"
                // is kept.
                if (s.toString().startsWith("0") && s.toString().trim().length() > 1) {
                    if (!s.toString().substring(1, 2).equals(".")) {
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
        // The close icon hides the keyboard first, but only while the custom amount field is
        // visible.
        iv_number.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {//消除键盘
                if (edit_money.getVisibility() == View.VISIBLE) {
                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(edit_money.getWindowToken(), 0);
                }
                dialog.dismiss();
                dialog.cancel();

            }
        });
        // Each preset sets amount, highlights its own button, resets the other three and hides the
        // custom field and the keyboard.
        button_one.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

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
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(edit_money.getWindowToken(), 0);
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
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(edit_money.getWindowToken(), 0);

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
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(edit_money.getWindowToken(), 0);
            }
        });
        // The custom button only highlights itself and shows the entry field. It leaves amount at
        // the last preset, which is used only if the field is hidden again.
        button_four.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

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
                // Checks run in order while the custom field is visible: empty text, then 100 or
                // more, then zero or less. For example "99.99" passes, "100" is refused and "0."
                // parses to 0.0 and is refused.
                if (linear_money.getVisibility() == View.VISIBLE) {
                    if (TextUtils.isEmpty(edit_money.getText().toString().trim())) {
                        Toast.makeText(CarpoolFailureDetailsActivity.this, "请输入金额", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                if (linear_money.getVisibility() == View.VISIBLE) {
                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(edit_money.getWindowToken(), 0);
                }
                //打赏金额不能小于1分，大于100
                if (linear_money.getVisibility() == View.VISIBLE) {
                    if (Double.valueOf(edit_money.getText().toString()) >= 100) {
                        Toast.makeText(CarpoolFailureDetailsActivity.this, "输入的金额不能大于100元", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                if (linear_money.getVisibility() == View.VISIBLE) {
                    if (Double.valueOf(edit_money.getText().toString()) <= 0) {
                        Toast.makeText(CarpoolFailureDetailsActivity.this, "输入的金额不能小于1分", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                // The custom text is sent when the field is visible, and the earlier empty check
                // means it is non-empty there. Otherwise the preset is sent as text, e.g. 10 as
                // "10".
                HashMap<String, String> hashMap = new HashMap<>();
                if (linear_money.getVisibility() == View.VISIBLE) {
                    if (!TextUtils.isEmpty(edit_money.getText().toString().trim())) {
                        hashMap.put("amount", edit_money.getText().toString().trim());
                    } else {
                        hashMap.put("amount", String.valueOf(amount));
                    }
                } else {
                    hashMap.put("amount", String.valueOf(amount));
                }
                hashMap.put("subOrderId", subOrderId);
                hashMap.put("phone", phone);

                // The pre-order answer gives the tip order id and rewardMoney. rewardMoney is
                // divided by 100 before the payment dialog shows it, e.g. 1500 becomes 15.0, shown
                // as "15.00".
                NetworkUtils.sendPost("https://api.carpool.example/userCarpool/trans/preReward", hashMap, CarpoolFailureDetailsActivity.this, new NetworkUtils.HttpCallback() {
                    @Override
                    public void onSuccess(JSONObject res) {
                        if (res == null) return;
                        try {
                            String result = res.getString("result");
                            final String message = res.getString("message");
                            if (result.equals("true")) {
                                // Both values are read before the UI runs, so a missing "data",
                                // "id" or "rewardMoney" leaves the amount dialog open.
                                final long preOrderId = res.getJSONObject("data").getLong("id");//订单id
                                final double rewardMoney = res.getJSONObject("data").getDouble("rewardMoney");
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        dialog.dismiss();
                                        dialog.cancel();
                                        double money = rewardMoney / 100;
                                        showpay(String.valueOf(preOrderId), money);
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
        // The dialog closes only through the close icon or after a successful pre-order.
        dialog.setCancelable(false);//点击其他地方下拉框不消失
        dialog.show();
    }

    /**
     * 是否取消  --有责取消和无责取消
     *
     * @param mainOrderId   主单号
     * @param freePeopleNum 还差人数
     * @param deduction     0无责取消，其他为有责取消
     */
    private void initwhethercancel(final String mainOrderId, final int freePeopleNum, final int deduction) {
        // Builds the cancel confirmation sheet. deduction 0 gives the no-fault title and any other
        // value the fault title. freePeopleNum 0 gives the "already complete" text and any other
        // count is written into the text, e.g. deduction 3 and freePeopleNum 1 give the fault
        // title with "还差1人". Confirming closes this sheet and opens the reason list.
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);//不显示标题
        dialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);//动画
        dialog.setContentView(R.layout.popupwinddow_cancel);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.bg_dilog_up);
        ImageView iv_cancel = dialog.findViewById(R.id.iv_cancel);
        Button button_determine = dialog.findViewById(R.id.button_determine);
        Button button_manymore = dialog.findViewById(R.id.button_manymore);
        RelativeLayout relative_cancel = dialog.findViewById(R.id.relative_cancel);
        TextView cancel_text = dialog.findViewById(R.id.cancel_text);
        TextView text_title = dialog.findViewById(R.id.text_title);
        if (deduction == 0) { //0无责取消
            text_title.setText("无责取消订单");
            if (freePeopleNum == 0) {//已拼成
                cancel_text.setText("您的拼车订单已拼成，此时取消订单将全额退回车费，但是消耗一次无责取消的机会，确定要取消吗？");
            } else {
                cancel_text.setText("您的拼车订单还差" + freePeopleNum + "人即可拼成，此时取消订单将全额退回车费，但是消耗一次无责取消的机会，确定要取消吗？");
            }
        } else {//有责取消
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
                dialog.cancel();
            }
        });
        button_determine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {//确定取消按钮
                dialog.dismiss();
                dialog.cancel();
                // The mainOrderId parameter and the subOrderId field are passed on to the reason
                // dialog.
                iniitcancel(mainOrderId, subOrderId);
            }
        });
        button_manymore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {//再想想按钮
                dialog.dismiss();
                dialog.cancel();
            }
        });
        relative_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cancel-rules row only shows a toast, debounced at 500 ms.
                if (System.currentTimeMillis() - lastClick <= 500) {
                    return;
                }
                lastClick = System.currentTimeMillis();
                Toast.makeText(CarpoolFailureDetailsActivity.this, "跳转到取消规则页面", Toast.LENGTH_SHORT).show();
            }
        });
        dialog.setCancelable(false);//点击其他地方下拉框不消失
        dialog.show();
    }

    /**
     * 选择取消原因
     */
    private void iniitcancel(final String mainOrderId, final String subOrderId) {
        // Kept in the field so initcancel can close this dialog once a reason is submitted.
        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);//不显示标题
        dialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);//动画
        dialog.setContentView(R.layout.carpool_cancel);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.bg_dilog_up);
        Button carpool_button_join = dialog.findViewById(R.id.carpool_button_join);
        ImageView iv_cancel = dialog.findViewById(R.id.iv_cancel);
        ListView listview_cancel = dialog.findViewById(R.id.listview_cancel);
        iv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.dismiss();
                    dialog.cancel();
                }
            }
        });
        // The list is rebuilt before the adapter is created, so the adapter and the submit loop
        // share the fresh list.
        initdata();
        DetailsAdapter adapter = new DetailsAdapter(this, list_Safety, mainOrderId, subOrderId);
        listview_cancel.setAdapter(adapter);
        carpool_button_join.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (System.currentTimeMillis() - lastClick <= 500) {
                    return;
                }
                lastClick = System.currentTimeMillis();
                // Takes the name of the checked row. The adapter allows at most one checked row,
                // so at most one name is found. With none checked, a centred toast appears and the
                // dialog stays open.
                int isCheck = 0;
                for (int i = 0; i < list_Safety.size(); i++) {
                    final Person person = list_Safety.get(i);
                    Integer che = person.getChe();
                    if (che == 1) {
                        isCheck = 1;
                        name = person.getName();
                    }
                }
                if (isCheck == 0) {
                    Toast toast = Toast.makeText(CarpoolFailureDetailsActivity.this, "请选择取消原因", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    return;
                }
                initcancel(mainOrderId, name, subOrderId);
            }
        });
        dialog.setCancelable(false);//点击其他地方下拉框不消失
        dialog.show();
    }

    private void initcancel(final String mainOrderId, String name, final String subOrderId) {
        // The reason dialog closes before the request is sent, so a failed cancel leaves only the
        // toast and the details page.
        if (dialog != null) {
            dialog.dismiss();
            dialog.cancel();
        }
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("phone", phone);
        hashMap.put("reason", name);
        hashMap.put("mainOrderId", mainOrderId);
        hashMap.put("subOrderId", subOrderId);
        // Same loading-dialog rules as in initNetwork.
        if (loadingDialog == null) {
            if (!isFinishing()) {
                loadingDialog = LoadingDialog.createLoadingDialog(this, "正在加载中...");
                loadingDialog.show();
            }
        } else {
            if (!loadingDialog.isShowing()) {
                if (loadingDialog != null) {
                    if (!isFinishing()) {
                        loadingDialog = LoadingDialog.createLoadingDialog(this, "正在加载中...");
                        loadingDialog.show();
                    }
                }
            }
        }
        NetworkUtils.sendPost("https://api.carpool.example/userCarpool/order/cancelOrder", hashMap, this, new NetworkUtils.HttpCallback() {
            @Override
            public void onSuccess(JSONObject res) {
                if (res == null) return;
                try {
                    String result = res.getString("result");
                    final String message = res.getString("message");
                    // On success the page opens the cancellation details and finishes, then posts
                    // "cancel" for other subscribers. On failure only the server message is shown
                    // and the page stays.
                    if (result.equals("true")) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (loadingDialog != null) {
                                    loadingDialog.dismiss();
                                    loadingDialog = null;
                                }
                                Toast.makeText(CarpoolFailureDetailsActivity.this, "取消成功", Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent(CarpoolFailureDetailsActivity.this, CarpoolCancellationDetailsActivity.class);
                                intent.putExtra("subOrderId", subOrderId);
                                intent.putExtra("mainOrderId", mainOrderId);
                                startActivity(intent);
                                finish();
                                EventBus.getDefault().post("cancel");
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
                                Toast.makeText(CarpoolFailureDetailsActivity.this, message, Toast.LENGTH_SHORT).show();

                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // A transport error only closes the loading dialog; the base onError still runs first.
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
                    }
                });
            }
        });

    }

    /**
     * Kept so onDestroy can remove it from mHandler along with any pending messages.
     */
    private Runnable payRunnable;

    /**
     * 打赏支付
     */
    private void showpay(final String orderId, final double money) {
        // Builds the payment sheet for a tip pre-order. orderId is the id returned by preReward,
        // and money is the already divided amount used for both the display and the request.
        dialog_pay = new Dialog(this);
        dialog_pay.requestWindowFeature(Window.FEATURE_NO_TITLE);//不显示标题
        dialog_pay.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);//动画
        dialog_pay.setContentView(R.layout.pay_layout);
        dialog_pay.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog_pay.getWindow().setGravity(Gravity.BOTTOM);
        dialog_pay.getWindow().setBackgroundDrawableResource(R.drawable.bg_dilog_up);
        RelativeLayout pay_wechat_rl = dialog_pay.findViewById(R.id.pay_wechat_rl);
        RelativeLayout pay_alipay_rl = dialog_pay.findViewById(R.id.pay_alipay_rl);
        ImageView iv_pay = dialog_pay.findViewById(R.id.iv_pay);
        Button carpool_bt_pay = dialog_pay.findViewById(R.id.carpool_bt_pay);
        final CheckBox pay_wechat = dialog_pay.findViewById(R.id.pay_wechat);
        final CheckBox pay_alipay = dialog_pay.findViewById(R.id.pay_alipay);
        ImageView pay_rules = dialog_pay.findViewById(R.id.pay_rules);
        pay_rules.setVisibility(View.GONE);
        final TextView pay_price = dialog_pay.findViewById(R.id.pay_price);
        // The pattern gives exactly two decimals and at least one whole digit: 15.0 shows "15.00"
        // and 0.5 shows "0.50".
        DecimalFormat df = new DecimalFormat("#####0.00");
        String str = df.format(money);
        pay_price.setText(str);
        iv_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog_pay.dismiss();
                dialog_pay.cancel();
            }
        });
        // The checkbox and row listeners act like radio buttons. Both branches give the same
        // result, so tapping the checked option keeps it checked and the other one unchecked.
        pay_wechat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pay_wechat.isChecked()) {
                    pay_wechat.setChecked(true);
                    pay_alipay.setChecked(false);
                } else {
                    pay_wechat.setChecked(true);
                    pay_alipay.setChecked(false);
                }
            }
        });
        pay_alipay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pay_alipay.isChecked()) {
                    pay_alipay.setChecked(true);
                    pay_wechat.setChecked(false);
                } else {
                    pay_alipay.setChecked(true);
                    pay_wechat.setChecked(false);
                }
            }
        });
        pay_wechat_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pay_wechat.isChecked()) {
                    pay_wechat.setChecked(true);
                    pay_alipay.setChecked(false);
                } else {
                    pay_wechat.setChecked(true);
                    pay_alipay.setChecked(false);
                }
            }
        });
        pay_alipay_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pay_alipay.isChecked()) {
                    pay_alipay.setChecked(true);
                    pay_wechat.setChecked(false);
                } else {
                    pay_alipay.setChecked(true);
                    pay_wechat.setChecked(false);
                }
            }
        });
        carpool_bt_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (System.currentTimeMillis() - lastClick <= 1000) {
                    return;
                }
                lastClick = System.currentTimeMillis();
                // For WeChat, wxLogin shows a hint when the app is missing, and the second check
                // then stops the payment.
                if (pay_wechat.isChecked()) {
                    wxLogin();
                    if (!MyApplication.mWXapi.isWXAppInstalled()) {
                        return;
                    }
                }
                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("orderId", orderId);
                // The amount goes out as String.valueOf of the double, e.g. 15.0 becomes "15.0".
                // payTypeStr is "1" for WeChat and "0" for Alipay and is left out when neither box
                // is checked; payWayStr is always "0".
                hashMap.put("amount", String.valueOf(money));
                if (pay_wechat.isChecked()) {
                    hashMap.put("payTypeStr", "1");
                } else if (pay_alipay.isChecked()) {
                    hashMap.put("payTypeStr", "0");//0支付宝1微信
                }
                hashMap.put("payWayStr", "0");
                hashMap.put("phone", phone);
                NetworkUtils.sendPost("https://api.carpool.example/userCarpool/trans/payReward", hashMap, CarpoolFailureDetailsActivity.this, new NetworkUtils.HttpCallback() {
                    @Override
                    public void onSuccess(final JSONObject res) {
                        if (res == null) return;
                        try {
                            String result = res.getString("result");
                            final String message = res.getString("message");
                            if (result.equals("true")) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The branch is chosen from the checkboxes at response
                                        // time, since the sheet stays open while the request runs.
                                        if (pay_wechat.isChecked()) {
                                            try {
                                                JSONObject data = res.getJSONObject("data");
                                                String appid = data.getJSONObject("body").getString("appid");
                                                String prepay_id = data.getJSONObject("body").getString("prepayid");
                                                String aPackage = data.getJSONObject("body").getString("package");
                                                String timestamp = data.getJSONObject("body").getString("timestamp");
                                                String sign = data.getJSONObject("body").getString("sign");
                                                String nonce_str = data.getJSONObject("body").getString("noncestr");//随机字符串
                                                String mch_id = data.getJSONObject("body").getString("partnerid");
                                                // The fields of the server's signed "body" are
                                                // copied into a WeChat PayReq. The payment result
                                                // comes back later as a Code event, handled by
                                                // onGetMessage(Code).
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
                                            try {
                                                final String orderInfo = res.getJSONObject("data").getString("body");
                                                // PayTask.payV2 blocks until the Alipay flow ends,
                                                // so it runs on its own thread and hands the result
                                                // map to mHandler under SDK_PAY_FLAG.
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
        dialog_pay.setCancelable(false);//点击其他地方下拉框不消失
        dialog_pay.show();
    }

    /**
     * Created with the no-argument constructor while the activity is being constructed, so it runs
     * on the main looper, and handleMessage may touch dialog_pay and the views.
     */
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // Any status other than "9000" leaves the payment sheet open and shows
                        // nothing.
                        dialog_pay.dismiss();
                        dialog_pay.cancel();
                        Toast toast = Toast.makeText(CarpoolFailureDetailsActivity.this, "打赏成功", Toast.LENGTH_SHORT);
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
                        setResult(101);
                        finish();
                    } else {
                        // 其他状态值则为授权失败
                        setResult(101);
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
     * 打赏支付结果
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetMessage(Code message) {
        // Only code "0" closes the payment sheet and shows the success toast; other codes are
        // ignored. It relies on dialog_pay having been created by showpay.
        if (message.getCode().equals("0")) {
            dialog_pay.dismiss();
            dialog_pay.cancel();
            Toast toast = Toast.makeText(this, "打赏成功", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }

    }

    private void wxLogin() {
        // Only shows a hint when WeChat is missing; it does not stop the caller, which checks
        // again itself.
        boolean isPaySupported = MyApplication.mWXapi.isWXAppInstalled();
        if (!isPaySupported) {
            Toast toast = Toast.makeText(this, "您还未安装微信，请使用支付宝支付", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            return;
        }
    }

    /**
     * Single-choice list over Person rows, using che 1 as checked and 0 as unchecked. getItem
     * returns null and getItemId returns 0. getCount reads the activity's list_Safety, which
     * iniitcancel passes in as list_safety, so both refer to one list.
     */
    public class DetailsAdapter extends BaseAdapter {
        Context context;
        List<com.quarilor.consumer_android.Entity.Person> list_safety;
        String mainOrderId;
        String subOrderId;

        public DetailsAdapter(Context context, List<com.quarilor.consumer_android.Entity.Person> list_safety, String mainOrderId, String subOrderId) {
            this.context = context;
            this.list_safety = list_safety;
            this.mainOrderId = mainOrderId;
            this.subOrderId = subOrderId;
        }

        @Override
        public int getCount() {
            return list_Safety.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            // Rows are inflated once and reused through the tag, which holds a ViewHolder.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.carpool_complaint_secondlevel, null);
                holder = new ViewHolder();
                holder.name = convertView.findViewById(R.id.name);
                holder.box = convertView.findViewById(R.id.box);
                holder.linear = convertView.findViewById(R.id.linear);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.name.setText(list_safety.get(position).getName());
            Integer che = list_safety.get(position).getChe();
            // che is unboxed here, so each Person needs a non-null che; initdata sets 0 for every
            // row.
            if (che == 0) {
                holder.box.setChecked(false);
            } else {
                holder.box.setChecked(true);
            }
            // The listener is bound again on every bind, so it captures the row's current
            // position. A tap clears every row, marks this one and redraws the list, which keeps
            // exactly one box checked.
            holder.linear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    for (int i = 0; i < list_safety.size(); i++) {
                        list_safety.get(i).setChe(0);
                    }
                    list_safety.get(position).setChe(1);
                    notifyDataSetChanged();
                }
            });
            return convertView;
        }

        class ViewHolder {
            TextView name;
            CheckBox box;
            LinearLayout linear;
        }


    }
    //加载自定义点标记
    private void setfromandtoMarker(String subStartAddressDetails, String subEndAddressDetails) {
        // Each marker is an inflated layout with the address text set.
        // BitmapDescriptorFactory.fromView turns the view into the marker icon.
        View customstart = getLayoutInflater().inflate(R.layout.customizemarkerstart, null);
        TextView startmarker = (TextView) customstart.findViewById(R.id.startmarker);
        startmarker.setText(subStartAddressDetails);
        View customend = getLayoutInflater().inflate(R.layout.customizemarkerend, null);
        TextView endmarker = (TextView) customend.findViewById(R.id.endmarker);
        endmarker.setText(subEndAddressDetails);
        // A zero latitude or longitude is treated as missing, and that point gets no marker.
        if (startLat != 0 && startLng!= 0) {
            mStartPoint = new LatLonPoint(startLat, startLng);//起点

        }
        if (endLat != 0 &&  endLng!= 0) {
            mEndPoint = new LatLonPoint(endLat,  endLng);//终点

        }
        if (mStartPoint != null) {
            LatLng latLng = new LatLng(mStartPoint.getLatitude(), mStartPoint.getLongitude());
            aMap.addMarker(new MarkerOptions().
                    position(latLng)
                    .icon(BitmapDescriptorFactory.fromView(customstart)));
        }
        if (mEndPoint != null) {
            LatLng endlatLng = new LatLng(mEndPoint.getLatitude(), mEndPoint.getLongitude());
            aMap.addMarker(new MarkerOptions().
                    position(endlatLng)
                    .icon(BitmapDescriptorFactory.fromView(customend)));
        }
        // The camera is centred on the start point 500 ms later through a Handler on the main
        // thread, and only when both start coordinates are non-zero.
        if (startLat != 0 &&  startLng!= 0) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    Log.e("TAG", "run: ");
                    aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(startLat,startLng)));
                }
            }, 500);
        }
    }

    @Override
    protected void onResume() {
        // A loading dialog that is held but no longer showing is dropped, so initNetwork and
        // initcancel create a fresh one next time.
        if (loadingDialog != null && !loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        super.onResume();
        // AMap's MapView requires each lifecycle call to be forwarded.
        mapview.onResume();
    }
    @Override
    protected void onPause() {
        super.onPause();
        mapview.onPause();
    }
    @Override
    protected void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        if (mHandler != null) {
            // Pending Alipay results and the pay runnable are removed, so handleMessage does not
            // run against dialog_pay after the page is destroyed.
            mHandler.removeCallbacksAndMessages(null);
            mHandler.removeCallbacks(payRunnable);
        }
        // The map is destroyed before super.onDestroy, which is the last call.
        mapview.onDestroy();
        super.onDestroy();
    }
}
