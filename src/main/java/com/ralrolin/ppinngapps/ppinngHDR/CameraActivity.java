/*
 * Runs the landscape camera screen. It binds the on-screen controls to one shared
 * CameraClickHandler and keeps camera options in the static Settings fields, which it saves to
 * default shared preferences under separate keys for each camera. Still, HDR and video capture go
 * through CameraPreview and MediaRecorder. onResume loads preferences before starting the camera,
 * and onPause saves them and stops it. Setting lists are built as SettingItem rows by
 * buildSettingItems and routed through onItemClick, which uses settingsMode to tell the main
 * settings list from the video settings list. Capture and recording block input with
 * clearClickListeners, and setClickListeners restores it.
 */
package com.ralrolin.ppinngapps.ppinngHDR;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrolin.ppinngapps.ppinngHDR.common.Constants;
import com.ralrolin.ppinngapps.ppinngHDR.common.Settings;
import com.ralrolin.ppinngapps.ppinngHDR.common.ImageBuffer;
import com.ralrolin.ppinngapps.ppinngHDR.common.VideoQuality;
import com.ralrolin.ppinngapps.ppinngHDR.customui.CMXImageView;
import com.ralrolin.ppinngapps.ppinngHDR.customui.MultipleOrientationSlidingDrawer;
import com.ralrolin.ppinngapps.ppinngHDR.customui.FlashToggle;
import com.ralrolin.ppinngapps.ppinngHDR.settings.MainSettingAdapter;
import com.ralrolin.ppinngapps.ppinngHDR.settings.SettingItem;
import com.ralrolin.ppinngapps.ppinngHDR.settings.PictureSizeAdapter;
import com.ralrolin.ppinngapps.ppinngHDR.settings.SecondarySettingAdapter;
import com.ralrolin.ppinngapps.ppinngHDR.utils.BitmapUtils;
import com.ralrolin.ppinngapps.ppinngHDR.listeners.CrashHandler;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

/**
 * Implements OnItemClickListener so the video settings list, which registers this activity in
 * onItemClick case 7, reports row taps back to onItemClick.
 */
public class CameraActivity extends Activity  implements AdapterView.OnItemClickListener {
	/**
	 * Set by animateMenuClose to 15, 14 or 12, depending on whether video mode, HDR or neither is
	 * active. It is static, so every instance shares it.
	 */
	static int menuAnimationStep = 2;

	/**
	 * True while the video settings list is shown. onItemClick then reads row positions as video
	 * settings rows instead of main settings rows. Case 7 sets it and onBackPressed clears it.
	 */
	static boolean settingsMode=false;
	/**
	 * resetMainControls shows the seek ball again only when this is set.
	 */
	static boolean shutterVisible=false;

	/**
	 * Row index of the entry checked when the picture size, exposure delay or video quality list
	 * opens.
	 */
	public static int selectedVideoIndex=0;
	/**
	 * Row index of the entry checked when the picture quality list opens.
	 */
	public static int selectedPictureIndex=0;
	ImageButton shutterButton;
	ImageButton roundMenuButton;
	ImageButton camVideoButton;
	ImageButton seekBallButton;
	ImageButton whiteBalanceButton;
	ImageView cameraTypeItem;
	ImageView settingsItem;
	private ImageView galleryItem;

	ImageView hdrItem;
	ImageView flashItem;
	ImageButton slideHandleButton;
	ImageButton colorEffectsButton;
	ImageButton cameraTimerButton;
	ImageButton burstModeButton;
	ImageButton burstIntervalButton;
	ImageButton camSettingsButton;
	MultipleOrientationSlidingDrawer slidingDrawer;

	SeekArc seekArc;

	RelativeLayout camSettingsFrame;
	RelativeLayout whiteRelLayout=null;

	ImageButton zoomOnMenuButton;
	/**
	 * Lower and upper exposure compensation steps derived in takePicture. If either is 0, HDR is
	 * turned off for that shot.
	 */
	int minExposureCompensation;
	int maxExposureCompensation;
	Boolean savedHdrEnabled = false;

	private IdleTimeoutThread idleThread;
	private Boolean hdrAlertFlag = false;

	/**
	 * 0 when the effects menu is closed. hideBurstControls treats states 4 and 5 as the white
	 * balance panel being open.
	 */
	int menuState = 0;
	/**
	 * resetToDefaults hides the burst controls only while this is true. animateMenuClose clears
	 * it.
	 */
	Boolean menuOpen = false;
	/**
	 * onShutterPressed shows the burst counter only while this is false. onBackPressed clears it.
	 */
	Boolean takingPhoto = false;
	private int cameraCount = 0;
	/**
	 * Created once in onResume when null, kept across pause and resume, and cleared in onDestroy.
	 */
	CameraPreview cameraPreview = null;
	private PowerManager.WakeLock wakeLock = null;
	/**
	 * Replaced on each loadVideoProfiles call. It holds CamcorderProfile quality ids ordered from
	 * highest to lowest, so it always describes whichever camera was loaded last.
	 */
	List videoProfiles = null;
	RelativeLayout topLayout = null;
	LinearLayout effectsMenu = null;

	private MainSettingAdapter sideMenu = null;
	ListView optionsList = null;
	private RelativeLayout optionsLayout = null;
	private RelativeLayout sizeLayout = null;
	private List extraItems = null;
	LinearLayout pictureListLayout =null;
	SecondarySettingAdapter videoSettingsAdapter = null;
	private ListView videoSettingsList = null;
	private RelativeLayout videoSettingsContainer = null;
	RelativeLayout videoSettingsView = null;
	List videoSettingItems = null;
	RelativeLayout overlayLayout = null;

	private SharedPreferences prefs = null;
	private Boolean profilingEnabled = false;
	private BufferedWriter profileWriter = null;
	long captureDeadline = 0;
	private TimerTask pendingTask = null;
	private Timer timer = new Timer();
	CaptureTask captureTask = null;
	private ElapsedTimeTask recordTask = null;
	/**
	 * Timeout passed to every IdleTimeoutThread that restartIdleTimeout creates.
	 */
	private long threadDelay = 500;
	private final long interval = 1000;
	boolean ready = true;
	boolean needsThread = true;
	int seekArcPadding = 0;
	/**
	 * Flash choice: 1 maps to "on", 2 to "auto" and anything else to "off" in takePicture.
	 * savePreferences stores this value for the back camera.
	 */
	int flashMode = 0;
	LayoutInflater inflater = null;
	FlashToggle flashIcons = null;
	private int cameraSetting = 0;
	Timer scheduler = new Timer();
	/**
	 * Picture size labels, each cast to String by buildSettingItems("0"). resetToDefaults needs at
	 * least one entry because it reads row 0.
	 */
	ArrayList pictureSizes = null;
	ArrayList sizeNames = null;
	CameraClickHandler clickListener = null;
	private TouchHandler touchListener = null;
	FusionManager fusionManager = null;
	private CrashHandler crashHandler = null;
	LinearLayout dialogLayout = null;
	private LinearLayout dialogPanel = null;
	MainSettingAdapter settingsPanel = null;
	ListView dialogList = null;
	RelativeLayout settingsView = null;
	/**
	 * Settings menu in the drawer. onBackPressed and closeSettingsMenu set it back to null after
	 * restoreContent, and toggleDrawer then toggles the drawer freely.
	 */
	RelativeLayout menuLayout = null;
	List menuItems = null;
	FrameLayout previewFrame;
	TextView cameraTimerText;
	TextView burstCountText;

	private CameraActivity self = null;
	CMXImageView cmxImageView = null;
	boolean stopped = false;
	/**
	 * Output file of the current or last recording. notifyVideoSaved hands it to the media
	 * scanner.
	 */
	File videoFile = null;
	ImageBuffer session = null;
	boolean recording = false;
	/**
	 * Wall clock time in milliseconds at which the recorder started.
	 */
	long recordStart = 0;
	private String pendingText = null;
	/**
	 * onBackPressed stops a running recording only when this is set, then clears it.
	 */
	Boolean stopVideoOnBack = false;
	/**
	 * One listener shared by every second-stage animation that animateMenuClose starts.
	 */
	Animation.AnimationListener rotateListener = new RotateAnimationListener(this);
	/**
	 * Detaches the shared handler from 14 controls so taps do nothing while a capture runs. The
	 * fields must already be bound by bindViews, because each one is dereferenced here.
	 * previewFrame keeps its listener.
	 */
	final void clearClickListeners(){
		shutterButton.setOnClickListener(null);
		cameraTypeItem.setOnClickListener(null);
		flashItem.setOnClickListener(null);
		galleryItem.setOnClickListener(null);
		settingsItem.setOnClickListener(null);
		hdrItem.setOnClickListener(null);
		seekBallButton.setOnClickListener(null);
		camSettingsButton.setOnClickListener(null);
		colorEffectsButton.setOnClickListener(null);
		whiteBalanceButton.setOnClickListener(null);
		cameraTimerButton.setOnClickListener(null);
		burstModeButton.setOnClickListener(null);
		burstIntervalButton.setOnClickListener(null);
		camVideoButton.setOnClickListener(null);
	}
	/**
	 * Reattaches the shared handler to the same 14 controls that clearClickListeners detaches, and
	 * makes the preview frame clickable again. The frame's listener set in bindViews is never
	 * removed, so only clickability is restored.
	 */
	final void setClickListeners(){
		shutterButton.setOnClickListener(clickListener);
		cameraTypeItem.setOnClickListener(clickListener);
		flashItem.setOnClickListener(clickListener);
		galleryItem.setOnClickListener(clickListener);
		settingsItem.setOnClickListener(clickListener);
		hdrItem.setOnClickListener(clickListener);
		seekBallButton.setOnClickListener(clickListener);
		camSettingsButton.setOnClickListener(clickListener);
		colorEffectsButton.setOnClickListener(clickListener);
		whiteBalanceButton.setOnClickListener(clickListener);
		cameraTimerButton.setOnClickListener(clickListener);
		burstModeButton.setOnClickListener(clickListener);
		burstIntervalButton.setOnClickListener(clickListener);
		previewFrame.setClickable(true);

		camVideoButton.setOnClickListener(clickListener);
	}

