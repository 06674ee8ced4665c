/*
 * Filters a bitmap through NativeFusion, stores the result through ImageSaver behind a
 * non-cancelable progress dialog, and then returns a path to the EditActivity. When no path was
 * given, a file name is built from the current time inside the output directory. The filtered
 * bitmap, the orientation from the execute argument and the given path are passed to
 * ImageSaver.insertImage, after which both bitmaps are recycled. onPostExecute dismisses the
 * dialog and passes the generated path, or null when a path was supplied, to finishWithResult.
 */
package com.ralrolin.ppinngapps.ppinngHDR.tasks;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.ralrolin.ppinngapps.ppinngHDR.EditActivity;
import com.ralrolin.ppinngapps.ppinngHDR.Native.NativeFusion;
import com.ralrolin.ppinngapps.ppinngHDR.R;
import com.ralrolin.ppinngapps.ppinngHDR.common.Constants;
import com.ralrolin.ppinngapps.ppinngHDR.utils.ImageSaver;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SaveImageTask extends AsyncTask {
	public static int activeCount = 0;
	private Dialog progressDialog = null;
	private Context context = null;
	private NativeFusion fusion = null;
	private Bitmap sourceBitmap = null;
	public String path = null;
	private int filterIndex = 0;
	public EditActivity activity;

	public SaveImageTask(Context context, Bitmap bitmap, String path, int filterIndex, NativeFusion fusion) {
		this.context = context;
		this.sourceBitmap = bitmap;
		this.path = path;
		this.filterIndex = filterIndex;
		this.fusion = fusion;
		// The context must be an EditActivity, or this cast throws ClassCastException.
		activity = (EditActivity) context;
	}

	protected String saveImage(Integer... params) {
		String savedPath = null;
		long when = 0;
		String displayName = null;
		ContentResolver cr = null;
		String outputPath = null;
		try {
			// The output bitmap matches the source's width, height and config, which the native
			// filter writes into.
			Bitmap filteredBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), sourceBitmap.getConfig());
			// A new file name is only generated when no target path was given
			if (this.path == null) {  
				when = System.currentTimeMillis();
				Date date = new Date(when);
				// The pattern comes from resources, and Locale.US fixes the digits and names
				// whatever the device locale.
				SimpleDateFormat dateFormat = new SimpleDateFormat(this.context.getString(R.string.image_file_name_format), Locale.US);
				displayName = dateFormat.format(date)  + "_HDR.jpg";
				outputPath = Constants.OUTPUT_DIR;
				savedPath = outputPath + "/" + displayName;
			}

			// filterIndex is passed on to the native filter unchanged, with 0 as the filter id.
			fusion.filter(sourceBitmap, filteredBitmap, filterIndex, 0);
			cr = this.context.getContentResolver();
			// A null orientation throws NullPointerException at intValue, which the catch below
			// does not handle.
			Integer orientation = params[0];  
			// When a path was given, the name, time and output folder are still null, 0 and null
			// here, and this.path is passed instead.
			ImageSaver.insertImage(cr, displayName, when, null, outputPath, displayName, filteredBitmap, null, orientation.intValue(), this.path, 0);
      	  
			// Recycling happens only after the save; after this the caller's source bitmap can no
			// longer be drawn.
			filteredBitmap.recycle();
			sourceBitmap.recycle();
		} catch (IllegalArgumentException ex) {
			ex.printStackTrace();
		}
		return savedPath;
	}

	protected void onImageSaved(String savedPath) {
		progressDialog.dismiss();
		activity.finishWithResult(savedPath); 
	}

	@Override
	protected Object doInBackground(Object... params) {
		// execute passes its arguments as an Object[], so params[0] is read, not cast as an array.
		return saveImage((Integer) params[0]);
	}

	@Override
	protected void onPostExecute(Object result) {
		onImageSaved((String) result);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// Resets the shared static counter to 0 at the start of every save.
		activeCount = 0;
		this.progressDialog = new Dialog(this.context, android.R.style.Theme_Translucent);
		this.progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.progressDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.progressDialog.setContentView(R.layout.dialog);
		this.progressDialog.setCancelable(false);
		((TextView) this.progressDialog.findViewById(R.id.textview_dialog)).setText(R.string.saving_image);
		this.progressDialog.show();
	}
}
