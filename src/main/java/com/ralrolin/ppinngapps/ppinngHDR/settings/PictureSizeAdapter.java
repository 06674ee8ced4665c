/*
 * Supplies one dialogviewrow row per SettingItem, showing a picture size title beside a radio
 * button. Recycled rows keep their views in a PictureSizeHolder tag. Each bind reads the radio
 * state from the item.
 */
package com.ralrolin.ppinngapps.ppinngHDR.settings;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ralrolin.ppinngapps.ppinngHDR.R;

import java.util.ArrayList;

public class PictureSizeAdapter extends BaseAdapter {

	Activity activity;
	ArrayList items;
	LayoutInflater inflater;
	public int selectedIndex = 0;
	
	public PictureSizeAdapter(Activity act, ArrayList it){
		activity = act;
		items = it;
		inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		PictureSizeHolder holder;
		if(convertView == null)
		{
			// Inflation and view lookup happen only for a new row, and a recycled row gets its
			// holder back from the tag instead.
			convertView = inflater.inflate(R.layout.dialogviewrow, null);
			holder = new PictureSizeHolder();
			holder.title = (TextView)convertView.findViewById(R.id.picsize);
			holder.radioButton = (RadioButton)convertView.findViewById(R.id.radioBut);
			convertView.setTag(holder);
		}
		else
			holder = (PictureSizeHolder)convertView.getTag();
		
		// The radio state comes only from the item's checked flag, so changing the selection means
		// updating the items and redrawing the list, and any state left on a recycled button is
		// overwritten here.
		holder.radioButton.setChecked(((SettingItem)items.get(position)).isChecked());
		holder.title.setText(((SettingItem)items.get(position)).getTitle().toString());	
		return convertView;
	}

	

}
