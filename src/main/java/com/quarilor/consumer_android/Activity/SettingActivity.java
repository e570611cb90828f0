/*
 * Settings screen that shows the app version, a service phone fetched from the backend, the WeChat
 * binding state and the password state, and sends each row tap to dialing, WeChat binding,
 * password, feedback, payment or logout. onCreate builds the views from the launching intent's
 * extras before initData asks the server for the service phone, whose callback writes into a view
 * field already looked up. The visibility of setting_psw doubles as the "no password set" flag
 * read by the click handler. One shared lastClick timestamp debounces the row taps. EventBus
 * messages can close the screen or replace the WeChat label, and logout clears stored session data
 * before telling the server.
 */
package com.quarilor.consumer_android.Activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import cn.jpush.android.api.JPushInterface;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.quarilor.consumer_android.Activity.Pay.SettingPayActivity;
import com.quarilor.consumer_android.Base.BaseActivity;
import com.quarilor.consumer_android.Base.MyApplication;
import com.quarilor.consumer_android.R;
import com.quarilor.consumer_android.Utils.NetworkUtils;
import com.quarilor.consumer_android.Utils.SpUtils;
import com.quarilor.consumer_android.Utils.ToastUtils;
import com.quarilor.core.chat.InstantControl;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Title: SettingActivity
 * @Package com.quarilor.consumer_android.Activity
 * @Description:设置
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Service phone label; initData's callback fills it, and the telephone row reads its text back
     * as the number to dial.
     */
    private TextView setting_telephone;
    /**
     * Logged-in phone from the "transition" preferences, null when absent; sent with the
     * service-phone request and forwarded to VerifyActivity.
     */
    private String phone;
    /**
     * User id from the launching intent, 0 when the extra is missing; passed on as an int to
     * VerifyActivity and as a string to the password screens.
     */
    private int id;
    /**
     * Password extra from the intent; null or blank means no password is set, which initView turns
     * into a visible setting_psw label.
     */
    private String password;
    /**
     * Visible exactly when no non-blank password was passed in; the click handler reads this
     * visibility to choose between setting and changing a password, and to block phone changes.
     */
    private TextView setting_psw;
    /**
     * Time in milliseconds of the last accepted tap, shared by all debounced rows, so a tap on one
     * row also blocks taps on the other rows until the window has passed.
     */
    private long lastClick;
    /**
     * Shows the WeChat nickname or the "未绑定" (unbound) text; its exact text decides whether a tap
     * binds or unbinds.
     */
    private TextView setting_weChatBinding;
    /**
     * Used both as the request code for VerifyActivity and the password screens and as the result
     * code this screen expects back and then passes on.
     */
    private final int REQUEST_CODE_200 = 200;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // Views must exist before initData runs, because its callback writes into
        // setting_telephone.
        initView();
        initData();
    }

    /**
     * Posts the stored phone, or an empty map when none is stored, to fetch the service phone.
     * Only a reply with code 1 updates the label, and the update is posted to the UI thread. A
     * missing "code" or "data" key throws JSONException, which is logged and leaves the label
     * unchanged; "data" is read before the code is checked, so even a non-1 reply without it ends
     * in the catch.
     */
    private void initData() {
        HashMap<String, String> map = new HashMap<>();
        SharedPreferences pre = this.getSharedPreferences("transition", MODE_PRIVATE);
        phone = pre.getString("phone", null);
        if (phone != null) {
            map.put("phone", phone);
        }
        NetworkUtils.sendPost("https://api.backend.example/taxiApp/user/findOneServicePhone", map, this, new NetworkUtils.HttpCallback() {
            @Override
            public void onSuccess(JSONObject res) {
                if (res == null) {
                    return;
                }
                try {
                    final int code = res.getInt("code");
                    final String servicePhone = res.getString("data");
                    if (code == 1) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                setting_telephone.setText(servicePhone);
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
                // Request failures are only logged; the label keeps its layout text.
                Log.e("TAG", "onError: " + msg);

            }
        });
    }

    /*控件*/
    private void initView() {
        // Looks up the views, makes this activity the click listener for each row, and sets the
        // starting labels from the package info and the intent extras: version, WeChat binding and
        // password state.
        ImageView back =(ImageView)findViewById( R.id.back);
        TextView versionnumber = (TextView) findViewById(R.id.versionnumber);
        try {
            PackageManager pm = getPackageManager();
            // Flag 0 asks only for basic package info, enough for versionName; a
            // NameNotFoundException is logged and leaves the version label at its layout text.
            PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);//获取包信息
            String version = pi.versionName;
            if ("https://api.backend.example/".equals("https://api.backend.example/")) {
                versionnumber.setText("V" + version);
            } else if ("https://api.backend.example/".equals("http://203.0.113.10:60081/")) {//测试网
                versionnumber.setText("测试V" + version);
            } else {//本地
                versionnumber.setText("本地V" + version);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        back.setOnClickListener(this);
        RelativeLayout wxloseward = findViewById(R.id.setting_rl_modify_phone);
        wxloseward.setOnClickListener(this);
        setting_psw = findViewById(R.id.setting_psw);
        setting_psw.setOnClickListener(this);
        RelativeLayout wxloseward_psw = findViewById(R.id.setting_rl_modify_psw);
        RelativeLayout setting_rl_idea = findViewById(R.id.setting_rl_idea);
        setting_rl_idea.setOnClickListener(this);
        setting_telephone = findViewById(R.id.setting_telephone);
        RelativeLayout setting_rl_telephone = findViewById(R.id.setting_rl_telephone);
        setting_rl_telephone.setOnClickListener(this);
        RelativeLayout setting_rl_exit = findViewById(R.id.setting_rl_exit);
        wxloseward_psw.setOnClickListener(this);
        setting_rl_exit.setOnClickListener(this);
        setting_weChatBinding = findViewById(R.id.setting_weChatBinding);
        RelativeLayout setting_rl_weChatBinding = findViewById(R.id.setting_rl_weChatBinding);
        setting_rl_weChatBinding.setOnClickListener(this);
        RelativeLayout setting_rl_pay = findViewById(R.id.setting_rl_pay);
        setting_rl_pay.setOnClickListener(this);
        Intent intent = getIntent();
        id = intent.getIntExtra("id", 0);
        password = intent.getStringExtra("password");
        String openId = intent.getStringExtra("openId");
        String wxNiceName = intent.getStringExtra("wxNiceName");
        // Counted as bound when openId is non-null and non-empty; the nickname extra is then shown
        // as given, even if it is null.
        if (openId != null && !openId.equals("")) {
            setting_weChatBinding.setText(wxNiceName);
        } else {
            setting_weChatBinding.setText("未绑定");
        }
        // Worked cases: null or "" leaves the label visible; "   " hides it, then the trim check
        // shows it again; "abc" keeps it hidden.
        if (!TextUtils.isEmpty(password)) {
            setting_psw.setVisibility(View.GONE);
            if (TextUtils.isEmpty(password.trim())) {
                setting_psw.setVisibility(View.VISIBLE);
            }
        } else {
            setting_psw.setVisibility(View.VISIBLE);
        }
        // The isRegistered guard matters because EventBus rejects a second registration of the
        // same subscriber.
        if (!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops String events from reaching this activity after it is destroyed.
        if (EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Receives String events on the main thread. "closepage" finishes the screen, "quxiao" is
     * ignored, and any other string replaces the WeChat label text.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetMessage(String result) {
        if (TextUtils.equals(result, "closepage")) {
            finish();
        } else if (!TextUtils.equals(result, "quxiao")) {
            setting_weChatBinding.setText(result);
        }
    }

    /*微信登录*/
    private void wxLogin() {
        // Without the WeChat client installed, only a toast is shown and no request goes out.
        if (!MyApplication.mWXapi.isWXAppInstalled()) {
            ToastUtils.showToast(this, "您还未安装微信客户端");
            return;
        }
        // Sends an authorization request with user-info scope and a fixed state string through the
        // API object held in MyApplication; nothing here waits for the reply.
        final SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "skit_wx_login";
        MyApplication.mWXapi.sendReq(req);
    }

    /**
     * Builds, without showing it, a full-screen unbind confirmation with the given title and
     * message. Confirm posts removeBinding with the stored phone and userId; only a code-1 reply
     * dismisses the dialog and resets the label to the unbound text. Other codes and parse
     * failures leave the dialog open. Cancel only dismisses it.
     */
    public Dialog dialog_two(Context mContext, String content, String title) {
        Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Drawable d = new ColorDrawable(ContextCompat.getColor(mContext, R.color.line_font));
        // Alpha 200 of 255 makes the line_font backdrop about 78% opaque over the screen behind
        // the dialog.
        d.setAlpha(200);
        dialog.setContentView(R.layout.dialog_removebind);
        // The window fills the screen so the translucent drawable covers everything around the
        // dialog's own layout.
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setBackgroundDrawable(d);
        Button confirm = (Button) dialog.findViewById(R.id.confirm);
        confirm.setText("解除绑定");
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences pre = getSharedPreferences("transition", MODE_PRIVATE);
                String phone = pre.getString("phone", null);
                String userId = pre.getString("userId", null);
                HashMap<String, String> map = new HashMap<>();
                // These values are null when the preferences lack them; HashMap stores null values
                // as given.
                map.put("phone", phone);
                map.put("userId", userId);
                NetworkUtils.sendPost("https://api.backend.example/taxiApp/user/removeBinding", map, SettingActivity.this, new NetworkUtils.HttpCallback() {
                    @Override
                    public void onSuccess(JSONObject res) {
                        if (res == null) {
                            return;
                        }
                        try {
                            int code = res.getInt("code");
                            if (code == 1) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Dismissing and relabeling happen together on the UI
                                        // thread, so the row's text switches back to the bind path
                                        // for the next tap.
                                        dialog.dismiss();
                                        setting_weChatBinding.setText("未绑定");
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
        dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        TextView customText = (TextView) dialog.findViewById(R.id.customText);
        TextView text_title = (TextView) dialog.findViewById(R.id.title);
        text_title.setText(title);
        customText.setText(content);
        return dialog;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.setting_rl_telephone://电话
                if (System.currentTimeMillis() - lastClick <= 1000) {
                    return;
                }
                lastClick = System.currentTimeMillis();
                String telephone = setting_telephone.getText().toString().trim();
                // ACTION_DIAL only opens the dialer with the number prefilled, so no call
                // permission is needed.
                Intent intent1 = new Intent("android.intent.action.DIAL", Uri.parse("tel:" + telephone));
                intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent1);
                break;
            case R.id.setting_rl_weChatBinding://微信绑定
                if (System.currentTimeMillis() - lastClick <= 1000) {
                    return;
                }
                lastClick = System.currentTimeMillis();
                // The binding state is read from the label: exactly the unbound text, after
                // trimming, starts WeChat login; anything else offers unbinding.
                if (TextUtils.equals(setting_weChatBinding.getText().toString().trim(), "未绑定")) {//未绑定，去绑定
                    wxLogin();
                } else {//解除绑定
                    Dialog dialog = dialog_two(this, "确定要解除微信绑定吗？", "解除微信账号绑定");
                    dialog.show();
                }
                break;
            case R.id.setting_rl_modify_phone:
                if (System.currentTimeMillis() - lastClick <= 1000) {
                    return;
                }
                lastClick = System.currentTimeMillis();
                // Changing the phone requires a password; a visible setting_psw means none is set,
                // so only a toast is shown.
                if (setting_psw.getVisibility() == View.VISIBLE) {
                    Toast.makeText(this, "您还没有设置密码，请设置密码", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(this, VerifyActivity.class);
                    intent.putExtra("phone", phone);
                    intent.putExtra("id", id);
                    intent.putExtra("password", password);
                    // A result code of 200 from VerifyActivity makes onActivityResult close this
                    // screen as well.
                    startActivityForResult(intent, REQUEST_CODE_200);
                }
                break;
            case R.id.setting_rl_idea://意见反馈
                if (System.currentTimeMillis() - lastClick <= 1000) {
                    return;
                }
                lastClick = System.currentTimeMillis();
                Intent intent3 = new Intent(this, ComplaintfeedbackActivity.class);
                startActivity(intent3);
                break;
            case R.id.setting_psw://设定
                if (System.currentTimeMillis() - lastClick <= 1000) {
                    return;
                }
                lastClick = System.currentTimeMillis();
                // Opens the set-password screen when no password exists and the change-password
                // screen otherwise; unlike the modify row, no result is awaited.
                if (setting_psw.getVisibility() == View.VISIBLE) {
                    Intent intent = new Intent(this, SetPasswordActivity.class);
                    intent.putExtra("id", String.valueOf(id));
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(this, ChangePasswordActivity.class);
                    intent.putExtra("id", String.valueOf(id));
                    startActivity(intent);
                }
                break;
            case R.id.setting_rl_modify_psw://修改
                if (System.currentTimeMillis() - lastClick <= 1000) {
                    return;
                }
                lastClick = System.currentTimeMillis();
                // Makes the same choice as the setting_psw row, but starts the screen for a
                // result, so a 200 result closes this screen too.
                if (setting_psw.getVisibility() == View.VISIBLE) {
                    Intent intent = new Intent(this, SetPasswordActivity.class);
                    intent.putExtra("id", String.valueOf(id));
                    startActivityForResult(intent,REQUEST_CODE_200);
                } else {
                    Intent intent = new Intent(this, ChangePasswordActivity.class);
                    intent.putExtra("id", String.valueOf(id));
                    startActivityForResult(intent,REQUEST_CODE_200);
                }
                break;
            case R.id.setting_rl_exit://退出登录
                if (System.currentTimeMillis() - lastClick <= 1000) {
                    return;
                }
                lastClick = System.currentTimeMillis();
                // Logout only starts from the confirm button of this dialog.
                Dialog dialog = login_dialog(this, "确定退出登录吗?");
                dialog.show();
                break;
            case R.id.setting_rl_pay :
                // The payment row uses a shorter 500 ms window, still measured against the shared
                // timestamp.
                if (System.currentTimeMillis() - lastClick <= 500) {
                    return;
                }
                lastClick = System.currentTimeMillis();

                Intent intent_pay =  new Intent(SettingActivity.this, SettingPayActivity.class);
                // Forwards the password extra as received, which may be null.
                intent_pay.putExtra("password",password);

                startActivity(intent_pay);
                break;

            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the pair 200/200 reacts: it passes 200 to the activity that started this one and
        // finishes. Any other combination, including a cancel, is ignored.
        if (requestCode == REQUEST_CODE_200 && resultCode == REQUEST_CODE_200) {
            setResult(REQUEST_CODE_200);//执行  设置的的 确定事件
            finish();
        }
    }

    /**
     * Builds the logout confirmation with the same translucent full-screen styling as dialog_two.
     * Confirm dismisses the dialog before calling exit(), so it is not left attached while the
     * activity finishes.
     */
    public Dialog login_dialog(Context mContext, String content) {
        Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Drawable d = new ColorDrawable(ContextCompat.getColor(mContext, R.color.line_font));
        d.setAlpha(200);
        dialog.setContentView(R.layout.dialog_two);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setBackgroundDrawable(d);
        dialog.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                exit();
            }
        });
        dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        TextView customText = (TextView) dialog.findViewById(R.id.customText);
        customText.setText(content);
        return dialog;
    }


    /*退出登录*/
    private void exit() {
        // Stops the chat instance and deletes the push alias. It then clears the phone, userId,
        // leftTime, token and profile entries, plus the SpUtils cache, before telling the server.
        // The phone is read first, so the exitApp request still carries it. Local data is cleared
        // whatever the server answers.
        InstantControl.getInstance().onDestroy();
        JPushInterface.deleteAlias(this,0);
        HashMap<String, String> map = new HashMap<>();
        SharedPreferences pre = getSharedPreferences("transition", MODE_PRIVATE);
        String phone = pre.getString("phone", null);
        if (phone != null) {
            map.put("phone", phone);
        }
        SharedPreferences.Editor edit = pre.edit();
        edit.remove("phone");
        edit.remove("userId");
        edit.remove("leftTime");
        // commit() writes synchronously, so the removals are saved before the request is sent.
        edit.commit();
        SharedPreferences tokens = getSharedPreferences("tokens", MODE_PRIVATE);
        SharedPreferences.Editor token_edit = tokens.edit();
        token_edit.remove("token");
        token_edit.commit();
        SharedPreferences transition1 = getSharedPreferences("information",MODE_PRIVATE);
        SharedPreferences.Editor editor_information = transition1.edit();
        editor_information.remove("imageUrl");
        editor_information.remove("userPhone");
        editor_information.remove("username");
        editor_information.commit();
        SpUtils.RemoveCache();
        NetworkUtils.sendPost("https://api.backend.example/taxiApp/user/exitApp", map, this, new NetworkUtils.HttpCallback() {
            @Override
            public void onSuccess(JSONObject res) {
                if (res == null) {
                    return;
                }
                try {
                    int code = res.getInt("code");
                    // Code 1 and any other code take the same path, posting "tomain" and
                    // finishing, so the server's answer does not change the outcome.
                    if (code == 1) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                EventBus.getDefault().post("tomain");
                                finish();
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                EventBus.getDefault().post("tomain");
                                finish();
                            }
                        });
                    }
                } catch (JSONException e) {
                    // A reply that cannot be parsed also ends the session on the device.
                    e.printStackTrace();//解析失败，直接退出。
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            EventBus.getDefault().post("tomain");
                            finish();
                        }
                    });
                }
            }

            @Override
            public void onError(String msg) {
                // Transport errors also post "tomain" and finish, so logout never waits on the
                // server.
                super.onError(msg);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        EventBus.getDefault().post("tomain");
                        finish();
                    }
                });
            }

            @Override
            public void onErrorD() {
                // The second error callback follows the same exit path as onError.
                super.onErrorD();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        EventBus.getDefault().post("tomain");
                        finish();
                    }
                });
            }
        });
    }
}
