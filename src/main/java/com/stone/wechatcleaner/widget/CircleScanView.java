/*
 * Draws a circular scan gauge: 72 background ticks, a ring with a glow, a pulsing arc, a gradient
 * disc holding a size text and suffix, and a progress sweep with colored ticks. All motion comes
 * from ObjectAnimators that set the @Keep properties by name; each setter stores its value and
 * calls invalidate. startScanAnimation must come before stopScanAnimation, which waits for the
 * current arc cycle, runs a 500 ms finish and then calls the end listener once. showWarningState
 * and showDangerState each animate both colors to a new palette at most once per view.
 */
package com.stone.wechatcleaner.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.support.annotation.Keep;
import android.util.AttributeSet;
import android.view.View;

import com.stone.wechatcleaner.R;
import com.stone.wechatcleaner.base.util.DensityUtil;

public class CircleScanView extends View {

	private final int backgroundColor;
	private final int duration;
	private final Paint tickPaint;
	private final Paint outerRingPaint;
	private final Paint arcPaint;
	private final Paint fillPaint;
	private final Paint glowPaint;
	private final Paint progressTickPaint;
	/**
	 * Arc head and tail, each from 0 to 100; onDraw turns a value x into x/100*360 degrees.
	 */
	private float indeterminate1;
	private float indeterminate2;
	private int mainColor;
	private int upColor;
	private RadialGradient radialGradient;
	private LinearGradient linearGradient;
	/**
	 * Each guard keeps its palette change to a single run.
	 */
	private boolean warningStarted;
	private boolean dangerStarted;
	private final Rect textBounds;
	private String sizeText;
	private String suffixText;
	private Paint textPaint;

	/**
	 * Scan progress from 0 to 100, shown by the progress ticks and the outer sweep arc.
	 */
	private float progress;
	private RectF sweepRect;

	@Keep
	public interface OnAllAnimEndListener {
		void onAllAnimEnd();
	}

	private OnAllAnimEndListener listener;

	@Keep
	public void setUpColor(int upColor) {
		this.upColor = upColor;
		invalidate();
	}

	@Keep
	public void setMainColor(int mainColor) {
		this.mainColor = mainColor;
		invalidate();
	}

	@Keep
	public void setProgress(float progress) {
		this.progress = progress;
		invalidate();
	}

	public CircleScanView(Context context) {
		this(context, null);
	}

	@Keep
	public void setOnAllAnimEndListener(OnAllAnimEndListener listener) {
		this.listener = listener;
	}

