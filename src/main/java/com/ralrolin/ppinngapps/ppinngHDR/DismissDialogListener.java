package com.ralrolin.ppinngapps.ppinngHDR;

import android.content.DialogInterface;

// Dialog button that does nothing besides closing the dialog
class DismissDialogListener implements DialogInterface.OnClickListener {

    final CameraActivity activity;

    DismissDialogListener(CameraActivity vActivity)
    {
        activity = vActivity;
    }

    /**
     * No action is taken for any button.
     */
    @Override
    public void onClick(DialogInterface dialog, int which)
    {
    }
}
