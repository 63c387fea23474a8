/*
 * Tracks every live screen in one static list, so that finishAll can close them all together.
 */
package com.stone.wechatcleaner.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;

import com.stone.wechatcleaner.module.launcher.LauncherActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of every screen: onCreate runs initView, then initData. A process the system recreated
 * (not started through the launcher) starts over at the launcher, since the scan results live in
 * memory only. Back on a screen that can exit (canExitOnBack) closes every open screen.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Added in onCreate before the status check and removed in onDestroy, so a screen that is
     * redirected still stays listed until it is destroyed.
     */
    private static final List<BaseActivity> activities = new ArrayList<>();

    protected abstract void initView();

    protected abstract void initData();

    /**
     * True when back leaves the app; screens that return to the one below answer false.
     */
    protected boolean canExitOnBack() {
        return true;
    }

    /**
     * Finishes every open screen.
     */
    public static void finishAll() {
        // Walks a copy, so screens may be added or removed while the loop runs; screens already
        // finishing are skipped, so finish is not called on them twice.
        for (BaseActivity activity : new ArrayList<>(activities)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before the redirect, so even a screen that finishes at once is removed again
        // by onDestroy.
        activities.add(this);
        if (AppStatus.getInstance().getStatus() != AppStatus.STATUS_NORMAL) {
            Intent intent = new Intent(this, LauncherActivity.class);
            // NEW_TASK with CLEAR_TASK drops the recreated back stack, so the launcher starts a
            // fresh task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            // The return skips initView and initData for this screen, which only redirects.
            finish();
            return;
        }
        initView();
        initData();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed only when the screen allows exiting; otherwise the default handling
        // returns to the screen below.
        if (keyCode == KeyEvent.KEYCODE_BACK && canExitOnBack()) {
            finishAll();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        activities.remove(this);
    }
}
