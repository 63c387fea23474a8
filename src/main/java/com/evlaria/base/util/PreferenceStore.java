/*
 * Reads and writes long values in a private SharedPreferences file reached through
 * App.getInstance, so it needs App.onCreate to have run; missing keys read as 0 and writes apply
 * asynchronously.
 */
package com.evlaria.base.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.evlaria.application.App;

/**
 * Small key/value store on the app's SharedPreferences file "evlaria".
 */
public final class PreferenceStore {
    private PreferenceStore() {
    }

    private static SharedPreferences prefs() {
        return App.getInstance().getSharedPreferences("evlaria", Context.MODE_PRIVATE);
    }

    public static void putLong(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    public static long getLong(String key) {
        return prefs().getLong(key, 0);
    }
}
