/*
 * Overlay view that draws a three-step countdown and reports single taps. startCountdown positions
 * the text and starts a RedrawTimer, which invalidates this view once a second. Each onDraw while
 * drawing is on draws the current number and decrements it. When the count reaches zero, the timer
 * stops, the view hides, the count resets to 3, and message 1 goes to the UI handler if one is
 * set. Touch events go to onTouch, which forwards qualifying taps to the SingleTapListener.
 */
package com.ralrolin.ppinngapps.ppinngHDR.customui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ralrolin.ppinngapps.ppinngHDR.listeners.SingleTapListener;
import com.ralrolin.ppinngapps.ppinngHDR.utils.BitmapUtils;

public class CMXImageView extends View implements View.OnTouchListener {
	private Paint textPaint = null;
	private int textX = 0;
	private int textY = 0;
	private boolean drawing = false;
	private RedrawTimer redrawTimer = null;
	private int countdown = 3;
	private Handler handler = null;
	private SingleTapListener tapListener = null;
	private int radialViewWidth = 0;
	private Context context = null;

	public CMXImageView(Context cxt) {
		super(cxt);
		setOnTouchListener(this);
		textPaint = createPaint();
	}

	public CMXImageView(Context cxt, AttributeSet aset) {
		super(cxt, aset);
		context = cxt;
		setOnTouchListener(this);
		this.textPaint = createPaint();
	}

	private Paint createPaint() {
		// Sets the text size to 90 scaled pixels; for example, a scaledDensity of 3 gives 270 px.
		float scaledDensity = getContext().getResources().getDisplayMetrics().scaledDensity;
		Paint paint = new Paint();
		paint.setColor(Color.WHITE);
		paint.setAntiAlias(true);
		paint.setTextSize(scaledDensity * 90.0F);
		paint.setShadowLayer(5.0F, 1.0F, 2.0F, Color.argb(255, 87, 87, 87));
		return paint;
	}

	public void startCountdown(View view, MotionEvent motionEvent) {
		view.getLocalVisibleRect(new Rect());
		int width = view.getWidth();
		int height = view.getHeight();
		// Places the text an eighth of the width in, with its baseline a quarter of the way down;
		// for example, a 1080x1920 view gives (135, 480).
		textX = width / 8;
		textY = height / 4;
		drawing = true;
		// A new timer is created on each call, and its first redraw comes one second after start.
		this.redrawTimer = new RedrawTimer(this);
		this.redrawTimer.start();
	}
	
	@Override
	protected void onDetachedFromWindow() {
		context = null;
		handler = null;
		textPaint = null;
		// Stops the timer so that its task stops reposting invalidations once the view is gone.
		if (redrawTimer != null) {
			redrawTimer.stop();
		}
		redrawTimer = null;
		tapListener = null; 
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (!this.drawing) {
			return;
		}

		String countText = BitmapUtils.intToString(countdown);

		// Only a non-empty string is drawn and counted down, so an empty conversion leaves the
		// count unchanged.
		if (countText.length()>0) { 
			canvas.drawText(countText, textX, textY, textPaint);
			countdown--;
		}
	  
		// Countdown finished: stop redrawing, hide the view and notify the UI
		if (countdown == 0) {
			this.redrawTimer.stop();
			setVisibility(View.INVISIBLE);
			drawing = false;
			// Resetting to 3 lets the next startCountdown run the full sequence again.
			countdown = 3;
			
			if (this.handler != null) { 
				// Message 1 tells the UI handler that the countdown has ended.
				this.handler.sendEmptyMessage(1);
			}
		} 
	}
 
	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {
		boolean touchLeft = false;
		Rect visibleRect = new Rect();
		view.getLocalVisibleRect(visibleRect);
		int width = view.getWidth(); 
		// Only a touch-down left of the radial strip, while single tap is enabled, is
		// reported and consumed. Every other event returns false.
		if (motionEvent.getAction() == MotionEvent.ACTION_DOWN
				&& (int) motionEvent.getX() < width - this.radialViewWidth
				&& com.ralrolin.ppinngapps.ppinngHDR.common.Settings.singleTapEnabled) {
			if (tapListener != null) {
				tapListener.onSingleTap();
			}
			// Returning true consumes the down event that was reported.
			touchLeft = true;
		}
		return touchLeft;
	}

	public void setOnSingleTapEventListener(SingleTapListener listener) {
		this.tapListener = listener;
	}

	/**
	 * This is the width of the strip at the right edge that is excluded from taps; for example, a
	 * width of 200 on a 1080-wide view accepts taps only at x below 880.
	 */
	public void setRadialViewWidth(int width) {
		this.radialViewWidth = width;
	}

	public void setUIHandler(Handler handler) {
		this.handler = handler;
	}
}
