/*
 * Signs the user in with a phone number and a six-digit SMS code. A tap on the get-code view
 * checks the number and posts it to the send-code endpoint. On a success reply, a 60-second
 * TimeCount disables and relabels that view. The login button checks the number, the code and the
 * policy checkbox, then posts the phone, the Encrypt.md5 form of the code and any stored referral
 * code; on success it stores userId and phone in the "transition" preferences, posts "finish" on
 * EventBus and opens MainActivity. The get-code tap and the policy link share one lastClick
 * throttle, and the activity receives EventBus strings from initView until onDestroy.
 */
package com.quarilor.consumer_android.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import cn.jiguang.verifysdk.api.JVerificationInterface;
import cn.jiguang.verifysdk.api.RequestCallback;
import cn.jpush.android.api.JPushInterface;

import com.quarilor.consumer_android.Base.BaseActivity;
import com.quarilor.consumer_android.R;
import com.quarilor.consumer_android.Utils.Encrypt;
import com.quarilor.consumer_android.Utils.MyDialog;
import com.quarilor.consumer_android.Utils.NetworkUtils;
import com.quarilor.consumer_android.Utils.SpUtils;
import com.quarilor.consumer_android.Utils.ToastUtils;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 该类主要功能描述 验证码登录
 */

public class CodeLoginActivity extends BaseActivity implements View.OnClickListener {


