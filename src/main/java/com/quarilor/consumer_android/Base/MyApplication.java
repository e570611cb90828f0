/*
 * Sets up the app process: in the main process it starts analytics, push, crash reporting, one-tap
 * login, WeChat and X5 web core preloading, and a continuous AMap location client whose listener
 * copies each successful fix into public static fields. Those statics and the static context stay
 * null or zero until onCreate and the first fix have run, and other classes such as ResUtil reach
 * resources through getContext. In every process onCreate also schedules a task that repeats every
 * ten minutes and posts the saved phone and the latest coordinates to the backend. getResources is
 * overridden to hold the font scale at 1.
 */
package com.quarilor.consumer_android.Base;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.text.TextUtils;

import androidx.multidex.MultiDex;

import cn.jiguang.api.JCoreManager;
import cn.jiguang.verifysdk.api.JVerificationInterface;
import cn.jpush.android.api.JPushInterface;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.smtt.sdk.QbSdk;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.umcrash.UMCrash;
import com.umeng.umcrash.UMCrashCallback;
import com.quarilor.consumer_android.Service.AdvanceLoadX5Service;
import com.quarilor.consumer_android.Utils.NetworkUtils;
import com.quarilor.core.utils.ProcessUtil;
import com.quarilor.core.chat.ChatManager;
import com.quarilor.core.common.AppliContext;
import com.quarilor.core.common.NetConfig;
import com.quarilor.core.utils.LogUtils;
import com.quarilor.core.utils.SettingPreference;
import com.quarilor.core.utils.Utils;

import java.util.HashMap;

import org.json.JSONObject;

public class MyApplication extends Application {

    /**
     * Assigned only inside the main-process branch of onCreate, so in any other process it stays
     * null.
     */
    public static Context context;
    /**
     * Filled by registerToWX during main-process startup and null before that.
     */
    public static IWXAPI mWXapi;
    //获取定位的定位点经度
    public static double mLongitude;
    //地图定位的定位点维度
    public static double mLatitude;
    //地图城市名
    public static String city;
    //地图定位的定位点位置
    public static String address;
    //地图定位点具体位置信息
    public static String position;
    //地图定位点区名
    public static String district;
    //地图定位点的adCode
    public static String cityCode;
    //地图定位点详细地址
    public static String detailAddress;
    //地图定位点的省份
    public static String province;

