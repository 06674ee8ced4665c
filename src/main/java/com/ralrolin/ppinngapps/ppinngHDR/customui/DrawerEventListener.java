/*
 * Callback pair through which a drawer reports being opened or closed.
 */
package com.ralrolin.ppinngapps.ppinngHDR.customui;

public abstract interface DrawerEventListener {
	public abstract void onOpened();

	public abstract void onClosed();
}
