/*
 * Confirms a new payment password: the entry from the PasswordInputView must pass three
 * PasswordVerification checks and match the first entry passed in the launching Intent before it
 * is sent to the server. onCreate keeps the Intent, initUI copies the phone and first-entry extras
 * into fields, onInputFinish validates each finished entry, and determine posts the result.
 * Network callbacks hop back to the UI thread before showing anything, and a success response
 * opens a full-screen dialog whose confirm button closes this screen.
 */
package com.quarilor.consumer_android.Activity.Pay;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.quarilor.consumer_android.Base.BaseActivity;
import com.quarilor.consumer_android.R;
import com.quarilor.consumer_android.Utils.Encrypt;
import com.quarilor.consumer_android.Utils.MyDialog;
import com.quarilor.consumer_android.Utils.NetworkUtils;
import com.quarilor.consumer_android.Utils.PasswordInputView;
import com.quarilor.consumer_android.Utils.PasswordVerification;
import com.quarilor.consumer_android.Utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Modify_PayPws2_Activity extends BaseActivity implements View.OnClickListener, PasswordInputView.OnInputFinishListener {

    private Intent intent;
    private String phone;
    /**
     * First entry of the new password from the "password" extra, kept in plain form so it can be
     * compared directly with the second entry.
     */
    private String onePassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify__pay_pws2_);
        intent = getIntent();
        initUI();
    }

    //绑定控件
    private void initUI() {
        ImageView back = findViewById(R.id.back);
        PasswordInputView et_verify = findViewById(R.id.password_view);
        back.setOnClickListener(this);
        et_verify.setOnInputFinishListener(this);
        // With no Intent, phone and onePassword stay null, so the match check below cannot pass
        // for a non-null entry.
        if (intent != null){
            phone = intent.getStringExtra("phone");
            onePassword = intent.getStringExtra("password");
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
        }
    }

    @Override
    public void onInputFinish(String second) {
        // The strength checks run before the match check, so a weak entry is refused with the
        // first message even when it equals the first entry.
        if (PasswordVerification.equalStr(second) || PasswordVerification.isOrderNumeric_Increase(second) || PasswordVerification.isOrderNumeric_Decrease(second)) {
            MyDialog.dialog_one(Modify_PayPws2_Activity.this, "支付密码过于简单");
        } else{
            if (!TextUtils.equals(second, onePassword)) {
                MyDialog.dialog_one(Modify_PayPws2_Activity.this, "两次支付密码不一致");
            } else{
                determine(second);
            }
        }
    }

    //完成
    private void determine(String second) {
        Map<String, String> param = new HashMap<String, String>();

        param.put("phone", phone);

        // Only the Encrypt.md5 value leaves the device. The key is spelled payPassWord, the same
        // as OnceAgain_Set_PayPwsActivity uses for this endpoint.
        param.put("payPassWord", Encrypt.md5(second));

        NetworkUtils.sendPost("https://api.shop.example/userCarpool/user/setPayPassword", param, this, new NetworkUtils.HttpCallback() {
            @Override
            public void onSuccess(final JSONObject res) {
                // A null response is dropped with no message to the user.
                if (res == null) {
                    return;
                }
                try {
                    // getInt and getString throw JSONException when a key is missing; the catch
                    // below only logs it, so the user sees nothing in that case.
                    final int code = res.getInt("code");
                    final String message = res.getString("message");
                    // Code 1 means the password was saved; any other code shows the server's
                    // message as a toast and leaves the screen open for another try.
                    if (code == 1) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dialog_pay_hint(Modify_PayPws2_Activity.this, message).show();
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.showToast(Modify_PayPws2_Activity.this, message);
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
    public Dialog dialog_pay_hint(Context context, String customText){
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Drawable drawable = new ColorDrawable(ContextCompat.getColor(context, R.color.line_font));
        // 200 out of 255 makes the full-screen background partly see-through, dimming the screen
        // behind the dialog.
        drawable.setAlpha(200);
        dialog.setContentView(R.layout.dialog);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setBackgroundDrawable(drawable);
        dialog.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // Confirming both closes the dialog and finishes the activity, which ends the
                // flow.
                finish();
            }
        });
        // An outside touch cannot dismiss it, but the dialog stays cancelable by the back key,
        // which closes it without finishing the activity.
        dialog.setCanceledOnTouchOutside(false);
        TextView content = dialog.findViewById(R.id.customText);
        content.setText(customText);
        return dialog;
    }
}
