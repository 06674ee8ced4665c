package com.ralrolin.ppinngapps.ppinngHDR;

import com.ralrolin.ppinngapps.ppinngHDR.common.Constants;

import java.io.File;

/**
 * runnable that either rescans the output folder or forwards progress to the pager adapter
 */
class GalleryLoadRunnable implements Runnable {

    private final int progress;
    private final String fileName;

    final GalleryViewActivity activity;

    GalleryLoadRunnable(GalleryViewActivity activity, int progress, String fileName) {
        this.activity = activity;
        this.progress = progress;
        this.fileName = fileName;
    }

    @Override
    public void run() {
        // Progress 100 triggers a rescan of OUTPUT_DIR, but only while the pager is on item 0 or
        // 1. Otherwise progress 100 falls through to the progress update like any other value.
        if (progress == 100 && this.activity.pagerAdapter != null && (this.activity.pagerAdapter.getCurrentPosition() <= 1)) {
            File folder = new File(Constants.OUTPUT_DIR);
            // The rescan is skipped when the folder is missing, unreadable or empty.
            if ((folder != null) && (folder.listFiles() != null) && (folder.listFiles().length != 0)) {
                this.activity.loadTask = new ImageFileScanTask(this.activity, this.activity.imagePaths, folder);
                this.activity.loadTask.execute();
            }
        } else if (this.activity.pagerAdapter != null) {
            String path = Constants.OUTPUT_DIR + "/" + fileName;
            this.activity.pagerAdapter.updateProgress(progress, path);
        }
    }
}
