package com.quarilor.core.chat;

import com.quarilor.core.entity.ChatDetailMessageEntity;

import java.util.List;

public class ChatContract {


    public interface View {

        void onGetUserInfo(String imgUrl,String userName);

        void onSessionSuc(List<ChatDetailMessageEntity> mChatDetailMessageEntityList, boolean isRefresh);

        void onSessionFail();
    }

    public interface Presenter {


        void findUserImgAndName(String userId);

        void sessionDetail(String targetUserId,boolean isRefresh);

        void sessionRead();
    }
}
