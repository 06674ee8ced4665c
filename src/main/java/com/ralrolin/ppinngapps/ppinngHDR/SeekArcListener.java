package com.ralrolin.ppinngapps.ppinngHDR;

/**
 * Receives progress and touch-tracking events from a SeekArc.
 */
public interface SeekArcListener {
	// fromUser is true only when the change came from a touch
	void onProgressChanged(SeekArc seekArc, int progress, boolean fromUser);

	void onStartTrackingTouch(SeekArc seekArc);

	void onStopTrackingTouch(SeekArc seekArc);
}
