// Stand-in for the AMap location SDK: the listener the game implements.
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
