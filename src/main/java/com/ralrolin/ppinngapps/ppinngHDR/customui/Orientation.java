/*
 * Four edge orientations with fixed integer codes 0 to 3. fromValue maps a code back by linear
 * search and throws IllegalArgumentException for any other value, such as 4.
 */
package com.ralrolin.ppinngapps.ppinngHDR.customui;

public enum Orientation {
	TOP(0), LEFT(1), BOTTOM(2), RIGHT(3);

	public final int value;

	private Orientation(int val) {
		this.value = val;
	}

	public static Orientation fromValue(int val) {
		for (Orientation orientation : values()) {
			if (orientation.value == val) {
				return orientation;
			}
		}
		throw new IllegalArgumentException(
				"There is no 'Orientation' enum with this value");
	}
}
