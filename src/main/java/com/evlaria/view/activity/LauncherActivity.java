/*
 * Splash screen that leads to HomeActivity only once the needed permissions are in place. onCreate
 * shows a dialog that cannot be dismissed without a choice when a runtime check applies and
 * permissions are missing; otherwise it starts a one-second timer. Granting hands the request to
 * PermissionHelper with a PermissionCallback, and the system result is sent back through
 * onRequestPermissionsResult. onResume handles a return from settings, and onDestroy releases the
 * helper and stops any pending timer.
 */
package com.evlaria.view.activity;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;

import com.evlaria.R;
import com.evlaria.base.BaseActivity;
import com.evlaria.base.util.PermissionHelper;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

public class LauncherActivity extends BaseActivity {
    /**
     * Assigned in onCreate before either path starts; navigateToHome and onResume both rely on it
     * being set.
     */
    Context context;
    private Disposable countdownDisposable;
    /**
     * Read and then cleared in onResume, so a return from settings is checked only once.
     */
    boolean awaitingSettingsReturn;

    private void requestStoragePermissions() {
        // Request code 100 covers both permissions in one system prompt; the outcome reaches
        // PermissionCallback via PermissionHelper.
        PermissionHelper.request(this, 100,
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE},
                new PermissionCallback(this));

    }

    /**
     * Requests the permissions and closes the dialog.
     */
    void onGrantClicked(DialogInterface dialog, int which) {
        requestStoragePermissions();
        dialog.dismiss();
    }

    void onCancelClicked(DialogInterface dialog, int which) {
        // Declining leaves the launcher without ever reaching HomeActivity.
        finish();
    }

    private void showPermissionDialog() {
        // Not cancelable, so back or an outside tap cannot close it; only one of the two buttons
        // can.
        new AlertDialog.Builder(this)
                .setTitle(R.string.permission_dialog_title)
                .setMessage(R.string.permission_dialog_content)
                .setPositiveButton(R.string.grant, (dialog, which)
                        -> onGrantClicked(dialog, which))
                .setNegativeButton(android.R.string.cancel, (dialog, which)
                        -> onCancelClicked(dialog, which))
                .setCancelable(false)
                .show();
    }

    final void startCountdown() {
        // Emits once after 1000 ms; observeOn moves navigation to the main thread, and the
        // Disposable is kept so onDestroy can stop it.
        countdownDisposable = Flowable.timer(1000, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::navigateToHome);
    }

    /**
     * The Long is the timer's emitted value and is ignored; finish drops the launcher so back does
     * not return to it.
     */
    void navigateToHome(Long aLong) {
        Intent intent = new Intent(context, HomeActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        context = this;
        // Both conditions must hold to show the dialog; an older platform or already granted
        // permissions go straight to the countdown.
        if (PermissionHelper.needsRuntimeCheck() && !PermissionHelper.hasPermissions(this)) {
            showPermissionDialog();
        } else {
            startCountdown();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PermissionHelper.release();
        // Disposing a pending timer keeps navigateToHome from firing after the activity is gone.
        if (countdownDisposable != null && !countdownDisposable.isDisposed()) {
            countdownDisposable.dispose();
        }
    }




    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        PermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The helper sees the result before the superclass does.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Back from the settings screen: go on only if the permissions are now granted.
        if (awaitingSettingsReturn) {
            if (PermissionHelper.hasPermissions(context)) {
                startCountdown();
            } else {
                finish();
            }
            // Reset so later resumes do not recheck or finish again.
            awaitingSettingsReturn = false;
        }
    }

}
