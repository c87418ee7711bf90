// Stand-in for the AMap 3D map SDK's AMap, without a renderer. The camera target sits at the view's centre
// and a pixel spans 360 / (256 * 2^zoom) degrees both ways; a tap within 20 px of a marker's point is a
// marker tap, any other tap a map tap. The my-location layer activates the LocationSource, keeps the last
// fix and centres on the first one unless the camera was moved. Every callback is posted on the main looper.
package com.amap.api.maps;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the SDK's AMap, nothing is drawn and camera moves take effect at once; this state only
 * serves tap hit-testing and the my-location fix.
 */
public class AMap {
    private final MapView view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Marker> markers = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private LatLng target = new LatLng(39.9087, 116.3975);
    private float zoom = 10;
    private boolean moved;
    private boolean loaded;
    private boolean myLocationEnabled;
    private Location myLocation;
    private LocationSource source;
    private OnMapClickListener mapClickListener;
    private OnMarkerClickListener markerClickListener;
    private OnMapLoadedListener mapLoadedListener;
    private final LocationSource.OnLocationChangedListener myLocationListener = location -> {
        if (myLocation == null && !moved) {
            target = new LatLng(location.getLatitude(), location.getLongitude());
        }
        myLocation = location;
    };

    AMap(MapView view) {
        this.view = view;
    }

    public void setLocationSource(LocationSource source) {
        this.source = source;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        handler.post(() -> {
            if (source != null && myLocationEnabled) {
                source.activate(myLocationListener);
            } else if (source != null) {
                source.deactivate();
            }
        });
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMapLoadedListener(OnMapLoadedListener listener) {
        mapLoadedListener = listener;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /**
     * The options are ignored here, while the SDK applies them, so the marker has no position and
     * cannot be tapped until setPosition is called.
     */
    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(markers);
        markers.add(marker);
        return marker;
    }

    /**
     * The camera jumps without animating, unlike the SDK. Bounds are fitted to the view's current
     * size, so before layout only the target changes.
     */
    public void animateCamera(CameraUpdate update) {
        moved = true;
        if (update.bounds == null) {
            target = update.target;
            if (!Float.isNaN(update.zoom)) {
                zoom = update.zoom;
            }
            return;
        }
        LatLng sw = update.bounds.southwest;
        LatLng ne = update.bounds.northeast;
        target = new LatLng((sw.latitude + ne.latitude) / 2, (sw.longitude + ne.longitude) / 2);
        double width = view.getWidth() - 2 * update.padding;
        double height = view.getHeight() - 2 * update.padding;
        double degrees = Math.max((ne.longitude - sw.longitude) / width, (ne.latitude - sw.latitude) / height);
        if (width > 0 && height > 0 && degrees > 0) {
            zoom = (float) Math.max(3, Math.min(20, Math.log(360 / 256.0 / degrees) / Math.log(2)));
        }
    }

    public Location getMyLocation() {
        return myLocation;
    }

    void laidOut() {
        if (loaded) {
            return;
        }
        loaded = true;
        handler.post(() -> {
            if (mapLoadedListener != null) {
                mapLoadedListener.onMapLoaded();
            }
        });
    }

    void tap(float x, float y) {
        double degrees = 360 / (256 * Math.pow(2, zoom));
        final LatLng latLng = new LatLng(target.latitude - (y - view.getHeight() / 2f) * degrees,
                target.longitude + (x - view.getWidth() / 2f) * degrees);
        for (int i = markers.size() - 1; i >= 0; i--) {
            final Marker marker = markers.get(i);
            LatLng p = marker.getPosition();
            if (p != null && Math.hypot(p.latitude - latLng.latitude, p.longitude - latLng.longitude) <= 20 * degrees) {
                handler.post(() -> {
                    if (markerClickListener != null) {
                        markerClickListener.onMarkerClick(marker);
                    }
                });
                return;
            }
        }
        handler.post(() -> {
            if (mapClickListener != null) {
                mapClickListener.onMapClick(latLng);
            }
        });
    }

    void destroy() {
        handler.removeCallbacksAndMessages(null);
        if (myLocationEnabled && source != null) {
            source.deactivate();
        }
        myLocationEnabled = false;
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapLoadedListener {
        void onMapLoaded();
    }
}
