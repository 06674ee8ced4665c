package com.ralrolin.ppinngapps.ppinngHDR;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PhotoTest {

	@Before
	public void setUp() {
		Phone.setUp();
	}

	private CameraActivity launch(boolean hdr) {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("HDR", hdr).putBoolean("stabilization-counter", false).commit();
		return Phone.launch().get();
	}

	@Test
	public void singleShotSavesOneHdrOffJpeg() {
		final CameraActivity activity = launch(false);
		activity.shutterButton.performClick();
		Phone.until(activity, () -> Phone.saved().length == 1 && activity.shutterButton.hasOnClickListeners());
		File photo = Phone.saved()[0];
		assertTrue(photo.getName(), photo.getName().endsWith("_HDR_OFF.jpg"));
		assertEquals(1, SensorCamera.pictures);
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				shadowOf(activity.getContentResolver()).getInsertStatements().get(0).getUri());
		assertEquals(View.VISIBLE, activity.seekBallButton.getVisibility());
	}
}
