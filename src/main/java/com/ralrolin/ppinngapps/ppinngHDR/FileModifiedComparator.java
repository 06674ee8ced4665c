/*
 * Orders files newest first: a file with a later lastModified compares as smaller, and equal times
 * compare as 0.
 */
package com.ralrolin.ppinngapps.ppinngHDR;

import java.io.File;
import java.util.Comparator;

class FileModifiedComparator implements Comparator<File> {
	public int compareByModified(File temp, File another) {
		if (temp.lastModified() > another.lastModified()) {
			return -1;
		} else if (temp.lastModified() < another.lastModified()) {
			return 1;
		} else {
			return 0;
		}
	}

	@Override
	public int compare(File temp, File another) {
		return compareByModified(temp, another);
	}

}
