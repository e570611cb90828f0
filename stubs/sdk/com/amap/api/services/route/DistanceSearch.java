// Stand-in for the AMap search SDK's DistanceSearch (a server that can't be had): the great-circle
// distance from each origin to the destination, whatever the type (straight line or driving). The
// answer comes on the main thread, after a server's round trip (so after what the caller posts next).
package com.amap.api.services.route;

import android.content.Context;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.Places;

import java.util.ArrayList;
import java.util.List;

public class DistanceSearch {

    private static final long ROUND_TRIP_MS = 50;

    private OnDistanceSearchListener listener;

    public DistanceSearch(Context context) {
    }

    public void setDistanceSearchListener(OnDistanceSearchListener listener) {
        this.listener = listener;
    }

    public void calculateRouteDistanceAsyn(DistanceQuery query) {
        final List<DistanceItem> items = new ArrayList<>();
        final boolean valid = query.destination != null && query.origins != null;
        if (valid) {
            for (LatLonPoint origin : query.origins) {
                double d = Places.distance(origin.getLatitude(), origin.getLongitude(),
                        query.destination.getLatitude(), query.destination.getLongitude());
                items.add(new DistanceItem((float) d));
            }
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(ROUND_TRIP_MS);
                } catch (InterruptedException e) {
                    return;
                }
                Places.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onDistanceSearched(new DistanceResult(items), valid
                                    ? AMapException.CODE_AMAP_SUCCESS : AMapException.CODE_AMAP_CLIENT_INVALID_PARAMETER);
                        }
                    }
                });
            }
        }).start();
    }

    public interface OnDistanceSearchListener {

        void onDistanceSearched(DistanceResult result, int errorCode);
    }

    public static class DistanceQuery {

        private List<LatLonPoint> origins;
        private LatLonPoint destination;

        public void setOrigins(List<LatLonPoint> origins) {
            this.origins = origins;
        }

        public void setDestination(LatLonPoint destination) {
            this.destination = destination;
        }

        /** 0 straight line, 1 driving: the same line here. */
        public void setType(int type) {
        }
    }
}
