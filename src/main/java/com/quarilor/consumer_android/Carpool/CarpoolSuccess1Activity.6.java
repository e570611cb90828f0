package com.quarilor.consumer_android.Carpool;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.quarilor.consumer_android.Base.BaseActivity;
import com.quarilor.consumer_android.Base.MyApplication;
import com.quarilor.consumer_android.Entity.Code;
import com.quarilor.consumer_android.R;
import com.quarilor.consumer_android.Utils.NetworkUtils;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reward screen shown after a carpool succeeds. The flow is: pick an amount, call preReward, then
 * show the pay dialog. From there it calls payReward and hands off to WeChat Pay or Alipay.
 */
public class CarpoolSuccess1Activity extends BaseActivity implements View.OnClickListener {
    /**
     * The default 5 matches button_one and is sent whenever the custom row is hidden.
     */
    private int amount=5;
    private String subOrderId;//子订单Id
    private String phone;
    private Dialog dialog;
    private Dialog dialog_pay;
    private Dialog dialog_arrived;
    private Runnable payRunnable;
    private long lastClick;
    /**
     * 打赏
     */
    private void showNumber(){
        // The catch only covers building and showing the dialog. The click listeners run later,
        // outside it.
        try {
            // This local dialog shadows the field of the same name; every listener below closes
            // this local one.
            final Dialog dialog=new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
            dialog.setContentView(R.layout.popupwindow_reward);
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            dialog.getWindow().setGravity(Gravity.BOTTOM);
            dialog.getWindow().setBackgroundDrawableResource(R.drawable.bg_dilog_up);
            ImageView iv_number=dialog.findViewById(R.id.iv_number);
            Button carpool_bt_determine=dialog.findViewById(R.id.carpool_bt_determine);
            final Button button_one=dialog.findViewById(R.id.button_one);
            final Button button_two=dialog.findViewById(R.id.button_two);
            final Button button_three=dialog.findViewById(R.id.button_three);
            final Button button_four=dialog.findViewById(R.id.button_four);
            final EditText edit_money=dialog.findViewById(R.id.edit_money);
            final LinearLayout linear_money=dialog.findViewById(R.id.linear_money);
            //只能输入数字和小数点
            edit_money.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            //限制小数点后的位数为2个，限制第一个输入的是0时，后边的数字不能继续录入
            edit_money.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if(s.toString().contains(".")) {//小数点后最多两位
                        if(s.length() - 1 - s.toString().indexOf(".") > 2) {
                            // Text past two decimals is cut, so "12.345" becomes "12.34". setText
                            // runs this listener again with the shorter text, which passes every
                            // check, so it does not loop.
                            s = s.toString().subSequence(0,
                                    s.toString().indexOf(".") + 3);
                            edit_money.setText(s);
                            edit_money.setSelection(s.length());
                        }
                    }else{ //小数点前最多两位
                        if (s.length() > 2){
                            // "123" becomes "12". s still holds the old three characters, so
                            // s.length() - 1 = 2 puts the cursor at the end.
                            edit_money.setText(s.subSequence(0, 2));
                            edit_money.setSelection(s.length() - 1);
                        }
                    }
                    // substring(0) is the whole trimmed text, so this only matches a lone "."; it
                    // is turned into "0." with the cursor after the dot.
                    if(s.toString().trim().substring(0).equals(".")) {
                        s = "0" + s;
                        edit_money.setText(s);
                        edit_money.setSelection(2);
                    }
                    // A leading 0 may only be followed by a dot: "05" is cut back to "0", while
                    // "0.5" is kept.
                    if(s.toString().startsWith("0") &&  s.toString() .trim().length()>1){
                        if(!s.toString().substring(1, 2).equals(".")){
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
            iv_number.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The keyboard is hidden only while edit_money is visible, before the dialog
                    // is closed.
                    if (edit_money.getVisibility()==View.VISIBLE){
                        InputMethodManager inputMethodManager = (InputMethodManager) CarpoolSuccess1Activity.this.
                                getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputMethodManager.hideSoftInputFromWindow(edit_money.getWindowToken(), 0);
                    }
                    dialog.dismiss();
                    dialog.cancel();
                }
            });
            button_one.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Selecting a preset hides the custom row and the keyboard, so the preset
                    // value is what gets sent.
                    amount=5;
                    button_one.setBackgroundResource(R.drawable.carpool_green);
                    button_two.setBackgroundResource(R.drawable.carpool_white);
                    button_three.setBackgroundResource(R.drawable.carpool_white);
                    button_four.setBackgroundResource(R.drawable.carpool_white);
                    button_one.setTextColor(Color.parseColor("#5ECC26"));
                    button_two.setTextColor(Color.parseColor("#ff666666"));
                    button_three.setTextColor(Color.parseColor("#ff666666"));
                    button_four.setTextColor(Color.parseColor("#ff666666"));
                    linear_money.setVisibility(View.GONE);
                    InputMethodManager inputMethodManager = (InputMethodManager) CarpoolSuccess1Activity.this.
                            getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(edit_money.getWindowToken(), 0);
                }
            });
            button_two.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    amount=10;
                    button_two.setBackgroundResource(R.drawable.carpool_green);
                    button_one.setBackgroundResource(R.drawable.carpool_white);
                    button_three.setBackgroundResource(R.drawable.carpool_white);
                    button_four.setBackgroundResource(R.drawable.carpool_white);
                    button_two.setTextColor(Color.parseColor("#5ECC26"));
                    button_one.setTextColor(Color.parseColor("#ff666666"));
                    button_three.setTextColor(Color.parseColor("#ff666666"));
                    button_four.setTextColor(Color.parseColor("#ff666666"));
                    linear_money.setVisibility(View.GONE);
                    InputMethodManager inputMethodManager = (InputMethodManager) CarpoolSuccess1Activity.this.
                            getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(edit_money.getWindowToken(), 0);
                }
            });
            button_three.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    amount=15;
                    button_three.setBackgroundResource(R.drawable.carpool_green);
                    button_one.setBackgroundResource(R.drawable.carpool_white);
                    button_two.setBackgroundResource(R.drawable.carpool_white);
                    button_four.setBackgroundResource(R.drawable.carpool_white);
                    button_three.setTextColor(Color.parseColor("#5ECC26"));
                    button_one.setTextColor(Color.parseColor("#ff666666"));
                    button_two.setTextColor(Color.parseColor("#ff666666"));
                    button_four.setTextColor(Color.parseColor("#ff666666"));
                    linear_money.setVisibility(View.GONE);
                    InputMethodManager inputMethodManager = (InputMethodManager) CarpoolSuccess1Activity.this.
                            getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(edit_money.getWindowToken(), 0);
                }
            });
            button_four.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // This does not change amount; it only reveals the custom row. If that row is
                    // later hidden by another button, that button's preset is used.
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
                public void onClick(View view) {
                    // This empty check must run before the Double.valueOf calls below, which throw
                    // on empty text.
                    if (linear_money.getVisibility() == View.VISIBLE && TextUtils.isEmpty(edit_money.getText().toString().trim())){
                        Toast.makeText(CarpoolSuccess1Activity.this, "请输入金额", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (linear_money.getVisibility()==View.VISIBLE){
                        InputMethodManager inputMethodManager = (InputMethodManager) CarpoolSuccess1Activity.this.
                                getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputMethodManager.hideSoftInputFromWindow(edit_money.getWindowToken(), 0);
                    }
                    // A custom amount must be above 0 and below 100. "0." parses to 0.0 and is
                    // rejected; "99.99" passes.
                    if (linear_money.getVisibility()==View.VISIBLE && Double.valueOf(edit_money.getText().toString()) >= 100){
                        Toast.makeText(CarpoolSuccess1Activity.this, "输入的金额不能大于100元", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (linear_money.getVisibility()==View.VISIBLE && Double.valueOf(edit_money.getText().toString()) <= 0){
                        Toast.makeText(CarpoolSuccess1Activity.this, "输入的金额不能小于1分", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    HashMap<String,String> hashMap=new HashMap<>();
                    // The custom text is sent exactly as typed, for example "12.5". Otherwise the
                    // last preset goes out, for example "10".
                    if (linear_money.getVisibility()==View.VISIBLE && !TextUtils.isEmpty(edit_money.getText().toString().trim())){
                        hashMap.put("amount",edit_money.getText().toString().trim());
                    }else {
                        hashMap.put("amount",String.valueOf(amount));
                    }
                    hashMap.put("subOrderId",subOrderId);
                    hashMap.put("phone",phone);
                    NetworkUtils.sendPost("https://api.consumer-app.example/userCarpool/trans/preReward",hashMap,
                            CarpoolSuccess1Activity.this, new NetworkUtils.HttpCallback() {
                                @Override
                                public void onSuccess(JSONObject res) {
                                    // A null response is ignored and the reward dialog stays open.
                                    if (res==null)return;
                                    try {
                                        final String result=res.getString("result");
                                        final String message=res.getString("message");
                                        // result is compared as the string "true", not as a
                                        // boolean.
                                        if (result.equals("true")){
                                            // data.id becomes the orderId sent to payReward.
                                            final long preOrderId=res.getJSONObject("data").getLong("id");
                                            final double rewardMoney=res.getJSONObject("data").getDouble("rewardMoney");
                                            // Dialog and toast work is posted to the main thread,
                                            // whatever thread onSuccess runs on.
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    dialog.dismiss();
                                                    dialog.cancel();
                                                    // rewardMoney is divided by 100 before display: 1550
                                                    // gives 15.5, shown as "15.50".
                                                    double money=rewardMoney/100;
                                                    showpay(String.valueOf(preOrderId),money);
                                                }
                                            });
                                        }else {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Toast toast = Toast.makeText(CarpoolSuccess1Activity.this, message, Toast.LENGTH_SHORT);
                                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                                    toast.show();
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
            // Not cancelable, so back and outside taps do nothing. It closes only through
            // iv_number or after a successful preReward.
            dialog.setCancelable(false);
            dialog.show();
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * 司机到达dialog
     */
    private void showArrived(){
        // A new dialog is built on each call and replaces the field. Both the close icon and the
        // confirm button only dismiss it.
        dialog_arrived=new Dialog(CarpoolSuccess1Activity.this);
        dialog_arrived.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_arrived.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        dialog_arrived.setContentView(R.layout.carpool_driverarrivals);
        dialog_arrived.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog_arrived.getWindow().setGravity(Gravity.BOTTOM);
        dialog_arrived.getWindow().setBackgroundDrawableResource(R.drawable.bg_dilog_up);
        ImageView iv_number=dialog_arrived.findViewById(R.id.iv_pay);
        Button carpool_bt_arrived=dialog_arrived.findViewById(R.id.carpool_bt_arrived);
        iv_number.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialog_arrived!=null){
                    dialog_arrived.dismiss();
                    dialog_arrived.cancel();
                }
            }
        });
        carpool_bt_arrived.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialog_arrived!=null){
                    dialog_arrived.dismiss();
                    dialog_arrived.cancel();
                }
            }
        });
        // Back and outside taps do nothing; only the two views above close it.
        dialog_arrived.setCancelable(false);
        dialog_arrived.show();
    }

    /**
     * 弹出支付dialog
     */
    private void showpay(final String orderId, final double money){
        //支付dialog
        dialog_pay=new Dialog(CarpoolSuccess1Activity.this);
        dialog_pay.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_pay.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        dialog_pay.setContentView(R.layout.pay_layout);
        dialog_pay.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog_pay.getWindow().setGravity(Gravity.BOTTOM);
        dialog_pay.getWindow().setBackgroundDrawableResource(R.drawable.bg_dilog_up);
        final RelativeLayout pay_wechat_rl=dialog_pay.findViewById(R.id.pay_wechat_rl);
        final RelativeLayout pay_alipay_rl=dialog_pay.findViewById(R.id.pay_alipay_rl);
        ImageView iv_pay=dialog_pay.findViewById(R.id.iv_pay);
        Button carpool_bt_pay=dialog_pay.findViewById(R.id.carpool_bt_pay);
        final CheckBox pay_wechat=dialog_pay.findViewById(R.id.pay_wechat);
        final CheckBox pay_alipay=dialog_pay.findViewById(R.id.pay_alipay);
        ImageView pay_rules=dialog_pay.findViewById(R.id.pay_rules);
        pay_rules.setVisibility(View.GONE);
        final TextView pay_price=dialog_pay.findViewById(R.id.pay_price);
        // The pattern always gives two decimals and at least one integer digit: 15.5 gives
        // "15.50", 0.05 gives "0.05".
        DecimalFormat df = new DecimalFormat( "#####0.00");
        final String str = df.format(money);
        pay_price.setText(str);
        iv_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog_pay.dismiss();
                dialog_pay.cancel();
            }
        });
        pay_wechat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both branches do the same thing. A click always leaves this box checked and
                // clears the other, so the pair acts like radio buttons and a click never
                // unchecks.
                if (pay_wechat.isChecked()){
                    pay_wechat.setChecked(true);
                    pay_alipay.setChecked(false);
                }else {
                    pay_wechat.setChecked(true);
                    pay_alipay.setChecked(false);
                }
            }
        });
        pay_alipay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (pay_alipay.isChecked()){
                    pay_alipay.setChecked(true);
                    pay_wechat.setChecked(false);
                }else {
                    pay_alipay.setChecked(true);
                    pay_wechat.setChecked(false);
                }
            }
        });
        // Row taps mirror the checkbox taps.
        pay_wechat_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (pay_wechat.isChecked()){
                    pay_wechat.setChecked(true);
                    pay_alipay.setChecked(false);
                }else {
                    pay_wechat.setChecked(true);
                    pay_alipay.setChecked(false);
                }
            }
        });
        pay_alipay_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (pay_alipay.isChecked()){
                    pay_alipay.setChecked(true);
                    pay_wechat.setChecked(false);
                }else {
                    pay_alipay.setChecked(true);
                    pay_wechat.setChecked(false);
                }
            }
        });
        carpool_bt_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps within 1000 ms of the last accepted tap are ignored. lastClick is a field,
                // so it carries over between pay dialogs.
                if ((System.currentTimeMillis()-lastClick)<=1000){//防止重复点击
                    return;
                }
                lastClick=System.currentTimeMillis();
                if (pay_wechat.isChecked()){
                    wxLogin();
                }
                //支付
                HashMap<String,String> hashMap=new HashMap<>();
                hashMap.put("orderId",orderId);
                // This sends money as a double string, so 15.5 goes as "15.5", not the displayed
                // "15.50".
                hashMap.put("amount",String.valueOf(money));
                // "1" means WeChat and "0" means Alipay. If neither box is checked, payTypeStr is
                // left out of the request.
                if (pay_wechat.isChecked()){
                    hashMap.put("payTypeStr","1");
                }else if (pay_alipay.isChecked()){
                    hashMap.put("payTypeStr","0");
                }
                // payWayStr is always "0" here.
                hashMap.put("payWayStr","0");
                hashMap.put("phone",phone);
                NetworkUtils.sendPost("https://api.consumer-app.example/userCarpool/trans/payReward",hashMap,
                        CarpoolSuccess1Activity.this, new NetworkUtils.HttpCallback() {
                            @Override
                            public void onSuccess(final JSONObject res) {
                                // A null response is ignored and the pay dialog stays open.
                                if (res==null)return;
                                try {
                                    final String result=res.getString("result");
                                    final String message=res.getString("message");
                                    if (result.equals("true")){
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // The branch is chosen by the checkbox state when
                                                // the response arrives, not when the button was
                                                // pressed.
                                                if (pay_wechat.isChecked()){
                                                    try {
                                                        // The body keys map onto PayReq fields: "partnerid"
                                                        // goes to partnerId, "noncestr" to nonceStr,
                                                        // "package" to packageValue.
                                                        JSONObject data = res.getJSONObject("data");
                                                        String appid = data.getJSONObject("body").getString("appid");
                                                        String prepay_id = data.getJSONObject("body").getString("prepayid");
                                                        String aPackage = data.getJSONObject("body").getString("package");
                                                        String timestamp = data.getJSONObject("body").getString("timestamp");
                                                        String sign = data.getJSONObject("body").getString("sign");
                                                        String nonce_str = data.getJSONObject("body").getString("noncestr");
                                                        String mch_id = data.getJSONObject("body").getString("partnerid");
                                                        //封装请求参数
                                                        PayReq request = new PayReq();
                                                        request.appId = appid;
                                                        request.partnerId = mch_id;
                                                        request.prepayId= prepay_id;
                                                        request.packageValue = aPackage;
                                                        request.nonceStr= nonce_str;
                                                        request.timeStamp= timestamp;
                                                        request.sign= sign;
                                                        MyApplication.mWXapi.sendReq(request);
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                }else if (pay_alipay.isChecked()){
                                                    try {
                                                        // For Alipay, data.body is the whole order string
                                                        // handed to payV2.
                                                        final String orderInfo = res.getJSONObject("data").getString("body");
                                                        // payV2 blocks until the Alipay flow ends, so it
                                                        // runs on a new thread. The result map reaches
                                                        // mHandler as what = 1.
                                                        payRunnable = new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                PayTask alipay = new PayTask(CarpoolSuccess1Activity.this);
                                                                Map<String, String> result = alipay.payV2(orderInfo, true);
                                                                Message msg = new Message();
                                                                msg.what = 1;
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
                                    }else {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast.makeText(CarpoolSuccess1Activity.this, message, Toast.LENGTH_SHORT).show();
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
        // Not cancelable, so the dialog closes only through iv_pay or a "0" Code event.
        dialog_pay.setCancelable(false);
        dialog_pay.show();
    }
    /**
     * Runs on the main thread. Only code "0" closes the pay dialog and shows the success toast;
     * other codes are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetMessage(Code message){
        if (message.getCode().equals("0")){
            // This closes the dialog_pay built by the most recent showpay call.
            dialog_pay.dismiss();
            dialog_pay.cancel();
            Toast toast = Toast.makeText(CarpoolSuccess1Activity.this, "打赏成功", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }
}
