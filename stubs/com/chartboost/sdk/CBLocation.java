/*
 * Plain stand-in for the Chartboost SDK (com.chartboost.sdk), written from this project's callers
 * (ChartboostController), not the real SDK. No network, no real ads.
 */
package com.chartboost.sdk;

/** Named places in the game where an ad can be cached and shown. */
public class CBLocation {
    public static final String LOCATION_DEFAULT = "Default";
}
