// Stand-in for JPush's JPushInterface (the push SDK's entry point). No push server: it keeps the
// alias that the app sets; cn.jpush.android.stub.PushHost hands the host side's messages to the
// receiver of the device that holds an alias.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

    private static boolean inited;
    private static String alias;

    public static void init(Context context) {
        inited = true;
    }

    public static void setDebugMode(boolean debug) {
    }

    /** Keeps the alias (the app uses the userId) that messages are addressed to. */
    public static void setAlias(Context context, int sequence, String alias) {
        JPushInterface.alias = alias;
    }

    public static void deleteAlias(Context context, int sequence) {
        alias = null;
    }

    /** The alias that messages reach now, or null when push isn't started or no alias is set. */
    public static String getAlias() {
        return inited ? alias : null;
    }
}
