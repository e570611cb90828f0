package com.quarilor.consumer_android.Utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.huantansheng.easyphotos.models.album.entity.Photo;
import com.quarilor.core.common.NetConfig;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * The app's HTTP calls (OkHttp). Every call is asynchronous and its callback runs on OkHttp's
 * worker thread, so callers move UI work to the main thread themselves. An answer reaches
 * onSuccess only as a parsed JSON object of an HTTP 2xx response; a transport failure, another
 * status or a body that is no JSON object goes to onError(msg). sendPost, sendGet and uploadImage
 * first ask the context's ConnectivityManager: with no connection they call onErrorD() and send
 * nothing. Every URL passes through NetConfig.origin.
 */
public class NetworkUtils {
    private static final String TAG = "NetworkUtils";
    private static final MediaType IMAGE = MediaType.parse("image/*");

    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .build();

    /** Form-encoded POST of params. */
    public static void sendPost(String url, Map<String, String> params, Context ctx, HttpCallback callback) {
        if (!isConnected(ctx)) {
            callback.onErrorD();
            return;
        }
        sendPost1(url, params, ctx, callback);
    }

    /** The same POST for background calls: no connection check, so ctx may be null. */
    public static void sendPost1(String url, Map<String, String> params, Context ctx, HttpCallback callback) {
        FormBody.Builder form = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // a form field can't carry null: such a value is left out
                if (entry.getKey() != null && entry.getValue() != null) {
                    form.add(entry.getKey(), entry.getValue());
                }
            }
        }
        send(url, null, form.build(), callback);
    }

    /** GET of url, with params (may be null) added to its query. */
    public static void sendGet(String url, Map<String, String> params, Context ctx, HttpCallback callback) {
        if (!isConnected(ctx)) {
            callback.onErrorD();
            return;
        }
        send(url, params, null, callback);
    }

    /** Multipart POST of the photos (part "image" each) and the params as form fields. */
    public static void uploadImage(String url, List<Photo> photos, Map<String, String> params, Context ctx, HttpCallback callback) {
        List<String> paths = new ArrayList<>();
        if (photos != null) {
            for (Photo photo : photos) {
                paths.add(photo.path);
            }
        }
        upload(url, paths, params, ctx, callback);
    }

    /** Multipart POST of one image file (part "image") and the params as form fields. */
    public static void uploadImage(String url, String filePath, Map<String, String> params, Context ctx, HttpCallback callback) {
        List<String> paths = new ArrayList<>();
        paths.add(filePath);
        upload(url, paths, params, ctx, callback);
    }

    private static void upload(String url, List<String> paths, Map<String, String> params, Context ctx, HttpCallback callback) {
        if (!isConnected(ctx)) {
            callback.onErrorD();
            return;
        }
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        int parts = 0;
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (entry.getKey() != null && entry.getValue() != null) {
                    body.addFormDataPart(entry.getKey(), entry.getValue());
                    parts++;
                }
            }
        }
        for (String path : paths) {
            if (path != null) {
                File file = new File(path);
                body.addFormDataPart("image", file.getName(), RequestBody.create(IMAGE, file));
                parts++;
            }
        }
        // a multipart body needs at least one part
        send(url, null, parts > 0 ? body.build() : new FormBody.Builder().build(), callback);
    }

    private static void send(String url, Map<String, String> query, RequestBody body, final HttpCallback callback) {
        Request request;
        try {
            HttpUrl.Builder httpUrl = HttpUrl.get(NetConfig.origin(url.trim())).newBuilder();
            if (query != null) {
                for (Map.Entry<String, String> entry : query.entrySet()) {
                    httpUrl.addQueryParameter(entry.getKey(), entry.getValue());
                }
            }
            Request.Builder builder = new Request.Builder().url(httpUrl.build());
            request = body == null ? builder.get().build() : builder.post(body).build();
        } catch (RuntimeException e) {
            callback.onError("请求地址错误");
            return;
        }
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, "onFailure: " + call.request().url(), e);
                callback.onError("网络请求失败，请稍后重试");
            }

            @Override
            public void onResponse(Call call, Response response) {
                JSONObject json;
                try (ResponseBody responseBody = response.body()) {
                    if (!response.isSuccessful()) {
                        callback.onError("服务器错误(" + response.code() + ")");
                        return;
                    }
                    json = new JSONObject(responseBody == null ? "" : responseBody.string());
                } catch (IOException | JSONException e) {
                    Log.e(TAG, "onResponse: " + call.request().url(), e);
                    callback.onError("数据解析失败");
                    return;
                }
                callback.onSuccess(json);
            }
        });
    }

    /**
     * Downloads url into dirPath/fileName. Progress (0..100) goes to onSuccess(int) when the size
     * is known, and onSuccess(path) follows once the file is complete. A failed download only
     * logs: downloadCallback has no failure callback.
     */
    public static void download(String url, final String dirPath, final String fileName, final downloadCallback callback) {
        Request request;
        try {
            request = new Request.Builder().url(NetConfig.origin(url.trim())).get().build();
        } catch (RuntimeException e) {
            Log.e(TAG, "download: " + url, e);
            return;
        }
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, "download failed: " + call.request().url(), e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                File file = new File(dirPath, fileName);
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful() || body == null) {
                        Log.e(TAG, "download failed: " + response.code() + " " + call.request().url());
                        return;
                    }
                    File dir = new File(dirPath);
                    if (!dir.exists() && !dir.mkdirs()) {
                        throw new IOException("can't create " + dirPath);
                    }
                    long total = body.contentLength();
                    long done = 0;
                    int percent = -1;
                    byte[] buffer = new byte[8192];
                    try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                        int read;
                        while ((read = in.read(buffer)) != -1) {
                            out.write(buffer, 0, read);
                            done += read;
                            if (total > 0 && (int) (done * 100 / total) != percent) {
                                percent = (int) (done * 100 / total);
                                callback.onSuccess(percent);
                            }
                        }
                    }
                } catch (IOException e) {
                    Log.e(TAG, "download failed: " + call.request().url(), e);
                    return;
                }
                callback.onSuccess(file.getAbsolutePath());
            }
        });
    }

    /** Without a context the connection is not checked. */
    private static boolean isConnected(Context ctx) {
        if (ctx == null) {
            return true;
        }
        ConnectivityManager manager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return true;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public abstract static class HttpCallback {
        /** The answer's JSON object, never null. */
        public abstract void onSuccess(JSONObject res);

        /** The request failed or the answer is unusable; msg can be shown to the user. */
        public void onError(String msg) {
            Log.e(TAG, "onError: " + msg);
        }

        /** There is no network connection; nothing was sent. */
        public void onErrorD() {
            Log.e(TAG, "onErrorD: no network connection");
        }
    }

    public abstract static class downloadCallback {
        /** The file is complete; res is its path. */
        public abstract void onSuccess(String res);

        /** Download progress in percent. */
        public void onSuccess(int progress) {
        }
    }
}
