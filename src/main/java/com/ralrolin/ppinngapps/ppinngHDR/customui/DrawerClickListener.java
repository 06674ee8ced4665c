/*
 * Click handler that toggles a MultipleOrientationSlidingDrawer: it closes the drawer when
 * expanded, opens it otherwise, and ignores clicks while the drawer is locked.
 */
package com.ralrolin.ppinngapps.ppinngHDR.customui;

import android.view.View;

class DrawerClickListener implements View.OnClickListener {
	final MultipleOrientationSlidingDrawer drawer;

	DrawerClickListener(MultipleOrientationSlidingDrawer drawer1) {
		drawer = drawer1;
	}

	public void onClick(View view) {
		if (!drawer.locked) {
			if (drawer.expanded) {
				drawer.close();
			} else {
				drawer.open();
			}
		}
	}
}
