/*
 * Asks the user to re-enter their password before letting them change the phone number shown on
 * screen. Submitting runs two chained POSTs. The first, keyed by phone, returns a salt and an sjc
 * value; the second sends md5(md5(password) + salt) together with that sjc and the phone. A
 * success code opens ChangePhoneActivity for result, and when that screen reports back this screen
 * passes the same result to its caller and closes. Error codes show dialogs, and all UI work from
 * the callbacks is posted with runOnUiThread.
 */
package com.quarilor.consumer_android.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarilor.consumer_android.Base.BaseActivity;
import com.quarilor.consumer_android.R;
import com.quarilor.consumer_android.Utils.Encrypt;
import com.quarilor.consumer_android.Utils.MyDialog;
import com.quarilor.consumer_android.Utils.NetworkUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class VerifyActivity extends BaseActivity  implements View.OnClickListener {

    /**
     * Time in milliseconds of the last accepted save tap, used to drop repeated taps.
     */
    private long lastClick;//点击LastTime
    private EditText verify_password;
    private TextView verify_phone;
    private String phone;
    /**
     * Passed on to ChangePhoneActivity; defaults to 0 when the intent has no "id" extra.
     */
    private int id;
    /**
     * Used both as the request code for ChangePhoneActivity and as the result code expected back
     * and returned to this screen's caller.
     */
    private final int REQUEST_CODE_200=200;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify);
        //获取数据
        initView();
    }

    private void initView() {
        verify_password = findViewById(R.id.verify_password);
        Button verify_save = findViewById(R.id.verify_save);
        verify_phone = findViewById(R.id.verify_phone);
        ImageView back = findViewById(R.id.back);

        back.setOnClickListener(this);
        verify_save.setOnClickListener(this);


        Intent intent = getIntent();
        phone = intent.getStringExtra("phone");
        intent.getStringExtra("password");
        id=intent.getIntExtra("id",0);
        // The phone is shown here and later read back from this TextView for both requests;
        // without the extra, the view keeps its layout text.
        if (phone!=null){
            verify_phone.setText(phone);
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){
            case R.id.back:
                finish();
                break;
            case R.id.verify_save:
                // A second tap within one second is ignored. For example, taps at 10,000 ms and
                // 10,800 ms give 800 ≤ 1000, so only the first submits, while a tap at 11,200 ms
                // would go through.
                if (System.currentTimeMillis() - lastClick <= 1000)
                    return;
                lastClick = System.currentTimeMillis();
                submit();
                break;
            default:
                break;
        }
    }

    private void submit() {
        // validate
        String password = verify_password.getText().toString().trim();
        // Empty input, after trimming, stops here with a dialog and no request.
        if (TextUtils.isEmpty(password)) {
            MyDialog.dialog_one(this, "请输入密码");
            return;
        }

         // Input shorter than six characters is rejected locally with a password-error dialog
         // before any network call.
         if (password.length()<6){
            MyDialog.dialog_one(this, "密码错误");
            return;
        }
        //网络请求
        HashMap<String, String> map = new HashMap<>();
        // The first request carries only the phone; the password is sent only in the second
        // request, and only in hashed form.
        map.put("phone", verify_phone.getText().toString().trim());
        //密码加密  先获取salt以及sjc
        NetworkUtils.sendPost("https://api.app-service.example/taxiApp/user/log",map, this, new NetworkUtils.HttpCallback() {
            @Override
            public void onSuccess(JSONObject res) {

                // A null response is ignored and no dialog is shown.
                if (null==res){
                    return;
                }

                try {
                    int code = res.getInt("code");
                    // Code 1 means salt and sjc are present; any other code shows the server's
                    // msg, or a fallback text when msg is absent.
                    if (code==1){
                        JSONObject data = res.getJSONObject("data");
                        String salt = data.getString("salt");
                        int sjc = data.getInt("sjc");
                        HashMap<String,String> maps=new HashMap<>();
                        maps.put("phone",verify_phone.getText().toString().trim());
                        // Reads the field again rather than the validated local value, so the hash
                        // covers whatever the field holds when this response arrives; the inner
                        // MD5 result is concatenated with the salt and hashed once more.
                        String password = Encrypt.md5(Encrypt.md5(verify_password.getText().toString().trim()) + salt);
                        maps.put("password",password);
                        // sjc from the first response is sent back unchanged, as a string.
                        maps.put("sjc",String.valueOf(sjc));

                        NetworkUtils.sendPost("https://api.app-service.example/taxiApp/user/logYz",maps, VerifyActivity.this, new NetworkUtils.HttpCallback() {
                            @Override
                            public void onSuccess(JSONObject res) {
                                if (null==res){
                                    return;
                                }
                                try {
                                    int code = res.getInt("code");
                                    // Only code 1 moves on; -1 and -8 show dialogs and any other
                                    // code does nothing.
                                    if (code==1){
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                 Intent intent=new Intent(VerifyActivity.this,ChangePhoneActivity.class);
                                                 intent.putExtra("phone",phone);
                                                 intent.putExtra("id",id);

                                                 // Started for result so onActivityResult can close
                                                 // this screen once ChangePhoneActivity returns
                                                 // result code 200.
                                                 startActivityForResult(intent,REQUEST_CODE_200);

                                            }
                                        });


                                    }else if (code==-1){
                                        res.getString("msg");

                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Code -1 is shown as a fixed password-error dialog.
                                                MyDialog.dialog_one(VerifyActivity.this, "密码错误，请重新输入！！！");
                                            }
                                        });
                                    }else if (code==-8){
                                        String msg1 = res.getString("msg");
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                               // Code -8 shows the server's own message through
                                               // MyDialog.dialog_phone.
                                               MyDialog.dialog_phone(VerifyActivity.this,msg1);
                                            }
                                        });
                                    }
                                } catch (JSONException e) {
                                    // A malformed body, such as a missing code field or a missing
                                    // msg for -8, is only logged.
                                    e.printStackTrace();
                                }

                            }

                            @Override
                            public void onError(String msg) {
                                super.onError(msg);
                                Log.e("TAG", "onError: " + msg );
                            }
                        });

                    }else {
                        String msg = res.optString("msg", "验证失败");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                MyDialog.dialog_one(VerifyActivity.this, msg);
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
                // Failures of the first request are only logged, so no dialog appears and the user
                // can tap save again after one second.
                Log.e("TAG", "onError: " + msg );
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both the request code and the result code must be 200; any other return leaves this
        // screen open.
        if (requestCode==REQUEST_CODE_200&&resultCode==REQUEST_CODE_200){
            // Passes 200 up so the screen that opened this one sees the same result, then closes.
            setResult(REQUEST_CODE_200);
            finish();
        }
    }
}
