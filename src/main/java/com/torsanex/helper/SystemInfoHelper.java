package com.torsanex.helper;

import android.os.Build;

import java.util.UUID;

/**
 * Device facts sent with an upload token request and shown by the demo.
 */
public class SystemInfoHelper {

    public static String getSystemVersion() {
        return "Android " + Build.VERSION.RELEASE;
    }

    public static String getDeviceTypeAndName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    /**
     * A stable id for this device made from its build facts (the same on every call).
     */
    public static String makeDeviceIdfa() {
        String facts = Build.BOARD + Build.BRAND + Build.DEVICE + Build.HARDWARE + Build.MANUFACTURER
                + Build.MODEL + Build.PRODUCT + Build.FINGERPRINT;
        return UUID.nameUUIDFromBytes(facts.getBytes()).toString();
    }
}
