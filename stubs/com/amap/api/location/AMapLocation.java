// Stand-in for the AMap location SDK: one fix (error code 0) or one failure, as
// AMapLocationClient reports it.
package com.amap.api.location;

public class AMapLocation {

    private final int errorCode;
    private final String errorInfo;
    private final double latitude;
    private final double longitude;
    private final String province;
    private final String city;
    private final String district;

    AMapLocation(int errorCode, String errorInfo, double latitude, double longitude, String province, String city, String district) {
        this.errorCode = errorCode;
        this.errorInfo = errorInfo;
        this.latitude = latitude;
        this.longitude = longitude;
        this.province = province;
        this.city = city;
        this.district = district;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /**
     * Address joins only province, city and district, and the getters below always give empty
     * strings, unlike the SDK, which fills street, codes and AOI from its lookup.
     */
    public String getAddress() {
        return province + city + district;
    }

    public String getCountry() {
        return "";
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getStreet() {
        return "";
    }

    public String getStreetNum() {
        return "";
    }

    public String getCityCode() {
        return "";
    }

    public String getAdCode() {
        return "";
    }

    public String getAoiName() {
        return "";
    }
}
