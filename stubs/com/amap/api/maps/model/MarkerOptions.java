// Stand-in for the AMap 3D map SDK's MarkerOptions: anchor and icon are accepted and not drawn.
package com.amap.api.maps.model;

public class MarkerOptions {
    public MarkerOptions anchor(float u, float v) {
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        return this;
    }
}
