/*
 * Keeps the service that created it and calls installApk on every broadcast it receives; the
 * intent is never inspected, so which broadcasts arrive depends only on how the receiver is
 * registered.
 */
package com.stone.wechatcleaner.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** A finished download: CleanerService installs the apk it was waiting for. */
class DownloadCompleteReceiver extends BroadcastReceiver {
    private final CleanerService host;

    DownloadCompleteReceiver(CleanerService host) {
        this.host = host;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        host.installApk();
    }
}
