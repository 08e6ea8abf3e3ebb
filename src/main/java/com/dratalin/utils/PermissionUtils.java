package com.dratalin.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

public class PermissionUtils {
    /** Names the group of permissions in {@link #storage}. */
    public static final String STORAGE = "storage";
    /** What reading the device's images needs, in the order they are asked for. */
    public static final String[] storage = {Manifest.permission.READ_EXTERNAL_STORAGE};

    public static boolean checkPermissionAllGranted(Activity activity, String permission) {
        for (String p : group(permission)) {
            if (activity.checkSelfPermission(p) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static void requestPermissions(Activity activity, String permission, int requestCode) {
        activity.requestPermissions(group(permission), requestCode);
    }

    private static String[] group(String name) {
        return STORAGE.equals(name) ? storage : new String[]{name};
    }
}
