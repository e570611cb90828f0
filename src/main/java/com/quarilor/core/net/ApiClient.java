package com.quarilor.core.net;

import com.quarilor.core.common.NetConfig;
import com.quarilor.core.utils.SpUtils;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit 客户端
 */
public class ApiClient {

    private static final int TIME_OUT = 15;

    private final OkHttpClient mOkHttpClient;
    private Retrofit mRetrofit;
    private String mBaseUrl;

    private ApiClient() {
        mOkHttpClient = new OkHttpClient.Builder()
                .connectTimeout(TIME_OUT, TimeUnit.SECONDS)
                .readTimeout(TIME_OUT, TimeUnit.SECONDS)
                .writeTimeout(TIME_OUT, TimeUnit.SECONDS)
                .addInterceptor(chain -> {
                    Request request = chain.request();
                    // 带上登录 token；完整地址（@Url）也按 NetConfig.origin 指向的后台发送
                    return chain.proceed(request.newBuilder()
                            .url(NetConfig.origin(request.url().toString()))
                            .header("token", SpUtils.getUserToken())
                            .build());
                })
                .build();
    }

    private static class SingletonHolder {
        private static final ApiClient INSTANCE = new ApiClient();
    }

    public static ApiClient getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * 切换环境后 BASE_URL 变化时重新创建 Retrofit
     */
    public synchronized <T> T create(Class<T> service) {
        String baseUrl = NetConfig.origin(NetConfig.BASE_URL);
        if (mRetrofit == null || !baseUrl.equals(mBaseUrl)) {
            mBaseUrl = baseUrl;
            mRetrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(mOkHttpClient)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build();
        }
        return mRetrofit.create(service);
    }
}
