// Stand-in for the AMap map SDK's CameraUpdate: a change of the camera (see CameraUpdateFactory).
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

public class CameraUpdate {

    private final CameraPosition position;
    private final LatLng target;
    private final Float zoom;
    private final LatLngBounds bounds;
    private final int padding;

    CameraUpdate(CameraPosition position, LatLng target, Float zoom, LatLngBounds bounds, int padding) {
        this.position = position;
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
        this.padding = padding;
    }

    /** The camera after this change, on a view of width by height pixels. */
    CameraPosition apply(CameraPosition camera, int width, int height) {
        if (position != null) {
            return position;
        }
        if (bounds == null) {
            return new CameraPosition(target != null ? target : camera.target, zoom != null ? zoom : camera.zoom,
                    camera.tilt, camera.bearing);
        }
        LatLng sw = bounds.southwest;
        LatLng ne = bounds.northeast;
        double north = Projection.y(ne.latitude);
        double south = Projection.y(sw.latitude);
        LatLng centre = new LatLng(Projection.latitude((north + south) / 2), (sw.longitude + ne.longitude) / 2);
        float newZoom = camera.zoom;
        if (width > 2 * padding && height > 2 * padding) {
            // The largest zoom at which the box fits inside the padding, within AMap's 3..19.
            double across = Math.max(Projection.x(ne.longitude) - Projection.x(sw.longitude), 1e-9);
            double down = Math.max(south - north, 1e-9);
            double fit = Math.min((width - 2 * padding) / across, (height - 2 * padding) / down);
            newZoom = (float) Math.max(3, Math.min(19, Math.log(fit / 256) / Math.log(2)));
        }
        return new CameraPosition(centre, newZoom, camera.tilt, camera.bearing);
    }
}
