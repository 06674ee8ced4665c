/*
 * Cancel listener that takes no action, so cancelling the dialog has no side effects.
 */
package com.ralrolin.ppinngapps.ppinngHDR;

import android.content.DialogInterface;

class NoOpCancelListener implements DialogInterface.OnCancelListener {
	final GalleryViewActivity activity;

	NoOpCancelListener(GalleryViewActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
	}
}
