// Stand-in for the AMap nearby SDK: one user found near the query's centre.
package com.amap.api.services.nearby;

public class NearbyInfo {

    private final String userID;
    private final int distance;

    NearbyInfo(String userID, int distance) {
        this.userID = userID;
        this.distance = distance;
    }

    public String getUserID() {
        return userID;
    }

    public int getDistance() {
        return distance;
    }
}
