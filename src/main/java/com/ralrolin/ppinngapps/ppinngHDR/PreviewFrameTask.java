/*
 * Grabs the current camera preview frame as a Bitmap after a shot and then resumes capturing.
 * doInBackground builds the Bitmap from the preview buffer off the UI thread. onPostExecute passes
 * it to onFrameReady, which plays the capture animation, restarts the preview and restores the
 * shutter and seek ball. Control then returns to onShutterPressed, or the burst continues with a
 * new CaptureTask while shots remain.
 */
package com.ralrolin.ppinngapps.ppinngHDR;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.ralrolin.ppinngapps.ppinngHDR.common.Settings;
import com.ralrolin.ppinngapps.ppinngHDR.utils.BitmapUtils;

class PreviewFrameTask extends AsyncTask {

    final CameraActivity activity;
    /**
     * Passed unchanged to the next CaptureTask of a burst.
     */
    int shotIndex;

    public PreviewFrameTask(CameraActivity activity, int shotIndex) {
        this.activity = activity;
        this.shotIndex = shotIndex;
    }

    private void showCaptureAnimation(Bitmap bitmap) {
        ImageView animationImageView = ((ImageView)activity.findViewById(R.id.animationView));
        animationImageView.setImageBitmap(bitmap);
        animationImageView.setVisibility(View.VISIBLE);
        animationImageView.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.hyperspace_jump));
    }

    protected Bitmap captureFrame(Void... voids)
    {
        // Reads the preview buffer and preview size as they are when the background thread runs;
        // getPreviewSize is called once for width and once for height.
        return BitmapUtils.decodeYuv(activity.cameraPreview.getCurrentPreviewBuffer(), activity.cameraPreview.getPreviewSize().width, activity.cameraPreview.getPreviewSize().height);
    }

    protected void onFrameReady(Bitmap bitmap)
    {
        this.showCaptureAnimation(bitmap);
        // Preview is resumed here, before any next burst shot is scheduled below.
        activity.cameraPreview.getCamera().startPreview();
        activity.shutterButton.setImageResource(R.drawable.shutter);
        activity.seekBallButton.setVisibility(View.VISIBLE);
        // While takingPhoto is set, control goes back to onShutterPressed and none of the burst
        // handling below runs.
        if (activity.takingPhoto)
            activity.onShutterPressed();
        else
        {
            // Restored before the burst test below, so the saved HDR flag decides whether another
            // burst shot is scheduled; with HDR saved as on, the burst stops here.
            Settings.hdrEnabled = activity.savedHdrEnabled;
            // Example: burstCount 5 and burstShotsLeft 4 show "Taking Photo (3/5)".
            if ((Settings.burstCount > 0) && (!activity.takingPhoto))
                activity.burstCountText.setText("Taking Photo (" + (Settings.burstCount - Settings.burstShotsLeft + 2) + "/" + Settings.burstCount + ")");
            // burstShotsLeft 0 re-enables the click listeners.
            if (Settings.burstShotsLeft == 0)
                activity.setClickListeners();

            // Schedule the next shot of the burst after the configured delay
            if ((Settings.burstCount > 0) && (Settings.burstShotsLeft > 1) && (!Settings.hdrEnabled) && (!activity.takingPhoto)) {
                activity.shutterButton.setImageResource(R.drawable.shutter_on);
                activity.seekBallButton.setVisibility(View.INVISIBLE);
                // burstInterval is used as seconds: 3 sets captureDeadline 3000 ms ahead; zero or
                // negative means no delay.
                if (Settings.burstInterval > 0)
                    activity.captureDeadline = (System.currentTimeMillis() + 1000*Settings.burstInterval);
                else
                    activity.captureDeadline = System.currentTimeMillis();
                // The burst continues only while burstShotsLeft exceeds 1 and hdrEnabled is false; the
                // same shotIndex is passed on.
                activity.captureTask = new CaptureTask(activity,true,shotIndex);
                activity.captureTask.execute();
            } else {
                // Hides the counter whenever no further shot is scheduled, for example when
                // burstCount is 0 or only one shot is left.
                activity.burstCountText.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // Runs on a background thread; the params are ignored.
        return captureFrame();
    }

    @Override
    protected void onPostExecute(Object result) {
        // AsyncTask runs this on the UI thread, which the view updates in onFrameReady need.
        onFrameReady((Bitmap)result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
}
