// Stand-in for the AMap map SDK's Polyline: a line that the app put on the map. Nothing is drawn,
// so it keeps no points.
package com.amap.api.maps.model;

import com.amap.api.maps.AMap;

public class Polyline {

    private final AMap map;

    public Polyline(AMap map) {
        this.map = map;
    }

    public void remove() {
        map.getPolylines().remove(this);
    }
}
