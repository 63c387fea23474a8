/*
 * Keeps one pending request in static fields. requestPermissions stores the code and the callback
 * before asking the system. handleResult, called by the activity with the permission result, hands
 * the answer to that callback once and then clears it. A second request overwrites the first, so
 * only the latest one is answered. The dialog offers another request or a path to the settings
 * page.
 */
package com.stone.wechatcleaner.base.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;

import com.stone.wechatcleaner.R;

/**
 * Runtime permissions: one pending request whose result the activity forwards to handleResult,
 * and the explanation dialog shown after a denial.
 */
public class PermissionUtil {
    /**
     * Shared by all callers: a newer request replaces an older one that has not been answered yet.
     */
    private static int pendingCode;
    private static PermissionResultCallback pendingCallback;

    public static boolean needsRuntimePermission() {
        // Below Android 6, permissions are granted at install time, so there is nothing to ask at
        // runtime.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean hasPermissions(Context context, String[] permissions) {
        // Every permission must be granted; an empty array gives true.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Calls back at once when all are held; otherwise asks the system and keeps the callback
     * until handleResult gets the answer for this code.
     */
    public static void requestPermissions(Activity activity, int requestCode, String[] permissions,
                                          PermissionResultCallback callback) {
        // When all are already granted, the callback runs at once and nothing is stored.
        if (hasPermissions(activity, permissions)) {
            callback.onGranted();
            return;
        }
        pendingCode = requestCode;
        pendingCallback = callback;
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    public static void handleResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionResultCallback callback = pendingCallback;
        // A result for another code, or one that arrives after reset, is ignored.
        if (callback == null || requestCode != pendingCode) {
            return;
        }
        // Cleared before calling back, so a callback that asks again can store its own request.
        pendingCallback = null;
        // An empty result counts as denied, and a single denial is enough: for example, [GRANTED,
        // DENIED] gives onDenied.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            callback.onGranted();
        } else {
            callback.onDenied();
        }
    }

    /**
     * Explains why the permissions are needed. OK asks again; Cancel tells the caller and opens
     * the app's settings page, where they can still be granted before the user comes back.
     */
    public static void requestWithDialog(Activity activity, PermissionDialogCallback callback) {
        // The dialog cannot be cancelled, so the user must pick one of the two buttons.
        new AlertDialog.Builder(activity)
                .setTitle(R.string.permission_dialog_title)
                .setMessage(R.string.permission_dialog_message)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> callback.onConfirm())
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> {
                    // onCancel runs before the settings page opens, so the caller hears of it
                    // first.
                    callback.onCancel();
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.fromParts("package", activity.getPackageName(), null));
                    activity.startActivity(intent);
                })
                .show();
    }

    /** Drops the pending callback (its activity is gone). */
    public static void reset() {
        // pendingCode is kept, but with no callback stored, handleResult ignores every answer.
        pendingCallback = null;
    }

    public interface PermissionResultCallback {
        void onGranted();

        void onDenied();
    }

    public interface PermissionDialogCallback {
        void onConfirm();

        void onCancel();
    }
}
