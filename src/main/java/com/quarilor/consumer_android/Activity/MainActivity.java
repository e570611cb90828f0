/*
 * Hosts the app's main screen: a bottom bar switches one frame between a home fragment, a chat
 * list and a "mine" fragment, and a login banner is shown whenever no phone is stored in the
 * "transition" preferences. Creation registers EventBus and a local broadcast receiver, then asks
 * for location and storage permissions; granted storage permission leads to a version check that
 * can download and install a new APK. Each resume refreshes login state, fetches the user profile
 * by phone, configures ChatManager, sets the push alias and uploads the current location. Other
 * screens drive the activity through EventBus string events, and state is shared through
 * MyApplication's static location fields and the "transition", "information" and "tokens"
 * preference files.
 */
package com.quarilor.consumer_android.Activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cn.jiguang.verifysdk.api.JVerificationInterface;
import cn.jiguang.verifysdk.api.RequestCallback;
import cn.jpush.android.api.JPushInterface;

import com.amap.api.location.AMapLocation;
import com.quarilor.consumer_android.Base.BaseActivity;
import com.quarilor.consumer_android.Base.MyApplication;
import com.quarilor.consumer_android.Custom.SpringProgressView;
import com.quarilor.consumer_android.Fragment.MainFragment;
import com.quarilor.consumer_android.Fragment.MineFragment;
import com.quarilor.consumer_android.Jpush.ExampleUtil;
import com.quarilor.consumer_android.R;
import com.quarilor.consumer_android.Utils.AMapLocUtils;
import com.quarilor.consumer_android.Utils.JVerification;
import com.quarilor.consumer_android.Utils.MainMessageHandle;
import com.quarilor.consumer_android.Utils.MyDialog;
import com.quarilor.consumer_android.Utils.NetworkUtils;
import com.quarilor.consumer_android.Utils.SpUtils;
import com.quarilor.consumer_android.Utils.ToastUtils;
import com.quarilor.core.chat.ChatListFragment;
import com.quarilor.core.chat.ChatManager;
import com.quarilor.core.chat.weight.ChatMessageListBottomView;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.PermissionRequest;

