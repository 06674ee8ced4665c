/*
 * Receives fusion status reports and supplies input bitmaps for NativeFusion's native-called
 * methods.
 */
package com.ralrolin.ppinngapps.ppinngHDR.Native;

import android.graphics.Bitmap;

public interface FusionCallback {
	void onFusionStatus(int status, String message);  
	public Bitmap getBitmap();
}
