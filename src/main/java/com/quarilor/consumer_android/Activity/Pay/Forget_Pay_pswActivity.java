/*
 * Resets the payment password using an SMS verification code. The user enters a phone number and
 * taps the get-code button, whose initcode call requests an SMS. The user then enters the code and
 * a new password and taps next. submit validates all three fields locally, then initdetermine
 * posts phone, code and hashed password. One shared lastClick timestamp drops a tap on either
 * button within 500 ms of the previous accepted tap. After a successful send, TimeCount runs a
 * 60-second countdown on the get-code button; back, a successful reset and onDestroy each cancel
 * it. Two eye icons toggle whether the new password is masked.
 */
package com.quarilor.consumer_android.Activity.Pay;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarilor.consumer_android.Base.BaseActivity;
import com.quarilor.consumer_android.R;
import com.quarilor.consumer_android.Utils.Encrypt;
import com.quarilor.consumer_android.Utils.MyDialog;
import com.quarilor.consumer_android.Utils.NetworkUtils;
import com.quarilor.consumer_android.Utils.PasswordVerification;
import com.quarilor.consumer_android.Utils.ToastUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 忘记支付密码
 */
public class Forget_Pay_pswActivity extends BaseActivity implements View.OnClickListener {

    private EditText forget_phone, forget_code_et, forget_new;
    private TextView forget_GetCode;
    private ImageView closure, Open;
    /**
     * Null until the first successful code request; each later success replaces it with a new
     * countdown.
     */
    private TimeCount time;
    /**
     * Shared by the get-code and next buttons, so an accepted tap on one also blocks the other for
     * 500 ms.
     */
    private long lastClick = 0;
    private String phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget__pay_psw);
        initView();
    }



    private void initView() {
        SharedPreferences transition = getSharedPreferences("transition", MODE_PRIVATE);
        phone = transition.getString("phone", null);
        ImageView back = findViewById(R.id.back);
        forget_phone = findViewById(R.id.forget_phone);
        forget_code_et = findViewById(R.id.forget_Code_Et);
        forget_GetCode = findViewById(R.id.forget_GetCode);
        forget_new = findViewById(R.id.forget_New);
        Button forget_next = findViewById(R.id.forget_next);
        closure = findViewById(R.id.closure);
        Open = findViewById(R.id.Open);

        // The closure and Open icons work as a pair; onClick swaps which one is visible and
        // changes the password field's masking to match.
        closure.setOnClickListener(this);
        Open.setOnClickListener(this);
        back.setOnClickListener(this);
        forget_GetCode.setOnClickListener(this);
        forget_next.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                // Cancelled so the countdown stops ticking for a finishing activity; onDestroy
                // cancels it again.
                if (time != null) {
                    time.cancel();
                }
                break;
            case R.id.forget_GetCode:
                // Example: taps at 1000 ms and 1400 ms are 400 ms apart, which is at most 500, so
                // the second tap is ignored. lastClick is not updated, so a tap at 1600 ms is 600
                // ms after the accepted tap and passes.
                if (System.currentTimeMillis() - lastClick <= 500) {
                    return;
                }
                lastClick = System.currentTimeMillis();
                // This local variable shadows the field, so the check uses the number typed on
                // screen.
                String phone = forget_phone.getText().toString().trim();
                if (TextUtils.isEmpty(phone)) {
                    MyDialog.dialog_one(this, "请输入手机号");
                    return;
                }
                // charAt(0) - '0' gives the first digit's value. Only an 11-character number
                // starting with '1' is accepted; the other characters are not checked.
                int phonea = phone.charAt(0) - '0';
                if (phonea == 1 && phone.length() == 11) {
                    initcode();//获取验证码
                } else {
                    MyDialog.dialog_one(this, "请输入正确的手机号");
                    return;
                }
                break;
            case R.id.forget_next://下一步
                if (System.currentTimeMillis() - lastClick <= 500) {
                    return;
                }
                lastClick = System.currentTimeMillis();
                submit();
                break;
            case R.id.Open:
                // Tapping Open masks the password and shows closure; tapping closure unmasks it
                // and shows Open again.
                Open.setVisibility(View.GONE);
                closure.setVisibility(View.VISIBLE);
                forget_new.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD
                );
                break;
            case R.id.closure:
                Open.setVisibility(View.VISIBLE);
                closure.setVisibility(View.GONE);
                forget_new.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                break;
        }
    }


    private void initcode() {
        HashMap<String, String> hashMap = new HashMap<>();
        // Reads the input again rather than reusing the checked local value; both are trimmed the
        // same way, so they match.
        hashMap.put("phone", forget_phone.getText().toString().trim());
        NetworkUtils.sendPost("https://api.carpool.example/userCarpool/sms/sendResetPayPassword", hashMap, this,
                new NetworkUtils.HttpCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        if (response == null) {
                            return;
                        }
                        try {
                            final int code = response.getInt("code");
                            final String message = response.getString("message");
                            if (code == 1) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtils.showToast(Forget_Pay_pswActivity.this, message);
                                        // 60000 ms in 1000 ms steps. onTick divides with
                                        // truncation, so 59400 ms left shows as 59.
                                        time = new TimeCount(60000, 1000);
                                        time.start();
                                    }
                                });
                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // A failed send stops any countdown that is running;
                                        // cancel stops further ticks.
                                        if (time != null) {
                                            time.cancel();
                                        }
                                        ToastUtils.showToast(Forget_Pay_pswActivity.this, message);
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }


    private void submit() {
        // The same phone rule as the get-code button: non-empty, 11 characters, first digit 1.
        String phone = forget_phone.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            MyDialog.dialog_one(this, "请输入正确的手机号");
            return;
        } else if (phone.length() != 11) {
            MyDialog.dialog_one(this, "请输入正确的手机号");
            return;
        }
        int phonea = phone.charAt(0) - '0';
        if (phonea != 1) {
            MyDialog.dialog_one(this, "请输入正确的手机号");
            return;
        }
        // The code must be exactly 6 characters after trimming; whether they are digits is not
        // checked.
        String Et = forget_code_et.getText().toString().trim();//获取输入的验证码
        if (TextUtils.isEmpty(Et)) {
            MyDialog.dialog_one(this, "请输入验证码");
            return;
        } else if (Et.length() != 6) {
            MyDialog.dialog_one(this, "请输入正确的验证码");
            return;
        }
        String New = forget_new.getText().toString().trim();
        if (TextUtils.isEmpty(New)) {
            MyDialog.dialog_one(this, "请输入支付密码");
            return;
        } else if (New.length() != 6) {
            MyDialog.dialog_one(this, "请输入长度为6位的支付密码");
            return;
        }
        // Rejects a password that fails any of the three PasswordVerification checks, named for a
        // repeated character and for ascending or descending number sequences.
        if (PasswordVerification.equalStr(New) || PasswordVerification.isOrderNumeric_Increase(New) || PasswordVerification.isOrderNumeric_Decrease(New)) {
            MyDialog.dialog_one(this, "支付密码过于简单");
        } else {
            // Passes the trimmed code and password; the phone number is read again inside.
            initdetermine(Et, New);//确定按钮的网络请求
        }
    }

    /**
     * 确定按钮的网络请求
     */
    private void initdetermine(String verification_code, String password) {
        HashMap<String, String> hashMap_code = new HashMap<>();
        hashMap_code.put("phone", forget_phone.getText().toString().trim());
        hashMap_code.put("verCode", verification_code);
        // The typed password goes through Encrypt.md5, as on the password-check screen.
        hashMap_code.put("payPassword", Encrypt.md5(password));
        NetworkUtils.sendPost("https://api.carpool.example/checkVerCodeResetPayPassword", hashMap_code, this,
                new NetworkUtils.HttpCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        if (response == null) {
                            return;
                        }
                        try {
                            final int code = response.getInt("code");
                            final String message = response.getString("message");
                            if (code == 1) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Stops the countdown before the screen closes.
                                        if (time != null) {
                                            time.cancel();
                                        }
                                        ToastUtils.showToast(Forget_Pay_pswActivity.this, message);
                                        Forget_Pay_pswActivity.this.finish();
                                    }
                                });
                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtils.showToast(Forget_Pay_pswActivity.this, message);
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
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling here keeps the timer's callbacks from touching this activity's views after it
        // is destroyed.
        if (time != null) {
            time.cancel();
        }
    }



    /**
     * An inner, non-static class, so it reaches forget_GetCode directly and holds the activity
     * while it runs.
     */
    private class TimeCount extends CountDownTimer {


        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Runs on every tick, so the button stays unclickable for the whole countdown,
            // starting with the first tick.
            forget_GetCode.setClickable(false);
            // Whole seconds remaining, e.g. 42300 ms shows 42.
            forget_GetCode.setText(millisUntilFinished / 1000 + "秒后重新获取");
            forget_GetCode.setTextColor(getResources().getColor(R.color.text_11));
        }

        @Override
        public void onFinish() {
            forget_GetCode.setText("重新获取验证码");
            // The button becomes clickable again only when the countdown reaches its end.
            forget_GetCode.setClickable(true);
            forget_GetCode.setTextColor(getResources().getColor(R.color.theme_black));
        }
    }
}
