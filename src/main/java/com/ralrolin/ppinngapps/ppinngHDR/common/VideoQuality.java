/*
 * Builds a preference key from a quality number; for example, 2 gives "video_quality_2".
 */
package com.ralrolin.ppinngapps.ppinngHDR.common;

public class VideoQuality {
	public static String qualityKey(int quality) {
		return 		"video_quality_" + quality;
	}
}
