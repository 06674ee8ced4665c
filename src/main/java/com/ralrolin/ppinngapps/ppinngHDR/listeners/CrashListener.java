package com.ralrolin.ppinngapps.ppinngHDR.listeners;

public interface CrashListener {
	/**
	 * Receives the thread that failed and the throwable it raised.
	 */
	public void onCrash(Thread thread, Throwable throwable);
}
