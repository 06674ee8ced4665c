/*
 * Puts the discard button back to its plain icon when a dialog button is pressed, the same reset
 * DiscardCancelListener does on cancel.
 */
package com.ralrolin.ppinngapps.ppinngHDR;

import android.content.DialogInterface;

class DiscardClickListener implements DialogInterface.OnClickListener {

	final EditActivity activity;

	DiscardClickListener(final EditActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		this.activity.discardButton.setImageResource(R.drawable.discard);
	}

}
