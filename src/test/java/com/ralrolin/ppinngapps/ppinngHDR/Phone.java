package com.ralrolin.ppinngapps.ppinngHDR;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.os.Looper;

import com.ralrolin.ppinngapps.ppinngHDR.common.Constants;

import java.io.File;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/**
 * Test code doing the phone's part: a back and a front camera with their parameters, camcorder
 * profiles for both, and helpers that run the app's queued work.
 */
public class Phone {

	static void setUp() {
		setUp(2);
	}

	static void setUp(int cameras) {
		addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, "1280x960,640x480,320x240", "auto,on,off");
		if(cameras > 1) {
			addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT, "640x480,320x240", null);
		}
		int[] qualities = { CamcorderProfile.QUALITY_720P, CamcorderProfile.QUALITY_480P, CamcorderProfile.QUALITY_QVGA };
		int[][] sizes = { { 1280, 720 }, { 720, 480 }, { 320, 240 } };
		for(int id = 0; id < cameras; id++) {
			for(int i = id; i < qualities.length; i++) {
				ShadowCamcorderProfile.addProfile(id, qualities[i], ShadowCamcorderProfile.createProfile(0, qualities[i],
						2, 2, 2000000, 30, sizes[i][0], sizes[i][1], 3, 96000, 44100, 1));
			}
		}
		SensorCamera.pictures = 0;
		// the fusion queue is a singleton: drop what an earlier test left in it
		while(FusionManager.getInstance().getItemCount() > 0) {
			FusionManager.getInstance().removeItem(0);
		}
		deleteAll(new File(Constants.OUTPUT_DIR));
	}

	private static void addCamera(int id, int facing, String pictureSizes, String flashModes) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		info.facing = facing;
		ShadowCamera.addCameraInfo(id, info);
		Camera camera = Camera.open(id);
		Camera.Parameters params = camera.getParameters();
		params.set("picture-size-values", pictureSizes);
		params.set("picture-size", "640x480");
		params.set("zoom-supported", "true");
		params.set("max-zoom", "10");
		params.set("zoom", "0");
		params.set("whitebalance-values", "auto,daylight,cloudy-daylight");
		params.set("whitebalance", "auto");
		params.set("effect-values", "none,mono,sepia,negative");
		params.set("effect", "none");
		if(flashModes == null) {
			params.remove("flash-mode-values");
			params.remove("flash-mode");
		}
		camera.setParameters(params);
		camera.release();
	}

	static void deleteAll(File dir) {
		File[] files = dir.listFiles();
		if(files != null) {
			for(File f : files) {
				f.delete();
			}
		}
	}

	/**
	 * Starts the camera screen the way the launcher does.
	 */
	static ActivityController<CameraActivity> launch() {
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		ActivityController<CameraActivity> controller = Robolectric.buildActivity(CameraActivity.class, intent);
		controller.setup().visible();
		idle();
		return controller;
	}

	static void idle() {
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Lets the given seconds pass on the main looper, running what falls due.
	 */
	static void pass(double seconds) {
		ShadowLooper.idleMainLooper((long) (seconds * 1000), java.util.concurrent.TimeUnit.MILLISECONDS);
	}

	/**
	 * Runs the services the app started, as the system would, and waits for their worker threads.
	 * Returns how many ran.
	 */
	static int runServices() {
		Application app = RuntimeEnvironment.getApplication();
		int count = 0;
		Intent intent;
		while((intent = shadowOf(app).getNextStartedService()) != null) {
			FusionService service = Robolectric.buildService(FusionService.class, intent).create().startCommand(0, ++count).get();
			Looper looper = ReflectionHelpers.getField(service, "mServiceLooper");
			shadowOf(looper).idle();
			idle();
		}
		return count;
	}

	interface Condition {
		boolean met();
	}

	/**
	 * Plays the phone until the condition is met: idles the main looper, finishes a requested
	 * autofocus, runs started services and gives background tasks time, for at most ten seconds.
	 */
	static void until(CameraActivity activity, Condition condition) {
		// Counted in steps: the sandbox's clock only moves when the app or a test moves it.
		for(int step = 0; step < 2000; step++) {
			idle();
			if(condition.met()) {
				return;
			}
			Camera camera = (activity != null && activity.cameraPreview != null) ? activity.cameraPreview.getCamera() : null;
			if(camera != null && shadowOf(camera).hasRequestedAutoFocus()) {
				shadowOf(camera).invokeAutoFocusCallback(true, camera);
			}
			runServices();
			try {
				Thread.sleep(5);
			} catch(InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		throw new AssertionError("the phone waited ten seconds in vain");
	}

	static File[] saved() {
		File[] files = new File(Constants.OUTPUT_DIR).listFiles();
		return files == null ? new File[0] : files;
	}
}
