// Stand-in for the AMap map SDK's TranslateAnimation (a marker's move to a point, drawn only).
package com.amap.api.maps.model.animation;

import com.amap.api.maps.model.LatLng;

public class TranslateAnimation extends Animation {

    public TranslateAnimation(LatLng target) {
    }
}
