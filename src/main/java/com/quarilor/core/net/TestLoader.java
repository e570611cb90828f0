/*
 * Shows the request pattern: build a params map, create the IUserApi service from ApiClient, call
 * requestRegister, apply RxSchedulers.observableIO2Main, then subscribe with a BaseObserver that
 * supplies onSuccess and onFailure.
 */
package com.quarilor.core.net;

import com.quarilor.core.net.api.IUserApi;

import java.util.HashMap;

/**
 * 详细代码写法
 */

public class TestLoader {

    void testLoad() {
        HashMap<String, Object> params = new HashMap<>();
        ApiClient.getInstance().create(IUserApi.class)
                .requestRegister(params)
                .compose(RxSchedulers.observableIO2Main())
                .subscribe(new BaseObserver<Object>() {
                    @Override
                    public void onSuccess(Object data) {
                    }

                    @Override
                    public void onFailure(Throwable e, String errorCode, String errorMsg) {
                    }
                });
    }

    void doawload(String url) {

    }
}
