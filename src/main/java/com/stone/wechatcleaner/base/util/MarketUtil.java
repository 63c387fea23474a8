/*
 * For one place, reads a stored URL chosen by whether the store app is installed, and a stored
 * package name. The URL wins; otherwise the package becomes a store-scheme link; with neither,
 * nothing opens.
 */
package com.stone.wechatcleaner.base.util;

import android.content.Context;
import android.text.TextUtils;

/**
 * Opens the store page of the promoted app, as the stored ad config names it for each place:
 * 0 the share card, 1 the full-page ad, 2 the no-junk page.
 */
public class MarketUtil {
    private static final String[] PLACES = {"qq_ad_share", "qq_ad_full", "qq_ad_no_junk"};

    public static void openAppStore(Context context, int where) {
        // where must be 0, 1 or 2; any other value throws ArrayIndexOutOfBoundsException.
        String place = PLACES[where];
        // For example, place 1 with the store app installed reads qq_ad_full_gp_url.
        String url = PrefUtil.getString2(place + (PackageUtil.isGooglePlayInstalled() ? "_gp_url" : "_no_gp_url"), 3);
        String pkg = PrefUtil.getString2(place + "_app_pkg", 3);
        if (TextUtils.isEmpty(url)) {
            if (TextUtils.isEmpty(pkg)) {
                return;
            }
            url = "market://details?id=" + pkg;
        }
        // openUrl only logs when no app handles the link.
        MarketJumpUtil.openUrl(context, url);
    }
}
