// Stand-in for the AMap search SDK's GeocodeSearch (AMap's geocoder is a server that can't be had):
// a reverse geocode answered from the place list (see Places). The address is the nearest place's;
// with ALL the places within the query's radius come along, each with its distance and direction
// from the point. The answer comes on the main thread.
package com.amap.api.services.geocoder;

import android.content.Context;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.Places;

public class GeocodeSearch {

    public static final String AMAP = "autonavi";
    public static final String ALL = "all";

    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public void getFromLocationAsyn(final RegeocodeQuery query) {
        final RegeocodeAddress address = new RegeocodeAddress();
        double lat = query.point.getLatitude();
        double lng = query.point.getLongitude();
        Places.Place near = Places.nearest(lat, lng);
        if (near != null) {
            address.province = near.province;
            address.city = near.city;
            address.district = near.district;
            address.adCode = near.adcode;
            address.formatAddress = near.fullAddress();
        }
        if (ALL.equals(query.extensions)) {
            for (Places.Place p : Places.all()) {
                if (Places.distance(lat, lng, p.lat, p.lng) <= query.radius) {
                    address.pois.add(Places.poi(p, query.point, false));
                }
            }
        }
        // The listener is read when the answer arrives: callers may set it after asking.
        Places.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onRegeocodeSearched(new RegeocodeResult(address), AMapException.CODE_AMAP_SUCCESS);
                }
            }
        });
    }

    public interface OnGeocodeSearchListener {

        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }
}
