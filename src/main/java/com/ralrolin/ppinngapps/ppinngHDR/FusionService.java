/*
 * Handles one queued capture from the shared FusionManager per intent, on the IntentService worker
 * thread, one intent at a time. Format 3 items hold a single JPEG that is saved as it is. Other
 * items get a buffer of their size, then each frame is decoded and pushed in order, and the fused
 * bitmap is saved to the gallery. The service then reports progress 100 and removes the item from
 * the queue.
 */
package com.ralrolin.ppinngapps.ppinngHDR;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;

import com.ralrolin.ppinngapps.ppinngHDR.common.Constants;
import com.ralrolin.ppinngapps.ppinngHDR.common.ImageBuffer;
import com.ralrolin.ppinngapps.ppinngHDR.utils.ImageSaver;

public class FusionService extends IntentService {

	private FusionManager manager = null;
	/**
	 * Takes the FusionManager singleton, the same instance GalleryViewActivity registers itself on
	 * as the progress listener.
	 */
	public FusionService() {
		super("fusionservice");
		manager = FusionManager.getInstance();
		
	}
	
	 /**
	  * Inserts the image under Constants.OUTPUT_DIR, tagged with the last passive location, which
	  * may be null, and then recycles it. Only an IllegalArgumentException is caught, and the
	  * method returns null in every case.
	  */
	 private String saveToGallery(Bitmap image, String fileName) {
	     	
	    	Context ctx = getApplicationContext();
	    	try {
	            long dateTaken = System.currentTimeMillis();
	    		String path = Constants.OUTPUT_DIR;
	            
	    		LocationManager locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
	    		Location location = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
	    		
	            ImageSaver.insertImage(ctx.getContentResolver(), fileName, dateTaken,
	    	       				location, path, fileName, image, null, 0, null, 1);
	            
				image.recycle();
	    	} catch (IllegalArgumentException e) {
	    		e.printStackTrace();
	    	} 
	        
	        return null;
	    }
	 
	/**
	 * Frames that fail to decode are skipped. The bitmap is recycled as soon as pushBitmap
	 * returns, so nothing may hold on to it afterwards.
	 */
	private void processFrame(byte[] frame, int pos) {
		Bitmap bmp = manager.decodeBytes(frame);

		if(bmp != null) {
			manager.pushBitmap(bmp, pos, bmp.getByteCount());
			bmp.recycle();
		} 
		
	}
	
	@Override
	public void onDestroy () {
		 super.onDestroy();
				
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
			
			// Only the first queued item is handled, whatever the intent carries. The "burst" path
			// is used only for format 3 items.
			final ImageBuffer val = manager.getFirstItem();
			
			Bundle bd = intent.getExtras();
			String path = bd.getString("burst");
			
			if(val != null) {
				// format 3 items hold a single frame that is saved as it is
				if(val.getFormat() == 3) {
					
					byte[][] planes = val.getPlanes();
					ImageSaver.saveJpeg(planes[0], 3, this, path); 
					
					
					manager.removeItem(0);
					
				} else {
					
					// The buffer must be sized from the item before any frame is pushed into it.
					manager.allocateBuffer(val.getWidth(), val.getHeight(), val.getName());
			
					byte planes[][] = val.getPlanes();
					for (int pos = 0; pos < planes.length; pos++) {
						processFrame(planes[pos], pos);
					}
					
					
					Bitmap bmp = manager.getFusedBitmap();
					
					// For a ready item, each raw frame is also saved as a JPEG under its index
					// after fusion, and its plane is nulled to free memory.
					if (val.isReady()) {
						for (int pos = 0; pos < planes.length; pos++) {
							ImageSaver.saveJpeg(planes[pos], pos, this, null);
							planes[pos] = null;
						}
					}

					saveToGallery(bmp, val.getName());
					// Full progress is reported only after the gallery insert, and the item is
					// removed after that.
					manager.onFusionStatus(100, val.getName());

					manager.removeItem(0);
					
					if(bmp != null) {
						bmp.recycle();
					}
				}
			}
			
	}

}
