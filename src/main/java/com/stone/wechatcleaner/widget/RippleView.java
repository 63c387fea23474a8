/*
 * Draws a filled circle centred at the bottom middle of the display. On startRipple it grows the
 * radius while fading the whole view, giving a one-shot pulse. The centre is fixed from the
 * display size in the constructor.
 */
package com.stone.wechatcleaner.widget;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.support.annotation.Keep;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import com.stone.wechatcleaner.R;

/**
 * 从屏幕底部中心圆形扩大的水波纹动画.
 */
public class RippleView extends View {
    /** 动画改变的半径值. */
    private int radius;
    private final Point center;
    private final Paint paint;

    public RippleView(Context context) {
        this(context, null);
    }

    public RippleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RippleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Stays at 0,0 if no window manager is returned.
        int centerX = 0, centerY = 0;
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null) {
            Display display = windowManager.getDefaultDisplay();
            centerX = display.getWidth() / 2;
            centerY = display.getHeight();
        }
        center = new Point();
        center.x = centerX;
        center.y = centerY;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(getResources().getColor(R.color.colorPrimary));
    }

    public void startRipple() {
        // Grows to half the display width plus 100 px, so on a 1080 px screen it reaches 640 px,
        // while the View alpha falls from 0.4 to 0 over the same 500 ms. Afterwards the view keeps
        // alpha 0 and the full radius until the next call resets both.
        ObjectAnimator radiusAnimator = ObjectAnimator.ofInt(this, "radius", 0, center.x + 100);
        radiusAnimator.setDuration(500);
        // A new call cancels a running pulse on the same properties instead of competing with it.
        radiusAnimator.setAutoCancel(true);
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(this, "alpha", 0.4f, 0);
        alphaAnimator.setDuration(500);
        alphaAnimator.setAutoCancel(true);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(radiusAnimator, alphaAnimator);
        animatorSet.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(center.x, center.y, radius, paint);
    }

    @Keep
    public void setRadius(int radius) {
        this.radius = radius;
        invalidate();
    }
}
