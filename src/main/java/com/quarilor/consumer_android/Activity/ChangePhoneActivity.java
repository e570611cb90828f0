/*
 * Binds a phone number to a third-party login, or changes the phone number of an existing account,
 * after SMS verification. A missing "phone" intent extra selects bind mode and a present one
 * selects change mode; initView reads the extras and submit branches on them. Requesting a code
 * posts the typed number, and a success reply starts a 60-second countdown on the get-code button.
 * Bind mode chains two POSTs, stores the phone and userId, sets a JPush alias, opens MainActivity
 * and posts "successfully" on EventBus. Change mode clears the stored phone, userId and token,
 * then shows a dialog that finishes with result 200. The activity also takes referral codes from
 * EventBus strings and can open a camera-gated scan screen.
 */
package com.quarilor.consumer_android.Activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import cn.jiguang.verifysdk.api.JVerificationInterface;
import cn.jiguang.verifysdk.api.RequestCallback;
import cn.jpush.android.api.JPushInterface;

import com.quarilor.consumer_android.Base.BaseActivity;
import com.quarilor.consumer_android.R;
import com.quarilor.consumer_android.Utils.MyDialog;
import com.quarilor.consumer_android.Utils.NetworkUtils;
import com.quarilor.consumer_android.Utils.SpUtils;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.PermissionRequest;

