/*
 * Picks a link and builds a text share with the app name and the link. When the chat app's package
 * is installed, the share goes straight to that package; otherwise it goes through the system
 * chooser.
 */
package com.stone.wechatcleaner.base.util;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.stone.wechatcleaner.R;

/**
 * Shares this app's link to WeChat by a plain text share (the chooser when WeChat is missing).
 * The link is the share URL of the stored card config, for Google Play or not, else the store page.
 */
public class WeChatShareUtil {
    private static final String WECHAT_PACKAGE = "com.tencent.mm";

    /**
     * @param fromHome true from the home menu, false from the result page; both share the same text
     */
    public static void shareToWeChat(Activity activity, boolean fromHome) {
        // The config key depends on whether the store app is installed, in the same way as in
        // MarketUtil.
        String url = PrefUtil.getString2(PackageUtil.isGooglePlayInstalled()
                ? "card_ad_share_gp_url" : "card_ad_share_no_gp_url", 1);
        if (TextUtils.isEmpty(url)) {
            // With no configured URL, the link falls back to this app's own store web page.
            url = "https://play.google.com/store/apps/details?id=" + activity.getPackageName();
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
        // The text is the app name, one space, then the URL.
        intent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.app_name) + " " + url);
        // The package is checked first because an intent bound to a missing package finds no
        // activity to start.
        if (PackageUtil.getPackageInfo(WECHAT_PACKAGE) != null) {
            intent.setPackage(WECHAT_PACKAGE);
            activity.startActivity(intent);
        } else {
            // A null title leaves the chooser with its default heading.
            activity.startActivity(Intent.createChooser(intent, null));
        }
    }
}
