/*
 * Shows a recording clock. onPreExecute makes the timer text visible, the background loop
 * publishes the time since recordStart while recording is true, and onPostExecute hides and clears
 * the text once recording stops.
 */
package com.ralrolin.ppinngapps.ppinngHDR;

import android.os.AsyncTask;
import android.view.View;

class ElapsedTimeTask extends AsyncTask<Void, String, Void> {

	final CameraActivity activity;
	

	ElapsedTimeTask(CameraActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	protected Void doInBackground(Void... params) {
		while (this.activity.recording) {
			long seconds = (System.currentTimeMillis() - this.activity.recordStart) / 1000;
			// For 3,725 seconds this gives hours 1, minutes 2 and seconds 5, shown as 1:02:05;
			// minutes and seconds are padded to two digits, hours are not.
			String elapsed = (seconds / 3600) + ":"
					+ String.format("%02d", (int) ((seconds / 60) % 60)) + ":"
					+ String.format("%02d", (int) (seconds % 60));
			publishProgress(elapsed);
		}
		return null;
	}

	protected void resetTimerText(Void result) {
		this.activity.cameraTimerText.setVisibility(View.INVISIBLE);
		this.activity.cameraTimerText.setText("");
		super.onPostExecute(result);
	}

	protected void showElapsedTime(String... values) {
		this.activity.cameraTimerText.setText(values[0]);
	}

	@Override
	protected void onPostExecute(Void result) {
		resetTimerText(result);
	}

	@Override
	protected void onProgressUpdate(String... values) {
		showElapsedTime(values);
	}

	@Override
	protected void onPreExecute() {
		this.activity.cameraTimerText.setVisibility(View.VISIBLE);
		this.activity.cameraTimerText.setText("");
	}

}
