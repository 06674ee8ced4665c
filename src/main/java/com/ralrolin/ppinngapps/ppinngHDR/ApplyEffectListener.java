/*
 * Dialog click handler that applies the effect chosen in the edit screen: it turns the selected
 * effect name into a filter index and starts a background save of originalImage with that filter.
 */
package com.ralrolin.ppinngapps.ppinngHDR;

import android.content.DialogInterface;

import com.ralrolin.ppinngapps.ppinngHDR.common.FilterType;
import com.ralrolin.ppinngapps.ppinngHDR.tasks.SaveImageTask;

///////// APPLY FILTER EFFECT //////////////////
class ApplyEffectListener implements DialogInterface.OnClickListener {

	final EditActivity activity;

	ApplyEffectListener(EditActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// effectNames[count] must match a FilterType constant exactly, or valueOf throws
		// IllegalArgumentException; only the ordinal is passed on.
		FilterType effect = FilterType
				.valueOf(this.activity.effectNames[this.activity.count]);
		// The running task is kept in saveTask and saves to currentImagePath.
		this.activity.saveTask = new SaveImageTask(this.activity,
				this.activity.originalImage, this.activity.currentImagePath,
				effect.ordinal(), this.activity.fusion)
				.execute(this.activity.mode);
	}
}