	/**
	 * Switches the shutter to its pressed image and hides the seek ball before clicks are cut off.
	 */
	final void resetCaptureUi() {
		shutterButton.setImageResource(R.drawable.shutter_on);
		seekBallButton.setVisibility(View.INVISIBLE);
		// Input is blocked during capture. With both hdrEnabled and stabilizationCounter set, the stabilization
		// counter drives the next step. Otherwise message 1 is posted to uiHandler.
		clearClickListeners();
		if((Settings.hdrEnabled)&&(Settings.stabilizationCounter))
			cmxImageView.startCountdown(cmxImageView, null);
		else
			uiHandler.sendEmptyMessage(1);
	}

	@SuppressLint("SdCardPath")
	ArrayList buildSettingItems(String id) {
		ArrayList settingItems = null;
		String subtitle = null;
		if(id.equalsIgnoreCase("0")) {
			settingItems = new ArrayList();
			// Runs size times, so an empty pictureSizes list gives an empty row list.
			for(int index = 0; index <= pictureSizes.size()-1; index++) {
				settingItems.add(new SettingItem((String) pictureSizes.get(index), false));
			}
		} else if(id.equals("1")) {
			settingItems = new ArrayList();
			settingItems.add(new SettingItem("Super Fine", false));
			settingItems.add(new SettingItem("High", false));
			settingItems.add(new SettingItem("Medium", false));
			settingItems.add(new SettingItem("Low", false));
		} else if(id.equals("2")) {
			settingItems = new ArrayList();
			String sizes=null;
			if(Settings.currentCamera==0){
				// For example, width 1920 and height 1080 give "@ 1920x1080". The same "WxH" text
				// is what onItemClick case 0 looks for inside the size titles.
				sizes = "@ "+ String.valueOf(Settings.backPictureWidth) + "x" + String.valueOf(Settings.backPictureHeight); 
			}
			else  sizes = "@ "+ String.valueOf(Settings.frontPictureWidth) + "x" + String.valueOf(Settings.frontPictureHeight); 

			// The order of these nine rows fixes the positions onItemClick handles while
			// settingsMode is false: 0 size, 1 quality, 2 exposure delay, 3 stabilization, 4
			// originals, 5 sound, 6 reset, 7 video settings, 8 about.
			settingItems.add(new SettingItem("Picture Size", sizes)); 
			if(Settings.currentCamera==0)
			{subtitle ="@ "+Settings.backPictureQuality;}
			else
			{subtitle = "@ "+Settings.frontPictureQuality;}
			settingItems.add(new SettingItem("Picture Quality",subtitle)); 

			subtitle = "@ "+Settings.exposureDelay;
			settingItems.add(new SettingItem("Exposure Delay", subtitle));

			settingItems.add(new SettingItem("Stabilization Counter", "On/Off"));

			settingItems.add(new SettingItem("Save Original Images",
					"/sdcard/DCIM/Camera/PPHDR"));

			settingItems.add(new SettingItem("Shutter Sound",
					"Enable shutter sound while taking picture(s)"));

			settingItems.add(new SettingItem("Reset", "Reset to default values"));
			settingItems.add(
					new SettingItem("Video Settings", "Change video Settings"));

			settingItems.add(new SettingItem("About Us",	
					"visit us @ http://www.hdr-camera.example/"));

		} else if(id.equals("3")) {
			settingItems = new ArrayList();
			settingItems.add(new SettingItem("Normal", false));
			settingItems.add(new SettingItem("Medium", false));
			settingItems.add(new SettingItem("Slow", false));
		} else if(id.equals("4")) {
			settingItems = new ArrayList();
			List whiteBalances = cameraPreview.getSupportedWhiteBalances();

			// The camera can report no list. A single "auto" row is offered then, and the stored
			// choice is set to match it.
			if(whiteBalances != null ) {
				for (int i = 0; i < whiteBalances.size(); i++) {
					settingItems.add(new SettingItem((String) whiteBalances.get(i), false));
				}
			} else {
				settingItems.add(new SettingItem("auto", false));
				Settings.whiteBalance = "auto";
			}
		} else if(id.equals("5")) {
			settingItems = new ArrayList();
			List colorEffects = cameraPreview.getSupportedColorEffects();

			// When no effect list is reported, only "none" is offered and the stored effect is
			// reset to it.
			if(colorEffects != null ) {
				for (int i = 0; i < colorEffects.size(); i++) {
					settingItems.add(new SettingItem((String) colorEffects.get(i), false));
				}
			} else {
				settingItems.add(new SettingItem("none", false));
				Settings.colorEffect = "none";
			}
		} else if(id.equals("6")) {
			settingItems = new ArrayList();
			settingItems.add(new SettingItem("No timer", false));
			settingItems.add(new SettingItem("1s", false));
			settingItems.add(new SettingItem("2s", false));
			settingItems.add(new SettingItem("5s", false));
			settingItems.add(new SettingItem("10s", false));
			settingItems.add(new SettingItem("15s", false));
			settingItems.add(new SettingItem("20s", false));
			settingItems.add(new SettingItem("30s", false));
			settingItems.add(new SettingItem("60s", false));
			settingItems.add(new SettingItem("90s", false));
			settingItems.add(new SettingItem("120s", false));
		} else if(id.equals("7")) {
			settingItems = new ArrayList();
			settingItems.add(new SettingItem("off",false));
			settingItems.add(new SettingItem("2x",false));
			settingItems.add(new SettingItem("3x",false));
			settingItems.add(new SettingItem("4x",false));
			settingItems.add(new SettingItem("5x",false));
			settingItems.add(new SettingItem("10x",false));
			settingItems.add(new SettingItem("12x",false));
			settingItems.add(new SettingItem("14x",false));
			settingItems.add(new SettingItem("16x",false));
			settingItems.add(new SettingItem("20x",false));
		} else if(id.equals("8")) {
			settingItems = new ArrayList();
			settingItems.add(new SettingItem("No delay", false));
			settingItems.add(new SettingItem("1s", false));
			settingItems.add(new SettingItem("2s", false));
			settingItems.add(new SettingItem("3s", false));
			settingItems.add(new SettingItem("4s", false));
			settingItems.add(new SettingItem("5s", false));
			settingItems.add(new SettingItem("10s", false));
			settingItems.add(new SettingItem("30s", false));

		}else if(id.equals("9")) {
			settingItems = new ArrayList();
			// Every pass computes the same subtitle: the display name of the current camera's
			// selected quality. videoProfiles must already hold that camera's list, which
			// onItemClick case 7 loads first.
			for(int i = 0; i < videoProfiles.size(); i++) {
				Integer profileId = (Integer) (videoProfiles.get(videoProfiles.indexOf(currentProfileId()))); 
				subtitle = profileName(profileId);	
			}
			settingItems.add(new SettingItem("Video Quality", "@ "+subtitle));
			settingItems.add(new SettingItem("Record Audio", "Record audio when recording video"));
			// The subtitle shows the source that startVideoRecording will use.
			String audioSource = Settings.audioFromMic ? "@ MIC" : "@ Camcorder";
			settingItems.add(new SettingItem("Audio Source", audioSource));
		}else if(id.equals("10")){
			settingItems = new ArrayList();
			// Without a loaded profile list this returns an empty list rather than throwing.
			if(videoProfiles != null) {
				for(int index = 0; index < videoProfiles.size(); index++) {
					String name = profileName(((Integer) videoProfiles.get(index)).intValue());
					settingItems.add(new SettingItem(name, false));
				}
			}
		} else if(id.equals("11")){
			settingItems = new ArrayList();
			settingItems.add(new SettingItem("Camcorder", false));
			settingItems.add(new SettingItem ("External Mic(if present)", false));

		}


		return settingItems;
	}

	/**
	 * A null or unknown type falls back to Constants.DELAY_NORMAL.
	 */
	int[] exposureSequence(String type) {
		// Matching ignores case, so the "Normal", "Medium" and "Slow" rows of list "3" map
		// directly. The returned array is the Constants field itself.
		if(type != null) {
			if(type.equalsIgnoreCase("Normal")) {
				return Constants.DELAY_NORMAL;
			} else if(type.equalsIgnoreCase("Medium")) {
				return Constants.DELAY_MEDIUM;
			} else if(type.equalsIgnoreCase("Slow")) {
				return Constants.DELAY_SLOW;
			}
		}

		return Constants.DELAY_NORMAL;
	}

