/*
 * Builds the rows of the effects list. Each row shows labels[position] as text and
 * activity.effectBitmaps[position] as thumbnail, and the row whose position equals activity.count
 * gets the selected background. Rows are inflated once and reused through the EffectRowHolder kept
 * in their tag.
 */
package com.ralrolin.ppinngapps.ppinngHDR;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class EffectsListAdapter extends ArrayAdapter {
	final EditActivity activity;

	private final Context context;
	/**
	 * labels and effectBitmaps are read at the same position, so effectBitmaps must be at least as
	 * long as labels.
	 */
	private final String[] labels;

	public EffectsListAdapter(final EditActivity activity,
			final Context context, String labels[]) {
		super(context, R.layout.effects_listview_row, labels);
		this.activity = activity;
		this.context = context;
		this.labels = labels;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;

		if (rowView == null) {
			// The cast requires the context passed in to be an Activity, or it throws
			// ClassCastException.
			LayoutInflater inflater = ((Activity) this.context)
					.getLayoutInflater();
			rowView = inflater.inflate(R.layout.effects_listview_row, parent,
					false);
			EffectRowHolder holder = new EffectRowHolder(this);
			holder.thumbnail = (ImageView) rowView
					.findViewById(R.id.effectImageThumb);
			holder.label = (TextView) rowView
					.findViewById(R.id.effectsTextViewName);
			rowView.setTag(holder);
		}
		// A recycled row keeps its holder, so only text, image and background are reset; the
		// background is set in both branches so a reused row never keeps an old highlight.
		EffectRowHolder currentHolder = (EffectRowHolder) rowView.getTag();
		currentHolder.label.setText(this.labels[position]);
		currentHolder.thumbnail
				.setImageBitmap(this.activity.effectBitmaps[position]);

		if (this.activity.count == position) // highlight the selected row
			rowView.setBackgroundResource(R.drawable.selected_listview_row_bg);
		else
			rowView.setBackgroundResource(android.R.color.transparent);
		rowView.setSelected(true);
		return rowView;
	}
}
