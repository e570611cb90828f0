// Stand-in for the AMap map SDK's BitmapDescriptorFactory. The map draws nothing, so no picture is
// made from the resource or the view.
package com.amap.api.maps.model;

import android.view.View;

public class BitmapDescriptorFactory {

    public static BitmapDescriptor fromResource(int resId) {
        return new BitmapDescriptor();
    }

    public static BitmapDescriptor fromView(View view) {
        return new BitmapDescriptor();
    }
}
