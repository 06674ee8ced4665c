package com.ralrolin.ppinngapps.ppinngHDR;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A circular seek control. The arc sweeps 300 degrees clockwise from the bottom-left to the
 * bottom-right, leaving a 60 degree gap at the bottom.
 */
public class SeekArc extends View {
	// Canvas angles: 0 is 3 o'clock and they grow clockwise, so 120 is the bottom-left
	private static final float START_ANGLE = 120f;
	private static final float SWEEP_ANGLE = 300f;
	private static final float THUMB_DP = 24f;
	private static final float ARC_DP = 4f;

	private Paint arcPaint;
	private Paint progressPaint;
	private Paint thumbPaint;
	private final RectF arcRect = new RectF();
	private int thumbSize;
	private int max = 100;
	private int progress = 0;
	private SeekArcListener listener;

	public SeekArc(Context context) {
		super(context);
		init();
	}

	public SeekArc(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SeekArc(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	// The paints are made once here, not in onDraw
	private void init() {
		float density = getResources().getDisplayMetrics().density;
		thumbSize = (int) (THUMB_DP * density + 0.5f);
		float arcWidth = ARC_DP * density;

		arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		arcPaint.setColor(Color.GRAY);
		arcPaint.setStyle(Paint.Style.STROKE);
		arcPaint.setStrokeWidth(arcWidth);
		arcPaint.setStrokeCap(Paint.Cap.ROUND);

		progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		progressPaint.setColor(0xFF33B5E5);
		progressPaint.setStyle(Paint.Style.STROKE);
		progressPaint.setStrokeWidth(arcWidth);
		progressPaint.setStrokeCap(Paint.Cap.ROUND);

		thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		thumbPaint.setColor(0xFF33B5E5);
		thumbPaint.setStyle(Paint.Style.FILL);
	}

	public void setOnSeekArcChangeListener(SeekArcListener l) {
		listener = l;
	}

	/**
	 * Clamps to 0..max, redraws and always tells the listener (fromUser false).
	 */
	public void setProgress(int p) {
		progress = clamp(p);
		invalidate();
		if (listener != null) {
			listener.onProgressChanged(this, progress, false);
		}
	}

	public int getProgress() {
		return progress;
	}

	// A negative max counts as 0; progress is pulled back into range
	public void setmax(int m) {
		max = m < 0 ? 0 : m;
		progress = clamp(progress);
		invalidate();
	}

	// Thumb diameter in px
	public int getthumbheight() {
		return thumbSize;
	}

	private int clamp(int p) {
		if (p < 0) {
			return 0;
		}
		return p > max ? max : p;
	}

	private float centreX() {
		int w = getWidth() - getPaddingLeft() - getPaddingRight();
		return getPaddingLeft() + w / 2f;
	}

	private float centreY() {
		int h = getHeight() - getPaddingTop() - getPaddingBottom();
		return getPaddingTop() + h / 2f;
	}

	// The arc radius fits the square inside the padding
	private float radius() {
		int w = getWidth() - getPaddingLeft() - getPaddingRight();
		int h = getHeight() - getPaddingTop() - getPaddingBottom();
		float r = Math.min(w, h) / 2f - arcPaint.getStrokeWidth() / 2f;
		return r < 0 ? 0 : r;
	}

	private float progressSweep() {
		return max > 0 ? SWEEP_ANGLE * progress / max : 0f;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cx = centreX();
		float cy = centreY();
		float r = radius();
		arcRect.set(cx - r, cy - r, cx + r, cy + r);

		canvas.drawArc(arcRect, START_ANGLE, SWEEP_ANGLE, false, arcPaint);
		float sweep = progressSweep();
		if (sweep > 0) {
			canvas.drawArc(arcRect, START_ANGLE, sweep, false, progressPaint);
		}

		// Thumb sits on the arc at the end of the progress sweep
		double angle = Math.toRadians(START_ANGLE + sweep);
		float tx = cx + (float) (r * Math.cos(angle));
		float ty = cy + (float) (r * Math.sin(angle));
		canvas.drawCircle(tx, ty, thumbSize / 2f, thumbPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			if (listener != null) {
				listener.onStartTrackingTouch(this);
			}
			updateFromTouch(event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_MOVE:
			updateFromTouch(event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			updateFromTouch(event.getX(), event.getY());
			if (listener != null) {
				listener.onStopTrackingTouch(this);
			}
			break;
		default:
			break;
		}
		return true;
	}

	/**
	 * Maps the touch angle around the centre onto the sweep. Touches in the bottom gap are
	 * ignored, and the listener is told only when the progress changes.
	 */
	private void updateFromTouch(float x, float y) {
		double angle = Math.toDegrees(Math.atan2(y - centreY(), x - centreX()));
		if (angle < 0) {
			angle += 360;
		}
		double rel = angle - START_ANGLE;
		if (rel < 0) {
			rel += 360;
		}
		if (rel > SWEEP_ANGLE) {
			return;
		}
		int p = clamp((int) Math.round(rel / SWEEP_ANGLE * max));
		if (p != progress) {
			progress = p;
			invalidate();
			if (listener != null) {
				listener.onProgressChanged(this, progress, true);
			}
		}
	}
}
