// Stand-in for the AMap map SDK's BitmapDescriptor: a marker's picture. The map draws nothing, so
// it holds none.
package com.amap.api.maps.model;

public class BitmapDescriptor {

    BitmapDescriptor() {
    }
}
