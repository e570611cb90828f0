/*
 * Retrofit service for raw file transfer against absolute URLs: a streamed GET download, a
 * multipart POST upload, and a PUT of a single request body. Each call returns the undecoded
 * ResponseBody.
 */
package com.quarilor.core.net.api;

import io.reactivex.Observable;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface IUploadFileApi {
    @Streaming
    @GET
    Observable<ResponseBody> downloadFile(@Url String url);

    /**
     * 上传文件 单张、多张
     *
     * @param url   上传的服务器地址
     * @param files 参数已经添加为一个List<MultipartBody.Part>
     */
    @POST
    Observable<ResponseBody> uploadFile(@Url String url, @Body MultipartBody files);

    /**
     * 上传OSS文件
     *
     * @param url   上传的服务器地址
     * @param files 文件请求体
     */
    @PUT
    Observable<ResponseBody> uploadOssFile(@Url String url, @Body RequestBody files);
}
