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
		long idle;
		// Sleeps until the timeout would end; a reset in between makes it sleep again.
		while((idle = SystemClock.uptimeMillis() - lastReset) < timeout) {
			SystemClock.sleep(timeout - idle);
		}
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// A screen closed meanwhile has dropped its controls.
				if(!activity.isDestroyed())
					activity.resetMainControls();
			}
		});
	}
}
