package com.quarilor.core.chat.weight;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quarilor.core.chat.adapter.ChatBottomMessageAdapter;
import com.quarilor.core.chat.listener.OnAdapterItemClickListener;

import java.util.Arrays;

/**
 * 聊天底部的常用语列表，点一条即发送
 */
public class MessageListView extends RecyclerView {

    private static final String[] MESSAGES = {
            "您好，我已到达上车点",
            "我马上到，请稍等",
            "请问您现在在哪里？",
            "好的，谢谢"
    };

    public MessageListView(Context context) {
        this(context, null);
    }

    public MessageListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context));
    }

    public void setOnAdapterItemClickListener(OnAdapterItemClickListener<String> listener) {
        ChatBottomMessageAdapter adapter = new ChatBottomMessageAdapter(listener);
        adapter.appendToList(Arrays.asList(MESSAGES));
        setAdapter(adapter);
    }
}
