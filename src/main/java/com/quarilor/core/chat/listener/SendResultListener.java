/*
 * Reports a send outcome: success with OSS info, or failure with no detail.
 */
package com.quarilor.core.chat.listener;

import com.quarilor.core.entity.OSSInfoEntity;

public interface SendResultListener {
    void callbackSuc(OSSInfoEntity entity);

    void callbackFail();
}