	/**
	 * text is a string resource id. The single button is handled by DismissDialogListener.
	 */
	private void showSaveOriginalsDialog(int text) 
	{   
		new AlertDialog.Builder(this).setTitle(getString(R.string.save_originals)).setMessage(text).setPositiveButton(android.R.string.yes,new DismissDialogListener(this)).show();
	}
	/**
	 * Yes and No are handled by separate listeners. The settings change only through what
	 * ConfirmDialogListener does.
	 */
	private void showResetDialog(int text) {
		new AlertDialog.Builder(this)
		.setTitle(getString(R.string.reset))
		.setMessage(text)
		.setPositiveButton("Yes", new ConfirmDialogListener(this))
		.setNegativeButton("No", new CancelDialogListener(this))
		.show();
	}
	/**
	 * Opens a closed drawer or closes an open one, and sets the arrow image to match: back arrow
	 * when open, forward arrow when closed.
	 */
	private void toggleDrawer() {
		if(menuLayout != null) {
			// While the settings menu is showing, the drawer is not toggled.
			if(menuLayout.getVisibility() == View.GONE) {
				if (slidingDrawer.isOpened() == false) {
					slidingDrawer.open();
					slideHandleButton.setImageResource(R.drawable.arrow_back);
				} else {
					slidingDrawer.close();
					slideHandleButton.setImageResource(R.drawable.arrow_fwd);
				}
			}
		} else {
			if (slidingDrawer.isOpened() == false) {
				slidingDrawer.open();
				slideHandleButton.setImageResource(R.drawable.arrow_back);
			} else {
				slidingDrawer.close();
				slideHandleButton.setImageResource(R.drawable.arrow_fwd);
			}
		}
	}
	/**
	 * The window flag keeps the screen on. The wake lock is only created here; onResume acquires
	 * it and onPause releases it.
	 */
	private void initWakeLock() {
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		wakeLock = ((PowerManager)getSystemService(POWER_SERVICE)).newWakeLock(PowerManager.FULL_WAKE_LOCK, "CMX_WAKE_LOCK");
	}
	/**
	 * The handler is removed only when the installed default is a CrashHandler. Its listener is
	 * detached first so it stops referencing the click handler.
	 */
	private void removeCrashHandler() {
		if(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler) {
			crashHandler.setListener(null);
			Thread.setDefaultUncaughtExceptionHandler(null);
			crashHandler = null;
		}
	}
	/**
	 * Shown from onCreate when the device reports no cameras. OK goes to FinishDialogListener.
	 */
	private void showCameraError() {
		new AlertDialog.Builder(this).setTitle(getString(R.string.Error)).setMessage(R.string.error_no_camara_service).setPositiveButton(getString(R.string.ok), new FinishDialogListener(this)).show();
	}
	/**
	 * clearClickListeners must run before the fields are nulled, since it dereferences each
	 * control.
	 */
	private void clearViews() {
		clearClickListeners();
		shutterButton = null;
		cameraTypeItem = null;
		flashItem = null;
		galleryItem = null;
		hdrItem = null;
		settingsItem = null;
		dialogLayout = null;
		dialogPanel = null;
		settingsPanel = null;
		dialogList = null;
		settingsView = null;
		dialogList = null;
		seekBallButton = null;
	}

