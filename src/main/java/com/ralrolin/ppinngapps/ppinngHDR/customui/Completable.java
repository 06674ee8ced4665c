/*
 * Single-method callback interface with a no-argument onComplete hook.
 */
package com.ralrolin.ppinngapps.ppinngHDR.customui;

public abstract interface Completable {
	public abstract void onComplete();
}
