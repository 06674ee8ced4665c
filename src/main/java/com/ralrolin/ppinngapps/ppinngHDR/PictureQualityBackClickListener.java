/*
 * Returns from the picture quality option list to the settings menu by refreshing the settings
 * adapter and showing the menu layout.
 */
package com.ralrolin.ppinngapps.ppinngHDR;

import android.view.View;

// Shows the settings menu and hides the option dialog
class PictureQualityBackClickListener implements View.OnClickListener {

    final CameraActivity activity;

    PictureQualityBackClickListener(CameraActivity cameraActivity)
    {
        activity = cameraActivity;
    }

    @Override
    public void onClick(View view)
    {
        activity.settingsPanel.notifyDataSetChanged();
        activity.menuLayout.setVisibility(View.VISIBLE);
        // dialogLayout may be null, so it is checked before its visibility is read.
        if ((activity.dialogLayout != null) && (activity.dialogLayout.getVisibility() == View.VISIBLE))
            activity.dialogLayout.setVisibility(View.GONE);
    }
}
