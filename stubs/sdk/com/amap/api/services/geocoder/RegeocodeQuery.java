// Stand-in for the AMap search SDK's RegeocodeQuery: the point whose address is asked for.
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

public class RegeocodeQuery {

    final LatLonPoint point;
    float radius;
    String extensions = "base";

    /** latLonType (GeocodeSearch.AMAP or "gps") is not converted: the place list has one system. */
    public RegeocodeQuery(LatLonPoint point, float radius, String latLonType) {
        this.point = point;
        this.radius = radius;
    }

    /** Metres around the point in which places are listed. */
    public void setRadius(float radius) {
        this.radius = radius;
    }

    /** GeocodeSearch.ALL lists the places around the point, "base" gives the address alone. */
    public void setExtensions(String extensions) {
        this.extensions = extensions;
    }
}