    /**
     * Only a non-null fix with error code 0 updates the fields; a failed fix leaves the previous
     * values in place. Because the parts are joined by string concatenation, a null province, city
     * or district appears as the text "null" in address.
     */
    final AMapLocationListener locationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation location) {
            if (location != null) {
                if (location.getErrorCode() == 0) {
                    mLongitude = location.getLongitude();
                    mLatitude = location.getLatitude();
                    cityCode = location.getAdCode();
                    province = location.getProvince();
                    city = location.getCity();
                    district = location.getDistrict();
                    address = province + city + district;
                    position = (location.getAddress());
                    detailAddress = detailAddressOf(location);
                }
            }
        }
    };

    /**
     * The part of a located address after its province, city and district (city and district where
     * the city is its own province); an address without that prefix is kept whole.
     */
    public static String detailAddressOf(AMapLocation location) {
        // Where the province and city match, the province is left out of the prefix. Example:
        // province P, city C, district D gives prefix "PCD", and an address "PCDStreet5" yields
        // "Street5"; with province and city both C, the prefix is "CD".
        String prefix = TextUtils.equals(location.getProvince(), location.getCity())
                ? location.getCity() + location.getDistrict()
                : location.getProvince() + location.getCity() + location.getDistrict();
        String fullAddress = location.getAddress();
        // A null address returns null, and an address that does not start with the prefix is
        // returned unchanged.
        return fullAddress != null && fullAddress.startsWith(prefix) ? fullAddress.substring(prefix.length()) : fullAddress;
    }

    /**
     * The no-argument Handler binds to the looper of the constructing thread, so the upload task
     * runs on that thread.
     */
    private final Handler handler = new Handler();
    /**
     * Reschedules itself for ten minutes later (10 * 60 * 1000 = 600,000 ms) on both the skip path
     * and the upload path, so one posted instance keeps the cycle going.
     */
    private final Runnable runnable = new Runnable() {
        @Override
        public void run() {

            // Reads the same "transition" preferences file that UMConfigure reads, so the phone
            // saved there is the one uploaded.
            SharedPreferences sp = getSharedPreferences("transition", Context.MODE_PRIVATE);
            String phone = sp.getString("phone", null);
            if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(cityCode) || TextUtils.isEmpty(String.valueOf(mLatitude)) || TextUtils.isEmpty(String.valueOf(mLongitude))) {
                // With no saved phone or no located adcode yet, nothing is sent and the next try
                // comes ten minutes later.
                handler.postDelayed(this, 10 * 60 * 1000);
                return;
            }

            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("adcode", cityCode);
            hashMap.put("lat", String.valueOf(mLatitude));
            hashMap.put("lng", String.valueOf(mLongitude));
            hashMap.put("phone", phone);

            // The success callback is empty, so the response is ignored, and the next run is
            // scheduled without waiting for the request to finish.
            NetworkUtils.sendPost1("https://api.backend.example//userCarpool/user/updateLocation", hashMap, context, new NetworkUtils.HttpCallback() {
                @Override
                public void onSuccess(JSONObject res) {

                }
            });
            handler.postDelayed(this, 10 * 60 * 1000);
        }
    };


    @Override
    public void onCreate() {
        super.onCreate();

        // SDK setup and the location client run only in the main process; the upload schedule
        // below the branch still runs in every process.
        if (ProcessUtil.isMainProcess(this)) {
            UMConfigure();//umeng集成
            // app初始化
            AppliContext.init(this);
            // 关闭或开启调试日志
            LogUtils.getConfig().setLogSwitch(true);
            // 初始化时选择环境
            SettingPreference.setCurrentEnv(this, NetConfig.Enviroment.PRODUCT);
            // 检查是否为debug模式
            Utils.checkDebugMode(this);
            ChatManager.getInstance().init();
            // registerToWX below passes this field to createWXAPI, so the assignment must stay
            // ahead of that call.
            context = getApplicationContext();
            MultiDex.install(this);

            //初始化高德地图定位
            AMapLocationClient locationclient = new AMapLocationClient(getApplicationContext());
            // Continuous mode with a 2000 ms interval and reverse geocoding, so the listener
            // receives address parts on every fix.
            AMapLocationClientOption locationOption = getDefaultOption();
            //设置定位监听
            locationclient.setLocationListener(locationListener);
            //设置定位参数
            locationclient.setLocationOption(locationOption);
            // 此方法为每隔固定时间会发起一次定位请求，为了减少电量消耗或网络流量消耗，
            // 注意设置合适的定位时间的间隔（最小间隔支持为2000ms），并且在合适时间调用stopLocation()方法来取消定位请求
            // 在定位结束后，在合适的生命周期调用onDestroy()方法
            // 在单次定位情况下，定位无论成功与否，都无需调用stopLocation()方法移除请求，定位sdk内部会移除
            locationclient.startLocation();


            // 极光推送SDK
            Bundle bundle = new Bundle();
            // The heartbeat config goes to JCore before JPushInterface.init so that the push SDK
            // starts with it.
            bundle.putInt("heartbeat_interval", 30);
            JCoreManager.setSDKConfigs(this, bundle);
            // 极光推送调试模式
            JPushInterface.setDebugMode(true);
            // 极光一键登录调试模式
            JVerificationInterface.setDebugMode(true);
            // 初始化极光推送SDK
            JPushInterface.init(this);
            //微信
            registerToWX();

            // bugly 崩溃日志收集
            CrashReport.initCrashReport(getApplicationContext(), "BUGLY_APP_ID_PLACEHOLDER", false);
            // 极光一键登录初始化，预登录
            JVerificationInterface.init(this);
            // QbSdk x5 预加载
            preinitX5WebCore();

            // 启动后台服务，后台预加载x5内核
            Intent intent = new Intent(this, AdvanceLoadX5Service.class);
            // Starts the service that preloads the X5 kernel in the background, alongside the
            // preInit call above.
            startService(intent);

            // 7.0及以上设置默认的VmPolicy
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // A builder with no detect calls produces a VM policy that turns off all VM
                // checks, replacing any policy set earlier.
                StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                StrictMode.setVmPolicy(builder.build());
            }
        }

        // Clearing pending callbacks first ensures only one instance of the task is queued; the
        // first upload runs ten minutes after start, not at once.
        handler.removeCallbacks(runnable);
        handler.postDelayed(runnable, 10 * 60 * 1000);
    }

    // x5 预加载
    private void preinitX5WebCore() {
        // preInit runs only while the TBS core is not yet set up, and it passes no callback, so
        // the result is not observed here.
        if (!QbSdk.isTbsCoreInited()) {
            QbSdk.preInit(getApplicationContext(), null);
        }
    }

    /**
     * setLocationProtocol below is a static setter, so the HTTP protocol applies to every location
     * client, not just this option object.
     */
    private AMapLocationClientOption getDefaultOption() {
        AMapLocationClientOption mOption = new AMapLocationClientOption();
        //可选，设置定位模式，可选的模式有高精度、仅设备、仅网络。默认为高精度模式
        mOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //可选，设置是否gps优先，只在高精度模式下有效。默认关闭
        mOption.setGpsFirst(false);
        //设置网络请求超时时间，单位为毫秒。在仅设备模式下无效
        mOption.setHttpTimeOut(30000);
        //可选，设置定位间隔，单位为毫秒
        mOption.setInterval(2000);
        //可选，设置是否返回逆地理地址信息
        mOption.setNeedAddress(true);
        //可选，设置是否单次定位
        mOption.setOnceLocation(false);
        //可选，设置是否等待WiFi刷新
        mOption.setOnceLocationLatest(true);
        //可选，设置网络连接方式
        AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP);
        //可选，设置是否使用传感器
        mOption.setSensorEnable(true);
        //可选，设置是否扫描WIFI
        mOption.setWifiScan(true);
        //可选，设置是否使用缓存定位
        mOption.setLocationCacheEnable(true);
        //可选，设置逆地理信息的语言
        mOption.setGeoLanguage(AMapLocationClientOption.GeoLanguage.DEFAULT);
        return mOption;
    }

    //微信
    private void registerToWX() {
        //id为第三方应用appid
        mWXapi = WXAPIFactory.createWXAPI(context, "WX_APP_ID_PLACEHOLDER", true);
        mWXapi.registerApp("WX_APP_ID_PLACEHOLDER");
    }

    //获取Context
    public static Context getContext() {
        // Returns null in non-main processes and before onCreate has assigned the field.
        return context;
    }

    /**
     * 不随着系统字体大小来改变字体
     */
    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        if (res != null) {
            // updateConfiguration changes the Resources object itself, so once the scale is 1
            // later calls skip the update; the system font size setting then has no effect on
            // text.
            if (res.getConfiguration().fontScale != 1f) {
                Configuration config = res.getConfiguration();
                config.fontScale = 1f;
                res.updateConfiguration(config, res.getDisplayMetrics());
            }
        }
        return res;
    }


    //umeng集成
    void UMConfigure() {
        // userId and phone are read once at startup; the crash callback returns these captured
        // values, so a login after launch is not seen until the next process start.
        SharedPreferences sp = getSharedPreferences("transition", Context.MODE_PRIVATE);
        final String userId = sp.getString("userId", null);
        final String phone = sp.getString("phone", null);

        //传入设备类型和Push密钥（此处为null）
        UMConfigure.init(this, 1, null);

        //设置组件化的Log开关
        UMConfigure.setLogEnabled(true);
        //开启子进程事件统计
        UMConfigure.setProcessEvent(true);
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);


        // Tags crash reports with the user id, falling back to the phone, and returns null when
        // neither was saved.
        UMCrash.registerUMCrashCallback(new UMCrashCallback() {
            @Override
            public String onCallback() {

                if (TextUtils.isEmpty(userId)) {
                    return phone;
                } else {
                    return userId;
                }
            }
        });
    }
}
