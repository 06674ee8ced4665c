/*
 * Applies the colour effect picked in a round-menu list: the base listener checks the clicked row
 * and passes its title to apply, which saves it and sets it on the open camera.
 */
package com.ralrolin.ppinngapps.ppinngHDR;

import android.widget.ListView;

import com.ralrolin.ppinngapps.ppinngHDR.common.Settings;
import com.ralrolin.ppinngapps.ppinngHDR.settings.PictureSizeAdapter;
import com.ralrolin.ppinngapps.ppinngHDR.settings.SettingItem;

import java.util.ArrayList;

// Round-menu colour effect list: applies the clicked effect to the camera
class ColorEffectClickListener extends RoundMenuClickListener {

	ColorEffectClickListener(CameraClickHandler handler, ListView listView, ArrayList<SettingItem> items, PictureSizeAdapter adapter) {
		super(handler, listView, items, adapter);
	}

	@Override
	void apply(String title, int position) {
		Settings.colorEffect = title;
		// An effect the camera does not list is skipped here, but stays saved, and startCamera
		// checks it again on the next open.
		handler.activity.cameraPreview.setcoloreffect(Settings.colorEffect);
	}
}
