package com.ralrolin.ppinngapps.ppinngHDR.common;

/**
 * Process-wide mutable settings held in static fields, with no synchronization.
 */
public class Settings {
	public static boolean autoSave = true;
	public static String cacheDir = null;
	public static int zoomLevel = 0;
	public static int captureCount = 0;
	public static boolean debugMode = false;
	public static int displayDensity = 0;
	public static int exposureIndex = 0;
	public static boolean firstRun = true;
	/**
	 * When true, FlashToggle cycles through two modes instead of three.
	 */
	public static boolean flashOn = false;
	public static int frameCount = 0;
	public static int imageHeight = 0;
	public static int imageWidth = 0;
	public static String language = null;
	public static boolean soundEnabled = true;
	public static boolean useGpu = false;
	public static int previewSize = 0;
	public static int quality = 0;
	public static int contrast = 0;
	public static int saturation = 0;
	public static boolean showHints = true;
	public static int sharpness = 0;
	/**
	 * CMXImageView reports taps only once this is true.
	 */
	public static boolean tutorialShown = false;
	public static int videoQuality = 0;
	public static String lastFileName = null;
	public static String outputDir = null;
	public static String tempPath = null;
}
