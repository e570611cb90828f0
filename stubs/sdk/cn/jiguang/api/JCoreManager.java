// Stand-in for JCore's JCoreManager (the core of the JPush SDKs). There is no push connection, so
// its settings (heartbeat interval ...) have nothing to tune.
package cn.jiguang.api;

import android.content.Context;
import android.os.Bundle;

public class JCoreManager {

    public static void setSDKConfigs(Context context, Bundle bundle) {
    }
}
