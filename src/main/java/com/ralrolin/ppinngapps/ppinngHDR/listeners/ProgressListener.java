package com.ralrolin.ppinngapps.ppinngHDR.listeners;

public abstract interface ProgressListener {
	/**
	 * Reports an int progress value together with a status message.
	 */
	public abstract void onProgress(int progress, String message);
}
