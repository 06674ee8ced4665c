/*
 * Holds bitmaps in an LRU cache keyed by string, with its capacity counted in kilobytes.
 */
package com.ralrolin.ppinngapps.ppinngHDR;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

class BitmapLruCache extends LruCache<String, Bitmap> {
	final GalleryViewActivity activity;

	BitmapLruCache(GalleryViewActivity activity, int sizeInKBytes) {
		super(sizeInKBytes);
		this.activity = activity;
	}

	@Override
	protected int sizeOf(final String key, final Bitmap bitmap) {
		// Integer division truncates: a 3,000-byte bitmap counts as 2, and one under 1,024 bytes
		// counts as 0.
		return bitmap.getByteCount() / 1024;
	}
}