	/**
	 * Brings the icons in line with Settings after preferences load. The front camera always shows
	 * flash off because takePicture applies flash only for camera 0.
	 */
	private void updateIcons() {
		if (Settings.currentCamera == 0 ) {
			flashItem.setImageResource(flashIcons.iconFor(Settings.savedFlashMode));
		} else {
			flashItem.setImageResource(R.drawable.flash_off);
		}
		// camera selector icon
		if (Settings.currentCamera == 0 ) {
			cameraTypeItem.setImageResource(R.drawable.cam_back);
		} else {
			cameraTypeItem.setImageResource(R.drawable.cam_front);

		}
		// HDR icon
		if (Settings.hdrEnabled) {
			hdrItem.setImageResource(R.drawable.hdr_on);
		} else {
			hdrItem.setImageResource(R.drawable.hdr_off);
		}
		shutterButton.setImageResource(R.drawable.shutter);
		seekBallButton.setImageResource(R.drawable.submenu_0);
	}
	// binds the camera controls
	private void bindViews() {
		roundMenuButton = (ImageButton) findViewById(R.id.roundmenu);
		roundMenuButton.setVisibility(View.INVISIBLE);

		// Each bind starts in photo mode, matching the camera icon given to camVideoButton below.
		Settings.videoMode =false;

		camVideoButton = (ImageButton)findViewById(R.id.cam_video);
		camVideoButton.setOnClickListener(clickListener);
		camVideoButton.setImageResource(R.drawable.cam);

		zoomOnMenuButton = (ImageButton)findViewById(R.id.zoom_on_menu);
		zoomOnMenuButton.setVisibility(View.INVISIBLE);

		// These text views are looked up in onCreate before bindViews runs. Without that order
		// these calls would find null fields.
		cameraTimerText.setVisibility(View.INVISIBLE);
		burstCountText.setVisibility(View.INVISIBLE);

		seekArc = (SeekArc)findViewById(R.id.seekArc);
		seekArc.setVisibility(View.INVISIBLE);
		seekArc.setOnSeekArcChangeListener(new SeekArcChangeListener(this));



		shutterButton = (ImageButton) findViewById(R.id.radialwidget);
		shutterButton.setVisibility(View.VISIBLE);
		shutterButton.setClickable(true);
		shutterButton.setOnClickListener(clickListener);
		// The same TouchHandler receives both long presses and raw touches on the shutter.
		shutterButton.setOnLongClickListener(touchListener);
		shutterButton.setOnTouchListener(touchListener);

		seekBallButton = (ImageButton)findViewById(R.id.seekball);
		seekBallButton.setClickable(true);
		seekBallButton.setOnClickListener(clickListener);

		previewFrame = (FrameLayout) findViewById(R.id.preview);
		previewFrame.setClickable(true);
		previewFrame.setOnClickListener(clickListener);


		cameraTypeItem = (ImageView)findViewById(R.id.cameraTypeItemId);
		cameraTypeItem.setOnClickListener(clickListener);

		hdrItem = (ImageView)findViewById(R.id.hdrItemId);
		hdrItem.setOnClickListener(clickListener);
		hdrItem.setTag(R.drawable.hdr_on);

		flashItem = (ImageView)findViewById(R.id.flashItemId);
		flashItem.setOnClickListener(clickListener);

		galleryItem = (ImageView)findViewById(R.id.galleryItemId);
		galleryItem.setOnClickListener(clickListener);

		settingsItem =(ImageView)findViewById(R.id.settingsItemId);
		settingsItem.setOnClickListener(clickListener);

		camSettingsButton = (ImageButton)findViewById(R.id.camsettings);
		camSettingsButton.setOnClickListener(clickListener);
		
		camSettingsFrame = (RelativeLayout) findViewById(R.id.camsetframe);
		whiteBalanceButton = (ImageButton) findViewById(R.id.whitebalance);
		whiteBalanceButton.setOnClickListener(clickListener);

		colorEffectsButton = (ImageButton) findViewById(R.id.coloreffects);
		colorEffectsButton.setOnClickListener(clickListener);

		cameraTimerButton = (ImageButton) findViewById(R.id.cameratimer);
		cameraTimerButton.setOnClickListener(clickListener);

		burstModeButton = (ImageButton) findViewById(R.id.burstmode);
		burstModeButton.setOnClickListener(clickListener);

		burstIntervalButton = (ImageButton) findViewById(R.id.burstinterval);
		burstIntervalButton.setOnClickListener(clickListener);

		whiteRelLayout = (RelativeLayout)findViewById(R.id.whiterel);
	}
	/**
	 * Settings.exposureDelay is read from the "ExposureDelay" key, and only the current camera's fields
	 * are loaded.
	 */
	private void loadPreferences() {
		prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

		// The same keys are read again by switchCamera when the active camera changes.
		Settings.currentCamera = prefs.getInt("CurrentCamera", 0);
		Settings.exposureDelay = prefs.getString("ExposureDelay", "Normal");
		if (Settings.currentCamera == 0) {
			Settings.backPictureWidth = prefs.getInt("BackCameraPictureWidth", 0);
			Settings.backPictureHeight = prefs.getInt("BackCameraPictureHeight", 0);
			Settings.backPictureQuality = prefs.getString("BackCameraPictureQuality", "High");
			Settings.hdrEnabled = prefs.getBoolean("HDR", true);
			Settings.savedFlashMode = prefs.getInt("flash", 0);      
			// flashMode mirrors the saved mode so takePicture and savePreferences see the same
			// value.
			flashMode = Settings.savedFlashMode;
			flashIcons.setMode(flashMode);
			Settings.saveOriginals = prefs.getBoolean("originals", false);
			Settings.singleTapEnabled = prefs.getBoolean("single-tap", false);
			Settings.soundEnabled = prefs.getBoolean("camera-shuttor", true);	
			Settings.stabilizationCounter=prefs.getBoolean("stabilization-counter", true);
			Settings.recordAudio = prefs.getBoolean("RecordAudio", true);
			Settings.audioFromMic = prefs.getBoolean("AudioFromSource", false);
		} else {
			Settings.frontPictureWidth = prefs.getInt("FrontCameraPictureWidth", 0);
			Settings.frontPictureHeight = prefs.getInt("FrontCameraPictureHeight", 0);
			Settings.frontPictureQuality = prefs.getString("FrontCameraPictureQuality", "High");
			Settings.hdrEnabled = prefs.getBoolean("HDR", true);
			// The front camera's quality index is always reset to 0 on load.
			Settings.quality = 0;
			Settings.saveOriginals = prefs.getBoolean("originals", false);
			Settings.singleTapEnabled = prefs.getBoolean("single-tap", false);
			Settings.soundEnabled = prefs.getBoolean("camera-shuttor", true);	
			Settings.stabilizationCounter=prefs.getBoolean("stabilization-counter", true);
			Settings.recordAudio = prefs.getBoolean("RecordAudio", true);
			Settings.audioFromMic = prefs.getBoolean("AudioFromSource", false);
		}
		// Each camera's default quality is the first entry of its own profile list, which is the
		// highest quality it supports. A phone without a front camera has no list for camera 1,
		// and its default is then QUALITY_HIGH.
		loadVideoProfiles(1);
		Settings.frontVideoQuality = prefs.getInt(VideoQuality.qualityKey(1), videoProfiles.isEmpty() ? CamcorderProfile.QUALITY_HIGH : ((Integer)videoProfiles.get(0)).intValue());
		// Camera 0 is loaded last, so videoProfiles holds the back camera's list on return.
		// onResume reloads it for the current camera afterwards.
		loadVideoProfiles(0);
		// get(0) needs the back camera to report at least one profile.
		Settings.backVideoQuality = prefs.getInt(VideoQuality.qualityKey(0), ((Integer)videoProfiles.get(0)).intValue());  	
	}
	/**
	 * Does nothing unless a preview with an open camera exists. It reads the current parameters,
	 * derives an exposure compensation range, applies the flash for the back camera, then starts
	 * either one plain shot or an HDR sequence through CapturePictureCallback.
	 */
	final void takePicture() {


		if((cameraPreview != null) && (cameraPreview.getCamera() != null)) {
			Camera.Parameters params = cameraPreview.getCamera().getParameters();

			final Camera.Size size = params.getPictureSize();

			// exposure step rounded down to two decimals
			float exposureStep = (float) (Math.floor(params.getExposureCompensationStep() * 100) / 100);
			// A step of 0 means no usable step size, so the camera's own limits are taken.
			// Otherwise the range covers about plus or minus 2 EV. For example, a step of 0.3333
			// rounds to 0.33, and 2 / 0.33 = 6.06 truncates to 6, giving -6 to 6.
			if(0 == exposureStep){
				maxExposureCompensation = params.getMaxExposureCompensation();
				minExposureCompensation = params.getMinExposureCompensation();

			}
			else{
				int maxExposureCompVal = (int)(2 / exposureStep);
				int minExposureCompValue = (int)(-2 / exposureStep);
				try{
					maxExposureCompensation = maxExposureCompVal;
					minExposureCompensation = minExposureCompValue;
				}
				catch (Exception e)
				{
					e.printStackTrace();
					maxExposureCompensation = params.getMaxExposureCompensation();
					minExposureCompensation = params.getMinExposureCompensation();
				}
			}

			// Each shot deletes and recreates profiling.txt in the external storage root and opens
			// an appending writer on it. onDestroy closes the last writer.
			if(profilingEnabled) {
				File root = Environment.getExternalStorageDirectory();
				File file = new File(root, "profiling.txt");
				try {
					if(file.exists()) {
						file.delete();
					}
					file.createNewFile();
					profileWriter = new BufferedWriter(new FileWriter(file, true));
				} catch(FileNotFoundException e) {
					e.printStackTrace();
				} catch(IOException e) {
					e.printStackTrace();
				}
			}

			// Flash is set only on the back camera, and only when the mode string is in the
			// camera's supported list. The parameters are written back either way.
			if (Settings.currentCamera == 0) {
				String flashStr = "off";

				if(1 == flashMode) {
					flashStr = "on";
				} else if(2 == flashMode) {
					flashStr = "auto";
				}

				List<String> supported = cameraPreview.getCamera().getParameters().getSupportedFlashModes();

				if(cameraPreview.isSupported(flashStr, supported)) {

					params.setFlashMode(flashStr);

				}

				cameraPreview.getCamera().setParameters(params);
			}
			boolean isHdrSupport = Settings.hdrEnabled;
			// With either bound at 0 there is no bracket to take, so HDR is switched off both for
			// this shot and in Settings, which savePreferences will then store.
			if ((0 == maxExposureCompensation) || (0 == minExposureCompensation))
			{ 
				Toast.makeText(getApplicationContext(), R.string.camera_not_supporting_hdr,Toast.LENGTH_SHORT).show();
				Settings.hdrEnabled = false;
				isHdrSupport = false;
			}

			// Plain shot: uiHandler gets message 2 and the callback starts with values 0 and 3.
			// HDR shot: the preview is flagged for HDR and the callback starts from
			// maxExposureCompensation. With soundEnabled a shutter callback is passed, and the
			// camera plays its shutter sound only when one is given.
			if(!isHdrSupport) {
				uiHandler.sendEmptyMessage(2);
				cameraPreview.prepareCapture(0, size.width, size.height);
				if(Settings.soundEnabled)
					cameraPreview.getCamera().takePicture(new SilentShutterCallback(), null, new CapturePictureCallback(CameraActivity.this,0,3));
				else
					cameraPreview.getCamera().takePicture(null, null, new CapturePictureCallback(CameraActivity.this, 0, 3));
			} else {
				Toast.makeText(getApplicationContext(), getString(R.string.textalert), Toast.LENGTH_LONG).show();
				cameraPreview.setHdrCapture(true);
				cameraPreview.prepareCapture(0, size.width, size.height);
				if(Settings.soundEnabled)
					cameraPreview.getCamera().takePicture(new SilentShutterCallback(), null, new CapturePictureCallback(CameraActivity.this,maxExposureCompensation,0));
				else
					cameraPreview.getCamera().takePicture(null, null, new CapturePictureCallback(CameraActivity.this, maxExposureCompensation, 0));

			}
		}
	}
	final void switchCamera() {

		// An open list dialog belongs to the old camera's settings, so it is hidden first.
		if(dialogLayout != null) {
			if(dialogLayout.getVisibility() == View.VISIBLE) {
				dialogLayout.setVisibility(View.GONE);
			}
		}
		// Switches only when there is a preview and the device does not report exactly one camera.
		// Only the incoming camera's picture fields, HDR, originals and, for the back camera,
		// flash are reloaded.
		if (Camera.getNumberOfCameras() != 1 && cameraPreview != null) {
			// The current camera's values must be saved before Settings.currentCamera flips. After
			// the flip, savePreferences would write them under the other camera's keys.
			savePreferences();

			if (Settings.currentCamera == 0) {
				Settings.currentCamera = 1;		
				Settings.frontPictureWidth = prefs.getInt("FrontCameraPictureWidth", 0);
				Settings.frontPictureHeight = prefs.getInt("FrontCameraPictureHeight", 0);
				Settings.frontPictureQuality = prefs.getString("FrontCameraPictureQuality", "High");
				Settings.hdrEnabled = prefs.getBoolean("HDR", false);
				Settings.quality = 0;
				Settings.saveOriginals = prefs.getBoolean("originals", false);
			} else if (Settings.currentCamera == 1) {
				Settings.currentCamera = 0;
				Settings.backPictureWidth = prefs.getInt("BackCameraPictureWidth", 0);
				Settings.backPictureHeight = prefs.getInt("BackCameraPictureHeight", 0);
				Settings.backPictureQuality = prefs.getString("BackCameraPictureQuality", "High");
				Settings.hdrEnabled = prefs.getBoolean("HDR", false);
				Settings.savedFlashMode = prefs.getInt("flash", 0);
				flashMode = Settings.savedFlashMode;
				flashIcons.setMode(flashMode);
				Settings.saveOriginals = prefs.getBoolean("originals", false);
			}

			// The camera is reopened so the new Settings.currentCamera and picture size take
			// effect.
			cameraPreview.restartCamera();
		}
	}
	/**
	 * Parses the first space-separated word of a size title and stores it as the current camera's
	 * picture size, returning that word. For example, "1920x1080 (2MP)" gives separator 4,
	 * widthStr "1920" and heightStr "1080". The width and height are stored and "1920x1080" is
	 * returned. At least two characters must come before the 'x'; otherwise both strings stay
	 * null. A parsed value of -1 leaves the stored size unchanged.
	 */
	public String applyResolution(String size) {
		String data[] = size.split(" ");		
		String widthHeight = data[0].trim(); 
		int separator = widthHeight.indexOf("x");
		int width = -1;
		int height = -1;
		String widthStr = null;
		String heightStr = null;

		if(0 < widthHeight.length()) { 
			if(1 < separator) {
				widthStr = widthHeight.substring(0, separator);
				heightStr = widthHeight.substring(separator + 1, widthHeight.length()); 
			}

			width = BitmapUtils.parseIntOrDefault(widthStr);
			height = BitmapUtils.parseIntOrDefault(heightStr);

			if(-1 != width) {
				if(Settings.currentCamera == 0) {
					Settings.backPictureWidth = width;
				} else {
					Settings.frontPictureWidth = width;
				}
			}

			if(-1 != height) {
				if(Settings.currentCamera == 0) {
					Settings.backPictureHeight = height;
				} else {
					Settings.frontPictureHeight = height;
				}
			}
		}

		return data[0];
	}

	/**
	 * Fields are written under per-camera keys chosen by Settings.currentCamera. "HDR",
	 * "CurrentCamera" and "ExposureDelay" are shared by both cameras. commit writes synchronously,
	 * so values are on disk before a camera switch or teardown continues.
	 */
	public void savePreferences() {

		// prefs is fetched again so this works whatever the field holds at the time.
		prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		SharedPreferences.Editor ed = prefs.edit();

		if (Settings.currentCamera == 0) {

			ed.putInt("BackCameraPictureWidth", Settings.backPictureWidth);
			ed.putInt("BackCameraPictureHeight", Settings.backPictureHeight);
			ed.putString("BackCameraPictureQuality", Settings.backPictureQuality);
			ed.putBoolean("HDR", Settings.hdrEnabled);
			// The back camera stores the live flashMode field here, not Settings.savedFlashMode.
			ed.putInt("flash", flashMode);
			ed.putBoolean("originals", Settings.saveOriginals);
			ed.putBoolean("single-tap", Settings.singleTapEnabled);
			ed.putBoolean("camera-shuttor", Settings.soundEnabled);
			ed.putBoolean("stabilization-counter", Settings.stabilizationCounter);

			// The back camera keeps its video quality in backVideoQuality under qualityKey(0). The
			// front camera keeps it in frontVideoQuality under qualityKey(1). This matches
			// currentProfileId and setVideoProfileIndex.
			ed.putInt(VideoQuality.qualityKey(0), Settings.backVideoQuality);
			ed.putBoolean("AudioFromSource", Settings.audioFromMic);


			ed.putBoolean("RecordAudio", Settings.recordAudio);

		} else {

			ed.putInt("FrontCameraPictureWidth", Settings.frontPictureWidth);
			ed.putInt("FrontCameraPictureHeight", Settings.frontPictureHeight);
			ed.putString("FrontCameraPictureQuality", Settings.frontPictureQuality);
			ed.putBoolean("HDR", Settings.hdrEnabled);
			ed.putBoolean("originals", Settings.saveOriginals);
			ed.putBoolean("single-tap", Settings.singleTapEnabled);
			ed.putBoolean("camera-shuttor", Settings.soundEnabled);
			ed.putBoolean("stabilization-counter", Settings.stabilizationCounter);

			ed.putInt(VideoQuality.qualityKey(1), Settings.frontVideoQuality);
			ed.putBoolean("AudioFromSource", Settings.audioFromMic);
			ed.putBoolean("RecordAudio", Settings.recordAudio);

		}
		// Camera-independent values are written after the branch for whichever camera is current
		// at this moment.
		ed.putInt("CurrentCamera", Settings.currentCamera);
		ed.putString("ExposureDelay", Settings.exposureDelay);

		ed.commit();
	}

