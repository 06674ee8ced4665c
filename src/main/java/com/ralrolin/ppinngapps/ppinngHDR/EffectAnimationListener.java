/*
 * Sets the effects settings button back to the efx drawable when the animation it listens to ends;
 * start and repeat events do nothing.
 */
package com.ralrolin.ppinngapps.ppinngHDR;

import android.view.animation.Animation;

// Restores the effects icon once the animation ends
class EffectAnimationListener implements Animation.AnimationListener {

    final CameraActivity activity;

    EffectAnimationListener(CameraActivity cameraActivity)
    {
        activity = cameraActivity;
    }

    @Override
    public void onAnimationEnd(Animation animation)
    {
        // This runs at the end of whichever animation this listener is attached to.
        activity.camSettingsButton.setImageResource(R.drawable.efx);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }
}
