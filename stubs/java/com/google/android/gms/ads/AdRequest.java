package com.google.android.gms.ads;

/**
 * Stand-in for the AdMob ad request (not the real library): it carries nothing.
 */
public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
