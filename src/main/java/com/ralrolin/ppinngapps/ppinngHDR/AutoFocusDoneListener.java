/*
 * Calls takePicture on the focus handler's activity when autofocus reports back, whether focus
 * succeeded or failed.
 */
package com.ralrolin.ppinngapps.ppinngHDR;

import android.hardware.Camera;

// Takes the picture once autofocus has finished
class AutoFocusDoneListener implements Camera.AutoFocusCallback {


    final FocusHandler handler;

    AutoFocusDoneListener(FocusHandler focusHandler)
    {
        handler = focusHandler;
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera)
    {
        handler.activity.takePicture();
    }
}
