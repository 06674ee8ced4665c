/*
 * Loads the image named by "cur_img_path" inside the "bundle" extra, shows a downscaled preview of
 * it, and fills the sliding drawer's list with effect previews that a FilterTask renders from a
 * 100x100 thumbnail. Button, list and drawer events all go to one EditControlsListener. The delete
 * and replace dialogs send their choices to small listener classes that get this activity. An
 * EffectPreviewHandler runs on its own HandlerThread. finishWithResult hands a path back to the
 * caller. onDestroy recycles every bitmap, quits the thread and cancels the running tasks.
 */
package com.ralrolin.ppinngapps.ppinngHDR;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.ralrolin.ppinngapps.ppinngHDR.Native.NativeFusion;
import com.ralrolin.ppinngapps.ppinngHDR.tasks.FilterTask;
import com.ralrolin.ppinngapps.ppinngHDR.customui.MultipleOrientationSlidingDrawer;
import com.ralrolin.ppinngapps.ppinngHDR.utils.BitmapCropper;
import com.ralrolin.ppinngapps.ppinngHDR.utils.BitmapUtils;
import com.ralrolin.ppinngapps.ppinngHDR.utils.ScaleMode;

public class EditActivity extends Activity {
	
	
	/**
	 * Recycles every non-null bitmap in the array and skips a null array or null slots, so a
	 * partly filled effect array is fine. The slots still point at recycled bitmaps afterwards,
	 * which is why onDestroy drops the array right after calling this.
	 */
	private void recycleBitmaps(Bitmap[] bmpArray) {
		if (bmpArray != null) {
			for (int idx=0 ; idx<bmpArray.length; idx++) {
				Bitmap bmp = bmpArray[idx];
				if (bmp != null) {
					bmp.recycle();
				}
			}
		}
	}
	
	
	int mode = 0;
	/**
	 * Holds the last dialog shown. Both show methods overwrite it, and finishWithResult and
	 * onPause dismiss it.
	 */
	AlertDialog dialog = null;
	ImageButton slideHandleButton;
	MultipleOrientationSlidingDrawer slidingDrawer;
	ImageButton saveButton;
	ImageButton discardButton ;
	Bitmap originalImage;
	Bitmap previewImage;
	Bitmap resultImage;
	ImageView iconView;
	RelativeLayout downLayout;
	private EditControlsListener clickListener = null;
	
	private ListView thumbnailList;
	private Bitmap thumbnail = null;
	String savedPath = null; 

	NativeFusion fusion = null;
	
	AsyncTask saveTask = null;
	String currentImagePath = null;
	
	int count = 0;
	
	
	/**
	 * Has one slot per effect name. It is sized in onCreate and passed to FilterTask, and stays
	 * null when no thumbnail could be made.
	 */
	Bitmap[] effectBitmaps = null;
	EffectsListAdapter effectAdapter = null; 
	private FilterTask effectLoader = null;
	
	
	String[] effectNames = null;

	
	/**
	 * The handler uses previewThread's looper, so the work posted to it runs off the UI thread.
	 * onDestroy quits the thread and clears both fields.
	 */
	EffectPreviewHandler previewHandler; 
	private HandlerThread previewThread; 
	

	Handler handler = new ShareHandler(this);
	
	/**
	 * Halves both sides together until one more halving would take either side below 400 px, then
	 * fits the image to that size. For example, 4000x3000 becomes 2000x1500 and then 1000x750, and
	 * it stops there because 375 < 400. An image with a side under 800 px keeps its size. Any
	 * exception is logged and null is returned, so the callers check for null.
	 */
	private Bitmap scaleBitmap(Bitmap image, int imageWidth, int imageHeight) {
		
		Bitmap tempScaled = null;
		try { 
			int width = imageWidth;
			int height = imageHeight;
			
			// halve the size while both sides stay at least 400 px
			while(width/2 >= 400 && height/2 >= 400) {
				width/=2;
				height/=2;
			}
			
			tempScaled = BitmapCropper.scaleBitmap(image, width, height, ScaleMode.FIT);
		} catch(Exception e) {
			e.printStackTrace();
		}
		return tempScaled;
	}
	

	
    /**
     * OK goes to ExitEditListener and Cancel to DiscardClickListener. Cancelling with back or an
     * outside touch goes to DiscardCancelListener, which is attached after show().
     */
    final void showDeleteDialog() {
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.delete_image)
			.setPositiveButton(R.string.ok, new ExitEditListener(this))
			.setNegativeButton(R.string.cancel, new DiscardClickListener(this));
		
