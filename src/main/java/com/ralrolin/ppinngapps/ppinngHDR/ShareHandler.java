/*
 * Shares a saved image. When a message reports a saved path, it stores the path in savedPath and
 * opens a chooser for an image/jpeg SEND intent with the file as its stream.
 */
package com.ralrolin.ppinngapps.ppinngHDR;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import java.io.File;

class ShareHandler extends Handler {

	final EditActivity activity;

	ShareHandler(EditActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		// Only arg1 1002 with a saved path acts; a failed save (null obj) shares nothing.
		if (msg.arg1 != 1001 && msg.arg1 == 1002 && msg.obj != null) {
			this.activity.savedPath = (String) msg.obj;
			Intent i = new Intent(android.content.Intent.ACTION_SEND);
			i.setType("image/jpeg");
			// substring(8) drops the first eight characters of savedPath before the File is made,
			// so a shorter path throws.
			i.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(
					this.activity.savedPath.substring(8,
							this.activity.savedPath.length()))));
			this.activity.startActivityForResult(Intent.createChooser(i,
					"Share Image"), 0);
		}
	}

}
