package com.ralrolin.ppinngapps.ppinngHDR;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.ralrolin.ppinngapps.ppinngHDR.common.Settings;
import com.ralrolin.ppinngapps.ppinngHDR.listeners.CameraAvailableListener;
import com.ralrolin.ppinngapps.ppinngHDR.utils.BitmapUtils;

import java.io.IOException;
import java.util.List;

/**
 * The camera preview. Opens the camera chosen by Settings.currentCamera with its saved picture size,
 * colour effect and white balance, keeps the latest preview frame, and sets the exposure and zoom
 * that the captures and the zoom arc ask for.
 */
class CameraPreview extends SurfaceView implements SurfaceHolder.Callback, Camera.PreviewCallback {
	private Camera camera = null;
	private SurfaceHolder holder = null;
	private CameraAvailableListener cameraListener = null;
	private Camera.Size previewSize = null;
	private byte[] previewBuffer = null;
	private boolean previewEnabled = true;
	private boolean hdrCapture = false;

	CameraPreview(Context context) {
		super(context);
		holder = getHolder();
		holder.addCallback(this);
	}

	/**
	 * The listener is told once the camera is open, so it can list the picture sizes.
	 */
	void setCameraAvailableListener(CameraAvailableListener listener) {
		cameraListener = listener;
	}

	Camera getCamera() {
		return camera;
	}

	void startCamera() {
		if(camera != null) {
			return;
		}
		try {
			camera = Camera.open(Settings.currentCamera);
		} catch(RuntimeException e) {
			e.printStackTrace();
			return;
		}
		applyPictureSize();
		Camera.Parameters params = camera.getParameters();
		if(isSupported(Settings.colorEffect, params.getSupportedColorEffects())) {
			params.setColorEffect(Settings.colorEffect);
		}
		if(isSupported(Settings.whiteBalance, params.getSupportedWhiteBalance())) {
			params.setWhiteBalance(Settings.whiteBalance);
		}
		camera.setParameters(params);
		previewSize = params.getPreviewSize();
		// An NV21 frame holds width * height * 3 / 2 bytes.
		previewBuffer = new byte[previewSize.width * previewSize.height * 3 / 2];
		previewEnabled = true;
		camera.setPreviewCallback(this);
		showPreview();
		if(cameraListener != null) {
			cameraListener.onCameraAvailable();
		}
	}

	/**
	 * The back camera keeps its size in backPictureWidth x backPictureHeight, the front one in
	 * frontPictureWidth x frontPictureHeight; 0 means none was chosen yet.
	 */
	void applyPictureSize() {
		int width = (Settings.currentCamera == 0) ? Settings.backPictureWidth : Settings.frontPictureWidth;
		int height = (Settings.currentCamera == 0) ? Settings.backPictureHeight : Settings.frontPictureHeight;
		if(camera != null && width > 0 && height > 0) {
			Camera.Parameters params = camera.getParameters();
			params.setPictureSize(width, height);
			camera.setParameters(params);
		}
	}

	void stopCamera() {
		if(camera != null) {
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	void restartCamera() {
		stopCamera();
		startCamera();
	}

	private void showPreview() {
		try {
			camera.setPreviewDisplay(holder);
		} catch(IOException e) {
			e.printStackTrace();
		}
		camera.startPreview();
	}

	@Override
	public void surfaceCreated(SurfaceHolder surfaceHolder) {
		if(camera != null) {
			showPreview();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
		if(camera != null) {
			camera.stopPreview();
			showPreview();
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
		if(camera != null) {
			camera.stopPreview();
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera cam) {
		// Frames are not copied while an exposure bracket is being taken.
		if(previewEnabled && data != null) {
			if(data.length != previewBuffer.length) {
				previewBuffer = new byte[data.length];
			}
			System.arraycopy(data, 0, previewBuffer, 0, data.length);
		}
	}

	/**
	 * The latest NV21 preview frame; before the first frame it is a black buffer of preview size.
	 */
	byte[] getCurrentPreviewBuffer() {
		return previewBuffer;
	}

	Camera.Size getPreviewSize() {
		return previewSize;
	}

	List getSupportedWhiteBalances() {
		return (camera != null) ? camera.getParameters().getSupportedWhiteBalance() : null;
	}

	List getSupportedColorEffects() {
		return (camera != null) ? camera.getParameters().getSupportedColorEffects() : null;
	}

	boolean isSupported(String value, List list) {
		return BitmapUtils.containsString(value, list);
	}

	void setcoloreffect(String effect) {
		if(camera != null) {
			Camera.Parameters params = camera.getParameters();
			if(isSupported(effect, params.getSupportedColorEffects())) {
				params.setColorEffect(effect);
				camera.setParameters(params);
			}
		}
	}

	void setwhitebalance(String balance) {
		if(camera != null) {
			Camera.Parameters params = camera.getParameters();
			if(isSupported(balance, params.getSupportedWhiteBalance())) {
				params.setWhiteBalance(balance);
				camera.setParameters(params);
			}
		}
	}

	/**
	 * 0 when the camera cannot zoom.
	 */
	int getMaxZoom() {
		if(camera != null && camera.getParameters().isZoomSupported()) {
			return camera.getParameters().getMaxZoom();
		}
		return 0;
	}

	/**
	 * Driven by the zoom arc: progress is the zoom step. smooth asks for the camera's smooth zoom
	 * where it has one.
	 */
	void setZoom(int progress, boolean smooth) {
		if(camera != null) {
			Camera.Parameters params = camera.getParameters();
			if(params.isZoomSupported()) {
				int zoom = Math.min(Math.max(progress, 0), params.getMaxZoom());
				if(smooth && params.isSmoothZoomSupported()) {
					camera.startSmoothZoom(zoom);
				} else {
					params.setZoom(zoom);
					camera.setParameters(params);
				}
			}
		}
	}

	/**
	 * Sets the exposure compensation and picture size of the next shot while the preview runs.
	 */
	void prepareCapture(int exposure, int width, int height) {
		Camera.Parameters params = camera.getParameters();
		params.setExposureCompensation(exposure);
		params.setPictureSize(width, height);
		camera.setParameters(params);
	}

	/**
	 * Between the shots of a bracket: sets the next exposure and restarts the preview, which
	 * takePicture stopped. Exposure 0 after an HDR bracket ends it and copies preview frames again.
	 */
	void applyExposure(int exposure, int width, int height) {
		prepareCapture(exposure, width, height);
		if(exposure == 0 && hdrCapture) {
			hdrCapture = false;
			previewEnabled = true;
		}
		camera.startPreview();
	}

	void setHdrCapture(boolean hdr) {
		hdrCapture = hdr;
	}

	void setPreviewEnabled(boolean enabled) {
		previewEnabled = enabled;
	}
}
