/*
 * Logs the path and resulting Uri that the media scanner reports once it has processed the path
 * DeleteFileListener passed after deleting a file.
 */
package com.ralrolin.ppinngapps.ppinngHDR;

import android.media.MediaScannerConnection;
import android.net.Uri;
import android.util.Log;

class ScanCompletedLogger implements MediaScannerConnection.OnScanCompletedListener {
	final DeleteFileListener owner;

	ScanCompletedLogger(DeleteFileListener owner) {
		this.owner = owner;
	}

	@Override
	public void onScanCompleted(String path, Uri uri) {
		Log.d("ExternalStorage1234", "Scanned " + path + ":");
		Log.d("ExternalStorage1234", "-> uri=" + uri);
	}
}
