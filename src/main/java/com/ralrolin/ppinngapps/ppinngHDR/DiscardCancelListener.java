/*
 * Puts the discard button back to its plain icon on cancel; EditControlsListener switches it to
 * discard_on before showing the delete dialog.
 */
package com.ralrolin.ppinngapps.ppinngHDR;

import android.content.DialogInterface;

class DiscardCancelListener implements DialogInterface.OnCancelListener {
	final EditActivity activity;

	DiscardCancelListener(final EditActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		this.activity.discardButton.setImageResource(R.drawable.discard);
	}
}
