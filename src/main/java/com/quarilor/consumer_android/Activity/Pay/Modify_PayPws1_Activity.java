/*
 * Takes the new payment password from a PasswordInputView once its input is complete and rejects
 * simple patterns with a dialog. Otherwise it passes the password, with the phone number from its
 * own intent, to the confirmation step. It then closes itself, so back from the next step does not
 * return here.
 */
package com.quarilor.consumer_android.Activity.Pay;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quarilor.consumer_android.Base.BaseActivity;
import com.quarilor.consumer_android.R;
import com.quarilor.consumer_android.Utils.MyDialog;
import com.quarilor.consumer_android.Utils.PasswordInputView;
import com.quarilor.consumer_android.Utils.PasswordVerification;

//修改支付密码第二步（输入新的支付密码），下一步 Modify_PayPws2_Activity 再次输入并提交
public class Modify_PayPws1_Activity extends BaseActivity implements View.OnClickListener, PasswordInputView.OnInputFinishListener {

    /**
     * The phone number only passes through: it is read from the starting intent and forwarded
     * unchanged.
     */
    private String phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_pay_pws1);
        phone = getIntent().getStringExtra("phone");
        TextView back = findViewById(R.id.back);
        PasswordInputView et_verify = findViewById(R.id.password_view);
        back.setOnClickListener(this);
        et_verify.setOnInputFinishListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.back) {
            finish();
        }
    }

    @Override
    public void onInputFinish(String first) {
        // A password that fails any of the three PasswordVerification checks keeps the user on
        // this screen with a dialog saying it is too simple; nothing is forwarded.
        if (PasswordVerification.equalStr(first) || PasswordVerification.isOrderNumeric_Increase(first) || PasswordVerification.isOrderNumeric_Decrease(first)) {
            MyDialog.dialog_one(Modify_PayPws1_Activity.this, "支付密码过于简单");
        } else {
            Intent intent = new Intent(Modify_PayPws1_Activity.this, Modify_PayPws2_Activity.class);
            intent.putExtra("phone", phone);
            intent.putExtra("password", first);
            startActivity(intent);
            finish();
        }
    }
}
