// Stand-in for the AMap search SDK's GeocodeSearch. Reverse geocoding is computed from the coordinates:
// the address reads like "北纬39.90870度 东经116.39750度 附近" (no ASCII commas), the city and province come
// from the system properties amap.city and amap.province (both default 北京市; a municipality's city is
// ""). The result is posted on the main looper with code 0.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Locale;

public class GeocodeSearch {
    public static final String AMAP = "autonavi";
    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {}

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public void getFromLocationAsyn(RegeocodeQuery query) {
        double lat = query.point.getLatitude();
        double lng = query.point.getLongitude();
        String address = String.format(Locale.US, "%s%.5f度 %s%.5f度 附近",
                lat < 0 ? "南纬" : "北纬", Math.abs(lat), lng < 0 ? "西经" : "东经", Math.abs(lng));
        RegeocodeResult result = new RegeocodeResult(new RegeocodeAddress(address,
                System.getProperty("amap.city", "北京市"), System.getProperty("amap.province", "北京市")));
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onRegeocodeSearched(result, 0);
            }
        });
    }

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }
}