	public void setSeekProgress(int progress) {
		seekArc.setProgress(progress);
	}
	/**
	 * Inverse of profileName, ignoring case. For example, "HD 1280x720" gives QUALITY_720P. A
	 * label not in the list falls back to QUALITY_LOW.
	 */
	int resolutionToProfile(String size) {
		int profile = CamcorderProfile.QUALITY_LOW;

		if(size.equalsIgnoreCase("Full HD 1920x1080")) {
			profile = CamcorderProfile.QUALITY_1080P;
		} else if(size.equalsIgnoreCase("HD 1280x720")) {
			profile = CamcorderProfile.QUALITY_720P;
		} else if(size.equalsIgnoreCase("SD 720x480")) {
			profile = CamcorderProfile.QUALITY_480P;
		} else if(size.equalsIgnoreCase("CIF 352x288")) {
			profile = CamcorderProfile.QUALITY_CIF;
		} else if(size.equalsIgnoreCase("QVGA 320x240")) {
			profile = CamcorderProfile.QUALITY_QVGA;
		} else if(size.equalsIgnoreCase("QCIF 176x144")) {
			profile = CamcorderProfile.QUALITY_QCIF;
		}

		return profile;
	}

	/**
	 * A Thread cannot be started twice, so a thread that has not started or has already terminated
	 * is replaced by a fresh one and started. resetTimeout then restarts the countdown on the live
	 * thread.
	 */
	public void restartIdleTimeout() {
		if(needsThread) {
			idleThread = new IdleTimeoutThread(threadDelay, this);
			needsThread = false;
		}

		if(idleThread.getState() == Thread.State.TERMINATED || idleThread.getState() == Thread.State.NEW) {
			idleThread = new IdleTimeoutThread(threadDelay, this);
			idleThread.start();
		}

		idleThread.resetTimeout();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = true;

		switch (keyCode) {

		case KeyEvent.KEYCODE_MENU:
			toggleDrawer();
			break;

		default:
			handled = super.onKeyDown(keyCode, event);
			break;
		}

		return handled;
	}

	/**
	 * Checks qualities from 1080p down to QCIF for the given camera, so index 0 is the best
	 * supported one. A camera with none of them leaves the list empty.
	 */
	void loadVideoProfiles(int cameraIndex) {

		videoProfiles = new Vector();

		if(CamcorderProfile.hasProfile(cameraIndex,CamcorderProfile.QUALITY_1080P)) {			
			videoProfiles.add(CamcorderProfile.QUALITY_1080P);
		}

		if(CamcorderProfile.hasProfile(cameraIndex, CamcorderProfile.QUALITY_720P)) {
			videoProfiles.add(CamcorderProfile.QUALITY_720P);
		}

		if(CamcorderProfile.hasProfile(cameraIndex, CamcorderProfile.QUALITY_480P)) {
			videoProfiles.add(CamcorderProfile.QUALITY_480P);
		}

		if(CamcorderProfile.hasProfile(cameraIndex, CamcorderProfile.QUALITY_CIF)) {
			videoProfiles.add(CamcorderProfile.QUALITY_CIF);
		}

		if(CamcorderProfile.hasProfile(cameraIndex, CamcorderProfile.QUALITY_QVGA)) {
			videoProfiles.add(CamcorderProfile.QUALITY_QVGA);
		}

		if(CamcorderProfile.hasProfile(cameraIndex, CamcorderProfile.QUALITY_QCIF)) {
			videoProfiles.add(CamcorderProfile.QUALITY_QCIF);
		}
	}

	/**
	 * Unknown ids give an empty string. These labels must match resolutionToProfile and the titles
	 * that onItemClick compares with equals.
	 */
	String profileName(int id) {
		String name = "";
		switch(id) {
		case CamcorderProfile.QUALITY_1080P: {
			name = "Full HD 1920x1080";
		} break;

		case CamcorderProfile.QUALITY_720P: {
			name = "HD 1280x720";
		} break;

		case CamcorderProfile.QUALITY_480P: {
			name = "SD 720x480";
		} break;

		case CamcorderProfile.QUALITY_CIF: {
			name = "CIF 352x288";
		} break;

		case CamcorderProfile.QUALITY_QVGA: {
			name = "QVGA 320x240";
		} break;

		case CamcorderProfile.QUALITY_QCIF: {
			name = "QCIF 176x144";
		} break;
		}

		return name;
	}

	@Override
	@SuppressLint("CutPasteId")
	public void onItemClick(AdapterView parent,View view, int pos, long id) {
		if(settingsMode == false) 
		{
			switch(pos) {
			case 0: {										 	// picturesize

				menuLayout.setVisibility(View.GONE);
				ArrayList items = buildSettingItems("0");

				if(dialogLayout != null && dialogLayout.getVisibility() == View.GONE) {
					dialogLayout.setVisibility(View.VISIBLE);
				}

				ListView list = (ListView) dialogLayout.findViewById(R.id.dialoglist);
				TextView headerText = (TextView) dialogLayout.findViewById(R.id.headerTv);
				headerText.setText("Picture Size");
				if(items.size() > 0) {

					if(Settings.currentCamera==0){
						for(int i=0;i<items.size();i++) 
						{
							// The first size title containing the current "WxH" gets checked. For
							// example, a back size of 1920x1080 checks the first title containing
							// "1920x1080". With no match, nothing is checked.
							if(((SettingItem)items.get(i)).getTitle().contains(String.valueOf(Settings.backPictureWidth) + "x" +String.valueOf(Settings.backPictureHeight)))
							{
								selectedVideoIndex = i;
								((SettingItem) items.get(selectedVideoIndex)).setChecked(true);
								break;
							}
						}
					}
					else if (Settings.currentCamera==1){
						for(int i=0;i<items.size();i++)
						{
							if(((SettingItem)items.get(i)).getTitle().contains(String.valueOf(Settings.frontPictureWidth) + "x" +String.valueOf(Settings.frontPictureHeight)))
							{
								selectedVideoIndex = i;
								((SettingItem) items.get(selectedVideoIndex)).setChecked(true);
								break;
							}
						}
					}						
				}

				PictureSizeAdapter adapter = new PictureSizeAdapter(this, items);
				list.setAdapter(adapter);

				list.setOnItemClickListener(new PictureSizeItemClickListener(this,items,list));

				ImageButton backButton = (ImageButton) dialogLayout.findViewById(R.id.back);
				backButton.setOnClickListener(new PictureSizeBackClickListener(this));	

				savePreferences();
			}break;

			case 1: {										// Picture Quality
				ArrayList items = buildSettingItems("1");
				menuLayout.setVisibility(View.GONE);

				if(dialogLayout != null && dialogLayout.getVisibility() == View.GONE) {
					dialogLayout.setVisibility(View.VISIBLE);
				}

				ListView list = (ListView) dialogLayout.findViewById(R.id.dialoglist);
				TextView headerText = (TextView) dialogLayout.findViewById(R.id.headerTv);
				headerText.setText("Picture Quality");

				ImageButton backButton = (ImageButton) dialogLayout.findViewById(R.id.back);
				backButton.setOnClickListener(new PictureQualityBackClickListener(this));	

				for(int i=0;i<items.size();i++){
					if(Settings.currentCamera==0)
					{
						// Matching uses contains. For example, a stored "High" checks the "High"
						// row, since it is the first title containing it.
						if(((SettingItem)items.get(i)).getTitle().contains(Settings.backPictureQuality))
						{
							selectedPictureIndex=i;
							((SettingItem)items.get(selectedPictureIndex)).setChecked(true);
							break;
						}
					}
					else if(Settings.currentCamera==1)
					{
						if(((SettingItem)items.get(i)).getTitle().contains(Settings.frontPictureQuality))
						{
							selectedPictureIndex=i;
							((SettingItem)items.get(selectedPictureIndex)).setChecked(true);
							break;
						}
					}
				}

				PictureSizeAdapter adapter = new PictureSizeAdapter(this, items);
				list.setAdapter(adapter);
				list.setOnItemClickListener(new PictureQualityItemClickListener(this,items,list));

				savePreferences();
			}break;

			case 2: {									//Exposure Delay 
				menuLayout.setVisibility(View.GONE);

				ArrayList items = buildSettingItems("3");

				if(dialogLayout != null && dialogLayout.getVisibility() == View.GONE) {
					dialogLayout.setVisibility(View.VISIBLE);
				}

				ListView list = (ListView) dialogLayout.findViewById(R.id.dialoglist);
				TextView headerText = (TextView) dialogLayout.findViewById(R.id.headerTv);
				headerText.setText("Exposure Delay");

				ImageButton backButton = (ImageButton) dialogLayout.findViewById(R.id.back);
				backButton.setOnClickListener(new ExposureDelayBackClickListener(this));	

				if(items.size() > 0) {
					for(int i=0;i<items.size();i++)
					{
						// Settings.exposureDelay holds one of the row titles "Normal", "Medium" or
						// "Slow", so exactly one row can match.
						if(((SettingItem)items.get(i)).getTitle().contains(Settings.exposureDelay))
						{
							selectedVideoIndex=i;
							((SettingItem)items.get(selectedVideoIndex)).setChecked(true);
							break;
						}
					}
				}
				PictureSizeAdapter adapter = new PictureSizeAdapter(this, items);

				list.setAdapter(adapter);
				list.setOnItemClickListener(new ExposureDelayItemClickListener(this,items,list));

				savePreferences();
			}break;

			case 3: {											//stabilization counter
				CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkBox1);

				// The row's checkbox is taken as the current state: a checked box turns the
				// setting off and clears the box, and an unchecked box does the reverse.
				if(checkBox.isChecked()) {
					Settings.stabilizationCounter = false;
					checkBox.setChecked(false);

				} else {
					Settings.stabilizationCounter = true;
					checkBox.setChecked(true);
				}

				savePreferences();
			}break;


			case 4:{										// save originals
				CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkBox1);

				if(checkBox.isChecked()) {
					Settings.saveOriginals = false;
					checkBox.setChecked(false);           
				} else {                                
					Settings.saveOriginals = true;
					checkBox.setChecked(true);                
					// The explanation dialog appears only when saving originals is switched on.
					showSaveOriginalsDialog(R.string.settings_hdr_save_originals);           
				}                               

				savePreferences();				
			}break; 	

			case 5: {											//shutter sound
				CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkBox1);

				if(checkBox.isChecked()) {
					Settings.soundEnabled = false;
					checkBox.setChecked(false);           
				} else {                                
					Settings.soundEnabled = true;
					checkBox.setChecked(true);                
				}                               

				savePreferences();				
			}break;

