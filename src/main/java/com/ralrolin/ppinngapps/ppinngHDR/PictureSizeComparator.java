package com.ralrolin.ppinngapps.ppinngHDR;

import android.hardware.Camera;

import java.util.Comparator;

/**
 * Orders camera sizes by pixel area, largest first. Equal areas such as 1600x900 and 1200x1200
 * compare as 0.
 */
class PictureSizeComparator implements Comparator<Camera.Size> {
	/**
	 * Compares picture sizes by area, larger sizes first
	 * 
	 * @param temp
	 *            first camera size object
	 * @param another
	 *            second camera size object
	 * @return int comparison result
	 */
	public int compareByArea(Camera.Size temp, Camera.Size another) {
		int a1 = temp.width * temp.height;
		int a2 = another.width * another.height;
		if (a1 == a2) {
			return 0;
		} else if (a1 > a2) {
			return -1;
		} else {
			return 1;
		}
	}

	@Override
	public int compare(Camera.Size temp, Camera.Size another) {
		return compareByArea(temp, another);
	}
}
