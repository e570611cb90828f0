/*
 * Checkout screen for a finished taxi order (type 0) or designated-driver order (type 1). The user
 * pays by WeChat, Alipay or account balance, with an optional coupon and ride coins. Launch extras
 * and stored login data seed the amounts. On start the screen fetches the payable amount and the
 * coupon count, and each onResume fetches the balance and coin totals that the price methods later
 * parse. The pay button sends an order-status request whose response either closes the screen,
 * completes it, or hands off to the WeChat SDK, to Alipay on a worker thread, or to a balance flow
 * gated by fingerprint or payment password. Successful payments end by setting result code 200 and
 * finishing.
 */
package com.quarilor.consumer_android.TaketaxiActivity.Taxi;

import android.app.Activity;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.quarilor.consumer_android.Activity.Pay.Setting_Pay_pswActivity;
import com.quarilor.consumer_android.Activity.RideCouponActivity;
import com.quarilor.consumer_android.Base.BaseActivity;
import com.quarilor.consumer_android.Base.MyApplication;
import com.quarilor.consumer_android.Entity.CouponBean;
import com.quarilor.consumer_android.Entity.WeChatPayCode;
import com.quarilor.consumer_android.R;
import com.quarilor.consumer_android.TaketaxiActivity.Carpool.RechargeActivity;
import com.quarilor.consumer_android.TaketaxiActivity.Driver.ConfirmCallActivity;
import com.quarilor.consumer_android.Utils.AuthResult;
import com.quarilor.consumer_android.Utils.CEditText;
import com.quarilor.consumer_android.Utils.Encrypt;
import com.quarilor.consumer_android.Utils.FingerprintDialogFragment;
import com.quarilor.consumer_android.Utils.LoadingDialog;
import com.quarilor.consumer_android.Utils.MyDouble;
import com.quarilor.consumer_android.Utils.NetworkUtils;
import com.quarilor.consumer_android.Utils.ToastUtils;
import com.quarilor.consumer_android.alipay.PayResult;

import java.math.BigDecimal;
import java.security.KeyStore;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for every tappable view itself and dispatches by view id in onClick;
 * network callbacks and click handlers share the mutable fields below.
 */
