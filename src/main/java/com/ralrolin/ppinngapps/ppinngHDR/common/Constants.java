/*
 * Shared constants: three pairs of delay values and the photo output directory under the external
 * storage DCIM/Camera folder.
 */
package com.ralrolin.ppinngapps.ppinngHDR.common;

import android.os.Environment;

public class Constants {
	public static final int[] DELAY_SLOW = { 300, 600 };
	public static final int[] DELAY_MEDIUM = { 200, 400 };
	public static final int[] DELAY_NORMAL = { 100, 200 };
	public static final String OUTPUT_DIR = Environment
			.getExternalStorageDirectory().toString() + "/DCIM/Camera/PPHDR";
}
