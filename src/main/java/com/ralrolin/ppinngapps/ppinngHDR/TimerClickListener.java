package com.ralrolin.ppinngapps.ppinngHDR;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ralrolin.ppinngapps.ppinngHDR.common.Settings;
import com.ralrolin.ppinngapps.ppinngHDR.settings.PictureSizeAdapter;
import com.ralrolin.ppinngapps.ppinngHDR.settings.SettingItem;
import com.ralrolin.ppinngapps.ppinngHDR.utils.BitmapUtils;

import java.util.ArrayList;

// Round-menu timer list: row 0 is no timer, the others are seconds such as "10s"
class TimerClickListener implements AdapterView.OnItemClickListener {

	final CameraClickHandler handler;
	private final ListView listView;
	private final ArrayList<SettingItem> items;
	private final PictureSizeAdapter adapter;

	TimerClickListener(CameraClickHandler handler, ListView listView, ArrayList<SettingItem> items, PictureSizeAdapter adapter) {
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
		Settings.imageWidth = (position == 0) ? 0 : BitmapUtils.parseIntOrDefault(title.substring(0, title.length() - 1));
	}
}
