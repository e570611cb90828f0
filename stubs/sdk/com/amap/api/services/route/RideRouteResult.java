// Stand-in for the AMap search SDK's RideRouteResult. The app asks only for driving routes, so none is
// ever made; the type is there for the listener's signature.
package com.amap.api.services.route;

public class RideRouteResult {
}
