package com.google.android.gms.ads;

/**
 * Stand-in for the AdMob load error (not the real library); never made, as no ad is loaded.
 */
public class LoadAdError {
}
