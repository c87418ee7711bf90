// Stand-in for the AMap 3D map SDK's UiSettings: there are no map controls, so every setting is ignored.
package com.amap.api.maps;

public class UiSettings {
    public void setMyLocationButtonEnabled(boolean on) {}
    public void setCompassEnabled(boolean on) {}
    public void setRotateGesturesEnabled(boolean on) {}
    public void setTiltGesturesEnabled(boolean on) {}
    public void setZoomControlsEnabled(boolean on) {}
    public void setZoomPosition(int position) {}
    public void setLogoPosition(int position) {}
}
