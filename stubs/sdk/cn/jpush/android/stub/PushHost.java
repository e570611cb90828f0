// Host side of the JPush stand-in (no such class in the real SDK): what the push server would do.
// A test (or another host-side program) calls send() to push a custom message to this device.
package cn.jpush.android.stub;

import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.service.JPushMessageReceiver;

public class PushHost {

    /**
     * Sends a custom message to the receiver that the app declares for the JPush message action,
     * on the main thread, when the app has started push and holds an alias. Returns false when no
     * receiver is addressed.
     */
    public static boolean send(Context context, String message, String extrasJson) {
        Intent intent = new Intent(JPushMessageReceiver.ACTION).setPackage(context.getPackageName());
        if (JPushInterface.getAlias() == null
                || context.getPackageManager().queryBroadcastReceivers(intent, 0).isEmpty()) {
            return false;
        }
        intent.putExtra(JPushMessageReceiver.KEY_MESSAGE, message);
        intent.putExtra(JPushMessageReceiver.KEY_EXTRA, extrasJson);
        context.sendBroadcast(intent);
        return true;
    }
}
