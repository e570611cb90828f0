// Stand-in for the AMap search SDK's RouteSearch (AMap's route planner is a server that can't be
// had): a driving route is the straight line from the start through the passed-by points to the
// end, its length the sum of the great-circle distances. The answer comes on the main thread.
package com.amap.api.services.route;

import android.content.Context;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.Places;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RouteSearch {

    private OnRouteSearchListener listener;

    public RouteSearch(Context context) {
    }

    public void setRouteSearchListener(OnRouteSearchListener listener) {
        this.listener = listener;
    }

    public void calculateDriveRouteAsyn(final DriveRouteQuery query) {
        final FromAndTo fromAndTo = query == null ? null : query.fromAndTo;
        final DriveRouteResult result;
        if (fromAndTo == null || fromAndTo.from == null || fromAndTo.to == null) {
            result = null;
        } else {
            List<LatLonPoint> line = new ArrayList<>();
            line.add(fromAndTo.from);
            if (query.passedBy != null) {
                line.addAll(query.passedBy);
            }
            line.add(fromAndTo.to);
            double distance = 0;
            for (int i = 1; i < line.size(); i++) {
                distance += Places.distance(line.get(i - 1).getLatitude(), line.get(i - 1).getLongitude(),
                        line.get(i).getLatitude(), line.get(i).getLongitude());
            }
            DrivePath path = new DrivePath((float) distance, Collections.singletonList(new DriveStep(line)));
            result = new DriveRouteResult(fromAndTo.from, fromAndTo.to, Collections.singletonList(path));
        }
        Places.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onDriveRouteSearched(result, result == null
                            ? AMapException.CODE_AMAP_CLIENT_INVALID_PARAMETER : AMapException.CODE_AMAP_SUCCESS);
                }
            }
        });
    }

    public interface OnRouteSearchListener {

        void onBusRouteSearched(BusRouteResult result, int errorCode);

        void onDriveRouteSearched(DriveRouteResult result, int errorCode);

        void onWalkRouteSearched(WalkRouteResult result, int errorCode);

        void onRideRouteSearched(RideRouteResult result, int errorCode);
    }

    public static class FromAndTo {

        private final LatLonPoint from;
        private final LatLonPoint to;

        public FromAndTo(LatLonPoint from, LatLonPoint to) {
            this.from = from;
            this.to = to;
        }
    }

    public static class DriveRouteQuery {

        private final FromAndTo fromAndTo;
        private final List<LatLonPoint> passedBy;

        /** mode, the areas and the road to avoid change nothing on a straight line. */
        public DriveRouteQuery(FromAndTo fromAndTo, int mode, List<LatLonPoint> passedBy,
                               List<List<LatLonPoint>> avoidPolygons, String avoidRoad) {
            this.fromAndTo = fromAndTo;
            this.passedBy = passedBy;
        }
    }
}
