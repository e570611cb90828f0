/*
 * Response subclass whose public data field holds a list of point entries; each entry carries an
 * id, a title, the old and new point balances as Longs, an int isPlus flag and a time string.
 */
package com.quarilor.consumer_android.Entity;

import java.util.List;

public class IntegeraBean extends Response {
    public Integra data;

    /**
     * Integra and IntegeraSonBean are non-static inner classes, so each instance belongs to an
     * enclosing IntegeraBean.
     */
    public class Integra {
        public List<IntegeraSonBean> list;

    }

    public class IntegeraSonBean {
        Long id;
        String pointTradeTitle;
        /**
         * oldPoint and newPoint are boxed Longs; subtracting them after one of them is null throws
         * NullPointerException during unboxing.
         */
        Long oldPoint;
        Long newPoint;
        /**
         * isPlus is an int flag with package-private access, like the other fields of this entry,
         * so classes in the same package can read it directly without the getters.
         */
        int isPlus;
        String time;

        public Long getId() {
            return id;
        }

        public void setId(Long id) {
            this.id = id;
        }

        public String getPointTradeTitle() {
            return pointTradeTitle;
        }

        public void setPointTradeTitle(String pointTradeTitle) {
            this.pointTradeTitle = pointTradeTitle;
        }

        public Long getOldPoint() {
            return oldPoint;
        }

        public void setOldPoint(Long oldPoint) {
            this.oldPoint = oldPoint;
        }

        public Long getNewPoint() {
            return newPoint;
        }

        public void setNewPoint(Long newPoint) {
            this.newPoint = newPoint;
        }

        public int getIsPlus() {
            return isPlus;
        }

        public void setIsPlus(int isPlus) {
            this.isPlus = isPlus;
        }

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }
    }
}
