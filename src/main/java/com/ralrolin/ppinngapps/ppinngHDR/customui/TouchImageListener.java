/*
 * Touch handler for TouchImageView that pans the image and detects clicks. Every event is first
 * passed to the view's scale detector. A down event records the start point and enters drag mode
 * 1. A move in that mode shifts the matrix by the permitted delta and clamps it, and an up event
 * leaves drag mode. After every event the matrix is reapplied and the view redrawn, and the event
 * is always consumed.
 */
package com.ralrolin.ppinngapps.ppinngHDR.customui;

import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

class TouchImageListener implements View.OnTouchListener {
	final TouchImageView view;

	TouchImageListener(TouchImageView touchImageView) {
		this.view = touchImageView;
	}

	public boolean onTouch(View touchedView, MotionEvent motionEvent) {
		this.view.scaleDetector.onTouchEvent(motionEvent);
		PointF point = new PointF(motionEvent.getX(),
				motionEvent.getY());

		switch (motionEvent.getAction()) {

		case MotionEvent.ACTION_DOWN:
			this.view.lastPoint.set(point);
			this.view.startPoint.set(this.view.lastPoint);
			this.view.touchMode = 1;
			break;

		case MotionEvent.ACTION_MOVE:
			if (this.view.touchMode == 1) {
				float dx = point.x - this.view.lastPoint.x;
				float dy = point.y - this.view.lastPoint.y;
				// getFixDragTrans returns zero on an axis where the zoomed content fits inside the
				// view, so that axis does not pan.
				float fixTransX = this.view.getFixDragTrans(dx,
						this.view.viewWidth, this.view.contentWidth
								* this.view.currentZoom);

				float fixTransY = this.view.getFixDragTrans(dy,
						this.view.viewHeight, this.view.contentHeight
								* this.view.currentZoom);
				this.view.matrix.postTranslate(fixTransX, fixTransY);
				// Clamps the new translation back into range, so dragging cannot expose empty
				// space past the content edges.
				this.view.fixTrans();
				// Storing the current point makes the next move a delta from here rather than from
				// the start.
				this.view.lastPoint.set(point.x, point.y);
			}
			break;

		case MotionEvent.ACTION_UP:
			this.view.touchMode = 0;
			// The differences are truncated to int, so a release 2.9 px away on both axes still
			// counts as a click, while 3 px does not.
			int xDiff = (int) Math.abs(point.x - this.view.startPoint.x);
			int yDiff = (int) Math.abs(point.y - this.view.startPoint.y);
			// A release close to the start point counts as a click
			if ((xDiff < 3) && (yDiff < 3)) 
				this.view.performClick();
			
			break;

		case MotionEvent.ACTION_POINTER_UP:
			this.view.touchMode = 0;
			break;
		}

		this.view.setImageMatrix(this.view.matrix);
		this.view.invalidate();
		return true;
	}
}
