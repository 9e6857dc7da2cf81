/*
 * Plain stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), written from this
 * project's callers (AdmobController), not the real SDK. No network, no real ads.
 */
package com.google.android.gms.ads;

/** Events of one InterstitialAd, called on the main looper. */
public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }

    public void onAdLeftApplication() {
    }
}
