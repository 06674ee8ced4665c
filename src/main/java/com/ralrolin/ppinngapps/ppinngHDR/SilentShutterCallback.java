/*
 * Shutter callback with an empty body, so nothing runs at the moment of capture.
 */
package com.ralrolin.ppinngapps.ppinngHDR;

import android.hardware.Camera;

class SilentShutterCallback implements Camera.ShutterCallback {
	@Override
	public void onShutter() {
	}
}
