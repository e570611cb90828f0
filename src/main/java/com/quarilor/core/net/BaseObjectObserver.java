/*
 * Observer for untyped stream items: onNext tries to treat each item as a Response<T>, sends codes
 * 200 or 1 to onSuccess, clears the stored session on -5 or -6 and posts a login-page event, sends
 * other codes to onFailure, and passes non-Response items to onSuccessObj.
 */
package com.quarilor.core.net;

import com.quarilor.core.utils.SpUtils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * @Description: 网络加载数据的回调(Response是Object类型的)
 */
public abstract class BaseObjectObserver<T> implements Observer<Object> {
    //需要释放，否则会排队堵塞
    private Disposable disposable;

    @Override
    public void onSubscribe(Disposable d) {
        disposable = d;
    }

    @Override
    public void onNext(Object t) {
        Response<T> baseData = null; //这里做了强转
        try {
            // Generic types are erased, so this cast only checks that t is a Response; a
            // non-Response throws ClassCastException, which is caught and leaves baseData null.
            baseData = (Response<T>) t;
        }catch (Exception e){}

        if (baseData != null){
            // A null payload still reaches onSuccess as null, so subclasses must handle null.
            if (baseData.getCode() == 200 || baseData.getCode() == 1) {
                if (baseData.getData() != null) {
                    onSuccess(baseData.getData());
                } else {
                    onSuccess(null);
                }
            } else if (baseData.getCode() == -5 || baseData.getCode() == -6) {
                // The token and user info are cleared before onFailure runs, so the callback
                // already sees them empty.
                SpUtils.setUserToken("");
                SpUtils.setUserInfo(null);
                onFailure(new Exception(baseData.getMsg()), String.valueOf(baseData.getCode()), baseData.getMsg());
                // Posted after onFailure, with the code boxed as an Integer, on the
                // open_login_page event.
                RxBus.get().post("open_login_page", Integer.valueOf(baseData.getCode()));
            } else {
                onFailure(new Exception(baseData.getMsg()), String.valueOf(baseData.getCode()), baseData.getMsg());
            }
        } else {
            onSuccessObj(t);
        }
    }

    @Override
    public void onError(Throwable e) {
        // All stream errors are reported under code 103, with the message built by
        // RxExceptionUtil.
        onFailure(e, "103", RxExceptionUtil.exceptionHandler(e));
    }

    @Override
    public void onComplete() {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    /**
     * 强转成功
     *
     * @param data
     */
    public abstract void onSuccess(T data);

    /**
     * 没强转成功  可以走这里拿数据  去强转你想要的数据
     *
     * @param data
     */
    public void onSuccessObj(Object data) {

    }

    /**
     * 请求失败 ,试图显示框架
     */
    public abstract void onFailure(Throwable e, String errorCode, String errorMsg);

}
