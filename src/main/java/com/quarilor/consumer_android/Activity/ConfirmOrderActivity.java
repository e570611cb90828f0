/*
 * Runs the checkout screen for a cart: it loads the cart for the phone and shop ids passed in the
 * Intent, groups the items by shop into Settlement objects, then places the order and hands
 * payment to WeChat or Alipay. initView reads the extras and calls initData, whose callback fills
 * settlements, storeShops and commIdList; submit reads those fields, so it expects a finished
 * load. submit first sends the item ids for a check, then rewrites each group's pickup time to a
 * full date-time, then posts the order with a payType. Every setResult call reports either 200 or
 * 101, from the Alipay handler, from EventBus Code events, or from onRestart after a WeChat
 * request.
 */
package com.quarilor.consumer_android.Activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.quarilor.consumer_android.Adapter.SettlementAdapter;
import com.quarilor.consumer_android.Base.BaseActivity;
import com.quarilor.consumer_android.Base.MyApplication;
import com.quarilor.consumer_android.Entity.Code;
import com.quarilor.consumer_android.Entity.Settlement;
import com.quarilor.consumer_android.Entity.Store;
import com.quarilor.consumer_android.Entity.StoreShop;
import com.quarilor.consumer_android.R;
import com.quarilor.consumer_android.Utils.AuthResult;
import com.quarilor.consumer_android.Utils.LoadingDialog;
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

/**
 * One listener, onClick, serves the back button, the pay button, and both payment boxes with their
 * surrounding rows; initView registers this activity on each of them.
 */
public class ConfirmOrderActivity extends BaseActivity implements View.OnClickListener {

