package com.quarilor.consumer_android.Entity;

/**
 * The extras of a promotion push (Gson): image, what a tap opens (pushType "H5" with pushUrl, or
 * "COUPON" with typeSpecificId) and the task it belongs to.
 */
public class ExtrasMessage {
    private String imgUrl;
    private String pushType;
    private String pushUrl;
    private long taskId;
    private long typeSpecificId;

    public String getImgUrl() {
        return imgUrl;
    }

    public String getPushType() {
        return pushType;
    }

    public String getPushUrl() {
        return pushUrl;
    }

    public long getTaskId() {
        return taskId;
    }

    public long getTypeSpecificId() {
        return typeSpecificId;
    }
}
