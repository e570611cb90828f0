/*
 * A thin wrapper over the chat REST interface: each method builds its parameters and subscribes
 * the caller's observer with io-to-main scheduling. Session calls take the current user's id and
 * phone, and the chat partner where needed, from ChatManager at call time through userParams.
 * allRead, allActivityRead, findUserImgAndName and getListByUserId take their ids as arguments
 * instead. userParams and nonNull are package-visible and are also used by InstantControl.
 */
package com.quarilor.core.chat;

import com.quarilor.core.chat.net.IInstantApi;
import com.quarilor.core.entity.ChatDetailMessageEntity;
import com.quarilor.core.entity.ChatMessageEntity;
import com.quarilor.core.net.ApiClient;
import com.quarilor.core.net.BaseObserver;
import com.quarilor.core.net.RxSchedulers;

import java.util.HashMap;
import java.util.List;

/**
 * 即时通信接口：io 线程请求，主线程回调。当前用户和聊天对象取自 ChatManager
 */
public class InstantPresenter {

    /**
     * ApiClient is asked for the service on every call.
     */
    private IInstantApi api() {
        return ApiClient.getInstance().create(IInstantApi.class);
    }

    /**
     * 带上当前用户的参数；FieldMap 不接受 null，空值按 "" 传
     */
    static HashMap<String, Object> userParams() {
        // For example, with a null user id and a null phone this gives {userId: "", phone: ""}.
        HashMap<String, Object> params = new HashMap<>();
        params.put("userId", nonNull(ChatManager.getInstance().getUserId()));
        params.put("phone", nonNull(ChatManager.getInstance().getPhone()));
        return params;
    }

    static String nonNull(String value) {
        return value == null ? "" : value;
    }

    /**
     * 会话列表
     */
    public void sessionList(String page, BaseObserver<List<ChatMessageEntity>> observer) {
        HashMap<String, Object> params = userParams();
        // page is passed through as given, without nonNull.
        params.put("page", page);
        api().sessionList(params).compose(RxSchedulers.observableIO2Main()).subscribe(observer);
    }

    /**
     * 与当前聊天对象的消息，新的在前
     *
     * @param messageId 已加载的最早一条消息 id，首次为 ""
     */
    public void sessionDetail(String messageId, String size, String page, BaseObserver<List<ChatDetailMessageEntity>> observer) {
        HashMap<String, Object> params = userParams();
        // The partner id is read from ChatManager when called, so it must be set before the chat
        // opens; otherwise "" is sent.
        params.put("anotherUserId", nonNull(ChatManager.getInstance().getToUserId()));
        // messageId is put without nonNull, so callers pass "" rather than null on the first load.
        params.put("messageId", messageId);
        params.put("size", size);
        params.put("page", page);
        api().sessionDetail(params).compose(RxSchedulers.observableIO2Main()).subscribe(observer);
    }

    /**
     * 删除与 anotherUserId 的会话
     */
    public void sessionDelete(String anotherUserId, BaseObserver<Object> observer) {
        HashMap<String, Object> params = userParams();
        params.put("anotherUserId", nonNull(anotherUserId));
        api().sessionDelete(params).compose(RxSchedulers.observableIO2Main()).subscribe(observer);
    }

    /**
     * 与当前聊天对象的会话标记已读
     */
    public void sessionRead(BaseObserver<Object> observer) {
        HashMap<String, Object> params = userParams();
        params.put("anotherUserId", nonNull(ChatManager.getInstance().getToUserId()));
        api().sessionRead(params).compose(RxSchedulers.observableIO2Main()).subscribe(observer);
    }

    public void allRead(String phone, String userId, BaseObserver<Object> observer) {
        api().allToRead(phone, userId).compose(RxSchedulers.observableIO2Main()).subscribe(observer);
    }

    public void allActivityRead(String phone, BaseObserver<Object> observer) {
        api().activityAllToRead(phone).compose(RxSchedulers.observableIO2Main()).subscribe(observer);
    }

    public void findUserImgAndName(String userId, String phone, BaseObserver<Object> observer) {
        api().findUserImgAndName(userId, phone).compose(RxSchedulers.observableIO2Main()).subscribe(observer);
    }

    /**
     * 最新一条活动消息
     */
    public void getListByUserId(String phone, com.quarilor.core.chat.net.BaseObserver<Object> observer) {
        // This call takes its observer type from the chat net package rather than core.net.
        api().getListByUserId(phone).compose(RxSchedulers.observableIO2Main()).subscribe(observer);
    }
}
