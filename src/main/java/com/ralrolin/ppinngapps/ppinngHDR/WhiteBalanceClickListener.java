package com.ralrolin.ppinngapps.ppinngHDR;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ralrolin.ppinngapps.ppinngHDR.common.Settings;
import com.ralrolin.ppinngapps.ppinngHDR.settings.PictureSizeAdapter;
import com.ralrolin.ppinngapps.ppinngHDR.settings.SettingItem;

import java.util.ArrayList;

// Round-menu white balance list: applies the clicked white balance to the camera
class WhiteBalanceClickListener implements AdapterView.OnItemClickListener {

	final CameraClickHandler handler;
	private final ListView listView;
	private final ArrayList<SettingItem> items;
	private final PictureSizeAdapter adapter;

	WhiteBalanceClickListener(CameraClickHandler handler, ListView listView, ArrayList<SettingItem> items, PictureSizeAdapter adapter) {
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
		Settings.tempPath = title;
		handler.activity.cameraPreview.setwhitebalance(Settings.tempPath);
	}
}
