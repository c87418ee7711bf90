// Stand-in for the AMap 3D map SDK's Marker: a point kept in its map's marker list until removed.
package com.amap.api.maps.model;

import java.util.List;

public class Marker {
    private final List<Marker> markers;
    private LatLng position;

    public Marker(List<Marker> markers) {
        this.markers = markers;
    }

    public void remove() {
        markers.remove(this);
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public LatLng getPosition() {
        return position;
    }

    /**
     * Ignored here; the SDK changes the marker's icon.
     */
    public void setIcon(BitmapDescriptor icon) {}
}
