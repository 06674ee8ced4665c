/*
 * When the completion callback fires, switches the slide handle button's image to the back arrow
 * drawable.
 */
package com.ralrolin.ppinngapps.ppinngHDR;

class ArrowIconUpdater implements com.ralrolin.ppinngapps.ppinngHDR.customui.Completable {

    final CameraActivity activity;

    ArrowIconUpdater(CameraActivity cameraActivity)
    {
        activity = cameraActivity;
    }

    @Override
    public void onComplete()
    {
        activity.slideHandleButton.setImageResource(R.drawable.arrow_back);
    }
}
