/*
 * Second-entry screen for setting a payment password: the user retypes it and taps save. The entry
 * must be non-empty, six long and equal to the "psw" extra before its Encrypt.md5 value is posted
 * to setPayPassword. The phone comes from the "transition" SharedPreferences. The "setpaypsd"
 * extra ("200" or "100") is echoed back as the activity result code, both from the back button and
 * from the success dialog's confirm button. lastClick debounces the save button so that quick
 * repeated taps send only one request.
 */
package com.quarilor.consumer_android.Activity.Pay;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.quarilor.consumer_android.Base.BaseActivity;
import com.quarilor.consumer_android.R;
import com.quarilor.consumer_android.Utils.Encrypt;
import com.quarilor.consumer_android.Utils.MyDialog;
import com.quarilor.consumer_android.Utils.NetworkUtils;
import com.quarilor.consumer_android.Utils.PasswordInputView;
import com.quarilor.consumer_android.Utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

//再一次设置支付密码界面
public class OnceAgain_Set_PayPwsActivity extends BaseActivity implements View.OnClickListener {

    private PasswordInputView set_pay_password;
    private String phone;
    /**
     * First entry in plain form from the "psw" extra; the second entry must equal it exactly.
     */
    private String old_password;
    private Intent intent;
    /**
     * Starts at 0, so the first tap always passes the 500 ms check, because the current time is
     * far larger.
     */
    private long lastClick;
    private String setpaypsd;    //区分来源（"200" / "100"），决定返回时设置的结果码

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_once_again__set__pay_pws);
        intent = getIntent();
        initView();
    }

    private void initView() {
        SharedPreferences preferences = getSharedPreferences("transition", MODE_PRIVATE);
        phone = preferences.getString("phone", null);//手机号
        ImageView back = findViewById(R.id.back);
        set_pay_password = findViewById(R.id.password_view);
        Button set_pay_save = findViewById(R.id.set_pay_save);
        if (null != intent) {
            old_password = intent.getStringExtra("psw");
            setpaypsd = intent.getStringExtra("setpaypsd");
        }
        back.setOnClickListener(this);
        set_pay_save.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                // Hides the keyboard before leaving so it does not stay up over the previous
                // screen.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(set_pay_password.getWindowToken(), 0);
                }
                // The result code is set just before finish so the caller's onActivityResult
                // receives 200 or 100, matching the source extra.
                if (TextUtils.equals(setpaypsd,"200")) {
                    setResult(200);
                    finish();
                } else if (TextUtils.equals(setpaypsd,"100")){
                    setResult(100);
                    finish();
                }
                break;
            case R.id.set_pay_save:
                // Taps within 500 ms of the last accepted tap are ignored. For example, with
                // lastClick at 10000, a tap at 10400 (diff 400) returns, while one at 10600 is
                // accepted. Only accepted taps move lastClick.
                if ((System.currentTimeMillis() - lastClick <= 500)) {
                    return;
                }
                lastClick = System.currentTimeMillis();
                String second = set_pay_password.getText().toString().trim();
                // The empty check comes first so a blank field gets its own message rather than
                // the length message.
                if (TextUtils.isEmpty(second)) {
                    MyDialog.dialog_one(OnceAgain_Set_PayPwsActivity.this, "请输入密码");
                } else if (set_pay_password.length() != 6) {
                    MyDialog.dialog_one(OnceAgain_Set_PayPwsActivity.this, "请输入6位数的支付密码");
                } else if (!TextUtils.equals(old_password, second)) {
                    MyDialog.dialog_one(OnceAgain_Set_PayPwsActivity.this, "两次输入密码不一致，请重新输入");
                } else {
                    InputMethodManager saveImm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (saveImm != null) {
                        saveImm.hideSoftInputFromWindow(set_pay_password.getWindowToken(), 0);
                    }
                    // submit reads the field again instead of taking second, so the field must not
                    // change between validation and this call.
                    submit();
                }
                break;
        }
    }

    //设置支付密码
    private void submit() {
        Map<String, String> param = new HashMap<>();
        param.put("phone", phone);
        // The value is re-trimmed here the same way as in onClick, so the hash is of the validated
        // text.
        param.put("payPassWord", Encrypt.md5(set_pay_password.getText().toString().trim()));
        NetworkUtils.sendPost("https://api.shop.example/userCarpool/user/setPayPassword", param, this, new NetworkUtils.HttpCallback() {
            @Override
            public void onSuccess(final JSONObject res) {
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
                                dialog_pay_hint(OnceAgain_Set_PayPwsActivity.this, message).show();
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // On a rejected save the field is cleared so the user retypes it;
                                // old_password is kept for the next comparison.
                                set_pay_password.setText("");
                                ToastUtils.showToast(OnceAgain_Set_PayPwsActivity.this, message);
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    //设置支付密码完成
    public Dialog dialog_pay_hint(Context context, String customText) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Drawable drawable = new ColorDrawable(ContextCompat.getColor(context, R.color.line_font));
        drawable.setAlpha(200);
        dialog.setContentView(R.layout.dialog);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setBackgroundDrawable(drawable);
        dialog.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // Uses the same result-code mapping as the back button, so the caller sees the
                // same code whichever way the screen closes.
                if (TextUtils.equals(setpaypsd,"200")) {
                    setResult(200);
                    finish();
                } else if (TextUtils.equals(setpaypsd,"100")){
                    setResult(100);
                    finish();
                }
                // Cleared after confirming so no password digits remain in the view.
                set_pay_password.setText("");
            }
        });
        // Only the confirm button can close it by touch, so the result code is always set through
        // that click.
        dialog.setCanceledOnTouchOutside(false);
        TextView content = dialog.findViewById(R.id.customText);
        content.setText(customText);
        return dialog;
    }
}
