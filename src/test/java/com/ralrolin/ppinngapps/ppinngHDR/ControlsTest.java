/*
 * Robolectric tests that work the camera screen's controls through clicks, touches, key presses
 * and back presses. They then check icons, camera parameters, saved preferences and the static
 * Settings. Helpers open a round-menu list and pick a row, spell out which round-menu buttons
 * show, and play the menu animation by hand. Phone.until runs queued work until a condition holds,
 * and Phone.pass lets time go by.
 */
package com.ralrolin.ppinngapps.ppinngHDR;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.hardware.Camera;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.ralrolin.ppinngapps.ppinngHDR.common.Settings;
import com.ralrolin.ppinngapps.ppinngHDR.settings.SettingItem;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ControlsTest {

	@Before
	public void setUp() {
		Phone.setUp();
		// Static Settings fields outlive a test, so the camera index, all four picture sizes and
		// the burst interval go back to zero before each launch.
		Settings.currentCamera = 0;
		Settings.backPictureWidth = Settings.backPictureHeight = Settings.frontPictureWidth = Settings.frontPictureHeight = 0;
		Settings.burstInterval = 0;
	}

	static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	static CameraActivity launch(boolean hdr) {
		prefs().edit().putBoolean("HDR", hdr).commit();
		return Phone.launch().get();
	}

	/**
	 * Icons are compared by the resource id their drawable was built from.
	 */
	static int res(ImageView v) {
		return shadowOf(v.getDrawable()).getCreatedFromResId();
	}

	static Camera.Parameters params(CameraActivity a) {
		return a.cameraPreview.getCamera().getParameters();
	}

	@Test
	public void hdrToggleAndFlashModeReachesShot() {
		prefs().edit().putBoolean("HDR", false).commit();
		ActivityController<CameraActivity> c = Phone.launch();
		CameraActivity a = c.get();
		a.hdrItem.performClick();
		assertTrue(Settings.hdrEnabled);
		assertEquals(R.drawable.hdr_on, res(a.hdrItem));
		assertTrue(prefs().getBoolean("HDR", false));
		a.hdrItem.performClick();
		assertFalse(Settings.hdrEnabled);
		assertEquals(R.drawable.hdr_off, res(a.hdrItem));
		assertFalse(prefs().getBoolean("HDR", true));
		a.flashItem.performClick();
		assertEquals(R.drawable.flash_on, res(a.flashItem));
		// The shot runs with flash on and HDR off. The wait ends once SensorCamera has counted a
		// picture and the shutter has its click listener back, which marks the shot as done.
		a.shutterButton.performClick();
		Phone.until(a, () -> SensorCamera.pictures > 0 && a.shutterButton.hasOnClickListeners());
		assertEquals("on", params(a).getFlashMode());
		// after a restart the saved flash mode shows, reaches the shot, is kept and goes on from there
		Camera.Parameters p = params(a);
		// The camera is set to off by hand and the static saved mode is zeroed, so after relaunch
		// only the stored preference can bring flash on back.
		p.setFlashMode("off");
		a.cameraPreview.getCamera().setParameters(p);
		c.pause().stop().destroy();
		Settings.savedFlashMode = 0;
		CameraActivity b = (c = Phone.launch()).get();
		assertEquals(R.drawable.flash_on, res(b.flashItem));
		b.shutterButton.performClick();
		Phone.until(b, () -> SensorCamera.pictures > 1 && b.shutterButton.hasOnClickListeners());
		assertEquals("on", params(b).getFlashMode());
		c.pause();
		// Pausing stores the mode, and 1 means on: flashMode counts 0 off, 1 on and 2 auto, as the
		// cycle test shows.
		assertEquals(1, prefs().getInt("flash", 0));
		c.resume();
		b.flashItem.performClick();
		assertEquals(2, b.flashMode);
		// restarted on the front camera, the back camera's saved mode comes back with it
		b.cameraTypeItem.performClick();
		c.pause().stop().destroy();
		CameraActivity f = Phone.launch().get();
		// This click switches back to the back camera, whose auto mode (2) must come back with the
		// autoflash icon.
		f.cameraTypeItem.performClick();
		assertEquals(R.drawable.autoflash, res(f.flashItem));
		assertEquals(2, f.flashMode);
	}

	@Test
	public void flashCyclesThreeModesTwoWithHdrElseToast() {
		CameraActivity a = launch(false);
		int[] icons = { R.drawable.flash_on, R.drawable.autoflash, R.drawable.flash_off };
		// With HDR off the cycle is on, auto, off. Clicks i = 0, 1, 2 give modes 1, 2, 0, which is
		// (i + 1) % 3.
		for(int i = 0; i < 3; i++) {
			a.flashItem.performClick();
			assertEquals(icons[i], res(a.flashItem));
			assertEquals((i + 1) % 3, a.flashMode);
		}
		a.hdrItem.performClick();
		// With HDR on, auto is skipped and only on and off alternate. Starting from off, clicks 1,
		// 2, 3 give 1, 0, 1, which is i % 2.
		for(int i = 1; i <= 3; i++) {
			a.flashItem.performClick();
			assertEquals(i % 2 == 1 ? R.drawable.flash_on : R.drawable.flash_off, res(a.flashItem));
			assertEquals(i % 2, a.flashMode);
		}
		Camera.Parameters p = params(a);
		// Without the flash-mode-values key the camera lists no flash modes, so the click must
		// show the not-available toast.
		p.remove("flash-mode-values");
		a.cameraPreview.getCamera().setParameters(p);
		a.flashItem.performClick();
		assertEquals(a.getString(R.string.flash_not_available), ShadowToast.getTextOfLatestToast());
		// On the other camera the click must give the other message, flash_not_work, so the two
		// cases can be told apart.
		a.cameraTypeItem.performClick();
		a.flashItem.performClick();
		assertEquals(a.getString(R.string.flash_not_work), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void cameraSwitchLoadsOtherCameraButNotWithOne() {
		// Sizes for both cameras and a front quality are stored before launch, so each switch must
		// load them from preferences. The open settings list makes the first menu item's subtitle
		// follow as @ WxH.
		prefs().edit().putInt("FrontCameraPictureWidth", 320).putInt("FrontCameraPictureHeight", 240)
				.putString("FrontCameraPictureQuality", "Low").putInt("BackCameraPictureWidth", 1280)
				.putInt("BackCameraPictureHeight", 960).commit();
		CameraActivity a = launch(true);
		a.settingsItem.performClick();
		a.cameraTypeItem.performClick();
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		assertEquals(320, params(a).getPictureSize().width);
		assertEquals("Low", Settings.frontPictureQuality);
		assertEquals(R.drawable.cam_front, res(a.cameraTypeItem));
		assertEquals(R.drawable.flash_off, res(a.flashItem));
		assertEquals("@ 320x240", ((SettingItem) a.menuItems.get(0)).getSubtitle());
		a.cameraTypeItem.performClick();
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());
		assertEquals(960, params(a).getPictureSize().height);
		assertEquals(R.drawable.cam_back, res(a.cameraTypeItem));
		assertEquals("@ 1280x960", ((SettingItem) a.menuItems.get(0)).getSubtitle());
		((Map) ReflectionHelpers.getStaticField(ShadowCamera.class, "cameras")).remove(1);
		Camera camera = a.cameraPreview.getCamera();
		a.cameraTypeItem.performClick();
		assertSame(camera, a.cameraPreview.getCamera());
		assertEquals(0, Settings.currentCamera);
	}

	static void touch(View v, int action, float x, float y) {
		// A single-pointer event at (x, y) is dispatched, so the arc's own touch handling runs.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	@Test
	public void zoomArcZoomsCameraThenHides() {
		CameraActivity a = launch(true);
		a.seekBallButton.performClick();
		SeekArc arc = a.seekArc;
		assertEquals(View.VISIBLE, arc.getVisibility());
		assertEquals(View.INVISIBLE, a.shutterButton.getVisibility());
		float c = arc.getWidth() / 2f;
		// the top of the arc is half its sweep: half the camera's max zoom of 10
		touch(arc, MotionEvent.ACTION_DOWN, c, arc.getPaddingTop());
		assertEquals(5, params(a).getZoom());
		// The zoom is read after the lift, so the move to the right edge and the lift together
		// must have set 8 of 10.
		touch(arc, MotionEvent.ACTION_MOVE, arc.getWidth(), c);
		touch(arc, MotionEvent.ACTION_UP, arc.getWidth(), c);
		assertEquals(8, params(a).getZoom());
		// The arc hides itself after a while. Once it does, the shutter and the zoom ball must be
		// back and the ball must open the arc again.
		Phone.until(a, () -> arc.getVisibility() != View.VISIBLE);
		assertEquals(View.VISIBLE, a.shutterButton.getVisibility());
		assertEquals(View.VISIBLE, a.seekBallButton.getVisibility());
		a.seekBallButton.performClick();
		assertEquals(View.VISIBLE, arc.getVisibility());
	}

	/** Opens a round-menu list, returns its checked row, clicks row, closes it by the same button. */
	static String pick(CameraActivity a, View button, int row) {
		button.performClick();
		// Opening the list hides the shutter. assertNull fails on a second checked row, so at most
		// one row is checked before the click. The title returned is the value before the pick.
		assertEquals(View.GONE, a.shutterButton.getVisibility());
		ListView list = (ListView) a.effectsMenu.findViewById(R.id.camdialoglist);
		String checked = null;
		for(int i = 0; i < list.getCount(); i++) {
			if(((SettingItem) list.getItemAtPosition(i)).isChecked()) {
				assertNull(checked);
				checked = ((SettingItem) list.getItemAtPosition(i)).getTitle();
			}
		}
		shadowOf(list).performItemClick(row);
		for(int i = 0; i < list.getCount(); i++) {
			assertEquals(i == row, ((SettingItem) list.getItemAtPosition(i)).isChecked());
		}
		// The same button closes the list again, removing the white layout and bringing the
		// shutter back.
		button.performClick();
		assertEquals(View.GONE, a.whiteRelLayout.getVisibility());
		assertEquals(View.VISIBLE, a.shutterButton.getVisibility());
		return checked;
	}

	@Test
	public void roundMenuListsShowAndApplyTheValue() {
		CameraActivity a = launch(false);
		// With HDR off and photo mode, the wait lets the round menu open all five buttons.
		a.camSettingsButton.performClick();
		Phone.pass(1);
		View[] b = { a.colorEffectsButton, a.whiteBalanceButton, a.cameraTimerButton, a.burstModeButton,
				a.burstIntervalButton };
		String[] was = { "none", "auto", "No timer", "off", "No delay" };
		String[] now = { "sepia", "daylight", "5s", "5x", "3s" };
		int[] row = { 2, 1, 3, 4, 3 };
		// Each list first shows its default, then row[i] is picked. For example, row 3 of the
		// timer list is 5s, stored as 5. In the second loop each returned title is the previous
		// pick, and row 0 restores the first value.
		for(int i = 0; i < 5; i++) {
			assertEquals(was[i], pick(a, b[i], row[i]));
		}
		assertEquals("sepia", params(a).getColorEffect());
		assertEquals("daylight", params(a).getWhiteBalance());
		assertEquals(5, Settings.timerSeconds);
		assertEquals(5, Settings.burstCount);
		assertEquals(3, Settings.burstInterval);
		for(int i = 0; i < 5; i++) {
			assertEquals(now[i], pick(a, b[i], 0));
		}
		assertEquals("none", params(a).getColorEffect());
		assertEquals("auto", params(a).getWhiteBalance());
		assertEquals(0, Settings.timerSeconds + Settings.burstCount + Settings.burstInterval);
	}

	/** "F" while the frame shows, then the shown sub-buttons. */
	static String shown(CameraActivity a) {
		View[] v = { a.colorEffectsButton, a.whiteBalanceButton, a.cameraTimerButton, a.burstModeButton,
				a.burstIntervalButton };
		String s = a.camSettingsFrame.getVisibility() == View.VISIBLE ? "F" : "";
		for(int i = 0; i < v.length; i++) {
			// The letters c, w, t, b and i stand for the five buttons in array order. For example,
			// Fcw means the frame with colour effects and white balance shown.
			s += v[i].getVisibility() == View.VISIBLE ? "cwtbi".charAt(i) : "";
		}
		return s;
	}

	// animation ends are played as the framework would, without idling
	static void steps(CameraActivity a, String... seen) {
		a.camSettingsButton.performClick();
		for(String s : seen) {
			assertEquals(s, shown(a));
			// Each end call plays one step. After the expected sequence the static step counter
			// must be back at 0.
			a.rotateListener.onAnimationEnd(null);
		}
		assertEquals(0, CameraActivity.menuAnimationStep);
	}

	@Test
	public void roundMenuStepsInEachMode() {
		CameraActivity a = launch(false);
		steps(a, "Fc", "Fcw", "Fcwt", "Fcwtb", "Fcwtbi");
		// Closing starts with everything shown and removes one button per step, and the last step
		// hides the frame as well. HDR on allows three buttons and video mode two.
		steps(a, "Fcwtbi", "Fcwt", "Fcw", "Fc");
		assertEquals("", shown(a));
		a.hdrItem.performClick();
		steps(a, "Fc", "Fcw", "Fcwt");
		steps(a, "Fcwt", "Fcw", "Fc");
		assertEquals("", shown(a));
		a.camVideoButton.performClick();
		steps(a, "Fc", "Fcw");
		steps(a, "Fcw", "Fc");
		assertEquals("", shown(a));
	}

	static void menuKey(CameraActivity a) {
		// onKeyDown is called directly with the menu key.
		a.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
	}

	static void drawer(CameraActivity a, boolean open) {
		// The wait lets the drawer animation settle before the open state and the arrow are
		// checked: the back arrow when open, forward when closed.
		Phone.pass(0.5);
		assertEquals(open, a.slidingDrawer.isOpened());
		assertEquals(open ? R.drawable.arrow_back : R.drawable.arrow_fwd, res(a.slideHandleButton));
	}

	@Test
	public void drawerHandleAndMenuKeyToggleButNotOverSettings() {
		CameraActivity a = launch(true);
		a.slideHandleButton.performClick();
		drawer(a, false);
		a.slideHandleButton.performClick();
		drawer(a, true);
		menuKey(a);
		drawer(a, false);
		// Showing settings reopens and locks the drawer, so the handle and the menu key then leave
		// it open. A click on the preview ends that, and the handle can close it again.
		a.settingsItem.performClick();
		drawer(a, true);
		a.slideHandleButton.performClick();
		menuKey(a);
		drawer(a, true);
		a.previewFrame.performClick();
		a.slideHandleButton.performClick();
		drawer(a, false);
	}

	@Test
	public void drawerCloseEventReopensOnlyForSettingsDialog() {
		CameraActivity a = launch(true);
		a.settingsItem.performClick();
		// While a settings list shows, the menu key closes the drawer at once. Once time passes
		// the drawer must be open again, but only while that dialog is up, since after the preview
		// click the key keeps it closed.
		a.dialogList.performItemClick(null, 0, 0);
		menuKey(a);
		assertFalse(a.slidingDrawer.isOpened());
		assertEquals(R.drawable.arrow_fwd, res(a.slideHandleButton));
		drawer(a, true);
		a.previewFrame.performClick();
		menuKey(a);
		drawer(a, false);
	}

	@Test
	public void backClosesInnermostLayerFirst() {
		CameraActivity a = launch(true);
		a.settingsItem.performClick();
		a.dialogList.performItemClick(null, 0, 0);
		a.onBackPressed();
		assertEquals(View.GONE, a.dialogLayout.getVisibility());
		assertEquals(View.VISIBLE, a.menuLayout.getVisibility());
		// Row 7 opens the video settings and row 0 there opens a quality list. Back then closes
		// one layer at a time: the list, then the video settings, then the menu, leaving
		// menuLayout null and the drawer open.
		a.dialogList.performItemClick(null, 7, 7);
		((ListView) a.findViewById(R.id.vidsettinglist)).performItemClick(null, 0, 0);
		a.onBackPressed();
		assertEquals(View.GONE, a.dialogLayout.getVisibility());
		assertEquals(View.VISIBLE, a.videoSettingsView.getVisibility());
		a.onBackPressed();
		assertEquals(View.GONE, a.videoSettingsView.getVisibility());
		assertEquals(View.VISIBLE, a.menuLayout.getVisibility());
		a.onBackPressed();
		assertNull(a.menuLayout);
		assertEquals(R.drawable.settings, res(a.settingsItem));
		assertTrue(a.slidingDrawer.isOpened());
		a.camSettingsButton.performClick();
		// Back closes an open round-menu list without finishing the activity.
		a.colorEffectsButton.performClick();
		a.onBackPressed();
		assertFalse(a.effectsMenu.isShown());
		assertEquals(View.VISIBLE, a.shutterButton.getVisibility());
		assertFalse(a.isFinishing());
		// Two clicks open and close the list, and the round-menu button closes the menu. Back then
		// has nothing left to close and finishes the activity.
		a.colorEffectsButton.performClick();
		a.colorEffectsButton.performClick();
		a.camSettingsButton.performClick();
		a.onBackPressed();
		assertTrue(a.isFinishing());
	}
}
