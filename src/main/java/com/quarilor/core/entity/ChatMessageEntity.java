package com.quarilor.core.entity;

/**
 * @Description: 会话列表的一条会话
 */
public class ChatMessageEntity {

    public String id;
    //from_user_id	发起会话的用户
    public String fromUserId;
    public String fromUserName;
    public String fromUserImg;
    //to_user_id	目标用户
    public String toUserId;
    public String toUserName;
    public String toUserImg;
    //update_datetime	最后更新时间 yyyy-MM-dd HH:mm:ss
    public String updateDatetime;
    //双方各自的未读数
    public int fromUnreadCount;
    public int toUnreadCount;
    //最后一条消息
    public ChatDetailMessageEntity lastMessage;

    public String getFromUserId() {
        return fromUserId;
    }

    public void setFromUserId(String fromUserId) {
        this.fromUserId = fromUserId;
    }

    public String getFromUserName() {
        return fromUserName;
    }

    public String getFromUserImg() {
        return fromUserImg;
    }

    public String getToUserId() {
        return toUserId;
    }

    public String getToUserName() {
        return toUserName;
    }

    public String getToUserImg() {
        return toUserImg;
    }
}
