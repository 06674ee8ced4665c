/*
 * Shows a full-screen pager of paths. Items still being fused come first, from FusionManager,
 * followed by the files that ImageFileScanTask finds in Constants.OUTPUT_DIR. The activity
 * registers as the manager's progress listener and moves each update onto the UI thread. The
 * action bar can share or delete the current file, with delete confirmed first, or open a .jpg in
 * EditActivity. The edited path that comes back is inserted at the current page and the adapter is
 * rebuilt. Page bitmaps are cached in an LruCache sized at an eighth of the heap in KB.
 */
package com.ralrolin.ppinngapps.ppinngHDR;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.ralrolin.ppinngapps.ppinngHDR.common.Constants;
import com.ralrolin.ppinngapps.ppinngHDR.listeners.ProgressListener;

import java.io.File;
import java.net.URLConnection;
import java.util.ArrayList;

public class GalleryViewActivity extends Activity implements ProgressListener {

	ViewPager pager; 
	ImagePagerAdapter pagerAdapter;
	/**
	 * Holds path strings whose indices match pager positions, because the adapter is built over
	 * this same list.
	 */
	ArrayList imagePaths = null;
	FusionManager manager = null;
	ImageFileScanTask loadTask;
	android.support.v4.util.LruCache memoryCache;
	GalleryViewActivity activity;
	
	/**
	 * OK deletes the file at that page index through DeleteFileListener, while Cancel and back
	 * only close the dialog.
	 */
	private void showDeleteDialog(String path, int pos) {
		Log.v("GalleryViewActivity1234", "showAlertDialog");
		
		AlertDialog.Builder builder = new AlertDialog.Builder(GalleryViewActivity.this);
		builder.setTitle(R.string.delete_image)
			.setPositiveButton(R.string.ok, new DeleteFileListener(GalleryViewActivity.this, path, pos))
			.setNegativeButton(R.string.cancel, new NoOpClickListener(GalleryViewActivity.this));
		
		AlertDialog dialog = builder.create();
		dialog.show();
		dialog.setOnCancelListener(new NoOpCancelListener(GalleryViewActivity.this));
	}

	@Override
	public void onProgress(int progress, String name) {
		// Posts to the UI thread, so progress can be reported from any thread.
		runOnUiThread(new GalleryLoadRunnable(GalleryViewActivity.this, progress, name));
	}
	
	void playVideo(String path) {
		Log.d("galleryadapter", "da1234--playing video");
		File videoFile = new File(path);
		if(videoFile.exists()) {
			Uri photoURI = Uri.fromFile(videoFile);
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			// The MIME type is guessed from the file name alone.
			intent.setDataAndType(photoURI,URLConnection.guessContentTypeFromName(photoURI.toString()));
			startActivity(intent);
		} else {
			Toast.makeText(GalleryViewActivity.this, "Video file does not exist", Toast.LENGTH_LONG).show();
		}
	}
	@Override
	protected void onActivityResult(int requestCode,int resultCode,Intent data) {
		Log.v("GalleryViewActivity1234", "onActivityResult");
	    super.onActivityResult(requestCode, resultCode, data);
	    // Nothing happens when no data comes back. The returned path is inserted at the current
	    // index, which pushes the old page one place later. Because setCurrentItem then restores
	    // the index, the new image is the one shown: on page 2, the edit lands at 2 and the old
	    // image moves to 3.
	    if(data != null) {
	    	Bundle bd = data.getBundleExtra("bundle");

	    	String imgpath = null;
	    	if(bd != null) {
	    		imgpath = bd.getString("lastimageuri");
	    	}
	    	if(pager != null) {
	    		int current = pager.getCurrentItem();
	    		if(imagePaths != null && imgpath != null) {
	    			imagePaths.add(current, imgpath);
	    		}
	    		pagerAdapter = new ImagePagerAdapter(GalleryViewActivity.this, imagePaths, manager, memoryCache);

	    		pager.setAdapter(pagerAdapter);
	            
	    		// stay on the page that was shown before
		        pager.setCurrentItem(current);
	    	}
	    }
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
	
		getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);


		setContentView(R.layout.galley_layout);
		Log.v("GalleryViewActivity1234", "oncreate");
		activity = this;
		ActionBar actionBar = getActionBar();

		actionBar.hide();
		actionBar.show();
		
		
        actionBar.setTitle("");
        actionBar.setDisplayHomeAsUpEnabled(true);

