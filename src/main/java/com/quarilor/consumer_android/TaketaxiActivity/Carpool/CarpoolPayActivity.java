/*
 * Runs the payment screen for a carpool pre-order, where the rider pays by WeChat, Alipay or
 * account balance, optionally lowered by a coupon and, for balance payment only, by carpool coins.
 * Extras from the launching intent fix the order amount, and coupon-count and balance/coin
 * requests fill in the rest. Every change of method or coupon recomputes deductibleprice, the
 * figure later sent to the pay endpoint. The pay button leads through PayBalance to initpay, whose
 * server reply either skips payment or hands off to WeChat, Alipay, or a password/fingerprint
 * check followed by confirmPayment. Each successful route ends in initCallBack, which returns the
 * main and sub order ids to the caller under the request's own code. A pay order id kept in
 * SpUtils is shared state: it blocks the pay button while set, and almost every callback and
 * onResume clear it.
 */
package com.quarilor.consumer_android.TaketaxiActivity.Carpool;

import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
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
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.quarilor.consumer_android.Activity.Pay.Setting_Pay_pswActivity;
import com.quarilor.consumer_android.Activity.RideCouponActivity;
import com.quarilor.consumer_android.Base.BaseActivity;
import com.quarilor.consumer_android.Base.MyApplication;
import com.quarilor.consumer_android.Entity.CouponBean;
import com.quarilor.consumer_android.Entity.WeChatPayCode;
import com.quarilor.consumer_android.R;
import com.quarilor.consumer_android.Utils.AuthResult;
import com.quarilor.consumer_android.Utils.CEditText;
import com.quarilor.consumer_android.Utils.Encrypt;
import com.quarilor.consumer_android.Utils.FingerprintDialogFragment;
import com.quarilor.consumer_android.Utils.LoadingDialog;
import com.quarilor.consumer_android.Utils.MyDouble;
import com.quarilor.consumer_android.Utils.NetworkUtils;
import com.quarilor.consumer_android.Utils.SpUtils;
import com.quarilor.consumer_android.Utils.ToastUtils;
import com.quarilor.consumer_android.alipay.PayResult;

import java.math.BigDecimal;
import java.security.KeyStore;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;

/**
 * 拼车支付
 */

