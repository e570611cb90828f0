/*
 * Retrofit service for miscellaneous calls: fetching an H5 page URL by app and content type,
 * checking the app version, streaming an APK download from an absolute URL, and reporting a push
 * delivery. Form-encoded methods send each field as a key in the form body. Because postData's
 * path starts with a slash, Retrofit resolves it against the host root and drops any path in the
 * base URL.
 */
package com.quarilor.core.net.api;

import com.quarilor.core.entity.AppUpdateEntity;
import com.quarilor.core.net.Response;

import io.reactivex.Observable;

import java.util.HashMap;

import okhttp3.ResponseBody;

import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface IOtherApi {


    @FormUrlEncoded
    @POST("taxiApp/SysH5Url/getSysH5Url")
    Observable<Response<String>> getSysH5Url(@Field("appType") String appType, @Field("pageContentType") String pageContentType);

    @FormUrlEncoded
    @POST("appVerControl/app/versionCheck")
    Observable<Response<AppUpdateEntity>> checkAppVersion(@Field("systemType") String systemType,
                                                     @Field("packageName") String packageName,
                                                     @Field("version") String version);


    @Streaming
    @GET
    Observable<ResponseBody> downloadApk(@Url String urls);

    /**
     * 推送成功，上报服务器
     */
    @FormUrlEncoded
    @POST("/pushSuccess")
    Observable<Response<Object>> postData(@FieldMap HashMap<String, Object> fieldMap);

}