			case 6: {										//reset
				showResetDialog(R.string.settings_reset);
			} break;

			case 7: {										 	//video settings
				settingsMode = true;
				// Profiles are loaded for the current camera first, because building list "9"
				// looks up the selected quality in videoProfiles.
				loadVideoProfiles(Settings.currentCamera);
				menuLayout.setVisibility(View.GONE);

				videoSettingsContainer = (RelativeLayout) findViewById(R.id.vidsettingsView);
				videoSettingItems = buildSettingItems("9");

				if(videoSettingsContainer != null && videoSettingsContainer.getVisibility() == View.GONE) {
					videoSettingsContainer.setVisibility(View.VISIBLE);
				}

				// The panel is half the screen width plus 20 pixels. For example, a 1280 pixel
				// wide screen gives 660.
				DisplayMetrics metrics = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(metrics);
				int width = metrics.widthPixels;	
				RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(width/2+20, ViewGroup.LayoutParams.WRAP_CONTENT);                                                    
				param.setMargins(55, 5, 0, 0); 
				videoSettingsContainer.setLayoutParams(param);
				// Old children are removed so repeated opens do not stack copies of the inflated
				// layout. Inflating with a root attaches the layout to it and returns the root.
				videoSettingsContainer.removeAllViews();		

				View layout = inflater.inflate(R.layout.video_setting, videoSettingsContainer);
				videoSettingsView = (RelativeLayout) layout.findViewById(R.id.vidsettingsListView);
				TextView header = (TextView) layout.findViewById(R.id.vidsettingHeader);
				header.setClickable(false);

				pictureListLayout = (LinearLayout) layout.findViewById(R.id.vidpictureListView);
				videoSettingsList = (ListView) layout.findViewById(R.id.vidsettinglist);

				ImageButton backButton = (ImageButton) videoSettingsView.findViewById(R.id.vidback);
				backButton.setOnClickListener(new ResetPanelClickListener(this));

				videoSettingsAdapter = new SecondarySettingAdapter(this, videoSettingItems);
				videoSettingsList.setAdapter(videoSettingsAdapter);
				// Taps on this list return to onItemClick, where settingsMode being true sends
				// them to the video branch.
				videoSettingsList.setOnItemClickListener(this);

				if(videoSettingsContainer.getVisibility() == View.GONE) {
					videoSettingsContainer.setVisibility(View.VISIBLE);
				}
			} break;