public class ChangePhoneActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Result code passed to setResult when the confirm button of the success dialog is pressed
     * after a phone change.
     */
    private final int REQUEST_CODE_200 = 200;
    private EditText change_phone;
    private EditText change_code;
    private TextView change_GetCode;
    /**
     * Phone number from the launching intent. Null selects bind mode; a non-null value selects
     * change mode and is sent as the old number in the "phone" field.
     */
    private String phone;
    /**
     * The profile values from the intent are sent unchanged as fields of the bind request, and any
     * of them may be null.
     */
    private String username;
    private String sex;
    private String imageUrl;
    private String openId;
    /**
     * Account id from the intent, 0 when the extra is absent. Only the change request sends it.
     */
    private int id;
    private EditText register_referralCode;
    /**
     * Set again on each successful code request and kept so that onDestroy can cancel the running
     * countdown.
     */
    private TimeCount timeCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_phone);
        initView();
    }

    private void initView() {
        // EventBus throws if the same subscriber registers twice, so registration is checked
        // first.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        ImageView back = findViewById(R.id.back);
        back.setOnClickListener(this);
        change_phone = findViewById(R.id.change_phone);
        change_code = findViewById(R.id.change_code);
        register_referralCode = findViewById(R.id.register_referralCode);
        ImageView register_scan = findViewById(R.id.register_scan);
        TextView title = findViewById(R.id.title);
        change_GetCode = findViewById(R.id.change_GetCode);
        change_GetCode.setOnClickListener(this);
        Button change_submit = findViewById(R.id.change_submit);
        change_submit.setOnClickListener(this);
        register_scan.setOnClickListener(this);
        Intent intent = getIntent();
        openId = intent.getStringExtra("openId");
        username = intent.getStringExtra("username");
        sex = intent.getStringExtra("sex");
        imageUrl = intent.getStringExtra("imageUrl");
        phone = intent.getStringExtra("phone");
        id = intent.getIntExtra("id", 0);

        // Bind mode changes the title and hint to ask for a number to bind. Change mode keeps the
        // layout defaults.
        if (phone == null) {
            title.setText("绑定手机号");
            change_phone.setHint("请输入手机号用于绑定");
        }

        // Prefills the referral field from a saved code only when one exists, so an empty value
        // never clears it.
        String code = SpUtils.getCode();
        if (!TextUtils.isEmpty(code)) {
            register_referralCode.setText(code);
        }
    }

    /**
     * Receives every String posted on EventBus, on the main thread, and keeps only its last six
     * characters as the referral code, so a message ending in "AB12CD" fills in "AB12CD". Empty or
     * null messages are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetMessage(String mss) {
        if (TextUtils.isEmpty(mss)) return;
        String substring = mss.substring(mss.length() - 6, mss.length());
        register_referralCode.setText("");
        register_referralCode.setText(substring);
    }

    /**
     * Shared by the scan, get-code and submit buttons. A click less than 1000 ms after the last
     * accepted click on any of the three is dropped. The timestamp is updated before validation,
     * so a rejected number still starts a new window; for example, get-code at t=0 followed by
     * submit at t=800 ms does nothing.
     */
    private long lastClick;
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.register_scan:
                if ((System.currentTimeMillis() - lastClick) <= 1000) {
                    return;
                }
                lastClick = System.currentTimeMillis();
                methodRequiresTwoPermission();
                break;
            case R.id.change_GetCode:
                if ((System.currentTimeMillis() - lastClick) <= 1000) {
                    return;
                }
                lastClick = System.currentTimeMillis();
                // Shadows the phone field. A number is accepted only if it is non-empty, starts
                // with '1' and has exactly 11 characters: "12345678901" passes, while
                // "22345678901" or a 10-digit number shows the format error.
                String phone = change_phone.getText().toString().trim();
                if (TextUtils.isEmpty(phone)) {
                    MyDialog.dialog_one(this, "请输入手机号");
                    return;
                }
                if (phone.charAt(0) != '1') {
                    MyDialog.dialog_one(this, "请输入正确的手机号");
                    return;
                }
                if (phone.length() != 11) {
                    MyDialog.dialog_one(this, "请输入正确的手机号");
                    return;
                }
                HashMap<String, String> map = new HashMap<>();
                map.put("phone", change_phone.getText().toString().trim());
                // The type value "6" is sent as given, together with the trimmed number.
                map.put("type", "6");
                NetworkUtils.sendPost("https://api.app.example/taxiApp/user/phoneYz", map, this, new NetworkUtils.HttpCallback() {
                    @Override
                    public void onSuccess(JSONObject res) {
                        // The countdown starts only when code is 1 and msg equals the success
                        // text. Any other reply, or a reply missing either key, is printed or
                        // dropped without telling the user.
                        if (res == null) return;
                        try {
                            int code = res.getInt("code");
                            String msg = res.getString("msg");
                            if (code == 1 && TextUtils.equals(msg, "成功")) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Runs 60000 ms with 1000 ms ticks. Each tick shows
                                        // millisUntilFinished / 1000 whole seconds, so 45500 ms
                                        // left shows 45.
                                        timeCount = new TimeCount(60000, 1000);
                                        timeCount.start();
                                        MyDialog.dialog_one(ChangePhoneActivity.this, "验证码发送成功");
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(String e) {
                        super.onError(e);
                        // A network failure is only logged here and the countdown never starts, so
                        // the user can request a code again at once.
                        Log.e("TAG", "onError: " + e);
                    }
                });
                break;
            case R.id.change_submit:
                if ((System.currentTimeMillis() - lastClick) <= 1000) {
                    return;
                }
                lastClick = System.currentTimeMillis();
                // Hides the soft keyboard through the decor view's window token before validating
                // and sending the form.
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                }
                submit();
                break;
        }

    }

    /**
     * Checks the phone number the same way as the get-code path and then requires a non-empty
     * code. The this.phone value from the intent decides whether the request is a bind or a
     * change.
     */
    private void submit() {
        String phone = change_phone.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            MyDialog.dialog_one(this, "请输入手机号");
            return;
        }
        if (phone.charAt(0) != '1') {
            MyDialog.dialog_one(this, "请输入正确的手机号");
            return;
        }
        if (phone.length() != 11) {
            MyDialog.dialog_one(this, "请输入正确的手机号");
            return;
        }
        String code = change_code.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            MyDialog.dialog_one(this, "请输入验证码");
            return;
        }

        // Bind mode: the first request verifies the code against the login profile. A code-1 reply
        // leads to a second request for the account's personal data.
        if (this.phone == null) {
            HashMap<String, String> map = new HashMap<>();
            map.put("phone", phone);
            map.put("phoneYz", code);
            map.put("openId", openId);
            map.put("username", username);
            map.put("sex", sex);
            map.put("imageUrl", imageUrl);
            // May be an empty string when no referral code was typed, scanned or saved.
            map.put("txReferralCode", register_referralCode.getText().toString().trim());

            NetworkUtils.sendPost("https://api.app.example/taxiApp/user/weChatLog", map, this, new NetworkUtils.HttpCallback() {
                @Override
                public void onSuccess(JSONObject res) {
                    if (res == null) return;
                    try {
                        int code = res.getInt("code");
                        String msg = res.getString("msg");
                        // Only code 1 goes on to read data.userId. Any other code shows the server
                        // msg in an error dialog.
                        if (code == 1) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // This id from the first reply is the one stored in
                                        // preferences. The push alias below uses the userId from
                                        // the second reply.
                                        String id = res.getJSONObject("data").getString("userId");
                                        HashMap<String, String> map = new HashMap<>();
                                        map.put("phone", phone);
                                        map.put("userId", id);
                                        NetworkUtils.sendPost("https://api.app.example/taxiApp/user/ifPersonageMessage", map, ChangePhoneActivity.this, new NetworkUtils.HttpCallback() {
                                            @Override
                                            public void onSuccess(JSONObject res) {
                                                if (res == null) return;
                                                try {
                                                    int code = res.getInt("code");
                                                    // Code 1 sets the alias, stores the credentials and
                                                    // navigates. Code -1 navigates the same way without
                                                    // the alias or storage. Any other code shows the
                                                    // server msg.
                                                    if (code == 1) {
                                                        String userId = res.getJSONObject("data").getString("userId");
                                                        runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                JPushInterface.setAlias(ChangePhoneActivity.this, 0, userId);
                                                                // Replaces phone and userId in the "transition"
                                                                // preferences file. apply writes them to disk
                                                                // asynchronously.
                                                                SharedPreferences transition = getSharedPreferences("transition", MODE_PRIVATE);
                                                                SharedPreferences.Editor edit = transition.edit();
                                                                edit.remove("phone");
                                                                edit.remove("userId");
                                                                edit.putString("phone", phone);
                                                                edit.putString("userId", id);
                                                                edit.apply();
                                                                MainActivity.newIntent(ChangePhoneActivity.this, "", "ChangePhoneActivity");
                                                                finish();
                                                                // Posted after finish, so other subscribers, such as
                                                                // the screen that launched this flow, still receive
                                                                // it because unregistering happens later in
                                                                // onDestroy.
                                                                EventBus.getDefault().post("successfully");
                                                                // Closes the one-click login authorization screen if
                                                                // one is open. The result callback is left empty, so
                                                                // failures are ignored.
                                                                JVerificationInterface.dismissLoginAuthActivity(true, new RequestCallback<String>() {
                                                                    @Override
                                                                    public void onResult(int i, String s) {

                                                                    }
                                                                });
                                                            }
                                                        });
                                                    } else if (code == -1) {
                                                        runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                MainActivity.newIntent(ChangePhoneActivity.this, "", "ChangePhoneActivity");
                                                                finish();
                                                                EventBus.getDefault().post("successfully");
                                                                JVerificationInterface.dismissLoginAuthActivity(true, new RequestCallback<String>() {
                                                                    @Override
                                                                    public void onResult(int i, String s) {

                                                                    }
                                                                });
                                                            }
                                                        });
                                                    } else {
                                                        runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                MyDialog.dialog_one(ChangePhoneActivity.this, res.optString("msg"));
                                                            }
                                                        });
                                                    }
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                    runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            MyDialog.dialog_one(ChangePhoneActivity.this, res.optString("msg", "登录失败"));
                                                        }
                                                    });
                                                }
                                            }

                                            @Override
                                            public void onError(String e) {
                                                super.onError(e);
                                                Log.e("TAG", "onError: " + e);
                                            }
                                        });
                                    } catch (JSONException e) {
                                        // A missing data.userId in the first reply is only
                                        // printed, so the user sees no dialog and stays on this
                                        // screen.
                                        e.printStackTrace();
                                    }
                                }
                            });
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    MyDialog.dialog_one(ChangePhoneActivity.this, msg);
                                }
                            });
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(String e) {
                    // Failures of the bind request have no handling beyond the base callback.
                    super.onError(e);
                }
            });
        } else {
            // Change mode sends the old phone from the intent, the account id, the new number as
            // userPhone, and the SMS code.
            HashMap<String, String> map = new HashMap<>();
            map.put("phone", this.phone);
            map.put("id", String.valueOf(this.id));
            map.put("userPhone", phone);
            map.put("phoneYz", code);
            NetworkUtils.sendPost("https://api.app.example/taxiApp/user/updateUserPhone", map, this, new NetworkUtils.HttpCallback() {
                @Override
                public void onSuccess(JSONObject res) {
                    if (res == null) return;
                    try {
                        int code = res.getInt("code");
                        String msg = res.getString("msg");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // On success the stored phone, userId and token are removed, which
                                // drops the saved session. The local success dialog then ends the
                                // activity with REQUEST_CODE_200 once it is confirmed.
                                if (code == 1) {
                                    SharedPreferences transition = getSharedPreferences("transition", MODE_PRIVATE);
                                    SharedPreferences.Editor edit = transition.edit();
                                    edit.remove("phone");
                                    edit.remove("userId");
                                    edit.apply();

                                    SharedPreferences tokens = getSharedPreferences("tokens", MODE_PRIVATE);
                                    SharedPreferences.Editor edit1 = tokens.edit();
                                    edit1.remove("token");
                                    edit1.apply();
                                    dialog_one(ChangePhoneActivity.this, "修改手机号成功").show();
                                } else {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            MyDialog.dialog_one(ChangePhoneActivity.this, msg);
                                        }
                                    });
                                }
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Reached when code or msg is missing from the reply. The dialog
                                // shows msg if present, otherwise the change-failed text.
                                MyDialog.dialog_one(ChangePhoneActivity.this, res.optString("msg", "修改手机号失败"));
                            }
                        });
                    }
                }

                @Override
                public void onError(String e) {
                    super.onError(e);
                }
            });
        }
    }


    /**
     * Builds, but does not show, a full-screen dialog with no title. Its background uses the
     * line_font colour at alpha 200 of 255, about 78% opaque. Touching outside does not dismiss
     * it, but the back key still can, and then no result is set. Confirm dismisses the dialog,
     * sets REQUEST_CODE_200 and finishes the given activity, so the caller must call show().
     */
    public Dialog dialog_one(final ChangePhoneActivity context, String text) {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        ColorDrawable colorDrawable = new ColorDrawable(ContextCompat.getColor(context, R.color.line_font));
        // 设置背景的透明度(0 - 255)
        colorDrawable.setAlpha(200);
        dialog.setContentView(R.layout.dialog);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setBackgroundDrawable(colorDrawable);
        dialog.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                context.setResult(REQUEST_CODE_200);
                context.finish();
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        TextView customText = (TextView) dialog.findViewById(R.id.customText);
        customText.setText(text);

        return dialog;
    }

    /**
     * EasyPermissions calls this method again once request code 1 is granted, so after the user
     * accepts the camera prompt, the granted branch runs and opens NewActivity without another
     * click.
     */
    @AfterPermissionGranted(1)
    private void methodRequiresTwoPermission() {
        String[] perms = {Manifest.permission.CAMERA};
        if (EasyPermissions.hasPermissions(this, perms)) {
            Intent intent = new Intent(this, NewActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else {
            // Shows the rationale dialog with the confirm and cancel labels before asking the
            // system for the camera permission under request code 1.
            EasyPermissions.requestPermissions(
                    new PermissionRequest.Builder(this, 1, perms)
                            .setRationale(R.string.camera_permissions)
                            .setPositiveButtonText(R.string.confirm)
                            .setNegativeButtonText(R.string.cancel)
                            .setTheme(R.style.Dialog)
                            .build());
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels any running countdown so that no later tick updates the views of a destroyed
        // activity, then unregisters from EventBus before the base teardown.
        if (timeCount != null) {
            timeCount.cancel();
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    /**
     * 定义一个倒计时的内部类
     */
    private class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // The button is made unclickable on every tick, so it stays disabled for the whole
            // countdown even if something else re-enables it.
            change_GetCode.setClickable(false);//防止重复点击
            change_GetCode.setText("重新获取(" + millisUntilFinished / 1000 + ")");
            change_GetCode.setTextColor(getResources().getColor(R.color.text_11));
        }

        @Override
        public void onFinish() {
            // Restores the label, clickability and colour once the full duration has passed. A
            // cancel from onDestroy does not call this method.
            change_GetCode.setText("重新获取验证码");
            change_GetCode.setClickable(true);
            change_GetCode.setTextColor(getResources().getColor(R.color.theme_black));
        }
    }

}
