/*
 * Binds SettingItem rows into settingviewrow views for a second settings list, reusing recycled
 * rows through a SecondarySettingHolder kept in the view's tag. Each row shows a title and a
 * scrolling subtitle. Only row 1 ties its checkbox to a Settings flag, recordAudio.
 */
package com.ralrolin.ppinngapps.ppinngHDR.settings;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ralrolin.ppinngapps.ppinngHDR.R;
import com.ralrolin.ppinngapps.ppinngHDR.common.Settings;

import java.util.List;

public class SecondarySettingAdapter extends BaseAdapter {

	Activity activity;
	List items;
	LayoutInflater inflater;

	public SecondarySettingAdapter(Activity act, List it){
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
		// The id is the position itself, so ids are not stable if the items are reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		SecondarySettingHolder holder;
		// A new row is inflated and its views are looked up once; later binds fetch the holder
		// from the tag.
		if(convertView == null)
		{
			convertView = inflater.inflate(R.layout.settingviewrow, null);
			holder = new SecondarySettingHolder();
			holder.title = (TextView)convertView.findViewById(R.id.title);
			holder.subtitle = (TextView)convertView.findViewById(R.id.subtitle);
			// TextView must be selected before a marquee ellipsis will scroll.
			holder.subtitle.setSelected(true);
			holder.checkBox = (CheckBox)convertView.findViewById(R.id.checkBox1);
			convertView.setTag(holder);
		}
		else
			holder = (SecondarySettingHolder)convertView.getTag();
		// Visibility is reset first, because a recycled row may come from a position whose
		// checkbox was hidden. Rows 0 and 2 then hide it, and row 1 reflects recordAudio.
		holder.checkBox.setVisibility(View.VISIBLE);
		if((position == 0) || (position == 2)){
			holder.checkBox.setVisibility(View.GONE);
		}
		if(position == 1){
			// The checked state is rewritten from the current flag on every bind, so a change to
			// recordAudio made elsewhere shows up the next time row 1 is drawn.
			if(Settings.recordAudio){
				holder.checkBox.setChecked(true);
			}
			else
				holder.checkBox.setChecked(false);
			holder.checkBox.setVisibility(View.VISIBLE);
		}

		// Each element must be a SettingItem, and the title and subtitle are reset on every bind
		// so recycled rows show the current item's text.
		SettingItem item = (SettingItem)items.get(position);
		holder.title.setText(item.getTitle().toString());
		holder.subtitle.setText(item.getSubtitle().toString());

		return convertView;

	}

}