/**
 * Acts as the click listener for the bottom tabs and the login button, receives EasyPermissions
 * results, and receives the fragment's "toLogin" request through SendTostoreMessage, which logs
 * out.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener, EasyPermissions.PermissionCallbacks, MineFragment.CallBackValue {
    /**
     * Login banner; islogin, exit, server responses and EventBus events all toggle its visibility,
     * so its state is the on-screen sign of whether a session is believed valid.
     */
    private LinearLayout linear_Login;
    private ChatMessageListBottomView btn_chat_message;

    private ImageView home_Btn, mine_Btn, order_im;
    private String longtitude, latitude;
    private FragmentManager fragmentManager;
    /**
     * Static, so the double-back-to-exit state is shared by every instance; hasTask stops a second
     * reset timer being scheduled while one is pending.
     */
    private static Boolean isExit = false;
    private static Boolean hasTask = false;
    /**
     * Status value that MineFragment's OnClicks callback must pass for setTabSelection to show the
     * login banner and report success.
     */
    private final int REQUEST_CODE_200 = 200;

    /**
     * Starts the activity from any context via the application context, which is why
     * FLAG_ACTIVITY_NEW_TASK is required; the two extras travel with the intent that onCreate or
     * onNewIntent hands to MainMessageHandle.
     */
    public static void newIntent(Context context, String extrasMessage, String jumpType) {
        Intent intent = new Intent(context.getApplicationContext(), MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);//重新打开一个任务栈
        intent.putExtra("jump_type_key", jumpType);
        intent.putExtra("jump_type_value_key", extrasMessage);
        context.getApplicationContext().startActivity(intent);
    }

    /**
     * Runs when an existing instance receives a new launch intent; setIntent is not called, so
     * getIntent() elsewhere still returns the first intent.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        MainMessageHandle.getInstance().handleMessage(intent, this);
    }

    /**
     * Created in registerMessageReceiver during onCreate and unregistered in onDestroy; onDestroy
     * assumes it is non-null.
     */
    private MessageReceiver mMessageReceiver;
    public static final String MESSAGE_RECEIVED_ACTION = "com.quarilor.consumer_android.MESSAGE_RECEIVED_ACTION";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_EXTRAS = "extras";

    /**
     * Public static flag set true in onResume and false in onPause, readable by other classes to
     * tell whether this screen is in front.
     */
    public static boolean isForeground = false;

    /**
     * LocalBroadcastManager delivers only broadcasts sent inside this process with
     * MESSAGE_RECEIVED_ACTION; system-wide broadcasts never reach this receiver.
     */
    public void registerMessageReceiver() {
        mMessageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        filter.addAction(MESSAGE_RECEIVED_ACTION);
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, filter);
    }

    /**
     * Order matters: the layout must be set before initView looks up views, and initView must run
     * before the permission paths, since those and later callbacks touch linear_Login and the
     * fragments.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // EventBus throws if the same subscriber registers twice, so the check guards against a
        // repeated registration.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);//初始化EventBus
        }
        initView();
        registerMessageReceiver();//注册极光

        // The three permission and notification steps share one try, so an exception in the
        // location request skips the storage request and the notification check.
        try {
            methodRequiresTwoPermission();//请求定位权限
            readRequiresTwoPermission();//请求存储权限
            NotificationBarpermissions();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Handles the launch intent after the views exist, so any navigation it triggers finds the
        // UI ready.
        MainMessageHandle.getInstance().handleMessage(getIntent(), this);

    }

    /**
     * Uploads the cached MyApplication position and area code for the given phone; an empty or
     * null phone sends nothing, and a response code of -5 brings back the login banner on the UI
     * thread.
     */
    private void initUploadlocation(String phone) {
        if (!TextUtils.isEmpty(phone)) {
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("adcode", MyApplication.cityCode);
            hashMap.put("lat", String.valueOf(MyApplication.mLatitude));
            hashMap.put("lng", String.valueOf(MyApplication.mLongitude));
            hashMap.put("phone", phone);
            NetworkUtils.sendPost1("https://api.shop.example//userCarpool/user/updateLocation", hashMap, MainActivity.this, new NetworkUtils.HttpCallback() {
                @Override
                public void onSuccess(JSONObject res) {
                    try {
                        if (res.getInt("code") == -5) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    linear_Login.setVisibility(View.VISIBLE);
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

    /**
     * Checks only whether the app's notifications are enabled; when they are off, a dialog asks
     * the user to turn on notification and overlay permissions.
     */
    private void NotificationBarpermissions() {
        try {
            boolean NotificationBar_permission = NotificationManagerCompat.from(MainActivity.this).areNotificationsEnabled();
            if (!NotificationBar_permission) {
                MyDialog.Notificationbar(MainActivity.this, "请前去打开通知权限和悬浮窗权限，方便接收各种优惠活动通知");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds the tab views and login button, sets the home tab's selected artwork and shows the
     * home fragment, so the screen always opens on tab 0.
     */
    private void initView() {
        fragmentManager = getSupportFragmentManager();
        home_Btn = (ImageView) findViewById(R.id.home_Btn);
        mine_Btn = (ImageView) findViewById(R.id.mine_Btn);
        btn_chat_message = (ChatMessageListBottomView) findViewById(R.id.btn_chat_message);
        btn_chat_message.setImgView(0);
        btn_chat_message.setCount(0);

        LinearLayout linear_Home = (LinearLayout) findViewById(R.id.linear_Home);
        linear_Home.setOnClickListener(this);

        LinearLayout linear_Mine = (LinearLayout) findViewById(R.id.linear_Mine);
        linear_Mine.setOnClickListener(this);
        LinearLayout linear_Im = (LinearLayout) findViewById(R.id.linear_Im);
        order_im = (ImageView) findViewById(R.id.order_Im);
        linear_Im.setOnClickListener(this);

        linear_Login = (LinearLayout) findViewById(R.id.linear_Login);
        Button linear_login_btn = (Button) findViewById(R.id.linear_Login_Btn);
        linear_login_btn.setOnClickListener(this);

        //进入软件默认样式
        home_Btn.setBackgroundResource(R.drawable.home_btn_select);
        mine_Btn.setBackgroundResource(R.drawable.mine_btn);
        order_im.setBackgroundResource(R.drawable.order_btn);

        // The three fragments are created once here and reused by every later setTabSelection
        // call, so tab switches replace views but keep the same fragment objects.
        mainFragment = new MainFragment();
        mineFragment = new MineFragment();
        messageFragment = ChatListFragment.newIntent();
        setTabSelection(0);
    }


    /**
     * When storage permission is already held it goes straight to the version check; otherwise
     * EasyPermissions shows the rationale dialog, and the annotation lets the library call this
     * method again once request code 1 is granted.
     */
    @AfterPermissionGranted(1)
    private void readRequiresTwoPermission() {
        String[] perms = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
        if (EasyPermissions.hasPermissions(this, perms)) {
            // Have permission, do the thing!
            download();
        } else {
            // Ask for the permissions
            EasyPermissions.requestPermissions(new PermissionRequest.Builder(this, 1, perms)
                    .setRationale(getString(R.string.memory_permissions))
                    .setPositiveButtonText(R.string.confirm)
                    .setNegativeButtonText(R.string.cancel)
                    .setTheme(R.style.Dialog)
                    .build());
        }
    }

    /**
     * 根据手机号获取用户信息
     */
    private void initgetOneUserByPhone() {
        // Runs only when a phone is stored in "transition"; the reply is parsed on the callback
        // thread, and all preference writes and view changes are posted to the UI thread.
        String phone = getSharedPreferences("transition", MODE_PRIVATE).getString("phone", null);
        if (phone != null) {
            HashMap<String, String> map2 = new HashMap<>();
            map2.put("phone", phone);
            NetworkUtils.sendPost("https://api.shop.example/taxiApp/user/getOneUserByPhone", map2, this, new NetworkUtils.HttpCallback() {
                @Override
                public void onSuccess(JSONObject res) {
                    // A null response means no usable reply, so nothing is changed and the banner
                    // keeps whatever state islogin gave it.
                    if (res == null) {
                        return;
                    }
                    int code;
                    try {
                        code = res.getInt("code");
                        String message = res.getString("msg");
                        // Code 1 carries the profile: name and id go to SpUtils, image, phone and
                        // name go to the "information" file, and initChatData then rebuilds the
                        // chat session with the fresh name and image.
                        if (code == 1) {
                            String imageUrl = res.getJSONObject("data").getString("imageUrl");
                            String userPhone = res.getJSONObject("data").getString("userPhone");
                            String username = res.getJSONObject("data").getString("username");
                            int id = res.getJSONObject("data").getInt("id");
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    SpUtils.setName(username);
                                    SpUtils.setId(id);
                                    SharedPreferences transition = getSharedPreferences("information", MODE_PRIVATE);
                                    SharedPreferences.Editor editor_information = transition.edit();
                                    editor_information.putString("imageUrl", imageUrl);
                                    editor_information.putString("userPhone", userPhone);
                                    editor_information.putString("username", username);
                                    editor_information.commit();
                                    initChatData();
                                }
                            });
                        } else {
                            // Any other code is treated as a failed session: the login banner
                            // appears and the server's msg is shown in a dialog.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    linear_Login.setVisibility(View.VISIBLE);
                                    MyDialog.dialog_log(MainActivity.this, message);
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

    /**
     * Builds the ChatManager session from stored token, user id, name, head image and a phone
     * chosen from two preference files; it is called from onResume, after a profile fetch and when
     * opening the chat tab.
     */
    void initChatData() {
        //聊天信息
        SharedPreferences transition = getSharedPreferences("information", MODE_PRIVATE);
        String imageUrl = transition.getString("imageUrl", null);
        String username = transition.getString("username", null);

        String token = getSharedPreferences("tokens", MODE_PRIVATE).getString("token", null);
        String userId = getSharedPreferences("transition", MODE_PRIVATE).getString("userId", null);

        String userPhone1 = getSharedPreferences("transition", MODE_PRIVATE).getString("phone", null);
        String userPhone2 = getSharedPreferences("information", MODE_PRIVATE).getString("phone", null);
        String userPhone = null;
        // The phone is picked by emptiness: if "transition" has none, the "information" value is
        // used; if only "transition" has one, that is used; when both are set, userPhone stays
        // null.
        if (TextUtils.isEmpty(userPhone1)) {
            userPhone = userPhone2;
        } else if (TextUtils.isEmpty(userPhone2)) {
            userPhone = userPhone1;
        }
        Log.e("TAG", "initChatData: -----" + userPhone);

        // Setup is skipped only when phone, token and user id are all empty; if any one exists,
        // build runs and the others may be null.
        if (TextUtils.isEmpty(userPhone) && TextUtils.isEmpty(token) && TextUtils.isEmpty(userId)) {
            return;
        }

        ChatManager.getInstance()
                .setToken(token)
                .setPhone(userPhone)
                .setUserHeadImgUrl(imageUrl)
                .setUserId(userId)
                .setUserName(username)
                .build();

        btn_chat_message.getCount();
    }

    /**
     * 应用升级
     */
    private void download() {
        // If the package lookup fails, versionName stays null and the request carries a null
        // version; systemType "0" and the package name identify this app to the version service.
        String versionName = null;
        try {
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("systemType", "0");
        map.put("packageName", getPackageName());
        map.put("version", versionName);
        NetworkUtils.sendPost1("https://api.shop.example/appVerControl/app/versionCheck", map, this, new NetworkUtils.HttpCallback() {
            @Override
            public void onSuccess(JSONObject res) {
                try {
                    // Only code 200 is acted on; any other code or a missing field ends the check
                    // silently, the latter through the JSONException catch.
                    if (res.getInt("code") == 200) {
                        JSONObject data = res.getJSONObject("data");
                        String message = data.getString("message");
                        String newestVersion = data.getString("newestVersion");
                        String downloadLocation = data.getString("downloadLocation");
                        int isNewest = data.getInt("isNewest");
                        int isForce = data.getInt("isForce");
                        // Uses the external cache directory when available and the internal cache
                        // otherwise; getApkFile builds its path the same way, so the downloaded
                        // file and the installed file match.
                        final String absolutePath = (getExternalCacheDir() != null ? getExternalCacheDir() : getCacheDir()).getAbsolutePath();
                        Log.e("TAG", "onSuccess: ------" + absolutePath);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // isNewest 0 means an update exists; isForce 1 shows the dialog
                                // without a cancel button, and any other isForce value shows the
                                // one that can be dismissed.
                                if (isNewest == 0) {//不是最新版本
                                    if (isForce == 1) {
                                        //强制更新
                                        dialog_update(MainActivity.this, message, downloadLocation, absolutePath, newestVersion).show();
                                    } else {
                                        //非强制更新
                                        dialog_update_two(MainActivity.this, message, downloadLocation, absolutePath, newestVersion).show();
                                    }
                                }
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
     * Builds the forced-update dialog: it cannot be cancelled by back or outside touch, and its
     * only button starts the download, after which progress replaces the button and message until
     * getApkFile launches the installer.
     */
    public Dialog dialog_update(Context context, String text, String downloadLocation, String absolutePath, String newestVersion) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        Drawable d = new ColorDrawable(ContextCompat.getColor(context, R.color.line_font));
        // Alpha runs from 0 to 255, so 200 leaves the full-screen backdrop about 78 percent
        // opaque.
        d.setAlpha(200);
        dialog.setContentView(R.layout.dialog_update);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setBackgroundDrawable(d);
        TextView dialog_version = dialog.findViewById(R.id.dialog_version);
        TextView progress_tv = dialog.findViewById(R.id.progress_tv);
        SpringProgressView progresss = dialog.findViewById(R.id.progress);
        progresss.setCurrentCount(0);
        progresss.setMaxCount(100);

        TextView wait = dialog.findViewById(R.id.wait);
        TextView customText = dialog.findViewById(R.id.customText);
        dialog_version.setText("V" + newestVersion);
        Button confirm = dialog.findViewById(R.id.confirm);
        LinearLayout progress_ll = dialog.findViewById(R.id.progress_ll);
        // 设置点击外部区域，不关闭弹窗
        dialog.setCanceledOnTouchOutside(false);
        customText.setText(text);
        // Hiding the button once tapped prevents a second download from starting; the progress
        // bar's range of 0 to 100 matches the percent values the callback reports.
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progress_ll.setVisibility(View.VISIBLE);
                wait.setVisibility(View.VISIBLE);
                confirm.setVisibility(View.GONE);
                customText.setVisibility(View.GONE);
                NetworkUtils.download(downloadLocation, absolutePath, "四邻便利.apk", new NetworkUtils.downloadCallback() {
                    @Override
                    public void onSuccess(String res) {
                        // Download callbacks may run off the main thread, so installation and
                        // progress updates are posted with runOnUiThread before touching views or
                        // starting an activity.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    getApkFile("四邻便利.apk");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }

                    @Override
                    public void onSuccess(int progress) {
                        super.onSuccess(progress);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    progresss.setCurrentCount(progress);
                                    progress_tv.setText(progress + "%");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                });
            }
        });
        return dialog;
    }

    /**
     * Same flow as dialog_update but with a cancel button that only dismisses; once confirm is
     * tapped, cancel is hidden too, so a started download cannot be dismissed from this dialog.
     */
    public Dialog dialog_update_two(Context context, String text, String downloadLocation, String absolutePath, String newestVersion) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        Drawable d = new ColorDrawable(ContextCompat.getColor(context, R.color.line_font));
        d.setAlpha(200);
        dialog.setContentView(R.layout.dialog_update_two);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setBackgroundDrawable(d);
        TextView dialog_version = dialog.findViewById(R.id.dialog_version);
        TextView progress_tv = dialog.findViewById(R.id.progress_tv);

        SpringProgressView progresss = dialog.findViewById(R.id.progress);
        progresss.setCurrentCount(0);
        progresss.setMaxCount(100);

        TextView wait = dialog.findViewById(R.id.wait);
        dialog_version.setText("V" + newestVersion);
        Button confirm = dialog.findViewById(R.id.confirm);
        LinearLayout progress_ll = dialog.findViewById(R.id.progress_ll);
        Button cancel = dialog.findViewById(R.id.cancel);
        // 设置点击外部区域，不关闭弹窗
        dialog.setCanceledOnTouchOutside(false);
        TextView customText = dialog.findViewById(R.id.customText);
        customText.setText(text);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progress_ll.setVisibility(View.VISIBLE);
                wait.setVisibility(View.VISIBLE);
                confirm.setVisibility(View.GONE);
                cancel.setVisibility(View.GONE);
                customText.setVisibility(View.GONE);
                NetworkUtils.download(downloadLocation, absolutePath, "四邻便利.apk", new NetworkUtils.downloadCallback() {
                    @Override
                    public void onSuccess(String res) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    getApkFile("四邻便利.apk");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }

                    @Override
                    public void onSuccess(int progress) {
                        super.onSuccess(progress);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    progresss.setCurrentCount(progress);
                                    progress_tv.setText(progress + "%");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                });
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        return dialog;
    }

    /**
     * APP应用安装
     */
    public void getApkFile(String name) {
        // Looks for the named APK in the same cache directory the download used, checks that it is
        // an installable package, then hands it to the system installer; any exception is printed
        // and the install is skipped.
        try {
            File apkFile = new File((getExternalCacheDir() != null ? getExternalCacheDir() : getCacheDir()).getAbsolutePath() + "/" + name);
            PackageInfo archiveInfo = getPackageManager().getPackageArchiveInfo(apkFile.getAbsolutePath(), 0);
            // The archive must parse and carry this app's own package name; otherwise the file is
            // deleted and nothing is installed, so a broken or foreign APK is never offered.
            if (archiveInfo == null || !getPackageName().equals(archiveInfo.packageName)) {
                apkFile.delete();
                return;
            }
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                uri = FileProvider.getUriForFile(this, this.getPackageName() + ".provider", apkFile);
                intent.setDataAndType(uri, "application/vnd.android.package-archive");
            } else {
                uri = Uri.fromFile(apkFile);
                intent.setDataAndType(uri, "application/vnd.android.package-archive");
            }
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Receives every String posted to EventBus, on the main thread; "tomain" shows the login
     * banner and resets the tab bar to home, "closepage" and "finish" both close the activity, and
     * unknown strings such as "MapRefresh" are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetMessage(String message) {
        try {
            if (TextUtils.isEmpty(message)) {
                return;
            }
            switch (message) {
                case "linear_Login_hide":
                    linear_Login.setVisibility(View.GONE);
                    break;
                case "tomain":
                    linear_Login.setVisibility(View.VISIBLE);
                    home_Btn.setBackgroundResource(R.drawable.home_btn_select);
                    order_im.setBackgroundResource(R.drawable.order_btn);
                    mine_Btn.setBackgroundResource(R.drawable.mine_btn);
                    setTabSelection(0);
                    break;
                case "closepage":
                    finish();
                    break;
                case "finish":
                    finish();
                    break;
                case "successfully":
                    linear_Login.setVisibility(View.GONE);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
        Log.e("TAG", "onRequestPermissionsResult: ");
    }

    /**
     * Posts "MapRefresh" for any granted request code, storage included; this activity's own
     * subscriber ignores that string, so only other subscribers react.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        Log.e("TAG", "onPermissionsGranted: ");
        EventBus.getDefault().post("MapRefresh");
    }

    /**
     * Denial is only logged; the location and storage features stay unavailable until the request
     * is made again.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        Log.e("TAG", "onPermissionsDenied: ");
    }

    /**
     * 定位
     */
    @AfterPermissionGranted(1)
    private void methodRequiresTwoPermission() {
        // With location permission, a fresh fix is fetched only when either cached coordinate in
        // MyApplication is exactly 0; otherwise the cached values are reused.
        try {
            String[] perms = {"android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION"};
            if (EasyPermissions.hasPermissions(this, perms)) {
                // Have permission, do the thing!
                if (MyApplication.mLatitude == 0 || MyApplication.mLongitude == 0) {
                    // The listener fills MyApplication's static location fields that
                    // initUploadlocation and other screens read; until it fires, those fields keep
                    // their previous values.
                    AMapLocUtils aMapLocUtils = new AMapLocUtils();
                    aMapLocUtils.getLonLat(MainActivity.this, new AMapLocUtils.LonLatListener() {
                        @Override
                        public void getLonLat(AMapLocation aMapLocations) {
                            longtitude = String.valueOf(aMapLocations.getLongitude());
                            latitude = String.valueOf(aMapLocations.getLatitude());
                            // The coordinates pass through the string fields and are parsed back,
                            // so the static doubles equal the location's values; the address is
                            // province, city and district joined with no separator.
                            MyApplication.mLongitude = Double.parseDouble(longtitude);
                            MyApplication.mLatitude = Double.parseDouble(latitude);
                            MyApplication.cityCode = aMapLocations.getAdCode();
                            MyApplication.province = aMapLocations.getProvince();
                            MyApplication.city = aMapLocations.getCity();
                            MyApplication.district = aMapLocations.getDistrict();
                            MyApplication.address = MyApplication.province + MyApplication.city + MyApplication.district;
                            MyApplication.detailAddress = MyApplication.detailAddressOf(aMapLocations);
                        }
                    });
                } else {
                    // Reuses the cached position, so the string fields also match MyApplication
                    // when no new fix is requested.
                    longtitude = String.valueOf(MyApplication.mLongitude);
                    latitude = String.valueOf(MyApplication.mLatitude);
                }
            } else {
                // Ask for the permissions
                EasyPermissions.requestPermissions(new PermissionRequest.Builder(this, 1, perms)
                        .setRationale(R.string.location_permission)
                        .setPositiveButtonText(R.string.confirm)
                        .setNegativeButtonText(R.string.cancel)
                        .setTheme(R.style.Dialog)
                        .build());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Assigned once in initView and reused for every tab switch; setTabSelection relies on them
     * being non-null.
     */
    private MainFragment mainFragment;
    private MineFragment mineFragment;
    private ChatListFragment messageFragment;

    /**
     * Each tab branch sets all three icons so exactly one shows its selected artwork; the chat and
     * mine tabs open only after islogin succeeds, and otherwise a login prompt is shown instead.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.linear_Home:
                home_Btn.setBackgroundResource(R.drawable.home_btn_select);
                mine_Btn.setBackgroundResource(R.drawable.mine_btn);
                order_im.setBackgroundResource(R.drawable.order_btn);
                setTabSelection(0);
                break;
            case R.id.linear_Im:
                //判断是否登录
                if (islogin()) {
                    initChatData();
                    home_Btn.setBackgroundResource(R.drawable.home_btn);
                    mine_Btn.setBackgroundResource(R.drawable.mine_btn);
                    order_im.setBackgroundResource(R.drawable.order_btn_select);
                    setTabSelection(1);
                } else {
                    MyDialog.dialog_log(this, "当前未登录，请立即登录");
                }
                break;
            case R.id.linear_Mine:
                // The banner is hidden first, but islogin shows it again when no phone is stored,
                // so the net effect depends on login state.
                linear_Login.setVisibility(View.GONE);
                //判断是否登录
                if (islogin()) {
                    home_Btn.setBackgroundResource(R.drawable.home_btn);
                    mine_Btn.setBackgroundResource(R.drawable.mine_btn_select);
                    order_im.setBackgroundResource(R.drawable.order_btn);
                    setTabSelection(2);
                } else {
                    MyDialog.dialog_log(this, "当前未登录，请立即登录");
                }
                break;
            case R.id.linear_Login_Btn:
                JVerification.getInstance().handleMessage(this);
                break;
            default:
                break;
        }
    }

    /**
     * MineFragment calls this with "toLogin" to sign out; TextUtils.equals accepts null, and any
     * other string is ignored.
     */
    @Override
    public void SendTostoreMessage(String string) {
        if (TextUtils.equals(string, "toLogin")) {
            exit();
        }
    }

    /**
     * 退出登录
     */
    private void exit() {
        // Clears the SpUtils cache, the token, the phone, user id and leftTime, and the stored
        // profile; commit writes each file synchronously, so a following islogin already sees no
        // phone.
        SpUtils.RemoveCache();
        SharedPreferences transition;
        transition = getSharedPreferences("tokens", MODE_PRIVATE);
        SharedPreferences.Editor editors = transition.edit();
        editors.remove("token");
        editors.commit();

        transition = getSharedPreferences("transition", MODE_PRIVATE);
        SharedPreferences.Editor editor = transition.edit();
        editor.remove("phone");
        editor.remove("userId");
        editor.remove("leftTime");
        editor.commit();
        SharedPreferences transition1 = getSharedPreferences("information", MODE_PRIVATE);
        SharedPreferences.Editor editor_information = transition1.edit();
        editor_information.remove("imageUrl");
        editor_information.remove("userPhone");
        editor_information.remove("username");
        editor_information.commit();
        linear_Login.setVisibility(View.VISIBLE);
    }

    /**
     * Index 0 shows home, 1 the chat list and 2 the mine page in main_Frame; any other index opens
     * a transaction that is never committed, so nothing changes.
     */
    private void setTabSelection(int index) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        switch (index) {
            case 0:
                transaction.replace(R.id.main_Frame, mainFragment);
                // commitAllowingStateLoss does not throw when called after state has been saved,
                // which can happen when an EventBus event switches tabs while the activity is in
                // the background, at the cost of the change not being restored.
                transaction.commitAllowingStateLoss();
                break;
            case 1:
                transaction.replace(R.id.main_Frame, messageFragment);
                transaction.commitAllowingStateLoss();
                break;
            // The OnClicks listener is set again on every visit to this tab; when the fragment
            // reports status 200 the login banner is shown and the fragment's LoginCallback
            // receives "成功".
            case 2:
                transaction.replace(R.id.main_Frame, mineFragment);
                transaction.commitAllowingStateLoss();
                //退出登录
                mineFragment.setOnClicks(new MineFragment.OnClicks() {
                    @Override
                    public void setInfo(int Status, LoginCallback loginCallback) {
                        if (Status == REQUEST_CODE_200) {
                            linear_Login.setVisibility(View.VISIBLE);
                            loginCallback.onSuccess("成功");
                        }
                    }
                });
                break;
        }
    }

    /**
     * Login is judged only by whether "transition" holds a non-null phone, so an empty string
     * still counts as logged in; the banner is shown or hidden as a side effect of every call.
     */
    public boolean islogin() {
        String phone = getSharedPreferences("transition", MODE_PRIVATE).getString("phone", null);
        if (phone == null) {
            linear_Login.setVisibility(View.VISIBLE);
            return false;
        } else {
            linear_Login.setVisibility(View.GONE);
            return true;
        }
    }

    /**
     * Handles only the back key, and super.onKeyDown is never called, so the activity's default
     * key handling is not run here.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //第一次按返回键只提示，1秒后重置退出标识
            if (!isExit) {
                // Example: a back press at 0 ms sets isExit and shows a toast; a second press at
                // 600 ms exits, while a second press at 1200 ms comes after the timer reset and
                // only shows the toast again.
                isExit = true;
                ToastUtils.showToast(MainActivity.this, "再按一次退出程序");
                if (!hasTask) {
                    hasTask = true;
                    // The reset runs on the Timer's own thread after 1000 ms; it writes only the
                    // static flags and touches no views.
                    tExit.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            isExit = false;
                            hasTask = false;
                        }
                    }, 1000);
                }

            } else {
                // Posting "successfully" before exiting also reaches this activity's own
                // subscriber, which hides the login banner; the JVerification login page is closed
                // as well.
                EventBus.getDefault().post("successfully");
                JVerificationInterface.dismissLoginAuthActivity(true, new RequestCallback<String>() {
                    @Override
                    public void onResult(int code, String desc) {

                    }
                });
                finish();
                // System.exit(0) ends the whole process after finish, so other activities and the
                // timer thread stop with it.
                System.exit(0);
            }
        }
        return false;
    }

    /**
     * One Timer per activity, used only for the back-press reset task.
     */
    Timer tExit = new Timer();

    /**
     * Clears the foreground flag before the superclass pause.
     */
    @Override
    protected void onPause() {
        isForeground = false;
        super.onPause();
    }

    /**
     * Each resume re-derives login state, starts an asynchronous profile fetch, rebuilds chat from
     * what is already stored, sets the push alias when a user id exists and uploads the location
     * for the stored phone; the profile reply triggers a second initChatData with updated data.
     */
    @Override
    protected void onResume() {
        isForeground = true;
        islogin();
        initgetOneUserByPhone();
        initChatData();

        SharedPreferences pre = getSharedPreferences("transition", MODE_PRIVATE);
        String phone = pre.getString("phone", null);
        String userId = pre.getString("userId", null);
        // The alias is set only with a known user id; 0 is the sequence number passed to JPush for
        // this alias call.
        if (userId != null) {
            JPushInterface.setAlias(this, 0, userId);
        }

        initUploadlocation(phone);
        super.onResume();
    }


    /**
     * Static nested receiver, so it holds no reference to the activity; it reads the message and
     * extras only for broadcasts whose action equals MESSAGE_RECEIVED_ACTION.
     */
    public static class MessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
                    String messge = intent.getStringExtra(KEY_MESSAGE);
                    String extras = intent.getStringExtra(KEY_EXTRAS);
                    StringBuilder showMsg = new StringBuilder();
                    showMsg.append("message : " + messge + "\n");
                    if (!ExampleUtil.isEmpty(extras)) {
                        showMsg.append("extras : " + extras + "\n");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Passed by MineFragment to its OnClicks callback so that setTabSelection can report back once
     * the login banner has been shown.
     */
    public static abstract class LoginCallback {
        public abstract void onSuccess(String msg);
    }

    /**
     * Unregisters EventBus, the chat badge view and the local receiver before the superclass
     * teardown; the EventBus check makes a second unregister harmless.
     */
    @Override
    protected void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);//解绑EventBus
        }
        btn_chat_message.unregister();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }
}
