/*
 * Takes photos on the simulated phone and checks the files written to the output folder: single
 * shots, HDR brackets fused from three exposures, the stabilization countdown, timer and burst,
 * long-press shooting and a camera without exposure compensation. launch stores the HDR, counter
 * and originals preferences before the camera screen starts. Each test then clicks or touches the
 * shutter and lets Phone.until run loopers, autofocus and services until the expected files exist.
 * The last tests call the naming, exposure-delay and native fusion code directly. Static Settings
 * fields that a test changes are set back at its end.
 */
package com.ralrolin.ppinngapps.ppinngHDR;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.widget.TextView;
import android.provider.MediaStore;
import android.view.View;

import com.ralrolin.ppinngapps.ppinngHDR.Native.FusionCallback;
import com.ralrolin.ppinngapps.ppinngHDR.Native.NativeFusion;
import com.ralrolin.ppinngapps.ppinngHDR.common.Constants;
import com.ralrolin.ppinngapps.ppinngHDR.common.Settings;
import com.ralrolin.ppinngapps.ppinngHDR.utils.BitmapUtils;
import com.ralrolin.ppinngapps.ppinngHDR.utils.ImageSaver;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PhotoTest {

	@Before
	public void setUp() {
		Phone.setUp();
	}

	/**
	 * The preferences are committed before the screen is built, so the activity reads them when it
	 * starts.
	 */
	private CameraActivity launch(boolean hdr, boolean counter, boolean originals) {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("HDR", hdr)
				.putBoolean("stabilization-counter", counter).putBoolean("originals", originals).commit();
		return Phone.launch().get();
	}

	/**
	 * Green channel of the pixel at column x on the middle row.
	 */
	private static int grey(Bitmap bitmap, int x) {
		return Color.green(bitmap.getPixel(x, bitmap.getHeight() / 2));
	}

	/**
	 * Returns the first saved file ending with the suffix, or fails and lists every saved name.
	 */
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
		// The second half of the condition waits until the shutter has a click listener before
		// anything is checked.
		Phone.until(activity, () -> Phone.saved().length == 1 && activity.shutterButton.hasOnClickListeners());
		File photo = Phone.saved()[0];
		assertTrue(photo.getName(), photo.getName().endsWith("_HDR_OFF.jpg"));
		assertEquals(1, SensorCamera.pictures);
		// The saved photo is also inserted into the media store's external images.
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				shadowOf(activity.getContentResolver()).getInsertStatements().get(0).getUri());
		assertEquals(View.VISIBLE, activity.seekBallButton.getVisibility());
	}

	@Test
	public void hdrShotFusesTheBracketAndSavesOriginals() throws Exception {
		final CameraActivity activity = launch(true, false, true);
		Location where = new Location(LocationManager.PASSIVE_PROVIDER);
		where.setLatitude(-33.8568);
		where.setLongitude(151.2153);
		shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.PASSIVE_PROVIDER, where);
		final List<Integer> progress = new ArrayList<>();
		// Records every fusion progress value; it is cleared afterwards because the manager is
		// shared.
		FusionManager.getInstance().setListener((p, name) -> progress.add(p));
		activity.shutterButton.performClick();
		// Four files: the fused _HDR.jpg plus the three originals kept by the originals
		// preference.
		Phone.until(activity, () -> Phone.saved().length == 4 && activity.shutterButton.hasOnClickListeners());
		assertEquals(3, SensorCamera.pictures);
		Bitmap fused = BitmapFactory.decodeFile(named("_HDR.jpg").getPath());
		Bitmap normal = BitmapFactory.decodeFile(named("_EV_NORMAL.jpg").getPath());
		Bitmap high = BitmapFactory.decodeFile(named("_EV_HIGH.jpg").getPath());
		Bitmap low = BitmapFactory.decodeFile(named("_EV_LOW.jpg").getPath());
		int right = fused.getWidth() - 1;
		// On the right edge the high exposure is clipped above 250 while the fused image is more
		// than 10 darker; on the left the low one is near black while the fused image is brighter
		// than the normal one.
		assertTrue(grey(high, right) > 250 && grey(fused, right) < grey(high, right) - 10);
		assertTrue(grey(low, 0) < 3 && grey(fused, 0) > grey(normal, 0) + 2);
		assertEquals(Integer.valueOf(100), progress.get(progress.size() - 1));
		assertTrue(progress.size() > 1);
		FusionManager.getInstance().setListener(null);
		// the fused photo carries where and when, in EXIF's forms
		ExifInterface exif = new ExifInterface(named("_HDR.jpg").getPath());
		float[] latLong = new float[2];
		assertTrue(exif.getLatLong(latLong));
		assertEquals(-33.8568f, latLong[0], 1e-4f);
		assertEquals(151.2153f, latLong[1], 1e-4f);
		// The GPS date stamp uses EXIF's yyyy:MM:dd form.
		assertTrue(exif.getAttribute(ExifInterface.TAG_GPS_DATESTAMP).matches("\\d{4}:\\d{2}:\\d{2}"));
	}

	@Test
	public void hdrShotAfterTheStabilizationCounter() {
		final CameraActivity activity = launch(true, true, false);
		activity.shutterButton.performClick();
		Bitmap screen = Bitmap.createBitmap(activity.cmxImageView.getWidth(), activity.cmxImageView.getHeight(), Bitmap.Config.ARGB_8888);
		for(int second = 0; second < 3; second++) {
			// For three simulated seconds no picture is taken; each second the overlay view is
			// drawn into an offscreen bitmap.
			assertEquals(0, SensorCamera.pictures);
			Phone.pass(1);
			activity.cmxImageView.draw(new Canvas(screen));
		}
		Phone.until(activity, () -> Phone.saved().length == 1 && activity.shutterButton.hasOnClickListeners());
		// Three bracket frames, one fused file, since originals are off.
		assertEquals(3, SensorCamera.pictures);
		named("_HDR.jpg");
	}

	@Test
	public void cameraWithoutExposureCompensationTakesASingleShot() {
		// With the exposure-compensation step and maximum at 0, HDR falls back to one _HDR_OFF
		// shot and a toast.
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

	/**
	 * Returns a live list that collects the view's text after each change.
	 */
	private static List<String> shown(TextView view) {
		final List<String> texts = new ArrayList<>();
		view.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence t, int a, int b, int c) {
			}

			public void onTextChanged(CharSequence t, int a, int b, int c) {
			}

			public void afterTextChanged(Editable e) {
				texts.add(e.toString());
			}
		});
		return texts;
	}

	@Test
	public void timerShowsTheSecondsLeftThenShoots() {
		final CameraActivity activity = launch(false, false, false);
		Settings.timerSeconds = 2;
		List<String> texts = shown(activity.cameraTimerText);
		activity.shutterButton.performClick();
		Phone.until(activity, () -> Phone.saved().length == 1 && activity.shutterButton.hasOnClickListeners());
		// The countdown starts at 2 and shows 1 last before the single shot.
		assertEquals("2", texts.get(0));
		assertEquals("1", texts.get(texts.size() - 1));
		assertEquals(1, SensorCamera.pictures);
		assertEquals(View.INVISIBLE, activity.cameraTimerText.getVisibility());
		Settings.timerSeconds = 0;
	}

	@Test
	public void burstTakesThreePhotosCountingUp() {
		final CameraActivity activity = launch(false, false, false);
		Settings.burstCount = 3;
		Settings.burstInterval = 1;
		List<String> texts = shown(activity.burstCountText);
		activity.shutterButton.performClick();
		Phone.until(activity, () -> Phone.saved().length == 3 && activity.shutterButton.hasOnClickListeners());
		// The counter text counts up through all three shots before it hides.
		assertEquals(Arrays.asList("Taking Photo (1/3)", "Taking Photo (2/3)", "Taking Photo (3/3)"), texts.subList(0, 3));
		assertEquals(3, SensorCamera.pictures);
		assertEquals(View.INVISIBLE, activity.burstCountText.getVisibility());
		Settings.burstCount = 0;
		Settings.burstInterval = 0;
	}

	/**
	 * A one-pointer event at (1,1) with time 0.
	 */
	private static void tap(View view, int action) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1, 1, 0));
	}

	@Test
	public void longPressShootsUntilATap() {
		final CameraActivity activity = launch(true, false, false);
		// Down, long click, then up starts continuous shooting.
		tap(activity.shutterButton, MotionEvent.ACTION_DOWN);
		activity.shutterButton.performLongClick();
		tap(activity.shutterButton, MotionEvent.ACTION_UP);
		// the tap comes while the camera focuses for the next frame, so no frame is on its way
		Phone.until(activity, () -> SensorCamera.pictures >= 3 && shadowOf(activity.cameraPreview.getCamera()).hasRequestedAutoFocus());
		// While shooting continuously, the HDR icon shows off; once stopped, HDR is on again and
		// the icon shows on.
		assertEquals(R.drawable.hdr_off, shadowOf(activity.hdrItem.getDrawable()).getCreatedFromResId());
		tap(activity.shutterButton, MotionEvent.ACTION_DOWN);
		tap(activity.shutterButton, MotionEvent.ACTION_UP);
		Phone.until(activity, () -> activity.shutterButton.hasOnClickListeners());
		final int taken = SensorCamera.pictures;
		// each frame is written when its FusionService runs, which may come after the last shot
		Phone.until(activity, () -> Phone.saved().length >= taken);
		assertEquals(taken, SensorCamera.pictures);
		assertTrue(Settings.hdrEnabled);
		assertEquals(R.drawable.hdr_on, shadowOf(activity.hdrItem.getDrawable()).getCreatedFromResId());
		// Each frame becomes its own file: as many files as pictures taken.
		assertEquals(taken, Phone.saved().length);
	}

	@Test
	public void exposureDelaysByName() {
		CameraActivity activity = Robolectric.buildActivity(CameraActivity.class).get();
		assertArrayEquals(Constants.DELAY_NORMAL, activity.exposureSequence("normal"));
		assertArrayEquals(Constants.DELAY_MEDIUM, activity.exposureSequence("Medium"));
		assertArrayEquals(Constants.DELAY_SLOW, activity.exposureSequence("Slow"));
		// A null name falls back to DELAY_NORMAL.
		assertArrayEquals(Constants.DELAY_NORMAL, activity.exposureSequence(null));
	}

	@Test
	public void fileNamesTellTheKindOfShot() {
		Context context = RuntimeEnvironment.getApplication();
		// Index 3 is a plain shot, named IMG_ with date, time and millisecond digits and _HDR_OFF;
		// index 0 ends in _HDR.
		assertTrue(BitmapUtils.formatFileName(0L, context, 3).matches("IMG_\\d{8}_\\d{6}_\\d{3}_HDR_OFF\\.jpg"));
		assertTrue(BitmapUtils.formatFileName(0L, context, 0).endsWith("0_HDR.jpg"));
		byte[] jpeg = SensorCamera.jpeg(4, 4, 1);
		String[] ends = { "_EV_NORMAL.jpg", "_EV_HIGH.jpg", "_EV_LOW.jpg", "_HDR_OFF.jpg" };
		for(int i = 0; i < 4; i++) {
			// saveJpeg's indices 0 to 3 give the NORMAL, HIGH, LOW and HDR_OFF suffixes.
			assertTrue(ImageSaver.saveJpeg(jpeg, i, context, " 2").endsWith(ends[i]));
		}
		Settings.burstShotsLeft = 2;
		// With burst shots left, the given suffix is appended after _BURST_, space included.
		assertTrue(ImageSaver.saveJpeg(jpeg, 3, context, " 2").endsWith("_HDR_OFF_BURST_ 2.jpg"));
		Settings.burstShotsLeft = 0;
		// No JPEG data gives a null name.
		assertNull(ImageSaver.saveJpeg(null, 3, context, null));
	}

	@Test
	public void fusedRampKeepsTheSceneOrder() {
		final Bitmap[] frames = new Bitmap[3];
		NativeFusion fusion = new NativeFusion(new FusionCallback() {
			public void onFusionStatus(int status, String message) {
			}

			public Bitmap getBitmap() {
				return frames[0];
			}
		});
		// 1024 bytes is 64 x 4 pixels at 4 bytes each.
		fusion.initConfig(64 * 4 * 4, 64, 4, "x");
		// The gains follow the normal, high and low frame order.
		double[] gains = { 1, 4, 0.25 };
		for(int i = 0; i < 3; i++) {
			byte[] jpeg = SensorCamera.jpeg(64, 4, gains[i]);
			frames[i] = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
			fusion.copyBuffer(frames[i], i, 64 * 4 * 4);
		}
		Bitmap fused = fusion.fuse();
		for(int x = 1; x < 64; x++) {
			// The fused ramp must not fall by more than 2 from column to column, so the scene's
			// order of brightness is kept.
			assertTrue("x=" + x, grey(fused, x) >= grey(fused, x - 1) - 2);
		}
		// The fused image is lifted at the dark end above the normal frame and held more than 10
		// below the bright frame at the clipped end.
		assertTrue(grey(fused, 0) > grey(frames[0], 0) && grey(fused, 63) < grey(frames[1], 63) - 10);
	}
}
