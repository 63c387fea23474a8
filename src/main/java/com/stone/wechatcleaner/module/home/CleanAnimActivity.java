package com.stone.wechatcleaner.module.home;

import a.a.d.d;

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

/**
 * Counts the selected size down to zero, then opens the share page.
 */
public class CleanAnimActivity extends BaseActivity {
    private LottieAnimationView animationView;
    private a.a.b.a_2 disposables;
    private TextView sizeText;
    private ValueAnimator animator;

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
        animationView.b(true);
        animationView.c();
    }

    @Override
    protected void initData() {
        int threshold = PrefUtil.getInt2("card_ad_clean_anim_threshold", 1);
        // Stored thresholds of 2 or less are replaced by 6, so the upper bound is always at least
        // 3000 ms.
        if (threshold <= 2) {
            threshold = 6;
        }
        long size = PrefUtil.getLong2("selected_size", 0);
        // Integer division truncates twice: 500 MB gives m=500, 500/100=5, 5*0.8*1000=4000 ms.
        long m = size / 1024 / 1024;
        long duration = (long) (m / 100 * 0.8f * 1000);
        // The result is clamped to [3000, threshold*1000]; 150 MB gives 800 ms, which is raised to
        // 3000.
        if (duration < 3000) {
            duration = 3000;
        } else if (duration > threshold * 1000) {
            duration = threshold * 1000;
        }
        // The animator runs from the byte count down to 0 over the same duration as the page
        // switch below.
        animator = ValueAnimator.ofFloat(size, 0);
        animator.addUpdateListener(animation -> {
            float value = (float) animation.getAnimatedValue();
            sizeText.setText(FileSizeUtil.formatSize((long) value));
        });
        animator.setDuration(duration);
        animator.start();
        disposables = new a.a.b.a_2();
        // Uses the clamped duration, so the share page opens as the counter reaches zero.
        a.a.b.b_2 disposable = a.a.c_2.a(duration, TimeUnit.MILLISECONDS)
                .b(a.a.h.a_2.b())
                .a(a.a.a.b.a_2.a())
                .a((d<Long>) aLong -> openSharePage())
                .c();
        disposables.a(disposable);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        disposables.c();
        if (animationView != null) {
            animationView.d();
        }
        if (animator != null) {
            animator.cancel();
        }
    }
}
