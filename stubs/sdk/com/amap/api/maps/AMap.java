// Stand-in for the AMap map SDK's AMap (the map is a renderer: GL tiles on a device). It keeps what
// the app puts on the map, the markers, the lines, the camera and the listeners, so that they can
// be read back; nothing is drawn. The camera starts where AMap's does (Beijing, zoom 10). After a
// run of camera moves the camera listener hears once, on the main thread, where the camera is.
// With the location layer on, a locating type of MyLocationStyle brings the camera to the device's
// position (the amap.location setting, see Places).
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.core.Places;

import java.util.ArrayList;
import java.util.List;

public class AMap {

    private final MapView view;
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private final Projection projection = new Projection(this);
    private CameraPosition camera = new CameraPosition(new LatLng(39.90923, 116.397428), 10, 0, 0);
    private MyLocationStyle myLocationStyle = new MyLocationStyle();
    private OnCameraChangeListener cameraListener;
    private OnMapClickListener mapClickListener;
    private boolean cameraReportPending;

    AMap(MapView view) {
        this.view = view;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        markers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(this);
        polylines.add(polyline);
        return polyline;
    }

    /** Removes every marker and line. */
    public void clear() {
        markers.clear();
        polylines.clear();
    }

    public List<Marker> getMapScreenMarkers() {
        return markers;
    }

    /** Not in AMap's API: the lines on the map, for a reader of the stand-in. */
    public List<Polyline> getPolylines() {
        return polylines;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public Projection getProjection() {
        return projection;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void moveCamera(CameraUpdate update) {
        camera = update.apply(camera, view.getWidth(), view.getHeight());
        if (!cameraReportPending) {
            cameraReportPending = true;
            Places.post(new Runnable() {
                @Override
                public void run() {
                    cameraReportPending = false;
                    if (cameraListener != null) {
                        cameraListener.onCameraChange(camera);
                        cameraListener.onCameraChangeFinish(camera);
                    }
                }
            });
        }
    }

    public void setMyLocationStyle(MyLocationStyle style) {
        myLocationStyle = style;
    }

    public void setMyLocationEnabled(boolean enabled) {
        int type = myLocationStyle.getMyLocationType();
        if (enabled && type >= MyLocationStyle.LOCATION_TYPE_LOCATE && type <= 4) {
            Places.post(new Runnable() {
                @Override
                public void run() {
                    Places.Place here = Places.device();
                    moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(here.lat, here.lng)));
                }
            });
        }
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    void click(LatLng point) {
        if (mapClickListener != null) {
            mapClickListener.onMapClick(point);
        }
    }

    int width() {
        return view.getWidth();
    }

    int height() {
        return view.getHeight();
    }

    public interface OnCameraChangeListener {

        void onCameraChange(CameraPosition position);

        void onCameraChangeFinish(CameraPosition position);
    }

    public interface OnMapClickListener {

        void onMapClick(LatLng point);
    }
}
