package com.quarilor.consumer_android.Entity;

/**
 * One row of a carpool order's itinerary: a status and its time.
 */
public class ItineraryBean {
    private String status;
    private String time;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
