// Stand-in for the AMap location client (no registry serves the SDK; the device's position is
// not had here). The position comes from a setting, the system property
// "amap.location" = "latitude,longitude,province,city,district". startLocation reports it to the
// listener on the main thread, once when the option says so, else every interval until
// stopLocation; without the setting it reports error 13.
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;

    private final Runnable report = new Runnable() {
        @Override
        public void run() {
            if (!option.onceLocation) {
                handler.postDelayed(this, option.interval);
            }
            if (listener != null) {
                listener.onLocationChanged(locate());
            }
        }
    };

    public AMapLocationClient(Context context) {
    }

    public void setLocationOption(AMapLocationClientOption locationOption) {
        option = locationOption;
    }

    public void setLocationListener(AMapLocationListener locationListener) {
        listener = locationListener;
    }

    public void startLocation() {
        handler.removeCallbacks(report);
        handler.post(report);
    }

    public void stopLocation() {
        handler.removeCallbacks(report);
    }

    private static AMapLocation locate() {
        String setting = System.getProperty("amap.location", "");
        String[] parts = setting.split(",", -1);
        if (parts.length != 5) {
            return new AMapLocation(13, "no position: set amap.location", 0, 0, "", "", "");
        }
        return new AMapLocation(0, "success", Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim()), parts[2], parts[3], parts[4]);
    }
}
