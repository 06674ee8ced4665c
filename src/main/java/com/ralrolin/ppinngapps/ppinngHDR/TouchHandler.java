package com.ralrolin.ppinngapps.ppinngHDR;

import android.view.MotionEvent;
import android.view.View;

import com.ralrolin.ppinngapps.ppinngHDR.common.Settings;

/**
 * A long press on the shutter starts continuous shooting: single frames with HDR off, one after
 * another, until a tap on the shutter or back clears takingPhoto.
 */
class TouchHandler implements View.OnLongClickListener, View.OnTouchListener {
	final CameraActivity activity;
	private boolean tapStops = false;

	TouchHandler(CameraActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onLongClick(View view) {
		// Only a photo shutter that is not shooting yet starts it; video mode records on taps.
		if(Settings.videoMode || activity.takingPhoto) {
			return false;
		}
		// savedHdrEnabled brings HDR back when the shooting stops.
		activity.savedHdrEnabled = Settings.hdrEnabled;
		Settings.hdrEnabled = false;
		activity.hdrItem.setImageResource(R.drawable.hdr_off);
		activity.takingPhoto = true;
		activity.onShutterPressed();
		return true;
	}

	/**
	 * Leaves every touch unconsumed, so the shutter's click and long click still arrive. Each shot
	 * clears the shutter's click listener with the other controls, so a tap that begins while
	 * shooting goes to the click handler from here, which stops the shooting.
	 */
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		if(event.getAction() == MotionEvent.ACTION_DOWN) {
			tapStops = activity.takingPhoto;
		} else if(event.getAction() == MotionEvent.ACTION_UP && tapStops && activity.takingPhoto) {
			tapStops = false;
			activity.clickListener.onClick(view);
		}
		return false;
	}
}
