/*
 * Displays the fare breakdown for one carpool order. On start it POSTs phone, mainOrderId and
 * subOrderId, and when the reply has code 1 and a non-null data object it fills the payment,
 * price, mileage and passenger labels on the main thread. The reply's orderAdcode and companyId
 * are kept in fields and passed on when the user opens the billing rules screen. Both clickable
 * areas share one 500 ms repeat-tap guard.
 */
package com.quarilor.consumer_android.TaketaxiActivity.Carpool;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarilor.consumer_android.Base.BaseActivity;
import com.quarilor.consumer_android.R;
import com.quarilor.consumer_android.Utils.NetworkUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CarpoolFaredetailsActivity extends BaseActivity implements View.OnClickListener {
    private ImageView payment_img;
    private TextView paymenttype, money, textnumber, orderMoneyx, tv_mileage, tv_orderMaxPeopleNum, tv_peopleNum;
    /**
     * orderAdcode and companyId stay null until a successful reply sets them.
     */
    private String subOrderId, mainOrderId, phone, orderAdcode, companyId;
    /**
     * Time of the last accepted tap in milliseconds; starting at 0 lets the first tap through.
     */
    private long lastClick = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_carpool_faredetails);

        Intent intent = getIntent();
        if (intent != null) {
            subOrderId = intent.getStringExtra("subOrderId");
            mainOrderId = intent.getStringExtra("mainOrderId");
        }
        initview();
    }

    private void initview() {
        SharedPreferences preferences = getSharedPreferences("transition", Context.MODE_PRIVATE);
        phone = preferences.getString("phone", null);
        ImageView back = findViewById(R.id.back);
        payment_img = findViewById(R.id.payment_img);
        paymenttype = findViewById(R.id.paymenttype);
        textnumber = findViewById(R.id.textnumber);
        money = findViewById(R.id.money);
        orderMoneyx = findViewById(R.id.orderMoney);
        tv_mileage = findViewById(R.id.tv_mileage);
        tv_orderMaxPeopleNum = findViewById(R.id.tv_orderMaxPeopleNum);
        tv_peopleNum = findViewById(R.id.tv_peopleNum);
        RelativeLayout relative_examine = findViewById(R.id.relative_examine);
        back.setOnClickListener(this);
        relative_examine.setOnClickListener(this);
        initdata();
    }

    /**
     * Replies with a code other than 1, or with null data, leave the labels as the layout defines
     * them and show no message.
     */
    private void initdata() {
        Map<String, String> map = new HashMap<>();
        map.put("phone", phone);
        map.put("mainOrderId", mainOrderId);
        map.put("subOrderId", subOrderId);
        NetworkUtils.sendPost("https://api.carpool.example/userCarpool/order/fareDetail", map, this, new NetworkUtils.HttpCallback() {
            @Override
            public void onSuccess(JSONObject res) {
                try {
                    int code = res.getInt("code");
                    if (code == 1) {
                        if (!res.isNull("data")) {
                            JSONObject object = res.getJSONObject("data");
                            int orderMaxPeopleNum = object.getInt("orderMaxPeopleNum");
                            int peopleNum = object.getInt("peopleNum");
                            double mileage = object.getDouble("mileage");
                            String payWay = object.getString("payWay");
                            double orderMoneyd = object.getDouble("orderMoney");
                            // These two fields are assigned here in the callback, before the label
                            // update is posted to the UI thread.
                            orderAdcode = object.getString("orderAdcode");
                            companyId = object.getString("companyId");
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // payWay "0" shows the Alipay image and text, "1" shows
                                    // WeChat, and any other value, including an unexpected one,
                                    // falls back to balance payment.
                                    if (TextUtils.equals(payWay, "0")) {
                                        payment_img.setImageResource(R.drawable.pay_alipay);
                                        paymenttype.setText("支付宝支付");
                                    } else if (TextUtils.equals(payWay, "1")) {
                                        payment_img.setImageResource(R.drawable.pay_wechatx);
                                        paymenttype.setText("微信支付");
                                    } else {
                                        payment_img.setImageResource(R.drawable.balance);
                                        paymenttype.setText("余额支付");
                                    }
                                    // Numbers are concatenated as Java prints them. For example,
                                    // peopleNum 2 and mileage 12.5 give "（2人 12.5km)", and
                                    // orderMoney 30 shows as "¥30.0".
                                    textnumber.setText("（" + peopleNum + "人 " + mileage + "km)");
                                    money.setText("¥" + orderMoneyd);
                                    orderMoneyx.setText("合计  ¥" + orderMoneyd);
                                    tv_mileage.setText(mileage + "km");
                                    tv_orderMaxPeopleNum.setText(orderMaxPeopleNum + "人");
                                    tv_peopleNum.setText(peopleNum + "人");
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

    @Override
    public void onClick(View view) {
        // Both cases compare against the same lastClick, so a tap on one area within 500 ms of an
        // accepted tap on the other is also ignored.
        switch (view.getId()) {
            case R.id.back:
                if (System.currentTimeMillis() - lastClick <= 500) {
                    return;
                }
                lastClick = System.currentTimeMillis();
                finish();
                break;
            case R.id.relative_examine:
                // 使用上次点击的时间戳和现在的时间戳做出比较，如果差值大于我设定的时间就认为不是快速双击
                if (System.currentTimeMillis() - lastClick <= 500) {
                    return;
                }
                lastClick = System.currentTimeMillis();
                Intent intent = new Intent(CarpoolFaredetailsActivity.this, CarpoolBillingRulesActivity.class);
                // Each extra is added only when set, so tapping before the fare reply arrives
                // opens the rules screen without these extras.
                if (orderAdcode != null){
                    intent.putExtra("orderAdcode", orderAdcode);
                }
                if (companyId != null){
                    intent.putExtra("companyId", companyId);
                }
                startActivity(intent);
                break;
        }
    }
}