    private EditText login_phone, login_code_et;
    private CheckBox check_policy;
    private TextView login_GetCode, login_policy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //输入法弹出时平移窗口
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.activity_code_login);
        // initView must run after setContentView, because findViewById looks up views in the
        // inflated layout.
        initView();


    }

    private void initView() {
        // EventBus throws if the same subscriber registers twice, so registration is guarded;
        // onDestroy undoes it.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        login_phone = findViewById(R.id.login_phone);
        login_code_et = findViewById(R.id.login_Code_Et);
        login_GetCode = findViewById(R.id.login_GetCode);
        check_policy = findViewById(R.id.check_policy);
        login_policy = findViewById(R.id.login_policy);
        Button btn_login = findViewById(R.id.btn_login);
        // 设置政策跳转内容
        setPolicy();
        // Only the get-code view and the login button use this activity as listener; the policy
        // text handles taps through its own ClickableSpan.
        login_GetCode.setOnClickListener(this);
        btn_login.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_GetCode:
                // 得到验证码 60秒后才可继续点击
                handleCode();
                break;
            case R.id.btn_login:
                //登录
                CloseKeyboard();
                CodeLogin();
                break;
            default:break;
        }
    }

    // 登录
    void CodeLogin() {
        // Referral code saved earlier through SpUtils; it is sent only when non-empty, so without
        // one the txReferralCode key is left out of the request.
        String code = SpUtils.getCode();
        String Phone = login_phone.getText().toString().trim();
        if (TextUtils.isEmpty(Phone)) {
            MyDialog.dialog_one(CodeLoginActivity.this, "请输入手机号");
            return;
        } else if (Phone.length() != 11) {
            MyDialog.dialog_one(CodeLoginActivity.this, "请输入正确的手机号");
            return;
        }
        String Et = login_code_et.getText().toString().trim();
        if (TextUtils.isEmpty(Et)) {
            MyDialog.dialog_one(CodeLoginActivity.this, "请输入验证码");
            return;
        } else if (Et.length() != 6) {
            MyDialog.dialog_one(CodeLoginActivity.this, "请输入正确的验证码");
            return;
        }
        // The policy box is checked last, so input errors are reported before the agreement
        // reminder, which is a toast rather than a dialog.
        if (!check_policy.isChecked()) {
            ToastUtils.showToast(CodeLoginActivity.this, "请阅读并勾选下方的协议");
            return;
        }
        HashMap<String, String> maps = new HashMap<>();
        maps.put("phone", Phone);
        // The entered code is not sent as typed; only its Encrypt.md5 form goes in the request,
        // under phoneYz.
        maps.put("phoneYz", Encrypt.md5(Et));
        if (!TextUtils.isEmpty(code)) {
            maps.put("txReferralCode", code);
        }

        NetworkUtils.sendPost("https://api.taxi-shop.example/taxiApp/user/phoneLog", maps, CodeLoginActivity.this, new NetworkUtils.HttpCallback() {
            @Override
            public void onSuccess(JSONObject res) {
                if (res == null) {
                    return;
                }
                try {
                    // This code is the server status, and inside the callback it shadows the
                    // referral code local of CodeLogin.
                    int code = res.getInt("code");
                    // Status 1 is success. For -1, -8 and any other status the server's msg is
                    // shown, with -8 using dialog_phone instead of dialog_one.
                    if (code == 1) {
                        // 成功
                        CloseKeyboard();
                        JSONObject data = res.getJSONObject("data");
                        String userPhone = data.getString("userPhone");
                        String userId = data.getString("userId");
                        // Registers the returned userId as this device's JPush alias, with
                        // sequence number 0.
                        JPushInterface.setAlias(CodeLoginActivity.this, 0, data.getString("userId"));
                        // The old phone and userId are removed and rewritten in one editor; commit
                        // writes synchronously, so the values are stored before MainActivity
                        // starts.
                        SharedPreferences transition = getSharedPreferences("transition", MODE_PRIVATE);
                        SharedPreferences.Editor edit = transition.edit();

                        edit.remove("phone");
                        edit.remove("userId");
                        edit.putString("userId", userId);
                        edit.putString("phone", userPhone);
                        edit.commit();
                        // Other subscribers act on "finish"; this activity's own onGetMessage
                        // ignores that string and closes through finish() below.
                        EventBus.getDefault().post("finish");//结束创建过的activity
                        MainActivity.newIntent(CodeLoginActivity.this, "", "LoginActivity");
                        finish();

                    } else if (code == -1) {
                        String msg = res.getString("msg");
                        // Dialogs are posted through runOnUiThread so they are shown on the main
                        // thread, whichever thread delivers the callback.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                MyDialog.dialog_one(CodeLoginActivity.this, msg);
                            }
                        });

                    } else if (code == -8) {
                        String msg = res.getString("msg");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                MyDialog.dialog_phone(CodeLoginActivity.this, msg);
                            }
                        });
                    } else {
                        String msg = res.getString("msg");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                MyDialog.dialog_one(CodeLoginActivity.this, msg);
                            }
                        });
                    }
                } catch (JSONException e) {
                    // A missing or mistyped field, including those under data, ends here and is
                    // only logged, so the user sees no message.
                    e.printStackTrace();
                }
            }


            @Override
            public void onError(String msg) {
                // Network failures are logged after the base handling; no dialog is shown from
                // here.
                super.onError(msg);
                Log.e("TAG", "onError: " + msg);

            }
        });

    }

    // 验证码
    void handleCode() {
        // Shares lastClick with the policy link, so a tap on either within 1000 ms of an accepted
        // one is dropped.
        if (!clickAllowed()) {
            return;
        }
        String Phone = login_phone.getText().toString().trim();
        if (TextUtils.isEmpty(Phone)) {
            MyDialog.dialog_one(CodeLoginActivity.this, "请输入手机号");
            return;
        } else if (!Phone.startsWith("1")) {
            MyDialog.dialog_one(CodeLoginActivity.this, "请输入正确的手机号");
            return;
        }
        if (Phone.length() != 11) {
            MyDialog.dialog_one(CodeLoginActivity.this, "请输入正确的手机号");
            return;
        }
        HashMap<String, String> map1 = new HashMap<>();
        map1.put("phone", login_phone.getText().toString().trim());
        map1.put("type", "1");
        NetworkUtils.sendPost("https://api.taxi-shop.example/taxiApp/user/phoneYz", map1, CodeLoginActivity.this, new NetworkUtils.HttpCallback() {
            @Override
            public void onSuccess(JSONObject res) {
                if (res == null) {
                    return;
                }
                try {
                    int code = res.getInt("code");
                    if (code == 1) {
                        String msg = res.getString("msg");
                        // The countdown starts only when the status is 1 and msg equals this exact
                        // text; any other reply leaves the view clickable and shows nothing.
                        if (TextUtils.equals(msg, "成功")) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    //重新启用60秒
                                    if (timeCount != null) {
                                        // Cancelling the previous timer first keeps two countdowns
                                        // from both writing to login_GetCode.
                                        timeCount.cancel();
                                    }
                                    // 60000 ms counted in 1000 ms steps, so onTick runs about once
                                    // a second and onFinish after a minute.
                                    timeCount = new TimeCount(60000, 1000);
                                    timeCount.start();

                                    MyDialog.dialog_one(CodeLoginActivity.this, "验证码发送成功");
                                }
                            });
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(String msg) {
                super.onError(msg);
                Log.e("TAG", "onError: " + msg);
            }
        });
    }

    /**
     * Makes the characters at indices 2 to 5 of the layout's trimmed policy text a colored,
     * clickable link; the text must be at least 6 characters long, or setSpan throws.
     */
    void setPolicy() {
        //创建一个 SpannableString对象
        SpannableStringBuilder spannableBuilder =
                new SpannableStringBuilder(login_policy.getText().toString().trim());

        //设置文字颜色
        ForegroundColorSpan colorSpan =
                new ForegroundColorSpan(Color.parseColor("#FFB838"));
        //使用SPAN_EXCLUSIVE_EXCLUSIVE属性
        spannableBuilder.setSpan(colorSpan, 2, 6,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        //定义ClickableSpan
        ClickableSpan clickableSpanOne = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Same 1000 ms throttle as handleCode, so rapid repeated taps send only one
                // request.
                if (!clickAllowed()) {
                    return;
                }
                HashMap<String, String> map = new HashMap<>();
                // The page address is requested with fixed parameters, and the same
                // pageContentType is passed on to PolicyActivity.
                map.put("appType", "0");
                map.put("pageContentType", "2");

                NetworkUtils.sendPost("https://api.taxi-shop.example/taxiApp/SysH5Url/getSysH5Url", map, CodeLoginActivity.this, new NetworkUtils.HttpCallback() {
                    @Override
                    public void onSuccess(JSONObject res) {
                        try {
                            int code = res.getInt("code");
                            if (code == 1) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            // data is read inside the UI runnable, so its
                                            // JSONException is caught here and not by the outer
                                            // try.
                                            String data = res.getString("data");
                                            Intent policy = new Intent(CodeLoginActivity.this, PolicyActivity.class);
                                            policy.putExtra("pageContentType", "2");
                                            policy.putExtra("data", data);
                                            startActivity(policy);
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
                });

            }

            //取消下划线
            @Override
            public void updateDrawState(TextPaint ds) {
                // Not calling super skips the default link color and underline, so the
                // ForegroundColorSpan color shows.
                ds.setUnderlineText(false);
            }
        };

        // The end index is exclusive, so 2..6 covers indices 2 to 5, the same range as the color
        // span; EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge out of the span.
        spannableBuilder.setSpan(clickableSpanOne, 2, 6,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


        // Without LinkMovementMethod the TextView does not pass taps to the ClickableSpan.
        login_policy.setMovementMethod(LinkMovementMethod.getInstance());
        login_policy.setText(spannableBuilder);


    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Posting "successfully" closes every subscriber that finishes on it, this
                // activity included through onGetMessage; the JVerification login page is
                // dismissed too, and its result is ignored.
                CloseKeyboard();
                EventBus.getDefault().post("successfully");
                JVerificationInterface.dismissLoginAuthActivity(true, new RequestCallback<String>() {
                    @Override
                    public void onResult(int i, String s) {
                    }
                });
                finish();

                break;
        }
        // false is returned for every key, so none is reported as consumed.
        return false;
    }


    /**
     * Countdown that locks login_GetCode: each tick makes it unclickable and shows the whole
     * seconds left, and onFinish restores the label, clickability and color.
     */
    private class TimeCount extends CountDownTimer {
        /**
         * @param millisInFuture    The number of millis in the future from the call
         *                          to {@link #start()} until the countdown is done and {@link #onFinish()}
         *                          is called.
         * @param countDownInterval The interval along the way to receive
         *                          {@link #onTick(long)} callbacks.
         */
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            login_GetCode.setClickable(false);
            // Integer division truncates; for example, 42800 ms left shows (42).
            login_GetCode.setText("重新获取" + "(" + millisUntilFinished / 1000 + ")");
            login_GetCode.setTextColor(getResources().getColor(R.color.text_11));

        }

        @Override
        public void onFinish() {
            login_GetCode.setText("重新获取验证码");
            login_GetCode.setClickable(true);
            login_GetCode.setTextColor(getResources().getColor(R.color.theme_black));
        }
    }

    /**
     * Time of the last accepted throttled tap; it starts at 0.0, so the first tap is always
     * accepted.
     */
    private double lastClick;

    /**
     * Null until the first successful send; it is replaced on each later one and cancelled in
     * onDestroy.
     */
    private TimeCount timeCount;

    void setLastClick() {
        double currentTimeMillis = System.currentTimeMillis();
        // Within 1000 ms of the last accepted tap the timestamp stays unchanged, which
        // clickAllowed reads as a rejection.
        if (currentTimeMillis - lastClick <= 1000.0) {
            return;
        }
        lastClick = System.currentTimeMillis();
    }

    /**
     * Compares lastClick before and after setLastClick. For example, with the last tap accepted at
     * 5000, a tap at 5600 leaves it at 5000 and returns false, while a tap at 6200 sets it to
     * about 6200 and returns true.
     */
    private boolean clickAllowed() {
        double before = lastClick;
        setLastClick();
        return lastClick != before;
    }


    @Override
    protected void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // Cancelling the timer keeps onTick and onFinish from updating views after destroy.
        if (timeCount != null) {
            timeCount.cancel();
        }
        super.onDestroy();

    }

    /**
     * 接收EventBus消息
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetMessage(String message) {

        // "successfully" may come from this activity's back key or from another poster; the other
        // recognized string only unchecks the policy box.
        if (TextUtils.equals(message, "successfully")) {
            finish();
        } else if (TextUtils.equals(message, "quxiao")) {
            //取消勾选政策
            check_policy.setChecked(false);

        }
    }

    /**
     * 关闭键盘
     */
    void CloseKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // The decor view's window token hides the keyboard whichever field has focus.
            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        }
    }
}
