/*
 * Shows the payment screen for one order and carries it from price display to a finished WeChat or
 * Alipay payment. The order comes from either a push-notification alert extra or plain intent
 * extras. One of two pay-page endpoints loads the amount, or a preset text is shown as is. The
 * user may pick a red packet and a channel, and the confirm tap asks the server to update the
 * order, returning payment parameters. Alipay results come back through mHandler after payV2 runs
 * on a worker thread. WeChat results arrive as EventBus Code messages in onGetMessage, and both
 * success paths finish with the same result intent.
 */
package com.quarilor.consumer_android.Activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.quarilor.consumer_android.Base.BaseActivity;
import com.quarilor.consumer_android.Base.MyApplication;
import com.quarilor.consumer_android.Entity.Code;
import com.quarilor.consumer_android.R;
import com.quarilor.consumer_android.Utils.AuthResult;
import com.quarilor.consumer_android.Utils.MoneyUtils;
import com.quarilor.consumer_android.Utils.NetworkUtils;
import com.quarilor.consumer_android.alipay.PayResult;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every view, request and payment callback sits in this one activity, and its fields carry state
 * between them. onClick starts the requests. The network callbacks hop to the UI thread before
 * touching views.
 */
public class PayActivity extends BaseActivity implements View.OnClickListener {

    private ImageView back;
    private RelativeLayout pay_discountPrice_rl,pay_wechat_rl,pay_alipay_rl;
    private TextView pay_price,pay_discountPrice,title;
    private CheckBox pay_wechat,pay_alipay;
    private Button pay_confirm;
    /**
     * orderId, phone and userId go into every request. countMoneys and countMoney pick how the
     * price is loaded in initView. redPacketId stays null until a red packet is chosen in
     * onActivityResult.
     */
    private String orderId,userId,money,extras,countMoney,countMoneys,phone,payReason,redPacketId,expectPrice;
    private Intent intent;
    /**
     * Read from the intent with a default of 0, and left at 0 on the push path. Zero makes confirm
     * call updateOrderStatus with type "3" and hides pay_rules; any other value calls
     * updateDdOrderStatus with type "5".
     */
    private int type;
    /**
     * Defaults to 0 when the caller passes no createTime, and is copied into the success result
     * intent.
     */
    private long createTime;
    /**
     * Holds the data object of the last pay-page response. Its string form is what
     * SelectPacketActivity receives as the red-packet list.
     */
    private JSONObject data;
    /**
     * Serves twice: as the request code for choosing a red packet, and as the result code handed
     * back to the caller after a successful payment.
     */
    private final int REQUEST_CODE_200 = 200;
    private final int REQUEST_CODE_100 = 100;
    private ImageView pay_rules;
    private PopupWindow popupWindow;         // 费用明细弹出框
    /**
     * Result code set by the authorization branch of mHandler, whichever way that authorization
     * ends.
     */
    private final int REQUEST_CODE_101 = 101;
    /**
     * Rows of the fee-breakdown popup, found in its inflated layout rather than the activity
     * layout, so they exist only after initSearchPopupWindow has run.
     */
    private TextView startingprice,mileagefee,kilometers,waitingfee;




