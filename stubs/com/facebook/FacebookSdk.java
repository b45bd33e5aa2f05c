package com.facebook;

import android.content.Context;

/**
 * Stand-in for the Facebook SDK entry point. Sign-in and share are answered by the stand-ins
 * in this package; no analytics are sent, so there is nothing to set up.
 */
public final class FacebookSdk {
    public static void sdkInitialize(Context context) {
    }
}
