package com.ralrolin.ppinngapps.ppinngHDR.listeners;

public abstract interface SingleTapListener {
	/**
	 * CMXImageView calls this on a touch-down left of the radial view strip.
	 */
	public abstract void onSingleTap();
}
