/*
 * Static helpers for pixel conversion, size text without unit, status bar tint and short toasts;
 * dp reads the application context, so it needs no Context argument.
 */
package com.stone.wechatcleaner.util;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.annotation.ColorRes;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import com.stone.wechatcleaner.application.WeChatCleaner;

public class DisplayUtils {

    /**
     * Rounds to the nearest pixel: 3 dp at density 2.75 gives 8.25, which becomes 8.
     */
    public static int dp(int dp) {
        float density = WeChatCleaner.getAppContext().getResources().getDisplayMetrics().density;
        return Math.round(dp * density);
    }

    /** The number of FileUtils.formatSize without its unit, e.g. "1.50" for 1536 bytes. */
    public static String formatSizeNoUnit(long size) {
        return FileUtils.getFormattedSize(null, size).value;
    }

    public static void setStatusBarColor(Activity activity, @ColorRes int colorRes) {
        // setStatusBarColor exists only from API 21, so older devices keep their status bar
        // unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, colorRes));
        }
    }

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
