package com.quarilor.consumer_android.Utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import androidx.core.widget.NestedScrollView;

/**
 * The frame around a map inside a NestedScrollView: while a finger is on the map, the scroll view
 * leaves the gesture to the map.
 */
public class MapContainer extends RelativeLayout {

    private NestedScrollView scrollView;

    public MapContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollView(NestedScrollView scrollView) {
        this.scrollView = scrollView;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (scrollView != null) {
            int action = ev.getActionMasked();
            boolean onMap = action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL;
            scrollView.requestDisallowInterceptTouchEvent(onMap);
        }
        return super.onInterceptTouchEvent(ev);
    }
}
