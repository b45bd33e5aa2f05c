// Stand-in for the AMap POI search (no registry serves the SDK; the map server is not had here).
// Its places are its own data, read from the system property
// "amap.pois" = "id|title|province|city|snippet|latitude|longitude;..." . searchPOIAsyn keeps the
// places whose title holds the query's keyword and, with a bound, those within its radius,
// nearest first, one page, and hands them to the listener on the main thread with code 1000.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class PoiSearch {

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemSearched(PoiItem item, int rCode);
    }

    public static class Query {
        final String keyword;
        int pageSize = 20;

        /**
         * Category and city are ignored here; the SDK uses them to narrow the search.
         */
        public Query(String keyword, String category, String city) {
            this.keyword = keyword == null ? "" : keyword;
        }

        public void setPageSize(int size) {
            pageSize = size;
        }
    }

    public static class SearchBound {
        final LatLonPoint center;
        final int radius;

        public SearchBound(LatLonPoint center, int radius) {
            this.center = new LatLonPoint(center.getLatitude(), center.getLongitude());
            this.radius = radius;
        }
    }

    private final Query query;
    private SearchBound bound;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    public void setBound(SearchBound searchBound) {
        bound = searchBound;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener poiSearchListener) {
        listener = poiSearchListener;
    }

    public void searchPOIAsyn() {
        final PoiResult result = new PoiResult(query, search());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onPoiSearched(result, 1000);
                }
            }
        });
    }

    private ArrayList<PoiItem> search() {
        ArrayList<PoiItem> found = new ArrayList<PoiItem>();
        float[] meters = new float[1];
        for (String entry : System.getProperty("amap.pois", "").split(";")) {
            String[] f = entry.split("\\|", -1);
            // Matching is a plain substring test on titles read from a system property, where the
            // SDK queries its server.
            if (f.length != 7 || !f[1].contains(query.keyword)) {
                continue;
            }
            PoiItem item = new PoiItem(f[0], f[1], f[2], f[3], f[4], new LatLonPoint(Double.parseDouble(f[5]), Double.parseDouble(f[6])));
            if (bound != null) {
                Location.distanceBetween(bound.center.getLatitude(), bound.center.getLongitude(), item.getLatLonPoint().getLatitude(), item.getLatLonPoint().getLongitude(), meters);
                if (meters[0] > bound.radius) {
                    continue;
                }
                item.setDistance(Math.round(meters[0]));
            }
            found.add(item);
        }
        Collections.sort(found, new Comparator<PoiItem>() {
            @Override
            public int compare(PoiItem a, PoiItem b) {
                return a.getDistance() - b.getDistance();
            }
        });
        // Only the first page is ever returned, unlike the SDK, which can page through further
        // results.
        return new ArrayList<PoiItem>(found.subList(0, Math.min(query.pageSize, found.size())));
    }
}
