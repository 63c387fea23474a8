/*
 * Draws a normal bitmap and a chosen bitmap stacked at the top-left corner, and cross-fades
 * between them when a checked state changes. setCheckStatus records only switches between zero and
 * non-zero, then calls playCheckAnimation. That method either clears foreAlpha at once or animates
 * it from 0 to 1 through the reflective setForeAlpha. onDraw uses foreAlpha as the chosen image's
 * opacity and, when animType is 1, its complement as the normal image's opacity.
 */
package com.stone.wechatcleaner.widget;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.Keep;
import android.util.AttributeSet;
import android.view.View;

public class CustomIconView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** 动画类型,1:normal图逐渐消失. */
    private int animType;
    /**
     * Zero means unchecked, and every non-zero value is treated alike as checked.
     */
    private int checkStatus;
    /**
     * Opacity of the chosen bitmap, from 0 to 1; at 0.5 both layers get alpha (int) 127.5 = 127 in
     * fade mode.
     */
    private float foreAlpha;
    private Bitmap chosenBitmap;
    private Bitmap normalBitmap;

    public CustomIconView(Context context) {
        this(context, null);
    }

    public CustomIconView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomIconView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void playCheckAnimation() {
        if (checkStatus == 0) {
            setForeAlpha(0);
        } else {
            // Runs for 100 ms and calls setForeAlpha by its property name, so the setter must keep
            // that name.
            ObjectAnimator oa = ObjectAnimator.ofFloat(this, "foreAlpha", 0, 1);
            oa.setDuration(100);
            oa.start();
        }
    }

    public int getCheckStatus() {
        return checkStatus;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (normalBitmap != null) {
            // Without fade mode the normal bitmap is drawn at the paint's default full opacity.
            if (animType == 1) {
                paint.setAlpha((int) ((1 - foreAlpha) * 255));
            }
            canvas.drawBitmap(normalBitmap, 0, 0, paint);
            if (animType == 1) {
                paint.reset();
            }
        }
        if (chosenBitmap != null) {
            paint.setAlpha((int) (foreAlpha * 255));
            canvas.drawBitmap(chosenBitmap, 0, 0, paint);
            // The reset restores full opacity, so the next frame's normal-bitmap draw does not
            // inherit the chosen alpha.
            paint.reset();
        }
    }

    public void setAnimType(int animType) {
        this.animType = animType;
    }

    public void setBitmapChosen(int chosenResId) {
        chosenBitmap = BitmapFactory.decodeResource(getResources(), chosenResId);
        invalidate();
    }

    public void setBitmapNormal(int normalResId) {
        normalBitmap = BitmapFactory.decodeResource(getResources(), normalResId);
        invalidate();
    }

    public void setCheckStatus(int checkStatus) {
        // Only a change across zero stores the value and animates; moving from one non-zero value
        // to another is ignored and the old value is kept.
        if (this.checkStatus == 0) {
            if (checkStatus != 0) {
                this.checkStatus = checkStatus;
                playCheckAnimation();
            }
        } else {
            if (checkStatus == 0) {
                this.checkStatus = checkStatus;
                playCheckAnimation();
            }
        }
    }

    @Keep
    public void setForeAlpha(float foreAlpha) {
        this.foreAlpha = foreAlpha;
        invalidate();
    }
}
