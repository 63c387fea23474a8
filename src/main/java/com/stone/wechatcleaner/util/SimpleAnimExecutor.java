/*
 * Animates a row's layout height between 0 and its present height over 200 ms, requesting layout
 * at each frame. At the end the saved height parameter is put back and visibility is set to the
 * final state. A row without layout params or with zero height skips the animation and only
 * changes visibility.
 */
package com.stone.wechatcleaner.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

import se.emilsjolander.stickylistheaders.ExpandableStickyListHeadersListView;

/** Grows or shrinks a row's height; the row's own height is restored afterwards (rows are recycled). */
public class SimpleAnimExecutor implements ExpandableStickyListHeadersListView.IAnimationExecutor {

    @Override
    public void executeAnim(final View target, final int animType) {
        // Height is read before any change, so a row not yet laid out reads 0 and takes the
        // no-animation branch.
        final int height = target.getHeight();
        final ViewGroup.LayoutParams params = target.getLayoutParams();
        final int original = params == null ? ViewGroup.LayoutParams.WRAP_CONTENT : params.height;
        if (animType == ExpandableStickyListHeadersListView.ANIMATION_EXPAND) {
            // An expanding row must be visible for its growing height to show on screen.
            target.setVisibility(View.VISIBLE);
        }
        if (params == null || height == 0) {
            target.setVisibility(animType == ExpandableStickyListHeadersListView.ANIMATION_EXPAND ? View.VISIBLE : View.GONE);
            return;
        }
        boolean expand = animType == ExpandableStickyListHeadersListView.ANIMATION_EXPAND;
        // Expand grows from 0 to the row's current height; collapse shrinks from that height to 0.
        ValueAnimator animator = expand ? ValueAnimator.ofInt(0, height) : ValueAnimator.ofInt(height, 0);
        animator.setDuration(200);
        animator.addUpdateListener(a -> {
            params.height = (Integer) a.getAnimatedValue();
            target.requestLayout();
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // A WRAP_CONTENT (-2) row 120 px high shrinks 120 to 0 and then gets -2 back with
                // GONE, so a recycled row is not stuck at a fixed pixel height.
                params.height = original;
                target.setVisibility(expand ? View.VISIBLE : View.GONE);
                target.requestLayout();
            }
        });
        animator.start();
    }
}
