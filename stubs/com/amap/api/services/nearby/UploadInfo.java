// Stand-in for the AMap nearby SDK: one user's position to upload.
package com.amap.api.services.nearby;

import com.amap.api.services.core.LatLonPoint;

public class UploadInfo {

    String userID;
    LatLonPoint point;

    public void setCoordType(int coordType) {
    }

    public void setPoint(LatLonPoint latLonPoint) {
        point = new LatLonPoint(latLonPoint.getLatitude(), latLonPoint.getLongitude());
    }

    public void setUserID(String id) {
        userID = id;
    }
}
