package com.quarilor.core.chat.weight;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.quarilor.core.chat.ChatManager;
import com.quarilor.core.chat.net.IInstantApi;
import com.quarilor.core.net.ApiClient;
import com.quarilor.core.net.RxSchedulers;

/**
 * 行程页“联系司机”按钮：角标是与 toUserId 这一会话的未读数
 */
public class ChatMessageBottomView extends ChatMessageListBottomView {

    private String toUserId;

    public ChatMessageBottomView(Context context) {
        this(context, null);
    }

    public ChatMessageBottomView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setToUserId(String toUserId) {
        this.toUserId = toUserId;
        getCount();
    }

    @Override
    public void getCount() {
        ChatManager manager = ChatManager.getInstance();
        if (TextUtils.isEmpty(toUserId) || TextUtils.isEmpty(manager.getUserId())) {
            return;
        }
        ApiClient.getInstance().create(IInstantApi.class)
                .getUnread(toUserId, manager.getUserId(), manager.getPhone())
                .compose(RxSchedulers.observableIO2Main())
                .subscribe(countObserver());
    }
}
