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

		// Only what = 1000 triggers a drawer animation step, and other messages are ignored.
		case 1000:
			drawer.doAnimation();
			break;
		}
	}
}
