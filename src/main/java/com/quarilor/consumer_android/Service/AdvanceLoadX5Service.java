package com.quarilor.consumer_android.Service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.tencent.smtt.sdk.QbSdk;

/**
 * 后台预加载x5内核: started once by MyApplication, it initialises the X5 web core and stops
 * itself when the core reports back.
 */
public class AdvanceLoadX5Service extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        QbSdk.initX5Environment(getApplicationContext(), new QbSdk.PreInitCallback() {
            @Override
            public void onCoreInitFinished() {
            }

            @Override
            public void onViewInitFinished(boolean isX5) {
                // false means the system WebView is used instead of the X5 core
                Log.e("TAG", "onViewInitFinished: " + isX5);
                stopSelf();
            }
        });
    }
}
