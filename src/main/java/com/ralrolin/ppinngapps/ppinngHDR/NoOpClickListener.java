/*
 * Click listener that takes no action, so the pressed button does nothing beyond the dialog's own
 * handling.
 */
package com.ralrolin.ppinngapps.ppinngHDR;

import android.content.DialogInterface;

class NoOpClickListener implements DialogInterface.OnClickListener {
	final GalleryViewActivity activity;

	NoOpClickListener(GalleryViewActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
