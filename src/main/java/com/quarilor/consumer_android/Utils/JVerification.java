/*
 * Runs a one-tap phone-number login through the JVerification SDK, and falls back to
 * CodeLoginActivity whenever it cannot go on. handleMessage calls Login, which shows a loading
 * dialog and checks that the SDK can verify. Login then installs the custom authorization page
 * built by getDialogPortraitConfig and starts loginAuth. A result code of 6000 hands the returned
 * token to initLogInToken, which posts it to the server; on success it stores userId and phone in
 * the "transition" SharedPreferences, posts the EventBus event "linear_Login_hide" and closes the
 * authorization page. Login and its callbacks share the loadingDialog field, which is set to null
 * each time the dialog is dismissed.
 */
package com.quarilor.consumer_android.Utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.jiguang.verifysdk.api.JVerificationInterface;
import cn.jiguang.verifysdk.api.JVerifyUIConfig;
import cn.jiguang.verifysdk.api.LoginSettings;
import cn.jiguang.verifysdk.api.RequestCallback;
import cn.jiguang.verifysdk.api.VerifyListener;
import cn.jpush.android.api.JPushInterface;

import com.quarilor.consumer_android.Activity.CodeLoginActivity;
import com.quarilor.consumer_android.R;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Used through the instance returned by getInstance, so loadingDialog persists between login
 * attempts.
 */
public class JVerification {

    /**
     * Holds the dialog that Login creates until the availability check fails or loginAuth reports
     * a result; it is set back to null on each dismissal so the next call builds a new one.
     */
    private Dialog loadingDialog;
    /**
     * Public, so other code can still create separate instances that do not share loadingDialog
     * with the singleton.
     */
    public JVerification() {

    }
    /**
     * The JVM initialises the holder class on the first getInstance call, which gives a lazy
     * single instance without explicit locking.
     */
    private static class SingleClassHolder {
        private static final JVerification instance = new JVerification();
    }
    //单例模式
    public static JVerification getInstance() {
        return SingleClassHolder.instance;
    }

    /**
     * The context must be an Activity because Login casts it; a ClassCastException lands in
     * Login's catch block, which opens CodeLoginActivity instead.
     */
    public  void handleMessage(Context context) {
        Login(context);
    }

