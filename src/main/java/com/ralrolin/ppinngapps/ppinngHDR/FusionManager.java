/*
 * Process-wide holder for the fusion pipeline. The single instance creates a NativeFusion sized to
 * the CPU count; allocateBuffer sets its buffer size, pushBitmap copies frames in, and
 * getFusedBitmap returns the fused result. As the FusionCallback it records the latest progress
 * and path from onFusionStatus, forwards them to the listener, and through getBitmap hands native
 * code the first queued ImageBuffer decoded at full size. It also holds the file and selection
 * lists shared between screens and the queue of ImageBuffer items.
 */
package com.ralrolin.ppinngapps.ppinngHDR;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ralrolin.ppinngapps.ppinngHDR.Native.NativeFusion;
import com.ralrolin.ppinngapps.ppinngHDR.Native.FusionCallback;
import com.ralrolin.ppinngapps.ppinngHDR.listeners.ProgressListener;
import com.ralrolin.ppinngapps.ppinngHDR.common.Constants;
import com.ralrolin.ppinngapps.ppinngHDR.common.ImageBuffer;
import com.ralrolin.ppinngapps.ppinngHDR.utils.BitmapUtils;

import java.util.ArrayList;

//Singleton to hold required properties for fusion process...
public class FusionManager implements FusionCallback {
	/**
	 * Created lazily inside the synchronized getInstance, so concurrent first calls still build
	 * only one NativeFusion.
	 */
	private static FusionManager instance = null;
	private ArrayList fileList = null;
	private ArrayList selected = null;
	private NativeFusion fusion = null;
	private ArrayList mediaItems = null;
	private ProgressListener listener = null;
	/**
	 * The last progress value and path from onFusionStatus, which getProgressFor compares against.
	 */
	private int progress = 0;
	private String currentPath = "";

	private FusionManager() {
		// Passing this as the callback routes native progress to onFusionStatus and native bitmap
		// requests to getBitmap.
		fusion = new NativeFusion(this);
		fusion.init(BitmapUtils.cpuCount());
		mediaItems = new ArrayList();
	}

	public static synchronized FusionManager getInstance() {
		if (instance == null) {
			instance = new FusionManager();
		}
		return instance;
	}

	/**
	 * Only the path last reported by onFusionStatus gets a value; any other path reads as 0.
	 */
	public int getProgressFor(String path) {
		int retVal = 0;
		if (this.currentPath.equals(path)) {
			retVal = this.progress;
		}
		return retVal;
	}

	/**
	 * inSampleSize 1 keeps the full size, and ARGB_8888 uses 4 bytes per pixel, matching the width
	 * * height * 4 used in allocateBuffer. raw must be non-null; bytes that do not decode give
	 * null.
	 */
	public Bitmap decodeBytes(byte[] raw) {
		BitmapFactory.Options option = new BitmapFactory.Options();
		//Load full resolution images...
		option.inSampleSize = 1;
		option.inPurgeable = false;
		option.inInputShareable = true;
		option.inPreferQualityOverSpeed = true;
		option.inPreferredConfig = Bitmap.Config.ARGB_8888;
		return (BitmapFactory.decodeByteArray(raw, 0, raw.length, option));
	}

	public ImageBuffer getFirstItem() {
		ImageBuffer item = null;
		if (mediaItems != null && mediaItems.size() > 0) {
			item = (ImageBuffer) mediaItems.get(0);
		}
		return item;
	}

	/**
	 * The size check only skips an empty queue; an index outside the queue still throws
	 * IndexOutOfBoundsException.
	 */
	public void removeItem(int position) {
		if (mediaItems != null && mediaItems.size() > 0) {
			mediaItems.remove(position);
		}
	}
	public void allocateBuffer(int width, int height, String fileName) {
		// int arithmetic: a 1000 x 750 frame passes 3000000. The product must stay below
		// Integer.MAX_VALUE.
		this.fusion.initConfig(width * height * 4, width, height, fileName);
	}
	@Override
	public void onFusionStatus(int progress,String path) {
		// The fields are updated before the listener runs, so a listener that calls getProgressFor
		// sees the new value.
		this.progress = progress;
		this.currentPath = path;
		if (listener != null) {
			listener.onProgress(progress,path);
		}
	}

	public void pushBitmap(Bitmap bitmap, int bufferNumber, int size) {
		// The byte count comes from the bitmap itself; a 1000 x 750 ARGB_8888 bitmap gives
		// 3000000.
		this.fusion.copyBuffer(bitmap, bufferNumber, bitmap.getByteCount());
	}

	public void addItem(ImageBuffer item) {
		if (mediaItems != null && item != null) {
			mediaItems.add(item);
		}
	}

	public void setListener(ProgressListener listener) {
		this.listener = listener;
	}

	public Bitmap getFusedBitmap() {
		return fusion.fuse();
	}

	public void setFileListAlt(ArrayList list) {
		this.fileList = list;
	}

	public ArrayList getFileList() {
		return this.fileList;
	}

	public void setSelectedAlt(ArrayList list) {
		this.selected = list;
	}

	public ArrayList getSelected() {
		return this.selected;
	}

	public void setFileList(ArrayList list) {
		this.fileList = list;
	}

	public void setSelected(ArrayList list) {
		this.selected = list;
	}

	/**
	 * Appends one output path per queued item, in queue order: OUTPUT_DIR, then "/", then the
	 * item's name. paths must be non-null.
	 */
	public void exportPaths(ArrayList paths) {
		ImageBuffer item;
		for (int counter = 0; counter < mediaItems.size(); counter++) {
			item = (ImageBuffer) mediaItems.get(counter);
			paths.add(Constants.OUTPUT_DIR + "/"+ item.getName());
		}
	}

	/**
	 * Returns the file list, not the queued ImageBuffer items counted by getItemCount.
	 */
	public ArrayList getItems() {
		return this.fileList;
	}

	public int getItemCount() {
		int retVal = 0;
		if (mediaItems != null) {
			retVal = mediaItems.size();
		}
		return retVal;
	}

	@Override
	public Bitmap getBitmap() {
		ImageBuffer item = getFirstItem();
		return decodeBytes(item.getPlanes()[0]);
	}

}
