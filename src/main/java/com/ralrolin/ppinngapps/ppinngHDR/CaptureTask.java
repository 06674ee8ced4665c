package com.ralrolin.ppinngapps.ppinngHDR;

import android.os.AsyncTask;
import android.view.View;

import com.ralrolin.ppinngapps.ppinngHDR.common.Settings;

/**
 * Waits until activity.captureDeadline, showing the seconds left in the timer text, then takes the
 * shot: the timer's first shot through onShutterPressed, a later burst shot directly, as
 * onShutterPressed would start the burst again.
 */
class CaptureTask extends AsyncTask<Void, Integer, Void> {
	final CameraActivity activity;
	private final boolean burst;

	CaptureTask(CameraActivity activity) {
		this(activity, false, 0);
	}

	/**
	 * shotIndex is the bracket index the burst passes on; a burst shot is always a single frame.
	 */
	CaptureTask(CameraActivity activity, boolean burst, int shotIndex) {
		this.activity = activity;
		this.burst = burst;
	}

	@Override
	protected void onPreExecute() {
		// The controls stay dead until the shot is done; onStop restores them on a cancel.
		activity.clearClickListeners();
	}

	@Override
	protected Void doInBackground(Void... params) {
		long left = activity.captureDeadline - System.currentTimeMillis();
		while(left > 0) {
			// Seconds left rounded up, e.g. 1500 ms shows 2.
			publishProgress((int) ((left + 999) / 1000));
			try {
				Thread.sleep(Math.min(left, 1000));
			} catch(InterruptedException e) {
				// cancel(true) from onStop
				return null;
			}
			left = activity.captureDeadline - System.currentTimeMillis();
		}
		return null;
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		activity.cameraTimerText.setVisibility(View.VISIBLE);
		activity.cameraTimerText.setText(String.valueOf(values[0]));
	}

	@Override
	protected void onPostExecute(Void result) {
		activity.cameraTimerText.setVisibility(View.INVISIBLE);
		if(burst) {
			// One shot of the burst is used up; burstShotsLeft counts the shots left.
			Settings.burstShotsLeft--;
			activity.resetCaptureUi();
		} else {
			activity.onShutterPressed();
		}
	}
}
