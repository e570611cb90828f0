/*
 * Typed Observer for Response<T> streams: each response is split by code into onSuccess for 200 or
 * 1 and onFailure otherwise, and stream errors become failures with code 103. Unlike the
 * Object-typed variant, it clears no stored session on -5 or -6.
 */
package com.quarilor.core.net;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * @Description: 网络加载数据的回调
 */
public abstract class BaseObserver<T> implements Observer<Response<T>> {
    //需要释放，否则会排队堵塞
    private Disposable disposable;

    @Override
    public void onSubscribe(Disposable d) {
        disposable = d;
    }

    @Override
    public void onNext(Response<T> baseData) {
        // A null payload still reaches onSuccess as null, so subclasses must null-check.
        if (baseData.getCode() == 200 || baseData.getCode() == 1) {
            if (baseData.getData() != null) {
                onSuccess(baseData.getData());
            } else {
                onSuccess(null);
            }
        } else if (baseData.getCode() == -5 || baseData.getCode() == -6) {
            // Handled exactly like the general failure branch below; no token or user info is
            // cleared here.
            onFailure(new Exception(baseData.getMsg()), String.valueOf(baseData.getCode()), baseData.getMsg());
        } else {
            onFailure(new Exception(baseData.getMsg()), String.valueOf(baseData.getCode()), baseData.getMsg());
        }
    }

    @Override
    public void onError(Throwable e) {
        onFailure(e, "103", RxExceptionUtil.exceptionHandler(e));
    }

    @Override
    public void onComplete() {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    /**
     * 请求成功
     *
     * @param data
     */
    public abstract void onSuccess(T data);

    /**
     * 请求失败 ,试图显示框架
     */
    public abstract void onFailure(Throwable e, String errorCode, String errorMsg);

}
