// Stand-in for the AMap search SDK's PoiSearch (AMap's place search is a server that can't be had):
// keyword and around searches answered from the place list (see Places). A keyword matches a
// place's name, address or type; the type ("餐饮服务|火车站|...") matches any of its parts in the
// place's type; the city (a city, or a district standing for its city, by name or code) keeps that
// city's places; a bound keeps the places within its radius. Pages count from 0. The answer comes
// on the main thread.
package com.amap.api.services.poisearch;

import android.content.Context;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.Places;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class PoiSearch {

    private final Query query;
    private SearchBound bound;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public void setBound(SearchBound bound) {
        this.bound = bound;
    }

    public void searchPOIAsyn() {
        final ArrayList<PoiItem> page = new ArrayList<>();
        ArrayList<PoiItem> found = new ArrayList<>();
        for (Places.Place p : Places.all()) {
            if (matches(p)) {
                found.add(Places.poi(p, bound == null ? null : bound.center, query.subPois));
            }
        }
        if (bound != null && bound.distanceSort) {
            Collections.sort(found, new Comparator<PoiItem>() {
                @Override
                public int compare(PoiItem a, PoiItem b) {
                    return Integer.compare(a.getDistance(), b.getDistance());
                }
            });
        }
        int from = query.pageNum * query.pageSize;
        if (from >= 0 && from < found.size()) {
            page.addAll(found.subList(from, Math.min(found.size(), from + query.pageSize)));
        }
        Places.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onPoiSearched(new PoiResult(query, page), AMapException.CODE_AMAP_SUCCESS);
                }
            }
        });
    }

    private boolean matches(Places.Place p) {
        String keyword = query.keyword == null ? "" : query.keyword.trim().toLowerCase();
        if (!keyword.isEmpty() && !(p.name + "|" + p.address + "|" + p.type).toLowerCase().contains(keyword)) {
            return false;
        }
        if (query.type != null && !query.type.trim().isEmpty()) {
            boolean typeMatch = false;
            for (String part : query.type.split("\\|")) {
                typeMatch |= !part.trim().isEmpty() && p.type.toLowerCase().contains(part.trim().toLowerCase());
            }
            if (!typeMatch) {
                return false;
            }
        }
        if (bound != null) {
            LatLonPoint c = bound.center;
            return Places.distance(c.getLatitude(), c.getLongitude(), p.lat, p.lng) <= bound.radius;
        }
        String city = query.city == null ? "" : query.city.trim();
        if (city.isEmpty()) {
            return true;
        }
        // A district's name or code stands for its city.
        for (Places.Place q : Places.all()) {
            if (q.city.equals(p.city) && (city.equals(q.cityCode) || city.equals(q.adcode)
                    || q.city.startsWith(city) || city.startsWith(q.city)
                    || q.district.startsWith(city) || city.startsWith(q.district))) {
                return true;
            }
        }
        return false;
    }

    public interface OnPoiSearchListener {

        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemSearched(PoiItem item, int rCode);
    }

    public static class Query {

        private final String keyword;
        private final String type;
        private final String city;
        private int pageSize = 20;
        private int pageNum;
        private boolean subPois;

        public Query(String keyword, String type, String city) {
            this.keyword = keyword;
            this.type = type;
            this.city = city;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }

        public void requireSubPois(boolean subPois) {
            this.subPois = subPois;
        }

        /** "base" or "all": every answer here has the full details. */
        public void setExtensions(String extensions) {
        }
    }

    public static class SearchBound {

        private final LatLonPoint center;
        private final int radius;
        private final boolean distanceSort;

        public SearchBound(LatLonPoint center, int radius, boolean distanceSort) {
            this.center = center;
            this.radius = radius;
            this.distanceSort = distanceSort;
        }
    }
}
