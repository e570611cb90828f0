/*
 * Runs the sign-up screen: the user enters a phone number, requests an SMS code, sets and confirms
 * a password, can optionally add a referral code (typed or scanned), and must tick the policy box
 * before the account is created. initView wires the views, input filters and text watchers, and
 * every button tap goes through onClick, which uses the lastClick field as a shared 500 ms
 * debounce. The same phone checks run in both the code request and submit. A successful code
 * request starts a TimeCount that locks the resend label for 60 seconds, and onDestroy cancels it.
 * A successful registration stores the phone and user id in the "transition" preferences before
 * opening MainActivity.
 */
package com.quarilor.consumer_android.Activity;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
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
import com.quarilor.consumer_android.Utils.ToastUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.PermissionRequest;

/**
 * Acts as the click listener for the scan, get-code, next and back views, so onClick tells them
 * apart by view id.
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {

    private EditText register_Code_Et;
    private TextView register_GetCode;
    /**
     * Holds the password; submit validates it and sends it only after passing it through
     * Encrypt.md5.
     */
    private EditText register_New;
    /**
     * Holds the confirmation entry; submit compares it with register_New and never sends it.
     */
    private EditText register_Old;
    private EditText register_phone;
    private ScrollView scrollview;
    /**
     * Optional field, filled either by typing or from the scan result in onActivityResult; submit
     * adds it to the request only when it is not blank.
     */
    private EditText register_referralCode;
    private CheckBox check_policy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        initView();
        // Runs after initView because it needs the scrollview field, which initView assigns.
        ControlKeyboardLayoutUtils.controlKeyboardLayout(scrollview, this);
    }

    private void initView() {
        register_phone = (EditText) findViewById(R.id.register_phone);
        register_Code_Et = (EditText) findViewById(R.id.register_Code_Et);
        register_GetCode = (TextView) findViewById(R.id.register_GetCode);
        register_GetCode.setOnClickListener(this);
        register_New = (EditText) findViewById(R.id.register_New);
        register_Old = (EditText) findViewById(R.id.register_Old);
        Button register_next = (Button) findViewById(R.id.register_next);
        register_referralCode = (EditText) findViewById(R.id.register_referralCode);
        ImageView register_scan = (ImageView) findViewById(R.id.register_scan);

        TextView regist_policy = (TextView) findViewById(R.id.regist_policy);
        check_policy = (CheckBox) findViewById(R.id.check_policy);
        scrollview = (ScrollView) findViewById(R.id.scrollview);

        // The span offsets below index into the trimmed layout text, so that text must be at least
        // 8 characters long or setSpan throws.
        SpannableStringBuilder spannableBuilder = new SpannableStringBuilder(regist_policy.getText().toString().trim());
        ForegroundColorSpan GrayColor = new ForegroundColorSpan(Color.parseColor("#FFB838"));
        // Colors characters 2 through 7; the clickable span below covers the same range, so the
        // colored words are the tappable link.
        spannableBuilder.setSpan(GrayColor, 2, 8, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ClickableSpan clickableSpanOne = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Shares lastClick with onClick, so a tap on the link within 500 ms of any other
                // debounced tap is ignored.
                if ((System.currentTimeMillis() - lastClick) <= 500) {
                    return;
                }
                lastClick = System.currentTimeMillis();

                HashMap<String, String> map = new HashMap<>();
                map.put("appType", "0");
                map.put("pageContentType", "1");

                // Asks the server for the policy page content; a code of 1 opens PolicyActivity
                // with the returned data string, and any other code shows the server's msg as a
                // toast.
                NetworkUtils.sendPost("https://api.service.example/taxiApp/SysH5Url/getSysH5Url", map, RegisterActivity.this, new NetworkUtils.HttpCallback() {
                    @Override
                    public void onSuccess(JSONObject res) {
                        try {
                            if (res.getInt("code") == 1) {
                                // The activity is started from runOnUiThread so it runs on the
                                // main thread whatever thread delivers the callback.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            String data = res.getString("data");
                                            Intent intent = new Intent(RegisterActivity.this, PolicyActivity.class);
                                            intent.putExtra("pageContentType", "1");
                                            intent.putExtra("data", data);
                                            startActivity(intent);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            } else {
                                String msg = res.getString("msg");
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtils.showToast(RegisterActivity.this, msg);
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // The override leaves out super, so the span is not underlined and the default
                // link color is not applied, and the ForegroundColorSpan color stays visible.
                ds.setUnderlineText(false);
            }
        };
        spannableBuilder.setSpan(clickableSpanOne, 2, 8, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpan.
        regist_policy.setMovementMethod(LinkMovementMethod.getInstance());
        regist_policy.setText(spannableBuilder);

        register_scan.setOnClickListener(this);
        register_next.setOnClickListener(this);
        ImageView back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(this);

        // Order matters: setEditTextInhibitInputSpace replaces every filter with the space filter,
        // so the length filter is added afterwards by reusing filters[0] (the space filter) next
        // to a new 11-character limit.
        setEditTextInhibitInputSpace(register_phone);
        InputFilter[] filters = {register_phone.getFilters()[0], new InputFilter.LengthFilter(11)};
        register_phone.setFilters(filters);

        register_New.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String str = s.toString();
                // Replacing the text calls afterTextChanged again, but the new text has no spaces,
                // so the second pass does nothing and the recursion stops.
                if (str.contains(" ")) s.replace(0, s.length(), str.replaceAll(" ", ""));

            }
        });

        register_Old.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String str = s.toString();
                // Same space stripping as the password field, so the two entries compare equal
                // even when spaces were typed or pasted.
                if (str.contains(" ")) s.replace(0, s.length(), str.replaceAll(" ", ""));
            }
        });

        register_phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String trim = register_phone.getText().toString().trim();
                // Fires on every change that leaves exactly 11 characters, so editing a digit
                // inside a full number sends another check; fewer or more characters send nothing.
                if (trim.length() == 11) {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("phone", trim);
                    NetworkUtils.sendPost("https://api.service.example/taxiApp/user/checkPhone", map, RegisterActivity.this, new NetworkUtils.HttpCallback() {
                        @Override
                        public void onSuccess(JSONObject res) {
                            // A null response is ignored with no message to the user.
                            if (res == null) return;

                            try {
                                int code = res.getInt("code");
                                // Only a non-1 code produces a dialog showing the server's
                                // message; a code of 1 shows nothing.
                                if (1 != code) {
                                    String msg = res.getString("msg");
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            MyDialog.dialog_one(RegisterActivity.this, msg);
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
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //处理扫描结果（在界面上显示）
        if (requestCode == 100) {
            if (null != data) {
                try {
                    Bundle bundle = data.getExtras();
                    if (bundle == null) {
                        return;
                    }
                    // A result_type of 1 carries the scanned text, 2 means decoding failed, and
                    // any other value is ignored.
                    if (bundle.getInt("result_type") == 1) {
                        String result = bundle.getString("result_string");
                        Log.e("TAG", "onActivityResult: " + result);
                        // Keeps the part after the last "=", so "a=b=XY12" gives "XY12"; text with
                        // no "=" is used whole.
                        String[] split = result.split("=");
                        register_referralCode.setText(split[split.length - 1].trim());
                    } else if (bundle.getInt("result_type") == 2) {
                        ToastUtils.showToast(RegisterActivity.this, "解析二维码失败");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The request code 1 passed to the builder below matches this annotation, which lets
     * EasyPermissions call the method again once the camera permission is granted.
     */
    @AfterPermissionGranted(1)
    private void methodRequiresTwoPermission() {
        String[] perms = {Manifest.permission.CAMERA};
        // With the permission already held, the scanner opens at once; otherwise a rationale
        // dialog is shown and the scanner opens only after the grant.
        if (EasyPermissions.hasPermissions(this, perms)) {
            Intent intent2 = new Intent(this, NewActivity.class);
            startActivityForResult(intent2, 100);

        } else {
            PermissionRequest request = new PermissionRequest.Builder(this,
                    1,
                    perms)
                    .setRationale(R.string.camera_permissions)
                    .setPositiveButtonText(R.string.confirm)
                    .setNegativeButtonText(R.string.cancel)
                    .setTheme(R.style.Dialog)
                    .build();
            EasyPermissions.requestPermissions(request);
        }
    }

    /**
     * Time of the last accepted tap, shared by the scan, get-code and next buttons and by the
     * policy link, so one debounce window covers all of them.
     */
    private long lastClick;
    /**
     * Null until the first successful code request; replaced on each later success.
     */
    private TimeCount timeCount;

    @Override
    protected void onDestroy() {
        // Stops pending ticks so they do not update register_GetCode after the activity is gone.
        if (timeCount != null) {
            timeCount.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.register_scan://扫码
                if ((System.currentTimeMillis() - lastClick) <= 500) {
                    return;
                }
                lastClick = System.currentTimeMillis();
                // Opening the scanner is routed through the permission check instead of starting
                // it directly.
                methodRequiresTwoPermission();
                break;
            case R.id.register_GetCode://发送验证码
                if ((System.currentTimeMillis() - lastClick) <= 500) {
                    return;
                }
                lastClick = System.currentTimeMillis();

                String phone = register_phone.getText().toString().trim();
                // These checks match the start of submit: the number must be non-empty, start with
                // '1', and be 11 characters long.
                if (TextUtils.isEmpty(phone)) {
                    MyDialog.dialog_one(this, "请输入手机号");
                    return;
                }
                // The first character minus '0' must equal 1; for "13800000000" it gives 1, while
                // "2" or a letter fails. Later characters are not checked to be digits.
                int firstDigit = phone.charAt(0) - '0';
                if (firstDigit != 1) {
                    MyDialog.dialog_one(this, "请输入正确的手机号");
                    return;
                }
                if (phone.length() != 11) {
                    MyDialog.dialog_one(this, "请输入正确的手机号");
                    return;
                }

                HashMap<String, String> map = new HashMap<>();
                map.put("phone", register_phone.getText().toString().trim());
                // The type value "3" is sent as is; this request only asks the server to send a
                // code.
                map.put("type", "3");
                NetworkUtils.sendPost("https://api.service.example/taxiApp/user/phoneYz", map, this, new NetworkUtils.HttpCallback() {
                    @Override
                    public void onSuccess(JSONObject res) {
                        if (res == null)
                            return;

                        try {
                            int code = res.getInt("code");
                            String msg = res.getString("msg");
                            // Both conditions must hold: code 1 and a msg equal to "成功". A code of
                            // 1 with any other message goes to the else branch and is shown as a
                            // dialog.
                            if (1 == code && TextUtils.equals(msg, "成功")) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Any running countdown is cancelled first so that two
                                        // timers never write to the label at the same time.
                                        if (timeCount != null) {
                                            timeCount.cancel();
                                        }
                                        // 60000 ms in 1000 ms steps gives about sixty ticks before
                                        // onFinish makes the label clickable again.
                                        timeCount = new TimeCount(60000, 1000);
                                        timeCount.start();
                                        MyDialog.dialog_one(RegisterActivity.this, "验证码发送成功");
                                    }
                                });
                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        MyDialog.dialog_one(RegisterActivity.this, msg);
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
                break;
            case R.id.back:
                finish();
                break;
            case R.id.register_next://下一步
                if ((System.currentTimeMillis() - lastClick) <= 500) {
                    return;
                }
                lastClick = System.currentTimeMillis();
                // Hides the soft keyboard so validation dialogs are not covered by it.
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                }
                submit();
                break;
            default:
                break;
        }
    }

    private void submit() {
        //电话号码
        String phone = register_phone.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            MyDialog.dialog_one(this, "请输入手机号");
            return;
        }
        int firstDigit = phone.charAt(0) - '0';
        if (firstDigit != 1) {
            MyDialog.dialog_one(this, "请输入正确的手机号");
            return;
        }
        if (phone.length() != 11) {
            MyDialog.dialog_one(this, "请输入正确的手机号");
            return;
        }

        String Et = register_Code_Et.getText().toString().trim();
        if (TextUtils.isEmpty(Et)) {
            MyDialog.dialog_one(this, "请输入验证码");
            return;
        }
        // The verification code must be exactly 6 characters after trimming; its content is not
        // checked.
        if (Et.length() != 6) {
            MyDialog.dialog_one(this, "请输入正确的验证码");
            return;
        }

        String New = register_New.getText().toString().trim();
        if (TextUtils.isEmpty(New)) {
            MyDialog.dialog_one(this, "请按照要求输入密码");
            return;
        }
        // Length must be 6 to 20 inclusive; for example, a 5-character entry fails here before
        // PasswordFormatUtils is called.
        if (New.length() > 20 || New.length() < 6) {
            MyDialog.dialog_one(this, "请按照要求输入密码");
            return;
        }
        if (!PasswordFormatUtils.isPassword(New)) {
            MyDialog.dialog_one(this, "输入6-20位数字和字母组合");
            return;
        }
        String Old = register_Old.getText().toString().trim();
        if (TextUtils.isEmpty(Old)) {
            MyDialog.dialog_one(this, "请输入确认密码");
            return;
        }
        // The policy box is checked only after the two passwords match, so a mismatch is reported
        // first even when the box is unticked.
        if (!TextUtils.equals(New, Old)) {
            MyDialog.dialog_one(this, "两次密码不同");
        } else if (!check_policy.isChecked()) {
            ToastUtils.showToast(this, "请阅读并勾选下方的协议");
        } else {
            HashMap<String, String> map = new HashMap<>();
            map.put("phone", phone);
            // Only the value returned by Encrypt.md5 is put in the request; the raw password is
            // not included.
            map.put("password", Encrypt.md5(New));
            map.put("phoneYz", Et);
            if (!TextUtils.isEmpty(register_referralCode.getText().toString().trim())) {
                map.put("txReferralCode", register_referralCode.getText().toString().trim());
            }
            NetworkUtils.sendPost("https://api.service.example/taxiApp/user/addUserPasswrod", map, this, new NetworkUtils.HttpCallback() {
                @Override
                public void onSuccess(JSONObject res) {
                    if (res == null)
                        return;
                    try {
                        int code = res.getInt("code");
                        // On code 1 the response must contain data with userId and phone,
                        // otherwise the JSONException is only printed and the screen stays open.
                        if (1 == code) {
                            JSONObject data = res.getJSONObject("data");
                            String id = data.getString("userId");
                            // This local phone hides the outer phone variable and is the value
                            // returned by the server.
                            String phone = data.getString("phone");
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Stale phone, code and userId are removed first, then phone
                                    // and userId are written; "code" stays removed. commit writes
                                    // synchronously, so the values are stored before MainActivity
                                    // starts.
                                    SharedPreferences transition = getSharedPreferences("transition", MODE_PRIVATE);
                                    SharedPreferences.Editor edit = transition.edit();
                                    edit.remove("phone");
                                    edit.remove("code");
                                    edit.remove("userId");
                                    edit.putString("phone", phone);
                                    edit.putString("userId", id);
                                    edit.commit();
                                    // The screen finishes after opening MainActivity, so Back from
                                    // there does not return to sign-up.
                                    MainActivity.newIntent(RegisterActivity.this, "", "RegisterActivity");
                                    finish();
                                }
                            });

                        } else {
                            String msg = res.getString("msg");
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    MyDialog.dialog_one(RegisterActivity.this, msg);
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
    }

    /**
     * Replaces all existing filters on the given field with a single space filter, so any limits
     * must be added after calling it.
     */
    public static void setEditTextInhibitInputSpace(EditText editText) {
        InputFilter filter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // Only an insertion that is exactly one space is dropped; returning null keeps any
                // other input, including longer pasted text that contains spaces.
                if (source.equals(" "))
                    return "";
                return null;
            }
        };
        editText.setFilters(new InputFilter[]{filter});
    }

    /**
     * Countdown for the resend label; an inner class so it can update register_GetCode directly.
     */
    private class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long l) {
            register_GetCode.setClickable(false);
            // Integer division of the remaining milliseconds, so 59500 ms left shows 59. The label
            // is made unclickable on each tick.
            register_GetCode.setText(l / 1000 + "秒后重新获取");
            register_GetCode.setTextColor(getResources().getColor(R.color.text_11));

        }

        @Override
        public void onFinish() {
            // Restores the resend text, clickability and theme color once the 60 seconds end.
            register_GetCode.setText("重新获取验证码");
            register_GetCode.setClickable(true);
            register_GetCode.setTextColor(getResources().getColor(R.color.theme_black));
        }
    }

}
