package com.ralrolin.ppinngapps.ppinngHDR.customui;

import android.content.Context;

import com.ralrolin.ppinngapps.ppinngHDR.R;

public class FlashToggle {
	int mode = 0;

	public FlashToggle(Context context) {
		this.mode = 0;
	}

	// Cycles through three modes, or two when the hdrEnabled setting is set
	private void advance() {
		this.mode = (this.mode + 1);
		if (!com.ralrolin.ppinngapps.ppinngHDR.common.Settings.hdrEnabled) {
			if (this.mode > 2)
				this.mode = 0;
			return;
		}
		if (this.mode > 1) {
			this.mode = 0;
		}
	}

	/**
	 * Advances first, so the returned icon is for the new mode.
	 */
	public int nextIcon() {
		advance();
		return iconFor(this.mode);
	}

	/**
	 * Without hdrEnabled, modes 0, 1 and 2 show off, on and autoflash. With hdrEnabled, modes 0 and 1
	 * show off and on.
	 */
	public int iconFor(int mod) {
		int resId = R.drawable.flash_off;
		if (!com.ralrolin.ppinngapps.ppinngHDR.common.Settings.hdrEnabled) {
			if (1 == mod) {
				resId = R.drawable.flash_on;
			}
			else if (mod != 0) {
				resId = R.drawable.autoflash;
			}
		} else if (mod == 0) { 
			resId = R.drawable.flash_off; 
		} else if (1 == mod) {
			resId = R.drawable.flash_on; 
		} 
		return resId;
	}

	public int getMode() {
		return this.mode; 
	}

	public void setMode(int mode) {
		this.mode = mode;
	}
}
