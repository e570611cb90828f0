/*
 * Launch screen that takes a user through a privacy-agreement dialog, a location permission
 * request and a location-services check before opening MainActivity. PermissionOn reads the stored
 * agreement answer and either fetches the policy URL to show the agreement, or goes straight to
 * methodRequiresTwoPermission. Confirming, denying permission or skipping location settings all
 * lead to JuspActivity, which schedules the switch to MainActivity two seconds later, while
 * cancelling the agreement closes the screen. The handler field doubles as a flag: while it is
 * null, onResume restarts the flow, so returning from the permission prompt or location settings
 * checks everything again. Separately, UMLink callbacks record whether install parameters were
 * fetched and store a code, and an EventBus message "start" jumps straight to MainActivity.
 */
package com.quarilor.consumer_android.Activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.amap.api.location.AMapLocation;
import com.umeng.umlink.MobclickLink;
import com.umeng.umlink.UMLinkListener;
import com.quarilor.consumer_android.Base.BaseActivity;
import com.quarilor.consumer_android.Base.MyApplication;
import com.quarilor.consumer_android.R;
import com.quarilor.consumer_android.Utils.AMapLocUtils;
import com.quarilor.consumer_android.Utils.NetworkUtils;
import com.quarilor.consumer_android.Utils.SpUtils;

import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.PermissionRequest;

public class StartActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks {

