/*
 * Tracks a single pending runtime-permission request in static fields. request stores the code and
 * callback before asking the system, and the activity must forward its onRequestPermissionsResult
 * here, which answers once and then clears the callback. hasPermissions checks the fixed pair of
 * permissions, and needsRuntimeCheck tells whether the platform asks at runtime at all (API 23
 * on).
 */
package com.evlaria.base.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * Runtime permission requests: one pending request at a time, answered through a Callback.
 */
public final class PermissionHelper {
    /** The permissions the launcher asks for. */
    private static final String[] PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};

    private static int pendingCode;
    private static Callback callback;

    public interface Callback {
        void onGranted();

        void onDenied();
    }

    private PermissionHelper() {
    }

    public static boolean needsRuntimeCheck() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean hasPermissions(Context context) {
        for (String permission : PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED)
                return false;
        }
        return true;
    }

    /**
     * A new request replaces any earlier pending callback, which is then never answered.
     */
    public static void request(Activity activity, int requestCode, String[] permissions, Callback cb) {
        pendingCode = requestCode;
        callback = cb;
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A result for another code, or one that arrives after the callback was taken or released,
        // is ignored.
        if (requestCode != pendingCode || callback == null)
            return;
        Callback cb = callback;
        callback = null;
        // Any refusal means denial, and so does an empty result array, which the platform gives
        // when the request is interrupted.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                cb.onDenied();
                return;
            }
        }
        if (grantResults.length > 0)
            cb.onGranted();
        else
            cb.onDenied();
    }

    /**
     * Clears the callback, so the static field no longer holds it and a late result is ignored.
     */
    public static void release() {
        callback = null;
    }
}
