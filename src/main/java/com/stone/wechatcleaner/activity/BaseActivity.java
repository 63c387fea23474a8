/*
 * Gives subclasses two hooks run in order after super.onCreate, a guarded EventBus registration
 * and a default click handler.
 */
package com.stone.wechatcleaner.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.stone.wechatcleaner.R;

import org.greenrobot.eventbus.EventBus;

/**
 * Runs initData then initViews in onCreate, keeps the screen registered with EventBus from onStart
 * until onDestroy (once, even when the subclass registered itself), and closes on rl_root_back.
 */
public class BaseActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
        initViews();
    }

    protected void initData() {
    }

    protected void initViews() {
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs on every return to the foreground, and EventBus refuses to register the
        // same object twice, hence the check.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering only in onDestroy keeps events arriving while the screen is stopped in the
        // background.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Subclasses that override onClick keep the back behaviour only by calling super.
        if (v.getId() == R.id.rl_root_back) {
            finish();
        }
    }
}