public class CarpoolPayActivity extends BaseActivity implements View.OnClickListener {
    private ImageView back;//返回键
    private TextView pay_price;//要支付的金额
    private ImageView pay_rules;//支付规则
    private RelativeLayout pay_discountPrice_rl;
    private RelativeLayout pay_wechat_rl;//微信支付
    private CheckBox pay_wechat;//微信支付
    private RelativeLayout pay_alipay_rl;//支付宝支付
    private CheckBox pay_alipay;//支付宝支付
    private RelativeLayout pay_balance_rl;//余额支付
    private CheckBox pay_balance;//余额支付
    private TextView tv_cpcoin,text_balace;
    private Button carpool_bt_pay;//支付按钮
    /**
     * Built once in initSearchPopupWindow with the trip figures from the intent, and only shown,
     * never rebuilt, when the rules icon is tapped.
     */
    private PopupWindow popu_pay;//显示支付规则
    //数据
    private TextView originalprice;
    private Intent intent;
    private String preOrderId;
    /**
     * Full order amount as received in the intent. All discount maths parses it with
     * Double.parseDouble, so a null or non-numeric value makes those steps throw; every such
     * method shown catches the exception.
     */
    private String amount;
    private String peopleNum;
    private String carPeopleType;
    private String mileage;
    /**
     * Both ids are filled from payOrderDto in the pay response and are what initCallBack reports
     * to the server; the pay-button branch of onClick reads a local of the same name from SpUtils
     * instead of this field.
     */
    private String mainorderId;//主订单id
    private String payOrderId;//子订单id
    /**
     * Balance string from the getTransTotalV3 reply; PayBalance quietly does nothing for balance
     * payment until it has arrived.
     */
    private String balance;//余额
    /**
     * One timestamp shared by three click handlers, so a tap on any of them inside the window (500
     * ms for coupon and recharge, 1000 ms for pay) also blocks the others.
     */
    private long lastClick;//双点处理
    private ImageView img_first;
    // 指纹录入相关信息变量
    KeyStore keyStore;
    /**
     * Shared by initLoading and every request callback; each closing path dismisses it and sets it
     * to null so the next initLoading can show a fresh one.
     */
    private Dialog loadingDialog;
    private Dialog Payment_password;
    private CEditText dialog_password_edit;
    private FingerprintDialogFragment fragment;
    /**
     * Alias of the keystore key; initKey generates a new key under this same alias each time it
     * runs.
     */
    private static final String DEFAULT_KEY_NAME = "default_key";
    /**
     * Fingerprint flag from checkPayPasswordStatus; 1 takes the fingerprint route and 0 the
     * password route, and it is reused when the password dialog is reopened by the String event.
     */
    private int fingerprintStatus;
    private Dialog dialog_setpaypsd;
    /**
     * Balance-payment order id taken from the pay response body; confirmPayment sends it after the
     * password or fingerprint check succeeds.
     */
    private String payid;
    private String phone;
    private Dialog  dialog_difference;
    /**
     * Tag handed to the fingerprint fragment with the cipher; a String event equal to it reopens
     * the password dialog.
     */
    private String logo = "CarpoolPayActivity";
    private String TAG = "CarpoolPayActivity";
    /**
     * Carpool coin balance; stays null until the balance request returns, which is why the balance
     * click stops early while it is null.
     */
    private String cpcoin;
    //优惠券（折扣金额）
    private RelativeLayout rvl_coupon;
    private TextView tv_discount_amount;//折扣金额
    private RelativeLayout rl_discount_amount;//有优惠券时，显示折扣金额
    private TextView tv_couponnumber;//折扣数量
    private RelativeLayout rvl_couponnumber;//无有优惠券时，显示几张可用
    /**
     * Amount actually submitted to initpay and shown in the password dialog. It starts equal to
     * amount and is rewritten by DiscountedPrice, unSelected, selectedDisCount and the
     * balance-check callback.
     */
    private  String deductibleprice;
    /**
     * Intent extra, default 0. initCallBack uses it as both switch key and result code, and only
     * 100, 101 and 102 lead to setResult and finish.
     */
    private int code;
    /**
     * Coupon picked on RideCouponActivity, or null for none; it is sent back to that screen so the
     * current pick travels with the next request.
     */
    private CouponBean couponBean = null;
    /**
     * Set from the length of canUseCouponList when the coupon list loads.
     */
    private int number = 0;
    /**
     * Added to the pay request only when not null; set from the coupon when one is applied and set
     * back to null when none is.
     */
    private String couponUserId;
    private TextView tv_type;//折扣类型
    /**
     * 支付宝相关
     */
    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_AUTH_FLAG = 2;
    //支付宝Handler
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Clears the in-flight pay marker before looking at the outcome, so the pay button
            // works again whether Alipay succeeded or not.
            SpUtils.setPayOrderId("");
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // On success, initCallBack reports the payment with the mainorderId and
                        // payOrderId saved from the pay response.
                        initCallBack();
                    } else {
                        ToastUtils.showToast(CarpoolPayActivity.this,"支付失败");
                    }
                    break;
                }
                case SDK_AUTH_FLAG: {
                    @SuppressWarnings("unchecked")
                    AuthResult authResult = new AuthResult((Map<String, String>) msg.obj, true);
                    String resultStatus = authResult.getResultStatus();
                    // 判断resultStatus 为“9000”且result_code
                    // 为“200”则代表授权成功，具体状态码代表含义可参考接口文档
                    if (TextUtils.equals(resultStatus, "9000") && TextUtils.equals(authResult.getResultCode(), "200")) {
                        Log.i("StartFragment", "授权成功");
                    } else {
                        // 其他状态值则为授权失败
                        ToastUtils.showToast(CarpoolPayActivity.this,"授权失败");
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };
    /**
     * 支付宝的返回
     */
    private Runnable payRunnable;
    //支付宝结束

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Stores the launching intent before initUi, because initUi reads every order extra from
        // it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_carpool_pay);
        intent = getIntent();
        initUi();
    }

    /**
     * 初始化控件
     */
    private void initUi() {
        //注册事件总线
        if (!EventBus.getDefault().isRegistered(this)) {
            // The isRegistered guard keeps a second registration from reaching EventBus; onDestroy
            // unregisters.
            EventBus.getDefault().register(this);
        }
        // Phone number from the "transition" preferences, or null if absent; it goes into every
        // request this screen sends.
        phone = getSharedPreferences("transition", MODE_PRIVATE).getString("phone", null);
        if (intent != null) {
            preOrderId = intent.getStringExtra("preOrderId");
            amount = intent.getStringExtra("amount");
            peopleNum = intent.getStringExtra("peopleNum");
            carPeopleType = intent.getStringExtra("carPeopleType");
            mileage = intent.getStringExtra("mileage");
            // Defaults to 0 when the caller passed no code, and with 0 initCallBack never finishes
            // the screen.
            code = intent.getIntExtra("code", 0);
            // With no coupon or coins applied the payable amount equals the full amount.
            deductibleprice = amount;
        }
        back = findViewById(R.id.back);
        pay_price = findViewById(R.id.pay_price);
        pay_rules = findViewById(R.id.pay_rules);
        pay_discountPrice_rl = findViewById(R.id.pay_discountPrice_rl);
        pay_wechat_rl = findViewById(R.id.pay_wechat_rl);
        pay_wechat = findViewById(R.id.pay_wechat);
        pay_alipay_rl = findViewById(R.id.pay_alipay_rl);
        pay_alipay = findViewById(R.id.pay_alipay);
        pay_balance_rl = findViewById(R.id.pay_balance_rl);
        pay_balance = findViewById(R.id.pay_balance);
        tv_cpcoin = findViewById(R.id.tv_cpcoin);
        text_balace = findViewById(R.id.text_balace);
        carpool_bt_pay = findViewById(R.id.carpool_bt_pay);
        pay_price.setText(amount);
        /**
         * 实付金额（原价）加删除线
         */
        originalprice = findViewById(R.id.originalprice);
        // Strike-through and anti-aliasing are set on the view's Paint here, and the same steps
        // are repeated each time the discounted branches show this view.
        originalprice.setText("￥" + amount);
        originalprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        originalprice.getPaint().setAntiAlias(true);//抗锯齿
        /**
         * 优惠券（折扣金额）
         */
        rvl_coupon = findViewById(R.id.rvl_coupon);
        tv_discount_amount=findViewById(R.id.tv_discount_amount);
        tv_couponnumber=findViewById(R.id.tv_couponnumber);
        rl_discount_amount=findViewById(R.id.rl_discount_amount);
        rvl_couponnumber=findViewById(R.id.rvl_couponnumber);
        tv_type=findViewById(R.id.tv_type);
        img_first = findViewById(R.id.img_first);

        // Listeners are bound before the popup exists, but a rules tap can only come after initUi
        // returns, by which time popu_pay is built.
        initClick();
        initSearchPopupWindow();
        // Starts the coupon-count request for this pre-order; balance and coins are fetched
        // separately in onResume.
        initPreOrderId();//获取优惠券列表
    }

    /**
     * 显示支付规则
     */
    private void initSearchPopupWindow() {
        // Inflates the rules popup and fills its four lines once from mileage, peopleNum,
        // carPeopleType and amount, so later changes to those fields don't show in it.
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View contentview = inflater.inflate(R.layout.carpool_popu_pay, null);
        TextView carpool_milage = contentview.findViewById(R.id.carpool_milage);
        TextView carpool_number = contentview.findViewById(R.id.carpool_number);
        TextView carpool_type = contentview.findViewById(R.id.carpool_type);
        TextView carpool_order_amount = contentview.findViewById(R.id.carpool_order_amount);
        // The content view must be focusable in touch mode to receive the back key handled below.
        contentview.setFocusable(true);
        contentview.setFocusableInTouchMode(true);
        popu_pay = new PopupWindow(contentview, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        popu_pay.setFocusable(true);
        // With outside touches off and the popup focusable, it closes through the back key
        // listener.
        popu_pay.setOutsideTouchable(false);
        carpool_milage.setText("里程数：" + mileage + "km");
        carpool_number.setText("乘车人数：" + peopleNum + "人");
        carpool_type.setText("拼车类型:" + carPeopleType + "人拼");
        carpool_order_amount.setText("订单金额：" + amount + "元");
        /**
         * 监听返回键
         */
        contentview.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (popu_pay != null) {
                        popu_pay.dismiss();
                    }
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * 设置点击事件
     */
    private void initClick() {
        back.setOnClickListener(this);
        pay_rules.setOnClickListener(this);
        pay_wechat_rl.setOnClickListener(this);
        pay_wechat.setOnClickListener(this);
        pay_alipay_rl.setOnClickListener(this);
        pay_alipay.setOnClickListener(this);
        pay_balance_rl.setOnClickListener(this);
        pay_balance.setOnClickListener(this);
        carpool_bt_pay.setOnClickListener(this);
        pay_discountPrice_rl.setOnClickListener(this);
        img_first.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Dispatches every tap bound in initClick; the three payment rows act as a radio group by
        // setting exactly one checkbox.
        switch (view.getId()) {
            case R.id.back://返回键
                finish();
                break;
            case R.id.pay_rules://支付规则
                popu_pay.showAsDropDown(pay_rules);
                break;
            case R.id.pay_discountPrice_rl://折扣优惠券
                // Ignores a second tap within 500 ms so the coupon screen isn't started twice.
                if (System.currentTimeMillis() - lastClick <= 500) return;
                lastClick = System.currentTimeMillis();
                Intent intent = new Intent(CarpoolPayActivity.this, RideCouponActivity.class);
                intent.putExtra("preOrderId",preOrderId);
                intent.putExtra("phone",phone);
                // Marks the request as a carpool coupon lookup for the coupon screen.
                intent.putExtra("carType","2");
                if (couponBean !=null){
                    intent.putExtra("couponBean",couponBean);
                }
                // onActivityResult matches on resultCode 117, not this request code, so the coupon
                // screen must finish with result 117.
                startActivityForResult(intent, 117);
                break;
            case R.id.pay_wechat://微信支付
            case R.id.pay_wechat_rl://微信支付
                // Whichever box is checked decides the discount rule here and the payTypeStr in
                // initpay.
                pay_wechat.setChecked(true);
                pay_alipay.setChecked(false);
                pay_balance.setChecked(false);
                // For WeChat and Alipay only a coupon applies; DiscountedPrice greys out the coin
                // row and leaves coins out.
                DiscountedPrice();
                break;
            case R.id.pay_alipay://支付宝支付
            case R.id.pay_alipay_rl://支付宝支付
                pay_wechat.setChecked(false);
                pay_alipay.setChecked(true);
                pay_balance.setChecked(false);
                DiscountedPrice();
                break;
            case R.id.pay_balance://余额支付
            case R.id.pay_balance_rl://余额支付
                pay_wechat.setChecked(false);
                pay_alipay.setChecked(false);
                pay_balance.setChecked(true);
                // Until initBalanceCheck has filled cpcoin, this only checks the box; that
                // callback redoes the calculation when it arrives if balance is still selected.
                if (cpcoin == null) break;
                //处理拼车币问题
                if(couponBean != null){
                    // With a coupon, selectedDisCount takes the coupon off first and applies coins
                    // to the rest.
                    selectedDisCount(couponBean);
                }else {
                    couponUserId = null;
                    // Coins alone: with amount 20 and cpcoin 25 the payable is 0.00; with cpcoin 8
                    // it is 20 - 8 = 12.0, shown as "12.0" because it comes from a double.
                    // Negative coins match no branch, so deductibleprice keeps its earlier value.
                    if(Double.parseDouble(cpcoin) >= Double.parseDouble(amount)){
                        tv_cpcoin.setText("拼车币已抵扣" + amount + "元");
                        pay_price.setText("0.00");
                        originalprice.setVisibility(View.VISIBLE);
                        originalprice.setText("￥" + amount);
                        originalprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                        originalprice.getPaint().setAntiAlias(true);//抗锯齿
                        deductibleprice = "0.00";
                    }else if (Double.parseDouble(cpcoin)>0 && Double.parseDouble(cpcoin) < Double.parseDouble(amount)){
                        tv_cpcoin.setText("拼车币已抵扣" + cpcoin + "元");
                        double sub = MyDouble.sub(Double.parseDouble(amount), Double.parseDouble(cpcoin));
                        pay_price.setText(""+sub);
                        originalprice.setVisibility(View.VISIBLE);
                        originalprice.setText("￥" + amount);
                        originalprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                        originalprice.getPaint().setAntiAlias(true);//抗锯齿
                        deductibleprice  =  String.valueOf(sub);
                    }else if(Double.parseDouble(cpcoin) == 0){
                        tv_cpcoin.setTextColor(Color.parseColor("#999999"));
                        tv_cpcoin.setText("暂无可用拼车币");
                        rvl_coupon.setBackgroundColor(Color.parseColor("#ffffff"));
                    }
                }
                // Whatever branch ran, the coin row background reflects only whether cpcoin is
                // zero.
                if (Double.parseDouble(cpcoin) == 0) {
                    tv_cpcoin.setTextColor(Color.parseColor("#999999"));
                    tv_cpcoin.setText("暂无可用拼车币");
                    rvl_coupon.setBackgroundColor(Color.parseColor("#ffffff"));
                } else {
                    rvl_coupon.setBackgroundResource(R.drawable.coupon_bg);
                }
                break;
            case R.id.carpool_bt_pay://支付按钮
                // One-second debounce on the pay button, sharing lastClick with the other timed
                // taps.
                if(System.currentTimeMillis()-lastClick<=1000){
                    return;
                }
                lastClick = System.currentTimeMillis();
                // A non-empty stored pay order id means a payment has been handed off and not yet
                // settled, so the tap is ignored; onResume and most callbacks clear it.
                String payOrderId = SpUtils.getPayOrderId();
                if(!TextUtils.isEmpty(payOrderId)){
                    return;
                }
                // WeChat payment is refused before any request when the WeChat app is missing;
                // every other case continues into PayBalance.
                if(pay_wechat.isChecked() && !MyApplication.mWXapi.isWXAppInstalled()) {
                    SpUtils.setPayOrderId("");
                    ToastUtils.showToast(this, "您还未安装微信，请选择其他方式支付");
                }else{
                    //余额支付判断
                    PayBalance();
                }
                break;
            case R.id.img_first://余额跳转
                if (System.currentTimeMillis() - lastClick <= 500) return;
                lastClick = System.currentTimeMillis();
                // Opens recharge with the current balance as lump_sum and an empty balance extra,
                // so no shortfall is filled in.
                Intent rel = new Intent(CarpoolPayActivity.this, RechargeActivity.class);
                rel.putExtra("distinguish",201);
                rel.putExtra("lump_sum",balance);
                rel.putExtra("balance","");
                startActivityForResult(rel,201);
                break;
            default:
                break;
        }
    }

    /**
     * 支付判断
     */
    void PayBalance(){
        // WeChat and Alipay go straight to initpay. For balance, the stored balance is compared
        // with the payable amount rounded to two places, and either the shortfall dialog opens or
        // initpay runs.
        try {
            if(pay_wechat.isChecked() || pay_alipay.isChecked()){
                initpay(deductibleprice, preOrderId);
            }else if(pay_balance.isChecked()){
                // Stops quietly while the balance or payable amount is unknown, so an early tap
                // does nothing.
                if(TextUtils.isEmpty(deductibleprice) || TextUtils.isEmpty(balance)){
                    return;
                }
                Double amount = Double.valueOf(deductibleprice);
                // Rounds the payable to two decimals so BigDecimal compares like with like:
                // deductibleprice "12.0" becomes "12.00" and is compared with balance "10.5".
                DecimalFormat df = new DecimalFormat("#####0.00");
                String p = df.format(amount);
                BigDecimal data1 = new BigDecimal(String.valueOf(balance));
                BigDecimal data2 = new BigDecimal(p);
                if(pay_balance.isChecked() && (data1.compareTo(data2) < 0)){
                    // Shortfall shown to the user: 12.00 - 10.5 gives 1.5, which is passed on as
                    // the amount to top up.
                    double difference = MyDouble.sub(Double.parseDouble(p), Double.parseDouble(balance));//差
                    // A new shortfall dialog is built only when none exists or the last one is
                    // closed, so repeated taps don't stack dialogs, and never while finishing.
                    if (dialog_difference == null) {
                        if (!isFinishing()) {
                            dialog_difference = dialog_Insufficientbalance(this, String.valueOf(difference));
                            dialog_difference.show();
                        }
                    } else if (!dialog_difference.isShowing() && dialog_difference != null) {
                        if (!isFinishing()) {
                            dialog_difference = dialog_Insufficientbalance(this, String.valueOf(difference));
                            dialog_difference.show();
                        }
                    }
                }else if(pay_balance.isChecked() && (data1.compareTo(data2) >= 0)){
                    initpay(deductibleprice, preOrderId);
                }
            }
        }catch (Exception e){
            // Any parse failure is swallowed, leaving the screen as it was and sending no request.
            e.printStackTrace();
        }
    }

    /**
     * 折扣价
     */
     void DiscountedPrice(){
        // Prices for WeChat or Alipay: coins are ignored, and the payable becomes the full amount,
        // or the amount minus the coupon offset floored at "0.00".
        try {
            // Zero coins give the empty-state style; any other known coin value gets the grey "not
            // applied" style, since coins don't count for these methods.
            if(cpcoin != null && Double.parseDouble(cpcoin) == 0){
                tv_cpcoin.setTextColor(Color.parseColor("#999999"));
                tv_cpcoin.setText("暂无可用拼车币");
                rvl_coupon.setBackgroundColor(Color.parseColor("#ffffff"));
            }else if (cpcoin != null) {
                rvl_coupon.setBackgroundColor(Color.parseColor("#999999"));
                tv_cpcoin.setTextColor(Color.parseColor("#ffffff"));
            }
             // No coupon: clears couponUserId and the discount row, shows the coupon count, and
             // sets the payable back to the full amount.
             if(couponBean ==null){
                 couponUserId=null;
                 rl_discount_amount.setVisibility(View.GONE);
                 tv_discount_amount.setText("");
                 rvl_couponnumber.setVisibility(View.VISIBLE);
                 originalprice.setVisibility(View.INVISIBLE);
                 originalprice.setText("");
                 pay_price.setText(amount);
                 deductibleprice = amount;
             }
             // With a coupon: amount 30 and offset 5 give 25.0; an offset of 35 gives -5, which
             // becomes "0.00".
             if (couponBean != null){
                 couponUserId=String.valueOf(couponBean.getCouponUserId());
                 String offsetMoney = couponBean.getOffsetMoney();
                 originalprice.setVisibility(View.VISIBLE);
                 originalprice.setText("￥" + amount);
                 originalprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                 originalprice.getPaint().setAntiAlias(true);//抗锯齿
                 rvl_couponnumber.setVisibility(View.GONE);
                 rl_discount_amount.setVisibility(View.VISIBLE);
                 tv_discount_amount.setText("-￥" + offsetMoney);
                 double sub = MyDouble.sub(Double.parseDouble(amount), Double.parseDouble(offsetMoney));
                 deductibleprice = sub <= 0 ? "0.00" : String.valueOf(sub);
                 pay_price.setText(deductibleprice);
             }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * result返回
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results sent with resultCode 117 are handled; results from the recharge (201) and
        // password-setup (200) screens are not, and onResume refreshes the balance after them.
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == 117 && data !=null){
            try {
                // Replaced on each return, and may become null when the user cleared the pick,
                // which restores the undiscounted price.
                couponBean=(CouponBean)data.getSerializableExtra("couponBean");
                // Type "2" relabels the discount row; other types leave the label as it was.
                if (TextUtils.equals(data.getStringExtra("Type"),"2")){
                    tv_type.setText("拼车优惠币");
                }
                // Reprices with the rule of the current method: coupon only for third-party
                // payment, coupon plus coins for balance.
                if(pay_wechat.isChecked() || pay_alipay.isChecked()){
                    Log.e(TAG, "11111111111" + new Gson().toJson(couponBean));
                    DiscountedPrice();
                }else if(pay_balance.isChecked()){
                    // For balance with no coupon, couponUserId is cleared and unSelected applies
                    // coins alone.
                    if (couponBean != null) {
                        selectedDisCount(couponBean);
                    }else{
                        couponUserId = null;
                        unSelected();
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * 未选择折扣优惠券
     */
    void unSelected(){
        // Balance payment with no coupon: the coupon row is reset, then coins come off the full
        // amount using the same three cases as the balance tap. If cpcoin is still null the parse
        // throws and the catch leaves the price unchanged.
        try {
            rvl_couponnumber.setVisibility(View.VISIBLE);
            rl_discount_amount.setVisibility(View.GONE);
            originalprice.setVisibility(View.INVISIBLE);
            if (Double.parseDouble(cpcoin) >= Double.parseDouble(amount)) {
                tv_cpcoin.setText("拼车币已抵扣" + amount + "元");
                pay_price.setText("0.00");
                originalprice.setVisibility(View.VISIBLE);
                originalprice.setText("￥" + amount);
                originalprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                originalprice.getPaint().setAntiAlias(true);//抗锯齿
                deductibleprice = "0.00";
            } else if (Double.parseDouble(cpcoin) > 0 && Double.parseDouble(cpcoin) < Double.parseDouble(amount)) {
                tv_cpcoin.setText("拼车币已抵扣" + cpcoin + "元");
                double sub = MyDouble.sub(Double.parseDouble(amount), Double.parseDouble(cpcoin));
                pay_price.setText("" + sub);
                originalprice.setVisibility(View.VISIBLE);
                originalprice.setText("￥" + amount);
                originalprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                originalprice.getPaint().setAntiAlias(true);//抗锯齿
                deductibleprice = String.valueOf(sub);
            } else if (Double.parseDouble(cpcoin) == 0) {
                // Unlike the matching branch in onClick, zero coins here also resets the payable
                // to the full amount.
                deductibleprice = amount;
                pay_price.setText(amount);
                tv_cpcoin.setTextColor(Color.parseColor("#999999"));
                tv_cpcoin.setText("暂无可用拼车币");
                rvl_coupon.setBackgroundColor(Color.parseColor("#ffffff"));
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    //选中折扣优惠券
    void selectedDisCount(CouponBean couponBean){
        // Balance payment with a coupon: the coupon offset comes off first and coins pay what
        // remains, so the coupon is never spent on coins.
        try {
            String offsetMoney = couponBean.getOffsetMoney();
            couponUserId=String.valueOf(couponBean.getCouponUserId());
            rvl_couponnumber.setVisibility(View.GONE);
            originalprice.setVisibility(View.VISIBLE);
            originalprice.setText("￥" + amount);
            originalprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            originalprice.getPaint().setAntiAlias(true);//抗锯齿
            rl_discount_amount.setVisibility(View.VISIBLE);
            tv_discount_amount.setText("-￥" + offsetMoney);
            // amount 30 and offset 5 give 25; an offset at or above the amount gives the zero
            // branch, where no coins are used.
            double sub = MyDouble.sub(Double.parseDouble(amount), Double.parseDouble(offsetMoney));
            if(sub <= 0){
                pay_price.setText("0.00");
                deductibleprice = "0.00";
                tv_cpcoin.setText("拼车币已抵扣"+"0.00"+"元");
            }else {
                // cpcoin 40 covers 25, so the payable is 0.00 and the label shows 25.0 used. If
                // cpcoin is null the parse throws here, after the coupon row has already been
                // updated but before deductibleprice changes.
                if(Double.parseDouble(cpcoin)>=sub){
                    pay_price.setText("0.00");
                    deductibleprice = "0.00";
                    tv_cpcoin.setText("拼车币已抵扣"+ sub +"元");
                }else {
                    // cpcoin 10 against 25 leaves 15.0 to pay, and the label shows the whole coin
                    // balance as used.
                    double sub1 = MyDouble.sub(sub, Double.parseDouble(cpcoin));
                    pay_price.setText(""+sub1);
                    deductibleprice = String.valueOf(sub1);
                    tv_cpcoin.setText("拼车币已抵扣"+cpcoin+"元");
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 获取优惠券数量
     */
    private void initPreOrderId() {
        // Asks the server for coupons usable on this pre-order and shows how many there are; any
        // failure leaves the count text as in the layout.
        HashMap<String, String> map = new HashMap<>();
        map.put("orderId",preOrderId);
        map.put("phone",phone);
        // Views are only touched inside runOnUiThread, so the callback's thread doesn't matter.
        NetworkUtils.sendPost("https://api.carpool-service.example/userCarpool/order/getPayCouponList", map, this, new NetworkUtils.HttpCallback() {
            @Override
            public void onSuccess(JSONObject res) {
                try {
                    // This local code shadows the field code that initCallBack uses.
                    int code= res.getInt("code");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if(code==1){
                                    JSONArray canUseCouponList=res.getJSONObject("data").getJSONArray("canUseCouponList");
                                    number=canUseCouponList.length();
                                    tv_couponnumber.setText( canUseCouponList.length()+"张可用");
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

            @Override
            public void onError(String msg) {
                super.onError(msg);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The error path closes the shared loading dialog in case another request
                        // left one open.
                        if (loadingDialog!=null){
                            loadingDialog.dismiss();
                            loadingDialog=null;
                        }
                    }
                });
            }
        });
    }

    /**
     * 判断余额
     */
    private void initBalanceCheck() {
        // Runs on every onResume, so the balance and coins shown are refreshed after recharge or
        // any other screen returns. A failed request leaves balance and cpcoin as they were.
        HashMap<String, String> hashMap_balance = new HashMap<>();
        hashMap_balance.put("phone", phone);
        NetworkUtils.sendPost("https://api.carpool-service.example/userCarpool/trans/getTransTotalV3", hashMap_balance, this, new NetworkUtils.HttpCallback() {
            @Override
            public void onSuccess(JSONObject res) {
                // A null body or a code other than 1 changes nothing.
                if (res == null) {
                    return;
                }
                try {
                    int code = res.getInt("code");
                    if (code == 1) {
                        if (!res.isNull("data")) {
                            // balance and cpcoin are assigned before the UI runnable, so a later
                            // tap can already read them.
                            balance = res.getJSONObject("data").getString("balance");
                            cpcoin = res.getJSONObject("data").getString("cpcoin");
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    text_balace.setText("(可用￥" + balance + "）");
                                    // Reprices only if balance is the selected method, using the
                                    // coin-only rule or selectedDisCount; WeChat and Alipay prices
                                    // don't depend on coins.
                                    if (pay_balance.isChecked()){
                                        if (couponBean == null) {
                                            if (Double.parseDouble(cpcoin) >= Double.parseDouble(amount)) {
                                                tv_cpcoin.setText("拼车币已抵扣" + amount + "元");
                                                pay_price.setText("0.00");
                                                originalprice.setVisibility(View.VISIBLE);
                                                originalprice.setText("￥" + amount);
                                                originalprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                                                originalprice.getPaint().setAntiAlias(true);//抗锯齿
                                                deductibleprice = "0.00";
                                            } else if (Double.parseDouble(cpcoin) > 0 && Double.parseDouble(cpcoin) < Double.parseDouble(amount)) {
                                                tv_cpcoin.setText("拼车币已抵扣" + cpcoin + "元");
                                                double sub = MyDouble.sub(Double.parseDouble(amount), Double.parseDouble(cpcoin));
                                                pay_price.setText("" + sub);
                                                originalprice.setVisibility(View.VISIBLE);
                                                originalprice.setText("￥" + amount);
                                                originalprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                                                originalprice.getPaint().setAntiAlias(true);//抗锯齿
                                                deductibleprice = String.valueOf(sub);
                                            } else if (Double.parseDouble(cpcoin) == 0) {
                                                tv_cpcoin.setTextColor(Color.parseColor("#999999"));
                                                tv_cpcoin.setText("暂无可用拼车币");
                                                rvl_coupon.setBackgroundColor(Color.parseColor("#ffffff"));
                                            }
                                        }else {
                                            selectedDisCount(couponBean);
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

    /**
     * 提交支付方式和支付方法
     */
    private void initpay(String amount, String orderId) {
        // Submits the payment with the method as payTypeStr ("1" WeChat, "0" Alipay, "3" balance),
        // a fixed payWayStr "0" and the coupon if any. The parameter amount shadows the field, so
        // the figure sent is the discounted one passed in.
        HashMap<String, String> map = new HashMap<>();
        map.put("orderId", orderId);
        map.put("amount", amount);
        if (pay_wechat.isChecked()) {
            map.put("payTypeStr", "1");
        } else if (pay_alipay.isChecked()) {
            map.put("payTypeStr", "0");
        } else if(pay_balance.isChecked()){
            map.put("payTypeStr","3");
        }
        // If no method box were checked, payTypeStr would simply be left out of the request.
        map.put("payWayStr", "0");
        map.put("phone", phone);
        if (couponUserId!=null){
            map.put("couponUserId",couponUserId);
        }
        // The loading dialog goes up before the request; the result runnables close it.
        initLoading();
        NetworkUtils.sendPost("https://api.carpool-service.example/userCarpool/order/pay", map, this, new NetworkUtils.HttpCallback() {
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
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                            loadingDialog = null;
                        }
                        try {
                            // When the server says no payment is needed, the ids are saved and
                            // initCallBack runs at once, skipping every channel and any password
                            // or fingerprint check.
                            if (!res.getJSONObject("data").getBoolean("isNeedPay")) {
                                mainorderId = res.getJSONObject("data").getJSONObject("payOrderDto").getString("orderId");
                                payOrderId = res.getJSONObject("data").getJSONObject("payOrderDto").getString("id");
                                initCallBack();
                                return;
                            }
                            mainorderId = res.getJSONObject("data").getJSONObject("payOrderDto").getString("orderId");
                            payOrderId = res.getJSONObject("data").getJSONObject("payOrderDto").getString("id");
                            /**
                             * 支付方式状态码保存正在支付
                             */
                            SpUtils.setPayOrderId(payOrderId);
                            // The WeChat branch maps the signed fields from data.body onto a
                            // PayReq and sends it through the app-wide WeChat API; the outcome
                            // arrives later as a WeChatPayCode event.
                            if (pay_wechat.isChecked()) {
                                try {
                                    JSONObject data = res.getJSONObject("data");
                                    String appid = data.getJSONObject("body").getString("appid");
                                    String prepay_id = data.getJSONObject("body").getString("prepayid");
                                    String packageValue = data.getJSONObject("body").getString("package");
                                    String timestamp = data.getJSONObject("body").getString("timestamp");
                                    String sign = data.getJSONObject("body").getString("sign");
                                    String nonce_str = data.getJSONObject("body").getString("noncestr");
                                    String mch_id = data.getJSONObject("body").getString("partnerid");
                                    /**
                                     * 微信支付相关
                                     */
                                    PayReq request = new PayReq();
                                    request.appId = appid;
                                    request.partnerId = mch_id;
                                    request.prepayId = prepay_id;
                                    request.packageValue = packageValue;
                                    request.nonceStr = nonce_str;
                                    request.timeStamp = timestamp;
                                    request.sign = sign;
                                    MyApplication.mWXapi.sendReq(request);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                return;
                            } else if (pay_alipay.isChecked()) {
                                try {
                                    JSONObject data = res.getJSONObject("data");
                                    String orderInfo  = data.getString("body");
                                    // payV2 blocks until the Alipay flow ends, so it runs on a new
                                    // thread and posts its result map to mHandler as SDK_PAY_FLAG.
                                    payRunnable = new Runnable() {
                                        @Override
                                        public void run() {
                                            PayTask alipay = new PayTask(CarpoolPayActivity.this);
                                            Map<String, String> result = alipay.payV2(orderInfo, true);
                                            Message msg = new Message();
                                            msg.what = SDK_PAY_FLAG;
                                            msg.obj = result;
                                            mHandler.sendMessage(msg);
                                        }
                                    };
                                    Thread payThread = new Thread(payRunnable);
                                    payThread.start();
                                    return;
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }else if(pay_balance.isChecked()){
                                try {
                                    // Balance payment needs no outside app, so the marker is
                                    // cleared and initbalance chooses between the fingerprint and
                                    // password checks before confirmPayment sends payid.
                                    payid = res.getJSONObject("data").getJSONObject("body").getString("payOrderId");
                                    //处理支付状态码
                                    SpUtils.setPayOrderId("");
                                    initbalance();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                return;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else {
                // Any code other than 1 closes the loading dialog and shows the server's message;
                // nothing is stored.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                            loadingDialog = null;
                        }
                        ToastUtils.showToast(CarpoolPayActivity.this,message);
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
     * 检查支付密码及指纹支付状态
     */
    private void initbalance() {
        // Reads whether fingerprint payment is on and a pay password is set, then picks the route:
        // fingerprint dialog, password dialog, or a prompt to set a password.
        HashMap<String, String> map = new HashMap<>();
        map.put("phone", phone);
        NetworkUtils.sendPost("https://api.carpool-service.example/userCarpool/user/checkPayPasswordStatus", map, this, new NetworkUtils.HttpCallback() {
            @Override
            public void onSuccess(JSONObject res) {
                // The marker is cleared as soon as any reply arrives, including a null one.
                SpUtils.setPayOrderId("");
                if (res == null) {
                    return;
                }
                try {
                    int res_code = res.getInt("code");
                    String message = res.getString("message");
                    if (res_code == 1) {
                        JSONObject data = res.getJSONObject("data");
                        fingerprintStatus = data.getInt("fingerprintStatus");
                        int setPassword = data.getInt("setPassword");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The fingerprint route needs status 1 and a device that passes
                                // supportFingerprint; status 1 on an unsupported device falls to
                                // the third case, where the password dialog opens if a password is
                                // set.
                                if (fingerprintStatus == 1 && supportFingerprint(fingerprintStatus)) {
                                    initKey();
                                    initCipher();
                                } else if (setPassword == 1 && fingerprintStatus == 0) {
                                    dialog_pay(CarpoolPayActivity.this, fingerprintStatus);
                                } else if (setPassword == 1 && !supportFingerprint(fingerprintStatus)) {
                                    dialog_pay(CarpoolPayActivity.this, fingerprintStatus);
                                } else if (setPassword == 0) {
                                    // With no password set, the set-password prompt is reused when
                                    // already showing, rebuilt when closed, and never shown while
                                    // finishing.
                                    if (dialog_setpaypsd == null) {
                                        if (!isFinishing()) {
                                            dialog_setpaypsd = SetPayPsd(CarpoolPayActivity.this, "请到个人中心设置支付密码");
                                            dialog_setpaypsd.show();
                                        }
                                    } else if (!dialog_setpaypsd.isShowing() && dialog_setpaypsd != null) {
                                        if (!isFinishing()) {
                                            dialog_setpaypsd = SetPayPsd(CarpoolPayActivity.this, "请到个人中心设置支付密码");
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
                                ToastUtils.showToast(CarpoolPayActivity.this, message);
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    //余额密码支付，判断是否支持指纹
    public boolean supportFingerprint(int fingerprintStatus) {
        // Below API 23 the method always returns false with a toast. From 23 up, status 1 checks
        // hardware, a secure lock screen and an enrolled fingerprint in that order, and each
        // failure toasts, clears the marker and returns false.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            ToastUtils.showToast(this, "您的系统版本过低，不支持指纹功能");
            return false;
        } else {
            if (fingerprintStatus == 1) {
                KeyguardManager keyguardManager = getSystemService(KeyguardManager.class);
                FingerprintManager fingerprintManager = getSystemService(FingerprintManager.class);
                if (!fingerprintManager.isHardwareDetected()) {
                    SpUtils.setPayOrderId("");
                    ToastUtils.showToast(this, "您的手机不支持指纹功能");
                    return false;
                } else if (!keyguardManager.isKeyguardSecure()) {
                    SpUtils.setPayOrderId("");
                    ToastUtils.showToast(this, "您还未设置锁屏，请先设置锁屏并添加一个指纹");
                    return false;
                } else if (!fingerprintManager.hasEnrolledFingerprints()) {
                    SpUtils.setPayOrderId("");
                    ToastUtils.showToast(this, "您至少需要在系统设置中添加一个指纹");
                    return false;
                } else {
                    return true;
                }
            }
        }
        // Any status other than 1 on API 23 or higher returns true without checking the device.
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Coming back from WeChat, Alipay or any other screen clears the in-flight marker so the
        // pay button works again, then balance and coins are reloaded.
        SpUtils.setPayOrderId("");
        initBalanceCheck();
    }

    // 初始化key
    private void initKey() {
        // Creates an AES key in the Android keystore under DEFAULT_KEY_NAME for CBC with PKCS7
        // padding; requiring user authentication means the key can only be used once the
        // fingerprint check has passed.
        try {
            keyStore = KeyStore.getInstance("AndroidKeyStore");
            // The Android keystore must be loaded, with no stream or password, before keys can be
            // generated or read.
            keyStore.load(null);
            KeyGenerator keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
            KeyGenParameterSpec.Builder builder = new KeyGenParameterSpec.Builder(DEFAULT_KEY_NAME,
                    KeyProperties.PURPOSE_ENCRYPT |
                            KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    .setUserAuthenticationRequired(true)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7);
            keyGenerator.init(builder.build());
            keyGenerator.generateKey();
        } catch (Exception e) {
            // Any keystore failure is rethrown unchecked, and no caller shown catches it.
            throw new RuntimeException(e);
        }
    }

    // 初始化Cipher
    private void initCipher() {
        // Builds an AES/CBC/PKCS7 cipher on the key from initKey and gives it to the fingerprint
        // dialog; the transformation must match the key's block mode and padding or init fails.
        try {
            // keyStore is null unless initKey ran first, and then this call throws, which is
            // rethrown as a RuntimeException.
            SecretKey key = (SecretKey) keyStore.getKey(DEFAULT_KEY_NAME, null);
            Cipher cipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/"
                    + KeyProperties.BLOCK_MODE_CBC + "/"
                    + KeyProperties.ENCRYPTION_PADDING_PKCS7);
            cipher.init(Cipher.ENCRYPT_MODE, key);
            // The encrypt-mode cipher is handed on for the fingerprint fragment to authenticate
            // with; no data is encrypted here.
            showFingerPrintDialog(cipher);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * loading
     */
    private void initLoading() {
        // Shows a single loading dialog: none is created while one exists, or while the activity
        // is finishing.
        if (loadingDialog == null) {
            if (!isFinishing()) {
                loadingDialog = LoadingDialog.createLoadingDialog(CarpoolPayActivity.this, "正在加载中...");
                loadingDialog.show();
            }
        }
    }

    //指纹
    private void showFingerPrintDialog(Cipher cipher) {
        // Shows a new non-cancellable fingerprint fragment each time; onAuthenticated continues
        // the payment on success.
        fragment = new FingerprintDialogFragment();
        // The fragment gets the cipher and the logo tag that onGetMessage(String) checks to reopen
        // the password dialog.
        fragment.setCipher(cipher,logo);
        fragment.show(getSupportFragmentManager(), "fingerprint");
        fragment.setCancelable(false);
    }

    /**
     * 支付
     */
    public void dialog_pay(Context context, int fingerprintStatus) {
        // Builds a new full-screen, non-cancellable password dialog for each call and stores it in
        // Payment_password, which confirmPayment dismisses after success.
        Payment_password = new Dialog(context);
        //去掉默认标题
        Payment_password.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Drawable d = new ColorDrawable(ContextCompat.getColor(context, R.color.theme_black_select));
        // Alpha 200 of 255 keeps the backdrop partly see-through.
        d.setAlpha(200);
        Payment_password.setContentView(R.layout.dialog_password);
        Payment_password.getWindow().setLayout(MATCH_PARENT, MATCH_PARENT);
        Payment_password.getWindow().setBackgroundDrawable(d);//让透明背景生效
        Payment_password.setCancelable(false);//禁止取消
        TextView tv_order_amount = Payment_password.findViewById(R.id.tv_order_amount);
        // Shows the discounted amount currently prepared for payment, not the full order amount.
        if (deductibleprice != null) {
            tv_order_amount.setText("￥" +deductibleprice );
        }
        Payment_password.findViewById(R.id.dialog_password_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SpUtils.setPayOrderId("");
                InputMethodManager inputMgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (inputMgr != null) {
                    // dialog_password_edit is assigned below but before any tap can happen, so it
                    // is set when this listener runs.
                    inputMgr.hideSoftInputFromWindow(dialog_password_edit.getWindowToken(), 0);
                }
                Payment_password.dismiss();
            }
        });
        dialog_password_edit = Payment_password.findViewById(R.id.dialog_password_edit);
        //输入密码完成监听
        dialog_password_edit.setOnFinishListener(new CEditText.OnFinishListener() {
            @Override
            public void onFinish(String msg) {
                SpUtils.setPayOrderId("");
                // A completed password entry goes straight to server verification; the dialog
                // stays open until confirmPayment succeeds.
                Verifypassword(msg);
            }
        });
        //点击指纹支付
        Payment_password.findViewById(R.id.fingerprint).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Fingerprint is offered only if the server reported it on; otherwise a toast
                // explains why.
                if (fingerprintStatus == 0) {
                    ToastUtils.showToast(CarpoolPayActivity.this, "您还未开启指纹支付");
                } else {
                    if (supportFingerprint(fingerprintStatus)) {
                        SpUtils.setPayOrderId("");
                        // Creates the key and cipher and opens the fingerprint dialog, then closes
                        // this password dialog.
                        initKey();
                        initCipher();
                        Payment_password.dismiss();
                    }
                }
            }
        });

        Payment_password.show();
    }

    /**
     * Sends the MD5 of the entered password with the phone number; only a code of 1 leads to
     * confirmPayment.
     */
    private void Verifypassword(String msg) {
        HashMap<String, String> map = new HashMap<>();
        map.put("phone", phone);
        map.put("payPassword", Encrypt.md5(msg));
        NetworkUtils.sendPost("https://api.carpool-service.example/userCarpool/user/checkPayPassword", map, this, new NetworkUtils.HttpCallback() {
            @Override
            public void onSuccess(JSONObject res) {
                SpUtils.setPayOrderId("");
                if (res == null) {
                    return;
                }
                try {
                    int res_code = res.getInt("code");
                    String message = res.getString("message");
                    if (res_code == 1) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                InputMethodManager inputMgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                if (inputMgr != null) {
                                    inputMgr.hideSoftInputFromWindow(dialog_password_edit.getWindowToken(), 0);
                                }
                                // The keyboard is hidden before confirming, and the password
                                // dialog is closed later by confirmPayment's success path.
                                confirmPayment();
                            }
                        });
                    } else {
                        // A wrong password shows the server message and leaves the password dialog
                        // open for another try.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.showToast(CarpoolPayActivity.this, message);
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
     * 余额支付确认
     */
    private void confirmPayment() {
        // Finalises a balance payment using payid from the pay response; on success it closes the
        // password dialog, shows the server message and runs initCallBack.
        HashMap<String, String> map = new HashMap<>();
        map.put("payOrderId", payid);
        map.put("phone", phone);
        NetworkUtils.sendPost("https://api.carpool-service.example/userCarpool/order/confirmPayment", map, this, new NetworkUtils.HttpCallback() {
            @Override
            public void onSuccess(JSONObject res) {
                SpUtils.setPayOrderId("");
                if (res == null) {
                    return;
                }
                try {
                    int res_code = res.getInt("code");
                    String message = res.getString("message");
                    if (res_code == 1) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Null when the fingerprint route was taken without the password
                                // dialog being built.
                                if (Payment_password != null) {
                                    Payment_password.dismiss();
                                }
                                ToastUtils.showToast(CarpoolPayActivity.this, message);
                                initCallBack();
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.showToast(CarpoolPayActivity.this, message);
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    //指纹成功回调方法
    @Override
    public void onAuthenticated() {
        // On a successful fingerprint check, the fragment is closed and the balance payment
        // confirmed directly, with no password check.
        SpUtils.setPayOrderId("");
        fragment.dismiss();
        confirmPayment();
    }

    /**
     * 支付成功后的回调
     */
    private void initCallBack() {
        // Reports a finished payment and returns the order ids to the caller; each id and the
        // phone is added only when not null.
        initLoading();
        HashMap<String, String> map = new HashMap<>();
        if (mainorderId != null) {
            map.put("orderId", mainorderId);
        }
        if (payOrderId != null) {
            map.put("payOrderId", payOrderId);
        }
        if (phone != null) {
            map.put("phone", phone);
        }
        NetworkUtils.sendPost("https://api.carpool-service.example/userCarpool/order/callBack", map, this, new NetworkUtils.HttpCallback() {
            @Override
            public void onSuccess(JSONObject res) {
                SpUtils.setPayOrderId("");
                if (res == null) {
                    return;
                }
                try {
                    int resultCode = res.getInt("code");
                    String message = res.getString("message");
                    if (resultCode == 1) {
                        // A successful reply with no data closes the loading dialog and shows the
                        // message, but the screen stays open.
                        if (res.isNull("data")) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (loadingDialog != null) {
                                        loadingDialog.dismiss();
                                        loadingDialog = null;
                                    }
                                    ToastUtils.showToast(CarpoolPayActivity.this,message);
                                }
                            });
                            return;
                        }
                        // The ids returned to the caller come from this reply, not from the
                        // mainorderId and payOrderId fields.
                        String mainOrderId = res.getJSONObject("data").getString("mainOrderId");
                        String subOrderId = res.getJSONObject("data").getString("subOrderId");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (loadingDialog != null) {
                                    loadingDialog.dismiss();
                                    loadingDialog = null;
                                }
                                // The intent's code is echoed back as the result code: a screen
                                // launched with code 101 finishes with setResult(101) and both
                                // ids. Any other code, including the default 0, closes the loading
                                // dialog and stays on this screen.
                                switch (code) {
                                    case 100://立即下单
                                        Intent intent = new Intent();
                                        intent.putExtra("mainOrderId", mainOrderId);
                                        intent.putExtra("subOrderId", subOrderId);
                                        setResult(100, intent);
                                        finish();
                                        break;
                                    case 101://发单
                                        Intent intent_start = new Intent();
                                        intent_start.putExtra("mainOrderId", mainOrderId);
                                        intent_start.putExtra("subOrderId", subOrderId);
                                        setResult(101, intent_start);
                                        finish();
                                        break;
                                    case 102://加入已发单中
                                        Intent intent_joinlnDetails = new Intent();
                                        intent_joinlnDetails.putExtra("mainOrderId", mainOrderId);
                                        intent_joinlnDetails.putExtra("subOrderId", subOrderId);
                                        setResult(102, intent_joinlnDetails);
                                        finish();
                                        break;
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
                                ToastUtils.showToast(CarpoolPayActivity.this, message);
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    //微信支付回调
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetMessage(WeChatPayCode message) {
        // EventBus delivers WeChat results on the main thread. "0" reports the payment via
        // initCallBack, "-2" shows a failure toast, and other codes only clear the marker.
        SpUtils.setPayOrderId("");
        if (TextUtils.equals(message.getCode(), "0")) {//支付成功
            initCallBack();
        } else if (TextUtils.equals(message.getCode(), "-2")) {
            ToastUtils.showToast(this, "支付失败");
        }
    }

    //余额密码支付，支持指纹回调
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetMessage(String message) {
        // EventBus delivers every String posted on the default bus here; only one equal to logo
        // reopens the password dialog, but all of them clear the marker.
        SpUtils.setPayOrderId("");
        if (TextUtils.equals(message,logo)) {
            dialog_pay(this, fingerprintStatus);
        }
    }

    /**
     * 余额不足
     */
    public Dialog dialog_Insufficientbalance(Context context, String difference) {
        // Builds the shortfall dialog without showing it; the caller stores the result in
        // dialog_difference, which is the dialog the two listeners dismiss.
        Dialog dialog_Insufficient = new Dialog(context);
        //去掉默认标题
        dialog_Insufficient.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Drawable d = new ColorDrawable(ContextCompat.getColor(context, R.color.line_font));
        d.setAlpha(200);
        dialog_Insufficient.setContentView(R.layout.insufficient_balance);
        Objects.requireNonNull(dialog_Insufficient.getWindow()).setLayout(MATCH_PARENT, MATCH_PARENT);
        dialog_Insufficient.getWindow().setBackgroundDrawable(d);//让透明背景生效
        RelativeLayout cancel = dialog_Insufficient.findViewById(R.id.cancel);
        RelativeLayout confirm = dialog_Insufficient.findViewById(R.id.confirm);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SpUtils.setPayOrderId("");
                // Cancel just closes the dialog and clears the marker, so the user can pick
                // another method.
                if (dialog_difference != null) {
                    dialog_difference.dismiss();
                }
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog_difference != null) {
                    dialog_difference.dismiss();
                }
                SpUtils.setPayOrderId("");
                // Recharge opens with the current balance and the shortfall, for example 1.5, as
                // the amount to add.
                Intent intent = new Intent(CarpoolPayActivity.this, RechargeActivity.class);
                intent.putExtra("distinguish",201);
                intent.putExtra("lump_sum",balance);
                intent.putExtra("balance",difference);
                startActivityForResult(intent, 201);
            }
        });
        return dialog_Insufficient;
    }

    /**
     * 关闭事件总线
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering lets the default bus drop its reference to this finished activity.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
    /**
     * 设置支付密码
     */
    public Dialog SetPayPsd(Context context, String str) {
        // Builds the set-password prompt with the given text; its buttons dismiss
        // dialog_setpaypsd, which the caller has set to the returned dialog.
        final Dialog dialog = new Dialog(context);
        //去掉默认标题
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Drawable d = new ColorDrawable(ContextCompat.getColor(context, R.color.line_font));
        d.setAlpha(200);
        dialog.setContentView(R.layout.dialog_two);
        Objects.requireNonNull(dialog.getWindow()).setLayout(MATCH_PARENT, MATCH_PARENT);
        dialog.getWindow().setBackgroundDrawable(d);//让透明背景生效
        dialog.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SpUtils.setPayOrderId("");
                // Opens the password setup screen with request code 200; no result for it is
                // handled here, and onResume refreshes the screen on return.
                Intent intent = new Intent(context, Setting_Pay_pswActivity.class);
                intent.putExtra("setpaypsd", "200");
                startActivityForResult(intent, 200);
                dialog_setpaypsd.dismiss();
            }
        });
        dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SpUtils.setPayOrderId("");
                dialog_setpaypsd.dismiss();
            }
        });
        TextView customText = dialog.findViewById(R.id.customText);
        customText.setText(str);
        return dialog;
    }
}