		// The heap limit is converted to KB. For example, a 256 MB limit gives 262144, which makes
		// a cache size of 32768.
		final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
	    
	    // Use 1/8th of the available memory for this memory cache.
	    final int cacheSize = maxMemory / 8;
	    
	    memoryCache = new BitmapLruCache(this, cacheSize);
        pager = (ViewPager)findViewById(R.id.pager);

	    imagePaths = new ArrayList();
        manager = FusionManager.getInstance();
        manager.setListener(this);
        // Photos still being fused come first: their pages show the progress bar until saved.
        manager.exportPaths(imagePaths);
        

        File root = new File(Constants.OUTPUT_DIR);
        
        // nothing pending and no saved images: nothing to show
        if(manager.getItemCount() == 0 && (root == null || !root.exists() || 
        			root.listFiles() == null || root.listFiles().length == 0)) {
        	
        	Toast.makeText(GalleryViewActivity.this, getString(R.string.no_previous_image), Toast.LENGTH_SHORT).show();
        	finish();
        } else {
        	// The task gets the same imagePaths list the pager uses, together with the output
        	// folder.
        	loadTask = new ImageFileScanTask(GalleryViewActivity.this, imagePaths, root);
        	loadTask.execute();
        }
		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.main, menu);
		
		return true;
	}
	
	
	@Override
	protected void onDestroy() {
	
		// The scan is cancelled first so that it is stopped before the list it shares is cleared
		// below.
		if(loadTask != null && !loadTask.isCancelled()) {
			loadTask.cancel(true);
		}
		loadTask = null;
		
		if(memoryCache != null && imagePaths != null) {
			// Cached bitmaps are keyed by path. The loop stops at the smaller of the cache size
			// and the list length.
			for(int i=0; i<memoryCache.size() && i<imagePaths.size(); i++) {
				Bitmap cachedImage = (Bitmap) memoryCache.remove(imagePaths.get(i));
				if(cachedImage != null) {
					cachedImage.recycle();
				}
			}
			
		}
		
		if(imagePaths != null) {
			imagePaths.clear();
			imagePaths = null;
		}
		
		// Clears the listener so the manager no longer calls back into this destroyed activity.
		manager.setListener(null);
		manager = null;
		
		if(pagerAdapter != null) {
			pagerAdapter.clear();
			pagerAdapter = null;
		}
		pager = null;
		
		if(memoryCache != null) {
			memoryCache = null;
		}
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		File currentFile = null;
		// currentFile stays null when the pager index is past the list, and then share, delete and
		// edit all do nothing.
		if(imagePaths != null && pager != null && pager.getCurrentItem() < imagePaths.size()) {
			currentFile = new File(((String)imagePaths.get(pager.getCurrentItem())));
		}
		switch (item.getItemId()) {
	        case android.R.id.home:
	        	finish();
	            return true;
	       case R.id.share:
	    	   if(currentFile != null && currentFile.exists()) {
	    		   	Intent share = new Intent(android.content.Intent.ACTION_SEND);
	    		    share.setType("image/jpeg");
	    		    share.putExtra(Intent.EXTRA_STREAM, 
	    		            Uri.fromFile(new File(((String)imagePaths.get(pager.getCurrentItem())))));
	    		    startActivityForResult(Intent.createChooser(share, "Share Image"), 0);
	    	   }
	    	   return true;
	       case R.id.delete:
	    	   if(currentFile != null && currentFile.exists()) {
	    		   showDeleteDialog(((String)imagePaths.get(pager.getCurrentItem())), pager.getCurrentItem());
	    	   }
	    	   return true;
	       case R.id.edit:
	    	   // EditActivity reads "bundle"/"cur_img_path" and its result comes back in onActivityResult.
	    	   // Only a photo's page opens it: the editor can't decode a video.
	    	   if(currentFile != null && currentFile.exists()
	    			   && currentFile.getPath().substring(currentFile.getPath().lastIndexOf(".")+1).equalsIgnoreCase("jpg")) {
	    		   Bundle bd = new Bundle();
	    		   bd.putString("cur_img_path", currentFile.getAbsolutePath());
	    		   startActivityForResult(new Intent(GalleryViewActivity.this, EditActivity.class).putExtra("bundle", bd), 1);
	    	   }
	    	   return true;
	       default:
	           // Every unhandled item is still reported as consumed.
	           return true;
	       }
	}
	


}
