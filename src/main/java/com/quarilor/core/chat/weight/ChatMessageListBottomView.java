package com.quarilor.core.chat.weight;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarilor.core.chat.ChatManager;
import com.quarilor.core.chat.R;
import com.quarilor.core.chat.entity.MessageCount;
import com.quarilor.core.chat.net.IInstantApi;
import com.quarilor.core.net.ApiClient;
import com.quarilor.core.net.BaseObserver;
import com.quarilor.core.net.RxSchedulers;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 首页“消息”按钮：图标加未读数角标。收到新消息时重新取未读数，全部已读时清零
 */
public class ChatMessageListBottomView extends FrameLayout {

    private final ImageView mImageView;
    private final TextView mCountText;

    public ChatMessageListBottomView(Context context) {
        this(context, null);
    }

    public ChatMessageListBottomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.chat_message_bottom_view, this);
        mImageView = findViewById(R.id.chat_message_bottom_img);
        mCountText = findViewById(R.id.chat_message_bottom_count);
        EventBus.getDefault().register(this);
    }

    public void setImgView(int imgRes) {
        mImageView.setImageResource(imgRes);
    }

    public void setCount(int count) {
        if (count > 0) {
            mCountText.setText(count > 99 ? "99+" : String.valueOf(count));
            mCountText.setVisibility(View.VISIBLE);
        } else {
            mCountText.setVisibility(View.GONE);
        }
    }

    /**
     * 从后台取当前用户的未读数，未登录时不取
     */
    public void getCount() {
        ChatManager manager = ChatManager.getInstance();
        if (TextUtils.isEmpty(manager.getUserId())) {
            return;
        }
        ApiClient.getInstance().create(IInstantApi.class)
                .haveUnread(manager.getUserId(), manager.getPhone())
                .compose(RxSchedulers.observableIO2Main())
                .subscribe(countObserver());
    }

    protected BaseObserver<Integer> countObserver() {
        return new BaseObserver<Integer>() {
            @Override
            public void onSuccess(Integer count) {
                setCount(count == null ? 0 : count);
            }

            @Override
            public void onFailure(Throwable e, String errorCode, String errorMsg) {
            }
        };
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetMessage(MessageCount message) {
        if (Boolean.TRUE.equals(message.isClear)) {
            setCount(0);
        } else {
            getCount();
        }
    }

    public void unregister() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
