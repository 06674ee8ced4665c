/*
 * Caches the radio button and title views of one dialogviewrow row.
 */
package com.ralrolin.ppinngapps.ppinngHDR.settings;

import android.widget.RadioButton;
import android.widget.TextView;

class PictureSizeHolder {

	RadioButton radioButton;
	TextView title;
}
