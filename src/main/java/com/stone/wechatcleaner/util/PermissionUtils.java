/*
 * Checks and requests storage-read and phone-state permissions, which need runtime grants only
 * from Android 6 (API 23). hasPermissions returns false as soon as one of the two is missing.
 */
package com.stone.wechatcleaner.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class PermissionUtils {
    /**
     * The set hasPermissions checks; requestPermissions asks for whatever array its caller passes
     * instead.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};

    public interface Callback {
        /** The system dialog was asked for; the answer arrives before the next onResume. */
        void onRequested(String[] permissions);
    }

    public static boolean isPermissionRequired() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean hasPermissions(Context context) {
        for (String permission : PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * The system request returns at once and its answer comes through the Activity's
     * onRequestPermissionsResult, so onRequested fires right after the dialog is asked for, not
     * after the user answers.
     */
    public static void requestPermissions(Activity activity, int requestCode, String[] permissions, Callback callback) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
        callback.onRequested(permissions);
    }
}