		dialog = builder.create();
		dialog.show();
		dialog.setOnCancelListener(new DiscardCancelListener(this));
    }
    
    /**
     * Yes applies the effect through ApplyEffectListener and No through ApplyEffectNoMaskListener.
     * No cancel listener is set, so backing out of this dialog triggers neither.
     */
    final void showReplaceDialog() {
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.replace_original))
			.setPositiveButton(getString(R.string.yes), new ApplyEffectListener(this))
			.setNegativeButton(getString(R.string.no), new ApplyEffectNoMaskListener(this));

		dialog = builder.create();
		dialog.show();
    }
	
	/**
	 * Dismisses any open dialog before finishing. The path goes under "lastimageuri" in a Bundle
	 * stored as "bundle", which are the keys GalleryViewActivity.onActivityResult reads.
	 */
	public void finishWithResult(String imageUri) {
		
		if(dialog != null && dialog.isShowing()){
			dialog.dismiss();
		}
		
		Bundle bd = new Bundle();
		Intent returnIntent = new Intent();
		
		bd.putString("lastimageuri", imageUri);
		returnIntent.putExtra("bundle", bd);
        setResult(RESULT_OK, returnIntent);   
        
        finish();  
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		 super.onActivityResult(requestCode, resultCode, data);
		
		 // Both known request codes only reset the discard icon, and other codes are ignored.
		 if(requestCode == 0) {
		    	discardButton.setImageResource(R.drawable.discard);
		 } else if(requestCode == 1) {
		    	discardButton.setImageResource(R.drawable.discard);
		 }
	}

	@Override
	public void onBackPressed(){
		// Back never closes the editor directly; leaving depends on the listeners of the delete
		// dialog.
		showDeleteDialog();
		return;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		BitmapUtils.enableStrictMode();
		fusion = new NativeFusion(null);
		
		// requestWindowFeature has to come before setContentView, otherwise Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.image_effects_layout);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

	    clickListener = new EditControlsListener(this);
		
	    downLayout =  (RelativeLayout) findViewById(R.id.downLayout);
	    
		saveButton = (ImageButton) findViewById(R.id.save);
		discardButton = (ImageButton) findViewById(R.id.discard);
		
		saveButton.setOnClickListener(clickListener);
		discardButton.setOnClickListener(clickListener);
		findViewById(R.id.share).setOnClickListener(clickListener);
		
		iconView = (ImageView) findViewById(R.id.icon);
		
		thumbnailList = (ListView) findViewById(R.id.thumbnailListView);
		thumbnailList.setOnItemClickListener(clickListener);
		thumbnailList.setCacheColorHint(Color.TRANSPARENT);
		
		slideHandleButton = (ImageButton) findViewById(R.id.slideHandleButton);
		slideHandleButton.setOnClickListener(clickListener);
		
		slidingDrawer = (MultipleOrientationSlidingDrawer)findViewById(R.id.SlidingDrawer);
		slidingDrawer.setOnDrawerOpenListener(clickListener);
		slidingDrawer.setOnDrawerCloseListener(clickListener);
		slidingDrawer.open();
		
		effectNames = getResources().getStringArray(R.array.string_effects);
		
		// The caller must put "cur_img_path" inside a "bundle" extra, as GalleryViewActivity's
		// edit action does.
		Bundle bd = getIntent().getBundleExtra("bundle");
		
		currentImagePath = bd.getString("cur_img_path");
		
		BitmapFactory.Options options = new BitmapFactory.Options();
		
		options.inMutable = true;
		
		// decodeFile returns null for a missing or undecodable file. In that case the preview and
		// thumbnail stay null, the icon keeps its layout image and no effects are loaded.
		originalImage = BitmapFactory.decodeFile(currentImagePath, options);
		
		if(originalImage != null) {
			previewImage = scaleBitmap(originalImage, originalImage.getWidth(), originalImage.getHeight());
			// extractThumbnail scales and center-crops to 100x100, so each filter preview runs on
			// very few pixels.
			thumbnail = ThumbnailUtils.extractThumbnail(originalImage,100, 100);
		}
		

		// The thread must be started before getLooper(), which waits until the thread's looper
		// exists.
		previewThread = new HandlerThread("@@FinalPreviewActivity");
		previewThread.start();

		previewHandler = new EffectPreviewHandler(this, previewThread.getLooper());
		
		if(previewImage != null) {
			iconView.setImageBitmap(previewImage);
		}
		

		// Effects are built only when a thumbnail exists. effectBitmaps is shared with FilterTask,
		// which fills it in the background.
		if (thumbnail != null) {
			effectBitmaps = new Bitmap[effectNames.length];
			effectAdapter = new EffectsListAdapter(this, this, effectNames);
			effectLoader = new FilterTask(thumbnailList, effectNames, effectAdapter, effectBitmaps, fusion);
			effectLoader.execute(thumbnail);
		}
		
		
		
	}
		
	@Override
	public void onDestroy() {
		 super.onDestroy();
		 
		 	// Each bitmap is recycled before its reference is dropped, so the native pixel memory
		 	// is freed now rather than at garbage collection.
		 	if(originalImage != null) {
	        	originalImage.recycle();
			}
			originalImage = null;
			
			if(previewImage != null) {
				previewImage.recycle();
			}
			previewImage = null;
			
			if(thumbnail != null) {
				thumbnail.recycle();
			}
			thumbnail = null;
			
			if(resultImage != null) {
				resultImage.recycle();
			}
			resultImage = null;
			
			
			
			if(previewThread != null) {
				previewThread.quit();
			}
			previewThread = null;
			previewHandler = null;
			
			if(saveTask != null && !saveTask.isCancelled()) {
				saveTask.cancel(true);
				saveTask = null;
			}
			
			if(effectLoader != null && !effectLoader.isCancelled()) {
				effectLoader.cancel(true);
				effectLoader = null;
			}
			
			effectAdapter = null;
			
			recycleBitmaps(effectBitmaps);
			effectBitmaps = null;
			
			fusion = null;
			
			effectNames = null;
	}
			
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		switch(keyCode) {
		
		case KeyEvent.KEYCODE_MENU: {
			// the menu key toggles the effects drawer
			if (!slidingDrawer.isOpened()) {
				slidingDrawer.open();
				// The handle shows arrow_back while the drawer is open and arrow_fwd while it is
				// closed. Returning true consumes the menu key.
				slideHandleButton.setImageResource(R.drawable.arrow_back);
			} else {
				slidingDrawer.close();
				slideHandleButton.setImageResource(R.drawable.arrow_fwd);
			}
			
			return true;
		}
		
		default:
			return super.onKeyDown(keyCode, event);
		}
		
	}
	
    @Override
    public void onPause() {
        super.onPause();
        // Closes the dialog when the activity pauses so its window doesn't outlive the activity's.
        if(dialog != null){
        	dialog.dismiss();
        }
    }
    
}
