/*
 * A singleton that runs the chat socket and sends chat messages through the REST API, reporting
 * every change through EventBus. initSocketClient registers the socket listener and connect opens
 * the connection. Incoming text is parsed in onSocketMessage, which binds the connection to the
 * user for a bind-type message and otherwise posts a received message entity. Outgoing text, image
 * and audio go through newMessage, which posts a sending-state entity. Image and audio first
 * upload their file. Then sendMessage posts that same entity object again with a success or failed
 * status.
 */
package com.quarilor.core.chat;

import com.gnepux.wsgo.EventListener;
import com.google.gson.Gson;
import com.quarilor.core.chat.entity.AudioBodyEntity;
import com.quarilor.core.chat.entity.BindServerEntity;
import com.quarilor.core.chat.entity.ImageBodyEntity;
import com.quarilor.core.chat.entity.MessageCount;
import com.quarilor.core.chat.entity.TextBodyEntity;
import com.quarilor.core.chat.jweb.JwebSocketManager;
import com.quarilor.core.chat.listener.SendResultListener;
import com.quarilor.core.chat.net.IInstantApi;
import com.quarilor.core.entity.ChatDetailMessageEntity;
import com.quarilor.core.entity.OSSInfoEntity;
import com.quarilor.core.net.ApiClient;
import com.quarilor.core.net.BaseObserver;
import com.quarilor.core.net.RxSchedulers;
import com.quarilor.core.net.api.IUploadFileApi;
import com.quarilor.core.utils.DateUtils;
import com.quarilor.core.utils.LogUtils;

import java.io.File;
import java.util.HashMap;
import java.util.UUID;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import static com.quarilor.core.chat.InstantPresenter.nonNull;
import static com.quarilor.core.chat.InstantPresenter.userParams;

/**
 * 即时通信：socket 连接与收发消息。
 * 收到的 socket 消息以 MessageCount（原文）和 ChatDetailMessageEntity（状态 0）经 EventBus 发出；
 * 发出的消息先以状态 1 显示，接口返回后同一对象改为状态 2（成功）或 3（失败）再发一次。
 */
public class InstantControl {

    /**
     * One Gson instance serialises all message bodies.
     */
    private final Gson mGson = new Gson();
    /**
     * Set by connect and cleared only by onDestroy. Socket close and disconnect events leave it
     * set, so connect returns early after them.
     */
    private boolean isConnect;

    /**
     * This is the holder-class idiom: the instance is created on the first getInstance call, and
     * class initialisation guarantees there is only one.
     */
    private static class SingletonHolder {
        private static final InstantControl INSTANCE = new InstantControl();
    }

    public static InstantControl getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * 设置 socket 监听，登录后 connect() 才建立连接
     */
    public void initSocketClient() {
        // Call this before connect so that socket events reach mEventListener.
        JwebSocketManager.getInstance().setEventListener(mEventListener);
    }

    /**
     * 连接 socket，已连接时不重复连接
     */
    public void connect() {
        if (isConnect) {
            return;
        }
        // The flag is set before the manager starts connecting, so a second call during setup
        // returns early.
        isConnect = true;
        JwebSocketManager.getInstance().initSocketClient();
    }

    /**
     * 退出登录时断开 socket
     */
    public void onDestroy() {
        isConnect = false;
        // Clearing the flag lets a later connect open a new connection.
        JwebSocketManager.getInstance().closeConnect();
    }

    public void sendTextMessage(String text) {
        TextBodyEntity body = new TextBodyEntity();
        body.message = text;
        // Text is wrapped as a JSON body with a message field and sent at once, with no upload.
        sendMessage(newMessage(ChatDetailMessageEntity.MESSAGE_TEXT_TYPE, mGson.toJson(body)));
    }

    /**
     * 先显示本地图片，上传后以图片地址发送
     */
    public void sendImageMessage(String imagePath) {
        final ChatDetailMessageEntity entity = newMessage(ChatDetailMessageEntity.MESSAGE_IMG_TYPE,
                mGson.toJson(new ImageBodyEntity(imagePath)));
        // While the upload runs, the entity shows the local path. On success its content is
        // replaced with the uploaded address and the same object is sent.
        uploadFile(new File(imagePath), new SendResultListener() {
            @Override
            public void callbackSuc(OSSInfoEntity info) {
                entity.content = mGson.toJson(new ImageBodyEntity(info.absolutePath));
                sendMessage(entity);
            }

            @Override
            public void callbackFail() {
                // An upload failure marks the message failed without calling the send API.
                updateStatus(entity, ChatDetailMessageEntity.STATUS_SEND_FAIL);
            }
        });
    }

