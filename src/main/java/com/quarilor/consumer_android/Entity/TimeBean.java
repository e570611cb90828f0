/*
 * Plain value holder for four strings about a time setting: an interval, a business begin and end,
 * and a begin minute. It is filled through the four-argument constructor or the setters and
 * printed by toString.
 */
package com.quarilor.consumer_android.Entity;

public class TimeBean {
    /**
     * All four values are kept as strings; no parsing or checking happens in this class.
     */
    private String intervalTime;
    private String businessBegin;
    private String businessEnd;
    private String businessBeginMinute;

    /**
     * Leaves all four fields null until the setters are called.
     */
    public TimeBean() {
    }

    public TimeBean(String intervalTime, String businessBegin, String businessEnd, String businessBeginMinute) {
        this.intervalTime = intervalTime;
        this.businessBegin = businessBegin;
        this.businessEnd = businessEnd;
        this.businessBeginMinute = businessBeginMinute;
    }

    public String getIntervalTime() {
        return intervalTime;
    }

    public void setIntervalTime(String intervalTime) {
        this.intervalTime = intervalTime;
    }

    public String getBusinessBegin() {
        return businessBegin;
    }

    public void setBusinessBegin(String businessBegin) {
        this.businessBegin = businessBegin;
    }

    public String getBusinessEnd() {
        return businessEnd;
    }

    public void setBusinessEnd(String businessEnd) {
        this.businessEnd = businessEnd;
    }

    public String getBusinessBeginMinute() {
        return businessBeginMinute;
    }

    public void setBusinessBeginMinute(String businessBeginMinute) {
        this.businessBeginMinute = businessBeginMinute;
    }

    @Override
    public String toString() {
        // Quotes each value, so a null field prints as 'null' inside the quotes.
        return "TimeBean{" +
                "intervalTime='" + intervalTime + '\'' +
                ", businessBegin='" + businessBegin + '\'' +
                ", businessEnd='" + businessEnd + '\'' +
                ", businessBeginMinute='" + businessBeginMinute + '\'' +
                '}';
    }
}
