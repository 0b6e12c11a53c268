package com.pelviren.contactoptimizer.merge;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * Helper class for handling contacts permissions.
 */
public class PermissionHelper {
    private static String[] PERMISSIONS = {
        Manifest.permission.READ_CONTACTS
    };

    /**
     * Below API 23 nothing is requested, since permissions were granted at install time.
     */
    public static void requestPermission(Activity activity, int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity.requestPermissions(PERMISSIONS, requestCode);
        }
    }

    /**
     * Returns true if all required permissions are granted.
     */
    public static boolean hasPermissions(Context context) {
        return hasAllPermissions(context, PERMISSIONS);
    }

    private static boolean hasPermission(Context context, String perm) {
        // Runtime permissions only exist from API 23 on.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || context.checkSelfPermission(perm) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The version check is also inside hasPermission; on older versions this always returns true.
     */
    private static boolean hasAllPermissions(Context context, String[] permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String perm : permissions) {
                if (!hasPermission(context, perm)) {
                    return false;
                }
            }
        }
        return true;
    }

    /*
        returns true if no permission grant was denied
    */
    public static boolean allGranted(int[] grantResults) {
        for (int result : grantResults) {
           if (result == PackageManager.PERMISSION_DENIED) {
            return false;
           }
        }
        return true;
    }

} // end public class PermissionHelper