public class PayActivity extends BaseActivity implements View.OnClickListener {
    private Intent intent;
    private TextView pay_price;
    private String phone = null;
    private String userId = null;
    private String orderId = null;
    /**
     * The three payment-method checkboxes; any row tap in onClick leaves exactly one checked, and
     * PayBalance and the pay requests read them again to pick the channel.
     */
    private CheckBox pay_wechat, pay_alipay, pay_balace;
    /**
     * Message code the Alipay worker thread uses when it posts its result map to mHandler.
     */
    private static final int SDK_PAY_FLAG = 1;
    private TextView mileagefee;// 里程费
    private TextView waitingfee;// 等候费
    private TextView kilometers;// 超出里程
    private TextView startingprice;// 起步价
    private PopupWindow popupWindow;
    /**
     * Result code set when an SDK_AUTH_FLAG message is handled, whatever the auth outcome.
     */
    private static final int REQUEST_CODE_101 = 101;
    private static final int SDK_AUTH_FLAG = 2;
    /**
     * Result code for a successful payment, returned by PaymentCompleted and confirmPayment;
     * SetPayPsd also uses it as the request code when opening the password-setup screen.
     */
    private static final int REQUEST_CODE_200 = 200;
    private ImageView pay_rules;
    private String redPacketId = null;
    /**
     * Driver-order total from the countMoney extra; when it is present, initView fetches the
     * driver payable amount instead of the taxi one.
     */
    private String drivercountMoney = null;
    /**
     * Created on the main thread, so handleMessage runs there; the Alipay worker thread cannot
     * touch views itself and posts a Message whose obj is the SDK's result map.
     */
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // Wraps the Alipay result map; only the resultStatus string decides between
                    // completing the payment and showing the failure toast.
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     * 同步返回需要验证的信息
                     */
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        PaymentCompleted();

                    } else {
                        // 该笔订单真实的支付结果，需要依赖服务端的异步通知。
                        ToastUtils.showToast(PayActivity.this, "支付失败");
                    }
                    break;
                }
                case SDK_AUTH_FLAG: {
                    @SuppressWarnings("unchecked")
                    AuthResult authResult = new AuthResult((Map<String, String>) msg.obj, true);
                    String resultStatus = authResult.getResultStatus();
                    // 判断resultStatus 为“9000”且result_code
                    // 为“200”则代表授权成功，具体状态码代表含义可参考授权接口文档
                    if (TextUtils.equals(resultStatus, "9000") && TextUtils.equals(authResult.getResultCode(), "200")) {
                        // Success and failure both set result 101 and finish, so the caller learns
                        // only that the auth step ended, not how it ended.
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

        ;
    };
    /**
     * Taxi total from the countMoneys extra; it is shown as the first price and is the base for
     * taxi coupon and coin math.
     */
    private String taxicountMoneys = null;
    /**
     * Wallet balance string from initbalancecheck; while it is null or empty, a balance payment
     * tap in PayBalance does nothing.
     */
    private String balance = null;
    /**
     * Set from the order-status response only for balance payments and sent by confirmPayment,
     * which leaves it out of the request when empty.
     */
    private String payOrderId = null;
    /**
     * Amount still owed after coupon and coins, kept as a string. It starts as the undiscounted
     * total, PayBalance compares it with balance, and dialog_pay displays it.
     */
    private String deductibleprice;//折扣后金额
    /**
     * Coin balances are loaded by initbalancecheck; code that parses them without a null check
     * needs that call to have returned first.
     */
    private String taxicoin;//打车币余额
    private String ddcoin;//代驾币余额
    private RelativeLayout rvl_couponnumber,rvl_coupon;//优惠券张数,使用 打折金额布局
    private String couponlisturl;//可用优惠券列表
    private TextView tv_type,tv_cpcoin;//类型，打折币减免额度
    private TextView tv_discount_amount,tv_couponnumber;//打折金额
    private TextView originalprice;//原始金额
    private RelativeLayout rl_discount_amount;//打折金额布局
    private Dialog loadingDialog;

    /**
     * 0 marks a taxi order; initView treats any other value as a driver order, while later code
     * branches only on 0 and 1.
     */
    private int type;
    /**
     * Not used for pricing; it is passed back unchanged in the result intent for driver orders.
     */
    private long createTime;
    private TextView text_balace;
    private Dialog dialog_setpaypsd;
    private Dialog dialog_difference;
    /**
     * Id of the chosen coupon, sent with the pay request when non-null and cleared whenever
     * couponBean is null.
     */
    private String couponUserId;
    /**
     * Must equal 1 for the fingerprint fallback message in onGetMessage(String) to reopen the
     * password dialog.
     */
    private int Thecurrentpage = 1;
    private RelativeLayout pay_wechat_rl;

    /**
     * Stores the launch intent before initView, which reads its extras from that field.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);
        intent = getIntent();
        initView();
    }

    /*
     * 收费标准弹窗
     */
    private void initSearchPopupWindow() {
        // Builds the fare-breakdown popup once at startup and keeps its four TextViews in fields,
        // so initmoney can fill them and show the popup later.
        LayoutInflater inflaterSearch = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentview = inflaterSearch.inflate(R.layout.popup_search_varieties_select, null);
        startingprice = (TextView) contentview.findViewById(R.id.startingprice);
        mileagefee = (TextView) contentview.findViewById(R.id.mileagefee);
        kilometers = (TextView) contentview.findViewById(R.id.kilometers);
        waitingfee = (TextView) contentview.findViewById(R.id.waitingfee);
        contentview.setFocusable(true); // 这个很重要
        contentview.setFocusableInTouchMode(true);
        // 关键代码。创建PopupWindow.
        int w = LinearLayout.LayoutParams.MATCH_PARENT;// 宽度铺满，高度自适应
        int h = LinearLayout.LayoutParams.WRAP_CONTENT;
        popupWindow = new PopupWindow(contentview, w, h);
        // 关键代码。不添加这句话，就点不出来。
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(false); // 点击外部不关闭
        // The popup takes focus, so the back key reaches this listener first; it closes the popup
        // and consumes the key so the activity itself does not finish.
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
     * The steps below run in a fixed order because later steps read fields set by earlier ones:
     * the URL and amounts are chosen before the coupon request, and the popup exists before any
     * tap can show it.
     */
    private void initView() {
        Thecurrentpage = 1;
        // Phone and userId come from the shared preferences file named transition; either may be
        // null and is then put unchanged into every request map.
        SharedPreferences pre = getSharedPreferences("transition",
                Context.MODE_PRIVATE);
        phone = pre.getString("phone", null);
        userId = pre.getString("userId", null);
        ImageView back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(this);
        pay_price = (TextView) findViewById(R.id.pay_price);
        pay_wechat = (CheckBox) findViewById(R.id.pay_wechat);
        pay_wechat.setOnClickListener(this);
        pay_wechat_rl = (RelativeLayout) findViewById(R.id.pay_wechat_rl);
        pay_wechat_rl.setOnClickListener(this);
        pay_alipay = (CheckBox) findViewById(R.id.pay_alipay);
        pay_alipay.setOnClickListener(this);
        RelativeLayout pay_alipay_rl = (RelativeLayout) findViewById(R.id.pay_alipay_rl);
        pay_alipay_rl.setOnClickListener(this);
        Button pay_confirm = (Button) findViewById(R.id.carpool_bt_pay);
        pay_confirm.setOnClickListener(this);
        pay_rules = (ImageView) findViewById(R.id.pay_rules);
        pay_rules.setOnClickListener(this);
        TextView title = (TextView) findViewById(R.id.title);

        RelativeLayout pay_balance_rl = (RelativeLayout) findViewById(R.id.pay_balance_rl);
        text_balace = (TextView) findViewById(R.id.text_balace);
        pay_balace = (CheckBox) findViewById(R.id.pay_balance);
        pay_balance_rl.setOnClickListener(this);
        pay_balace.setOnClickListener(this);
        originalprice = (TextView) findViewById(R.id.originalprice);
        TextView tv_type_coupon = (TextView) findViewById(R.id.tv_type_coupon);
        RelativeLayout pay_discountPrice_rl = (RelativeLayout) findViewById(R.id.pay_discountPrice_rl);
        pay_discountPrice_rl.setOnClickListener(this);
        tv_type = (TextView) findViewById(R.id.tv_type);

        rvl_coupon = (RelativeLayout) findViewById(R.id.rvl_coupon);
        tv_discount_amount = (TextView) findViewById(R.id.tv_discount_amount);//打折额度
        tv_couponnumber = (TextView) findViewById(R.id.tv_couponnumber);//打折张数
        rl_discount_amount = (RelativeLayout) findViewById(R.id.rl_discount_amount);
        rvl_couponnumber = (RelativeLayout) findViewById(R.id.rvl_couponnumber);
        tv_cpcoin = (TextView) findViewById(R.id.tv_cpcoin);
        ImageView img_first = (ImageView) findViewById(R.id.img_first);
        img_first.setOnClickListener(this);
        // 读取订单信息
        if (intent != null) {
            // Missing extras leave the strings null and leave type and createTime at 0, so an
            // intent without a type is handled as a taxi order.
            orderId = intent.getStringExtra("orderId");
            drivercountMoney = intent.getStringExtra("countMoney");
            taxicountMoneys = intent.getStringExtra("countMoneys");
            type = intent.getIntExtra("type", 0);
            createTime = intent.getLongExtra("createTime", 0);
        }
        // Shows the taxi total at once; initData or initData2 later replaces it with the server's
        // figure.
        if (taxicountMoneys != null) {
            pay_price.setText(taxicountMoneys);

        }
        // Which payable-amount request runs depends on whether the countMoney extra exists, not on
        // type.
        if (null != drivercountMoney) {
            initData2();
        } else {
            initData();
        }
        // Per order kind, sets deductibleprice, the coupon-list endpoint, the coin label and the
        // struck-through original price; couponlisturl must be set here before initcouponlist
        // posts to it.
        if (type == 0) {
            // 打车支付
            title.setText("支付");
            pay_rules.setVisibility(View.GONE);
            deductibleprice = taxicountMoneys;
            couponlisturl = "https://api.ridepay.example/taxiApp/TxOrderController/getPayCouponList";
            originalprice.setText("￥" + taxicountMoneys);
            tv_type_coupon.setText("打车车币");


        } else {
            // 代驾支付
            title.setText("立即支付");
            title.setVisibility(View.VISIBLE);
            deductibleprice = drivercountMoney;
            couponlisturl = "https://api.ridepay.example/taxiApp/TxOrderDd/getPayCouponList";

            originalprice.setText("￥" + drivercountMoney);
            tv_type_coupon.setText("代驾币");
        }
        originalprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //中划线
        originalprice.getPaint().setAntiAlias(true);//抗锯齿
        // Registration lets the two onGetMessage methods receive WeChat results and the
        // fingerprint fallback string; the check avoids the exception EventBus throws on a second
        // registration.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // Placed after the type branch because it posts to the URL that branch chose.
        initcouponlist();
        // 里程费
        initSearchPopupWindow();
    }

    /**
     * Count of usable coupons from initcouponlist; taxiAmout and driverAmout apply coins when it
     * is 0 or when no coupon is chosen.
     */
    private int number = 0;

    /*
     * 获取用户优惠卷张数
     */
    private void initcouponlist() {
        // Posts order id and phone. On code 1, the length of data.canUseCouponList becomes number
        // and the count label, so three entries show as 3 before the available text; other codes
        // leave both unchanged.
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("orderId", orderId);
        hashMap.put("phone", phone);
        NetworkUtils.sendPost(couponlisturl, hashMap,
                PayActivity.this, new NetworkUtils.HttpCallback() {
                    @Override
                    public void onSuccess(JSONObject res) {

                        try {
                            final int code = res.getInt("code");

                            // code is read in the callback, but the label and number are set only
                            // inside runOnUiThread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (code == 1) {

                                        try {
                                            JSONArray data = res.getJSONObject("data").getJSONArray("canUseCouponList");
                                            number = data.length();
                                            tv_couponnumber.setText(data.length() + "张可用");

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

    /*
     * 里程费等等
     */
    private void initmoney() {
        // Fetches the fare breakdown each time the rules icon is tapped and shows the popup under
        // it, or the server msg on failure. It always uses the driver-order endpoint, and initView
        // hides the icon for type 0.
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("orderId", orderId);
        hashMap.put("phone", phone);
        NetworkUtils.sendPost("https://api.ridepay.example/taxiApp/TxOrderDd/getOrderMoneyDetail", hashMap,
                PayActivity.this, new NetworkUtils.HttpCallback() {
                    @Override
                    public void onSuccess(JSONObject res) {

                        try {
                            int code = res.getInt("code");
                            if (code == 1) {
                                // All four values are read before any UI work, so a missing key
                                // throws JSONException and neither the popup nor a toast appears.
                                final int exceedMiles = res.getJSONObject("data").getInt("exceedMiles");
                                final double waitingMoney = res.getJSONObject("data").getDouble("waitingMoney");
                                final double startingPrice = res.getJSONObject("data").getDouble("startingPrice");
                                final double exceededMoney = res.getJSONObject("data").getDouble("exceededMoney");
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        startingprice.setText("起步价" + startingPrice + "元");
                                        mileagefee.setText("里程费" + exceededMoney + "元");
                                        kilometers.setText("（超出里程" + exceedMiles + "km）");
                                        waitingfee.setText("等候费" + waitingMoney + "元");

                                        // popupWindow is non-null here because initView builds it
                                        // before any click can arrive.
                                        popupWindow.showAsDropDown(pay_rules);
                                    }
                                });
                            } else {
                                final String msg = res.getString("msg");
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(PayActivity.this, msg, Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    // 获取应付款
    private void initData() {
        // Asks for the taxi payable amount with userId, orderId and phone. Code 1 writes
        // data.money to pay_price as Java prints a double, for example 25.0; any other code toasts
        // the server msg.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("userId", userId);
        map.put("orderId", orderId);
        map.put("phone", phone);
        NetworkUtils.sendPost(
                "https://api.ridepay.example/taxiApp/RpUserRedPacket/payPageMessage",
                map, PayActivity.this, new NetworkUtils.HttpCallback() {

                    @Override
                    public void onSuccess(JSONObject res) {
                        try {
                            final int code = res.getInt("code");
                            // msg is read before the code check, so a response without msg throws
                            // and nothing is shown, even on success.
                            final String msg = res.getString("msg");
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (code == 1) {
                                        try {
                                            double money = res
                                                    .getJSONObject("data")
                                                    .getDouble("money");
                                            pay_price.setText(money + "");
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast.makeText(PayActivity.this,
                                                        msg, Toast.LENGTH_SHORT)
                                                        .show();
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

    // 获取代驾单应付款
    private void initData2() {
        // Driver version of initData: it sends no userId, and failures go through ToastUtils.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("orderId", orderId);
        map.put("phone", phone);
        NetworkUtils
                .sendPost(
                        "https://api.ridepay.example/taxiApp/RpUserRedPacket/ddPayPageMessage",
                        map, PayActivity.this, new NetworkUtils.HttpCallback() {

                            @Override
                            public void onSuccess(JSONObject res) {
                                try {
                                    final int code = res.getInt("code");
                                    final String msg = res.getString("msg");
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (code == 1) {
                                                try {
                                                    double money = res
                                                            .getJSONObject("data")
                                                            .getDouble("money");
                                                    pay_price.setText(money + "");
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            } else {
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        ToastUtils.showToast(PayActivity.this, msg);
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
     * Debounce timestamp shared by the pay, coupon and recharge buttons, so a tap on one also
     * blocks the others for the window.
     */
    private long lastClick = 0;

    /**
     * A tap on a payment row or its checkbox checks that box and clears the other two, so the
     * three rows behave as a radio group.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                // Dismisses the loading dialog before finishing so it is not left attached to a
                // closing window.
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
                finish();
                break;
            case R.id.pay_rules:
                initmoney();
                break;
            case R.id.carpool_bt_pay:
                // Ignores taps within one second of the last guarded tap, which stops duplicate
                // pay requests; with lastClick at 10000 ms, taps are ignored until after 11000 ms.
                if (System.currentTimeMillis() - lastClick <= 1000) {

                    return;
                }
                lastClick = System.currentTimeMillis();
                // Checked before PayBalance, so no order request is sent when WeChat is chosen but
                // not installed.
                if (pay_wechat.isChecked() && !MyApplication.mWXapi.isWXAppInstalled()) {
                    ToastUtils.showToast(this, "您还未安装微信，请选择其他方式支付");
                    return;
                }
                // This is the launch-intent field captured in onCreate.
                if (intent == null) {
                    return;
                }
                PayBalance();

                break;
            case R.id.pay_wechat:
            case R.id.pay_wechat_rl:
                pay_wechat.setChecked(true);
                pay_alipay.setChecked(false);
                pay_balace.setChecked(false);
                // For card methods the price shown is coupon-adjusted without coins; see
                // DiscountedPrice.
                DiscountedPrice();
                break;
            case R.id.pay_alipay:
            case R.id.pay_alipay_rl:
                pay_wechat.setChecked(false);
                pay_alipay.setChecked(true);
                pay_balace.setChecked(false);
                DiscountedPrice();

                break;
            case R.id.pay_balance:
            case R.id.pay_balance_rl:
                pay_wechat.setChecked(false);
                pay_alipay.setChecked(false);
                pay_balace.setChecked(true);
                // Checks for null before parsing, so this styling works even before
                // initbalancecheck has returned.
                if (type == 0) {
                    if (taxicoin == null || Double.parseDouble(taxicoin) == 0) {
                        tv_cpcoin.setTextColor(Color.parseColor("#999999"));
                        tv_cpcoin.setText("暂无可用打车车币");
                        rvl_coupon.setBackgroundColor(Color.parseColor("#ffffff"));

                    } else {
                        rvl_coupon.setBackgroundResource(R.drawable.coupon_bg);
                    }
                } else if (type == 1) {

                    if (ddcoin == null || Double.parseDouble(ddcoin) == 0) {
                        tv_cpcoin.setTextColor(Color.parseColor("#999999"));
                        tv_cpcoin.setText("暂无可用代驾币");
                        rvl_coupon.setBackgroundColor(Color.parseColor("#ffffff"));
                    } else {
                        rvl_coupon.setBackgroundResource(R.drawable.coupon_bg);
                    }

                }
                // With a coupon chosen, disCount applies coins to the remainder; otherwise the
                // coupon id is cleared and coins apply to the full total. Either return leaves
                // onClick at once.
                if (couponBean != null) {
                    disCount(couponBean);
                    return;
                } else {
                    couponUserId = null;
                    if (type == 0) {
                        taxiAmout(taxicoin, taxicountMoneys);
                        return;
                    }else if (type == 1) {
                        driverAmout(ddcoin, drivercountMoney);
                        return;
                    }


                }

                break;
            // Uses the same debounce as the pay button with a 500 ms window and the shared
            // lastClick.
            case R.id.pay_discountPrice_rl:
                // 优惠券
                if (System.currentTimeMillis() - lastClick <= 500) {

                    return;
                }
                lastClick = System.currentTimeMillis();
                // This local intent shadows the field holding the launch intent; the field is not
                // changed.
                Intent intent = new Intent(PayActivity.this, RideCouponActivity.class);
                intent.putExtra("preOrderId", orderId);
                intent.putExtra("phone", phone);
                // Passing the current couponBean lets the coupon screen show the existing choice;
                // onActivityResult picks up the reply by its result code 117.
                if (couponBean != null) {
                    intent.putExtra("couponBean", couponBean);
                }
                if (type == 0) {
                    intent.putExtra("carType", "0");

                } else if (type == 1) {
                    intent.putExtra("carType", "1");
                }
                startActivityForResult(intent, 117);

                break;
            // 充值
            case R.id.img_first:
                if (System.currentTimeMillis() - lastClick <= 500) {
                    return;
                }
                lastClick = System.currentTimeMillis();
                // Opens top-up with an empty shortfall, while the insufficient-balance dialog
                // passes the difference; returning runs onResume, which reloads the balance.
                Intent intent_recharge = new Intent(this, RechargeActivity.class);
                intent_recharge.putExtra("distinguish", 201);
                intent_recharge.putExtra("lump_sum", balance);
                intent_recharge.putExtra("balance", "");
                startActivityForResult(intent_recharge, 201);
                break;
        }
    }

    /*
     * 余额支付时检查余额是否足够，不足则提示充值；其他方式直接发起支付
     */
    void PayBalance() {
        // Card payments go straight to the order request. A balance payment needs balance loaded
        // and compares it with deductibleprice rounded to two places, using BigDecimal so the
        // string amounts compare exactly. With no method checked, or the balance still empty, the
        // tap does nothing.
        try {
            if (type == 0) {
                if (pay_wechat.isChecked() || pay_alipay.isChecked()) {
                    initTaxiPay();
                } else if (pay_balace.isChecked() && !TextUtils.isEmpty(balance)) {
                    // Example: deductibleprice 12.5 formats as 12.50; a balance of 10 compares
                    // lower, so the dialog offers to top up MyDouble.sub(12.50, 10).
                    Double amount1 = Double.valueOf(deductibleprice);
                    DecimalFormat df = new DecimalFormat("#####0.00");
                    String taximoney = df.format(amount1);
                    BigDecimal data1 = new BigDecimal(String.valueOf(balance));
                    BigDecimal data2 = new BigDecimal(taximoney);
                    if (data1.compareTo(data2) < 0) {
                        double difference = MyDouble.sub(Double.parseDouble(taximoney), Double.parseDouble(balance));
                        // A new dialog is built only when none exists or the last one is hidden,
                        // and never while finishing, so repeated taps do not stack dialogs.
                        if (dialog_difference == null) {
                            if (!isFinishing()) {
                                dialog_difference = dialog_Insufficientbalance(this, String.valueOf(difference));
                                dialog_difference.show();
                            }
                        } else if (!dialog_difference.isShowing() && dialog_difference != null && !isFinishing()) {
                            dialog_difference = dialog_Insufficientbalance(this, String.valueOf(difference));
                            dialog_difference.show();
                        }
                    } else if (data1.compareTo(data2) >= 0) {
                        // A balance equal to the amount is enough, since compareTo then returns 0.
                        initTaxiPay();
                    }
                }
            } else if (type == 1) {
                // The driver branch works like the taxi one but starts initDrivePay.
                if (pay_wechat.isChecked() || pay_alipay.isChecked()) {
                    initDrivePay();
                } else if (pay_balace.isChecked() && !TextUtils.isEmpty(balance)) {
                    Double amount1 = Double.valueOf(deductibleprice);
                    DecimalFormat df = new DecimalFormat("#####0.00");
                    String drivermoney = df.format(amount1);
                    BigDecimal data1 = new BigDecimal(String.valueOf(balance));
                    BigDecimal data2 = new BigDecimal(drivermoney);
                    if (data1.compareTo(data2) < 0) {
                        double difference = MyDouble.sub(Double.parseDouble(drivermoney), Double.parseDouble(balance));
                        if (dialog_difference == null) {
                            if (!isFinishing()) {
                                dialog_difference = dialog_Insufficientbalance(this, String.valueOf(difference));
                                dialog_difference.show();
                            }
                        } else if (!dialog_difference.isShowing() && dialog_difference != null && !isFinishing()) {
                            dialog_difference = dialog_Insufficientbalance(this, String.valueOf(difference));
                            dialog_difference.show();
                        }
                    } else if (data1.compareTo(data2) >= 0) {
                        initDrivePay();
                    }
                }
            }
        } catch (Exception e) {
            // Parse failures, such as a null or non-numeric deductibleprice, land here, and the
            // tap has no effect.
            e.printStackTrace();
        }
    }

    /*
     * 打车币优惠标签是否选中
     */
    void DiscountedPrice() {
        // Runs when WeChat or Alipay is chosen. It styles the coin row and recomputes the shown
        // price from the coupon alone; it subtracts no coins and leaves deductibleprice unchanged.
        try {
            if (type == 0) {
                // Needs taxicoin loaded: a null value throws inside parseDouble, the catch ends
                // the method, and the price further down is not updated.
                if (Double.parseDouble(taxicoin) == 0) {
                    tv_cpcoin.setTextColor(Color.parseColor("#999999"));
                    tv_cpcoin.setText("暂无可用打车车币");
                    rvl_coupon.setBackgroundColor(Color.parseColor("#ffffff"));

                } else {
                    rvl_coupon.setBackgroundColor(Color.parseColor("#999999"));
                    tv_cpcoin.setTextColor(Color.parseColor("#ffffff"));
                }
            } else if (type == 1) {

                if (Double.parseDouble(ddcoin) == 0) {
                    tv_cpcoin.setTextColor(Color.parseColor("#999999"));
                    tv_cpcoin.setText("暂无可用代驾币");
                    rvl_coupon.setBackgroundColor(Color.parseColor("#ffffff"));
                } else {
                    rvl_coupon.setBackgroundColor(Color.parseColor("#999999"));
                    tv_cpcoin.setTextColor(Color.parseColor("#ffffff"));
                }

            }
            // Without a coupon, shows the full total, hides the struck price and discount row, and
            // brings back the coupon-count row.
            if (couponBean == null) {
                couponUserId = null;
                pay_price.setVisibility(View.VISIBLE);
                originalprice.setVisibility(View.INVISIBLE);
                rl_discount_amount.setVisibility(View.GONE);
                tv_discount_amount.setText("");
                rvl_couponnumber.setVisibility(View.VISIBLE);
                originalprice.setText("");
                if (type == 0) {
                    pay_price.setText(taxicountMoneys);
                } else if (type == 1) {
                    pay_price.setText(drivercountMoney);
                }
            }
            // With a coupon, the price is total minus offset, floored at 0.00: a total of 30 with
            // offset 5 shows 25.0, and 3 with offset 5 shows 0.00.
            if (couponBean != null) {
                couponUserId = String.valueOf(couponBean.getCouponUserId());
                String offsetMoney = couponBean.getOffsetMoney();
                originalprice.setVisibility(View.VISIBLE);
                if (type == 0) {
                    originalprice.setText("￥" + taxicountMoneys);
                } else if (type == 1) {
                    originalprice.setText("￥" + drivercountMoney);
                }
                originalprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //中划线
                originalprice.getPaint().setAntiAlias(true);//抗锯齿
                rvl_couponnumber.setVisibility(View.GONE);
                pay_price.setVisibility(View.VISIBLE);
                rl_discount_amount.setVisibility(View.VISIBLE);
                tv_discount_amount.setText("-￥" + offsetMoney);
                if (type == 0) {
                    double sub = MyDouble.sub(Double.parseDouble(taxicountMoneys), Double.parseDouble(offsetMoney));
                    pay_price.setText(sub <= 0 ? "0.00" : sub + "");
                } else if (type == 1) {
                    double sub = MyDouble.sub(Double.parseDouble(drivercountMoney), Double.parseDouble(offsetMoney));
                    pay_price.setText(sub <= 0 ? "0.00" : sub + "");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Coupon returned by the coupon screen; null means none is chosen, and most price paths branch
     * on it.
     */
    private CouponBean couponBean = null;//优惠券

    /*
     * 优惠券返回
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 117 with data is handled, and the request code is not checked.
        // couponBean may come back null, which clears the choice.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 117 && data != null) {
            try {
                couponBean = (CouponBean) data.getSerializableExtra("couponBean");
                String stringExtra = data.getStringExtra("Type");
                // The Type extra only changes the tv_type label.
                if (TextUtils.equals(stringExtra, "1")) {
                    tv_type.setText("代驾优惠币");

                } else if (TextUtils.equals(stringExtra, "0")) {
                    tv_type.setText("打车车优惠币");

                }

                // Applies the choice to whichever method is checked; with none checked, the coupon
                // is only stored and used when a method is next picked.
                if (pay_wechat.isChecked() || pay_alipay.isChecked()) {
                    DiscountedPrice();
                } else if (pay_balace.isChecked()) {
                    if (couponBean != null) {
                        disCount(couponBean);
                    } else {
                        couponUserId = null;
                        unSelected();
                    }
                }


            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /*
     * 取消使用优惠券
     */
    void unSelected() {
        // Brings back the coupon-count row and recomputes the coin-only deduction on the full
        // order total.
        rvl_couponnumber.setVisibility(View.VISIBLE);
        rl_discount_amount.setVisibility(View.GONE);
        originalprice.setVisibility(View.INVISIBLE);
        if (type == 0) {
            taxiAmout(taxicoin, taxicountMoneys);
        } else if (type == 1) {
            driverAmout(ddcoin, drivercountMoney);
        }

    }

    /*
     *优惠计算
     */
    void disCount(CouponBean couponBean) {
        // Shows the coupon offset, then discountTaxi or discountDriver applies coins to the rest;
        // a non-numeric offset throws after the discount row is shown but before the price
        // changes.
        try {
            String offsetMoney = couponBean.getOffsetMoney();
            couponUserId = String.valueOf(couponBean.getCouponUserId());
            rvl_couponnumber.setVisibility(View.GONE);
            originalprice.setVisibility(View.VISIBLE);
            rl_discount_amount.setVisibility(View.VISIBLE);
            tv_discount_amount.setText("-￥" + offsetMoney);
            if (type == 0) {
                discountTaxi(taxicountMoneys, Double.parseDouble(offsetMoney));
            } else if (type == 1) {
                discountDriver(drivercountMoney, Double.parseDouble(offsetMoney));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     * 打车费计算
     */
    void discountTaxi(String taxicountMoneys, double offsetMoney) {
        // Applies the coupon, then coins: 30 less a 5 offset leaves 25; with 10 coins the user
        // pays 25 less 10, and with 25 or more coins pays 0.00. deductibleprice takes the same
        // value for the balance check.
        try {
            double sub = MyDouble.sub(Double.parseDouble(taxicountMoneys), offsetMoney);//打车费优惠后金额
            // When the coupon covers the whole total, no coins are spent and the label reports
            // 0.00.
            if (sub <= 0) {
                pay_price.setText("0.00");
                deductibleprice = "0.00";
                tv_cpcoin.setText("打车车币已抵扣0.00元");

            } else {

                // Needs taxicoin loaded; a null value throws, and the catch leaves the price shown
                // before this call.
                if (Double.parseDouble(taxicoin) >= sub) {
                    pay_price.setText("0.00");
                    deductibleprice = "0.00";

                    tv_cpcoin.setText("打车车币已抵扣" + sub + "元");
                } else {
                    double sub1 = MyDouble.sub(sub, Double.parseDouble(taxicoin));
                    pay_price.setText(sub1 + "");
                    deductibleprice = String.valueOf(sub1);

                    tv_cpcoin.setText("打车车币已抵扣" + taxicoin + "元");
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     * 代驾费计算
     */
    void discountDriver(String drivercountMoney, double offsetMoney) {
        // Same steps as discountTaxi, using ddcoin and the driver labels.
        try {
            double sub = MyDouble.sub(Double.parseDouble(drivercountMoney), offsetMoney);//代驾费优惠后金额
            if (sub <= 0) {
                pay_price.setText("0.00");
                deductibleprice = "0.00";
                tv_cpcoin.setText("代驾币已抵扣0.00元");
            } else {
                if (Double.parseDouble(ddcoin) >= sub) {//代驾币余额足够抵扣
                    pay_price.setText("0.00");
                    deductibleprice = "0.00";
                    tv_cpcoin.setText("代驾币已抵扣" + sub + "元");
                } else {

                    double sub1 = MyDouble.sub(sub, Double.parseDouble(ddcoin));
                    pay_price.setText(sub1 + "");
                    deductibleprice = String.valueOf(sub1);
                    tv_cpcoin.setText("代驾币已抵扣" + ddcoin + "元");
                }
            }

        } catch (Exception e) {
            e.printStackTrace();

        }
    }


    /**
     * Receives the WeChat result posted on EventBus, on the main thread. Code "0" completes the
     * payment, "-2" shows failure, and other codes are ignored, so the screen stays open.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetMessage(WeChatPayCode message) {
        if (TextUtils.equals(message.getCode(), "0")) {
            PaymentCompleted();

        } else if (TextUtils.equals(message.getCode(), "-2")) {
            ToastUtils.showToast(PayActivity.this, "支付失败");
        }

    }
    /*
     *打车支付
     */
    private void initTaxiPay() {
        // Tells the server to settle the taxi order with payType 01, 02 or 03 for the checked
        // Alipay, WeChat or balance box, plus the coupon id when set; type is fixed at 3 here and
        // at 5 in initDrivePay.
        HashMap<String, String> map2 = new HashMap<String, String>();
        map2.put("userId", userId);
        map2.put("orderId", orderId);
        map2.put("type", "3");
        map2.put("finishOrderType", "0");
        if (pay_wechat.isChecked()) {
            map2.put("payType", "02");

        } else if (pay_alipay.isChecked()) {
            map2.put("payType", "01");
        } else if (pay_balace.isChecked()) {
            map2.put("payType", "03");
        }
        map2.put("phone", phone);
        map2.put("redPacketId", redPacketId);
        if (couponUserId != null) {
            map2.put("couponUserId", String.valueOf(couponUserId));
        }
        // The loading dialog stays up until a reply; it is dismissed on code 1, on other codes and
        // on error.
        initLoading();
        NetworkUtils.sendPost("https://api.ridepay.example/taxiApp/TxOrderController/updateOrderStatus",
                map2, PayActivity.this, new NetworkUtils.HttpCallback() {

                    @Override
                    public void onSuccess(JSONObject res) {
                        try {
                            final int code = res.getInt("code");
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (code == 1) {
                                        try {
                                            disLoading();
                                            // needToPay 0 closes the screen without setting a
                                            // result code, and isNeedPay false counts the order as
                                            // paid; only otherwise is a payment channel started.
                                            int needToPay = res.getJSONObject("data").getInt("needToPay");
                                            boolean isNeedPay = res.getJSONObject("data").getBoolean("isNeedPay");
                                            if (needToPay == 0) {
                                                finish();
                                            } else if (!isNeedPay) {
                                                PaymentCompleted();

                                            } else {
                                                // Reads the checkboxes again when the response
                                                // arrives to decide which fields of data.body to
                                                // use.
                                                if (pay_wechat.isChecked()) {


                                                    // WeChat fields from data.body are copied into a
                                                    // PayReq; the outcome comes back later through
                                                    // onGetMessage(WeChatPayCode).
                                                    JSONObject data = res
                                                            .getJSONObject("data");
                                                    String appid = data.getJSONObject("body")
                                                            .getString("appid");
                                                    String prepay_id = data.getJSONObject("body")
                                                            .getString("prepayid");
                                                    String aPackage = data.getJSONObject("body")
                                                            .getString("package");
                                                    String timestamp = data.getJSONObject("body")
                                                            .getString("timestamp");
                                                    String sign = data.getJSONObject("body")
                                                            .getString("sign");
                                                    String nonce_str = data.getJSONObject("body")
                                                            .getString("noncestr");
                                                    String mch_id = data.getJSONObject("body")
                                                            .getString("partnerid");
                                                    final PayReq request = new PayReq();
                                                    request.appId = appid;
                                                    request.partnerId = mch_id;
                                                    request.prepayId = prepay_id;
                                                    request.packageValue = aPackage;
                                                    request.nonceStr = nonce_str;
                                                    request.timeStamp = timestamp;
                                                    request.sign = sign;
                                                    // 将请求发送到微信支付
                                                    MyApplication.mWXapi.sendReq(request);
                                                } else if (pay_alipay.isChecked()) {
                                                    // For Alipay, data.body is one order string passed
                                                    // unchanged to PayTask.payV2.
                                                    try {
                                                        // 支付宝支付
                                                        final String orderInfo = res
                                                                .getJSONObject("data")
                                                                .getString("body");

                                                        // payV2 blocks until the Alipay flow ends, so it
                                                        // runs on a new thread and posts the result map to
                                                        // mHandler under SDK_PAY_FLAG.
                                                        Runnable payRunnable = new Runnable() {

                                                            @Override
                                                            public void run() {
                                                                PayTask alipay = new PayTask(
                                                                        PayActivity.this);
                                                                // 调用支付接口，获取支付结果
                                                                Map<String, String> result = alipay
                                                                        .payV2(orderInfo, true);
                                                                Message msg = new Message();
                                                                msg.what = SDK_PAY_FLAG;
                                                                msg.obj = result;
                                                                mHandler.sendMessage(msg);
                                                            }
                                                        };

                                                        // 必须异步调用
                                                        Thread payThread = new Thread(payRunnable);
                                                        payThread.start();
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                } else if (pay_balace.isChecked()) {
                                                    // A balance payment keeps payOrderId for
                                                    // confirmPayment, then initbalance chooses between
                                                    // fingerprint, password or password setup.
                                                    payOrderId = res.getJSONObject("data").getJSONObject("body").getString("payOrderId");
                                                    initbalance();
                                                }
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        disLoading();
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    ToastUtils.showToast(PayActivity.this, res.getString("msg"));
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

                    // On a network error, this callback only clears the loading dialog.
                    @Override
                    public void onError(String msg) {
                        super.onError(msg);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                disLoading();
                            }
                        });
                    }
                });
    }

    /**
     * Shows at most one loading dialog: while one exists further calls do nothing, and none is
     * created once the activity is finishing.
     */
    void initLoading() {
        if (loadingDialog == null) {
            if (!isFinishing()) {
                loadingDialog = LoadingDialog.createLoadingDialog(PayActivity.this, "正在加载中...");
                loadingDialog.show();
            }
        }
    }

    /**
     * Dismisses the dialog and drops the reference so the next initLoading can create a fresh one.
     */
    void disLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /*
     * 代驾支付
     */
    private void initDrivePay() {
        // Driver version of initTaxiPay: it sends type 5 to the driver endpoint with no
        // redPacketId, and it handles the response the same way.
        HashMap<String, String> map2 = new HashMap<String, String>();
        map2.put("userId", userId);
        map2.put("orderId", orderId);
        map2.put("type", "5");
        map2.put("finishOrderType", "0");
        if (pay_wechat.isChecked()) {
            map2.put("payType", "02");

        } else if (pay_alipay.isChecked()) {
            map2.put("payType", "01");
        } else if (pay_balace.isChecked()) {
            map2.put("payType", "03");
        }
        map2.put("phone", phone);
        if (couponUserId != null) {
            map2.put("couponUserId", String.valueOf(couponUserId));
        }
        initLoading();
        NetworkUtils.sendPost("https://api.ridepay.example/taxiApp/TxOrderDd/updateDdOrderStatus",
                map2, PayActivity.this, new NetworkUtils.HttpCallback() {

                    @Override
                    public void onSuccess(JSONObject res) {
                        try {
                            final int code = res.getInt("code");
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (code == 1) {
                                        try {
                                            disLoading();
                                            int needToPay = res.getJSONObject("data").getInt("needToPay");
                                            boolean isNeedPay = res.getJSONObject("data").getBoolean("isNeedPay");
                                            if (needToPay == 0) {
                                                finish();
                                            } else if (!isNeedPay) {
                                                PaymentCompleted();
                                            } else {
                                                if (pay_wechat.isChecked()) {


                                                    JSONObject data = res
                                                            .getJSONObject("data");
                                                    String appid = data.getJSONObject("body")
                                                            .getString("appid");
                                                    String prepay_id = data.getJSONObject("body")
                                                            .getString("prepayid");
                                                    String aPackage = data.getJSONObject("body")
                                                            .getString("package");
                                                    String timestamp = data.getJSONObject("body")
                                                            .getString("timestamp");
                                                    String sign = data.getJSONObject("body")
                                                            .getString("sign");
                                                    String nonce_str = data.getJSONObject("body")
                                                            .getString("noncestr");
                                                    String mch_id = data.getJSONObject("body")
                                                            .getString("partnerid");
                                                    final PayReq request = new PayReq();
                                                    request.appId = appid;
                                                    request.partnerId = mch_id;
                                                    request.prepayId = prepay_id;
                                                    request.packageValue = aPackage;
                                                    request.nonceStr = nonce_str;
                                                    request.timeStamp = timestamp;
                                                    request.sign = sign;
                                                    // 将请求发送到微信支付
                                                    MyApplication.mWXapi.sendReq(request);
                                                } else if (pay_alipay.isChecked()) {
                                                    try {
                                                        // 支付宝支付
                                                        final String orderInfo = res
                                                                .getJSONObject("data")
                                                                .getString("body");

                                                        Runnable payRunnable = new Runnable() {

                                                            @Override
                                                            public void run() {
                                                                PayTask alipay = new PayTask(
                                                                        PayActivity.this);
                                                                // 调用支付接口，获取支付结果
                                                                Map<String, String> result = alipay
                                                                        .payV2(orderInfo, true);

                                                                Message msg = new Message();
                                                                msg.what = SDK_PAY_FLAG;
                                                                msg.obj = result;
                                                                mHandler.sendMessage(msg);
                                                            }
                                                        };

                                                        // 必须异步调用
                                                        Thread payThread = new Thread(payRunnable);
                                                        payThread.start();
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                } else if (pay_balace.isChecked()) {
                                                    payOrderId = res.getJSONObject("data").getJSONObject("body").getString("payOrderId");
                                                    initbalance();
                                                }
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        disLoading();
                                        try {
                                            ToastUtils.showToast(PayActivity.this, res.getString("msg"));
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

                    @Override
                    public void onError(String msg) {
                        super.onError(msg);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                disLoading();
                            }
                        });
                    }
                });
    }



    /*
     * 打车余额检测
     */
    private void initbalancecheck() {
        // Runs on every onResume, so balance and coins refresh after the top-up, coupon or
        // password screens. On code 1 with data, it stores balance, taxicoin and ddcoin as strings
        // that the price methods parse on each use.
        HashMap<String, String> hashMap_balance = new HashMap<>();
        hashMap_balance.put("phone", phone);
        NetworkUtils.sendPost("https://api.ridepay.example/userCarpool/trans/getTransTotalV3", hashMap_balance,
				PayActivity.this, new NetworkUtils.HttpCallback() {
					@Override
					public void onSuccess(JSONObject res) {
                        if (res == null) {
                            return;
                        }
						try {
                            int code = res.getInt("code");
                            if (code == 1) {
                                if (!res.isNull("data")) {
                                    // A null data object is skipped above, so the three fields
                                    // keep their previous values.
                                    balance = res.getJSONObject("data").getString("balance");
                                    taxicoin = res.getJSONObject("data").getString("taxicoin");
                                    ddcoin = res.getJSONObject("data").getString("ddcoin");
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The balance label is refreshed only when the layout
                                            // shows it.
                                            if (text_balace.getVisibility() == View.VISIBLE) {
                                                text_balace.setText("(可用￥" + balance + "）");
                                            }
                                            // Recomputes the balance-method price with the fresh
                                            // coin totals; card methods are not recomputed here.
                                            if (pay_balace.isChecked()){
                                                if (couponBean == null){
                                                    if (type == 0){
                                                        taxiAmout(taxicoin,taxicountMoneys);
                                                        return;
                                                    }else if (type == 1){
                                                        driverAmout(ddcoin,drivercountMoney);
                                                        return;
                                                    }
                                                }else {
                                                    disCount(couponBean);
                                                }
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
    /*
     * 代驾费计算
     */
    void driverAmout(String cporcoin,String amount) {
        // Applies coins to the whole driver total when no coupon is in play. With a total of 20, 8
        // coins leave 20 less 8 to pay next to a struck ￥20, 25 coins leave 0.00 and report 20
        // deducted, and 0 coins leave the full total.
        try {
            // A null or non-numeric coin or amount string throws in parseDouble and is caught, and
            // the display stays as it was; a negative coin value matches no branch and also leaves
            // it unchanged.
            if (couponBean == null || number ==0) {
                if (Double.parseDouble(cporcoin) >= Double.parseDouble(amount)) {
                    tv_cpcoin.setText("代驾币已抵扣" + amount + "元");
                    pay_price.setText("0.00");
                    originalprice.setVisibility(View.VISIBLE);
                    originalprice.setText("￥" + amount);
                    originalprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //中划线
                    originalprice.getPaint().setAntiAlias(true);//抗锯齿
                    // deductibleprice follows the shown amount, so PayBalance checks the balance
                    // against what remains after coins.
                    deductibleprice= "0.00";
                } else if (Double.parseDouble(cporcoin) > 0 && Double.parseDouble(cporcoin) < Double.parseDouble(amount)) {
                    tv_cpcoin.setText("代驾币已抵扣" + cporcoin + "元");
                    double sub = MyDouble.sub(Double.parseDouble(amount), Double.parseDouble(cporcoin));
                    pay_price.setText(sub + "");

                    originalprice.setVisibility(View.VISIBLE);
                    originalprice.setText("￥" + amount);
                    originalprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //中划线
                    originalprice.getPaint().setAntiAlias(true);//抗锯齿
                    deductibleprice = String.valueOf(sub);
                } else if (Double.parseDouble(cporcoin) ==0) {
                    // Uses the field drivercountMoney rather than the amount parameter; every
                    // caller passes that same field.
                    deductibleprice=drivercountMoney;
                    pay_price.setText(drivercountMoney);
                    tv_cpcoin.setTextColor(Color.parseColor("#999999"));
                    tv_cpcoin.setText("暂无可用代驾币");
                    rvl_coupon.setBackgroundColor(Color.parseColor("#ffffff"));

                }
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /*
     * 打车费计算
     */
    void taxiAmout(String cpcoin,String amount) {
        // Taxi version of driverAmout, with the same three coin cases using taxicoin and the taxi
        // labels; a total of 15 with 15 coins pays 0.00 because the first test uses >=.
        try {
            if (couponBean == null || number == 0) {
                if (Double.parseDouble(cpcoin) >= Double.parseDouble(amount)) {
                    tv_cpcoin.setText("打车车币已抵扣" + amount + "元");
                    pay_price.setText("0.00");
                    originalprice.setVisibility(View.VISIBLE);
                    originalprice.setText("￥" + amount);
                    originalprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //中划线
                    originalprice.getPaint().setAntiAlias(true);//抗锯齿
                    deductibleprice= "0.00";
                } else if (Double.parseDouble(cpcoin) > 0 && Double.parseDouble(cpcoin) < Double.parseDouble(amount)) {
                    tv_cpcoin.setText("打车车币已抵扣" + cpcoin + "元");
                    double sub = MyDouble.sub(Double.parseDouble(amount), Double.parseDouble(cpcoin));
                    pay_price.setText(sub + "");

                    originalprice.setVisibility(View.VISIBLE);
                    originalprice.setText("￥" + amount);
                    originalprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //中划线
                    originalprice.getPaint().setAntiAlias(true);//抗锯齿
                    deductibleprice = String.valueOf(sub);
                } else if (Double.parseDouble(cpcoin) ==0) {
                    deductibleprice=taxicountMoneys;
                    pay_price.setText(taxicountMoneys);
                    tv_cpcoin.setTextColor(Color.parseColor("#999999"));
                    tv_cpcoin.setText("暂无可用打车车币");
                    rvl_coupon.setBackgroundColor(Color.parseColor("#ffffff"));

                }
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
    }



    @Override
    protected void onDestroy() {
        // Unregisters so EventBus stops delivering to a destroyed activity, and dismisses the
        // loading dialog so its window is not leaked.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        super.onDestroy();
    }

    /**
     * Builds the full-screen shortfall dialog without showing it. The caller must store it in
     * dialog_difference, because both buttons dismiss it through that field.
     */
    public Dialog dialog_Insufficientbalance(Context context, final String difference) {
        Dialog dialog_Insufficient = new Dialog(context);
        dialog_Insufficient.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Backdrop is the line_font colour at alpha 200 out of 255, so the screen below shows
        // through.
        Drawable d = new ColorDrawable(ContextCompat.getColor(context, R.color.line_font));
        d.setAlpha(200);
        dialog_Insufficient.setContentView(R.layout.insufficient_balance);
        dialog_Insufficient.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);
        dialog_Insufficient.getWindow().setBackgroundDrawable(d);

        RelativeLayout cancel = (RelativeLayout) dialog_Insufficient.findViewById(R.id.cancel);
        RelativeLayout confirm = (RelativeLayout) dialog_Insufficient.findViewById(R.id.confirm);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialog_difference != null) {
                    dialog_difference.dismiss();
                }
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialog_difference != null) {
                    dialog_difference.dismiss();
                }

                // 充值
                Intent intent_recharge = new Intent(PayActivity.this, RechargeActivity.class);
                intent_recharge.putExtra("distinguish", 201);
                intent_recharge.putExtra("lump_sum", balance);
                // difference is the shortfall text, sent to the top-up screen with the current
                // balance; onResume reloads the balance on return.
                intent_recharge.putExtra("balance", difference);
                startActivityForResult(intent_recharge, 201);
            }
        });

        return dialog_Insufficient;
    }


    /*
     * 验证是否设置支付密码
     */

    private void initbalance() {
        // Asks whether the user has a payment password and has fingerprint pay on, then opens one
        // verification path; the fingerprint and password paths end in confirmPayment, which
        // settles the balance payment.
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("phone", phone);
        NetworkUtils.sendPost("https://api.ridepay.example/userCarpool/user/checkPayPasswordStatus", hashMap,
                PayActivity.this, new NetworkUtils.HttpCallback() {
                    @Override
                    public void onSuccess(JSONObject res) {
                        if (res == null) {
                            return;
                        }
                        try {
                            final int code = res.getInt("code");
                            final String message = res.getString("message");

                            if (code == 1) {
                                JSONObject data = res.getJSONObject("data");
                                // Kept in a field so dialog_pay and the fingerprint fallback in
                                // onGetMessage(String) can reuse it.
                                fingerprintStatus = data.getInt("fingerprintStatus");
                                final int isSetPassword = data.getInt("setPassword");
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The order of the checks matters: fingerprint wins when
                                        // it is on and supported, and the password dialog follows
                                        // when fingerprint is off or unsupported. With no password
                                        // set, the setup prompt appears. supportFingerprint shows
                                        // its own toast when it returns false.
                                        if (fingerprintStatus == 1 && supportFingerprint(fingerprintStatus)) {
                                            initKey();
                                            initCipher();
                                        } else if (isSetPassword == 1 && fingerprintStatus == 0) {
                                            dialog_pay(PayActivity.this, fingerprintStatus);
                                        } else if (isSetPassword == 1 && !supportFingerprint(fingerprintStatus)) {
                                            dialog_pay(PayActivity.this, fingerprintStatus);
                                        } else if (isSetPassword == 0) {
                                            // A new setup prompt is built only when none exists or
                                            // the old one is hidden, as with the shortfall dialog.
                                            if (dialog_setpaypsd == null) {
                                                if (!isFinishing()) {
                                                    dialog_setpaypsd = SetPayPsd(PayActivity.this, "请到个人中心设置支付密码");
                                                    dialog_setpaypsd.show();
                                                }
                                            } else {
                                                if (!dialog_setpaypsd.isShowing() && dialog_setpaypsd != null && !isFinishing()) {
                                                    dialog_setpaypsd = SetPayPsd(PayActivity.this, "请到个人中心设置支付密码");
                                                    dialog_setpaypsd.show();
                                                }
                                            }
                                        }
                                    }
                                });
                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtils.showToast(PayActivity.this, message);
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
     * 1 means fingerprint pay is on for this user; the fingerprint button in dialog_pay treats 0
     * as off.
     */
    private int fingerprintStatus;

    /**
     * Balance and coin totals reload on every resume, including the first one after onCreate.
     */
    @Override
    protected void onResume() {
        super.onResume();
        initbalancecheck();

    }

    /**
     * Set by initKey and read by initCipher, so initKey must run first.
     */
    private KeyStore keyStore;
    /**
     * Alias under which initKey generates a fresh key before each fingerprint prompt.
     */
    private static final String DEFAULT_KEY_NAME = "default_key";
    private FingerprintDialogFragment fragment;

    /**
     * Returns false with a toast below API 23. When status is 1, it also returns false if the
     * device lacks a sensor, a secure lock screen or an enrolled fingerprint. For any other status
     * on API 23 and later, it returns true without checking hardware.
     */
    public boolean supportFingerprint(int fingerprintStatus) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            ToastUtils.showToast(PayActivity.this, "您的系统版本过低，不支持指纹功能");
            return false;
        } else {
            if (fingerprintStatus == 1) {
                KeyguardManager keyguardManager = getSystemService(KeyguardManager.class);
                FingerprintManager fingerprintManager = getSystemService(FingerprintManager.class);
                if (!fingerprintManager.isHardwareDetected()) {
                    ToastUtils.showToast(PayActivity.this, "您的手机不支持指纹功能");
                    return false;
                } else if (!keyguardManager.isKeyguardSecure()) {
                    ToastUtils.showToast(PayActivity.this, "您还未设置锁屏，请先设置锁屏并添加一个指纹");
                    return false;
                } else if (!fingerprintManager.hasEnrolledFingerprints()) {
                    ToastUtils.showToast(PayActivity.this, "您至少需要在系统设置中添加一个指纹");
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * Generates an AES/CBC/PKCS7 key in AndroidKeyStore that needs user authentication, under the
     * same alias each time; any failure is rethrown unchecked and is not caught by the callers
     * here.
     */
    private void initKey() {
        try {
            keyStore = KeyStore.getInstance("AndroidKeyStore");
            // AndroidKeyStore takes no stream or password; load(null) just initialises it.
            keyStore.load(null);
            KeyGenerator keyGenerator = KeyGenerator
                    .getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
            KeyGenParameterSpec.Builder builder = new KeyGenParameterSpec.
                    Builder(DEFAULT_KEY_NAME,
                    KeyProperties.PURPOSE_ENCRYPT |
                            KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    .setUserAuthenticationRequired(true)
                    .setEncryptionPaddings(
                            KeyProperties.ENCRYPTION_PADDING_PKCS7);
            keyGenerator.init(builder.build());
            keyGenerator.generateKey();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Binds an encrypt-mode cipher to the key and hands it to the fingerprint dialog; because the
     * key needs user authentication, the cipher is usable only after a successful scan.
     */
    private void initCipher() {
        try {
            SecretKey key = (SecretKey) keyStore.getKey(DEFAULT_KEY_NAME, null);
            Cipher cipher = Cipher.getInstance(
                    KeyProperties.KEY_ALGORITHM_AES + "/"
                            + KeyProperties.BLOCK_MODE_CBC + "/"
                            + KeyProperties.ENCRYPTION_PADDING_PKCS7);
            cipher.init(Cipher.ENCRYPT_MODE, key);
            showFingerPrintDialog(cipher);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * logo travels with the cipher, and onGetMessage(String) answers a posted string equal to logo
     * by opening the password dialog.
     */
    private void showFingerPrintDialog(Cipher cipher) {
        fragment = new FingerprintDialogFragment();
        fragment.setCipher(cipher, logo);
        fragment.show(getSupportFragmentManager(), "fingerprint");
    }

    /**
     * On fingerprint success, closes the fingerprint dialog and confirms the balance payment, as a
     * correct password does.
     */
    @Override
    public void onAuthenticated() {
        fragment.dismiss();
        confirmPayment();
    }

    private CEditText dialog_password_edit;

    /**
     * Builds and shows a full-screen password dialog that cannot be cancelled and displays
     * deductibleprice. It is kept in dialog_pay so confirmPayment can close it. Finishing the code
     * entry verifies it, and the fingerprint button switches flows when allowed.
     */
    public void dialog_pay(Context context, final int fingerprintStatus) {
        dialog_pay = new Dialog(context);
        dialog_pay.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Drawable d = new ColorDrawable(ContextCompat.getColor(context, R.color.theme_black_select));
        d.setAlpha(200);
        dialog_pay.setContentView(R.layout.dialog_password);
        dialog_pay.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        dialog_pay.getWindow().setBackgroundDrawable(d);
        dialog_pay.setCancelable(false);
        TextView tv_order_amount = (TextView) dialog_pay.findViewById(R.id.tv_order_amount);
        if (deductibleprice!= null) {
            tv_order_amount.setText("￥" + deductibleprice);
        }else {
            tv_order_amount.setText("￥" + deductibleprice);

        }
        dialog_pay.findViewById(R.id.dialog_password_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InputMethodManager inputMgr = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                if (inputMgr != null) {
                    // Hides the keyboard before dismissing so it does not stay open over the
                    // activity.
                    inputMgr.hideSoftInputFromWindow(dialog_password_edit.getWindowToken(), 0);
                }
                dialog_pay.dismiss();
            }
        });
        dialog_password_edit = (CEditText) dialog_pay.findViewById(R.id.dialog_password_edit);
        dialog_password_edit.setOnFinishListener(new CEditText.OnFinishListener() {
            @Override
            public void onFinish(String msg) {
                Verifypassword(msg);
            }
        });

        dialog_pay.findViewById(R.id.fingerprint).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Status 0 only shows a hint; otherwise the password dialog closes once the
                // fingerprint prompt has been created.
                if (fingerprintStatus == 0) {
                    ToastUtils.showToast(PayActivity.this, "您还未开启指纹支付");
                } else if (supportFingerprint(fingerprintStatus)) {
                    initKey();
                    initCipher();
                    dialog_pay.dismiss();
                }
            }
        });
        dialog_pay.show();
    }

    /**
     * Sends the entry as the hash from Encrypt.md5. On code 1 the keyboard is hidden and
     * confirmPayment runs; otherwise the server message shows and the dialog stays open for
     * another try.
     */
    private void Verifypassword(String msg) {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("phone", phone);
        hashMap.put("payPassword", Encrypt.md5(msg));
        NetworkUtils.sendPost("https://api.ridepay.example/userCarpool/user/checkPayPassword", hashMap,
                PayActivity.this, new NetworkUtils.HttpCallback() {
                    @Override
                    public void onSuccess(JSONObject res) {
                        if (res == null) {
                            return;
                        }
                        try {
                            int code = res.getInt("code");
                            final String message = res.getString("message");
                            if (code == 1) {

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        InputMethodManager inputMgr = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                                        if (inputMgr != null) {
                                            inputMgr.hideSoftInputFromWindow(dialog_password_edit.getWindowToken(), 0);
                                        }
                                        confirmPayment();
                                    }
                                });
                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtils.showToast(PayActivity.this, message);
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
     * Current password dialog, kept so confirmPayment can dismiss it on success.
     */
    private Dialog dialog_pay;

    /**
     * Completes a verified balance payment by sending payOrderId and phone. Code 1 closes the
     * dialogs and returns result 200 as PaymentCompleted does. Other codes and errors only clear
     * the loading dialog, and a non-1 code also shows the message.
     */
    private void confirmPayment() {
        if (loadingDialog == null) {
            if (!isFinishing()) {
                loadingDialog = LoadingDialog.createLoadingDialog(PayActivity.this, "正在加载中...");
                loadingDialog.show();
            }

        }
        HashMap<String, String> hashMap = new HashMap<>();
        // payOrderId comes from the balance branch of the order-status response; when it is empty,
        // only phone is sent.
        if (!TextUtils.isEmpty(payOrderId)) {
            hashMap.put("payOrderId", payOrderId);//支付订单号
        }
        hashMap.put("phone", phone);
        NetworkUtils.sendPost("https://api.ridepay.example/userCarpool/order/confirmPayment", hashMap,
                PayActivity.this, new NetworkUtils.HttpCallback() {
                    @Override
                    public void onSuccess(JSONObject res) {
                        if (res == null) {
                            return;
                        }
                        try {
                            int code = res.getInt("code");
                            final String message = res.getString("message");
                            if (code == 1) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (loadingDialog != null) {
                                            loadingDialog.dismiss();
                                            loadingDialog = null;
                                        }
                                        if (dialog_pay != null) {
                                            dialog_pay.dismiss();
                                        }
                                        // Driver orders also return countMoneys and createTime in
                                        // the result intent.
                                        if (type == 0) {
                                            ToastUtils.showToast(PayActivity.this, "支付成功");
                                            setResult(REQUEST_CODE_200);
                                            finish();
                                        } else if (type == 1) {
                                            ToastUtils.showToast(PayActivity.this, "支付成功");
                                            Intent intent = new Intent(PayActivity.this, ConfirmCallActivity.class);
                                            intent.putExtra("countMoneys", drivercountMoney);
                                            intent.putExtra("createTime", createTime);
                                            setResult(REQUEST_CODE_200, intent);
                                            finish();
                                        }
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
                                        ToastUtils.showToast(PayActivity.this, message);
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
                            }
                        });

                    }
                });
    }

    /**
     * Tag shared with the fingerprint dialog and matched by onGetMessage(String).
     */
    private String logo = "PayActivity";

    /**
     * Every String posted on EventBus arrives here on the main thread; only one equal to logo,
     * while Thecurrentpage is 1, reopens the password dialog with the saved fingerprintStatus.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetMessage(String message) {
        if (TextUtils.equals(message, logo) && Thecurrentpage == 1) {
            dialog_pay(this, fingerprintStatus);
        }
    }

    /*
     * 支付完成
     */
    public void PaymentCompleted() {
        // Shared success exit for the WeChat, Alipay and no-payment-needed cases. Taxi orders
        // return result 200 alone. Driver orders add countMoneys and createTime in an intent that
        // is returned as result data and not started here. Any other type does nothing.
        if (type == 0) {
            ToastUtils.showToast(PayActivity.this, "支付成功");
            setResult(REQUEST_CODE_200);
            finish();
        } else if (type == 1) {
            ToastUtils.showToast(PayActivity.this, "支付成功");
            Intent intent = new Intent(PayActivity.this, ConfirmCallActivity.class);
            intent.putExtra("countMoneys", drivercountMoney);
            intent.putExtra("createTime", createTime);
            setResult(REQUEST_CODE_200, intent);
            finish();
        }

    }

    /*
     * 设置支付密码
     */
    public Dialog SetPayPsd(Context context, String text) {
        // Builds, without showing, the prompt that sends the user to set a payment password;
        // initbalance stores it in dialog_setpaypsd before showing, and both buttons rely on that
        // field to dismiss it.
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Drawable d = new ColorDrawable(ContextCompat.getColor(context, R.color.line_font));
        d.setAlpha(200);
        dialog.setContentView(R.layout.dialog_two);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setBackgroundDrawable(d);
        dialog.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, Setting_Pay_pswActivity.class);
                intent.putExtra("setpaypsd", "200");
                // Returning from the setup screen runs onResume, which reloads balances; payment
                // starts again only when pay is tapped.
                startActivityForResult(intent, REQUEST_CODE_200);
                dialog_setpaypsd.dismiss();
            }
        });
        dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog_setpaypsd.dismiss();
            }
        });
        TextView customText = (TextView) dialog.findViewById(R.id.customText);
        customText.setText(text);
        return dialog;
    }

}
