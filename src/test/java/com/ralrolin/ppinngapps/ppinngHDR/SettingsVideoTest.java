/*
 * Robolectric tests that drive CameraActivity's settings panel, video settings and recording
 * through its views and fields, and check how each choice lands in the static Settings, the camera
 * parameters, the MediaRecorder shadow and the default SharedPreferences. Each test starts with
 * Phone.setUp and fresh, launches the activity, and steps the UI mainly with click, which idles
 * the main looper around each list tap so posted work has run before the assertions. Settings and
 * preferences are shared across a test, so persistence checks pause and stop the controller before
 * reading preferences, then call fresh before relaunching, so restored values can only come from
 * storage.
 */
package com.ralrolin.ppinngapps.ppinngHDR;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrolin.ppinngapps.ppinngHDR.common.Constants;
import com.ralrolin.ppinngapps.ppinngHDR.common.Settings;
import com.ralrolin.ppinngapps.ppinngHDR.settings.SettingItem;
import com.ralrolin.ppinngapps.ppinngHDR.utils.ImageSaver;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsVideoTest {
	/**
	 * Set by launch or from a controller's get; every row helper below reads it, so a test must
	 * launch before using them.
	 */
	CameraActivity a;

	@Before
	public void setUp() {
		Phone.setUp();
		fresh();
	}

	// statics as a new process has them
	static void fresh() {
		// Zeroing the current camera and both cameras' picture sizes means a following launch can
		// get a size back only from saved preferences, as the last line of
		// settingsRowsApplyAndSave relies on.
		Settings.currentCamera = Settings.backPictureWidth = Settings.backPictureHeight = Settings.frontPictureWidth = Settings.frontPictureHeight = 0;
	}

	CameraActivity launch() {
		return a = Phone.launch().get();
	}

	/**
	 * The idle before the tap lets pending layout and posts settle so the row exists, and the idle
	 * after runs whatever the click posted; the assert fails when no item click listener handled
	 * the tap.
	 */
	static void click(ListView list, int pos) {
		Phone.idle();
		assertTrue(shadowOf(list).performItemClick(pos));
		Phone.idle();
	}

	/**
	 * Opens the settings menu and taps a top-level row; the tests use 0 for picture size, 6 for
	 * reset and 7 for video settings.
	 */
	void panel(int row) {
		a.settingsItem.performClick();
		click(a.dialogList, row);
	}

	/**
	 * The choice list for the row just tapped lives inside dialogLayout and is distinct from
	 * a.dialogList, which holds the top-level rows.
	 */
	ListView dialog() {
		return (ListView) a.dialogLayout.findViewById(R.id.dialoglist);
	}

	/**
	 * Subtitles take the form "@ value", for example "@ 1280x960" once that size is chosen.
	 */
	String sub(int row) {
		return ((SettingItem) a.menuItems.get(row)).getSubtitle();
	}

	/**
	 * getChildAt indexes the views on screen, so this matches the given row only while the list is
	 * laid out and scrolled to its top.
	 */
	View box(int row) {
		return a.dialogList.getChildAt(row).findViewById(R.id.checkBox1);
	}

	boolean checked(int row) {
		return ((android.widget.CheckBox) box(row)).isChecked();
	}

	static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	/**
	 * Saves one image through ImageSaver at the current quality setting and returns its file size,
	 * so two calls with different qualities can be compared by size.
	 */
	static long savedJpeg() {
		Bitmap b = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
		for(int i = 0; i < 4096; i++) {
			// Multiplying the index and keeping the low 24 bits gives each pixel a different
			// colour, so the JPEG does not shrink to almost nothing and the quality setting shows
			// in its size.
			b.setPixel(i % 64, i / 64, 0xff000000 | (i * 40503 & 0xffffff));
		}
		ImageSaver.insertImage(RuntimeEnvironment.getApplication().getContentResolver(), "q", 0, null,
				Constants.OUTPUT_DIR, "q.jpg", b, null, 0, null, 0);
		return new File(Constants.OUTPUT_DIR, "q.jpg").length();
	}

	@Test
	public void settingsRowsApplyAndSave() {
		ActivityController<CameraActivity> c = Phone.launch();
		a = c.get();
		// Row 0 opens a choice list whose first entry is the first of the activity's picture
		// sizes.
		panel(0);
		assertEquals(View.VISIBLE, a.settingsView.getVisibility());
		// Nine top-level rows: 0 size, 1 quality, 2 exposure delay, 3 to 5 checkboxes, 6 reset, 7
		// video, 8 website.
		assertEquals(9, a.dialogList.getCount());
		assertEquals(View.GONE, box(1).getVisibility() | box(2).getVisibility());
		// a row view reused from a checkbox row
		assertEquals(View.GONE, a.settingsPanel.getView(1, a.settingsPanel.getView(3, null, a.dialogList), a.dialogList)
				.findViewById(R.id.checkBox1).getVisibility());
		assertEquals(View.VISIBLE, a.dialogLayout.getVisibility());
		assertEquals(a.pictureSizes.get(0), ((SettingItem) dialog().getItemAtPosition(0)).getTitle());
		// The back button of the choice list returns to the menu and hides dialogLayout.
		a.dialogLayout.findViewById(R.id.back).performClick();
		assertEquals(View.VISIBLE, a.menuLayout.getVisibility());
		assertEquals(View.GONE, a.dialogLayout.getVisibility());
		click(a.dialogList, 0);
		click(dialog(), 0);
		assertEquals("@ 1280x960", sub(0));
		assertEquals(1280, a.cameraPreview.getCamera().getParameters().getPictureSize().width);
		assertEquals(View.VISIBLE, a.menuLayout.getVisibility());
		// Baseline size at the default quality, taken before switching to Super Fine.
		long high = savedJpeg();
		click(a.dialogList, 1);
		click(dialog(), 0);
		assertEquals("@ Super Fine", sub(1));
		assertTrue(savedJpeg() > high);
		click(a.dialogList, 2);
		// The third exposure delay choice is Slow, stored as "Slow" and mapped to the DELAY_SLOW
		// sequence.
		click(dialog(), 2);
		assertArrayEquals(Constants.DELAY_SLOW, a.exposureSequence(Settings.exposureDelay));
		// Each checkbox row flips on a tap; the asserts after the loop show they start with
		// stabilization on, originals off and sound on.
		for(int row = 3; row <= 5; row++) {
			boolean was = checked(row);
			click(a.dialogList, row);
			assertEquals(!was, checked(row));
		}
		assertFalse(Settings.stabilizationCounter);
		assertTrue(Settings.saveOriginals);
		assertFalse(Settings.soundEnabled);
		// Turning originals on raises a dialog, which stays the latest one until row 6 opens
		// another.
		assertEquals("Save originals", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		click(a.dialogList, 6);
		// Cancelling the row 6 confirmation leaves every setting as it was, so originals stay on.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertTrue(Settings.saveOriginals);
		click(a.dialogList, 8);
		Intent site = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, site.getAction());
		assertEquals("http://www.hdr-camera.example", site.getDataString());

		// Preferences are read only after pause and stop, the point where the activity is expected
		// to have written them.
		c.pause().stop();
		assertEquals(1280, prefs().getInt("BackCameraPictureWidth", 0));
		assertEquals("Super Fine", prefs().getString("BackCameraPictureQuality", null));
		assertEquals("Slow", prefs().getString("ExposureDelay", null));
		fresh();
		assertEquals(1280, launch().cameraPreview.getCamera().getParameters().getPictureSize().width);
	}

	@Test
	public void videoSettingsList() {
		launch();
		// Row 7 swaps the menu for the video settings list and sets the static settingsMode flag.
		panel(7);
		assertTrue(CameraActivity.settingsMode);
		assertEquals(View.VISIBLE, a.videoSettingsView.getVisibility());
		ListView video = (ListView) a.videoSettingsView.findViewById(R.id.vidsettinglist);
		click(video, 0);
		ListView q = dialog();
		assertEquals("Video Quality", ((TextView) a.dialogLayout.findViewById(R.id.headerTv)).getText());
		assertEquals(3, q.getCount());
		assertEquals("HD 1280x720", ((SettingItem) q.getItemAtPosition(0)).getTitle());
		assertTrue(((SettingItem) q.getItemAtPosition(0)).isChecked());
		// Back from a choice list returns to the video list rather than the top-level menu.
		a.onBackPressed();
		assertEquals(View.VISIBLE, a.videoSettingsView.getVisibility());
		click(video, 0);
		// The third quality choice is QVGA, which becomes the current profile and the row's
		// subtitle.
		click(dialog(), 2);
		assertEquals(CamcorderProfile.QUALITY_QVGA, a.currentProfileId());
		assertEquals("@ QVGA 320x240", ((SettingItem) a.videoSettingItems.get(0)).getSubtitle());
		assertEquals(View.VISIBLE, a.videoSettingsView.getVisibility());
		// The second video row is a toggle: one tap turns recordAudio from on to off.
		click(video, 1);
		assertFalse(Settings.recordAudio);
		click(video, 2);
		assertTrue(((SettingItem) dialog().getItemAtPosition(0)).isChecked());
		a.dialogLayout.findViewById(R.id.back).performClick();
		assertEquals(View.VISIBLE, a.videoSettingsView.getVisibility());
		click(video, 2);
		// The audio source list starts with its first entry checked; the second entry selects the
		// microphone.
		click(dialog(), 1);
		assertTrue(Settings.audioFromMic);
		assertEquals("@ MIC", ((SettingItem) a.videoSettingItems.get(2)).getSubtitle());
		a.videoSettingsView.findViewById(R.id.vidback).performClick();
		assertFalse(CameraActivity.settingsMode);
		assertEquals(View.VISIBLE, a.menuLayout.getVisibility());
		assertEquals(View.GONE, a.videoSettingsView.getVisibility());
	}

	/**
	 * Records for at least one second: the first tap starts, a second immediate tap must not stop
	 * it, and a third tap after the timer shows 0:00:01 stops it. The recorder is captured while
	 * recording so callers can inspect its shadow after it is released.
	 */
	MediaRecorder record() {
		a.shutterButton.performClick();
		assertTrue(a.recording);
		a.shutterButton.performClick();
		assertTrue(a.recording);
		MediaRecorder r = a.recorder;
		// A plain string comparison works because the timer keeps the fixed form h:mm:ss, so
		// "0:00:00" sorts before "0:00:01".
		Phone.until(a, () -> a.cameraTimerText.getText().toString().compareTo("0:00:01") >= 0);
		assertEquals(View.VISIBLE, a.cameraTimerText.getVisibility());
		a.shutterButton.performClick();
		Phone.until(a, () -> a.cameraTimerText.getVisibility() != View.VISIBLE);
		assertFalse(a.recording);
		return r;
	}

	@Test
	public void videoRecording() {
		launch();
		a.camVideoButton.performClick();
		assertTrue(Settings.videoMode);
		assertEquals(R.drawable.video_0, shadowOf(a.camVideoButton.getDrawable()).getCreatedFromResId());
		// With the 480P profile and audio on, the recorder is expected to be set to a width of 720
		// and the camcorder audio source.
		a.setVideoProfileIndex(CamcorderProfile.QUALITY_480P);
		MediaRecorder r = record();
		assertEquals(720, shadowOf(r).getVideoWidth());
		assertEquals(MediaRecorder.AudioSource.CAMCORDER, shadowOf(r).getAudioSource());
		assertEquals(a.videoFile.getPath(), shadowOf(r).getOutputPath());
		assertTrue(a.videoFile.getName().endsWith(".mp4"));
		assertEquals(new File(Constants.OUTPUT_DIR), a.videoFile.getParentFile());
		assertTrue(a.videoFile.exists());
		// After stopping, the recorder is released, the camera is locked again, the file is handed
		// to the media scanner and a toast is shown.
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(r).getState());
		assertTrue(shadowOf(a.cameraPreview.getCamera()).isLocked());
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(a.videoFile.getAbsolutePath()));
		assertEquals("Video file saved", ShadowToast.getTextOfLatestToast());
		// Record Audio off: no audio source, the video fields come from the profile
		Settings.recordAudio = false;
		r = record();
		assertEquals(0, shadowOf(r).getAudioSource());
		assertEquals(480, shadowOf(r).getVideoHeight());
		assertEquals(30, shadowOf(r).getVideoFrameRate());
		// the front camera records with its own profile
		ShadowCamcorderProfile.addProfile(1, CamcorderProfile.QUALITY_480P, ShadowCamcorderProfile.createProfile(0,
				CamcorderProfile.QUALITY_480P, 2, 2, 2000000, 15, 640, 480, 3, 96000, 44100, 1));
		// Switching to the front camera makes recording use the profile just added for camera 1:
		// 640 wide at 15 frames per second.
		a.cameraTypeItem.performClick();
		r = record();
		assertEquals(640, shadowOf(r).getVideoWidth());
		assertEquals(15, shadowOf(r).getVideoFrameRate());
	}

	/**
	 * Swapped in through Config for one test, so every call to prepare throws and a recording can
	 * never start.
	 */
	@Implements(MediaRecorder.class)
	public static class RecorderThatFails extends ShadowMediaRecorder {
		@Implementation
		protected void prepare() {
			throw new IllegalStateException("profile not supported");
		}
	}

	@Test
	@Config(shadows = RecorderThatFails.class)
	public void recordingThatCannotStartGivesTheCameraBack() {
		launch();
		a.camVideoButton.performClick();
		a.shutterButton.performClick();
		MediaRecorder r = a.recorder;
		assertFalse(a.recording);
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(r).getState());
		assertTrue(shadowOf(a.cameraPreview.getCamera()).isLocked());
		assertEquals(R.drawable.shutter, shadowOf(a.shutterButton.getDrawable()).getCreatedFromResId());
		assertTrue(a.findViewById(R.id.galleryItemId).hasOnClickListeners());
		// the next tap tries again
		a.shutterButton.performClick();
		assertNotSame(r, a.recorder);
	}

	@Test
	public void applyResolutionParsing() {
		launch();
		// The returned string is the "WxH" part before any description, and the numbers go to the
		// current camera's size fields.
		assertEquals("1920x1080", a.applyResolution("1920x1080 (16:9)"));
		assertEquals(1920, Settings.backPictureWidth);
		assertEquals(1080, Settings.backPictureHeight);
		// After these two calls together, the back size is expected to be still 1920x1080.
		a.applyResolution("1x2");
		a.applyResolution("");
		assertEquals(1920, Settings.backPictureWidth);
		assertEquals(1080, Settings.backPictureHeight);
		// A missing height updates only the width, so the size becomes 800 by the earlier 1080.
		a.applyResolution("800x");
		assertEquals(800, Settings.backPictureWidth);
		assertEquals(1080, Settings.backPictureHeight);
		// With camera 1 current, only the front fields change and the back width stays at 800.
		Settings.currentCamera = 1;
		a.applyResolution("640x480");
		assertEquals(640, Settings.frontPictureWidth);
		assertEquals(480, Settings.frontPictureHeight);
		assertEquals(800, Settings.backPictureWidth);
	}

	@Test
	public void profileNamesRoundTrip() {
		launch();
		int[] all = { CamcorderProfile.QUALITY_1080P, CamcorderProfile.QUALITY_720P, CamcorderProfile.QUALITY_480P,
				CamcorderProfile.QUALITY_CIF, CamcorderProfile.QUALITY_QVGA, CamcorderProfile.QUALITY_QCIF };
		for(int q : all) {
			// profileName and resolutionToProfile must invert each other for all six named
			// profiles.
			assertEquals(q, a.resolutionToProfile(a.profileName(q)));
		}
		// Matching ignores case, an unknown name falls back to QUALITY_LOW, and QUALITY_HIGH has
		// no name.
		assertEquals(CamcorderProfile.QUALITY_720P, a.resolutionToProfile("hd 1280X720"));
		assertEquals(CamcorderProfile.QUALITY_LOW, a.resolutionToProfile("HD"));
		assertEquals("", a.profileName(CamcorderProfile.QUALITY_HIGH));
		a.loadVideoProfiles(1);
		assertEquals(java.util.Arrays.asList(CamcorderProfile.QUALITY_480P, CamcorderProfile.QUALITY_QVGA), a.videoProfiles);
	}

	@Test
	public void preferencesKeptPerCamera() {
		ActivityController<CameraActivity> c = Phone.launch();
		a = c.get();
		panel(0);
		click(dialog(), 0);
		// Quality choice 3 is Low and choice 0 is Super Fine, while the default for an untouched
		// camera is High.
		click(a.dialogList, 1);
		click(dialog(), 3);
		a.setVideoProfileIndex(CamcorderProfile.QUALITY_QVGA);
		a.cameraTypeItem.performClick();
		Phone.idle();
		assertEquals(1, org.robolectric.shadows.ShadowCamera.getLastOpenedCameraId());
		// The front camera has no stored size yet, and it keeps its own quality and video profile
		// separate from the back camera.
		assertEquals("@ 0x0", sub(0));
		assertEquals("High", Settings.frontPictureQuality);
		assertEquals(CamcorderProfile.QUALITY_480P, a.currentProfileId());
		click(a.dialogList, 1);
		click(dialog(), 0);
		// Switching back restores the back camera's own size, quality and profile, and applies the
		// size to the camera parameters.
		a.cameraTypeItem.performClick();
		Phone.idle();
		assertEquals("@ 1280x960", sub(0));
		assertEquals("Low", Settings.backPictureQuality);
		assertEquals(CamcorderProfile.QUALITY_QVGA, a.currentProfileId());
		assertEquals(1280, a.cameraPreview.getCamera().getParameters().getPictureSize().width);
		assertEquals("Super Fine", prefs().getString("FrontCameraPictureQuality", null));
		// The last switch leaves the front camera current, so the relaunch after fresh must reopen
		// camera 1 from preferences.
		a.cameraTypeItem.performClick();
		c.pause().stop();
		fresh();
		launch();
		assertEquals(1, org.robolectric.shadows.ShadowCamera.getLastOpenedCameraId());
		assertEquals(1, Settings.currentCamera);
		assertEquals(CamcorderProfile.QUALITY_QVGA, prefs().getInt("video_quality_0", 0));
	}

	@Test
	public void resetRestoresDefaults() {
		launch();
		// Flash is moved from its default before the reset, so the reset has to turn it off again.
		a.flashItem.performClick();
		Settings.saveOriginals = true;
		Settings.soundEnabled = Settings.stabilizationCounter = Settings.hdrEnabled = false;
		Settings.exposureDelay = "Slow";
		Settings.backPictureQuality = "Low";
		Settings.timerSeconds = 5;
		Settings.burstCount = 3;
		// Colour effect and white balance are also pushed to the camera, so the reset has to
		// change the live parameters as well as Settings.
		a.cameraPreview.setcoloreffect(Settings.colorEffect = "mono");
		a.cameraPreview.setwhitebalance(Settings.whiteBalance = "daylight");
		panel(6);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Reset", shadowOf(d).getTitle());
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Phone.idle();
		assertFalse(Settings.saveOriginals);
		assertTrue(Settings.soundEnabled && Settings.stabilizationCounter && Settings.hdrEnabled);
		assertEquals("Normal", Settings.exposureDelay);
		assertEquals("High", Settings.backPictureQuality);
		assertEquals(0, Settings.timerSeconds + Settings.burstCount);
		assertEquals(1280, Settings.backPictureWidth);
		assertEquals(960, Settings.backPictureHeight);
		assertEquals(960, a.cameraPreview.getCamera().getParameters().getPictureSize().height);
		assertEquals("none", a.cameraPreview.getCamera().getParameters().getColorEffect());
		assertEquals("auto", a.cameraPreview.getCamera().getParameters().getWhiteBalance());
		assertEquals(R.drawable.hdr_on, shadowOf(a.hdrItem.getDrawable()).getCreatedFromResId());
		assertFalse(prefs().getBoolean("originals", true));
		assertEquals(960, prefs().getInt("BackCameraPictureHeight", 0));
		assertNull(a.menuLayout);
		assertEquals(R.drawable.flash_off, shadowOf(a.flashItem.getDrawable()).getCreatedFromResId());
		// After a picture has reached SensorCamera, its counter rises and the flash mode the
		// camera was given can be read back.
		Settings.stabilizationCounter = false;
		a.shutterButton.performClick();
		Phone.until(a, () -> SensorCamera.pictures > 0);
		assertEquals("off", a.cameraPreview.getCamera().getParameters().getFlashMode());
	}
}
