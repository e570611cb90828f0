/*
 * Checks the login password again before a forgotten payment password can be reset. The phone and
 * password extras come from SettingPayActivity; the phone is only displayed, and the password is
 * what the entry is compared with. Save compares Encrypt.md5 of the trimmed entry to that extra.
 * On a match it opens Forget_Pay_pswActivity and closes this screen.
 */
package com.quarilor.consumer_android.Activity.Pay;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarilor.consumer_android.Base.BaseActivity;
import com.quarilor.consumer_android.R;
import com.quarilor.consumer_android.Utils.Encrypt;
import com.quarilor.consumer_android.Utils.MyDialog;

/**
 * 验证登录密码
 */
public class VerifyLoginPasswordActivity extends BaseActivity implements View.OnClickListener {
    private EditText verify_password;
    private Intent intent;
    /**
     * Both are null when the extras are absent. A null or empty phone leaves the phone label as it
     * was laid out.
     */
    private String phone, password;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_login_password);
        intent = getIntent();
        initUi();
    }

    private void initUi() {
        ImageView back = findViewById(R.id.back);
        TextView verify_phone = findViewById(R.id.verify_phone);
        verify_password = findViewById(R.id.verify_password);
        Button verify_save = findViewById(R.id.verify_save);

        if (intent != null) {
            phone = intent.getStringExtra("phone");
            password = intent.getStringExtra("password");
        }

        if (!TextUtils.isEmpty(phone)) {
            verify_phone.setText(phone);
        }

        back.setOnClickListener(this);
        verify_save.setOnClickListener(this);
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 返回
            case R.id.back:
                // Hides the keyboard before finishing so it does not stay up over the previous
                // screen.
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(verify_password.getWindowToken(), 0);
                }
                finish();
                break;
            //保存
            case R.id.verify_save:
                sumint();
                break;
            default:
                break;
        }
    }

    /**
     * Empty input is rejected before hashing, and a mismatch shows an error while keeping the
     * entry. Only a match moves on.
     */
    private void sumint() {
        String loginpassword = verify_password.getText().toString().trim();
        //判断密码是否为空
        if (TextUtils.isEmpty(loginpassword)) {
            MyDialog.dialog_one(VerifyLoginPasswordActivity.this, "登录密码不能为空");
        } else if (!TextUtils.equals(Encrypt.md5(loginpassword), password)) { //判断密码是否正确
            MyDialog.dialog_one(VerifyLoginPasswordActivity.this, "登录密码错误");
        } else {
            //隐藏键盘
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(verify_password.getWindowToken(), 0);
            }
            Intent intent_forget = new Intent(VerifyLoginPasswordActivity.this, Forget_Pay_pswActivity.class);
            startActivity(intent_forget);
            // Finishing removes this screen from the back stack, so leaving Forget_Pay_pswActivity
            // returns to the screen beneath this one.
            finish();
        }
    }
}
