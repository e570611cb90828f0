/*
 * Retrofit declaration of the chat, session and notification endpoints. Every call is a
 * form-encoded POST returning an RxJava Observable of a wrapped response. The session and
 * messaging calls take a free-form map whose keys become form field names, so the caller chooses
 * the fields. The other calls take named fields. All paths start with a slash, so Retrofit
 * resolves them against the host root of the base URL.
 */
package com.quarilor.core.chat.net;

import com.quarilor.core.entity.ChatDetailMessageEntity;
import com.quarilor.core.entity.ChatMessageEntity;
import com.quarilor.core.entity.OSSInfoEntity;
import com.quarilor.core.net.Response;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.List;

import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Retrofit builds the implementation of this interface; each method only describes one request.
 */
public interface IInstantApi {

    /**
     * 会话列表
     */
    @POST("/userCarpool/im/sessionList")
    @FormUrlEncoded
    Observable<Response<List<ChatMessageEntity>>> sessionList(@FieldMap HashMap<String, Object> params);

    /**
     * 会话详情
     */
    @POST("/userCarpool/im/sessionDetail")
    @FormUrlEncoded
    Observable<Response<List<ChatDetailMessageEntity>>> sessionDetail(@FieldMap HashMap<String, Object> params);

    /**
     * 删除会话
     */
    @POST("/userCarpool/im/sessionDelete")
    @FormUrlEncoded
    Observable<Response<Object>> sessionDelete(@FieldMap HashMap<String, Object> params);

    /**
     * 会话标记已读
     */
    @POST("/userCarpool/im/sessionRead")
    @FormUrlEncoded
    Observable<Response<Object>> sessionRead(@FieldMap HashMap<String, Object> params);

    /**
     * 绑定服务器
     */
    @POST("/userCarpool/im/bind")
    @FormUrlEncoded
    Observable<Response<Object>> bindServer(@FieldMap HashMap<String, Object> params);

    /**
     * 即时通信 获取历史消息
     */
    @POST("/userCarpool/im/getTextMessage")
    @FormUrlEncoded
    Observable<Response<List<Object>>> getTextMessage(@FieldMap HashMap<String, Object> params);

    /**
     * 即时通信 发送消息
     */
    @POST("/userCarpool/im/sendMessage")
    @FormUrlEncoded
    Observable<Response<Object>> sendMessage(@FieldMap HashMap<String, Object> params);


    /**
     * 即时通信 Oss上传地址获取
     */
    @POST("/userCarpool/im/buildUploadUrl")
    @FormUrlEncoded
    Observable<Response<OSSInfoEntity>> getUploadOssFile(@Field("fileName") String fileName, @Field("userId") String userId, @Field("phone") String phone);

    /**
     * Sends both user ids and a phone number, and expects an Integer in the response data.
     */
    @POST("/userCarpool/im/getUnread")
    @FormUrlEncoded
    Observable<Response<Integer>> getUnread(@Field("anotherUserId") String anotherUserId,
                                            @Field("myUserId") String myUserId,
                                            @Field("phone") String phone);


    /**
     * Unlike the others, this wraps its result in the chat package's Response, the type
     * BaseObserver consumes. The data stays untyped.
     */
    @FormUrlEncoded
    @POST("/userCarpool/message/findNewest")
    Observable<com.quarilor.core.chat.net.Response<Object>> getListByUserId(@Field("phone") String phone);


    /**
     * Takes a user id and a phone number, and expects an Integer in the response data.
     */
    @FormUrlEncoded
    @POST("/userCarpool/message/haveUnread")
    Observable<Response<Integer>> haveUnread(@Field("userId") String userId,
                                             @Field("phone") String phone);

    /**
     * Posts to the same path as allToRead below but sends only the phone field.
     */
    @FormUrlEncoded
    @POST("/userCarpool/message/allToRead")
    Observable<Response<Object>> activityAllToRead(@Field("phone") String phone);


    /**
     * Same path as activityAllToRead above, with userId added to the form.
     */
    @FormUrlEncoded
    @POST("/userCarpool/message/allToRead")
    Observable<Response<Object>> allToRead(@Field("phone") String phone,
                                           @Field("userId") String userId);

    /**
     * The response data is untyped Object, so callers must convert it into the fields they need.
     */
    @FormUrlEncoded
    @POST("/userCarpool/im/findUserImgAndName")
    Observable<Response<Object>> findUserImgAndName(@Field("userId") String userId,
                                                    @Field("phone") String phone);

}