			case 8: {													//About us
				startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse("http://www.hdr-camera.example")));
			}break;
			}
		}

		else  {
			switch(pos) {
			case 0: {
				videoSettingsView.setVisibility(View.GONE);
				ArrayList items = buildSettingItems("10");
				if(dialogLayout != null && dialogLayout.getVisibility() == View.GONE) {
					dialogLayout.setVisibility(View.VISIBLE);
				}

				ListView list = (ListView) dialogLayout.findViewById(R.id.dialoglist);
				TextView headerText = (TextView) dialogLayout.findViewById(R.id.headerTv);
				headerText.setText("Video Quality");

				ImageButton backButton = (ImageButton) dialogLayout.findViewById(R.id.back);
				backButton.setOnClickListener(new VideoQualityBackClickListener(this));	

				if(items.size() > 0) {

					for(int i=0;i< items.size();i++)
					{
						// The entry whose title equals the current quality's display name is
						// checked.
						Integer profileId = (Integer) (videoProfiles.get(videoProfiles.indexOf(currentProfileId())));	
						if(((SettingItem)items.get(i)).getTitle().equals(profileName(profileId)))
						{
							selectedVideoIndex=i;
							((SettingItem)items.get(selectedVideoIndex)).setChecked(true);
							break;
						}
					}
				}
				PictureSizeAdapter adapter = new PictureSizeAdapter(this, items);

				list.setAdapter(adapter);
				list.setOnItemClickListener(new VideoQualityItemClickListener(this,items,list));
				savePreferences();

			}
			break;

			case 1: {											//set audio
				CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkBox1);

				if(checkBox.isChecked()) {
					Settings.recordAudio = false;
					checkBox.setChecked(false);
				} else {
					Settings.recordAudio = true;
					checkBox.setChecked(true);


				}
				savePreferences();
			}break;

			case 2: {											//audio source
				videoSettingsView.setVisibility(View.GONE);
				ArrayList items = buildSettingItems("11");
				if(dialogLayout != null && dialogLayout.getVisibility() == View.GONE) {
					dialogLayout.setVisibility(View.VISIBLE);
				}

				ListView list = (ListView) dialogLayout.findViewById(R.id.dialoglist);
				TextView headerText = (TextView) dialogLayout.findViewById(R.id.headerTv);
				headerText.setText("Audio Source");

				ImageButton backButton = (ImageButton) dialogLayout.findViewById(R.id.back);
				backButton.setOnClickListener(new AudioSourceBackClickListener(this));	

				// Item 1 is the external mic, used when Settings.audioFromMic is set, and item 0 is the
				// camcorder source. This matches the source chosen in startVideoRecording.
				if(items.size() > 1) {
					if(Settings.audioFromMic)
					{
						((SettingItem)items.get(1)).setChecked(true);
					}
					else 
						((SettingItem)items.get(0)).setChecked(true);
				}
				PictureSizeAdapter adapter = new PictureSizeAdapter(this, items);

				list.setAdapter(adapter);
				list.setOnItemClickListener(new AudioSourceItemClickListener(this,items,list));
				savePreferences();
			} break;
			}
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Effects start at "none" and "auto" on each creation, and onDestroy resets them the same
		// way.
		super.onCreate(savedInstanceState);
		Settings.colorEffect = "none";
		Settings.whiteBalance = "auto";
		// requestWindowFeature must come before setContentView, or the framework rejects it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);


		setContentView(R.layout.activity_main);


		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		fusionManager = FusionManager.getInstance();

		// Both handlers are created before bindViews, which attaches them to the controls.
		clickListener = new CameraClickHandler(this);
		touchListener = new TouchHandler(this);
		// No report server is named, so crashes are only written to the app's files folder.
		crashHandler = new CrashHandler(getFilesDir().getAbsolutePath(), null);
		crashHandler.setListener(clickListener);
		Thread.setDefaultUncaughtExceptionHandler(crashHandler);

		cameraTimerText= (TextView)findViewById(R.id.cam_timer);
		cameraTimerText.setVisibility(View.INVISIBLE);
		burstCountText =  (TextView) findViewById(R.id.burst_num);
		burstCountText.setVisibility(View.INVISIBLE);
		initWakeLock();

		slideHandleButton = (ImageButton) findViewById(R.id.slideHandleButton);	
		slidingDrawer = (MultipleOrientationSlidingDrawer) findViewById(R.id.SlidingDrawer);

		cmxImageView = (CMXImageView) findViewById(R.id.cmx_image);
		cmxImageView.setUIHandler(uiHandler);
		cmxImageView.setOnSingleTapEventListener(clickListener);
		slidingDrawer.setOnDrawerOpenListener(new ArrowIconUpdater(this));
		slidingDrawer.setOnDrawerCloseListener(new PanelStateListener(this));

		slidingDrawer.setOnTouchListener(new TouchFlagListener(this));
		cameraCount = Camera.getNumberOfCameras();
		// With no camera the error dialog is shown, but setup continues underneath it.
		if(0 == cameraCount) {
			showCameraError();
		}

		prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		flashIcons = new FlashToggle(this.getApplicationContext());

		settingsView = (RelativeLayout) findViewById(R.id.settingsView);

		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		bindViews();
		needsThread = true;
		// Burst and timer state start at zero for each creation.
		Settings.burstCount = 0;
		Settings.burstShotsLeft = 0;
		Settings.timerSeconds=0;
		self = this;
	}

	/**
	 * Initialized when the activity is constructed, so it already exists when onCreate passes it
	 * to cmxImageView. resetCaptureUi and takePicture post messages 1 and 2 to it.
	 */
	private Handler uiHandler = new FocusHandler(this);


	/**
	 * Resets the effect settings and saves preferences, then closes the profiling writer, drops
	 * references, detaches drawable callbacks across the view tree, and kills the process through
	 * its own pid.
	 */
	@Override
	protected void onDestroy() {
		Settings.colorEffect = "none";
		Settings.whiteBalance = "auto";
		previewFrame.removeAllViews();
		removeCrashHandler();
		savePreferences();
		cameraPreview = null;
		if(null != profileWriter) {
			try {
				profileWriter.close();
			} catch(IOException e) {
				e.printStackTrace();
			}
			profileWriter = null;
		}
		clearViews();
		if(pictureSizes != null) {
			pictureSizes.clear();
			pictureSizes = null;
		}
		if(sizeNames != null) {
			sizeNames.clear();
			sizeNames = null;
		}
		flashIcons = null;
		prefs = null;
		wakeLock = null;
		uiHandler = null;
		cmxImageView = null;
		clickListener = null;
		fusionManager = null;
		recycleView(findViewById(android.R.id.content));
		android.os.Process.killProcess(android.os.Process.myPid());
		System.gc();

		super.onDestroy();
	}
	/**
	 * Detaches each background drawable's callback so the drawable no longer holds its view, then
	 * recurses into child views. AdapterView is skipped because it does not support
	 * removeAllViews.
	 */
	private void recycleView(View v) {
		if(v != null) {
			if(v.getBackground() != null) {
				v.getBackground().setCallback(null);
			}

			if(v instanceof ViewGroup && !(v instanceof AdapterView)) {
				for(int i = 0; i < ((ViewGroup)v).getChildCount(); i++) {
					recycleView(((ViewGroup)v).getChildAt(i));
				}

				((ViewGroup)v).removeAllViews();
			}
		}
	}
	@Override
	public void onBackPressed() {
		// cameraPreview must exist here. Recording is stopped only when stopVideoOnBack was set by
		// the caller that started it.
		if(cameraPreview.getCamera() != null && recorder != null && stopVideoOnBack == true) {
			stopVideoRecording();
			stopVideoOnBack = false;
		}
		if(takingPhoto == true) takingPhoto = false;
		// 0: nothing closed, 1: a panel was closed, 2: returned from video settings to the settings menu
		int handled = 0;
		if(effectsMenu != null && effectsMenu.isShown()) {
			effectsMenu.setVisibility(View.GONE);
			colorEffectsButton.setImageResource(R.drawable.color0);
			whiteBalanceButton.setImageResource(R.drawable.white0);
			burstModeButton.setImageResource(R.drawable.burst0);
			cameraTimerButton.setImageResource(R.drawable.camtimer0);
			burstIntervalButton.setImageResource(R.drawable.burstinterval0);
			menuState = 0;
			showShutter();
			handled = 1;
		}
		if(pictureListLayout != null && pictureListLayout.getVisibility() == View.VISIBLE) {
			pictureListLayout.setVisibility(View.GONE);
			if(videoSettingsView != null) {
				videoSettingsView.setVisibility(View.VISIBLE);
			}
			handled = 1;
		}

		else if(videoSettingsView != null && videoSettingsView.getVisibility() == View.VISIBLE) {
			videoSettingsView.setVisibility(View.GONE);
			if(menuLayout != null && menuLayout.getVisibility() == View.GONE) {
				menuLayout.setVisibility(View.VISIBLE);
				settingsMode = false;
				handled = 2;
			}
		}
		// The dialog returns to the list it was opened from: the video settings view while
		// settingsMode is true, and the main menu otherwise.
		if(dialogLayout != null && dialogLayout.getVisibility() == View.VISIBLE) {
			dialogLayout.setVisibility(View.GONE);
			if(settingsMode == false && menuLayout != null) {
				menuLayout.setVisibility(View.VISIBLE);
			}
			else if((settingsMode == true) && (videoSettingsView != null)) {
				videoSettingsView.setVisibility(View.VISIBLE);
			}
		} else if(menuLayout != null && menuLayout.getVisibility() == View.VISIBLE && handled < 2) {
			menuLayout.setVisibility(View.GONE);
			settingsItem.setImageResource(R.drawable.settings);
			if(menuLayout != null) {
				if(menuLayout.getVisibility() == View.GONE) {
					slidingDrawer.restoreContent();
					menuLayout = null;
				}
			}
			slidingDrawer.open();
		} else if(handled == 0) {
			super.onBackPressed();
		}
	}

	@Override
	protected void onPause() {
		// Settings are saved before the camera stops, so onResume reloads the same state.
		savePreferences();
		if(null != wakeLock) {
			wakeLock.release();
		}
		if(cameraPreview != null) {
			cameraPreview.stopCamera();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		stopped = false;
		if(wakeLock != null) {
			wakeLock.acquire();
		}
		// The preview is created and added to the frame only once, and only while the frame is
		// visible.
		if(cameraPreview == null) {
			cameraPreview = new CameraPreview(this);
			cameraPreview.setCameraAvailableListener(clickListener);
			if(previewFrame != null) {
				if(previewFrame.getVisibility() == View.VISIBLE) {
					if(cameraPreview != null) {
						previewFrame.addView(cameraPreview);
					}
				}
			}
		}

		// The saved camera and its picture size are loaded before the camera opens with them.
		loadPreferences();
		if(cameraPreview != null) {
			cameraPreview.startCamera();  
		}
		setSeekProgress(0);
		updateIcons();
		// loadPreferences leaves the back camera's list in videoProfiles, so it is reloaded for
		// the active camera.
		loadVideoProfiles(Settings.currentCamera);
	}

	@Override 
	protected void onStop() { 
		if(effectsMenu!=null && effectsMenu.getVisibility() == View.VISIBLE) {
			effectsMenu.setVisibility(View.GONE);
			menuState = 0;
		}
		if(camSettingsFrame.getVisibility() == View.VISIBLE) {
			camSettingsFrame.setVisibility(View.GONE);
			camSettingsButton.setImageResource(R.drawable.efx);
		}
		if(captureTask != null) {
			captureTask.cancel(true);
			burstCountText.setVisibility(View.INVISIBLE);
			cameraTimerText.setVisibility(View.INVISIBLE);


			setClickListeners();
		}
		super.onStop();
	}
	/**
	 * The back camera reads backVideoQuality and the front camera reads frontVideoQuality.
	 * setVideoProfileIndex writes the same fields.
	 */
	int currentProfileId() {
		return (Settings.currentCamera == 0) ? Settings.backVideoQuality : Settings.frontVideoQuality;
	}

	/**
	 * Hides the seek arc and round menu controls and shows the shutter. The seek ball returns only
	 * when shutterVisible is set.
	 */
	public void resetMainControls(){
		seekArc.setVisibility(View.INVISIBLE);
		zoomOnMenuButton.setVisibility(View.INVISIBLE);
		roundMenuButton.setVisibility(View.INVISIBLE);
		shutterButton.setVisibility(View.VISIBLE);
		if(shutterVisible)
			seekBallButton.setVisibility(View.VISIBLE);
	}

	/**
	 * For example, burstCount 5 shows "Taking Photo (1/5)". burstShotsLeft, the shots left, starts from
	 * the same value.
	 */
	public void onShutterPressed(){
		if(takingPhoto == false) { 
			if(Settings.burstCount > 0){
				burstCountText.setVisibility(View.VISIBLE);
				Settings.burstShotsLeft = Settings.burstCount;
				burstCountText.setText("Taking Photo ("+("1/"+Settings.burstCount)+")");
			}
		}
		// An open list dialog or settings menu is closed and the drawer restored before capture
		// begins.
		if(dialogLayout != null && dialogLayout.getVisibility() == View.VISIBLE) {
			dialogLayout.setVisibility(View.GONE);
			settingsItem.setImageResource(R.drawable.settings);
			slidingDrawer.restoreContent();
			slidingDrawer.open();
		} else if(menuLayout != null && menuLayout.getVisibility() == View.VISIBLE) {
			menuLayout.setVisibility(View.GONE);
			settingsItem.setImageResource(R.drawable.settings);
			slidingDrawer.restoreContent();
			slidingDrawer.open();
		}

		resetCaptureUi();
	}

	/**
	 * The stored value is what currentProfileId returns and what startVideoRecording passes to
	 * CamcorderProfile.get, so callers pass a quality id.
	 */
	void setVideoProfileIndex(int index) {
		if(Settings.currentCamera == 0) {	
			Settings.backVideoQuality = index;
		} else {	
			Settings.frontVideoQuality = index;
		}
	}

	/**
	 * The menuAnimationStep value and the button that animates are chosen by the same priority:
	 * videoMode first, then hdrEnabled, then the burst case.
	 */
	void animateMenuClose() {
		menuState = 0;
		if(Settings.videoMode) {
			menuAnimationStep = 15;
			hideBurstControls();
		} else if(Settings.hdrEnabled) {
			menuAnimationStep = 14;
			hideBurstControls();
		} else {
			menuAnimationStep = 12;
		}


		// The settings button always runs the close animation. A second animation object is loaded
		// because each Animation instance drives one view.
		Animation rotate1 = AnimationUtils.loadAnimation(CameraActivity.this, R.anim.close_antirotate);
		rotate1.setAnimationListener(new EffectAnimationListener(this));
		camSettingsButton.startAnimation(rotate1);
		rotate1 = AnimationUtils.loadAnimation(CameraActivity.this,R.anim.rotate_setanticlock_but);
		rotate1.setAnimationListener(rotateListener);
		if(Settings.videoMode) {
			whiteBalanceButton.startAnimation(rotate1);
		} else if(Settings.hdrEnabled) {
			cameraTimerButton.startAnimation(rotate1);
		} else {
			burstModeButton.startAnimation(rotate1);
		}

		menuOpen = false;
		// The shutter returns at once, without waiting for the animations to end.
		showShutter();
	}

	/**
	 * The burst buttons come back only when neither videoMode nor hdrEnabled is set, mirroring when
	 * hideBurstControls hides them.
	 */
	void restoreMenuButtons() {
		// The timer button comes back whenever video mode is off.
		if(!Settings.videoMode) {
			if(cameraTimerButton.getVisibility()  == View.GONE ) {
				cameraTimerButton.setVisibility(View.VISIBLE);
			}

			if(!Settings.hdrEnabled) {
				burstModeButton.setVisibility(View.VISIBLE);
				burstIntervalButton.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Menu states 4 and 5 also close the white panel. The burst count, shots left and burst
	 * interval are always reset to 0.
	 */
	void hideBurstControls() {
		if(menuState == 4 ||menuState == 5 ) {
			if(whiteRelLayout!=null && whiteRelLayout.getVisibility() != View.GONE)
				whiteRelLayout.setVisibility(View.GONE);
			burstModeButton.setImageResource(R.drawable.burst0);
			burstIntervalButton.setImageResource(R.drawable.burstinterval0);
		}

		// In video mode the timer button is hidden too, and restoreMenuButtons brings it back once
		// video mode ends.
		if(Settings.videoMode) {
			cameraTimerButton.setVisibility(View.GONE);
		}

		Settings.burstShotsLeft = 0;
		Settings.burstCount = 0;
		Settings.burstInterval = 0;
		burstModeButton.setVisibility(View.GONE);
		burstIntervalButton.setVisibility(View.GONE);
	}

	/**
	 * Performs the same reset as the effects menu branch of onBackPressed: every effect button
	 * back to its idle image and menuState to 0.
	 */
	void closeEffectsMenu() {
		if(effectsMenu != null) {
			if(effectsMenu.getVisibility() == View.VISIBLE) {
				showShutter();
				effectsMenu.setVisibility(View.GONE);
				colorEffectsButton.setImageResource(R.drawable.color0);
				whiteBalanceButton.setImageResource(R.drawable.white0);
				burstModeButton.setImageResource(R.drawable.burst0);
				cameraTimerButton.setImageResource(R.drawable.camtimer0);
				burstIntervalButton.setImageResource(R.drawable.burstinterval0);
				menuState = 0;
			}
		}
	}

	/**
	 * Order matters: closing the dialog first makes the menu visible, so the second block then
	 * closes the whole menu as well. For example, with the picture size dialog open, both layers
	 * close and the drawer gets its normal content back.
	 */
	void closeSettingsMenu() {
		if(dialogLayout != null) {
			if(dialogLayout.getVisibility() == View.VISIBLE) {
				dialogLayout.setVisibility(View.GONE);
				if(menuLayout != null) {
					menuLayout.setVisibility(View.VISIBLE);
				}
			}
		}

		if(menuLayout != null) {
			if(menuLayout.getVisibility() == View.VISIBLE) {
				menuLayout.setVisibility(View.GONE);
				settingsItem.setImageResource(R.drawable.settings);
				if(menuLayout != null) {
					if(menuLayout.getVisibility() == View.GONE) {
						slidingDrawer.restoreContent();
						menuLayout = null;
					}
				}
				slidingDrawer.open();
			}
		}
	}

	/**
	 * Restores defaults: no color effect, auto white balance, HDR on, no timer or burst, Normal
	 * exposure delay, originals off, sound and stabilization on, High picture quality, and flash
	 * off for the back camera. The first picture size row is then applied to the camera, saved,
	 * and the settings menu closed.
	 */
	void resetToDefaults() {
		if(Settings.colorEffect!="none")
			cameraPreview.setcoloreffect("none");
		if(Settings.whiteBalance!="auto")
			cameraPreview.setwhitebalance("auto");
		Settings.colorEffect = "none";
		Settings.whiteBalance = "auto";

		if(Settings.whiteBalance!="auto")
			cameraPreview.setwhitebalance("auto");
		// Burst controls are shown only while HDR is off, so turning HDR on hides them if the menu
		// is open.
		if(Settings.hdrEnabled==false) {
			Settings.hdrEnabled = true;
			if(true == menuOpen) {
				hideBurstControls();
			}

			hdrItem.setImageResource(R.drawable.hdr_on);
			flashItem.setImageResource(R.drawable.flash_off);
			savePreferences();
		}
		Settings.hdrEnabled = true;
		Settings.timerSeconds = 0;
		Settings.burstShotsLeft = 0;
		Settings.burstCount = 0;

		Settings.exposureDelay = "Normal"; 

		Settings.saveOriginals = false;
		Settings.soundEnabled = true;
		Settings.stabilizationCounter=true;
		if(Settings.currentCamera == 0) {			
			Settings.backPictureQuality = "High";
			Settings.savedFlashMode = 0;
			flashMode = 0;
			flashIcons.setMode(0);
			flashItem.setImageResource(R.drawable.flash_off);
		} else  {
			Settings.frontPictureQuality = "High";
			Settings.quality = 0;
		}

		// Row 0 of the size list becomes the picture size, so pictureSizes must not be empty.
		ArrayList sizeItems = buildSettingItems("0");
		applyResolution(((SettingItem) sizeItems.get(0)).getTitle());
		cameraPreview.applyPictureSize();
		savePreferences();
		closeSettingsMenu();
	}

	void hideShutter() {
		shutterButton.setVisibility(View.GONE);
		seekBallButton.setVisibility(View.GONE);
	}

	/**
	 * Unlike resetMainControls, this shows the seek ball without checking shutterVisible.
	 */
	void showShutter() {
		shutterButton.setVisibility(View.VISIBLE);
		seekBallButton.setVisibility(View.VISIBLE);
	}

	/**
	 * Only the shutter, seek ball and effect buttons stay active during recording, so the user can
	 * stop it or adjust effects. The file gets a timestamp prefix from the format resource and a
	 * unique temp suffix. If creating it fails, the controls are restored and nothing starts.
	 */
	public void startVideoRecording() {
		shutterButton.setImageResource(R.drawable.shutter_on);
		clearClickListeners();
		camSettingsButton.setOnClickListener(clickListener);
		colorEffectsButton.setOnClickListener(clickListener);
		whiteBalanceButton.setOnClickListener(clickListener);
		shutterButton.setOnClickListener(clickListener);
		seekBallButton.setOnClickListener(clickListener);
		// output directory for the recording
		File dir = new File(Constants.OUTPUT_DIR);

		if(dir != null && false == dir.exists()) {
			dir.mkdirs();
		}

		try {
			long now = System.currentTimeMillis();
			Date d = new Date(now);
			SimpleDateFormat sdf = new SimpleDateFormat(getString(R.string.video_file_name_format), Locale.US);
			String prefix = sdf.format(d);
			videoFile = File.createTempFile(prefix, ".mp4", dir);
		} catch(IOException e) {
			shutterButton.setImageResource(R.drawable.shutter);
			setClickListeners();
			return;
		}

		recorder = new MediaRecorder();
		// MediaRecorder can use the camera only after the app unlocks it. stopVideoRecording
		// relocks it with reconnect.
		cameraPreview.getCamera().unlock();

		recorder.setCamera(cameraPreview.getCamera());

		// set sources
		if(Settings.recordAudio) {
			// The audio source matches the row checked in the audio source list: MIC when
			// audioFromMic is set, otherwise CAMCORDER.
			int source = (Settings.audioFromMic) ? MediaRecorder.AudioSource.MIC : MediaRecorder.AudioSource.CAMCORDER;
			recorder.setAudioSource(source);
		}
		recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
		recorder.setOutputFile(videoFile.getAbsolutePath());
		loadVideoProfiles(Settings.currentCamera);
		CamcorderProfile profile = CamcorderProfile.get(Settings.currentCamera, currentProfileId());
		// setProfile also applies audio settings, which need an audio source. Without audio, only
		// the profile's video fields are copied one by one.
		if(Settings.recordAudio) {
			recorder.setProfile(profile);
		} else {
			recorder.setOutputFormat(profile.fileFormat);
			recorder.setVideoFrameRate(profile.videoFrameRate);
			recorder.setVideoSize(profile.videoFrameWidth, profile.videoFrameHeight);
			recorder.setVideoEncodingBitRate(profile.videoBitRate);
			recorder.setVideoEncoder(profile.videoCodec);
		}

		try {
			recorder.prepare();
			recorder.start();
			recording = true;
			recordStart = System.currentTimeMillis();
			new ElapsedTimeTask(this).execute();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A recorder that did not start is released, and the camera, its preview and the controls
		// come back as after a recording.
		if(!recording) {
			recorder.release();
			shutterButton.setImageResource(R.drawable.shutter);
			setClickListeners();
			try {
				cameraPreview.getCamera().reconnect();
			} catch (IOException e) {
				e.printStackTrace();
			}
			cameraPreview.getCamera().startPreview();
		}
	}

	/**
	 * Restores the idle shutter and all listeners, stops and releases the recorder, relocks the
	 * camera and restarts its preview, then announces the file.
	 */
	public void stopVideoRecording() {
		shutterButton.setImageResource(R.drawable.shutter);
		setClickListeners();  
		recorder.stop();
		recorder.reset();
		recorder.release();
		recording = false;
		try {
			cameraPreview.getCamera().reconnect();
		} catch (IOException e) {
			e.printStackTrace();
		}
		cameraPreview.getCamera().startPreview();
		notifyVideoSaved();
	}

	/**
	 * Scanning makes the new file visible to media apps. The toast appears even when videoFile is
	 * null.
	 */
	protected void notifyVideoSaved() {
		if (null != videoFile) {
			String[] paths = { videoFile.getAbsolutePath() };
			MediaScannerConnection.scanFile(this, paths, null, new MediaScanListener(this));
		}
		Toast.makeText(this, "Video file saved", Toast.LENGTH_SHORT).show();
	}

	/**
	 * Created for each recording in startVideoRecording and released when recording stops or fails
	 * to start.
	 */
	MediaRecorder recorder;
}
