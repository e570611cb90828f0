package com.quarilor.core.net;

import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

/**
 * 带标签的 Rx 事件总线
 */
public class RxBus {

    private final Subject<Object[]> mBus = PublishSubject.<Object[]>create().toSerialized();

    private static class SingletonHolder {
        private static final RxBus INSTANCE = new RxBus();
    }

    public static RxBus get() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * 发送事件，tag 为事件标签
     */
    public void post(String tag, Object event) {
        mBus.onNext(new Object[]{tag, event});
    }
}
