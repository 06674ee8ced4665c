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
		// Runs on every change, user or not. The preview thread restarts before the new exposure
		// is applied.
		this.activity.startPreviewThread();
		activity.cameraPreview.setExposure(progress, false);
	}

	@Override
	public void onStopTrackingTouch(SeekArc seekArc) {
		this.activity.startPreviewThread();
	}

}
