/*
 * Plays a looping cleaning animation while a counter runs the stored selected size down to zero,
 * then opens the share page. The run time comes from selected_size and is capped by a threshold
 * read through PrefUtil. One duration drives both the ValueAnimator and an RxJava timer, so the
 * counter reaches zero as the page changes. onDestroy clears the pending timer and stops both
 * animations if the screen goes away early.
 */
package com.stone.wechatcleaner.module.home;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.stone.wechatcleaner.R;
import com.stone.wechatcleaner.base.BaseActivity;
import com.stone.wechatcleaner.base.util.FileSizeUtil;
import com.stone.wechatcleaner.base.util.PrefUtil;
import com.stone.wechatcleaner.module.share.ShareActivity;

import java.util.concurrent.TimeUnit;

public class CleanAnimActivity extends BaseActivity {
    private LottieAnimationView animationView;
    private CompositeDisposable disposables;
    private TextView sizeText;
    private ValueAnimator animator;

    /**
     * Finishes itself after starting the share page, so back does not return to the animation.
     */
    private void openSharePage() {
        Intent intent = new Intent(this, ShareActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_clean_anim);
        animationView = (LottieAnimationView) findViewById(R.id.lottie_clean_anim);
        sizeText = (TextView) findViewById(R.id.tv_size_clean_anim);
        animationView.setAnimation("data.json");
        animationView.setImageAssetsFolder("images");
        animationView.loop(true);
        animationView.playAnimation();
    }

    @Override
    protected void initData() {
        // Stored thresholds of 2 or less are replaced with 6, so the upper cap is never below 3
        // seconds.
        int threshold = PrefUtil.getInt2("card_ad_clean_anim_threshold", 1);
        if (threshold <= 2) {
            threshold = 6;
        }
        long size = PrefUtil.getLong2("selected_size", 0);
        long m = size / 1024 / 1024;
        // The integer division drops the remainder: 500 MiB gives 5 * 0.8 * 1000 = 4000 ms; 150
        // MiB gives 800 ms, which is raised to the 3000 ms floor; 1000 MiB gives 8000 ms, which a
        // threshold of 6 cuts to 6000 ms.
        long duration = (long) (m / 100 * 0.8f * 1000);
        if (duration < 3000) {
            duration = 3000;
        } else if (duration > threshold * 1000) {
            duration = threshold * 1000;
        }
        // Counts down from the full byte count to 0, and each frame's float is shown as a
        // formatted size.
        animator = ValueAnimator.ofFloat(size, 0);
        animator.addUpdateListener(animation -> {
            float value = (float) animation.getAnimatedValue();
            sizeText.setText(FileSizeUtil.formatSize((long) value));
        });
        animator.setDuration(duration);
        animator.start();
        disposables = new CompositeDisposable();
        Disposable disposable = Observable.timer(duration, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext((Consumer<Long>) aLong -> openSharePage())
                .subscribe();
        disposables.add(disposable);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        disposables.clear();
        if (animationView != null) {
            animationView.cancelAnimation();
        }
        if (animator != null) {
            animator.cancel();
        }
    }
}
