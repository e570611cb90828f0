package com.quarilor.consumer_android.TaketaxiActivity.Carpool;

import android.app.Dialog;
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

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.quarilor.consumer_android.Base.BaseActivity;
import com.quarilor.consumer_android.Base.MyApplication;
import com.quarilor.consumer_android.Entity.WeChatPayCode;
import com.quarilor.consumer_android.R;
import com.quarilor.consumer_android.Utils.NetworkUtils;
import com.quarilor.consumer_android.Utils.ToastUtils;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen shown after a carpool order that lets the user give a reward. The flow is: pick or type
 * an amount, request a pre-order from the server, then pay it through WeChat or Alipay. The WeChat
 * result comes back through EventBus in onGetMessage.
 */
public class CarpoolSuccess1Activity extends BaseActivity implements View.OnClickListener {

    /**
     * Time of the last accepted pay tap. It starts at 0, so the first tap always passes.
     */
    private long lastClick;//微信支付的恶意点击
    private Dialog dialog_pay;
    private Dialog dialog_arrived;
    private Dialog dialog;

    private String phone;
    private String subOrderId;

    //红包的金额
    private int amount = 5;

    /**支付宝的runnable*/
    private Runnable payRunnable;

    /**
     * 打赏展示
     */
    private void showNumber() {
        // Any exception while building the dialog is only logged, and the dialog is then never
        // shown.
        try {
            Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            //设置弹窗从底部弹出的动画特效
            dialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
            dialog.setContentView(R.layout.popupwindow_reward);
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            dialog.getWindow().setGravity(Gravity.BOTTOM);
            dialog.getWindow().setBackgroundDrawableResource(R.drawable.bg_dilog_up);
            ImageView iv_number = (ImageView) dialog.findViewById(R.id.iv_number);
            Button carpool_bt_determine = (Button) dialog.findViewById(R.id.carpool_bt_determine);
            Button button_one = dialog.findViewById(R.id.button_one);
            Button button_two = dialog.findViewById(R.id.button_two);
            Button button_three = dialog.findViewById(R.id.button_three);
            Button button_four = dialog.findViewById(R.id.button_four);
            EditText edit_money = (EditText) dialog.findViewById(R.id.edit_money);
            LinearLayout linear_money = (LinearLayout) dialog.findViewById(R.id.linear_money);
            edit_money.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            edit_money.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    if (charSequence.toString().contains(".")) {
                        // At most two digits after the dot. "12.345" is cut to "12.34" and the
                        // cursor moves to the end.
                        if (charSequence.length() - 1 - charSequence.toString().indexOf(".") > 2) {
                            charSequence = charSequence.toString().subSequence(0, charSequence.toString().indexOf(".") + 3);
                            // Calling setText here fires onTextChanged again. The loop ends
                            // because the shortened text passes every check on the next pass.
                            edit_money.setText(charSequence);
                            edit_money.setSelection(charSequence.length());
                        }
                    } else {
                        // Without a dot, at most two integer digits are kept, so "123" becomes
                        // "12". Together with the check on confirm, this keeps typed amounts below
                        // 100.
                        if (charSequence.length() > 2) {
                            edit_money.setText(charSequence.subSequence(0, 2));
                            edit_money.setSelection(charSequence.length() - 1);
                        }
                    }
                    // A lone "." becomes "0.", so the value can still be parsed later.
                    if (charSequence.toString().trim().substring(0).equals(".")) {
                        charSequence = "0" + charSequence;
                        edit_money.setText(charSequence);
                        edit_money.setSelection(2);
                    }

                    // A leading zero may only be followed by a dot. "05" collapses to "0", while
                    // "0.5" is kept.
                    if (charSequence.toString().startsWith("0") && charSequence.toString().trim().length() > 1) {
                        if (!charSequence.toString().substring(1, 2).equals(".")) {
                            edit_money.setText(charSequence.subSequence(0, 1));
                            edit_money.setSelection(1);
                        }
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });

            iv_number.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (edit_money.getVisibility() == view.VISIBLE) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(edit_money.getWindowToken(), 0);
                    }
                    dialog.dismiss();
                }
            });

            button_one.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Preset buttons store the amount in a field, so a choice survives into the
                    // next reward dialog. button_four leaves it unchanged and only shows the
                    // custom input row.
                    amount = 5;

                    button_one.setBackgroundResource(R.drawable.carpool_green);
                    button_two.setBackgroundResource(R.drawable.carpool_white);
                    button_three.setBackgroundResource(R.drawable.carpool_white);
                    button_four.setBackgroundResource(R.drawable.carpool_white);
                    button_one.setTextColor(Color.parseColor("#5ECC26"));
                    button_two.setTextColor(Color.parseColor("#ff666666"));
                    button_three.setTextColor(Color.parseColor("#ff666666"));
                    button_four.setTextColor(Color.parseColor("#ff666666"));

                    linear_money.setVisibility(View.GONE);

                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(edit_money.getWindowToken(), 0);
                }
            });
            button_two.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {

                    amount = 10;

                    button_two.setBackgroundResource(R.drawable.carpool_green);
                    button_one.setBackgroundResource(R.drawable.carpool_white);
                    button_three.setBackgroundResource(R.drawable.carpool_white);
                    button_four.setBackgroundResource(R.drawable.carpool_white);
                    button_two.setTextColor(Color.parseColor("#5ECC26"));
                    button_one.setTextColor(Color.parseColor("#ff666666"));
                    button_three.setTextColor(Color.parseColor("#ff666666"));
                    button_four.setTextColor(Color.parseColor("#ff666666"));

                    linear_money.setVisibility(View.GONE);

                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(edit_money.getWindowToken(), 0);
                }
            });
            button_three.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {

                    amount = 15;

                    button_three.setBackgroundResource(R.drawable.carpool_green);
                    button_one.setBackgroundResource(R.drawable.carpool_white);
                    button_two.setBackgroundResource(R.drawable.carpool_white);
                    button_four.setBackgroundResource(R.drawable.carpool_white);
                    button_three.setTextColor(Color.parseColor("#5ECC26"));
                    button_one.setTextColor(Color.parseColor("#ff666666"));
                    button_two.setTextColor(Color.parseColor("#ff666666"));
                    button_four.setTextColor(Color.parseColor("#ff666666"));

                    linear_money.setVisibility(View.GONE);

                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(edit_money.getWindowToken(), 0);
                }
            });
            button_four.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {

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
            carpool_bt_determine.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The emptiness check has to come before the parseDouble calls below, since an
                    // empty string cannot be parsed.
                    if (linear_money.getVisibility() == view.VISIBLE && TextUtils.isEmpty(edit_money.getText().toString().trim())) {
                        ToastUtils.showToast(CarpoolSuccess1Activity.this, "请输入金额");
                        return;
                    }

                    if (linear_money.getVisibility() == view.VISIBLE) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(edit_money.getWindowToken(), 0);
                    }

                    if (linear_money.getVisibility() == view.VISIBLE) {
                        // Values of 100 or more are rejected, so the largest accepted typed amount
                        // is 99.99.
                        if (Double.parseDouble(edit_money.getText().toString()) >= 100) {
                            ToastUtils.showToast(CarpoolSuccess1Activity.this, "输入的金额不能大于100元");
                            return;
                        }
                        // Zero and below are rejected. This also catches "0." and "0.00", which
                        // parse to 0.0.
                        if (Double.parseDouble(edit_money.getText().toString()) <= 0) {
                            ToastUtils.showToast(CarpoolSuccess1Activity.this, "输入的金额不能小于1分钱");
                            return;
                        }
                    }

                    HashMap<String, String> hashMap = new HashMap<>();
                    // The typed amount is sent only while the custom-amount row is visible.
                    // Otherwise the preset amount is sent, which is 5 if no preset button was
                    // pressed.
                    if (linear_money.getVisibility() == view.VISIBLE && !TextUtils.isEmpty(edit_money.getText().toString().trim())) {
                        hashMap.put("amount", edit_money.getText().toString().trim());
                    } else {
                        hashMap.put("amount", String.valueOf(amount));
                    }
                    hashMap.put("subOrderId", subOrderId);
                    hashMap.put("phone", phone);
                    NetworkUtils.sendPost("https://api.carpool.example/userCarpool/trans/preReward",
                            hashMap, CarpoolSuccess1Activity.this, new NetworkUtils.HttpCallback() {
                                @Override
                                public void onSuccess(JSONObject res) {
                                    // A null response is dropped without telling the user.
                                    if (res == null) {
                                        return;
                                    }
                                    try {
                                        int result = res.getInt("code");
                                        String message = res.getString("message");
                                        if (result == 1) {
                                            long preOrderId = res.getJSONObject("data").getLong("id");
                                            double rewardMoney = res.getJSONObject("data").getDouble("rewardMoney");
                                            // UI changes from the network callback are posted with
                                            // runOnUiThread.
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // This closes the reward dialog local to showNumber,
                                                    // which shadows the field of the same name.
                                                    dialog.dismiss();
                                                    // rewardMoney from the response is divided by 100
                                                    // before display and payment. For example, 1500
                                                    // becomes 15.0.
                                                    double money = rewardMoney / 100;
                                                    showpay(String.valueOf(preOrderId), money);
                                                }
                                            });
                                        } else {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    ToastUtils.showToast(CarpoolSuccess1Activity.this, message);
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
            // Not cancelable, so the back key does nothing. The dialog closes only through the
            // close icon or after a successful pre-order.
            dialog.setCancelable(false);
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 司机到达的展示
     */
    private void showArrived() {
        // Both the close icon and the confirm button only dismiss this dialog.
        dialog_arrived = new Dialog(this);
        dialog_arrived.requestWindowFeature(Window.FEATURE_NO_TITLE);
        //设置弹窗从底部弹出的动画特效
        dialog_arrived.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        dialog_arrived.setContentView(R.layout.carpool_driverarrivals);
        dialog_arrived.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog_arrived.getWindow().setGravity(Gravity.BOTTOM);
        dialog_arrived.getWindow().setBackgroundDrawableResource(R.drawable.bg_dilog_up);
        ImageView iv_number = (ImageView) dialog_arrived.findViewById(R.id.iv_pay);
        Button carpool_bt_arrived = (Button) dialog_arrived.findViewById(R.id.carpool_bt_arrived);

        //关闭
        iv_number.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog_arrived.dismiss();
            }
        });

        //确认
        carpool_bt_arrived.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog_arrived.dismiss();
            }
        });

        dialog_arrived.setCancelable(false);
        dialog_arrived.show();
    }

    /**
     * 支付弹框展示
     *
     * @param orderId 订单ID
     * @param money   金额
     */
    private void showpay(String orderId, double money) {
        // Each call builds a new pay dialog and replaces the dialog_pay reference.
        dialog_pay = new Dialog(this);
        dialog_pay.requestWindowFeature(Window.FEATURE_NO_TITLE);
        //设置弹窗从底部弹出的动画特效
        dialog_pay.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        dialog_pay.setContentView(R.layout.pay_layout);
        dialog_pay.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog_pay.getWindow().setGravity(Gravity.BOTTOM);
        dialog_pay.getWindow().setBackgroundDrawableResource(R.drawable.bg_dilog_up);
        RelativeLayout pay_wechat_rl = (RelativeLayout) dialog_pay.findViewById(R.id.pay_wechat_rl);
        RelativeLayout pay_alipay_rl = (RelativeLayout) dialog_pay.findViewById(R.id.pay_alipay_rl);
        ImageView iv_pay = (ImageView) dialog_pay.findViewById(R.id.iv_pay);
        Button carpool_bt_pay = (Button) dialog_pay.findViewById(R.id.carpool_bt_pay);
        CheckBox pay_wechat = (CheckBox) dialog_pay.findViewById(R.id.pay_wechat);
        CheckBox pay_alipay = (CheckBox) dialog_pay.findViewById(R.id.pay_alipay);
        ImageView pay_rules = (ImageView) dialog_pay.findViewById(R.id.pay_rules);
        pay_rules.setVisibility(View.GONE);
        TextView pay_price = (TextView) dialog_pay.findViewById(R.id.pay_price);
        // Always shows two decimals. 15.0 prints as "15.00" and 0.5 as "0.50"; DecimalFormat
        // rounds half-even by default.
        DecimalFormat df = new DecimalFormat("#####0.00");
        String str = df.format(money);
        pay_price.setText(str);

        iv_pay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog_pay.dismiss();
            }
        });

        // The two checkboxes behave like radio buttons. Tapping either one, or its row, checks it
        // and clears the other, so a tap never leaves both unchecked.
        pay_wechat.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                pay_wechat.setChecked(true);
                pay_alipay.setChecked(false);
            }
        });
        pay_alipay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                pay_alipay.setChecked(true);
                pay_wechat.setChecked(false);
            }
        });

        pay_wechat_rl.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                pay_wechat.setChecked(true);
                pay_alipay.setChecked(false);
            }
        });
        pay_alipay_rl.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                pay_alipay.setChecked(true);
                pay_wechat.setChecked(false);
            }
        });

        carpool_bt_pay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                //一秒钟只许执行一次
                if (System.currentTimeMillis() - lastClick <= 1000) {
                    return;
                }
                lastClick = System.currentTimeMillis();

                //微信支付的时候，确定微信是否安装，如果没有安装提示用户重新选择支付方式
                if (pay_wechat.isChecked()) {
                    if (!MyApplication.mWXapi.isWXAppInstalled()) {
                        ToastUtils.showToast(CarpoolSuccess1Activity.this, "您还未安装微信，请选择其他方式支付");
                        return;
                    }
                }

                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("orderId", orderId);
                // The double is sent as Java prints it, so 15.0 goes out as "15.0", not "15.00".
                hashMap.put("amount", String.valueOf(money));
                // payTypeStr "1" means WeChat and "0" means Alipay. If neither box is checked, the
                // key is left out.
                if (pay_wechat.isChecked()) {
                    hashMap.put("payTypeStr", "1");
                } else if (pay_alipay.isChecked()) {
                    hashMap.put("payTypeStr", "0");
                }
                // payWayStr is always "0" here.
                hashMap.put("payWayStr", "0");
                hashMap.put("phone", phone);

                NetworkUtils.sendPost("https://api.carpool.example/userCarpool/trans/payReward", hashMap, CarpoolSuccess1Activity.this, new NetworkUtils.HttpCallback() {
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
                                        // The branch follows the checkbox state when the response
                                        // arrives, not when the request was sent.
                                        if (pay_wechat.isChecked()) {//微信支付
                                            try {
                                                // Every field is read from data.body, and the
                                                // response key names differ from the PayReq field
                                                // names: prepayid becomes prepayId, partnerid
                                                // becomes partnerId, and noncestr becomes nonceStr.
                                                // If any key is missing, the JSONException is only
                                                // logged and no request reaches WeChat.
                                                JSONObject data = res.getJSONObject("data");
                                                String appid = data.getJSONObject("body").getString("appid");
                                                String prepay_id = data.getJSONObject("body").getString("prepayid");
                                                String aPackage = data.getJSONObject("body").getString("package");
                                                String timestamp = data.getJSONObject("body").getString("timestamp");
                                                String sign = data.getJSONObject("body").getString("sign");
                                                String nonce_str = data.getJSONObject("body").getString("noncestr");
                                                String mch_id = data.getJSONObject("body").getString("partnerid");

                                                final PayReq request = new PayReq();
                                                request.appId = appid;
                                                request.partnerId = mch_id;
                                                request.prepayId = prepay_id;
                                                request.packageValue = aPackage;
                                                request.nonceStr = nonce_str;
                                                request.timeStamp = timestamp;
                                                request.sign = sign;
                                                MyApplication.mWXapi.sendReq(request);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        } else if (pay_alipay.isChecked()) {//支付宝支付
                                            try{
                                                // For Alipay, data.body is a ready order string that
                                                // is passed to payV2 unchanged.
                                                String orderInfo = res.getJSONObject("data").getString("body");
                                                payRunnable = new Runnable() {
                                                    @Override
                                                    public void run() {

                                                        PayTask alipay = new PayTask(CarpoolSuccess1Activity.this);
                                                        //   payV2(orderInfo, true)；这个方法的第一个参数是需要支付的订单信息，第二个参数默认传  true  就行
                                                        Map<String, String> result = alipay.payV2(orderInfo, true);

                                                        // The result map goes to mHandler as msg.obj with
                                                        // what set to 1.
                                                        Message msg = new Message();
                                                        msg.what = 1;
                                                        //这里的 obj 是支付接口返回的结果
                                                        msg.obj = result;
                                                        mHandler.sendMessage(msg);
                                                    }
                                                };
                                                //开启一个线程用于调用支付接口
                                                Thread payThread = new Thread(payRunnable);
                                                //调用了 PayTask 类的 payV2() 方法后会阻塞直到有了支付结果，所以需要在异步线程中调用
                                                payThread.start();
                                            }catch(JSONException e){
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                });
                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtils.showToast(CarpoolSuccess1Activity.this, message);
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
        // Not cancelable; only the close icon dismisses it before payment succeeds.
        dialog_pay.setCancelable(false);
        dialog_pay.show();
    }


    /**
     * EventBus的使用
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetMessage(WeChatPayCode message) {
        // Only code "0" counts as success. Any other code leaves the pay dialog open with no
        // message. This relies on showpay having run first, since dialog_pay is assigned only
        // there.
        if (TextUtils.equals(message.getCode(), "0")) {
            dialog_pay.dismiss();
            ToastUtils.showToast(this, "打赏成功");
        }
    }
}
