/*
 * Keeps the running application object in a static field for getInstance and exposes the handler
 * it inherits.
 */
package com.stone.wechatcleaner.base;

import android.os.Handler;

import com.stone.wechatcleaner.application.WeChatCleaner;

/**
 * The application class: WeChatCleaner under the names the main version calls.
 */
public class App extends WeChatCleaner {

    private static App instance;

    public static App getInstance() {
        return instance;
    }

    public static Handler getHandler() {
        return handler;
    }

    @Override
    public void onCreate() {
        // Set before super.onCreate, so getInstance already returns this object while the parent's
        // startup runs.
        instance = this;
        super.onCreate();
    }
}