    /**
     * 先以本地录音显示，上传后以录音地址发送
     */
    public void sendAudioMessage(String audioPath, int seconds) {
        final AudioBodyEntity body = new AudioBodyEntity();
        body.audio_url = audioPath;
        // native_audio_url keeps the local path; on success only audio_url is replaced with the
        // uploaded address.
        body.native_audio_url = audioPath;
        body.audio_second = seconds;
        final ChatDetailMessageEntity entity = newMessage(ChatDetailMessageEntity.MESSAGE_VOICE_TYPE, mGson.toJson(body));
        uploadFile(new File(audioPath), new SendResultListener() {
            @Override
            public void callbackSuc(OSSInfoEntity info) {
                // Changing the shared body and serialising it again keeps the seconds and the
                // local path while swapping the URL.
                body.audio_url = info.absolutePath;
                entity.content = mGson.toJson(body);
                sendMessage(entity);
            }

            @Override
            public void callbackFail() {
                updateStatus(entity, ChatDetailMessageEntity.STATUS_SEND_FAIL);
            }
        });
    }

    /**
     * 新建一条发给当前聊天对象的消息，以“发送中”显示
     */
    private ChatDetailMessageEntity newMessage(int type, String content) {
        ChatDetailMessageEntity entity = new ChatDetailMessageEntity();
        // sendId is a random UUID, giving each outgoing message its own id from the moment it is
        // created; it is passed to the API as sendId.
        entity.sendId = UUID.randomUUID().toString();
        entity.fromUserId = ChatManager.getInstance().getUserId();
        entity.toUserId = ChatManager.getInstance().getToUserId();
        entity.type = type;
        entity.content = content;
        // Both times come from the device clock formatted with dateFormatYMDHMS, and
        // updateDatetime starts equal to createDatetime.
        entity.createDatetime = DateUtils.getStringByFormat(System.currentTimeMillis(), DateUtils.dateFormatYMDHMS);
        entity.updateDatetime = entity.createDatetime;
        // The entity is posted right away in the sending state, before any upload or request
        // starts.
        updateStatus(entity, ChatDetailMessageEntity.STATUS_SEND_ING);
        return entity;
    }

    private void updateStatus(ChatDetailMessageEntity entity, int status) {
        // The status is changed on the shared object and that same instance is posted again, so a
        // list holding it sees the new status.
        entity.sentStatus = status;
        EventBus.getDefault().post(entity);
    }

    private void sendMessage(final ChatDetailMessageEntity entity) {
        HashMap<String, Object> params = new HashMap<>();
        // nonNull turns a null user id, phone or partner id into "". Type, content and sendId are
        // put as they are.
        params.put("userId", nonNull(entity.fromUserId));
        params.put("phone", nonNull(ChatManager.getInstance().getPhone()));
        params.put("toUserId", nonNull(entity.toUserId));
        params.put("type", entity.type);
        params.put("content", entity.content);
        params.put("sendId", entity.sendId);
        // The request runs on an io thread and the result arrives on the main thread, where the
        // status post happens.
        ApiClient.getInstance().create(IInstantApi.class)
                .sendMessage(params)
                .compose(RxSchedulers.observableIO2Main())
                .subscribe(new BaseObserver<Object>() {
                    @Override
                    public void onSuccess(Object data) {
                        updateStatus(entity, ChatDetailMessageEntity.STATUS_SEND_SUC);
                    }

                    @Override
                    public void onFailure(Throwable e, String errorCode, String errorMsg) {
                        updateStatus(entity, ChatDetailMessageEntity.STATUS_SEND_FAIL);
                    }
                });
    }

