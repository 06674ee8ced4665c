/*
 * Handles a dialog button click by taking no action, so choosing this button changes no camera or
 * settings state.
 */
package com.ralrolin.ppinngapps.ppinngHDR;

import android.content.DialogInterface;

// Cancel button of a confirm dialog
class CancelDialogListener implements DialogInterface.OnClickListener {

    final CameraActivity activity;

    CancelDialogListener(CameraActivity cameraActivity)
    {
        activity = cameraActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
    }
}
