package com.quarilor.core.entity;

/**
 * @Description: 详情聊天列表
 */
public class ChatDetailMessageEntity {

    //create_datetime	数据插入时间
    public String createDatetime;
    //update_datetime	数据最后更新时间
    public String updateDatetime;
    public String id;
    public String content;
    public String sendId;
    //instant_message_session_id	即时消息会话
    public String instantMessageSessionId;
    //from_user_id	来源用户
    public String fromUserId;
    //to_user_id	目标用户
    public String toUserId;
    //type	即时消息发送类型

    public int type;

    /**
     * sentStatus takes one of the STATUS_ values below; 0 marks a received message, not a step in
     * sending.
     */
    public int sentStatus;

    //type	即时消息发送类型
    public static final int MESSAGE_BIND_TYPE = 0;
    /**
     * Values for type; 0 is the bind type rather than a content type.
     */
    public static final int MESSAGE_TEXT_TYPE = 1;
    public static final int MESSAGE_IMG_TYPE = 2;
    public static final int MESSAGE_VOICE_TYPE = 3;

    //状态 0接收 1发送中 2发送成功 3发送失败
    public static final int STATUS_RECEIVE = 0;
    public static final int STATUS_SEND_ING = 1;
    public static final int STATUS_SEND_SUC = 2;
    public static final int STATUS_SEND_FAIL = 3;

}
