/*
 * Caches the title, subtitle and checkbox views of one settingviewrow row in the secondary list.
 */
package com.ralrolin.ppinngapps.ppinngHDR.settings;

import android.widget.CheckBox;
import android.widget.TextView;

class SecondarySettingHolder {

	TextView title;
	TextView subtitle;
	CheckBox checkBox;
}
