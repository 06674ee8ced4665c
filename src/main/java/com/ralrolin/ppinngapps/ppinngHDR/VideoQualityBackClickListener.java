package com.ralrolin.ppinngapps.ppinngHDR;

import android.view.View;

// Back button of a video settings list: hides the list and shows the video settings again
class VideoQualityBackClickListener implements View.OnClickListener {

    final CameraActivity activity;

    VideoQualityBackClickListener(CameraActivity cameraActivity)
    {
        activity = cameraActivity;
    }

    @Override
    public void onClick(View view)
    {
        activity.dialogLayout.setVisibility(View.GONE);
        activity.videoSettingsView.setVisibility(View.VISIBLE);
    }
}