	public CircleScanView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CircleScanView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		int upColorDefault = Color.parseColor("#00f96b");
		int backgroundColorDefault = Color.parseColor("#04050a");
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CircleScanView);
		backgroundColor = typedArray.getColor(R.styleable.CircleScanView_csv_bgColor, backgroundColorDefault);
		mainColor = typedArray.getColor(R.styleable.CircleScanView_csv_mainColor, Color.parseColor("#00a246"));
		upColor = typedArray.getColor(R.styleable.CircleScanView_csv_upColor, upColorDefault);
		duration = typedArray.getInteger(R.styleable.CircleScanView_csv_duration, 1000);
		// Size and suffix texts not set in XML start empty.
		sizeText = typedArray.hasValue(R.styleable.CircleScanView_csv_sizeText)
				? typedArray.getText(R.styleable.CircleScanView_csv_sizeText).toString() : "";
		suffixText = typedArray.hasValue(R.styleable.CircleScanView_csv_suffixText)
				? typedArray.getText(R.styleable.CircleScanView_csv_suffixText).toString() : "";
		typedArray.recycle();

		tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

		outerRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

		glowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

		// The center is fixed at half of 233 dp, so it lines up with the circles drawn around the
		// view's center only when the view is 233 dp across.
		radialGradient = new RadialGradient(DensityUtil.dp2px(233F) / 2, DensityUtil.dp2px(233F) / 2,
				DensityUtil.dp2px(4F), Color.parseColor("#4CFFFFFF"), Color.TRANSPARENT,
				Shader.TileMode.REPEAT);

		arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		arcRect = new RectF();
		fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// Vertical gradient from upColor at the top to mainColor at 233 dp, built from the colors
		// at that moment. Calling setMainColor or setUpColor alone therefore recolors the arc and
		// ticks but not the disc.
		linearGradient = new LinearGradient(DensityUtil.dp2px(233F) / 2,
				0, DensityUtil.dp2px(233F) / 2,
				DensityUtil.dp2px(233F), upColor,
				mainColor, Shader.TileMode.CLAMP);
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textBounds = new Rect();

		progressTickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		sweepPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		sweepRect = new RectF();

	}

	public void showWarningState() {
		if (!warningStarted) {
			animateColors(Color.parseColor("#ff6600"), Color.parseColor("#ffda44"));
			warningStarted = true;
		}
	}

	public void showDangerState() {
		if (!dangerStarted) {
			animateColors(Color.parseColor("#e50000"), Color.parseColor("#ff6589"));
			dangerStarted = true;
		}
	}

	/**
	 * 主色调和副色调的渐变动画
	 *
	 * @param mainColor 新的主色调
	 * @param upColor   新的副色调
	 */
	private void animateColors(int mainColor, int upColor) {
		// ArgbEvaluator blends each color channel. Auto-cancel makes a later palette change stop
		// an earlier one still running on the same property.
		ObjectAnimator mainColorAnimator = ObjectAnimator.ofObject(this, "mainColor", new ArgbEvaluator(), this.mainColor, mainColor);
		mainColorAnimator.setDuration(300);
		mainColorAnimator.setAutoCancel(true);
		ObjectAnimator upColorAnimator = ObjectAnimator.ofObject(this, "upColor", new ArgbEvaluator(), this.upColor, upColor);
		// Only the main-color animator rebuilds the gradient. Both animators last 300 ms and start
		// together, so each rebuild sees both colors at about the same point.
		mainColorAnimator.addUpdateListener(animation -> linearGradient = new LinearGradient(DensityUtil.dp2px(233F) / 2,
				0, DensityUtil.dp2px(233F) / 2,
				DensityUtil.dp2px(233F), this.upColor,
				this.mainColor, Shader.TileMode.CLAMP));
		upColorAnimator.setDuration(300);
		upColorAnimator.setAutoCancel(true);
		AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.playTogether(mainColorAnimator, upColorAnimator);
		animatorSet.start();
	}


	private AnimatorSet animatorSet;
	private ObjectAnimator progressAnimator;

	/**
	 * The arc set plays indeterminate2 first, then indeterminate1. AnimatorSet has no repeat
	 * count, so the end listener zeroes both values and starts the set again. The progress
	 * animator runs separately, from 0 to 100 over 20 s, looping without end.
	 */
	public void startScanAnimation() {
		ObjectAnimator indeterminateAnimator1 = ObjectAnimator.ofFloat(this, "indeterminate1", 0, 100);
		indeterminateAnimator1.setDuration(duration);
		indeterminateAnimator1.setRepeatMode(ValueAnimator.RESTART);
		indeterminateAnimator1.setAutoCancel(true);
		ObjectAnimator indeterminateAnimator2 = ObjectAnimator.ofFloat(this, "indeterminate2", 0, 100);
		indeterminateAnimator2.setDuration(duration);
		indeterminateAnimator2.setRepeatMode(ValueAnimator.RESTART);
		indeterminateAnimator2.setAutoCancel(true);
		animatorSet = new AnimatorSet();
		animatorSet.playSequentially(indeterminateAnimator2, indeterminateAnimator1);
		animatorSet.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				setIndeterminate1(0);
				setIndeterminate2(0);
				animatorSet.start();
			}
		});
		animatorSet.start();

		progressAnimator = ObjectAnimator.ofFloat(this, "progress", 0, 100);
		progressAnimator.setDuration(20 * 1000);
		progressAnimator.setRepeatMode(ValueAnimator.RESTART);
		progressAnimator.setRepeatCount(ValueAnimator.INFINITE);
		progressAnimator.setAutoCancel(true);
		progressAnimator.start();
	}

	public void setSize(String sizeText) {
		this.sizeText = sizeText;
		invalidate();
	}

	public void setSuffix(String suffixText) {
		this.suffixText = suffixText;
		invalidate();
	}

	/**
	 * Does not cancel the running cycle. It swaps the restarting end listener for one that, when
	 * the cycle ends, stops the progress loop and runs 500 ms of indeterminate1 from 0 to 100
	 * together with progress from its current value to 100. Does nothing if startScanAnimation
	 * never ran.
	 */
	public void stopScanAnimation() {
		if (animatorSet != null) {
			animatorSet.removeAllListeners();
			animatorSet.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					super.onAnimationEnd(animation);
					setIndeterminate1(0);
					setIndeterminate2(0);
					// The 20 s loop is stopped first; otherwise it would keep writing progress
					// while the finish animator sets it too.
					progressAnimator.cancel();
					ObjectAnimator indeterminateAnimator = ObjectAnimator.ofFloat(CircleScanView.this, "indeterminate1", 0, 100);
					indeterminateAnimator.setDuration(500);
					indeterminateAnimator.setAutoCancel(true);
					ObjectAnimator progressAnimator = ObjectAnimator.ofFloat(CircleScanView.this, "progress", CircleScanView.this.progress, 100);
					progressAnimator.setDuration(500);
					progressAnimator.setAutoCancel(true);
					AnimatorSet set = new AnimatorSet();
					set.playTogether(indeterminateAnimator, progressAnimator);
					set.addListener(new AnimatorListenerAdapter() {
						@Override
						public void onAnimationEnd(Animator animation) {
							super.onAnimationEnd(animation);
							if (listener != null) {
								listener.onAllAnimEnd();
								// Cleared after the call, so each registered listener fires at
								// most once.
								listener = null;
							}
						}
					});
					set.start();
				}
			});
		}
	}

	private final RectF arcRect;
	private final Paint sweepPaint;

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		int height = getHeight();
		int cx = width / 2;
		int cy = height / 2;


		// Tick length, used by both the background ticks and the progress ticks.
		int length = DensityUtil.dp2px(11);

		tickPaint.setStrokeWidth(DensityUtil.dp2px(1));
		tickPaint.setColor(backgroundColor);
		tickPaint.setAlpha(76);

		// 72 rotations of 5 degrees add up to 360 and leave the canvas facing the way it started,
		// so no save or restore is needed. The first tick lands at 5 degrees and the last at the
		// top.
		for (int i = 0; i < 72; i++) {
			canvas.rotate(5, cx, cy);
			canvas.drawLine(cx, length, cx, 0, tickPaint);
		}


		outerRingPaint.setStrokeWidth(DensityUtil.dp2px(2));
		outerRingPaint.setColor(backgroundColor);
		outerRingPaint.setAlpha(76);
		outerRingPaint.setStyle(Paint.Style.STROKE);


		canvas.drawCircle(cx, cy, DensityUtil.dp2px(98), outerRingPaint);

		glowPaint.setStrokeWidth(DensityUtil.dp2px(4));
		glowPaint.setShader(radialGradient);
		glowPaint.setAlpha(89);
		glowPaint.setStyle(Paint.Style.STROKE);

		canvas.drawCircle(cx, cy, DensityUtil.dp2px(102), glowPaint);

		float sweepAngle1 = indeterminate1 / 100 * 360;
		float sweepAngle2 = indeterminate2 / 100 * 360;

		arcPaint.setStrokeWidth(DensityUtil.dp2px(12));
		arcPaint.setColor(mainColor);
		arcPaint.setStyle(Paint.Style.STROKE);
		arcPaint.setAlpha(89);
		int arcRectHalfSize = DensityUtil.dp2px(158) / 2;
		arcRect.left = cx - arcRectHalfSize;
		arcRect.top = cy - arcRectHalfSize;
		arcRect.right = cx + arcRectHalfSize;
		arcRect.bottom = cy + arcRectHalfSize;
		// Example: while indeterminate2 runs with indeterminate1 still at 0, a value of 25 gives a
		// start of 0 and a sweep of -90, a quarter arc drawn back to the top; at 100 the ring is
		// full. As indeterminate1 then reaches 25, the sweep is 90-360 = -270 from a start of 270,
		// so a gap opens at the top and grows clockwise.
		canvas.drawArc(arcRect, -90 + sweepAngle2, sweepAngle1 - sweepAngle2, false, arcPaint);

		fillPaint.setStyle(Paint.Style.FILL);


		fillPaint.setShader(linearGradient);
		canvas.drawCircle(cx, cy, DensityUtil.dp2px(152) / 2, fillPaint);

		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(DensityUtil.sp2px(70));
		textPaint.setColor(Color.WHITE);
		textPaint.getTextBounds(sizeText, 0, sizeText.length(), textBounds);
		// Text bounds are measured from the baseline, so subtracting their midpoint from cy
		// centers the glyphs on cy. descent holds half the size text's height, and the suffix is
		// centered 20 dp below the size text's lower edge.
		int centerY = (textBounds.top + textBounds.bottom) / 2;
		int descent = textBounds.height() / 2;
		canvas.drawText(sizeText, cx, cy - centerY, textPaint);
		textPaint.setTextSize(DensityUtil.sp2px(14));
		textPaint.getTextBounds(suffixText, 0, suffixText.length(), textBounds);
		centerY = (textBounds.top + textBounds.bottom) / 2;
		canvas.drawText(suffixText, cx, cy + descent + DensityUtil.dp2px(20) - centerY, textPaint);


		float sweepAngle = progress / 100 * 360;

		progressTickPaint.setStrokeWidth(DensityUtil.dp2px(1));
		progressTickPaint.setColor(mainColor);
		canvas.save();
		// Progress 50 gives 180 degrees and loop 36, so 37 ticks are drawn from the top in 5
		// degree steps; progress 0 still draws one tick. save and restore undo this partial
		// rotation.
		int loop = (int) (sweepAngle / 5);
		for (int i = 0; i <= loop; i++) {
			canvas.drawLine(cx, length, cx, 0, progressTickPaint);
			canvas.rotate(5, cx, cy);
		}
		canvas.restore();

		sweepPaint.setStrokeWidth(DensityUtil.dp2px(2));
		sweepPaint.setColor(mainColor);
		sweepPaint.setStyle(Paint.Style.STROKE);
		// A half size of 100 dp places this sweep arc between the 98 dp ring and the 102 dp glow.
		int sweepRectHalfSize = DensityUtil.dp2px(100);
		sweepRect.left = cx - sweepRectHalfSize;
		sweepRect.top = cy - sweepRectHalfSize;
		sweepRect.right = cx + sweepRectHalfSize;
		sweepRect.bottom = cy + sweepRectHalfSize;
		canvas.drawArc(sweepRect, -90, sweepAngle, false, sweepPaint);
	}

	/**
	 * A screen closed during the scan ends the loops here; the end listener is dropped first, so
	 * the set does not restart itself.
	 */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (animatorSet != null) {
			animatorSet.removeAllListeners();
			animatorSet.cancel();
			progressAnimator.cancel();
		}
	}

	@Keep
	public void setIndeterminate1(float indeterminate1) {
		this.indeterminate1 = indeterminate1;
		invalidate();
	}

	@Keep
	public void setIndeterminate2(float indeterminate2) {
		this.indeterminate2 = indeterminate2;
		invalidate();
	}
}
