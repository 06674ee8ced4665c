package com.ralrolin.ppinngapps.ppinngHDR;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Camera;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PhotoTest {

	@Before
	public void setUp() {
		Phone.setUp();
	}

	private CameraActivity launch(boolean hdr, boolean counter, boolean originals) {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("HDR", hdr)
				.putBoolean("stabilization-counter", counter).putBoolean("originals", originals).commit();
		return Phone.launch().get();
	}

	private static int grey(Bitmap bitmap, int x) {
		return Color.green(bitmap.getPixel(x, bitmap.getHeight() / 2));
	}

	private static File named(String end) {
		for(File f : Phone.saved()) {
			if(f.getName().endsWith(end)) {
				return f;
			}
		}
		throw new AssertionError("no " + end + " among " + Arrays.toString(Phone.saved()));
	}

	@Test
	public void singleShotSavesOneHdrOffJpeg() {
		final CameraActivity activity = launch(false, false, false);
		activity.shutterButton.performClick();
		Phone.until(activity, () -> Phone.saved().length == 1 && activity.shutterButton.hasOnClickListeners());
		File photo = Phone.saved()[0];
		assertTrue(photo.getName(), photo.getName().endsWith("_HDR_OFF.jpg"));
		assertEquals(1, SensorCamera.pictures);
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				shadowOf(activity.getContentResolver()).getInsertStatements().get(0).getUri());
		assertEquals(View.VISIBLE, activity.seekBallButton.getVisibility());
	}

	@Test
	public void hdrShotFusesTheBracketAndSavesOriginals() {
		final CameraActivity activity = launch(true, false, true);
		final List<Integer> progress = new ArrayList<>();
		FusionManager.getInstance().setListener((p, name) -> progress.add(p));
		activity.shutterButton.performClick();
		Phone.until(activity, () -> Phone.saved().length == 4 && activity.shutterButton.hasOnClickListeners());
		assertEquals(3, SensorCamera.pictures);
		Bitmap fused = BitmapFactory.decodeFile(named("_HDR.jpg").getPath());
		Bitmap normal = BitmapFactory.decodeFile(named("_EV_NORMAL.jpg").getPath());
		Bitmap high = BitmapFactory.decodeFile(named("_EV_HIGH.jpg").getPath());
		Bitmap low = BitmapFactory.decodeFile(named("_EV_LOW.jpg").getPath());
		int right = fused.getWidth() - 1;
		assertTrue(grey(high, right) > 250 && grey(fused, right) < grey(high, right) - 10);
		assertTrue(grey(low, 0) < 3 && grey(fused, 0) > grey(normal, 0) + 2);
		assertEquals(Integer.valueOf(100), progress.get(progress.size() - 1));
		assertTrue(progress.size() > 1);
		FusionManager.getInstance().setListener(null);
	}

	@Test
	public void hdrShotAfterTheStabilizationCounter() {
		final CameraActivity activity = launch(true, true, false);
		activity.shutterButton.performClick();
		Bitmap screen = Bitmap.createBitmap(activity.cmxImageView.getWidth(), activity.cmxImageView.getHeight(), Bitmap.Config.ARGB_8888);
		for(int second = 0; second < 3; second++) {
			assertEquals(0, SensorCamera.pictures);
			Phone.pass(1);
			activity.cmxImageView.draw(new Canvas(screen));
		}
		Phone.until(activity, () -> Phone.saved().length == 1 && activity.shutterButton.hasOnClickListeners());
		assertEquals(3, SensorCamera.pictures);
		named("_HDR.jpg");
	}

	@Test
	public void cameraWithoutExposureCompensationTakesASingleShot() {
		Camera camera = Camera.open(0);
		camera.getParameters().set("exposure-compensation-step", "0");
		camera.getParameters().set("max-exposure-compensation", "0");
		camera.release();
		final CameraActivity activity = launch(true, false, false);
		activity.shutterButton.performClick();
		Phone.until(activity, () -> Phone.saved().length == 1 && activity.shutterButton.hasOnClickListeners());
		assertEquals(activity.getString(R.string.camera_not_supporting_hdr), ShadowToast.getTextOfLatestToast());
		named("_HDR_OFF.jpg");
	}
}
