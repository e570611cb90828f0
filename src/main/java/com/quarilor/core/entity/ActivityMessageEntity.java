/*
 * Data holder for an activity message: name, unread count and time.
 */
package com.quarilor.core.entity;

/**
 * @Description: 活动消息
 */
public class ActivityMessageEntity {

    public String name;
    public int unreadNum;
    public String time;
}
