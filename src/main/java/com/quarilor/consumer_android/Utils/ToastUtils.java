/*
 * Shows a short, centered toast and reuses one static Toast, so a quick second call replaces the
 * text instead of queueing another toast. The application context keeps the cached toast from
 * holding the caller's activity.
 */
package com.quarilor.consumer_android.Utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class ToastUtils {
    public static Toast mToast;

    public static void showToast(Context mContext, String str){
        if(null == mToast){
            mToast = Toast.makeText(mContext.getApplicationContext(), str, Toast.LENGTH_SHORT);
        }else{
            mToast.setText(str);
        }
        mToast.setGravity(Gravity.CENTER, 0, 0);
        mToast.show();
    }
}
