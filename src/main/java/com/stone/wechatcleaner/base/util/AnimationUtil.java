/*
 * Runs property animations on a view: pulse starts a scale animator that repeats forever, and
 * fadeIn and fadeOut both go through fadeTo, which keeps the target alpha in the view's tag.
 */
package com.stone.wechatcleaner.base.util;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.view.View;

/**
 * Small view animations: an endless pulse, and fades that may be asked for again while running.
 */
public class AnimationUtil {
    private static final long FADE_DURATION = 300;

    /** Breathes the view's scale between 1 and 1.1 for as long as it is shown. */
    public static void pulse(View view) {
        // One animator holds both axes, so the view always scales evenly.
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat(View.SCALE_X, 1f, 1.1f),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f, 1.1f));
        animator.setDuration(800);
        // INFINITE with REVERSE goes from 1 to 1.1 and back, each leg taking 800 ms; the animator
        // is not kept, so this class never cancels it.
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.start();
    }

    public static void fadeOut(View view) {
        fadeTo(view, 0f);
    }

    public static void fadeIn(View view) {
        fadeTo(view, 1f);
    }

    private static void fadeTo(View view, float alpha) {
        // Asked again on every scroll step: an animation already heading there is left running.
        if (view.getAlpha() == alpha || (view.getTag() instanceof Float && (Float) view.getTag() == alpha)) {
            return;
        }
        // The target is kept in the tag, so a second call toward 0 while a fade to 0 runs returns
        // at the check above. A call toward the other value restarts the animation from the
        // current alpha. This replaces any other tag the view had.
        view.setTag(alpha);
        view.animate().alpha(alpha).setDuration(FADE_DURATION).start();
    }
}
