/*
 * Clears activity.settingsMode, refreshes the settings adapter and shows the menu layout. It also
 * hides the video settings view and, when it is showing, the picture list.
 */
package com.ralrolin.ppinngapps.ppinngHDR;

import android.view.View;

// Leaves settings mode and shows the settings menu again
class ResetPanelClickListener implements View.OnClickListener {

    final CameraActivity activity;

    ResetPanelClickListener(CameraActivity cameraActivity)
    {
        activity = cameraActivity;
    }

    @Override
    public void onClick(View view)
    {
        activity.settingsMode = false;
        activity.settingsPanel.notifyDataSetChanged();
        activity.menuLayout.setVisibility(View.VISIBLE);
        activity.videoSettingsView.setVisibility(View.GONE);
        // pictureListLayout may be null, so it is checked before its visibility is read.
        if ((activity.pictureListLayout != null) && (activity.pictureListLayout.getVisibility() == View.VISIBLE))
            activity.pictureListLayout.setVisibility(View.GONE);
    }
}
