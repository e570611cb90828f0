/*
 * Sets a new account password. submit checks the first field and its confirmation, reads a saved
 * phone from the "transition" preferences and posts Encrypt.md5 of the password together with the
 * intent's id. Reply code 1 shows a full-screen dialog whose confirm button opens LoginActivity,
 * finishes this screen and posts "closepage" on the default EventBus. Code -8 shows
 * MyDialog.dialog_phone, and other codes toast the server's msg. onClick lets through at most one
 * submit tap per second.
 */
package com.quarilor.consumer_android.Activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.quarilor.consumer_android.Base.BaseActivity;
import com.quarilor.consumer_android.R;
import com.quarilor.consumer_android.Utils.Encrypt;
import com.quarilor.consumer_android.Utils.MyDialog;
import com.quarilor.consumer_android.Utils.NetworkUtils;
import com.quarilor.consumer_android.Utils.PasswordFormatUtils;
import com.quarilor.consumer_android.Utils.ToastUtils;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class SetPasswordActivity  extends
        BaseActivity implements View.OnClickListener  {
    private EditText set_password_old, set_password_new;
    /**
     * Time in milliseconds of the last accepted submit tap; it starts at 0, so the first tap
     * always passes.
     */
    private long lastClick;
    /**
     * Taken from the "id" extra and sent unchanged with the request.
     */
    private String id;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_password);
        initView();
    }

    private void initView() {
        ImageView back = findViewById(R.id.back);
        back.setOnClickListener(this);
        set_password_old = findViewById(R.id.set_password_old);
        set_password_new = findViewById(R.id.set_password_new);
        Button set_password_submit = findViewById(R.id.set_password_submit);
        set_password_submit.setOnClickListener(this);
        id = getIntent().getStringExtra("id");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.set_password_submit:
                // Example: a tap at 5000 is accepted, one at 5800 (800 ms later) is dropped
                // without moving lastClick, and one at 6001 is accepted.
                if (System.currentTimeMillis() - lastClick <= 1000) {
                    return;
                }
                lastClick = System.currentTimeMillis();
                submit();
                break;
        }
    }

    private void submit() {
        // The first field, set_password_old, holds the password to set; the second,
        // set_password_new, holds its confirmation. The checks run in order and stop at the first
        // failure, showing one dialog.
        String New = set_password_old.getText().toString().trim();
        if (TextUtils.isEmpty(New)) {
            MyDialog.dialog_one(this, "请输入密码");
            return;
        }
        // Trimmed length must be 6 to 20 inclusive: 5 characters are rejected, 6 and 20 are
        // accepted, 21 is rejected.
        if (New.length() > 20 || New.length() < 6) {
            MyDialog.dialog_one(this, "密码大于6位小于20位");
            return;
        }
        if (!PasswordFormatUtils.isPassword(New)) {
            MyDialog.dialog_one(this, "至少包含数字/字母/符号两种组合");
            return;
        }
        String Old = set_password_new.getText().toString().trim();
        if (TextUtils.isEmpty(Old)) {
            MyDialog.dialog_one(this, "请输入确认密码");
            return;
        }
        // The confirmation must match exactly, so hashing Old below gives the same value as
        // hashing New.
        if (!TextUtils.equals(New,Old)){
            MyDialog.dialog_one(this, "两次密码不一致");
            return;
        }
        HashMap<String,String> map=new HashMap<>();
        SharedPreferences preferences = getSharedPreferences("transition", Context.MODE_PRIVATE);
        String phone = preferences.getString("phone", null);
        // When no phone is stored the key is left out of the request.
        if (phone!=null){
            map.put("phone",phone);
        }
        map.put("password", Encrypt.md5(Old));
        map.put("id",id);
        NetworkUtils.sendPost("https://api.service.example/taxiApp/user/setPassword", map, this, new NetworkUtils.HttpCallback() {
            @Override
            public void onSuccess(JSONObject res) {
                // A null reply is dropped silently; a reply without msg throws JSONException,
                // which is caught, so nothing is shown.
                if (res==null)return;
                try {
                    int code = res.getInt("code");
                    String msg = res.getString("msg");
                    // Views are touched only inside runOnUiThread, so these branches can run from
                    // the network callback.
                    if (code==1){
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dialog_one(SetPasswordActivity.this,msg).show();
                            }
                        });
                    }else if (code==-8){
                        String msg1 = res.getString("msg");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                MyDialog.dialog_phone(SetPasswordActivity.this,msg1);
                            }
                        });
                    }else {
                        String msg1 = res.getString("msg");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.showToast(SetPasswordActivity.this, msg1);
                            }
                        });
                    }
                } catch(JSONException e){
                    e.printStackTrace();
                }

            }

            // Errors are only logged, so the user sees no message.
            @Override
            public void onError(String msg) {
                super.onError(msg);
                Log.e("TAG", "onError: "+msg );
            }
        });
    }
    /**
     * Builds but does not show the dialog; the caller calls show(). It fills the screen over a
     * line_font background at alpha 200 of 255, and outside touches do not close it. Its confirm
     * button dismisses the dialog, opens LoginActivity, finishes this activity and posts
     * "closepage" for other EventBus subscribers.
     */
    public Dialog dialog_one(SetPasswordActivity context, String text) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);// 设置Diglog的标题栏不显示
        Drawable d = new ColorDrawable(ContextCompat.getColor(context, R.color.line_font));
        d.setAlpha(200);
        dialog.setContentView(R.layout.dialog);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.FILL_PARENT);// 设置Dialog扩展充满
        dialog.getWindow().setBackgroundDrawable(d);// 设置半透明背景
        dialog.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(SetPasswordActivity.this, LoginActivity.class);
                startActivity(intent);
                finish();
                EventBus.getDefault().post("closepage");
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        TextView customText = (TextView) dialog.findViewById(R.id.customText);
        customText.setText(text);
        return dialog;
    }
}
