/*
 * Invalidates a view once a second on the Handler of the thread that built the timer. start posts
 * the first RedrawTask after one second, each run reposts itself, and stop removes any pending
 * post.
 */
package com.ralrolin.ppinngapps.ppinngHDR.customui;

import android.os.Handler;
import android.view.View;

public class RedrawTimer {
	View view = null;
	Handler handler = null;
	Runnable redrawTask = new RedrawTask(this);

	public RedrawTimer(View view) {
		this.view = view;
		this.handler = new Handler();
	} 

	public void start() {
		if (this.handler != null) {
			this.handler.postDelayed(this.redrawTask, 1000L);
		}
	}

	public void stop() {
		if (this.handler != null) 
			this.handler.removeCallbacks(this.redrawTask);
		
	}
}
