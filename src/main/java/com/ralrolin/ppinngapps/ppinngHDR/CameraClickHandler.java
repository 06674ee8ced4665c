/*
 * Turns the camera screen's clicks, taps, camera-ready and crash callbacks into changes on one
 * CameraActivity, whose fields, and the static Settings values, are read and written directly
 * here. onCameraAvailable builds two parallel lists of picture sizes from the camera's parameters
 * and hands them to fusionManager under the back or front slot. onClick dispatches on the clicked
 * view's id. Five camera-setting sub-buttons share activity.menuState, where 0 means no panel and
 * 1 to 5 name the open panel. Each of them rebuilds the same whiteRelLayout panel, marks the
 * current value as checked and attaches a per-menu listener that receives this handler.
 */
package com.ralrolin.ppinngapps.ppinngHDR;

import android.content.Intent;
import android.hardware.Camera;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrolin.ppinngapps.ppinngHDR.common.Settings;
import com.ralrolin.ppinngapps.ppinngHDR.listeners.CameraAvailableListener;
import com.ralrolin.ppinngapps.ppinngHDR.listeners.CrashListener;
import com.ralrolin.ppinngapps.ppinngHDR.listeners.SingleTapListener;
import com.ralrolin.ppinngapps.ppinngHDR.settings.MainSettingAdapter;
import com.ralrolin.ppinngapps.ppinngHDR.settings.PictureSizeAdapter;
import com.ralrolin.ppinngapps.ppinngHDR.settings.SettingItem;
import com.ralrolin.ppinngapps.ppinngHDR.utils.BitmapUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Routes every click, single tap, camera event and crash callback of CameraActivity to shared
 * activity state.
 */
