/*
 * Feeds a list of SettingItem rows into a ListView, one settingviewrow layout per row, and reuses
 * recycled rows through a MainSettingHolder kept in the view's tag. Each row shows the item's
 * title and a scrolling subtitle. Rows 3 to 5 also show a checkbox that mirrors a boolean flag
 * from the shared Settings class.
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

public class MainSettingAdapter extends BaseAdapter {

	Activity activity;
	List items;
	LayoutInflater inflater;

	public MainSettingAdapter(Activity act, List it){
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
		// The id is the position itself, so ids change whenever the items are reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		MainSettingHolder holder;
		// A recycled convertView already carries its holder in its tag, so the findViewById
		// lookups run only once per inflated row.
		if(convertView == null)
		{
			convertView = inflater.inflate(R.layout.settingviewrow, null);
			holder = new MainSettingHolder();
			holder.title = (TextView)convertView.findViewById(R.id.title);
			holder.subtitle = (TextView)convertView.findViewById(R.id.subtitle);
			// TextView must be selected before a marquee ellipsis will scroll, which lets long
			// subtitles move.
			holder.subtitle.setSelected(true);
			holder.checkBox = (CheckBox)convertView.findViewById(R.id.checkBox1);
			convertView.setTag(holder);
		}
		else
			holder = (MainSettingHolder)convertView.getTag();
		// Row positions are fixed. Rows 3, 4 and 5 show checkboxes for stabilizationCounter, saveOriginals and
		// soundEnabled, while rows 0 to 2 and rows 6 and up hide it. Reordering the items means
		// changing these indexes.
		if(position <= 2){
			holder.checkBox.setVisibility(View.GONE);
		}
		else if(position == 4){
			if(Settings.saveOriginals){
				// The checked state is written from the flag on every bind, whether true or false,
				// so a recycled view never shows a tick left over from another row.
				holder.checkBox.setChecked(true);
			}
			else
				holder.checkBox.setChecked(false);
			holder.checkBox.setVisibility(View.VISIBLE);
		}
		else if(position == 5){
			if (Settings.soundEnabled){
				holder.checkBox.setChecked(true);
			}
			else
				holder.checkBox.setChecked(false);
			holder.checkBox.setVisibility(View.VISIBLE);
		}
		else if(position == 3){
			if (Settings.stabilizationCounter){
				holder.checkBox.setChecked(true);
			}
			else
				holder.checkBox.setChecked(false);
			holder.checkBox.setVisibility(View.VISIBLE);
		}
		else if(position >= 6){
			// Together with the branches above, this covers every int position, so each bind sets
			// the checkbox visibility and no recycled row keeps a checkbox made visible by rows 3
			// to 5.
			holder.checkBox.setVisibility(View.GONE);
		}

		// Every element of items must be a SettingItem, or this cast throws ClassCastException.
		SettingItem item = (SettingItem)items.get(position);
		holder.title.setText(item.getTitle().toString());
		holder.subtitle.setText(item.getSubtitle().toString());

		return convertView;

	}
}
