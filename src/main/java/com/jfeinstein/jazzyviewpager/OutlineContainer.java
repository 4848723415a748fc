/*
 * A FrameLayout that draws a stroked rectangle outline over its children and, as an Animatable,
 * can fade that outline out. start() records a start time and posts animationFrame. That Runnable
 * recomputes outlineAlpha with a cubic ease-out about every 16 ms and invalidates, so dispatchDraw
 * repaints with the new alpha. After 500 ms it calls stop(), which removes pending frames. The
 * outline color is re-read from JazzyViewPager.sOutlineColor on every draw.
 */
package com.jfeinstein.jazzyviewpager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;

import com.dalnera.data.AppUtils;

import photo.video.instaandro.R;

public class OutlineContainer extends FrameLayout implements Animatable {
	private Paint outlinePaint;
	private boolean running = false;
	private float outlineAlpha = 1.0f;
	private long startTime;
	// Cubic ease-out
	private final Interpolator interpolator = new Interpolator() {
		@Override
		public float getInterpolation(float t) {
			// Computes 1 + (t - 1)^3: t = 0.5 gives 1 - 0.125 = 0.875, so the value rises quickly
			// and flattens near 1.
			t -= 1.0f;
			return t * t * t + 1.0f;
		}
	};

	public OutlineContainer(Context context) {
		super(context);
		init();
	}

	private void init() {
		outlinePaint = new Paint();
		outlinePaint.setAntiAlias(true);
		outlinePaint.setStrokeWidth(AppUtils.dpToPx(2, getContext()));
		outlinePaint.setColor(getResources().getColor(
				R.color.holo_blue));
		outlinePaint.setStyle(Paint.Style.STROKE);
		// The 10 dp padding keeps the children inside the outline, which dispatchDraw insets by 5
		// dp.
		int padding = (int) AppUtils.dpToPx(10, getContext());
		setPadding(padding, padding, padding, padding);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);

		int padding = (int) AppUtils.dpToPx(5, getContext());

		// The color is synced on every draw, so a change to the shared color shows on the next
		// repaint.
		if (outlinePaint.getColor() != JazzyViewPager.sOutlineColor)
			outlinePaint.setColor(JazzyViewPager.sOutlineColor);
		// Scales alpha from 0..1 to Paint's 0..255 range: 0.875 gives 223.
		outlinePaint.setAlpha((int) (outlineAlpha * 255));

		Rect rect = new Rect(padding, padding, getMeasuredWidth() - padding,
				getMeasuredHeight() - padding);
		canvas.drawRect(rect, outlinePaint);
	}

	@Override
	public boolean isRunning() {
		return running;
	}

	/**
	 * Does not invalidate, so the new alpha appears only on the next draw.
	 */
	public void setOutlineAlpha(float alpha) {
		outlineAlpha = alpha;
	}
	@Override
	public void start() {
		// Guards against posting a second chain of frames.
		if (running)
			return;
		running = true;
		startTime = AnimationUtils.currentAnimationTimeMillis();
		post(animationFrame);
	}

	// Fades the outline out over 500 ms
	private final Runnable animationFrame = new Runnable() {
		@Override
		public void run() {
			long duration = 500;
			long currentTime = AnimationUtils.currentAnimationTimeMillis();
			long dt = currentTime - startTime;
			if (dt >= duration) {
				outlineAlpha = 0f;
				invalidate();
				stop();
			} else {
				// The input counts down from 1 to 0, so alpha falls slowly at first and fast near
				// the end. At dt 250, the input is 0.5 and alpha is 0.875.
				outlineAlpha = interpolator.getInterpolation(1.0f - (dt / (float) duration));
				invalidate();
				postDelayed(animationFrame, 16);
			}
		}
	};

	@Override
	public void stop() {
		if (!running)
			return;
		running = false;
		removeCallbacks(animationFrame);
	}
}
