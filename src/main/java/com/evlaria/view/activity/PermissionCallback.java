/*
 * Granting starts the launcher's countdown directly. On denial the dialog cannot be dismissed by
 * back or an outside touch, so the user must choose: cancel finishes the launcher, and settings
 * opens this app's system details page. The flag is set before that screen starts, so it is
 * already true when the launcher comes back to the foreground.
 */
package com.evlaria.view.activity;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;

import com.evlaria.R;
import com.evlaria.base.util.PermissionHelper;

/**
 * The launcher's answer to the permission request: go on when granted; when denied, offer the
 * app's settings and check again on return.
 */
class PermissionCallback implements PermissionHelper.Callback {
    private final LauncherActivity launcher;

    PermissionCallback(LauncherActivity launcher) {
        this.launcher = launcher;
    }

    @Override
    public void onGranted() {
        launcher.startCountdown();
    }

    @Override
    public void onDenied() {
        new AlertDialog.Builder(launcher)
                .setTitle(R.string.permission_dialog_title)
                .setMessage(R.string.permission_denied_content)
                .setPositiveButton(R.string.settings, (dialog, which) -> openSettings())
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> launcher.finish())
                .setCancelable(false)
                .show();
    }

    private void openSettings() {
        launcher.awaitingSettingsReturn = true;
        // A "package" URI carrying the app's own package name makes the system open this app's
        // details page rather than a general list.
        launcher.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", launcher.getPackageName(), null)));
    }
}
