package com.ralrolin.ppinngapps.ppinngHDR;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ralrolin.ppinngapps.ppinngHDR.common.FilterType;

// Handler that renders the preview of the selected effect
class EffectPreviewHandler extends Handler {

	final EditActivity activity;
	
	/**
	 * Rendering runs on the given looper. The ImageView is updated separately through a post.
	 */
	public EffectPreviewHandler(EditActivity activity, Looper looper) {
		super(looper);
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		try {
			if (this.activity.previewImage != null) {
				// what 0 copies the preview unchanged. Any other value is an index into
				// effectNames.
				if (msg.what == 0)// showing HDR image
					this.activity.resultImage = Bitmap
							.createBitmap(this.activity.previewImage);
				else {
					// The result has the same size and config as the preview, and filter
					// writes into it.
					this.activity.resultImage = Bitmap.createBitmap(
							this.activity.previewImage.getWidth(),
							this.activity.previewImage.getHeight(),
							this.activity.previewImage.getConfig());
					FilterType effect = FilterType
							.valueOf(this.activity.effectNames[msg.what]);
					this.activity.fusion.filter(this.activity.previewImage,
							this.activity.resultImage, effect.ordinal(), 0);
				}
				// The view is updated through post because this handler may run off the UI thread.
				this.activity.iconView.post(new PreviewUpdateRunnable(this));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
