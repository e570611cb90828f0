package com.quarilor.consumer_android.Utils;

import android.content.Context;
import android.graphics.Color;

import com.amap.api.maps.AMap;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.DrivePath;

import java.util.List;

/**
 * The driving route on the carpool maps: the route's line in the carpool green. The carpool screens
 * put their own start and end markers on the map, so the overlay adds none.
 */
public class DrivingRouteOverlayCarpool extends DrivingRouteOverlay {

    public DrivingRouteOverlayCarpool(Context context, AMap aMap, DrivePath path, LatLonPoint start, LatLonPoint end,
                                      List<LatLonPoint> throughPoints) {
        super(context, aMap, path, start, end, throughPoints);
    }

    @Override
    protected void addStartAndEndMarker() {
    }

    @Override
    protected int lineColor() {
        return Color.parseColor("#5ECC26");
    }
}
