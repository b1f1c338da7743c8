package com.google.android.gms.ads.initialization;

/**
 * Stand-in for the AdMob initialisation status (not the real library): it reports nothing.
 */
public interface InitializationStatus {
}
