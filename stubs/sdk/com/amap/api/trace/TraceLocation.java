// Stand-in for the AMap trace SDK's TraceLocation: one recorded point of a trip.
package com.amap.api.trace;

public class TraceLocation {

    double latitude;
    double longitude;
    float speed;
    long time;

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    /** Metres per second; a point at 0 counts as waiting. */
    public void setSpeed(float speed) {
        this.speed = speed;
    }

    /** Milliseconds since the epoch. */
    public void setTime(long time) {
        this.time = time;
    }

    /** The heading changes nothing on the trace. */
    public void setBearing(float bearing) {
    }
}
