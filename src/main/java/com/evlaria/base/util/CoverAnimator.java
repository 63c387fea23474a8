/*
 * Three independent, fire-and-forget animations for the dustbin screen. animateSize reads the
 * selected size from PreferenceStore, so that value must be stored before it runs.
 */
package com.evlaria.base.util;

import android.animation.ValueAnimator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * The dustbin screen's animations: the cleaned size counting up, the page sliding in and the
 * lid closing.
 */
public final class CoverAnimator {
    private CoverAnimator() {
    }

    /**
     * Counts the size chosen for cleaning up from zero in the text view.
     */
    public static void animateSize(TextView textView) {
        long size = PreferenceStore.getLong("current_select_size");
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f).setDuration(3000);
        // Each frame scales the stored size by the fraction 0 to 1: 1000 bytes at 0.5 shows
        // "500B", and the last frame shows the full value.
        animator.addUpdateListener(a -> textView.setText(SizeFormatter.format((long) (size * (float) a.getAnimatedValue()))));
        animator.start();
    }

    /**
     * Slides the page in from the right edge of the screen.
     */
    public static void animateRoot(RelativeLayout root, int screenWidth) {
        // The page starts one screen width to the right and moves back to 0 over 500 ms.
        root.setTranslationX(screenWidth);
        root.animate().translationX(0).setDuration(500).start();
    }

    /**
     * Swings the opened lid back down onto the bin.
     */
    public static void animateCover(ImageView cover) {
        cover.animate().rotation(0f).setDuration(500).start();
    }
}