    /**
     * Holds whichever dialog was built last, agreement or location; callers check isShowing on it
     * before building another, so a visible dialog blocks a new one.
     */
    private Dialog dialog1;
    /**
     * Stays null until JuspActivity runs; onResume uses that null to decide whether to restart the
     * flow, and onDestroy uses it to cancel the pending launch.
     */
    private Handler handler;
    /**
     * The delayed task that opens MainActivity, kept so onDestroy can remove it from the handler's
     * queue.
     */
    private Runnable runnable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        // initMob handles deep links and install parameters and initView registers for EventBus;
        // the agreement and permission flow itself starts from onResume, which runs after
        // onCreate.
        initMob();
        initView();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Handles a deep link that arrives while this activity is already running, through the
        // same listener as a cold start.
        Uri uri = intent.getData();
        if (uri != null) {
            MobclickLink.handleUMLinkURI(StartActivity.this, uri, umlinkAdapter);
        }
    }

    private void initMob() {
        Intent it = getIntent();
        Uri uri = it.getData();
        if (uri != null) {
            // 非直接安装打开App时，回调中返回UMLink的路径和参数
            MobclickLink.handleUMLinkURI(StartActivity.this, uri, umlinkAdapter);
        }
        // The flag is set to true only in umlinkAdapter.onInstall, so until that callback runs
        // each launch asks for install parameters again; onResume makes the same request with no
        // delay, so on a fresh start both may fire.
        SharedPreferences sp = getSharedPreferences("MY_PREFERENCE", MODE_PRIVATE);
        boolean isInstall = sp.getBoolean("key_Has_Get_InstallParams", false);
        if (!isInstall) {
            // 延时2秒后获取安装参数
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // 需要App安装时回调请调用getInstallParams接口，该接口异步调用，并返回一个App安装时唤起的上一条Link的信息
                    MobclickLink.getInstallParams(StartActivity.this, umlinkAdapter);
                }
            }, 2000L);
        }
    }

    private void initView() {
        // The check avoids a second register call, which EventBus rejects with an exception for a
        // subscriber that is already registered.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    private void initUseragreementpopup() {
        // The same pageContentType value is passed to PolicyActivity when the link inside the
        // agreement is tapped.
        HashMap<String, String> map = new HashMap<>();
        map.put("appType", "0");
        map.put("pageContentType", "2");
        // A code of 1 means the response carries the policy URL in "data", and the agreement is
        // shown with it. Any other code, a failed request or an unreadable answer skips the
        // agreement and moves to the permission check.
        NetworkUtils.sendPost("https://api.example/taxiApp/SysH5Url/getSysH5Url", map, StartActivity.this, new NetworkUtils.HttpCallback() {
            @Override
            public void onSuccess(final JSONObject res) {
                try {
                    if (res.getInt("code") == 1) {
                        // The callback may arrive off the main thread, so the dialog is built and
                        // shown through runOnUiThread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    String data = res.getString("data");
                                    // A fresh dialog is built when none exists or the previous one
                                    // has closed; if one is still showing, nothing happens.
                                    // isFinishing keeps show() from being called on a closing
                                    // activity.
                                    if (dialog1 == null) {
                                        dialog1 = dialog_UserAgreement(StartActivity.this, "温馨提示", data);
                                        if (!StartActivity.this.isFinishing()) {
                                            dialog1.show();
                                        }
                                    } else if (!dialog1.isShowing()) {
                                        dialog1 = dialog_UserAgreement(StartActivity.this, "温馨提示", data);
                                        if (!StartActivity.this.isFinishing()) {
                                            dialog1.show();
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }
                        });
                    } else {
                        // Any code other than 1 skips the agreement for this launch only; the
                        // stored answer is unchanged, so the next launch asks the server again.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                methodRequiresTwoPermission();
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A response without an integer code is treated like a failed request, so the
                    // flow still reaches the permission check.
                    onError(e.getMessage());
                }
            }

            @Override
            public void onError(String msg) {
                super.onError(msg);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        methodRequiresTwoPermission();
                    }
                });
            }

            @Override
            public void onErrorD() {
                super.onErrorD();
                // Loss of connection is routed through onError so it takes the same permission
                // path.
                onError("no network connection");
            }
        });
    }

    /**
     * Receives String events on the main thread; only the exact text start acts, opening
     * MainActivity and closing this screen without waiting for the two-second delay. Other strings
     * are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetMessage(String message) {
        try {
            if (TextUtils.equals(message, "start")) {
                MainActivity.newIntent(StartActivity.this, "", "StartActivity");
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the system result to EasyPermissions, which calls onPermissionsGranted or
        // onPermissionsDenied and, when every permission for code 1 is granted, reruns
        // methodRequiresTwoPermission through its annotation.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Empty because the annotated methodRequiresTwoPermission is rerun on a full grant.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Refusing location does not block the app: the move to MainActivity is scheduled anyway.
        JuspActivity();
    }

    //隐私政策
    public Dialog dialog_UserAgreement(Context context, String text, final String url) {
        // Assigns the field directly as well as returning it, so the caller's own assignment
        // stores the same object.
        dialog1 = new Dialog(context);
        dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Drawable d = new ColorDrawable(ContextCompat.getColor(context, R.color.line_font));
        // setAlpha takes 0 to 255, so 200 leaves the background color about 78 percent opaque.
        d.setAlpha(200);
        dialog1.setContentView(R.layout.layout_useragreement);
        dialog1.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog1.getWindow().setBackgroundDrawable(d);
        // Back presses and outside taps do not close it; only the confirm and cancel buttons end
        // it.
        dialog1.setCancelable(false);
        TextView policy_text = dialog1.findViewById(R.id.policy_text);
        policy_text.setText(R.string.protocol);
        TextView tv_hint = dialog1.findViewById(R.id.tv_hint);
        tv_hint.setText(R.string.hint);
        policy_text.setMovementMethod(ScrollingMovementMethod.getInstance());
        // While a finger is down or moving on the policy text, the parent is told not to
        // intercept, so the text scrolls itself; lifting the finger hands touches back. Returning
        // false lets the TextView still handle scrolling and link taps.
        policy_text.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    v.getParent().requestDisallowInterceptTouchEvent(false);
                }
                return false;
            }
        });
        // The clickable span is set on fixed character offsets 106 to 117 of this trimmed text, so
        // the protocol string must be at least 117 characters long, and rewording it shifts which
        // characters become the link. The later LinkMovementMethod replaces the scrolling method
        // above and, being a ScrollingMovementMethod itself, still scrolls.
        SpannableStringBuilder spannableBuilder = new SpannableStringBuilder(policy_text.getText().toString().trim());//获取多彩字体

        //点击方法事件
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                // Opens the policy page with the URL received from the server.
                Intent mIntent = new Intent(StartActivity.this, PolicyActivity.class);
                mIntent.putExtra("pageContentType", "2");
                mIntent.putExtra("data", url);
                startActivity(mIntent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // 点击字体改颜色
                ds.setColor(Color.parseColor("#FFB838"));
                // 去掉下划线
                ds.setUnderlineText(false);
            }
        };
        //获取点击字符的位置（依据整体字段）
        spannableBuilder.setSpan(clickableSpan, 106, 117, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        //MovementMethod方法和LinkMovementMethod结合使用时可以将多彩字体显示出来，需要和多彩字体一块代码才有效
        policy_text.setMovementMethod(LinkMovementMethod.getInstance());
        policy_text.setText(spannableBuilder);
        dialog1.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Storing 1 under whethertoclick makes PermissionOn skip the agreement on later
                // launches.
                SharedPreferences bt = getSharedPreferences("transition", MODE_PRIVATE);
                @SuppressLint("CommitPrefEdits") SharedPreferences.Editor editor = bt.edit();
                editor.putString("whethertoclick", "1");
                editor.apply();
                dialog1.dismiss();
                methodRequiresTwoPermission();

            }
        });
        dialog1.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Storing 2 makes PermissionOn show the agreement again next time; the activity
                // closes without opening MainActivity.
                SharedPreferences bt = getSharedPreferences("transition", MODE_PRIVATE);
                @SuppressLint("CommitPrefEdits") SharedPreferences.Editor editor = bt.edit();
                editor.putString("whethertoclick", "2");
                editor.apply();
                StartActivity.this.finish();
                dialog1.dismiss();
            }
        });
        TextView customText = dialog1.findViewById(R.id.customText);
        customText.setText(text);
        return dialog1;
    }

    //请求location权限
    @AfterPermissionGranted(1)
    private void methodRequiresTwoPermission() {
        // An exception here only prints a stack trace; handler stays null if JuspActivity was not
        // reached, so the next onResume tries again.
        try {
            String[] perms = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
            // With both permissions granted the flow continues; otherwise EasyPermissions shows a
            // rationale dialog and requests them under code 1, with the answer returning through
            // onRequestPermissionsResult.
            if (EasyPermissions.hasPermissions(this, perms)) {
                // Already have permission, do the thing
                new AMapLocUtils().getLonLat(this, new AMapLocUtils.LonLatListener() {
                    @Override
                    public void getLonLat(AMapLocation aMapLocation) {
                        // Stores the area code of the location result in the shared
                        // MyApplication.cityCode.
                        MyApplication.cityCode = aMapLocation.getAdCode();
                    }
                });
                // With location services on, the launch is scheduled; with them off, the location
                // dialog offers the system settings, and onResume checks again after the user
                // returns.
                if (isOPen(this)) {
                    JuspActivity();
                } else {
                    if (dialog1 == null) {
                        dialog1 = dialog_location(this, getString(R.string.location_permission));
                        if (!StartActivity.this.isFinishing()) {
                            dialog1.show();
                        }
                    } else if (!dialog1.isShowing()) {
                        dialog1 = dialog_location(this, getString(R.string.location_permission));
                        if (!StartActivity.this.isFinishing()) {
                            dialog1.show();
                        }
                    }
                }

            } else {
                // Do not have permissions, request them now
                EasyPermissions.requestPermissions(new PermissionRequest.Builder(this, 1, perms).setRationale(R.string.location_permission).setPositiveButtonText(R.string.confirm).setNegativeButtonText(R.string.cancel).setTheme(R.style.Dialog).build());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True when either the GPS or the network provider is enabled; for example GPS off and network
     * on gives true, and both off gives false.
     */
    public boolean isOPen(final Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // GPS信息
        boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        // 网络信息
        boolean network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        if (gps || network) {
            return true;
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every resume until the move to MainActivity is scheduled. After the permission prompt or the
        // location settings screen closes, the whole flow is checked again. The dialog1 guards
        // stop a second dialog from stacking on one that is still showing.
        if (handler == null) {
            PermissionOn();
        }
        // Same install-parameter request as initMob but immediate; it repeats on every resume
        // until onInstall stores the flag.
        SharedPreferences sp = getSharedPreferences("MY_PREFERENCE", MODE_PRIVATE);
        boolean isInstall = sp.getBoolean("key_Has_Get_InstallParams", false);
        if (!isInstall) {
            MobclickLink.getInstallParams(this, umlinkAdapter);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // Removing the pending runnable stops MainActivity being opened after this activity is
        // destroyed.
        if (handler != null) {
            handler.removeCallbacks(runnable);
        }

    }

    public Dialog dialog_location(final Context context, String text) {
        // This local dialog1 hides the field, so the listeners close this dialog; the caller
        // stores the returned object in the field.
        final Dialog dialog1 = new Dialog(context);
        dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Drawable d = new ColorDrawable(ContextCompat.getColor(context, R.color.line_font));
        d.setAlpha(200);
        dialog1.setContentView(R.layout.dialog_location);
        dialog1.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog1.getWindow().setBackgroundDrawable(d);
        dialog1.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog1.dismiss();
                // FLAG_ACTIVITY_NEW_TASK is needed because the settings screen is started from the
                // application context rather than the activity.
                Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.getApplicationContext().startActivity(myIntent);//开启定位
            }
        });
        dialog1.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Declining to open settings still continues to MainActivity.
                dialog1.dismiss();
                JuspActivity();
            }
        });
        TextView customText = dialog1.findViewById(R.id.customText);
        customText.setText(text);
        return dialog1;
    }

    /**
     * Shared by every UMLink call in this activity, both handleUMLinkURI for deep links and
     * getInstallParams for install parameters.
     */
    UMLinkListener umlinkAdapter = new UMLinkListener() {
        @Override
        public void onInstall(HashMap<String, String> installParams, Uri uri) {
            // Only a non-empty URI is handed back to handleUMLinkURI; the flag below is set either
            // way, ending further install-parameter requests.
            if (!uri.toString().isEmpty()) {
                MobclickLink.handleUMLinkURI(StartActivity.this, uri, umlinkAdapter);
            }
            SharedPreferences sp = getSharedPreferences("MY_PREFERENCE", MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean("key_Has_Get_InstallParams", true);
            editor.apply();
        }

        @Override
        public void onLink(String s, HashMap<String, String> queryParams) {
            // 非直接安装打开App时，回调中返回UMLink的路径和参数
            // s不带参数的路径
            if (!queryParams.isEmpty()) {
                // A missing code key yields null from get, and that null is passed to
                // SpUtils.setCode; an empty map stores nothing.
                String code = queryParams.get("code");
                SpUtils.setCode(code);
                Log.e("StartActivity1", "onInstall: -------" + queryParams.get("code") + "--------" + s.toString());
            }
        }

        @Override
        public void onError(String s) {

        }
    };

    void JuspActivity() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Creating the handler makes the field non-null, which stops onResume restarting
                // the flow. The runnable opens MainActivity 2000 ms later and finishes this
                // screen, unless onDestroy removes it first.
                handler = new Handler();
                runnable = new Runnable() {
                    @Override
                    public void run() {
                        MainActivity.newIntent(StartActivity.this, "", "StartActivity");
                        finish();
                        // 将延迟隐藏的代码从消息队列中移除
                        handler.removeCallbacks(runnable);
                    }
                };
                handler.postDelayed(runnable, 2 * 1000);
            }
        });

    }

    void PermissionOn() {
        SharedPreferences bt = getSharedPreferences("transition", MODE_PRIVATE);
        // null means the agreement was never answered and 2 means it was declined, so both show
        // it; 1, or any other stored value, goes straight to the location permission step.
        String sp = bt.getString("whethertoclick", null);
        if (sp == null) {
            initUseragreementpopup();
        } else if (sp.equals("2")) {
            initUseragreementpopup();
        } else {
            methodRequiresTwoPermission();
        }
    }
}
