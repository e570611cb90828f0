// Stand-in for Umeng's MobclickLink (U-Link). A deep link that opens the app is read locally: its
// path and query parameters. There is no link server, so no install link is ever known.
package com.umeng.umlink;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public class MobclickLink {

    public static void handleUMLinkURI(Context context, final Uri uri, final UMLinkListener listener) {
        final HashMap<String, String> params = new HashMap<>();
        if (uri.isHierarchical()) {
            for (String name : uri.getQueryParameterNames()) {
                params.put(name, uri.getQueryParameter(name));
            }
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onLink(uri.getPath() == null ? "" : uri.getPath(), params);
            }
        });
    }

    /** Answers that the app was installed without a link: no parameters, an empty uri. */
    public static void getInstallParams(Context context, final UMLinkListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onInstall(new HashMap<String, String>(), Uri.EMPTY);
            }
        });
    }
}
