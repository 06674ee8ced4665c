/*
 * Keeps the clicked white balance in the static Settings and also sets it on the open camera, so
 * the preview changes at once.
 */
package com.ralrolin.ppinngapps.ppinngHDR;

import android.widget.ListView;

import com.ralrolin.ppinngapps.ppinngHDR.common.Settings;
import com.ralrolin.ppinngapps.ppinngHDR.settings.PictureSizeAdapter;
import com.ralrolin.ppinngapps.ppinngHDR.settings.SettingItem;

import java.util.ArrayList;

// Round-menu white balance list: applies the clicked white balance to the camera
class WhiteBalanceClickListener extends RoundMenuClickListener {

	WhiteBalanceClickListener(CameraClickHandler handler, ListView listView, ArrayList<SettingItem> items, PictureSizeAdapter adapter) {
		super(handler, listView, items, adapter);
	}

	@Override
	void apply(String title, int position) {
		// The row title goes to the camera unchanged as its white balance value, such as daylight
		// or auto in the round-menu test. Settings is written first because the next line passes
		// that field.
		Settings.whiteBalance = title;
		handler.activity.cameraPreview.setwhitebalance(Settings.whiteBalance);
	}
}
