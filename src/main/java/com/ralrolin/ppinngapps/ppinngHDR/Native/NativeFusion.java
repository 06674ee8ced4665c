/*
 * Wraps the hdrfilters and imageprocessor native libraries behind public Java methods, each of
 * which passes its arguments straight to a private native method and returns that method's result.
 * The two methods marked as called from native code route back to the FusionCallback given at
 * construction. Status reports reach it only when it is set, while bitmap requests read from it
 * directly.
 */
package com.ralrolin.ppinngapps.ppinngHDR.Native;

import android.graphics.Bitmap;

public class NativeFusion {
	static {
		// Both libraries load once, when the class is initialized, before any native method can
		// run.
		System.loadLibrary("hdrfilters");
		System.loadLibrary("imageprocessor");
	}

	private FusionCallback listener = null;

	public NativeFusion(FusionCallback listener) {
		this.listener = listener;
	}

	private native boolean JNICopyBuffer(Bitmap buffer, int index, int length);

	private native Bitmap JNIFuse();

	private native boolean JNIInit(int threadCount);

	private native boolean JNIInitConfigData(int byteCount, int width, int height, String fileName);

	private native int applyFilter(Bitmap src, Bitmap dest, int filterIndex, int filterId);

	public int filter(Bitmap src, Bitmap dest, int filterIndex, int filterId) {
		return applyFilter(src, dest, filterIndex, filterId);
	}

	public Bitmap fuse() {
		return JNIFuse();
	}

	public boolean init(int threadCount) {
		return JNIInit(threadCount);
	}

	public boolean initConfig(int byteCount, int width, int height, String fileName) {
		return JNIInitConfigData(byteCount, width, height, fileName);
	}

	public boolean copyBuffer(Bitmap buffer, int index, int length) {
		return JNICopyBuffer(buffer, index, length);
	} 

	// Called from native code.
	public void notifyFusionStatus(int status, String message) {
		if (listener != null) {
			listener.onFusionStatus(status, message);
		}
	} 

	// Called from native code.
	public Bitmap sendJpegToNative() { 
		// Requires a non-null listener, because no null check is made here.
		return listener.getBitmap(); 
	} 
}
