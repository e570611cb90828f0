/*
 * Runs the consumer sign-in screen, which offers four ways in: SMS-code login, phone-plus-password
 * login, one-tap carrier login through JVerification, and WeChat authorization. initView wires the
 * widgets to onClick, which dispatches by view id. The isOnClick flag, set by the two tab labels,
 * decides whether the login button calls codeSubmit or pswSubmit. Each server call goes through
 * NetworkUtils.sendPost. On success it writes userId and phone into the "transition" preferences,
 * sets the JPush alias, posts "finish" on EventBus, opens MainActivity and closes this screen. The
 * policy checkbox must be ticked before any login request is sent, and lastClick is one timestamp
 * shared by several handlers to drop repeated taps.
 */
package com.quarilor.consumer_android.Activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jiguang.verifysdk.api.AuthPageEventListener;
import cn.jiguang.verifysdk.api.JVerificationInterface;
import cn.jiguang.verifysdk.api.JVerifyUIConfig;
import cn.jiguang.verifysdk.api.LoginSettings;
import cn.jiguang.verifysdk.api.RequestCallback;
import cn.jiguang.verifysdk.api.VerifyListener;
import cn.jpush.android.api.JPushInterface;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.quarilor.consumer_android.Base.BaseActivity;
import com.quarilor.consumer_android.Base.MyApplication;
import com.quarilor.consumer_android.R;
import com.quarilor.consumer_android.Utils.Encrypt;
import com.quarilor.consumer_android.Utils.LoadingDialog;
import com.quarilor.consumer_android.Utils.MyDialog;
import com.quarilor.consumer_android.Utils.NetworkUtils;
import com.quarilor.consumer_android.Utils.PasswordFormatUtils;
import com.quarilor.consumer_android.Utils.SoftKeyBoardListener;
import com.quarilor.consumer_android.Utils.ToastUtils;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    /**
     * login_Code and login_Password are the two mode tabs, whose text color marks the active mode.
     * login_GetCode is the send-code button that TimeCount relabels and disables during the
     * countdown.
     */
    private TextView login_Code, login_Password, login_GetCode;
    private EditText login_password_et;
    private EditText login_phone;
    private LinearLayout login_Code_Llt, login_Psw_Llt;
    /**
     * True selects SMS-code mode and false selects password mode. It is set to true in initView,
     * flipped by the tab clicks and read when the login button is pressed.
     */
    private boolean isOnClick;
    private EditText login_Code_Et;
    /**
     * Timestamp of the last accepted tap, shared by the policy link and the login,
     * forget-password, register, get-code and WeChat handlers. A tap on one of them therefore also
     * blocks a quick tap on another within the guard window.
     */
    private long lastClick;
    /**
     * Progress dialog for the one-tap flow, created in initlogintoken. Every reply branch
     * dismisses it and sets it back to null so the next attempt builds a fresh one.
     */
    private Dialog loadingDialog;
    private ImageView show_psw, hide_psw;
    private CheckBox check_policy;
    /**
     * A new instance is created on every successful code request; the field keeps the latest one
     * so onDestroy can cancel it.
     */
    private TimeCount timeCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ADJUST_PAN pans the window instead of resizing it when the keyboard opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.activity_login);
        initView();
        View view = findViewById(R.id.view);
        // While the keyboard is up the view with id view is hidden, and it is shown again when the
        // keyboard closes, so that view does not crowd the input fields.
        SoftKeyBoardListener.setListener(LoginActivity.this, new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
            @Override
            public void keyBoardShow(int height) {
                view.setVisibility(View.GONE);
            }

            @Override
            public void keyBoardHide(int height) {
                view.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Blocks typing of spaces. The filter drops an inserted chunk only when it is exactly one
     * space, returning "" to remove it, and returns null to accept anything else unchanged. A
     * pasted "ab c" does not equal " " and so passes.
     */
    public static void setEditTextInhibitInputSpace(EditText editText) {
        InputFilter filter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                if (source.equals(" "))
                    return "";
                return null;
            }
        };
        // setFilters replaces the field's whole filter array, so any filter the field had before,
        // such as a length limit from the layout, no longer applies.
        editText.setFilters(new InputFilter[]{filter});
    }

    /**
     * Binds views and click listeners, sets the default SMS-code mode with its tab colors,
     * registers for EventBus messages and turns part of the policy text into a link. It must run
     * after setContentView, since every lookup reads the activity's layout.
     */
    private void initView() {
        Button login = this.findViewById(R.id.login);
        login.setOnClickListener(this);
        login_Code = (TextView) findViewById(R.id.login_Code);
        login_Code.setOnClickListener(this);
        login_Password = (TextView) findViewById(R.id.login_Password);
        login_password_et = (EditText) findViewById(R.id.login_password_et);
        login_Password.setOnClickListener(this);
        login_phone = (EditText) findViewById(R.id.login_phone);
        login_phone.setOnClickListener(this);
        TextView forget_Password = (TextView) findViewById(R.id.forget_Password);
        forget_Password.setOnClickListener(this);
        // Starts in code mode; the colors set next match this, with the theme color on the code
        // tab and black on the password tab.
        isOnClick = true;

        login_Code.setTextColor(getResources().getColor(R.color.theme));
        setEditTextInhibitInputSpace(login_password_et);
        login_Password.setTextColor(Color.BLACK);
        ImageView back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(this);
        TextView login_View = (TextView) this.findViewById(R.id.login_View);
        login_View.setOnClickListener(this);
        LinearLayout layout_Textview = (LinearLayout) this.findViewById(R.id.layout_Textview);
        layout_Textview.setOnClickListener(this);
        login_Psw_Llt = (LinearLayout) this.findViewById(R.id.login_Psw_Llt);
        login_Psw_Llt.setOnClickListener(this);
        login_Code_Et = (EditText) this.findViewById(R.id.login_Code_Et);
        login_Code_Et.setOnClickListener(this);
        login_Code_Llt = (LinearLayout) this.findViewById(R.id.login_Code_Llt);
        login_Code_Llt.setOnClickListener(this);
        show_psw = (ImageView) this.findViewById(R.id.show_psw);
        show_psw.setOnClickListener(this);
        hide_psw = (ImageView) this.findViewById(R.id.hide_psw);
        hide_psw.setOnClickListener(this);
        TextView register_Btn = (TextView) this.findViewById(R.id.register_Btn);
        register_Btn.setOnClickListener(this);
        LinearLayout linearLayout = (LinearLayout) this.findViewById(R.id.linearLayout);
        linearLayout.setOnClickListener(this);
        LinearLayout layout_EditText = (LinearLayout) this.findViewById(R.id.layout_EditText);
        layout_EditText.setOnClickListener(this);
        login_GetCode = (TextView) this.findViewById(R.id.login_GetCode);
        login_GetCode.setOnClickListener(this);
        ImageView login_Third = (ImageView) this.findViewById(R.id.login_Third);
        login_Third.setOnClickListener(this);
        ImageView one_click_login = (ImageView) this.findViewById(R.id.one_click_login);
        one_click_login.setOnClickListener(this);
        TextView login_policy = (TextView) this.findViewById(R.id.login_policy);
        check_policy = (CheckBox) this.findViewById(R.id.check_policy);

        // Guarded so a second registration does not throw; onDestroy undoes it with the matching
        // isRegistered check.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this); // 注册
        }
        // The span range 2 to 6 covers characters 2 through 5 of the trimmed policy text, so that
        // text must be at least six characters long or setSpan throws. The same range gets both
        // the color span and the click span.
        SpannableStringBuilder spannableBuilder = new SpannableStringBuilder(login_policy.getText().toString().trim());
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#FFB838"));
        spannableBuilder.setSpan(colorSpan, 2, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The click handler applies the 500 ms tap guard, then asks the server for page content
        // with the fixed appType and pageContentType values. On code 1 it opens PolicyActivity
        // with the returned data string and the same pageContentType; otherwise it shows the
        // server's msg. Both branches touch the UI only inside runOnUiThread.
        ClickableSpan clickableSpanOne = new ClickableSpan() {
            @Override
            public void onClick(@androidx.annotation.NonNull View widget) {
                //点击事件处理
                if (System.currentTimeMillis() - lastClick <= 500) {
                    return;
                }
                lastClick = System.currentTimeMillis();
                HashMap<String, String> map = new HashMap<>();
                map.put("appType", "0");
                map.put("pageContentType", "2");
                NetworkUtils.sendPost("https://api.rideapp.example/taxiApp/SysH5Url/getSysH5Url", map, LoginActivity.this, new NetworkUtils.HttpCallback() {
                    @Override
                    public void onSuccess(JSONObject res) {
                        try {
                            if (res.getInt("code") == 1) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            String data = res.getString("data");
                                            Intent intent = new Intent(LoginActivity.this, PolicyActivity.class);
                                            intent.putExtra("pageContentType", "2");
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
                                        ToastUtils.showToast(LoginActivity.this, msg);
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
            public void updateDrawState(@androidx.annotation.NonNull TextPaint ds) {
                // 是否显示下划线
                ds.setUnderlineText(false);
            }
        };
        spannableBuilder.setSpan(clickableSpanOne, 2, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // LinkMovementMethod routes taps on the text to the ClickableSpan; without it the span is
        // drawn but never receives clicks.
        login_policy.setMovementMethod(LinkMovementMethod.getInstance());
        login_policy.setText(spannableBuilder);
    }

    // 微信登录
    private void wxLogin() {
        // Checks run in order: the WeChat client must be installed, then the policy box must be
        // ticked. Only then is the authorization request sent.
        if (!MyApplication.mWXapi.isWXAppInstalled()) {
            ToastUtils.showToast(this, "您还未安装微信客户端");
            return;
        }
        if (!check_policy.isChecked()) {
            ToastUtils.showToast(this, "请阅读并勾选下方的协议");
            return;
        }
        final SendAuth.Req req = new SendAuth.Req();
        // Requests the snsapi_userinfo scope and attaches a fixed state string to the request.
        req.scope = "snsapi_userinfo";
        req.state = "skit_wx_login";
        MyApplication.mWXapi.sendReq(req);
    }

    @Override
    public void onClick(View v) {
        // Dispatches every click wired in initView by view id; ids without a case, such as the
        // layout containers and the phone field, do nothing here.
        switch (v.getId()) {
            case R.id.login:
                // Taps within 500 ms of the last accepted tap are dropped. With lastClick at
                // 10,000 ms, a tap at 10,400 returns early and a tap at 10,501 passes and becomes
                // the new lastClick.
                if (System.currentTimeMillis() - lastClick <= 500) {
                    return;
                }
                lastClick = System.currentTimeMillis();
                // Hides the keyboard before validating so an error dialog is not covered, then
                // dispatches on the current mode.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                }
                if (isOnClick) {
                    codeSubmit();
                } else {
                    pswSubmit();
                }
                break;
            case R.id.forget_Password:
                if (System.currentTimeMillis() - lastClick <= 500) {
                    return;
                }
                lastClick = System.currentTimeMillis();
                Intent intent1 = new Intent(this, ForgetActivity.class);
                startActivity(intent1);
                break;
            case R.id.login_Code:
                // Code mode shows the code row and hides the password row and both eye icons.
                isOnClick = true;
                login_Password.setTextColor(Color.BLACK);
                login_Code.setTextColor(getResources().getColor(R.color.theme));
                login_Psw_Llt.setVisibility(View.GONE);
                login_Code_Llt.setVisibility(View.VISIBLE);
                show_psw.setVisibility(View.GONE);
                hide_psw.setVisibility(View.GONE);
                break;
            case R.id.login_Password:
                // Password mode shows the password row with hide_psw visible and show_psw hidden.
                // Each of these handlers leaves at most one eye icon showing.
                isOnClick = false;
                login_Password.setTextColor(getResources().getColor(R.color.theme));
                login_Code.setTextColor(Color.BLACK);
                login_Code_Llt.setVisibility(View.GONE);
                login_Psw_Llt.setVisibility(View.VISIBLE);
                show_psw.setVisibility(View.GONE);
                hide_psw.setVisibility(View.VISIBLE);
                break;
            case R.id.back:
                // finish only schedules the close, so the keyboard can still be hidden afterwards
                // using the code field's window token.
                finish();

                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (inputMethodManager != null) {
                    inputMethodManager.hideSoftInputFromWindow(login_Code_Et.getWindowToken(), 0);
                }
                break;
            case R.id.register_Btn:
                if (System.currentTimeMillis() - lastClick <= 500) {
                    return;
                }
                lastClick = System.currentTimeMillis();
                Intent intent2 = new Intent(this, RegisterActivity.class);
                startActivity(intent2);
                break;
            case R.id.show_psw:
                // show_psw masks the password again and hands over to hide_psw. hide_psw below
                // does the reverse and switches the field to visible-password input.
                show_psw.setVisibility(View.GONE);
                hide_psw.setVisibility(View.VISIBLE);
                login_password_et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                break;
            case R.id.hide_psw:
                show_psw.setVisibility(View.VISIBLE);
                hide_psw.setVisibility(View.GONE);
                login_password_et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                break;
            case R.id.login_GetCode:
                // This button uses a longer 1000 ms guard. The number must be non-empty, start
                // with '1' and be exactly 11 characters before the request goes out; "13812345678"
                // passes, "1381234567" fails on length.
                if (System.currentTimeMillis() - lastClick <= 1000) {
                    return;
                }
                lastClick = System.currentTimeMillis();
                String phone = login_phone.getText().toString().trim();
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
                map.put("phone", login_phone.getText().toString().trim());
                // The phone is sent trimmed, together with a fixed type value.
                map.put("type", "1");
                NetworkUtils.sendPost("https://api.rideapp.example/taxiApp/user/phoneYz", map, LoginActivity.this, new NetworkUtils.HttpCallback() {
                    @Override
                    public void onSuccess(JSONObject res) {
                        // The countdown starts only when code is 1 and msg equals "成功" exactly.
                        // Any other reply, and any JSON error, is dropped without showing
                        // anything. The timer and dialog run inside runOnUiThread because they
                        // touch views.
                        if (res == null) return;
                        try {
                            if (res.getInt("code") == 1) {
                                String msg = res.getString("msg");
                                if (TextUtils.equals(msg, "成功")) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // 60,000 ms total with a 1,000 ms tick, so the button
                                            // shows the seconds left and stays unclickable for
                                            // about a minute.
                                            timeCount = new TimeCount(60000, 1000);
                                            timeCount.start();
                                            MyDialog.dialog_one(LoginActivity.this, "验证码发送成功");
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
                        // After the base handler runs, the error is only logged.
                        Log.e("TAG", "onError: " + msg);
                    }
                });
                break;
            case R.id.one_click_login:
                // 一键登录
                boolean verifyEnable = JVerificationInterface.checkVerifyEnable(this);
                if (!verifyEnable) {
                    ToastUtils.showToast(this, "当前网络环境不支持认证！请打开数据网络");
                    return;
                }
                if (!check_policy.isChecked()) {
                    ToastUtils.showToast(this, "请阅读并勾选下方的协议");
                    return;
                }
                LoginSettings settings = new LoginSettings();
                settings.setAutoFinish(true);
                // The timeout is 15 * 1000 = 15,000 ms, and the event listener ignores every auth
                // page event.
                settings.setTimeout(15 * 1000);
                settings.setAuthPageEventListener(new AuthPageEventListener() {
                    @Override
                    public void onEvent(int cmd, String msg) {
                    }
                });
                // The custom UI is applied before loginAuth so the auth page opens with this
                // layout.
                JVerificationInterface.setCustomUIWithConfig(getDialogPortraitConfig());
                JVerificationInterface.loginAuth(this, settings, new VerifyListener() {
                    @Override
                    public void onResult(int code, final String content, final String operator) {
                        // Only code 6000 goes on to the server, passing content as the login token
                        // to initlogintoken. Code 6002 unticks the policy checkbox and logs. The
                        // other listed codes show their own toasts, and any unlisted code shows a
                        // generic failure and logs the code and content.
                        switch (code) {
                            case 6000:
                                initlogintoken(content);
                                break;
                            case 2016:// 当前网络环境不支持认证
                                ToastUtils.showToast(LoginActivity.this, "当前网络环境不支持认证");
                                break;
                            case 2003:// 网络连接不同
                                ToastUtils.showToast(LoginActivity.this, "网络连接不同");
                                break;
                            case 6002:
                                check_policy.setChecked(false);
                                Log.e("TAG", "code=" + code + ", message=" + content);
                                break;
                            case 4018:
                                ToastUtils.showToast(LoginActivity.this, "授权失败");
                                break;
                            case 6004:// 正在登录
                                ToastUtils.showToast(LoginActivity.this, "正在登录中，请稍后在试");
                                break;
                            case 6001:// 登录失败，请更换主卡
                                ToastUtils.showToast(LoginActivity.this, "获取登录信息失败,请更换带有手机号的电话卡为主卡");
                                break;
                            default:
                                ToastUtils.showToast(LoginActivity.this, "登录失败");
                                Log.e("TAG", "code=" + code + ", message=" + content);
                                break;
                        }
                    }
                });
                break;
            case R.id.login_Third:
                // WeChat login shares the same 500 ms guard and lastClick as the other buttons.
                if (System.currentTimeMillis() - lastClick <= 500) {
                    return;
                }
                lastClick = System.currentTimeMillis();
                wxLogin();
                break;
        }
    }

    /**
     * Sends the one-tap token to the server and handles the reply. A loading dialog is shown
     * first: a new one is built when none exists or the old one is no longer showing, and none is
     * built once the activity is finishing. A null response or a JSON error returns without
     * dismissing the dialog or the auth page.
     */
    private void initlogintoken(String content) {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("loginToken", content);
        if (loadingDialog == null) {
            if (!isFinishing()) {
                loadingDialog = LoadingDialog.createLoadingDialog(this, "正在加载中...");
                loadingDialog.show();
            }
        } else {
            if (!loadingDialog.isShowing() && loadingDialog != null) {
                if (!isFinishing()) {
                    loadingDialog = LoadingDialog.createLoadingDialog(this, "正在加载中...");
                    loadingDialog.show();
                }
            }
        }
        NetworkUtils.sendPost("https://api.rideapp.example//userCarpool/login/oneClickLogin", hashMap, this, new NetworkUtils.HttpCallback() {
            @Override
            public void onSuccess(JSONObject res) {
                if (res == null) return;
                try {
                    int code = res.getInt("code");
                    if (code == 1) {
                        // On code 1 the data object must hold userPhone and userId; a missing key
                        // throws JSONException, which is printed. The JPush alias is set to userId
                        // with sequence 0 before switching to the UI thread.
                        JSONObject data = res.getJSONObject("data");
                        String userPhone = data.getString("userPhone");
                        String userId = data.getString("userId");
                        JPushInterface.setAlias(LoginActivity.this, 0, data.getString("userId"));
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (loadingDialog != null) {
                                    loadingDialog.dismiss();
                                    loadingDialog = null;
                                }
                                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                if (inputMethodManager != null) {
                                    inputMethodManager.hideSoftInputFromWindow(login_Code_Et.getWindowToken(), 0);
                                }
                                // The old phone and userId are removed and rewritten in one
                                // editor. commit writes synchronously, so the values are stored
                                // before MainActivity starts. Then "finish" is posted on EventBus,
                                // MainActivity is opened, this screen finishes and the auth page
                                // is dismissed.
                                SharedPreferences transition = getSharedPreferences("transition", MODE_PRIVATE);
                                SharedPreferences.Editor edit = transition.edit();
                                edit.remove("phone");
                                edit.remove("userId");
                                edit.putString("userId", userId);
                                edit.putString("phone", userPhone);
                                edit.commit();
                                EventBus.getDefault().post("finish");
                                MainActivity.newIntent(LoginActivity.this, "", "LoginActivity");
                                LoginActivity.this.finish();
                                JVerificationInterface.dismissLoginAuthActivity(true, new RequestCallback<String>() {
                                    @Override
                                    public void onResult(int code, String desc) {
                                        Log.i("TAG", "[dismissLoginAuthActivity] code = " + code + " desc = " + desc);
                                    }
                                });
                            }
                        });

                    } else if (code == -1) {
                        // Codes -1 and the final else show msg with dialog_one, and -8 uses
                        // dialog_phone. Each of these branches first dismisses the loading dialog
                        // and the auth page.
                        String msg = res.getString("msg");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (loadingDialog != null) {
                                    loadingDialog.dismiss();
                                    loadingDialog = null;
                                }
                                JVerificationInterface.dismissLoginAuthActivity(true, new RequestCallback<String>() {
                                    @Override
                                    public void onResult(int code, String desc) {
                                        Log.i("TAG", "[dismissLoginAuthActivity] code = " + code + " desc = " + desc);
                                    }
                                });
                                MyDialog.dialog_one(LoginActivity.this, msg);
                            }
                        });
                    } else if (code == -8) {
                        String msg = res.getString("msg");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (loadingDialog != null) {
                                    loadingDialog.dismiss();
                                    loadingDialog = null;
                                }
                                JVerificationInterface.dismissLoginAuthActivity(true, new RequestCallback<String>() {
                                    @Override
                                    public void onResult(int code, String desc) {
                                        Log.i("TAG", "[dismissLoginAuthActivity] code = " + code + " desc = " + desc);
                                    }
                                });
                                MyDialog.dialog_phone(LoginActivity.this, msg);
                            }
                        });
                    } else {
                        String msg = res.getString("msg");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (loadingDialog != null) {
                                    loadingDialog.dismiss();
                                    loadingDialog = null;
                                }
                                JVerificationInterface.dismissLoginAuthActivity(true, new RequestCallback<String>() {
                                    @Override
                                    public void onResult(int code, String desc) {
                                        Log.i("TAG", "[dismissLoginAuthActivity] code = " + code + " desc = " + desc);
                                    }
                                });
                                MyDialog.dialog_one(LoginActivity.this, msg);
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Password login validates input locally, then makes two requests: the first fetches a salt
     * and an sjc value for the phone, and the second sends the salted password hash with that sjc.
     */
    private void pswSubmit() {
        String phone = login_phone.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            MyDialog.dialog_one(this, "请输入手机号");
            return;
        }
        // The phone must start with '1' and be exactly 11 characters; "23812345678" fails on the
        // first test and "1381234567" fails on length.
        if (phone.charAt(0) != '1' || phone.length() != 11) {
            MyDialog.dialog_one(this, "请输入正确的手机号");
            return;
        }
        String password = login_password_et.getText().toString().trim();
        if (TextUtils.isEmpty(password)) {
            MyDialog.dialog_one(this, "请输入密码");
            return;
        }
        // The password must be 6 to 20 characters and pass PasswordFormatUtils.isPassword. Both
        // failures show the same account-or-password message, and no request is sent.
        if (password.length() > 20 || password.length() < 6) {
            MyDialog.dialog_one(this, "账号或密码错误");
            return;
        }
        if (!PasswordFormatUtils.isPassword(password)) {
            MyDialog.dialog_one(this, "账号或密码错误");
            return;
        }
        // The policy check comes last, so input errors are reported before the policy reminder.
        if (!check_policy.isChecked()) {
            ToastUtils.showToast(this, "请阅读并勾选下方的协议");
            return;
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("phone", login_phone.getText().toString().trim());
        // The first request sends only the phone. On code 1 its data supplies salt and the integer
        // sjc; on any other code its msg is shown.
        NetworkUtils.sendPost("https://api.rideapp.example/taxiApp/user/log", map, LoginActivity.this, new NetworkUtils.HttpCallback() {
            @Override
            public void onSuccess(JSONObject res) {
                if (res == null) return;
                try {
                    int code = res.getInt("code");
                    if (code == 1) {
                        JSONObject data = res.getJSONObject("data");
                        String salt = data.getString("salt");
                        int sjc = data.getInt("sjc");
                        HashMap<String, String> maps = new HashMap<>();
                        maps.put("phone", login_phone.getText().toString().trim());
                        // The password sent is md5(md5(password) + salt): the plain text is
                        // hashed, the salt string is appended to that hash, and the result is
                        // hashed again. sjc is sent back as received, converted to a string.
                        maps.put("password", Encrypt.md5(Encrypt.md5(login_password_et.getText().toString().trim()) + salt));
                        maps.put("sjc", String.valueOf(sjc));
                        NetworkUtils.sendPost("https://api.rideapp.example/taxiApp/user/logYz", maps, LoginActivity.this, new NetworkUtils.HttpCallback() {
                            @Override
                            public void onSuccess(JSONObject res) {
                                if (res == null) return;
                                try {
                                    // msg is read before the code is checked, so every reply to
                                    // this second request must carry msg or the JSON error path is
                                    // taken.
                                    int code = res.getInt("code");
                                    String msg = res.getString("msg");
                                    if (code == 1) {
                                        // Code 1 runs the same session steps as one-tap login:
                                        // hide the keyboard, set the JPush alias, rewrite the
                                        // transition preferences, post "finish", open MainActivity
                                        // and finish.
                                        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                        if (inputMethodManager != null) {
                                            inputMethodManager.hideSoftInputFromWindow(login_password_et.getWindowToken(), 0);
                                        }
                                        JSONObject data = res.getJSONObject("data");
                                        String userPhone = data.getString("userPhone");
                                        String userId = data.getString("userId");
                                        JPushInterface.setAlias(LoginActivity.this, 0, data.getString("userId"));
                                        SharedPreferences transition = getSharedPreferences("transition", MODE_PRIVATE);
                                        SharedPreferences.Editor edit = transition.edit();
                                        edit.remove("userId");
                                        edit.remove("phone");
                                        edit.putString("phone", userPhone);
                                        edit.putString("userId", userId);
                                        edit.commit();

                                        EventBus.getDefault().post("finish");
                                        MainActivity.newIntent(LoginActivity.this, "", "LoginActivity");
                                        LoginActivity.this.finish();
                                    } else if (code == -1) {
                                        // Codes -1 and the final else show msg with dialog_one; -8
                                        // reads msg again and shows it with dialog_phone.
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                MyDialog.dialog_one(LoginActivity.this, msg);
                                            }
                                        });
                                    } else if (code == -8) {
                                        String msg1 = res.getString("msg");
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                MyDialog.dialog_phone(LoginActivity.this, msg1);
                                            }
                                        });

                                    } else {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                MyDialog.dialog_one(LoginActivity.this, msg);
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
                    } else {
                        String msg = res.getString("msg");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                MyDialog.dialog_one(LoginActivity.this, msg);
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

    /**
     * Code login checks that the phone is non-empty and exactly 11 characters, then that the code
     * is exactly 6 characters, then the policy box. Unlike the other two phone checks, the leading
     * '1' is not tested here.
     */
    private void codeSubmit() {
        String phone = login_phone.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            MyDialog.dialog_one(this, "请输入手机号");
            return;
        }
        if (phone.length() != 11) {
            MyDialog.dialog_one(this, "请输入正确的手机号");
            return;
        }
        String Et = login_Code_Et.getText().toString().trim();
        if (TextUtils.isEmpty(Et)) {
            MyDialog.dialog_one(this, "请输入验证码");
            return;
        }
        if (Et.length() != 6) {
            MyDialog.dialog_one(this, "请输入正确的验证码");
            return;
        }
        if (!check_policy.isChecked()) {
            ToastUtils.showToast(this, "请阅读并勾选下方的协议");
            return;
        }
        HashMap<String, String> maps = new HashMap<>();
        maps.put("phone", phone);
        // The code is sent as its md5 hash, not as typed.
        maps.put("phoneYz", Encrypt.md5(Et));
        NetworkUtils.sendPost("https://api.rideapp.example/taxiApp/user/phoneLog", maps, LoginActivity.this, new NetworkUtils.HttpCallback() {
            @Override
            public void onSuccess(JSONObject res) {
                if (res == null) return;
                try {
                    int code = res.getInt("code");
                    // Code 1 stores the session the same way as the other login paths; the other
                    // codes show msg, with dialog_phone for -8.
                    if (code == 1) {
                        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (inputMethodManager != null) {
                            inputMethodManager.hideSoftInputFromWindow(login_Code_Et.getWindowToken(), 0);
                        }
                        JSONObject data = res.getJSONObject("data");
                        String userPhone = data.getString("userPhone");
                        String userId = data.getString("userId");
                        JPushInterface.setAlias(LoginActivity.this, 0, data.getString("userId"));
                        SharedPreferences transition = getSharedPreferences("transition", MODE_PRIVATE);
                        SharedPreferences.Editor edit = transition.edit();
                        edit.remove("phone");
                        edit.remove("userId");
                        edit.putString("userId", userId);
                        edit.putString("phone", userPhone);
                        edit.commit();
                        EventBus.getDefault().post("finish");
                        MainActivity.newIntent(LoginActivity.this, "", "LoginActivity");
                        LoginActivity.this.finish();
                    } else if (code == -1) {
                        String msg = res.getString("msg");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                MyDialog.dialog_one(LoginActivity.this, msg);
                            }
                        });
                    } else if (code == -8) {
                        String msg = res.getString("msg");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                MyDialog.dialog_phone(LoginActivity.this, msg);
                            }
                        });
                    } else {
                        String msg = res.getString("msg");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                MyDialog.dialog_one(LoginActivity.this, msg);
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

    /**
     * Runs on the main thread for String events on the default bus. "successfully" closes this
     * screen and the one-tap auth page, and "quxiao" unticks the policy box. Any other string,
     * including the "finish" this class posts, is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetMessage(String message) {
        if (TextUtils.equals(message, "successfully")) {
            this.finish();
            JVerificationInterface.dismissLoginAuthActivity(true, new RequestCallback<String>() {
                @Override
                public void onResult(int code, String desc) {
                    Log.i("TAG", "[dismissLoginAuthActivity] code = " + code + " desc = " + desc);
                }
            });
        } else if (TextUtils.equals(message, "quxiao")) {
            check_policy.setChecked(false);
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering stops EventBus from calling a destroyed activity. Cancelling the timer
        // stops onTick and onFinish from updating login_GetCode after the screen is gone.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (timeCount != null) {
            timeCount.cancel();
        }
        super.onDestroy();
    }

    /**
     * Countdown for the send-code button; each callback changes only login_GetCode.
     */
    private class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onTick(long l) {//计时过程显示
            // l is the time left in milliseconds, and l / 1000 truncates, so with 59,990 ms left
            // the label shows 59. The button is set unclickable on every tick.
            login_GetCode.setClickable(false);
            login_GetCode.setText("重新获取(" + l / 1000 + ")");
            login_GetCode.setTextColor(getResources().getColor(R.color.text_11));
        }

        @Override
        public void onFinish() {//计时完毕时触发
            // Restores the label, clickability and color so a new code can be requested.
            login_GetCode.setText("重新获取验证码");
            login_GetCode.setClickable(true);
            login_GetCode.setTextColor(getResources().getColor(R.color.theme_black));
        }
    }

    /**
     * Builds the one-tap auth page layout. Vertical positions are measured from height, which is a
     * third of the screen height converted from pixels to dp. The phone number sits at height, the
     * slogan at height + 39, the privacy row at height + 82, the login button at height + 111 and
     * the bottom custom view at height + 190.
     */
    private JVerifyUIConfig getDialogPortraitConfig() {

        JVerifyUIConfig.Builder uiConfigBuilder = new JVerifyUIConfig.Builder();

        // Example: a 1920 px screen at density 3.0 gives 1920 / 3 = 640 px. px2Dip turns that into
        // 640 / 3 + 0.5 = 213.8, truncated to 213 dp, and dp2Pix turns it back into 213 * 3 + 0.5
        // = 639 px for the top view.
        int height = px2Dip(LoginActivity.this, getHeight() / 3);
        /*
         * add custom view
         */
        View inflate_top = LayoutInflater.from(LoginActivity.this).inflate(R.layout.login_top_view, null);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp2Pix(LoginActivity.this, height));
        // The top custom view is height dp tall, converted to pixels, with a 90 dp top margin.
        layoutParams.topMargin = dp2Pix(LoginActivity.this, 90);
        Log.e("LoginActivity", "-----" + layoutParams.height + "-----" + getHeight() + "---------" + getHeight() / 3);
        inflate_top.setLayoutParams(layoutParams);
        uiConfigBuilder.addCustomView(inflate_top, false, null);

        uiConfigBuilder.setLogoHidden(true);
        uiConfigBuilder.setNavTransparent(true);
        uiConfigBuilder.setNavHidden(true);
        uiConfigBuilder.setNavReturnImgPath("btn_back");

        uiConfigBuilder.setCheckedImgPath(null);

        // Colors are ARGB ints, with 0xFF as the fully opaque alpha byte.
        uiConfigBuilder.setNumberColor(0xFF333333);
        uiConfigBuilder.setNumberSize(25);
        uiConfigBuilder.setNumFieldOffsetY(height);

        uiConfigBuilder.setSloganTextColor(0xFF999999);
        uiConfigBuilder.setSloganTextSize(12);
        uiConfigBuilder.setSloganOffsetY(height + 39);
        uiConfigBuilder.setAppPrivacyOne("/隐私政策", "https://www.rideapp.example/staticPage/agreement/%E9%9A%90%E7%A7%81%E6%94%BF%E7%AD%96.html");

        uiConfigBuilder.setAppPrivacyColor(0xFF999999, 0xFFFFB838);
        uiConfigBuilder.setPrivacyCheckboxHidden(false);
        uiConfigBuilder.setPrivacyTextCenterGravity(true);
        uiConfigBuilder.setPrivacyTextSize(12);
        // The privacy box starts unticked, and enableHintToast hands the SDK the toast used as its
        // hint; the checked and unchecked images are named drawables set just below.
        uiConfigBuilder.setPrivacyState(false);
        uiConfigBuilder.enableHintToast(true, Toast.makeText(LoginActivity.this, "请阅读并勾选协议", Toast.LENGTH_LONG));
        uiConfigBuilder.setCheckedImgPath("login_yes");
        uiConfigBuilder.setUncheckedImgPath("login_no");
        uiConfigBuilder.setPrivacyCheckboxSize(14);
        uiConfigBuilder.setPrivacyTopOffsetY(height + 82);
        uiConfigBuilder.setPrivacyText("同意", "", "", "");

        uiConfigBuilder.setLogBtnImgPath("btn_login_bg");
        uiConfigBuilder.setLogBtnText("本地号码一键登录");
        uiConfigBuilder.setLogBtnTextColor(0xFFFFFFFF);
        uiConfigBuilder.setLogBtnTextSize(16);
        // The login button is placed 111 below height and 52 from the left, with a width of 272
        // and a height of 45.
        uiConfigBuilder.setLogBtnOffsetY(height + 111);
        uiConfigBuilder.setLogBtnOffsetX(52);
        uiConfigBuilder.setLogBtnWidth(272);
        uiConfigBuilder.setLogBtnHeight(45);


        View inflate_bottom = LayoutInflater.from(LoginActivity.this).inflate(R.layout.login_bottom_view, null);
        RelativeLayout.LayoutParams layoutParams_bottom = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The bottom view is MATCH_PARENT, but its top margin pushes it down to height + 190 dp.
        // The margin is converted to pixels because layout margins are given in pixels.
        layoutParams_bottom.topMargin = dp2Pix(LoginActivity.this, height + 190);
        inflate_bottom.setLayoutParams(layoutParams_bottom);
        uiConfigBuilder.addCustomView(inflate_bottom, false, null);

        return uiConfigBuilder.build();
    }

    //像素转dp
    public int px2Dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    //dp转像素
    public int dp2Pix(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Returns the default display's width in pixels, read through Display.getWidth.
     */
    public int getWidth() {
        Display display = getWindowManager().getDefaultDisplay();
        int screenWidth;

        screenWidth = display.getWidth();
        return screenWidth;
    }

    /**
     * Returns the default display's height in pixels; getDialogPortraitConfig divides it by three.
     */
    public int getHeight() {
        Display display = getWindowManager().getDefaultDisplay();

        int screenHeight;

        screenHeight = display.getHeight();
        return screenHeight;
    }
}
