package com.obmevio.android.utility;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permission checks. A check that finds a permission missing asks for it and returns
 * false; the answer comes back to onRequestPermissionsResult of the activity or fragment that
 * asked, under the given request code. The fragment that asked is held until it leaves.
 */
public class PermissionUtils {
    private static final String[] RECORD_PERMISSIONS = {
            Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private static Object requester;

    private static boolean granted(Activity activity, String permission) {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** Asks through the fragment for what screen recording needs (audio, storage). */
    public static boolean checkPermissions(Activity activity, Fragment fragment, int requestCode) {
        List<String> missing = new ArrayList<>();
        for (String permission : RECORD_PERMISSIONS) {
            if (!granted(activity, permission)) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            return true;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requester = fragment;
            fragment.requestPermissions(missing.toArray(new String[0]), requestCode);
        }
        return false;
    }

    public static boolean checkPermission(Activity activity, String permission, int requestCode) {
        if (granted(activity, permission)) {
            return true;
        }
        ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
        return false;
    }

    public static boolean checkOrRequestPermission(Activity activity, String permission, int requestCode) {
        return checkPermission(activity, permission, requestCode);
    }

    /** True when there was an answer and every permission in it was granted. */
    public static boolean allGranted(int[] grantResults) {
        if (grantResults == null || grantResults.length == 0) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static boolean isGranted(int[] grantResults) {
        return allGranted(grantResults);
    }

    /** A login screen fragment leaves: it no longer takes permission answers. */
    public static void onNavigateBack(android.support.v4.app.Fragment fragment) {
        if (requester == fragment) {
            requester = null;
        }
    }

    /** A widget fragment leaves: it no longer takes permission answers. */
    public static void release(Fragment fragment) {
        if (requester == fragment) {
            requester = null;
        }
    }
}
