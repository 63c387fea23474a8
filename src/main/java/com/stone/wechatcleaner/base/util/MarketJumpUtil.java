/*
 * Opens links through a VIEW intent and keeps the rating-dialog gate in a private preferences
 * file. The gate holds the last seen version code and two flags. resetIfVersionChanged clears the
 * per-version flag when the code differs, and shouldShowRating is true only while both flags are
 * false.
 */
package com.stone.wechatcleaner.base.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.stone.wechatcleaner.base.App;

/**
 * Links to this app's store page or any URL, and the rating-dialog gate: "never" for good,
 * or "not for this version" until the app version changes.
 */
public class MarketJumpUtil {
    private static final String KEY_VERSION = "rating_version_code";
    private static final String KEY_NEVER = "rating_never_show";
    private static final String KEY_VERSION_NEVER = "rating_version_never_show";

    private static SharedPreferences prefs() {
        // Reads the preferences through the application object on each call, so App.onCreate must
        // already have run.
        return App.getInstance().getSharedPreferences("market_jump_sp", Context.MODE_PRIVATE);
    }

    private static int versionCode() {
        try {
            App app = App.getInstance();
            return app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            // Any lookup failure gives 0, the same value as the stored default, so no reset
            // follows from it.
            return 0;
        }
    }

    public static void openUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // NEW_TASK lets a context that is not an activity start the viewer; when no app can open
        // the link, it is only logged.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /** The store page of this app; the web page when no store app is there. */
    public static void openMarket() {
        App app = App.getInstance();
        try {
            // The store scheme is tried first; when no app handles it, the catch falls back to the
            // web page.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + app.getPackageName()));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            app.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            openUrl(app, "https://play.google.com/store/apps/details?id=" + app.getPackageName());
        }
    }

    public static void resetIfVersionChanged() {
        int current = versionCode();
        // For example, with 5 stored and 6 running, 6 is saved and the per-version flag is
        // cleared, while the never flag stays as it was.
        if (prefs().getInt(KEY_VERSION, 0) != current) {
            prefs().edit().putInt(KEY_VERSION, current).putBoolean(KEY_VERSION_NEVER, false).apply();
        }
    }

    public static boolean shouldShowRating() {
        return !prefs().getBoolean(KEY_NEVER, false) && !prefs().getBoolean(KEY_VERSION_NEVER, false);
    }

    public static void setNeverShow() {
        prefs().edit().putBoolean(KEY_NEVER, true).apply();
    }

    public static void setCurrentVersionNeverShow() {
        // The version is stored as well, so resetIfVersionChanged clears this flag only after the
        // version code changes.
        prefs().edit().putInt(KEY_VERSION, versionCode()).putBoolean(KEY_VERSION_NEVER, true).apply();
    }
}
