/*
 * Shows and changes two payment settings: whether a payment password exists and whether
 * fingerprint payment is on. Each onResume posts the stored phone to a status endpoint and caches
 * fingerprintStatus and isSetPassword. Every click handler reads those cached values to choose
 * between a toast, a dialog or opening another pay screen. Turning fingerprint payment on goes
 * through supportFingerprint and then CertificationActivity; turning it off goes through the
 * dialog_phone confirmation and then submit1. All handlers except back share the lastClick
 * timestamp, so a tap on any of them blocks the others for 500 ms.
 */
package com.quarilor.consumer_android.Activity.Pay;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.quarilor.consumer_android.Base.BaseActivity;
import com.quarilor.consumer_android.R;
import com.quarilor.consumer_android.Utils.MyDialog;
import com.quarilor.consumer_android.Utils.NetworkUtils;
import com.quarilor.consumer_android.Utils.ToastUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付设置
 */
//验证修改支付密码==Modify_PayPws_Activity
//验证登录密码==VerifyLoginPasswordActivity
//设置支付密码==Setting_Pay_pswActivity
public class SettingPayActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Read from the "transition" preferences in initView, and null when not stored there. It is
     * sent as is in both requests and passed on to VerifyLoginPasswordActivity.
     */
    private String phone;
    /**
     * Taken from the launching intent's "password" extra and only forwarded to the modify and
     * verify screens; null when the extra is absent.
     */
    private String password;
    private Intent intent;
    private TextView setting_paypsw;
    /**
     * Filled only by submit(). Until the first reply arrives it keeps Java's default 0, so the
     * handlers treat the password as not set.
     */
    private int isSetPassword;//1已设置支付密码0未设置
    private ImageView Open;   //指纹支付开启时显示
    private ImageView closure;//指纹支付关闭时显示
    /**
     * Also 0 until submit() answers, so a tap on Open does nothing before then. Values other than
     * 0 or 1 leave both icons as they are.
     */
    private int fingerprintStatus;//1开启0关闭
    /**
     * Time of the last accepted tap in milliseconds, shared by the Open, closure and three row
     * handlers. A tap on any of them within 500 ms of it is dropped.
     */
    private long lastClick;
    private String TAG = "SettingPayActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_pay);

        // Kept in a field because initView reads the password extra from it.
        intent = getIntent();
        initView();
    }

    private void initView() {
        SharedPreferences sp = getSharedPreferences("transition", MODE_PRIVATE);
        phone = sp.getString("phone", null);
        ImageView back = findViewById(R.id.back);
        RelativeLayout settingpaypsw_rl_pay = findViewById(R.id.settingpaypsw_rl_pay);
        setting_paypsw = findViewById(R.id.setting_paypsw);
        RelativeLayout modify_rl_paypsw = findViewById(R.id.modify_rl_paypsw);
        RelativeLayout forgetpaypsw_rl = findViewById(R.id.forgetpaypsw_rl);
        Open = findViewById(R.id.Open);
        closure = findViewById(R.id.closure);
        closure.setOnClickListener(this);
        Open.setOnClickListener(this);
        back.setOnClickListener(this);
        settingpaypsw_rl_pay.setOnClickListener(this);
        modify_rl_paypsw.setOnClickListener(this);
        forgetpaypsw_rl.setOnClickListener(this);

        if (intent != null) {
            password = intent.getStringExtra("password");
        }
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        Intent intent_PayPsw;
        Intent intent_settingpaypsw_pay;
        Intent intent_forget;
        switch (v.getId()) {
            //返回页面
            case R.id.back:
                finish();
                break;
            //关闭指纹支付
            case R.id.Open:
                if (System.currentTimeMillis() - lastClick <= 500) {
                    return;
                }
                lastClick = System.currentTimeMillis();
                // The confirmation dialog decides whether the off request is sent; a tap while the
                // cached status is not 1 is ignored.
                if (fingerprintStatus == 1) {
                    dialog_phone(SettingPayActivity.this, "确定关闭指纹支付？");
                }
                break;
            //开启指纹支付
            case R.id.closure:
                if (System.currentTimeMillis() - lastClick <= 500) {
                    return;
                }
                lastClick = System.currentTimeMillis();
                // With isSetPassword 0, which includes the time before the status reply, enabling
                // is refused. Otherwise device support is checked first.
                if (isSetPassword == 0) {
                    ToastUtils.showToast(this, "您还未设置支付密码");
                } else {
                    if (supportFingerprint()) {
                        // The icons switch before CertificationActivity runs. The server's actual
                        // state is shown again when submit() runs in onResume after returning.
                        Open.setVisibility(View.VISIBLE);
                        closure.setVisibility(View.GONE);
                        Intent intent = new Intent(this, CertificationActivity.class);
                        intent.putExtra("status", "1");
                        startActivity(intent);
                    }
                }
                break;
            //跳转设置支付密码
            case R.id.settingpaypsw_rl_pay:
                if (System.currentTimeMillis() - lastClick <= 500) {
                    return;
                }
                lastClick = System.currentTimeMillis();
                if (isSetPassword == 1) {
                    ToastUtils.showToast(SettingPayActivity.this, "已设置支付密码");
                } else {
                    intent_settingpaypsw_pay = new Intent(SettingPayActivity.this, Setting_Pay_pswActivity.class);
                    // The "100" value tells Setting_Pay_pswActivity to answer with result code
                    // 100, the same as the request code used here. The status row itself is
                    // refreshed by submit() in onResume.
                    intent_settingpaypsw_pay.putExtra("setpaypsd", "100");
                    startActivityForResult(intent_settingpaypsw_pay, 100);
                }
                break;
            //跳转修改支付密码
            case R.id.modify_rl_paypsw:
                if (System.currentTimeMillis() - lastClick <= 500) {
                    return;
                }
                lastClick = System.currentTimeMillis();
                if (isSetPassword == 0) {
                    ToastUtils.showToast(SettingPayActivity.this, "您还未设置支付密码");
                } else {
                    intent_PayPsw = new Intent(SettingPayActivity.this, Modify_PayPws_Activity.class);
                    // Forwards the password extra this screen received, unchanged.
                    intent_PayPsw.putExtra("password", password);
                    startActivity(intent_PayPsw);
                }

                break;
            //跳转忘记支付密码
            case R.id.forgetpaypsw_rl:
                if (System.currentTimeMillis() - lastClick <= 500) {
                    return;
                }
                lastClick = System.currentTimeMillis();
                // Resetting a forgotten payment password first passes the login password check in
                // VerifyLoginPasswordActivity, which gets the phone and password to compare
                // against.
                intent_forget = new Intent(SettingPayActivity.this, VerifyLoginPasswordActivity.class);
                intent_forget.putExtra("phone", phone);
                intent_forget.putExtra("password", password);
                startActivity(intent_forget);
                //验证后修改支付密码
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to this screen, so changes made in the password and certification
        // screens show up here.
        submit();
    }

    //获取设置状态
    private void submit() {
        // Posts the phone and expects code, message and a data object with fingerprintStatus and
        // setPassword. Code 1 updates the cached flags and views; any other code only shows
        // message as a toast.
        final String url = "https://api.consumer-app.example/userCarpool/user/checkPayPasswordStatus";
        HashMap<String, String> map = new HashMap<>();
        map.put("phone", phone);
        NetworkUtils.sendPost(url, map, this, new NetworkUtils.HttpCallback() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onSuccess(JSONObject res) {
                // A null response is ignored, leaving the cached flags and views unchanged.
                if (res == null) {
                    return;
                }
                try {
                    int code = res.getInt("code");
                    final String message = res.getString("message");
                    if (code == 1) {
                        JSONObject data = res.getJSONObject("data");
                        // The flags are written on the callback's thread before the UI update is
                        // posted, so later click handlers see the new values.
                        fingerprintStatus = data.getInt("fingerprintStatus");
                        isSetPassword = data.getInt("setPassword");
                        // View changes are posted with runOnUiThread so they run on the main
                        // thread, whichever thread calls onSuccess.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                if (isSetPassword == 1) { //1已设置支付密码0未设置
                                    setting_paypsw.setText("已设置");
                                } else {
                                    setting_paypsw.setText("未设置");
                                }

                                if (fingerprintStatus == 0) {//1开启0关闭
                                    closure.setVisibility(View.VISIBLE);
                                    Open.setVisibility(View.GONE);
                                } else if (fingerprintStatus == 1) { //1开启0关闭
                                    closure.setVisibility(View.GONE);
                                    Open.setVisibility(View.VISIBLE);
                                }
                            }
                        });

                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.showToast(SettingPayActivity.this, message);
                            }
                        });
                    }
                } catch (JSONException e) {
                    // A missing key or wrong type ends here, for example data without setPassword
                    // after fingerprintStatus was already assigned. The views then keep their last
                    // state.
                    e.printStackTrace();
                }
            }
        });
    }

    //支持指纹
    @SuppressLint({"NewApi"})
    public boolean supportFingerprint() {
        // FingerprintManager and getSystemService(Class) need API 23 (M), hence this version guard
        // before them and the NewApi suppression.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            MyDialog.dialog_one(SettingPayActivity.this, "您的系统版本过低，不支持指纹功能");
            return false;
        } else {
            KeyguardManager keyguardManager = getSystemService(KeyguardManager.class);
            FingerprintManager fingerprintManager = getSystemService(FingerprintManager.class);
            // The checks run in order: hardware, secure lock screen, then an enrolled fingerprint.
            // The first that fails shows its own dialog and returns false, so the user sees one
            // reason at a time.
            if (fingerprintManager == null || !fingerprintManager.isHardwareDetected()) {
                MyDialog.dialog_one(SettingPayActivity.this, "您的手机不支持指纹功能");
                return false;
            } else if (keyguardManager == null || !keyguardManager.isKeyguardSecure()) {
                MyDialog.dialog_one(SettingPayActivity.this, "您还未设置锁屏，请先设置锁屏并添加一个指纹");
                return false;
            } else if (!fingerprintManager.hasEnrolledFingerprints()) {
                MyDialog.dialog_one(SettingPayActivity.this, "您至少需要在系统设置中添加一个指纹");
                return false;
            } else {
                return true;
            }
        }
    }

    //输入是否关闭指纹支付
    public Dialog dialog_phone(Context mContext, String text) {
        // Builds a full-screen, title-less dialog from dialog_two showing the given prompt.
        // Confirm sends the off request; cancel only restores the on icon.
        final Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        int color = ContextCompat.getColor(mContext, R.color.line_font);
        Drawable d = new ColorDrawable(color);
        // 背景透明度
        d.setAlpha(200);
        dialog.setContentView(R.layout.dialog_two);
        // 设置window大小和背景
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setBackgroundDrawable(d);
        dialog.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the request goes out; the outcome is reported
                // later by toast.
                dialog.dismiss();
                submit1();
            }
        });

        dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Re-shows the on state, which matches what Open displayed before the dialog
                // opened.
                Open.setVisibility(View.VISIBLE);
                closure.setVisibility(View.GONE);
                dialog.dismiss();
            }
        });

        TextView customText = dialog.findViewById(R.id.customText);
        customText.setText(text);
        dialog.show();
        return dialog;
    }


    //关闭指纹支付
    private void submit1() {
        // Guarded again by the cached status, so confirming while it is already 0 sends nothing.
        // Posts status "0" for the phone. Code 1 switches the icons, shows a toast and closes this
        // screen; any other code only shows the toast.
        if (fingerprintStatus == 1) {  //1开启0关闭
            final String url = "https://api.consumer-app.example/userCarpool/user/changeFingerprintStatus";
            HashMap<String, String> map = new HashMap<>();
            map.put("phone", phone);
            map.put("status", "0");
            NetworkUtils.sendPost(url, map, this, new NetworkUtils.HttpCallback() {
                @Override
                public void onSuccess(JSONObject res) {
                    if (res == null) {
                        return;
                    }
                    try {
                        int code = res.getInt("code");
                        final String message = res.getString("message");
                        if (code == 1) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Open.setVisibility(View.GONE);
                                    closure.setVisibility(View.VISIBLE);
                                    ToastUtils.showToast(SettingPayActivity.this, message);
                                    // The screen closes after success, so fingerprintStatus is not
                                    // updated here; reopening the screen reloads it through
                                    // submit().
                                    finish();
                                }
                            });
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtils.showToast(SettingPayActivity.this, message);
                                }
                            });
                        }
                    } catch (JSONException e) {
                        // Malformed replies are only logged, and the icons stay as they were.
                        e.printStackTrace();
                    }
                }
            });
        }
    }

}
