/*
 * Fills a horizontal bar from the left in proportion to progress. From construction it loops 0 to
 * 100 once per second. finishProgress then runs the bar to full at the same pace and fades the
 * whole view out. Animators reach progress through the @Keep setter, which redraws on each change.
 */
package com.stone.wechatcleaner.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.Keep;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.stone.wechatcleaner.R;

public class ProgressView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int progress;
    private ObjectAnimator progressAnimator;

    public ProgressView(Context context) {
        this(context, null);
    }

    public ProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // 无限循环动画.
        startLoopAnimation();
    }

    private void startLoopAnimation() {
        // Linear and restarting at 0 every 1000 ms forever; auto-cancel makes a later animator on
        // the same target and property cancel this one.
        progressAnimator = ObjectAnimator.ofInt(this, "progress", 0, 100);
        progressAnimator.setDuration(1000);
        progressAnimator.setRepeatCount(ValueAnimator.INFINITE);
        progressAnimator.setRepeatMode(ValueAnimator.RESTART);
        progressAnimator.setInterpolator(new LinearInterpolator());
        progressAnimator.setAutoCancel(true);
        progressAnimator.start();
    }

    public void finishProgress() {
        if (progressAnimator != null) {
            progressAnimator.cancel();
            ObjectAnimator pa = ObjectAnimator.ofInt(this, "progress", progress, 100);
            pa.setInterpolator(new LinearInterpolator());
            // Keeps the looping pace of 10 ms per step: from progress 40 the fill takes (100 - 40)
            // * 1000 / 100 = 600 ms.
            pa.setDuration((100 - progress) * 1000 / 100);
            pa.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // Once the bar is full, the whole view's alpha animates to 0.
                    ProgressView.this.animate()
                            .alpha(0)
                            .start();
                }
            });
            pa.start();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        int width = getWidth();
        paint.setColor(getResources().getColor(R.color.colorHomeProgress));
        // Fill width scales with progress; for example, 25 on a 400 px wide view gives 100 px.
        canvas.drawRect(0, 0, progress / 100f * width, height, paint);
    }

    @Keep
    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }
}
