// Not an AMap class: the place list that the AMap stand-ins answer from, in place of AMap's servers
// (search) and of the device's position (location). It is read from the JSON file that the system
// property amap.places names, else stubs/amap-places.json under the working directory: an array of
// places {name, address, province, city, cityCode, district, adcode, type, lat, lng, subPois?}.
// The system property amap.location sets the device's position: a place's name or "lat,lng"
// (default: the first place). Distances are great-circle (haversine) distances in metres.
package com.amap.api.services.core;

import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.poisearch.SubPoiItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public final class Places {

    /** A point farther than this from every place has no address. */
    private static final double ADDRESS_RANGE = 50000;
    private static final String[] DIRECTIONS = {"北", "东北", "东", "东南", "南", "西南", "西", "西北"};

    private static String loadedFrom;
    private static List<Place> places;

    public static final class Place {
        public final String name, address, province, city, cityCode, district, adcode, type;
        public final double lat, lng;
        public final List<Place> subPois = new ArrayList<>();

        Place(JSONObject o) throws JSONException {
            name = o.getString("name");
            address = o.optString("address");
            province = o.optString("province");
            city = o.optString("city");
            cityCode = o.optString("cityCode");
            district = o.optString("district");
            adcode = o.optString("adcode");
            type = o.optString("type");
            lat = o.getDouble("lat");
            lng = o.getDouble("lng");
            JSONArray subs = o.optJSONArray("subPois");
            for (int i = 0; subs != null && i < subs.length(); i++) {
                subPois.add(new Place(subs.getJSONObject(i)));
            }
        }

        /** The point (lat, lng) with the address of the place p (none when p is null). */
        Place(Place p, double lat, double lng) {
            name = p == null ? "" : p.name;
            address = p == null ? "" : p.address;
            province = p == null ? "" : p.province;
            city = p == null ? "" : p.city;
            cityCode = p == null ? "" : p.cityCode;
            district = p == null ? "" : p.district;
            adcode = p == null ? "" : p.adcode;
            type = p == null ? "" : p.type;
            this.lat = lat;
            this.lng = lng;
        }

        /** Province, city, district and street address, as AMap writes a full address. */
        public String fullAddress() {
            return province + city + district + address;
        }
    }

    private Places() {
    }

    public static synchronized List<Place> all() {
        String path = System.getProperty("amap.places", "stubs/amap-places.json");
        if (!path.equals(loadedFrom)) {
            try {
                byte[] json = Files.readAllBytes(Paths.get(path));
                JSONArray array = new JSONArray(new String(json, StandardCharsets.UTF_8));
                List<Place> list = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    list.add(new Place(array.getJSONObject(i)));
                }
                places = list;
                loadedFrom = path;
            } catch (IOException | JSONException e) {
                throw new IllegalStateException("AMap place list " + path + ": " + e, e);
            }
        }
        return places;
    }

    /** The device's position, from the system property amap.location. */
    public static Place device() {
        String setting = System.getProperty("amap.location", "").trim();
        if (setting.matches("-?[0-9.]+\\s*,\\s*-?[0-9.]+")) {
            String[] latLng = setting.split(",");
            double lat = Double.parseDouble(latLng[0].trim());
            double lng = Double.parseDouble(latLng[1].trim());
            return new Place(nearest(lat, lng), lat, lng);
        }
        for (Place p : all()) {
            if (p.name.equals(setting)) {
                return p;
            }
        }
        if (!setting.isEmpty()) {
            throw new IllegalStateException("amap.location: no place named " + setting);
        }
        return all().isEmpty() ? new Place(null, 0, 0) : all().get(0);
    }

    /** The place nearest to (lat, lng), or null when none lies within the address range. */
    public static Place nearest(double lat, double lng) {
        Place best = null;
        double bestDistance = ADDRESS_RANGE;
        for (Place p : all()) {
            double d = distance(lat, lng, p.lat, p.lng);
            if (d <= bestDistance) {
                best = p;
                bestDistance = d;
            }
        }
        return best;
    }

    public static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
                * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * 6371000 * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    /** The compass direction (北, 东北, ...) of (toLat, toLng) seen from (fromLat, fromLng). */
    public static String direction(double fromLat, double fromLng, double toLat, double toLng) {
        double east = (toLng - fromLng) * Math.cos(Math.toRadians(fromLat));
        double bearing = Math.toDegrees(Math.atan2(east, toLat - fromLat));
        return DIRECTIONS[(int) Math.round((bearing + 360) / 45) % 8];
    }

    /** The place as a search result; from, when given, sets its distance and direction. */
    public static PoiItem poi(Place p, LatLonPoint from, boolean withSubPois) {
        PoiItem item = new PoiItem();
        item.title = p.name;
        item.snippet = p.address;
        item.point = new LatLonPoint(p.lat, p.lng);
        item.provinceName = p.province;
        item.cityName = p.city;
        item.cityCode = p.cityCode;
        item.adName = p.district;
        item.adCode = p.adcode;
        if (from != null) {
            item.distance = (int) Math.round(distance(from.getLatitude(), from.getLongitude(), p.lat, p.lng));
            item.direction = direction(from.getLatitude(), from.getLongitude(), p.lat, p.lng);
        }
        if (withSubPois) {
            for (Place sub : p.subPois) {
                item.subPois.add(new SubPoiItem(sub.name, new LatLonPoint(sub.lat, sub.lng)));
            }
        }
        return item;
    }

    /** Runs r on the main thread, where AMap delivers its answers. */
    public static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
