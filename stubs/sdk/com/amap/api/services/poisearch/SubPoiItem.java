// Stand-in for the AMap search SDK's SubPoiItem: a part of a place (an entrance, a terminal ...).
package com.amap.api.services.poisearch;

import com.amap.api.services.core.LatLonPoint;

public class SubPoiItem {

    private final String subName;
    private final LatLonPoint point;

    public SubPoiItem(String subName, LatLonPoint point) {
        this.subName = subName;
        this.point = point;
    }

    public String getSubName() {
        return subName;
    }

    public LatLonPoint getLatLonPoint() {
        return point;
    }
}
