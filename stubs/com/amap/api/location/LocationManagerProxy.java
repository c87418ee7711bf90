// Stand-in for the AMap location SDK's LocationManagerProxy, playing the device: each registered listener
// gets a fix at once and then every minTime ms (once if minTime <= 0), on the main looper. The position is
// read at each fix from the system property amap.location ("lat,lng", default "39.9087,116.3975").
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class LocationManagerProxy {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<AMapLocationListener, Runnable> updates = new HashMap<>();

    public static LocationManagerProxy getInstance(Context context) {
        return new LocationManagerProxy();
    }

    /**
     * minDistance is ignored here, so fixes keep coming even without moving, unlike the SDK, which
     * skips fixes closer than that.
     */
    public void requestLocationData(String provider, final long minTime, float minDistance, final AMapLocationListener listener) {
        removeUpdates(listener);
        Runnable fix = new Runnable() {
            @Override
            public void run() {
                if (minTime > 0) {
                    handler.postDelayed(this, minTime);
                }
                String[] latLng = System.getProperty("amap.location", "39.9087,116.3975").split(",");
                AMapLocation location = new AMapLocation(provider);
                location.setLatitude(Double.parseDouble(latLng[0].trim()));
                location.setLongitude(Double.parseDouble(latLng[1].trim()));
                location.setTime(System.currentTimeMillis());
                listener.onLocationChanged(location);
            }
        };
        updates.put(listener, fix);
        handler.post(fix);
    }

    public void removeUpdates(AMapLocationListener listener) {
        Runnable fix = updates.remove(listener);
        if (fix != null) {
            handler.removeCallbacks(fix);
        }
    }

    public void destroy() {
        updates.clear();
        handler.removeCallbacksAndMessages(null);
    }
}
