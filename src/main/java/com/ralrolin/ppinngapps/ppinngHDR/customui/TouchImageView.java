/*
 * ImageView that draws its drawable through a matrix, fitting the drawable to the view and letting
 * the user drag it when it is larger than the view. On measurement at zoom 1, the drawable is
 * scaled to fit and centered, and contentWidth and contentHeight record its fitted size.
 * TouchImageListener translates the matrix during drags, and fixTrans pulls the translation back
 * into range. Every bounds check multiplies the content size by currentZoom.
 */
package com.ralrolin.ppinngapps.ppinngHDR.customui;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

public class TouchImageView extends ImageView {
	Context context;
	Matrix matrix;
	/**
	 * 1 while a single-finger drag is active, 0 otherwise.
	 */
	int touchMode = 0;
	PointF lastPoint = new PointF();
	PointF startPoint = new PointF();

	float minZoom = 1.0F;
	float maxZoom = 3.0F;
	float currentZoom = 1.0F;

	/**
	 * Reused buffer for the nine matrix entries, so that reading the translation allocates
	 * nothing.
	 */
	float[] matrixValues;

	ScaleGestureDetector scaleDetector;

	int viewWidth;
	int viewHeight;

	protected float contentWidth;
	protected float contentHeight;
	int prevWidth;
	int prevHeight;

	public TouchImageView(Context context) {
		super(context);
		init(context);
	}

	public TouchImageView(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		init(context);
	}

	private void init(Context context) {
		// Clickability lets the listener's performClick deliver short taps as clicks.
		super.setClickable(true);
		this.context = context;
		this.scaleDetector = new ScaleGestureDetector(context,
				new ScaleListener(this));
		this.matrix = new Matrix();
		this.matrixValues = new float[9];
		setImageMatrix(this.matrix);
		// MATRIX scale type makes ImageView draw with the image matrix instead of its own fitting.
		setScaleType(ImageView.ScaleType.MATRIX);
		setOnTouchListener(new TouchImageListener(this));
	}

	// Returns the translation needed to keep the content within its allowed range
	float getFixTrans(float trans, float viewSize, float contentSize) {
		float fix = 0.0F;
		float maxTrans;
		float minTrans;

		// When content fits, it may sit anywhere from 0 to the free space; when it is larger,
		// translation runs from viewSize minus contentSize up to 0, so no gap shows at the edges.
		// For example, with view 100 and content 150 the range is -50 to 0, so trans 10 gives fix
		// -10 and trans -60 gives fix 10.
		if (contentSize <= viewSize) {
			maxTrans = viewSize - contentSize;
			minTrans = 0.0F;
		} else {
			minTrans = viewSize - contentSize;
			maxTrans = 0.0F;
		}
		if (trans < minTrans) {
			fix = -trans + minTrans;
		} else if (trans > maxTrans) {
			fix = -trans + maxTrans;
		}
		return fix;
	}

	void fixTrans() {
		this.matrix.getValues(this.matrixValues);
		float transX = this.matrixValues[Matrix.MTRANS_X];
		float transY = this.matrixValues[Matrix.MTRANS_Y];
		float fixTransX = getFixTrans(transX, this.viewWidth, this.contentWidth
				* this.currentZoom);
		float fixTransY = getFixTrans(transY, this.viewHeight, this.contentHeight
				* this.currentZoom);
		if ((fixTransX != 0.0F) || (fixTransY != 0.0F)) 
			this.matrix.postTranslate(fixTransX, fixTransY);
		
	}

	float getFixDragTrans(float delta, float viewSize, float contentSize) {
		float drag = 0.0F;
		// Content that fits the view is never dragged; larger content moves by the full delta.
		if (contentSize <= viewSize)
			drag = 0.0F; 
		else
			drag = delta; 
		return drag;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		this.viewWidth = View.MeasureSpec.getSize(widthMeasureSpec);
		this.viewHeight = View.MeasureSpec.getSize(heightMeasureSpec);
 
		if (((this.prevHeight != this.viewWidth) || (this.prevHeight != this.viewHeight)) && (this.viewWidth != 0) && (this.viewHeight != 0)) {
			// Stores the measured size for comparison on the next measurement.
			this.prevHeight = this.viewHeight;
			this.prevWidth = this.viewWidth;

			// Fit the image to the view and center it when not zoomed
			if (this.currentZoom == 1.0F) {
				Drawable drawable = getDrawable();
				// Returns before fixTrans when there is nothing with a size to fit.
				if ((drawable == null)
						|| (drawable.getIntrinsicWidth() == 0)
						|| (drawable.getIntrinsicHeight() == 0))
					return;
				
				int intrinsicWidth = drawable.getIntrinsicWidth();
				int intrinsicHeight = drawable.getIntrinsicHeight();
				// Fitting uses the smaller ratio; for example, a 4000x3000 drawable in a 1080x1920
				// view gives scale 0.27, a 1080x810 image, offsets of 0 and 555, and content size
				// 1080x810.
				float scaleX = (float) this.viewWidth / intrinsicWidth;
				float scaleY = (float) this.viewHeight / intrinsicHeight;
				float scale = Math.min(scaleX, scaleY);
				this.matrix.setScale(scale, scale);

				float freeHeight = this.viewHeight - scale * intrinsicHeight;
				float freeWidth = this.viewWidth - scale * intrinsicWidth;
				float offsetY = freeHeight / 2.0F;
				float offsetX = freeWidth / 2.0F;
				this.matrix.postTranslate(offsetX, offsetY);
				// Subtracting both margins leaves exactly the fitted image size.
				this.contentWidth = (this.viewWidth - 2.0F * offsetX);
				this.contentHeight = (this.viewHeight - 2.0F * offsetY);
				setImageMatrix(this.matrix);
			}
 
			// Runs at any zoom, so a size change re-clamps the current translation.
			fixTrans();
		}
	} 
	public void setMaxZoom(float maxZoom) {
		this.maxZoom = maxZoom;
	}
}
