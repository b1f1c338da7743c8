package com.google.android.gms.ads.initialization;

/**
 * Stand-in for the AdMob initialisation callback (not the real library).
 */
public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus initializationStatus);
}
