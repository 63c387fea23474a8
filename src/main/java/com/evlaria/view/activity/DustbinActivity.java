/*
 * Cleaning animation screen. Once the cover image is laid out, it starts the size and root
 * animations, swings the cover at 3 seconds, and at 4 seconds opens ShareActivity and finishes
 * itself. The first back press is swallowed and re-armed after 3 seconds; a second press within
 * that window leaves the screen.
 */
package com.evlaria.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evlaria.R;
import com.evlaria.base.util.CoverAnimator;
import com.umeng.analytics.MobclickAgent;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

public class DustbinActivity extends AppCompatActivity {

    @BindView(R.id.tv_cleaning_size)
    TextView mTextViewSize;
    @BindView(R.id.rl_cleaning_root)
    RelativeLayout mRelativeLayoutRoot;
    @BindView(R.id.iv_cleaning_cover)
    ImageView mImageViewCover;

    private Disposable coverTimer;
    private Disposable shareTimer;

    /**
     * Stays at 0 or 1; counts back presses within the current 3 second window.
     */
    private int backPressCount;

    private void startAnimations() {
        // Pivot at the bottom-left corner, so the -135 degree starting rotation turns the cover
        // about that corner.
        mImageViewCover.setPivotX(0);
        mImageViewCover.setPivotY(mImageViewCover.getMeasuredHeight());
        mImageViewCover.setRotation(-135f);
        CoverAnimator.animateSize(mTextViewSize);

        // Screen width in pixels from the default display, handed to animateRoot.
        int width = getWindowManager().getDefaultDisplay().getWidth();
        CoverAnimator.animateRoot(mRelativeLayoutRoot, width);
        // The cover animates at 3 s and the page leaves at 4 s. Both timers are kept, so that
        // onDestroy can dispose them.
        coverTimer = Flowable.timer(3000L, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::animateCover);
        shareTimer = Flowable.timer(4000L, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onShareTimeout);
    }

    /**
     * Runs on the main thread because the timer is observed there, so the view can be animated
     * directly.
     */
    void animateCover(Long aLong) {
        CoverAnimator.animateCover(mImageViewCover);
    }

    void onShareTimeout(Long aLong) {
        goToShare();
    }

    /**
     * finish removes this screen, so back from the share page does not return to the animation.
     */
    private void goToShare() {
        Intent intent = new Intent(this, ShareActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dustbin);
        ButterKnife.bind(this);
        mImageViewCover.post(this::startAnimations); // after layout, so the measured height is known
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (coverTimer != null && !coverTimer.isDisposed()) {
            coverTimer.dispose();
        }
        if (shareTimer != null && !shareTimer.isDisposed()) {
            shareTimer.dispose();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // the first back press is swallowed; the counter resets after 3 s
        if (keyCode == KeyEvent.KEYCODE_BACK && backPressCount < 1) {
            backPressCount++;
            Flowable.timer(3000L, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::resetBackPressCount);
            // Returning true consumes the key, so the activity stays.
            return true;
        } else {
            // A second press within the window, or any other key, gets default handling, which for
            // back closes the activity.
            return super.onKeyDown(keyCode, event);
        }
    }

    void resetBackPressCount(Long aLong) {
        backPressCount = 0;
    }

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
