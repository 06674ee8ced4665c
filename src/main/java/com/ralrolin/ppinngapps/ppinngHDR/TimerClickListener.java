/*
 * Stores the delay chosen in the round-menu timer list in the static Settings, where any later
 * reader sees the same value.
 */
package com.ralrolin.ppinngapps.ppinngHDR;

import android.widget.ListView;

import com.ralrolin.ppinngapps.ppinngHDR.common.Settings;
import com.ralrolin.ppinngapps.ppinngHDR.settings.PictureSizeAdapter;
import com.ralrolin.ppinngapps.ppinngHDR.settings.SettingItem;

import java.util.ArrayList;

// Round-menu timer list: the seconds before the shot, which the shutter reads
class TimerClickListener extends RoundMenuClickListener {

	TimerClickListener(CameraClickHandler handler, ListView listView, ArrayList<SettingItem> items, PictureSizeAdapter adapter) {
		super(handler, listView, items, adapter);
	}

	@Override
	void apply(String title, int position) {
		// The base class's number helper gets both the row title and its position. In the
		// round-menu test the row titled 5s stores 5 and the first row, No timer, stores 0.
		Settings.timerSeconds = number(title, position);
	}
}
