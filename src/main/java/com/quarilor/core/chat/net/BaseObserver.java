/*
 * Turns each Response from an RxJava stream into one of two abstract callbacks. Codes 200 and 1
 * call onSuccess. Every other code, and any stream error, calls onFailure with a code string and a
 * message. The Disposable from onSubscribe is kept so that onComplete can dispose it.
 */
package com.quarilor.core.chat.net;

import com.quarilor.core.net.RxExceptionUtil;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * 网络请求回调封装
 */
public abstract class BaseObserver<T> implements Observer<Response<T>> {

    private Disposable disposable;


    @Override
    public void onSubscribe(Disposable d) {
        disposable=d;
    }

    @Override
    public void onNext(Response<T> result) {
        // Missing data is passed on as null, so onSuccess implementations must accept null.
        if (result.getCode() == 200 || result.getCode() == 1) {//服务器错误码，200表示正确
            if (result.getData() != null) {
                onSuccess(result.getData());
            } else {
                onSuccess(null);
            }
        } else if (result.getCode() == -5 || result.getCode() == -6) {
            onFailure(new Exception(result.getMsg()), String.valueOf(result.getCode()), result.getMsg());
        } else {
            onFailure(new Exception(result.getMsg()), String.valueOf(result.getCode()), result.getMsg());
        }
    }

    @Override
    public void onError(Throwable e) {
        // Transport and parsing errors get the fixed code "103", with the message text built by
        // RxExceptionUtil.
        onFailure(e, "103", RxExceptionUtil.exceptionHandler(e));
    }

    @Override
    public void onComplete() {
        if (null != disposable && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    public abstract void onSuccess(T t);

    public abstract void onFailure(Throwable e, String code, String msg);

}