    /**
     * 取上传地址，把文件 PUT 上去；成功时回调的 absolutePath 是文件的访问地址
     */
    private void uploadFile(final File file, final SendResultListener listener) {
        ChatManager manager = ChatManager.getInstance();
        ApiClient.getInstance().create(IInstantApi.class)
                .getUploadOssFile(file.getName(), manager.getUserId(), manager.getPhone())
                .compose(RxSchedulers.observableIO2Main())
                .subscribe(new BaseObserver<OSSInfoEntity>() {
                    @Override
                    public void onSuccess(final OSSInfoEntity info) {
                        // A missing response or a missing upload URL counts as a failure before
                        // any upload is tried.
                        if (info == null || info.url == null) {
                            listener.callbackFail();
                            return;
                        }
                        // A null content type leaves the request body without a media type, and so
                        // does one that OkHttp cannot parse.
                        MediaType type = info.contentType == null ? null : MediaType.parse(info.contentType);
                        // The upload response body is ignored. On success the info from the first
                        // call is passed on, and its absolutePath becomes the message address.
                        ApiClient.getInstance().create(IUploadFileApi.class)
                                .uploadOssFile(info.url, RequestBody.create(type, file))
                                .compose(RxSchedulers.observableIO2Main())
                                .subscribe(body -> listener.callbackSuc(info), e -> listener.callbackFail());
                    }

                    @Override
                    public void onFailure(Throwable e, String errorCode, String errorMsg) {
                        listener.callbackFail();
                    }
                });
    }

    /**
     * socket 连上后服务器发来 type 0 的消息，带 data.client_id，用它把连接绑定到当前用户
     */
    private void bind(String clientId) {
        // The socket's client_id is sent with the user's id and phone, and the result is posted as
        // a BindServerEntity of true or false.
        HashMap<String, Object> params = userParams();
        params.put("clientId", clientId);
        ApiClient.getInstance().create(IInstantApi.class)
                .bindServer(params)
                .compose(RxSchedulers.observableIO2Main())
                .subscribe(new BaseObserver<Object>() {
                    @Override
                    public void onSuccess(Object data) {
                        EventBus.getDefault().post(new BindServerEntity(true));
                    }

                    @Override
                    public void onFailure(Throwable e, String errorCode, String errorMsg) {
                        EventBus.getDefault().post(new BindServerEntity(false));
                    }
                });
    }

    /**
     * socket 消息：{type, from_user_id, to_user_id, content{...}, id, create_datetime, update_datetime}
     */
    private void onSocketMessage(String text) {
        try {
            JSONObject json = new JSONObject(text);
            int type = json.getInt("type");
            // Every parsed message, bind messages included, is first posted raw as a MessageCount.
            // Text without an integer type throws before that point and is only logged.
            EventBus.getDefault().post(new MessageCount(text));
            if (type == ChatDetailMessageEntity.MESSAGE_BIND_TYPE) {
                // Bind messages carry data.client_id and are not turned into a chat entity.
                bind(json.getJSONObject("data").getString("client_id"));
            } else {
                ChatDetailMessageEntity entity = new ChatDetailMessageEntity();
                entity.id = json.optString("id");
                entity.fromUserId = json.optString("from_user_id");
                entity.toUserId = json.optString("to_user_id");
                entity.instantMessageSessionId = json.optString("instant_message_session_id");
                entity.type = type;
                entity.content = json.optString("content");
                String now = DateUtils.getStringByFormat(System.currentTimeMillis(), DateUtils.dateFormatYMDHMS);
                // A missing create time falls back to now, and a missing update time falls back to
                // the create time. Content is kept as a string, so a nested object becomes its
                // JSON text.
                entity.createDatetime = json.optString("create_datetime", now);
                entity.updateDatetime = json.optString("update_datetime", entity.createDatetime);
                entity.sentStatus = ChatDetailMessageEntity.STATUS_RECEIVE;
                EventBus.getDefault().post(entity);
            }
        } catch (Exception e) {
            // Any parse failure, including a bind message without data.client_id, is logged and
            // the message is dropped.
            LogUtils.d("InstantControl", "socket 消息解析失败 " + text, e);
        }
    }

    private final EventListener mEventListener = new EventListener() {
        @Override
        public void onConnect() {
            LogUtils.d("InstantControl", "socket 已连接");
        }

        @Override
        public void onMessage(String text) {
            onSocketMessage(text);
        }

        @Override
        public void onClose(int code, String reason) {
            // Close and disconnect both post an unbound BindServerEntity, the same signal as a
            // failed bind.
            EventBus.getDefault().post(new BindServerEntity(false));
        }

        @Override
        public void onDisConnect(Throwable throwable) {
            EventBus.getDefault().post(new BindServerEntity(false));
        }
    };
}
