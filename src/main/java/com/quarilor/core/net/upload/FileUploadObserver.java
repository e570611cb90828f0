package com.quarilor.core.net.upload;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;

/**
 * 文件上传的回调，带上传进度
 */
public abstract class FileUploadObserver<T> extends DisposableObserver<T> {

    @Override
    public void onNext(T t) {
        onUploadSuccess(t);
    }

    @Override
    public void onError(Throwable e) {
        onUploadFail(e);
    }

    @Override
    public void onComplete() {
    }

    /**
     * 由 {@link UploadFileRequestBody} 在写出数据时调用，进度在主线程回调
     */
    public void onProgressChange(long bytesWritten, long contentLength) {
        final int progress = contentLength > 0 ? (int) (bytesWritten * 100 / contentLength) : 0;
        AndroidSchedulers.mainThread().scheduleDirect(() -> onProgress(progress));
    }

    public abstract void onUploadSuccess(T t);

    public abstract void onUploadFail(Throwable e);

    /**
     * @param progress 0-100
     */
    public abstract void onProgress(int progress);
}
