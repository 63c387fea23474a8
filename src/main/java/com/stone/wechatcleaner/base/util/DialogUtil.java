/*
 * Both dialogs build their message from a string resource and show it with a single OK button,
 * which only dismisses the dialog.
 */
package com.stone.wechatcleaner.base.util;

import android.app.Activity;
import android.os.Environment;
import android.support.v7.app.AlertDialog;

import com.stone.wechatcleaner.R;

import java.io.File;

/**
 * Plain message dialogs of the export screens.
 */
public class DialogUtil {

    /** Where exported files go. */
    public static void showExportPositionDialog(Activity activity) {
        // The folder is recomputed on every call from the external storage root and is only named
        // here, not created.
        String folder = new File(Environment.getExternalStorageDirectory(), "cleanerforwechat_export").getPath();
        // The path fills the format argument of export_position_message.
        showMessage(activity, activity.getString(R.string.export_position_message, folder));
    }

    /** The selected files need more free space than the storage has. */
    public static void showExportFailDialog(Activity activity) {
        showMessage(activity, activity.getString(R.string.export_fail_message));
    }

    private static void showMessage(Activity activity, String message) {
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
