/*
 * Handles pinch zoom for TouchImageView by multiplying its currentZoom by each gesture step,
 * clamped to its minZoom and maxZoom, and applying the same step to its matrix. When the scaled
 * content no longer covers the view in either dimension, it scales about the view centre;
 * otherwise it scales about the fingers' focus point. view.fixTrans() runs after every step.
 */
package com.ralrolin.ppinngapps.ppinngHDR.customui;

import android.view.ScaleGestureDetector;

class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

    final TouchImageView view;

    ScaleListener(TouchImageView view) {
        this.view = view;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        float mScaleFactor = detector.getScaleFactor();
        float origScale = view.currentZoom;
        view.currentZoom *= mScaleFactor;
        if (view.currentZoom > view.maxZoom) {
            view.currentZoom = view.maxZoom;
            // When the zoom is clamped, the factor is redone so the matrix gets only the step that
            // reaches the limit: at zoom 2 with max 3 and a step of 2, the zoom becomes 3 and the
            // step becomes 1.5.
            mScaleFactor = view.maxZoom / origScale;
        } else if (view.currentZoom < view.minZoom) {
            view.currentZoom = view.minZoom;
            mScaleFactor = view.minZoom / origScale;
        }

        if (view.contentWidth * view.currentZoom <= view.viewWidth ||
                view.contentHeight * view.currentZoom <= view.viewHeight)
            view.matrix.postScale(mScaleFactor, mScaleFactor, view.viewWidth / 2, view.viewHeight / 2);
        else
            view.matrix.postScale(mScaleFactor, mScaleFactor,
                    detector.getFocusX(), detector.getFocusY());

        view.fixTrans();
        // Returning true marks the step as handled, so the detector measures the next factor from
        // this point.
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        // zoom mode
        view.touchMode = 2;
        return true;
    }
}
