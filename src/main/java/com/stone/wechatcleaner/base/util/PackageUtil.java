/*
 * All checks ask the package manager through the application object; a package that is not
 * installed, or an empty name, gives null.
 */
package com.stone.wechatcleaner.base.util;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.stone.wechatcleaner.base.App;

/**
 * Installed-app checks.
 */
public class PackageUtil {
    private static final String[] CLEANER_PKG_KEYS = {"qq_ad_share_app_pkg", "qq_ad_full_app_pkg", "qq_ad_no_junk_app_pkg"};

    /**
     * The promoted cleaner app (a package named by the stored ad config), or null when it is not
     * installed or not known; its ads are shown only while this is null.
     */
    public static PackageInfo getCleanerAppInfo() {
        // The keys are tried in order, so the first installed package named by any place wins, and
        // null comes back only when none is installed.
        for (String key : CLEANER_PKG_KEYS) {
            PackageInfo info = getPackageInfo(PrefUtil.getString2(key, 3));
            if (info != null) {
                return info;
            }
        }
        return null;
    }

    public static PackageInfo getPackageInfo(String packageName) {
        // A null or empty name returns null before the package manager is asked, which covers
        // config keys that hold nothing.
        if (TextUtils.isEmpty(packageName)) {
            return null;
        }
        try {
            // NameNotFoundException is how the package manager reports an uninstalled package; it
            // becomes null.
            return App.getInstance().getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static boolean isGooglePlayInstalled() {
        // Answers by whether the store app's package is present, not by whether any app can open
        // store links.
        return getPackageInfo("com.android.vending") != null;
    }
}
