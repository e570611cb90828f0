// Stand-in for the AMap location SDK's AMapLocation: a fix of the device's position (the setting
// that Places reads), with the address of the place there. Error code 0: every fix succeeds.
package com.amap.api.location;

import android.location.Location;

import com.amap.api.services.core.Places;

public class AMapLocation extends Location {

    private final String province;
    private final String city;
    private final String district;
    private final String adCode;
    private final String address;

    AMapLocation(Places.Place place, boolean needAddress) {
        super("lbs");
        setLatitude(place.lat);
        setLongitude(place.lng);
        setTime(System.currentTimeMillis());
        province = needAddress ? place.province : "";
        city = needAddress ? place.city : "";
        district = needAddress ? place.district : "";
        adCode = needAddress ? place.adcode : "";
        address = needAddress ? place.fullAddress() : "";
    }

    public int getErrorCode() {
        return 0;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getAdCode() {
        return adCode;
    }

    /** Province, city, district and street address in one string. */
    public String getAddress() {
        return address;
    }
}
