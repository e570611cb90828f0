/*
 * Immutable value for an address picked in a search. It holds the address name, city, district,
 * detail text and region code, a map point from the AMap services library, and a flag for whether
 * it is the current location.
 */
package com.quarilor.consumer_android.Entity;

import com.amap.api.services.core.LatLonPoint;

/**
 * The chosen start address of a taxi, designated-driver or carpool order.
 */
public class AddressSearchTextEntity {
    private final String addressName;
    private final String city;
    private final boolean current;
    /**
     * The fields are final, but the caller's point is kept by reference, not copied.
     */
    private final LatLonPoint point;
    private final String adCode;
    private final String district;
    private final String detailAddress;

    public AddressSearchTextEntity(String addressName, String city, boolean current, LatLonPoint point,
                                   String adCode, String district, String detailAddress) {
        this.addressName = addressName;
        this.city = city;
        this.current = current;
        this.point = point;
        this.adCode = adCode;
        this.district = district;
        this.detailAddress = detailAddress;
    }
}
