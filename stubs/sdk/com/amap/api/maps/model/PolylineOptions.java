// Stand-in for the AMap map SDK's PolylineOptions. The map draws nothing, so the line's points,
// width and colour are not kept.
package com.amap.api.maps.model;

public class PolylineOptions {

    public PolylineOptions addAll(Iterable<LatLng> points) {
        return this;
    }

    public PolylineOptions width(float width) {
        return this;
    }

    public PolylineOptions color(int color) {
        return this;
    }
}
