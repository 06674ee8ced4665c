/*
 * Stores the burst interval picked in a round-menu list: RoundMenuClickListener checks the clicked
 * row and passes its title to apply, which writes the number to Settings.burstInterval.
 */
package com.ralrolin.ppinngapps.ppinngHDR;

import android.widget.ListView;

import com.ralrolin.ppinngapps.ppinngHDR.common.Settings;
import com.ralrolin.ppinngapps.ppinngHDR.settings.PictureSizeAdapter;
import com.ralrolin.ppinngapps.ppinngHDR.settings.SettingItem;

import java.util.ArrayList;

// Round-menu burst interval list: the seconds between burst shots
class BurstIntervalClickListener extends RoundMenuClickListener {

	BurstIntervalClickListener(CameraClickHandler handler, ListView listView, ArrayList<SettingItem> items, PictureSizeAdapter adapter) {
		super(handler, listView, items, adapter);
	}

	@Override
	void apply(String title, int position) {
		// Row 0 gives 0, meaning no delay; a title such as "3s" gives 3, which PreviewFrameTask
		// turns into 3000 ms before the next shot.
		Settings.burstInterval = number(title, position);
	}
}
