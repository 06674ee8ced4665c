package com.ralrolin.ppinngapps.ppinngHDR;

import android.os.SystemClock;

/**
 * Hides the zoom arc again once the given time has passed with no resetTimeout call, then ends.
 */
class IdleTimeoutThread extends Thread {
	private final long timeout;
	private final CameraActivity activity;
	private volatile long lastReset;

	IdleTimeoutThread(long timeout, CameraActivity activity) {
		this.timeout = timeout;
		this.activity = activity;
		this.lastReset = SystemClock.uptimeMillis();
	}

	void resetTimeout() {
		lastReset = SystemClock.uptimeMillis();
	}

	@Override
	public void run() {
		while(SystemClock.uptimeMillis() - lastReset < timeout) {
			SystemClock.sleep(50);
		}
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				activity.resetMainControls();
			}
		});
	}
}
