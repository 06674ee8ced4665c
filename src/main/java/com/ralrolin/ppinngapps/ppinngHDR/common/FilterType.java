package com.ralrolin.ppinngapps.ppinngHDR.common;

/**
 * The list of supported effect filters. The ordinal of each filter is passed
 * to the native library as its filter index.
 */
public enum FilterType {
	/**
	 * Order matters: reordering or inserting constants changes the indices that native code
	 * receives.
	 */
	None,
	Dummy,
	Contrast,
	Saturation,
	Negative,
	GreyScale,
	Sepia,
	RedTone,
	BlueTone,
	GreenTone,
	Dummy1,
	Ansel,
	Dummy2,
	Crossprocess,
	Negative1,
	Bleach,
	Dummy3,
	Vintage,
	Sharpen,
	Poster,
	Cartoon,
	Edge,
	WBShift,
	Retro,
	Glow;
}
