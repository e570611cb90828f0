// Stand-in for the AMap map SDK's MapView (the map is a renderer: GL tiles on a device). A plain
// view that holds the AMap, which keeps what the app puts on the map; nothing is drawn. A drag
// moves the camera (while scroll gestures are on) and a tap reaches the map-click listener.
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.amap.api.maps.model.LatLng;

public class MapView extends FrameLayout {

    private final AMap map = new AMap(this);
    private float lastX, lastY;
    private boolean dragged;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AMap getMap() {
        return map;
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onDestroy() {
        map.clear();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (map.getUiSettings().scrollGestures) {
                    // The map follows the finger: the point under it stays under it.
                    Point centre = new Point(Math.round(getWidth() / 2f - (event.getX() - lastX)),
                            Math.round(getHeight() / 2f - (event.getY() - lastY)));
                    LatLng target = map.getProjection().fromScreenLocation(centre);
                    map.moveCamera(CameraUpdateFactory.changeLatLng(target));
                    dragged = true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!dragged) {
                    Point tap = new Point((int) event.getX(), (int) event.getY());
                    map.click(map.getProjection().fromScreenLocation(tap));
                }
                break;
            default:
                break;
        }
        lastX = event.getX();
        lastY = event.getY();
        return true;
    }
}
