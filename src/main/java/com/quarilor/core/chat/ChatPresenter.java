/*
 * Backs the chat detail screen and reports results to ChatContract.View. It loads message history
 * in pages of 30, fetches the partner's avatar and name, and marks the session read. page is
 * shared state: a refresh resets it to 1, and each non-empty page advances it, so successive
 * sessionDetail calls move on through later pages.
 */
package com.quarilor.core.chat;

import com.google.gson.Gson;
import com.quarilor.core.entity.ChatDetailMessageEntity;
import com.quarilor.core.net.BaseObserver;
import com.quarilor.core.net.upload.UploadPresenter;

import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class ChatPresenter implements ChatContract.Presenter {
    /**
     * Next page to request. After a refresh loads page 1 it becomes 2; an empty or failed page
     * leaves it unchanged.
     */
    int page = 1;
    int size = 30;
    ChatContract.View view;

    public ChatPresenter(ChatContract.View view) {
        this.view = view;
        mInstantPresenter = new InstantPresenter();
        mUploadPresenter = new UploadPresenter();
    }

    InstantPresenter mInstantPresenter;
    UploadPresenter mUploadPresenter;

    @Override
    public void sessionDetail(String messageId, final boolean isRefresh) {
        if (mInstantPresenter == null) {
            return;
        }
        if (isRefresh) {
            page = 1;
        }
        mInstantPresenter.sessionDetail(messageId, "" + size, "" + page, new BaseObserver<List<ChatDetailMessageEntity>>() {
            @Override
            public void onSuccess(List<ChatDetailMessageEntity> result) {
                if (result != null && result.size() > 0) {
                    page++;
                    // Each page's order is reversed before the view receives it.
                    Collections.reverse(result);
                    view.onSessionSuc(result, isRefresh);
                } else {
                    // An empty page is reported the same way as a failure.
                    view.onSessionFail();
                }
            }

            @Override
            public void onFailure(Throwable e, String code, String errorMsg) {
                view.onSessionFail();
            }
        });
    }

    @Override
    public void findUserImgAndName(String userId) {
        if (mInstantPresenter == null) {
            return;
        }
        // The view gets exactly one onGetUserInfo call. A null result, missing keys or non-string
        // values fall back to empty strings.
        mInstantPresenter.findUserImgAndName(userId, ChatManager.getInstance().getPhone(), new BaseObserver<Object>() {
            @Override
            public void onSuccess(Object result) {
                if (result == null) {
                    view.onGetUserInfo("", "");
                } else {
                    try {
                        // Round-trips the untyped result through Gson so its fields can be read by
                        // key.
                        JSONObject json = new JSONObject(new Gson().toJson(result));
                        String userImg = (String) json.get("userImg");
                        String userName = (String) json.get("userName");
                        view.onGetUserInfo(userImg, userName);
                    } catch (Exception e) {
                        view.onGetUserInfo("", "");
                    }
                }
            }

            @Override
            public void onFailure(Throwable e, String code, String errorMsg) {
                view.onGetUserInfo("", "");
            }
        });
    }


    @Override
    public void sessionRead() {
        if (mInstantPresenter == null) {
            return;
        }
        // The result and any error are ignored.
        mInstantPresenter.sessionRead(new BaseObserver<Object>() {
            @Override
            public void onSuccess(Object result) {

            }

            @Override
            public void onFailure(Throwable e, String code, String errorMsg) {

            }
        });
    }


}
