// Stand-in for the AMap nearby SDK: the kind of distance; the stand-in measures straight lines
// for both.
package com.amap.api.services.nearby;

public enum NearbySearchFunctionType {
    DISTANCE_SEARCH, DRIVING_DISTANCE_SEARCH
}
