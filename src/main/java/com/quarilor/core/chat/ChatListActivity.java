package com.quarilor.core.chat;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.gyf.immersionbar.ImmersionBar;
import com.quarilor.core.base.BaseRxActivity;

public class ChatListActivity extends BaseRxActivity {

    @Override
    public int layoutID() {
        return R.layout.activity_chat_list;
    }

    @Override
    public void init() {
        ChatListFragment mChatListFragment = ChatListFragment.newIntent(true);
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.replace(R.id.id_chat_list_layout, mChatListFragment);
        transaction.commit();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .statusBarColor(R.color.picture_color_white)
                .init();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        com.gyf.barlibrary.ImmersionBar.with(this).destroy();
    }

}
