/*
 * Shows one points-exchange coupon passed in through the launching Intent, lets the user choose
 * how many to exchange, and submits the exchange to the server. In initUI the extras are read,
 * views are bound, the balance query is sent, and then setData fills the coupon views and
 * initOnClick wires the clicks, so the balance reply usually arrives after setData has run. The
 * fetched balance in point and the chosen quantity in index are shared by the balance callback,
 * the add and reduce buttons and the exchange request. Every view update made from a network
 * callback is wrapped in runOnUiThread.
 */
package com.quarilor.consumer_android.Activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.quarilor.consumer_android.Entity.CouponBean;
import com.quarilor.consumer_android.R;
import com.quarilor.consumer_android.Utils.LoadingDialog;
import com.quarilor.consumer_android.Utils.MyDouble;
import com.quarilor.consumer_android.Utils.NetworkUtils;
import com.quarilor.consumer_android.Utils.ToastUtils;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述： 积分兑换详情
 */
public class ExchangeActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = "ExchangeActivity";

    /**
     * Intent extra keys; initUI reads the phone number and the serialized CouponBean under PHONE
     * and COUPON_BEAN.
     */
    public static final String PHONE = "phone";
    public static final String COUPON_BEAN = "couponBean";
    public static final String POINT = "point";


    private Intent intent;
    private Dialog loadingDialog;
    /**
     * Quantity to exchange, starting at 1; setReduce never takes it below 1, and setAdd raises it
     * only while (index + 1) * needPoint stays within point.
     */
    private int index = 1;
    /**
     * Point balance from the showPoint reply; until that reply is handled it is 0, and that is the
     * balance setAdd compares against.
     */
    private long point;
    private long lastClick;
    /**
     * Time in ms of the last exchange tap that got through; later taps within 500 ms of it send
     * nothing.
     */
    private long lastExchange;
    private String phone;


    // 控件对象
    private ImageView back, img_yes, img_no;
    private RelativeLayout relative_recharge;
    private TextView tv_amount, tv_offsetUnit, tv_full, tv_name, tv_point, tv_needPoint, tv_number;
    private Button btn_reduce, btn_add, btn_exchange, btn_status;
    private CouponBean couponBean;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exchange);
        intent = getIntent();
        initUI();
    }

    //初始化控件
    private void initUI() {
        // The extras must be read before setInquire and setData, which use phone and couponBean.
        if (intent != null) {
            couponBean = (CouponBean) intent.getSerializableExtra(COUPON_BEAN);
            phone = intent.getStringExtra(PHONE);
        }
        back = findViewById(R.id.back);   // 返回按钮

        relative_recharge = findViewById(R.id.relative_recharge);
        tv_amount = findViewById(R.id.tv_amount);
        tv_offsetUnit = findViewById(R.id.tv_offsetUnit);
        tv_full = findViewById(R.id.tv_full);
        tv_name = findViewById(R.id.tv_name);

        tv_point = findViewById(R.id.tv_point);
        tv_needPoint = findViewById(R.id.tv_needPoint);
        tv_number = findViewById(R.id.tv_number);

        btn_reduce = findViewById(R.id.btn_reduce);
        btn_add = findViewById(R.id.btn_add);
        btn_exchange = findViewById(R.id.btn_exchange);
        btn_status = findViewById(R.id.btn_status);


        img_yes = findViewById(R.id.img_yes);
        img_no = findViewById(R.id.img_no);

        // The balance request is asynchronous; setData and initOnClick run right after it, before
        // its reply.
        setInquire();           // 查询积分
        setData();
        initOnClick();
    }


    /**
     * @Description 查询积分
     */
    void setInquire() {
        Map<String, String> map = new HashMap<>();
        map.put("phone", phone);
        // Posts the phone number; the parsed JSON reply goes to handleIntegral.
        NetworkUtils.sendPost("https://api.shop.example//userCarpool/point/showPoint", map, this, new NetworkUtils.HttpCallback() {
            @Override
            public void onSuccess(JSONObject res) {
                handleIntegral(res);
            }
        });
    }


    /**
     * @Description 处理恃金积分数据
     */
    void handleIntegral(JSONObject object) {
        try {
            int code = object.getInt("code");
            // Only code 1 updates the balance; any other code, or a JSONException, leaves point
            // and the views as they were.
            if (code == 1) {
                point = object.getLong("data");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // If the balance can't cover even one coupon, the exchange button is made
                        // unclickable and greyed and the arrow icon is swapped for the stop icon.
                        // Example: point 80, needPoint 100 disables it; point 100 leaves it
                        // enabled.
                        if (point < couponBean.getNeedPoint()) {
                            btn_exchange.setClickable(false);                                             // 兑换按钮不可点
                            btn_exchange.setBackgroundResource(R.drawable.button_hui);        // 改变背景颜色
                            img_yes.setVisibility(View.GONE);                                               // 数量选择箭头
                            img_no.setVisibility(View.VISIBLE);                                             // 数量选择禁止符号
                        }
                        tv_point.setText("所剩" + point + "积分");        // 积分
                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * @Description 添加点击事件
     */
    @SuppressLint("ClickableViewAccessibility")
    void initOnClick() {
        back.setOnClickListener(this);
        btn_add.setOnClickListener(this);
        btn_reduce.setOnClickListener(this);
        btn_exchange.setOnClickListener(this);
    }


    /**
     * @Description 给控件赋值
     */
    @SuppressLint("SetTextI18n")
    void setData() {
        if (couponBean != null) {

            // 优惠券背景
            Glide.with(getApplicationContext()).load(couponBean.getCouponBackgroundUrl()).into(new CustomTarget<Drawable>() {
                @Override
                public void onResourceReady(@NonNull Drawable resource, Transition<? super Drawable> transition) {
                    relative_recharge.setBackground(resource);
                }

                @Override
                public void onLoadCleared(@Nullable Drawable placeholder) {
                }
            });

            tv_amount.setText(couponBean.getOffsetNum());   // 优惠券金额
            tv_offsetUnit.setText(couponBean.getOffsetUnit());

            StringBuilder stringBuilder = new StringBuilder();
            String[] showContentList = couponBean.getShowContentList();

            // Each entry becomes a bullet line: {"A", "B"} gives "●A\n●B\n", with a trailing
            // newline.
            for (String s : showContentList) {
                stringBuilder.append("●");
                stringBuilder.append(s);
                stringBuilder.append("\n");
            }

            tv_full.setText(stringBuilder);
            tv_name.setText(couponBean.getName());

            // Concatenation turns the number into text before it is passed to setText.
            tv_needPoint.setText(couponBean.getNeedPoint() + "");        // 所需积分
            btn_status.setText(couponBean.getStatusStr());      // 优惠券状态
            tv_number.setText(index + "");       // 数量

        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                // 返回按钮
                finish();
                break;
            case R.id.btn_add:
                setPrevent();
                // 增加数量
                setAdd();
                break;
            case R.id.btn_reduce:
                setPrevent();
                // 减少数量
                setReduce();
                break;

            case R.id.btn_exchange:
                // A tap within 500 ms of the last accepted exchange tap is dropped, so a quick
                // double tap sends one request; lastExchange moves only when a tap passes.
                if ((System.currentTimeMillis() - lastExchange) <= 500) {
                    break;
                }
                lastExchange = System.currentTimeMillis();
                setPrevent();
                // 兑换
                setExchange();
                break;
        }
    }


    /**
     * @Description 兑换
     * String phone               申请人电话
     * String pointExchangeId     优惠券id
     * String exchangeNumber      兑换数量
     */
    void setExchange() {
        if (TextUtils.isEmpty(String.valueOf(couponBean.getCouponUserId()))) {
            return;
        }
        // The loading dialog opens before the request; handleData closes it through disDialog once
        // the reply's code and message are read.
        openDialog();
        Map<String, String> map = new HashMap<>();
        map.put("phone", phone);
        // The coupon's couponUserId is sent as pointExchangeId, and the current index as the
        // quantity.
        map.put("pointExchangeId", String.valueOf(couponBean.getCouponUserId()));
        map.put("exchangeNumber", String.valueOf(index));
        NetworkUtils.sendPost("https://api.shop.example//userCarpool/point/exchange", map, this, new NetworkUtils.HttpCallback() {
            @Override
            public void onSuccess(JSONObject res) {
                handleData(res);
            }
        });
    }


    /**
     * @description 处理恃金兑换返回过来的数据
     */
    private void handleData(JSONObject object) {

        try {
            int code = object.getInt("code");
            final String string = object.getString("message");
            disDialog();
            // With code 1 the nested data object decides the outcome through setHint; any other
            // code shows the top-level message as a toast.
            if (code == 1) {
                JSONObject data = object.getJSONObject("data");
                String msg = data.getString("msg");
                boolean isSuccess = data.getBoolean("isSuccess");
                setHint(msg, isSuccess);
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showToast(ExchangeActivity.this, string);
                    }
                });
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Shows the server's msg on the UI thread and closes the screen only when isSuccess is true,
     * so a failed exchange leaves the user on the page.
     */
    void setHint(String string, boolean isSuccess) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showToast(ExchangeActivity.this, string);
                if (isSuccess) {
                    finish();
                }
            }
        });
    }



    /**
     * @Description 减少数量
     */
    void setReduce() {
        // 1 is the floor: at 1 a toast is shown and nothing changes.
        if (index == 1) {
            ToastUtils.showToast(this, "最少兑换一张");
            return;
        }
        // Shows the arrow icon again and hides the stop icon, undoing what setAdd or
        // handleIntegral set.
        img_yes.setVisibility(View.VISIBLE);
        img_no.setVisibility(View.GONE);
        index--;
        tv_number.setText(index + "");
    }


    /**
     * @Description 增加数量
     */
    @SuppressLint("SetTextI18n")
    void setAdd() {
        // Cost of one more coupon, (index + 1) * needPoint, passed through strings and doubles
        // into MyDouble.mul. Example: index 2, needPoint 50 gives 150; with point 120, 150 > 120,
        // so index stays 2 and a toast reports too few points.
        double mul = MyDouble.mul(Double.parseDouble(String.valueOf(index + 1)), Double.parseDouble(String.valueOf(couponBean.getNeedPoint())));  // 动态获取所选积分
        double integral = Double.parseDouble(String.valueOf(point));      //  所含积分
        BigDecimal data1 = new BigDecimal(mul);
        BigDecimal data2 = new BigDecimal(integral);
        // Only a cost strictly above the balance is refused; cost equal to the balance is allowed.
        if (data1.compareTo(data2) > 0) {
            img_yes.setVisibility(View.GONE);
            img_no.setVisibility(View.VISIBLE);
            ToastUtils.showToast(this, "积分不够");
            return;
        }
        index++;
        tv_number.setText(index + "");

    }



    //显示Dialog

    void openDialog() {
        // At most one dialog at a time: a call while one is open does nothing, and none is shown
        // once the activity is finishing.
        if (loadingDialog == null && !isFinishing()) {
            loadingDialog = LoadingDialog.createLoadingDialog(this, "正在加载中...");
            loadingDialog.show();
        }
    }


    //结束Dialog

    void disDialog() {
        // Posted to the UI thread because handleData calls it from the network callback; clearing
        // the field lets the next openDialog create a new dialog.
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

    //记录点击时间，500毫秒内的重复点击不更新


    void setPrevent() {
        // lastClick moves only when more than 500 ms have passed since the last recorded time.
        if ((System.currentTimeMillis() - lastClick) <= 500) {
            return;
        }
        lastClick = System.currentTimeMillis();
    }
}
