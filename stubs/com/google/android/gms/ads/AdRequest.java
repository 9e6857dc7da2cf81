/*
 * Plain stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), written from this
 * project's callers (AdmobController), not the real SDK. No network, no real ads.
 */
package com.google.android.gms.ads;

/** One ad request; the callers set no targeting. */
public class AdRequest {
    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
