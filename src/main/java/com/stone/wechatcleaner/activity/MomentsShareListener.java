/*
 * Receives the end of a Moments share from the share framework. Success, failure and cancel are
 * written to the log under the MomentsShare tag only; nothing is shown to the user.
 */
package com.stone.wechatcleaner.activity;

import android.util.Log;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

/** Logs how sharing the chart to Moments ended. */
class MomentsShareListener implements PlatformActionListener {
    MomentsShareListener(HomeActivity host) {
        // HomeActivity hands itself in; how the share ended is only logged.
    }

    @Override
    public void onComplete(Platform platform, int action, HashMap<String, Object> result) {
        // The platform's name records which platform finished the share.
        Log.i("MomentsShare", "shared by " + platform.getName());
    }

    @Override
    public void onError(Platform platform, int action, Throwable t) {
        Log.w("MomentsShare", "share failed", t);
    }

    @Override
    public void onCancel(Platform platform, int action) {
        Log.i("MomentsShare", "share cancelled");
    }
}
