// Stand-in for the AMap search SDK's PoiItem (the answers come from the place list, see Places).
package com.amap.api.services.core;

import com.amap.api.services.poisearch.SubPoiItem;

import java.util.ArrayList;
import java.util.List;

public class PoiItem {

    String title;
    String snippet;
    LatLonPoint point;
    String provinceName;
    String cityName;
    String cityCode;
    String adName;
    String adCode;
    int distance = -1;
    String direction = "";
    final List<SubPoiItem> subPois = new ArrayList<>();

    PoiItem() {
    }

    public String getTitle() {
        return title;
    }

    /** The street address. */
    public String getSnippet() {
        return snippet;
    }

    public LatLonPoint getLatLonPoint() {
        return point;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public String getCityName() {
        return cityName;
    }

    /** The city's telephone area code. */
    public String getCityCode() {
        return cityCode;
    }

    /** The district's name. */
    public String getAdName() {
        return adName;
    }

    /** The district's administrative code. */
    public String getAdCode() {
        return adCode;
    }

    /** Metres from the centre of an around search or a reverse geocode, else -1. */
    public int getDistance() {
        return distance;
    }

    /** Where the place lies from the point of a reverse geocode (东, 西北, ...). */
    public String getDirection() {
        return direction;
    }

    public List<SubPoiItem> getSubPois() {
        return subPois;
    }
}
