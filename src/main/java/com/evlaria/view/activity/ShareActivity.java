/*
 * Result screen that shows the selected size and offers a quit button and a way back to
 * HomeActivity. onCreate binds views, takes the DataManager instance, then configures the views.
 * The back key needs two presses within three seconds to leave, and pause and resume are reported
 * to Umeng analytics.
 */
package com.evlaria.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evlaria.R;
import com.evlaria.base.util.PreferenceStore;
import com.evlaria.base.util.SizeFormatter;
import com.evlaria.data.model.DataManager;
import com.umeng.analytics.MobclickAgent;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.concurrent.TimeUnit;

public class ShareActivity extends AppCompatActivity {
    /**
     * Either 0 or 1; a pending timer resets it.
     */
    private int backPressCount;

    @BindView(R.id.tv_share_size) TextView mTextViewSize;
    @BindView(R.id.bt_share_exit) Button mButtonQuit;
    @BindView(R.id.iv_share_back) ImageView mImageViewBack;

    private DataManager dataManager;

    private void setupViews() {
        // DataManager's allSelected flag (everything was cleaned) hides the back control.
        if (dataManager.allSelected) {
            mImageViewBack.setVisibility(View.GONE);
        } else {
            mImageViewBack.setVisibility(View.VISIBLE);
        }
        mButtonQuit.setOnClickListener(this::onQuitClicked);
        mImageViewBack.setOnClickListener(this::onBackClicked);

        // Size comes from the stored "current_select_size" value and is formatted for display.
        mTextViewSize.setText(SizeFormatter.format(PreferenceStore.getLong("current_select_size")));
    }

    void onQuitClicked(View v) {
        finish();
    }

    void onBackClicked(View v) {
        Intent intent = new Intent(this, HomeActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        // Binding has to come before setupViews, which uses the bound fields.
        ButterKnife.bind(this);
        // Must be set before setupViews reads allSelected.
        dataManager = DataManager.getInstance();
        setupViews();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first back press is swallowed; the counter resets after 3 seconds.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // First press at t=0: count 0 becomes 1 and the key is consumed. A second press before
            // t=3s sees 1 and falls through to the default handling; after 3 seconds the count
            // returns to 0.
            if (backPressCount < 1) {
                backPressCount++;
                Flowable.timer(3000, TimeUnit.MILLISECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(this::resetBackPressCount);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    void resetBackPressCount(Long aLong) {
        backPressCount = 0;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with onResume to mark the analytics session for this screen.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}
