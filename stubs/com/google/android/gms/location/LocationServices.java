package com.google.android.gms.location;

import android.app.Activity;

/**
 * Stand-in for the Play services location entry point.
 */
public final class LocationServices {
    public static FusedLocationProviderClient getFusedLocationProviderClient(Activity activity) {
        return new FusedLocationProviderClient(activity);
    }
}
