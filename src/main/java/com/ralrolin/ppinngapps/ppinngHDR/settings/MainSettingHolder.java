/*
 * Caches the title, subtitle and checkbox views of one settingviewrow row for reuse.
 */
package com.ralrolin.ppinngapps.ppinngHDR.settings;

import android.widget.CheckBox;
import android.widget.TextView;

class MainSettingHolder {

	TextView title;
	TextView subtitle;
	CheckBox checkBox;
}
