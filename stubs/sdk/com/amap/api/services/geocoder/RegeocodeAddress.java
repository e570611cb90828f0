// Stand-in for the AMap search SDK's RegeocodeAddress: the address of a point, taken from the
// nearest place of the place list (all empty when none lies near), and the places around it.
package com.amap.api.services.geocoder;

import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.List;

public class RegeocodeAddress {

    String province = "";
    String city = "";
    String district = "";
    String adCode = "";
    String formatAddress = "";
    final List<PoiItem> pois = new ArrayList<>();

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
    public String getFormatAddress() {
        return formatAddress;
    }

    public List<PoiItem> getPois() {
        return pois;
    }
}
