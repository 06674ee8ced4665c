package com.ralrolin.ppinngapps.ppinngHDR.customui;

import android.os.Handler;
import android.os.Message;

class DrawerHandler extends Handler {
	final MultipleOrientationSlidingDrawer drawer;

	DrawerHandler(MultipleOrientationSlidingDrawer drawer1) {
		drawer = drawer1;
	}

	public void handleMessage(Message message) {
		switch (message.what) {

		// Only MSG_ANIMATE triggers a drawer animation step, and other messages are ignored.
		case MultipleOrientationSlidingDrawer.MSG_ANIMATE:
			drawer.doAnimation();
			break;
		}
	}
}
