/*
 * Keeps the running Application in a static field set in onCreate, so getInstance returns null
 * before that call.
 */
package com.evlaria.application;

import android.app.Application;

/**
 * Application object, reachable from anywhere through getInstance().
 */
public class App extends Application {
    private static App instance;

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
