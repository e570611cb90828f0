/*
 * Mutable holder for one history address: a detail text, an adcode and its name, and a latitude
 * and longitude pair, each with a getter and setter.
 */
package com.quarilor.consumer_android.Entity;

/**
 * One searched carpool address of the user's history.
 */
public class HistoryBean {
    private String addressDetail;
    private String adcode;
    private String adcodeName;
    /**
     * Primitive doubles default to 0.0, so an unset point reads as 0, 0 rather than null, and this
     * class cannot tell that apart from a real coordinate.
     */
    private double lat;
    private double lng;

    public String getAddressDetail() {
        return addressDetail;
    }

    public void setAddressDetail(String addressDetail) {
        this.addressDetail = addressDetail;
    }

    public String getAdcode() {
        return adcode;
    }

    public void setAdcode(String adcode) {
        this.adcode = adcode;
    }

    public String getAdcodeName() {
        return adcodeName;
    }

    public void setAdcodeName(String adcodeName) {
        this.adcodeName = adcodeName;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }
}
