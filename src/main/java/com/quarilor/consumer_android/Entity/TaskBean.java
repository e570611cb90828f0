package com.quarilor.consumer_android.Entity;

import java.io.Serializable;
import java.util.List;

/**
 * The task list response (Gson).
 */
public class TaskBean extends Response {
    public TaskData data;

    public static class TaskData {
        public List<Tasklist> list;
    }

    /**
     * One task; handed to the description screen as an intent extra.
     */
    public static class Tasklist implements Serializable {
        private String title;
        private String pointText;
        private String describe;

        public String getTitle() {
            return title;
        }

        public String getPointText() {
            return pointText;
        }

        public String getDescribe() {
            return describe;
        }
    }
}
