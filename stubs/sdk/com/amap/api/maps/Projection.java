// Stand-in for the AMap map SDK's Projection: map points to view pixels and back, in the Web
// Mercator projection of 256-pixel tiles that AMap uses, with the camera's target at the view's
// centre.
package com.amap.api.maps;

import android.graphics.Point;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

public class Projection {

    private final AMap map;

    Projection(AMap map) {
        this.map = map;
    }

    public Point toScreenLocation(LatLng point) {
        CameraPosition camera = map.getCameraPosition();
        double scale = scale(camera.zoom);
        return new Point(
                (int) Math.round((x(point.longitude) - x(camera.target.longitude)) * scale + map.width() / 2.0),
                (int) Math.round((y(point.latitude) - y(camera.target.latitude)) * scale + map.height() / 2.0));
    }

    public LatLng fromScreenLocation(Point point) {
        CameraPosition camera = map.getCameraPosition();
        double scale = scale(camera.zoom);
        double x = x(camera.target.longitude) + (point.x - map.width() / 2.0) / scale;
        double y = y(camera.target.latitude) + (point.y - map.height() / 2.0) / scale;
        return new LatLng(latitude(y), x * 360 - 180);
    }

    /** Pixels across the whole world at this zoom. */
    static double scale(double zoom) {
        return 256 * Math.pow(2, zoom);
    }

    /** The world's width to the west of the longitude, 0..1. */
    static double x(double longitude) {
        return (longitude + 180) / 360;
    }

    /** The world's height to the north of the latitude, 0..1. */
    static double y(double latitude) {
        double lat = Math.toRadians(latitude);
        return (1 - Math.log(Math.tan(lat) + 1 / Math.cos(lat)) / Math.PI) / 2;
    }

    /** The latitude whose y is this: the inverse of y. */
    static double latitude(double y) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
    }
}
