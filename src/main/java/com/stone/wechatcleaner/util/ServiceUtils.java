/*
 * Compares the given class name with every running service the ActivityManager reports and returns
 * true at the first match.
 */
package com.stone.wechatcleaner.util;

import android.app.ActivityManager;
import android.content.Context;

import com.stone.wechatcleaner.application.WeChatCleaner;

public class ServiceUtils {

    public static boolean isServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) WeChatCleaner.getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE puts no limit on the list; from Android 8 on, getRunningServices
        // reports only the caller's own services.
        for (ActivityManager.RunningServiceInfo info : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(info.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
