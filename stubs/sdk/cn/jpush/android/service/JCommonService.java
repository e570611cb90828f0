// Stand-in for JPush's JCommonService, the user service that the app declares for the push SDK.
// There is no push connection to keep alive, so it binds to nothing.
package cn.jpush.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class JCommonService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
