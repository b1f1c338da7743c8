package com.google.android.gms.ads;

/**
 * Stand-in for the AdMob ad listener (not the real library). The stand-in AdView never calls it.
 */
public abstract class AdListener {

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(LoadAdError adError) {
    }

    public void onAdOpened() {
    }

    public void onAdLoaded() {
    }

    public void onAdClicked() {
    }

    public void onAdImpression() {
    }
}
