// Stand-in for the AMap location SDK: the options the game sets. The stand-in client uses only
// the once-location flag and the interval; the other settings have nothing to act on here.
package com.amap.api.location;

public class AMapLocationClientOption {

    public enum AMapLocationMode {
        Battery_Saving, Device_Sensors, Hight_Accuracy
    }

    public enum AMapLocationProtocol {
        HTTP, HTTPS
    }

    boolean onceLocation;
    long interval = 2000;

    public static void setLocationProtocol(AMapLocationProtocol locationProtocol) {
    }

    public AMapLocationClientOption setLocationMode(AMapLocationMode mode) {
        return this;
    }

    public AMapLocationClientOption setGpsFirst(boolean value) {
        return this;
    }

    public AMapLocationClientOption setHttpTimeOut(long value) {
        return this;
    }

    public AMapLocationClientOption setInterval(long value) {
        interval = value;
        return this;
    }

    public AMapLocationClientOption setNeedAddress(boolean value) {
        return this;
    }

    public AMapLocationClientOption setOnceLocation(boolean value) {
        onceLocation = value;
        return this;
    }

    public AMapLocationClientOption setOnceLocationLatest(boolean value) {
        return this;
    }

    public AMapLocationClientOption setSensorEnable(boolean value) {
        return this;
    }

    public AMapLocationClientOption setWifiScan(boolean value) {
        return this;
    }

    public AMapLocationClientOption setLocationCacheEnable(boolean value) {
        return this;
    }
}
