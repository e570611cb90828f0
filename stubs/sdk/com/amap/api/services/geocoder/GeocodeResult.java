// Stand-in for the AMap search SDK's GeocodeResult. The app asks for no geocodes (address to
// point), so none is ever made; the type is there for the listener's signature.
package com.amap.api.services.geocoder;

public class GeocodeResult {
}
