package com.google.android.gms.common.api;

/**
 * Stand-in for a Google Play services API key (sign-in and location are not rebuilt here).
 */
public final class Api<O> {
    private final String name;

    public Api(String name) {
        this.name = name;
    }
}