    /**
     * Values of Message.what that mHandler switches on to tell a payment result from an
     * authorization result.
     */
    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_AUTH_FLAG = 2;
    /**
     * Sets the layout first, because initView looks up every view in it and would get nulls
     * otherwise.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);
        initView();
    }
    /**
     * 弹框布局
     */
    private void initSearchPopupWindow(){

        // The popup is built once here; initmoney later only fills its four text views and shows
        // it. Inflating with a null parent is why the size is given explicitly to the PopupWindow
        // below.
        View contentview = ((LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.popup_search_varieties_select, null);

        startingprice=contentview.findViewById(R.id.startingprice);
        mileagefee=contentview.findViewById(R.id.mileagefee);
        kilometers= contentview.findViewById(R.id.kilometers);
        waitingfee= contentview.findViewById(R.id.waitingfee);

        // 让布局可获取焦点以接收返回键
        contentview.setFocusable(true);

        contentview.setFocusableInTouchMode(true);
        // Full screen width, and only as tall as its content needs.
        popupWindow = new PopupWindow(contentview, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The popup must take focus so key events reach contentview and the back key listener
        // below can dismiss it.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(false);//不隐藏

        // Back is consumed (returns true) so it closes only the popup, not the activity. Every
        // other key returns false and passes on.
        contentview.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    popupWindow.dismiss();
                    return true;
                }

                return false;
            }
        });

    }
    /**
     * Wires click listeners, reads the user's identity from preferences, then reads the order
     * either from the push alert JSON or from plain extras. It chooses how to load the price, sets
     * the title by type, registers for EventBus and builds the popup. The order matters: the price
     * loaders and popup need views that are looked up first.
     */
    private void initView() {
        back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(this);
        pay_price = (TextView) findViewById(R.id.pay_price);
        pay_discountPrice = (TextView) findViewById(R.id.pay_discountPrice);
        pay_discountPrice_rl = (RelativeLayout) findViewById(R.id.pay_discountPrice_rl);
        pay_discountPrice_rl.setOnClickListener(this);
        pay_wechat = (CheckBox) findViewById(R.id.pay_wechat);
        pay_wechat.setOnClickListener(this);
        pay_wechat_rl = (RelativeLayout) findViewById(R.id.pay_wechat_rl);
        pay_alipay = (CheckBox) findViewById(R.id.pay_alipay);
        pay_alipay.setOnClickListener(this);
        pay_alipay_rl = (RelativeLayout) findViewById(R.id.pay_alipay_rl);
        pay_confirm = (Button) findViewById(R.id.pay_confirm);
        pay_confirm.setOnClickListener(this);
        pay_rules = (ImageView) findViewById(R.id.pay_rules);
        pay_rules.setOnClickListener(this);
        title= findViewById(R.id.title);





        // Mode 0 is MODE_PRIVATE. phone and userId come back null when never stored, and null
        // values are then put into the request maps as they are.
        SharedPreferences pre = getSharedPreferences("transition", 0);
        phone = pre.getString("phone", null);
        userId = pre.getString("userId", null);
        intent = getIntent();
        Bundle bundle = intent.getExtras();
        // The alert string is present when the screen is opened from a push notification, and
        // decides which of the two branches below fills the order fields.
        extras = bundle.getString("cn.jpush.android.ALERT");

        // Push path: orderId is taken only when the alert's orderStatus is "5", otherwise it stays
        // null. Neither checkbox is pre-checked here, and countMoney and countMoneys stay null, so
        // initData is the loader that runs.
        if (extras != null) {
            try {
                if (new JSONObject(extras).getString("orderStatus").equals("5")) {
                    orderId = new JSONObject(extras).getString("orderId");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // Plain-extras path: WeChat starts selected. The remaining fields are copied from the
            // intent so later steps can read them.
            pay_wechat.setChecked(true);
            pay_alipay.setChecked(false);
            orderId = intent.getStringExtra("orderId");
            countMoney = intent.getStringExtra("countMoney");
            Log.e("TAG", "initView: "+countMoney );
            countMoneys = intent.getStringExtra("countMoneys");
            type = intent.getIntExtra("type", 0);
            payReason = intent.getStringExtra("payReason");
            createTime = intent.getLongExtra("createTime", 0);



        }
        // Loader choice, for example: countMoneys "30.0" shows that text with no request.
        // countMoney set calls initData2. Neither set calls initData. The red-packet row is hidden
        // in both of the first two cases, so only the initData path lets a packet be chosen.
        if (countMoneys != null) {
            pay_discountPrice_rl.setVisibility(View.GONE);
            pay_price.setText(countMoneys);
        }else if (countMoney != null) {
            pay_discountPrice_rl.setVisibility(View.GONE);
            initData2();

        }else{
            initData();
        }
        // Type 0 hides the fee-details icon, so initmoney can only be reached for other types.
        if(type==0){
            title.setText("支付");
            pay_rules.setVisibility(View.GONE);

        }else{
            title.setText("立即支付");
            title.setVisibility(View.VISIBLE);




        }

        // EventBus throws if the same subscriber registers twice, hence the check. Registration is
        // what lets the WeChat payment result reach onGetMessage.
        if (!EventBus.getDefault().isRegistered(this)) { // 注册EventBus
            EventBus.getDefault().register(this);
        }
        // Built last; it only needs its own inflated layout and pay_rules as the anchor used
        // later.
        initSearchPopupWindow();
    }

    /**
     * Posts orderId and phone for the fee breakdown. On code 1 it fills the popup rows and shows
     * it under pay_rules; otherwise it toasts the server msg. A JSONException is swallowed, so a
     * reply missing a field shows neither popup nor message.
     */
    private void initmoney(){
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("orderId", orderId );
        hashMap.put("phone", phone);
        NetworkUtils.sendPost("https://api.example/taxiApp/TxOrderDd/getOrderMoneyDetail", hashMap, this, new NetworkUtils.HttpCallback() {
            @Override
            public void onSuccess(JSONObject res) {
                try {
                    int code = res.getInt("code");
                    String msg;
                    if (code == 1){
                        // All four values are read before anything is shown. For example,
                        // startingPrice 10 renders as "起步价10.0元" through double concatenation, and
                        // exceedMiles 3 as "（超出里程3km）".
                        int exceedMiles=res.getJSONObject("data").getInt("exceedMiles");
                        final double waitingMoney=res.getJSONObject("data").getDouble("waitingMoney");
                        final double startingPrice=res.getJSONObject("data").getDouble("startingPrice");
                        final double exceededMoney=res.getJSONObject("data").getDouble("exceededMoney");
                        // View changes are posted with runOnUiThread rather than made directly
                        // inside the callback.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                startingprice.setText("起步价"+startingPrice+"元");
                                mileagefee.setText("里程费"+exceededMoney+"元");
                                kilometers.setText("（超出里程"+exceedMiles+"km）");
                                waitingfee.setText("等候费"+waitingMoney+"元");
                                // 显示PopupWindow
                                popupWindow.showAsDropDown(pay_rules);
                            }
                        });
                    }else{
                        msg = res.getString("msg");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(PayActivity.this, msg, Toast.LENGTH_SHORT).show();

                            }
                        });
                    }
                } catch (JSONException e) {

                }
            }
        });

    }
    /**
     * Posts userId, orderId and phone and, on code 1, shows the amount and a red-packet hint. That
     * hint text is what onClick later compares to decide whether the red-packet row opens
     * anything.
     */
    private void initData() {
        HashMap<String, String> map = new HashMap<>();
        map.put("userId", userId);
        map.put("orderId", orderId);
        map.put("phone", phone);
        NetworkUtils.sendPost("https://api.example/taxiApp/RpUserRedPacket/payPageMessage", map, this, new NetworkUtils.HttpCallback() {
            @Override
            public void onSuccess(JSONObject res) {
                try {
                    final int code = res.getInt("code");
                    // data is stored before code is checked, so a reply without a data object
                    // throws here. Neither price nor message is then shown.
                    data = res.getJSONObject("data");
                    final String msg = res.getString("msg");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (code == 1) {
                                try {
                                    // The amount is printed through double concatenation, so 25
                                    // from the server shows as "25.0". onActivityResult later
                                    // parses this text back.
                                    double code = res.getJSONObject("data").getDouble("money");
                                    pay_price.setText(code + "");

                                    JSONArray arr = data.getJSONArray("redPacket");
                                    // 根据是否有红包显示提示文字
                                    if (arr.length() <= 0) {
                                        pay_discountPrice.setText("暂无红包可用");
                                    }else{
                                        pay_discountPrice.setText("有红包可用");
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }else{
                                // Already on the UI thread here, so this nested post runs the
                                // toast right away.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(PayActivity.this, msg, Toast.LENGTH_SHORT).show();
                                    }
                                });

                            }
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * Same request shape as initData but against ddPayPageMessage without userId, and it sets only
     * the price. The red-packet row is hidden on this path, so no hint is written.
     */
    private void initData2() {
        HashMap<String, String> map = new HashMap<>();
        map.put("orderId", orderId);
        map.put("phone", phone);
        NetworkUtils.sendPost("https://api.example/taxiApp/RpUserRedPacket/ddPayPageMessage", map, this, new NetworkUtils.HttpCallback() {
            @Override
            public void onSuccess(JSONObject res) {
                try {
                    final int code = res.getInt("code");
                    data = res.getJSONObject("data");
                    final String msg = res.getString("msg");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (code == 1) {
                                try {
                                    double code = res.getJSONObject("data").getDouble("money");
                                    pay_price.setText(code + "");

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }else{
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(PayActivity.this, msg, Toast.LENGTH_SHORT).show();
                                    }
                                });


                            }
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Handles the red packet picked in SelectPacketActivity. The packet money is subtracted from
     * the price text currently shown, and the row shows "已抵扣…元". Both the shown price and the
     * returned money must parse as numbers.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_200 && resultCode == RESULT_OK) {
            redPacketId = data.getStringExtra("id");
            String money = data.getStringExtra("money");
            String s = pay_price.getText().toString().trim();
           // Example: a price of 25.0 with a packet of 5 gives 20.0. A packet of 30 gives -5, and
           // the check below shows "0.0" instead.
           double sum=  MoneyUtils.sub(Double.valueOf(s), Double.valueOf(money));
            pay_discountPrice.setText("已抵扣" + money + "元");
            Log.e("TAG", "onActivityResult: "+ sum );
            if(sum<=0.0){
                pay_price.setText("0.0");
            }else{
                pay_price.setText(sum + "");
            }


        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            // The two boxes act as a radio pair. Tapping the one already checked keeps it checked,
            // because its state is set explicitly rather than toggled.
            case R.id.pay_wechat:
                pay_wechat.setChecked(true);
                pay_alipay.setChecked(false);
                break;
            case R.id.pay_alipay:
                pay_wechat.setChecked(false);
                pay_alipay.setChecked(true);
                break;
            case R.id.pay_confirm:
                // If WeChat is selected but its app is missing, wxLogin shows a toast and confirm
                // stops without any request.
                if (pay_wechat.isChecked() && !MyApplication.mWXapi.isWXAppInstalled()) {
                    wxLogin();
                    break;
                }

                if (intent != null) {
                    // Type 0 order: asks updateOrderStatus to move the order on and return payment
                    // parameters.
                    if (type == 0) {
                        HashMap<String, String> map = new HashMap<>();
                        map.put("userId", userId);
                        map.put("orderId", orderId);
                        map.put("type", "3");
                        map.put("finishOrderType", "0");
                        // The channel maps to payType: the WeChat box gives "02", otherwise "01".
                        if (pay_wechat.isChecked()) {
                            map.put("payType", "02");
                        } else {
                            map.put("payType", "01");
                        }
                        map.put("phone", phone);
                        // Only this branch sends redPacketId, and it is null unless a packet was
                        // chosen.
                        map.put("redPacketId", redPacketId);
                        NetworkUtils.sendPost("https://api.example/taxiApp/TxOrderController/updateOrderStatus", map, this, new NetworkUtils.HttpCallback() {
                            @Override
                            public void onSuccess(JSONObject res) {
                                try {
                                    final int code = res.getInt("code");
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (code == 1) {
                                                try {
                                                    // A needToPay of 0 closes the screen at once, with
                                                    // no payment launched and no result set.
                                                    int string =res.getJSONObject("data").getInt("needToPay");
                                                    if (string==0){
                                                        finish();
                                                    }else {
                                                        // The checkbox is read again when the response
                                                        // arrives, and that decides whether body is parsed
                                                        // as WeChat fields or as an Alipay order string.
                                                        if (pay_wechat.isChecked()) {
                                                            JSONObject data = res.getJSONObject("data");
                                                            // Each field of body is copied into a PayReq, and
                                                            // sendReq hands it to the WeChat app. The outcome
                                                            // comes back later as an EventBus Code handled by
                                                            // onGetMessage, not through this callback.
                                                            String appid = data.getJSONObject("body").getString("appid");
                                                            String prepay_id = data.getJSONObject("body").getString("prepayid");
                                                            String aPackage = data.getJSONObject("body").getString("package");
                                                            String timestamp = data.getJSONObject("body").getString("timestamp");
                                                            String sign = data.getJSONObject("body").getString("sign");
                                                            String nonce_str = data.getJSONObject("body").getString("noncestr");
                                                            String mch_id = data.getJSONObject("body").getString("partnerid");
                                                            PayReq request = new PayReq();
                                                            request.appId = appid;
                                                            request.partnerId = mch_id;
                                                            request.prepayId = prepay_id;
                                                            request.packageValue = aPackage;
                                                            request.nonceStr = nonce_str;
                                                            request.timeStamp = timestamp;
                                                            request.sign = sign;
                                                            MyApplication.mWXapi.sendReq(request);

                                                        }else{
                                                            // For Alipay, body is the complete order string
                                                            // passed to payV2.
                                                            final String orderInfo = res.getJSONObject("data").getString("body");   // 订单信息

                                                            // payV2 blocks until the Alipay flow ends, so it
                                                            // runs on a new thread. Its result map is then sent
                                                            // to mHandler, which runs on the main thread.
                                                            Runnable payRunnable = new Runnable() {

                                                                @Override
                                                                public void run() {
                                                                    PayTask alipay = new PayTask(PayActivity.this);
                                                                    Map<String, String> result = alipay.payV2(orderInfo, true);

                                                                    Message msg = new Message();
                                                                    msg.what = SDK_PAY_FLAG;
                                                                    msg.obj = result;
                                                                    mHandler.sendMessage(msg);
                                                                }
                                                            };
                                                            // 在子线程中调用支付
                                                            Thread payThread = new Thread(payRunnable);
                                                            payThread.start();
                                                        }

                                                    }

                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }else{
                                                // Non-success code: toasts the server msg. A reply
                                                // without msg only logs the exception.
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        try {
                                                            Toast.makeText(PayActivity.this, res.getString("msg"), Toast.LENGTH_SHORT).show();
                                                        } catch (JSONException e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                });


                                            }
                                        }
                                    });
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    } else {
                        // Other types: same flow against updateDdOrderStatus with type "5" and no
                        // redPacketId.
                        HashMap<String, String> map = new HashMap<>();
                        map.put("userId", userId);
                        map.put("orderId", orderId);
                        map.put("type", "5");
                        map.put("finishOrderType", "0");
                        if (pay_wechat.isChecked()) {
                            map.put("payType", "02");
                        } else {
                            map.put("payType", "01");
                        }
                        map.put("phone", phone);
                        NetworkUtils.sendPost("https://api.example/taxiApp/TxOrderDd/updateDdOrderStatus", map, this, new NetworkUtils.HttpCallback() {
                            @Override
                            public void onSuccess(JSONObject res) {
                                try {
                                    final int code = res.getInt("code");
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (code == 1) {
                                                try {
                                                    // Needs the same data fields as the type 0 branch,
                                                    // and handles needToPay, the WeChat PayReq and the
                                                    // Alipay thread the same way.
                                                    int string =res.getJSONObject("data").getInt("needToPay");
                                                    if (string==0){
                                                        finish();
                                                    }else {
                                                        if (pay_wechat.isChecked()) {
                                                            JSONObject data = res.getJSONObject("data");
                                                            String appid = data.getJSONObject("body").getString("appid");
                                                            String prepay_id = data.getJSONObject("body").getString("prepayid");
                                                            String aPackage = data.getJSONObject("body").getString("package");
                                                            String timestamp = data.getJSONObject("body").getString("timestamp");
                                                            String sign = data.getJSONObject("body").getString("sign");
                                                            String nonce_str = data.getJSONObject("body").getString("noncestr");
                                                            String mch_id = data.getJSONObject("body").getString("partnerid");
                                                            PayReq request = new PayReq();
                                                            request.appId = appid;
                                                            request.partnerId = mch_id;
                                                            request.prepayId = prepay_id;
                                                            request.packageValue = aPackage;
                                                            request.nonceStr = nonce_str;
                                                            request.timeStamp = timestamp;
                                                            request.sign = sign;
                                                            MyApplication.mWXapi.sendReq(request);

                                                        }else{
                                                            final String orderInfo = res.getJSONObject("data").getString("body");   // 订单信息

                                                            Runnable payRunnable = new Runnable() {

                                                                @Override
                                                                public void run() {
                                                                    PayTask alipay = new PayTask(PayActivity.this);
                                                                    Map<String, String> result = alipay.payV2(orderInfo, true);

                                                                    Message msg = new Message();
                                                                    msg.what = SDK_PAY_FLAG;
                                                                    msg.obj = result;
                                                                    mHandler.sendMessage(msg);
                                                                }
                                                            };
                                                            // 在子线程中调用支付
                                                            Thread payThread = new Thread(payRunnable);
                                                            payThread.start();
                                                        }

                                                    }

                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }else{
                                                // Already on the UI thread, so the toast is shown
                                                // directly here.
                                                try {
                                                    Toast.makeText(PayActivity.this, res.getString("msg"), Toast.LENGTH_SHORT).show();
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                    });
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                }
                break;
            // The row opens SelectPacketActivity only when the hint differs from "暂无红包可用". The
            // chosen packet returns to onActivityResult under REQUEST_CODE_200.
            case R.id.pay_discountPrice_rl:
                if (pay_discountPrice.getText().equals("暂无红包可用")) {
                   return;
                }else{
                    Intent intent = new Intent(this, SelectPacketActivity.class);
                    intent.putExtra("list", data.toString());
                    startActivityForResult(intent, REQUEST_CODE_200);
                }
                break;
            // Each tap fetches the breakdown again, so the popup always shows the server's current
            // figures.
            case R.id.pay_rules:
                initmoney();
                break;
            default:
                break;
        }
    }

    /**
     * Created during field initialization on the main thread, so its handleMessage runs there and
     * may touch views and finish the activity.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // The result map is wrapped in PayResult. Only resultStatus "9000" counts as
                // success; any other status shows a centered "支付失败" toast and keeps the screen
                // open.
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Log.e("TAG", "handleMessage: 1");
                        Intent intent = new Intent(PayActivity.this, ConfirmCallActivity.class);
                        // countMoney is put under the key "countMoneys", together with createTime,
                        // for the caller to read.
                        intent.putExtra("countMoneys", countMoney);
                        intent.putExtra("createTime", createTime);
                        // REQUEST_CODE_200 is passed as the result code, so the caller sees 200
                        // rather than RESULT_OK before the screen closes.
                        setResult(REQUEST_CODE_200, intent);
                        PayActivity.this.finish();
                    } else {
                        Toast toast = Toast.makeText(getApplicationContext(), "支付失败", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                    break;
                }
                // Authorization results set REQUEST_CODE_101 with no data and finish, whether or
                // not status "9000" and code "200" both matched.
                case SDK_AUTH_FLAG: {
                    @SuppressWarnings("unchecked")
                    AuthResult authResult = new AuthResult((Map<String, String>) msg.obj, true);
                    String resultStatus = authResult.getResultStatus();
                    // 判断resultStatus 为“9000”且result_code
                    // 为“200”则代表授权成功
                    if (TextUtils.equals(resultStatus, "9000") && TextUtils.equals(authResult.getResultCode(), "200")) {
                        Log.e("TAG", "handleMessage: 2");
                        PayActivity.this.setResult(REQUEST_CODE_101);
                        PayActivity.this.finish();
                    } else {
                        // 其他状态值则为授权失败
                        PayActivity.this.setResult(REQUEST_CODE_101);
                        PayActivity.this.finish();

                    }
                    break;
                }
                default:
                    break;
            }
        };
    };



    /**
     * Unregisters before the activity is torn down, so WeChat result events no longer reach this
     * instance.
     */
    @Override
    protected void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) { // 取消注册EventBus
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    /**
     * Receives the WeChat payment result on the main thread. Code "0" builds the same success
     * result as the Alipay path and finishes. "-2" shows the failure toast, and any other code is
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetMessage(Code message) {
        if (message.getCode().equals("0")) {
            Intent intent = new Intent(PayActivity.this, ConfirmCallActivity.class);
            intent.putExtra("countMoneys", countMoney);
            intent.putExtra("createTime", createTime);
            setResult(REQUEST_CODE_200, intent);
            PayActivity.this.finish();
        }else if(message.getCode().equals("-2")){
            Toast toast = Toast.makeText(getApplicationContext(), "支付失败", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    /**
     * Shows a centered toast suggesting Alipay when WeChat is not installed, and does nothing
     * otherwise. onClick stops the confirm flow after calling it.
     */
    private void wxLogin() {
        if (!MyApplication.mWXapi.isWXAppInstalled()) {
            Toast toast = Toast.makeText(getApplicationContext(), "您还未安装微信，请使用支付宝支付", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            return;
        }
    }
}
