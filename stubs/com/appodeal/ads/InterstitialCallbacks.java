/*
 * Plain stand-in for the Appodeal SDK (com.appodeal.ads), written from this project's callers
 * (AppodealController), not the real SDK. No network, no real ads.
 */
package com.appodeal.ads;

/** Interstitial events, called on the main looper. */
public interface InterstitialCallbacks {
    void onInterstitialLoaded(boolean isPrecache);

    void onInterstitialFailedToLoad();

    void onInterstitialShown();

    void onInterstitialClicked();

    void onInterstitialClosed();

    void onInterstitialExpired();
}
