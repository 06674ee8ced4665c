package com.ralrolin.ppinngapps.ppinngHDR.customui;

class RedrawTask implements Runnable {
	final RedrawTimer owner;

	RedrawTask(RedrawTimer timer) {
		this.owner = timer;
	}

	// Invalidates the view and reschedules itself every second
	public void run() {
		if (this.owner.view != null) 
			this.owner.view.invalidate();
		if (this.owner.handler != null) 
			this.owner.handler.postDelayed(this.owner.redrawTask, 1000L);
	}
}
