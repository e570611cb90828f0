/*
 * Retrofit service for user account calls: requesting an EncryptionEntity for a phone number,
 * logging in with a password, fetching one user's data, and posting a free-form field map.
 */
package com.quarilor.core.net.api;

import com.quarilor.core.entity.EncryptionEntity;
import com.quarilor.core.entity.UserInfoEntity;
import com.quarilor.core.net.Response;

import io.reactivex.Observable;

import java.util.HashMap;

import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * requestRegister's path starts with a slash, so Retrofit resolves it against the host root and
 * drops any path segment of the base URL.
 */
public interface IUserApi {

    /**
     * 加密账号
     *
     * @param userPhone
     * @return
     */
    @FormUrlEncoded
    @POST("taxiApp/TxUser/log")
    Observable<Response<EncryptionEntity>> encryption(@Field("userPhone") String userPhone);

    /**
     * login and getUserInfo wrap the body in retrofit2.Response, so callers can check the HTTP
     * status and headers before reading the body, which can be null.
     */
    @FormUrlEncoded
    @POST("taxiApp/TxUser/logByPassword")
    Observable<retrofit2.Response<Response<UserInfoEntity>>> login(@Field("userPhone") String userPhone,
                                                                   @Field("password") String password,
                                                                   @Field("sjc") String sjc,
                                                                   @Field("phoneType") String phoneType);

    @FormUrlEncoded
    @POST("taxiApp/TxUser/getOneUserData")
    Observable<retrofit2.Response<Response<UserInfoEntity>>> getUserInfo(@Field("phone") String phone,
                                                                         @Field("userId") String userId);

    /**
     * 提交请求
     *
     * @param fieldMap
     * @return
     */
    @FormUrlEncoded
    @POST("/v1/cashAccess/getBalanceBlock")
    Observable<Response<Object>> requestRegister(@FieldMap HashMap<String, Object> fieldMap);

}
