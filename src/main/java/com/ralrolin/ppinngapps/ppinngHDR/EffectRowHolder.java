/*
 * Caches a row's label and thumbnail views so that EffectsListAdapter looks them up only once per
 * inflated row.
 */
package com.ralrolin.ppinngapps.ppinngHDR;

import android.widget.ImageView;
import android.widget.TextView;

class EffectRowHolder {
	TextView label;
	ImageView thumbnail;

	final EffectsListAdapter adapter;

	EffectRowHolder(EffectsListAdapter adapter) {
		this.adapter = adapter;
	}
}
