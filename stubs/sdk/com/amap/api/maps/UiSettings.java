// Stand-in for the AMap map SDK's UiSettings. No controls are drawn and there is no pinch zoom;
// scroll gestures decide whether a drag on the map view moves the camera.
package com.amap.api.maps;

public class UiSettings {

    boolean scrollGestures = true;

    public void setScrollGesturesEnabled(boolean enabled) {
        scrollGestures = enabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
    }

    public void setZoomGesturesEnabled(boolean enabled) {
    }
}
