/*
 * Lets a user reset their password with an SMS verification code. The user requests a code for the
 * phone number filled in from the "transition" preferences, then enters the code, a new password
 * and its confirmation. submit validates these fields and posts the phone, the code and the new
 * password's MD5 to the server. On success it clears the stored phone, userId and token, and shows
 * a dialog whose confirm button finishes the activity with a result code. While a code request is
 * cooling down, a TimeCount countdown disables the get-code button, and onDestroy cancels that
 * countdown.
 */
package com.quarilor.consumer_android.Activity;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.quarilor.consumer_android.Base.BaseActivity;
import com.quarilor.consumer_android.R;
import com.quarilor.consumer_android.Utils.ControlKeyboardLayoutUtils;
import com.quarilor.consumer_android.Utils.Encrypt;
import com.quarilor.consumer_android.Utils.MyDialog;
import com.quarilor.consumer_android.Utils.NetworkUtils;
import com.quarilor.consumer_android.Utils.PasswordFormatUtils;
import com.quarilor.consumer_android.Utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**修改密码
 */
public class ChangePasswordActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Input fields looked up once in initView: change_New holds the new password and change_Old
     * holds its confirmation, which submit compares against change_New.
     */
    private EditText change_Code_Et, change_New, change_Old;
    private EditText change_phone;
    /**
     * Timestamp of the last accepted click. It is shared by the back, get-code and next buttons,
     * so a tap on any of them within 500 ms of an accepted tap on another is also ignored.
     */
    private long lastClick;
    private ScrollView scrollview;
    private TextView change_GetCode;
    /**
     * Set only after the server accepts a code request. It stays null until then, which is why
     * onDestroy checks it.
     */
    private TimeCount timeCount;
    /**
     * Passed to setResult as the result code when the user confirms the success dialog, not used
     * as a request code.
     */
    private final int REQUEST_CODE_200 =200;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);

        // initView must run first because it assigns the scrollview field that the keyboard helper
        // receives on the next line.
        initView();

        ControlKeyboardLayoutUtils.controlKeyboardLayout(scrollview,this);
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops pending onTick and onFinish calls from updating the button after the
        // activity is gone.
        if (timeCount != null) {
            timeCount.cancel();
        }
        super.onDestroy();
    }

    private void initView() {
        ImageView back = (ImageView) findViewById(R.id.back);
        change_phone = (EditText) findViewById(R.id.change_phone);
        change_Code_Et = (EditText) findViewById(R.id.change_Code_Et);
        change_GetCode = (TextView) findViewById(R.id.change_GetCode);
            change_GetCode.setOnClickListener(this);
        change_New = (EditText) findViewById(R.id.change_New);

        change_Old = (EditText) findViewById(R.id.change_Old);
        Button change_next = (Button) findViewById(R.id.change_next);
        scrollview = (ScrollView) findViewById(R.id.scrollview);
        change_next.setOnClickListener(this);
        back.setOnClickListener(this);
        // Prefills the phone from the "transition" preferences. If no phone is stored, getString
        // returns null and the field is left empty.
        SharedPreferences datas = getSharedPreferences("transition", MODE_PRIVATE);
        String phone = datas.getString("phone", null);
        change_phone.setText(phone);
        // Both watchers compute a space-stripped copy of the text but discard it, so they never
        // change or validate the input.
        change_New.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String trim = change_New.getText().toString().trim().replaceAll(" ", "");

            }
        });change_Old.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String trim = change_Old.getText().toString().trim().replaceAll(" ", "");
            }
        });
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back://返回
                // Ignores taps within 500 ms of the last accepted tap so a double tap cannot
                // finish or submit twice.
                if (System.currentTimeMillis() - lastClick <= 500) {
                    return;
                }
                lastClick = System.currentTimeMillis();
                finish();
                break;
            case R.id.change_GetCode://获取验证码
                if (System.currentTimeMillis() - lastClick <= 500) {
                    return;
                }
                lastClick = System.currentTimeMillis();
                String phone = change_phone.getText().toString().trim();
                // The phone must be non-empty, start with '1' and be exactly 11 characters long.
                // For example, a 10-character number starting with '1' passes the second check but
                // is rejected by the length check.
                if(TextUtils.isEmpty(phone)){
                    MyDialog.dialog_one(ChangePasswordActivity.this,"请输入手机号");
                }else if(phone.charAt(0)!='1'){
                    MyDialog.dialog_one(ChangePasswordActivity.this,"请输入正确的手机号");
                }else if(phone.length()!=11){
                    MyDialog.dialog_one(ChangePasswordActivity.this,"请输入正确的手机号");
                }else{
                Map<String, String> map = new HashMap<String, String>();
                map.put("phone", change_phone.getText().toString().trim());
                map.put("type", "2");
                // The request carries the phone and a fixed "type" value. Because the UI work in
                // this callback goes through runOnUiThread, views are only touched on the main
                // thread whichever thread delivers the response.
                NetworkUtils.sendPost("https://api.service.example/taxiApp/user/phoneYz", map, ChangePasswordActivity.this, new NetworkUtils.HttpCallback() {
                    @Override
                    public void onSuccess(JSONObject res) {

                        if (res == null) {
                            return;
                        }
                        try {
                            int code = res.getInt("code");
                            // The countdown starts only when code is 1 and msg equals the expected
                            // success text. Code 1 with any other msg shows nothing, and any other
                            // code shows the server's msg as a toast.
                            if (code == 1) {
                                final String msg0 = res.getString("msg");
                                if (TextUtils.equals(msg0,"成功")) {
                                    runOnUiThread(new Runnable() {
                                        public void run() {
                                            //60*1000 是总毫秒数；1000是计时间隔,1000ms
                                            timeCount = new TimeCount(60000, 1000);
                                            timeCount.start();
                                            MyDialog.dialog_one(ChangePasswordActivity.this, "验证码发送成功");
                                        }
                                    });

                                }
                            } else {
                                final String msg = res.getString("msg");
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        ToastUtils.showToast(ChangePasswordActivity.this, msg);
                                    }
                                });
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
                break;
            case R.id.change_next:
                if (System.currentTimeMillis() - lastClick <= 500) {
                    return;
                }
                lastClick = System.currentTimeMillis();
                submit();
                break;
        }
    }

    /**
     * Validation stops at the first failing check and shows a dialog. The order is: phone, then a
     * 6-character code, then a 6 to 20 character new password that PasswordFormatUtils.isPassword
     * accepts, then a confirmation equal to it.
     */
    private void submit() {
        String phone =change_phone.getText().toString().trim();
        if(TextUtils.isEmpty(phone)){
            MyDialog.dialog_one(ChangePasswordActivity.this,"请输入手机号");
            return;
        }else {
            if(phone.charAt(0)!='1'){
                MyDialog.dialog_one(ChangePasswordActivity.this,"请输入正确的手机号");
                return;
            }
            if(phone.length()!=11){
                MyDialog.dialog_one(ChangePasswordActivity.this,"请输入正确的手机号");
                return;
            }
        }
        String login_code = change_Code_Et.getText().toString().trim();
        if(TextUtils.isEmpty(login_code)){
            MyDialog.dialog_one(ChangePasswordActivity.this,"请输入验证码");
            return;
        }else {
            if(login_code.length()!=6){
                MyDialog.dialog_one(ChangePasswordActivity.this,"请输入正确的密码");
                return;
            }

        }

        String pwd = change_New.getText().toString().trim();
        if(TextUtils.isEmpty(pwd)){
            MyDialog.dialog_one(ChangePasswordActivity.this,"请输入密码");
            return;
        }else {
            // The length is checked on the trimmed text. For example, "  abc12  " trims to 5
            // characters and is rejected.
            if(pwd.length()>20||pwd.length()<6){
                MyDialog.dialog_one(ChangePasswordActivity.this,"请按照要求输入密码");
                return;
            }

            boolean allDigitWords = PasswordFormatUtils.isPassword(pwd);
            if (!allDigitWords){
                MyDialog.dialog_one(ChangePasswordActivity.this,"输入6-20位数字和字母组合密码");
                return;
            }
        }
        String old_code = change_Old.getText().toString().trim();
        if(TextUtils.isEmpty(old_code)){
            MyDialog.dialog_one(ChangePasswordActivity.this,"请输入确认密码");
            return;
        }else {
              // TextUtils.equals compares exactly, so a difference in case or inner spaces counts
              // as a mismatch.
              if(!TextUtils.equals(pwd,old_code)){
                  MyDialog.dialog_one(ChangePasswordActivity.this,"两次密码不一样");
                  return;
              }
              }
        Map<String, String> map = new HashMap<String, String>();
        map.put("phone", phone);
        // Only the MD5 value from Encrypt.md5 is sent, never the plain password.
        String md5 = Encrypt.md5(pwd);
        map.put("password",md5 );
        map.put("phoneYz", login_code);
          NetworkUtils.sendPost("https://api.service.example/taxiApp/user/upPassword", map, ChangePasswordActivity.this, new NetworkUtils.HttpCallback() {
              @Override
              public void onSuccess(JSONObject res) {
                if (res == null) {
                    return;
                }
                try {
                    int code = res.getInt("code");
                    final String msg = res.getString("msg");
                    // On success the stored phone and userId are removed from "transition" and the
                    // token from "tokens", so the user must sign in again. The success dialog is
                    // then shown.
                    if (code == 1) {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                SharedPreferences mHelper = getSharedPreferences("transition", MODE_PRIVATE);
                                SharedPreferences.Editor editor = mHelper.edit();
                                editor.remove("phone");
                                editor.remove("userId");
                                editor.apply();
                                //移除token
                                SharedPreferences.Editor edit = getSharedPreferences("tokens", MODE_PRIVATE).edit();
                                edit.remove("token");
                                edit.apply();
                                // Uses this class's own dialog_one, whose confirm button finishes
                                // the activity, unlike MyDialog.dialog_one used for errors.
                                dialog_one(ChangePasswordActivity.this, "修改成功").show();
                            }
                        });
                    } else {
                        // Codes -1 and every other non-1 code are handled the same way: the
                        // server's msg is shown in a MyDialog.
                        if (code == -1) {
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    MyDialog.dialog_one(ChangePasswordActivity.this, msg);
                                }
                            });
                        } else {
                            res.getString("msg");
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    MyDialog.dialog_one(ChangePasswordActivity.this, msg);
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
     * Builds a full-screen, title-less dialog with a semi-transparent line_font background at
     * alpha 200 of 255, showing the given text. The caller must call show on the returned dialog.
     */
    public Dialog dialog_one(final ChangePasswordActivity context, String stringvalues) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Drawable d = new ColorDrawable(ContextCompat.getColor(context, R.color.line_font));
        d.setAlpha(200);
        dialog.setContentView(R.layout.dialog);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setBackgroundDrawable(d);
        dialog.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Dismisses the dialog, sets result code 200 and finishes the activity, so the
                // calling screen can tell the password was changed.
                context.setResult(REQUEST_CODE_200);
                context.finish();
            }
        });
        // Touching outside the dialog does not close it, so the confirm button is the way out of
        // the success message.
        dialog.setCanceledOnTouchOutside(false);
        TextView customText = (TextView) dialog.findViewById(R.id.customText);
        customText.setText(stringvalues);
        return dialog;
    }
    //内部类
    private class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {//计时完毕时触发
            // When the countdown ends, the button becomes clickable again with its retry label and
            // theme_black color.
            change_GetCode.setText("重新获取验证码");
            change_GetCode.setClickable(true);
            change_GetCode.setTextColor(getResources().getColor(R.color.theme_black));
        }

        @Override
        public void onTick(long millisUntilFinished) {//计时过程显示
            // During the countdown the button is not clickable, so no new code can be requested.
            // The seconds shown are whole seconds rounded down, so 45300 ms left displays 45.
            change_GetCode.setClickable(false);
            change_GetCode.setText("重新获取(" + millisUntilFinished / 1000 + ")");
            change_GetCode.setTextColor(getResources().getColor(R.color.text_11));
        }
    }
}
