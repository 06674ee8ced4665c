package com.ralrolin.ppinngapps.ppinngHDR;

import android.content.DialogInterface;

// Dialog button that resets the settings to their defaults
class ConfirmDialogListener implements DialogInterface.OnClickListener {

    final CameraActivity activity;

    ConfirmDialogListener(CameraActivity cameraActivity)
    {
        activity = cameraActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // Resets on any button index; which is not checked.
        activity.resetToDefaults();
    }
}
