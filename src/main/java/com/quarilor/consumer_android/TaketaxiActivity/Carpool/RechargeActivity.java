/*
 * Runs a wallet top-up screen: the user types an amount or taps an offer tier, chooses WeChat or
 * Alipay, and pays. initView wires the click handlers and a TextWatcher that tidies the amount and
 * auto-selects the highest offer tier the amount reaches. initData loads those tiers into the
 * shared list that the inner RechargeAdapter draws. Pay calls initRecharge, which asks the server
 * for a payment order and then starts the WeChat SDK or runs Alipay on a worker thread that
 * reports back through mHandler. On success, either mHandler or the EventBus subscriber posts the
 * stored order ids to the callBack endpoint and finishes with a result code.
 */
package com.quarilor.consumer_android.TaketaxiActivity.Carpool;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.quarilor.consumer_android.Base.BaseActivity;
import com.quarilor.consumer_android.Base.MyApplication;
import com.quarilor.consumer_android.Entity.RechargeBean;
import com.quarilor.consumer_android.Entity.WeChatPayCode;
import com.quarilor.consumer_android.R;
import com.quarilor.consumer_android.Utils.AuthResult;
import com.quarilor.consumer_android.Utils.LoadingDialog;
import com.quarilor.consumer_android.Utils.NetworkUtils;
import com.quarilor.consumer_android.Utils.ToastUtils;
import com.quarilor.consumer_android.alipay.PayResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RechargeActivity extends BaseActivity implements View.OnClickListener {
    private ImageView back, frit_charge_img;
    private EditText withdraw_price;
    private CheckBox pay_wechat, pay_alipay;
    private Button carpool_bt_pay;
    /**
     * mainorderId and payOrderId are filled from the payOrderDto of the order response in
     * initRecharge. Both payment-result paths read them later to confirm the payment with the
     * server.
     */
    private String phone, mainorderId, payOrderId;
    private RecyclerView stroke_rv;
    private RechargeAdapter adapter;
    private RelativeLayout pay_wechat_rl, pay_alipay_rl, rl_charge_img;
    private ImageView withdraw_delete;
    /**
     * balance is prefilled into the amount field. lump_sum is only displayed as the current
     * available balance.
     */
    private String balance, lump_sum;
    /**
     * Shared loading dialog. Null means none exists, and every dismissal also nulls it so that
     * initloading builds a fresh one next time.
     */
    private Dialog loadingDialog;
    /**
     * One timestamp debounces the back, pay and delete buttons together. A click within 300 ms of
     * the last accepted click on any of them is ignored.
     */
    private long lastClick;
    /**
     * Offer tiers. The list is created only in initData when phone is non-null, and the adapter
     * holds this same instance, so selection flags set here show up after notifyDataSetChanged.
     */
    private List<RechargeBean> list;
    private TextView tv_balance, tv_recharge;
    /**
     * Copied from the "distinguish" extra. Only 200 or 201 leads to setResult plus finish; any
     * other value leaves the screen open after back or a successful payment.
     */
    private int distinguish;
    private final int REQUEST_CODE_200 = 200;
    private final int REQUEST_CODE_201 = 201;
    /**
     * giftType and courtesyId describe the currently chosen offer and are sent with the order
     * request. They fall back to 0 and "" when the typed amount reaches no tier.
     */
    private int giftType = 0;
    private String courtesyId = "";
    public static final String LUMP_SUM = "lump_sum";
    private static final int SDK_PAY_FLAG = 1;//支付宝标识
    private static final int SDK_AUTH_FLAG = 2;
    /**
     * Kept so onDestroy and the success path can pass it to removeCallbacks.
     */
    private Runnable payRunnable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge);
        try {
            // With no extra, distinguish defaults to 0, which matches neither request code.
            distinguish = getIntent().getIntExtra("distinguish", 0);
            balance = getIntent().getStringExtra("balance");
            lump_sum = getIntent().getStringExtra(LUMP_SUM);
        } catch (Exception e) {
            e.printStackTrace();
        }
        initView();
    }

    private void initView() {
        // A missing "phone" preference leaves phone null, and initData then loads no tiers.
        phone = getSharedPreferences("transition", 0).getString("phone", null);
        back = findViewById(R.id.back);
        withdraw_price = findViewById(R.id.withdraw_price);
        withdraw_delete = findViewById(R.id.withdraw_delete);
        pay_wechat = findViewById(R.id.pay_wechat);
        pay_alipay = findViewById(R.id.pay_alipay);
        carpool_bt_pay = findViewById(R.id.carpool_bt_pay);
        stroke_rv = findViewById(R.id.stroke_rv);
        pay_wechat_rl = findViewById(R.id.pay_wechat_rl);
        pay_alipay_rl = findViewById(R.id.pay_alipay_rl);
        rl_charge_img = findViewById(R.id.rl_charge_img);
        frit_charge_img = findViewById(R.id.frit_charge_img);
        tv_balance = findViewById(R.id.tv_balance);
        tv_recharge = findViewById(R.id.tv_recharge);
        //添加点击事件
        back.setOnClickListener(this);
        carpool_bt_pay.setOnClickListener(this);
        withdraw_delete.setOnClickListener(this);
        pay_wechat.setOnClickListener(this);
        pay_alipay.setOnClickListener(this);
        pay_wechat_rl.setOnClickListener(this);
        pay_alipay_rl.setOnClickListener(this);
        // The balance line is rewritten only when the caller supplied a non-empty lump_sum.
        if (!TextUtils.isEmpty(lump_sum)) {
            tv_balance.setText("当前可用余额: " + lump_sum + "元");
        }
        // The prefill runs before the watcher is attached, so it does not trigger tier
        // auto-selection.
        withdraw_price.setText(balance);
        // Numeric keyboard that also allows a decimal point.
        withdraw_price.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        withdraw_price.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                try {
                    // While the keyboard is up and the field already has text, any selected tier
                    // is cleared before the edit, so afterTextChanged can pick a tier again from
                    // scratch.
                    boolean softShowing= isSoftShowing();
                    if(!TextUtils.isEmpty(withdraw_price.getText().toString()) & softShowing) {
                        if(list.size()!=0){
                            for (int i = 0; i <  list.size(); i++) {
                                if(list.get(i).getselected()==1){
                                    list.get(i).setselected(0);
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    // Keeps at most two decimals. For example, "12.345" has length 6 and the dot
                    // at index 2; 6-1-2 = 3 > 2, so it is cut to "12.34".
                    if (s.toString().contains(".")) {
                        if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                            // setText re-enters this watcher. The second pass sees the
                            // already-trimmed text and changes nothing more.
                            s = s.toString().subSequence(0,
                                    s.toString().indexOf(".") + 3);
                            withdraw_price.setText(s);
                            withdraw_price.setSelection(s.length());
                        }
                    } else {
                        // Without a dot, the whole part is capped at five digits, so "123456"
                        // becomes "12345".
                        if (s.length() > 5) {
                            withdraw_price.setText(s.subSequence(0, 5));
                            withdraw_price.setSelection(withdraw_price.getText().length());
                        }
                    }
                    // substring(0) is the whole string, so this matches exactly ".". That input
                    // becomes "0." with the cursor after the dot.
                    if (s.toString().trim().substring(0).equals(".")) {
                        s = "0" + s;
                        withdraw_price.setText(s);
                        withdraw_price.setSelection(2);
                    }
                    // A leading zero may be followed only by a dot. "05" is reduced to "0", while
                    // "0.5" passes.
                    if (s.toString().startsWith("0")
                            && s.toString().trim().length() > 1) {
                        if (!s.toString().substring(1, 2).equals(".")) {
                            withdraw_price.setText(s.subSequence(0, 1));
                            withdraw_price.setSelection(1);

                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    if (!TextUtils.isEmpty(withdraw_price.getText().toString().trim())) {
                        // The clear icon is shown only while the field holds non-blank text.
                        withdraw_delete.setVisibility(View.VISIBLE);
                        boolean softShowing = isSoftShowing();
                        // Matching runs only while the keyboard is visible. When a tier tap sets
                        // the text, the keyboard has just been hidden, so the tapped tier is not
                        // overridden here.
                        if (softShowing && stroke_rv.getVisibility() == View.VISIBLE) {
                            // j ends as the index of the last tier whose threshold is at or below
                            // the amount. The loop stops at the first larger threshold, so it
                            // finds the highest qualifying tier only when the list is in ascending
                            // order.
                            int j = -1;
                            //判断输入的money与list是否有相同
                            for (int i = 0; i < list.size(); i++) {
                                // parseFloat throws on text it cannot read; the surrounding catch
                                // then leaves the selection unchanged.
                                if (Float.parseFloat(withdraw_price.getText().toString()) >= Float.parseFloat(list.get(i).getRechargeMoney())) {
                                    //判断list中是不是有两个相同的money赠送金额
                                    if (i == 0) {
                                        j = i;
                                    } else if (!(Float.valueOf(list.get(i - 1).getRechargeMoney())).equals(Float.valueOf(list.get(i).getRechargeMoney()))) {
                                        j = i;
                                    }
                                } else {
                                    break;
                                }
                            }
                            //表示发送的money和list有相同的赠送金额
                            if (j > -1) {
                                // Only one tier is marked here; beforeTextChanged already cleared
                                // the previous mark.
                                list.get(j).setselected(1);
                                giftType = list.get(j).getGiftType();
                                courtesyId = list.get(j).getId();
                                adapter.notifyDataSetChanged();
                            } else {
                                // An amount below every threshold means no offer is attached to
                                // the order.
                                courtesyId = "";
                                giftType = 0;
                            }
                        }


                    } else {
                        withdraw_delete.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Tiers are requested only after the watcher exists, and the adapter is created later in
        // the response callback.
        initData();
        // Registration lets onGetMessage receive the WeChat payment result. The isRegistered check
        // avoids registering twice.
        if (!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
    }

    private void initData() {
        if (phone != null) {
            // A fresh list replaces any earlier one, so the adapter built below always points at
            // this instance.
            list = new ArrayList<>();
            list.clear();
            Map<String, String> map = new HashMap<>();
            map.put("phone", phone);
            // The dialog stays up until the response is handled. A JSONException leaves it open
            // until onResume or onDestroy.
            initloading();
            NetworkUtils.sendPost("https://api.carpool.example/userCarpool/marketing/getRechargeOfferListV2", map, RechargeActivity.this, new NetworkUtils.HttpCallback() {
                @Override
                public void onSuccess(JSONObject res) {
                    try {
                        int result = res.getInt("code");
                        // Only code 1 is treated as success. Other codes just close the dialog
                        // without a message.
                        if (result == 1) {
                            if (!res.isNull("data")) {

                                res.getJSONObject("data").getBoolean("isShowFirstRechargeGift");
                                // Tiers are kept in server order and all start unselected; the
                                // watcher's matching relies on that order.
                                JSONArray data = res.getJSONObject("data").getJSONArray("rechargeGiftList");
                                for (int i = 0; i < data.length(); i++) {
                                    RechargeBean rechargeBean = new RechargeBean();
                                    JSONObject jsonObject = data.getJSONObject(i);
                                    rechargeBean.setRechargeMoney(jsonObject.getString("rechargeMoney"));
                                    rechargeBean.setOfferMoney(jsonObject.getString("giftContent"));
                                    rechargeBean.setGiftType(jsonObject.getInt("giftType"));
                                    rechargeBean.setId(jsonObject.getString("id"));
                                    rechargeBean.setselected(0);
                                    list.add(rechargeBean);
                                }
                                // View changes go through runOnUiThread rather than running
                                // directly in the network callback.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // With no tiers, the offer heading and banner views are
                                        // hidden; otherwise the banner is shown.
                                        if (data.length() == 0) {
                                            tv_recharge.setVisibility(View.GONE);
                                            frit_charge_img.setVisibility(View.GONE);
                                            rl_charge_img.setVisibility(View.GONE);
                                        } else {
                                            frit_charge_img.setVisibility(View.VISIBLE);
                                            rl_charge_img.setVisibility(View.VISIBLE);
                                        }
                                        if (loadingDialog != null) {
                                            loadingDialog.dismiss();
                                            loadingDialog = null;
                                        }
                                        // Three-column grid. adapter stays null until this
                                        // response arrives.
                                        GridLayoutManager gridLayoutManager = new GridLayoutManager(RechargeActivity.this, 3);
                                        stroke_rv.setLayoutManager(gridLayoutManager);
                                        stroke_rv.setHasFixedSize(true);
                                        adapter = new RechargeAdapter(RechargeActivity.this, list);
                                        stroke_rv.setAdapter(adapter);
                                        adapter.notifyDataSetChanged();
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
                                    }
                                });
                            }
                        } else {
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
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                // Same 300 ms debounce shared with the pay and delete buttons.
                if ((System.currentTimeMillis() - lastClick) <= 300) {
                    return;
                }
                lastClick = System.currentTimeMillis();
                // The keyboard is hidden before leaving so it does not stay over the previous
                // screen.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(withdraw_price.getWindowToken(), 0); //强制隐藏键盘
                }
                // The result code mirrors the code the caller passed in; any other value keeps the
                // screen open.
                if (distinguish == REQUEST_CODE_200) {
                    setResult(REQUEST_CODE_200);
                    finish();
                } else if (distinguish == REQUEST_CODE_201) {
                    setResult(REQUEST_CODE_201);
                    finish();
                }
                break;
            case R.id.carpool_bt_pay:
                if ((System.currentTimeMillis() - lastClick) <= 300) {
                    return;
                }
                lastClick = System.currentTimeMillis();
                // Checks run in order: empty amount, amount not above zero, WeChat chosen but not
                // installed, then no method chosen. Each failure shows a toast and stops.
                if (TextUtils.isEmpty(withdraw_price.getText().toString())) {
                    ToastUtils.showToast(RechargeActivity.this, "请选择您要充值的金额");
                    return;
                }
                // "0", "0.00" and "0." all parse to zero and are rejected.
                if (Double.parseDouble(withdraw_price.getText().toString()) <= 0) {
                    ToastUtils.showToast(RechargeActivity.this, "输入的金额不能小于1分");
                    return;
                }
                if (pay_wechat.isChecked() && !MyApplication.mWXapi.isWXAppInstalled()) {
                    ToastUtils.showToast(RechargeActivity.this, "您还未安装微信，请选择支付宝支付");
                    return;
                }
                if (!pay_wechat.isChecked() && !pay_alipay.isChecked()) {
                    ToastUtils.showToast(RechargeActivity.this, "请选择支付方式");
                    return;
                }
                initRecharge();
                break;
            // The two checkboxes act as a radio pair, and tapping either the checkbox or its row
            // selects it.
            case R.id.pay_alipay:
            case R.id.pay_alipay_rl:
                pay_alipay.setChecked(true);
                pay_wechat.setChecked(false);
                break;
            case R.id.pay_wechat:
            case R.id.pay_wechat_rl:
                pay_wechat.setChecked(true);
                pay_alipay.setChecked(false);
                break;
            case R.id.withdraw_delete:
                if ((System.currentTimeMillis() - lastClick) <= 300) {
                    return;
                }
                lastClick = System.currentTimeMillis();
                try {
                    InputMethodManager imms = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imms != null) {
                        imms.hideSoftInputFromWindow(withdraw_price.getWindowToken(), 0); //强制隐藏键盘
                    }
                    // Clearing the text fires the watcher, which hides the delete icon. The loop
                    // below then unmarks any selected tier.
                    withdraw_price.setText("");
                    if(list.size()!=0){
                        for (int i = 0; i <  list.size(); i++) {
                            if(list.get(i).getselected()==1){
                                list.get(i).setselected(0);
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    private void initRecharge() {
        Map<String, String> map = new HashMap<>();
        map.put("phone", phone);
        // The server order request carries phone, method, amount, an optional offer id and the
        // offer type.
        if (pay_wechat.isChecked()) {//充值类型 0:支付宝，1:微信
            map.put("payTypeStr", "1");//微信支付
        } else if (pay_alipay.isChecked()) {
            map.put("payTypeStr", "0");//支付宝支付
        }
        // payWayStr is always "0".
        map.put("payWayStr", "0");
        if (!TextUtils.isEmpty(withdraw_price.getText().toString())) {
            map.put("payMoney", withdraw_price.getText().toString());
        }
        // An offer id is sent only when a tier is selected, while offerType is always sent and is
        // "0" when none is.
        if(!TextUtils.isEmpty(courtesyId)){
            map.put("id",courtesyId);
        }
        map.put("offerType", String.valueOf(giftType));
        initloading();
        // The response decides how the payment SDK is launched. The order ids stored from it are
        // needed later for confirmation.
        NetworkUtils.sendPost("https://api.carpool.example//userCarpool/wallet/rechargePay", map, RechargeActivity.this, new NetworkUtils.HttpCallback() {
            @Override
            public void onSuccess(JSONObject res) {
                try {
                    //充值返回的数据
                    int result = res.getInt("code");
                    // message is read up front so it can be shown when the code is not 1.
                    String message = res.getString("message");
                    if (result == 1) {
                        if (!res.isNull("data")) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (loadingDialog != null) {
                                        loadingDialog.dismiss();
                                        loadingDialog = null;
                                    }
                                    // The method is decided by the checkbox state when the
                                    // response arrives, not when the request was sent.
                                    if (pay_wechat.isChecked()) {//微信支付
                                        try {
                                            // The server-signed fields under data.body are copied
                                            // one to one into the WeChat PayReq.
                                            JSONObject data = res.getJSONObject("data");
                                            String appid = data.getJSONObject("body").getString("appid");
                                            String prepay_id = data.getJSONObject("body").getString("prepayid");
                                            String aPackage = data.getJSONObject("body").getString("package");
                                            String timestamp = data.getJSONObject("body").getString("timestamp");
                                            String sign = data.getJSONObject("body").getString("sign");
                                            String nonce_str = data.getJSONObject("body").getString("noncestr");
                                            String mch_id = data.getJSONObject("body").getString("partnerid");
                                            // Both ids are stored before the SDK launches, because
                                            // onGetMessage confirms the payment only when both are
                                            // non-null.
                                            mainorderId = String.valueOf(res.getJSONObject("data").getJSONObject("payOrderDto").getLong("orderId"));
                                            payOrderId = String.valueOf(res.getJSONObject("data").getJSONObject("payOrderDto").getLong("id"));
                                            PayReq request = new PayReq();
                                            request.appId = appid;
                                            request.partnerId = mch_id;
                                            request.prepayId = prepay_id;
                                            request.packageValue = aPackage;
                                            request.nonceStr = nonce_str;
                                            request.timeStamp = timestamp;
                                            request.sign = sign;
                                            // This only opens WeChat. The outcome comes back later
                                            // as a WeChatPayCode event handled by onGetMessage.
                                            MyApplication.mWXapi.sendReq(request);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    } else if (pay_alipay.isChecked()) {//支付宝支付
                                        try {
                                            // 签名原串
                                            String orderInfo = res.getJSONObject("data").getString("body");
                                            mainorderId = String.valueOf(res.getJSONObject("data").getJSONObject("payOrderDto").getLong("orderId"));
                                            payOrderId = String.valueOf(res.getJSONObject("data").getJSONObject("payOrderDto").getLong("id"));
                                            // payV2 blocks until the user finishes in Alipay, so
                                            // it runs on a new thread. Its result map is passed to
                                            // mHandler as an SDK_PAY_FLAG message.
                                            payRunnable = new Runnable() {
                                                @Override
                                                public void run() {
                                                    PayTask alipay = new PayTask(RechargeActivity.this);
                                                    //支付宝返回数据
                                                    Map<String, String> result = alipay.payV2(orderInfo, true);
                                                    Message msg = new Message();
                                                    msg.what = SDK_PAY_FLAG;
                                                    msg.obj = result;
                                                    mHandler.sendMessage(msg);
                                                }
                                            };
                                            //在子线程中调起支付宝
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
                                    if (loadingDialog != null) {
                                        loadingDialog.dismiss();
                                        loadingDialog = null;
                                    }
                                }
                            });
                        }
                    } else {
                        // A code other than 1 shows the server's message and closes the dialog.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.showToast(RechargeActivity.this, message);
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

    @Override
    protected void onResume() {
        // Coming back to the screen, for example from the payment app, closes any loading dialog
        // still shown.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Unregistering stops WeChat result events from reaching a destroyed activity.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        // Pending messages are dropped so a late Alipay result is not handled after destroy.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler.removeCallbacks(payRunnable);
        }
        super.onDestroy();
    }

    /**
     * Draws one card per offer tier. A tap selects that tier, records it as the chosen offer, and
     * raises the typed amount to the tier's threshold if needed.
     */
    public class RechargeAdapter extends RecyclerView.Adapter<RechargeAdapter.ViewHolder> {
        Context context;
        List<RechargeBean> list;
        /**
         * Holds the parsed current amount during a tap, or 0.00 when the field is blank.
         */
        private double trim = 0.00;

        public RechargeAdapter(Context context, List<RechargeBean> list) {
            this.context = context;
            this.list = list;
        }

        /*
         * 创建View，被LayoutManager所调用
         */
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View view = LayoutInflater.from(context)
                    .inflate(R.layout.rechargeadapter_layout, viewGroup, false);
            ViewHolder viewHolder = new ViewHolder(view);
            return viewHolder;
        }


        /**
         * 数据的绑定显示
         */

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {
            // Holders are never reused, so the click listener's captured position always matches
            // the bound row.
            holder.setIsRecyclable(false);
            // Shows the threshold with the prefix "满" and the unit "元", e.g. "满100元".
            holder.text_rechargeMoney.setText("满" + list.get(position).getRechargeMoney() + "元");
            holder.text_offerMoney.setText(list.get(position).getOfferMoney());
            // Only the background changes with selection; the text colors are the same in both
            // states.
            if (list.get(position).getselected() == 0) {
                holder.relative_recharge.setBackgroundResource(R.drawable.recharge_bg_xuan);
                holder.text_rechargeMoney.setTextColor(Color.parseColor("#333333"));
                holder.text_offerMoney.setTextColor(Color.parseColor("#F5AF2C"));
            } else {
                holder.relative_recharge.setBackgroundResource(R.drawable.recharge);
                holder.text_rechargeMoney.setTextColor(Color.parseColor("#333333"));
                holder.text_offerMoney.setTextColor(Color.parseColor("#F5AF2C"));
            }
            holder.relative_recharge.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // All tiers are unmarked first, so at most one is selected after a tap.
                        for (int i = 0; i < list.size(); i++) {
                            list.get(i).setselected(0);
                        }
                        // Hiding the keyboard first means the watcher's auto-matching is skipped
                        // when the text is set below.
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (imm != null) {
                            imm.hideSoftInputFromWindow(withdraw_price.getWindowToken(), 0); //强制隐藏键盘
                        }
                        list.get(position).setselected(1);
                        String rechargeMoney = list.get(position).getRechargeMoney();
                        if (TextUtils.isEmpty(withdraw_price.getText().toString().trim())) {
                            trim = 0.00;
                        } else {
                            trim = Double.parseDouble(withdraw_price.getText().toString().trim());
                        }
                        // The tapped tier becomes the offer sent with the order, even if the
                        // amount already exceeds its threshold.
                        courtesyId = list.get(position).getId();
                        giftType = list.get(position).getGiftType();
                        // The amount is only raised, never lowered: typed "30" and a tap on "50"
                        // gives "50", while typed "80" stays "80".
                        if (Double.parseDouble(rechargeMoney) > trim) {
                            withdraw_price.setText(rechargeMoney);
                        }
                        notifyDataSetChanged();
                        // Cursor moves to the end of whatever text is now in the field.
                        withdraw_price.setSelection(withdraw_price.getText().toString().length());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        /*
         * 获取数据的数量
         */
        @Override
        public int getItemCount() {
            return list.size();
        }

        /**
         * Caches the three views of one tier card.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            private TextView text_rechargeMoney, text_offerMoney;
            private RelativeLayout relative_recharge;

            public ViewHolder(View itemView) {
                super(itemView);
                text_rechargeMoney = itemView.findViewById(R.id.text_rechargeMoney);
                text_offerMoney = itemView.findViewById(R.id.text_offerMoney);
                relative_recharge = itemView.findViewById(R.id.relative_recharge);
            }
        }
    }

    /**
     * Created in a field initializer while the activity is constructed, so it uses the main
     * thread's looper and can touch views. It receives the Alipay result from the worker thread.
     */
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // msg.obj is the map returned by payV2.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        //支付成功改变订单状态
                        final HashMap<String, String> hashMap = new HashMap<>();
                        // Each confirmation parameter is added only when it is non-null.
                        if (mainorderId != null) {
                            hashMap.put("orderId", mainorderId);
                        }
                        if (payOrderId != null) {
                            hashMap.put("payOrderId", payOrderId);
                        }
                        if (phone != null) {
                            hashMap.put("phone", phone);
                        }
                        // The Alipay success is reported to the server, and only a code of 1
                        // counts as a successful top-up.
                        NetworkUtils.sendPost("https://api.carpool.example/userCarpool/wallet/callBack", hashMap, RechargeActivity.this, new NetworkUtils.HttpCallback() {
                            @Override
                            public void onSuccess(JSONObject res) {
                                try {
                                    int result = res.getInt("code");
                                    if (result == 1) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                ToastUtils.showToast(RechargeActivity.this, "充值成功");
                                                // Same result-code rule as the back button: the
                                                // screen closes only for 200 or 201.
                                                if (distinguish == REQUEST_CODE_200) {
                                                    setResult(REQUEST_CODE_200);
                                                    finish();
                                                } else if (distinguish == REQUEST_CODE_201) {
                                                    setResult(REQUEST_CODE_201);
                                                    finish();
                                                }
                                                // Any queued handler messages are cleared once the
                                                // top-up is confirmed.
                                                if (mHandler != null) {
                                                    mHandler.removeCallbacksAndMessages(null);
                                                    mHandler.removeCallbacks(payRunnable);
                                                }
                                            }
                                        });
                                    } else {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                ToastUtils.showToast(RechargeActivity.this, "充值失败");
                                            }
                                        });
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    } else {
                        // Any status other than "9000" is reported as a failed top-up.
                        Log.e("TAG", "handleMessage: -----走了");
                        ToastUtils.showToast(RechargeActivity.this, "充值失败");

                    }
                    break;
                }
                // Success requires both status "9000" and result code "200". The loading dialog is
                // closed either way.
                case SDK_AUTH_FLAG: {
                    @SuppressWarnings("unchecked")
                    AuthResult authResult = new AuthResult((Map<String, String>) msg.obj, true);
                    String resultStatus = authResult.getResultStatus();

                    // 判断resultStatus 为“9000”且result_code
                    // 为“200”则代表授权成功
                    if (TextUtils.equals(resultStatus, "9000") && TextUtils.equals(authResult.getResultCode(), "200")) {
                        Log.i("StartFragment", "授权成功");
                    } else {
                        // 其他状态值则为授权失败
                        Toast.makeText(RechargeActivity.this, "授权失败", Toast.LENGTH_SHORT).show();
                    }
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * MAIN thread mode delivers the event on the main thread, so toasts and finish are safe to
     * call here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetMessage(WeChatPayCode message) {
        if (TextUtils.equals(message.getCode(), "0")) {//微信支付成功
            // The event is acted on only after an order response stored both ids. Otherwise it is
            // dropped silently.
            if (mainorderId != null && payOrderId != null) {
                //支付成功改变订单状态
                final HashMap<String, String> hashMap = new HashMap<>();
                if (mainorderId != null) {
                    hashMap.put("orderId", mainorderId);
                }
                if (payOrderId != null) {
                    hashMap.put("payOrderId", payOrderId);
                }
                if (phone != null) {
                    hashMap.put("phone", phone);
                }
                // Uses the same confirmation endpoint and result handling as the Alipay path in
                // mHandler.
                NetworkUtils.sendPost("https://api.carpool.example/userCarpool/wallet/callBack", hashMap, RechargeActivity.this, new NetworkUtils.HttpCallback() {
                    @Override
                    public void onSuccess(JSONObject res) {
                        try {
                            int result = res.getInt("code");
                            if (result == 1) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtils.showToast(RechargeActivity.this, "充值成功");
                                        if (distinguish == REQUEST_CODE_200) {
                                            setResult(REQUEST_CODE_200);
                                            finish();
                                        } else if (distinguish == REQUEST_CODE_201) {
                                            setResult(REQUEST_CODE_201);
                                            finish();
                                        }
                                    }
                                });
                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtils.showToast(RechargeActivity.this, "充值失败");
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

            }
        } else if (TextUtils.equals(message.getCode(), "-2")) {//微信支付失败
            ToastUtils.showToast(RechargeActivity.this, "充值失败");
            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
        }
    }

    /**
     * Treats the keyboard as shown when the visible frame ends above two thirds of the window
     * height, using integer math. With a 1920 px window the limit is 1280, so a bottom of 1100
     * returns true and a bottom of 1920 returns false.
     */
    private boolean isSoftShowing() {
        //获取当前屏幕的大小
        int screenHeight = getWindow().getDecorView().getHeight();
        //获取view的可见区域的大小
        Rect rect = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        if ((screenHeight * 2 / 3) > rect.bottom) {
            return true;
        }
        return false;
    }

    /**
     * Shows the shared dialog if none exists and the activity is not finishing. An existing but
     * hidden dialog is replaced by a new one, and a visible one is left as is.
     */
    private void initloading() {
        if (loadingDialog == null) {
            if (!isFinishing()) {
                loadingDialog = LoadingDialog.createLoadingDialog(RechargeActivity.this, "正在加载中...");
                loadingDialog.show();
            }
        } else if (!loadingDialog.isShowing()) {
            if (loadingDialog == null || isFinishing()) { //当Dialog没显示时，并且他的activity已经finish了，就不要再show了，不然会抛 android.view.WindowManager$BadTokenException
                return;
            } else {
                loadingDialog = LoadingDialog.createLoadingDialog(RechargeActivity.this, "正在加载中...");
                loadingDialog.show();
            }
        }
    }
}
