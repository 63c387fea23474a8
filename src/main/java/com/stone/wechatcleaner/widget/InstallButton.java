/*
 * Draws an animated install button: a background strip, a circular icon with an arrow sliding
 * inside it, a bold shadowed label, four stars and a light streak sweeping across.
 * onAttachedToWindow decodes the bitmaps and starts two endless animators, and
 * onDetachedFromWindow releases both, so onDraw relies on the view being attached. The animators
 * drive arrowTop and maskLeft through their @Keep setters, and each setter invalidates to trigger
 * a redraw.
 */
package com.stone.wechatcleaner.widget;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.Keep;
import android.util.AttributeSet;
import android.view.View;

import com.stone.wechatcleaner.R;
import com.stone.wechatcleaner.base.util.DensityUtil;

public class InstallButton extends View {
    private final Paint paint;
    private final String text;
    private final int textColor;
    private final Rect textBounds;

    private int arrowTop;
    /**
     * Starts at the same -200 px the sweep animator begins from, so the first frame matches the
     * animation.
     */
    private int maskLeft = -200;
    private Bitmap backgroundBitmap;
    private Bitmap lightBitmap;
    private Bitmap circleBitmap;
    private Bitmap arrowBitmap;
    private Bitmap starBitmap1;
    private Bitmap starBitmap2;
    private Bitmap starBitmap3;
    private Bitmap starBitmap4;
    private ObjectAnimator arrowAnimator;
    private ObjectAnimator maskAnimator;

    public InstallButton(Context context) {
        this(context, null);
    }

    public InstallButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InstallButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Black is the default colour. The text must be set, because onDraw calls text.length() on
        // it.
        TypedArray a = context.obtainStyledAttributes(
                attrs, R.styleable.InstallButton, defStyleAttr, 0);
        textColor = a.getColor(R.styleable.InstallButton_ib_textColor, Color.BLACK);
        text = a.getString(R.styleable.InstallButton_ib_text);
        a.recycle();
        textBounds = new Rect();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Resources resources = getResources();
        backgroundBitmap = BitmapFactory.decodeResource(resources, R.mipmap.install_button_background);
        lightBitmap = BitmapFactory.decodeResource(resources, R.mipmap.install_button_light);
        circleBitmap = BitmapFactory.decodeResource(resources, R.mipmap.install_button_circle);
        arrowBitmap = BitmapFactory.decodeResource(resources, R.mipmap.install_button_arrow);
        starBitmap1 = BitmapFactory.decodeResource(resources, R.mipmap.install_button_star_1);
        starBitmap2 = BitmapFactory.decodeResource(resources, R.mipmap.install_button_star_2);
        starBitmap3 = BitmapFactory.decodeResource(resources, R.mipmap.install_button_star_3);
        starBitmap4 = BitmapFactory.decodeResource(resources, R.mipmap.install_button_star_4);
        // 箭头动画.
        arrowTop = (int) (-arrowBitmap.getHeight() + DensityUtil.dp2px(24)
                + circleBitmap.getHeight() * 0.75f);
        // Moves the arrow from that start to 11 dp over 5 s after a 1 s delay and restarts
        // forever; the clip in onDraw hides whatever falls outside the circle.
        arrowAnimator = ObjectAnimator.ofInt(this, "arrowTop",
                arrowTop, DensityUtil.dp2px(11));
        arrowAnimator.setDuration(5000);
        arrowAnimator.setStartDelay(1000);
        arrowAnimator.setRepeatCount(ValueAnimator.INFINITE);
        arrowAnimator.start();
        // Mask遮罩左右移动动画
        maskAnimator = ObjectAnimator.ofInt(this, "maskLeft", -200, 542);
        maskAnimator.setRepeatCount(ValueAnimator.INFINITE);
        maskAnimator.setDuration(3000);
        maskAnimator.setStartDelay(1000);
        maskAnimator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The bitmaps are recycled here and decoded afresh on the next attach, so a detached view
        // must not be drawn.
        backgroundBitmap.recycle();
        lightBitmap.recycle();
        circleBitmap.recycle();
        arrowBitmap.recycle();
        starBitmap1.recycle();
        starBitmap2.recycle();
        starBitmap3.recycle();
        starBitmap4.recycle();
        // Cancelling stops the endless animators from calling the setters on a detached view.
        if (arrowAnimator != null) {
            arrowAnimator.cancel();
        }
        if (maskAnimator != null) {
            maskAnimator.cancel();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int viewHeight = getHeight();
        int backgroundHeight = backgroundBitmap.getHeight();
        int backgroundWidth = backgroundBitmap.getWidth();
        // Centres the background vertically; for example, a 60 px view and a 40 px background give
        // a top of 10.
        int backgroundTop = (viewHeight - backgroundHeight) / 2;
        int iconLeft = DensityUtil.dp2px(10);
        int iconTop = (viewHeight - circleBitmap.getHeight()) / 2;
        // Centres the arrow horizontally over the circle; its vertical position comes from
        // arrowTop.
        int arrowLeft = iconLeft + (circleBitmap.getWidth() - arrowBitmap.getWidth()) / 2;
        int textLeft = iconLeft + circleBitmap.getWidth() + DensityUtil.dp2px(5);
        int textTop;

        // 先画背景.
        canvas.drawBitmap(backgroundBitmap, 0, backgroundTop, paint);
        // 画圆形图案外壳.
        canvas.drawBitmap(circleBitmap, iconLeft, iconTop, paint);
        // 画箭头.
        canvas.save();
        // Limits the arrow to the circle's box, trimmed by 2 dp on the right and 1 dp at the
        // bottom, so the sliding arrow shows only inside the icon. The save and restore undo the
        // clip before the label is drawn.
        canvas.clipRect(iconLeft, iconTop,
                iconLeft + circleBitmap.getWidth() - DensityUtil.dp2px(2),
                iconTop + circleBitmap.getHeight() - DensityUtil.dp2px(1));
        canvas.drawBitmap(arrowBitmap, arrowLeft, arrowTop, paint);
        canvas.restore();
        // 画安装引导文字.
        paint.setTextSize(DensityUtil.sp2px(14));
        paint.setFakeBoldText(true);
        // 设置阴影.
        paint.setShadowLayer(3, 3, 3, Color.WHITE);
        paint.setColor(textColor);
        paint.getTextBounds(text, 0, text.length(), textBounds);
        // Centres the glyph bounds on the view's middle: a 48 px view with bounds top -14 and
        // bottom 2 gives a baseline of 24 - (-6) = 30.
        textTop = viewHeight / 2 - (textBounds.top + textBounds.bottom) / 2;
        canvas.drawText(text, 0, text.length(), textLeft, textTop, paint);
        // 画四个星星.
        canvas.drawBitmap(starBitmap1, 10, backgroundTop + 18, paint);
        canvas.drawBitmap(starBitmap2, backgroundWidth - 60, backgroundTop + 9, paint);
        canvas.drawBitmap(starBitmap3, backgroundWidth - 35, backgroundTop + 18, paint);
        canvas.drawBitmap(starBitmap4, backgroundWidth - 30, backgroundTop + 50, paint);
        // 画背景光芒.
        canvas.drawBitmap(lightBitmap, maskLeft, 0, paint);
    }

    @Keep
    public void setArrowTop(int arrowTop) {
        this.arrowTop = arrowTop;
        invalidate();
    }

    @Keep
    public void setMaskLeft(int maskLeft) {
        this.maskLeft = maskLeft;
        invalidate();
    }
}
