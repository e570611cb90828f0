// Stand-in for JVerification's JVerificationInterface: the carrier's one-key sign-in. This device
// has no carrier network for it, so it is never available and the app's own SMS-code login runs.
package cn.jiguang.verifysdk.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class JVerificationInterface {

    /** The code that the SDK gives when the network can't do the carrier's sign-in. */
    static final int CODE_NOT_SUPPORTED = 2016;

    public static void init(Context context) {
    }

    public static void setDebugMode(boolean debug) {
    }

    public static boolean checkVerifyEnable(Context context) {
        return false;
    }

    /** The auth page never opens, so its look is not kept. */
    public static void setCustomUIWithConfig(JVerifyUIConfig config) {
    }

    /** No auth page opens: the listener gets the failure on the main thread. */
    public static void loginAuth(Context context, LoginSettings settings, final VerifyListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onResult(CODE_NOT_SUPPORTED, "当前网络环境不支持认证", "");
            }
        });
    }

    /** There is never an auth page to close. */
    public static void dismissLoginAuthActivity(boolean needCloseAnim, RequestCallback<String> callback) {
        if (callback != null) {
            callback.onResult(CODE_NOT_SUPPORTED, "no login auth page");
        }
    }
}
