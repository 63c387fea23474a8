/*
 * Keeps process-wide statics: onCreate stores the Application instance as appContext and the
 * thread id of the thread running it, which for an Application is the main thread, as
 * mainThreadId.
 */
package com.stone.wechatcleaner.application;

import android.app.Application;
import android.content.Context;
import android.os.Handler;

public class WeChatCleaner extends Application {

    private static Context appContext;
    private static int mainThreadId;
    public static Handler handler = new Handler();

    public static Context getAppContext() {
        return appContext;
    }

    public static int getMainThreadId() {
        return mainThreadId;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        appContext = this;
        mainThreadId = android.os.Process.myTid();
    }
}
