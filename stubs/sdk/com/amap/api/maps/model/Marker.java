// Stand-in for the AMap map SDK's Marker: a point that the app put on the map. Fixed to a screen
// pixel, it stands over whatever place the camera brings there. Nothing is drawn, so there is no
// info window or animation to show.
package com.amap.api.maps.model;

import android.graphics.Point;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.animation.Animation;

public class Marker {

    private final AMap map;
    private final LatLng position;
    private Point pixels;

    public Marker(AMap map, MarkerOptions options) {
        this.map = map;
        this.position = options.position;
    }

    public LatLng getPosition() {
        return pixels == null ? position : map.getProjection().fromScreenLocation(pixels);
    }

    public void setPositionByPixels(int x, int y) {
        pixels = new Point(x, y);
    }

    public void remove() {
        map.getMapScreenMarkers().remove(this);
    }

    public void showInfoWindow() {
    }

    public void setAnimation(Animation animation) {
    }

    public void startAnimation() {
    }
}
