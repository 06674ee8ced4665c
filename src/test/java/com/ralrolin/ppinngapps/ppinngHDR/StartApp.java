/*
 * Finds the app's launcher activity in the package manager and builds it through its full
 * lifecycle, then lets the main looper settle. It then measures, lays out and draws the window off
 * screen into a PNG and prints whether the camera is open.
 */
package com.ralrolin.ppinngapps.ppinngHDR;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start example (README): Robolectric plays the phone, the app is launched as the launcher
 * does, and the camera screen is shown in target/camera-screen.png. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		Phone.setUp();
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0);
		// Takes the first match and loads it by name, so it fails with an index error when the
		// package has no launcher entry.
		Class<? extends Activity> main = Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(main, launch).setup().visible().get();
		Phone.idle();

		View screen = activity.getWindow().getDecorView();
		// Measuring and laying out explicitly gives the decor view a 1280x720 size; without this,
		// drawing onto the bitmap could use a zero size.
		screen.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY));
		screen.layout(0, 0, 1280, 720);
		Bitmap shot = Bitmap.createBitmap(1280, 720, Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(shot));
		// The path is relative to the working directory, and opening it fails when target does not
		// exist.
		FileOutputStream out = new FileOutputStream("target/camera-screen.png");
		shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// The cast requires the launcher activity to be CameraActivity; any other class throws
		// ClassCastException here.
		System.out.println("Camera screen is up: " + activity.getClass().getSimpleName() + " (launcher activity of "
				+ activity.getPackageName() + "), camera " + (((CameraActivity) activity).cameraPreview.getCamera() != null ? "open" : "closed")
				+ "; screenshot in target/camera-screen.png");
	}
}
