/*
 * Single-method callback interface with a no-argument onEvent hook.
 */
package com.ralrolin.ppinngapps.ppinngHDR.customui;

public abstract interface SimpleListener {
	public abstract void onEvent();
}
