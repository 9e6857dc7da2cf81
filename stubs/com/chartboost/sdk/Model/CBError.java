/*
 * Plain stand-in for the Chartboost SDK (com.chartboost.sdk), written from this project's callers
 * (ChartboostController), not the real SDK. No network, no real ads.
 */
package com.chartboost.sdk.Model;

public class CBError {
    /** Why an ad could not be cached or shown. */
    public enum CBImpressionError {
        INTERNET_UNAVAILABLE,
        NO_AD_FOUND
    }
}
