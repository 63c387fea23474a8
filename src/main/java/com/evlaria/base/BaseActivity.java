/*
 * Forwards each resume and pause to MobclickAgent after the framework's own handling, so every
 * subclass screen is reported without code of its own.
 */
package com.evlaria.base;

import android.support.v7.app.AppCompatActivity;

import com.umeng.analytics.MobclickAgent;

/**
 * Base of the launcher and home screens: reports each visible session to Umeng.
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
