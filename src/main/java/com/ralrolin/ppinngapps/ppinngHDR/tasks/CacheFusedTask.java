/*
 * Writes a fused bitmap as a JPEG into a cache folder on external storage while a full-screen,
 * non-cancelable progress dialog covers the UI. onPreExecute dismisses the optional preceding
 * dialog and shows the progress dialog. doInBackground saves the bitmap through
 * BitmapUtils.saveBitmap and drops the reference to it. onPostExecute dismisses the dialog and
 * sends the resulting path to the handler. The path is null when no bitmap was given or when
 * saving threw IllegalArgumentException.
 */
package com.ralrolin.ppinngapps.ppinngHDR.tasks;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.ralrolin.ppinngapps.ppinngHDR.R;
import com.ralrolin.ppinngapps.ppinngHDR.utils.BitmapUtils;

public class CacheFusedTask extends AsyncTask {
	/**
	 * Folder under external storage where the fused image is cached, always under the same file
	 * name.
	 */
	public static final String CACHE_DIR = Environment.getExternalStorageDirectory() + "/data/cache/";
	private AlertDialog preDialog = null;
	private Dialog progressDialog = null;
	private Context context = null;
	private Handler handler = null;
	Bitmap fusedBitmap = null;

	public CacheFusedTask(AlertDialog preDialog, Context context, Handler handler, Bitmap fused) {
		this.preDialog = preDialog;
		this.context = context;
		this.handler = handler;
		this.fusedBitmap = fused;
	}

	protected String encodeToCache(Integer... params) { 
		String cachedPath = null;
	 
		try {
			cachedPath = this.fusedBitmap != null ? BitmapUtils.saveBitmap(this.fusedBitmap, CACHE_DIR, "cmx_fused_image.jpg") : null;
			// Dropping the reference after saving keeps the task from holding the bitmap any
			// longer.
			this.fusedBitmap = null;
		} catch (IllegalArgumentException ex) {
			ex.printStackTrace();
		}
		return cachedPath; 
	}

	protected void onFused(String cachedPath) {
		// progressDialog is created in onPreExecute, so the task must run through execute for it
		// to exist here.
		progressDialog.dismiss();
		Message message = new Message();
		// Receivers identify this result by arg1 1002, since what is left at 0; obj carries the
		// path, which may be null.
		message.arg1 = 1002;
		message.obj = cachedPath;
		this.handler.sendMessage(message);
	}

	@Override
	protected Object doInBackground(Object... params) {
		// execute must be given at least one argument, and it must be an Integer or null, or the
		// cast throws.
		return encodeToCache((Integer) params[0]);
	}

	@Override
	protected void onPostExecute(Object result) {
		onFused((String) result);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (this.preDialog != null) {
			this.preDialog.dismiss();
		}
		this.progressDialog = new Dialog(this.context, android.R.style.Theme_Translucent);
		this.progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.progressDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.progressDialog.setContentView(R.layout.dialog);
		this.progressDialog.setCancelable(false);
		((TextView) this.progressDialog.findViewById(R.id.textview_dialog)).setVisibility(View.GONE);
		this.progressDialog.show();
	}
}
