// Stand-in for the AMap search SDK: one place found by the stand-in PoiSearch.
package com.amap.api.services.core;

public class PoiItem {

    private final String poiId;
    private final String title;
    private final String provinceName;
    private final String cityName;
    private final String snippet;
    private final LatLonPoint point;
    private int distance = -1;

    public PoiItem(String poiId, String title, String provinceName, String cityName, String snippet, LatLonPoint point) {
        this.poiId = poiId;
        this.title = title;
        this.provinceName = provinceName;
        this.cityName = cityName;
        this.snippet = snippet;
        this.point = point;
    }

    public String getPoiId() {
        return poiId;
    }

    public String getTitle() {
        return title;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public String getCityName() {
        return cityName;
    }

    public String getSnippet() {
        return snippet;
    }

    public LatLonPoint getLatLonPoint() {
        return point;
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }
}