    private ImageView back;
    private Button confim_Order_Dropin, confim_Order_Tostore;
    private RecyclerView tostore_list;
    /**
     * These behave as a radio pair: every onClick case checks one box and unchecks the other.
     * submit reads them to send payType 1 when WeChat is checked, else payType 0.
     */
    private CheckBox tostore_pay_wechat,tostore_pay_alipay;
    /**
     * place_rl is the empty layout and tostore is the pay section; the load outcome shows at most
     * one of them, and checkbox_rl follows tostore.
     */
    private RelativeLayout place_rl;
    private LinearLayout tostore;
    private Button tostore_pay;
    private TextView tostore_pay_total,tostore_pay_discount;
    private String shopId;
    /**
     * Holds the commodity id of every item across all shop groups, in response order. Each load
     * clears it, and submit joins it into a comma list for the check request.
     */
    private List<String> commIdList = new ArrayList<>();
    /**
     * Null whenever no loading dialog is showing. initData creates one only when this is null, and
     * every way the load can end dismisses it and sets it back to null, so a later load can show
     * it again.
     */
    private Dialog loadingDialog;
    /**
     * Comes from the Intent and is sent with every request. It is also copied into each
     * Settlement, and that copy is what submit checks for 11 characters.
     */
    private String phone;
    private String refundAmount;
    private String businessEndTime;
    /**
     * Reassigned for each shop group while parsing, so after a load it holds only the items of the
     * last group; the Alipay branch of submit checks its size.
     */
    private ArrayList<StoreShop> storeShops;
    /**
     * Holds one entry per shop group and is sent as Gson JSON in oOrderList. It stays null until a
     * load with at least one group gets past parsing.
     */
    private ArrayList<Settlement> settlements;
    private RelativeLayout tostore_pay_wechat_rl;
    private RelativeLayout tostore_pay_alipay_rl;
    private RelativeLayout checkbox_rl;
    /**
     * These are result codes for setResult: 200 on the success paths and 101 on the others.
     */
    private final int REQUEST_CODE_200 = 200;
    private final int REQUEST_CODE_100 = 100;
    private final int REQUEST_CODE_101 = 101;
    /**
     * Set to 1 once a WeChat pay request has gone out; onRestart then treats the return to this
     * screen as the end of that payment.
     */
    private int isClick = 0;
    /**
     * These are the what values for mHandler messages. Only the Alipay thread in submit sends a
     * message, and it uses SDK_PAY_FLAG.
     */
    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_AUTH_FLAG = 2;
    private Code code1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_order);

        //EventBus.getDefault()注册事件
        EventBus.getDefault().register(this);

        // initView ends by starting the cart load, so registration above comes first and a Code
        // event can be received from the start.
        initView();
    }

    /**
     * Binds the views and starts both payment boxes unchecked, so submit forces a choice. It reads
     * phone, shopId and businessEndTime from the Intent, then calls initData last because that
     * request needs phone and shopId.
     */
    private void initView() {
        back = (ImageView)findViewById(R.id.back);
        back.setOnClickListener(this);
        confim_Order_Dropin = (Button) findViewById(R.id.confim_Order_Dropin);
        confim_Order_Dropin.setOnClickListener(this);
        confim_Order_Tostore = (Button) findViewById(R.id.confim_Order_Tostore);
        confim_Order_Tostore.setOnClickListener(this);
        tostore_list = (RecyclerView)findViewById(R.id.tostore_list);
        tostore_pay_wechat = (CheckBox) findViewById(R.id.tostore_pay_wechat);
        tostore_pay_wechat.setOnClickListener(this);
        tostore_pay_alipay = (CheckBox) findViewById(R.id.tostore_pay_alipay);
        place_rl = (RelativeLayout) findViewById(R.id.place_rl);
        tostore = (LinearLayout) findViewById(R.id.tostore);
        tostore_pay_alipay.setOnClickListener(this);
        tostore_pay = (Button) findViewById(R.id.tostore_pay);
        tostore_pay.setOnClickListener(this);
        tostore_pay_total = (TextView) findViewById(R.id.tostore_pay_total);
        tostore_pay_discount = (TextView) findViewById(R.id.tostore_pay_discount);
        tostore_pay_wechat_rl = (RelativeLayout) findViewById(R.id.tostore_pay_wechat_rl);
        tostore_pay_wechat_rl.setOnClickListener(this);
        tostore_pay_alipay_rl = (RelativeLayout) findViewById(R.id.tostore_pay_alipay_rl);
        tostore_pay_alipay_rl.setOnClickListener(this);
        tostore_pay_alipay.setChecked(false);
        tostore_pay_wechat.setChecked(false);
        checkbox_rl = (RelativeLayout) findViewById(R.id.checkbox_rl);

        Intent intent = getIntent();
        phone = intent.getStringExtra("phone");
        shopId = intent.getStringExtra("shopId");
        businessEndTime = intent.getStringExtra("businessEndTime");
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate, so EventBus holds no reference to a destroyed
        // activity.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetMessage(Code message) {
        if (message.getCode().equals("0")) {
            setResult(REQUEST_CODE_200);
            finish();
        } else if (message.getCode().equals("-2")){
            setResult(REQUEST_CODE_101);
            finish();
        }
    }

    @Override
    protected void onRestart() {
        // Runs when the user comes back after a WeChat request. The "-2" event reaches every Code
        // subscriber, and because this activity is still registered and posts from the main
        // thread, its own onGetMessage runs at once, reports 101 and finishes.
        if (isClick == 1){
            code1 = new Code();
            code1.setCode("-2");
            EventBus.getDefault().post(code1);
            finish();
        }
        super.onRestart();
    }

    private void initData() {
        // All three sections are hidden before the request, so only the layout chosen by the
        // response ends up visible.
        place_rl.setVisibility(View.GONE);
        tostore.setVisibility(View.GONE);
        checkbox_rl.setVisibility(View.GONE);
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog.createLoadingDialog(ConfirmOrderActivity.this, "正在加载中...");
            loadingDialog.show();
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("phone",phone);
        map.put("shopId",shopId);
        // Cleared before the request so ids from an earlier load never reach the check in submit.
        commIdList.clear();
        NetworkUtils.sendPost("https://api.store-service.example/taxiApp/order/shoppingList", map, this, new NetworkUtils.HttpCallback() {
            @Override
            public void onSuccess(JSONObject res) {
                if (res != null) {
                    try {
                        // Code 1 fills the list. Code -9 shows dialog_one, whose button finishes
                        // this screen, and -5 shows dialog, whose button opens LoginActivity. Any
                        // other code shows MyDialog's dialog. Every code but 1 leaves the pay
                        // section hidden, and -9 also leaves place_rl hidden.
                        int code = res.getInt("code");
                        if (code == 1) {
                            JSONObject data = res.getJSONObject("data");
                            String newTime = data.getString("newTime");
                            Double payMoney = data.getDouble("payMoney");
                            JSONArray shoppingVO = data.getJSONArray("shoppingVO");
                            // An empty shoppingVO array counts as an empty cart and shows the
                            // empty layout.
                            if (shoppingVO.length()>0){
                                // The pay section is made visible before parsing. If parsing then
                                // throws, showEmptyLayout is posted after this runnable and hides
                                // the section again.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (loadingDialog != null) {
                                            loadingDialog.dismiss();
                                            loadingDialog = null;
                                        }
                                        tostore.setVisibility(View.VISIBLE);
                                        place_rl.setVisibility(View.GONE);
                                        checkbox_rl.setVisibility(View.VISIBLE);
                                    }
                                });
                                // Fresh lists are made for each load, so the adapter built below
                                // never shares a list with an earlier load.
                                settlements = new ArrayList<>();
                                settlements.clear();
                                for (int i = 0;i<shoppingVO.length();i++){
                                    Settlement settlement = new Settlement();
                                    Store store = new Store();
                                    storeShops = new ArrayList<>();
                                    storeShops.clear();
                                    // Each group's items go into their own StoreShop list, and
                                    // each item's commodity id is also appended to commIdList.
                                    JSONArray shoppingList = shoppingVO.getJSONObject(i).getJSONArray("shoppingList");
                                    for (int j = 0;j<shoppingList.length();j++){
                                        StoreShop storeShop = new StoreShop();
                                        storeShop.setName(shoppingList.getJSONObject(j).getString("name"));
                                        storeShop.setPrice(shoppingList.getJSONObject(j).getDouble("price"));
                                        storeShop.setCommodity(shoppingList.getJSONObject(j).getString("commodity"));
                                        commIdList.add(shoppingList.getJSONObject(j).getString("commodity"));
                                        storeShop.setImage(shoppingList.getJSONObject(j).getString("image"));
                                        storeShop.setNum(shoppingList.getJSONObject(j).getInt("num"));
                                        storeShop.setShopId(shoppingList.getJSONObject(j).getString("shopId"));
                                        storeShop.setInventory(shoppingList.getJSONObject(j).getInt("inventory"));
                                        storeShop.setCreateTime(shoppingList.getJSONObject(j).getString("createTime"));
                                        storeShop.setShopName(shoppingList.getJSONObject(j).getString("shopName"));
                                        storeShop.setIsDiscount(shoppingList.getJSONObject(j).getInt("isDiscount"));
                                        // discountPrice is read only when isDiscount is 1, so the
                                        // server may leave it out for other items; those items
                                        // never set it.
                                        if (shoppingList.getJSONObject(j).getInt("isDiscount") == 1){
                                            storeShop.setDiscountPrice(shoppingList.getJSONObject(j).getDouble("discountPrice"));
                                        }
                                        storeShops.add(storeShop);
                                    }
                                    settlement.setList(storeShops);
                                    settlement.setShopCount(shoppingVO.getJSONObject(i).getInt("shopCount"));
                                    settlement.setShopPriceCount(shoppingVO.getJSONObject(i).getDouble("shopPriceCount"));
                                    settlement.setShopAddress(shoppingVO.getJSONObject(i).getString("shopDetailAddress"));
                                    store.setShopName(shoppingVO.getJSONObject(i).getJSONObject("s_store").getString("shopName"));
                                    // Every group gets the same pickup text, newTime; submit later
                                    // rewrites it for each group into a full date-time.
                                    settlement.setZtPredictTime(newTime);
                                    settlement.setStore(store);
                                    settlement.setPhone(phone);
                                    settlements.add(settlement);
                                }
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // payMoney is the server's total for the whole cart and is
                                        // not summed from the groups here; a value of 12.5 shows
                                        // as ¥12.5.
                                        tostore_pay_total.setText("¥" +  String.valueOf(payMoney));
                                        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(ConfirmOrderActivity.this);
                                        tostore_list.setLayoutManager(linearLayoutManager);
                                        tostore_list.setHasFixedSize(true);
                                        // The adapter receives businessEndTime from the Intent
                                        // along with the parsed groups.
                                        SettlementAdapter subSettlementAdapter = new SettlementAdapter(ConfirmOrderActivity.this, settlements,businessEndTime);
                                        tostore_list.setAdapter(subSettlementAdapter);
                                    }
                                });
                            } else {
                                showEmptyLayout();
                            }
                        } else if (code == -9) {
                            String msg = res.getString("msg");
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (loadingDialog != null) {
                                        loadingDialog.dismiss();
                                        loadingDialog = null;
                                    }
                                    tostore.setVisibility(View.GONE);
                                    checkbox_rl.setVisibility(View.GONE);
                                    dialog_one(ConfirmOrderActivity.this,msg).show();
                                }
                            });
                        } else if (code == -5) {
                            String msg = res.getString("msg");
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (loadingDialog != null) {
                                        loadingDialog.dismiss();
                                        loadingDialog = null;
                                    }
                                    tostore.setVisibility(View.GONE);
                                    place_rl.setVisibility(View.VISIBLE);
                                    checkbox_rl.setVisibility(View.GONE);
                                    dialog(ConfirmOrderActivity.this,msg).show();
                                }
                            });
                        } else {
                            String msg = res.getString("msg");
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (loadingDialog != null) {
                                        loadingDialog.dismiss();
                                        loadingDialog = null;
                                    }
                                    tostore.setVisibility(View.GONE);
                                    place_rl.setVisibility(View.VISIBLE);
                                    checkbox_rl.setVisibility(View.GONE);
                                    MyDialog.dialog_one(ConfirmOrderActivity.this, msg).show();
                                }
                            });
                        }
                    } catch (JSONException e) {
                        // A missing or mistyped field anywhere in the response falls back to the
                        // empty layout.
                        e.printStackTrace();
                        showEmptyLayout();
                    }
                }
            }
            // Both kinds of network failure also end in the empty layout, after the default
            // HttpCallback handling.
            @Override
            public void onError(String msg) {
                super.onError(msg);
                showEmptyLayout();
            }

            @Override
            public void onErrorD() {
                super.onErrorD();
                showEmptyLayout();
            }
        });
    }
    //创建提示框
    public Dialog dialog(Context context, String text) {
        // Builds a full-screen dialog with no title, whose background is the line_font color at
        // alpha 200 of 255. Tapping outside does not close it. Its confirm button closes it and
        // starts LoginActivity from the given context, and this screen stays open.
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Drawable d = new ColorDrawable(ContextCompat.getColor(context,R.color.line_font));
        d.setAlpha(200);
        dialog.setContentView(R.layout.dialog);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setBackgroundDrawable(d);
        dialog.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                dialog.cancel();
                Intent intent = new Intent(context, LoginActivity.class);
                context.startActivity(intent);
            }
        });
        dialog.setCanceledOnTouchOutside(false);

        TextView customText = (TextView) dialog.findViewById(R.id.customText);
        customText.setText(text);

        return dialog;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back:
                finish();
                break;
            case R.id.tostore_pay:
                submit();
                break;
            case R.id.tostore_pay_alipay:
                tostore_pay_alipay.setChecked(true);
                tostore_pay_wechat.setChecked(false);
                break;
            case R.id.tostore_pay_wechat:
                tostore_pay_wechat.setChecked(true);
                tostore_pay_alipay.setChecked(false);
                break;
            case R.id.tostore_pay_alipay_rl:
                tostore_pay_alipay.setChecked(true);
                tostore_pay_wechat.setChecked(false);
                break;
            case R.id.tostore_pay_wechat_rl:
                tostore_pay_wechat.setChecked(true);
                tostore_pay_alipay.setChecked(false);
                break;
        }
    }

    /**
     * Uses the same layout and look as dialog, but its confirm button finishes this activity
     * instead of opening the login screen. initData uses it for code -9.
     */
    public Dialog dialog_one(Context context, String text) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Drawable d = new ColorDrawable(ContextCompat.getColor(context, R.color.line_font));
        d.setAlpha(200);
        dialog.setContentView(R.layout.dialog);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setBackgroundDrawable(d);
        dialog.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                dialog.cancel();
                finish();
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        TextView customText = (TextView) dialog.findViewById(R.id.customText);
        customText.setText(text);
        return dialog;
    }

    /**
     * Closes the loading dialog and shows the empty layout instead of the pay section.
     */
    private void showEmptyLayout() {
        // Goes through runOnUiThread so that network callbacks and the JSON catch can call it from
        // any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
                tostore.setVisibility(View.GONE);
                place_rl.setVisibility(View.VISIBLE);
                checkbox_rl.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Shows the server's message of a refused answer in a dialog.
     */
    private void showMessage(JSONObject res) throws JSONException {
        // msg is read before posting, so a response without msg throws to the caller's catch and
        // no dialog appears.
        String msg = res.getString("msg");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MyDialog.dialog_one(ConfirmOrderActivity.this, msg).show();
            }
        });
    }

    /**
     * Runs three steps in order: the check request with commIdList; then, on code 1, the
     * pickup-time rewrite; then addOrder with payType 1 for WeChat or 0 for Alipay. It reads
     * settlements.get(0), so it expects a finished load with at least one group.
     */
    private void submit(){
        // Only the first group's phone is checked, and every group holds the same phone from the
        // Intent. It must be exactly 11 characters, so 10 or 12 digits show the error dialog.
        if (settlements.get(0).getPhone() == null || settlements.get(0).getPhone().length() != 11){
            MyDialog.dialog_one(this, "请输入正确的手机号").show();
        } else if (!tostore_pay_wechat.isChecked() && !tostore_pay_alipay.isChecked()){
            MyDialog.dialog_one(this, "您还没有选择支付方式").show();
        } else {
            HashMap<String, String> map = new HashMap<>();
            // List.toString gives "[7, 9]" for ids 7 and 9; stripping the brackets sends "7, 9",
            // separated by a comma and a space. An empty list sends an empty string.
            String s1 = commIdList.toString().replace("[", "").replace("]", "");
            map.put("commIdList",s1);
            map.put("phone",phone);
            NetworkUtils.sendPost("https://api.store-service.example/taxiApp/Commodity/checkCommList", map, this, new NetworkUtils.HttpCallback() {
                @Override
                public void onSuccess(JSONObject res) {
                    if (res != null) {
                        try {
                            int code = res.getInt("code");
                            // Only code 1 goes on to the order; any other code shows the server
                            // msg and places no order.
                            if (code == 1) {
                                //截取自提时间
                                for (int i = 0;i< settlements.size();i++){
                                    String ztPredictTime = settlements.get(i).getZtPredictTime();
                                    String substring;
                                    String s;
                                    // Two formats are handled. "今天" followed by a time, such as
                                    // "今天 18:30", gives "18:30:00", and today's date is put in
                                    // front below. Any other value must carry its date in the
                                    // first 11 characters, with the time after them.
                                    if (ztPredictTime.contains("今天")){
                                        substring = ztPredictTime.substring(2).trim() + ":00";

                                    } else {
                                        substring = ztPredictTime.substring(11).trim();
                                    }
                                    // The current time is only used in the "今天" case, where
                                    // formatting it as yyyy-MM-dd HH:mm:ss gives the date prefix.
                                    long l = System.currentTimeMillis();
                                    Date pickupTimedate = new Date(l);
                                    SimpleDateFormat pickupTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                    // The first 11 characters are the date plus its trailing
                                    // space, so s becomes a date, a space and the time: today's
                                    // date for "今天", else the date the value itself gives.
                                    String substring1 = (ztPredictTime.contains("今天") ? pickupTimeFormat.format(pickupTimedate) : ztPredictTime).substring(0, 11);
                                    s = substring1 + substring;
                                    // The value is written back into each Settlement, so the Gson
                                    // payload carries the full date-time. A second submit leaves
                                    // it as it is: the rewritten text no longer contains "今天", and
                                    // its first 11 characters plus the rest join back into the
                                    // same string.
                                    settlements.get(i).setZtPredictTime(s.trim());
                                }
                                // WeChat wins when its box is checked; otherwise the check above
                                // guarantees Alipay is checked.
                                if (tostore_pay_wechat.isChecked()) {
                                    HashMap<String, String> map = new HashMap<>();
                                    map.put("phone",phone);
                                    Gson gson = new Gson();
                                    // The whole list of Settlement objects, with items and pickup
                                    // times, is sent as one JSON string.
                                    String s = gson.toJson(settlements);
                                    map.put("oOrderList",s);
                                    map.put("payType","1");
                                    NetworkUtils.sendPost("https://api.store-service.example/taxiApp/order/addOrder", map, ConfirmOrderActivity.this, new NetworkUtils.HttpCallback() {
                                        @Override
                                        public void onSuccess(JSONObject res) {
                                            if (res != null) {
                                                try {
                                                    int code = res.getInt("code");
                                                    // Any code but 1 shows the server msg and starts no
                                                    // payment.
                                                    if (code != 1) {
                                                        showMessage(res);
                                                        return;
                                                    }
                                                    // A success response missing any of these
                                                    // fields throws, is only printed, and launches
                                                    // nothing.
                                                    JSONObject data = res.getJSONObject("data");
                                                    String appid = data.getString("appid");
                                                    String prepay_id = data.getString("prepayid");
                                                    String aPackage = data.getString("package");
                                                    String timestamp = data.getString("timestamp");
                                                    String sign = data.getString("sign");
                                                    String nonce_str = data.getString("noncestr");
                                                    String mch_id = data.getString("partnerid");
                                                    // The request is sent on the UI thread through
                                                    // MyApplication's shared mWXapi. This activity
                                                    // learns the outcome only from a Code event, or
                                                    // through onRestart once isClick is set.
                                                    runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            PayReq request = new PayReq();//调起微信APP的对象
                                                            request.appId = appid;
                                                            request.partnerId = mch_id;
                                                            request.prepayId = prepay_id;
                                                            request.packageValue = aPackage;
                                                            request.nonceStr = nonce_str;
                                                            request.timeStamp = timestamp;
                                                            request.sign = sign;
                                                            MyApplication.mWXapi.sendReq(request);
                                                            // isClick is set only after sendReq, so onRestart
                                                            // ends the screen only once a request has actually
                                                            // been sent.
                                                            isClick = 1;
                                                        }
                                                    });
                                                } catch (JSONException e1) {
                                                    e1.printStackTrace();
                                                }
                                            }
                                        }
                                        @Override
                                        public void onError(String msg) {
                                            super.onError(msg);
                                            // A failed addOrder on this path is only logged, and
                                            // the screen stays as it was.
                                            Log.e("TAG", "onError: " +msg );
                                        }
                                    });
                                } else {
                                    // When the last group's item list is empty, the method stops
                                    // before any request is sent.
                                    if (storeShops.size() == 0) return;
                                    HashMap<String, String> map = new HashMap<>();
                                    map.put("phone",phone);
                                    Gson gson = new Gson();
                                    String s = gson.toJson(settlements);
                                    map.put("oOrderList",s);
                                    map.put("payType","0");
                                    NetworkUtils.sendPost("https://api.store-service.example/taxiApp/order/addOrder", map, ConfirmOrderActivity.this, new NetworkUtils.HttpCallback() {
                                        @Override
                                        public void onSuccess(JSONObject res) {
                                            if (res != null) {
                                                try {
                                                    int code = res.getInt("code");
                                                    if (code != 1) {
                                                        showMessage(res);
                                                        return;
                                                    }
                                                    JSONObject data = res.getJSONObject("data");
                                                    // payMsg is handed unchanged to PayTask.payV2.
                                                    String orderInfo = data.getString("payMsg");
                                                    runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            // payV2 blocks until the Alipay flow ends, so it
                                                            // runs on a new thread. Its result map is sent to
                                                            // mHandler, which acts on the main thread.
                                                            Runnable payRunnable = new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    PayTask alipay = new PayTask(ConfirmOrderActivity.this);
                                                                    Map<String, String> result = alipay.payV2(orderInfo, true);
                                                                    Message msg = new Message();
                                                                    msg.what = SDK_PAY_FLAG;
                                                                    msg.obj = result;
                                                                    mHandler.sendMessage(msg);
                                                                }
                                                            };
                                                            Thread payThread = new Thread(payRunnable);
                                                            payThread.start();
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
                                try {
                                    showMessage(res);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // A failed check request gets only the default HttpCallback handling, and nothing
                // on this screen changes.
                @Override
                public void onError(String msg) {
                    super.onError(msg);
                }
            });
        }
    }

    /**
     * Created while the activity is constructed on the main thread, so it handles messages there
     * and can safely call setResult and finish.
     */
    private Handler mHandler = new Handler() {
        @Override
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Log.e("TAG", "handleMessage: 1--------" + resultStatus +"-------" + resultInfo);
                        setResult(REQUEST_CODE_200);
                        finish();
                    } else {
                        Log.e("TAG", "handleMessage: 2--------" + resultStatus +"-------" + resultInfo);
                        setResult(REQUEST_CODE_101);
                        finish();
                    }
                    break;
                }
                // Reports 200 or 101 and finishes, like the pay case; the result is built with
                // AuthResult's second argument set to true.
                case SDK_AUTH_FLAG: {
                    @SuppressWarnings("unchecked")
                    AuthResult authResult = new AuthResult((Map<String, String>) msg.obj, true);
                    String resultStatus = authResult.getResultStatus();

                    // 判断resultStatus 为“9000”且result_code 为“200”则代表授权成功
                    if (TextUtils.equals(resultStatus, "9000") && TextUtils.equals(authResult.getResultCode(), "200")) {
                        setResult(REQUEST_CODE_200);
                        finish();
                        Log.e("TAG", "handleMessage: 3--------" + resultStatus +"-------" + authResult.getResultCode());
                    } else {
                        // 其他状态值则为授权失败
                        setResult(REQUEST_CODE_101);
                        finish();
                        Log.e("TAG", "handleMessage: 4--------" + resultStatus +"-------" + authResult.getResultCode());
                    }
                    break;
                }
                default:
                    break;
            }
        };
    };


}
