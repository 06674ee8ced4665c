package com.ralrolin.ppinngapps.ppinngHDR.listeners2;

/**
 * No-argument crash callback; CrashHandler notifies a listeners.CrashListener instead.
 */
public interface CrashListener {
    void onCrash();
}
