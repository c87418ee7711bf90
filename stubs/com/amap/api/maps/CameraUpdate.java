// Stand-in for the AMap 3D map SDK's CameraUpdate: a new camera target and zoom, or bounds to fit.
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

public class CameraUpdate {
    LatLng target;
    float zoom = Float.NaN;
    LatLngBounds bounds;
    int padding;
}
