/*
 * Password reset screen: the user enters a phone number, requests an SMS code, then types the code
 * and a new password twice. The code button posts to phoneYz and, on a success reply, starts a
 * 60-second TimeCount that keeps the button unclickable and shows the seconds left. The next
 * button runs submit, which checks the fields in order, stops at the first failure with a dialog,
 * and posts the phone, the MD5 of the new password and the code to upPassword. Both buttons share
 * lastClick, and timeCount is cancelled in onDestroy.
 */
package com.quarilor.consumer_android.Activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.quarilor.consumer_android.Base.BaseActivity;
import com.quarilor.consumer_android.R;
import com.quarilor.consumer_android.Utils.ControlKeyboardLayoutUtils;
import com.quarilor.consumer_android.Utils.Encrypt;
import com.quarilor.consumer_android.Utils.MyDialog;
import com.quarilor.consumer_android.Utils.NetworkUtils;
import com.quarilor.consumer_android.Utils.PasswordFormatUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

//忘记密码页面

public class ForgetActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Time in ms of the last accepted tap on either the code button or the next button.
     */
    private long lastClick;
    private EditText forget_phone;
    private EditText forget_Code_Et;
    private TextView forget_GetCode;
    private EditText forget_New;
    private EditText forget_Old;
    private ScrollView scrollview;
    /**
     * Created only after a successful code request, so it is null until then; onDestroy checks for
     * that.
     */
    private TimeCount timeCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget);
        initView();
        ControlKeyboardLayoutUtils.controlKeyboardLayout(scrollview, this);
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops later onTick and onFinish calls from touching views of a destroyed
        // screen.
        if (timeCount != null) {
            timeCount.cancel();
        }
        super.onDestroy();
    }

    private void initView() {
        forget_phone = (EditText) findViewById(R.id.forget_phone);
        forget_Code_Et = (EditText) findViewById(R.id.forget_Code_Et);
        forget_GetCode = (TextView) findViewById(R.id.forget_GetCode);
        forget_New = (EditText) findViewById(R.id.forget_New);
        forget_Old = (EditText) findViewById(R.id.forget_Old);
        Button forget_next = (Button) findViewById(R.id.forget_next);
        scrollview = findViewById(R.id.scrollview);
        forget_GetCode.setOnClickListener(this);
        forget_next.setOnClickListener(this);
        ImageView back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(this);

        forget_New.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String trim = forget_New.getText().toString().trim().replaceAll(" ", "");
            }
        });

        forget_Old.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String trim = forget_Old.getText().toString().trim().replaceAll(" ", "");
            }
        });

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.forget_GetCode:
                // Shared with forget_next: a tap on either button within 500 ms of the last
                // accepted tap is ignored.
                if ((System.currentTimeMillis() - lastClick) <= 500) {
                    return;
                }
                lastClick = System.currentTimeMillis();

                String phone = forget_phone.getText().toString().trim();
                if (TextUtils.isEmpty(phone)) {
                    MyDialog.dialog_one(this, "请输入手机号");
                    return;
                }

                // The empty check above must come first, since charAt(0) throws on an empty
                // string. A number must be 11 characters long and start with '1'; only the length
                // and first character are checked.
                if (phone.charAt(0) != '1' || phone.length() != 11) {
                    MyDialog.dialog_one(this, "请输入正确的手机号");
                    return;
                }


                Map<String,String> map=new HashMap<>();
                map.put("phone",forget_phone.getText().toString().trim());
                map.put("type","2");

                NetworkUtils.sendPost(("https://api.shop.example/taxiApp/user/phoneYz"),map, this, new NetworkUtils.HttpCallback() {
                    @Override
                    public void onSuccess(JSONObject res) {
                        // A null reply is ignored without any message.
                        if (res==null)
                            return;
                        try {
                            int code = res.getInt("code");
                            // The countdown starts only when code is 1 and msg equals the expected
                            // success text; any other reply leaves the button as it was and shows
                            // nothing.
                            if (code==1) {
                                if (TextUtils.equals(res.getString("msg"),"成功")){
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // 60 000 ms in total with one tick per second; each
                                            // successful request stores a new timer in the field.
                                            timeCount = new TimeCount(60000, 1000);
                                            timeCount.start();
                                            MyDialog.dialog_one(ForgetActivity.this,"验证码发送成功");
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
                        Log.e("TAG", "onError: "+msg );
                    }
                });

                break;
            case R.id.forget_next:
                if ((System.currentTimeMillis() - lastClick) <= 500) {
                    return;
                }
                lastClick = System.currentTimeMillis();
                submit();

                break;
        }
    }

    private void submit(){
        // Checks run in order and stop at the first failure: phone format, code present and 6
        // characters, password present and 6 to 20 characters, PasswordFormatUtils format,
        // confirmation present and equal.
        String phone = forget_phone.getText().toString().trim();
        if (TextUtils.isEmpty(phone) || phone.length() != 11||phone.charAt(0)!='1') {
            MyDialog.dialog_one(this, "请输入正确的手机号");
            return;
        }
        String Et = forget_Code_Et.getText().toString().trim();
        if (TextUtils.isEmpty(Et)) {
            MyDialog.dialog_one(this, "请输入验证码");
            return;
        }
        if (Et.length() != 6) {
            MyDialog.dialog_one(this, "请输入正确的验证码");
            return;
        }
        String New = forget_New.getText().toString().trim();
        if (TextUtils.isEmpty(New)) {
            MyDialog.dialog_one(this, "请输入密码");
            return;
        }
        // Inclusive bounds: 6 and 20 characters pass, 5 or 21 fail.
        if (New.length() > 20 || New.length() < 6) {
            MyDialog.dialog_one(this, "请按照要求输入密码");
            return;
        }
        if(!PasswordFormatUtils.isPassword(New)){
            MyDialog.dialog_one(this, "输入6-20位数组和字母组合密码");
            return;
        }
        String Old = forget_Old.getText().toString().trim();
        if (TextUtils.isEmpty(Old)) {
            MyDialog.dialog_one(this, "请输入确认密码");
            return;
        }
        // Both values were trimmed, so leading or trailing spaces in either field don't cause a
        // mismatch.
        if (!TextUtils.equals(New, Old)) {
            MyDialog.dialog_one(this, "两次密码不一致");
            return;
        }


        Map<String,String> map=new HashMap<>();
        map.put("phone",phone);
        // The password goes out as Encrypt.md5(New), not as typed; the code is sent as phoneYz.
        map.put("password",Encrypt.md5(New));
        map.put("phoneYz",Et);

        NetworkUtils.sendPost(("https://api.shop.example/taxiApp/user/upPassword"),map, this, new NetworkUtils.HttpCallback() {
            @Override
            public void onSuccess(JSONObject res) {
                if (res==null)
                    return;
                try {
                    int code = res.getInt("code");
                    // msg is read before the code check; on code 1 the screen closes without a
                    // message, otherwise msg is shown in a dialog.
                    final String msg = res.getString("msg");
                    if (code==1) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                finish();
                            }
                        });
                    }else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                MyDialog.dialog_one(ForgetActivity.this,msg);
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
                Log.e("TAG", "onError: "+msg );
            }
        });
    }

    // 计算获取验证码60秒
    private class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onTick(long millisUntilFinished) {//计时过程显示
            // Each tick keeps the button unclickable and shows whole seconds left; integer
            // division turns 59 999 ms into 59.
            forget_GetCode.setClickable(false);//防止重复点击
            forget_GetCode.setText("重新获取(" + millisUntilFinished / 1000 + ")");
            forget_GetCode.setTextColor(getResources().getColor(R.color.text_11));
        }

        @Override
        public void onFinish() {//计时完毕时触发
            // When the 60 seconds run out, the label, clickability and colour go back so a new
            // code can be requested.
            forget_GetCode.setText("重新获取验证码");
            forget_GetCode.setClickable(true);
            forget_GetCode.setTextColor(getResources().getColor(R.color.theme_black));
        }
    }
}
