package com.ralrolin.ppinngapps.ppinngHDR;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ralrolin.ppinngapps.ppinngHDR.settings.PictureSizeAdapter;
import com.ralrolin.ppinngapps.ppinngHDR.settings.SettingItem;
import com.ralrolin.ppinngapps.ppinngHDR.utils.BitmapUtils;

import java.util.ArrayList;

/**
 * The round menu's lists: a click leaves only the clicked row checked, refreshes the list and hands
 * the row's title to apply.
 */
abstract class RoundMenuClickListener implements AdapterView.OnItemClickListener {

	final CameraClickHandler handler;
	private final ListView listView;
	private final ArrayList<SettingItem> items;
	private final PictureSizeAdapter adapter;

	RoundMenuClickListener(CameraClickHandler handler, ListView listView, ArrayList<SettingItem> items, PictureSizeAdapter adapter) {
		this.handler = handler;
		this.listView = listView;
		this.items = items;
		this.adapter = adapter;
	}

	abstract void apply(String title, int position);

	/**
	 * The value in a title such as "10s" or "5x"; row 0 ("No timer", "off", "No delay") is 0.
	 */
	static int number(String title, int position) {
		return (position == 0) ? 0 : BitmapUtils.parseIntOrDefault(title.substring(0, title.length() - 1));
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		for(int i = 0; i < items.size(); i++) {
			items.get(i).setChecked(i == position);
		}
		adapter.notifyDataSetChanged();
		apply(((SettingItem) listView.getItemAtPosition(position)).getTitle(), position);
	}
}
