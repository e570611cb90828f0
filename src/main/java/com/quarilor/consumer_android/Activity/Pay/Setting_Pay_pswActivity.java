/*
 * Collects the first entry of a new payment password and hands it on for confirmation. Save
 * accepts only an entry of length 6 that none of the three PasswordVerification checks flags. It
 * then starts OnceAgain_Set_PayPwsActivity with the password and the caller's setpaypsd value, and
 * finishes. Back hides the keyboard and returns setpaypsd to the caller as the result code, 100 or
 * 200.
 */
package com.quarilor.consumer_android.Activity.Pay;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;

import com.quarilor.consumer_android.Base.BaseActivity;
import com.quarilor.consumer_android.R;
import com.quarilor.consumer_android.Utils.MyDialog;
import com.quarilor.consumer_android.Utils.PasswordInputView;
import com.quarilor.consumer_android.Utils.PasswordVerification;

/**
 * 设置支付密码
 */
public class Setting_Pay_pswActivity extends BaseActivity implements View.OnClickListener {


    private PasswordInputView set_pay_password;      //密码输入框
    /**
     * Expected to be "100" or "200" from the caller. Back only sets a result and finishes for
     * these two values; null or any other value leaves the screen open.
     */
    private String setpaypsd;
    private Intent intent;
    private long lastClick;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting__pay_psw);
        intent = getIntent();
        initView();
    }

    private void initView() {
        ImageView back = findViewById(R.id.back);
        set_pay_password = findViewById(R.id.password_view);
        Button set_pay_save = findViewById(R.id.set_pay_save);
        back.setOnClickListener(this);
        set_pay_save.setOnClickListener(this);

        if (intent != null) {
            setpaypsd = intent.getStringExtra("setpaypsd");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //返回我支付界面
            case R.id.back:
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(set_pay_password.getWindowToken(), 0);
                }
                // SettingPayActivity passes "100" and uses request code 100, so the result code
                // matches its request.
                if (TextUtils.equals(setpaypsd, "200")) {

                    setResult(200);
                    finish();
                } else if (TextUtils.equals(setpaypsd, "100")) {

                    setResult(100);
                    finish();
                }
                break;
            case R.id.set_pay_save:
                // Taps within 500 ms of the last accepted save are dropped.
                if (System.currentTimeMillis() - lastClick <= 500) {
                    return;
                }
                lastClick = System.currentTimeMillis();
                // The trimmed text is what gets checked and forwarded, while the length test below
                // uses the view's own length().
                String ps_word = set_pay_password.getText().toString().trim();
                if (TextUtils.isEmpty(ps_word)) {
                    MyDialog.dialog_one(Setting_Pay_pswActivity.this, "请输入支付密码");
                    return;
                } else if (set_pay_password.length() != 6) {
                    MyDialog.dialog_one(Setting_Pay_pswActivity.this, "请输入6位数的支付密码");
                    return;
                }
                //隐藏键盘
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (inputMethodManager != null) {
                    inputMethodManager.hideSoftInputFromWindow(set_pay_password.getWindowToken(), 0);
                }
                // If any one of the three checks returns true, the password is rejected and this
                // screen stays open for another try.
                if (PasswordVerification.equalStr(ps_word)
                        || PasswordVerification.isOrderNumeric_Increase(ps_word)
                        || PasswordVerification.isOrderNumeric_Decrease(ps_word)) {
                    MyDialog.dialog_one(Setting_Pay_pswActivity.this, "支付密码过于简单");
                } else {
                    Intent intent_set = new Intent(Setting_Pay_pswActivity.this, OnceAgain_Set_PayPwsActivity.class);
                    intent_set.putExtra("psw", ps_word);
                    intent_set.putExtra("setpaypsd", setpaypsd);
                    startActivity(intent_set);
                    // Finishing here without setResult means the caller receives RESULT_CANCELED;
                    // setpaypsd travels on to the confirmation screen instead.
                    finish();
                }
                break;

            default:
                break;
        }
    }
}
