/*
 * Shows the fare breakdown of one carpool sub-order. onCreate takes the main and sub order ids
 * from the launching intent. initview reads the saved phone from the "transition" preferences and
 * binds the views. initdata then posts the phone and both ids to the fare-detail endpoint. A
 * successful reply fills the payment, headcount, mileage and amount views and keeps the area code
 * and company id, which the billing-rules row later passes to CarpoolBillingRulesActivity.
 */
package com.quarilor.consumer_android.Carpool;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarilor.consumer_android.Base.BaseActivity;
import com.quarilor.consumer_android.R;
import com.quarilor.consumer_android.Utils.NetworkUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CarpoolFaredetailsActivity extends BaseActivity implements View.OnClickListener{

    private ImageView back;
    private ImageView payment_img;//支付方式图片
    private TextView paymenttype;//支付方式
    private TextView textnumber;//人数、里程
    private TextView money;//实付金额
    private TextView orderMoneyx;//合计
    private TextView tv_mileage;//里程
    private TextView tv_orderMaxPeopleNum;//最高人数
    private TextView tv_peopleNum;//实际人数
    private String phone;
    private String mainOrderId;
    private String subOrderId;
    private String orderAdcode; // 城市码，用于获取不同地区的计费规则
    /**
     * Like orderAdcode, stays null until a fare reply has been parsed.
     */
    private String companyId;
    /**
     * One timestamp shared by both clickable views, so a click on either blocks the other for 500
     * ms; it starts at 0, so the first click always passes.
     */
    private long lastClick;
    private RelativeLayout relative_examine;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_carpool_faredetails);

        Intent intent = getIntent();
        if (intent!=null){
            // A missing extra leaves the id null, and it goes into the request parameters as it
            // is.
            subOrderId = intent.getStringExtra("subOrderId");//子订单号
            mainOrderId = intent.getStringExtra("mainOrderId");//主订单号
        }

        initview();
    }

    private void initview() {
        // getString returns null when no phone was ever stored under "transition".
        SharedPreferences transition= getSharedPreferences("transition", Context.MODE_PRIVATE);
        String phones = transition.getString("phone",null);
        phone = phones;
        back = (ImageView) findViewById(R.id.back);
        payment_img = (ImageView) findViewById(R.id.payment_img);
        paymenttype = (TextView) findViewById(R.id.paymenttype);
        textnumber = (TextView) findViewById(R.id.textnumber);
        money = (TextView) findViewById(R.id.money);
        orderMoneyx = (TextView) findViewById(R.id.orderMoney);
        tv_mileage = (TextView) findViewById(R.id.tv_mileage);
        tv_orderMaxPeopleNum = (TextView) findViewById(R.id.tv_orderMaxPeopleNum);
        tv_peopleNum = (TextView) findViewById(R.id.tv_peopleNum);
        relative_examine = (RelativeLayout) findViewById(R.id.relative_examine);
        back.setOnClickListener(this);
        relative_examine.setOnClickListener(this);

        // Runs after every view is bound, because the reply handler writes into these views.
        initdata();
    }

    private void initdata() {
        //请求数据
        HashMap<String, String> params = new HashMap<>();
        params.put("phone",phone);
        params.put("mainOrderId",mainOrderId);
        params.put("subOrderId",subOrderId);
        NetworkUtils.sendPost("https://api.rideshare.example/userCarpool/order/fareDetail", params, this, new NetworkUtils.HttpCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    // The result flag is compared as the string "true"; a missing "result" key
                    // throws JSONException, caught below, and a null "data" leaves the screen
                    // unfilled.
                    if (response.getString("result").equals("true") && !response.isNull("data")){
                        JSONObject data = response.getJSONObject("data");
                        // Any missing key throws before runOnUiThread, so no view changes;
                        // orderAdcode and companyId are set only if every key above them parsed.
                        final int orderMaxPeopleNum = data.getInt("orderMaxPeopleNum");//最高人数
                        final int peopleNum = data.getInt("peopleNum");//实际人数
                        final double mileage = data.getDouble("mileage");//里程
                        final String payWay = data.getString("payWay");//实付方式
                        final double orderMoney = data.getDouble("orderMoney");//订单金额
                        orderAdcode = data.getString("orderAdcode");
                        companyId = data.getString("companyId");
                        // View updates are posted to the main thread, so onSuccess does not have
                        // to run there.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Only payWay codes "0" and "1" have their own icon and label; any
                                // other value, including an empty string, shows the balance label.
                                if (payWay.equals("0")){
                                    payment_img.setImageResource(R.drawable.pay_alipay);
                                    paymenttype.setText("支付宝支付");
                                }else if (payWay.equals("1")){
                                    payment_img.setImageResource(R.drawable.pay_wechatx);
                                    paymenttype.setText("微信支付");
                                }else {
                                    payment_img.setImageResource(R.drawable.balance);
                                    paymenttype.setText("余额支付");
                                }
                                // Doubles print through default string conversion, so peopleNum 2
                                // and mileage 12.0 give "（2人 12.0km)".
                                textnumber.setText("（"+peopleNum+"人 "+mileage+"km)");//人数  里程
                                // No rounding is applied: orderMoney 30.5 shows "¥30.5" and 30
                                // shows "¥30.0".
                                money.setText("¥"+orderMoney);//实付金额
                                orderMoneyx.setText("合计  ¥"+orderMoney);
                                tv_mileage.setText(mileage+"km");
                                tv_orderMaxPeopleNum.setText(orderMaxPeopleNum+"人");
                                tv_peopleNum.setText(peopleNum+"人");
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
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back:
                // 防止重复点击
                if (System.currentTimeMillis() - lastClick <= 500L) {
                    return;
                }
                lastClick = System.currentTimeMillis();
                finish();
                break;
            case R.id.relative_examine:
                // 防止重复点击
                if (System.currentTimeMillis() - lastClick <= 500L) {
                    return;
                }
                lastClick = System.currentTimeMillis();
                Intent intent = new Intent(CarpoolFaredetailsActivity.this, CarpoolBillingRulesActivity.class);
                // Each extra is added only after the fare reply has set it, so a click before the
                // reply opens the rules screen without them.
                if (orderAdcode != null)
                    intent.putExtra("orderAdcode", orderAdcode);
                if (companyId != null)
                    intent.putExtra("companyId", companyId);
                startActivity(intent);
                break;
        }
    }
}
