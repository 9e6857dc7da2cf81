/*
 * Plain stand-in for the Chartboost SDK (com.chartboost.sdk), written from this project's callers
 * (ChartboostController), not the real SDK. No network, no real ads.
 */
package com.chartboost.sdk;

import com.chartboost.sdk.Model.CBError;

/** Events of interstitials and rewarded videos, called on the main looper; each gets the location. */
public abstract class ChartboostDelegate {
    public void didCacheInterstitial(String location) {
    }

    public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error) {
    }

    public void didCloseInterstitial(String location) {
    }

    public void didClickInterstitial(String location) {
    }

    public void didCacheRewardedVideo(String location) {
    }

    public void didFailToLoadRewardedVideo(String location, CBError.CBImpressionError error) {
    }

    public void didDisplayRewardedVideo(String location) {
    }

    public void didCompleteRewardedVideo(String location, int reward) {
    }

    public void didCloseRewardedVideo(String location) {
    }
}
