/*
 * Converts dp and sp values to whole pixels from the application's display metrics, reads the
 * status bar height, and runs a task on the main thread, either directly or by posting it through
 * the application's handler.
 */
package com.stone.wechatcleaner.base.util;

import android.content.Context;
import android.os.Process;

import com.stone.wechatcleaner.base.App;

public class DensityUtil {

    public static int dp2px(float dpValue) {
        float density = App.getInstance().getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to nearest for positive values: 10dp at density
        // 2.75 gives 27.5 + 0.5 = 28.0, cast to 28.
        return (int) (dpValue * density + 0.5f);
    }

    public static int getStatusBarHeight(Context context) {
        int result = 0;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the platform has no such dimension, so the method then
        // returns 0.
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    public static void runOnMainThread(Runnable runnable) {
        long currentThreadTid = Process.myTid();
        long mainThreadTid = App.getMainThreadId();
        if (currentThreadTid == mainThreadTid) {
            runnable.run();
        } else {
            App.getHandler().post(runnable);
        }
    }

    public static int sp2px(float spValue) {
        final float fontScale = App.getInstance().getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * fontScale + 0.5f);
    }
}
