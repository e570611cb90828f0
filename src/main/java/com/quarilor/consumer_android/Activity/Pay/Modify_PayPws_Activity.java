/*
 * First step of changing the payment password: the user re-enters the current six-digit password,
 * and the server must accept it before the flow moves on. initView reads the "password" extra and
 * the phone number stored in the "transition" SharedPreferences. onInputFinish checks the length,
 * and submit posts the hashed entry. On success the keyboard is hidden and Modify_PayPws1_Activity
 * opens with the phone. On failure the input is cleared and dialog_phone lets the user retry or
 * switch to VerifyLoginPasswordActivity, carrying phone and password along.
 */
package com.quarilor.consumer_android.Activity.Pay;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.quarilor.consumer_android.Base.BaseActivity;
import com.quarilor.consumer_android.R;
import com.quarilor.consumer_android.Utils.Encrypt;
import com.quarilor.consumer_android.Utils.NetworkUtils;
import com.quarilor.consumer_android.Utils.PasswordInputView;
import com.quarilor.consumer_android.Utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

//修改支付密码第一步
public class Modify_PayPws_Activity extends BaseActivity implements View.OnClickListener, PasswordInputView.OnInputFinishListener {

    private Intent intent;
    private PasswordInputView et_verification;//支付密码
    private String phone;
    /**
     * Not used for the check here; it is only forwarded to VerifyLoginPasswordActivity from the
     * failure dialog.
     */
    private String password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify__pay_pws_);
        intent = getIntent();
        initView();
    }

    private void initView() {
        password = intent.getStringExtra("password");
        SharedPreferences preferences = getSharedPreferences("transition", MODE_PRIVATE);
        // Defaults to null when nothing was stored under "phone", and that null goes into the
        // request map as is.
        phone = preferences.getString("phone", null);//手机号
        ImageView back = findViewById(R.id.back);//返回
        et_verification = findViewById(R.id.password_view);//支付密码
        back.setOnClickListener(this);
        et_verification.setOnInputFinishListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back://返回
                finish();
                break;
            default:
                break;
        }
    }

    //修改支付密码第一步（判断输入的密码是否正确）
    private void submit(String trim) {
        final Map<String, String> param = new HashMap<String, String>();
        param.put("phone", phone);//手机号
        // The key here is payPassword, unlike the payPassWord used by the setPayPassword requests;
        // the value is the Encrypt.md5 result, never the raw digits.
        param.put("payPassword", Encrypt.md5(trim));//支付密码
        NetworkUtils.sendPost("https://api.shop.example/userCarpool/user/checkPayPassword", param, this, new NetworkUtils.HttpCallback() {
            @Override
            public void onSuccess(final JSONObject res) {
                // A null response or a JSONException leaves the screen unchanged with no message.
                if (res == null) {
                    return;
                }
                try {
                    final int code = res.getInt("code");
                    final String message = res.getString("message");
                    if (code == 1) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                //隐藏键盘
                                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                if (imm != null) {
                                    // The soft keyboard is tied to the input view's window, so it
                                    // is hidden before the next screen opens.
                                    imm.hideSoftInputFromWindow(et_verification.getWindowToken(), 0);
                                }
                                //跳转到修改支付密码下一步
                                Intent intent = new Intent(Modify_PayPws_Activity.this, Modify_PayPws1_Activity.class);
                                intent.putExtra("phone", phone);
                                startActivity(intent);
                                // Finishing here means that going back from the next step does not
                                // return to this check.
                                finish();
                                et_verification.setText("");
                            }
                        });

                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Clearing before the dialog lets the next attempt start from an
                                // empty field.
                                et_verification.setText("");
                                dialog_phone(Modify_PayPws_Activity.this, message);
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    //支付密码不正确
    public Dialog dialog_phone(Context context, String customText) {
        // Unlike dialog_pay_hint in the other pay screens, this builds and shows the dialog
        // itself, so callers must not call show() again. Outside touches keep their default
        // behaviour.
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Drawable drawable = new ColorDrawable(ContextCompat.getColor(context, R.color.line_font));
        drawable.setAlpha(200);
        dialog.setContentView(R.layout.dialog_enter);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setBackgroundDrawable(drawable);
        dialog.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {//确定
            @Override
            public void onClick(View view) {
                // Confirm only closes the dialog, leaving the user on this screen to try again.
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel gives up on the payment password and sends the user to verify the login
                // password, ending this screen.
                dialog.dismiss();//关闭弹窗,跳转验证登录密码
                Intent intent = new Intent(Modify_PayPws_Activity.this, VerifyLoginPasswordActivity.class);
                intent.putExtra("phone",phone);
                intent.putExtra("password",password);
                startActivity(intent);
                finish();
            }
        });
        dialog.show();
        return dialog;
    }

    @Override
    public void onInputFinish(String code_) {
        // Only exactly six characters reach the server; for example "12345" gives a toast and
        // sends no request.
        if (code_.length() != 6) {
            ToastUtils.showToast(Modify_PayPws_Activity.this, "请输入设置的6位数支付密码");
        } else {
            submit(code_);
        }
    }
}
