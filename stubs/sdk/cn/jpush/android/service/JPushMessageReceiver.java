// Stand-in for JPush's JPushMessageReceiver: the app's subclass, declared in the manifest with the
// action RECEIVER_MESSAGE, gets the custom messages that cn.jpush.android.stub.PushHost sends.
package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.CustomMessage;

public abstract class JPushMessageReceiver extends BroadcastReceiver {

    public static final String ACTION = "cn.jpush.android.intent.RECEIVE_MESSAGE";
    public static final String KEY_MESSAGE = "cn.jpush.android.MESSAGE";
    public static final String KEY_EXTRA = "cn.jpush.android.EXTRA";

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (ACTION.equals(intent.getAction())) {
            CustomMessage customMessage = new CustomMessage();
            customMessage.message = intent.getStringExtra(KEY_MESSAGE);
            customMessage.extra = intent.getStringExtra(KEY_EXTRA);
            onMessage(context, customMessage);
        }
    }

    public void onMessage(Context context, CustomMessage customMessage) {
    }
}
