/*
 * Shows the latest resultImage in iconView; EffectPreviewHandler posts it to iconView so the view
 * is changed on the UI thread.
 */
package com.ralrolin.ppinngapps.ppinngHDR;

class PreviewUpdateRunnable implements Runnable {

	final EffectPreviewHandler owner;
	PreviewUpdateRunnable(EffectPreviewHandler owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		this.owner.activity.iconView.setImageBitmap(this.owner.activity.resultImage);
	}

}
