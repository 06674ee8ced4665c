/*
 * Play-button handler for one pager page: it records the page's path when built and, on click,
 * asks the adapter's activity, cast to GalleryViewActivity, to play it.
 */
package com.ralrolin.ppinngapps.ppinngHDR;

import android.view.View;

class ImageClickListener implements View.OnClickListener {
	final ImagePagerAdapter adapter;
	final String path;
	ImageClickListener(ImagePagerAdapter adapter,int currentPosition) {
		this.adapter=adapter;
		this.path=(String)adapter.paths.get(currentPosition);
	}
	@Override
	public void onClick(View v) {
		adapter.galleryActivity=(GalleryViewActivity)adapter.activity;
		adapter.galleryActivity.playVideo(path);
	}
}
