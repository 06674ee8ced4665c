/*
 * Leaves the edit screen when the dialog button is pressed, reporting RESULT_CANCELED to the
 * caller before finishing.
 */
package com.ralrolin.ppinngapps.ppinngHDR;

import android.app.Activity;
import android.content.DialogInterface;

class ExitEditListener implements DialogInterface.OnClickListener {

	final EditActivity activity;

	ExitEditListener(EditActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		this.activity.setResult(Activity.RESULT_CANCELED);
		this.activity.finish();
	}

}
