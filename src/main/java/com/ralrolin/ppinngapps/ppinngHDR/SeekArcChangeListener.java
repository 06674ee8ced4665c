package com.ralrolin.ppinngapps.ppinngHDR;

class SeekArcChangeListener implements SeekArcListener {

	final CameraActivity activity;

	SeekArcChangeListener(CameraActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onStartTrackingTouch(SeekArc seekArc) {

	}

	@Override
	public void onProgressChanged(SeekArc seekArc, int progress,
			boolean fromUser) {
		// Runs on every change, user or not. The idle timeout restarts before the new zoom
		// is applied.
		this.activity.restartIdleTimeout();
		activity.cameraPreview.setZoom(progress, false);
	}

	@Override
	public void onStopTrackingTouch(SeekArc seekArc) {
		this.activity.restartIdleTimeout();
	}

}
