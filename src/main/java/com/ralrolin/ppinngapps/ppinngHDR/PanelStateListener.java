/*
 * On each event, closes the sliding drawer if the menu layout is visible or opens it if the layout
 * is gone, then shows the forward arrow.
 */
package com.ralrolin.ppinngapps.ppinngHDR;

import android.view.View;

import com.ralrolin.ppinngapps.ppinngHDR.customui.SimpleListener;

class PanelStateListener implements SimpleListener {

    final CameraActivity activity;

    PanelStateListener(CameraActivity cameraActivity) {

        activity = cameraActivity;
    }

    @Override
    public void onEvent()
    {
        if ((activity.menuLayout != null) && (activity.menuLayout.getVisibility() == View.VISIBLE))
            activity.slidingDrawer.animateClose();
        else if ((activity.menuLayout != null) && (activity.menuLayout.getVisibility() == View.GONE))
            activity.slidingDrawer.animateOpen();
        // Set in every case, including when menuLayout is null or INVISIBLE.
        activity.slideHandleButton.setImageResource(R.drawable.arrow_fwd);
    }
}
