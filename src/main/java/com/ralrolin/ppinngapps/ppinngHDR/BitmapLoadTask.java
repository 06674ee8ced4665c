/*
 * Loads a thumbnail off the UI thread and puts it into an ImageView. doInBackground passes the
 * path to loadBitmap, which picks a branch by file extension and shares an LruCache keyed by path
 * with other tasks; onPostExecute then sets any non-null result on the view. JPG files are decoded
 * through BitmapUtils with a 400 x 400 request, and MP4 files yield one frame scaled to exactly
 * 400 x 400. Any other extension returns null and leaves the view as it was.
 */
package com.ralrolin.ppinngapps.ppinngHDR;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.ralrolin.ppinngapps.ppinngHDR.utils.BitmapUtils;

class BitmapLoadTask extends AsyncTask {
	//Asynchronous loading of image and video thumbnails...
	private ImageView imageView=null;
	private android.support.v4.util.LruCache cache=null;
	public BitmapLoadTask(ImageView imageView,android.support.v4.util.LruCache cache) {
		this.cache=cache;
		this.imageView=imageView;
	}
	/**
	 * Returns null when the key or the cache is null, or when nothing is stored under the key.
	 */
	private Bitmap getCachedBitmap(String key) {
		Bitmap retVal=null;
		if(key!=null && cache!=null) {
			retVal=(Bitmap) cache.get(key);
		}
	    return retVal;
	}
	/**
	 * The first bitmap stored for a path is kept, and later ones for the same path are not put in.
	 */
	private void cacheBitmap(String key,Bitmap map) {
		if(cache!=null && key!=null && map!=null) {
			if(getCachedBitmap(key)==null) {
				cache.put(key, map);
			}
		}
	}
	protected Bitmap loadBitmap(String... paths) {
        Bitmap bitmap=null;
		String ext="";
		// The extension is everything after the last dot, so "/d/IMG_1.JPG" gives "JPG", which
		// matches case-insensitively. With no dot, lastIndexOf gives -1 and the whole path counts
		// as the extension.
		int indexOf=paths[0].lastIndexOf(".");
		ext=paths[0].substring(indexOf+1);
		//Try to read the bitmap from the cache...
        if(ext.equalsIgnoreCase("jpg")) {
			bitmap=getCachedBitmap(paths[0]);
			//Still not found...
			if(bitmap==null) {
				if(paths[0]!=null) {
					bitmap=BitmapUtils.decodeSampledFile(paths[0],400,400);
					if(bitmap!=null) {
						cacheBitmap(paths[0], bitmap);
					}
				}
			}
        }
        else if(ext.equalsIgnoreCase("mp4")) {
			MediaMetadataRetriever mediaMetadataRetriever=new MediaMetadataRetriever();
			try {
				mediaMetadataRetriever.setDataSource(paths[0]);
				// A negative time lets the retriever return whatever frame it considers
				// representative. Scaling to 400 x 400 ignores the aspect ratio, and a null frame
				// makes createScaledBitmap throw, which ends in the catch below with bitmap still
				// null.
				Bitmap frame=mediaMetadataRetriever.getFrameAtTime(-1);
				bitmap=Bitmap.createScaledBitmap(frame, 400, 400, false);
			} 
			catch(IllegalArgumentException ex) {
				//Let's not crash here, just as well...
			} 
			catch (RuntimeException ex) {
			}
			finally {
				// Runs on success and on failure, so the retriever's native resources are freed
				// either way.
				try {
					mediaMetadataRetriever.release();
				}
				// release() also declares IOException on newer platforms.
				catch (Exception ignored) {
				}
			}
			if(bitmap!=null) {
				cacheBitmap(paths[0], bitmap);
			}
        }
        return bitmap;
    }
    protected void setBitmap(Bitmap result) {
    	if(result!=null && imageView!=null) {
    		this.imageView.setImageBitmap(result);
    	}   
    }
	@Override
	protected Object doInBackground(Object... params) {
		// Callers pass a String array, which arrives as the params array itself, so the cast
		// holds.
		return loadBitmap((String[])params);
	}
	@Override
	protected void onPostExecute(Object result) {
		// Runs on the UI thread, where touching the ImageView is allowed.
		setBitmap((Bitmap)result);
	}

}
