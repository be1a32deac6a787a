package com.google.android.gms.ads;

/**
 * Stand-in for the ad service's listener, which no registry here serves; the stand-in ads never
 * call it.
 */
public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }
}
