// Stand-in for the AMap trace SDK's LBSTraceClient (trace correction is a server that can't be
// had): the trace is the recorded points themselves, its distance the sum of the great-circle
// distances between them, its waiting time the time spent at points of speed 0. Fewer than two
// points fail. The answer comes on the main thread; the coordinate type is not converted.
package com.amap.api.trace;

import android.content.Context;

import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.Places;

import java.util.ArrayList;
import java.util.List;

public class LBSTraceClient {

    public LBSTraceClient(Context context) {
    }

    public void queryProcessedTrace(final int lineID, List<TraceLocation> locations, int coordinateType,
                                    final TraceListener listener) {
        final List<LatLng> line = new ArrayList<>();
        double distance = 0;
        long waitingMillis = 0;
        for (int i = 0; i < locations.size(); i++) {
            TraceLocation p = locations.get(i);
            line.add(new LatLng(p.latitude, p.longitude));
            if (i > 0) {
                TraceLocation prev = locations.get(i - 1);
                distance += Places.distance(prev.latitude, prev.longitude, p.latitude, p.longitude);
                if (prev.speed == 0 && p.time > prev.time) {
                    waitingMillis += p.time - prev.time;
                }
            }
        }
        final int metres = (int) Math.round(distance);
        final int waitingSeconds = (int) (waitingMillis / 1000);
        Places.post(new Runnable() {
            @Override
            public void run() {
                if (line.size() < 2) {
                    listener.onRequestFailed(lineID, "轨迹点太少");
                } else {
                    listener.onTraceProcessing(lineID, 0, line);
                    listener.onFinished(lineID, line, metres, waitingSeconds);
                }
            }
        });
    }
}
