/*
 * Scans a folder on a worker thread for paths not yet in the files list, newest first. On the UI
 * thread it appends them to that list and gives the pager a fresh ImagePagerAdapter. FusionManager
 * is handed the list before the scan starts.
 */
package com.ralrolin.ppinngapps.ppinngHDR;

import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class ImageFileScanTask extends AsyncTask<Void, Void, Void> {

    final GalleryViewActivity activity;

    private File directory;

    /**
     * The caller's list; this task reads it on the worker thread and appends to it only in
     * onPostExecute.
     */
    private ArrayList files = null;

    // Paths found by the scan; they join the shared list on the UI thread, which the pager reads.
    private ArrayList found = new ArrayList();

    public ImageFileScanTask(GalleryViewActivity activity, ArrayList files, File directory) {
        super();
        this.activity = activity;
        this.directory = directory;
        this.files = files;
    }

    @Override
    protected Void doInBackground(Void... params) {
        if (directory != null) {
            File[] filelist = directory.listFiles();
            // FusionManager is given the files list before any new paths are added to it.
            FusionManager.getInstance().setFileList(files);
            if (filelist != null) {
                // Sorting first keeps the appended paths in newest-first order.
                Arrays.sort(filelist, new FileModifiedComparator());
                for (File file : filelist) {
                    if (file.exists()) {
                        Log.v("GalleryViewActivity1234", "processing " + file.canRead() + " " + file.getTotalSpace() + " " + file.length());
                        // Paths are compared as absolute strings, so a path already in the list is
                        // not added a second time.
                        if (!files.contains(file.getAbsolutePath())) {
                            found.add(file.getAbsolutePath());
                        }
                    }
                    // Cancellation is checked per file. onPostExecute does not run after a cancel,
                    // so a cancelled scan adds nothing.
                    if (isCancelled()) {
                        return null;
                    }
                }
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        files.addAll(found);
        if (this.activity.pager != null) {
            // The adapter is built from activity.imagePaths, so the new paths show up only when
            // the caller passed that same list as files, as GalleryLoadRunnable does.
            this.activity.pagerAdapter = new ImagePagerAdapter(this.activity, this.activity.imagePaths,
                    this.activity.manager, this.activity.memoryCache);
            this.activity.pager.setAdapter(this.activity.pagerAdapter);
            this.activity.pagerAdapter.notifyDataSetChanged();
        }
        super.onPostExecute(result);
    }

}
