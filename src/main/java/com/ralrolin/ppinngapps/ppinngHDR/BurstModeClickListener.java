package com.ralrolin.ppinngapps.ppinngHDR;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ralrolin.ppinngapps.ppinngHDR.common.Settings;
import com.ralrolin.ppinngapps.ppinngHDR.settings.PictureSizeAdapter;
import com.ralrolin.ppinngapps.ppinngHDR.settings.SettingItem;
import com.ralrolin.ppinngapps.ppinngHDR.utils.BitmapUtils;

import java.util.ArrayList;

// Round-menu burst mode list: row 0 is off, the others are shot counts such as "5x"
class BurstModeClickListener implements AdapterView.OnItemClickListener {

	final CameraClickHandler handler;
	private final ListView listView;
	private final ArrayList<SettingItem> items;
	private final PictureSizeAdapter adapter;

	BurstModeClickListener(CameraClickHandler handler, ListView listView, ArrayList<SettingItem> items, PictureSizeAdapter adapter) {
		this.handler = handler;
		this.listView = listView;
		this.items = items;
		this.adapter = adapter;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// Only the clicked row stays checked.
		for(int i = 0; i < items.size(); i++) {
			items.get(i).setChecked(i == position);
		}
		adapter.notifyDataSetChanged();
		String title = ((SettingItem) listView.getItemAtPosition(position)).getTitle();
		Settings.imageHeight = (position == 0) ? 0 : BitmapUtils.parseIntOrDefault(title.substring(0, title.length() - 1));
	}
}
