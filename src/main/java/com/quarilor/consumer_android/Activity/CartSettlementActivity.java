/*
 * Shows a cart checkout screen built from a JSON order summary in the launching Intent, lets the
 * user pick WeChat or Alipay, and places the order. initView binds the views and hands the parsed
 * extra to initData, which fills the settlements list and commIdList that submit reads later.
 * submit first posts the commodity ids for a check, then rewrites each pickup time, serializes
 * settlements with Gson and posts the order. The reply either drives a WeChat PayReq or an Alipay
 * PayTask on a worker thread. The screen closes with a result code from mHandler after Alipay, or
 * from onGetMessage when a Code event of "0" or "-2" arrives over EventBus.
 */
package com.quarilor.consumer_android.Activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.quarilor.consumer_android.Adapter.CartSettlementAdapter;
import com.quarilor.consumer_android.Base.BaseActivity;
import com.quarilor.consumer_android.Base.MyApplication;
import com.quarilor.consumer_android.Entity.Code;
import com.quarilor.consumer_android.Entity.Settlement;
import com.quarilor.consumer_android.Entity.Store;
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
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
购物车结算
 */
public class CartSettlementActivity extends BaseActivity implements View.OnClickListener {

    private RecyclerView settlement_list;
    private CheckBox settlement_pay_wechat;
    private RelativeLayout settlement_pay_wechat_rl;
    private CheckBox settlement_pay_alipay;
    private RelativeLayout settlement_pay_alipay_rl;
    private Button settlement_pay;
    private TextView settlement_pay_total;
    private TextView settlement_pay_discount;
    /**
     * Reassigned for each store in initData, so each Settlement keeps its own item list; after
     * parsing, this field holds only the last store's items.
     */
    private ArrayList<StoreShop> storeShops;
    /**
     * Built in initData with one entry per store; submit rewrites each entry's pickup time in
     * place and sends the whole list as JSON.
     */
    private ArrayList<Settlement> settlements;
    private String phone;
    /**
     * Commodity ids from every store, in parse order; submit joins them into one comma-separated
     * parameter.
     */
    private List<String> commIdList = new ArrayList<>();
    private ImageView back;
    /**
     * Result codes handed to setResult when this screen closes: 200 on success paths, 101
     * otherwise.
     */
    private final int REQUEST_CODE_200 = 200;
    private final int REQUEST_CODE_100 = 100;
    private final int REQUEST_CODE_101 = 101;
    private RelativeLayout place_rl;  //购物车为空的时候显示
    private RelativeLayout checkbox_rl;     //有数据时显示

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cart_settlement);
        // Registered here and unregistered in onDestroy, so onGetMessage receives Code events only
        // while the activity exists.
        EventBus.getDefault().register(this);
        initView();

    }

    /**
     * Binds views and listeners before reading the Intent, because initData writes to place_rl,
     * checkbox_rl and settlement_list and needs them already found.
     */
    private void initView() {
        settlement_list = (RecyclerView) findViewById(R.id.settlement_list);
        settlement_pay_wechat = (CheckBox) findViewById(R.id.settlement_pay_wechat);
        settlement_pay_wechat_rl = (RelativeLayout) findViewById(R.id.settlement_pay_wechat_rl);
        settlement_pay_alipay = (CheckBox) findViewById(R.id.settlement_pay_alipay);
        settlement_pay_alipay_rl = (RelativeLayout) findViewById(R.id.settlement_pay_alipay_rl);
        settlement_pay = (Button) findViewById(R.id.settlement_pay);
        settlement_pay_total = (TextView) findViewById(R.id.settlement_pay_total);
        settlement_pay_discount = (TextView) findViewById(R.id.settlement_pay_discount);
        back = (ImageView) findViewById(R.id.back);
        place_rl = (RelativeLayout) findViewById(R.id.place_rl);

        settlement_pay_wechat_rl.setOnClickListener(this);
        settlement_pay_alipay_rl.setOnClickListener(this);
        settlement_pay_wechat.setOnClickListener(this);
        settlement_pay_alipay.setOnClickListener(this);
        settlement_pay.setOnClickListener(this);
        back.setOnClickListener(this);
        checkbox_rl = (RelativeLayout) findViewById(R.id.checkbox_rl);

        // Both boxes start unchecked, so submit refuses to pay until the user picks a method.
        settlement_pay_alipay.setChecked(false);
        settlement_pay_wechat.setChecked(false);

        Intent intent = getIntent();

        phone = intent.getStringExtra("phone");//获取手机号
        String data = intent.getStringExtra("data");
        JSONObject jsonObject = null;

        // A malformed data extra is only logged, so the list is never built and settlements stays
        // unset.
        try {
            jsonObject = new JSONObject(data);
            initData(jsonObject, phone);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy stops EventBus from delivering to an activity that
        // is being destroyed.
        EventBus.getDefault().unregister(this);//解除注册
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetMessage(Code message) {
        // A code of "0" closes the screen with REQUEST_CODE_200 and "-2" with REQUEST_CODE_101;
        // any other code leaves the screen open.
        if (message.getCode().equals("0")) {
            setResult(REQUEST_CODE_200);
            this.finish();
        } else if (message.getCode().equals("-2")) {
            setResult(REQUEST_CODE_101);
            this.finish();
        }

    }

    /**
     * Parses the Intent JSON: the top-level shoppingVO array gives one Settlement per store, each
     * store's shoppingList gives its StoreShop items, and payMoney gives the displayed total. A
     * missing key throws JSONException, which is caught and logged. settlements then keeps
     * whatever was added before the failure, and the adapter is never set.
     */
    private void initData(JSONObject jsonObject, String phone) {
        // Cleared first so ids from an earlier call are not sent twice.
        commIdList.clear();
        Map<String, String> map = new HashMap<>();
        if (phone != null) {
            map.put("phone", phone);
        }

        try {
            settlements = new ArrayList<>();
            settlements.clear();
            JSONArray jsonArray = jsonObject.getJSONArray("shoppingVO");
            // An empty shoppingVO shows the empty-cart placeholder in place of the list and
            // payment area.
            if (jsonArray.length() > 0) {
                place_rl.setVisibility(View.GONE);
                checkbox_rl.setVisibility(View.VISIBLE);
            } else {
                place_rl.setVisibility(View.VISIBLE);
                checkbox_rl.setVisibility(View.GONE);
            }
            for (int i = 0; i < jsonArray.length(); i++) {
                Settlement settlement = new Settlement();
                JSONArray shoppingList = jsonArray.getJSONObject(i).getJSONArray("shoppingList");
                storeShops = new ArrayList<>();
                storeShops.clear();
                for (int j = 0; j < shoppingList.length(); j++) {
                    StoreShop storeShop = new StoreShop();
                    storeShop.setName(shoppingList.getJSONObject(j).getString("name"));
                    storeShop.setPrice(shoppingList.getJSONObject(j).getDouble("price"));
                    storeShop.setCommodity(shoppingList.getJSONObject(j).getString("commodity"));
                    commIdList.add(shoppingList.getJSONObject(j).getString("commodity"));
                    storeShop.setImage(shoppingList.getJSONObject(j).getString("image"));
                    storeShop.setNum(shoppingList.getJSONObject(j).getInt("num"));
                    storeShop.setShopId(shoppingList.getJSONObject(j).getString("shopId"));
                    storeShop.setIsDiscount(shoppingList.getJSONObject(j).getInt("isDiscount"));
                    storeShop.setInventory(shoppingList.getJSONObject(j).getInt("inventory"));
                    storeShop.setCreateTime(shoppingList.getJSONObject(j).getString("createTime"));
                    // discountPrice is read only for items flagged 1, so other items need not
                    // carry that key.
                    if (shoppingList.getJSONObject(j).getInt("isDiscount") == 1) {  //判断是否为打折商品
                        storeShop.setDiscountPrice(shoppingList.getJSONObject(j).getDouble("discountPrice"));
                    }
                    storeShops.add(storeShop);

                }
                settlement.setList(storeShops);
                // The count and the price total come per store from the server; nothing here sums
                // the items.
                settlement.setShopCount(jsonArray.getJSONObject(i).getInt("shopCount"));
                settlement.setShopPriceCount(jsonArray.getJSONObject(i).getDouble("shopPriceCount"));
                settlement.setShopAddress(jsonArray.getJSONObject(i).getString("shopDetailAddress"));

                Store store = new Store();
                store.setShopName(jsonArray.getJSONObject(i).getJSONObject("s_store").getString("shopName"));
                store.setBusinessEndTime(jsonArray.getJSONObject(i).getJSONObject("s_store").getString("businessEndTime"));
                settlement.setStore(store);

                // newTime is read from the top-level object, so every store gets the same pickup
                // time string; submit later expands it to a full date and time.
                settlement.setZtPredictTime(jsonObject.getString("newTime"));
                settlement.setPhone(phone);
                settlements.add(settlement);

            }
            // Appends the double as Java prints it, e.g. 12.5 shows as "¥12.5" and 10 as "¥10.0".
            settlement_pay_total.setText("¥" + jsonObject.getDouble("payMoney"));


            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
            settlement_list.setLayoutManager(linearLayoutManager);
            settlement_list.setHasFixedSize(true);
            CartSettlementAdapter cartSettlementAdapter = new CartSettlementAdapter(this, settlements);
            settlement_list.setAdapter(cartSettlementAdapter);


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // Each checkbox and its surrounding row do the same thing, which keeps the two methods
        // mutually exclusive. A CheckBox toggles itself before its listener runs, so
        // setChecked(true) keeps a tapped box checked and a second tap cannot clear it.
        switch (v.getId()) {
            case R.id.settlement_pay_wechat:
                settlement_pay_wechat.setChecked(true);
                settlement_pay_alipay.setChecked(false);
                break;
            case R.id.settlement_pay_wechat_rl:
                settlement_pay_wechat.setChecked(true);
                settlement_pay_alipay.setChecked(false);
                break;
            case R.id.settlement_pay_alipay:
                settlement_pay_alipay.setChecked(true);
                settlement_pay_wechat.setChecked(false);
                break;
            case R.id.settlement_pay_alipay_rl:
                settlement_pay_alipay.setChecked(true);
                settlement_pay_wechat.setChecked(false);
                break;
            case R.id.settlement_pay:
                submit();
                break;
            case R.id.back:
                finish();
                break;

        }
    }

    //点击结算
    private void submit() {
        //判断手机号是否正确
        for (int i = 0; i < settlements.size(); i++) {
            // The check reads the first settlement's phone, which initData copied from the same
            // extra into every entry. It rejects null or any length other than 11, and it runs
            // only when settlements has entries.
            if (settlements.get(0).getPhone() == null || settlements.get(0).getPhone().length() != 11) {
                MyDialog.dialog_one(this, "请输入正确的手机号").show();
                return;
            }
        }
        if (!settlement_pay_wechat.isChecked() && !settlement_pay_alipay.isChecked()) {
            MyDialog.dialog_one(this, "您还没有选择支付方式").show();
            return;
        }


        Map<String, String> map = new HashMap<>();
        // List.toString gives "[a, b]", so ids c1 and c2 become "c1, c2", with a space after each
        // comma.
        String s = commIdList.toString().replace("[", "").replace("]", "");
        map.put("commIdList", s);
        map.put("phone", phone);

        // The commodity check must return code 1 before any order is created; any other code only
        // logs the server's msg.
        NetworkUtils.sendPost("https://api.shop.example/taxiApp/Commodity/checkCommList", map, CartSettlementActivity.this, new NetworkUtils.HttpCallback() {
            @Override
            public void onSuccess(JSONObject res) {
                if (res != null) {
                    try {
                        if (res.getInt("code") == 1) {

                            // 将自提时间补全为完整日期时间
                            for (int i = 0; i < settlements.size(); i++) {
                                String ztPredictTime = settlements.get(i).getZtPredictTime();
                                String time;
                                // A "今天" value such as "今天 18:30" keeps "18:30" and gains seconds,
                                // giving "18:30:00". Any other value must be at least 11
                                // characters, and the part after "yyyy-MM-dd " is kept, e.g.
                                // "18:30:00".
                                if (ztPredictTime.contains("今天")) {
                                    time = ztPredictTime.substring(2).trim() + ":00";
                                } else {
                                    time = ztPredictTime.substring(11).trim();
                                }
                                long now = System.currentTimeMillis();
                                Date pickupTimedate = new Date(now);
                                SimpleDateFormat pickupTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                // The first 11 characters are "yyyy-MM-dd " with its trailing
                                // space, so the date comes from the device clock for "今天" and
                                // from newTime otherwise, e.g. "yyyy-MM-dd 18:30:00".
                                String date = (ztPredictTime.contains("今天") ? pickupTimeFormat.format(pickupTimedate) : ztPredictTime).substring(0, 11);
                                String dateTime = date + time;
                                // The expanded value replaces the original in place, which is why
                                // this loop runs before Gson serializes settlements below.
                                settlements.get(i).setZtPredictTime(dateTime.trim());
                            }

                            //判断是微信还是支付宝支付
                            //微信支付
                            if (settlement_pay_wechat.isChecked()) {
                                Map<String, String> map = new HashMap<>();
                                map.put("phone", phone);

                                Gson gson = new Gson();//gson对象
                                // The whole settlements list, including each store's items and the
                                // expanded pickup time, is sent as one JSON string.
                                String str = gson.toJson(settlements);//将settlements转换为字符串

                                map.put("oOrderList", str);
                                // The WeChat path sends payType "1"; the Alipay path below sends
                                // "0" with otherwise the same parameters.
                                map.put("payType", "1");

                                NetworkUtils.sendPost("https://api.shop.example/taxiApp/order/addOrder", map, CartSettlementActivity.this, new NetworkUtils.HttpCallback() {
                                    @Override
                                    public void onSuccess(JSONObject res) {
                                        if (res != null) {
                                            try {
                                                // Every payment field is read before code is
                                                // checked, so a reply that lacks data or any field
                                                // throws JSONException and is only logged.
                                                int code = res.getInt("code");
                                                JSONObject data = res.getJSONObject("data");
                                                String appid = data.getString("appid");
                                                String prepay_id = data.getString("prepayid");
                                                String aPackage = data.getString("package");
                                                String timestamp = data.getString("timestamp");
                                                String sign = data.getString("sign");
                                                String nonce_str = data.getString("noncestr");
                                                String mch_id = data.getString("partnerid");
                                                // runOnUiThread runs the body on the main thread,
                                                // whatever thread delivers the callback; the PayReq
                                                // is built only when code is 1.
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (code == 1) {
                                                            PayReq request = new PayReq();
                                                            request.appId = appid;
                                                            request.partnerId = mch_id;
                                                            request.prepayId = prepay_id;
                                                            request.packageValue = aPackage;
                                                            request.nonceStr = nonce_str;
                                                            request.timeStamp = timestamp;
                                                            request.sign = sign;
                                                            // Nothing here waits for the outcome; the screen
                                                            // stays open until a Code event or the back button
                                                            // closes it.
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
                                    }
                                });

                            }  //支付宝支付
                            else {
                                // This returns without feedback when no parsed store had any
                                // items.
                                if (commIdList.size() == 0) {
                                    return;
                                }

                                Map<String, String> map = new HashMap<>();
                                map.put("phone", phone);

                                Gson gson = new Gson();//gson对象
                                String str = gson.toJson(settlements);//将settlements转换为字符串

                                map.put("oOrderList", str);
                                map.put("payType", "0");

                                NetworkUtils.sendPost("https://api.shop.example/taxiApp/order/addOrder", map, CartSettlementActivity.this, new NetworkUtils.HttpCallback() {
                                    @Override
                                    public void onSuccess(JSONObject res) {
                                        if (res != null) {
                                            try {
                                                int code = res.getInt("code");
                                                // payMsg is passed unchanged to PayTask.payV2 as the
                                                // order info.
                                                String orderInfo = res.getJSONObject("data").getString("payMsg");
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (code == 1) {
                                                            Runnable payRunnable = new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    PayTask alipay = new PayTask(CartSettlementActivity.this);
                                                                    // payV2 blocks this worker thread until the Alipay
                                                                    // flow ends, and its result map is forwarded to
                                                                    // mHandler as the message object.
                                                                    Map<String, String> result = alipay.payV2(orderInfo, true);

                                                                    Message msg = new Message();
                                                                    msg.what = SDK_PAY_FLAG;
                                                                    msg.obj = result;
                                                                    mHandler.sendMessage(msg);
                                                                }
                                                            };

                                                            // 必须异步调用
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
                                    }
                                });
                            }
                        } else {
                            // A failed commodity check is only written to the log; the user sees
                            // no dialog.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        String msg = res.getString("msg");
                                        Log.e("TAG", "run: " + msg);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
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
            }
        });


    }

    /**
     * Message tags that mHandler switches on; SDK_PAY_FLAG marks the Alipay result map posted from
     * the payment thread.
     */
    private final int SDK_PAY_FLAG = 1;
    private final int SDK_AUTH_FLAG = 2;
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            // Each known tag closes the screen: REQUEST_CODE_200 when the status checks pass,
            // REQUEST_CODE_101 for any other status. Unknown tags are ignored.
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        //支付成功的操作
                        setResult(REQUEST_CODE_200);
                        finish();
                    } else {
                        // 该笔订单被取消
                        setResult(REQUEST_CODE_101);
                        finish();
                    }
                    break;
                }
                // Auth results also carry a result code, which must match as well as the status
                // before the success code is returned.
                case SDK_AUTH_FLAG: {
                    @SuppressWarnings("unchecked")
                    AuthResult authResult = new AuthResult((Map<String, String>) msg.obj, true);
                    String resultStatus = authResult.getResultStatus();

                    // 判断resultStatus 为“9000”且result_code
                    // [result_code]为“200”则代表授权成功
                    if (TextUtils.equals(resultStatus, "9000") && TextUtils.equals(authResult.getResultCode(), "200")) {
                        setResult(REQUEST_CODE_200);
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
}
