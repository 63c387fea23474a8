/*
 * Draws a swipe guide: a rounded box holding a two-coloured caption, and below it a bar with a dot
 * and a hand that slide up and back while the dot fades. The constructor sets the horizontal
 * centre from the display width and the vertical anchor from the bottom argument.
 * onAttachedToWindow builds an AnimatorSet that drives motionY and dotAlpha through their @Keep
 * setters. The set restarts itself from its end listener until the view is detached. onDraw lays
 * out every element on each frame from the measured caption size.
 */
package com.stone.wechatcleaner.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.Keep;
import android.util.AttributeSet;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.stone.wechatcleaner.R;
import com.stone.wechatcleaner.base.util.DensityUtil;

public class MaskSlideView extends View {
    /**
     * Vertical offset in pixels for the dot and hand: 0 at rest and negative while moving up.
     */
    private float motionY;
    /**
     * Dot opacity from 0 to 1; it starts at 1 so the dot is visible before the animation runs.
     */
    private float dotAlpha;
    private String textKey;
    private String textNormal;
    private final Paint backgroundPaint;
    private final Paint textPaint;
    private final Paint iconPaint;
    private final Paint dotPaint;
    private final Bitmap dotBitmap;
    private final Bitmap barBitmap;
    private final Bitmap handBitmap;
    private final Rect textBounds;
    /**
     * x is half the display width and y is the bottom value passed in; the caption box is laid out
     * around this point.
     */
    private final Point center;
    private final RectF textBoxBounds;
    private AnimatorSet animatorSet;

    /**
     * There is no (Context, AttributeSet) constructor, so the layout inflater cannot create this
     * view and it must be built in code with a bottom value.
     */
    public MaskSlideView(Context context, int bottom) {
        this(context, null, bottom);
    }

    public MaskSlideView(Context context, AttributeSet attrs, int bottom) {
        this(context, attrs, 0, bottom);
    }

