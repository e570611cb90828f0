/*
 * Holds the signed-in user's and the current chat partner's identity in one lazily created,
 * process-wide instance that chat screens reach through getInstance. init creates the
 * InstantControl socket client and build connects it; the setters return this, so they can be
 * chained between those calls. Only the token is persisted, in a private SharedPreferences file,
 * while the other fields live in memory until destroy. newChatActivity and newChatListActivity
 * start screens from the application context.
 */
package com.quarilor.core.chat;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;

import com.quarilor.core.common.AppliContext;

public class ChatManager {
    private String userId;
    private String userHeadImgUrl;
    private String userName;
    /**
     * Set by newChatActivity just before ChatActivity is started.
     */
    private String toUserId;
    private String toUserHeadName;
    private String toUserHeadImgUrl;
    private String phone;

    public static ChatManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void init() {
        InstantControl.getInstance().initSocketClient();
    }

    public ChatManager build() {
        InstantControl.getInstance().connect();
        return this;
    }

    public String getUserName() {
        return userName;
    }

    public ChatManager setUserName(String userName) {
        this.userName = userName;
        return this;
    }

    public ChatManager setToUserId(String toUserId) {
        this.toUserId = toUserId;
        return this;
    }

    public String getToUserHeadName() {
        return toUserHeadName;
    }

    public ChatManager setToUserHeadName(String toUserHeadName) {
        this.toUserHeadName = toUserHeadName;
        return this;
    }

    public ChatManager setPhone(String phone) {
        this.phone = phone;
        return this;
    }

    public ChatManager setUserId(String userId) {
        this.userId = userId;
        return this;
    }

    public ChatManager setUserHeadImgUrl(String userHeadImgUrl) {
        this.userHeadImgUrl = userHeadImgUrl;
        return this;
    }

    public ChatManager setToUserHeadImgUrl(String toUserHeadImgUrl) {
        this.toUserHeadImgUrl = toUserHeadImgUrl;
        return this;
    }

    public ChatManager setToken(String token) {
        setValue("tokens", "token", token);
        return this;
    }

    //set 持久化
    private void setValue(String fileName, String key, String value) {
        // commit writes synchronously on the calling thread, and its boolean result is ignored.
        SharedPreferences settings = AppliContext.get().getSharedPreferences(fileName, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(key, value);
        editor.commit();
    }


    public String getToUserHeadImgUrl() {
        return toUserHeadImgUrl;
    }

    public String getUserHeadImgUrl() {
        return userHeadImgUrl;
    }


    public String getPhone() {
        return phone;
    }

    public String getUserId() {
        return userId;
    }


    public String getToUserId() {
        return toUserId;
    }


    /**
     * Holder idiom: INSTANCE is built the first time getInstance touches this class, and JVM class
     * initialization makes that thread-safe.
     */
    private static class SingletonHolder {
        private static final ChatManager INSTANCE = new ChatManager();
    }

    public void newChatActivity(String toUserId) {
        setToUserId(toUserId);
        Intent intent = new Intent(AppliContext.get(), ChatActivity.class);
        // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AppliContext.get().startActivity(intent);
    }

    public void newChatListActivity() {
        Intent intent = new Intent(AppliContext.get(), ChatListActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AppliContext.get().startActivity(intent);
    }

    /**
     * Clears ids, image URLs and phone; the token stored by setToken stays in SharedPreferences.
     */
    public void destroy() {
        this.userId = null;
        this.userHeadImgUrl = null;
        this.toUserId = null;
        this.toUserHeadImgUrl = null;
        this.phone = null;
    }
}
