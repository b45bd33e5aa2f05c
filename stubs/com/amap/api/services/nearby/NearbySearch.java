// Stand-in for the AMap nearby service (no registry serves the SDK; the map server is not had
// here). Uploaded positions are kept in this process, one per user id, with their time; a search
// returns the users within the query's radius uploaded within its time range (seconds), nearest
// first. Results reach the listeners on the main thread with code 1000 (2202 for an upload
// without a user id or point).
package com.amap.api.services.nearby;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;

public class NearbySearch {

    public interface NearbyListener {
        void onUserInfoCleared(int resultCode);

        void onNearbyInfoSearched(NearbySearchResult result, int resultCode);

        void onNearbyInfoUploaded(int resultCode);
    }

    public static class NearbyQuery {
        LatLonPoint center;
        int radius = 1000;
        int timeRange = 1800;

        public void setCenterPoint(LatLonPoint point) {
            center = new LatLonPoint(point.getLatitude(), point.getLongitude());
        }

        /**
         * Coordinate type is ignored and points are used as given, unlike the SDK, which uses it
         * to tell GPS coordinates from AMap ones.
         */
        public void setCoordType(int coordType) {
        }

        public void setRadius(int meters) {
            radius = meters;
        }

        public void setTimeRange(int seconds) {
            timeRange = seconds;
        }

        /**
         * Search type is ignored, so both types measure straight-line distance here, while the
         * SDK's driving type measures road distance.
         */
        public void setType(NearbySearchFunctionType type) {
        }
    }

    private static NearbySearch instance;
    /**
     * Uploads live in these static maps of this process only and outlive destroy(); the SDK keeps
     * them on its server, where users on other devices can find them.
     */
    private static final LinkedHashMap<String, UploadInfo> uploads = new LinkedHashMap<String, UploadInfo>();
    private static final LinkedHashMap<String, Long> uploadTimes = new LinkedHashMap<String, Long>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<NearbyListener> listeners = new ArrayList<NearbyListener>();

    public static synchronized NearbySearch getInstance(Context context) {
        if (instance == null) {
            instance = new NearbySearch();
        }
        return instance;
    }

    public static synchronized void destroy() {
        instance = null;
    }

    public void addNearbyListener(NearbyListener listener) {
        listeners.add(listener);
    }

    public void uploadNearbyInfoAsyn(UploadInfo info) {
        final int code;
        if (info.userID == null || info.userID.isEmpty() || info.point == null) {
            code = 2202;
        } else {
            synchronized (uploads) {
                uploads.put(info.userID, info);
                uploadTimes.put(info.userID, SystemClock.elapsedRealtime());
            }
            code = 1000;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (NearbyListener listener : listeners) {
                    listener.onNearbyInfoUploaded(code);
                }
            }
        });
    }

    public void searchNearbyInfoAsyn(NearbyQuery query) {
        final List<NearbyInfo> found = new ArrayList<NearbyInfo>();
        float[] meters = new float[1];
        long now = SystemClock.elapsedRealtime();
        synchronized (uploads) {
            for (UploadInfo info : uploads.values()) {
                Location.distanceBetween(query.center.getLatitude(), query.center.getLongitude(), info.point.getLatitude(), info.point.getLongitude(), meters);
                if (meters[0] <= query.radius && now - uploadTimes.get(info.userID) <= query.timeRange * 1000L) {
                    found.add(new NearbyInfo(info.userID, Math.round(meters[0])));
                }
            }
        }
        Collections.sort(found, new Comparator<NearbyInfo>() {
            @Override
            public int compare(NearbyInfo a, NearbyInfo b) {
                return a.getDistance() - b.getDistance();
            }
        });
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (NearbyListener listener : listeners) {
                    listener.onNearbyInfoSearched(new NearbySearchResult(found), 1000);
                }
            }
        });
    }
}
