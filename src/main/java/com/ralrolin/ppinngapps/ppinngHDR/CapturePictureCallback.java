/*
 * Handles each picture the camera delivers and drives the exposure bracket. In captureMode 3 every
 * picture becomes its own ImageBuffer, which is queued on fusionManager before FusionService is
 * started. Otherwise a three-shot chain runs through new callbacks. The callback whose burstIndex
 * is maxExposureCompensation applies that exposure, waits, then takes a picture handled with
 * minExposureCompensation and mode 1. That callback applies the minimum exposure, waits, then
 * takes a picture handled with index 0 and mode 2. The last callback resets exposure to 0, queues
 * the filled session and starts the service.
 */
package com.ralrolin.ppinngapps.ppinngHDR;

import android.content.Intent;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.view.View;

import com.ralrolin.ppinngapps.ppinngHDR.common.ImageBuffer;
import com.ralrolin.ppinngapps.ppinngHDR.common.Settings;
import com.ralrolin.ppinngapps.ppinngHDR.utils.BitmapUtils;

class CapturePictureCallback implements Camera.PictureCallback {
    final CameraActivity activity;

    /**
     * The exposure step this callback belongs to; it is compared with max and min compensation to
     * pick the next step.
     */
    private int burstIndex;
    /**
     * 0 starts a new session, 1 and 2 fill later planes of it, and 3 queues every picture on its
     * own.
     */
    private int captureMode;

    public CapturePictureCallback(CameraActivity activity,
            int burstIndex, int captureMode) {
        this.activity = activity;
        this.burstIndex = burstIndex;
        this.captureMode = captureMode;
    }

    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        // The picture size sizes the buffer and is passed to applyExposure.
        Camera.Size pictureSize = camera.getParameters().getPictureSize();
        if (3 == this.captureMode) {
            int level;
            // level is read before burstShotsLeft is reset. A level of 1 is still passed to the service
            // even though the setting drops to 0.
            if (this.activity.takingPhoto == false) {
                level = Settings.burstShotsLeft;
                // Only the last remaining burst shot zeroes the counter, shows the seek ball and
                // hides the count text; this method never decrements the counter in other cases.
                if (Settings.burstShotsLeft == 1) {
                    Settings.burstShotsLeft = 0;
                    this.activity.shutterButton
                            .setImageResource(R.drawable.shutter);
                    this.activity.seekBallButton.setVisibility(View.VISIBLE);
                    this.activity.burstCountText.setVisibility(View.INVISIBLE);
                }
                this.activity.shutterButton.setImageResource(R.drawable.shutter);
            } else {
                level = 0;
            }
            // The thread pool executor lets this task run alongside other AsyncTasks instead of
            // waiting on the serial default executor.
            PreviewFrameTask task = new PreviewFrameTask(activity, this.burstIndex);
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            final ImageBuffer img = new ImageBuffer();
            img.setSize(pictureSize.width, pictureSize.height);
            img.setName(BitmapUtils.formatFileName(System.currentTimeMillis(), this.activity, this.captureMode));
            img.setPlane(data, 0);
            img.setFormat(this.captureMode);
            this.activity.fusionManager.addItem(img);
            Intent mIntent = new Intent(this.activity.getApplicationContext(), FusionService.class);
            // The extra is a string with a leading space, so level 2 is sent as " 2", while the
            // bracket path sends "0".
            mIntent.putExtra("burst", " " + level);
            this.activity.startService(mIntent);
            return;
        }
        // Only mode 0 creates a session; modes 1 and 2 write into the existing one, so
        // activity.session must already be set when they run.
        if (this.captureMode == 0) {
            this.activity.session = new ImageBuffer();
            this.activity.session.setSize(pictureSize.width, pictureSize.height);
            this.activity.session.setName(BitmapUtils.formatFileName(System.currentTimeMillis(), this.activity, this.captureMode));
            this.activity.session.setReady(Settings.saveOriginals);
        }

        // The plane index is captureMode, so the three bracket shots fill planes 0, 1 and 2.
        this.activity.session.setPlane(data, this.captureMode);
        // If the preview or its camera is gone, the plane is stored but the chain stops and the
        // session is never queued.
        if ((this.activity.cameraPreview == null) || (this.activity.cameraPreview.getCamera() == null)) {
            return;
        }
        if (this.burstIndex == this.activity.maxExposureCompensation) {
            this.activity.cameraPreview.setPreviewEnabled(false);
            this.activity.cameraPreview.applyExposure(this.activity.maxExposureCompensation,
                    pictureSize.width, pictureSize.height);
            try {
                // The sleep blocks the callback's thread; element 0 is the delay before the second
                // shot and element 1 the delay before the third. An interrupt is only logged and
                // the picture is still taken.
                Thread.sleep(this.activity.exposureSequence(Settings.exposureDelay)[0]);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            this.activity.cameraPreview.getCamera().takePicture(null, null,
                    new CapturePictureCallback(this.activity,
                            this.activity.minExposureCompensation, 1));
        } else if (this.burstIndex == this.activity.minExposureCompensation) {
            this.activity.cameraPreview.applyExposure(this.activity.minExposureCompensation,
                    pictureSize.width, pictureSize.height);
            try {
                Thread.sleep(this.activity.exposureSequence(Settings.exposureDelay)[1]);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            this.activity.cameraPreview.getCamera().takePicture(null, null,
                    new CapturePictureCallback(this.activity, 0, 2));
        } else if ((this.burstIndex == 0) && (this.captureMode == 2)) {
            PreviewFrameTask task = new PreviewFrameTask(activity, this.burstIndex);
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            this.activity.cameraPreview.applyExposure(0, pictureSize.width, pictureSize.height);
            this.activity.fusionManager.addItem(this.activity.session);
            Intent mIntent = new Intent(this.activity.getApplicationContext(), FusionService.class);
            mIntent.putExtra("burst", "0");
            this.activity.startService(mIntent);
        }
    }
}
