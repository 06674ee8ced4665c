/*
 * Handles message code 1 by showing cmxImageView and starting autofocus, whose
 * AutoFocusDoneListener callback then takes the picture. Other message codes do nothing.
 */
package com.ralrolin.ppinngapps.ppinngHDR;

import android.os.Handler;
import android.os.Message;
import android.view.View;

// On message 1 shows the preview image and starts autofocus
class FocusHandler extends Handler {

    final CameraActivity activity;

    FocusHandler(CameraActivity cameraActivity)
    {

        activity = cameraActivity;
    }

    @Override
    public void handleMessage(Message message)
    {
        switch (message.what)
        {
            case 1:
                if (activity.cmxImageView != null)
                    activity.cmxImageView.setVisibility(View.VISIBLE);
                // With no camera, autofocus is skipped and no picture is taken for this message.
                if (activity.cameraPreview.getCamera() != null)
                    activity.cameraPreview.getCamera().autoFocus(new AutoFocusDoneListener(this));

        }
    }
}
