/*
 * Writes at debug level; String.valueOf makes a null message log as the text null.
 */
package com.stone.wechatcleaner.base.util;

import android.util.Log;

/**
 * Debug log of raw events, e.g. the ad-config replies.
 */
public class LogUtil {

    public static void logEvent(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }
}
