/*
 * Sets activity.stopped on every touch and returns false, so the touch is not consumed and the
 * view's normal handling still runs.
 */
package com.ralrolin.ppinngapps.ppinngHDR;

import android.view.MotionEvent;
import android.view.View;

// Records that the view has been touched
class TouchFlagListener implements View.OnTouchListener {

    final CameraActivity activity;

    TouchFlagListener(CameraActivity cameraActivity)
    {
        activity = cameraActivity;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        activity.stopped = true;
        return false;
    }
}
