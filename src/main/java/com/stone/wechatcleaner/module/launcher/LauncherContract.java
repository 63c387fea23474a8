/*
 * Pairs the launcher view with a presenter whose methods come from Callback.
 */
package com.stone.wechatcleaner.module.launcher;

import com.stone.wechatcleaner.base.Callback;

interface LauncherContract {
    interface View {
    }

    interface Presenter extends Callback {
    }
}
