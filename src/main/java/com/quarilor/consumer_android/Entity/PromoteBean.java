/*
 * Gson target for the promotion list. The envelope code comes from Response, and data holds the
 * invited users and a count. No class here has setters, so every field is filled only by
 * deserialization.
 */
package com.quarilor.consumer_android.Entity;

import java.io.Serializable;
import java.util.List;

/**
 * The promotion (distribution) list response (Gson).
 */
public class PromoteBean extends Response {
    /**
     * Null when the JSON has no data field.
     */
    public PromoteA data;

    public static class PromoteA {
        public List<Promote> list;
        /**
         * Exposed by getCount; nothing here ties it to list.size().
         */
        private int count;

        public int getCount() {
            return count;
        }
    }

    /**
     * One invited user; handed to the level-two list as an intent extra.
     */
    public static class Promote implements Serializable {
        private String userName;
        private String areaName;
        private String headImageUrl;
        private String time;
        private String referralCode;
        /**
         * Primitive ints, so both level numbers read 0 when absent from the JSON.
         */
        private int levelNumber;
        private int nextLevelNumber;

        public String getUserName() {
            return userName;
        }

        public String getAreaName() {
            return areaName;
        }

        public String getHeadImageUrl() {
            return headImageUrl;
        }

        public String getTime() {
            return time;
        }

        public String getReferralCode() {
            return referralCode;
        }

        public int getLevelNumber() {
            return levelNumber;
        }

        public int getNextLevelNumber() {
            return nextLevelNumber;
        }
    }
}
