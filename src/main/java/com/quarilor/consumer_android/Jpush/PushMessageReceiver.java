/*
 * Posts every JPush custom message to EventBus subscribers. While MainActivity's static foreground
 * flag is set, it also sends the message text as a local broadcast.
 */
package com.quarilor.consumer_android.Jpush;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.quarilor.consumer_android.Activity.MainActivity;

import org.greenrobot.eventbus.EventBus;

import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.service.JPushMessageReceiver;

/**
 * 极光推送自定义消息：订单状态等推送交给正在等待的页面（EventBus onGetMessage），
 * 首页在前台时再发本地广播给 MainActivity.MessageReceiver。
 */
public class PushMessageReceiver extends JPushMessageReceiver {

    @Override
    public void onMessage(Context context, CustomMessage customMessage) {
        EventBus.getDefault().post(customMessage);
        // The flag is read when the message arrives. When it is false, only the EventBus post
        // reaches listeners.
        if (MainActivity.isForeground) {
            Intent msgIntent = new Intent(MainActivity.MESSAGE_RECEIVED_ACTION);
            msgIntent.putExtra(MainActivity.KEY_MESSAGE, customMessage.message);
            // A null or empty extra leaves KEY_EXTRAS out of the intent, so a reader of that key
            // gets null.
            if (!TextUtils.isEmpty(customMessage.extra)) {
                msgIntent.putExtra(MainActivity.KEY_EXTRAS, customMessage.extra);
            }
            LocalBroadcastManager.getInstance(context).sendBroadcast(msgIntent);
        }
    }
}
