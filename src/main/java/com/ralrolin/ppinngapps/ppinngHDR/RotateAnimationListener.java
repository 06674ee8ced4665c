package com.ralrolin.ppinngapps.ppinngHDR;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;

import com.ralrolin.ppinngapps.ppinngHDR.common.Settings;

/**
 * Steps the round menu's sub-buttons in and out, one after another, as each animation ends.
 * CameraActivity.menuAnimationStep holds the step. Opening starts at 2 on the colour button and turns in
 * white balance (3), timer (4), burst mode (5) and burst interval (6); video mode stops after white
 * balance and HDR after the timer. Closing starts at 12 (burst mode), 14 (timer) or 15 (white
 * balance), hides each button as it ends, turns out the next one down, and hides the frame after
 * the colour button (16).
 */
class RotateAnimationListener implements Animation.AnimationListener {
	final CameraActivity activity;

	RotateAnimationListener(CameraActivity activity) {
		this.activity = activity;
	}

	private void turn(ImageButton button, int anim, int nextMode) {
		CameraActivity.menuAnimationStep = nextMode;
		button.setVisibility(View.VISIBLE);
		Animation animation = AnimationUtils.loadAnimation(activity, anim);
		animation.setAnimationListener(this);
		button.startAnimation(animation);
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		switch(CameraActivity.menuAnimationStep) {
		case 2:
			turn(activity.whiteBalanceButton, R.anim.rotate_setclock_but, 3);
			break;
		case 3:
			if(Settings.videoMode) {
				CameraActivity.menuAnimationStep = 0;
			} else {
				turn(activity.cameraTimerButton, R.anim.rotate_setclock_but, 4);
			}
			break;
		case 4:
			if(Settings.hdrEnabled) {
				CameraActivity.menuAnimationStep = 0;
			} else {
				turn(activity.burstModeButton, R.anim.rotate_setclock_but, 5);
			}
			break;
		case 5:
			turn(activity.burstIntervalButton, R.anim.rotate_setclock_but, 6);
			break;
		case 6:
			CameraActivity.menuAnimationStep = 0;
			break;
		case 12:
			activity.burstIntervalButton.setVisibility(View.GONE);
			activity.burstModeButton.setVisibility(View.GONE);
			turn(activity.cameraTimerButton, R.anim.rotate_setanticlock_but, 14);
			break;
		case 14:
			activity.cameraTimerButton.setVisibility(View.GONE);
			turn(activity.whiteBalanceButton, R.anim.rotate_setanticlock_but, 15);
			break;
		case 15:
			activity.whiteBalanceButton.setVisibility(View.GONE);
			turn(activity.colorEffectsButton, R.anim.rotate_setanticlock_but, 16);
			break;
		case 16:
			activity.colorEffectsButton.setVisibility(View.GONE);
			activity.camSettingsFrame.setVisibility(View.GONE);
			CameraActivity.menuAnimationStep = 0;
			break;
		default:
			break;
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}
}