    private void Login(Context context) {
        try {
            // A dialog is built only when none exists or the existing one is not showing, and
            // never for a finishing Activity, so repeated calls do not stack visible dialogs.
            if (loadingDialog == null) {
                if (!((Activity)context).isFinishing()) {
                    loadingDialog = LoadingDialog.createLoadingDialog(context, "正在加载中...");
                    loadingDialog.show();
                }
            } else if (!loadingDialog.isShowing()) {
                if (loadingDialog != null) {
                    if (!((Activity)context).isFinishing()) {
                        loadingDialog = LoadingDialog.createLoadingDialog(context, "正在加载中...");
                        loadingDialog.show();
                    }
                }
            }
            // When the SDK reports that verification cannot be used, the user goes straight to
            // CodeLoginActivity and loginAuth is never called.
            boolean verifyEnable = JVerificationInterface.checkVerifyEnable(context);
            if (!verifyEnable) {
                if (loadingDialog!=null) {
                    loadingDialog.dismiss();
                    loadingDialog=null;
                }
                // FLAG_ACTIVITY_NEW_TASK lets startActivity succeed even when the context is not
                // an Activity.
                Intent intent = new Intent(context, CodeLoginActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                // Closes the SDK's authorization page in case it is open; the result is only
                // logged.
                JVerificationInterface.dismissLoginAuthActivity(true, new RequestCallback<String>() {
                    @Override
                    public void onResult(int code, String content) {
                        Log.i("TAG", "[dismissLoginAuthActivity] code = " + code + " desc = " + content);
                    }
                });
                return;
            }
            LoginSettings settings = new LoginSettings();
            settings.setAutoFinish(true);
            // The custom UI is set before loginAuth so that the authorization page opens with this
            // layout.
            JVerificationInterface.setCustomUIWithConfig(getDialogPortraitConfig(context));
            JVerificationInterface.loginAuth(context, settings, new VerifyListener() {
                // Every result first dismisses the loading dialog and then branches on the code:
                // 6000 passes content as the login token together with the stored referral code,
                // 6002 only logs, and any other code switches to CodeLoginActivity.
                @Override
                public void onResult(int code, String content, String operator) {
                    if (loadingDialog!=null) {
                        loadingDialog.dismiss();
                        loadingDialog=null;
                    }
                    if (code == 6000) {
                        // SpUtils.getCode() may be empty, in which case initLogInToken leaves
                        // txReferralCode out of the request.
                        String txReferralCode = SpUtils.getCode();
                        initLogInToken(content, context, txReferralCode);
                    }else if(code == 6002) {
                        Log.e("TAG", "code=" + code + ", message=" + content);
                    } else {
                        Intent intent = new Intent(context, CodeLoginActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                        JVerificationInterface.dismissLoginAuthActivity(true, new RequestCallback<String>() {
                            @Override
                            public void onResult(int code, String content) {
                                Log.i("TAG", "[dismissLoginAuthActivity] code = " + code + " desc = " + content);
                            }
                        });
                    }
                }
            });

        } catch (Exception e) {
            // Any exception during setup, including a failed Activity cast, ends in the same
            // fallback to CodeLoginActivity.
            Intent intent = new Intent(context, CodeLoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            JVerificationInterface.dismissLoginAuthActivity(true, new RequestCallback<String>() {
                @Override
                public void onResult(int code, String content) {
                    Log.i("TAG", "[dismissLoginAuthActivity] code = " + code + " desc = " + content);
                }
            });
            e.printStackTrace();
        }
    }

    /**
     * Sends content as loginToken to the one-click login endpoint, plus txReferralCode only when
     * it is not empty.
     */
    private void initLogInToken(String	content, Context context, String txReferralCode) {
        HashMap<String, String> hashMap = new HashMap<>();
        if (!TextUtils.isEmpty(txReferralCode)) {
            hashMap.put("txReferralCode", txReferralCode);
        }
        hashMap.put("loginToken", content);
        String url = "https://api.shop.example//userCarpool/login/oneClickLogin";
        NetworkUtils.sendPost( url, hashMap,context,new NetworkUtils.HttpCallback() {
            // A null response is ignored. Reading code and msg throws JSONException if either key
            // is missing, and that exception is only printed, so the user sees nothing.
            @Override
            public void onSuccess(JSONObject res) {
                if (res == null) return;
                try {
                    int code = res.getInt("code");
                    String msg = res.getString("msg");
                    if (!res.isNull("data")) {
                        JSONObject data1 = res.getJSONObject("data");
                        String userPhone = data1.getString("userPhone");
                        String userId = data1.getString("userId");
                        // The push alias is set to userId whenever data is present, before code is
                        // checked, so it is set even when code is not 1.
                        JPushInterface.setAlias(context,0,data1.getString("userId"));
                        if (code == 1) {
                            // The preference and UI work is posted to the main looper so it runs
                            // on the main thread whatever thread the callback uses.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    // Stores the logged-in userId and phone where
                                    // MainMessageHandle reads them back; apply writes
                                    // asynchronously.
                                    SharedPreferences transition = context.getSharedPreferences("transition", Context.MODE_PRIVATE);
                                    SharedPreferences.Editor editor = transition.edit();
                                    editor.remove("phone");
                                    editor.remove("userId");
                                    editor.putString("userId",userId);
                                    editor.putString("phone", userPhone);
                                    editor.apply();
                                    // Subscribers to this string event react to the finished
                                    // login, and the authorization page is closed afterwards.
                                    EventBus.getDefault().post("linear_Login_hide");
                                    JVerificationInterface.dismissLoginAuthActivity(true, new RequestCallback<String>() {
                                        @Override
                                        public void onResult(int code, String content) {
                                            Log.i("TAG", "[dismissLoginAuthActivity] code = " + code + " desc = " + content);
                                        }
                                    });
                                }
                            });
                        } else {
                            // When code is not 1, or when data is null, the server's msg is shown
                            // as a toast and the authorization page stays open.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtils.showToast(context, msg);
                                }
                            });
                        }
                    } else {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.showToast(context, msg);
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
     * Lays out the authorization page relative to a third of the screen height, so every vertical
     * offset below scales with the device.
     */
    private JVerifyUIConfig getDialogPortraitConfig(Context context) {
        JVerifyUIConfig.Builder uiConfigBuilder = new JVerifyUIConfig.Builder();
        // Divides heightPixels by 3 with integer division; for example, 1920 px gives 640 px,
        // which px2Dip turns into 213 dp at density 3.0.
        long screen_height = getHeight(context) / 3;
        int height = px2Dip(context, screen_height);
        //自定义视图
        View inflate_top = LayoutInflater.from(context).inflate(R.layout.login_top_view, null);
        // The top custom view is height dp tall, converted back to pixels (213 dp becomes 639 px
        // at density 3.0), and starts 90 dp down.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, dp2Pix(context, height));
        layoutParams.topMargin = dp2Pix(context, 90);
        inflate_top.setLayoutParams(layoutParams);
        uiConfigBuilder.addCustomView(inflate_top, false, null);
        //隐藏logo
        uiConfigBuilder.setLogoHidden(true);
        //导航栏透明
        uiConfigBuilder.setNavTransparent(true);
        //隐藏导航栏
        uiConfigBuilder.setNavHidden(true);
        //设置导航栏返回按钮图片
        uiConfigBuilder.setNavReturnImgPath("btn_back");
        //选择框按钮图片设置
        uiConfigBuilder.setCheckedImgPath(null);
        //手机号显示颜色
        uiConfigBuilder.setNumberColor(0xff333333);
        //手机号字号
        uiConfigBuilder.setNumberSize(25);
        //手机号偏移
        uiConfigBuilder.setNumFieldOffsetY(height);
        //标语文字设置
        uiConfigBuilder.setSloganTextColor(0xff999999);
        uiConfigBuilder.setSloganTextSize(12);
        // Elements are stacked below height. With height 213, the number sits at 213, the slogan
        // at 252, the privacy row at 295, the login button at 324 and the bottom view at 403 dp.
        uiConfigBuilder.setSloganOffsetY(height + 39);
        //隐私协议设置
        uiConfigBuilder.setAppPrivacyOne("/隐私政策", "https://www.shop.example/staticPage/agreement/%E9%9A%90%E7%A7%81%E6%94%BF%E7%AD%96.html");
        uiConfigBuilder.setAppPrivacyColor(0xff999999, 0xffffb838);
        //隐私协议单选框
        uiConfigBuilder.setPrivacyCheckboxHidden(false);
        //隐私协议文字及未勾选提示
        uiConfigBuilder.setPrivacyTextCenterGravity(true);
        uiConfigBuilder.setPrivacyTextSize(12);
        // The privacy checkbox starts unchecked, and enableHintToast supplies the toast that asks
        // the user to read and check the agreement.
        uiConfigBuilder.setPrivacyState(false);
        uiConfigBuilder.enableHintToast(true, Toast.makeText(context, "请阅读并勾选协议", Toast.LENGTH_LONG));
        uiConfigBuilder.setCheckedImgPath("login_yes");
        uiConfigBuilder.setUncheckedImgPath("login_no");
        uiConfigBuilder.setPrivacyCheckboxSize(14);
        uiConfigBuilder.setPrivacyTopOffsetY(height + 82);
        uiConfigBuilder.setPrivacyText("同意", "", "", "");
        //设置登录按钮样式
        uiConfigBuilder.setLogBtnImgPath("btn_login_bg");
        uiConfigBuilder.setLogBtnText("本地号码一键登录");
        // -1 is the ARGB int 0xFFFFFFFF, which is opaque white.
        uiConfigBuilder.setLogBtnTextColor(-1);
        uiConfigBuilder.setLogBtnTextSize(16);
        uiConfigBuilder.setLogBtnOffsetY(height + 111);
        uiConfigBuilder.setLogBtnOffsetX(52);
        uiConfigBuilder.setLogBtnWidth(272);
        uiConfigBuilder.setLogBtnHeight(45);

        View inflate_bottom = LayoutInflater.from(context).inflate(R.layout.login_bottom_view, null);
        // The bottom view's button takes the user from one-tap login to CodeLoginActivity and
        // closes the authorization page.
        Button btn_login = inflate_bottom.findViewById(R.id.btn_login);
        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, CodeLoginActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                JVerificationInterface.dismissLoginAuthActivity(true, new RequestCallback<String>() {
                    @Override
                    public void onResult(int code, String content) {
                        Log.i("TAG", "[dismissLoginAuthActivity] code = " + code + " desc = " + content);
                    }
                });
            }
        });
        RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // The bottom view fills the parent but starts height plus 190 dp down, below the login
        // button.
        layoutParams1.topMargin = dp2Pix(context, height + 190);
        inflate_bottom.setLayoutParams(layoutParams1);
        uiConfigBuilder.addCustomView(inflate_bottom, false, null);
        return uiConfigBuilder.build();
    }

    /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
     */
    public int px2Dip(Context context, float pxValue) {
        // Divides by the display density and adds 0.5 before truncating, which rounds positive
        // values to the nearest dp; for example, 990 px at density 2.75 gives 360 dp.
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * 根据手机的分辨率从dp转成为像素pix
     */
    public int dp2Pix(Context context, float dx) {
        // Inverse of px2Dip with the same rounding; for example, 90 dp at density 2.75 is 247.5,
        // plus 0.5, truncated to 248 px.
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dx * scale + 0.5f);
    }

    /**
     * Returns the display height in pixels boxed as a Long; the caller unboxes it for integer
     * division.
     */
    private Long getHeight(Context context) {
        long height = context.getResources().getDisplayMetrics().heightPixels;
        return height;
    }
}
