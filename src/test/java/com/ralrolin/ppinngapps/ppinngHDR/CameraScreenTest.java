/*
 * Robolectric tests that launch the camera screen on a phone prepared by Phone. They check what
 * the activity shows right after start, and that it still starts when only one back camera exists.
 */
package com.ralrolin.ppinngapps.ppinngHDR;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.CamcorderProfile;
import android.preference.PreferenceManager;
import android.view.View;

import com.ralrolin.ppinngapps.ppinngHDR.common.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;

@RunWith(RobolectricTestRunner.class)
public class CameraScreenTest {

	@Before
	public void setUp() {
		Phone.setUp();
	}

	@Test
	public void cameraScreenStartsWithDrawerControlsAndSavedHdr() {
		// HDR is saved as off before launch, so the hdr_off icon shows that the stored preference
		// is read at start, and the click then flips it to hdr_on.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("HDR", false).commit();
		ActivityController<CameraActivity> controller = Phone.launch();
		CameraActivity activity = controller.get();

		assertTrue(activity.slidingDrawer.isOpened());
		assertEquals(View.VISIBLE, activity.hdrItem.getVisibility());
		assertEquals(R.drawable.hdr_off, shadowOf(activity.hdrItem.getDrawable()).getCreatedFromResId());
		assertNotNull(activity.cameraPreview.getCamera());
		// the camera-available callback listed the back camera's picture sizes
		assertEquals(2, activity.pictureSizes.size());
		activity.hdrItem.performClick();
		assertEquals(R.drawable.hdr_on, shadowOf(activity.hdrItem.getDrawable()).getCreatedFromResId());
		// leaving right after a camera switch: the zoom arc's idle timeout must not reach the closed screen
		activity.cameraTypeItem.performClick();
		controller.pause().stop().destroy();
		Phone.pass(1);
	}

	@Test
	public void phoneWithOnlyABackCameraStarts() {
		// Clearing the shadow camera info and camcorder profiles before Phone.setUp(1) leaves only
		// what that call adds. With those profiles the back video quality must settle on 720p.
		ShadowCamera.clearCameraInfo();
		ShadowCamcorderProfile.reset();
		Phone.setUp(1);
		CameraActivity activity = Phone.launch().get();
		assertNotNull(activity.cameraPreview.getCamera());
		assertEquals(CamcorderProfile.QUALITY_720P, Settings.backVideoQuality);
	}
}
