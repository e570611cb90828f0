package com.quarilor.consumer_android.Entity;

/**
 * One activity message of the activity center (Gson). The push fields travel with it: a tapped
 * message is serialized again and read back as an ExtrasMessage.
 */
public class CenterBean {
    private String taskName;
    private String taskText;
    private String isConsumed;
    private long taskId;
    private String imgUrl;
    private String pushType;
    private String pushUrl;
    private long typeSpecificId;

    public String getTaskName() {
        return taskName;
    }

    public String getTaskText() {
        return taskText;
    }

    public String getIsConsumed() {
        return isConsumed;
    }
}