class CameraClickHandler implements View.OnClickListener, CrashListener, SingleTapListener,
		CameraAvailableListener {

	/**
	 * The single activity that every handler in this class reads and mutates, so any state change
	 * made here is seen by the activity immediately.
	 */
	final CameraActivity activity;

	/**
	 * Only stores the activity. This handler is later passed as the first argument to each
	 * per-menu item listener built in onClick.
	 */
	CameraClickHandler(final CameraActivity cameraActivity) {
		activity = cameraActivity;
	}

	/**
	 * Any crash reported to this listener ends the activity through finish(). The thread and
	 * throwable are not inspected.
	 */
	@Override
	public void onCrash(Thread thread, Throwable throwable) {
		activity.finish();
	}

	/**
	 * Does nothing when there is no preview or the preview has no camera. Otherwise pictureSizes
	 * and sizeNames are replaced by new lists on every call, so earlier entries never linger.
	 */
	@Override
	public void onCameraAvailable() {
		if (activity.cameraPreview != null) {
			Camera camera = activity.cameraPreview.getCamera();
			if (camera != null) {
				// The supported sizes are sorted in place with PictureSizeComparator before
				// filtering, because the filter below only compares each size with the last one it
				// kept.
				List<Camera.Size> picturesizes = camera.getParameters().getSupportedPictureSizes();
				Collections.sort(picturesizes, new PictureSizeComparator());
				// Starting at 0.0, together with the skip of zero-megapixel sizes, means the first
				// size with a non-zero megapixel value is always kept.
				double lastMegapixels = 0.0;
				activity.pictureSizes = new ArrayList<String>();
				activity.sizeNames = new ArrayList<String>();
				Iterator<Camera.Size> iterator = picturesizes.iterator();
				while (iterator.hasNext()) {
					Camera.Size picsize = iterator.next();
					double newmegapixels = BitmapUtils.megapixels(picsize.width, picsize.height);
					// Only drops a repeat that sits directly after a kept size with the same
					// megapixel value. For example, values 12.0, 12.0, 8.0 in sorted order keep
					// the first and third sizes.
					if (lastMegapixels != newmegapixels && newmegapixels != 0.0) {
						// For a 1920 by 1080 size whose megapixel value is 2.1, the display string
						// is "1920x1080 ( 2.1MP )" and sizeNames gets "1920x1080". Both adds
						// happen together, so the two lists stay parallel index by index.
						String sizestring = picsize.width + "x" + picsize.height + " ( " + newmegapixels + "MP )";
						activity.sizeNames.add(picsize.width + "x" + picsize.height);
						activity.pictureSizes.add(sizestring);
						lastMegapixels = newmegapixels;
					}
				}
				// A currentCamera of 0 selects the back-camera slot. Any other value selects the
				// front slot.
				if (Settings.currentCamera == 0) {
					// The display strings go to the file-list setter and the bare WxH names to the
					// selected setter. The front slot uses the Alt variants of the same two calls.
					activity.fusionManager.setFileList(activity.pictureSizes);
					activity.fusionManager.setSelected(activity.sizeNames);
				} else {
					activity.fusionManager.setFileListAlt(activity.pictureSizes);
					activity.fusionManager.setSelectedAlt(activity.sizeNames);
				}
			}
		}
	}

	/**
	 * Each tap does exactly one thing, checked in this order: close the open dialog layout, close
	 * the open menu layout, clear stopped, set stopped if single tap is enabled, or otherwise show
	 * a toast.
	 */
	@Override
	public void onSingleTap() {
		if (activity.dialogLayout != null && activity.dialogLayout.getVisibility() == View.VISIBLE) {
			activity.dialogLayout.setVisibility(View.GONE);
			// The settings icon goes back to its normal image, and the drawer's before and after
			// hidden hooks run in that order.
			activity.settingsItem.setImageResource(R.drawable.settings);
			activity.slidingDrawer.beforeSettingsHidden();
			activity.slidingDrawer.afterSettingsHidden();
			// Clearing menuLayout means the next tap no longer treats a menu as open and falls
			// through to the stopped handling.
			activity.menuLayout = null;
		} else if (activity.menuLayout != null && activity.menuLayout.getVisibility() == View.VISIBLE) {
			activity.menuLayout.setVisibility(View.GONE);
			activity.settingsItem.setImageResource(R.drawable.settings);
			activity.slidingDrawer.beforeSettingsHidden();
			activity.slidingDrawer.afterSettingsHidden();
			activity.menuLayout = null;
		} else if (activity.stopped) {
			activity.stopped = false;
		} else if (Settings.singleTapEnabled) {
			activity.stopped = true;
			// resetCaptureUi runs only while the preview frame is still clickable. Making it
			// unclickable right after stops later stop taps from resetting again.
			if (activity.previewFrame.isClickable()) {
				activity.resetCaptureUi();
				activity.previewFrame.setClickable(false);
			}
		} else {
			Toast.makeText(activity.getApplicationContext(), "Please Enable Single Tap", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Ids not listed fall into default and are ignored. The gallery case is last, so it needs no
	 * break.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		default:
			break;
		case R.id.flashItemId:
			// Flash cycling applies only when currentCamera is 0. getSupportedFlashModes() returns
			// null when the camera has no flash, which shows a message here.
			if (Settings.currentCamera == 0) {
				// A null list of supported flash modes means the camera reports no flash, and the
				// toast is shown instead of cycling.
				if (activity.cameraPreview.getCamera().getParameters().getSupportedFlashModes() != null) {
					// The icon is advanced first, and flashMode is read from flashIcons only after
					// that advance.
					activity.flashItem.setImageResource(activity.flashIcons.nextIcon());
					activity.flashMode = activity.flashIcons.getMode();
				} else {
					Toast.makeText(activity.getApplicationContext(),
							activity.getString(R.string.flash_not_available), Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.flash_not_work),
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.hdrItemId:
			// Toggles Settings.hdrEnabled and persists it. Turning it on also forces the flash icon
			// to its off image.
			if (Settings.hdrEnabled) {
				Settings.hdrEnabled = false;
				// While the round menu is open, turning HDR off restores its buttons and turning
				// it on hides the burst controls. The video toggle uses the same pair of calls.
				if (activity.menuOpen) {
					activity.restoreMenuButtons();
				}
				activity.hdrItem.setImageResource(R.drawable.hdr_off);
			} else {
				Settings.hdrEnabled = true;
				if (activity.menuOpen) {
					activity.hideBurstControls();
				}
				activity.hdrItem.setImageResource(R.drawable.hdr_on);
				activity.flashItem.setImageResource(R.drawable.flash_off);
			}
			// Runs on both branches, so the new HDR state is persisted on every toggle.
			activity.savePreferences();
			break;
		// Builds the main settings list from buildSettingItems("2") and shows it in settingsView,
		// which is rebuilt from scratch on every click.
		case R.id.settingsItemId: {
			CameraActivity.settingsMode = false;
			activity.closeEffectsMenu();
			activity.settingsItem.setImageResource(R.drawable.settings_on);
			activity.slidingDrawer.beforeSettingsShown();
			// menuItems is replaced here, and the camera switch case later updates item 0 of this
			// same list.
			activity.menuItems = activity.buildSettingItems("2");
			if (activity.settingsView != null && activity.settingsView.getVisibility() == View.GONE) {
				activity.settingsView.setVisibility(View.VISIBLE);
			}
			DisplayMetrics metrics = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
			// The panel width is half the display width plus 20 px. For example, a 1080 px wide
			// display gives 560 px, with a 55 px left and 5 px top margin.
			int width = metrics.widthPixels;
			RelativeLayout.LayoutParams relParams = new RelativeLayout.LayoutParams(
					(width / 2 + 20), LinearLayout.LayoutParams.WRAP_CONTENT);
			relParams.setMargins(55, 5, 0, 0);
			activity.settingsView.setLayoutParams(relParams);
			// Old children are removed first so repeated clicks do not stack copies of the layout.
			// inflate with a root attaches settingview to settingsView and returns that root, so
			// the lookups below search inside it.
			activity.settingsView.removeAllViews();
			View settingView = activity.inflater.inflate(R.layout.settingview, activity.settingsView);
			// menuLayout and dialogLayout are the fields that onSingleTap checks to decide whether
			// a tap should close this panel.
			activity.menuLayout = (RelativeLayout) settingView.findViewById(R.id.settingsListView);
			TextView headerText = (TextView) settingView.findViewById(R.id.settingHeader);
			headerText.setClickable(false);
			activity.dialogLayout = (LinearLayout) settingView.findViewById(R.id.pictureListView);
			activity.dialogList = (ListView) settingView.findViewById(R.id.settinglist);
			activity.settingsPanel = new MainSettingAdapter(activity, activity.menuItems);
			activity.dialogList.setAdapter(activity.settingsPanel);
			// Item clicks on the main settings list go to the activity itself, not to this
			// handler.
			activity.dialogList.setOnItemClickListener(activity);
			if (activity.settingsView.getVisibility() == View.GONE) {
				activity.settingsView.setVisibility(View.VISIBLE);
				activity.slidingDrawer.afterSettingsShown();
			}
			break;
		}
		// Closes the round menu with its animation if it is open, resets the seek progress to 0,
		// and only then switches the camera.
		case R.id.cameraTypeItemId:
			if (activity.menuOpen) {
				activity.animateMenuClose();
			}
			activity.setSeekProgress(0);
			activity.switchCamera();
			// currentCamera is read after switchCamera(), so the branch follows the camera now in
			// use.
			if (Settings.currentCamera == 0) {
				activity.cameraTypeItem.setImageResource(R.drawable.cam_back);
				activity.flashItem.setImageResource(activity.flashIcons.iconFor(Settings.savedFlashMode));
				// Item 0's subtitle is rewritten only if the settings list was built earlier, for
				// example "@ 1920x1080" from the back width and height, and the adapter is
				// notified so it redraws.
				if (activity.dialogList != null) {
					((SettingItem) activity.menuItems.get(0)).setSubtitle("@ " + Settings.backPictureWidth + "x" + Settings.backPictureHeight);
					activity.settingsPanel.notifyDataSetChanged();
				}
			} else {
				activity.cameraTypeItem.setImageResource(R.drawable.cam_front);
				activity.flashItem.setImageResource(R.drawable.flash_off);
				if (activity.dialogList != null) {
					((SettingItem) activity.menuItems.get(0)).setSubtitle("@ " + Settings.frontPictureWidth + "x" + Settings.frontPictureHeight);
					activity.settingsPanel.notifyDataSetChanged();
				}
			}
			break;
		case R.id.seekball:
			// Records whether the shutter was visible before it is hidden below, and restarts the
			// idle timeout on every click.
			CameraActivity.shutterVisible = activity.shutterButton.getVisibility() == View.VISIBLE;
			activity.restartIdleTimeout();
			// ready works as a one-time flag, so the arc is sized only on the first click and
			// later clicks skip straight to the visibility swap.
			if (activity.ready) {
				activity.ready = false;
				activity.seekArcPadding = activity.seekArc.getthumbheight();
				// The arc's maximum is the preview's maximum zoom, and the thumb height is used as
				// padding on all four sides so the thumb is not clipped.
				activity.seekArc.setmax(activity.cameraPreview.getMaxZoom());
				activity.seekArc.setPadding(activity.seekArcPadding, activity.seekArcPadding, activity.seekArcPadding,
						activity.seekArcPadding);
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) activity.seekArc.getLayoutParams();
				// The arc is a square 1.8 times the shutter's height. For example, a 100 px
				// shutter gives a 180 by 180 px arc.
				params.height = (int) (1.8 * activity.shutterButton.getHeight());
				params.width = (int) (1.8 * activity.shutterButton.getHeight());
				activity.seekArc.setLayoutParams(params);
			}
			// Swaps the shutter and seek ball out for the arc plus the zoom and round menu
			// buttons.
			activity.shutterButton.setVisibility(View.INVISIBLE);
			activity.zoomOnMenuButton.setVisibility(View.VISIBLE);
			activity.roundMenuButton.setVisibility(View.VISIBLE);
			activity.seekBallButton.setVisibility(View.INVISIBLE);
			activity.seekArc.setVisibility(View.VISIBLE);
			break;
		case R.id.camsettings:
			// The menu opens only when the frame exists and is GONE. Any other state, including a
			// null frame, goes to animateMenuClose.
			if (activity.camSettingsFrame != null && activity.camSettingsFrame.getVisibility() == View.GONE) {
				// All five sub-buttons are hidden first. Only the colour button is made visible
				// again here and animated with rotateListener, with menuAnimationStep set to 2.
				activity.colorEffectsButton.setVisibility(View.GONE);
				activity.whiteBalanceButton.setVisibility(View.GONE);
				activity.cameraTimerButton.setVisibility(View.GONE);
				activity.burstModeButton.setVisibility(View.GONE);
				activity.burstIntervalButton.setVisibility(View.GONE);
				Animation anim = AnimationUtils.loadAnimation(activity, R.anim.flip_on_vertical);
				activity.camSettingsButton.startAnimation(anim);
				activity.camSettingsFrame.setVisibility(View.VISIBLE);
				activity.colorEffectsButton.setVisibility(View.VISIBLE);
				CameraActivity.menuAnimationStep = 2;
				Animation colorAnim = AnimationUtils.loadAnimation(activity, R.anim.rotate_setclock_but);
				colorAnim.setAnimationListener(activity.rotateListener);
				activity.colorEffectsButton.startAnimation(colorAnim);
				// The settings button shows a close image and gets the activity's click listener.
				activity.camSettingsButton.setImageResource(R.drawable.close);
				activity.camSettingsButton.setOnClickListener(activity.clickListener);
				// Every sub-button starts on its unselected "0" image, and menuOpen records that
				// the round menu is open.
				activity.colorEffectsButton.setImageResource(R.drawable.color0);
				activity.whiteBalanceButton.setImageResource(R.drawable.white0);
				activity.burstModeButton.setImageResource(R.drawable.burst0);
				activity.cameraTimerButton.setImageResource(R.drawable.camtimer0);
				activity.burstIntervalButton.setImageResource(R.drawable.burstinterval0);
				activity.menuOpen = true;
			} else {
				activity.animateMenuClose();
			}
			break;
		// menuState codes are 1 colour, 2 white balance, 3 timer, 4 burst mode, 5 burst interval
		// and 0 none. Clicking the button of the open panel closes it. Clicking any other button
		// rebuilds the panel for its own menu.
		case R.id.coloreffects:
			// The main settings menu is closed first on every sub-button click, so the two panels
			// are never shown together.
			activity.closeSettingsMenu();
			if (activity.menuState == 1) {
				activity.showShutter();
				if (activity.whiteRelLayout != null && activity.whiteRelLayout.getVisibility() != View.GONE) {
					activity.whiteRelLayout.setVisibility(View.GONE);
				}
				activity.menuState = 0;
				activity.colorEffectsButton.setImageResource(R.drawable.color0);
			} else {
				activity.hideShutter();
				activity.menuState = 1;
				// Only the clicked button shows its selected "1" image. The other four are reset
				// to "0".
				activity.colorEffectsButton.setImageResource(R.drawable.color1);
				activity.whiteBalanceButton.setImageResource(R.drawable.white0);
				activity.burstModeButton.setImageResource(R.drawable.burst0);
				activity.cameraTimerButton.setImageResource(R.drawable.camtimer0);
				activity.burstIntervalButton.setImageResource(R.drawable.burstinterval0);
				if (activity.whiteRelLayout != null && activity.whiteRelLayout.getVisibility() == View.GONE) {
					activity.whiteRelLayout.setVisibility(View.VISIBLE);
				}
				// Panel is three button widths wide, anchored bottom-right. The right margin grows by one
				// button width per sub-button: 0 for colour up to 4 for burst interval. For
				// example, with 60 px buttons the panel is 180 px and burst interval's right
				// margin is 240 px.
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						(activity.camSettingsButton.getWidth() * 3), LinearLayout.LayoutParams.WRAP_CONTENT);
				params.setMargins(0, 0, (activity.camSettingsButton.getWidth() * 0),
						(activity.camSettingsButton.getWidth() * 1));
				params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				activity.whiteRelLayout.setLayoutParams(params);
				// The panel is cleared and camsettingview is inflated into it again. topLayout is
				// then hidden so only the option list section shows.
				activity.whiteRelLayout.removeAllViews();
				View settingView = activity.inflater.inflate(R.layout.camsettingview, activity.whiteRelLayout);
				activity.topLayout = (RelativeLayout) settingView.findViewById(R.id.camsettingsListView);
				activity.effectsMenu = (LinearLayout) settingView.findViewById(R.id.campictureListView);
				activity.optionsList = (ListView) settingView.findViewById(R.id.camsettinglist);
				// Colour effects use item code "5". The other panels use "4" for white balance,
				// "6" for the timer, "7" for burst mode and "8" for burst interval.
				ArrayList<SettingItem> items = activity.buildSettingItems("5");
				if (activity.effectsMenu != null && activity.effectsMenu.getVisibility() == View.GONE) {
					activity.effectsMenu.setVisibility(View.VISIBLE);
				}
				activity.topLayout.setVisibility(View.GONE);
				ListView dialogList = (ListView) activity.effectsMenu.findViewById(R.id.camdialoglist);
				TextView header = (TextView) activity.effectsMenu.findViewById(R.id.camheaderTv);
				header.setText("Color Effect");
				// INVISIBLE, not GONE, so the back button keeps its space in the header.
				activity.effectsMenu.findViewById(R.id.camback).setVisibility(View.INVISIBLE);
				if (items.size() > 0) {
					int size = items.size();
					for (int i = 0; i < size; i++) {
						// The first title containing Settings.colorEffect is checked, and its index
						// is kept in CameraActivity.selectedVideoIndex. If none matches, nothing
						// is checked.
						if (items.get(i).getTitle().contains(Settings.colorEffect)) {
							CameraActivity.selectedVideoIndex = i;
							items.get(CameraActivity.selectedVideoIndex).setChecked(true);
							break;
						}
					}
				}
				PictureSizeAdapter sizeAdapter = new PictureSizeAdapter(activity, items);
				dialogList.setAdapter(sizeAdapter);
				// The listener receives this handler together with the same list view, items and
				// adapter that are shown here.
				dialogList.setOnItemClickListener(new ColorEffectClickListener(this, dialogList, items, sizeAdapter));
				// Preferences are saved when the panel opens, not after an item is picked.
				activity.savePreferences();
			}
			break;
		// Same panel build as colour effects, but with white balance's margin, title, code and
		// exact-match selection.
		case R.id.whitebalance:
			activity.closeSettingsMenu();
			if (activity.menuState == 2) {
				if (activity.whiteRelLayout != null && activity.whiteRelLayout.getVisibility() != View.GONE) {
					activity.whiteRelLayout.setVisibility(View.GONE);
				}
				activity.menuState = 0;
				activity.whiteBalanceButton.setImageResource(R.drawable.white0);
				activity.showShutter();
			} else {
				activity.hideShutter();
				activity.menuState = 2;
				activity.colorEffectsButton.setImageResource(R.drawable.color0);
				activity.whiteBalanceButton.setImageResource(R.drawable.white1);
				activity.burstModeButton.setImageResource(R.drawable.burst0);
				activity.cameraTimerButton.setImageResource(R.drawable.camtimer0);
				activity.burstIntervalButton.setImageResource(R.drawable.burstinterval0);
				if (activity.whiteRelLayout != null && activity.whiteRelLayout.getVisibility() == View.GONE) {
					activity.whiteRelLayout.setVisibility(View.VISIBLE);
				}
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						(activity.camSettingsButton.getWidth() * 3), LinearLayout.LayoutParams.WRAP_CONTENT);
				// A right margin of one button width puts this panel one slot to the left of the
				// colour panel's position.
				params.setMargins(0, 0, (activity.camSettingsButton.getWidth() * 1),
						(activity.camSettingsButton.getWidth() * 1));
				params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				activity.whiteRelLayout.setLayoutParams(params);
				activity.whiteRelLayout.removeAllViews();
				View settingView = activity.inflater.inflate(R.layout.camsettingview, activity.whiteRelLayout);
				activity.topLayout = (RelativeLayout) settingView.findViewById(R.id.camsettingsListView);
				activity.effectsMenu = (LinearLayout) settingView.findViewById(R.id.campictureListView);
				activity.optionsList = (ListView) settingView.findViewById(R.id.camsettinglist);
				ArrayList<SettingItem> items = activity.buildSettingItems("4");
				if (activity.effectsMenu != null && activity.effectsMenu.getVisibility() == View.GONE) {
					activity.effectsMenu.setVisibility(View.VISIBLE);
				}
				activity.topLayout.setVisibility(View.GONE);
				ListView dialogList = (ListView) activity.effectsMenu.findViewById(R.id.camdialoglist);
				TextView header = (TextView) activity.effectsMenu.findViewById(R.id.camheaderTv);
				header.setText("White Balance");
				activity.effectsMenu.findViewById(R.id.camback).setVisibility(View.INVISIBLE);
				if (items.size() > 0) {
					int size = items.size();
					for (int i = 0; i < size; i++) {
						// Match by exact title equality with Settings.whiteBalance. The first match
						// wins.
						if (items.get(i).getTitle().equals(Settings.whiteBalance)) {
							CameraActivity.selectedVideoIndex = i;
							items.get(CameraActivity.selectedVideoIndex).setChecked(true);
							break;
						}
					}
				}
				PictureSizeAdapter sizeAdapter = new PictureSizeAdapter(activity, items);
				dialogList.setAdapter(sizeAdapter);
				dialogList.setOnItemClickListener(new WhiteBalanceClickListener(this, dialogList, items, sizeAdapter));
				activity.savePreferences();
			}
			break;
		// Timer items past index 0 are matched numerically. Item 0 is checked only when
		// timerSeconds is 0.
		case R.id.cameratimer:
			activity.closeSettingsMenu();
			if (activity.menuState == 3) {
				activity.showShutter();
				if (activity.whiteRelLayout != null && activity.whiteRelLayout.getVisibility() != View.GONE) {
					activity.whiteRelLayout.setVisibility(View.GONE);
				}
				activity.menuState = 0;
				activity.cameraTimerButton.setImageResource(R.drawable.camtimer0);
			} else {
				activity.hideShutter();
				activity.menuState = 3;
				activity.colorEffectsButton.setImageResource(R.drawable.color0);
				activity.whiteBalanceButton.setImageResource(R.drawable.white0);
				activity.burstModeButton.setImageResource(R.drawable.burst0);
				activity.cameraTimerButton.setImageResource(R.drawable.camtimer1);
				activity.burstIntervalButton.setImageResource(R.drawable.burstinterval0);
				if (activity.whiteRelLayout != null && activity.whiteRelLayout.getVisibility() == View.GONE) {
					activity.whiteRelLayout.setVisibility(View.VISIBLE);
				}
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						(activity.camSettingsButton.getWidth() * 3), LinearLayout.LayoutParams.WRAP_CONTENT);
				params.setMargins(0, 0, (activity.camSettingsButton.getWidth() * 2),
						(activity.camSettingsButton.getWidth() * 1));
				params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				activity.whiteRelLayout.setLayoutParams(params);
				activity.whiteRelLayout.removeAllViews();
				View settingView = activity.inflater.inflate(R.layout.camsettingview, activity.whiteRelLayout);
				activity.topLayout = (RelativeLayout) settingView.findViewById(R.id.camsettingsListView);
				activity.effectsMenu = (LinearLayout) settingView.findViewById(R.id.campictureListView);
				activity.optionsList = (ListView) settingView.findViewById(R.id.camsettinglist);
				ArrayList<SettingItem> items = activity.buildSettingItems("6");
				if (activity.effectsMenu != null && activity.effectsMenu.getVisibility() == View.GONE) {
					activity.effectsMenu.setVisibility(View.VISIBLE);
				}
				activity.topLayout.setVisibility(View.GONE);
				ListView dialogList = (ListView) activity.effectsMenu.findViewById(R.id.camdialoglist);
				TextView header = (TextView) activity.effectsMenu.findViewById(R.id.camheaderTv);
				header.setText("Camera Timer");
				activity.effectsMenu.findViewById(R.id.camback).setVisibility(View.INVISIBLE);
				if (Settings.timerSeconds == 0) {
					items.get(0).setChecked(true);
				}
				if (items.size() > 0 && Settings.timerSeconds > 0) {
					int size = items.size();
					// The loop starts at 1 because item 0 is only matched through the zero check
					// above.
					for (int i = 1; i < size; i++) {
						String itemname = items.get(i).getTitle();
						// Drops the title's last character and parses the rest as an int, so a
						// title such as "10s" gives 10. A remainder that is not an integer makes
						// parseInt throw NumberFormatException.
						if (Integer.parseInt(itemname.substring(0, itemname.length() - 1)) == Settings.timerSeconds) {
							CameraActivity.selectedVideoIndex = i;
							items.get(CameraActivity.selectedVideoIndex).setChecked(true);
							break;
						}
					}
				}
				PictureSizeAdapter sizeAdapter = new PictureSizeAdapter(activity, items);
				dialogList.setAdapter(sizeAdapter);
				dialogList.setOnItemClickListener(new TimerClickListener(this, dialogList, items, sizeAdapter));
				activity.savePreferences();
			}
			break;
		// Burst mode uses the same numeric title match as the timer, compared with
		// Settings.burstCount.
		case R.id.burstmode:
			activity.closeSettingsMenu();
			if (activity.menuState == 4) {
				activity.showShutter();
				if (activity.whiteRelLayout != null && activity.whiteRelLayout.getVisibility() != View.GONE) {
					activity.whiteRelLayout.setVisibility(View.GONE);
				}
				activity.menuState = 0;
				activity.burstModeButton.setImageResource(R.drawable.burst0);
			} else {
				activity.hideShutter();
				activity.menuState = 4;
				activity.colorEffectsButton.setImageResource(R.drawable.color0);
				activity.whiteBalanceButton.setImageResource(R.drawable.white0);
				activity.burstModeButton.setImageResource(R.drawable.burst1);
				activity.cameraTimerButton.setImageResource(R.drawable.camtimer0);
				activity.burstIntervalButton.setImageResource(R.drawable.burstinterval0);
				if (activity.whiteRelLayout != null && activity.whiteRelLayout.getVisibility() == View.GONE) {
					activity.whiteRelLayout.setVisibility(View.VISIBLE);
				}
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						(activity.camSettingsButton.getWidth() * 3), LinearLayout.LayoutParams.WRAP_CONTENT);
				// A right margin of three button widths, following the one-width-per-button rule
				// used for the other panels.
				params.setMargins(0, 0, (activity.camSettingsButton.getWidth() * 3),
						(activity.camSettingsButton.getWidth() * 1));
				params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				activity.whiteRelLayout.setLayoutParams(params);
				activity.whiteRelLayout.removeAllViews();
				View settingView = activity.inflater.inflate(R.layout.camsettingview, activity.whiteRelLayout);
				activity.topLayout = (RelativeLayout) settingView.findViewById(R.id.camsettingsListView);
				activity.effectsMenu = (LinearLayout) settingView.findViewById(R.id.campictureListView);
				activity.optionsList = (ListView) settingView.findViewById(R.id.camsettinglist);
				ArrayList<SettingItem> items = activity.buildSettingItems("7");
				if (activity.effectsMenu != null && activity.effectsMenu.getVisibility() == View.GONE) {
					activity.effectsMenu.setVisibility(View.VISIBLE);
				}
				activity.topLayout.setVisibility(View.GONE);
				ListView dialogList = (ListView) activity.effectsMenu.findViewById(R.id.camdialoglist);
				TextView header = (TextView) activity.effectsMenu.findViewById(R.id.camheaderTv);
				header.setText("Burst Mode");
				activity.effectsMenu.findViewById(R.id.camback).setVisibility(View.INVISIBLE);
				// Item 0 is explicitly unchecked here when burstCount is non-zero. This branch
				// does not update selectedVideoIndex.
				if (Settings.burstCount == 0) {
					items.get(0).setChecked(true);
				} else {
					items.get(0).setChecked(false);
				}
				if (items.size() > 0 && Settings.burstCount > 0) {
					int size = items.size();
					for (int i = 1; i < size; i++) {
						String itemname = items.get(i).getTitle();
						// On a match only the checkbox is set. This case does not write
						// CameraActivity.selectedVideoIndex.
						if (Integer.parseInt(itemname.substring(0, itemname.length() - 1)) == Settings.burstCount) {
							items.get(i).setChecked(true);
							break;
						}
					}
				}
				PictureSizeAdapter sizeAdapter = new PictureSizeAdapter(activity, items);
				dialogList.setAdapter(sizeAdapter);
				dialogList.setOnItemClickListener(new BurstModeClickListener(this, dialogList, items, sizeAdapter));
				activity.savePreferences();
			}
			break;
		// Burst interval uses the same numeric match, compared with Settings.burstInterval, and
		// records the matched index in selectedVideoIndex.
		case R.id.burstinterval:
			activity.closeSettingsMenu();
			if (activity.menuState == 5) {
				activity.showShutter();
				if (activity.whiteRelLayout != null && activity.whiteRelLayout.getVisibility() != View.GONE) {
					activity.whiteRelLayout.setVisibility(View.GONE);
				}
				activity.menuState = 0;
				activity.burstIntervalButton.setImageResource(R.drawable.burstinterval0);
			} else {
				activity.hideShutter();
				activity.menuState = 5;
				activity.colorEffectsButton.setImageResource(R.drawable.color0);
				activity.whiteBalanceButton.setImageResource(R.drawable.white0);
				activity.burstModeButton.setImageResource(R.drawable.burst0);
				activity.cameraTimerButton.setImageResource(R.drawable.camtimer0);
				activity.burstIntervalButton.setImageResource(R.drawable.burstinterval1);
				if (activity.whiteRelLayout != null && activity.whiteRelLayout.getVisibility() == View.GONE) {
					activity.whiteRelLayout.setVisibility(View.VISIBLE);
				}
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						(activity.camSettingsButton.getWidth() * 3), LinearLayout.LayoutParams.WRAP_CONTENT);
				params.setMargins(0, 0, (activity.camSettingsButton.getWidth() * 4),
						(activity.camSettingsButton.getWidth() * 1));
				params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				activity.whiteRelLayout.setLayoutParams(params);
				activity.whiteRelLayout.removeAllViews();
				View settingView = activity.inflater.inflate(R.layout.camsettingview, activity.whiteRelLayout);
				activity.topLayout = (RelativeLayout) settingView.findViewById(R.id.camsettingsListView);
				activity.effectsMenu = (LinearLayout) settingView.findViewById(R.id.campictureListView);
				activity.optionsList = (ListView) settingView.findViewById(R.id.camsettinglist);
				ArrayList<SettingItem> items = activity.buildSettingItems("8");
				if (activity.effectsMenu != null && activity.effectsMenu.getVisibility() == View.GONE) {
					activity.effectsMenu.setVisibility(View.VISIBLE);
				}
				activity.topLayout.setVisibility(View.GONE);
				ListView dialogList = (ListView) activity.effectsMenu.findViewById(R.id.camdialoglist);
				TextView header = (TextView) activity.effectsMenu.findViewById(R.id.camheaderTv);
				header.setText("Burst Interval");
				activity.effectsMenu.findViewById(R.id.camback).setVisibility(View.INVISIBLE);
				// A zero interval checks item 0. The loop below runs only for positive values.
				if (Settings.burstInterval == 0) {
					items.get(0).setChecked(true);
				}
				if (items.size() > 0 && Settings.burstInterval > 0) {
					int size = items.size();
					for (int i = 1; i < size; i++) {
						String itemname = items.get(i).getTitle();
						if (Integer.parseInt(itemname.substring(0, itemname.length() - 1)) == Settings.burstInterval) {
							CameraActivity.selectedVideoIndex = i;
							items.get(CameraActivity.selectedVideoIndex).setChecked(true);
							break;
						}
					}
				}
				PictureSizeAdapter sizeAdapter = new PictureSizeAdapter(activity, items);
				dialogList.setAdapter(sizeAdapter);
				dialogList.setOnItemClickListener(new BurstIntervalClickListener(this, dialogList, items, sizeAdapter));
				activity.savePreferences();
			}
			break;
		case R.id.radialwidget:
			// In videoMode the widget toggles video recording instead of taking a photo.
			if (Settings.videoMode) {
				// A tap during an ongoing takingPhoto state only clears it and restores the HDR
				// icon if hdrEnabled was on when the capture began.
				if (activity.takingPhoto) {
					activity.takingPhoto = false;
					if (activity.savedHdrEnabled) {
						activity.hdrItem.setImageResource(R.drawable.hdr_on);
					}
				} else {
					// Remembers hdrEnabled at press time so the HDR icon can be restored later.
					activity.savedHdrEnabled = Settings.hdrEnabled;
					// stopVideoOnBack works as the recording toggle. When it is false, a recording
					// is started and the flag copies activity.recording, so it stays false if
					// recording did not begin.
					if (!activity.stopVideoOnBack) {
						activity.startVideoRecording();
						activity.stopVideoOnBack = activity.recording;
					} else if (activity.recording && System.currentTimeMillis() - activity.recordStart >= 1000L) {
						activity.stopVideoRecording();
						activity.stopVideoOnBack = false;
					}
				}
			} else if (activity.takingPhoto) {
				activity.takingPhoto = false;
				if (activity.savedHdrEnabled) {
					activity.hdrItem.setImageResource(R.drawable.hdr_on);
				}
			} else {
				// Keeps the HDR state from press time so the icon can be restored when the capture
				// is cancelled.
				activity.savedHdrEnabled = Settings.hdrEnabled;
				// With hdrEnabled set, burstCount and burstInterval are forced to 0 before capture.
				if (Settings.hdrEnabled) {
					Settings.burstCount = 0;
					Settings.burstInterval = 0;
				}
				// Any open sub-menu state is reset to none before the capture starts.
				activity.menuState = 0;
				// Deadline is now plus timerSeconds seconds. For example, 3 gives now + 3000 ms.
				activity.captureDeadline = System.currentTimeMillis() + (1000 * Settings.timerSeconds);
				// A positive timerSeconds runs a delayed CaptureTask. Zero fires the shutter at
				// once.
				if (Settings.timerSeconds > 0) {
					// A new CaptureTask is created and started on each timed capture and stored in
					// captureTask.
					activity.captureTask = new CaptureTask(activity);
					activity.captureTask.execute(new Void[0]);
				} else {
					activity.onShutterPressed();
				}
			}
			break;
		case R.id.cam_video:
			// Toggles Settings.videoMode, which switches the radial widget between photo and
			// video. The round menu's burst controls are hidden or restored to match.
			if (Settings.videoMode) {
				Settings.videoMode = false;
				if (activity.menuOpen) {
					activity.restoreMenuButtons();
				}
				activity.camVideoButton.setImageResource(R.drawable.cam);
			} else {
				Settings.videoMode = true;
				if (activity.menuOpen) {
					activity.hideBurstControls();
				}
				activity.camVideoButton.setImageResource(R.drawable.video_0);
			}
			break;
		// A click on the preview behaves exactly like a single tap.
		case R.id.preview:
			onSingleTap();
			break;
		case R.id.galleryItemId:
			// Opens GalleryViewActivity with an explicit intent built from the application
			// context.
			Intent intent = new Intent(activity.getApplicationContext(), GalleryViewActivity.class);
			activity.startActivity(intent);
		}
	}
}
