/*
 * A stroked chevron drawn around the view's center and turned by the rotation field, 0 degrees
 * pointing right and 90 down. setState either jumps to the target angle or animates from the
 * current one, cancelling a running turn first so two animators never write the angle at once.
 */
package com.stone.wechatcleaner.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * The arrow of an expandable section: pointing right when collapsed (state 0), down when
 * expanded (state 1); it turns when animated.
 */
public class ExpandIconView extends View {
    public static final int STATE_COLLAPSED = 0;
    public static final int STATE_EXPANDED = 1;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private float rotation;
    private ValueAnimator animator;

    public ExpandIconView(Context context) {
        this(context, null);
    }

    public ExpandIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.GRAY);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setState(int state, boolean animate) {
        // Any state other than STATE_EXPANDED counts as collapsed.
        float target = state == STATE_EXPANDED ? 90f : 0f;
        if (animator != null) {
            animator.cancel();
        }
        if (animate) {
            // Starting from the current angle lets a reversal mid-turn continue from where the
            // arrow stands; no duration is set, so ValueAnimator's default applies.
            animator = ValueAnimator.ofFloat(rotation, target);
            animator.addUpdateListener(a -> {
                rotation = (float) a.getAnimatedValue();
                invalidate();
            });
            animator.start();
        } else {
            rotation = target;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        // s is a quarter of the shorter side: a 40×40 view gives s 10, a chevron spanning x -5..5
        // and y -10..10, and a stroke of 5.
        float s = Math.min(w, h) / 4;
        // The stroke never goes below 2 px, so a tiny view still shows a line.
        paint.setStrokeWidth(Math.max(2, s / 2));
        path.reset();
        path.moveTo(-s / 2, -s);
        path.lineTo(s / 2, 0);
        path.lineTo(-s / 2, s);
        canvas.save();
        // Translating first makes the rotation turn about the view's center, where the path is
        // built around the origin.
        canvas.translate(w / 2, h / 2);
        canvas.rotate(rotation);
        canvas.drawPath(path, paint);
        canvas.restore();
    }
}