    public MaskSlideView(Context context, AttributeSet attrs, int defStyleAttr, int bottom) {
        super(context, attrs, defStyleAttr);
        // The highlighted key text and the normal text must both be non-null before onDraw, which
        // calls textKey.length().
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.MaskSlideView);
        textKey = a.getString(R.styleable.MaskSlideView_msv_textKey);
        textNormal = a.getString(R.styleable.MaskSlideView_msv_textNormal);
        a.recycle();

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        iconPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dotBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.mask_guide_dot);
        handBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.mask_guide_hand);
        barBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.mask_guide_bar);

        int widthPixels = 0;
        // If no window manager is returned, the width stays 0 and everything is centred on x 0.
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null) {
            Display display = windowManager.getDefaultDisplay();
            widthPixels = display.getWidth();
        }
        textBounds = new Rect();
        textBoxBounds = new RectF();
        center = new Point();
        center.x = widthPixels / 2;
        center.y = bottom;
        dotAlpha = 1;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Moves up by half the bar height using integer division, so an 81 px bar gives -40.
        ObjectAnimator oaDotUp = ObjectAnimator.ofFloat(this, "motionY", 0, -barBitmap.getHeight() / 2);
        oaDotUp.setDuration(2000);
        ObjectAnimator oaDotFade = ObjectAnimator.ofFloat(this, "dotAlpha", 1, 0);
        oaDotFade.setDuration(2000);
        ObjectAnimator oaDotDown = ObjectAnimator.ofFloat(this, "motionY", -barBitmap.getHeight() / 2, 0);
        oaDotDown.setDuration(1000);

        animatorSet = new AnimatorSet();
        // Up and fade run together for 2 s, then play(up).before(down) queues the 1 s return, so
        // one cycle lasts 3 s.
        animatorSet.playTogether(oaDotUp, oaDotFade);
        animatorSet.play(oaDotUp).before(oaDotDown);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Resets both properties and restarts after a 500 ms pause; only the first cycle
                // starts without a delay.
                setDotAlpha(1);
                setMotionY(0);
                animatorSet.setStartDelay(500);
                animatorSet.start();
            }
        });
        animatorSet.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (animatorSet != null) {
            // Removing the listener ends the restart loop, so the set stops after its current
            // cycle.
            animatorSet.removeAllListeners();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        textPaint.setTextSize(getResources().getDimension(R.dimen.text_size_p2));
        // Both parts are measured as one string so the whole caption is centred together.
        String text = textKey + textNormal;
        textPaint.getTextBounds(text, 0, text.length(), textBounds);
        int centerX = center.x;

        // 画文字背景框.
        int baseY = center.y + textBounds.height() / 2;
        // The box is the text size padded by 15 dp on each side and 10 dp above and below.
        textBoxBounds.left = centerX - textBounds.width() / 2 - DensityUtil.dp2px(15);
        textBoxBounds.top = baseY - textBounds.height() / 2 - DensityUtil.dp2px(10);
        textBoxBounds.right = centerX + textBounds.width() / 2 + DensityUtil.dp2px(15);
        textBoxBounds.bottom = baseY + textBounds.height() / 2 + DensityUtil.dp2px(10);
        // 一半的高度+5dp作为框的半径
        float radius = textBounds.height() / 2 + DensityUtil.dp2px(5);
        backgroundPaint.setColor(getResources().getColor(R.color.colorGrayBackground));
        backgroundPaint.setStyle(Paint.Style.FILL);
        canvas.drawRoundRect(textBoxBounds, radius, radius, backgroundPaint);
        // 画文字.
        float textKeyWidth = textPaint.measureText(textKey, 0, textKey.length());
        int startX = centerX - textBounds.width() / 2;
        // Centres the glyph bounds on baseY, the same centre the box uses.
        int baseline = baseY - (textBounds.top + textBounds.bottom) / 2;
        //左边文字.
        textPaint.setColor(getResources().getColor(R.color.colorPrimary));
        canvas.drawText(textKey, startX, baseline, textPaint);
        //右边白色文字.
        textPaint.setColor(Color.WHITE);
        // The white part starts right after the measured width of the key part, on the same
        // baseline.
        canvas.drawText(textNormal, textKeyWidth + startX, baseline, textPaint);
        // 画下面的滑动图标.
        int left = centerX - barBitmap.getWidth() / 2;
        // baseY plus half the box height is the box's lower edge, so the bar top sits 20 dp below
        // it.
        int top = (int) (baseY + textBoxBounds.height() / 2f + DensityUtil.dp2px(20));
        canvas.drawBitmap(barBitmap, left, top, iconPaint);
        dotPaint.setAlpha((int) (dotAlpha * 255));
        int dotLeft = centerX - dotBitmap.getWidth() / 2;
        // The dot is centred on the bar's vertical middle.
        int dotTop = top + barBitmap.getHeight() / 2 - dotBitmap.getHeight() / 2;
        canvas.save();
        // Only this save/restore block is translated, so the dot and hand move together by motionY
        // while the bar stays fixed; the hand uses iconPaint, so dotAlpha fades only the dot.
        canvas.translate(0, motionY);
        canvas.drawBitmap(dotBitmap, dotLeft, dotTop, dotPaint);
        canvas.drawBitmap(handBitmap, centerX - DensityUtil.dp2px(10), dotTop, iconPaint);
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event is reported as a click and left unconsumed. Returning false for the down
        // event means the rest of that gesture is not sent to this view, so the click fires on
        // touch down.
        performClick();
        return false;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Keep
    public void setDotAlpha(float dotAlpha) {
        this.dotAlpha = dotAlpha;
        invalidate();
    }

    @Keep
    public void setMotionY(float motionY) {
        this.motionY = motionY;
        invalidate();
    }

    /**
     * Neither text setter invalidates, so a new text appears at the next redraw.
     */
    public void setTextKey(String textKey) {
        this.textKey = textKey;
    }

    public void setTextNormal(String textNormal) {
        this.textNormal = textNormal;
    }
}
