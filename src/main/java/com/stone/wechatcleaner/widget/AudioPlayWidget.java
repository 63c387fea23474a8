/*
 * A plain view that fills itself with the item audio background color and blinks while on screen.
 * An alpha animation is built each time the view is attached and is canceled on detach.
 */
package com.stone.wechatcleaner.widget;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.stone.wechatcleaner.R;

public class AudioPlayWidget extends View {


    private final int backgroundColor = getResources().getColor(R.color.colorItemAudioBackground);

    private ObjectAnimator alphaAnimator;

    public AudioPlayWidget(Context context) {
        this(context, null);
    }

    public AudioPlayWidget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AudioPlayWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Alpha goes from 1 to 0 in 1000 ms and back again in REVERSE mode, without end, so one
        // full blink takes 2 s. Auto-cancel stops any other running alpha animator on this view
        // when this one starts.
        alphaAnimator = ObjectAnimator.ofFloat(this, "alpha",1,0);
        alphaAnimator.setDuration(1000);
        alphaAnimator.setRepeatCount(ValueAnimator.INFINITE);
        alphaAnimator.setRepeatMode(ValueAnimator.REVERSE);
        alphaAnimator.setAutoCancel(true);
        alphaAnimator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (alphaAnimator != null){
            alphaAnimator.cancel();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(backgroundColor);
    }
}
