package com.ralrolin.ppinngapps.ppinngHDR;

import com.ralrolin.ppinngapps.ppinngHDR.common.Constants;

import java.io.File;

/**
 * runnable that either rescans the output folder or forwards progress to the pager adapter
 */
class GalleryLoadRunnable implements Runnable {

    private final int position;
    private final String fileName;

    final GalleryViewActivity activity;

    GalleryLoadRunnable(GalleryViewActivity activity, int position, String fileName) {
        this.activity = activity;
        this.position = position;
        this.fileName = fileName;
    }

    @Override
    public void run() {
        // Position 100 triggers a rescan of OUTPUT_DIR, but only while the pager is on item 0 or
        // 1. Otherwise position 100 falls through to the progress update like any other value.
        if (position == 100 && this.activity.pagerAdapter != null && (this.activity.pagerAdapter.getCurrentPosition() <= 1)) {
            String output_dir = Constants.OUTPUT_DIR;
            File folder = new File(output_dir);
            // The rescan is skipped when the folder is missing, unreadable or empty.
            if ((folder != null) && (folder.listFiles() != null) && (folder.listFiles().length != 0)) {
                this.activity.loadTask = new ImageFileScanTask(this.activity, this.activity.imagePaths, folder);
                this.activity.loadTask.execute();
            }
        } else if (this.activity.pagerAdapter != null) {
            String path = Constants.OUTPUT_DIR + "/" + fileName;
            this.activity.pagerAdapter.updateProgress(position, path);
        }
    }
}
