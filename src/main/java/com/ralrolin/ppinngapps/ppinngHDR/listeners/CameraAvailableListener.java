package com.ralrolin.ppinngapps.ppinngHDR.listeners;

/**
 * Called by CameraPreview once the camera is open and its preview runs.
 */
public interface CameraAvailableListener {
    void onCameraAvailable();
}
