/*
 * Checks the user's payment password before the fingerprint-payment status can be changed.
 * initview reads the phone number from the "transition" preferences and the target status from the
 * launching intent. When the password view reports finished input, onInputFinish posts the phone
 * and the hashed password to the server. A reply code of 1 opens FingerprintAuthenticationActivity
 * with status and phone and closes this screen. Any other code clears the entry and shows the
 * server message in a dialog.
 */
package com.quarilor.consumer_android.Activity.Pay;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.inputmethod.InputMethodManager;

import com.quarilor.consumer_android.Base.BaseActivity;
import com.quarilor.consumer_android.R;
import com.quarilor.consumer_android.Utils.Encrypt;
import com.quarilor.consumer_android.Utils.MyDialog;
import com.quarilor.consumer_android.Utils.NetworkUtils;
import com.quarilor.consumer_android.Utils.PasswordInputView;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CertificationActivity extends BaseActivity implements PasswordInputView.OnInputFinishListener {



    private PasswordInputView et_verification;
    /**
     * Kept from onCreate so initview can read the status extra from it.
     */
    private Intent intent;
    /**
     * status is only passed on to the next screen. phone comes from preferences and is null if the
     * key was never written; that null goes into the request map unchanged.
     */
    private String status,phone;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_certification);
        intent = getIntent();
        // Must follow setContentView, because initview looks up password_view in the inflated
        // layout.
        initview();
    }

    private void initview() {
        SharedPreferences transition = getSharedPreferences("transition", MODE_PRIVATE);
        phone = transition.getString("phone", null);
        if (intent!=null){
            status = intent.getStringExtra("status");//获取要修改的指纹状态
        }
        et_verification = findViewById(R.id.password_view);
        // Registers this activity so onInputFinish fires when the view reports completed input.
        et_verification.setOnInputFinishListener(this);

    }


    //获取输入框的密码
    @Override
    public void onInputFinish(String input_password) {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("phone",phone);
        // The typed password goes into the request only after passing through Encrypt.md5.
        hashMap.put("payPassword", Encrypt.md5(input_password));
        NetworkUtils.sendPost("https://api.carpool.example/userCarpool/user/checkPayPassword", hashMap, this,
                new NetworkUtils.HttpCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        // A null response ends the callback silently and leaves the typed entry in
                        // place.
                        if (response == null) {
                            return;
                        }
                        // getInt and getString throw JSONException for a missing or mistyped key;
                        // that is only printed, so the screen does not change.
                        try {
                            final int code = response.getInt("code");
                            final String message = response.getString("message");
                            if (code == 1) {
                                // View changes are posted through runOnUiThread so they run on the
                                // main thread, whichever thread delivers the callback.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        //输入法隐藏
                                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                                        // getSystemService can return null, hence the check before
                                        // hiding the keyboard.
                                        if (imm != null) {
                                            imm.hideSoftInputFromWindow(et_verification.getWindowToken(), 0);
                                        }
                                        Intent intentt = new Intent(CertificationActivity.this, FingerprintAuthenticationActivity.class);
                                        intentt.putExtra("status",status);//传递要修改的状态
                                        intentt.putExtra("phone",phone);//传递当前手机号
                                        startActivity(intentt);
                                        CertificationActivity.this.finish();
                                        // This still works after finish, because finish only
                                        // schedules the activity's destruction.
                                        et_verification.setText("");
                                    }
                                });
                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Clearing the view lets the user retype the password from
                                        // empty after the error dialog.
                                        et_verification.setText("");
                                        MyDialog.dialog_one(CertificationActivity.this,message);
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
}
