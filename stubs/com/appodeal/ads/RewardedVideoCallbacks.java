/*
 * Plain stand-in for the Appodeal SDK (com.appodeal.ads), written from this project's callers
 * (AppodealController), not the real SDK. No network, no real ads.
 */
package com.appodeal.ads;

/** Rewarded video events, called on the main looper. */
public interface RewardedVideoCallbacks {
    void onRewardedVideoLoaded(boolean isPrecache);

    void onRewardedVideoFailedToLoad();

    void onRewardedVideoShown();

    void onRewardedVideoFinished(double amount, String currency);

    void onRewardedVideoClosed(boolean finished);

    void onRewardedVideoExpired();

    void onRewardedVideoClicked();
}
