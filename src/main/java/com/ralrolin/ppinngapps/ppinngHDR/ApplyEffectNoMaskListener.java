/*
 * Works like ApplyEffectListener, except that it passes null where that listener passes
 * currentImagePath as the save task's path argument.
 */
package com.ralrolin.ppinngapps.ppinngHDR;

import android.content.DialogInterface;

import com.ralrolin.ppinngapps.ppinngHDR.common.FilterType;
import com.ralrolin.ppinngapps.ppinngHDR.tasks.SaveImageTask;

class ApplyEffectNoMaskListener implements DialogInterface.OnClickListener {

	final EditActivity activity;

	ApplyEffectNoMaskListener(EditActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		FilterType effect = FilterType
				.valueOf(this.activity.effectNames[this.activity.count]);
		// The effect index, fusion and mode are chosen the same way as in ApplyEffectListener;
		// only the third argument differs.
		this.activity.saveTask = new SaveImageTask(this.activity,
				this.activity.originalImage, null, effect.ordinal(),
				this.activity.fusion).execute(this.activity.mode);
	}
}
