/*
 * Process-wide settings kept in public static fields, which other classes read and write directly
 * with no synchronization or persistence here. Values hold their defaults until assigned, and the
 * string fields start as null. singleTapEnabled gates tap reporting in CMXImageView, and
 * hdrEnabled cuts the flash toggle from three modes to two.
 */
package com.ralrolin.ppinngapps.ppinngHDR.common;

public class Settings {
	public static boolean stabilizationCounter = true;
	public static String colorEffect = null;
	public static int burstShotsLeft = 0;
	public static int backPictureWidth = 0;
	public static boolean videoMode = false;
	public static int burstInterval = 0;
	public static int currentCamera = 0;
	public static boolean saveOriginals = true;
	public static boolean hdrEnabled = false;
	public static int backPictureHeight = 0;
	public static int burstCount = 0;
	public static int timerSeconds = 0;
	public static String exposureDelay = null;
	public static boolean soundEnabled = true;
	public static boolean audioFromMic = false;
	public static int backVideoQuality = 0;
	public static int quality = 0;
	public static int frontPictureWidth = 0;
	public static int frontPictureHeight = 0;
	public static boolean recordAudio = true;
	public static int savedFlashMode = 0;
	public static boolean singleTapEnabled = false;
	public static int frontVideoQuality = 0;
	public static String frontPictureQuality = null;
	public static String backPictureQuality = null;
	public static String whiteBalance = null;
}
