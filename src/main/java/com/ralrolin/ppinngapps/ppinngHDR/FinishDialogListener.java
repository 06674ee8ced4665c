/*
 * Closes the camera activity by calling finish on the stored activity when the dialog button is
 * clicked.
 */
package com.ralrolin.ppinngapps.ppinngHDR;

import android.content.DialogInterface;

// Dialog button that closes the activity
class FinishDialogListener implements DialogInterface.OnClickListener {

    final CameraActivity activity;

    FinishDialogListener(CameraActivity vActivity)
    {
        activity = vActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        activity.finish();
    }
}
