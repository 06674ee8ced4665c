/*
 * Receives the media scanner's completion callback for a scanned file and does nothing with the
 * path or URI passed to it.
 */
package com.ralrolin.ppinngapps.ppinngHDR;

import android.media.MediaScannerConnection;
import android.net.Uri;

// OnScanCompletedListener on result from Media scanning
class MediaScanListener implements MediaScannerConnection.OnScanCompletedListener {

    final CameraActivity activity;

    MediaScanListener(CameraActivity cameraActivity)
    {
        activity = cameraActivity;
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
   }
}
