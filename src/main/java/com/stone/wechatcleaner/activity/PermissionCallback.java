/*
 * pendingResume is set as soon as the request goes out, before any answer, so HomeActivity's next
 * onResume knows it is returning from the request.
 */
package com.stone.wechatcleaner.activity;

import com.stone.wechatcleaner.util.PermissionUtils;

/** After the permission request, HomeActivity checks the answer again in its next onResume. */
class PermissionCallback implements PermissionUtils.Callback {
    private final HomeActivity host;

    PermissionCallback(HomeActivity host) {
        this.host = host;
    }

    @Override
    public void onRequested(String[] permissions) {
        host.pendingResume = true;
    }
}
