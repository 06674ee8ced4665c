package com.ralrolin.ppinngapps.ppinngHDR.Native;

import android.graphics.Bitmap;

public class NativeFusion {
	static {
		// Both native libraries load once, when this class is first initialized, so every native
		// method below can be bound.
		System.loadLibrary("hdrfilters");
		System.loadLibrary("imageprocessor");
	}

	private FusionCallback listener = null;

	public NativeFusion(FusionCallback listener) {
		this.listener = listener;
	}

	private native boolean JNICopyBuffer(Bitmap buffer, int offset, int length);

	private native Bitmap JNIFuse();

	private native boolean JNIInit(int format);

	private native boolean JNIInitConfigData(int hdr_val_16bit, int f_stops, int num_bracket, String cfgFileName);

	private native int applyFilter(Bitmap src, Bitmap dest, int filterIndex, int filterId);

	/**
	 * FilterTask passes a FilterType ordinal as filterIndex, and both callers here pass 0 as
	 * filterId.
	 */
	public int filter(Bitmap src, Bitmap dest, int filterIndex, int filterId) {
		return applyFilter(src, dest, filterIndex, filterId);
	}

	public Bitmap fuse() {
		return JNIFuse();
	}

	public boolean init(int format) {
		return JNIInit(format);
	}

	public boolean initConfig(int hdr_val_16bit, int f_stops, int num_bracket, String cfgFileName) {
		return JNIInitConfigData(hdr_val_16bit, f_stops, num_bracket, cfgFileName);
	}

	public boolean copyBuffer(Bitmap buffer, int offset, int length) {
		return JNICopyBuffer(buffer, offset, length);
	} 

	// Called from native code.
	public void notifyFusionStatus(int status, String message) {
		// Without a listener, status reports from native code are dropped.
		if (listener != null) {
			listener.onFusionStatus(status, message);
		}
	} 

	// Called from native code.
	public Bitmap sendJpegToNative() { 
		return listener.getBitmap(); 
	} 
}
