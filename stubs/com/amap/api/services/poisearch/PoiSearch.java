// Stand-in for the AMap search SDK's PoiSearch. It reads the POI list file named by the system property
// amap.pois (default stubs/amap-pois.txt; lines "name|city|lat|lng|address"), keeps the places whose name or
// address contains the keyword and whose city starts with the asked city, up to the page size, and posts
// them on the main looper with code 0.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class PoiSearch {
    private final Query query;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public void searchPOIAsyn() {
        new Handler(Looper.getMainLooper()).post(() -> {
            ArrayList<PoiItem> pois = new ArrayList<>();
            String file = System.getProperty("amap.pois", "stubs/amap-pois.txt");
            try (BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"))) {
                for (String line; (line = in.readLine()) != null && pois.size() < query.pageSize; ) {
                    String[] f = line.split("\\|");
                    if (f.length == 5 && (f[0].contains(query.keyword) || f[4].contains(query.keyword)) && f[1].startsWith(query.city)) {
                        pois.add(new PoiItem(new LatLonPoint(Double.parseDouble(f[2]), Double.parseDouble(f[3]))));
                    }
                }
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
            if (listener != null) {
                listener.onPoiSearched(new PoiResult(query, pois), 0);
            }
        });
    }

    public static class Query {
        final String keyword;
        final String city;
        int pageSize = 20;

        /**
         * The category is ignored here, unlike the SDK, which narrows the search to it.
         */
        public Query(String keyword, String ctgr, String city) {
            this.keyword = keyword;
            this.city = city;
        }

        /**
         * Ignored here, so every search gives the first page.
         */
        public void setPageNum(int pageNum) {}

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }
    }

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemDetailSearched(PoiItemDetail detail, int rCode);
    }
}
