/*
 * Confirms deletion of a gallery image. It deletes the file if it exists, asks the media scanner
 * to rescan its path and removes the entry at position from imagePaths. It then resets the pager
 * on the shortened list, and the activity finishes when no paths remain.
 */
package com.ralrolin.ppinngapps.ppinngHDR;

import android.content.DialogInterface;
import android.media.MediaScannerConnection;
import android.util.Log;

import java.io.File;

class DeleteFileListener implements DialogInterface.OnClickListener {
	final GalleryViewActivity activity;
	private final String filePath;
	private final int position;

	DeleteFileListener(GalleryViewActivity activity, String filePath,
			int position) {
		this.activity = activity;
		this.filePath = filePath;
		this.position = position;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		File toDelete = new File(filePath);
		if (toDelete != null && toDelete.exists()) {
			Log.v("GalleryViewActivity1234",
					"delete file " + toDelete.delete());
			// Tell the media scanner that the file was removed.
			MediaScannerConnection.scanFile(this.activity.activity,
					new String[] { toDelete.getAbsolutePath() }, null,
					new ScanCompletedLogger(this));
		}

		// The bounds check skips the removal when position is past the end of the list, so a stale
		// position does not throw.
		if (this.activity.imagePaths != null
				&& position < this.activity.imagePaths.size()) {
			this.activity.imagePaths.remove(position);
		}
		if (this.activity.pager != null && this.activity.pagerAdapter != null) {
			if (this.activity.imagePaths != null
					&& this.activity.imagePaths.size() != 0) {
				this.activity.pager.setAdapter(this.activity.pagerAdapter);
				// Deleting position 3 shows item 2; deleting position 0 stays on 0, which is now
				// the following image; a negative position finishes the activity.
				if (position > 0) {
					this.activity.pager.setCurrentItem(position - 1);
					this.activity.pagerAdapter.notifyDataSetChanged();
				} else if (position == 0) {
					this.activity.pager.setCurrentItem(position);
					this.activity.pagerAdapter.notifyDataSetChanged();
				} else
					this.activity.finish();
			} else
				this.activity.finish();
		}
	}

}
